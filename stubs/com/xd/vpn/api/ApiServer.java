package com.xd.vpn.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xd.vpn.Keys;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the maker's API server, on 127.0.0.1. It takes the app's form POST, checks its
 * auth and answers "initialize" from its data file (initialize.json beside this class) and
 * "err_ip" by recording the report. In the data file "{api}" stands for this server's address and
 * "{port}" for its port; each server's plain "tunnel" is sent encrypted as data_tunnel. It also
 * serves plain one-colour PNGs under /img/ for the flags and ad images the data file names.
 */
public class ApiServer {

    private static final Keys keys = new Keys();

    /** The data file, which a test may change before a request. */
    public final JSONObject data;
    /** The err_ip reports received: ip, package, version and username each. */
    public final List<Map<String, String>> errIps = new ArrayList<>();
    /** The initialize requests received, with their fields. */
    public final List<Map<String, String>> initializes = new ArrayList<>();

    private final HttpServer server;

    public ApiServer() throws Exception {
        try (InputStream in = ApiServer.class.getResourceAsStream("initialize.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.createContext("/img/", this::image);
        server.start();
    }

    /** This server's address, for the system property xd.api. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        String answer;
        try {
            if (!auth().equals(form.get("auth"))) {
                answer = error("auth failed");
            } else if ("initialize".equals(form.get("command"))) {
                synchronized (this) {
                    initializes.add(form);
                }
                answer = initialize(form.getOrDefault("lang", "en"));
            } else if ("err_ip".equals(form.get("command"))) {
                Map<String, String> report = new HashMap<>();
                for (String key : new String[]{"ip", "package", "version", "username"}) report.put(key, form.get(key));
                synchronized (this) {
                    errIps.add(report);
                }
                answer = new JSONObject().put("result", "success").put("body", "recorded").toString();
            } else {
                answer = error("unknown command");
            }
        } catch (Exception e) {
            answer = error(e.toString());
        }
        send(exchange, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private String initialize(String lang) throws Exception {
        String text = data.toString().replace("{api}", url()).replace("{port}", String.valueOf(server.getAddress().getPort()));
        JSONObject answer = new JSONObject(text);
        JSONObject languages = (JSONObject) answer.remove("languages");
        answer.put("lang_content", languages.optJSONObject(lang) != null ? languages.getJSONObject(lang) : new JSONObject());
        JSONArray servers = answer.getJSONArray("server_list");
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.getJSONObject(i);
            server.put("data_tunnel", encryptTunnel(server.remove("tunnel").toString()));
        }
        return answer.toString();
    }

    /**
     * Encrypted the way the app decrypts it: an inner pass with the key and iv of its Q, an outer
     * pass with the three-part key and iv joined by dots.
     */
    public static String encryptTunnel(String plain) throws Exception {
        String inner = encrypt(keys.get6cf9409a3d91e55057d28a9114b6747a("") + "openvpnMainActivity", plain,
                "thisToast" + keys.getb65b9f0ca59ce4652474c1aa7e0f15ba(""));
        return encrypt(keys.get4c0a51c7cda8932593d21e274efd1dff("") + "." + keys.get0cd0ec5955f325c7587f7bda4554bcd6("") + "." + keys.get16498eb79686a2dc2c552b15c2c1f7a0(""), inner,
                keys.get5c61c34891ec5879f6d658a16cf14e99("") + "." + keys.get92a03cf1fe62000e7ec664610003135c("") + "." + keys.getfe85113606297a309881305f512359e7(""));
    }

    /** AES/CBC/PKCS5, key the SHA-256 of its text, iv the first 16 bytes of the SHA-256 of its text. */
    private static String encrypt(String key, String plain, String iv) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha.digest(key.getBytes(StandardCharsets.UTF_8)), "AES"),
                new IvParameterSpec(Arrays.copyOf(sha.digest(iv.getBytes(StandardCharsets.UTF_8)), 16)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** SHA-256 hex of the prefix secret, the UTC hour and the suffix secret. */
    private static String auth() throws Exception {
        SimpleDateFormat hour = new SimpleDateFormat("yyyy-MM-dd'T'HH'Z'", Locale.US);
        hour.setTimeZone(TimeZone.getTimeZone("UTC"));
        String text = keys.getc5c3b6f1606c45e7462a4fb4babec5f1("") + hour.format(new Date()) + keys.get4b01a51dee9e3a205824aea188bb4a02("");
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String error(String body) {
        return new JSONObject(Map.of("result", "error", "body", body)).toString();
    }

    private void image(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(exchange.getRequestURI().getPath().hashCode() & 0xFFFFFF);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
