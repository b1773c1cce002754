/*
 * Stand-in for the platform's HTTP servers, which are not here: one server on 127.0.0.1:8080 with the
 * app-invocation service and the open web-service route, answering from the apps and services it is
 * started with. Not packaged in the jar.
 */
package droid.app.hp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PlatformServer {

	private final HttpServer server;
	/** enName and pkgName to the app's invocation data. */
	private final Map<String, String> apps = new ConcurrentHashMap<String, String>();
	/** serviceName to its openid and openkey. */
	private final Map<String, String> services = new ConcurrentHashMap<String, String>();

	public PlatformServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/api/app/invoke/forresult", this::invoke);
		server.createContext("/rest/rout/invokeWebServiceWithXml", this::invokeWebService);
	}

	/**
	 * @param invocationJson the JSON that AppInvokeInfo.parse reads
	 */
	public PlatformServer addApp(String enName, String pkgName, String invocationJson) {
		apps.put(enName + "\n" + pkgName, invocationJson);
		return this;
	}

	public PlatformServer addService(String serviceName, String openid, String openkey) {
		services.put(serviceName, openid + "\n" + openkey);
		return this;
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** GET ?enName=...&pkgName=...: the matching app's invocation data, or a refusal. */
	private void invoke(HttpExchange exchange) throws IOException {
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String data = apps.get(query.get("enName") + "\n" + query.get("pkgName"));
		if (data == null) {
			data = "{\"result\":\"false\",\"msg\":" + JSONObject.quote("no app " + query.get("enName")) + "}";
		}
		answer(exchange, data);
	}

	/** POST openid, area, openkey, serviceName, param: the param of a service it knows, or -1. */
	private void invokeWebService(HttpExchange exchange) throws IOException {
		Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String key = services.get(fields.get("serviceName"));
		boolean known = key != null && key.equals(fields.get("openid") + "\n" + fields.get("openkey"));
		answer(exchange, "{\"resultData\":" + (known ? fields.get("param") : "-1") + "}");
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

}
