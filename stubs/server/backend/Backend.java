/*
 * Stand-in for the app's backend servers: every https://<name>.example host that the app names
 * (the build's hosts file points them all at 127.0.0.1 and its trust store holds this server's
 * certificate). One in-process server, HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, started
 * by the tests and by the start harness. It keeps its state in memory and computes each reply
 * from the request and that state, in the format that the app's parser reads. What the real
 * server would send by SMS (OTPs, PINs) is written to its log. Payment gateways and the ad feed
 * are billing and ads: they answer plainly, and payments stay unpaid.
 * The endpoints live in the classes beside this one, one per group of jobs.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

	/** One request as the endpoints see it: form fields first, then the query string. */
	public static final class Request {
		public final String method, host, path, body;
		public final Map<String, String> query, form;

		Request(String method, String host, String path, Map<String, String> query, String body, Map<String, String> form) {
			this.method = method; this.host = host; this.path = path; this.query = query; this.body = body; this.form = form;
		}

		public String param(String name) {
			String v = form.get(name);
			return v != null ? v : query.get(name);
		}
	}

	public interface Endpoint {
		String answer(Request request) throws Exception;
	}

	/** A member of the wallet as the server knows them. */
	public static final class Member {
		public final String mobile;
		public volatile String name, email, password, pin, memberType = "Free", gcmId;
		public volatile boolean verified;
		public volatile double balance;
		/** Group-specific state, kept by the endpoint classes. */
		public final Map<String, Object> data = new ConcurrentHashMap<>();

		Member(String mobile) { this.mobile = mobile; }
	}

	/**
	 * A wallet transaction as the history lists show it. kind: a plain word for the job (load,
	 * recharge, beneficiary, merchant, deal, cashback); status: success, pending or failed, any case.
	 */
	public static final class Txn {
		public final String mobile, merchantName, txnId, kind;
		public volatile String status;
		public final double amount;
		public final String date, time;

		Txn(String mobile, String merchantName, String txnId, String kind, String status, double amount, String date, String time) {
			this.mobile = mobile; this.merchantName = merchantName; this.txnId = txnId; this.kind = kind;
			this.status = status; this.amount = amount; this.date = date; this.time = time;
		}
	}

	/** A push message (GCM data field "message") that the server sends to a phone's registration id. */
	public static final class Push {
		public final String to, message;

		Push(String to, String message) {
			this.to = to; this.message = message;
		}
	}

	/** One plain placeholder picture, a grey 2x2 BMP, for each image that the stand-in names. */
	static final String PICTURE = bitmap(0x60, 0x60, 0x60);

	private static Backend instance;

	/** Starts the server once for this JVM and hands it out; reset() gives each test fresh state. */
	public static synchronized Backend start() {
		if (instance == null) {
			instance = new Backend();
		}
		return instance;
	}

	private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	public final Map<String, Member> members = new ConcurrentHashMap<>();
	public final List<Txn> txns = Collections.synchronizedList(new ArrayList<Txn>());
	/** The OTPs and PINs sent "by SMS", by purpose and mobile number: "<purpose>:<mobile>". */
	public final Map<String, String> sms = new ConcurrentHashMap<>();
	/** The newest versionCode of the app that the server knows. */
	public volatile int androidVersion = 1;
	private final Random random = new Random();
	private java.security.KeyPair rsa;
	private final AtomicInteger ids = new AtomicInteger(1000);
	/** The pushes that the server has sent and the push service (GCM) has not yet delivered. */
	public final List<Push> pushes = Collections.synchronizedList(new ArrayList<Push>());
	/** The seed outlets and deals, for the cash-back rates of the outlets' merchants. */
	Deals deals;

	private Backend() {
		try {
			char[] password = "changeit".toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("test.server.keystore"))) {
				keyStore.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(keyStore, password);
			// Conscrypt, as Robolectric installs it first among the providers
			SSLContext tls = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
			tls.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			for (HttpServer server : new HttpServer[] {https, http}) {
				server.createContext("/", this::handle);
				server.setExecutor(Executors.newFixedThreadPool(8));
				server.start();
			}
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in could not start", e);
		}
		reset();
	}

	/** Forgets every member, transaction and order, and lays the seed data again. */
	public synchronized void reset() {
		routes.clear();
		log.clear();
		members.clear();
		txns.clear();
		sms.clear();
		pushes.clear();
		androidVersion = 1;
		route("/icashcard/app_android_versions.php", r -> json("ANDROIDVERSIONS", String.valueOf(androidVersion)));
		new Accounts(this);
		new Wallet(this);
		new Recharges(this);
		new Transfers(this);
		deals = new Deals(this);
		new Records(this);
		new Retail(this);
		new Wifi(this);
	}

	public void route(String path, Endpoint endpoint) {
		routes.put(path, endpoint);
	}

	/** The endpoint at this path, e.g. for a test to answer it late (a slow network). */
	public Endpoint endpoint(String path) {
		return routes.get(path);
	}

	/** How many requests reached this path so far. */
	public int requests(String path) {
		int n = 0;
		synchronized (log) {
			for (String line : log) {
				n += line.contains(path) ? 1 : 0;
			}
		}
		return n;
	}

	public Member member(String mobile) {
		return mobile == null ? null : members.get(mobile);
	}

	public Member addMember(String mobile, String name, String password, double balance) {
		Member m = new Member(mobile);
		m.name = name; m.password = password; m.balance = balance; m.verified = true;
		members.put(mobile, m);
		return m;
	}

	/** Sends a push to the member's phone: queued for the push service, if the phone has given its registration id. */
	public void push(Member m, String message) {
		if (m.gcmId != null) {
			pushes.add(new Push(m.gcmId, message));
			say("push to " + m.mobile + " (" + m.gcmId + "): " + message);
		}
	}

	/** Serves the placeholder picture at this URL's path, and gives the URL back. */
	String image(String url) {
		route(java.net.URI.create(url).getPath(), r -> PICTURE);
		return url;
	}

	/**
	 * A 2x2 24-bit BMP of one colour. Every byte stays below 0x80, so the text that the server
	 * sends (UTF-8) carries the image's bytes unchanged.
	 */
	static String bitmap(int blue, int green, int red) {
		int[] bytes = {'B', 'M', 70, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0,
				40, 0, 0, 0, 2, 0, 0, 0, 2, 0, 0, 0, 1, 0, 24, 0, 0, 0, 0, 0, 16, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		StringBuilder s = new StringBuilder();
		for (int x : bytes) {
			s.append((char) x);
		}
		for (int row = 0; row < 2; row++) {
			s.append((char) blue).append((char) green).append((char) red);
			s.append((char) blue).append((char) green).append((char) red);
			s.append((char) 0).append((char) 0);
		}
		return s.toString();
	}

	/** Makes a new OTP for this purpose and number, and "sends" it: written to the log. */
	public String sendOtp(String purpose, String mobile) {
		String otp = String.valueOf(100000 + random.nextInt(900000));
		sms.put(purpose + ":" + mobile, otp);
		say("SMS to " + mobile + " (" + purpose + "): " + otp);
		return otp;
	}

	/** True once for the OTP last sent for this purpose and number. */
	public boolean takeOtp(String purpose, String mobile, String otp) {
		return otp != null && sms.remove(purpose + ":" + mobile, otp);
	}

	/** The payment gateway's RSA public key (Base64 X.509) that the app encrypts the amount with. */
	public synchronized String rsaPublicKey() throws java.security.GeneralSecurityException {
		if (rsa == null) {
			java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			rsa = g.generateKeyPair();
		}
		return java.util.Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded());
	}

	/** Decrypts what the app encrypted with rsaPublicKey() (Base64 of RSA/ECB/PKCS1Padding). */
	public synchronized String rsaDecrypt(String base64) throws java.security.GeneralSecurityException {
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, rsa.getPrivate());
		return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	/** An answer that sends the client on to this URL (302 Found). */
	public static String redirect(String url) {
		return REDIRECT + url;
	}

	private static final String REDIRECT = "\u0000redirect:";

	public String newId(String prefix) {
		return prefix + ids.incrementAndGet();
	}

	public Txn record(String mobile, String merchantName, String kind, String status, double amount) {
		java.time.LocalDateTime now = java.time.LocalDateTime.now();
		Txn t = new Txn(mobile, merchantName, newId("TXN"), kind, status, amount,
				now.toLocalDate().toString(), now.toLocalTime().withNano(0).toString());
		txns.add(t);
		return t;
	}

	public void say(String line) {
		log.add(line);
		System.out.println("[backend] " + line);
	}

	/** An amount as the server writes it: whole rupees without a fraction. */
	public static String money(double amount) {
		return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
	}

	/** A reply of the usual shape: {"STATUSCODE": code, "STATUS": text}. */
	public static String status(String code, String text) {
		return json("STATUSCODE", code, "STATUS", text);
	}

	/** A positive amount of rupees, or NaN. */
	public static double amount(String text) {
		try {
			double a = Double.parseDouble(text.trim());
			return a > 0 && !Double.isInfinite(a) ? a : Double.NaN;
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	/** Great-circle distance in kilometres. */
	public static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The order with this id among the members' orders kept in Member.data under this key. */
	@SuppressWarnings("unchecked")
	public <T> T order(String key, String id) {
		for (Member m : members.values()) {
			Map<String, T> orders = (Map<String, T>) m.data.get(key);
			T order = orders == null ? null : orders.get(id);
			if (order != null) {
				return order;
			}
		}
		return null;
	}

	/** A flat JSON object from key/value pairs. */
	public static String json(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
		}
		return new org.json.JSONObject(m).toString();
	}

	private void handle(HttpExchange ex) {
		String answer;
		int status = 200;
		try {
			String body = read(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded")
					? parse(body) : new LinkedHashMap<String, String>();
			Request r = new Request(ex.getRequestMethod(), ex.getRequestHeaders().getFirst("Host"),
					ex.getRequestURI().getPath(), parse(ex.getRequestURI().getRawQuery()), body, form);
			say(r.method + " " + r.host + r.path + " " + r.query + " " + r.form);
			Endpoint e = routes.get(r.path);
			if (e == null) {
				status = 404;
				answer = "not found";
			} else {
				answer = e.answer(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = "Internal server error";
		}
		try {
			if (answer.startsWith(REDIRECT)) {
				ex.getResponseHeaders().set("Location", answer.substring(REDIRECT.length()));
				status = 302;
				answer = "";
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			ex.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parse(String s) throws java.io.UnsupportedEncodingException {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return m;
	}
}
