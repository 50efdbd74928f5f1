/*
 * REPLACEMENT for the web storage service that the app uploads its downloads to, which can't be
 * had here. Written from TransferWebStorage.request alone: it takes the multipart POST part "tr4",
 * checks the upload and stores it in its folder under the serial, and answers "R=3" when stored,
 * or "R=0" and a refusal code on the next line: 4000 could not store (the app tries again),
 * 4001 no readable upload, 4002 serials differ, 4003 count and readings differ.
 *
 * Run: java stubs/webstorage/WebStorage.java [port] [folder]   (8765 and webstorage-data by default)
 */
package webstorage;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Pattern;

public class WebStorage {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File folder = new File(args.length > 1 ? args[1] : "webstorage-data");
		start(port, folder);
		System.out.println("Web storage replacement on 127.0.0.1:" + port + ", storing in " + folder.getAbsolutePath());
	}

	/** Listens on this machine's loopback address only. */
	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/upload", exchange -> {
			String answer;
			try {
				answer = store(folder, exchange.getRequestHeaders().getFirst("Content-Type"),
						exchange.getRequestBody().readAllBytes());
			} catch (IOException e) {
				answer = "R=0\n4000\n";
			}
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream stream = exchange.getResponseBody()) {
				stream.write(out);
			}
		});
		server.start();
		return server;
	}

	private static String store(File folder, String contentType, byte[] body) throws IOException {
		String upload = part(contentType, body, "tr4");
		if (upload == null || !upload.startsWith("c=3,s=") || upload.indexOf('\n') < 0) {
			return "R=0\n4001\n";
		}
		String serial = upload.substring(6, upload.indexOf('\n'));
		if (!serial.equals(tag(upload, "serial"))) {
			return "R=0\n4002\n";
		}
		String count = tag(upload, "count");
		String data = tag(upload, "data");
		byte[] readings;
		try {
			readings = Base64.getMimeDecoder().decode(data);
		} catch (RuntimeException e) {
			return "R=0\n4001\n";
		}
		if (readings.length % 2 != 0 || !String.valueOf(readings.length / 2).equals(count)) {
			return "R=0\n4003\n";
		}
		File dir = new File(folder, serial);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot make " + dir);
		}
		File file;
		int number = dir.list().length;
		do {
			file = new File(dir, String.format("%06d.txt", ++number));
		} while (!file.createNewFile());
		try (OutputStream stream = new FileOutputStream(file)) {
			stream.write(upload.getBytes(StandardCharsets.UTF_8));
		}
		return "R=3\n";
	}

	/** The content of the multipart part with this name, or null. */
	private static String part(String contentType, byte[] body, String name) {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + contentType.substring(at + 9).trim()))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd >= 0 && part.substring(0, headersEnd).contains("name=\"" + name + "\"")) {
				String content = part.substring(headersEnd + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				return new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** The text of the first element with this name; the document is no well-formed XML. */
	private static String tag(String document, String name) {
		int start = document.indexOf("<" + name + ">");
		int end = start < 0 ? -1 : document.indexOf("</" + name + ">", start);
		return end < 0 ? null : document.substring(start + name.length() + 2, end).trim();
	}
}
