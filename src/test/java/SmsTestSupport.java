/*
 * Provides a throwaway working folder, a child JVM to run a program in, and the two socket wire
 * formats. The constructor makes the folder, picks the client and admin ports and copies
 * log4j.properties. writeIni and writeLabels then fill in server.ini and Volume.cfg, start or
 * startService launches a main class there with its output in console.txt, and stop ends it.
 * Client sends text as a two-byte length plus ISO-8859-1 bytes and numbers as big-endian shorts
 * and ints. Admin sends and receives XML behind a four-byte length; values and value pick tags out
 * of the replies.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a temporary working folder with server.ini, Volume.cfg and log4j.properties, a
 * program started there in a child JVM as the README starts it, and the client and admin wire
 * formats.
 */
public class SmsTestSupport
{
	/**
	 * New temporary folder per instance; the child process runs with it as its working directory.
	 */
	public final File dir;
	/**
	 * Each port comes from its own freePort call.
	 */
	public final int port;
	public final int adminPort;
	Process process;

	public SmsTestSupport() throws IOException
	{
		dir = Files.createTempDirectory("sms").toFile();
		port = freePort();
		adminPort = freePort();
		// Same basedir rule as the window test: the build's property, else two levels up.
		File root = new File(System.getProperty("basedir", "../.."));
		// The folder is brand new, so the copy needs no REPLACE_EXISTING.
		Files.copy(new File(root, "log4j.properties").toPath(), new File(dir, "log4j.properties").toPath());
	}

	/** A free port that fits the short the programs keep it in. */
	public static int freePort() throws IOException
	{
		// Starts at a random port from 20000 to 31999 and steps up until a bind succeeds; for
		// example, if 25000 is taken it tries 25001. The try closes the socket, freeing the port
		// for the program.
		for (int p = 20000 + new java.util.Random().nextInt(12000);; p++)
		{
			try (ServerSocket s = new ServerSocket(p))
			{
				return p;
			}
			catch (IOException inUse)
			{
			}
		}
	}

	/** server.ini with every numeric tag; the extra tags come first, so they win over the defaults. */
	public void writeIni(String extra) throws IOException
	{
		// Each tag sits on its own line; the Encoding tag names ISO8859_1, the charset write uses
		// for the bytes.
		write("server.ini", extra + "\n<Port>" + port + "</Port>\n<AdminPort>" + adminPort + "</AdminPort>\n"
				+ "<CFGFile>Volume.cfg</CFGFile>\n<RetryCount>5</RetryCount>\n<Encoding>ISO8859_1</Encoding>\n"
				+ "<ChunckSize>4</ChunckSize>\n<BytesSize>2048</BytesSize>\n<SmsReadTime>5</SmsReadTime>\n"
				+ "<SmsWriteTime>5</SmsWriteTime>\n<SmsFetchTime>5</SmsFetchTime>\n<ConTimeOut>1</ConTimeOut>\n"
				+ "<SleepTime>10</SleepTime>\n<ServerTimeOut>3</ServerTimeOut>\n");
	}

	/** Volume.cfg with the labels given as name, path, name, path... */
	public void writeLabels(String... namesAndPaths) throws IOException
	{
		StringBuilder cfg = new StringBuilder("<VolumeCfg>\n");
		// Reads pairs, so the array must have an even length; with an odd count namesAndPaths[i +
		// 1] is out of range.
		for (int i = 0; i < namesAndPaths.length; i += 2)
			cfg.append("<Label>\n<LabelName>" + namesAndPaths[i] + "</LabelName>\n<Path>" + namesAndPaths[i + 1]
					+ "</Path>\n<Created>Dec 18, 2026, 12:00 PM</Created>\n<LastAccessed>Dec 18, 2026, 12:00 PM</LastAccessed>\n"
					+ "<SpaceUsed>0</SpaceUsed>\n</Label>\n");
		write("Volume.cfg", cfg.append("</VolumeCfg>\n").toString());
	}

	public File file(String name)
	{
		return new File(dir, name);
	}

	public File write(String name, String text) throws IOException
	{
		return write(name, text.getBytes(StandardCharsets.ISO_8859_1));
	}

	public File write(String name, byte[] data) throws IOException
	{
		File f = file(name);
		// Parent folders are created, so names such as a/b.txt work.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	public String read(String name) throws IOException
	{
		return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.ISO_8859_1);
	}

	/** Starts the main class in a child JVM in the folder and waits until the port accepts. */
	public void start(String mainClass, int waitPort) throws Exception
	{
		// The child runs the same java binary and class path as the test JVM, so both program and
		// test classes are found.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), mainClass);
		// Standard error is merged into standard output and both go to console.txt in the folder,
		// where tests read the startup message.
		pb.directory(dir).redirectErrorStream(true).redirectOutput(file("console.txt"));
		process = pb.start();
		// Returns on the first connection the port accepts, and closes that probe connection
		// straight away.
		waitForPort(waitPort);
	}

