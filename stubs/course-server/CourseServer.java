/*
 * Stand-in for the online course database that the app searches and downloads courses from
 * (CourseUtil.searchForCourses, CourseDownloadActivity). Own code, written from those callers.
 * It keeps the courses of a data file (stubs/course-server/courses.txt, or the file given) and
 * answers on 127.0.0.1 as an HTTP proxy is asked: the request line holds the app's absolute URL,
 * so a JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT reaches it unchanged. The search
 * is HTTPS: a CONNECT through the same port reaches a TLS server whose certificate, for
 * www.courses.example, is in stubs/course-server/server.p12 (password course-server), so a JVM
 * that also has -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT and trusts that file reaches it.
 *   java stubs/course-server/CourseServer.java PORT [DATAFILE]
 * POST .../findCoursesAndroidWithEmail.asp: "***BEGIN", then "id,Name-City,State;y|n" for each
 *   course matching CourseName, city (parts of, any case), state and country (equal), at most
 *   MaxCourses lines, and "MOREFOUND" when more match.
 * GET .../dlcourse_android.asp?courseId=ID: two leading bytes, then the course text RC4-encoded
 *   with the data format's key (the one CourseDownloadActivity holds); 404 for an unknown id.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CourseServer {
	/** The course data format's RC4 key, the same bytes as CourseDownloadActivity.key. */
	static final int[] KEY = new int[16];

	/** A course: its fields (id, name, city, state, country, phone, units), tees and GPS lines. */
	record Course(String[] f, List<String[]> tees, List<String[]> gps) {
	}

	static final List<Course> courses = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/course-server/courses.txt");
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("course"))
				courses.add(new Course(Arrays.copyOfRange(f, 1, f.length), new ArrayList<>(), new ArrayList<>()));
			else if (f[0].equals("tee"))
				courses.get(courses.size() - 1).tees().add(f);
			else if (f[0].equals("gps"))
				courses.get(courses.size() - 1).gps().add(f);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", CourseServer::answer);
		server.start();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/course-server/server.p12")) {
			keys.load(in, "course-server".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "course-server".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		secure.createContext("/", CourseServer::answer);
		secure.start();
		ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("course server: " + courses.size() + " courses on 127.0.0.1:" + args[0]);
		while (true) {
			Socket client = proxy.accept();
			new Thread(() -> relay(client, server.getAddress().getPort(), secure.getAddress().getPort())).start();
		}
	}

	/** One proxy connection: a CONNECT is tunnelled to the TLS server, any other request goes to the plain one. */
	static void relay(Socket client, int plainPort, int tlsPort) {
		try (client) {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int c; (c = in.read()) >= 0 && c != '\n';)
				head.write(c);
			head.write('\n');
			boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
			if (connect) {
				// the rest of the CONNECT request, up to its blank line
				for (int c, lineEnds = 1; lineEnds < 2 && (c = in.read()) >= 0;)
					lineEnds = c == '\n' ? lineEnds + 1 : c == '\r' ? lineEnds : 0;
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			}
			try (Socket to = new Socket("127.0.0.1", connect ? tlsPort : plainPort)) {
				if (!connect)
					to.getOutputStream().write(head.toByteArray());
				Thread up = new Thread(() -> {
					try {
						in.transferTo(to.getOutputStream());
						to.shutdownOutput();
					} catch (IOException e) {
					}
				});
				up.start();
				to.getInputStream().transferTo(client.getOutputStream());
			}
		} catch (IOException e) {
		}
	}

	static void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		if (path.endsWith("/findCoursesAndroidWithEmail.asp") && ex.getRequestMethod().equals("POST"))
			body = search(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		else if (path.endsWith("/dlcourse_android.asp"))
			body = download(form(ex.getRequestURI().getRawQuery()).get("courseId"));
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		ex.close();
	}

	static Map<String, String> form(String text) {
		Map<String, String> values = new HashMap<>();
		for (String pair : (text == null ? "" : text).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return values;
	}

	static boolean has(String value, String part) {
		return value.toLowerCase().contains(part == null ? "" : part.trim().toLowerCase());
	}

	static boolean is(String value, String wanted) {
		return wanted == null || wanted.isEmpty() || value.equalsIgnoreCase(wanted);
	}

	static byte[] search(Map<String, String> q) {
		int max = Integer.parseInt(q.getOrDefault("MaxCourses", "10"));
		StringBuilder sb = new StringBuilder("***BEGIN\r\n");
		int found = 0;
		for (Course c : courses) {
			String[] f = c.f();
			if (has(f[1], q.get("CourseName")) && has(f[2], q.get("city")) && is(f[3], q.get("state"))
					&& is(f[4], q.get("country")) && ++found <= max)
				sb.append(f[0]).append(',').append(f[1]).append('-').append(f[2]).append(',').append(f[3])
						.append(';').append(c.gps().isEmpty() ? 'n' : 'y').append("\r\n");
		}
		if (found > max)
			sb.append("MOREFOUND\r\n");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	static byte[] download(String id) {
		for (Course c : courses)
			if (c.f()[0].equals(id))
				return rc4(courseText(c));
		return null;
	}

	/** The course text: field lines with a 3-character prefix, tees, then the GPS block. */
	static String courseText(Course c) {
		String[] f = c.f();
		StringBuilder sb = new StringBuilder("***BEGIN COURSE***\r\n");
		sb.append("N: ").append(f[1]).append("\r\nI: ").append(f[0]).append("\r\nC: ").append(f[2])
				.append("\r\nS: ").append(f[3]).append("\r\nZ: \r\nP: ").append(f[5]).append("\r\nF: \r\nM: ")
				.append(f[6]).append("\r\nK: ").append(f[4]).append("\r\n");
		for (int t = 0; t < c.tees().size() && t < 5; t++) {
			String[] tee = c.tees().get(t);
			String[] pars = tee[6].split(","), hcps = tee[7].split(","), lens = tee[8].split(",");
			sb.append("***T").append(t + 1).append("***\r\nT: ").append(tee[1]).append("\r\n");
			sb.append(String.format("R: %4s %s\r\nR: %4s %s\r\n", tee[2], tee[3], tee[4], tee[5]));
			for (int h = 0; h < 18; h++)
				sb.append(String.format("H: %s %02d %s\r\n", pars[h], Integer.parseInt(hcps[h]), lens[h]));
		}
		if (!c.gps().isEmpty()) {
			sb.append("***BEGIN GPS V1***\r\nG: ").append(f[0]).append(" 18\r\n");
			for (int h = 1; h <= 18; h++) {
				String[] g = null;
				for (String[] line : c.gps())
					if (Integer.parseInt(line[1]) == h)
						g = line;
				for (int i = 2; i < 9; i++)
					sb.append(coord(g == null ? "" : g[i]));
				sb.append("0".repeat(140));
				for (int i = 9; i < 12; i++) {
					String[] obj = g == null || g.length <= i || g[i].isEmpty() ? new String[] { "", "" } : g[i].split("=");
					sb.append(coord(obj[1])).append(String.format("%02d", obj[0].length())).append(obj[0]);
				}
				sb.append("\r\n");
			}
			sb.append("***END GPS***\r\n");
		}
		return sb.toString();
	}

	/** "lat lon" in decimal degrees as the 28-character coordinate; none gives 28 zeros. */
	static String coord(String point) {
		if (point.isBlank())
			return "0".repeat(28);
		String[] ll = point.trim().split("\\s+");
		return "00000000" + angle(Double.parseDouble(ll[0]), 1, 2) + angle(Double.parseDouble(ll[1]), 3, 4);
	}

	/** Hemisphere type, degrees (3), minutes (2) and ten-thousandths of a minute (4). */
	static String angle(double value, int positive, int negative) {
		long tenThousandths = Math.round(Math.abs(value) * 600000);
		return String.format("%d%03d%02d%04d", value < 0 ? negative : positive, tenThousandths / 600000,
				tenThousandths / 10000 % 60, tenThousandths % 10000);
	}

	static byte[] rc4(String text) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++)
			s[i] = i;
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + KEY[i % 16]) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(0);
		int i = 0, j = 0;
		for (byte b : text.getBytes(StandardCharsets.ISO_8859_1)) {
			i = (i + 1) & 255;
			j = (j + s[i]) & 255;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			out.write(b ^ s[(s[i] + s[j]) & 255]);
		}
		return out.toByteArray();
	}
}
