/*
 * 会员卡服务器的替身 (stand-in): 厂商的会员卡服务器在这里无法访问, 本文件只是一个简单的替身,
 * 并不重建厂商的会员卡、支付和短信后台。只用JDK (com.sun.net.httpserver和keytool)。
 *
 * 启动: java stubs/McServerStandIn.java PORT DATAFILE KEYSTORE   (PORT为0时任取空闲端口, 打印所监听的端口)
 * 它在PORT上是HTTPS代理 (回答CONNECT), 隧道的另一端是用KEYSTORE中自签名证书的HTTPS服务;
 * KEYSTORE不存在时用keytool为 app.vendor.example 生成 (PKCS12, 密码 standin)。
 * 应用的JVM这样访问它: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT
 *     -Djavax.net.ssl.trustStore=KEYSTORE -Djavax.net.ssl.trustStorePassword=standin
 *
 * 请求体是McNetController发送的JSON字符串对象: 对每个参数依次查找数据项 "<path>?<param>=<value>",
 * 都没有时查找 "<path>", 找到则回答 {"success":true,"message":"成功","data":<该项的JSON>}, 否则拒绝。
 * 请求体不是JSON时视为RSA加密的数据 (1024位密钥): 没有私钥无法解密, 只检查是否为完整的128字节块,
 * 然后按 "<path>" 回答。
 *
 * 数据文件 (UTF-8): 每行 "<key> <JSON>", 以#开头的行为注释。
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class McServerStandIn {

    private static final String STR = "\"((?:[^\"\\\\]|\\\\.)*)\"";

    private static final Pattern OBJECT = Pattern.compile("\\s*\\{\\s*(" + STR + "\\s*:\\s*" + STR
            + "\\s*(,\\s*" + STR + "\\s*:\\s*" + STR + "\\s*)*)?\\}\\s*");

    private static final Pattern PAIR = Pattern.compile(STR + "\\s*:\\s*" + STR);

    private static final Map<String, String> mData = new HashMap<String, String>();

    private static final String PASSWORD = "standin";

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                int space = line.indexOf(' ');
                mData.put(line.substring(0, space), line.substring(space + 1).trim());
            }
        }
        if (!Files.exists(Paths.get(args[2]))) {
            new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keyalg", "RSA", "-alias", "standin", "-dname", "CN=app.vendor.example",
                    "-ext", "san=dns:app.vendor.example", "-validity", "3650", "-storetype", "PKCS12", "-keystore", args[2],
                    "-storepass", PASSWORD).inheritIO().start().waitFor();
        }
        System.setProperty("javax.net.ssl.keyStore", args[2]);
        System.setProperty("javax.net.ssl.keyStorePassword", PASSWORD);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", McServerStandIn::handle);
        server.start();
        ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println(proxy.getLocalPort());
        while (true) {
            Socket client = proxy.accept();
            new Thread(() -> tunnel(client, server.getAddress().getPort())).start();
        }
    }

    /** 读完CONNECT请求头, 然后在客户端和HTTPS服务之间双向转发 */
    private static void tunnel(Socket client, int port) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), port)) {
            InputStream in = client.getInputStream();
            for (int matched = 0, b; matched < 4; ) {
                if ((b = in.read()) < 0) {
                    return;
                }
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> copy(server, client));
            back.start();
            copy(client, server);
            back.join();
        } catch (Exception e) {
            // 连接断开
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // 连接断开
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.UTF_8);
        String data = null;
        String lack;
        if (OBJECT.matcher(text).matches()) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            Matcher m = PAIR.matcher(text);
            while (m.find()) {
                params.put(unescape(m.group(1)), unescape(m.group(2)));
            }
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (data == null) {
                    data = mData.get(path + "?" + param.getKey() + "=" + param.getValue());
                }
            }
            if (data == null) {
                data = mData.get(path);
            }
            lack = "没有数据: " + path + " " + params;
        } else if (body.length > 0 && body.length % 128 == 0) {
            data = mData.get(path);
            lack = "没有数据: " + path;
        } else {
            lack = "无法解密的数据: " + body.length + "字节";
        }
        String answer = data != null
                ? "{\"success\":true,\"message\":\"成功\",\"data\":" + data + "}"
                : "{\"success\":false,\"message\":\"" + lack.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** JSON字符串中的转义 (Gson会把 = < > & ' 写成 \\uXXXX) */
    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            c = s.charAt(++i);
            switch (c) {
                case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
