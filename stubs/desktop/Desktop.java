// Stand-in for the desktop program that the phone's sync (SyncDatabase) talks to; written from the
// phone's side of the protocol. Start: java stubs/desktop/Desktop.java PORT DATADIR [--mismatch]
// It binds 127.0.0.1 only: TCP on PORT, and UDP on PORT, from which it sends its announcement to
// the phone's announcement port 24607 (the phone binds that port, so this program cannot). Over TCP
// it asks for the phone's database id, takes the uploaded players, courses and rounds into DATADIR
// (one file each, as received) and then sends back, in the download layouts, the records it holds
// that the phone did not upload. --mismatch makes it send "databases do not match" (command 17).
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class Desktop {
	static Path dir;
	static InputStream in;
	static OutputStream out;

	public static void main(String[] args) throws Exception {
		dir = Paths.get(args[1]);
		boolean mismatch = args.length > 2 && args[2].equals("--mismatch");
		for (String kind : new String[] { "player", "course", "round" }) Files.createDirectories(dir.resolve(kind));
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		int port = Integer.parseInt(args[0]);
		ServerSocket server = new ServerSocket(port, 1, lo);
		DatagramSocket udp = new DatagramSocket(new InetSocketAddress(lo, port));
		byte[] hello = "IGAnnouncementDesktop".getBytes(StandardCharsets.US_ASCII);
		Thread announce = new Thread(() -> {
			try {
				while (true) { udp.send(new DatagramPacket(hello, hello.length, lo, 24607)); Thread.sleep(200); }
			} catch (Exception e) { }
		});
		announce.setDaemon(true);
		announce.start();
		System.out.println("ready");
		while (true) {
			try (Socket s = server.accept()) {
				in = new BufferedInputStream(s.getInputStream());
				out = s.getOutputStream();
				session(mismatch);
			} catch (IOException e) { System.err.println("session: " + e); }
		}
	}

	static void session(boolean mismatch) throws IOException {
		read(); // <version>
		command(16);
		String db = read(), id = "";
		for (String f : new String[] { "year", "month", "day", "hour", "min", "sec" }) id += val(db, "id_" + f) + " ";
		Path idFile = dir.resolve("dbid");
		String held = Files.exists(idFile) ? Files.readString(idFile) : null;
		if (mismatch || (held != null && !held.equals(id))) {
			command(17);
			int action = Integer.parseInt(val(read(), "id"));
			if (action == 2) { done(); return; } // cancel
			if (action == 0) { // new desktop database: drop what is held
				for (String kind : new String[] { "player", "course", "round" })
					for (File f : dir.resolve(kind).toFile().listFiles()) f.delete();
			} else if (held != null) { // new device database: the phone takes this database's id
				String[] f = held.split(" ");
				command(18);
				send("<dbid><year>" + f[0] + "</year><month>" + f[1] + "</month><day>" + f[2] + "</day><hour>" + f[3]
						+ "</hour><minute>" + f[4] + "</minute><second>" + f[5] + "</second></dbid>");
				id = held;
			}
		}
		Files.writeString(idFile, id);
		int highest = 0;
		for (String kind : new String[] { "player", "course", "round" })
			for (String name : dir.resolve(kind).toFile().list()) highest = Math.max(highest, Integer.parseInt(name.replace(".xml", "")));
		command(19);
		send("<id>" + highest + "</id>");
		Set<String> uploaded = new HashSet<>();
		upload(10, "player", uploaded);
		upload(12, "course", uploaded);
		upload(14, "round", uploaded);
		download(11, "player", uploaded);
		download(13, "course", uploaded);
		download(15, "round", uploaded);
		done();
	}

	static void upload(int cmd, String kind, Set<String> uploaded) throws IOException {
		command(cmd);
		while (true) {
			String xml = read();
			command(1);
			String id = val(xml, "id");
			if (id.equals("0")) return;
			Files.writeString(dir.resolve(kind).resolve(id + ".xml"), xml);
			uploaded.add(kind + id);
		}
	}

	static void download(int cmd, String kind, Set<String> uploaded) throws IOException {
		String[] names = dir.resolve(kind).toFile().list();
		Arrays.sort(names);
		for (String name : names) {
			if (uploaded.contains(kind + name.replace(".xml", ""))) continue;
			String x = Files.readString(dir.resolve(kind).resolve(name));
			command(cmd);
			send(kind.equals("player") ? player(x) : kind.equals("course") ? course(x) : round(x));
		}
	}

	// The download layouts, in the order that SyncDatabase's parsers read them.
	static String player(String x) {
		return "<player>" + tags(x, "id name shortname handicapmethod handicapvalue sex clubs email") + "</player>";
	}

	static String course(String x) {
		int tees = 0;
		while (x.contains("<tee" + tees + ">")) tees++;
		StringBuilder sb = new StringBuilder("<course>" + tags(x, "id name city state country phone units"));
		sb.append(el("numtees", "" + tees));
		for (int i = 0; i < tees; i++) {
			sb.append(tags(x, "tee# ratingmen# ratingwomen# slopemen# slopewomen#".replace("#", "" + i)));
			for (int j = 0; j < 18; j++) sb.append(tags(x, "holepar# holeyardage# holehandicap#".replace("#", i + "_" + j)));
		}
		sb.append(tags(x, "gpsid"));
		if (Integer.parseInt(val(x, "gpsid")) > 0) for (int h = 1; h <= 18; h++) sb.append(tags(x, "gpshole" + h));
		return sb.append("</course>").toString();
	}

	static String round(String x) {
		StringBuilder sb = new StringBuilder("<round>");
		sb.append(tags(x, "id s_month s_day s_year s_hour s_min s_sec e_month e_day e_year e_hour e_min e_sec"));
		sb.append(el("startedfrom", "0")).append(tags(x, "options courseid"));
		int players = Integer.parseInt(val(x, "playerscount"));
		sb.append(el("numplayers", "" + players));
		for (int i = 0; i < players; i++) {
			String p = "p" + i + "_";
			sb.append(tags(x, p + "id " + p + "tees " + p + "handicap"));
			for (int j = 0; j < 18; j++)
				for (String s : "hs hp he hpen d_l d_s a1_l a1_s c1_l c1_s p1_l p1_s f1_l f1_s f2_l f2_s f3_l f3_s a2_l a2_s c2_l c2_s p2_l p2_s".split(" "))
					sb.append(tags(x, p + s + j));
		}
		int games = Integer.parseInt(val(x, "gamescount"));
		sb.append(el("gamescount", "" + games));
		for (int i = 0; i < games; i++) {
			sb.append(el("gameid" + i, val(x, "gameId" + i)));
			sb.append(tags(x, "gmask# gdollars# gcents# gstart# gend#".replace("#", "" + i)));
			for (int j = 0; j < 5; j++) sb.append(tags(x, "gp" + i + "_" + j + " gh" + i + "_" + j));
			for (int j = 0; j < 18; j++) sb.append(el("gd" + i + "_" + j, val(x, "gs" + i + "_" + j)));
			for (int j = 0; j < 4; j++) sb.append(tags(x, "go" + i + "_" + j));
			sb.append(tags(x, "gcname" + i));
		}
		return sb.append("</round>").toString();
	}

	// Uploads are read by tag: the text after <tag> up to the next '<'.
	static String val(String x, String tag) {
		int s = x.indexOf("<" + tag + ">");
		if (s < 0) return "";
		s += tag.length() + 2;
		return x.substring(s, x.indexOf('<', s));
	}

	static String tags(String x, String names) {
		StringBuilder sb = new StringBuilder();
		for (String n : names.split(" ")) sb.append(el(n, val(x, n)));
		return sb.toString();
	}

	static String el(String tag, String text) {
		return "<" + tag + ">" + text + "</" + tag + ">";
	}

	// Every message is UTF-8 text ended by one 0 byte.
	static String read() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != 0; b.write(c)) if (c < 0) throw new EOFException("phone closed the connection");
		return b.toString(StandardCharsets.UTF_8);
	}

	static void send(String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.UTF_8));
		out.write(0);
		out.flush();
	}

	static void command(int n) throws IOException {
		send("<command>" + n + "</command>");
	}

	static void done() throws IOException {
		command(999);
		read(); // <exit>000</exit>
	}
}
