// Stand-in for the app's back end (test class path only): one small HTTPS (443) and HTTP (80) server on
// this machine for every address the app calls, answered from its own accounts and files. At start it
// writes the hosts file (-Djdk.net.hosts.file) and makes its key store with keytool
// (-Djavax.net.ssl.trustStore), both under -Dbackend.dir.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Backend {
    public static final String HOST = "api.streaming.example";
    public static final String BASE = "https://" + HOST;
    // Copies of the app's byte arrays, named as the app names them.
    static final String closeDeviceUrl = new String(new byte[]{104, 116, 116, 112, 115, 58, 47, 47, 97, 112, 105, 46, 97, 114, 103, 101, 110, 116,
            105, 110, 97, 116, 118, 46, 108, 105, 118, 101, 47, 110, 117, 101, 118, 111, 47, 97, 112, 105, 115, 45, 112,
            114, 111, 116, 101, 99, 116, 47, 101, 108, 105, 109, 105, 110, 97, 114, 95, 100, 101, 118, 105, 99, 101, 46,
            112, 104, 112});
    static final String devicesUrl = new String(new byte[]{104, 116, 116, 112, 115, 58, 47, 47, 97, 112, 105, 46, 97, 114, 103, 101, 110, 116,
            105, 110, 97, 116, 118, 46, 108, 105, 118, 101, 47, 110, 117, 101, 118, 111, 47, 97, 112, 105, 115, 45, 112,
            114, 111, 116, 101, 99, 116, 47, 115, 101, 115, 105, 111, 110, 101, 115, 95, 97, 99, 116, 105, 118, 97, 115,
            95, 97, 112, 105, 46, 112, 104, 112, 63, 99, 111, 114, 114, 101, 111, 61});
    public static final String dominio = new String(new byte[]{104, 116, 116, 112, 58, 47, 47, 97, 112, 105, 46, 97, 114, 103, 101, 110, 116,
                105, 110, 97, 116, 118, 46, 108, 105, 118, 101, 47, 110, 117, 101, 118, 111, 47, 97, 112, 105, 115, 45,
                112, 114, 111, 116, 101, 99, 116, 47, 118, 101, 114, 105, 102, 105, 99, 97, 114, 95, 100, 101, 118, 105,
                99, 101, 46, 112, 104, 112, 63, 117, 115, 117, 97, 114, 105, 111, 61});
    static final String deviceIdKey = new String(new byte[]{105, 100});
    static final String fetchDevicesStatus = new String(new byte[]{100, 105, 115, 112, 111, 115, 105, 116, 105, 118, 111, 115, 95,
                            115, 117, 112, 101, 114, 97, 100, 111, 115});
    static final String loginStatus = new String(new byte[]{100, 105, 115, 112, 111, 115, 105, 116, 105, 118, 111, 95, 97, 99,
                            116, 105, 118, 111});
    static final String altLoginStatus = new String(new byte[]{115, 117, 99, 99, 101, 115, 115, 95, 108, 111, 103, 105, 110});
    static final String logoutMessage = new String(new byte[]{100, 105, 115, 112, 111, 115, 105, 116, 105, 118, 111, 95,
                                100, 101, 115, 97, 99, 116, 105, 118, 97, 100, 111});
    static final String ignoredMessage = new String(new byte[]{100, 105, 115, 112, 111, 115, 105, 116, 105, 118, 111, 95, 97,
                                99, 116, 105, 118, 111});

    /** An account: e-mail, password, name, plan and up to three devices (id and model). */
    public static final class Account {
        final String id, email, password, name, plan;
        final String[] devices = new String[3], models = new String[3];

        Account(String id, String email, String password, String name, String plan) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.name = name;
            this.plan = plan;
        }
    }

    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Served as they are, by path: the plans' lists, media and icons. */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The paths asked for, in order. */
    public static final List<String> requests = new ArrayList<>();
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) return;
        File dir = new File(System.getProperty("backend.dir", "target/backend"));
        dir.mkdirs();
        String hidden = URI.create(closeDeviceUrl).getHost();
        Files.writeString(new File(dir, "hosts").toPath(), "127.0.0.1 localhost " + HOST + " " + hidden + "\n");
        File keyStore = new File(dir, "keystore.p12");
        keyStore.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "backend",
                "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST + ",dns:" + hidden + ",dns:localhost",
                "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", Backend::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        addFiles();
        started = true;
    }

    public static Account addAccount(String email, String password, String name, String plan) {
        Account account = new Account(String.valueOf(accounts.size() + 1), email, password, name, plan);
        accounts.put(email, account);
        return account;
    }

    /** Puts the device in the account's first free slot; false when all three are taken. */
    public static synchronized boolean addDevice(String email, String device, String model) {
        Account account = accounts.get(email);
        int slot = Arrays.asList(account.devices).indexOf(null);
        if (slot < 0) return false;
        account.devices[slot] = device;
        account.models[slot] = model;
        return true;
    }

    public static synchronized boolean hasDevice(String email, String device) {
        Account account = accounts.get(email);
        return account != null && device != null && Arrays.asList(account.devices).contains(device);
    }

    private static void handle(HttpExchange exchange) {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            synchronized (requests) {
                requests.add(path);
            }
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            List<String> query = new ArrayList<>(parse(exchange.getRequestURI().getRawQuery()).values());
            int status = 200;
            byte[] body;
            if (path.equals("/nuevo/login.php")) {
                Account account = accounts.get(form.getOrDefault("correo", ""));
                status = account == null ? 404 : account.password.equals(form.get("password")) ? 200 : 401;
                body = (status == 200 ? new JSONObject().put("data", login(account, form.get("device"), form.get("modelo"))) : new JSONObject()).toString().getBytes();
            } else if (path.equals("/nuevo/verificar_plan.php")) {
                Account account = accounts.get(query.get(0));
                body = (account == null ? new JSONArray() : new JSONArray().put(new JSONObject().put("plan", account.plan))).toString().getBytes();
            } else if (path.equals(URI.create(devicesUrl).getPath())) {
                Account account = accounts.get(query.get(0));
                JSONObject devices = new JSONObject();
                for (int i = 0; account != null && i < 3; i++) {
                    devices.put("device" + (i + 1), account.devices[i] == null ? "" : account.devices[i]);
                    devices.put("modelo" + (i + 1), account.models[i] == null ? "" : account.models[i]);
                }
                body = (account == null ? new JSONArray() : new JSONArray().put(devices)).toString().getBytes();
            } else if (path.equals(URI.create(closeDeviceUrl).getPath())) {
                body = removeDevice(form.get(deviceIdKey)) ? form.get(deviceIdKey).getBytes() : new byte[0];
            } else if (path.equals(URI.create(dominio).getPath())) {
                String message = hasDevice(query.get(0), query.get(1)) ? ignoredMessage : logoutMessage;
                body = new JSONArray().put(new JSONObject().put("msg", message)).toString().getBytes();
            } else {
                body = files.get(path);
                status = body == null ? 404 : 200;
            }
            exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
            if (body != null && body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static synchronized JSONObject login(Account account, String device, String model) throws Exception {
        String status = hasDevice(account.email, device) ? loginStatus : addDevice(account.email, device, model) ? altLoginStatus : fetchDevicesStatus;
        return new JSONObject().put("id", account.id).put("plan", status).put("name", account.name)
                .put("token", UUID.randomUUID().toString()).put("refreshToken", UUID.randomUUID().toString());
    }

    public static synchronized boolean removeDevice(String device) {
        for (Account account : accounts.values()) {
            int slot = Arrays.asList(account.devices).indexOf(device);
            if (device != null && slot >= 0) {
                account.devices[slot] = null;
                account.models[slot] = null;
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new java.util.LinkedHashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    /** The plans' lists (sinhot and conhot), a tone and an icon. */
    private static void addFiles() throws Exception {
        String tone = BASE + "/media/tone.wav", icon = BASE + "/icons/icon.png";
        JSONArray sinhot = new JSONArray().put(new JSONObject().put("name", "Peliculas").put("icon", icon).put("_comment", "plan sinhot")
                .put("samples", new JSONArray()
                        .put(new JSONObject().put("name", "Tono").put("uri", tone).put("icon", icon))
                        .put(new JSONObject().put("name", "Tono recortado").put("uri", BASE + "/media/tone2").put("extension", "wav")
                                .put("clip_start_position_ms", 100).put("clip_end_position_ms", 400)
                                .put("subtitle_uri", BASE + "/media/tone.vtt").put("subtitle_mime_type", "text/vtt").put("subtitle_language", "es"))
                        .put(new JSONObject().put("name", "Lista").put("playlist", new JSONArray()
                                .put(new JSONObject().put("uri", tone)).put(new JSONObject().put("uri", BASE + "/media/tone2"))))
                        .put(new JSONObject().put("name", "Con anuncios").put("uri", tone).put("ad_tag_uri", BASE + "/ads.xml"))
                        .put(new JSONObject().put("name", "Local").put("uri", "asset:///tone.wav"))
                        .put(new JSONObject().put("name", "Protegido").put("uri", tone).put("drm_scheme", "widevine")
                                .put("drm_license_url", BASE + "/license").put("drm_key_request_properties", new JSONObject().put("X-Key", "1"))
                                .put("drm_session_for_clear_content", true).put("drm_multi_session", true).put("drm_force_default_license_uri", true))));
        files.put("/images/sinporno.png", sinhot.toString().getBytes());
        files.put("/images/porno.png", list("Adultos", "Tono adultos", tone));
        files.put("/media/tone.wav", wav(0.5, 440));
        files.put("/media/tone2", wav(0.5, 660));
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) image.setRGB(i % 16, i / 16, 0xE53935);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        files.put("/icons/icon.png", png.toByteArray());
    }

    private static byte[] list(String group, String sample, String uri) throws Exception {
        return new JSONArray().put(new JSONObject().put("name", group).put("samples",
                new JSONArray().put(new JSONObject().put("name", sample).put("uri", uri)))).toString().getBytes();
    }

    /** A mono 16-bit PCM WAV file of a sine tone. */
    private static byte[] wav(double seconds, double hertz) {
        int rate = 8000, samples = (int) (seconds * rate);
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * hertz * i / rate)));
        return b.array();
    }
}
