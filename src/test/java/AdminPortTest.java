/*
 * Checks the admin port of a running service through SmsTestSupport. start writes server.ini with
 * any extra tags, registers labels VOL1 and VOL2, starts the service and connects an admin. Each
 * test drives that admin with ask and checks the Status tag of every reply, and stop closes the
 * admin and the service after each test. The cases cover the single-admin rule, the server
 * property reply, stopping and starting, changing the port, listing and dropping clients, an
 * unknown command and the watchdog log.
 */
import static org.junit.Assert.*;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The admin port of the service started as the README starts it: AdminService and the watchdog. */
public class AdminPortTest
{
	SmsTestSupport sms;
	SmsTestSupport.Admin admin;

	SmsTestSupport.Admin start(String extraIni) throws Exception
	{
		sms = new SmsTestSupport();
		// extraIni is appended after ResolveClient, so a test can add watchdog settings.
		sms.writeIni("<ResolveClient>True</ResolveClient>" + extraIni);
		sms.writeLabels("VOL1", sms.file("vol1").getPath(), "VOL2", sms.file("vol2").getPath());
		sms.startService();
		admin = new SmsTestSupport.Admin(sms.adminPort);
		String reply = admin.connect("N");
		// startService's port probe holds the admin slot until the service reads its end of stream
		for (int i = 0; i < 50 && "-20010".equals(status(reply)); i++)
		{
			// The refused connection is closed before the retry; 50 tries of 100 ms wait about
			// five seconds at most.
			admin.close();
			Thread.sleep(100);
			admin = new SmsTestSupport.Admin(sms.adminPort);
			reply = admin.connect("N");
		}
		assertEquals("0", status(reply));
		return admin;
	}

	@After
	public void stop() throws Exception
	{
		admin.close();
		sms.stop();
	}

	static String status(String reply)
	{
		return SmsTestSupport.value(reply, "Status");
	}

