package com.qa;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

// This is the client for the TestRail API v2, with HTTP basic authentication.
public class APIClient
{
	private final String url;
	private String user, password;

	public APIClient(String baseUrl)
	{
		url = baseUrl + "index.php?/api/v2/";
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Sends GET for a call such as "get_runs/11" and returns the parsed body, a JSONArray or a
	 * JSONObject. Any status but 200 throws APIException with the status and the server's error.
	 */
	public Object sendGet(String uri) throws IOException, APIException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url + uri).openConnection();
		String auth = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		conn.setRequestProperty("Authorization", "Basic " + auth);
		conn.setRequestProperty("Content-Type", "application/json");
		int status = conn.getResponseCode();
		// getInputStream throws on an error status, so errors are read from the error stream,
		// which can be null when no body came.
		InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
		Object body = in == null ? null : JSONValue.parse(new InputStreamReader(in, StandardCharsets.UTF_8));
		if (status != 200)
		{
			// A body that is not a JSON object puts "(null)" in the message.
			Object error = body instanceof JSONObject ? ((JSONObject) body).get("error") : null;
			throw new APIException("TestRail API returned HTTP " + status + " (" + error + ")");
		}
		return body;
	}
}
