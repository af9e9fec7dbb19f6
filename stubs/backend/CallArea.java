/*
 * Replacement backend: calls through the switchboard over IM (IMcallEmployee, IMcallClient,
 * IMcallOut). Each call is recorded; a stand-in places no real call.
 */
package backend;

import com.google.gson.JsonObject;

public class CallArea implements Backend.Area {
	private State st;

	@Override
	public void register(Backend b) {
		st = b.state;
		b.im("IMcallEmployee", r -> {
			JsonObject callee = LoginArea.byExt(st, State.str(r, "companyno"), State.str(r, "respno"));
			return call(r, callee == null ? "" : State.str(callee, "mobile"), callee == null ? "分机号不存在" : null);
		});
		b.im("IMcallClient", r -> {
			JsonObject client = st.find("clients", "clientId", State.str(r, "clientid"));
			return call(r, client == null ? "" : State.str(client, "main"), client == null ? "客户不存在" : null);
		});
		b.im("IMcallOut", r -> {
			String tel = State.str(r, "tel").trim();
			return call(r, tel, tel.isEmpty() ? "号码为空" : null);
		});
	}

	private JsonObject call(JsonObject r, String to, String refusal) {
		if (LoginArea.byExt(st, State.str(r, "companyno"), State.str(r, "reqno")) == null) {
			refusal = "主叫分机号不存在";
		}
		if (refusal != null) {
			return ImServer.fail(refusal);
		}
		JsonObject c = new JsonObject();
		c.addProperty("companyNumber", State.str(r, "companyno"));
		c.addProperty("from", State.str(r, "reqno"));
		c.addProperty("to", to);
		c.addProperty("command", State.str(r, "command"));
		c.addProperty("time", st.now());
		// Adding this row to calls is the only effect. The CRM call-record queries later read
		// these rows back, while no phone rings for either side.
		st.add("calls", "id", c);
		return ImServer.ok();
	}
}
