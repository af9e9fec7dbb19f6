/*
 * A base for clients that POST a string body to a URL and return the whole reply as one string.
 * post first calls init, which opens a new connection and stamps the shared request object with
 * the local host address, the current time and a new empty header. It then writes the body as
 * UTF-8, reads the reply and disconnects in a finally block.
 */
package com.talrolia.bus.http.webapi.client.common;

import com.talrolia.bus.common.SrtDataHead;
import com.talrolia.bus.http.webapi.WebApiSrtRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Date;

public abstract class HttpClientForAndroid {

	/**
	 * Holds the connection of the most recent post; init replaces it on every call.
	 */
	protected HttpURLConnection huc;

	protected WebApiSrtRequest request = new WebApiSrtRequest();

	private void init(String path) throws Exception {
		URL url = new URL(path); // 定义URL对象
		huc = (HttpURLConnection) url.openConnection();
		huc.setDoOutput(true);
		huc.setRequestMethod("POST");
		huc.setDoOutput(true);
		InetAddress addr = InetAddress.getLocalHost();
		String ip = addr.getHostAddress().toString();
		request.setClientIP(ip);
		request.setReqTime(new Date());
		SrtDataHead head = new SrtDataHead();
		request.setHead(head);
	}

	protected String post(String data, String path) throws Exception {
		init(path);
		try {
			OutputStream os = huc.getOutputStream();
			try {
				os.write(data.getBytes("UTF-8"));
			} finally {
				os.close();
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(
					huc.getInputStream(), "UTF-8"));
			try {
				huc.connect();
				String line = br.readLine();
				String res = "";
				while (line != null) {
					// readLine strips line endings, so a reply of "a\nb" is returned as "ab".
					res += line;
					line = br.readLine();
				}
				return res;
			} finally {
				br.close();
			}
		} finally {
			// Runs even when writing or reading throws, so the connection is always released.
			huc.disconnect();
		}
	}
}
