// A stand-in for the TestRail server, which can't be had here: it answers from a JSON data file
// the four API v2 calls that com.qa.Main makes, for tests and tries on this machine.
package testrail;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import com.sun.net.httpserver.HttpServer;

public class TestRailServer
{
	// Expects a data file and a port (0 for any free port)
	public static void main(String[] args) throws IOException, ParseException
	{
		HttpServer server = start(args[0], Integer.parseInt(args[1]));
		System.out.println("TestRail stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@SuppressWarnings("unchecked")
	public static HttpServer start(String dataFile, int port) throws IOException, ParseException
	{
		JSONObject data;
		try (Reader in = new FileReader(dataFile, StandardCharsets.UTF_8))
		{
			data = (JSONObject) new JSONParser().parse(in);
		}
		String auth = "Basic " + Base64.getEncoder().encodeToString((data.get("user") + ":" + data.get("password")).getBytes(StandardCharsets.UTF_8));
		// The query must be exactly get_<name>/<digits>, so any extra filter such as
		// &is_completed=1 fails the match and gets 400 Unknown method in this stub, unlike
		// TestRail, which accepts such filters.
		Pattern call = Pattern.compile("/api/v2/(get_\\w+)/(\\d+)");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/index.php", exchange -> {
			Matcher m = call.matcher(String.valueOf(exchange.getRequestURI().getQuery()));
			boolean known = m.matches();
			Object records = known ? data.get(m.group(1).substring(4)) : null;
			Object body = null;
			int status = 200;
			if (!auth.equals(exchange.getRequestHeaders().getFirst("Authorization")))
			{
				status = 401;
				body = error("Authentication failed: invalid or missing user/password");
			}
			else if (known && m.group(1).equals("get_plan"))
			{
				// The plan with that id, with its entries
				for (Object o : (JSONArray) data.get("plans"))
					if (String.valueOf(((JSONObject) o).get("id")).equals(m.group(2))) body = o;
				if (body == null)
				{
					status = 400;
					body = error("Field :plan_id is not a valid test plan.");
				}
			}
			else if (records instanceof JSONArray)
			{
				// get_milestones, get_plans, get_runs: the project's records
				JSONArray list = new JSONArray();
				for (Object o : (JSONArray) records)
					if (String.valueOf(((JSONObject) o).get("project_id")).equals(m.group(2))) list.add(o);
				body = list;
			}
			else
			{
				status = 400;
				body = error("Unknown method");
			}
			byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	@SuppressWarnings("unchecked")
	private static JSONObject error(String message)
	{
		JSONObject o = new JSONObject();
		o.put("error", message);
		return o;
	}
}
