/*
 * Runs Main and APIClient against the local TestRail server, started once per class from the
 * sample data. It checks the run ids that Main prints, and that sendGet's exceptions carry both
 * the HTTP status and the server's error text.
 */
package com.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import testrail.TestRailServer;

// Runs against the TestRail stand-in in stubs/, on the sample data.
public class MainTest
{
	private static HttpServer server;
	private static String url;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 takes any free port, and the actual port goes into the base URL. That URL ends in
		// a slash because APIClient appends index.php straight to it.
		server = TestRailServer.start("stubs/testrail.json", 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop(0);
	}

	@Test
	public void printsTheBuildsRegressionRunIds()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setProperty("testrail.url", url);
		System.setOut(new PrintStream(printed, true));
		try
		{
			Main.main(new String[] {"Release 5.2", "qa@example.com", "secret"});
		}
		finally
		{
			// This is restored in finally, so a failing Main still leaves System.out working for
			// later tests.
			System.setOut(out);
		}
		assertEquals("3001,3002,2001,1001,1002,1003,1004,1005,1006,1007,1008" + System.lineSeparator(), printed.toString());
	}

	@Test
	public void sendGetThrowsWithStatusAndServerError() throws Exception
	{
		APIClient client = new APIClient(url);
		client.setUser("qa@example.com");
		client.setPassword("wrong");
		assertThrows(client, "get_runs/11", "401", "Authentication failed");
		// With the right password the next call passes the 401 check and reaches the plan lookup,
		// where the unknown id 999 gives 400.
		client.setPassword("secret");
		assertThrows(client, "get_plan/999", "400", "not a valid test plan");
	}

	private static void assertThrows(APIClient client, String uri, String status, String error) throws Exception
	{
		try
		{
			client.sendGet(uri);
			fail("no APIException for " + uri);
		}
		catch (APIException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains(status) && e.getMessage().contains(error));
		}
	}
}