	public void startService() throws Exception
	{
		// Waits for the admin port first, then the client port.
		start("startSMS", adminPort);
		waitForPort(port);
	}

	public static void waitForPort(int p) throws Exception
	{
		// Tries 200 times, 100 ms apart, for about 20 s, then throws IOException.
		for (int i = 0; i < 200; i++)
		{
			try (Socket s = new Socket("127.0.0.1", p))
			{
				return;
			}
			catch (IOException e)
			{
				Thread.sleep(100);
			}
		}
		throw new IOException("nothing listens on port " + p);
	}

	public void stop() throws InterruptedException
	{
		// Null when nothing was started. waitFor after destroy ensures the child has exited before
		// the next test.
		if (process != null)
		{
			process.destroy();
			process.waitFor();
		}
	}

	// ---- client protocol ----

	public static class Client implements AutoCloseable
	{
		public final Socket socket;
		public final DataOutputStream out;
		public final DataInputStream in;

		public Client(int port) throws IOException
		{
			socket = new Socket("127.0.0.1", port);
			// A 20 s read timeout makes a server that never answers fail the read with
			// SocketTimeoutException instead of hanging.
			socket.setSoTimeout(20000);
			out = new DataOutputStream(socket.getOutputStream());
			in = new DataInputStream(socket.getInputStream());
		}

		public Client text(String s) throws IOException
		{
			byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
			// The length is written as a short and readText reads it back signed, so only lengths
			// up to 32767 round-trip.
			out.writeShort(b.length);
			out.write(b);
			return this;
		}

		public Client fileStruct(String name, String label, int openMode, int offset, int size) throws IOException
		{
			// Field order on the wire: name, label, then open mode, offset and size as four-byte
			// ints.
			text(name).text(label);
			out.writeInt(openMode);
			out.writeInt(offset);
			out.writeInt(size);
			return this;
		}

		public Client id(int id) throws IOException
		{
			out.writeShort(id);
			return this;
		}

		public int status() throws IOException
		{
			// Flushes everything queued by text, fileStruct and id, then blocks for the four-byte
			// status reply.
			out.flush();
			return in.readInt();
		}

		public String readText() throws IOException
		{
			byte[] b = new byte[in.readShort()];
			in.readFully(b);
			return new String(b, StandardCharsets.ISO_8859_1);
		}

		public byte[] readBytes(int n) throws IOException
		{
			byte[] b = new byte[n];
			in.readFully(b);
			return b;
		}

		public void close() throws IOException
		{
			socket.close();
		}
	}

	// ---- admin protocol ----

	public static class Admin implements AutoCloseable
	{
		final Socket socket;
		final DataOutputStream out;
		final DataInputStream in;

		public Admin(int port) throws IOException
		{
			socket = new Socket("127.0.0.1", port);
			socket.setSoTimeout(20000);
			out = new DataOutputStream(socket.getOutputStream());
			in = new DataInputStream(socket.getInputStream());
		}

		/** Sends the command with the given inner tags and returns the reply XML. */
		public String ask(String command, String tags) throws IOException
		{
			// Wraps the tags in a Command_Input root after AdminOption: ask("Connect",
			// "<ForcefulLogin>Y</ForcefulLogin>") sends
			// <Connect_Input><AdminOption>Connect</AdminOption><ForcefulLogin>Y</ForcefulLogin></Connect_Input>
			// after the XML declaration.
			byte[] b = ("<?xml version=\"1.0\"?><" + command + "_Input><AdminOption>" + command + "</AdminOption>" + tags
					+ "</" + command + "_Input>").getBytes(StandardCharsets.ISO_8859_1);
			out.writeInt(b.length);
			out.write(b);
			out.flush();
			// The reply is sized by its own four-byte length prefix.
			byte[] reply = new byte[in.readInt()];
			in.readFully(reply);
			return new String(reply, StandardCharsets.ISO_8859_1);
		}

		public String connect(String forceful) throws IOException
		{
			return ask("Connect", "<ForcefulLogin>" + forceful + "</ForcefulLogin>");
		}

		public void close() throws IOException
		{
			socket.close();
		}
	}

	/** The texts of every <tag> in the xml. */
	public static List<String> values(String xml, String tag)
	{
		List<String> found = new ArrayList<String>();
		XMLParser parser = new XMLParser(xml);
		// Walks the matches from first to next until the parser returns null, trimming each.
		for (String v = parser.getFirstValueOf(tag); v != null; v = parser.getNextValueOf(tag))
			found.add(v.trim());
		return found;
	}

	/** Fails unless the server has closed the client's connection. */
	public static void assertClosedByServer(Client c) throws Exception
	{
		try
		{
			// Sends id 3 and waits for a status. On a closed connection the write or read throws
			// EOFException or SocketException, which is caught; any reply means the server still
			// serves the client.
			c.id(3);
			c.status();
			org.junit.Assert.fail("the client is still served");
		}
		catch (EOFException | SocketException closed)
		{
		}
	}

	public static String value(String xml, String tag)
	{
		return new XMLParser(xml).getValueOf(tag).trim();
	}
}
