// 替身：代替门户服务器（Contant 的 host，这里连不上），只答本应用的 HTTP 请求。JDK 自带的 HttpServer。
// GET getVersion.jhtml 答启动时给的版本号和 APK 路径；GET 其它路径从目录里取文件；
// POST 图片上传存下 img 部分并答它的 url；POST 微信下单按订单算出预支付信息和签名。
// 路径里的双斜杠（host 以 / 结尾）当作一个。JDK 的 HttpServer 对以 // 开头的请求行回 400，
// 所以前面接一层：合并请求行开头的斜杠，每个连接只转一个请求给它。
// 启动：java stubs/portal/PortalServer.java <端口，0 为任一空闲端口> <目录> <版本号> <APK 路径>
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PortalServer {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String MCH_ID = "1900000109";
	private static final String KEY = "portal-stand-in-key";

	private final HttpServer server;
	private final ServerSocket front;
	private final File folder;
	private final int versionCode;
	private final String apkPath;

	public PortalServer(int port, File folder, int versionCode, String apkPath) throws IOException {
		this.folder = folder;
		this.versionCode = versionCode;
		this.apkPath = apkPath;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::accept);
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return front.getLocalPort();
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		server.stop(0);
	}

	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket client = front.accept();
				new Thread(() -> relay(client)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** 请求行开头的斜杠合并成一个，加上 Connection: close 转给 HttpServer，再把回答原样送回 */
	private void relay(Socket client) {
		try (Socket c = client; Socket upstream = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
				line.write(b);
			}
			OutputStream up = upstream.getOutputStream();
			String requestLine = line.toString("ISO-8859-1").replaceFirst(" /+", " /");
			up.write((requestLine + "\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
			Thread body = new Thread(() -> {
				try {
					in.transferTo(up);
				} catch (IOException e) {
					// 连接已关
				}
			});
			body.setDaemon(true);
			body.start();
			upstream.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// 客户端断开
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		boolean post = "POST".equals(ex.getRequestMethod());
		byte[] body = ex.getRequestBody().readAllBytes();
		if (path.equals("/getVersion.jhtml")) {
			json(ex, "andr_version", String.valueOf(versionCode), "andr_download", apkPath);
		} else if (post && path.equals("/admin/imgUpLoder/singleImgSave.do")) {
			upload(ex, body);
		} else if (post && path.equals("/weixinpay/weixin_app.jhtml")) {
			prepay(ex, new String(body, StandardCharsets.UTF_8));
		} else {
			File file = new File(folder, path);
			if (file.isFile()) {
				send(ex, 200, Files.readAllBytes(file.toPath()));
			} else {
				send(ex, 404, new byte[0]);
			}
		}
	}

	/** 存下 multipart 的 img 部分，答它的 url */
	private void upload(HttpExchange ex, byte[] body) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = type == null ? null : type.replaceFirst("(?s).*boundary=\"?([^\";]+)\"?.*", "$1");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : boundary == null ? new String[0] : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.substring(0, head).contains("name=\"img\"")) {
				continue;
			}
			String data = part.substring(head + 4, part.lastIndexOf("\r\n"));
			File dir = new File(folder, "upload");
			dir.mkdirs();
			String name = UUID.randomUUID() + ".jpg";
			Files.write(new File(dir, name).toPath(), data.getBytes(StandardCharsets.ISO_8859_1));
			json(ex, "success", "true", "url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/upload/" + name);
			return;
		}
		json(ex, "success", "false");
	}

	/** 按订单号和金额答预支付信息 */
	private void prepay(HttpExchange ex, String form) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		String orderId = params.get("orderId");
		String totalFee = params.get("totalFee");
		if (orderId == null || orderId.isEmpty() || totalFee == null || totalFee.isEmpty()) {
			json(ex, "result_code", "FAIL");
			return;
		}
		// The prepay id is computed locally as an MD5 of "orderId:totalFee", so the same order and
		// fee always give the same id; in WeChat's APP pay flow it comes back from WeChat's
		// unified-order service instead.
		String prepayId = prepayId(orderId, totalFee);
		String nonce = UUID.randomUUID().toString().replace("-", "");
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String pkg = "Sign=WXPay";
		json(ex, "result_code", "SUCCESS", "appid", APP_ID, "mch_id", MCH_ID, "prepay_id", prepayId,
				"nonce_str", nonce, "timestamp", timestamp, "packageValue", pkg,
				"sign", sign(APP_ID, MCH_ID, prepayId, nonce, timestamp, pkg));
	}

	public static String prepayId(String orderId, String totalFee) {
		return "wx" + md5(orderId + ":" + totalFee).substring(0, 30).toLowerCase();
	}

	/** 微信 APP 支付的签名：参数按名排序，接上 key 后取 MD5 */
	public static String sign(String appId, String partnerId, String prepayId, String nonce, String timestamp, String pkg) {
		return md5("appid=" + appId + "&noncestr=" + nonce + "&package=" + pkg + "&partnerid=" + partnerId
				+ "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&key=" + KEY);
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void json(HttpExchange ex, String... kv) throws IOException {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append(quote(kv[i])).append(':').append(quote(kv[i + 1]));
		}
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		send(ex, 200, sb.append('}').toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		PortalServer server = new PortalServer(Integer.parseInt(args[0]), new File(args[1]),
				Integer.parseInt(args[2]), args[3]);
		System.out.println("门户替身: 127.0.0.1:" + server.getPort() + "，应用里 Contant.setHost(\"127.0.0.1:" + server.getPort() + "\")");
	}
}
