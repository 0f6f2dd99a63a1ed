// Stand-in for the app's web API data: the seed (stubs/server/seed.json) plus what users send, kept in memory.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds all state of a mock web API in memory: the constructor loads a JSON seed file and indexes
 * its users, follows, messages and published tip-offs, and later changes live only in the maps and
 * lists below. Clients log in through login, which issues random hex tokens; userByToken turns a
 * token back into the stored user object, so edits made through updateUser show in every later
 * lookup. Methods that read or change the stored collections hold the store's lock, or only call
 * one that does. Lists meant for display mostly come back newest first, either by inserting at the
 * front or by sorting on fixed-width timestamp strings.
 */
public class Store {
    /**
     * The seed's user objects are put straight into users, so profile changes also alter them
     * here.
     */
    final JSONObject seed;
    /**
     * Insertion order (seed order, then sign-ups) decides which user findUser and userByOpenid
     * return when several match.
     */
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> tokens = new HashMap<String, String>();          // login token -> uid
    private final Map<String, String[]> smsSent = new HashMap<String, String[]>();     // sms token -> {mobile, code}
    private final Map<String, String> verified = new HashMap<String, String>();        // verified token -> mobile
    /**
     * uid to the ids that user follows; fans counts across all these sets.
     */
    private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
    private final Map<String, List<String>> navOrders = new HashMap<String, List<String>>();
    private final Map<String, List<String>> surveys = new HashMap<String, List<String>>();    // device id -> interests
    private final List<JSONObject> messages = new ArrayList<JSONObject>();
    private final List<JSONObject> comments = new ArrayList<JSONObject>();
    private final SecureRandom random = new SecureRandom();
    /**
     * The highest uid seen so far. If the seed's uids go up to 10042, the first sign-up is 10043;
     * if all are below 10000, it is 10001.
     */
    private int nextUid = 10000;

    /**
     * Reads the whole file as UTF-8 before parsing; read returns -1 at the end of the stream,
     * which ends the copy loop.
     */
    Store(String seedFile) throws Exception {
        InputStream in = new FileInputStream(seedFile);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        in.close();
        seed = new JSONObject(buf.toString("UTF-8"));
        for (JSONObject u : list(seed.optJSONArray("users"))) {
            users.put(u.getString("uid"), u);
            Set<String> f = new LinkedHashSet<String>();
            for (int i = 0; i < u.optJSONArray("follows").length(); i++) f.add(u.optJSONArray("follows").getString(i));
            follows.put(u.getString("uid"), f);
            // Uids must parse as integers here, or the constructor throws.
            nextUid = Math.max(nextUid, Integer.parseInt(u.getString("uid")));
        }
        messages.addAll(list(seed.optJSONArray("messages")));
        List<JSONObject> published = list(seed.getJSONObject("tipoff").optJSONArray("list"));
        // Replayed from last to first because addTipoff inserts at the front. For a seed list [A,
        // B, C], C gets msgid 1 and A gets 3, and the final order is A, B, C again. Each item is
        // copied first so its msgid is not written into the seed.
        for (int i = published.size() - 1; i >= 0; i--) addTipoff(new JSONObject(published.get(i).toString()));
    }