	static boolean accepts(int port)
	{
		// A successful connect is closed at once; any IOException means nothing listens there.
		try (Socket s = new Socket("127.0.0.1", port))
		{
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	@Test
	public void connectAllowsOneAdminAtATime() throws Exception
	{
		start("");
		try (SmsTestSupport.Admin second = new SmsTestSupport.Admin(sms.adminPort))
		{
			String reply = second.connect("N");
			// A second admin is refused with -20010, yet its reply still carries ServiceType and
			// Version.
			assertEquals("-20010", status(reply));
			assertEquals("SMS", SmsTestSupport.value(reply, "ServiceType"));
			assertEquals("3.2", SmsTestSupport.value(reply, "Version"));
		}
		Thread.sleep(500); // the first admin is idle once it waits for its next command
		try (SmsTestSupport.Admin forceful = new SmsTestSupport.Admin(sms.adminPort))
		{
			// Connecting with "Y" takes the slot from the idle first admin.
			assertEquals("0", status(forceful.connect("Y")));
			assertEquals("Running", status(forceful.ask("GetServerProperty", "")));
		}
	}

	@Test
	public void getServerPropertyReportsTheServerAndTheLogSettings() throws Exception
	{
		String reply = start("").ask("GetServerProperty", "");
		assertEquals("Running", status(reply));
		assertEquals("" + sms.port, SmsTestSupport.value(reply, "Port"));
		// From a server.ini with only ResolveClient set, the reply counts 2 labels and holds the
		// defaults checked below, size 1 and count 5 for each of the five logs.
		assertEquals("2", SmsTestSupport.value(reply, "NoOflabels"));
		assertEquals("false", SmsTestSupport.value(reply, "SmsTransactionlog"));
		assertEquals("Info", SmsTestSupport.value(reply, "ServerLogStatus"));
		assertEquals("true", SmsTestSupport.value(reply, "ConThresholdLogStatus"));
		for (String tag : new String[] { "SMSTransactionLog", "ServerLog", "ThresholdLog", "ConThresholdLog", "ErrorLog" })
		{
			assertEquals(tag, "1", SmsTestSupport.value(reply, tag + "Size"));
			assertEquals(tag, "5", SmsTestSupport.value(reply, tag + "Count"));
		}
	}

	@Test
	public void stopAndStartTheServer() throws Exception
	{
		start("");
		try (SmsTestSupport.Client c = new SmsTestSupport.Client(sms.port))
		{
			// Sending id 3 and reading its -10549 reply makes the client a connected session
			// before the stop is asked.
			c.id(3);
			assertEquals(-10549, c.status());
			String refused = admin.ask("StopServer", "<ForcefulStop>N</ForcefulStop>");
			// With a client connected the non-forceful stop is refused with -15003 and the server
			// keeps running; the forceful one succeeds and closes the client.
			assertEquals("-15003", status(refused));
			assertEquals("Running", status(admin.ask("GetServerProperty", "")));
			assertEquals("0", status(admin.ask("StopServer", "<ForcefulStop>Y</ForcefulStop>")));
			SmsTestSupport.assertClosedByServer(c);
		}
		assertEquals("Stopped", status(admin.ask("GetServerProperty", "")));
		// Once stopped, the client port no longer accepts connections.
		assertFalse(accepts(sms.port));
		assertEquals("0", status(admin.ask("StartServer", "")));
		assertEquals("Running", status(admin.ask("GetServerProperty", "")));
		assertTrue(accepts(sms.port));
	}

	@Test
	public void setServerPortOnlyWhileStopped() throws Exception
	{
		start("");
		int newPort = SmsTestSupport.freePort();
		String running = admin.ask("SetServerPort", "<Port>" + newPort + "</Port>");
		// While running, the port change is refused with -15003 and an Error text that mentions a
		// restart.
		assertEquals("-15003", status(running));
		assertTrue(SmsTestSupport.value(running, "Error").contains("restarted"));
		// With no client connected the non-forceful stop succeeds.
		assertEquals("0", status(admin.ask("StopServer", "<ForcefulStop>N</ForcefulStop>")));
		int otherPort = SmsTestSupport.freePort();
		assertEquals("0", status(admin.ask("SetServerPort", "<Port>" + otherPort + "</Port>")));
		// The new port is written to server.ini and used at the next start.
		assertTrue(sms.read("server.ini").contains("<Port>" + otherPort + "</Port>"));
		assertEquals("0", status(admin.ask("StartServer", "")));
		assertTrue(accepts(otherPort));
	}

	@Test
	public void clientListAndDisconnect() throws Exception
	{
		start("");
		try (SmsTestSupport.Client a = new SmsTestSupport.Client(sms.port);
				SmsTestSupport.Client b = new SmsTestSupport.Client(sms.port))
		{
			a.id(3);
			assertEquals(-10549, a.status());
			b.id(3);
			assertEquals(-10549, b.status());
			String reply = admin.ask("GetClientList", "");
			assertEquals("0", status(reply));
			List<String> clients = SmsTestSupport.values(reply, "Client");
			assertEquals(2, clients.size());
			for (String tag : new String[] { "Id", "Location", "ConnectedAt", "LastRequestAt", "Status" })
				assertFalse(tag, SmsTestSupport.value(clients.get(0), tag).isEmpty());

			// the server keeps the client's port in a short
			String id = "" + (short) b.socket.getLocalPort();
			// With the short cast a local port of 40000 appears as -25536; the list order is not
			// fixed, so the entry whose Id matches b is picked.
			String client = clients.get(SmsTestSupport.value(clients.get(0), "Id").equals(id) ? 0 : 1);
			assertEquals(id, SmsTestSupport.value(client, "Id"));
			assertEquals("0", status(admin.ask("Disconnect", "<Id>" + id + "</Id><Location>"
					+ SmsTestSupport.value(client, "Location") + "</Location>")));
			SmsTestSupport.assertClosedByServer(b);
			// An unknown id and location give -20007.
			assertEquals("-20007", status(admin.ask("Disconnect", "<Id>1</Id><Location>nowhere</Location>")));

			// The pause lets the server drop b before the list is asked again; the history list
			// then holds no Client entries.
			Thread.sleep(300);
			assertEquals(1, SmsTestSupport.values(admin.ask("GetClientList", ""), "Client").size());
			String history = admin.ask("GetHistoryList", "");
			assertEquals("0", status(history));
			assertEquals(0, SmsTestSupport.values(history, "Client").size());
		}
	}

	@Test
	public void anUnknownCommandIsRefused() throws Exception
	{
		// An AdminOption with no matching command is refused with -20003.
		assertEquals("-20003", status(start("").ask("NoSuchCommand", "")));
	}

	@Test
	public void watchdogLogsLongConnections() throws Exception
	{
		// server.ini gives SleepTime and ConTimeOut in minutes, so the watchdog wakes after one
		// minute and ConTimeOut 0 makes any connection long enough; 150 polls of 500 ms allow 75
		// seconds.
		start("<ISConThread>True</ISConThread><SleepTime>1</SleepTime><ConTimeOut>0</ConTimeOut>");
		try (SmsTestSupport.Client c = new SmsTestSupport.Client(sms.port))
		{
			c.id(3);
			assertEquals(-10549, c.status());
			String id = "" + (short) c.socket.getLocalPort();
			for (int i = 0; i < 150; i++)
			{
				// The log line for this client is expected to hold its short id between " : " and
				// a space.
				if (sms.file("logs/SMSConThreshold.log").exists() && sms.read("logs/SMSConThreshold.log").contains(" : " + id + " "))
					return;
				Thread.sleep(500);
			}
			fail("the watchdog logged nothing");
		}
	}
}
