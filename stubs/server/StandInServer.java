// Stand-in for the rules, verifier and issuance servers: serves a data folder, computing hashes, kids and paging.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * GET /countrylist, /rules, /rules/{country}/{hash}, /valuesets, /valuesets/{hash},
 * /signercertificateStatus, /signercertificateUpdate (X-RESUME-TOKEN paging), POST /dgci/wallet/claim.
 */
public class StandInServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private final Path dir;
    private final Map<String, String> tans = new ConcurrentHashMap<>();
    private final HttpServer http;

    private StandInServer(int port, Path dir) throws IOException {
        this.dir = dir;
        JSON.readTree(dir.resolve("tans.json").toFile()).fields().forEachRemaining(e -> tans.put(e.getKey(), e.getValue().asText()));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Usage: StandInServer PORT DATA_FOLDER */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
    }

    /** Starts on the loopback address; port 0 picks a free port. */
    public static StandInServer start(int port, Path dataDir) throws IOException {
        return new StandInServer(port, dataDir);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().substring(1).split("/");
        try {
            switch (p[0]) {
                case "countrylist" -> send(ex, 200, Files.readAllBytes(dir.resolve("countries.json")));
                case "rules" -> {
                    List<Map<String, String>> list = new ArrayList<>();
                    for (Path f : files("rules", ".json")) {
                        byte[] bytes = Files.readAllBytes(f);
                        JsonNode rule = JSON.readTree(bytes);
                        String country = rule.path("Country").asText(), hash = hex(bytes);
                        if (p.length == 3 && country.equalsIgnoreCase(p[1]) && hash.equals(p[2])) {
                            send(ex, 200, bytes);
                            return;
                        }
                        list.add(Map.of("identifier", rule.path("Identifier").asText(), "version", rule.path("Version").asText(),
                                "country", country, "hash", hash));
                    }
                    send(ex, p.length == 1 ? 200 : 404, p.length == 1 ? JSON.writeValueAsBytes(list) : null);
                }
                case "valuesets" -> {
                    List<Map<String, String>> list = new ArrayList<>();
                    for (Path f : files("valuesets", ".json")) {
                        byte[] bytes = Files.readAllBytes(f);
                        if (p.length == 2 && hex(bytes).equals(p[1])) {
                            send(ex, 200, bytes);
                            return;
                        }
                        list.add(Map.of("id", JSON.readTree(bytes).path("valueSetId").asText(), "hash", hex(bytes)));
                    }
                    send(ex, p.length == 1 ? 200 : 404, p.length == 1 ? JSON.writeValueAsBytes(list) : null);
                }
                case "signercertificateStatus" -> {
                    List<String> kids = new ArrayList<>();
                    for (Path f : files("signers", ".cer")) {
                        kids.add(kid(f));
                    }
                    send(ex, 200, JSON.writeValueAsBytes(kids));
                }
                case "signercertificateUpdate" -> {
                    // The token is the index of the certificate last sent.
                    String token = ex.getRequestHeaders().getFirst("X-RESUME-TOKEN");
                    int next = token == null || token.isEmpty() ? 0 : Integer.parseInt(token) + 1;
                    List<Path> signers = files("signers", ".cer");
                    if (next >= signers.size()) {
                        send(ex, 204, null);
                        return;
                    }
                    ex.getResponseHeaders().set("X-KID", kid(signers.get(next)));
                    ex.getResponseHeaders().set("X-RESUME-TOKEN", String.valueOf(next));
                    ex.getResponseHeaders().set("Content-Type", "text/plain");
                    send(ex, 200, Files.readString(signers.get(next)).trim().getBytes(StandardCharsets.UTF_8));
                }
                case "dgci" -> claim(ex);
                default -> send(ex, 404, null);
            }
        } catch (Exception e) {
            send(ex, 500, null);
        }
    }

    /** Checks the TAN hash and the signature; on success replaces the TAN with a new one. */
    private void claim(HttpExchange ex) throws Exception {
        JsonNode req = JSON.readTree(ex.getRequestBody());
        String dgci = req.path("DGCI").asText(), tanHash = req.path("TANHash").asText();
        String key = req.path("publicKey").path("value").asText(), alg = req.path("sigAlg").asText();
        String tan = tans.get(dgci);
        boolean ok = false;
        try {
            if (tan != null && hex(tan.getBytes(StandardCharsets.UTF_8)).equals(tanHash)) {
                Signature sig;
                if (alg.endsWith("/PSS")) {
                    sig = Signature.getInstance("RSASSA-PSS");
                    sig.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
                } else {
                    sig = Signature.getInstance(alg);
                }
                sig.initVerify(KeyFactory.getInstance(req.path("publicKey").path("type").asText())
                        .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key))));
                sig.update((tanHash + req.path("certhash").asText() + key).getBytes(StandardCharsets.UTF_8));
                ok = sig.verify(Base64.getDecoder().decode(req.path("signature").asText()));
            }
        } catch (Exception e) {
            ok = false;
        }
        if (!ok) {
            send(ex, 400, null);
            return;
        }
        StringBuilder newTan = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 8; i++) {
            newTan.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        }
        tans.put(dgci, newTan.toString());
        send(ex, 200, JSON.writeValueAsBytes(Map.of("tan", newTan.toString())));
    }

    private List<Path> files(String sub, String suffix) throws IOException {
        try (Stream<Path> s = Files.list(dir.resolve(sub))) {
            return s.filter(f -> f.toString().endsWith(suffix)).sorted().toList();
        }
    }

    /** Base64 of the first 8 bytes of SHA-256 of the DER certificate in a .cer file. */
    private static String kid(Path cer) throws Exception {
        byte[] der = Base64.getMimeDecoder().decode(Files.readString(cer).trim());
        return Base64.getEncoder().encodeToString(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(der), 8));
    }

    private static String hex(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.getResponseHeaders().putIfAbsent("Content-Type", List.of("application/json"));
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }
}