    /**
     * A null array gives an empty list, so a missing seed section reads as empty; entries that are
     * not objects come back as null.
     */
    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    /**
     * Linear scan that returns the first object whose key, read as a string, equals value; null
     * when there is none or the array is null.
     */
    static JSONObject find(JSONArray array, String key, String value) {
        for (JSONObject o : list(array)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    /**
     * Sixteen bytes from SecureRandom, written as two hex digits each, give a 32-character token;
     * login, SMS and verified tokens all use this format.
     */
    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** The share signature the server puts in share links and checks on app links. */
    public String sign(String type, String id) throws Exception {
        // Hashes signKey:type:id and keeps only the first 8 digest bytes, giving 16 hex
        // characters. The same type and id always get the same signature.
        byte[] d = MessageDigest.getInstance("SHA-256").digest((seed.getString("signKey") + ":" + type + ":" + id).getBytes("UTF-8"));
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 8; i++) s.append(String.format("%02x", d[i]));
        return s.toString();
    }

    /**
     * Each call adds a new token and keeps the earlier ones, so one user can hold several sessions
     * at once.
     */
    synchronized String login(String uid) {
        String token = newToken();
        tokens.put(token, uid);
        return token;
    }

    /**
     * Returns the stored user object itself, not a copy, so a caller that changes it changes the
     * store.
     */
    synchronized JSONObject userByToken(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    /**
     * One login name is matched against username, mobile and email.
     */
    synchronized JSONObject findUser(String name) {
        for (JSONObject u : users.values()) {
            if (name.equals(u.optString("username")) || name.equals(u.optString("mobile")) || name.equals(u.optString("email"))) return u;
        }
        return null;
    }

    /**
     * Third-party login lookup: both platform and openid must match.
     */
    synchronized JSONObject userByOpenid(String platform, String openid) {
        for (JSONObject u : users.values()) {
            if (platform.equals(u.optString("platform")) && openid.equals(u.optString("openid"))) return u;
        }
        return null;
    }

    /**
     * Registers the user under the next uid with an empty email and lvb 0. It also starts an empty
     * follow set, so follows and fans know the user at once.
     */
    synchronized JSONObject addUser(String username, String passwd, String mobile, String avatar, String platform, String openid) throws JSONException {
        String uid = String.valueOf(++nextUid);
        JSONObject u = new JSONObject().put("uid", uid).put("username", username).put("passwd", passwd).put("mobile", mobile)
                .put("email", "").put("avatar", avatar).put("lvb", 0).put("platform", platform).put("openid", openid);
        users.put(uid, u);
        follows.put(uid, new LinkedHashSet<String>());
        return u;
    }

    /** Sends (prints) a new six-digit code to the mobile and returns the token that names it. */
    synchronized String sendSms(String mobile) {
        // Zero-padded to six digits, so 42 becomes 000042; the range is 000000 to 999999.
        String code = String.format("%06d", random.nextInt(1000000));
        String token = newToken();
        smsSent.put(token, new String[]{mobile, code});
        System.out.println("[stub] 短信验证码 " + mobile + ": " + code);
        return token;
    }

    /** The last code sent to the mobile: what the user reads off the phone. */
    public synchronized String smsCode(String mobile) {
        String code = null;
        // Scans all pending SMS entries and keeps the last match met in the map's iteration order.
        // Codes that were already verified have been removed.
        for (String[] s : smsSent.values()) if (s[0].equals(mobile)) code = s[1];
        return code;
    }

    /**
     * Token, mobile and code must all match. On success the SMS token is used up and a second
     * token is issued, which useVerified accepts once for that mobile. A wrong code leaves the SMS
     * token in place for another try.
     */
    synchronized String verifySms(String mobile, String token, String code) {
        String[] s = smsSent.get(token);
        if (s == null || !s[0].equals(mobile) || !s[1].equals(code)) return null;
        smsSent.remove(token);
        String v = newToken();
        verified.put(v, mobile);
        return v;
    }

    /**
     * Uses up a verified token: it succeeds only if the token was issued for this mobile, and the
     * token cannot be used again.
     */
    synchronized boolean useVerified(String token, String mobile) {
        if (!mobile.equals(verified.get(token))) return false;
        verified.remove(token);
        return true;
    }

    synchronized Set<String> follows(String uid) {
        Set<String> f = follows.get(uid);
        // Returns a copy, empty for an unknown uid, so callers cannot change the stored set.
        return f == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(f);
    }

    synchronized List<String> navOrder(String owner) {
        // Null when no order was set for the owner; otherwise returns the stored list itself.
        return navOrders.get(owner);
    }

    synchronized void setNavOrder(String owner, List<String> names) {
        // Copies the names, so later changes to the caller's list do not reach the store.
        navOrders.put(owner, new ArrayList<String>(names));
    }

    public synchronized List<String> survey(String deviceid) {
        return surveys.get(deviceid);
    }

    synchronized void setSurvey(String deviceid, List<String> interests) {
        surveys.put(deviceid, new ArrayList<String>(interests));
    }

    /**
     * Posted comments are kept in posting order; articleComments later turns each one's position
     * into its id u1, u2 and so on. ptime is local time written so that text order matches time
     * order.
     */
    synchronized void addComment(String docid, JSONObject user, String comment) throws JSONException {
        comments.add(new JSONObject().put("docid", docid).put("uid", user.getString("uid")).put("username", user.getString("username"))
                .put("comment", comment).put("ptime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
    }

    /**
     * Only user-posted comments, oldest first; seed comments are not included.
     */
    public synchronized List<JSONObject> comments(String docid) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject c : comments) if (c.optString("docid").equals(docid)) l.add(c);
        return l;
    }

    /**
     * Counts unread messages to the uid, seed messages included; only chat with one specific party
     * marks messages read.
     */
    synchronized int unread(String uid) {
        int n = 0;
        for (JSONObject m : messages) if (m.optString("to").equals(uid) && !m.optBoolean("read")) n++;
        return n;
    }

    // "Me" tab pages: view logs, chats, block lists, feedback
    private final Map<String, List<JSONObject>> viewLogs = new HashMap<String, List<JSONObject>>();    // owner -> {docid, ctime}

    /** A login token for a seed user, as the login answer hands out. */
    public String meTabLogin(String uid) {
        return login(uid);
    }

    /**
     * Creates an empty log for an unknown owner on first use, so reading a log also registers the
     * owner.
     */
    private static List<JSONObject> logOf(Map<String, List<JSONObject>> logs, String owner) {
        if (!logs.containsKey(owner)) logs.put(owner, new ArrayList<JSONObject>());
        return logs.get(owner);
    }

    /** Puts the doc at the top of the owner's log, once. */
    private static void addToLog(Map<String, List<JSONObject>> logs, String owner, String docid) throws JSONException {
        List<JSONObject> log = logOf(logs, owner);
        // Walks backwards so that removing an entry does not skip the next one; afterwards the doc
        // appears only in the new top entry.
        for (int i = log.size() - 1; i >= 0; i--) if (log.get(i).getString("docid").equals(docid)) log.remove(i);
        // ctime is in whole seconds since the epoch.
        log.add(0, new JSONObject().put("docid", docid).put("ctime", System.currentTimeMillis() / 1000));
    }

    /** Records that the owner (uid:..., device:...) opened the doc. */
    public synchronized void viewed(String owner, String docid) throws JSONException {
        addToLog(viewLogs, owner, docid);
    }

    synchronized List<JSONObject> viewLog(String owner) {
        return new ArrayList<JSONObject>(logOf(viewLogs, owner));
    }

    /**
     * Drops the owner's whole log; the next read starts a new empty one.
     */
    synchronized void clearViewLog(String owner) {
        viewLogs.remove(owner);
    }

    private final Map<String, Set<String>> blocks = new HashMap<String, Set<String>>();      // uid -> uids they blocked

    /** A chat party, user or author: {uid, username, avatar}, or null. */
    synchronized JSONObject party(String uid) throws JSONException {
        JSONObject u = users.get(uid);
        if (u != null) return new JSONObject().put("uid", uid).put("username", u.getString("username")).put("avatar", u.optString("avatar"));
        JSONObject a = find(seed.optJSONArray("authors"), "uid", uid);
        return a == null ? null : new JSONObject().put("uid", uid).put("username", a.getString("name")).put("avatar", a.optString("headimgurl"));
    }

    public synchronized void block(String uid, String touid, boolean on) {
        // Creates the owner's set even when unblocking; blocking or unblocking twice changes
        // nothing, because it is a set.
        if (!blocks.containsKey(uid)) blocks.put(uid, new LinkedHashSet<String>());
        if (on) blocks.get(uid).add(touid);
        else blocks.get(uid).remove(touid);
    }

    synchronized boolean blocked(String uid, String touid) {
        return blocks.containsKey(uid) && blocks.get(uid).contains(touid);
    }

    synchronized List<String> blockList(String uid) {
        return blocks.containsKey(uid) ? new ArrayList<String>(blocks.get(uid)) : new ArrayList<String>();
    }

    /** Keeps a message from one party to another; its id is its place in the list, from 1. */
    public synchronized JSONObject sendMessage(String from, String to, String msgtype, String text, String imgurl) throws JSONException {
        JSONObject m = new JSONObject().put("from", from).put("to", to).put("msgtype", msgtype).put("text", text).put("imgurl", imgurl)
                .put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())).put("read", false);
        messages.add(m);
        return m.put("msgid", messages.size());
    }

