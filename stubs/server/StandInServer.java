/*
 * Stand-in for the app's backend, which can't be had. It answers the requests of
 * ../shared/PROTOCOL.md over MINA length-prefixed strings on 127.0.0.1 (port 1234 by default,
 * the one port both app clients use), from in-memory data seeded from stubs/server/seed.txt.
 * Text messages go to an outbox (printed and kept); push tokens are only stored.
 *
 *   mvn -q compile exec:java            (or: exec:java -Dexec.args=PORT)
 */
package server;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.prefixedstring.PrefixedStringCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class StandInServer {

    public static final int DEFAULT_PORT = 1234;
    static final String SEED = "stubs/server/seed.txt";

    private final Store store;
    private final Api api;
    private NioSocketAcceptor acceptor;

    private StandInServer(Store store) {
        this.store = store;
        this.api = new Api(store);
    }

    /** Seeds fresh data from the seed file and starts listening on 127.0.0.1:port. */
    public static StandInServer start(int port) throws IOException {
        final StandInServer s = new StandInServer(Store.seeded(SEED));
        NioSocketAcceptor a = new NioSocketAcceptor();
        a.setReuseAddress(true);
        PrefixedStringCodecFactory codec = new PrefixedStringCodecFactory(StandardCharsets.UTF_8);
        codec.setDecoderPrefixLength(4);
        codec.setEncoderPrefixLength(4);
        codec.setDecoderMaxDataLength(1024 * 1024);
        codec.setEncoderMaxDataLength(1024 * 1024);
        a.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
        a.setHandler(new IoHandlerAdapter() {
            @Override
            public void messageReceived(IoSession session, Object message) {
                session.write(s.handle(String.valueOf(message)));
            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {
                System.err.println("stand-in server: " + cause);
                session.closeNow();
            }
        });
        try {
            a.bind(new InetSocketAddress("127.0.0.1", port));
        } catch (IOException e) {
            a.dispose();
            throw e;
        }
        s.acceptor = a;
        return s;
    }

    /** Unbinds and disposes, so the same port can be started again at once. */
    public void stop() {
        NioSocketAcceptor a = acceptor;
        acceptor = null;
        if (a == null) return;
        for (IoSession session : a.getManagedSessions().values()) session.closeNow();
        a.unbind();
        a.dispose(true);
    }

    /** The SMS outbox, each entry {mobile, text, time}. */
    public synchronized List<String[]> outbox() {
        List<String[]> out = new ArrayList<>();
        for (Store.Rec r : store.t("sms")) out.add(new String[] {r.s("mobile"), r.s("text"), r.s("time")});
        return out;
    }

    /** Computes the reply to one request `Command&method&key=value&...`. */
    public synchronized String handle(String request) {
        Req q = Req.parse(request);
        try {
            return api.answer(q).xml();
        } catch (RuntimeException e) {
            System.err.println("stand-in server: " + request + " -> " + e);
            return "<root></root>";
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("stand-in server listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- request and reply

    /** A parsed request; empty, missing and "null" values all read as "". */
    static class Req {
        String cmd = "", method = "";
        final Map<String, String> params = new HashMap<>();

        static Req parse(String text) {
            Req q = new Req();
            String[] parts = (text == null ? "" : text.trim()).split("&", -1);
            q.cmd = parts[0];
            if (parts.length > 1) q.method = parts[1];
            for (int i = 2; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                String k = eq < 0 ? parts[i] : parts[i].substring(0, eq);
                String v = eq < 0 ? "" : decode(parts[i].substring(eq + 1));
                if (!q.params.containsKey(k)) q.params.put(k, v);
            }
            return q;
        }

        static String decode(String v) {
            try {
                return URLDecoder.decode(v, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return v;
            }
        }

        /** The first non-empty value among the keys ("" if none). */
        String p(String... keys) {
            for (String k : keys) {
                String v = params.get(k);
                if (v != null) {
                    v = v.trim();
                    if (!v.isEmpty() && !"null".equals(v)) return v;
                }
            }
            return "";
        }

        /** An integer param, or the default when empty or not a number. */
        int i(int dflt, String... keys) {
            try { return Integer.parseInt(p(keys)); } catch (NumberFormatException e) { return dflt; }
        }
    }

    /** A reply: rows, each a name and its fields in order. */
    static class Reply {
        final List<String> names = new ArrayList<>();
        final List<Store.Rec> rows = new ArrayList<>();

        Store.Rec row(String name) {
            Store.Rec r = new Store.Rec();
            names.add(name);
            rows.add(r);
            return r;
        }

        /** A one-row reply {name: field=value}. */
        static Reply flag(String name, String field, String value) {
            Reply r = new Reply();
            r.row(name).set(field, value);
            return r;
        }

        String xml() {
            StringBuilder sb = new StringBuilder("<root>");
            for (int i = 0; i < rows.size(); i++) {
                sb.append('<').append(names.get(i)).append('>');
                for (Map.Entry<String, String> f : rows.get(i).entrySet()) {
                    sb.append('<').append(f.getKey()).append('>').append(esc(f.getValue()))
                      .append("</").append(f.getKey()).append('>');
                }
                sb.append("</").append(names.get(i)).append('>');
            }
            return sb.append("</root>").toString();
        }

        static String esc(String s) {
            StringBuilder sb = new StringBuilder(s.length());
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '&': sb.append("&amp;"); break;
                    case '<': sb.append("&lt;"); break;
                    case '>': sb.append("&gt;"); break;
                    case '"': sb.append("&quot;"); break;
                    case '\'': sb.append("&apos;"); break;
                    default:
                        if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') sb.append(c);
                }
            }
            return sb.toString();
        }
    }
}
