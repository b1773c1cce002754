/*
 * Sends form-style HTTP requests and returns the reply body as UTF-8 text. doGet and doPost both
 * turn the parameter map into an application/x-www-form-urlencoded string with encode, putting it
 * in the URL or in the body. Each then hands the connection to read, which checks for status 200,
 * drains the stream and disconnects.
 */
package droid.app.hp.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetTool {

	/**
	 * GET with the parameters as a URL-encoded query; returns the reply's body.
	 */
	public static String doGet(String url, Map<String, String> params) throws Exception {
		String query = encode(params);
		// An empty map adds no '?', so the URL is used as given. With a map that iterates a=1 then
		// b="x y", the URL becomes url?a=1&b=x+y.
		HttpURLConnection conn = (HttpURLConnection) new URL(query.length() == 0 ? url : url + "?" + query).openConnection();
		return read(conn);
	}

	/**
	 * POST with the parameters as a URL-encoded form body; returns the reply's body.
	 */
	public static String doPost(String url, Map<String, String> params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		// The body is written and its stream closed before read asks for the response code.
		out.write(encode(params).getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private static String encode(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// The separator goes before every pair but the first. A null value is sent as an empty
			// one, giving key=.
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * Throws when the server does not answer 200 OK.
	 */
	private static String read(HttpURLConnection conn) throws Exception {
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + code + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// disconnect runs on the error path too, so a non-200 reply or a failed read still
			// releases the connection.
			conn.disconnect();
		}
	}

}
