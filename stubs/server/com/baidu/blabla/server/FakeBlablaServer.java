package com.baidu.blabla.server;

import com.baidu.blabla.server.BlablaStore.Category;
import com.baidu.blabla.server.BlablaStore.Comment;
import com.baidu.blabla.server.BlablaStore.Lemma;
import com.baidu.blabla.server.BlablaStore.Message;
import com.baidu.blabla.server.BlablaStore.Topic;
import com.baidu.blabla.server.BlablaStore.User;
import com.baidu.sapi2.shell.SapiAccountService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Local working replacement of the app's backend, for the start and the tests (not part of the app).
 * HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 answer the app's URLs by path for every host that
 * stubs/hosts maps there; the push socket server listens on 127.0.0.2:80. Data: seed.json, then what the
 * requests store. Users are known by the account (uid) of the bduss parameter (bduss header on the socket).
 * <p>
 * Each Robolectric sandbox loads its own copy of this class, so the running instance is registered as a
 * platform MBean and every copy's static methods reach that one instance.
 */
public final class FakeBlablaServer {
    /** Directory of this replacement: seed.json's package dir and the keystore, under the project dir. */
    public static final String DIR = System.getProperty("user.dir") + "/stubs/server";
    public static final String KEYSTORE = DIR + "/server.p12";
    public static final String KEYSTORE_PASSWORD = "blablatest";
    private static final String SEED = DIR + "/com/baidu/blabla/server/seed.json";
    private static final String[] PUSH_SIG = {String.class.getName(), String.class.getName(),
            String.class.getName(), String.class.getName(), String.class.getName(), String.class.getName(),
            String.class.getName()};

    /** Operations of the running instance, reachable from any class loader. */
    public interface ControlMBean {
        void shutdown();

        int push(String bduss, String target, String title, String content, String lemmaId, String url,
                 String commentId);

        int sockets();

        String[] reports(String commentId);
    }

    private final BlablaStore store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private HttpsServer https;
    private PushServer push;
    private ExecutorService pool;
    private ScheduledExecutorService timer;

    private FakeBlablaServer(String seed) {
        store = new BlablaStore(seed);
    }

    // ------------------------------------------------------------------ public entry points

