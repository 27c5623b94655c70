package com.baidu.blabla.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In-memory data of the local test backend (stand-in for the app's server): seeded from seed.json,
 * changed by the requests the app sends. Callers hold the store's lock.
 */
final class BlablaStore {
    static final String IMG_BASE = "http://imgsrc.baidu.com/baike/pic/item/";
    /** Where a user's portrait is, as the sign-in stand-in names it. */
    static final String PORTRAIT_BASE = "http://baike.baidu.com/client/image/portrait_";

    static final class Category {
        int cid;
        String cname;
        Category parent;
        final List<Category> subs = new ArrayList<>();

        Category top() {
            return parent == null ? this : parent;
        }
    }

    static final class Lemma {
        long id;
        String title, summary, playUrl, rankName, cover;
        Category sub;
        List<String> info = new ArrayList<>();
        JsonObject header;
        JsonArray blocks;
        int weekScore, totalScore;
        /** Pictures of the type-5 blocks: {imgId, picInfo}. */
        final List<String[]> album = new ArrayList<>();
    }

    static final class User {
        String bduss, name, special, image;
        long uid;
        int flowers;
        /** Vote token per lemma, handed out by the flower rank. */
        final Map<Long, String> tk = new HashMap<>();
        /** Favourite lemma -> time added. */
        final LinkedHashMap<Long, Long> favourites = new LinkedHashMap<>();
        /** Chat rooms joined or written in -> id of the last message read. */
        final Map<Long, Long> rooms = new HashMap<>();
        /** Stamp (tick) of the last praise-list view; later praises count as new. */
        long praiseSeen;
    }

    static final class Topic {
        String id, title;
        long lemmaId;
    }

    static final class Comment {
        long id, lemmaId, time;
        User author;
        String content, pic;
        Topic topic;
        int shareCount;
        boolean deleted;
        /** Praiser -> stamp (tick). */
        final LinkedHashMap<User, Long> praises = new LinkedHashMap<>();
        final List<String> reports = new ArrayList<>();
    }

    static final class Message {
        long id, lemmaId, time;
        User author;
        int contentType;
        String content, image;
    }

    final long startTime = System.currentTimeMillis() / 1000;
    final List<Category> topCategories = new ArrayList<>();
    final Map<Integer, Category> categories = new HashMap<>();
    final LinkedHashMap<Long, Lemma> lemmas = new LinkedHashMap<>();
    /** Encyclopedia lemmas that have only a web page, no blabla lemma. */
    final Map<Long, Lemma> pages = new HashMap<>();
    /** Users by uid: a new sign-in of an account is the same user. */
    final Map<Long, User> users = new HashMap<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, Long> imageLemma = new HashMap<>();
    final Map<Long, JsonObject> tips = new HashMap<>();
    /** Chat room -> cuids of the devices inside. */
    final Map<Long, Set<String>> present = new HashMap<>();
    JsonArray home;
    int flowersPerUser;
    long nextCommentId = 1, nextMessageId = 1, nextTopicId = 1, lastTick;

    BlablaStore(String seedJson) {
        JsonObject seed = JsonParser.parseString(seedJson).getAsJsonObject();
        flowersPerUser = seed.get("flowersPerUser").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = user(o.get("bduss").getAsString());
            u.name = o.get("name").getAsString();
            u.special = str(o, "special");
        }
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            Category top = category(e.getAsJsonObject(), null);
            topCategories.add(top);
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("clist")) {
                top.subs.add(category(s.getAsJsonObject(), top));
            }
        }
        for (JsonObject o : repeat(seed.getAsJsonArray("lemmas"))) {
            addLemma(o, lemmas);
        }
        for (JsonElement e : seed.getAsJsonArray("pages")) {
            addLemma(e.getAsJsonObject(), pages);
        }
        home = expand(seed.get("home")).getAsJsonArray();
        for (JsonElement e : seed.getAsJsonArray("tips")) {
            JsonObject o = e.getAsJsonObject();
            tips.put(o.remove("lemmaId").getAsLong(), o);
        }
        for (JsonObject o : repeat(seed.getAsJsonArray("comments"))) {
            Comment c = addComment(o.get("lemmaId").getAsLong(), user(o.get("user").getAsString()),
                    o.get("content").getAsString(), topicByTitle(o.get("lemmaId").getAsLong(), str(o, "topic")),
                    o.has("pic") ? expand(o.get("pic")).getAsString() : null);
            c.time = startTime - o.get("ago").getAsLong();
            c.shareCount = o.has("shareCount") ? o.get("shareCount").getAsInt() : 0;
            if (o.has("praisedBy")) {
                for (JsonElement p : o.getAsJsonArray("praisedBy")) {
                    c.praises.put(user(p.getAsString()), (c.time + 60) * 1000);
                }
            }
        }
        for (JsonObject o : repeat(seed.getAsJsonArray("messages"))) {
            Message m = addMessage(o.get("lemmaId").getAsLong(), user(o.get("user").getAsString()),
                    o.has("contentType") ? o.get("contentType").getAsInt() : 0, o.get("content").getAsString(),
                    o.has("image") ? expand(o.get("image")).getAsString() : "");
            m.time = startTime - o.get("ago").getAsLong();
        }
    }

    private Category category(JsonObject o, Category parent) {
        Category c = new Category();
        c.cid = o.get("cid").getAsInt();
        c.cname = o.get("cname").getAsString();
        c.parent = parent;
        categories.put(c.cid, c);
        return c;
    }

    /** Entries with "repeat": N are made N times: %d becomes 1..N, id grows by i, ago shrinks by i minutes. */
    private static List<JsonObject> repeat(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("repeat")) {
                out.add(o);
                continue;
            }
            int n = o.get("repeat").getAsInt();
            for (int i = 1; i <= n; i++) {
                JsonObject copy = JsonParser.parseString(o.toString().replace("%d", "" + i)).getAsJsonObject();
                if (copy.has("id")) {
                    copy.addProperty("id", copy.get("id").getAsLong() + i);
                }
                if (copy.has("ago")) {
                    copy.addProperty("ago", copy.get("ago").getAsLong() - i * 60L);
                }
                out.add(copy);
            }
        }
        return out;
    }

    private void addLemma(JsonObject o, Map<Long, Lemma> into) {
        Lemma l = new Lemma();
        l.id = o.get("id").getAsLong();
        l.sub = categories.get(o.get("cid").getAsInt());
        l.title = o.get("title").getAsString();
        l.summary = o.get("summary").getAsString();
        for (JsonElement i : o.getAsJsonArray("info")) {
            l.info.add(i.getAsString());
        }
        l.rankName = str(o, "rankName");
        l.weekScore = o.has("weekScore") ? o.get("weekScore").getAsInt() : 0;
        l.totalScore = o.has("totalScore") ? o.get("totalScore").getAsInt() : 0;
        l.playUrl = str(o, "playUrl");
        if (o.has("header")) {
            l.header = expand(o.get("header")).getAsJsonObject();
        } else {
            // A lemma without a header in the seed gets a cover, a background and its class and facts.
            l.header = new JsonObject();
            l.header.addProperty("coverUrl", img("cover-" + l.id));
            l.header.addProperty("backgroundImg", img("bg-" + l.id));
            JsonArray list = new JsonArray();
            list.add(keyValue("类别", l.sub.top().cname + "·" + l.sub.cname));
            list.add(keyValue("信息", String.join("，", l.info)));
            l.header.add("list", list);
        }
        l.cover = l.header.get("coverUrl").getAsString();
        if (o.has("blocks")) {
            l.blocks = expand(o.get("blocks")).getAsJsonArray();
        } else {
            l.blocks = new JsonArray();
            JsonObject intro = new JsonObject();
            JsonArray paragraph = new JsonArray();
            paragraph.add(l.summary);
            intro.add("paragraph", paragraph);
            JsonObject block = new JsonObject();
            block.addProperty("type", 3);
            block.addProperty("title", "简介");
            block.add("content", intro);
            l.blocks.add(block);
        }
        for (JsonElement b : l.blocks) {
            JsonObject content = b.getAsJsonObject().getAsJsonObject("content");
            if (b.getAsJsonObject().get("type").getAsInt() == 5) {
                for (JsonElement p : content.getAsJsonArray("imageList")) {
                    String id = imageId(p.getAsJsonObject().get("pic").getAsString());
                    l.album.add(new String[] {id, str(p.getAsJsonObject(), "picInfo")});
                    imageLemma.put(id, l.id);
                }
            }
        }
        into.put(l.id, l);
    }

    private static JsonObject keyValue(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        return o;
    }

    /** Copy of a seed value in which every "img:<key>" string is the URL of that key's picture. */
    static JsonElement expand(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("img:")) {
            return new JsonPrimitive(img(e.getAsString().substring(4)));
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(expand(x));
            }
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                o.add(x.getKey(), expand(x.getValue()));
            }
            return o;
        }
        return e.deepCopy();
    }

    static String img(String key) {
        return IMG_BASE + md5(key).substring(0, 24) + ".jpg";
    }

    /** The picture id of an image URL: its last path segment without the extension. */
    static String imageId(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user id of a session: the leading digits of a bduss of the form "&lt;uid&gt;_...", else the first
     * 12 hex digits of MD5(bduss).
     */
    static long uidOf(String bduss) {
        Matcher m = Pattern.compile("^(\\d{1,18})_").matcher(bduss);
        return m.find() ? Long.parseLong(m.group(1)) : Long.parseLong(md5(bduss).substring(0, 12), 16);
    }

    /**
     * The user of a session token's account; any token the sign-in hands out is a user, and a later
     * sign-in of the same account is the same user, known from then on by its newest token.
     */
    User user(String bduss) {
        if (bduss == null || bduss.isEmpty()) {
            return null;
        }
        User u = users.get(uidOf(bduss));
        if (u == null) {
            u = new User();
            u.uid = uidOf(bduss);
            u.name = "用户" + (u.uid % 100000);
            u.image = PORTRAIT_BASE + u.uid;
            u.flowers = flowersPerUser;
            users.put(u.uid, u);
        }
        u.bduss = bduss;
        return u;
    }

    /** A stamp in milliseconds that is later than every stamp before it, to order praises and views. */
    long tick() {
        return lastTick = Math.max(System.currentTimeMillis(), lastTick + 1);
    }

    Topic topicByTitle(long lemmaId, String title) {
        if (title == null || title.isEmpty()) {
            return null;
        }
        for (Topic t : topics.values()) {
            if (t.lemmaId == lemmaId && t.title.equals(title)) {
                return t;
            }
        }
        Topic t = new Topic();
        t.id = "" + nextTopicId++;
        t.title = title;
        t.lemmaId = lemmaId;
        topics.put(t.id, t);
        return t;
    }

    Comment addComment(long lemmaId, User author, String content, Topic topic, String pic) {
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.lemmaId = lemmaId;
        c.author = author;
        c.content = content;
        c.topic = topic;
        c.pic = pic;
        c.time = System.currentTimeMillis() / 1000;
        comments.add(c);
        return c;
    }

    Comment comment(String id) {
        for (Comment c : comments) {
            if (!c.deleted && ("" + c.id).equals(id)) {
                return c;
            }
        }
        return null;
    }

    Message addMessage(long lemmaId, User author, int contentType, String content, String image) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.lemmaId = lemmaId;
        m.author = author;
        m.contentType = contentType;
        m.content = content;
        m.image = image;
        m.time = System.currentTimeMillis() / 1000;
        messages.add(m);
        // Writing in a room joins it, and the writer has read it up to the own message.
        author.rooms.put(lemmaId, m.id);
        return m;
    }

    /** Messages of a room, newest first. */
    List<Message> roomMessages(long lemmaId) {
        List<Message> out = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).lemmaId == lemmaId) {
                out.add(messages.get(i));
            }
        }
        return out;
    }

    long lastMessageId(long lemmaId) {
        List<Message> room = roomMessages(lemmaId);
        return room.isEmpty() ? 0 : room.get(0).id;
    }

    /** Messages of others in a room that the user has not read. */
    int unread(User u, long lemmaId) {
        long read = u.rooms.containsKey(lemmaId) ? u.rooms.get(lemmaId) : 0;
        int n = 0;
        for (Message m : messages) {
            if (m.lemmaId == lemmaId && m.id > read && m.author != u) {
                n++;
            }
        }
        return n;
    }

    List<Comment> lemmaComments(long lemmaId) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) {
            if (!c.deleted && c.lemmaId == lemmaId) {
                out.add(c);
            }
        }
        return out;
    }

    /** Discussion count of a lemma: its comments and chat messages. */
    int discussions(long lemmaId) {
        return lemmaComments(lemmaId).size() + roomMessages(lemmaId).size();
    }

    /** Place of a lemma on its flower rank by this week's score; 0 while it has none. */
    int rank(Lemma l) {
        if (l.weekScore == 0) {
            return 0;
        }
        int rank = 1;
        for (Lemma o : lemmas.values()) {
            if (o != l && l.rankName.equals(o.rankName) && o.weekScore > l.weekScore) {
                rank++;
            }
        }
        return rank;
    }

    Set<String> present(long lemmaId) {
        Set<String> s = present.get(lemmaId);
        if (s == null) {
            s = new HashSet<>();
            present.put(lemmaId, s);
        }
        return s;
    }
}
