// Stand-in for the app's backend, which can't be had here: an in-memory HTTP server (the JDK's
// com.sun.net.httpserver) on 127.0.0.1:18765 serving what helper/HttpHelper and api/NoticeApi call.
// JSON replies {"success","msg","error", payload} are AES-encrypted as HttpHelper decrypts them.
// Seed data only: three listeners, twelve articles (with HTML pages), two announcements and the team's
// answer to 13800000003's feedback.
package com.torririx.windbell.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torririx.windbell.common.utils.AES;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StubServer {

    public static final int PORT = 18765;
    static final String HOST = "http://127.0.0.1:" + PORT, KEY = "YOUR_AES_KEY";
    static final String B = "/WindBell", A = B + "/api", W = B + "/web", P = B + "/app";
    /** MD5 hex of the seeded listeners' password "123456". */
    static final String SEED_PWD = "e10adc3949ba59abbe56e057f20f883e";
    static final List<String> FIELDS = Arrays.asList("user_name", "password", "nick_name", "tel_phone",
            "portrait", "card_pic", "signature", "sex", "school", "faculty", "true_name", "introduce",
            "email", "qq", "address", "role");

    private static HttpServer server;
    private static final List<Object[]> ROUTES = new ArrayList<>();
    private static int seq;
    static final Map<String, JSONObject> users = new LinkedHashMap<>(), listeners = new LinkedHashMap<>();
    static final Map<String, String> sessions = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    /** Relations as "kind|object|user": follow, like (listeners), wlike (walls), collect (infos), ann (delivered). */
    static final Set<String> marks = new HashSet<>();
    static final List<JSONObject> evaluations = new ArrayList<>(), listenSessions = new ArrayList<>(),
            walls = new ArrayList<>(), wallComments = new ArrayList<>(), infos = new ArrayList<>(),
            infoComments = new ArrayList<>(), groups = new ArrayList<>(), applys = new ArrayList<>(),
            notices = new ArrayList<>(), announcements = new ArrayList<>();

    interface H {
        Object run(Req r) throws Exception;
    }

    static class Req {
        HttpExchange ex;
        Matcher m;
        Map<String, String> q = new HashMap<>();
        byte[] body;
        JSONObject user;

        String g(int i) {
            return m.group(i);
        }

        String q(String k) {
            return q.get(k);
        }

        JSONObject json() {
            JSONObject o = body.length == 0 ? null : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            return o == null ? new JSONObject() : o;
        }

        String uid() {
            return user.getString("user_id");
        }
    }

    public static synchronized void start() {
        if (server != null) return;
        try {
            final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "StubServer");
                t.setDaemon(true);
                return t;
            }));
            Thread t = new Thread(s::start); // the dispatcher thread inherits daemon from its starter
            t.setDaemon(true);
            t.start();
            t.join();
            server = s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Clears every user, post, comment, circle, notice and upload, then seeds again. */
    public static synchronized void reset() {
        users.clear(); listeners.clear(); sessions.clear(); files.clear(); marks.clear();
        for (List<JSONObject> l : Arrays.asList(evaluations, listenSessions, walls, wallComments, infos,
                infoComments, groups, applys, notices, announcements)) l.clear();
        seq = 0;
        seed();
    }

    private static void handle(HttpExchange ex) {
        int code = 200;
        byte[] out;
        String type = "text/plain; charset=utf-8";
        try {
            Req r = new Req();
            r.ex = ex;
            r.body = read(ex.getRequestBody());
            String form = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"))
                    .startsWith("application/x-www-form-urlencoded") ? new String(r.body, StandardCharsets.UTF_8) : null;
            for (String raw : new String[]{ex.getRequestURI().getRawQuery(), form}) // a form body's fields read as the query's
            if (raw != null) for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                r.q.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            }
            Object res = null;
            synchronized (StubServer.class) {
                String cookie = ex.getRequestHeaders().getFirst("cookie");
                Matcher c = Pattern.compile("token=([0-9a-f]+)").matcher(cookie == null ? "" : cookie);
                r.user = c.find() ? users.get(sessions.get(c.group(1))) : null;
                for (Object[] rt : ROUTES) {
                    r.m = ((Pattern) rt[1]).matcher(ex.getRequestURI().getPath());
                    if (rt[0].equals(ex.getRequestMethod()) && r.m.matches()) {
                        res = (Boolean) rt[2] && r.user == null ? fail("请先登录") : ((H) rt[3]).run(r);
                        break;
                    }
                }
            }
            if (res instanceof JSONObject) {
                String json = JSON.toJSONString(res, SerializerFeature.DisableCircularReferenceDetect);
                out = AES.Encrypt(json, KEY).getBytes(StandardCharsets.UTF_8);
            } else if (res instanceof String) {
                type = "text/html; charset=utf-8";
                out = ((String) res).getBytes(StandardCharsets.UTF_8);
            } else if (res instanceof byte[]) {
                String name = ex.getRequestURI().getPath();
                type = URLConnection.guessContentTypeFromName(name) == null ? "application/octet-stream"
                        : URLConnection.guessContentTypeFromName(name);
                out = (byte[]) res;
            } else {
                code = 404;
                out = "Not Found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    static void on(String method, String path, boolean auth, H h) {
        ROUTES.add(new Object[]{method, Pattern.compile(path), auth, h});
    }

    static {
        // users
        on("POST", B + "/users/login", false, r -> {
            JSONObject u = byName(r.q("user_name"));
            if (u == null || !u.getString("password").equals(r.q("password"))) return fail("用户名或密码错误");
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, u.getString("user_id"));
            r.ex.getResponseHeaders().add("Set-Cookie", "token=" + token);
            return ok("登录成功", "userInfo", pub(u));
        });
        on("POST", B + "/users/register", false, r -> {
            JSONObject b = r.json();
            if (empty(b.getString("user_name")) || empty(b.getString("password"))) return fail("用户名和密码不能为空");
            if (byName(b.getString("user_name")) != null) return fail("该用户已注册");
            newUser(b);
            return ok("注册成功");
        });
        on("POST", B + "/users/find_password", false, r -> {
            JSONObject u = byName(r.q("user_name"));
            if (u == null) return fail("该用户不存在");
            if (empty(r.q("password"))) return fail("密码不能为空");
            u.put("password", r.q("password"));
            return ok("密码修改成功");
        });
        on("POST", B + "/users/change_password/([^/]+)", true, r -> {
            if (!r.uid().equals(r.g(1))) return fail("无权修改");
            if (!r.user.getString("password").equals(r.q("old_pwd"))) return fail("原密码错误");
            if (empty(r.q("new_pwd"))) return fail("密码不能为空");
            r.user.put("password", r.q("new_pwd"));
            return ok("密码修改成功");
        });
        on("PUT", B + "/users", true, r -> {
            JSONObject b = r.json();
            if (!r.user.getString("user_name").equals(b.getString("user_name"))
                    && !r.uid().equals(b.getString("user_id"))) return fail("无权修改");
            merge(r.user, b);
            return ok("修改成功");
        });
        on("GET", B + "/users", true, r -> {
            JSONObject u = byName(r.q("user_name"));
            return u == null ? fail("该用户不存在") : ok("获取成功", "user", pub(u));
        });
        on("POST", P + "/upload/portrait/([^/]+)", true, r -> upload(r, "orginal_portrait", "portrait", "thumbnail_portrait"));
        on("POST", P + "/upload/card/([^/]+)", true, r -> upload(r, "card_pic", "card_pic", "card_pic"));
        // listeners
        on("GET", B + "/listeners/([^/]+)", true, r -> {
            String viewer = r.g(1), name = r.q("user_name");
            if (name == null) {
                List<JSONObject> all = new ArrayList<>(listeners.values());
                all.removeIf(l -> l.getString("user_id").equals(viewer));
                Collections.shuffle(all);
                List<JSONObject> out = map(all.subList(0, Math.min(10, all.size())), l -> listenerDetail(l, viewer));
                return ok(out.isEmpty() ? "暂无聆听者" : "获取成功", "listenerDetails", out);
            }
            JSONObject u = byName(name), l = u == null ? null : listenerOf(u.getString("user_id"));
            return l == null ? fail("该用户不是聆听者") : ok("获取成功", "listenerDetail", listenerDetail(l, viewer));
        });
        on("GET", B + "/listener_attentions/([^/]+)", true, r -> page(r, "listeners",
                map(filter(listeners.values(), l -> marks.contains("follow|" + l.getString("listener_id") + "|" + r.g(1))),
                        StubServer::listener)));
        on("GET", B + "/listeners", true, r -> {
            JSONObject l = listenerOf(r.q("user_id"));
            return l == null ? fail("该用户不是聆听者") : ok("获取成功", "listener", listener(l));
        });
        on("PUT", B + "/listeners", true, r -> {
            JSONObject b = r.json(), l = listeners.get(b.getString("listener_id"));
            if (l == null || !l.getString("user_id").equals(r.uid())) return fail("无权修改");
            for (String k : Arrays.asList("listener_type", "listener_field", "consult_unit_price"))
                if (b.get(k) != null) l.put(k, b.get(k));
            for (String k : Arrays.asList("userDetail", "user"))
                if (b.getJSONObject(k) != null) merge(r.user, b.getJSONObject(k));
            return ok("修改成功");
        });
        on("GET", P + "/search/listeners", true, r -> {
            String key = r.q("nick_name") == null ? "" : r.q("nick_name").trim();
            List<JSONObject> found = map(filter(listeners.values(), l -> !key.isEmpty()
                    && users.get(l.getString("user_id")).getString("nick_name").contains(key)), l -> {
                JSONObject d = listenerDetail(l, r.uid()), u = pub(users.get(l.getString("user_id")));
                d.put("userInfo", u);
                d.put("userDetail", u);
                return d;
            });
            return found.isEmpty() ? fail("没有找到该聆听者") : ok("搜索成功", "dataList", found);
        });
        on("GET", B + "/personal/attitudes_users/([^/]+)", true, r -> page(r, "users", fans("like", r.g(1))));
        on("GET", B + "/personal/attention_users/([^/]+)", true, r -> page(r, "users", fans("follow", r.g(1))));
        on("PUT", B + "/favers", true, r -> {
            JSONObject b = r.json();
            String id = b.getString("object_id"), k = "|" + id + "|" + r.uid();
            if (!listeners.containsKey(id)) return fail("该聆听者不存在");
            boolean att = b.getBooleanValue("is_attention"), like = b.getBooleanValue("is_attitudes");
            if (mark("follow" + k, att)) return ok(att ? "关注成功" : "已取消关注");
            return ok(mark("like" + k, like) ? (like ? "点赞成功" : "已取消点赞") : "操作成功");
        });
        // listen sessions and evaluations
        on("POST", W + "/listen_session/start", true, r -> {
            JSONObject b = r.json();
            if (!listeners.containsKey(b.getString("listener_id"))) return fail("该聆听者不存在");
            if (openSession(b) != null) return ok("计时已开始");
            listenSessions.add(obj("session_id", id(), "listener_id", b.getString("listener_id"), "user_name",
                    b.getString("user_name"), "start_time", now(), "end_time", ""));
            return ok("开始计时");
        });
        on("POST", W + "/listen_session/end", true, r -> {
            JSONObject b = r.json(), s = openSession(b), l = listeners.get(b.getString("listener_id"));
            if (l == null) return fail("该聆听者不存在");
            if (s == null) listenSessions.add(s = obj("session_id", id(), "listener_id", b.getString("listener_id"),
                    "user_name", b.getString("user_name"), "start_time", now()));
            s.put("end_time", now());
            s.put("service_duration", b.getLongValue("service_duration"));
            l.put("consult_person_time", l.getIntValue("consult_person_time") + 1);
            return ok("服务已结束", "session_id", s.getString("session_id"));
        });
        on("POST", B + "/evaluations", true, r -> {
            JSONObject b = r.json();
            String sid = b.getString("session_id");
            if (!listeners.containsKey(b.getString("listener_id"))) return fail("该聆听者不存在");
            if (!empty(sid) && !filter(evaluations, e -> sid.equals(e.getString("session_id"))
                    && r.uid().equals(e.getString("user_id"))).isEmpty()) return fail("该次服务已评价过");
            JSONObject e = obj("evaluation_id", id(), "user_id", r.uid(), "time", now().substring(0, 10));
            for (String k : Arrays.asList("listener_id", "session_id", "attitude_rank", "effect_rank",
                    "evaluation_title", "evaluation_content", "time"))
                if (b.get(k) != null) e.put(k, b.get(k));
            evaluations.add(0, e);
            return ok("评价成功");
        });
        on("GET", B + "/evaluations", true, r -> {
            List<JSONObject> es = map(evals(r.q("listener_id")), e -> {
                JSONObject o = (JSONObject) e.clone();
                o.put("nick_name", users.get(e.getString("user_id")).getString("nick_name"));
                return o;
            });
            return ok(es.isEmpty() ? "暂无评价" : "获取成功", "evaluations", es, "evaluationCount", es.size());
        });
        // applications and notices
        on("POST", B + "/applys", true, r -> {
            if ("Listener".equals(r.user.getString("role"))) return fail("你已经是聆听者了");
            if (!filter(applys, a -> a.getString("user_id").equals(r.uid())).isEmpty()) return fail("你的申请正在审核中");
            JSONObject a = r.json();
            a.putAll(obj("apply_id", id(), "user_id", r.uid(), "create_time", now()));
            applys.add(a);
            notice(r.uid(), null, "聆听者申请进度", 13, "聆听者申请", "你的申请已提交，正在审核", a.getString("apply_id"));
            return ok("申请已提交");
        });
        on("GET", A + "/notices/([^/]+)", false, r -> {
            String uid = r.g(1);
            for (JSONObject a : announcements)
                if (mark("ann|" + a.getString("msg_id") + "|" + uid, true))
                    notice(uid, null, "官方公告", 10, "官方公告", a.getString("title"), a.getString("msg_id"));
            List<JSONObject> out = filter(notices, n -> uid.equals(n.getString("notice_receiver_id")) && !n.getBooleanValue("delivered"));
            for (JSONObject n : out) n.put("delivered", true);
            return ok("获取成功", "dataList", out);
        });
        on("GET", A + "/notices/announcements/([^/]+)", false, r -> page(r, "dataList", announcements));
        on("GET", A + "/notices/listener_apply/([^/]+)", false, r -> ok("获取成功", "dataList", noticesOf(r.g(1), 13,
                n -> obj("title", n.getString("title"), "progress", n.getString("summary"), "handle_time", n.getString("create_time")))));
        on("GET", A + "/notices/circle/([^/]+)", false, r -> ok("获取成功", "dataList", noticesOf(r.g(1), 11,
                n -> obj("title", n.getString("title"), "content", n.getString("summary"), "time", n.getString("create_time"),
                        "portrait", n.getJSONObject("sender") == null ? "" : n.getJSONObject("sender").getString("portrait")))));
        on("GET", A + "/notices/feedback/([^/]+)", false, r -> ok("获取成功", "dataList", noticesOf(r.g(1), 12,
                n -> obj("title", n.getString("title"), "content", n.getString("summary"), "time", n.getString("create_time")))));
        on("GET", B + "/wall_notices/([^/]+)", true, r -> {
            String uid = r.g(1);
            List<JSONObject> cs = filter(wallComments, c -> !uid.equals(c.getString("user_id"))
                    && (uid.equals(wall(c.getString("wall_id")).getString("user_id")) || uid.equals(c.getString("reply_user_id"))));
            Collections.reverse(cs);
            return page(r, "wallNotices", map(cs, c -> obj("wallComment", wallComment(c), "wallDetail", wallDetail(wall(c.getString("wall_id")), uid))));
        });
        on("GET", B + "/info_comment_replies/([^/]+)", true, r -> {
            String uid = r.g(1);
            List<JSONObject> cs = filter(infoComments, c -> !uid.equals(c.getString("user_id"))
                    && byId(infoComments, "comment_id", c.getString("reply_comment_id")) != null
                    && uid.equals(byId(infoComments, "comment_id", c.getString("reply_comment_id")).getString("user_id")));
            Collections.reverse(cs);
            return page(r, "infoCommentReplyNotices", map(cs, c -> obj("comment_user", pub(users.get(c.getString("user_id"))),
                    "info_content", byId(infos, "info_id", c.getString("info_id")).getString("title"),
                    "comment_content", c.getString("content"))));
        });
        // circles
        on("POST", B + "/circles", true, r -> {
            JSONObject b = r.json();
            String name = b.getString("group_name");
            if (empty(name)) return fail("圈子名称不能为空");
            if (!filter(liveGroups(), x -> name.equals(x.getString("group_name"))).isEmpty()) return fail("圈子名称已存在");
            int hours = b.getIntValue("cycle_time");
            JSONObject g = obj("group_id", id(), "group_name", name, "description", str(b, "description"), "group_background", "",
                    "group_type", str(b, "group_type"), "maxusers", b.getIntValue("maxusers") > 0 ? b.getIntValue("maxusers") : 200,
                    "approval", b.getBooleanValue("approval"), "cycle_time", hours, "create_time", now(),
                    "destory_time", hours > 0 ? fmt(new Date(System.currentTimeMillis() + hours * 3600000L)) : "",
                    "owner", r.user.getString("user_name"), "members", new JSONArray(new ArrayList<>(Collections.singletonList(r.user.getString("user_name")))));
            groups.add(0, g);
            return ok("创建成功", "group", group(g));
        });
        on("GET", B + "/circles", true, r -> page(r, "groups", map(filter(liveGroups(), g -> r.q("group_name") == null
                || g.getString("group_name").contains(r.q("group_name"))), StubServer::group)));
        on("GET", B + "/user_circles", true, r -> page(r, "groups", map(filter(liveGroups(),
                g -> g.getJSONArray("members").contains(r.q("user_name"))), StubServer::group)));
        on("GET", B + "/circles/([^/]+)/enter", true, r -> {
            JSONObject g = liveGroup(r.g(1));
            return g == null ? fail("圈子不存在或已过期") : ok("获取成功", "in_group", g.getJSONArray("members").contains(r.q("user_name")));
        });
        on("GET", B + "/circles/([^/]+)", true, r -> {
            JSONObject g = liveGroup(r.g(1));
            return g == null ? fail("圈子不存在或已过期") : ok("获取成功", "group", group(g));
        });
        on("POST", B + "/circles/([^/]+)/([^/]+)", true, r -> {
            JSONObject g = liveGroup(r.g(1));
            if (g == null) return fail("圈子不存在或已过期");
            if (!r.g(2).equals(r.user.getString("user_name"))) return fail("无权操作");
            JSONArray ms = g.getJSONArray("members");
            if (ms.contains(r.g(2))) return fail("你已在该圈子中");
            if (ms.size() >= g.getIntValue("maxusers")) return fail("圈子人数已满");
            ms.add(r.g(2));
            notice(byName(g.getString("owner")).getString("user_id"), r.user, "圈子通知", 11, "圈子通知",
                    r.user.getString("nick_name") + "加入了圈子" + g.getString("group_name"), g.getString("group_id"));
            return ok("加入成功", "group", group(g));
        });
        on("DELETE", B + "/circles/([^/]+)/([^/]+)", true, r -> {
            JSONObject g = liveGroup(r.g(1));
            if (g == null) return fail("圈子不存在或已过期");
            if (!r.g(2).equals(r.user.getString("user_name"))) return fail("无权操作");
            if (r.g(2).equals(g.getString("owner"))) return fail("圈主不能退出圈子");
            return g.getJSONArray("members").remove(r.g(2)) ? ok("已退出圈子") : fail("你不在该圈子中");
        });
        // walls
        on("GET", B + "/walls/([^/]+)", true, r -> page(r, "wallDetails", map(walls, w -> wallDetail(w, r.g(1)))));
        on("GET", B + "/walls", true, r -> page(r, "wallDetails", map(filter(walls,
                w -> w.getString("user_id").equals(r.q("user_id"))), w -> wallDetail(w, r.uid()))));
        on("POST", B + "/walls", true, r -> {
            JSONObject b = r.json();
            if (empty(b.getString("title")) && empty(b.getString("content"))) return fail("内容不能为空");
            walls.add(0, obj("wall_id", id(), "user_id", r.uid(), "title", str(b, "title"), "content", str(b, "content"),
                    "create_time", now(), "orginal_pictures", pics(b.get("orginal_pictures")),
                    "thumbnail_pictures", pics(b.get("thumbnail_pictures"))));
            return ok("发布成功");
        });
        on("DELETE", B + "/walls/([^/]+)", true, r -> {
            JSONObject w = wall(r.g(1));
            if (w == null) return fail("心墙不存在");
            if (!w.getString("user_id").equals(r.uid())) return fail("无权删除");
            walls.remove(w);
            wallComments.removeIf(c -> c.getString("wall_id").equals(r.g(1)));
            return ok("删除成功");
        });
        on("PUT", B + "/wall_favors", true, r -> {
            JSONObject b = r.json();
            if (wall(b.getString("wall_id")) == null) return fail("心墙不存在");
            boolean on = b.getBooleanValue("is_attitudes");
            mark("wlike|" + b.getString("wall_id") + "|" + r.uid(), on);
            return ok(on ? "点赞成功" : "已取消点赞");
        });
        on("GET", B + "/favor_walls", true, r -> ok("获取成功", "wallFavor", obj("wall_id", r.q("wall_id"), "user_id",
                r.q("user_id"), "is_attitudes", marks.contains("wlike|" + r.q("wall_id") + "|" + r.q("user_id")))));
        on("POST", P + "/upload/wall_pics", true, r -> {
            List<String> urls = new ArrayList<>();
            for (Object[] f : parts(r)) urls.add(save((String) f[1], (byte[]) f[2]));
            return urls.isEmpty() ? fail("没有上传图片") : ok("上传成功", "orginal_pictures", urls, "thumbnail_pictures", urls);
        });
        on("GET", B + "/wall_comments/([^/]+)", true, r -> {
            List<JSONObject> cs = filter(wallComments, c -> c.getString("wall_id").equals(r.g(1)));
            return cs.isEmpty() ? fail("暂无评论") : page(r, "wallComments", map(cs, StubServer::wallComment));
        });
        on("POST", B + "/wall_comments", true, r -> {
            JSONObject b = r.json(), w = wall(b.getString("wall_id")), ru = b.getJSONObject("reply_user");
            if (w == null) return fail("心墙不存在");
            if (empty(b.getString("content"))) return fail("评论内容不能为空");
            String rid = ru == null || users.get(ru.getString("user_id")) == null ? null : ru.getString("user_id");
            JSONObject c = obj("comment_id", id(), "wall_id", w.getString("wall_id"), "user_id", r.uid(),
                    "reply_user_id", rid, "content", b.getString("content"), "create_time", now());
            wallComments.add(c);
            String nick = r.user.getString("nick_name");
            if (rid != null) notice(rid, r.user, "心墙回复", 8, "心墙回复", nick + "回复了你的评论", w.getString("wall_id"));
            if (!w.getString("user_id").equals(rid))
                notice(w.getString("user_id"), r.user, "心墙评论", 8, "心墙评论", nick + "评论了你的心墙", w.getString("wall_id"));
            return ok("评论成功", "commentId", c.getString("comment_id"));
        });
        on("DELETE", B + "/wall_comments/([^/]+)", true, r -> {
            JSONObject c = byId(wallComments, "comment_id", r.g(1));
            if (c == null) return fail("评论不存在");
            if (!r.uid().equals(c.getString("user_id")) && !r.uid().equals(wall(c.getString("wall_id")).getString("user_id")))
                return fail("无权删除");
            wallComments.remove(c);
            return ok("删除成功");
        });
        // infos (articles)
        on("GET", B + "/infos", true, r -> page(r, "infos", map(infos, StubServer::findInfo)));
        on("GET", B + "/collect_infos", true, r -> page(r, "infos", map(filter(infos,
                i -> marks.contains("collect|" + i.getString("info_id") + "|" + r.q("user_id"))), StubServer::findInfo)));
        on("POST", B + "/infos/favor", true, r -> {
            JSONObject b = r.json();
            if (byId(infos, "info_id", b.getString("object_id")) == null) return fail("文章不存在");
            boolean on = b.getBooleanValue("is_attention") && b.getBooleanValue("is_attitudes");
            mark("collect|" + b.getString("object_id") + "|" + r.uid(), on);
            return ok(on ? "收藏成功" : "已取消收藏");
        });
        on("POST", B + "/infos/comments", true, r -> {
            JSONObject b = r.json(), to = byId(infoComments, "comment_id", b.getString("reply_comment_id"));
            if (byId(infos, "info_id", b.getString("info_id")) == null) return fail("文章不存在");
            if (empty(b.getString("content"))) return fail("评论内容不能为空");
            JSONObject c = obj("comment_id", id(), "info_id", b.getString("info_id"), "user_id", r.uid(),
                    "content", b.getString("content"), "create_time", now(), "reply_comment_id", to == null ? null : to.getString("comment_id"));
            infoComments.add(c);
            if (to != null) notice(to.getString("user_id"), r.user, "文章回复", 9, "文章回复",
                    r.user.getString("nick_name") + "回复了你的评论", c.getString("info_id"));
            return ok("评论成功", "comment_id", c.getString("comment_id"));
        });
        on("DELETE", B + "/infos/comments/([^/]+)", true, r -> {
            JSONObject c = byId(infoComments, "comment_id", r.g(1));
            if (c == null) return fail("评论不存在");
            if (!r.uid().equals(c.getString("user_id"))) return fail("无权删除");
            infoComments.remove(c);
            return ok("删除成功");
        });
        on("GET", B + "/infos/([^/]+)/comments", true, r -> {
            List<JSONObject> cs = filter(infoComments, c -> c.getString("info_id").equals(r.g(1)));
            Collections.reverse(cs);
            return page(r, "info_comments", map(cs, c -> {
                JSONObject o = (JSONObject) c.clone(), to = byId(infoComments, "comment_id", c.getString("reply_comment_id"));
                o.put("comment_user", pub(users.get(o.remove("user_id"))));
                o.put("reply_comment", to == null ? new JSONObject() : obj("comment_id", to.getString("comment_id"),
                        "content", to.getString("content"), "comment_user", pub(users.get(to.getString("user_id")))));
                return o;
            }));
        });
        on("GET", B + "/infos/([^/]+)", true, r -> {
            JSONObject i = byId(infos, "info_id", r.g(1));
            return i == null ? fail("文章不存在") : ok("获取成功", "info", findInfo(i));
        });
        // pages and files
        on("GET", P + "/info_detail", false, r -> {
            JSONObject i = byId(infos, "info_id", r.q("info_id"));
            return i == null ? null : html(i.getString("title"), i.getString("info_content"));
        });
        on("GET", B + "/announcement/([^/]+)", false, r -> {
            JSONObject a = byId(announcements, "msg_id", r.g(1));
            return a == null ? null : html(a.getString("title"), "<p>" + a.getString("msg_content") + "</p>");
        });
        on("GET", "/files/([^/]+)", false, r -> files.get(r.g(1)));
        reset();
    }

    private static void seed() {
        files.put("seed.png", Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        String[][] ls = {
                {"13800000001", "晚风", "女", "愿意听你慢慢说", "星河大学", "心理学院", "情感倾诉", "学生聆听者"},
                {"13800000002", "青柠", "男", "说出来会好一点", "江城师范大学", "教育学院", "学业压力", "学生聆听者"},
                {"13800000003", "阿树", "男", "做你的树洞", "海湾理工大学", "社会学院", "人际关系", "志愿聆听者"}};
        for (String[] s : ls) {
            JSONObject u = newUser(obj("user_name", s[0], "password", SEED_PWD, "nick_name", s[1], "sex", s[2],
                    "signature", s[3], "school", s[4], "faculty", s[5], "tel_phone", s[0], "introduce", s[1] + "，" + s[3]));
            u.put("role", "Listener");
            String id = id();
            listeners.put(id, obj("listener_id", id, "user_id", u.getString("user_id"), "listener_field", s[6],
                    "listener_type", s[7], "consult_unit_price", 0, "consult_duration", 0, "consult_person_time", 0));
        }
        String pic = HOST + "/files/seed.png";
        String[][] as = {
                {"学会和压力相处", "压力并不总是坏事，关键是找到适合自己的节奏。"},
                {"如何开口说出烦恼", "把心事说给愿意倾听的人，是照顾自己的第一步。"},
                {"睡不着的夜晚", "规律作息与适度运动，能让夜晚变得温柔一些。"},
                {"和室友好好相处", "坦诚沟通、彼此尊重，是宿舍生活的小秘诀。"}};
        for (String[] s : as)
            infos.add(obj("info_id", id(), "title", s[0], "original_pic", pic, "thumbnail_pic", pic,
                    "last_modify_time", now(), "info_content", "<h2>" + s[0] + "</h2><p>" + s[1] + "</p>"));
        String[][] ns = {{"欢迎来到风铃", "在这里，你可以找到愿意倾听的人。"}, {"社区公约", "请友善发言，尊重每一位用户。"}};
        for (String[] s : ns)
            announcements.add(obj("msg_id", id(), "title", s[0], "msg_content", s[1], "update_time", now()));
        notice(byName("13800000003").getString("user_id"), null, "用户反馈进度", 12, "意见反馈",
                "谢谢你的反馈，我们会尽快改进。", null);
        for (int n = 5; n <= 12; n++) // enough articles for a second page of the find tab
            infos.add(obj("info_id", id(), "title", "心灵小站第" + n + "期", "original_pic", pic, "thumbnail_pic", pic,
                    "last_modify_time", now(), "info_content", "<p>第" + n + "期</p>"));
    }

    // ---- records ----

    static JSONObject newUser(JSONObject b) {
        JSONObject u = new JSONObject();
        for (String f : FIELDS) u.put(f, str(b, f));
        u.putAll(obj("user_id", id(), "role", "User", "user_state", 1));
        users.put(u.getString("user_id"), u);
        return u;
    }

    /** Copies the given string fields (not the name, password or role) and a user_state 1-3. */
    static void merge(JSONObject u, JSONObject b) {
        for (String k : b.keySet())
            if (FIELDS.contains(k) && !Arrays.asList("user_name", "password", "role").contains(k) && b.get(k) instanceof String)
                u.put(k, b.get(k));
        if (b.getIntValue("user_state") >= 1 && b.getIntValue("user_state") <= 3) u.put("user_state", b.getIntValue("user_state"));
    }

    static JSONObject pub(JSONObject u) {
        JSONObject o = (JSONObject) u.clone();
        o.remove("password");
        return o;
    }

    static JSONObject byName(String name) {
        for (JSONObject u : users.values()) if (u.getString("user_name").equals(name)) return u;
        return null;
    }

    static JSONObject byId(List<JSONObject> l, String key, String id) {
        for (JSONObject o : l) if (o.getString(key).equals(id)) return o;
        return null;
    }

    static JSONObject wall(String id) {
        return byId(walls, "wall_id", id);
    }

    static JSONObject listenerOf(String uid) {
        for (JSONObject l : listeners.values()) if (l.getString("user_id").equals(uid)) return l;
        return null;
    }

    static List<JSONObject> evals(String lid) {
        return filter(evaluations, e -> e.getString("listener_id").equals(lid));
    }

    static List<JSONObject> fans(String kind, String lid) {
        return map(filter(users.values(), u -> marks.contains(kind + "|" + lid + "|" + u.getString("user_id"))), StubServer::pub);
    }

    static JSONObject listener(JSONObject l) {
        JSONObject o = (JSONObject) l.clone(), u = pub(users.get(o.remove("user_id")));
        String id = l.getString("listener_id");
        o.putAll(obj("user", u, "userDetail", u, "attention_count", fans("follow", id).size(),
                "attitudes_count", fans("like", id).size(), "comments_count", evals(id).size()));
        return o;
    }

    static JSONObject listenerDetail(JSONObject l, String viewer) {
        String id = l.getString("listener_id");
        JSONObject u = users.get(l.getString("user_id"));
        List<JSONObject> es = evals(id);
        return obj("listener", listener(l), "is_attention", marks.contains("follow|" + id + "|" + viewer),
                "is_attitudes", marks.contains("like|" + id + "|" + viewer), "portrait", u.getString("portrait"),
                "userCard", u.getString("card_pic"), "attitude_rank_average", avg(es, "attitude_rank"),
                "effect_rank_average", avg(es, "effect_rank"));
    }

    static float avg(List<JSONObject> l, String k) {
        return (float) l.stream().mapToDouble(e -> e.getDoubleValue(k)).average().orElse(0);
    }

    static JSONObject openSession(JSONObject b) {
        for (JSONObject s : listenSessions)
            if (s.getString("listener_id").equals(b.getString("listener_id"))
                    && s.getString("user_name").equals(b.getString("user_name")) && s.getString("end_time").isEmpty()) return s;
        return null;
    }

    static JSONObject wallDetail(JSONObject w, String viewer) {
        String id = w.getString("wall_id");
        JSONArray op = w.getJSONArray("orginal_pictures"), tp = w.getJSONArray("thumbnail_pictures");
        JSONObject wall = obj("wall_id", id, "user", pub(users.get(w.getString("user_id"))), "title", w.getString("title"),
                "content", w.getString("content"), "create_time", w.getString("create_time"),
                "comment_count", filter(wallComments, c -> c.getString("wall_id").equals(id)).size(),
                "attitudes_count", filter(users.values(), u -> marks.contains("wlike|" + id + "|" + u.getString("user_id"))).size(),
                "orginal_pictures", op.toJSONString(), "thumbnail_pictures", tp.toJSONString());
        return obj("wall", wall, "orginal_pictures", op, "thumbnail_pictures", tp,
                "is_attitudes", marks.contains("wlike|" + id + "|" + viewer));
    }

    static JSONObject wallComment(JSONObject c) {
        JSONObject o = (JSONObject) c.clone(), ru = users.get(o.remove("reply_user_id"));
        o.put("user", pub(users.get(o.remove("user_id"))));
        o.put("reply_user", ru == null ? null : pub(ru));
        return o;
    }

    /** Picture URLs from a JSON array (or its text) or a ';'-separated string. */
    static JSONArray pics(Object v) {
        if (v instanceof JSONArray) return (JSONArray) v;
        String s = v == null ? "" : v.toString().trim();
        if (s.startsWith("[")) return JSON.parseArray(s);
        JSONArray a = new JSONArray();
        for (String p : s.split(";")) if (!p.trim().isEmpty()) a.add(p.trim());
        return a;
    }

    static JSONObject findInfo(JSONObject i) {
        JSONObject o = (JSONObject) i.clone();
        o.put("comment_count", filter(infoComments, c -> c.getString("info_id").equals(i.getString("info_id"))).size());
        return o;
    }

    static List<JSONObject> liveGroups() {
        return filter(groups, g -> g.getString("destory_time").isEmpty() || now().compareTo(g.getString("destory_time")) < 0);
    }

    static JSONObject liveGroup(String id) {
        return byId(liveGroups(), "group_id", id);
    }

    /** The user names in a live circle: the IM stand-in delivers its group messages to them. */
    public static synchronized List<String> groupMembers(String id) {
        JSONObject g = liveGroup(id);
        return g == null ? new ArrayList<>() : g.getJSONArray("members").toJavaList(String.class);
    }

    static JSONObject group(JSONObject g) {
        JSONObject o = (JSONObject) g.clone();
        JSONArray ms = (JSONArray) o.remove("members");
        o.put("users", map(ms, n -> pub(byName((String) n))));
        o.put("affiliations_count", ms.size());
        return o;
    }

    static void notice(String to, JSONObject from, String type, int typeId, String title, String summary, String contentId) {
        if (to == null || from != null && to.equals(from.getString("user_id"))) return;
        notices.add(obj("notice_id", id(), "notice_receiver_id", to, "sender", from == null ? null : pub(from), "title", title,
                "summary", summary, "content_id", contentId, "content_type", type, "content_type_id", typeId,
                "isread", 0, "create_time", now(), "delivered", false));
    }

    static List<JSONObject> noticesOf(String uid, int typeId, Function<JSONObject, JSONObject> f) {
        List<JSONObject> l = map(filter(notices, n -> uid.equals(n.getString("notice_receiver_id"))
                && n.getIntValue("content_type_id") == typeId), f);
        Collections.reverse(l);
        return l;
    }

    // ---- uploads ----

    static Object upload(Req r, String part, String field, String replyKey) {
        if (!r.uid().equals(r.g(1))) return fail("无权上传");
        for (Object[] f : parts(r))
            if (part.equals(f[0])) {
                r.user.put(field, save((String) f[1], (byte[]) f[2]));
                return ok("上传成功", replyKey, r.user.getString(field));
            }
        return fail("没有上传文件");
    }

    static String save(String filename, byte[] data) {
        String name = id() + "_" + filename.replaceAll("[^A-Za-z0-9._-]", "");
        files.put(name, data);
        return HOST + "/files/" + name;
    }

    /** Multipart file parts as {name, filename, bytes}; parts without a filename are skipped. */
    static List<Object[]> parts(Req r) {
        List<Object[]> out = new ArrayList<>();
        String ct = r.ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
        if (!bm.find()) return out;
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String p : body.split(Pattern.quote("--" + bm.group(1)))) {
            int end = p.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : p.substring(0, end));
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(end < 0 ? "" : p.substring(0, end));
            if (n.find() && f.find() && p.endsWith("\r\n"))
                out.add(new Object[]{n.group(1), f.group(1), p.substring(end + 4, p.length() - 2).getBytes(StandardCharsets.ISO_8859_1)});
        }
        return out;
    }

    // ---- helpers ----

    static JSONObject ok(String msg, Object... kv) {
        JSONObject o = obj("success", true, "msg", msg, "error", "");
        o.putAll(obj(kv));
        return o;
    }

    static JSONObject fail(String msg) {
        return obj("success", false, "msg", msg, "error", msg);
    }

    /** Paged by pageNo (from 1) and pageSize; an empty page after the first is success false. */
    static JSONObject page(Req r, String key, List<JSONObject> all) {
        int no = Math.max(1, num(r.q("pageNo"), 1)), size = Math.max(1, num(r.q("pageSize"), 10));
        int from = Math.min(all.size(), (no - 1) * size);
        List<JSONObject> part = new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        return part.isEmpty() && no > 1 ? fail("没有更多了") : ok(part.isEmpty() ? "暂无数据" : "获取成功", key, part);
    }

    static String html(String title, String html) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + html + "</body></html>";
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static <T> List<JSONObject> filter(Iterable<T> l, Predicate<T> p) {
        List<JSONObject> out = new ArrayList<>();
        for (T t : l) if (p.test(t)) out.add((JSONObject) t);
        return out;
    }

    static <T> List<JSONObject> map(List<T> l, Function<T, JSONObject> f) {
        return l.stream().map(f).collect(Collectors.toList());
    }

    static boolean mark(String key, boolean on) {
        return on ? marks.add(key) : marks.remove(key);
    }

    static String str(JSONObject b, String k) {
        return b.getString(k) == null ? "" : b.getString(k);
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    static String id() {
        return String.valueOf(++seq);
    }

    static String now() {
        return fmt(new Date());
    }

    static String fmt(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
