/*
 * Stand-in for the cloud service the app calls (service portal, service gateway, info relay, web relay,
 * search server, job relay and omniutils), which cannot be had. It speaks the XML protocol of the app's
 * net.obmevia.aws.api client on 127.0.0.1: the fixed portal and omniutils host names (a hosts file points
 * them at 127.0.0.1) and the relays it hands out (127.0.0.1 and that port) are served on one port that speaks
 * HTTPS (self-signed standin.p12) and plain HTTP, as the app builds relay addresses with either scheme.
 * Accounts come from a file of lines "userid password"; folders, files, share codes, ACLs, areas and
 * jobs are kept under a data directory (state.tsv and blobs/<id>; blobs/<id>.<n> is version n of a file
 * kept from before its current bytes).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class CloudServer {
	private static final String PACKAGE = "standard";
	private static final long CAPACITY_MIB = 10240, MAX_FILE_MIB = 1024;
	private static final String NO_EXPIRY = "2099-12-31 23:59:59";
	private static final long TOP = -5;
	private static final String CODE_CHARS = "GY4LIW7NAX6BFPM5HQSUJ9KV";
	/** The id of version n of file f is f + n * VERSION_IDS, above every entry id. */
	private static final long VERSION_IDS = 1_000_000_000_000L;

	private final HttpServer http;
	private final HttpsServer https;
	private final ServerSocket front = new ServerSocket();
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final File accountsFile, stateFile, blobs;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Acct> accounts = new HashMap<>();
	private final Map<Long, Entry> entries = new LinkedHashMap<>();
	private final Map<Long, Area> areas = new LinkedHashMap<>();
	private final List<String[]> jobs = new ArrayList<>();
	private final Map<String, Sess> tokens = new ConcurrentHashMap<>();
	private long nextId = 1000;

	static final class Acct {
		String uid, md5, email = "";
		boolean active = true, kept;
	}

	static final class Entry {
		long id, parent, size, ctime, mtime;
		String owner, name, kind = "", share = "", acl = "", sum = "", by = "";
		boolean folder, marked, group;
	}

	static final class Area {
		long id, beat;
		String guid, name, owner, host, members = "", invited = "";
	}

	static final class Sess {
		final String uid, space;

		Sess(String uid, String space) {
			this.uid = uid;
			this.space = space;
		}
	}

	static final class Fail extends Exception {
		final int status;

		Fail(int status) {
			super(null, null, false, false);
			this.status = status;
		}
	}

	static final class Req {
		final Map<String, String> f = new HashMap<>();
		final Map<String, List<Map<String, String>>> recs = new HashMap<>();
		String root = "", pathToken = "", ip = "";
		byte[] data;

		String s(String k) {
			String v = f.get(k);
			return v == null ? "" : v.trim();
		}

		long n(String k, long def) {
			try {
				return Long.parseLong(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		boolean b(String k) {
			return "1".equals(s(k)) || "true".equalsIgnoreCase(s(k));
		}

		List<Map<String, String>> list(String k) {
			List<Map<String, String>> l = recs.get(k);
			return l == null ? new ArrayList<>() : l;
		}
	}

	/** Reply builder: <root><status>n</status>fields</root>. */
	static final class X {
		final StringBuilder sb = new StringBuilder();
		final String root;

		X(String root, int status) {
			this.root = root;
			sb.append('<').append(root).append('>');
			v("status", status);
		}

		X v(String k, Object v) {
			if (v != null) sb.append('<').append(k).append('>').append(esc(String.valueOf(v))).append("</").append(k).append('>');
			return this;
		}

		X open(String k) {
			sb.append('<').append(k).append('>');
			return this;
		}

		X close(String k) {
			sb.append("</").append(k).append('>');
			return this;
		}

		@Override
		public String toString() {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + sb + "</" + root + ">";
		}
	}

	private CloudServer(int port, int httpsPort, File accountsFile, File dataDir) throws Exception {
		this.accountsFile = accountsFile;
		this.stateFile = new File(dataDir, "state.tsv");
		this.blobs = new File(dataDir, "blobs");
		Files.createDirectories(blobs.toPath());
		load();
		InetAddress lo = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(lo, port), 0);
		https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
		front.setReuseAddress(true);
		front.bind(new InetSocketAddress(lo, httpsPort));
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", this::handle);
			s.setExecutor(pool);
			s.start();
		}
		pool.execute(this::accept);
	}

	public static CloudServer start(int port, int httpsPort, File accountsFile, File dataDir) throws Exception {
		return new CloudServer(port, httpsPort, accountsFile, dataDir);
	}

	/** Args: port accounts-file data-dir [https-port, default 443]. */
	public static void main(String[] args) throws Exception {
		CloudServer s = start(Integer.parseInt(args[0]), args.length > 3 ? Integer.parseInt(args[3]) : 443,
				new File(args[1]), new File(args[2]));
		System.out.println("standin cloud server: " + s.base() + " and https port " + s.getHttpsPort());
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public int getHttpsPort() {
		return front.getLocalPort();
	}

	public File getDataDir() {
		return blobs.getParentFile();
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
	}

	private String base() {
		return "127.0.0.1:" + getHttpsPort();
	}

	private static SSLContext sslContext() throws Exception {
		char[] pw = "standin".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = CloudServer.class.getResourceAsStream("standin.p12");
		if (in == null) in = new FileInputStream("stubs/standin/standin.p12");
		try {
			ks.load(in, pw);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	// ---------------------------------------------------------------- HTTP

	/** Takes each connection on the front port: one that opens with a TLS handshake (0x16) goes on to HTTPS, any other to HTTP. */
	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket c = front.accept();
				pool.execute(() -> pass(c));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void pass(Socket c) {
		try (Socket a = c) {
			int first = a.getInputStream().read();
			if (first < 0) return;
			try (Socket b = new Socket(InetAddress.getLoopbackAddress(), (first == 0x16 ? https : http).getAddress().getPort())) {
				b.getOutputStream().write(first);
				pool.execute(() -> pump(a, b));
				pump(b, a);
			}
		} catch (IOException e) {
			// the client left
		}
	}

	private static void pump(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// the other side closed
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceFirst("^/(sg|ir)(?=/|$)", "");
			String query = ex.getRequestURI().getRawQuery();
			byte[] body = ex.getRequestBody().readAllBytes();
			String[] seg = path.split("/", 4);
			if (seg.length < 3) {
				send(ex, 200, "text/xml; charset=utf-8", new X("servicegateway", 0).toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			String key = seg[1] + "/" + seg[2], rest = seg.length > 3 ? seg[3] : "";
			Map<String, String> q = query(query);
			if (key.startsWith("webrelay/") && !key.equals("webrelay/directupload")) {
				webGet(ex, seg[2], rest, q);
				return;
			}
			String xml = new String(body, StandardCharsets.UTF_8);
			String inPath = dec(rest + (query == null ? "" : "?" + query));
			if (key.equals("webrelay/directupload")) {
				xml = q.containsKey("xml") ? q.get("xml") : "";
			} else if (body.length == 0 && inPath.startsWith("<")) {
				xml = inPath;
			}
			Req r = parse(xml);
			r.pathToken = rest.split("/")[0];
			r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
			r.data = body;
			String root = r.root.isEmpty() ? seg[2] : r.root;
			String reply;
			synchronized (this) {
				X x;
				try {
					x = call(key, new X(root, 0), r);
				} catch (Fail f) {
					x = new X(root, f.status);
				}
				reply = x == null ? null : x.toString();
			}
			if (reply == null) {
				send(ex, 404, "text/plain", ("no call " + key).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					try {
						m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
					} catch (Exception e) {
						m.put(kv.substring(0, i), kv.substring(i + 1));
					}
				}
			}
		}
		return m;
	}

	private static Req parse(String xml) throws Exception {
		Req r = new Req();
		if (xml.trim().isEmpty()) return r;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		r.root = root.getTagName();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Map<String, String> rec = new HashMap<>();
			for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c instanceof Element) rec.putIfAbsent(((Element) c).getTagName(), c.getTextContent());
			}
			String name = ((Element) n).getTagName();
			if (rec.isEmpty()) {
				r.f.putIfAbsent(name, n.getTextContent());
			} else {
				r.recs.computeIfAbsent(name, k -> new ArrayList<>()).add(rec);
			}
		}
		return r;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------------------------------------------------------------- calls

	private X call(String key, X x, Req r) throws Exception {
		switch (key) {
		// service portal
		case "member/requestservicegateway":
			if (acct(r.s("userid")) == null) throw new Fail(3);
			x.v("servicegateway", base());
			if (!r.s("domain").isEmpty()) x.v("wesservicegateway", base()).v("wesareaname", r.s("domain"));
			return x;
		case "member/acquireservicegateway":
			if (r.n("areaid", 0) != 0 && !areas.containsKey(r.n("areaid", 0))) throw new Fail(218);
			return x.v("servicegateway", base());
		case "member/changepassword": {
			Acct a = login(r.s("userid"), r.s("oldpassword"));
			a.md5 = md5(r.s("newpassword").toLowerCase(Locale.ROOT));
			a.kept = true;
			save();
			return x;
		}
		case "member/register":
		case "member/newregister": {
			String uid = r.s("userid");
			if (uid.isEmpty() || r.s("password").isEmpty()) throw new Fail(218);
			if (acct(uid) != null) throw new Fail(214);
			Acct a = new Acct();
			a.uid = uid;
			a.md5 = r.s("password").toLowerCase(Locale.ROOT);
			a.email = r.s("email");
			a.active = key.equals("member/register");
			a.kept = true;
			accounts.put(uid.toLowerCase(Locale.ROOT), a);
			save();
			return x;
		}
		case "member/selfactivation": {
			Acct a = check(r.s("userid"), r.s("password"));
			a.active = true;
			save();
			return x;
		}
		case "member/resendregistrationemail":
			if (check(r.s("userid"), r.s("password")).active) throw new Fail(218);
			return x;
		case "member/updatelogin":
			login(r.s("userid"), r.s("password"));
			return x;
		case "server/getservertime":
			return x.v("time", System.currentTimeMillis() / 1000);
		case "sharecode/tocompactform":
			return x.v("compactsharecode", compact(byCode(r.s("sharecode"), false)));
		case "sharecode/tonormalform": {
			Entry e = byCode(r.s("compactsharecode"), true);
			return x.v("sharecode", e.share).v("servicearea", areaOf(e.owner));
		}
		case "member/initattachablearea": {
			Acct a = login(r.s("userid"), r.s("password"));
			if (r.s("areaguid").isEmpty()) throw new Fail(218);
			Area ar = areaByGuid(r.s("areaguid"));
			if (ar == null) {
				ar = new Area();
				ar.id = nextId++;
				ar.guid = r.s("areaguid");
				ar.owner = a.uid;
				areas.put(ar.id, ar);
			} else if (!ar.owner.equalsIgnoreCase(a.uid)) {
				throw new Fail(214);
			}
			ar.name = r.s("name");
			ar.host = r.s("devicemanagerhost");
			ar.beat = System.currentTimeMillis() / 1000;
			save();
			return x.v("areaid", ar.id);
		}
		case "member/attachableareaheartbeat": {
			Acct a = login(r.s("userid"), r.s("password"));
			Area ar = areaByGuid(r.s("areaguid"));
			if (ar == null || !ar.owner.equalsIgnoreCase(a.uid)) throw new Fail(218);
			ar.beat = System.currentTimeMillis() / 1000;
			return x;
		}
		case "member/listattachablearea": {
			Acct a = login(r.s("userid"), r.s("password"));
			for (Area ar : areas.values()) {
				if (ar.owner.equalsIgnoreCase(a.uid) || has(ar.members, a.uid) || has(ar.invited, a.uid)) {
					x.v("areaid", ar.id).v("areaguid", ar.guid).v("name", ar.name);
				}
			}
			return x;
		}
		case "member/authorizeattachableareauser": {
			Acct a = acct(r.s("userid"));
			Area ar = areaByGuid(r.s("areaguid"));
			if (a == null || ar == null || !has(ar.invited, a.uid)) throw new Fail(218);
			ar.invited = drop(ar.invited, a.uid);
			ar.members = add(ar.members, a.uid);
			save();
			return x;
		}
		case "member/invitetoattachablearea": {
			Acct a = login(r.s("userid"), r.s("password"));
			Area ar = areas.get(r.n("areaid", -1));
			Acct invitee = acct(r.s("inviteeuserid"));
			if (ar == null || !ar.owner.equalsIgnoreCase(a.uid) || invitee == null) throw new Fail(218);
			if (!has(ar.members, invitee.uid)) ar.invited = add(ar.invited, invitee.uid);
			save();
			return x;
		}
		case "member/rejectattachableareainvitation": {
			Acct a = login(r.s("userid"), r.s("password"));
			Area ar = areas.get(r.n("areaid", -1));
			if (ar == null || !has(ar.invited, a.uid)) throw new Fail(218);
			ar.invited = drop(ar.invited, a.uid);
			save();
			return x;
		}
		// service gateway
		case "member/requesttoken":
		case "member/acquiretoken":
			return tokenReply(x, login(r.s("userid"), r.s("password")));
		case "member/obtaintoken": {
			Acct a = login(r.s("userid"), r.s("password"));
			tokenReply(x, a).v("diskfreespace", blobs.getUsableSpace() >> 20);
			return accountInfo(x.open("accountinfo").v("status", 0), a.uid).close("accountinfo");
		}
		case "member/getsharedtoken": {
			Acct a = login(r.s("userid"), r.s("password"));
			Area ar = areas.get(r.n("areaid", -1));
			if (ar == null || !(ar.owner.equalsIgnoreCase(a.uid) || has(ar.members, a.uid))) throw new Fail(245);
			return relays(x, token(new Sess(a.uid, "@" + ar.id)));
		}
		case "member/getaccountinfo":
			return accountInfo(x, sess(r).space);
		// info relay
		case "folder/getmysyncfolder":
			return x.v("id", root(sess(r).space, "sync").id);
		case "folder/browse": {
			Sess s = sess(r);
			Entry f = folder(s, r.s("folderid"), false);
			List<Entry> kids = children(f);
			int by = (int) r.n("sortby", 1);
			Comparator<Entry> c = by == 3 ? Comparator.comparingLong(e -> e.mtime)
					: by == 2 ? Comparator.comparingLong(e -> e.size) : Comparator.comparing(e -> e.name.toLowerCase(Locale.ROOT));
			if (r.n("sortdirection", 0) == 1) c = c.reversed();
			kids.sort(Comparator.comparing((Entry e) -> !e.folder).thenComparing(c));
			x.v("parent", f.parent).v("display", f.name).v("isgroupaware", f.group ? 1 : 0)
					.v("isbackup", top(f).kind.equals("backup") ? 1 : 0).v("ispublic", f.share.isEmpty() ? 0 : 1).v("owner", ownerName(f));
			long size = r.n("pagesize", 0);
			return page(x, s, kids, (Math.max(1, r.n("pageno", 1)) - 1) * size, size);
		}
		case "folder/create": {
			Sess s = sess(r);
			Entry p = folder(s, r.s("parent"), true);
			return x.v("id", add(s, p, uniqueName(p, r.s("display"), false), true).id);
		}
		case "folder/propfind": {
			Sess s = sess(r);
			Entry p = resolve(s, r.s("parent"));
			Entry e = p == null || !can(s, p, false) ? null : child(p, r.s("display"));
			if (e == null) return x.v("type", "system.notfound");
			return x.v("id", e.id).v("type", e.folder ? "system.folder" : "system.file");
		}
		case "folder/move":
		case "file/move": {
			Sess s = sess(r);
			Entry e = entry(s, r.s("id"), true);
			Entry p = folder(s, r.s("parent"), true);
			if (!e.kind.isEmpty()) throw new Fail(218);
			for (Entry a = p; a != null; a = entries.get(a.parent)) {
				if (a == e) throw new Fail(218);
			}
			Entry same = child(p, e.name);
			if (same != null && same != e) throw new Fail(214);
			e.parent = p.id;
			save();
			return x;
		}
		case "file/copy": {
			Sess s = sess(r);
			Entry e = entry(s, r.s("id"), false);
			Entry p = folder(s, r.s("parent"), true);
			if (e.folder) throw new Fail(218);
			Entry c = add(s, p, uniqueName(p, e.name, false), false);
			Files.copy(blob(e).toPath(), blob(c).toPath(), StandardCopyOption.REPLACE_EXISTING);
			c.size = e.size;
			c.sum = e.sum;
			save();
			return x.v("id", c.id);
		}
		case "fsentry/getinfo": {
			Sess s = sess(r);
			return fields(x, s, entry(s, r.s("id"), false));
		}
		case "fsentry/rename": {
			Sess s = sess(r);
			Entry e = entry(s, r.s("id"), true);
			if (!e.kind.isEmpty()) throw new Fail(218);
			Entry same = child(entries.get(e.parent), r.s("display"));
			if (same != null && same != e) throw new Fail(214);
			e.name = r.s("display");
			e.mtime = now();
			save();
			return x;
		}
		case "fsentry/remove": {
			Sess s = sess(r);
			Entry e = entry(s, r.s("id"), true);
			if (!e.kind.isEmpty()) throw new Fail(218);
			remove(e);
			save();
			return x;
		}
		case "fsentry/setmark": {
			Sess s = sess(r);
			entry(s, r.s("id"), false).marked = r.b("isstarred");
			save();
			return x;
		}
		case "fsentry/getentries": {
			Sess s = sess(r);
			String kind = r.s("kind");
			List<Entry> l = new ArrayList<>();
			for (Entry e : entries.values()) {
				boolean mine = e.owner.equals(s.space);
				if (kind.equals("marked") ? mine && e.marked
						: kind.equals("shared") ? mine && (!e.share.isEmpty() || !e.acl.isEmpty())
						: kind.equals("collaboration") ? e.folder && e.group && (mine || has(e.acl, s.uid))
						: kind.equals("message") && !mine && has(e.acl, s.uid)) {
					l.add(e);
				}
			}
			long size = r.n("pagesize", 0);
			return page(x, s, l, (Math.max(1, r.n("pageno", 1)) - 1) * size, size);
		}
		case "file/getlatestchangefiles": {
			Sess s = sess(r);
			List<Entry> l = files(s, "-5");
			l.sort(Comparator.comparingLong((Entry e) -> e.mtime).reversed());
			long size = r.n("pagesize", 0);
			return page(x, s, l, (Math.max(1, r.n("pageno", 1)) - 1) * size, size);
		}
		case "file/getlatestuploads": {
			Sess s = sess(r);
			List<Entry> l = files(s, r.s("targetroot"));
			Comparator<Entry> c = Comparator.comparingLong(e -> e.ctime);
			l.sort(r.n("sortdirection", 1) == 0 ? c : c.reversed());
			return page(x, s, l, 0, r.n("top", 0));
		}
		case "file/history": {
			Sess s = sess(r);
			Entry e = entry(s, r.s("id"), false);
			if (e.folder) throw new Fail(218);
			x.open("historyfile").v("id", e.id).v("version", version(e)).v("size", e.size).v("lastwritetime", e.mtime)
					.v("display", e.name).close("historyfile");
			for (Map.Entry<Long, File> v : versions(e).descendingMap().entrySet()) {
				x.open("historyfile").v("id", e.id + v.getKey() * VERSION_IDS).v("version", v.getKey()).v("size", v.getValue().length())
						.v("lastwritetime", v.getValue().lastModified() / 1000).v("display", e.name).close("historyfile");
			}
			return x;
		}
		case "sharecode/get": {
			Sess s = sess(r);
			Entry e = entry(s, r.s("id"), true);
			if (e.share.isEmpty()) {
				e.share = newCode();
				save();
			}
			return x.v("sharecode", e.share).v("uri", "https://" + base() + "/navigate/s/" + e.share);
		}
		case "sharecode/delete": {
			Sess s = sess(r);
			entry(s, r.s("id"), true).share = "";
			save();
			return x;
		}
		case "sharecode/getinfo": {
			Sess s = sess(r);
			Entry e = byCode(r.s("sharecode"), null);
			collect(s, e);
			return x.v("entryid", e.id).v("entrytype", e.folder ? 1 : 0).v("display", e.name).v("owner", ownerName(e));
		}
		case "acl/listfromothers": {
			Sess s = sess(r);
			List<Entry> l = new ArrayList<>();
			for (Entry e : entries.values()) {
				if (!e.owner.equals(s.space) && has(e.acl, s.uid)) l.add(e);
			}
			return page(x, s, l, 0, 0);
		}
		case "acl/set": {
			Sess s = sess(r);
			Entry e = entry(s, r.s("id"), true);
			if (!e.owner.equals(s.space)) throw new Fail(245);
			if (r.b("isclearshare")) {
				e.share = "";
				e.acl = "";
				e.group = false;
			} else {
				e.group = r.b("isgroupaware");
				if (!r.list("acl").isEmpty()) {
					StringBuilder acl = new StringBuilder();
					for (Map<String, String> a : r.list("acl")) {
						Acct m = acct(a.getOrDefault("userid", ""));
						if (m == null) throw new Fail(218);
						acl.append(acl.length() == 0 ? "" : ",").append(m.uid).append(':').append(a.getOrDefault("privilege", ""));
					}
					e.acl = acl.toString();
				}
			}
			save();
			return x.v("isgroupaware", e.group ? 1 : 0);
		}
		case "file/initbinaryupload": {
			Sess s = sess(r);
			Entry p = folder(s, r.s("parent"), true);
			String sum = r.s("checksum");
			Entry same = child(p, r.s("display"));
			if (same != null) {
				if (!same.folder && same.sum.equalsIgnoreCase(sum)) return x.v("fileid", same.id);
				throw new Fail(214);
			}
			for (Entry e : new ArrayList<>(entries.values())) {
				if (!e.folder && e.owner.equals(p.owner) && !sum.isEmpty() && e.sum.equalsIgnoreCase(sum) && e.size == r.n("size", -1)) {
					Entry c = add(s, p, r.s("display"), false);
					Files.copy(blob(e).toPath(), blob(c).toPath(), StandardCopyOption.REPLACE_EXISTING);
					c.size = e.size;
					c.sum = e.sum;
					save();
					return x.v("fileid", c.id);
				}
			}
			return x.v("fileid", 0).v("transid", nextId++);
		}
		// web relay
		case "webrelay/directupload": {
			Sess s = sess(r);
			Entry p = folder(s, r.s("parent"), true);
			Entry e = add(s, p, uniqueName(p, r.s("display"), r.b("autorename")), false);
			Files.write(blob(e).toPath(), r.data);
			e.size = r.data.length;
			e.sum = hex(MessageDigest.getInstance("SHA-512").digest(r.data));
			save();
			return x.v("fileid", e.id).v("rawfilename", e.name);
		}
		// search server
		case "fulltext/query": {
			Sess s = sess(r);
			String kw = r.s("keyword").toLowerCase(Locale.ROOT);
			List<Entry> l = new ArrayList<>();
			for (Entry e : all(s)) {
				if (e.name.toLowerCase(Locale.ROOT).contains(kw) && (!e.folder || !"file".equals(r.s("kind")))) l.add(e);
			}
			return page(x, s, l, r.n("offset", 0), r.n("pagesize", 0));
		}
		case "fulltext/search":
			return search(x, r);
		case "fulltext/sqlquery": {
			Sess s = sess(r);
			Matcher m = Pattern.compile("'((?:[^']|'')*)'").matcher(r.s("query"));
			String like = m.find() ? m.group(1).replace("''", "'") : r.s("query");
			Pattern p = Pattern.compile(("\\Q" + like + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"),
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			List<Entry> l = new ArrayList<>();
			for (Entry e : all(s)) {
				if (p.matcher(e.name).matches()) l.add(e);
			}
			return page(x, s, l, r.n("offset", 0), r.n("pagesize", 0));
		}
		// job relay
		case "jobrelay/submitjob": {
			Sess s = sess(r);
			long id = nextId++;
			jobs.add(new String[] { String.valueOf(id), s.uid, r.s("kind"), r.s("content"), String.valueOf(now()) });
			save();
			return x.v("jobid", id);
		}
		// omniutils
		case "omniutils/getnetaddrinfo": {
			String ip = r.s("ip").isEmpty() ? r.ip : r.s("ip");
			Locale l = Locale.getDefault();
			return x.open("addressinfo").v("ip", ip).v("country", l.getDisplayCountry(Locale.ENGLISH))
					.v("countrycode", l.getCountry()).close("addressinfo");
		}
		default:
			return null;
		}
	}

	private X search(X x, Req r) throws Exception {
		Sess s = sess(r);
		String kw = "", folder = "";
		boolean marked = false, fulltext = false;
		List<String> exts = new ArrayList<>();
		for (Map<String, String> c : r.list("criteria")) {
			String field = c.getOrDefault("field", ""), value = c.getOrDefault("value", "").trim();
			if (field.equals("keyword")) kw = value.toLowerCase(Locale.ROOT);
			if (field.equals("folder")) folder = value;
			if (field.equals("marked")) marked = value.equals("1");
			if (field.equals("fulltext")) fulltext = value.equals("1");
			if (field.equals("ext")) {
				for (String ext : value.toLowerCase(Locale.ROOT).split("\\s+or\\s+")) exts.add("." + ext.trim());
			}
		}
		Entry under = folder.isEmpty() ? null : folder(s, folder, false);
		List<Entry> l = new ArrayList<>();
		for (Entry e : all(s)) {
			String name = e.name.toLowerCase(Locale.ROOT);
			boolean hit = name.contains(kw) || (fulltext && !e.folder && e.size < (1 << 20)
					&& new String(Files.readAllBytes(blob(e).toPath()), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT).contains(kw));
			boolean extOk = exts.isEmpty() || (!e.folder && exts.stream().anyMatch(name::endsWith));
			if (hit && extOk && (!marked || e.marked) && (under == null || (e != under && within(e, under)))) l.add(e);
		}
		Comparator<Entry> c = "lastwritetime".equals(r.s("orderby")) ? Comparator.comparingLong(e -> e.mtime)
				: Comparator.comparing(e -> e.name.toLowerCase(Locale.ROOT));
		l.sort(r.n("descending", 0) == 1 ? c.reversed() : c);
		return page(x, s, l, r.n("offset", 0), r.n("pagesize", 0));
	}

	private X tokenReply(X x, Acct a) {
		relays(x, token(new Sess(a.uid, a.uid))).v("navigate", base()).v("omnisearch", base());
		x.open("packageinfo").v("expire", NO_EXPIRY).v("downloadandopen", 1).v("omniapp", 0).v("sps", "0")
				.v("enablecreatepublicshare", 1).v("display", PACKAGE).v("isfulltxtsearch", 1).v("enableprivacyriskalarm", 0)
				.v("blockprivacyriskdownload", 0).v("privacythreshold", 0).v("maxfilesize", MAX_FILE_MIB)
				.v("capacity", CAPACITY_MIB).v("offlinepreview", 1).v("collaborationoffline", 1).v("filesizelimit", MAX_FILE_MIB)
				.close("packageinfo");
		return x.v("packageattrs", "0000").open("teaminfo").v("isadministrator", 0).close("teaminfo").v("sharegroup", 1);
	}

	private X relays(X x, String token) {
		return x.v("token", token).v("inforelay", base()).v("webrelay", base()).v("searchserver", base())
				.v("mediarelay", base()).v("jobrelay", base());
	}

	private X accountInfo(X x, String space) {
		long used = 0;
		for (Entry e : entries.values()) {
			if (e.owner.equals(space)) used += e.size;
		}
		return x.open("packageinfo").v("display", PACKAGE).v("capacity", CAPACITY_MIB).close("packageinfo")
				.v("packageattrs", "0000").v("usedcapacity", (used + (1 << 20) - 1) >> 20).open("teaminfo").v("isadministrator", 0).close("teaminfo")
				.v("diskfreespace", blobs.getUsableSpace() >> 20);
	}

	private X page(X x, Sess s, List<Entry> l, long from, long size) {
		int total = l.size();
		int a = (int) Math.min(total, Math.max(0, from));
		int b = size <= 0 ? total : (int) Math.min(total, a + size);
		x.v("pageno", size <= 0 ? 1 : a / size + 1).v("pagesize", size <= 0 ? total : size).v("totalcount", total)
				.v("hasnextpage", b < total ? 1 : 0);
		for (Entry e : l.subList(a, b)) {
			fields(x.open("entry"), s, e).close("entry");
		}
		return x;
	}

	private X fields(X x, Sess s, Entry e) {
		return x.v("id", e.id).v("parent", e.parent).v("isfolder", e.folder ? 1 : 0).v("display", e.name).v("size", e.size)
				.v("fileuploadtime", e.ctime).open("attribute").v("creationtime", e.ctime).v("lastaccesstime", e.mtime)
				.v("lastwritetime", e.mtime).close("attribute").v("isbackup", top(e).kind.equals("backup") ? 1 : 0)
				.v("isgroupaware", e.group ? 1 : 0).v("ispublic", e.share.isEmpty() ? 0 : 1)
				.v("isowner", e.owner.equals(s.space) ? 1 : 0).v("isinfected", 0).v("isprivacyrisk", 0).v("isorigdeleted", 0)
				.v("isstarred", e.marked ? 1 : 0).v("owner", ownerName(e)).v("contributor", e.by).v("version", version(e))
				.v("sharecode", e.share);
	}

	// ---------------------------------------------------------------- accounts, tokens

	private Acct acct(String uid) {
		return accounts.get(uid.trim().toLowerCase(Locale.ROOT));
	}

	private Acct check(String uid, String hashedPwd) throws Fail {
		Acct a = acct(uid);
		if (a == null || !a.md5.equalsIgnoreCase(hashedPwd.trim())) throw new Fail(3);
		return a;
	}

	private Acct login(String uid, String hashedPwd) throws Fail {
		Acct a = check(uid, hashedPwd);
		if (!a.active) throw new Fail(510);
		return a;
	}

	private String token(Sess s) {
		String t = hex(bytes(16));
		tokens.put(t, s);
		root(s.space, "home");
		return t;
	}

	private byte[] bytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	private Sess sess(Req r) throws Fail {
		Sess s = tokens.get(r.s("token").isEmpty() ? r.pathToken : r.s("token"));
		if (s == null) throw new Fail(2);
		return s;
	}

	private static String md5(String s) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(s.trim().getBytes(StandardCharsets.UTF_8)));
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	private static boolean has(String list, String uid) {
		for (String m : list.split(",")) {
			if (!m.isEmpty() && m.split(":")[0].equalsIgnoreCase(uid)) return true;
		}
		return false;
	}

	private static String add(String list, String uid) {
		return has(list, uid) ? list : list.isEmpty() ? uid : list + "," + uid;
	}

	private static String drop(String list, String uid) {
		StringBuilder sb = new StringBuilder();
		for (String m : list.split(",")) {
			if (!m.isEmpty() && !m.equalsIgnoreCase(uid)) sb.append(sb.length() == 0 ? "" : ",").append(m);
		}
		return sb.toString();
	}

	private Area areaByGuid(String guid) {
		for (Area a : areas.values()) {
			if (a.guid.equals(guid)) return a;
		}
		return null;
	}

	// ---------------------------------------------------------------- entries

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private File blob(Entry e) {
		return new File(blobs, String.valueOf(e.id));
	}

	/** The root of a space ("home", "sync", "backup", "sys"); a space's roots are made on first use. */
	private Entry root(String space, String kind) {
		Entry found = null;
		for (Entry e : entries.values()) {
			if (e.owner.equals(space) && e.kind.equals(kind)) found = e;
		}
		if (found == null) {
			for (String k : new String[] { "home", "sync", "backup", "sys" }) {
				Entry e = new Entry();
				e.id = nextId++;
				e.parent = TOP;
				e.owner = space;
				e.by = space;
				e.kind = k;
				e.folder = true;
				e.name = k.equals("home") ? "My Collection" : k.equals("sync") ? "MySyncFolder" : k.equals("backup") ? "Backup" : "System";
				e.ctime = e.mtime = now();
				entries.put(e.id, e);
				if (k.equals(kind)) found = e;
			}
			save();
		}
		return found;
	}

	private Entry resolve(Sess s, String id) {
		if (id.isEmpty() || id.equals("0") || (id.startsWith("system.") && id.endsWith(".home.root"))) return root(s.space, "home");
		if (id.equals("-3") || id.equals("system.backup.root")) return root(s.space, "backup");
		if (id.equals("-23")) return root(s.space, "sys");
		if (id.equals(String.valueOf(TOP))) { // the space's top, above its roots
			Entry t = new Entry();
			t.id = TOP;
			t.owner = s.space;
			t.folder = true;
			t.name = "";
			root(s.space, "home");
			return t;
		}
		try {
			return entries.get(Long.parseLong(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private Entry entry(Sess s, String id, boolean write) throws Fail {
		Entry e = resolve(s, id);
		if (e == null) throw new Fail(218);
		if (!can(s, e, write)) throw new Fail(245);
		return e;
	}

	private Entry folder(Sess s, String id, boolean write) throws Fail {
		Entry e = entry(s, id, write);
		if (!e.folder) throw new Fail(218);
		return e;
	}

	/** Owners and ACL members of an entry or a folder above it may read and write; a share code lets anyone read. */
	private boolean can(Sess s, Entry e, boolean write) {
		for (Entry a = e; a != null; a = entries.get(a.parent)) {
			if (a.owner.equals(s.space) || has(a.acl, s.uid) || (!write && !a.share.isEmpty())) return true;
		}
		return false;
	}

	private Entry top(Entry e) {
		while (e.parent != TOP && entries.containsKey(e.parent)) e = entries.get(e.parent);
		return e;
	}

	private boolean within(Entry e, Entry folder) {
		for (Entry a = e; a != null; a = entries.get(a.parent)) {
			if (a == folder) return true;
		}
		return false;
	}

	private List<Entry> children(Entry f) {
		List<Entry> l = new ArrayList<>();
		for (Entry e : entries.values()) {
			if (e.parent == f.id && (f.id != TOP || e.owner.equals(f.owner))) l.add(e);
		}
		return l;
	}

	private Entry child(Entry f, String name) {
		for (Entry e : children(f)) {
			if (e.name.equalsIgnoreCase(name.trim())) return e;
		}
		return null;
	}

	/** The name to store under f: the name itself when free, else with " (n)" added when rename is asked, else 214. */
	private String uniqueName(Entry f, String name, boolean rename) throws Fail {
		name = name.trim();
		if (name.isEmpty()) throw new Fail(218);
		if (child(f, name) == null) return name;
		if (!rename) throw new Fail(214);
		int dot = name.lastIndexOf('.');
		String stem = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
		for (int i = 1;; i++) {
			String n = stem + " (" + i + ")" + ext;
			if (child(f, n) == null) return n;
		}
	}

	private Entry add(Sess s, Entry parent, String name, boolean folder) {
		Entry e = new Entry();
		e.id = nextId++;
		e.parent = parent.id;
		e.owner = parent.owner;
		e.by = s.uid;
		e.name = name;
		e.folder = folder;
		e.ctime = e.mtime = now();
		entries.put(e.id, e);
		save();
		return e;
	}

	private void remove(Entry e) {
		for (Entry c : children(e)) remove(c);
		entries.remove(e.id);
		blob(e).delete();
		for (File v : versions(e).values()) v.delete();
	}

	/** The earlier versions of a file kept in the data folder (blobs/<id>.<n>), by version n. */
	private TreeMap<Long, File> versions(Entry e) {
		TreeMap<Long, File> m = new TreeMap<>();
		File[] l = blobs.listFiles((d, n) -> n.matches(e.id + "\\.[1-9]\\d{0,5}"));
		for (File f : l == null ? new File[0] : l) m.put(Long.parseLong(f.getName().substring(f.getName().indexOf('.') + 1)), f);
		return m;
	}

	/** A file's version: one above its latest earlier version. */
	private long version(Entry e) {
		TreeMap<Long, File> v = versions(e);
		return v.isEmpty() ? 1 : v.lastKey() + 1;
	}

	/** The entries of the space outside the system root. */
	private List<Entry> all(Sess s) {
		List<Entry> l = new ArrayList<>();
		for (Entry e : entries.values()) {
			if (e.owner.equals(s.space) && e.kind.isEmpty() && !top(e).kind.equals("sys")) l.add(e);
		}
		return l;
	}

	/** The files below the given roots ("0" home, "-3" backup, "-5" all). */
	private List<Entry> files(Sess s, String roots) {
		Set<String> kinds = new LinkedHashSet<>();
		for (String t : roots.split(",")) {
			t = t.trim();
			if (t.equals("0")) kinds.add("home");
			if (t.equals("-3")) kinds.add("backup");
			if (t.equals("-5")) kinds.addAll(List.of("home", "sync", "backup"));
		}
		List<Entry> l = new ArrayList<>();
		for (Entry e : all(s)) {
			if (!e.folder && kinds.contains(top(e).kind)) l.add(e);
		}
		return l;
	}

	private String ownerName(Entry e) {
		Area a = e.owner.startsWith("@") ? areas.get(Long.parseLong(e.owner.substring(1))) : null;
		return a == null ? e.owner : a.owner;
	}

	/**
	 * The saved shares: a code an account looks up (as the Saved shares screen does to add one) is kept once in its
	 * share collection, the folder navigate/shareCollection of its system root, as a folder "name:area:id:type".
	 */
	private void collect(Sess s, Entry e) {
		String key = ":" + areaOf(e.owner) + ":" + e.id + ":" + (e.folder ? 1 : 0);
		Entry f = root(s.space, "sys");
		for (String n : new String[] { "navigate", "shareCollection" }) {
			f = child(f, n) != null ? child(f, n) : add(s, f, n, true);
		}
		for (Entry c : children(f)) {
			if (c.name.endsWith(key)) return;
		}
		add(s, f, e.name + key, true);
	}

	private long areaOf(String space) {
		return space.startsWith("@") ? Long.parseLong(space.substring(1)) : 0;
	}

	private String newCode() {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	/** Compact form: (entryId * 1000 + area) * 10 + type in base 24, the digits the app's share-code screens use. */
	private String compact(Entry e) {
		BigInteger n = BigInteger.valueOf(e.id).multiply(BigInteger.valueOf(1000)).add(BigInteger.valueOf(areaOf(e.owner)))
				.multiply(BigInteger.TEN).add(BigInteger.valueOf(e.folder ? 1 : 0));
		StringBuilder sb = new StringBuilder();
		BigInteger radix = BigInteger.valueOf(CODE_CHARS.length());
		do {
			BigInteger[] qr = n.divideAndRemainder(radix);
			sb.append(CODE_CHARS.charAt(qr[1].intValue()));
			n = qr[0];
		} while (n.signum() > 0);
		return sb.reverse().toString();
	}

	/** The shared entry with this share code (isCompact false), compact code (true) or either (null). */
	private Entry byCode(String code, Boolean isCompact) throws Fail {
		for (Entry e : entries.values()) {
			if (!e.share.isEmpty() && code.length() > 0
					&& ((isCompact != Boolean.TRUE && e.share.equals(code)) || (isCompact != Boolean.FALSE && compact(e).equals(code)))) {
				return e;
			}
		}
		throw new Fail(245);
	}

	// ---------------------------------------------------------------- web relay GETs

	private void webGet(HttpExchange ex, String call, String rest, Map<String, String> q) throws IOException {
		String[] parts = rest.split("/", 2);
		Sess s = tokens.get(parts[0]);
		if (s == null) {
			send(ex, 403, "text/xml; charset=utf-8", new X(call, 2).toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		String fid = q.get("fi");
		if (call.equals("getresizedphoto")) {
			fid = parts.length > 1 ? parts[1].split("/")[0] : "";
		} else if (call.equals("getvideosnapshot") && parts.length > 1) {
			String b64 = dec(parts[1]).replaceAll("\\.jpg$", "").replace(' ', '+');
			Matcher m = Pattern.compile("fi=(\\d+)").matcher(new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8));
			fid = m.find() ? m.group(1) : "";
		} else if (!call.equals("directdownload")) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		long ver = fid != null && fid.matches("\\d{13,}") ? Long.parseLong(fid) / VERSION_IDS : 0;
		byte[] data;
		String type;
		String name;
		synchronized (this) {
			Entry e = fid == null ? null : resolve(s, ver > 0 ? String.valueOf(Long.parseLong(fid) % VERSION_IDS) : fid);
			if (e == null || e.folder || !can(s, e, false)) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			name = e.name;
			data = Files.readAllBytes((ver > 0 ? new File(blobs, e.id + "." + ver) : blob(e)).toPath());
			type = URLConnection.guessContentTypeFromName(e.name);
		}
		if (!call.equals("directdownload") && (type == null || !type.startsWith("image/"))) {
			data = tinyImage(name);
			type = "image/png";
		}
		if (call.equals("directdownload")) {
			ex.getResponseHeaders().set("Content-Disposition",
					("1".equals(q.get("pv")) ? "inline" : "attachment") + "; filename=\"" + name.replace("\"", "") + "\"");
		}
		send(ex, 200, type == null ? "application/octet-stream" : type, data);
	}

	/** An 8x8 PNG in a colour taken from the name, for files that are not images. */
	private static byte[] tinyImage(String name) throws IOException {
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64; i++) img.setRGB(i % 8, i / 8, name.hashCode() & 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- state on disk

	private void load() throws Exception {
		if (accountsFile.isFile()) {
			for (String line : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.trim().split("\\s+", 2);
				if (f.length < 2 || f[0].startsWith("#")) continue;
				Acct a = new Acct();
				a.uid = f[0];
				a.md5 = md5(f[1].toLowerCase(Locale.ROOT));
				accounts.put(a.uid.toLowerCase(Locale.ROOT), a);
			}
		}
		if (!stateFile.isFile()) return;
		for (String line : Files.readAllLines(stateFile.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t", -1);
			for (int i = 0; i < f.length; i++) f[i] = unesc(f[i]);
			switch (f[0]) {
			case "N":
				nextId = Long.parseLong(f[1]);
				break;
			case "A": {
				Acct a = new Acct();
				a.uid = f[1];
				a.md5 = f[2];
				a.email = f[3];
				a.active = f[4].equals("1");
				a.kept = true;
				accounts.put(a.uid.toLowerCase(Locale.ROOT), a);
				break;
			}
			case "E": {
				Entry e = new Entry();
				e.id = Long.parseLong(f[1]);
				e.parent = Long.parseLong(f[2]);
				e.owner = f[3];
				e.folder = f[4].equals("1");
				e.name = f[5];
				e.size = Long.parseLong(f[6]);
				e.ctime = Long.parseLong(f[7]);
				e.mtime = Long.parseLong(f[8]);
				e.marked = f[9].equals("1");
				e.group = f[10].equals("1");
				e.kind = f[11];
				e.share = f[12];
				e.acl = f[13];
				e.sum = f[14];
				e.by = f[15];
				entries.put(e.id, e);
				break;
			}
			case "R": {
				Area a = new Area();
				a.id = Long.parseLong(f[1]);
				a.guid = f[2];
				a.name = f[3];
				a.owner = f[4];
				a.host = f[5];
				a.members = f[6];
				a.invited = f[7];
				a.beat = Long.parseLong(f[8]);
				areas.put(a.id, a);
				break;
			}
			case "J":
				jobs.add(java.util.Arrays.copyOfRange(f, 1, f.length));
				break;
			default:
			}
		}
	}

	private void save() {
		StringBuilder sb = new StringBuilder();
		line(sb, "N", nextId);
		for (Acct a : accounts.values()) {
			if (a.kept) line(sb, "A", a.uid, a.md5, a.email, a.active ? 1 : 0);
		}
		for (Entry e : entries.values()) {
			line(sb, "E", e.id, e.parent, e.owner, e.folder ? 1 : 0, e.name, e.size, e.ctime, e.mtime, e.marked ? 1 : 0,
					e.group ? 1 : 0, e.kind, e.share, e.acl, e.sum, e.by);
		}
		for (Area a : areas.values()) {
			line(sb, "R", a.id, a.guid, a.name, a.owner, a.host, a.members, a.invited, a.beat);
		}
		for (String[] j : jobs) {
			line(sb, "J", (Object[]) j);
		}
		try {
			File tmp = new File(stateFile.getPath() + ".tmp");
			Files.write(tmp.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
			Files.move(tmp.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + stateFile, e);
		}
	}

	private static String unesc(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				sb.append(c == 't' ? '\t' : c == 'n' ? '\n' : c);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static void line(StringBuilder sb, String kind, Object... fields) {
		sb.append(kind);
		for (Object f : fields) {
			sb.append('\t').append(String.valueOf(f == null ? "" : f).replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n"));
		}
		sb.append('\n');
	}
}
