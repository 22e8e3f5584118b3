// Stand-in for the app's PHP backend (AppConfig.ROOT_LINK), which cannot be had: the rows it holds, as text under the
// app's own table and column names, loaded from data/content.tsv, and the generic table service of addData_json*.php.
package stubs.backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    static final String MEMBERS = "mazoughou_qcm_membre";
    /** Member columns that are never sent back as they are stored. */
    private static final Set<String> SECRET = Set.of("Mot_de_Passe", "encrypted_password", "salt");
    private static final Pattern ORDER = Pattern.compile("ORDER BY\\s+(\\w+)(?:\\s+(ASC|DESC))?", Pattern.CASE_INSENSITIVE);
    private static final Pattern LIMIT = Pattern.compile("LIMIT\\s+(\\d+)(?:\\s*,\\s*(\\d+))?", Pattern.CASE_INSENSITIVE);

    static final class Table {
        final List<String> cols = new ArrayList<>();
        final List<Map<String, String>> rows = new ArrayList<>();
    }

    private final Map<String, Table> tables = new HashMap<>();
    /** Uploaded files by path (telratroMembre/membre<id>_262.png); they win over the shipped ones. */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** Shipped media, served at ROOT_LINK/<path>. */
    final Path files;

    Store(Path dataDir) throws IOException {
        files = dataDir.resolve("files").toAbsolutePath().normalize();
        Table t = null;
        boolean header = false;
        for (String line : Files.readAllLines(dataDir.resolve("content.tsv"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith("== ")) {
                t = new Table();
                tables.put(line.substring(3).trim(), t);
                header = true;
                continue;
            }
            String[] v = line.split("\t", -1);
            if (header) {
                t.cols.addAll(List.of(v));
                header = false;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < t.cols.size(); i++) row.put(t.cols.get(i), i < v.length ? v[i] : "");
            t.rows.add(row);
        }
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The table, created when absent, with every given column. */
    Table table(String name, List<String> cols) {
        Table t = tables.computeIfAbsent(name, k -> new Table());
        for (String c : cols) {
            if (t.cols.contains(c)) continue;
            t.cols.add(c);
            for (Map<String, String> r : t.rows) r.put(c, "");
        }
        return t;
    }

    List<Map<String, String>> rows(String name) {
        Table t = tables.get(name);
        return t == null ? List.of() : t.rows;
    }

    /** Stores the row with the next id in idCol (and the current date when dateSav is blank). */
    Map<String, String> insert(Table t, String idCol, Map<String, String> row) {
        long max = 0;
        for (Map<String, String> r : t.rows) {
            try { max = Math.max(max, Long.parseLong(r.getOrDefault(idCol, "0").trim())); } catch (NumberFormatException ignored) { }
        }
        Map<String, String> r = new LinkedHashMap<>();
        for (String c : t.cols) r.put(c, row.getOrDefault(c, ""));
        r.put(idCol, String.valueOf(max + 1));
        String d = r.get("dateSav");
        if (d != null && (d.isBlank() || d.equals("null"))) r.put("dateSav", now());
        t.rows.add(r);
        return r;
    }

    /** The stored row for table's own columns, first column = next id. */
    Map<String, String> insert(String name, List<String> cols, Map<String, String> row) {
        return insert(table(name, cols), cols.get(0), row);
    }

    Map<String, String> member(String email) {
        for (Map<String, String> m : rows(MEMBERS)) if (m.get("E_Mail").equalsIgnoreCase(email == null ? "" : email.trim())) return m;
        return null;
    }

    /** A member row as sent back: the secret columns hold a placeholder. */
    static Map<String, Object> shown(Map<String, String> row, List<String> cols) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (String c : cols) o.put(c, SECRET.contains(c) ? "xxxxxx" : row.getOrDefault(c, ""));
        return o;
    }

    /**
     * addData_json.php (withAdd) and addData_json_2.php: applies the posted rows, then returns the rows of tblName
     * matching typeReqGet, with every column of tbl_rowLabel. Indexes count from the first posted column.
     */
    Map<String, Object> tableService(Map<String, String> p, boolean withAdd) {
        Map<String, Object> out = new LinkedHashMap<>();
        List<String> labels = list(p, "tbl_rowLabel");
        String name = p.getOrDefault("tblName", "");
        try {
            if (name.isEmpty() || labels.isEmpty()) throw new IllegalArgumentException("Requête incomplète : table ou colonnes absentes");
            int[] ix = {num(p, "labelIndex"), num(p, "idParentIndex"), num(p, "singleEntryIndex"), num(p, "dualEntryIndex")};
            Table t = table(name, labels);
            String idCol = labels.get(Math.min(num(p, "idOnLineIndex"), labels.size() - 1));
            int added = 0, updated = 0;
            for (int z = 0; withAdd && p.containsKey("typeReqAdd[" + z + "]"); z++) {
                List<String> v = new ArrayList<>();
                for (int i = 0; i < labels.size(); i++) v.add(p.getOrDefault("tbl_rowValue_add[" + z + "][" + i + "]", ""));
                List<Map<String, String>> found = select(t.rows, labels, p.getOrDefault("typeReqCheck[" + z + "]", ""), ix, v);
                if ("update".equals(p.get("typeReqAdd[" + z + "]"))) {
                    for (Map<String, String> r : found) {
                        for (int i = 0; i < labels.size(); i++) if (!labels.get(i).equals(idCol)) r.put(labels.get(i), v.get(i));
                        updated++;
                    }
                } else if (found.isEmpty()) {
                    Map<String, String> r = new LinkedHashMap<>();
                    for (int i = 0; i < labels.size(); i++) r.put(labels.get(i), v.get(i));
                    insert(t, idCol, r);
                    added++;
                }
            }
            String mode = p.getOrDefault("typeReqGet", "all");
            List<String> search = new ArrayList<>();
            if (mode.equals("ByArrayEntry")) search = list(p, "tbl_rowValue_search");
            else for (int i = 0; i < labels.size(); i++) search.add(p.getOrDefault("tbl_rowValue_search[0][" + i + "]", ""));
            List<Map<String, String>> found = select(t.rows, labels, mode, ix, search);
            Matcher m = ORDER.matcher(p.getOrDefault("reqOrder", ""));
            if (m.find() && t.cols.contains(m.group(1))) {
                String col = m.group(1);
                Comparator<Map<String, String>> cmp = (a, b) -> compare(a.get(col), b.get(col));
                found.sort("DESC".equalsIgnoreCase(m.group(2)) ? cmp.reversed() : cmp);
            }
            m = LIMIT.matcher(p.getOrDefault("reqLimit", ""));
            if (m.find()) {
                int from = m.group(2) == null ? 0 : Integer.parseInt(m.group(1));
                int count = Integer.parseInt(m.group(2) == null ? m.group(1) : m.group(2));
                found = found.subList(Math.min(from, found.size()), Math.min(from + count, found.size()));
            }
            List<Object> items = new ArrayList<>();
            for (Map<String, String> r : found) items.add(shown(r, labels));
            out.put("error_get", false);
            out.put("error_msg_get", "");
            if (withAdd) out.put("error_msg_add", added + " ligne(s) ajoutée(s), " + updated + " ligne(s) mise(s) à jour");
            out.put("item", items);
        } catch (IllegalArgumentException e) {
            out.put("error_get", true);
            out.put("error_msg_get", e.getMessage());
            if (withAdd) out.put("error_msg_add", "");
            out.put("item", List.of());
        }
        return out;
    }

    /** The rows matching a search mode (the modes of the app's DataBaseManager); v holds values by column index. */
    private static List<Map<String, String>> select(List<Map<String, String>> rows, List<String> labels, String mode, int[] ix, List<String> v) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : rows) {
            boolean ok;
            switch (mode) {
                case "all": ok = true; break;
                case "BySingleEntry": ok = eq(r, labels, v, ix[2]); break;
                case "ByDualEntry": ok = eq(r, labels, v, ix[2]) && eq(r, labels, v, ix[3]); break;
                case "ByTrialEntry": ok = eq(r, labels, v, ix[0]) && eq(r, labels, v, ix[1]) && eq(r, labels, v, ix[2]); break;
                case "ByQuardEntry": ok = eq(r, labels, v, ix[0]) && eq(r, labels, v, ix[1]) && eq(r, labels, v, ix[2]) && eq(r, labels, v, ix[3]); break;
                case "ByArrayEntry": ok = ix[2] < labels.size() && v.contains(r.getOrDefault(labels.get(ix[2]), "")); break;
                default: throw new IllegalArgumentException("Type de requête inconnu : " + mode);
            }
            if (ok) found.add(r);
        }
        return found;
    }

    private static boolean eq(Map<String, String> r, List<String> labels, List<String> v, int i) {
        return i < labels.size() && i < v.size() && v.get(i).equals(r.getOrDefault(labels.get(i), ""));
    }

    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException | NullPointerException e) {
            return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    private static int num(Map<String, String> p, String key) {
        try { return Integer.parseInt(p.getOrDefault(key, "0").trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** A PHP-style list param: name[0], name[1], ... */
    private static List<String> list(Map<String, String> p, String name) {
        List<String> l = new ArrayList<>();
        for (int i = 0; p.containsKey(name + "[" + i + "]"); i++) l.add(p.get(name + "[" + i + "]"));
        return l;
    }
}
