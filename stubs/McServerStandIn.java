/*
 * 会员卡服务器的替身 (stand-in): 厂商的会员卡服务器在这里无法访问, 本文件只是一个简单的替身,
 * 并不重建厂商的会员卡、支付和短信后台。只用JDK (com.sun.net.httpserver)。
 *
 * 启动: java stubs/McServerStandIn.java PORT DATAFILE   (PORT为0时任取空闲端口, 打印所监听的端口)
 * 应用通过JVM的HTTP代理设置访问它: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
 *
 * 请求体是McNetController发送的JSON字符串对象: 对每个参数依次查找数据项 "<path>?<param>=<value>",
 * 都没有时查找 "<path>", 找到则回答 {"success":true,"message":"成功","data":<该项的JSON>}, 否则拒绝。
 * 请求体不是JSON时视为RSA加密的数据 (1024位密钥): 没有私钥无法解密, 只检查是否为完整的128字节块,
 * 然后按 "<path>" 回答。
 *
 * 数据文件 (UTF-8): 每行 "<key> <JSON>", 以#开头的行为注释。
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class McServerStandIn {

    private static final String STR = "\"((?:[^\"\\\\]|\\\\.)*)\"";

    private static final Pattern OBJECT = Pattern.compile("\\s*\\{\\s*(" + STR + "\\s*:\\s*" + STR
            + "\\s*(,\\s*" + STR + "\\s*:\\s*" + STR + "\\s*)*)?\\}\\s*");

    private static final Pattern PAIR = Pattern.compile(STR + "\\s*:\\s*" + STR);

    private static final Map<String, String> mData = new HashMap<String, String>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                int space = line.indexOf(' ');
                mData.put(line.substring(0, space), line.substring(space + 1).trim());
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", McServerStandIn::handle);
        server.start();
        System.out.println(server.getAddress().getPort());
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
