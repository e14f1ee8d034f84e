// Replacement for the app's HTTP backend (the *.example hosts), run on this machine. The app reaches
// it as an HTTP proxy (http.proxyHost / http.proxyPort), so the hosts in the code stay as they are.
// https goes through its tunnel port (https.proxyHost / https.proxyPort, the CONNECT method) to the
// same answers over TLS, with a self-signed certificate for the hosts the app reaches over https;
// clientContext() gives a client the trust in it.
//   app.php?module=app_update   the newest release in the files folder: an apk named
//                               NAME-VERSIONCODE-VERSIONNAME.apk and a page zip whose version.txt
//                               holds navVersion; download URLs point back at this server
//   app.php?module=app_faceid   the multipart uploads: act=checkNew, getVerify, newUpload
//   any other GET               the file of that path in the files folder
// Start: java -cp target/test-classes:<gson jar> stubs.BackendServer PORT FILES_DIR (the tunnel
// port is printed)
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class BackendServer {
	private static final Pattern APK = Pattern.compile(".+-(\\d+)-(.+)\\.apk");
	private static final String HTTPS_HOSTS = "dns:api.customer.example,dns:faceid.example,dns:upload.example";
	private static final char[] STORE_PASSWORD = "backend".toCharArray();
	private static KeyStore keys;
	private final HttpServer server;
	private final HttpsServer tls;
	private final ServerSocket tunnel;
	private final File files;
	/** md5 of an uploaded image -> the verify code issued for it */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

	public BackendServer(int port, File files) throws Exception {
		this.files = files;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys(), STORE_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(context));
		tls.createContext("/", this::handle);
		tls.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(this::acceptTunnels);
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The port that takes CONNECT requests for https. */
	public int tunnelPort() {
		return tunnel.getLocalPort();
	}

	public void stop() throws IOException {
		server.stop(0);
		tls.stop(0);
		tunnel.close();
	}

	public static void main(String[] args) throws Exception {
		System.out.println("tunnel port " + new BackendServer(Integer.parseInt(args[0]), new File(args[1])).tunnelPort());
	}

	/** The key and self-signed certificate, made once by the JDK's keytool. */
	private static synchronized KeyStore keys() throws Exception {
		if (keys == null) {
			File store = File.createTempFile("backend", ".p12");
			store.delete();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(STORE_PASSWORD),
					"-alias", "backend", "-keyalg", "RSA", "-dname", "CN=backend", "-ext", "SAN=" + HTTPS_HOSTS)
					.inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, STORE_PASSWORD);
			}
			store.delete();
		}
		return keys;
	}

	/** An SSLContext that trusts this server's certificate, for the clients that talk to it. */
	public static SSLContext clientContext() throws Exception {
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("backend", keys().getCertificate("backend"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		return context;
	}

	private void acceptTunnels() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				new Thread(() -> joinTunnel(client)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Answers a CONNECT request, whatever host it names, and joins the client to the TLS server. */
	private void joinTunnel(Socket client) {
		try (Socket c = client; Socket server = new Socket("127.0.0.1", tls.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			StringBuilder head = new StringBuilder();
			while (!head.toString().endsWith("\r\n\r\n")) { // the request head ends with an empty line
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.append((char) b);
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			Thread up = new Thread(() -> {
				try {
					in.transferTo(server.getOutputStream());
					server.shutdownOutput();
				} catch (IOException e) {
					// the other side closed
				}
			});
			up.start();
			server.getInputStream().transferTo(c.getOutputStream());
			up.join();
		} catch (IOException | InterruptedException e) {
			// the tunnel ends with either side
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String query = String.valueOf(ex.getRequestURI().getQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			if (query.contains("module=app_update")) {
				String scheme = ex instanceof HttpsExchange ? "https://" : "http://";
				send(ex, 200, json(update(scheme + ex.getRequestHeaders().getFirst("Host") + "/")));
			} else if (query.contains("module=app_faceid")) {
				send(ex, 200, json(faceid(multipart(body, ex.getRequestHeaders().getFirst("Content-Type")))));
			} else {
				File file = new File(files, ex.getRequestURI().getPath());
				if (file.isFile()) {
					send(ex, 200, Files.readAllBytes(file.toPath()));
				} else {
					send(ex, 404, "not found".getBytes());
				}
			}
		} catch (Exception e) {
			send(ex, 500, String.valueOf(e).getBytes());
		}
	}

	private Map<String, String> update(String base) throws IOException {
		Map<String, String> answer = new LinkedHashMap<String, String>();
		answer.put("versionCode", "0");
		answer.put("versionName", "");
		answer.put("appDownUrl", "");
		answer.put("navVerison", "0");
		answer.put("navDownUrl", "");
		File[] list = files.listFiles();
		for (File file : list == null ? new File[0] : list) {
			Matcher m = APK.matcher(file.getName());
			if (m.matches() && Integer.parseInt(m.group(1)) > Integer.parseInt(answer.get("versionCode"))) {
				answer.put("versionCode", m.group(1));
				answer.put("versionName", m.group(2));
				answer.put("appDownUrl", base + file.getName());
			} else if (file.getName().endsWith(".zip")) {
				try (ZipFile zip = new ZipFile(file)) {
					ZipEntry entry = zip.getEntry("version.txt");
					if (entry == null) {
						continue;
					}
					String text = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
					String nav = String.valueOf(new Gson().fromJson(text, Map.class).get("navVersion"));
					if (Integer.parseInt(nav) > Integer.parseInt(answer.get("navVerison"))) {
						answer.put("navVerison", nav);
						answer.put("navDownUrl", base + file.getName());
					}
				}
			}
		}
		return answer;
	}

	private Map<String, String> faceid(Map<String, byte[]> parts) throws Exception {
		Map<String, String> answer = new LinkedHashMap<String, String>();
		String act = text(parts, "act");
		if ("checkNew".equals(act) && parts.containsKey("uploadimg")) {
			return issue(parts.get("uploadimg"), answer);
		} else if ("getVerify".equals(act) && parts.containsKey("md5")) {
			String md5 = text(parts, "md5");
			if (codes.containsKey(md5)) {
				answer.put("ret", "success");
				answer.put("md5", md5);
				answer.put("verifycode", codes.get(md5));
			} else {
				answer.put("ret", "nomd5");
				answer.put("errormsg", "没有找到该照片的记录");
			}
			return answer;
		} else if ("newUpload".equals(act) && parts.containsKey("uploadcardandid") && parts.containsKey("uploadidshow")) {
			byte[] cardAndId = parts.get("uploadcardandid");
			String check = Base64.getEncoder().encodeToString(md5(cardAndId).getBytes());
			if (check.equals(text(parts, "imagecheck"))) {
				images.put(md5(parts.get("uploadidshow")), parts.get("uploadidshow"));
				return issue(cardAndId, answer);
			}
			answer.put("ret", "false");
			answer.put("errormsg", "图片校验失败");
			return answer;
		}
		answer.put("ret", "false");
		answer.put("errormsg", "缺少参数");
		return answer;
	}

	/** Stores the image and answers with its md5 and the verify code issued for it. */
	private Map<String, String> issue(byte[] image, Map<String, String> answer) throws Exception {
		String md5 = md5(image);
		images.put(md5, image);
		codes.put(md5, String.format("%06d", Long.parseLong(md5.substring(0, 8), 16) % 1000000));
		answer.put("ret", "success");
		answer.put("md5", md5);
		answer.put("verifycode", codes.get(md5));
		return answer;
	}

	/** The parts of a multipart body, by name; a part ends with the CRLF before the next boundary. */
	static Map<String, byte[]> multipart(byte[] body, String contentType) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		if (contentType == null || !contentType.contains("boundary=")) {
			return parts;
		}
		byte[] mark = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes();
		int start = indexOf(body, mark, 0);
		while (start >= 0) {
			int from = start + mark.length;
			int next = indexOf(body, mark, from);
			int end = next < 0 ? body.length : next;
			String segment = new String(body, from, end - from, StandardCharsets.ISO_8859_1);
			int headerEnd = segment.indexOf("\r\n\r\n", 2);
			Matcher name = Pattern.compile("name=\"?([^\";\\r\\n]+)").matcher(segment);
			if (headerEnd > 0 && name.find() && name.start() < headerEnd) {
				int dataFrom = from + headerEnd + 4;
				int dataEnd = end;
				if (dataEnd - dataFrom >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
					dataEnd -= 2;
				}
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				data.write(body, dataFrom, Math.max(0, dataEnd - dataFrom));
				parts.put(name.group(1), data.toByteArray());
			}
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] mark, int from) {
		outer:
		for (int i = from; i <= data.length - mark.length; i++) {
			for (int j = 0; j < mark.length; j++) {
				if (data[i + j] != mark[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String text(Map<String, byte[]> parts, String name) {
		byte[] value = parts.get(name);
		return value == null ? null : new String(value, StandardCharsets.UTF_8).trim();
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] json(Map<String, String> map) {
		return new Gson().toJson(map).getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, byte[] data) throws IOException {
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
