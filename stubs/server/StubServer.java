// Stand-in for the app's server: answers requests 26, 0, 15, 2 and 3 and serves each pack's deals,
// from a data file's members and deals. Run: java stubs/server/StubServer.java
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer implements HttpHandler {
	private int port;
	/** The data file's lines in words: "member <email> <memberId> <progId>", "deal <progId> <text>". */
	private final List<String[]> lines = new ArrayList<String[]>();

	public static void main(String[] args) throws IOException {
		start(8765, "stubs/server/data.txt");
	}

	public static HttpServer start(int port, String dataFile) throws IOException {
		StubServer stub = new StubServer();
		stub.port = port;
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8))
			stub.lines.add(line.trim().split(" +", line.startsWith("deal ") ? 3 : 4));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", stub);
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String reply;
		if (path.startsWith("/pack/"))
			reply = String.join("\n", dealsOf(path.substring(6)));
		else
			reply = answer(Integer.parseInt(path.substring(1)), form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)), exchange);
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private String answer(int code, Map<String, String> fields, HttpExchange exchange) {
		if (code == 2 || code == 3)
			return packReply(code, member(2, cookieMember(exchange)), fields.get("version"));
		String[] member = (code == 26) ? member(1, fields.get("email")) : member(2, fields.get("memberId"));
		if (member == null || (code == 15 && !member[3].equals(fields.get("progId"))))
			return "{\"data\":[{\"errorCode\":" + ((code == 26) ? 102 : 103) + "}]}";
		fields.put("memberId", member[2]);
		fields.put("progId", member[3]);
		StringBuilder json = new StringBuilder("{\"data\":[{\"errorCode\":0");
		for (Map.Entry<String, String> field : fields.entrySet())
			json.append(',').append(quote(field.getKey())).append(':').append(quote(field.getValue()));
		exchange.getResponseHeaders().add("Set-Cookie", "member=" + member[2] + "; Path=/");
		return json.append("}]}").toString();
	}

	private String packReply(int code, String[] member, String sentVersion) {
		if (member == null)
			return "{\"error\":100}";
		List<String> deals = dealsOf(member[3]);
		String version = Integer.toHexString(deals.hashCode());
		String pack = "{\"version\":\"" + version + "\",\"url\":\"http://localhost:" + port + "/pack/" + member[3] + "\"}";
		if (code == 2)
			return "{\"data\":[" + (deals.isEmpty() ? "" : pack) + "]}";
		return version.equals(sentVersion) ? "{\"error\":105}" : "{\"data\":[" + pack + "]}";
	}

	private String[] member(int index, String value) {
		for (String[] line : lines)
			if (line[0].equals("member") && line[index].equalsIgnoreCase(value))
				return line;
		return null;
	}

	private List<String> dealsOf(String progId) {
		List<String> deals = new ArrayList<String>();
		for (String[] line : lines)
			if (line[0].equals("deal") && line[1].equals(progId))
				deals.add(line[2]);
		return deals;
	}

	private static String cookieMember(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		for (String cookie : (cookies == null) ? new String[0] : cookies.split(";\\s*"))
			if (cookie.startsWith("member="))
				return cookie.substring(7);
		return null;
	}

	private static Map<String, String> form(String body) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] field = pair.split("=", 2);
			if (field.length == 2)
				fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
