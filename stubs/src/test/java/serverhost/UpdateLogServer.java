package serverhost;

import com.mellario.skyappselfupdate.tlv.request.BaseRequest;
import com.mellario.skyappselfupdate.tlv.request.EventItem;
import com.mellario.skyappselfupdate.tlv.request.SessionBaseRequest;
import com.mellario.skyappselfupdate.tlv.request.UserDataRequest;
import com.skymarket.appstore.commons.codec.bean.BeanCodecSupportTLV;
import com.skymarket.appstore.commons.codec.bean.CodecUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.InflaterInputStream;

/**
 * Stand-in for the launcher's update server (/app/update, and the APK under /apk/) and its log servers
 * (/app/uploadLog, /mis/sessionId, /appLog/clientLog), on 127.0.0.1 at the ports the code's URLs name
 * (8888; 80 for the oversea log host). It decodes the TLV requests with the codec, answers from its
 * data (stubs/update/newest.properties and the APK the build makes from it) and keeps what it receives.
 */
public final class UpdateLogServer {
    public static final List<EventItem> USER_DATA = Collections.synchronizedList(new ArrayList<EventItem>());
    public static final List<String> SESSIONS = Collections.synchronizedList(new ArrayList<String>());
    /** Each client log's JSON text, with the session it came under. */
    public static final List<String[]> CLIENT_LOGS = Collections.synchronizedList(new ArrayList<String[]>());
    /** While set, the log server is busy and asks the client to keep its user data and send it again. */
    public static volatile boolean sBusy;

    private static final BeanCodecSupportTLV CODEC = new BeanCodecSupportTLV();
    private static HttpServer sOversea;
    private static ThemeServer sServers;

    private UpdateLogServer() {
    }

    /** Port 8888 is ThemeServer's, which hands the paths it does not serve itself on to handle. */
    public static synchronized void start() throws IOException, InterruptedException {
        sServers = ThemeServer.start();
        sOversea = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        sOversea.createContext("/", UpdateLogServer::handle);
        sOversea.start();
    }

    public static synchronized void stop() {
        sServers.stop();
        sOversea.stop(0);
        USER_DATA.clear();
        SESSIONS.clear();
        CLIENT_LOGS.clear();
        sBusy = false;
    }

    static void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        Properties newest = new Properties();
        try (InputStream in = new FileInputStream("stubs/update/newest.properties")) {
            newest.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        File apk = new File(newest.getProperty("apk"));
        try {
            if (path.equals("/app/update")) {
                reply(ex, update(CodecUtils.decode(body, CODEC, BaseRequest.class), newest, apk,
                        "http://" + ex.getRequestHeaders().getFirst("Host") + "/apk/" + apk.getName()));
            } else if (path.equals("/apk/" + apk.getName())) {
                reply(ex, Files.readAllBytes(apk.toPath()));
            } else if (path.equals("/app/uploadLog")) {
                UserDataRequest req = CodecUtils.decode(body, CODEC, UserDataRequest.class);
                if (!sBusy && req.getEventLog() != null && req.getEventLog().getEventItemList() != null) {
                    USER_DATA.addAll(req.getEventLog().getEventItemList());
                }
                reply(ex, record(20001, concat(record(10100, sBusy ? 402002 : 200))));
            } else if (path.equals("/mis/sessionId")) {
                CodecUtils.decode(body, CODEC, SessionBaseRequest.class);
                String id = "session-" + (SESSIONS.size() + 1);
                SESSIONS.add(id);
                reply(ex, concat(record(1, 2000), record(100, id)));
            } else if (path.equals("/appLog/clientLog")) {
                SessionBaseRequest req = CodecUtils.decode(body, CODEC, SessionBaseRequest.class);
                boolean known = SESSIONS.contains(req.getSesionId()) && req.getData() != null;
                if (known) {
                    byte[] json = new InflaterInputStream(new java.io.ByteArrayInputStream(req.getData())).readAllBytes();
                    CLIENT_LOGS.add(new String[] { req.getSesionId(), new String(json, StandardCharsets.UTF_8) });
                }
                reply(ex, record(1, known ? 2000 : 4001));
            } else {
                ThemeServer.reply(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            ThemeServer.reply(ex, 400, new byte[0]);
        }
        ex.close();
    }

    /** A newer version of the asker's package, or "no new version" (402000). */
    private static byte[] update(BaseRequest req, Properties newest, File apk, String url) throws IOException {
        long version = Long.parseLong(newest.getProperty("versionCode"));
        if (!newest.getProperty("package").equals(req.getAppPackage()) || req.getAppVer() == null
                || req.getAppVer() >= version || !apk.isFile()) {
            return record(20001, concat(record(10100, 402000), record(10101, "no new version")));
        }
        return concat(record(20001, record(10100, 200)), record(10013, 0), record(10014, url),
                record(10015, newest.getProperty("title")), record(10016, newest.getProperty("description")),
                record(10004, newest.getProperty("name")), record(10005, newest.getProperty("package")),
                record(10026, apk.length()), record(10027, version), record(10028, newest.getProperty("versionName")));
    }

    /** One TLV record: tag and length as big-endian ints, then the value. */
    private static byte[] record(int tag, Object value) throws IOException {
        ByteArrayOutputStream v = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(v);
        if (value instanceof Integer) {
            d.writeInt((Integer) value);
        } else if (value instanceof Long) {
            d.writeLong((Long) value);
        } else if (value instanceof String) {
            d.write(((String) value).getBytes(StandardCharsets.UTF_8));
        } else {
            d.write((byte[]) value);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(tag);
        o.writeInt(v.size());
        v.writeTo(o);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... records) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] r : records) {
            out.write(r);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, byte[] bytes) throws IOException {
        ThemeServer.reply(ex, 200, bytes);
    }
}
