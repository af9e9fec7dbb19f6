/*
 * Replacement backend (stand-in for the servers the app talks to): its data. Tables of JSON
 * records, first read from the seed file, then changed by the app's own requests. Every record
 * that a sync command hands out carries "_ts" (last change, ms) and "_del" (deleted).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class State {
	private final JsonObject data;
	private long lastTs;

	public State(String seedPath) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** A setting of the seed file, e.g. "appVersion". */
	public String setting(String key) {
		return str(data, key);
	}

	/** The live records of a table (deleted ones left out); the table is made when missing. */
	public List<JsonObject> rows(String table) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array(table)) {
			if (!bool(e.getAsJsonObject(), "_del")) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	/** All records of a table, deleted ones too (for syncs). */
	public List<JsonObject> all(String table) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array(table)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	/** The first live record whose field equals the value (compared as text). */
	public JsonObject find(String table, String field, Object value) {
		for (JsonObject o : rows(table)) {
			if (String.valueOf(value).equals(str(o, field))) {
				return o;
			}
		}
		return null;
	}

	public List<JsonObject> findAll(String table, String field, Object value) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : rows(table)) {
			if (String.valueOf(value).equals(str(o, field))) {
				list.add(o);
			}
		}
		return list;
	}

	/** Adds a record, giving it the next number in idField when idField is not null. */
	public JsonObject add(String table, String idField, JsonObject rec) {
		if (idField != null) {
			long max = 0;
			for (JsonObject o : all(table)) {
				max = Math.max(max, num(o, idField));
			}
			rec.addProperty(idField, max + 1);
		}
		touch(rec);
		array(table).add(rec);
		return rec;
	}

	public void delete(JsonObject rec) {
		rec.addProperty("_del", true);
		touch(rec);
	}

	/** Marks a record changed now; a sync since an earlier time hands it out again. */
	public void touch(JsonObject rec) {
		long now = Math.max(System.currentTimeMillis(), lastTs + 1);
		lastTs = now;
		rec.addProperty("_ts", now);
	}

	/** The time that a sync answers as "ed": the next sync asks for changes after it. */
	public long now() {
		lastTs = Math.max(System.currentTimeMillis(), lastTs);
		return lastTs;
	}

	private JsonArray array(String table) {
		if (!data.has(table)) {
			data.add(table, new JsonArray());
		}
		return data.getAsJsonArray(table);
	}

	public static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static long num(JsonObject o, String key) {
		try {
			return Long.parseLong(str(o, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean bool(JsonObject o, String key) {
		return "true".equals(str(o, key));
	}
}
