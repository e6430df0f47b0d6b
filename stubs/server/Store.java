/*
 * Stand-in for the app's backend, which can't be had: the in-memory data of StandInServer.
 * Every table is a list of records (field -> text), seeded from stubs/server/seed.txt and
 * changed by the write requests. See ../../../shared/PROTOCOL.md §H for the entities.
 */
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {

    /** One record: field name -> text; a missing field reads as "". */
    static class Rec extends LinkedHashMap<String, String> {
        private static final long serialVersionUID = 1L;

        String s(String k) {
            String v = super.get(k);
            return v == null ? "" : v;
        }
        Rec set(String k, Object v) {
            put(k, v == null ? "" : String.valueOf(v));
            return this;
        }
        long l(String k) {
            try { return Long.parseLong(s(k).trim()); } catch (NumberFormatException e) { return 0; }
        }
        double d(String k) {
            try { return Double.parseDouble(s(k).trim()); } catch (NumberFormatException e) { return 0; }
        }
    }

    final Map<String, List<Rec>> tables = new LinkedHashMap<>();

    List<Rec> t(String name) {
        List<Rec> l = tables.get(name);
        if (l == null) {
            l = new ArrayList<>();
            tables.put(name, l);
        }
        return l;
    }

    /** Reads the seed file: `table|field=value|...`; blank lines and lines starting with # are skipped. */
    void load(InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = r.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|", -1);
            Rec rec = new Rec();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0) rec.set(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1));
            }
            t(parts[0].trim()).add(rec);
        }
    }

    static Store seeded(String path) throws IOException {
        Store s = new Store();
        try (InputStream in = Files.newInputStream(Paths.get(path))) {
            s.load(in);
        }
        return s;
    }

    // ---- look-ups ----

    Rec find(String table, String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Rec r : t(table)) if (value.equals(r.s(field))) return r;
        return null;
    }

    List<Rec> where(String table, String field, String value) {
        List<Rec> out = new ArrayList<>();
        for (Rec r : t(table)) if (r.s(field).equals(value)) out.add(r);
        return out;
    }

    /** Next integer id of a table: highest existing + 1. */
    String nextId(String table, String field) {
        long max = 0;
        for (Rec r : t(table)) max = Math.max(max, r.l(field));
        return String.valueOf(max + 1);
    }

    Rec insert(String table, Rec r) {
        t(table).add(r);
        return r;
    }

    // ---- derived values ----

    Rec major(String id) { return find("major", "id", id); }

    String majorName(String id) {
        Rec m = major(id);
        return m == null ? "" : m.s("areast");
    }

    /** The approved teacher record of a user, or null. */
    Rec teacherOfUser(String userid) {
        for (Rec t : where("teacher", "userid", userid)) if ("1".equals(t.s("approved"))) return t;
        return null;
    }

    /** Orders in status 2-4 of a teacher. */
    int orderCount(String teacherid) {
        int n = 0;
        for (Rec o : where("order", "teacherid", teacherid)) if (paid(o)) n++;
        return n;
    }

    static boolean paid(Rec o) {
        String s = o.s("status");
        return "2".equals(s) || "3".equals(s) || "4".equals(s);
    }

    /** Average of the restaurant's comment stars, one decimal; "0" with none. */
    String commentStar(String restaurantid) {
        List<Rec> cs = where("rcomment", "restaurantid", restaurantid);
        if (cs.isEmpty()) return "0";
        double sum = 0;
        for (Rec c : cs) sum += c.d("commentstars");
        return new BigDecimal(sum / cs.size()).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }

    // ---- formats ----

    static BigDecimal money(String s) {
        try { return new BigDecimal(s.trim()); } catch (RuntimeException e) { return null; }
    }

    static String money2(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A stored money text shown with two decimals ("" stays ""). */
    static String money2(String s) {
        BigDecimal b = money(s);
        return b == null ? s : money2(b);
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static Double num(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        try { return Double.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    /** Kilometres between two points, two decimals; "" when any coordinate is unknown. */
    static String distance(String lat1, String lng1, String lat2, String lng2) {
        Double km = km(lat1, lng1, lat2, lng2);
        return km == null ? "" : new BigDecimal(km).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static Double km(String lat1, String lng1, String lat2, String lng2) {
        Double a = num(lat1), b = num(lng1), c = num(lat2), d = num(lng2);
        if (a == null || b == null || c == null || d == null) return null;
        double p1 = Math.toRadians(a), p2 = Math.toRadians(c);
        double dp = p2 - p1, dl = Math.toRadians(d - b);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
