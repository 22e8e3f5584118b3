// Stand-in for the app's PHP backend (AppConfig.ROOT_LINK), which cannot be had: a small HTTP server (JDK only)
// serving the paths the app calls, storing what is posted and answering from what it holds.
// Its content is stubs/backend/data/content.tsv, its media stubs/backend/data/files/. Nothing is written to disk.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class BackendServer {
    private static final String PACKAGE = "com.telratro.magoesyllabaire";
    private static final List<String> PARENT_COLS = List.of("idParentEleve", "email", "emailApprenant", "idEtudiant", "prenom", "nom", "lienParente", "emailOperateur", "dateSav");
    private static final List<String> MESSAGE_COLS = List.of("idMessage", "emailEditeur", "emailDestinataire", "objetMessage", "contenuMessage", "messageLu", "dateEdition", "typeMessage");
    private static final List<String> COMMENT_COLS = List.of("id", "email", "message", "matiere", "chapitre", "dateSav");
    private static final List<String> LOGIN_KEYS = List.of("id", "unique_id", "Prenom", "Nom", "Sexe", "E_Mail", "Telephone", "emailSecour", "Date_Inscription", "Statut");

    private static int port = -1;

    private final Store store;
    private final Map<String, Function<Map<String, String>, Map<String, Object>>> routes = new HashMap<>();
    /** File parts of the current multipart request. */
    private Map<String, byte[]> fileParts = Map.of();

    private BackendServer(Store store) {
        this.store = store;
        routes.put("/checkUpdateApi_json.php", this::checkUpdate);
        routes.put("/qcmIdentif_2_android.php", this::login);
        routes.put("/addData_json.php", p -> store.tableService(p, true));
        routes.put("/addData_json_2.php", p -> store.tableService(p, false));
        routes.put("/etudiant_savParent_json.php", this::addParent);
        routes.put("/searchEmailTelratro_json.php", this::searchMembers);
        routes.put("/messageRecu_2_json.php", this::messages);
        routes.put("/savComment_2_android.php", this::comment);
        routes.put("/savImgProfil_json.php", this::savePhoto);
    }

    /** Starts the stand-in once per class loader on 127.0.0.1 (ephemeral port) and returns its port. */
    public static synchronized int start() {
        if (port < 0) {
            // Started from a daemon thread, its HTTP threads are daemons too: they never keep the JVM alive.
            int[] got = {-1};
            Thread t = new Thread(() -> got[0] = launch(0));
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (got[0] < 0) throw new IllegalStateException("Backend stand-in did not start (data in " + System.getProperty("user.dir") + "?)");
            port = got[0];
        }
        return port;
    }

    /** Runs the stand-in alone: args[0] the port (default 8080). */
    public static void main(String[] args) throws InterruptedException {
        int p = launch(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on http://127.0.0.1:" + p);
        Thread.currentThread().join();
    }

    private static int launch(int wanted) {
        try {
            String dir = System.getProperty("backend.data");
            BackendServer b = new BackendServer(new Store(Paths.get(dir != null ? dir : "stubs/backend/data")));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", wanted), 0);
            server.createContext("/", b::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            return server.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException("Backend stand-in cannot start (data in " + System.getProperty("user.dir") + "?)", e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Function<Map<String, String>, Map<String, Object>> route = routes.get(path);
            if (route != null && ex.getRequestMethod().equals("POST")) {
                String json;
                synchronized (store) {
                    json = Json.write(route.apply(params(ex.getRequestHeaders().getFirst("Content-Type"), body)));
                }
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (route == null && ex.getRequestMethod().equals("GET")) {
                byte[] data = file(URLDecoder.decode(path.substring(1), StandardCharsets.UTF_8));
                if (data == null) send(ex, 404, "text/plain; charset=utf-8", "Introuvable".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, type(path), data);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Introuvable".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static String type(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".mp3")) return "audio/mpeg";
        if (path.endsWith(".wav")) return "audio/wav";
        return "application/octet-stream";
    }

    /** An uploaded file, else a shipped one under files/; null when absent. */
    private byte[] file(String rel) throws IOException {
        synchronized (store) {
            if (store.uploads.containsKey(rel)) return store.uploads.get(rel);
        }
        Path f = store.files.resolve(rel).normalize();
        return f.startsWith(store.files) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    /** Form fields (URL-encoded, PHP-style names kept as sent, e.g. "tbl_rowValue_add[3][2]") or multipart fields. */
    private Map<String, String> params(String contentType, byte[] body) {
        Map<String, String> p = new HashMap<>();
        fileParts = new HashMap<>();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            multipart(contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), body, p);
            return p;
        }
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    /** Splits a multipart body: text parts go to p, parts with a filename to fileParts. */
    private void multipart(String boundary, byte[] body, Map<String, String> p) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next - 2; // the CRLF before the delimiter
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(end, headEnd + 4));
                String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) fileParts.put(name, content);
                else p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, Object> reply(boolean error, String msg) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("error", error);
        o.put("error_msg", msg);
        return o;
    }

    /** checkUpdateApi_json.php: versionNum against the latest version (system property backend.latestVersion). */
    private Map<String, Object> checkUpdate(Map<String, String> p) {
        int latest = Integer.parseInt(System.getProperty("backend.latestVersion", "7").trim());
        int sent;
        try {
            sent = Integer.parseInt(p.getOrDefault("versionNum", "").trim());
        } catch (NumberFormatException e) {
            return reply(true, "Version inconnue");
        }
        Map<String, Object> o = reply(false, "");
        o.put("shouldUpdate", latest > sent);
        o.put("linkPlayStore", "https://play.google.com/store/apps/details?id=" + p.getOrDefault("apiPackage", PACKAGE));
        return o;
    }

    /** qcmIdentif_2_android.php: email + password against the members. */
    private Map<String, Object> login(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim(), pwd = p.getOrDefault("password", "");
        if (email.isEmpty() || pwd.isEmpty()) return reply(true, "Veuillez saisir votre e-mail et votre mot de passe");
        Map<String, String> m = store.member(email);
        if (m == null || !m.get("Mot_de_Passe").equals(pwd)) return reply(true, "Email ou mot de passe incorrect");
        Map<String, Object> o = reply(false, "");
        o.put("user", Store.shown(m, LOGIN_KEYS));
        return o;
    }

    /** etudiant_savParent_json.php: links the member with e-mail "email" as a parent of E_Mail_QCM. */
    private Map<String, Object> addParent(Map<String, String> p) {
        String learner = p.getOrDefault("E_Mail_QCM", "").trim(), email = p.getOrDefault("email", "").trim();
        Map<String, String> parent = store.member(email);
        if (parent == null) return reply(true, "Aucun membre n'a l'adresse " + email);
        for (Map<String, String> r : store.rows("t_parent_eleve")) {
            if (r.get("email").equalsIgnoreCase(email) && r.get("emailApprenant").equalsIgnoreCase(learner)) return reply(true, "Ce parent figure déjà dans votre liste");
        }
        Map<String, String> me = store.member(learner);
        Map<String, String> row = new LinkedHashMap<>();
        row.put("email", parent.get("E_Mail"));
        row.put("emailApprenant", learner);
        row.put("idEtudiant", me == null ? "0" : me.get("id"));
        row.put("prenom", parent.get("Prenom"));
        row.put("nom", parent.get("Nom"));
        row.put("lienParente", p.getOrDefault("lienParente", ""));
        row.put("emailOperateur", learner);
        row.put("dateSav", "");
        store.insert("t_parent_eleve", PARENT_COLS, row);
        Map<String, Object> o = reply(false, "");
        o.put("Prenom", parent.get("Prenom"));
        o.put("Nom", parent.get("Nom"));
        return o;
    }

    /** searchEmailTelratro_json.php: all members, or those whose name or e-mail contains "value". */
    private Map<String, Object> searchMembers(Map<String, String> p) {
        String v = p.getOrDefault("value", "").trim().toLowerCase();
        List<Object> users = new ArrayList<>();
        for (Map<String, String> m : store.rows(Store.MEMBERS)) {
            String text = (m.get("Nom") + " " + m.get("Prenom") + " " + m.get("Nom") + " " + m.get("E_Mail")).toLowerCase();
            if (text.contains(v)) users.add(Store.shown(m, new ArrayList<>(m.keySet())));
        }
        Map<String, Object> o = reply(false, "");
        o.put("user", users);
        return o;
    }

    /** messageRecu_2_json.php: send (contenuMessage), a conversation (emailEditeur) or the inbox (emailDestinataire). */
    private Map<String, Object> messages(Map<String, String> p) {
        String to = p.get("emailDestinataire"), from = p.get("emailEditeur"), text = p.get("contenuMessage");
        if (to == null) return reply(true, "Destinataire absent");
        List<Map<String, String>> list = new ArrayList<>();
        if (text != null) {
            if (text.isBlank() || from == null) return reply(true, "Message vide");
            Map<String, String> m = new LinkedHashMap<>();
            m.put("emailEditeur", from);
            m.put("emailDestinataire", to);
            m.put("objetMessage", text.length() > 40 ? text.substring(0, 40) + "..." : text);
            m.put("contenuMessage", text);
            m.put("messageLu", "0");
            m.put("dateEdition", Store.now());
            m.put("typeMessage", "message");
            list.add(store.insert("t_message", MESSAGE_COLS, m));
        } else {
            for (Map<String, String> m : store.rows("t_message")) {
                boolean toMe = m.get("emailDestinataire").equalsIgnoreCase(to);
                if (from == null ? toMe : (toMe && m.get("emailEditeur").equalsIgnoreCase(from))
                        || (m.get("emailEditeur").equalsIgnoreCase(to) && m.get("emailDestinataire").equalsIgnoreCase(from))) {
                    list.add(0, m); // newest first
                    if (from != null && toMe) m.put("messageLu", "1");
                }
            }
        }
        List<Object> messages = new ArrayList<>(), authors = new ArrayList<>();
        for (Map<String, String> m : list) {
            messages.add(new LinkedHashMap<>(m));
            Map<String, String> a = store.member(m.get("emailEditeur"));
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("id", a == null ? "0" : a.get("id"));
            e.put("Nom", a == null ? m.get("emailEditeur") : a.get("Nom"));
            e.put("Prenom", a == null ? "" : a.get("Prenom"));
            authors.add(e);
        }
        Map<String, Object> o = reply(false, "");
        o.put("message", messages);
        o.put("editeur", authors);
        return o;
    }

    /** savComment_2_android.php: stores a remark. */
    private Map<String, Object> comment(Map<String, String> p) {
        String msg = p.getOrDefault("message", "").trim();
        if (msg.isEmpty()) return reply(true, "Votre remarque est vide");
        Map<String, String> row = new LinkedHashMap<>();
        row.put("email", p.getOrDefault("email", ""));
        row.put("message", msg);
        row.put("matiere", p.getOrDefault("matiere", "0"));
        row.put("chapitre", p.getOrDefault("chapitre", "0"));
        row.put("dateSav", "");
        store.insert("t_commentaire", COMMENT_COLS, row);
        return reply(false, "Merci ! Votre remarque a bien été envoyée");
    }

    /** savImgProfil_json.php: multipart userId + file part "filename", kept as telratroMembre/membre<userId>_262.png. */
    private Map<String, Object> savePhoto(Map<String, String> p) {
        String id = p.getOrDefault("userId", "").trim();
        byte[] img = fileParts.get("filename");
        if (id.isEmpty() || img == null || img.length == 0) {
            Map<String, Object> o = reply(true, "Aucune image reçue");
            o.put("imgUrl", "");
            return o;
        }
        String rel = "telratroMembre/membre" + id + "_262.png";
        store.uploads.put(rel, img);
        Map<String, Object> o = reply(false, "Photo de profil modifiée");
        o.put("imgUrl", rel);
        return o;
    }
}