    /** Starts the servers with a fresh store; does nothing if they already run (in any class loader). */
    public static void start() {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        synchronized (mbs) {
            if (mbs.isRegistered(name())) {
                return;
            }
            try {
                FakeBlablaServer s = new FakeBlablaServer(
                        new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
                s.open();
                mbs.registerMBean(new StandardMBean(s.new Control(), ControlMBean.class), name());
            } catch (Exception e) {
                throw new IllegalStateException("FakeBlablaServer failed to start", e);
            }
        }
    }

    /** Stops the servers; the next start begins again from the seed. */
    public static void stop() {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        synchronized (mbs) {
            if (mbs.isRegistered(name())) {
                invoke("shutdown", new Object[0], new String[0]);
            }
        }
    }

    /**
     * Sends a {@code push} (as the real server's operator would) to the sockets of one user (bduss) or,
     * with a null bduss, to every socket. target "0" home, "1" detail (lemmaId), "2" chat room (lemmaId),
     * "3" user centre, "4" web page (url), "5" comment (commentId). Returns the number of sockets reached.
     */
    public static int push(String bduss, String target, String title, String content, String lemmaId,
                           String url, String commentId) {
        return (Integer) invoke("push", new Object[] {bduss, target, title, content, lemmaId, url, commentId},
                PUSH_SIG);
    }

    /** Number of app sockets connected to the push server. */
    public static int sockets() {
        return (Integer) invoke("sockets", new Object[0], new String[0]);
    }

    /** The reports stored for a comment, each "type:reporter" (bduss, or "cuid ..." when signed out). */
    public static String[] reports(String commentId) {
        return (String[]) invoke("reports", new Object[] {commentId}, new String[] {String.class.getName()});
    }

    /**
     * The user id the server gives a session: the leading digits of a bduss "&lt;uid&gt;_...", else the first
     * 12 hex digits of MD5(bduss), as a number.
     */
    public static long uidOf(String bduss) {
        return BlablaStore.uidOf(bduss);
    }

    private static ObjectName name() {
        try {
            return new ObjectName("com.baidu.blabla.server:type=FakeBlablaServer");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object invoke(String op, Object[] args, String[] sig) {
        try {
            return ManagementFactory.getPlatformMBeanServer().invoke(name(), op, args, sig);
        } catch (Exception e) {
            throw new IllegalStateException("FakeBlablaServer is not running (" + op + ")", e);
        }
    }

    private class Control implements ControlMBean {
        @Override
        public void shutdown() {
            close();
            try {
                ManagementFactory.getPlatformMBeanServer().unregisterMBean(name());
            } catch (Exception ignored) {
                // already gone
            }
        }

        @Override
        public int push(String bduss, String target, String title, String content, String lemmaId,
                        String url, String commentId) {
            synchronized (store) {
                Lemma l = lemmaId == null ? null : store.lemmas.get(parseLong(lemmaId, -1));
                Map<String, Object> c = map("title", title, "content", content == null ? "" : content,
                        "target", target, "lemmaId", lemmaId, "lemmaTitle", l == null ? null : l.title,
                        "url", url, "commentId", commentId, "time", "" + now());
                return FakeBlablaServer.this.push.send(p -> bduss == null || bduss.equals(p.bduss), "push", c);
            }
        }

        @Override
        public int sockets() {
            return FakeBlablaServer.this.push.sockets();
        }

        @Override
        public String[] reports(String commentId) {
            synchronized (store) {
                for (Comment c : store.comments) {
                    if (("" + c.id).equals(commentId)) {
                        return c.reports.toArray(new String[0]);
                    }
                }
                return new String[0];
            }
        }
    }

    // ------------------------------------------------------------------ lifecycle

    private void open() throws Exception {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fake-blabla-http");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        push = new PushServer(new InetSocketAddress("127.0.0.2", 80));
        try {
            http.start();
            https.start();
            push.startAndWait();
        } catch (Exception e) {
            close();
            throw e;
        }
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "fake-blabla-heartbeat");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleAtFixedRate(push::heartbeat, 50, 50, TimeUnit.SECONDS);
    }

    private void close() {
        if (timer != null) {
            timer.shutdownNow();
        }
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        try {
            push.stop(1000);
        } catch (Exception ignored) {
            // not started
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ------------------------------------------------------------------ HTTP

    /** One request: its path, decoded parameters (query and form), raw query values and body. */
    private static final class Req {
        String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> raw = new HashMap<>();
        byte[] body;
        String contentType;
        User user;

        String p(String name) {
            String v = params.get(name);
            // The app joins its parameters unencoded, so an unset value arrives as "null".
            return v == null || v.equals("null") ? "" : v;
        }
    }

    /** An answer: status, content type and body. */
    private static final class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) {
        try {
            Req req = new Req();
            req.path = ex.getRequestURI().getRawPath();
            req.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            req.body = readAll(ex.getRequestBody());
            parse(ex.getRequestURI().getRawQuery(), req.params, req.raw);
            if (req.contentType != null && req.contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(req.body, StandardCharsets.UTF_8), req.params, new HashMap<>());
            }
            Res res;
            synchronized (store) {
                req.user = store.user(req.p("bduss"));
                res = route(req);
            }
            ex.getResponseHeaders().set("Content-Type", res.type);
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            ex.getResponseBody().write(res.body);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                byte[] b = ("{\"errorno\":500,\"errmsg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, b.length);
                ex.getResponseBody().write(b);
            } catch (Exception ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    private static void parse(String query, Map<String, String> decoded, Map<String, String> raw) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            raw.put(k, v);
            try {
                decoded.put(k, URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                decoded.put(k, v);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private Res route(Req r) throws Exception {
        switch (r.path) {
            case "/blabla/home/rec": return home();
            case "/blabla/user/newmessage": return newMessage(r);
            case "/blabla/home/search": return search(r);
            case "/blabla/home/categorydetail": return categoryDetail(r);
            case "/blabla/home/lemmadetail": return lemmaDetail(r);
            case "/blabla/user/addlemmafavo": return favourite(r, true);
            case "/blabla/user/deletelemma": return favourite(r, false);
            case "/blabla/user/lemmalist": return lemmaList(r);
            case "/operation/api/blablastarflowerrank": return flowerRank(r);
            case "/operation/api/blablastarflowervote": return flowerVote(r);
            case "/blabla/comment/commentlist": return commentList(r);
            case "/blabla/comment/commentdetail": return commentDetail(r);
            case "/blabla/comment/sendcomment": return sendComment(r);
            case "/blabla/comment/praisecomment": return praiseComment(r);
            case "/blabla/comment/sharecomment": return shareComment(r);
            case "/blabla/comment/reportcomment": return reportComment(r);
            case "/blabla/comment/deletecomment": return deleteComment(r);
            case "/blabla/comment/lemmatopiclist": return topicList(r);
            case "/blabla/comment/praiselist": return praiseList(r);
            case "/blabla/comment/mycomment": return myComments(r);
            case "/blabla/api/uploadimage": return upload(r);
            case "/blabla/mis/gettips": return tips(r);
            case "/blabla/im/useraction": return userAction(r);
            case "/blabla/im/sendmessage": return sendMessage(r);
            case "/blabla/im/getmessage": return getMessages(r);
            default: break;
        }
        Matcher m = Pattern.compile("^/client/image/(\\w+)").matcher(r.path);
        if (m.find()) {
            return m.group(1).startsWith("portrait_") ? image(m.group(1)) : pictureAlbum(m.group(1));
        }
        m = Pattern.compile("^/client/view/(\\d+)").matcher(r.path);
        if (m.find()) {
            return lemmaPage(parseLong(m.group(1), -1));
        }
        m = Pattern.compile("^/video/(\\d+)").matcher(r.path);
        if (m.find()) {
            return videoPage(parseLong(m.group(1), -1));
        }
        if (r.path.startsWith("/baike/pic/") || r.path.startsWith("/timg")
                || r.path.matches(".*\\.(jpg|jpeg|png|gif|webp)$")) {
            return image(BlablaStore.imageId(r.path));
        }
        return json(404, map("errorno", 404, "errmsg", "no such path: " + r.path));
    }

    // ------------------------------------------------------------------ answers

    private Res ok(Object data) {
        return json(200, map("errorno", 0, "data", data));
    }

    /** A refusal the app's JSON parsers read: errorno set, no data. */
    private Res refuse(int errorno, String msg) {
        return json(200, map("errorno", errorno, "errmsg", msg));
    }

    /** A refusal for the endpoints the app reads as plain strings (they only tell 2xx from errors). */
    private Res reject(int errorno, String msg) {
        return json(400, map("errorno", errorno, "errmsg", msg));
    }

    private Res json(int status, Object body) {
        return new Res(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Res html(int status, String body) {
        return new Res(status, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ home, search, categories

    private Res home() {
        List<Object> rec = new ArrayList<>();
        for (JsonElement module : store.home) {
            List<Object> items = new ArrayList<>();
            for (JsonElement item : module.getAsJsonObject().getAsJsonArray("items")) {
                if (item.isJsonPrimitive()) {
                    Lemma l = store.lemmas.get(item.getAsLong());
                    items.add(map("type", "lemma", "lemmaId", l.id, "lemmaTitle", l.title,
                            "category", l.sub.top().cname, "url", "", "count", store.discussions(l.id),
                            "imageSrc", l.cover, "summary", l.summary));
                } else {
                    JsonObject o = item.getAsJsonObject();
                    items.add(map("type", "topic", "lemmaId", 0, "lemmaTitle", BlablaStore.str(o, "title"),
                            "category", BlablaStore.str(o, "category"), "url", BlablaStore.str(o, "url"), "count", 0,
                            "imageSrc", BlablaStore.str(o, "image"), "summary", BlablaStore.str(o, "summary")));
                }
            }
            rec.add(map("type", module.getAsJsonObject().get("type").getAsInt(), "list", items));
        }
        List<Object> categories = new ArrayList<>();
        for (Category top : store.topCategories) {
            List<Object> clist = new ArrayList<>();
            for (Category sub : top.subs) {
                clist.add(map("cid", sub.cid, "cname", sub.cname));
            }
            categories.add(map("cid", top.cid, "cname", top.cname, "clist", clist));
        }
        return ok(map("rec", rec, "category", categories));
    }

    private Res search(Req r) {
        String q = r.p("title").trim().toLowerCase();
        List<Object> result = new ArrayList<>();
        for (Lemma l : store.lemmas.values()) {
            if (!q.isEmpty() && l.title.toLowerCase().contains(q)) {
                result.add(map("lemmaId", l.id, "lemmaTitle", l.title, "desc", l.summary,
                        "category", l.sub.top().cname, "imageSrc", l.cover));
            }
        }
        return ok(map("result", page(result, parseInt(r.p("pn"), 0), parseInt(r.p("rn"), 20))));
    }

    /** Lemmas of a category (a subcategory, or all of a top one); pages count from 1, as the app sends them. */
    private Res categoryDetail(Req r) {
        Category c = store.categories.get(parseInt(r.p("cid"), -1));
        if (c == null) {
            return refuse(1, "no such category");
        }
        List<Object> list = new ArrayList<>();
        for (Lemma l : store.lemmas.values()) {
            if (l.sub == c || l.sub.parent == c) {
                list.add(map("lemmaTitle", l.title, "lemmaId", l.id, "imageSrc", l.cover,
                        "messageCount", store.discussions(l.id), "info", l.info));
            }
        }
        int pn = Math.max(parseInt(r.p("pn"), 1), 1);
        return ok(map("cid", c.cid, "cname", c.cname, "list", page(list, pn - 1, parseInt(r.p("rn"), 25))));
    }

    // ------------------------------------------------------------------ lemma detail, favourites, flowers

    private Res lemmaDetail(Req r) {
        Lemma l = store.lemmas.get(parseLong(r.p("lemma_id"), -1));
        if (l == null) {
            return refuse(2, "no such lemma");
        }
        List<Object> contentList = new ArrayList<>();
        contentList.add(map("title", "", "type", 1, "content", withLists(l.header)));
        for (JsonElement b : l.blocks) {
            JsonObject block = b.getAsJsonObject();
            contentList.add(map("title", BlablaStore.str(block, "title"), "type", block.get("type").getAsInt(),
                    "content", withLists(block.getAsJsonObject("content"))));
        }
        int isFavo = r.user != null && r.user.favourites.containsKey(l.id) ? 1 : 0;
        return ok(map("lemmaTitle", l.title, "category", l.sub.top().cname, "rankName", l.rankName,
                "isFavo", isFavo, "playUrl", l.playUrl, "contentList", contentList));
    }

    /** A content block in which the lists the app sizes are never missing. */
    private static JsonObject withLists(JsonObject content) {
        JsonObject o = content.deepCopy();
        for (String key : new String[] {"list", "actorList", "paragraph", "imageList"}) {
            if (!o.has(key)) {
                o.add(key, new JsonArray());
            }
        }
        return o;
    }

    private Res favourite(Req r, boolean add) {
        if (r.user == null) {
            return refuse(1, "not logged in");
        }
        long id = parseLong(r.p("lemma_id"), -1);
        if (!store.lemmas.containsKey(id)) {
            return refuse(2, "no such lemma");
        }
        boolean changed;
        if (add) {
            changed = !r.user.favourites.containsKey(id);
            if (changed) {
                r.user.favourites.put(id, now());
            }
        } else {
            changed = r.user.favourites.remove(id) != null;
        }
        return ok(map("success", changed ? 1 : 0));
    }

    /** Every lemma has a rank answer; one without a flower rank has score 0 and rank 0. */
    private Res flowerRank(Req r) {
        Lemma l = store.lemmas.get(parseLong(r.p("lemma_id"), -1));
        if (l == null) {
            return refuse(2, "no such lemma");
        }
        String tk = "";
        if (r.user != null) {
            tk = r.user.tk.computeIfAbsent(l.id, k -> UUID.randomUUID().toString().replace("-", ""));
        }
        return ok(map("score", "" + l.weekScore, "rank", store.rank(l),
                "leftFlowers", r.user == null ? 0 : r.user.flowers, "totalScore", l.totalScore, "tk", tk));
    }

    private Res flowerVote(Req r) {
        Lemma l = store.lemmas.get(parseLong(r.p("lemma_id"), -1));
        if (l == null || l.rankName == null) {
            return refuse(4, "lemma has no flower rank");
        }
        if (r.user == null) {
            return refuse(1, "not logged in");
        }
        if (r.p("tk").isEmpty() || !r.p("tk").equals(r.user.tk.get(l.id))) {
            return refuse(5, "bad tk");
        }
        if (r.user.flowers <= 0) {
            return refuse(6, "no flowers left");
        }
        r.user.flowers--;
        l.weekScore++;
        l.totalScore++;
        return ok(map("weekScore", "" + l.weekScore, "rank", store.rank(l), "leftFlowers", r.user.flowers,
                "totalScore", l.totalScore));
    }

    /** type=1: the user's favourites, newest first; type=2: the chat rooms joined or written in. */
    private Res lemmaList(Req r) {
        if (r.user == null) {
            return refuse(1, "not logged in");
        }
        int pn = parseInt(r.p("pn"), 0);
        List<Object> list = new ArrayList<>();
        if ("2".equals(r.p("type"))) {
            List<Long> rooms = new ArrayList<>(r.user.rooms.keySet());
            Map<Long, Long> lastActive = new HashMap<>();
            for (Long id : rooms) {
                List<Message> room = store.roomMessages(id);
                lastActive.put(id, room.isEmpty() ? 0 : room.get(0).time);
            }
            rooms.sort((a, b) -> Long.compare(lastActive.get(b), lastActive.get(a)));
            for (Long id : rooms) {
                Lemma l = store.lemmas.get(id);
                List<Message> room = store.roomMessages(id);
                Message last = room.isEmpty() ? null : room.get(0);
                list.add(map("lemmaId", l.id, "lemmaTitle", l.title, "imageSrc", l.cover,
                        "messageId", last == null ? "0" : "" + last.id,
                        "message", last == null ? "" : last.contentType == 1 ? "[图片]" : last.content,
                        "time", last == null ? 0 : last.time, "unread", store.unread(r.user, id)));
            }
            return ok(map("list", page(list, pn, parseInt(r.p("rn"), 20))));
        }
        List<Long> favourites = new ArrayList<>(r.user.favourites.keySet());
        Collections.reverse(favourites);
        for (Long id : favourites) {
            Lemma l = store.lemmas.get(id);
            list.add(map("lemmaId", l.id, "lemmaTitle", l.title, "imageSrc", l.cover, "info", l.info));
        }
        return ok(map("list", page(list, pn, parseInt(r.p("rn"), 25))));
    }

    // ------------------------------------------------------------------ comments

    private Map<String, Object> comment(Comment c, User viewer, boolean withLemma) {
        Lemma l = store.lemmas.get(c.lemmaId);
        List<Object> topicList = new ArrayList<>();
        if (c.topic != null) {
            topicList.add(topic(c.topic));
        }
        return map("id", "" + c.id, "lemmaId", "" + c.lemmaId,
                "lemmaTitle", withLemma ? l.title : null, "category", withLemma ? l.sub.top().cname : null,
                "uimage", c.author.image, "uname", c.author.name, "contentType", c.pic == null ? "0" : "1",
                "content", c.content, "time", "" + c.time, "praiseCount", c.praises.size(),
                "hasPraise", viewer != null && c.praises.containsKey(viewer) ? 1 : 0, "shareCount", c.shareCount,
                "isSelf", viewer != null && viewer == c.author ? 1 : 0, "topicList", topicList,
                "praiseList", new ArrayList<>(), "picList",
                c.pic == null ? new ArrayList<>() : Collections.singletonList(c.pic));
    }

    private Map<String, Object> topic(Topic t) {
        int uses = 0;
        for (Comment c : store.comments) {
            if (!c.deleted && c.topic == t) {
                uses++;
            }
        }
        return map("topicTitle", t.title, "topicId", t.id, "useCount", "" + uses);
    }

    /** type 1 newest first, type 2 most praised first. */
    private Res commentList(Req r) {
        long lemmaId = parseLong(r.p("lemma_id"), -1);
        if (!store.lemmas.containsKey(lemmaId)) {
            return refuse(2, "no such lemma");
        }
        List<Comment> all = store.lemmaComments(lemmaId);
        all.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.id, a.id));
        if ("2".equals(r.p("type"))) {
            all.sort((a, b) -> Integer.compare(b.praises.size(), a.praises.size()));
        }
        List<Object> list = new ArrayList<>();
        for (Comment c : all) {
            list.add(comment(c, r.user, false));
        }
        return ok(map("totalCount", all.size(), "t", now(),
                "list", page(list, parseInt(r.p("pn"), 0), parseInt(r.p("rn"), 20))));
    }

    /** One comment with its praisers (newest first), paged by pn/rn. */
    private Res commentDetail(Req r) {
        Comment c = store.comment(r.p("comment_id"));
        if (c == null) {
            return refuse(3, "no such comment");
        }
        List<Object> praisers = new ArrayList<>();
        for (Map.Entry<User, Long> p : c.praises.entrySet()) {
            praisers.add(0, map("commentId", "" + c.id, "uimage", p.getKey().image, "uname", p.getKey().name,
                    "content", "", "time", p.getValue() / 1000));
        }
        Map<String, Object> model = comment(c, r.user, true);
        model.put("praiseList", page(praisers, parseInt(r.p("pn"), 0), parseInt(r.p("rn"), 42)));
        return ok(model);
    }

    private Res sendComment(Req r) {
        if (r.user == null) {
            return reject(1, "not logged in");
        }
        long lemmaId = parseLong(r.p("lemma_id"), -1);
        String content = r.p("comment");
        if (!store.lemmas.containsKey(lemmaId) || content.trim().isEmpty()) {
            return reject(2, "no such lemma or empty comment");
        }
        if (!signed(r, content)) {
            return reject(3, "bad sign");
        }
        Topic topic = store.topics.get(r.p("topic_id"));
        if (topic == null || topic.lemmaId != lemmaId) {
            topic = store.topicByTitle(lemmaId, r.p("topic_title").trim());
        }
        String pic = null;
        if (!r.p("pic_id").isEmpty()) {
            if (!store.uploads.containsKey(r.p("pic_id"))) {
                return reject(4, "no such picture");
            }
            pic = BlablaStore.IMG_BASE + r.p("pic_id") + ".jpg";
        }
        Comment c = store.addComment(lemmaId, r.user, content, topic, pic);
        return ok(map("commentId", "" + c.id));
    }

    /** sign = MD5(lemma_id_cuid_t_text), as MessageManager and CommentManager compute it. */
    private static boolean signed(Req r, String text) {
        for (String cuid : new String[] {r.raw.get("cuid"), r.p("cuid")}) {
            String expected = BlablaStore.md5(r.raw.get("lemma_id") + "_" + cuid + "_" + r.p("t") + "_" + text);
            if (expected.equalsIgnoreCase(r.p("sign"))) {
                return true;
            }
        }
        return false;
    }

    private Res praiseComment(Req r) {
        Comment c = store.comment(r.p("comment_id"));
        if (r.user == null || c == null) {
            return reject(3, "not logged in or no such comment");
        }
        if ("1".equals(r.p("type"))) {
            if (!c.praises.containsKey(r.user)) {
                c.praises.put(r.user, store.tick());
                if (c.author != r.user) {
                    Lemma l = store.lemmas.get(c.lemmaId);
                    long author = c.author.uid;
                    push.send(p -> p.bduss != null && BlablaStore.uidOf(p.bduss) == author, "praiseComment", map("uid", r.user.uid,
                            "uname", r.user.name, "uimage", r.user.image, "content", c.content,
                            "commentId", "" + c.id, "target", "5", "lemmaId", "" + c.lemmaId,
                            "lemmaTitle", l.title, "time", "" + now()));
                }
            }
        } else {
            c.praises.remove(r.user);
        }
        return ok(map("praiseCount", c.praises.size(), "hasPraise", c.praises.containsKey(r.user) ? 1 : 0));
    }

    private Res shareComment(Req r) {
        Comment c = store.comment(r.p("comment_id"));
        if (c == null) {
            return reject(3, "no such comment");
        }
        c.shareCount++;
        return ok(map("shareCount", c.shareCount));
    }

    /** type 1 advertising, 2 obscene, 3 attack, 0 other. */
    private Res reportComment(Req r) {
        Comment c = store.comment(r.p("comment_id"));
        if (c == null || !r.p("type").matches("[0-3]")) {
            return reject(3, "no such comment or report type");
        }
        c.reports.add(r.p("type") + ":" + (r.user == null ? "cuid " + r.p("cuid") : r.user.bduss));
        return ok(map("success", 1));
    }

    private Res deleteComment(Req r) {
        Comment c = store.comment(r.p("comment_id"));
        if (c == null) {
            return reject(3, "no such comment");
        }
        if (r.user == null || r.user != c.author) {
            return reject(7, "only the author may delete a comment");
        }
        c.deleted = true;
        return ok(map("success", 1));
    }

    private Res topicList(Req r) {
        long lemmaId = parseLong(r.p("lemma_id"), -1);
        List<Map<String, Object>> topics = new ArrayList<>();
        for (Topic t : store.topics.values()) {
            if (t.lemmaId == lemmaId) {
                topics.add(topic(t));
            }
        }
        topics.sort((a, b) -> Integer.compare(Integer.parseInt((String) b.get("useCount")),
                Integer.parseInt((String) a.get("useCount"))));
        return ok(map("totalCount", topics.size(),
                "list", page(new ArrayList<Object>(topics), parseInt(r.p("pn"), 0), parseInt(r.p("rn"), 20))));
    }

    /** Praises of the user's comments, newest first; viewing the first page marks them seen. */
    private Res praiseList(Req r) {
        if (r.user == null) {
            return refuse(1, "not logged in");
        }
        List<Object[]> praises = new ArrayList<>();
        for (Comment c : store.comments) {
            if (!c.deleted && c.author == r.user) {
                for (Map.Entry<User, Long> p : c.praises.entrySet()) {
                    praises.add(new Object[] {c, p.getKey(), p.getValue()});
                }
            }
        }
        praises.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
        List<Object> list = new ArrayList<>();
        for (Object[] p : praises) {
            Comment c = (Comment) p[0];
            User u = (User) p[1];
            list.add(map("commentId", "" + c.id, "uimage", u.image, "uname", u.name, "content", c.content,
                    "time", (Long) p[2] / 1000));
        }
        int pn = parseInt(r.p("pn"), 0);
        if (pn == 0) {
            r.user.praiseSeen = store.tick();
        }
        return ok(map("list", page(list, pn, parseInt(r.p("rn"), 20))));
    }

    private Res myComments(Req r) {
        if (r.user == null) {
            return refuse(1, "not logged in");
        }
        List<Object> list = new ArrayList<>();
        for (int i = store.comments.size() - 1; i >= 0; i--) {
            Comment c = store.comments.get(i);
            if (!c.deleted && c.author == r.user) {
                list.add(comment(c, r.user, true));
            }
        }
        return ok(map("totalCount", list.size(), "t", now(),
                "list", page(list, parseInt(r.p("pn"), 0), parseInt(r.p("rn"), 20))));
    }

    /** Praise count (new praises of the user's comments) and whether a joined chat room has unread messages. */
    private Res newMessage(Req r) {
        if (r.user == null) {
            return refuse(1, "not logged in");
        }
        int praises = 0;
        for (Comment c : store.comments) {
            if (!c.deleted && c.author == r.user) {
                for (Long t : c.praises.values()) {
                    if (t > r.user.praiseSeen) {
                        praises++;
                    }
                }
            }
        }
        int unread = 0;
        for (Long room : r.user.rooms.keySet()) {
            unread += store.unread(r.user, room);
        }
        return ok(map("praiseCount", praises, "hasNew", unread > 0 ? 1 : 0,
                "content", unread > 0 ? unread + "条新消息" : ""));
    }

    // ------------------------------------------------------------------ pictures

    /** Multipart upload: the part named "file" (or the first file part) is kept under a new srcid. */
    private Res upload(Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType == null ? "" : r.contentType);
        byte[] file = null;
        if (m.find()) {
            String body = new String(r.body, StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote("--" + m.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String headers = part.substring(0, split);
                if (headers.contains("name=\"file\"") || (file == null && headers.contains("filename="))) {
                    String data = part.substring(split + 4);
                    if (data.endsWith("\r\n")) {
                        data = data.substring(0, data.length() - 2);
                    }
                    file = data.getBytes(StandardCharsets.ISO_8859_1);
                }
            }
        }
        if (file == null || file.length == 0) {
            return reject(8, "no file");
        }
        String srcid = BlablaStore.md5(store.uploads.size() + ":" + new String(file, StandardCharsets.ISO_8859_1))
                .substring(0, 24);
        store.uploads.put(srcid, file);
        return ok(map("srcid", srcid));
    }

    /**
     * An uploaded picture, or the portrait set through the sign-in SDK, as it was sent; a generated one-colour
     * PNG for any other picture id.
     */
    private Res image(String id) {
        byte[] upload = id.startsWith("portrait_") ? SapiAccountService.getPortrait(id.substring(9))
                : store.uploads.get(id);
        if (upload != null) {
            boolean png = upload.length > 3 && upload[1] == 'P' && upload[2] == 'N' && upload[3] == 'G';
            return new Res(200, png ? "image/png" : "image/jpeg", upload);
        }
        byte[] h = BlablaStore.md5(id).getBytes(StandardCharsets.US_ASCII);
        int rgb = Integer.parseInt(new String(h, 0, 6, StandardCharsets.US_ASCII), 16);
        return new Res(200, "image/png", png(96, 64, rgb));
    }

    /** A w x h PNG of one colour (8-bit RGB). */
    static byte[] png(int w, int h, int rgb) {
        byte[] rows = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            rows[i++] = 0;
            for (int x = 0; x < w; x++) {
                rows[i++] = (byte) (rgb >> 16);
                rows[i++] = (byte) (rgb >> 8);
                rows[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    /** The picture album of the lemma holding this picture, positioned on it (client/image). */
    private Res pictureAlbum(String imgId) {
        Long lemmaId = store.imageLemma.get(imgId);
        if (lemmaId == null) {
            return json(404, map("errorno", 404, "errmsg", "no such picture"));
        }
        Lemma l = store.lemmas.get(lemmaId);
        int n = l.album.size();
        int pos = 0;
        List<Object> pics = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            String[] p = l.album.get(i);
            if (p[0].equals(imgId)) {
                pos = i;
            }
            pics.add(map("albumId", 1, "album", "viewImages", "imgId", p[0], "imgDesc", p[1], "pos", "" + i,
                    "sum", "" + n));
        }
        String[] prev = pos > 0 ? l.album.get(pos - 1) : new String[] {"", ""};
        String[] next = pos < n - 1 ? l.album.get(pos + 1) : new String[] {"", ""};
        return json(200, map("image", map("lemmaId", "" + l.id, "lemmaTitle", l.title, "subLemaId", 0,
                "subLemmaTitle", "", "img", imgId, "albumId", 1, "albumDesc", "viewImages",
                "imgDesc", l.album.get(pos)[1], "posOfSumNum", pos, "sumNum", n,
                "prevAlbumId", 0, "prevAlbumName", "", "prevImgId", prev[0], "prevImgDesc", prev[1],
                "nextAlbumId", 0, "nextAlbumName", "", "nextImgId", next[0], "nextImgDesc", next[1],
                "page", "1", "total", n, "pic", pics)));
    }

    // ------------------------------------------------------------------ web pages

    /** The full lemma as a web page (client/view/<id>), with the links LemmaActivity follows. */
    private Res lemmaPage(long id) {
        Lemma l = store.lemmas.containsKey(id) ? store.lemmas.get(id) : store.pages.get(id);
        if (l == null) {
            return html(404, "<html><body><p>词条不存在</p></body></html>");
        }
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(l.title)).append("</title></head><body><h1>").append(esc(l.title)).append("</h1><p>")
                .append(esc(l.summary)).append("</p><ul>");
        for (String info : l.info) {
            b.append("<li>").append(esc(info)).append("</li>");
        }
        b.append("</ul>");
        for (JsonElement e : l.blocks) {
            JsonObject block = e.getAsJsonObject();
            JsonObject content = block.getAsJsonObject("content");
            b.append("<h2>").append(esc(BlablaStore.str(block, "title"))).append("</h2>");
            switch (block.get("type").getAsInt()) {
                case 2:
                    for (JsonElement a : content.getAsJsonArray("actorList")) {
                        String to = BlablaStore.str(a.getAsJsonObject(), "lemmaId");
                        String name = esc(BlablaStore.str(a.getAsJsonObject(), "name"));
                        b.append(to == null || to.isEmpty() ? "<span>" + name + "</span> "
                                : "<a href=\"/client/view/" + to + ".htm\">" + name + "</a> ");
                    }
                    break;
                case 3:
                    for (JsonElement p : content.getAsJsonArray("paragraph")) {
                        b.append("<p>").append(esc(p.getAsString())).append("</p>");
                    }
                    break;
                case 4:
                    for (JsonElement kv : content.getAsJsonArray("list")) {
                        b.append("<div>").append(esc(BlablaStore.str(kv.getAsJsonObject(), "key"))).append("：")
                                .append(esc(BlablaStore.str(kv.getAsJsonObject(), "value"))).append("</div>");
                    }
                    break;
                case 5:
                    for (String[] p : l.album) {
                        b.append("<a href=\"/client/image/").append(p[0]).append("\"><img src=\"")
                                .append(BlablaStore.IMG_BASE).append(p[0]).append(".jpg\" alt=\"").append(esc(p[1]))
                                .append("\"></a>");
                    }
                    break;
                default:
                    break;
            }
        }
        b.append("<script>if(window.BdNaBaike){BdNaBaike.setCatalogTitleByJS('")
                .append(esc(l.title).replace("'", "\\'")).append("');}</script></body></html>");
        return html(200, b.toString());
    }

    /** The page a lemma's playUrl opens. */
    private Res videoPage(long id) {
        Lemma l = store.lemmas.get(id);
        if (l == null || l.playUrl == null) {
            return html(404, "<html><body><p>视频不存在</p></body></html>");
        }
        return html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(l.title)
                + " 视频</title></head><body><h1>" + esc(l.title) + "</h1><video controls poster=\"" + l.cover
                + "\"></video></body></html>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ chat

    private Res tips(Req r) {
        String id = r.p("lemmaId").isEmpty() ? r.p("lemma_id") : r.p("lemmaId");
        JsonObject seed = store.tips.get(parseLong(id, -1));
        if (seed == null) {
            return ok(map());
        }
        JsonObject tips = seed.deepCopy();
        String to = BlablaStore.str(seed, "toLemmaId");
        if (to != null && store.lemmas.containsKey(parseLong(to, -1))) {
            tips.addProperty("toLemmaTitle", store.lemmas.get(parseLong(to, -1)).title);
        }
        return ok(map("tips", tips));
    }

    /** type=in: the device enters the room (and a signed-in user joins it); type=out with the last read message_id. */
    private Res userAction(Req r) {
        long lemmaId = parseLong(r.p("lemma_id"), -1);
        if (!store.lemmas.containsKey(lemmaId)) {
            return reject(2, "no such lemma");
        }
        if ("in".equals(r.p("type"))) {
            store.present(lemmaId).add(r.p("cuid"));
            if (r.user != null) {
                r.user.rooms.put(lemmaId, store.lastMessageId(lemmaId));
            }
        } else if ("out".equals(r.p("type"))) {
            store.present(lemmaId).remove(r.p("cuid"));
            if (r.user != null) {
                long read = r.user.rooms.containsKey(lemmaId) ? r.user.rooms.get(lemmaId) : 0;
                r.user.rooms.put(lemmaId, Math.max(read, parseLong(r.p("message_id"), 0)));
            }
        } else {
            return reject(9, "type must be in or out");
        }
        return ok(map("online", store.present(lemmaId).size()));
    }

    private Map<String, Object> message(Message m) {
        Lemma l = store.lemmas.get(m.lemmaId);
        return map("id", "" + m.id, "uid", m.author.uid, "uname", m.author.name, "uimage", m.author.image,
                "contentType", m.contentType, "content", m.content, "image", m.image,
                "isSpecial", m.author.special != null ? 1 : 0, "specialSign", m.author.special,
                "time", "" + m.time, "lemmaId", "" + m.lemmaId, "lemmaTitle", l.title);
    }

    /** A message from a signed-in user; it goes as a "message" push to the other devices in the room. */
    private Res sendMessage(Req r) {
        if (r.user == null) {
            return reject(1, "not logged in");
        }
        long lemmaId = parseLong(r.p("lemma_id"), -1);
        String text = r.p("message");
        if (!store.lemmas.containsKey(lemmaId) || text.trim().isEmpty()) {
            return reject(2, "no such lemma or empty message");
        }
        if (!signed(r, text)) {
            return reject(3, "bad sign");
        }
        Message m = store.addMessage(lemmaId, r.user, 0, text, "");
        java.util.Set<String> inRoom = new java.util.HashSet<>(store.present(lemmaId));
        String senderCuid = r.p("cuid");
        String sender = r.user.bduss;
        push.send(p -> inRoom.contains(p.cuid) && !p.cuid.equals(senderCuid) && !sender.equals(p.bduss),
                "message", message(m));
        // ChatRoomActivity compares data.md5 with the hash of each pending text.
        return ok(map("id", "" + m.id, "md5", BlablaStore.md5(text), "time", "" + m.time));
    }

    /** 20 messages, newest first; with message_id, those older than it. */
    private Res getMessages(Req r) {
        long lemmaId = parseLong(r.p("lemma_id"), -1);
        Lemma l = store.lemmas.get(lemmaId);
        if (l == null) {
            return refuse(2, "no such lemma");
        }
        List<Message> room = store.roomMessages(lemmaId);
        long before = parseLong(r.p("message_id"), 0);
        int rn = parseInt(r.p("rn"), 20);
        List<Object> list = new ArrayList<>();
        for (Message m : room) {
            if ((before <= 0 || m.id < before) && list.size() < rn) {
                list.add(message(m));
            }
        }
        return ok(map("totalCount", "" + room.size(), "category", l.sub.top().cname, "t", now(),
                "contentList", list));
    }

    // ------------------------------------------------------------------ helpers

    private static List<Object> page(List<Object> all, int pn, int rn) {
        int from = Math.max(pn, 0) * Math.max(rn, 1);
        return from >= all.size() ? new ArrayList<>()
                : new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(rn, 1))));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
