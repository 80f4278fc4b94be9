/*
 * Stand-in for the usage-records server, which can't be had here; it is not that server.
 * It takes the app's multipart/form-data POST at /cerberus/recorder/, reads the zip sent as the
 * field "uploadedfile", checks that its information.txt holds a uuid, keeps the record as
 * DIR/<uuid>.zip and answers the next upload time (now plus INTERVAL, in milliseconds). Anything
 * else gets 400 and no number.
 *
 * Run: java stubs/host/records/RecordsServer.java PORT DIR
 */
package records;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class RecordsServer {

	/** Time between two uploads of one device: a day. */
	public static final long INTERVAL = 24L * 60 * 60 * 1000;

	private final HttpServer server;

	private final File dir;

	public RecordsServer(int port, File dir) throws IOException {
		this.dir = dir;
		dir.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/cerberus/recorder/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String uuid = null;
		byte[] zip = null;
		if ("POST".equals(exchange.getRequestMethod()) && type != null && type.contains("boundary=")) {
			zip = filePart(body, type.substring(type.indexOf("boundary=") + 9));
			uuid = uuidOf(zip);
		}
		if (uuid == null) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		Files.write(new File(dir, uuid + ".zip").toPath(), zip);
		byte[] answer = String.valueOf(System.currentTimeMillis() + INTERVAL).getBytes(StandardCharsets.US_ASCII);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/** The content of the part named "uploadedfile", or null. */
	private static byte[] filePart(byte[] body, String boundary) {
		// ISO-8859-1 keeps every byte as one char, so the file's bytes come back unchanged.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"uploadedfile\""))
				continue;
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			return content.getBytes(StandardCharsets.ISO_8859_1);
		}
		return null;
	}

	/** The uuid that the zip's information.txt holds, or null. */
	private static String uuidOf(byte[] zip) {
		if (zip == null)
			return null;
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				if (entry.getName().equals("information.txt")) {
					Properties information = new Properties();
					information.load(in);
					return UUID.fromString(information.getProperty("uuid")).toString();
				}
			}
		} catch (IOException | RuntimeException e) {
			// not a record
		}
		return null;
	}

	public static void main(String[] args) throws IOException {
		RecordsServer server = new RecordsServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Records server on port " + server.port() + ", records in " + args[1]);
	}
}
