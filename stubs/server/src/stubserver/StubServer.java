/*
 * Replacement of the app's backend, which can't be had here: a small HTTP(S) server (the JDK's
 * com.sun.net.httpserver + Gson) that answers every cmd the app sends from in-memory state.
 * The state starts from stubs/server/seed.json; files under stubs/server/files/ are served by their
 * path (files/upload/a.png -> GET /upload/a.png). Nothing is written back to disk.
 *
 * Start on its own:  stubs/server/run [port]            (127.0.0.1, default port 8089)
 * Start in tests:    StubServer server = StubServer.start(0);   // 0 = a free port
 *                    ... -Dhttp(s).proxyHost=127.0.0.1 -Dhttp(s).proxyPort=server.port() ...
 *                    server.stop();
 * The seed file is the system property "stubserver.seed", else stubs/server/seed.json relative to
 * the working directory (the project root when Maven runs the tests).
 *
 * The app reaches it through the proxy settings. Its one port is an HTTP proxy's front: a request in
 * absolute form (POST http://203.0.113.10/api/partner/services HTTP/1.1) is piped to an internal HTTP
 * server; CONNECT 203.0.113.10:443 is answered 200 and tunneled into an internal HTTPS server, whose
 * certificate (EC, SAN ip:203.0.113.10 and ip:203.0.113.1) keytool makes once into the PKCS12 file named by
 * "stubserver.keystore" (default target/stubserver.p12, password "stubserver", its PEM beside it as .pem);
 * clients trust it with -Djavax.net.ssl.trustStore=<that file> -Djavax.net.ssl.trustStorePassword=stubserver.
 * Both internal servers listen on 127.0.0.1 and route every request by its path.
 * Every JSON answer is flat: the bean's fields plus errorCode (0 = success, 1 = refusal) and
 * errorMsg (the message the app shows on a refusal).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** The host the app names; relative image paths are answered as absolute urls on it. */
    private static final String HOST = "https://203.0.113.10";
    private static final String PASSWORD = "stubserver";   // of the key store
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE_SIZE = 10;

    private final ServerSocket front;     // the one public port
    private final HttpServer http;        // internal: plain proxy requests
    private final HttpsServer https;      // internal: the CONNECT tunnels' other end
    private final JsonObject seed;   // customer, proportion, bond, agreements, serviceRules, version
    private final List<JsonObject> partners = new ArrayList<>();
    private final List<JsonObject> leaders = new ArrayList<>();
    private final List<JsonObject> merchants = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<JsonObject> bills = new ArrayList<>();
    private final List<JsonObject> payables = new ArrayList<>();  // orders payable by balance
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();    // mobile -> last SMS code
    private final Map<String, byte[]> files = new HashMap<>();    // path -> bytes
    private final Set<String> overTls = new HashSet<>();          // cmds that arrived over TLS
    private final Random random = new Random();
    private int counter;
    private boolean log;
    private volatile String outOfService;   // while set, every cmd is refused with it

    /** A refusal: answered as errorCode 1 with the message. */
    private static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer server = start(port);
        server.log = true;
        System.out.println("stub backend on http://127.0.0.1:" + server.port()
                + " (point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.port()
                + " -Djavax.net.ssl.trustStore=" + keyStore().toAbsolutePath().normalize() + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD + ")");
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed named by "stubserver.seed". */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json")));
    }

    private StubServer(int port, Path seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("partners")) partners.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("leaders")) leaders.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("merchants")) merchants.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("payables")) payables.add(e.getAsJsonObject());
        // Seeded times are days before today, so "today" always has orders.
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            LocalDate day = LocalDate.now().minusDays(o.get("daysAgo").getAsLong());
            o.addProperty("adtime", day + " " + s(o, "time"));
            o.addProperty("finishtime", s(o, "finishTime").isEmpty() ? "" : day + " " + s(o, "finishTime"));
            orders.add(o);
            // Every order's commission is an income bill; its id is the order's, for the bill -> detail link.
            bills.add(bill(s(o, "id"), s(o, "uid"), "0", s(o, "orderid"), s(o, "adtime"), s(o, "money"), "0"));
        }
        for (JsonElement e : seed.getAsJsonArray("bills")) {
            JsonObject b = e.getAsJsonObject();
            bills.add(bill("", s(b, "uid"), s(b, "type"), s(b, "orderid"), dated(b), s(b, "money"), s(b, "addOrSub")));
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            m.addProperty("adtime", dated(m));
            messages.add(m);
        }
        Path dir = seedFile.toAbsolutePath().getParent().resolve("files");
        if (Files.isDirectory(dir)) {
            try (Stream<Path> walk = Files.walk(dir)) {
                for (Iterator<Path> it = walk.filter(Files::isRegularFile).iterator(); it.hasNext(); ) {
                    Path f = it.next();
                    files.put("/" + dir.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f));
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", this::handle);
            s.start();
        }
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::accept);
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        https.stop(0);
    }

    /** Whether the cmd (e.g. "userLogin") has come over TLS. */
    public synchronized boolean overTls(String cmd) {
        return overTls.contains(cmd);
    }

    // ------------------------------------------------------------------ proxy front and TLS

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                daemon(() -> route(client));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** CONNECT: answers 200 and tunnels into the HTTPS server; anything else is piped to the HTTP server. */
    private void route(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String line = readLine(in);
            boolean tunnel = line.startsWith("CONNECT ");
            if (tunnel) {
                while (!readLine(in).isEmpty()) ;   // the rest of the head
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            try (Socket s = new Socket("127.0.0.1", (tunnel ? https : http).getAddress().getPort())) {
                if (!tunnel) s.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                daemon(() -> pipe(c, s));
                pipe(s, c);
            }
        } catch (IOException ignored) {
            // the client or the server went away
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stubserver-proxy");
        t.setDaemon(true);
        t.start();
    }

    /** A head line without its CRLF. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) throw new IOException("end of stream");
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /** Copies until either side ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try (Socket a = from; Socket b = to) {
            a.getInputStream().transferTo(b.getOutputStream());
        } catch (IOException ignored) {
            // closed by the other direction
        }
    }

    /** The key store named by "stubserver.keystore", made by the JDK's keytool when absent. */
    private static Path keyStore() throws IOException {
        Path file = Paths.get(System.getProperty("stubserver.keystore", "target/stubserver.p12"));
        if (Files.exists(file)) return file;
        Files.createDirectories(file.toAbsolutePath().getParent());
        Path tmp = Paths.get(file + "." + ProcessHandle.current().pid());   // moved in whole: runs may race
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        keytool(keytool, "-genkeypair", "-keyalg", "EC", "-alias", "stubserver", "-dname", "CN=203.0.113.10",
                "-ext", "san=ip:203.0.113.10,ip:203.0.113.1", "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", tmp.toString(), "-storepass", PASSWORD);
        keytool(keytool, "-exportcert", "-rfc", "-alias", "stubserver", "-keystore", tmp.toString(), "-storepass", PASSWORD,
                "-file", file.toString().replaceFirst("(\\.p12)?$", ".pem"));
        Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    private static void keytool(String... command) throws IOException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /**
     * The HTTPS server's TLS from the first provider: under Robolectric that is Conscrypt, which also breaks
     * the JDK's own TLS engine in that JVM (its NamedGroup table can't be built with Conscrypt's EC parameters).
     */
    private static SSLContext tls() throws IOException {
        try (InputStream in = Files.newInputStream(keyStore())) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Refuses every cmd with the message, as a backend down for maintenance does; null serves again. */
    public void outOfService(String message) {
        outOfService = message;
    }

    /** The last SMS code sent to the mobile (null if none is pending). */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** The partner's wallet balance, e.g. "194.05". */
    public synchronized String balance(String uid) {
        return fmt(balanceOf(uid));
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                if ("POST".equals(method) && ("/api/partner/services".equals(path) || "/api/common/services".equals(path))) {
                    JsonObject params = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonObject answer = answer(path, params);
                    if (ex instanceof HttpsExchange) overTls.add(s(params, "cmd"));
                    if (log) System.out.println(path + " " + params + " -> " + answer);
                    send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                } else if ("POST".equals(method) && "/api/uploadFile".equals(path)) {
                    JsonObject answer = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                    if (log) System.out.println(path + " -> " + answer);
                    send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                } else if ("GET".equals(method) && files.containsKey(path)) {
                    if (log) System.out.println("GET " + path);
                    send(ex, 200, contentType(path), files.get(path));
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 400, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".html")) return "text/html; charset=utf-8";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** multipart/form-data: every part named "file" is stored under /upload/; the first one's url is answered. */
    private JsonObject upload(String contentType, byte[] body) {
        JsonObject answer = ok();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b >= 0) {
            String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length + 2;   // after the CRLF
                int next = indexOf(body, delimiter, start);
                if (next < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd > 0 && headEnd < next) {
                    String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                    Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                    Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                    if (name.find() && "file".equals(name.group(1)) && fileName.find()) {
                        byte[] bytes = new byte[next - 2 - (headEnd + 4)];   // the part ends with CRLF
                        System.arraycopy(body, headEnd + 4, bytes, 0, bytes.length);
                        String url = "/upload/" + (++counter) + "_" + fileName.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
                        files.put(url, bytes);
                        if (!answer.has("url")) answer.addProperty("url", url);
                    }
                }
                at = next;
            }
        }
        if (!answer.has("url")) return refusal("上传失败，未收到文件");
        return answer;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ cmds

    private JsonObject answer(String path, JsonObject p) {
        String cmd = s(p, "cmd");
        try {
            if (outOfService != null) throw new Refusal(outOfService);
            if ("/api/common/services".equals(path)) {
                if ("sendMessage".equals(cmd)) return sendMessage(p);
                throw new Refusal("未知的请求：" + cmd);
            }
            switch (cmd) {
                case "userLogin": return userLogin(p);
                case "register": return register(p);
                case "forgetPassword": return forgetPassword(p);
                case "rebindMobile": return rebindMobile(p);
                case "updateLoginPassword": return updateLoginPassword(p);
                case "myInfo": return myInfo(p);
                case "updateMyInfo": return updateMyInfo(p);
                case "firstPage": return firstPage(p);
                case "getBailOrder": return getBailOrder(p);
                case "myWallet": return myWallet(p);
                case "withDrawMoney": return withDrawMoney(p);
                case "myBillList": return myBillList(p);
                case "orderList": return orderList(p);
                case "orderDetail": return orderDetail(p);
                case "myGroupList": return myGroupList(p);
                case "myShopList": return myShopList(p);
                case "infoList": return infoList(p);
                case "deleteInfo": return deleteInfo(p);
                case "serviceRule": return serviceRule(p);
                case "serviceProtocal": return serviceProtocal();
                case "versionUpdate": return versionUpdate();
                case "logout": return logout(p);
                case "feedback": return feedback(p);
                case "payByBalance": return payByBalance(p);
                default: throw new Refusal("未知的请求：" + cmd);
            }
        } catch (Refusal r) {
            return refusal(r.getMessage());
        } catch (NumberFormatException e) {
            return refusal("金额格式有误");
        }
    }

    /** cmd sendMessage {mobile} -> {code}: a new 6-digit code for the mobile (there is no SMS gateway). */
    private JsonObject sendMessage(JsonObject p) {
        String mobile = s(p, "mobile");
        if (mobile.isEmpty()) throw new Refusal("请输入手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        JsonObject a = ok();
        a.addProperty("code", code);
        return a;
    }

    private void checkCode(String mobile, String code) {
        String sent = codes.get(mobile);
        if (sent == null || !sent.equals(code)) throw new Refusal("验证码错误");
    }

    /** cmd userLogin {phone, password(md5), token} -> {status, isBond, uid, bond, customer}. */
    private JsonObject userLogin(JsonObject p) {
        JsonObject u = byPhone(s(p, "phone"));
        if (u == null) throw new Refusal("账号不存在");
        if (!s(u, "password").equals(s(p, "password"))) throw new Refusal("密码错误");
        u.addProperty("token", s(p, "token"));
        JsonObject a = ok();
        copy(u, a, "status", "isBond", "uid", "bond");
        a.addProperty("customer", s(seed, "customer"));
        return a;
    }

    /** cmd register {username, lon, lat, locationDetail, agentAddress, phone, identifyCode, password, email, idCardno, image1-3} -> {customer}. */
    private JsonObject register(JsonObject p) {
        String phone = s(p, "phone");
        if (byPhone(phone) != null) throw new Refusal("该手机号已注册");
        checkCode(phone, s(p, "identifyCode"));
        codes.remove(phone);
        int uid = 0;
        for (JsonObject u : partners) uid = Math.max(uid, Integer.parseInt(s(u, "uid")));
        JsonObject u = new JsonObject();
        u.addProperty("uid", String.valueOf(uid + 1));
        copy(p, u, "phone", "password", "username", "locationDetail", "lon", "lat", "agentAddress", "email", "idCardno", "image1", "image2", "image3");
        u.addProperty("payPassword", "");
        u.addProperty("status", "0");
        u.addProperty("isBond", "0");
        u.addProperty("bond", s(seed, "bond"));
        u.addProperty("icon", "");
        u.addProperty("popularizeshop", "0");
        u.addProperty("popularizegroup", "0");
        u.addProperty("inviteCode", "IV" + (uid + 1));
        u.addProperty("WXCodeUrl", "");
        u.addProperty("bankName", "");
        u.addProperty("bankAccount", "");
        u.addProperty("cardOwnerName", "");
        partners.add(u);
        JsonObject a = ok();
        a.addProperty("customer", s(seed, "customer"));
        return a;
    }

    /** cmd forgetPassword {phone, identifyCode, password(md5)}. */
    private JsonObject forgetPassword(JsonObject p) {
        JsonObject u = byPhone(s(p, "phone"));
        if (u == null) throw new Refusal("账号不存在");
        checkCode(s(p, "phone"), s(p, "identifyCode"));
        codes.remove(s(p, "phone"));
        u.addProperty("password", s(p, "password"));
        return ok();
    }

    /** cmd rebindMobile {uid, identifyCode, mobile}: the code is the one sent to the new mobile. */
    private JsonObject rebindMobile(JsonObject p) {
        JsonObject u = partner(p);
        String mobile = s(p, "mobile");
        JsonObject owner = byPhone(mobile);
        if (owner != null && owner != u) throw new Refusal("该手机号已注册");
        checkCode(mobile, s(p, "identifyCode"));
        codes.remove(mobile);
        u.addProperty("phone", mobile);
        return ok();
    }

    /** cmd updateLoginPassword {uid, oldPassword(md5), newPassword(md5)}. */
    private JsonObject updateLoginPassword(JsonObject p) {
        JsonObject u = partner(p);
        if (!s(u, "password").equals(s(p, "oldPassword"))) throw new Refusal("原密码错误");
        u.addProperty("password", s(p, "newPassword"));
        return ok();
    }

    /** cmd myInfo {uid} -> UserInforBean fields. */
    private JsonObject myInfo(JsonObject p) {
        JsonObject u = partner(p);
        JsonObject a = ok();
        copy(u, a, "username", "phone", "locationDetail", "lon", "lat", "email", "idCardno", "popularizeshop", "popularizegroup");
        for (String k : new String[]{"icon", "image1", "image2", "image3"}) a.addProperty(k, absoluteUrl(s(u, k)));
        return a;
    }

    /** cmd updateMyInfo {uid, [email], [icon], [locationDetail, lon, lat]}: only the params sent change. */
    private JsonObject updateMyInfo(JsonObject p) {
        JsonObject u = partner(p);
        for (String k : new String[]{"email", "icon", "locationDetail", "lon", "lat"}) {
            if (p.has(k)) u.addProperty(k, s(p, k));
        }
        return ok();
    }

    /** cmd firstPage {uid} -> HomeBean fields, totals computed from the partner's orders and wallet. */
    private JsonObject firstPage(JsonObject p) {
        JsonObject u = partner(p);
        String uid = s(u, "uid");
        BigDecimal all = BigDecimal.ZERO, today = BigDecimal.ZERO, group = BigDecimal.ZERO, shop = BigDecimal.ZERO;
        String day = LocalDate.now().toString();
        for (JsonObject o : orders) {
            if (!uid.equals(s(o, "uid"))) continue;
            BigDecimal m = new BigDecimal(s(o, "money"));
            all = all.add(m);
            if (s(o, "adtime").startsWith(day)) today = today.add(m);
            if ("0".equals(s(o, "type"))) group = group.add(m);
            if ("1".equals(s(o, "type"))) shop = shop.add(m);
        }
        boolean unread = false;
        for (JsonObject m : messages) unread |= uid.equals(s(m, "uid")) && !"1".equals(s(m, "read"));
        JsonObject a = ok();
        a.addProperty("newMsg", unread ? "1" : "0");
        a.addProperty("icon", absoluteUrl(s(u, "icon")));
        copy(u, a, "username", "locationDetail", "inviteCode", "popularizeshop", "popularizegroup");
        a.addProperty("groupleader", String.valueOf(ofPartner(leaders, uid).size()));
        a.addProperty("myshop", String.valueOf(ofPartner(merchants, uid).size()));
        a.addProperty("wallet", fmt(balanceOf(uid)));
        a.addProperty("allOrder", fmt(all));
        a.addProperty("todayIncome", fmt(today));
        a.addProperty("groupMoney", fmt(group));
        a.addProperty("shopMoney", fmt(shop));
        a.addProperty("customer", s(seed, "customer"));
        a.addProperty("WXCodeUrl", absoluteUrl(s(u, "WXCodeUrl")));
        return a;
    }

    /** cmd getBailOrder {uid, amount} -> {orderId}: an order for the partner's bond, payable later. */
    private JsonObject getBailOrder(JsonObject p) {
        JsonObject u = partner(p);
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "BZ" + s(u, "uid") + String.format("%04d", ++counter));
        order.addProperty("uid", s(u, "uid"));
        order.addProperty("amount", s(u, "bond"));
        order.addProperty("bail", true);
        payables.add(order);
        JsonObject a = ok();
        a.addProperty("orderId", s(order, "orderId"));
        return a;
    }

    /** cmd myWallet {uid} -> {balance, proportion, bankName, username, account}. */
    private JsonObject myWallet(JsonObject p) {
        JsonObject u = partner(p);
        JsonObject a = ok();
        a.addProperty("balance", fmt(balanceOf(s(u, "uid"))));
        a.addProperty("proportion", s(seed, "proportion"));
        a.addProperty("bankName", s(u, "bankName"));
        a.addProperty("username", s(u, "cardOwnerName"));
        a.addProperty("account", s(u, "bankAccount"));
        return a;
    }

    /** cmd withDrawMoney {uid, account, bankCard(bank name), cardOwnerName, amount, poundage, remark}. */
    private JsonObject withDrawMoney(JsonObject p) {
        JsonObject u = partner(p);
        BigDecimal amount = new BigDecimal(s(p, "amount"));
        if (amount.signum() <= 0) throw new Refusal("请输入正确的提现金额");
        if (amount.compareTo(balanceOf(s(u, "uid"))) > 0) throw new Refusal("余额不足");
        bills.add(bill("", s(u, "uid"), "2", "", LocalDateTime.now().format(TIME), fmt(amount), "1"));
        // The bank account used is kept for the next withdrawal.
        u.addProperty("bankName", s(p, "bankCard"));
        u.addProperty("bankAccount", s(p, "account"));
        u.addProperty("cardOwnerName", s(p, "cardOwnerName"));
        return ok();
    }

    /** cmd myBillList {uid, starttime, endtime, pageNow} -> {totalPage, withdrawal, income, expend, dataList}. */
    private JsonObject myBillList(JsonObject p) {
        JsonObject u = partner(p);
        String uid = s(u, "uid");
        LocalDateTime[] range = range(s(p, "starttime"), s(p, "endtime"));
        List<JsonObject> rows = new ArrayList<>();
        BigDecimal income = BigDecimal.ZERO, expend = BigDecimal.ZERO;
        for (JsonObject b : bills) {
            if (!uid.equals(s(b, "uid")) || !inRange(s(b, "adtime"), range)) continue;
            rows.add(b);
            if ("0".equals(s(b, "addOrSub"))) income = income.add(new BigDecimal(s(b, "money")));
            else expend = expend.add(new BigDecimal(s(b, "money")));
        }
        JsonObject a = page(rows, s(p, "pageNow"), "id", "type", "orderid", "adtime", "money", "addOrSub");
        a.addProperty("withdrawal", fmt(balanceOf(uid)));
        a.addProperty("income", fmt(income));
        a.addProperty("expend", fmt(expend));
        return a;
    }

    /**
     * cmd orderList {uid, [shopid], [groupid], [type: "0" leader orders, "1" merchant orders], starttime,
     * endtime, pageNow} -> {totalPage, income, dataList}.
     */
    private JsonObject orderList(JsonObject p) {
        JsonObject u = partner(p);
        String type = s(p, "type"), shopid = s(p, "shopid"), groupid = s(p, "groupid");
        LocalDateTime[] range = range(s(p, "starttime"), s(p, "endtime"));
        List<JsonObject> rows = new ArrayList<>();
        BigDecimal income = BigDecimal.ZERO;
        for (JsonObject o : orders) {
            if (!s(u, "uid").equals(s(o, "uid"))) continue;
            if (!type.isEmpty() && !type.equals(s(o, "type"))) continue;
            if (!shopid.isEmpty() && !shopid.equals(s(o, "shopid"))) continue;
            if (!groupid.isEmpty() && !groupid.equals(s(o, "groupid"))) continue;
            if (!inRange(s(o, "adtime"), range)) continue;
            JsonObject row = o.deepCopy();
            row.addProperty("shopname", name(merchants, "shopid", s(o, "shopid")));
            rows.add(row);
            income = income.add(new BigDecimal(s(o, "money")));
        }
        JsonObject a = page(rows, s(p, "pageNow"), "id", "orderid", "shopname", "adtime", "money");
        a.addProperty("income", fmt(income));
        return a;
    }

    /** cmd orderDetail {id} -> {money, shopname, groupname, orderid, paymoney, adtime, finishtime}. */
    private JsonObject orderDetail(JsonObject p) {
        JsonObject o = find(orders, "id", s(p, "id"));
        if (o == null) throw new Refusal("订单不存在");
        JsonObject a = ok();
        copy(o, a, "money", "orderid", "paymoney", "adtime", "finishtime");
        a.addProperty("shopname", name(merchants, "shopid", s(o, "shopid")));
        a.addProperty("groupname", name(leaders, "groupid", s(o, "groupid")));
        return a;
    }

    /** cmd myGroupList {uid, nowPage} -> {totalPage, dataList: groupid, icon, name, address, phone, neighbour, money}. */
    private JsonObject myGroupList(JsonObject p) {
        JsonObject u = partner(p);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : ofPartner(leaders, s(u, "uid"))) {
            JsonObject row = l.deepCopy();
            row.addProperty("icon", absoluteUrl(s(l, "icon")));
            row.addProperty("money", fmt(sumOrders("groupid", s(l, "groupid"))));
            rows.add(row);
        }
        return page(rows, s(p, "nowPage"), "groupid", "icon", "name", "address", "phone", "neighbour", "money");
    }

    /** cmd myShopList {uid, nowPage} -> {totalPage, dataList: shopid, icon, name, money, address, phone}. */
    private JsonObject myShopList(JsonObject p) {
        JsonObject u = partner(p);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : ofPartner(merchants, s(u, "uid"))) {
            JsonObject row = m.deepCopy();
            row.addProperty("icon", absoluteUrl(s(m, "icon")));
            row.addProperty("money", fmt(sumOrders("shopid", s(m, "shopid"))));
            rows.add(row);
        }
        return page(rows, s(p, "nowPage"), "shopid", "icon", "name", "money", "address", "phone");
    }

    /** cmd infoList {uid, pageNow} -> {totalPage, dataList: id, type, title, content, url, adtime}; the page sent is read. */
    private JsonObject infoList(JsonObject p) {
        JsonObject u = partner(p);
        JsonObject a = page(ofPartner(messages, s(u, "uid")), s(p, "pageNow"), "id", "type", "title", "content", "url", "adtime");
        for (JsonElement e : a.getAsJsonArray("dataList")) find(messages, "id", s(e.getAsJsonObject(), "id")).addProperty("read", "1");
        return a;
    }

    /** cmd deleteInfo {id}. */
    private JsonObject deleteInfo(JsonObject p) {
        JsonObject m = find(messages, "id", s(p, "id"));
        if (m == null) throw new Refusal("消息不存在");
        messages.remove(m);
        return ok();
    }

    /** cmd serviceRule {type: "0" trading rules, "1" service terms, "2" register agreement} -> {url}. */
    private JsonObject serviceRule(JsonObject p) {
        JsonObject rules = seed.getAsJsonObject("serviceRules");
        if (!rules.has(s(p, "type"))) throw new Refusal("暂无该条文");
        JsonObject a = ok();
        a.addProperty("url", s(rules, s(p, "type")));
        return a;
    }

    /** cmd serviceProtocal -> {dataList: title, url}. */
    private JsonObject serviceProtocal() {
        JsonObject a = ok();
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("agreements")) list.add(pick(e.getAsJsonObject(), "title", "url"));
        a.add("dataList", list);
        return a;
    }

    /** cmd versionUpdate -> {number, version, content, url}. */
    private JsonObject versionUpdate() {
        JsonObject a = ok();
        copy(seed.getAsJsonObject("version"), a, "number", "version", "content", "url");
        return a;
    }

    /** cmd logout {uid}. */
    private JsonObject logout(JsonObject p) {
        partner(p).addProperty("token", "");
        return ok();
    }

    /** cmd feedback {uid, content}. */
    private JsonObject feedback(JsonObject p) {
        JsonObject f = new JsonObject();
        f.addProperty("uid", s(partner(p), "uid"));
        f.addProperty("content", s(p, "content"));
        f.addProperty("adtime", LocalDateTime.now().format(TIME));
        feedbacks.add(f);
        return ok();
    }

    /** cmd payByBalance {uid, type, orderId, payPassword}: pays a payable order from the wallet. */
    private JsonObject payByBalance(JsonObject p) {
        JsonObject u = partner(p);
        if (s(u, "payPassword").isEmpty()) throw new Refusal("暂未设置支付密码");
        if (!s(u, "payPassword").equals(s(p, "payPassword"))) throw new Refusal("支付密码错误");
        JsonObject order = find(payables, "orderId", s(p, "orderId"));
        if (order == null || !s(u, "uid").equals(s(order, "uid"))) throw new Refusal("订单不存在");
        BigDecimal amount = new BigDecimal(s(order, "amount"));
        if (amount.compareTo(balanceOf(s(u, "uid"))) > 0) throw new Refusal("余额不足");
        payables.remove(order);
        bills.add(bill("", s(u, "uid"), "1", s(order, "orderId"), LocalDateTime.now().format(TIME), fmt(amount), "1"));
        if (order.has("bail")) u.addProperty("isBond", "1");
        return ok();
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject ok() {
        JsonObject a = new JsonObject();
        a.addProperty("errorCode", 0);
        a.addProperty("errorMsg", "成功");
        return a;
    }

    private static JsonObject refusal(String message) {
        JsonObject a = new JsonObject();
        a.addProperty("errorCode", 1);
        a.addProperty("errorMsg", message);
        return a;
    }

    /** A field as a string; "" when absent or null. */
    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) to.addProperty(k, s(from, k));
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        copy(from, o, keys);
        return o;
    }

    private static String absoluteUrl(String url) {
        return url.startsWith("/") ? HOST + url : url;
    }

    private static String fmt(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (!value.isEmpty() && value.equals(s(o, key))) return o;
        }
        return null;
    }

    private static String name(List<JsonObject> list, String key, String id) {
        JsonObject o = find(list, key, id);
        return o == null ? "" : s(o, "name");
    }

    private static List<JsonObject> ofPartner(List<JsonObject> list, String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            if (uid.equals(s(o, "uid"))) out.add(o);
        }
        return out;
    }

    private JsonObject byPhone(String phone) {
        return find(partners, "phone", phone);
    }

    private JsonObject partner(JsonObject p) {
        JsonObject u = find(partners, "uid", s(p, "uid"));
        if (u == null) throw new Refusal("用户不存在，请重新登录");
        return u;
    }

    private static JsonObject bill(String id, String uid, String type, String orderid, String adtime, String money, String addOrSub) {
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        b.addProperty("uid", uid);
        b.addProperty("type", type);
        b.addProperty("orderid", orderid);
        b.addProperty("adtime", adtime);
        b.addProperty("money", money);
        b.addProperty("addOrSub", addOrSub);
        return b;
    }

    /** The wallet: the partner's bills added up ("0" adds, anything else subtracts). */
    private BigDecimal balanceOf(String uid) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject b : bills) {
            if (!uid.equals(s(b, "uid"))) continue;
            BigDecimal m = new BigDecimal(s(b, "money"));
            sum = "0".equals(s(b, "addOrSub")) ? sum.add(m) : sum.subtract(m);
        }
        return sum;
    }

    private BigDecimal sumOrders(String key, String id) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject o : orders) {
            if (id.equals(s(o, key))) sum = sum.add(new BigDecimal(s(o, "money")));
        }
        return sum;
    }

    /** A seeded record's time: "daysAgo" days before today at "time". */
    private static String dated(JsonObject o) {
        return LocalDate.now().minusDays(o.get("daysAgo").getAsLong()) + " " + s(o, "time");
    }

    /** Rows newest first, 10 a page (page 1 when pageNow is missing) -> {totalPage, dataList} with the given fields. */
    private static JsonObject page(List<JsonObject> rows, String pageNow, String... fields) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        if (!sorted.isEmpty() && sorted.get(0).has("adtime")) sorted.sort((x, y) -> s(y, "adtime").compareTo(s(x, "adtime")));
        int page = pageNow.matches("\\d+") ? Math.max(1, Integer.parseInt(pageNow)) : 1;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(sorted.size(), page * PAGE_SIZE); i++) list.add(pick(sorted.get(i), fields));
        JsonObject a = ok();
        a.addProperty("totalPage", String.valueOf((sorted.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        a.add("dataList", list);
        return a;
    }

    /**
     * The app sends its date filters as the text it shows, "2024-6-3 9:7" (year-month-day hour:minute,
     * unpadded), or its placeholder when none was picked: text without a date means no bound. The end
     * bound takes in its whole minute (its whole day when no time is given).
     */
    private static LocalDateTime[] range(String start, String end) {
        return new LocalDateTime[]{parse(start, false), parse(end, true)};
    }

    private static LocalDateTime parse(String text, boolean end) {
        Matcher m = Pattern.compile("\\d{1,4}").matcher(text);
        List<Integer> n = new ArrayList<>();
        while (m.find() && n.size() < 5) n.add(Integer.parseInt(m.group()));
        if (n.size() < 3) return null;
        try {
            LocalDateTime t = LocalDateTime.of(n.get(0), n.get(1), n.get(2), n.size() > 3 ? n.get(3) : 0, n.size() > 4 ? n.get(4) : 0);
            if (!end) return t;
            return n.size() > 4 ? t.plusMinutes(1) : n.size() > 3 ? t.plusHours(1) : t.plusDays(1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean inRange(String adtime, LocalDateTime[] range) {
        LocalDateTime t = LocalDateTime.parse(adtime, TIME);
        return (range[0] == null || !t.isBefore(range[0])) && (range[1] == null || t.isBefore(range[1]));
    }
}