    /** The messages between uid and other (any other when null), newest first, each with its msgid; those to uid from other are now read. */
    synchronized List<JSONObject> chat(String uid, String other) throws JSONException {
        // Walks from the newest index down and keeps messages uid sent to other and messages other
        // sent to uid; with other null, it keeps every message uid sent or received. Each kept
        // message is copied with msgid set to its index plus one, then the copies are sorted.
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JSONObject m = messages.get(i);
            boolean mine = m.optString("from").equals(uid) && (other == null || m.optString("to").equals(other));
            if (!mine && !(m.optString("to").equals(uid) && (other == null || m.optString("from").equals(other)))) continue;
            // Only opening the conversation with one party marks its incoming messages read;
            // listing everything with other null leaves read flags alone.
            if (!mine && other != null) m.put("read", true);
            l.add(new JSONObject(m.toString()).put("msgid", i + 1));
        }
        java.util.Collections.sort(l, NEWEST_FIRST);
        return l;
    }

    /**
     * Compares time strings in reverse text order, which is reverse time order for this
     * fixed-width format. Equal times fall back to the higher msgid first: two messages in the
     * same second with msgid 3 and 5 come out 5, then 3.
     */
    private static final java.util.Comparator<JSONObject> NEWEST_FIRST = new java.util.Comparator<JSONObject>() {
        public int compare(JSONObject a, JSONObject b) {
            int t = b.optString("time").compareTo(a.optString("time"));
            return t != 0 ? t : b.optInt("msgid") - a.optInt("msgid");
        }
    };

    /** The last message with each other party, newest first; parties uid has blocked are left out. */
    synchronized List<JSONObject> conversations(String uid) throws JSONException {
        Map<String, JSONObject> last = new LinkedHashMap<String, JSONObject>();
        // chat(uid, null) is already newest first, so the first message met for each party is its
        // latest, and the containsKey check skips the rest.
        for (JSONObject m : chat(uid, null)) {
            String other = m.optString("from").equals(uid) ? m.optString("to") : m.optString("to").equals(uid) ? m.optString("from") : null;
            if (other == null || last.containsKey(other) || blocked(uid, other)) continue;
            boolean unread = false;
            // isnew looks at all stored messages from that party to uid, not only the one shown:
            // any unread message makes it 1.
            for (JSONObject n : messages) unread |= n.optString("from").equals(other) && n.optString("to").equals(uid) && !n.optBoolean("read");
            last.put(other, new JSONObject(m.toString()).put("other", other).put("isnew", unread ? "1" : "0"));
        }
        return new ArrayList<JSONObject>(last.values());
    }

    private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();

    /**
     * Stores the object as passed, without copying it.
     */
    synchronized void addFeedback(JSONObject feedback) {
        feedbacks.add(feedback);
    }

    /** The feedback received, oldest first. */
    public synchronized List<JSONObject> feedbacks() {
        return new ArrayList<JSONObject>(feedbacks);
    }

    // Media: live channels (one list, each with its owner and device) and QR codes scanned (web logins, sign-ins)
    private final List<JSONObject> lives = new ArrayList<JSONObject>();
    private final Map<String, String> qrLogins = new HashMap<String, String>();        // login code -> uid
    private final Map<String, String> qrConfirmed = new HashMap<String, String>();     // login code -> uid who confirmed it
    private final Set<String> qrSignIns = new java.util.HashSet<String>();             // "code:uid"

    /** The device signature the live calls carry: MD5 of the device id and the live sign key. */
    String liveDeviceSign(String deviceid) throws Exception {
        // MD5 over the device id followed directly by the key, with no separator, written as 32
        // lowercase hex characters.
        byte[] d = MessageDigest.getInstance("MD5").digest((deviceid + seed.getString("liveSignKey")).getBytes("UTF-8"));
        StringBuilder s = new StringBuilder();
        for (byte b : d) s.append(String.format("%02x", b));
        return s.toString();
    }

    synchronized JSONObject startLive(String uid, String deviceid, String title, String cateid, String orientation) throws JSONException {
        // Channel ids are the list size plus one (ch1, ch2 and so on). Stopped channels stay in
        // the list with live set to false, so numbers are never reused.
        String id = "ch" + (lives.size() + 1);
        JSONObject live = new JSONObject().put("channelid", id).put("uid", uid).put("deviceid", deviceid).put("title", title)
                .put("cateid", cateid).put("orientation", orientation).put("upstream", "rtmp://live.news.example/push/" + id)
                .put("shareurl", "http://m.liveapp.example/live/" + id).put("live", true);
        lives.add(live);
        return live;
    }

    synchronized JSONObject unfinishedLive(String uid, String deviceid) {
        // A device can start a second channel while one is still live; this returns the earliest
        // live match.
        for (JSONObject l : lives) if (l.optBoolean("live") && l.optString("uid").equals(uid) && l.optString("deviceid").equals(deviceid)) return l;
        return null;
    }

    public synchronized JSONObject stopLive(String uid, String channelid) throws JSONException {
        // Only the owner can stop a live channel; a stopped or unknown channel gives null.
        for (JSONObject l : lives) if (l.optBoolean("live") && l.optString("uid").equals(uid) && l.optString("channelid").equals(channelid)) return l.put("live", false);
        return null;
    }

    public synchronized boolean isLive(String channelid) {
        JSONObject live = live(channelid);
        return live != null && live.optBoolean("live");
    }

    public synchronized JSONObject live(String channelid) {
        for (JSONObject l : lives) if (l.optString("channelid").equals(channelid)) return l;
        return null;
    }

    synchronized void qrLogin(String code, String uid) {
        // A later scan of the same code replaces the earlier user.
        qrLogins.put(code, uid);
    }

    /** The user whose app logged in the web session shown with this code, or null. */
    public synchronized String qrLoginUser(String code) {
        return qrLogins.get(code);
    }

    /** Confirms the web login of a code for the user who scanned it; any other code or user is refused. */
    synchronized boolean confirmQrLogin(String code, String uid) {
        if (!uid.equals(qrLogins.get(code))) return false;
        qrConfirmed.put(code, uid);
        return true;
    }

    public synchronized String qrLoginConfirmed(String code) {
        return qrConfirmed.get(code);
    }

    synchronized boolean qrSignIn(String code, String uid) {
        // Keyed as code:uid, so each user signs in once per code: true the first time, false on a
        // repeat.
        return qrSignIns.add(code + ":" + uid);
    }

    // Think-tank: orders and ratings per user (seed ratings first), and the report file
    private final List<JSONObject> thinktankOrders = new ArrayList<JSONObject>();
    /**
     * Null until first read, then filled with the seed's rating objects themselves; new ratings
     * are appended to the same list.
     */
    private List<JSONObject> thinktankComments;
    private byte[] thinktankPdf;

    /** The user's open order for the report and version, or a new unpaid one; only a payment notice would mark it paid. */
    synchronized JSONObject thinktankOrder(String uid, String reportid, String type, String payment) throws JSONException {
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        for (JSONObject o : thinktankOrders) {
            // An order is reused only for the same uid, report and version while it is still
            // unpaid; its payment method and time are then updated in place.
            if (o.getString("uid").equals(uid) && o.getString("reportid").equals(reportid) && o.getString("reporttype").equals(type) && !o.getBoolean("paid")) {
                return o.put("payment", payment).put("ptime", now);
            }
        }
        // Order ids count up from TT100001, one for each order created.
        JSONObject o = new JSONObject().put("orderid", "TT" + (100000 + thinktankOrders.size() + 1)).put("uid", uid).put("reportid", reportid)
                .put("reporttype", type).put("payment", payment).put("paid", false).put("ptime", now);
        thinktankOrders.add(o);
        return o;
    }

    /** The user's orders, newest first. */
    public synchronized List<JSONObject> thinktankOrders(String uid) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        // Inserting at the front reverses creation order; a reused order keeps the place it got
        // when created.
        for (JSONObject o : thinktankOrders) if (o.getString("uid").equals(uid)) l.add(0, o);
        return l;
    }

    synchronized boolean thinktankPaid(String uid, String reportid) throws JSONException {
        for (JSONObject o : thinktankOrders) {
            // A paid order of any version counts for the report.
            if (o.getString("uid").equals(uid) && o.getString("reportid").equals(reportid) && o.getBoolean("paid")) return true;
        }
        return false;
    }

    synchronized int thinktankPaidCount(String reportid) throws JSONException {
        int n = 0;
        // Counts paid orders, so one user who paid for two versions counts twice.
        for (JSONObject o : thinktankOrders) if (o.getString("reportid").equals(reportid) && o.getBoolean("paid")) n++;
        return n;
    }

    /** A report's ratings with their comments, newest first. */
    public synchronized List<JSONObject> thinktankComments(String reportid) {
        // Loads the seed ratings on the first call; later calls reuse the same list.
        if (thinktankComments == null) thinktankComments = list(seed.optJSONArray("thinktankComments"));
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject c : thinktankComments) if (c.optString("reportid").equals(reportid)) l.add(0, c);
        return l;
    }

    /** Keeps the user's rating of the report; false when the user has rated it already. */
    synchronized boolean addThinktankComment(String reportid, JSONObject user, int score, String comment) throws JSONException {
        // Calling thinktankComments here also loads the list before the add below. Each user can
        // rate a report once.
        for (JSONObject c : thinktankComments(reportid)) if (c.optString("uid").equals(user.getString("uid"))) return false;
        thinktankComments.add(new JSONObject().put("reportid", reportid).put("uid", user.getString("uid")).put("username", user.getString("username"))
                .put("avatar", user.optString("avatar")).put("score", String.valueOf(score)).put("comment", comment)
                .put("ctime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
        return true;
    }

    /** The report file served for every report: stubs/server/report.pdf, beside the seed. */
    synchronized byte[] thinktankPdf() throws java.io.IOException {
        // Read from disk on the first call and kept. If reading fails, the exception reaches the
        // caller and the next call tries again. The folder is the one holding the seed, taken from
        // the stub.seed property or the default path.
        if (thinktankPdf == null) {
            thinktankPdf = java.nio.file.Files.readAllBytes(new java.io.File(System.getProperty("stub.seed", "stubs/server/seed.json")).getAbsoluteFile().getParentFile().toPath().resolve("report.pdf"));
        }
        return thinktankPdf;
    }

    // tip-off: uploaded pictures, tip-offs with their praises, and reports, per user
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();        // path -> file
    private final Map<String, String> uploadOwners = new HashMap<String, String>();   // path -> uid
    private final List<JSONObject> tipoffs = new ArrayList<JSONObject>();
    private final Map<String, Set<String>> praises = new HashMap<String, Set<String>>();  // msgid -> uids
    private final List<JSONObject> reports = new ArrayList<JSONObject>();
    /**
     * These counters only grow, so upload paths and tip-off msgids are never reused, even after a
     * delete.
     */
    private int nextUpload = 0;
    private int nextTipoff = 0;

    /** Keeps an uploaded picture and returns its path, named "<width>x<height>_<n>.jpg" as the lists read it. */
    synchronized String saveUpload(String uid, byte[] file, String size) {
        // size is used as given: with 640x480 the first upload becomes /img/upload/640x480_1.jpg.
        String path = "/img/upload/" + size + "_" + (++nextUpload) + ".jpg";
        uploads.put(path, file);
        uploadOwners.put(path, uid);
        return path;
    }

    public synchronized byte[] upload(String path) {
        return uploads.get(path);
    }

    synchronized String uploadOwner(String path) {
        return uploadOwners.get(path);
    }

    synchronized void addTipoff(JSONObject tipoff) throws JSONException {
        // Puts the tip-off at the front with the next counter value; the object passed in is
        // changed, not copied.
        tipoffs.add(0, tipoff.put("msgid", String.valueOf(++nextTipoff)));
    }

    /** The user's tip-offs (everyone's for null), newest first. */
    public synchronized List<JSONObject> tipoffs(String uid) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject t : tipoffs) if (uid == null || t.optString("uid").equals(uid)) l.add(t);
        return l;
    }

    synchronized JSONObject tipoff(String msgid) {
        // Wraps the live list in a JSONArray so find can be used; null for an unknown msgid.
        return find(new JSONArray(tipoffs), "msgid", msgid);
    }

    synchronized boolean deleteTipoff(String msgid, String uid) {
        for (JSONObject t : tipoffs) {
            // Only the tip-off's own uid can delete it; removing inside the loop is fine because
            // the method returns at once.
            if (t.optString("msgid").equals(msgid) && t.optString("uid").equals(uid)) return tipoffs.remove(t);
        }
        return false;
    }

    synchronized boolean praise(String msgid, String uid) {
        // Praise needs an existing tip-off. Each uid counts once per tip-off, and a repeat returns
        // false.
        if (tipoff(msgid) == null) return false;
        if (!praises.containsKey(msgid)) praises.put(msgid, new LinkedHashSet<String>());
        return praises.get(msgid).add(uid);
    }

    synchronized int praises(String msgid) {
        return praises.containsKey(msgid) ? praises.get(msgid).size() : 0;
    }

    synchronized void addReport(JSONObject report) {
        reports.add(report);
    }

    public synchronized List<JSONObject> reports(String uid) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        // One user's reports in the order they were filed.
        for (JSONObject r : reports) if (r.optString("uid").equals(uid)) l.add(r);
        return l;
    }

    // article page, comments and photos: favourites, follows, comment praise and uploaded pictures per user
    private final Map<String, Map<String, JSONObject>> articleFavors = new HashMap<String, Map<String, JSONObject>>();   // uid -> docid -> favourite
    private final Map<String, Set<String>> articlePraises = new HashMap<String, Set<String>>();                       // comment id -> who praised
    private final Map<String, Integer> articleShares = new HashMap<String, Integer>();                                  // docid -> shares reported
    private final Map<String, Integer> articlePlays = new HashMap<String, Integer>();                                   // docid -> video plays
    private final Map<String, byte[]> articlePics = new LinkedHashMap<String, byte[]>();                                // uploaded picture name -> bytes

    synchronized void articleFavor(String uid, String docid, JSONObject favor) {
        if (!articleFavors.containsKey(uid)) articleFavors.put(uid, new LinkedHashMap<String, JSONObject>());
        // Removing first moves a doc that is favoured again to the end of the insertion order,
        // because put on an existing key keeps its old place. articleFavors reverses this order to
        // show the newest first.
        articleFavors.get(uid).remove(docid);
        articleFavors.get(uid).put(docid, favor);
    }

    synchronized boolean articleUnfavor(String uid, String docid) {
        // True only when a favourite was actually removed.
        return articleFavors.containsKey(uid) && articleFavors.get(uid).remove(docid) != null;
    }

    /** The user's favourites, newest first. */
    public synchronized List<JSONObject> articleFavors(String uid) {
        List<JSONObject> l = new ArrayList<JSONObject>(articleFavors.containsKey(uid) ? articleFavors.get(uid).values() : new ArrayList<JSONObject>());
        java.util.Collections.reverse(l);
        return l;
    }

    synchronized boolean articleFavored(String uid, String docid) {
        return articleFavors.containsKey(uid) && articleFavors.get(uid).containsKey(docid);
    }

    synchronized int articleFavorCount(String docid) {
        int n = 0;
        // Counts users: each user's map holds a doc at most once.
        for (Map<String, JSONObject> f : articleFavors.values()) if (f.containsKey(docid)) n++;
        return n;
    }

    /** The comments on a doc, newest first: the seed's, then what users posted, each with its id and praise count. */
    public synchronized List<JSONObject> articleComments(String docid) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        // Seed comments are copied unchanged. Posted comments get the id u plus their 1-based
        // place in comments, ctime from ptime, and the poster's current avatar.
        for (JSONObject c : list(seed.optJSONArray("comments"))) if (c.optString("docid").equals(docid)) l.add(new JSONObject(c.toString()));
        for (int i = 0; i < comments.size(); i++) {
            JSONObject c = comments.get(i);
            if (!c.optString("docid").equals(docid)) continue;
            JSONObject u = users.get(c.optString("uid"));
            l.add(new JSONObject(c.toString()).put("id", "u" + (i + 1)).put("ctime", c.optString("ptime")).put("avatar", u == null ? "" : u.optString("avatar")));
        }
        // Sorting on the ctime text puts the newest first. The sort is stable, so comments with
        // equal ctime keep seed comments ahead of posted ones.
        java.util.Collections.sort(l, new java.util.Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("ctime").compareTo(a.optString("ctime"));
            }
        });
        for (JSONObject c : l) {
            Set<String> who = articlePraises.get(c.optString("id"));
            // Adds the store's praises to praise_num, read as a number and 0 when absent: a seed
            // comment with 3, praised by two users, shows 5.
            c.put("praise_num", String.valueOf(c.optInt("praise_num") + (who == null ? 0 : who.size())));
        }
        return l;
    }

    /** Counts one praise per user (or device) and comment; false when it was already counted. */
    synchronized boolean articlePraise(String commentId, String who) {
        if (!articlePraises.containsKey(commentId)) articlePraises.put(commentId, new LinkedHashSet<String>());
        return articlePraises.get(commentId).add(who);
    }

    synchronized int articleShare(String docid, boolean add) {
        Integer n = articleShares.get(docid);
        // With add false this only reads the count, storing 0 for a new doc; with add true it
        // counts one more share and returns the new total.
        n = (n == null ? 0 : n) + (add ? 1 : 0);
        articleShares.put(docid, n);
        return n;
    }

    synchronized int articlePlay(String docid) {
        Integer n = articlePlays.get(docid);
        // Counts one play and returns the total, so the first play of a doc returns 1.
        articlePlays.put(docid, n == null ? 1 : n + 1);
        return articlePlays.get(docid);
    }

    /** Puts the pictures sent with the doc's latest comment on it. */
    synchronized void articleCommentImages(String docid, String imgurls) throws JSONException {
        // Searches from the end for the latest comment on the doc, whoever posted it, and replaces
        // any pictures it already had. Nothing happens when the doc has no posted comments.
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).optString("docid").equals(docid)) {
                comments.get(i).put("imgurl", imgurls);
                return;
            }
        }
    }

    synchronized String articleAddPic(byte[] data) {
        // Names are the count plus one (upload1.png, upload2.png); nothing is ever removed, so
        // names stay unique.
        String name = "upload" + (articlePics.size() + 1) + ".png";
        articlePics.put(name, data);
        return name;
    }

    synchronized byte[] articlePic(String name) {
        return articlePics.get(name);
    }

    // account: profile changes and uploaded avatars
    private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();

    synchronized void updateUser(JSONObject user, String key, String value) throws JSONException {
        // Changes the given object in place; users holds the same object, so lookups by token or
        // name see the change at once.
        user.put(key, value);
    }

    /** Keeps an uploaded avatar and returns the path it is served under. */
    synchronized String saveAvatar(String uid, byte[] png) {
        // The number counts the avatars of all users, not per user: if the third avatar stored
        // overall is for uid 10001, it becomes /avatar/10001_3.png. Earlier avatars are still
        // served.
        String path = "/avatar/" + uid + "_" + (avatars.size() + 1) + ".png";
        avatars.put(path, png);
        return path;
    }

    public synchronized byte[] avatar(String path) {
        return avatars.get(path);
    }

    // Discovery pages: follows of authors per user
    static boolean contains(JSONArray a, String value) {
        // A null array gives false; entries are compared as strings.
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(value)) return true;
        return false;
    }

    synchronized void setFollow(String uid, String id, boolean on) {
        // Creates the user's set even when unfollowing; following twice changes nothing.
        if (!follows.containsKey(uid)) follows.put(uid, new LinkedHashSet<String>());
        if (on) follows.get(uid).add(id);
        else follows.get(uid).remove(id);
    }

    synchronized int fans(String id) {
        int n = 0;
        // One for each user whose follow set holds the id, seed follows included.
        for (Set<String> f : follows.values()) if (f.contains(id)) n++;
        return n;
    }

    // Push messages and the app update
    private final Map<String, List<JSONObject>> pushes = new HashMap<String, List<JSONObject>>();   // device id -> pushes sent

    /** Pushes an article to a device: the push is logged for the device and its message body (Umeng's shape) returned. */
    public synchronized String sendPush(String deviceid, String docid) throws JSONException {
        // Logs the push at the front of the device's list with a timestamp in seconds, then builds
        // title, text and extra from the seed doc. extra's type is video only for docs flagged
        // video, otherwise doc.
        JSONObject doc = find(seed.optJSONArray("docs"), "docid", docid);
        if (!pushes.containsKey(deviceid)) pushes.put(deviceid, new ArrayList<JSONObject>());
        pushes.get(deviceid).add(0, new JSONObject().put("docid", docid).put("ctime", System.currentTimeMillis() / 1000));
        JSONObject extra = new JSONObject().put("docid", docid).put("title", doc.getString("title")).put("summary", doc.getString("summary"))
                .put("type", doc.optString("flag").equals("video") ? "video" : "doc").put("video", doc.optString("video"));
        return new JSONObject().put("title", doc.getString("title")).put("text", doc.getString("summary")).put("extra", extra).toString();
    }

    private final Map<String, JSONObject> pushStates = new HashMap<String, JSONObject>();   // device id -> Huawei push state

    synchronized void setPushState(String deviceid, JSONObject state) {
        // Replaces any earlier state stored for the device.
        pushStates.put(deviceid, state);
    }

    public synchronized JSONObject pushState(String deviceid) {
        return pushStates.get(deviceid);
    }

    synchronized List<JSONObject> pushes(String deviceid) {
        // A copy, newest first, and empty for an unknown device.
        List<JSONObject> l = pushes.get(deviceid);
        return l == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(l);
    }
}
