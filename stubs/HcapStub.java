/*
 * Stand-in for the HCAP storage server that MoveFile uploads to when <ISHcap>True</ISHcap>: a
 * small HTTP server that stores the body of each PUT in a file under its folder, at the request's
 * path, and answers 201. Start it with: java -cp target/classes HcapStub PORT FOLDER
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class HcapStub
{
	public static void main(String args[]) throws IOException
	{
		final File folder = new File(args[1]).getCanonicalFile();
		HttpServer http = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		http.createContext("/", (HttpExchange exchange) -> {
			int status = 405;
			if (exchange.getRequestMethod().equals("PUT"))
			{
				File target = new File(folder, exchange.getRequestURI().getPath());
				target.getParentFile().mkdirs();
				try (InputStream body = exchange.getRequestBody())
				{
					Files.copy(body, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				status = 201;
			}
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		http.start();
		System.out.println("HCAP stand-in on port " + args[0] + ", storing under " + folder);
	}
}
