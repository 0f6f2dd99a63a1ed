// Stand-in for the app's web API (friends.php / msg.php / api.php?m=..&a=.., /api/..): HTTP and HTTPS on 127.0.0.1, any host name.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the app's requests from the JSON seed held in the static store, on loopback HTTP and
 * HTTPS servers that share one daemon thread pool; start must run first, because serve and answer
 * read that store. serve merges query, form and multipart fields into one map, where get takes the
 * last value sent. It then picks a response by path: images (a generated solid-colour PNG when
 * nothing is stored), report PDFs, HTML pages, the update package, and otherwise answer's JSON,
 * keyed by the /api/ path or by m/a. A null from answer becomes a 404, and any exception becomes a
 * 500 JSON body.
 */
public class StubServer {
    static final String API = "https://api.newsapp.example/friends.php";
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;
    public static Store store;
    private static final String RUNNING = "stubs.server.running";

    /** Starts both servers once (ports from stub.http.port / stub.https.port, default 80 / 443) and returns the store. */
    public static synchronized Store start() throws Exception {
        if (http != null) {
            return store;
        }
        // Robolectric loads this class once per sandbox: a server that another sandbox's copy started holds the ports.
        Object other = System.getProperties().get(RUNNING);
        if (other instanceof Runnable) ((Runnable) other).run();
        try {
            store = new Store(System.getProperty("stub.seed", "stubs/server/seed.json"));
            char[] pass = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/server/stub.p12"));
            keys.load(in, pass);
            in.close();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            pool = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            http = HttpServer.create(new InetSocketAddress(local, Integer.getInteger("stub.http.port", 80)), 0);
            https = HttpsServer.create(new InetSocketAddress(local, Integer.getInteger("stub.https.port", 443)), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", new HttpHandler() {
                    public void handle(HttpExchange ex) throws IOException {
                        serve(ex);
                    }
                });
                s.setExecutor(pool);
                s.start();
            }
            System.getProperties().put(RUNNING, new Runnable() {
                public void run() {
                    stop();
                }
            });
            return store;
        } catch (Exception e) {
            stop();
            throw e;
        }
    }

    public static synchronized void stop() {
        if (http != null) System.getProperties().remove(RUNNING);
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        https = null;
        pool = null;
    }

    public static void main(String[] args) throws Exception {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                stop();
            }
        }));
        System.out.println("[stub] 已启动 http://127.0.0.1:" + http.getAddress().getPort() + " https://127.0.0.1:" + https.getAddress().getPort());
        Thread.currentThread().join();
    }

    static void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String pageHtml;
        String path = ex.getRequestURI().getPath();
        try {
            Map<String, List<String>> p = new LinkedHashMap<String, List<String>>();
            parse(ex.getRequestURI().getRawQuery(), p);
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(b)) > 0; ) in.write(b, 0, n);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(in.toString("UTF-8"), p);
            } else if (contentType.startsWith("multipart/form-data")) {
                parseMultipart(in.toByteArray(), contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p);
            }
            if (path.startsWith("/avatar/") && store.avatar(path) != null) {
                type = "image/png";
                body = store.avatar(path);
            } else if (path.startsWith("/img/")) {
                type = "image/png";
                body = store.upload(path) != null ? store.upload(path) : store.articlePic(path.substring(5)) != null ? store.articlePic(path.substring(5)) : png(path);
            } else if (path.startsWith("/pdf/") && thinktankFile(path) != null) {
                type = "application/pdf";
                body = thinktankFile(path);
            } else if (path.matches("/channel/\\w+\\.html")) {
                type = "text/html; charset=utf-8";
                body = channelPage(path).getBytes("UTF-8");
            } else if (path.matches("/doc/\\w+\\.html(&isndappinstalled=0)?")) {
                // The article's link as the app copies or shares it: &isndappinstalled=0 after the page's name once its info has come
                // (NewsContentBean reads a missing video as "", which the app counts as a video).
                type = "text/html; charset=utf-8";
                body = articlePage(path.substring(5, path.indexOf(".html"))).getBytes("UTF-8");
            } else if (path.matches("/witness/\\w+\\.html")) {
                type = "text/html; charset=utf-8";
                body = tipoffPage(path.substring(9, path.length() - 5)).getBytes("UTF-8");
            } else if ((pageHtml = webPage(path, get(p, "m") + "/" + get(p, "a"))) != null) {
                type = "text/html; charset=utf-8";
                body = pageHtml.getBytes("UTF-8");
            } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
                // The app update: every package name gets the one stand-in package file.
                type = "application/vnd.android.package-archive";
                body = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(System.getProperty("stub.package", "stubs/server/download.apk")));
            } else {
                Object out = answer(path.startsWith("/api/") ? path.replaceAll("/+$", "") : get(p, "m") + "/" + get(p, "a"), p);
                if (out == null) {
                    status = 404;
                    out = fail(404, "没有这个接口");
                }
                body = out.toString().getBytes("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "{\"errcode\":500,\"errmsg\":\"服务器错误\"}".getBytes("UTF-8");
        }
        System.out.println("[stub] " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static Object answer(String key, Map<String, List<String>> p) throws Exception {
        JSONObject seed = store.seed;
        JSONObject tt = seed.getJSONObject("thinktank");
        JSONObject user = store.userByToken(get(p, "token"));
        String uid = user == null ? "" : user.getString("uid");
        int page = Math.max(1, num(p, "page", 1));
        JSONArray data = new JSONArray();
        switch (key) {
            case "Adv/startup": {
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                for (JSONObject ad : Store.list(seed.optJSONArray("ads"))) {
                    if (ad.optString("expired_time").compareTo(now) > 0) data.put(ad);
                }
                return ok().put("state", "ok").put("nextreq", seed.optLong("adNextreq")).put("ads", data);
            }
            case "App/applink": {
                String type = get(p, "type"), id = get(p, "id");
                JSONObject d = null;
                if (get(p, "sign").equals(store.sign(type, id))) {
                    JSONObject doc = Store.find(seed.optJSONArray("docs"), "docid", id);
                    JSONObject author = Store.find(seed.optJSONArray("authors"), "uid", id);
                    JSONObject report = Store.find(tt.optJSONArray("reports"), "reportid", id);
                    if ((type.equals("doc") || type.equals("video")) && doc != null) {
                        d = new JSONObject().put("title", doc.getString("title")).put("url", docUrl(id))
                                .putOpt("video", doc.opt("video")).put("titleimg", doc.getJSONArray("imglist").optString(0));
                    } else if (type.equals("zone") && author != null) {
                        d = new JSONObject().put("title", author.getString("name")).put("titleimg", author.optString("headimgurl"));
                    } else if (type.equals("report") && report != null) {
                        d = new JSONObject().put("title", report.getString("title")).put("titleimg", report.optString("titleimg"));
                    }
                }
                if (d == null) return fail(1, "链接已失效");
                return ok().put("data", d.put("id", id).put("type", type));
            }
            case "App/init": {
                int unread = store.unread(uid);
                return ok().put("data", new JSONObject().put("opentab", seed.getJSONObject("init").optString("opentab"))
                        .put("notice", new JSONObject().put("pm", unread).put("me", unread))
                        .put("perm", new JSONObject().put("lvb", user == null ? 0 : user.optInt("lvb"))));
            }
            case "Zone/sidebar": {
                for (JSONObject s : Store.list(seed.optJSONArray("sidebar"))) {
                    String type = s.getString("type");
                    JSONArray list = new JSONArray();
                    for (JSONObject a : Store.list(seed.optJSONArray("authors"))) {
                        if (type.equals("user") || type.equals("subscribe") && store.follows(uid).contains(a.getString("uid"))) {
                            list.put(new JSONObject().put("uid", a.getString("uid")).put("name", a.getString("name")).put("api", ""));
                        }
                    }
                    for (int i = 0; type.equals("city") && i < seed.getJSONArray("cities").length(); i++) {
                        String city = seed.getJSONArray("cities").getString(i);
                        list.put(new JSONObject().put("uid", "").put("name", city).put("api", listApi("city") + "&cityname=" + URLEncoder.encode(city, "UTF-8")));
                    }
                    data.put(new JSONObject().put("name", s.getString("name")).put("type", type).put("selected", 0).put("list", list));
                }
                return ok().put("data", data);
            }
            case "Home/nav": {
                String city = get(p, "city").isEmpty() ? seed.getString("defaultCity") : get(p, "city");
                List<JSONObject> channels = new ArrayList<JSONObject>();
                for (JSONObject c : Store.list(seed.optJSONArray("channels"))) {
                    channels.add(new JSONObject().put("name", c.getString("type").equals("city") ? city : c.getString("name"))
                            .put("type", c.getString("type")).put("api", c.has("api") ? c.getString("api") : listApi(c.optString("cate"))).put("refresh", c.optString("refresh", "0")).put("jsbridge", 0));
                }
                final List<String> order = store.navOrder(owner(user, p));
                int fixed = Math.min(seed.optInt("navFixed"), channels.size());
                if (order != null) {
                    Collections.sort(channels.subList(fixed, channels.size()), new Comparator<JSONObject>() {
                        public int compare(JSONObject a, JSONObject b) {
                            return rank(order, a.optString("name")) - rank(order, b.optString("name"));
                        }
                    });
                }
                return ok().put("selected", 0).put("fixed", fixed).put("version", seed.optString("navVersion"))
                        .put("searchkey", seed.optJSONArray("searchkey")).put("data", new JSONArray(channels));
            }
            case "Home/navpost": {
                List<String> names = values(p, "navlist");
                if (names.isEmpty()) return fail(1, "栏目不能为空");
                store.setNavOrder(owner(user, p), names);
                return ok();
            }
            case "Home/startSurvey": {
                List<String> interests = values(p, "interest");
                if (interests.isEmpty()) return fail(1, "请选择兴趣");
                store.setSurvey(get(p, "deviceid"), interests);
                return ok();
            }
            case "Home/audioButton":
                return ok().put("data", seed.getJSONObject("audio"));
            case "Home/index": {
                String cate = get(p, "cate");
                String city = !get(p, "cityname").isEmpty() ? get(p, "cityname") : !get(p, "city").isEmpty() ? get(p, "city") : seed.getString("defaultCity");
                Set<String> follows = store.follows(uid);
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject d : Store.list(seed.optJSONArray("docs"))) {
                    String c = d.getString("cate");
                    if (cate.isEmpty() ? !c.equals("vr") && !c.equals("zhiku") && !c.equals("live") : cate.equals("city") ? city.equals(d.optString("city")) : cate.equals(c)) {
                        items.add(homeItem(d, follows));
                    }
                }
                if (cate.equals("city") && page == 1) {
                    JSONArray cities = new JSONArray();
                    for (int i = 0; i < seed.getJSONArray("cities").length(); i++) {
                        cities.put(new JSONObject().put("name", seed.getJSONArray("cities").getString(i)));
                    }
                    data.put(new JSONObject().put("flag", "citybanner").put("title", city).put("list", cities));
                }
                if (page == 1) for (JSONObject row : discoveryRows(cate, follows)) data.put(row);
                for (JSONObject item : page(items, page, seed.optInt("pageSize", 10))) data.put(item);
                return ok().put("pageversion", String.valueOf(items.size())).put("data", data);
            }
            case "Thinktank/nav": {
                for (JSONObject n : Store.list(tt.optJSONArray("nav"))) {
                    data.put(new JSONObject().put("name", n.getString("name")).put("type", n.getString("type")).put("api", n.has("cate") ? listApi(n.getString("cate")) : ""));
                }
                return ok().put("data", data);
            }
            case "Thinktank/report":
            case "Thinktank/getListBycateid": {
                String cateid = key.endsWith("report") ? "" : get(p, "cateid");
                List<JSONObject> rows = new ArrayList<JSONObject>();
                JSONArray slide = new JSONArray();
                for (JSONObject c : Store.list(tt.optJSONArray("categories"))) {
                    JSONArray list = new JSONArray();
                    for (JSONObject r : Store.list(tt.optJSONArray("reports"))) {
                        if (!r.getString("cateid").equals(c.getString("cateid"))) continue;
                        JSONObject report = new JSONObject(r.toString()).put("linkurl", "http://h5.newsapp.example/report/" + r.getString("reportid"));
                        if (cateid.isEmpty() && r.optBoolean("slide")) slide.put(report);
                        if (cateid.isEmpty() ? list.length() < 3 : c.getString("cateid").equals(cateid)) list.put(report);
                        if (!cateid.isEmpty() && list.length() == 3) {
                            rows.add(new JSONObject().put("flag", "flowlist").put("name", "").put("cateid", cateid).put("list", list));
                            list = new JSONArray();
                        }
                    }
                    if (list.length() > 0) {
                        rows.add(new JSONObject().put("flag", "flowlist").put("name", cateid.isEmpty() ? c.getString("name") : "").put("cateid", c.getString("cateid")).put("list", list));
                    }
                }
                if (page == 1 && slide.length() > 0) data.put(new JSONObject().put("flag", "reportslide").put("name", "").put("cateid", "").put("list", slide));
                for (JSONObject row : page(rows, page, tt.optInt("rowsPerPage", 3))) data.put(row);
                return ok().put("data", data);
            }
            case "Myspace/lists": {
                for (JSONObject s : Store.list(seed.optJSONArray("myspace"))) {
                    if (!s.optBoolean("login") || user != null) data.put(s);
                }
                return ok().put("data", data);
            }
            case "Comment/post": {
                if (user == null) return fail(401, "请先登录");
                if (get(p, "comment").trim().isEmpty()) return fail(1, "评论内容不能为空");
                store.addComment(get(p, "docid"), user, get(p, "comment"));
                return ok().put("errmsg", "评论成功");
            }
            case "Wallet/index":
                if (user == null) return fail(401, "请先登录");
                return ok().put("data", new JSONObject().put("docid", "wallet").put("imgstyle", 0).put("url", seed.getString("walletUrl") + "?uid=" + uid));
            case "/api/home/login": {
                String openid = get(p, "openid"), name = get(p, "username");
                JSONObject u;
                if (!openid.isEmpty()) {
                    u = store.userByOpenid(get(p, "platform"), openid);
                    if (u == null) u = store.addUser(URLDecoder.decode(name, "UTF-8"), "", "", get(p, "avatar"), get(p, "platform"), openid);
                } else {
                    u = name.isEmpty() ? null : store.findUser(name);
                    if (u == null || get(p, "passwd").isEmpty() || !u.optString("passwd").equals(get(p, "passwd"))) {
                        return result(false, 401, "用户名或密码错误");
                    }
                }
                return loggedIn(u, "登录成功");
            }
            case "/api/home/sms": {
                String mobile = get(p, "mobile");
                if (!mobile.matches("1\\d{10}") && !mobile.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return result(false, 400, "手机号码格式不正确");
                if (get(p, "smstype").equals("password") && store.findUser(mobile) == null) return result(false, 404, "该手机号未注册");
                if (get(p, "smstype").equals("mobile") && store.findUser(mobile) != null) return result(false, 409, "该手机号已注册");
                return result(true, 200, "验证码已发送").put("data", new JSONObject().put("token", store.sendSms(mobile)));
            }
            case "/api/home/verifiessms": {
                String verified = store.verifySms(get(p, "mobile"), get(p, "token"), get(p, "txt"));
                if (verified == null) return result(false, 400, "验证码错误");
                return result(true, 200, "验证成功").put("data", new JSONObject().put("token", verified));
            }
            case "/api/user/register": {
                String name = URLDecoder.decode(get(p, "username"), "UTF-8"), mobile = get(p, "mobile"), passwd = get(p, "passwd");
                if (name.isEmpty() || passwd.isEmpty() || mobile.isEmpty()) return result(false, 400, "用户名和密码不能为空");
                if (store.findUser(mobile) != null) return result(false, 409, "该手机号已注册");
                if (store.findUser(name) != null) return result(false, 409, "该用户名已被使用");
                if (!store.useVerified(get(p, "token"), mobile)) return result(false, 403, "请先验证手机号");
                return loggedIn(store.addUser(name, passwd, mobile, "", "", ""), "注册成功");
            }
            case "/api/user/state":
                if (user == null) return result(false, 401, "登录已失效，请重新登录");
                return result(true, 200, "").put("data", new JSONObject().put("uid", uid).put("username", user.getString("username"))
                        .put("mobile", user.optString("mobile")).put("avatar", user.optString("avatar")).put("token", get(p, "token")));
            case "/api/home/version":
                return result(true, 200, "").put("data", new JSONObject().put("android", seed.getJSONObject("version")));
            // "Me" tab pages
            case "Doc/viewlog":
                return meTabDocs(store.viewLog(owner(user, p)), page);
            case "Doc/cleanViewlog":
                store.clearViewLog(owner(user, p));
                return ok().put("errmsg", "清除成功");
            case "Activity/mylist2": {
                if (user == null) return fail(401, "请先登录");
                List<JSONObject> mine = new ArrayList<JSONObject>();
                for (JSONObject a : Store.list(seed.optJSONArray("activities"))) {
                    if (a.getJSONArray("users").toString().contains("\"" + uid + "\"")) mine.add(a);
                }
                return meTabDocs(mine, page);
            }
            case "SingleChat/chatList": {
                if (user == null) return fail(401, "请先登录");
                for (JSONObject m : page(store.conversations(uid), page, 10)) {
                    JSONObject other = store.party(m.getString("other"));
                    data.put(new JSONObject().put("touid", m.getString("other")).put("ctime", String.valueOf(meTabSeconds(m)))
                            .put("text", m.optString("msgtype", "text").equals("image") ? "[图片]" : m.optString("text"))
                            .put("avatar", other == null ? "" : other.optString("avatar")).put("username", other == null ? m.getString("other") : other.getString("username"))
                            .put("isnew", m.getString("isnew")).put("lastdateline", String.valueOf(meTabSeconds(m))));
                }
                return ok().put("errmsg", "ok").put("data", data);
            }
            case "SingleChat/msgList": {
                if (user == null) return fail(401, "请先登录");
                String touid = get(p, "touid");
                int before = num(p, "last_id", Integer.MAX_VALUE);
                List<JSONObject> newest = new ArrayList<JSONObject>();
                for (JSONObject m : store.chat(uid, touid)) if (m.getInt("msgid") < before && newest.size() < 10) newest.add(m);
                String last = newest.isEmpty() ? "" : String.valueOf(newest.get(newest.size() - 1).getInt("msgid"));
                Collections.reverse(newest);
                for (JSONObject m : newest) {   // a page is the newest ten, oldest first
                    JSONObject from = store.party(m.getString("from"));
                    data.put(new JSONObject().put("msgid", String.valueOf(m.getInt("msgid"))).put("ctime", meTabSeconds(m))
                            .put("msgtype", m.optString("msgtype", "text")).put("text", m.optString("text")).put("imgurl", m.optString("imgurl"))
                            .put("avatar", from == null ? "" : from.optString("avatar")).put("fromme", m.getString("from").equals(uid) ? 1 : 0));
                }
                return ok().put("data", new JSONObject().put("hisblock", store.blocked(touid, uid) ? 1 : 0).put("myblock", store.blocked(uid, touid) ? 1 : 0)
                        .put("last_id", last).put("msglist", data));
            }
            case "SingleChat/send": {
                if (user == null) return fail(401, "请先登录");
                String touid = get(p, "touid"), type = get(p, "msgtype");
                if (store.party(touid) == null) return fail(404, "没有这个用户");
                if (store.blocked(touid, uid)) return fail(403, "你已经被对方屏蔽，无法发送私信");
                if (type.equals("image") ? get(p, "imgurl").isEmpty() : get(p, "text").trim().isEmpty()) return fail(1, "信息不能为空");
                JSONObject m = store.sendMessage(uid, touid, type.equals("image") ? "image" : "text", get(p, "text"), get(p, "imgurl"));
                return ok().put("data", new JSONObject().put("msgid", String.valueOf(m.getInt("msgid"))));
            }
            case "SingleChat/block": {
                if (user == null) return fail(401, "请先登录");
                if (store.party(get(p, "touid")) == null) return fail(404, "没有这个用户");
                store.block(uid, get(p, "touid"), num(p, "isblock", 0) == 1);
                return ok().put("data", new JSONObject().put("isblock", store.blocked(uid, get(p, "touid")) ? 1 : 0));
            }
            case "SingleChat/blocklist": {
                if (user == null) return fail(401, "请先登录");
                for (String b : page(store.blockList(uid), page, 10)) {
                    JSONObject other = store.party(b);
                    data.put(new JSONObject().put("touid", b).put("username", other.getString("username")).put("avatar", other.optString("avatar")));
                }
                return ok().put("errmsg", "ok").put("data", data);
            }
            case "/api/message/getndmsg": {
                JSONObject n = Store.find(seed.optJSONArray("notices"), "id", get(p, "id"));
                if (n == null) return result(false, 404, "消息不存在");
                return result(true, 200, "").put("data", n);
            }
            case "Feedback/receive":
                if (get(p, "content").trim().isEmpty()) return fail(1, "请输入反馈内容");
                store.addFeedback(new JSONObject().put("uid", uid).put("deviceid", get(p, "deviceid")).put("devid", get(p, "devid"))
                        .put("content", get(p, "content")).put("contact", get(p, "contact")));
                return ok().put("errmsg", "感谢您的反馈");
            // Media: videos in the lists, the VR player, live shows, QR scan and QR login
            case "Home/video": {
                p.put("cate", new ArrayList<String>(Collections.singletonList("video")));
                return answer("Home/index", p);
            }
            case "Home/livenews": {
                Set<String> follows = store.follows(uid);
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject d : Store.list(seed.optJSONArray("docs"))) if (d.getString("cate").equals("live")) items.add(homeItem(d, follows));
                for (JSONObject item : page(items, page, seed.optInt("pageSize", 10))) data.put(item);
                return ok().put("data", new JSONObject().put("doclist", data));
            }
            case "LVB/tag":
                return ok().put("data", seed.optJSONArray("liveTags"));
            case "LVB/iscontinue":
            case "LVB/create":
            case "LVB/stop": {
                if (user == null) return fail(401, "请先登录");
                if (!key.equals("LVB/stop") && !get(p, "devicesign").equals(store.liveDeviceSign(get(p, "deviceid")))) return fail(403, "设备校验失败");
                JSONObject live;
                if (key.equals("LVB/create")) {
                    if (user.optInt("lvb") != 1) return fail(403, "没有直播权限");
                    if (get(p, "title").trim().isEmpty()) return fail(1, "请填写直播标题");
                    live = store.startLive(uid, get(p, "deviceid"), get(p, "title"), get(p, "cateid"), get(p, "orientation"));
                } else {
                    live = key.equals("LVB/stop") ? store.stopLive(uid, get(p, "channelid")) : store.unfinishedLive(uid, get(p, "deviceid"));
                    if (live == null) return fail(1, key.equals("LVB/stop") ? "直播不存在" : "没有未结束的直播");
                }
                return (key.equals("LVB/stop") ? ok().put("errmsg", "直播已结束") : ok()).put("data", live);
            }
            case "QR/scan": {
                // The app's own codes read https://app.newsapp.example/qr/<type>/<code>; any other link opens as a web page.
                String qr = get(p, "qrdata");
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("https://app\\.newsapp\\.example/qr/(login|act|reward)/(\\w+)").matcher(qr);
                if (m.matches()) {
                    String type = m.group(1), code = m.group(2);
                    if (user == null && !type.equals("reward")) return fail(401, "请先登录").put("data", new JSONObject());
                    JSONObject d = new JSONObject().put("type", type).put("jsbridge", 1).put("nativepay", 0);
                    if (type.equals("act")) {
                        boolean first = store.qrSignIn(code, uid);
                        return ok().put("errmsg", first ? "签到成功" : "您已签到").put("data", d.put("tpl", first ? "msg" : "msg1"));
                    }
                    if (type.equals("login")) store.qrLogin(code, uid);
                    return ok().put("data", d.put("url", "http://m.newsapp.example/qr/" + type + "?code=" + code));
                }
                if (qr.matches("https?://\\S+")) return ok().put("data", new JSONObject().put("type", "link").put("url", qr).put("menushare", 1));
                return fail(1, "无法识别的二维码");
            }
            case "User/qrdologin": {
                // The confirm page's login action: the web login of the code that this user scanned.
                if (user == null) return fail(401, "请先登录");
                String code = get(p, "qrdata").replaceFirst("^https://app\\.newsapp\\.example/qr/login/(\\w+)$", "$1");
                if (!store.confirmQrLogin(code, uid)) return fail(1, "二维码已失效");
                return ok().put("errmsg", "登录成功").put("data", new JSONObject().put("close", 1));
            }
            // Think-tank: report detail, order and pay, comments and ratings
            case "Thinktank/reportDetail": {
                JSONObject r = Store.find(tt.optJSONArray("reports"), "reportid", get(p, "reportid"));
                if (r == null) return fail(1, "报告不存在");
                String id = r.getString("reportid");
                JSONObject author = Store.find(seed.optJSONArray("authors"), "uid", seed.optString("thinktankAuthor"));
                JSONObject cate = Store.find(tt.optJSONArray("categories"), "cateid", r.getString("cateid"));
                List<JSONObject> comments = store.thinktankComments(id);
                int score = r.optInt("score");
                if (!comments.isEmpty()) {
                    int sum = 0;
                    for (JSONObject c : comments) sum += c.getInt("score");
                    score = Math.round((float) sum / comments.size());
                }
                JSONArray outlinks = new JSONArray();
                for (JSONObject d : Store.list(seed.optJSONArray("docs"))) {
                    if (page == 1 && d.getString("cate").equals("zhiku")) {
                        outlinks.put(new JSONObject().put("docid", d.getString("docid")).put("title", d.getString("title")).put("summary", d.optString("summary"))
                                .put("titleimg", d.getJSONArray("imglist").optString(0)).put("linkurl", docUrl(d.getString("docid"))).put("flag", "doc"));
                    }
                }
                boolean free = thinktankFree(r);
                JSONObject d = thinktankReport(r, uid).put("summary", seed.getJSONObject("thinktankSummaries").optString(id, r.optString("tags")))
                        .put("cateid", r.getString("cateid")).put("catename", cate == null ? "" : cate.getString("name"))
                        .put("paycount", String.valueOf(store.thinktankPaidCount(id))).put("replycount", String.valueOf(comments.size())).put("replyneed", "1")
                        .put("score", String.valueOf(score)).put("tags", r.optString("tags")).put("outlinks", outlinks)
                        .put("freetrials", free ? "" : THINKTANK_PDF + id + "_free.pdf").put("free_file_sign", free ? "" : thinktankPdfSign())
                        .put("uid", author == null ? "" : author.getString("uid")).put("nickname", author == null ? "" : author.getString("name"))
                        .put("headimgurl", author == null ? "" : author.optString("headimgurl"))
                        .put("shareurl", "http://share.news.example/app?type=report&id=" + id + "&sign=" + store.sign("report", id));
                return ok().put("data", d);
            }
            case "Thinktank/submitOrder": {
                if (user == null) return fail(1010, "请先登录");
                JSONObject r = Store.find(tt.optJSONArray("reports"), "reportid", get(p, "reportid"));
                String type = get(p, "reporttype");
                if (r == null) return fail(1, "报告不存在");
                if (thinktankFree(r)) return fail(1, "免费报告无需购买");
                if (!type.equals("basic") && !type.equals("whole")) return fail(1, "购买类型不正确");
                JSONObject order = store.thinktankOrder(uid, r.getString("reportid"), type, get(p, "payment"));
                String nonce = store.sign("nonce", order.getString("orderid") + System.nanoTime()), time = String.valueOf(System.currentTimeMillis() / 1000);
                // What WeChat pay needs to pay the order, signed by this server; no payment is ever made here, so the order stays unpaid.
                return ok().put("data", new JSONObject().put("appid", "wx-stand-in").put("partnerid", "stand-in").put("prepayid", order.getString("orderid"))
                        .put("package", "Sign=WXPay").put("noncestr", nonce).put("timestamp", time)
                        .put("sign", store.sign("wxpay", order.getString("orderid") + nonce + time)));
            }
            case "Thinktank/userOrder": {
                if (user == null) return fail(1010, "请登录后查看已购报告");
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject o : store.thinktankOrders(uid)) {
                    JSONObject r = Store.find(tt.optJSONArray("reports"), "reportid", o.getString("reportid"));
                    if (r != null) rows.add(thinktankReport(r, uid).put("ptime", o.getString("ptime")));
                }
                for (JSONObject row : page(rows, page, 10)) data.put(row);
                return ok().put("errmsg", "ok").put("data", data);
            }
            case "Thinktank/commemtList": {
                for (JSONObject c : page(store.thinktankComments(get(p, "reportid")), page, 10)) data.put(c);
                return ok().put("errmsg", "ok").put("data", data);
            }
            case "Thinktank/submitComment": {
                if (user == null) return fail(1010, "请先登录");
                String id = get(p, "reportid"), comment = get(p, "comment").trim();
                int score = num(p, "score", 0);
                if (Store.find(tt.optJSONArray("reports"), "reportid", id) == null) return fail(1, "报告不存在");
                if (score < 1 || score > 5) return fail(1, "请评星后再提交!");
                if (comment.isEmpty()) return fail(1, "请输入评价内容后再提交!");
                if (!store.addThinktankComment(id, user, score, comment)) return fail(1, "您已评价过该报告");
                return ok().put("errmsg", "评价成功");
            }
            // tip-off
            case "Witness/selectedReceivers":
            case "Witness/receiverTest": {
                String[] place = get(p, "city_for_receivers").split(",");
                String city = place[place.length - 1];
                List<JSONObject> receivers = new ArrayList<JSONObject>();
                for (JSONObject r : Store.list(seed.getJSONObject("tipoff").optJSONArray("receivers"))) {
                    int type = r.optInt("selected_type") == 2 ? 2 : !city.isEmpty() && city.equals(r.optString("city")) ? 1 : 0;
                    if (type > 0 || key.endsWith("receiverTest")) {
                        receivers.add(new JSONObject().put("uid", r.getString("uid")).put("nickname", r.getString("nickname"))
                                .put("headimgurl", r.optString("headimgurl")).put("selected_type", type));
                    }
                }
                if (key.endsWith("receiverTest")) receivers = page(receivers, page, seed.optInt("pageSize", 10));
                return ok().put("pageversion", String.valueOf(receivers.size())).put("data", new JSONArray(receivers));
            }
            case "UploadRes/pic": {
                if (user == null) return fail(401, "请先登录");
                byte[] file = get(p, "name").getBytes("ISO-8859-1");
                if (file.length == 0) return fail(1, "请选择图片");
                java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(file));
                if (image == null) return fail(1, "请上传图片");
                String url = "http://static.news.example" + store.saveUpload(uid, file, image.getWidth() + "x" + image.getHeight());
                return ok().put("data", new JSONObject().put("imgurl", url));
            }
            case "Witness/sendMsg": {
                if (user == null) return fail(401, "请先登录");
                if (get(p, "summary").trim().isEmpty()) return fail(1, "爆料内容不能为空");
                JSONArray images = new JSONArray();
                for (String url : values(p, "imglist")) {
                    if (!uid.equals(store.uploadOwner(url.replaceFirst("^https?://[^/]+", "")))) return fail(1, "图片未上传");
                    images.put(url);
                }
                JSONObject receivers = get(p, "receivers").isEmpty() ? new JSONObject() : new JSONObject(get(p, "receivers"));
                store.addTipoff(new JSONObject().put("uid", uid).put("username", user.getString("username")).put("avatar", user.optString("avatar"))
                        .put("summary", get(p, "summary").trim()).put("mobile", get(p, "mobile")).put("location", get(p, "location"))
                        .put("city_for_receivers", get(p, "city_for_receivers")).put("receivers", receivers).put("imglist", images)
                        .put("videourl", get(p, "videourl")).put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
                return ok().put("errmsg", "爆料成功");
            }
            case "Witness/index":
            case "Witness/myMsg": {
                boolean mine = key.endsWith("myMsg");
                if (mine && user == null) return fail(401, "请先登录");
                for (JSONObject t : page(store.tipoffs(mine ? uid : null), page, seed.optInt("pageSize", 10))) {
                    JSONObject info = new JSONObject(t.toString()).put("imglist_thumb", t.getJSONArray("imglist"))
                            .put("spm", "witness_" + t.getString("msgid")).put("url", tipoffUrl(t.getString("msgid")))
                            .put("praisecount", store.praises(t.getString("msgid"))).put("replystat", 1).put("status", 1);
                    if (!mine) info.remove("mobile");
                    List<JSONObject> comments = store.comments(info.getString("spm"));
                    JSONArray content = new JSONArray();
                    for (JSONObject c : comments.subList(Math.max(0, comments.size() - 2), comments.size())) {
                        content.put(new JSONObject().put("docid", c.getString("docid")).put("username", c.getString("username"))
                                .put("comment", c.getString("comment")).put("ctime", c.getString("ptime")));
                    }
                    data.put(new JSONObject().put("info", info).put("comments", new JSONObject().put("comments_total", comments.size()).put("content", content)));
                }
                return ok().put("data", data);
            }
            case "Witness/h5Content": {
                JSONObject t = store.tipoff(get(p, "id").replaceFirst("^witness_", ""));
                if (t == null) return fail(404, "爆料不存在或已删除");
                String summary = t.getString("summary");
                return ok().put("data", new JSONObject().put("docid", get(p, "id")).put("uid", t.getString("uid")).put("author", t.getString("username"))
                        .put("headimgurl", t.optString("avatar")).put("title", summary.substring(0, Math.min(30, summary.length()))).put("summary", summary)
                        .put("ptime", t.getString("ctime")).put("url", tipoffUrl(t.getString("msgid")))
                        .put("replycount", String.valueOf(store.comments(get(p, "id")).size())).put("replyneed", 1).put("replystat", 1).put("sharestat", 1));
            }
            case "Witness/praiseMsg":
                if (user == null) return fail(401, "请先登录");
                if (!store.praise(get(p, "msgid"), uid)) return fail(1, "已经撑过了");
                return ok();
            case "Witness/delMsg":
                if (user == null) return fail(401, "请先登录");
                if (!store.deleteTipoff(get(p, "msgid"), uid)) return fail(1, "删除失败");
                return ok();
            case "Witness/msgPhone":
                return ok().put("data", new JSONArray(page(Store.list(seed.getJSONObject("tipoff").optJSONArray("phones")), page, seed.optInt("pageSize", 10))));
            case "Report/index": {
                if (get(p, "reason").isEmpty()) return fail(1, "请选择举报原因");
                store.addReport(new JSONObject().put("uid", uid).put("reason", get(p, "reason")).put("explain", get(p, "explain"))
                        .put("titleimg", get(p, "titleimg")).put("source", get(p, "source")));
                return ok().put("errmsg", "举报成功");
            }
            // article page, comments, photos and the in-app web page
            case "Doc/info": {
                JSONObject doc = Store.find(seed.optJSONArray("docs"), "docid", get(p, "id"));
                if (doc == null) return fail(404, "文章不存在或已删除");
                String id = doc.getString("docid");
                store.viewed(owner(user, p), id);
                JSONObject d = homeItem(doc, store.follows(uid)).put("favored", store.articleFavored(uid, id) ? 1 : 0)
                        .put("replycount", String.valueOf(store.articleComments(id).size())).put("favorcount", String.valueOf(store.articleFavorCount(id)))
                        .put("replyneed", 1).put("replystat", 1).put("sharestat", 1).put("sharecount", String.valueOf(store.articleShare(id, false)))
                        .put("shareicon", doc.getJSONArray("imglist").optString(0)).put("flagid", doc.optString("live"));
                if (doc.has("live")) d.put("flag", "livenews2");
                return ok().put("data", d);
            }
            case "Doc/share": {
                if (Store.find(seed.optJSONArray("docs"), "docid", get(p, "id")) == null) return fail(404, "文章不存在或已删除");
                return ok().put("data", new JSONObject().put("sharecount", store.articleShare(get(p, "id"), true)));
            }
            case "LiveChat/send": {
                if (user == null) return fail(401, "请先登录");
                JSONObject doc = Store.find(seed.optJSONArray("docs"), "live", get(p, "zid"));
                if (doc == null) return fail(404, "直播不存在");
                boolean image = get(p, "msgtype").equals("image");
                String text = image ? get(p, "imgdesc") : get(p, "text");
                if (text.trim().isEmpty() && (!image || get(p, "imgurl").isEmpty())) return fail(1, "内容不能为空");
                store.addComment(doc.getString("docid"), user, text);
                if (image) store.articleCommentImages(doc.getString("docid"), get(p, "imgurl"));
                return ok().put("errmsg", "发送成功");
            }
            case "Doc/updateVideoplaynum": {
                JSONObject doc = Store.find(seed.optJSONArray("docs"), "docid", get(p, "id"));
                if (doc == null || doc.optString("video").isEmpty()) return fail(404, "视频不存在");
                return ok().put("data", new JSONObject().put("playnum", store.articlePlay(get(p, "id"))));
            }
            case "Favor/post":
            case "Favor/cancel": {
                if (user == null) return fail(401, "请先登录");
                JSONObject doc = Store.find(seed.optJSONArray("docs"), "docid", get(p, "docid"));
                if (doc == null) return fail(404, "文章不存在或已删除");
                if (key.endsWith("cancel")) {
                    return store.articleUnfavor(uid, get(p, "docid")) ? ok().put("errmsg", "已取消收藏") : fail(1, "尚未收藏");
                }
                store.articleFavor(uid, get(p, "docid"), new JSONObject().put("docid", get(p, "docid")).put("title", get(p, "title"))
                        .put("titleimg", get(p, "title_img")).put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                return ok().put("errmsg", "收藏成功");
            }
            case "Favor/lists": {
                if (user == null) return fail(401, "请先登录");
                List<JSONObject> favors = new ArrayList<JSONObject>();
                for (JSONObject f : store.articleFavors(uid)) {
                    JSONObject doc = Store.find(seed.optJSONArray("docs"), "docid", f.getString("docid"));
                    JSONObject author = Store.find(seed.optJSONArray("authors"), "uid", doc.getString("uid"));
                    favors.add(new JSONObject(f.toString()).put("id", f.getString("docid")).put("url", docUrl(f.getString("docid")))
                            .put("ptime", doc.getString("ptime")).putOpt("video", doc.opt("video")).put("uid", doc.getString("uid"))
                            .put("nickname", author.getString("name")).put("headimgurl", author.optString("headimgurl")).put("replyneed", 1).put("replystat", 1));
                }
                return ok().put("errmsg", "ok").put("data", new JSONArray(page(favors, page, seed.optInt("pageSize", 10))));
            }
            case "Comment/latest": {
                if (Store.find(seed.optJSONArray("docs"), "docid", get(p, "docid")) == null) return fail(404, "文章不存在或已删除");
                for (JSONObject c : page(store.articleComments(get(p, "docid")), page, seed.optInt("pageSize", 10))) data.put(c);
                return ok().put("errmsg", "ok").put("data", data);
            }
            case "Comment/praise": {
                String who = user != null ? "uid:" + uid : "device:" + get(p, "deviceid");
                boolean found = false;
                for (JSONObject c : store.articleComments(get(p, "docid"))) found |= c.optString("id").equals(get(p, "id"));
                if (!found) return fail(404, "评论不存在");
                return store.articlePraise(get(p, "id"), who) ? ok().put("errmsg", "点赞成功") : fail(1, "已经赞过了");
            }
            case "album/detail": {
                JSONObject doc = Store.find(seed.optJSONArray("docs"), "docid", get(p, "id"));
                if (doc == null) return fail(404, "图集不存在");
                JSONArray imgs = new JSONArray();
                for (int i = 0; i < doc.getJSONArray("imglist").length(); i++) {
                    imgs.put(new JSONObject().put("id", doc.getString("docid") + "-" + (i + 1)).put("url", doc.getJSONArray("imglist").getString(i)).put("note", doc.getString("summary")));
                }
                return new JSONObject().put("id", doc.getString("docid")).put("title", doc.getString("title")).put("summary", doc.getString("summary"))
                        .put("commentnum", String.valueOf(store.articleComments(doc.getString("docid")).size())).put("imgsum", String.valueOf(imgs.length()))
                        .put("title_img", doc.getJSONArray("imglist").optString(0)).put("publish_time", doc.getString("ptime")).put("imglist", imgs);
            }
            // account: forgot and reset password, change mobile, profile
            case "/api/home/verifypwdsms": {
                JSONObject u = store.findUser(get(p, "mobile"));
                if (u == null || store.verifySms(get(p, "mobile"), get(p, "token"), get(p, "txt")) == null) return result(false, 400, "验证码错误");
                if (get(p, "passwd").length() < 6) return result(false, 400, "密码长度太短");
                store.updateUser(u, "passwd", get(p, "passwd"));
                return result(true, 0, "密码已重置");
            }
            case "/api/home/verifymobilesms": {
                if (user == null) return result(false, 401, "登录已失效，请重新登录");
                if (store.findUser(get(p, "mobile")) != null) return result(false, 409, "该手机号已注册");
                if (store.verifySms(get(p, "mobile"), get(p, "smstoken"), get(p, "txt")) == null) return result(false, 400, "验证码错误");
                store.updateUser(user, "mobile", get(p, "mobile"));
                return result(true, 0, "手机号已绑定");
            }
            case "/api/user/modify": {
                if (user == null) return result(false, 401, "登录已失效，请重新登录");
                if (p.containsKey("passwd")) {
                    if (!user.optString("passwd").equals(get(p, "origpwd"))) return result(false, 403, "原密码错误");
                    if (get(p, "passwd").length() < 6) return result(false, 400, "密码长度太短");
                    store.updateUser(user, "passwd", get(p, "passwd"));
                }
                if (p.containsKey("avatar")) {
                    byte[] png = get(p, "avatar").getBytes("ISO-8859-1");
                    if (png.length == 0) return result(false, 400, "头像不能为空");
                    store.updateUser(user, "avatar", "http://static.news.example" + store.saveAvatar(uid, png));
                }
                return result(true, 200, "修改成功").put("data", new JSONObject().put("uid", uid).put("username", user.getString("username"))
                        .put("mobile", user.optString("mobile")).put("avatar", user.optString("avatar")));
            }
            // Discovery pages: author zone, community, topics, city, search, follows
            case "Zone/spaceinfo": {
                JSONObject author = Store.find(seed.optJSONArray("authors"), "uid", get(p, "uid"));
                if (author == null) return fail(1, "没有这个作者");
                String id = author.getString("uid");
                JSONObject zone = seed.getJSONObject("zones").optJSONObject(id);
                int docnum = 0, praisecount = 0;
                for (JSONObject d : Store.list(seed.optJSONArray("docs"))) {
                    if (!d.getString("uid").equals(id)) continue;
                    docnum++;
                    for (JSONObject c : store.articleComments(d.getString("docid"))) praisecount += c.optInt("praise_num");
                }
                JSONObject head = new JSONObject().put("uid", id).put("nickname", author.getString("name")).put("headimgurl", author.optString("headimgurl"))
                        .put("profile", zone == null ? "" : zone.optString("profile")).put("verify_flag", zone == null ? "" : zone.optString("verify_flag"))
                        .put("followed", store.follows(uid).contains(id) ? 1 : 0).put("docnum", docnum)
                        .put("pvcount", String.valueOf(store.fans(id))).put("praisecount", String.valueOf(praisecount))
                        .put("url", "http://share.news.example/app?type=zone&id=" + id + "&sign=" + store.sign("zone", id));
                JSONArray nav = new JSONArray().put(new JSONObject().put("name", "文章").put("type", "home").put("api", API + "?m=Zone&a=docs&uid=" + id).put("refresh", "0").put("jsbridge", 0));
                return ok().put("data", new JSONObject().put("shareicon", author.optString("headimgurl")).put("selected", 0).put("author", head).put("nav", nav));
            }
            case "Zone/docs": {
                Set<String> follows = store.follows(uid);
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject d : Store.list(seed.optJSONArray("docs"))) if (d.getString("uid").equals(get(p, "uid"))) items.add(homeItem(d, follows));
                for (JSONObject item : page(items, page, seed.optInt("pageSize", 10))) data.put(item);
                return ok().put("pageversion", String.valueOf(items.size())).put("data", data);
            }
            case "Zone/index": {
                for (JSONObject c : Store.list(seed.optJSONArray("communities"))) data.put(new JSONObject().put("cateid", c.getString("cateid")).put("name", c.getString("name")));
                return ok().put("data", data);
            }
            case "Zone/group": {
                Set<String> follows = store.follows(uid);
                JSONObject group = Store.find(seed.optJSONArray("communities"), "cateid", get(p, "cid"));
                List<JSONObject> users = new ArrayList<JSONObject>();
                for (JSONObject a : Store.list(seed.optJSONArray("authors"))) {
                    String id = a.getString("uid");
                    if (get(p, "cid").equals("0") ? follows.contains(id) : group != null && Store.contains(group.optJSONArray("authors"), id)) users.add(zoneUser(a, follows));
                }
                return ok().put("data", new JSONObject().put("users", new JSONArray(page(users, page, Math.max(1, num(p, "row", 20))))));
            }
            case "Zone/recommendUser": {
                List<JSONObject> users = new ArrayList<JSONObject>();
                for (JSONObject a : Store.list(seed.optJSONArray("authors"))) users.add(zoneUser(a, store.follows(uid)));
                int rows = Math.max(1, num(p, "rows", 6)), pages = Math.max(1, (users.size() + rows - 1) / rows);
                return ok().put("data", new JSONArray(page(users, (page - 1) % pages + 1, rows)));
            }
            case "Tag/tagList": {
                Set<String> follows = store.follows(uid);
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject t : Store.list(seed.optJSONArray("topics"))) {
                    JSONArray docs = new JSONArray();
                    for (int i = 0; i < t.getJSONArray("docs").length() && docs.length() < 2; i++) {
                        docs.put(homeItem(Store.find(seed.optJSONArray("docs"), "docid", t.getJSONArray("docs").getString(i)), follows));
                    }
                    rows.add(new JSONObject().put("size", String.valueOf(t.getJSONArray("docs").length())).put("docs", docs)
                            .put("tag", new JSONObject().put("cateid", t.getString("cateid")).put("name", t.getString("name")).put("titleimg", t.optString("titleimg"))));
                }
                return ok().put("data", new JSONArray(page(rows, page, seed.optInt("pageSize", 10))));
            }
            case "Tag/detail": {
                JSONObject t = Store.find(seed.optJSONArray("topics"), "cateid", get(p, "id"));
                if (t == null) return fail(1, "没有这个专题");
                Set<String> follows = store.follows(uid);
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (int i = 0; i < t.getJSONArray("docs").length(); i++) {
                    items.add(homeItem(Store.find(seed.optJSONArray("docs"), "docid", t.getJSONArray("docs").getString(i)), follows));
                }
                String id = t.getString("cateid");
                JSONObject topic = new JSONObject().put("id", id).put("name", t.getString("name")).put("title", t.getString("name"))
                        .put("titleimg", t.optString("titleimg")).put("summary", t.optString("summary"))
                        .put("shareurl", "http://share.news.example/app?type=cate&id=" + id + "&sign=" + store.sign("cate", id));
                return ok().put("data", new JSONObject().put("topic", topic).put("list", new JSONArray(page(items, page, Math.max(1, num(p, "row", 20))))));
            }
            case "Doc/search":
            case "Zone/search": {
                String word = get(p, "keyword").trim();
                Set<String> follows = store.follows(uid);
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject d : Store.list(key.startsWith("Doc") && !word.isEmpty() ? seed.optJSONArray("docs") : null)) {
                    if (d.getString("title").contains(word) || d.optString("summary").contains(word)) found.add(homeItem(d, follows));
                }
                for (JSONObject a : Store.list(key.startsWith("Zone") && !word.isEmpty() ? seed.optJSONArray("authors") : null)) {
                    if (a.getString("name").contains(word)) found.add(zoneUser(a, follows));
                }
                return ok().put("data", new JSONArray(page(found, page, Math.max(1, num(p, "row", 20)))));
            }
            case "Subscribe/lists":
            case "Subscribe/index": {
                if (user == null) return fail(401, "请先登录").put("data", data);
                Set<String> follows = store.follows(uid);
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject d : Store.list(seed.optJSONArray("docs"))) {
                    if (!follows.contains(d.getString("uid"))) continue;
                    boolean listed = false;
                    for (JSONObject r : rows) listed |= key.endsWith("lists") && r.getString("uid").equals(d.getString("uid"));
                    if (!listed) rows.add(homeItem(d, follows).put("isnew", 0));
                }
                return ok().put("errmsg", "ok").put("data", new JSONArray(page(rows, page, Math.max(1, num(p, "row", seed.optInt("pageSize", 10))))));
            }
            case "Zone/follow":
            case "Zone/unfollow": {
                if (user == null) return fail(401, "请先登录");
                String id = get(p, "uid");
                if (Store.find(seed.optJSONArray("authors"), "uid", id) == null) return fail(1, "没有这个作者");
                store.setFollow(uid, id, key.endsWith("/follow"));
                return ok().put("errmsg", key.endsWith("/follow") ? "关注成功" : "已取消关注");
            }
            // Push messages and the app update
            case "Doc/pushlog": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject push : store.pushes(get(p, "deviceid"))) {
                    JSONObject doc = Store.find(seed.optJSONArray("docs"), "docid", push.getString("docid"));
                    JSONObject author = Store.find(seed.optJSONArray("authors"), "uid", doc.getString("uid"));
                    rows.add(new JSONObject().put("docid", doc.getString("docid")).put("title", doc.getString("title")).put("uid", doc.getString("uid"))
                            .put("url", docUrl(doc.getString("docid"))).putOpt("video", doc.opt("video")).put("titleimg", doc.getJSONArray("imglist").optString(0))
                            .put("ctime", push.getLong("ctime")).put("nickname", author.getString("name")).put("headimgurl", author.optString("headimgurl")));
                }
                for (JSONObject row : page(rows, page, seed.optInt("pageSize", 10))) data.put(row);
                return ok().put("errmsg", "ok").put("data", data);
            }
            case "Push/pushStatus":
                if (get(p, "deviceid").isEmpty()) return fail(1, "缺少设备号");
                store.setPushState(get(p, "deviceid"), new JSONObject().put("allowHuaweiPush", get(p, "allowHuaweiPush")).put("hwatoken", get(p, "hwatoken")));
                return ok();
            default:
                return null;
        }
    }

    static final String THINKTANK_PDF = "http://static.news.example/pdf/";

    static boolean thinktankFree(JSONObject report) throws Exception {
        return !report.getString("whole_price").startsWith("¥");
    }

    /** A report's price, pay state, file and rating as the detail and the order list give them; the file's address only when free or paid. */
    static JSONObject thinktankReport(JSONObject r, String uid) throws Exception {
        String id = r.getString("reportid"), price = thinktankFree(r) ? "0.00" : r.getString("whole_price").substring(1);
        boolean paid = store.thinktankPaid(uid, id), rated = false;
        for (JSONObject c : store.thinktankComments(id)) rated |= !uid.isEmpty() && c.optString("uid").equals(uid);
        String url = thinktankFree(r) || paid ? THINKTANK_PDF + id + ".pdf" : "", status = paid ? "1" : "0";
        return new JSONObject().put("reportid", id).put("title", r.getString("title")).put("titleimg", r.optString("titleimg")).put("enter_type", "whole")
                .put("whole_price", price).put("basic_price", price).put("whole_pay_status", status).put("basic_pay_status", status)
                .put("whole_url", url).put("basic_url", url).put("whole_file_sign", thinktankPdfSign()).put("basic_file_sign", thinktankPdfSign())
                .put("replystate", rated ? "1" : "0");
    }

    static String thinktankPdfSign() throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(store.thinktankPdf())) s.append(String.format("%02x", b));
        return s.toString();
    }

    /** The report file: a free report's whole file or any report's trial; a priced report's whole file is never served (that would take a paid order, and nothing here pays). */
    static byte[] thinktankFile(String path) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        JSONObject r = Store.find(store.seed.getJSONObject("thinktank").optJSONArray("reports"), "reportid", name.replaceAll("(_free)?\\.pdf$", ""));
        if (r == null || !name.endsWith(".pdf") || !name.endsWith("_free.pdf") && !thinktankFree(r)) return null;
        return store.thinktankPdf();
    }

    /** Fields of a multipart body into p; a file's bytes go in as an ISO-8859-1 string. */
    static void parseMultipart(byte[] body, String boundary, Map<String, List<String>> p) throws IOException {
        String all = new String(body, "ISO-8859-1");
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) continue;
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            boolean file = part.substring(0, head).contains("filename=");
            if (!p.containsKey(name.group(1))) p.put(name.group(1), new ArrayList<String>());
            p.get(name.group(1)).add(file ? value : new String(value.getBytes("ISO-8859-1"), "UTF-8"));
        }
    }

    // Discovery pages: an author as the community lists show one
    static JSONObject zoneUser(JSONObject author, Set<String> follows) throws Exception {
        JSONObject zone = store.seed.getJSONObject("zones").optJSONObject(author.getString("uid"));
        return new JSONObject().put("uid", author.getString("uid")).put("nickname", author.getString("name")).put("headimgurl", author.optString("headimgurl"))
                .put("profile", zone == null ? "" : zone.optString("profile")).put("followed", follows.contains(author.getString("uid")) ? 1 : 0);
    }

    /** The seed's feed rows for a channel's first page: the follow banner, topics (segtag) and the hall of fame (seguser). */
    static List<JSONObject> discoveryRows(String cate, Set<String> follows) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject r : Store.list(store.seed.optJSONArray("feedRows"))) {
            if (!r.getString("cate").equals(cate)) continue;
            JSONArray list = new JSONArray();
            for (JSONObject t : Store.list(r.getString("flag").equals("segtag") ? store.seed.optJSONArray("topics") : null)) {
                list.put(new JSONObject().put("id", t.getString("cateid")).put("name", t.getString("name")).put("imgurl", t.optString("titleimg"))
                        .put("docnum", t.getJSONArray("docs").length() + "篇"));
            }
            for (JSONObject a : Store.list(r.getString("flag").equals("seguser") ? store.seed.optJSONArray("authors") : null)) {
                list.put(zoneUser(a, follows).put("name", a.getString("name")).put("hotlevel", store.fans(a.getString("uid")) + "人关注"));
            }
            rows.add(new JSONObject().put("flag", r.getString("flag")).put("title", r.optString("title")).put("imgstyle", 0).put("list", list));
        }
        return rows;
    }

    static JSONObject homeItem(JSONObject doc, Set<String> follows) throws Exception {
        JSONObject author = Store.find(store.seed.optJSONArray("authors"), "uid", doc.getString("uid"));
        String id = doc.getString("docid"), flag = doc.optString("flag", "doc");
        String type = flag.equals("video") ? "video" : "doc";
        return new JSONObject(doc.toString()).put("flag", flag).put("author", author.getString("name"))
                .put("headimgurl", author.optString("headimgurl")).put("followed", follows.contains(doc.getString("uid")) ? 1 : 0)
                .put("url", docUrl(id)).put("indicator", doc.getString("ptime").substring(5, 16))
                .put("shareurl", "http://share.news.example/app?type=" + type + "&id=" + id + "&sign=" + store.sign(type, id));
    }

    static JSONObject loggedIn(JSONObject u, String message) throws Exception {
        return result(true, 200, message).put("data", new JSONObject()
                .put("token", new JSONObject().put("uid", u.getString("uid")).put("token", store.login(u.getString("uid"))))
                .put("user", new JSONObject().put("username", u.getString("username")).put("mobile", u.optString("mobile")).put("avatar", u.optString("avatar"))));
    }

    /** A page of {docid, ctime} entries as the favourite and history lists read them: the doc with its author. */
    static JSONObject meTabDocs(List<JSONObject> log, int page) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject e : page(log, page, store.seed.optInt("pageSize", 10))) {
            JSONObject doc = Store.find(store.seed.optJSONArray("docs"), "docid", e.getString("docid"));
            if (doc == null) doc = e;
            JSONObject author = Store.find(store.seed.optJSONArray("authors"), "uid", doc.optString("uid"));
            data.put(new JSONObject().put("id", e.getString("docid")).put("docid", e.getString("docid")).put("title", doc.optString("title"))
                    .put("url", doc.has("url") ? doc.getString("url") : docUrl(e.getString("docid"))).putOpt("video", doc.opt("video"))
                    .put("titleimg", doc.optJSONArray("imglist") == null ? "" : doc.getJSONArray("imglist").optString(0))
                    .put("ptime", doc.optString("ptime")).put("ctime", e.opt("ctime")).put("uid", doc.optString("uid"))
                    .put("nickname", author == null ? "" : author.getString("name")).put("headimgurl", author == null ? "" : author.optString("headimgurl")));
        }
        return ok().put("errmsg", "ok").put("data", data);
    }

    /** The message's time in seconds, as the chat screens read it. */
    static long meTabSeconds(JSONObject m) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(m.getString("time")).getTime() / 1000;
    }

    static String docUrl(String id) {
        return "https://m.mp.newsportal.example/doc/" + id + ".html";
    }

    /** A tip-off's page on the app's page host, which tipoffPage answers. */
    static String tipoffUrl(String msgid) {
        return "https://m.mp.newsportal.example/witness/" + msgid + ".html";
    }

    static String listApi(String cate) {
        return API + "?m=Home&a=index&cate=" + cate;
    }

    static String owner(JSONObject user, Map<String, List<String>> p) throws Exception {
        return user != null ? "uid:" + user.getString("uid") : "device:" + get(p, "deviceid");
    }

    static int rank(List<String> order, String name) {
        int i = order.indexOf(name);
        return i < 0 ? Integer.MAX_VALUE / 2 : i;
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("errcode", 0).put("errmsg", "");
    }

    static JSONObject fail(int code, String message) throws Exception {
        return new JSONObject().put("errcode", code).put("errmsg", message);
    }

    static JSONObject result(boolean success, int code, String message) throws Exception {
        return new JSONObject().put("success", success).put("code", code).put("message", message);
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static void parse(String s, Map<String, List<String>> p) throws IOException {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            if (!p.containsKey(k)) p.put(k, new ArrayList<String>());
            p.get(k).add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static String get(Map<String, List<String>> p, String k) {
        List<String> l = p.get(k);
        return l == null ? "" : l.get(l.size() - 1);
    }

    static int num(Map<String, List<String>> p, String k, int def) {
        try {
            return Integer.parseInt(get(p, k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Values of k sent as k, k[] or k[0], k[1], ... in the order sent. */
    static List<String> values(Map<String, List<String>> p, String k) {
        List<String> v = new ArrayList<String>();
        for (Map.Entry<String, List<String>> e : p.entrySet()) {
            if (e.getKey().equals(k) || e.getKey().matches(java.util.regex.Pattern.quote(k) + "\\[\\d*\\]")) v.addAll(e.getValue());
        }
        return v;
    }

    /** A solid-colour PNG for any image path, so pictures show. */
    static byte[] png(String name) throws IOException {
        int w = 240, h = 160, rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(pixels);
        for (int y = 0; y < h; y++) z.write(row);
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(data.length);
        o.writeBytes(type);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    // article page, comments, photos and the in-app web page: the article's web page

    /** The doc's pictures, each opening the app's album viewer at itself. */
    static String pictures(JSONObject doc) throws Exception {
        StringBuilder imgs = new StringBuilder(), list = new StringBuilder();
        JSONArray imglist = doc.getJSONArray("imglist");
        for (int i = 0; i < imglist.length(); i++) list.append(i == 0 ? "" : ",").append("'").append(imglist.getString(i)).append("'");
        for (int i = 0; i < imglist.length(); i++) {
            imgs.append("<p><img src=\"").append(imglist.getString(i)).append("\" width=\"100%\" onclick=\"window.ndaapp.imgindexx2([").append(list).append("],").append(i).append(")\"></p>");
        }
        return imgs.toString();
    }

    /** The article's page: title, source, text, pictures, and the links the app's JS bridge (window.ndaapp) answers. */
    static String articlePage(String id) throws Exception {
        JSONObject doc = Store.find(store.seed.optJSONArray("docs"), "docid", id);
        if (doc == null) return notFound("文章不存在或已删除");
        JSONObject author = Store.find(store.seed.optJSONArray("authors"), "uid", doc.getString("uid"));
        String imgs = pictures(doc);
        return html(doc.getString("title"), "<h2>" + doc.getString("title") + "</h2><p><a href=\"javascript:window.ndaapp.user_spacee('" + doc.getString("uid") + "')\">" + author.getString("name") + "</a> " + doc.getString("ptime")
                + " <button id=\"follow\" onclick=\"ndapp.follow('" + doc.getString("uid") + "')\">关注</button><button id=\"unfollow\" onclick=\"ndapp.unfollow('" + doc.getString("uid") + "')\">已关注</button></p>"
                + "<p>" + doc.getString("summary") + "</p>" + imgs + "<p><a href=\"javascript:ndapp.replaylist('" + id + "')\">查看评论</a></p>");
    }

    /** A tip-off's page, as Witness/index and Witness/h5Content link it: its author, time, text and pictures. */
    static String tipoffPage(String msgid) throws Exception {
        JSONObject t = store.tipoff(msgid);
        if (t == null) return notFound("爆料不存在或已删除");
        return html("爆料", "<p>" + t.getString("username") + " " + t.getString("ctime") + "</p><p>" + t.getString("summary") + "</p>" + pictures(t));
    }

    /** A web channel's page (a seed channel whose api is this page): each of its docs, titled with a link, over its pictures. */
    static String channelPage(String path) throws Exception {
        JSONObject channel = null;
        for (JSONObject c : Store.list(store.seed.optJSONArray("channels"))) if (c.optString("api").endsWith(path)) channel = c;
        if (channel == null) return articlePage("");
        StringBuilder docs = new StringBuilder();
        for (int i = 0; i < channel.getJSONArray("docs").length(); i++) {
            JSONObject doc = Store.find(store.seed.optJSONArray("docs"), "docid", channel.getJSONArray("docs").getString(i));
            docs.append("<h3><a href=\"").append(docUrl(doc.getString("docid"))).append("\">").append(doc.getString("title")).append("</a></h3>").append(pictures(doc));
        }
        return html(channel.getString("name"), docs.toString());
    }

    /**
     * The other pages the app opens in its web views, or null for another path: the VR player's glasses shop (UrlConfig.shopUrl,
     * an outside web store), the confirm page of a scanned web login, the service tab, the think-tank's 客服, the e-paper (the seed's
     * articles), the feedback form (posting to Feedback/receive), the me tab's myspace rows (我的活动: the seed's activities) and
     * each activity's page (the start-up ad's links).
     */
    static String webPage(String path, String key) throws Exception {
        String title;
        StringBuilder body = new StringBuilder();
        if (path.equals("/glasses.html")) {
            return html("VR眼镜商店", "<h1>VR眼镜商店</h1><p>暂无在售的眼镜。</p>");
        } else if (path.equals("/qr/login")) {
            return html("网页登录确认", "<p>即将在网页上登录你的账号</p><p><a href=\"action:login\">确认登录</a></p><p><a href=\"action:cancel\">取消</a></p>");
        } else if (path.equals("/h5/v18/service/")) {
            title = "服务";
        } else if (key.equals("Thinktank/index")) {
            title = "客服";
        } else if (path.equals("/space/mall")) {
            title = "积分商城";
        } else if (path.equals("/space/prize")) {
            title = "读报有奖";
        } else if (path.equals("/ipaper")) {
            title = "读报";
            for (JSONObject doc : Store.list(store.seed.optJSONArray("docs"))) {
                body.append("<p><a href=\"").append(docUrl(doc.getString("docid"))).append("\">").append(doc.getString("title")).append("</a></p>");
            }
        } else if (path.equals("/space/activity")) {
            title = "我的活动";
            for (JSONObject a : Store.list(store.seed.optJSONArray("activities"))) {
                body.append("<p><a href=\"").append(a.getString("url")).append("\">").append(a.getString("title")).append("</a></p>");
            }
        } else if (path.matches("/act/\\w+")) {
            JSONObject activity = null;
            for (JSONObject a : Store.list(store.seed.optJSONArray("activities"))) if (a.optString("url").endsWith(path)) activity = a;
            if (activity == null) return notFound("活动不存在或已结束");
            title = activity.getString("title");
            body.append("<p>").append(activity.getString("ptime")).append("</p>");
        } else if (path.equals("/mGty3g")) {
            title = "意见反馈";
            body.append("<form method=\"post\" action=\"/?m=Feedback&amp;a=receive\"><p><textarea name=\"content\" placeholder=\"请输入反馈内容\"></textarea></p>")
                    .append("<p><input name=\"contact\" placeholder=\"联系方式\"></p><p><button type=\"submit\">提交</button></p></form>");
        } else {
            return null;
        }
        return html(title, "<h2>" + title + "</h2>" + body);
    }

    /** A page of the stand-in's: its title, and the body's HTML. */
    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    /** The page for something the stand-in doesn't hold. */
    static String notFound(String message) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>404</title></head><body><p>" + message + "</p></body></html>";
    }

}
