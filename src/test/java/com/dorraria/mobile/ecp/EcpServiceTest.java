/*
 * Runs MobileServiceClient and ECPServiceClient against an EcpServer on a local port, backed by a
 * State loaded from a seed file that is written into a temporary folder before each test. The
 * tests read the company's meeting list, then create a meeting and read it back both from the
 * State and through the service. They also check that an unreachable address yields a connect
 * failure and that joins compare the password.
 */
package com.dorraria.mobile.ecp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import backend.State;

import com.dorraria.conference.server.EcpServer;
import com.dorraria.mobile.ecp.dto.ConfernceListInfoDTO;
import com.dorraria.mobile.ecp.dto.JoinConferenceDTO;
import com.dorraria.mobile.ecp.dto.JoinConferenceResultDTO;
import com.dorraria.mobile.ecp.dto.MeetingCreateDTO;
import com.dorraria.mobile.ecp.dto.MeetingCreateResult;
import com.dorraria.mobile.ecp.dto.MeetingInfoDTO;
import com.dorraria.mobile.ecp.dto.MeetingInfoResult;
import com.dorraria.mobile.ecp.dto.MeetingJoinDTO;
import com.dorraria.mobile.ecp.dto.SiteConferenceDTO;
import com.dorraria.mobile.ecp.dto.SiteConferenceResultDTO;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ECP clients over the ksoap2 stand-in against the web service replacement on the backend's data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcpServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private State state;
	private EcpServer server;
	private String url;

	@Before
	public void start() throws Exception {
		// The employee's company has vasCompanyId 101; the list test expects only meeting 1001,
		// whose companyId equals that value, and leaves out 1002 with companyId 202.
		File seed = tmp.newFile("seed.json");
		Files.write(seed.toPath(), ("{\"companies\": [{\"companyId\": 1, \"vasCompanyId\": 101}],"
				+ "\"employees\": [{\"userName\": \"8001\", \"companyId\": 1, \"trueName\": \"张伟\"}],"
				+ "\"meetings\": [{\"meeting_id\": 1001, \"companyId\": 101, \"meeting_topic\": \"周例会\","
				+ " \"host_displayname\": \"张伟\", \"meeting_plan_time\": \"2026-12-21 10:00:00\", \"meeting_status\": 0,"
				+ " \"meeting_pwd\": \"1234\", \"site_id\": \"1001\", \"site_key\": \"k1001\"},"
				+ " {\"meeting_id\": 1002, \"companyId\": 202, \"meeting_topic\": \"其他公司\", \"meeting_pwd\": \"\"}]}")
				.getBytes(StandardCharsets.UTF_8));
		state = new State(seed.getPath());
		server = EcpServer.start(0, state, "127.0.0.1", 4444);
		url = "http://127.0.0.1:" + server.getPort() + "/ecp";
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The backend's meetings of the user's company, and one made through the service. */
	@Test
	public void siteListsTheCompanysMeetingsAndCreatedOnes() {
		SiteConferenceResultDTO list = MobileServiceClient.getInstants().getSiteConferencegList(
				new SiteConferenceDTO(url, "site", "8001", ""));
		// Result 0 means success throughout, and the start time is the seeded plan time as epoch
		// seconds read at UTC+8.
		assertEquals(0, list.getResult());
		List<ConfernceListInfoDTO> meetings = list.getConfernceList();
		assertEquals(1, meetings.size());
		assertEquals("周例会", meetings.get(0).getMeetingTopic());
		assertEquals("1797818400", meetings.get(0).getMeetingStartTime());
		assertEquals("127.0.0.1", meetings.get(0).getMserverIp());

		MeetingCreateResult created = ECPServiceClient.getInstants().createMeeting(
				new MeetingCreateDTO(url, "key", "pwd", "8001", "张伟", "季度总结", "1234"));
		assertEquals(0, created.getResult());
		assertEquals(4444, created.getMeetingPort());
		// The new meeting is found in the shared State by its returned id, and a second list call
		// then holds both meetings.
		assertEquals("季度总结", State.str(state.find("meetings", "meeting_id", created.getMeetingId()), "meeting_topic"));
		assertEquals(2, MobileServiceClient.getInstants().getSiteConferencegList(
				new SiteConferenceDTO(url, "site", "8001", "")).getConfernceList().size());

		MeetingInfoResult info = ECPServiceClient.getInstants().getMeetingInfo(
				new MeetingInfoDTO(url, "key", "pwd", created.getMeetingId()));
		assertEquals(0, info.getResult());
		assertEquals("季度总结", info.getMeetingTopic());
		assertEquals("张伟", info.getHostName());
	}

	@Test
	public void meetingInfoOfAnUnreachableServiceIsAFailure() throws Exception {
		int closed;
		// Binding port 0 and closing the socket at once leaves a local port with nothing
		// listening, so the request cannot connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		assertEquals(ECPServiceClient.WEBSERVICE_CONNECT_FAILURE, ECPServiceClient.getInstants().getMeetingInfo(
				new MeetingInfoDTO("http://127.0.0.1:" + closed + "/ecp", "key", "pwd", 1001)).getResult());
	}

	@Test
	public void joinsCheckThePassword() {
		int id = 1001;
		JoinConferenceResultDTO mobile = MobileServiceClient.getInstants().joinMoblieConference(
				new JoinConferenceDTO(url, "site", "8001", String.valueOf(id), "1234", "张伟", ""));
		assertEquals(0, mobile.getResult());
		// The mobile join returns the meeting server port as a string, while createMeeting returns
		// it as a number.
		assertEquals("4444", mobile.getMsPort());

		// A wrong password only has to give a non-zero result, and the right one must give 0.
		assertNotEquals(0, ECPServiceClient.getInstants().joinMeeting(
				new MeetingJoinDTO(url, "key", "pwd", id, "k", "wrong", "8001", "张伟", "")).getResult());
		assertEquals(0, ECPServiceClient.getInstants().joinMeeting(
				new MeetingJoinDTO(url, "key", "pwd", id, "k", "1234", "8001", "张伟", "")).getResult());
	}
}
