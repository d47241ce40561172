package stub.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in for http://www.baidu.com, which the app asks only for the Date header of its reply (the
 * server time of PurchaseDetailActivity): a socket that answers every request 200 with the current
 * Date and no body. Tests route that request here as an HTTP proxy (http.proxyHost, http.proxyPort =
 * port()); the JDK HttpServer of StubServer can't serve it, as the proxied request names no path.
 */
public final class TimeSource {

	private static ServerSocket sSocket;

	private TimeSource() {
	}

	/** Its port on the loopback address; started on first use, once per JVM. */
	public static synchronized int port() throws IOException {
		if (sSocket == null) {
			sSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread t = new Thread(TimeSource::serve, "time-source");
			t.setDaemon(true);
			t.start();
		}
		return sSocket.getLocalPort();
	}

	private static void serve() {
		while (true) {
			try (Socket s = sSocket.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					// the request is not needed
				}
				String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
				s.getOutputStream().write(("HTTP/1.1 200 OK\r\nDate: " + date + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
						.getBytes(StandardCharsets.ISO_8859_1));
			} catch (IOException e) {
				// a broken request: wait for the next
			}
		}
	}
}
