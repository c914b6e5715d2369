/*
 * Stands in for the app's backend HTTP server (the one the app reaches through utils.AHC), which
 * can't be had: a small working replacement of every endpoint the app calls (users, SMS codes,
 * friends, connection requests, phone uploads, dynamics with comments and related-to-me entries,
 * likes, squares, labels, reports, helper.UploadAvatar's app/uploadAvatar.html) plus serving back the
 * uploaded images. State lives in memory; every answer is computed from what earlier requests made.
 * The SMS gateway is stood in for by writing each code to the console.
 *
 * Tests: StubServer.start(0), point AHC.BASE_URL at getBaseUrl(), read state through the public
 * fields (synchronize on the server object while a request may be running), stop() at the end.
 * Run on its own: java stubserver.StubServer [port] (default 8080).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer {
    public static final int PAGE_SIZE = 10;

    /** mainAccount -> person {mainAccount, telephone, password, createTime}. */
    public final Map<String, JSONObject> persons = new LinkedHashMap<String, JSONObject>();
    /** Every circle account -> its profile {account, mainAccount, groupId, telephone, nickname, avatar, sex, ...}. */
    public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    /** telephone -> the last SMS code made for it. */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    /** Friendships, one per pair of persons: {senderAccount, receiverAccount (main accounts), groupId, createTime}. */
    public final List<JSONObject> relations = new ArrayList<JSONObject>();
    /** "ownerMain>friendMain" -> the remark the owner gave the friend. */
    public final Map<String, String> remarks = new HashMap<String, String>();
    /** Connection requests {id, senderAccount, receiverAccount, status ("0" agreed, "1" pending), createTime}. */
    public final List<JSONObject> yyRequests = new ArrayList<JSONObject>();
    /** mainAccount -> the telephones that person uploaded from the address book. */
    public final Map<String, Set<String>> phoneUploads = new HashMap<String, Set<String>>();
    /** mainAccount -> the latest login record {account, brand, os, ip, latitude, longitude, createTime}. */
    public final Map<String, JSONObject> loginRecords = new HashMap<String, JSONObject>();
    /** Dynamics {id, account, groupId, content, img, createTime}, oldest first. */
    public final List<JSONObject> dynamics = new ArrayList<JSONObject>();
    /** Comments (no cdId) and replies (cdId = the comment's id) {id, udId, cdId, groupId, myAccount, commentAccount, replyAccout, content, createTime}. */
    public final List<JSONObject> comments = new ArrayList<JSONObject>();
    /** Likes {type ("0" dynamic, "1" square), id, account, createTime}. */
    public final List<JSONObject> supports = new ArrayList<JSONObject>();
    /** Related-to-me entries {rId, udId, cdId, newCd, groupId, myAccount, otherAccount, type, createTime, status ("0" unread, "1" read)}. */
    public final List<JSONObject> relevants = new ArrayList<JSONObject>();
    /** Squares {sId, account, type, lable, content, demand, address, imgUrl, createTime}, oldest first. */
    public final List<JSONObject> squares = new ArrayList<JSONObject>();
    /** Reports as sent {type, id, accuser, accused, groupId, content} plus createTime. */
    public final List<JSONObject> reports = new ArrayList<JSONObject>();
    /** Label types in order, and the labels {type, lable}, read from lables.txt. */
    public final List<String> lableTypes = new ArrayList<String>();
    public final List<JSONObject> lables = new ArrayList<JSONObject>();
    /** Each request's method and URI as received, as a server's access log keeps them. */
    public final List<String> accessLog = new ArrayList<String>();

    private final Random random = new Random();
    private int nextId = 1;
    private HttpServer http;
    private ExecutorService executor;
    private File uploadDir;

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.loadLables();
        s.uploadDir = Files.createTempDirectory("stubserver").toFile();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                s.handle(ex);
            }
        });
        s.executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        });
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer listening on " + s.getBaseUrl());
        // The daemon workers would not keep the JVM alive on their own.
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            s.stop();
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        File[] fs = uploadDir.listFiles();
        if (fs != null) {
            for (File f : fs) {
                f.delete();
            }
        }
        uploadDir.delete();
    }

    /** The SMS code last made for this phone (what the SMS gateway would have delivered), or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private void loadLables() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("lables.txt");
        if (in == null) {
            throw new IOException("stubserver/lables.txt is not on the class path");
        }
        BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = r.readLine()) != null) {
            line = line.trim();
            int colon = line.indexOf(':');
            if (line.isEmpty() || line.startsWith("#") || colon < 0) {
                continue;
            }
            String type = line.substring(0, colon).trim();
            lableTypes.add(type);
            for (String l : line.substring(colon + 1).split(",")) {
                if (!l.trim().isEmpty()) {
                    lables.add(obj("type", type, "lable", l.trim()));
                }
            }
        }
        r.close();
    }

    // ------------------------------------------------------------------ transport

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                File f = new File(uploadDir, new File(path.substring(7)).getName());
                if (f.isFile()) {
                    out = Files.readAllBytes(f.toPath());
                    type = f.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
                } else {
                    status = 404;
                    out = new byte[0];
                    type = "text/plain";
                }
            } else {
                Req req = new Req(ex);
                String[] seg = path.replaceAll("^/+|/+$", "").split("/+");
                String route = seg.length >= 2 ? seg[seg.length - 2] + "/" + seg[seg.length - 1] : "";
                JSONObject res;
                synchronized (this) {
                    accessLog.add(ex.getRequestMethod() + " " + ex.getRequestURI());
                    res = route(route, req);
                }
                if (res == null) {
                    status = 404;
                    res = fail("404", "no such endpoint: " + path);
                } else if ("400".equals(res.getString("code"))) {
                    status = 400;
                }
                out = JSON.toJSONString(res, SerializerFeature.DisableCircularReferenceDetect).getBytes("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = JSON.toJSONString(fail("500", String.valueOf(e))).getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject route(String route, Req r) throws IOException {
        if (route.equals("user/register")) return register(r);
        if (route.equals("user/randomAccount")) return randomAccount();
        if (route.equals("user/login")) return login(r);
        if (route.equals("user/existPhone")) return existPhone(r);
        if (route.equals("user/resetPasswd")) return resetPasswd(r);
        if (route.equals("user/updatePasswd")) return updatePasswd(r);
        if (route.equals("user/updateUserInfo")) return updateUserInfo(r);
        if (route.equals("user/loginLog")) return loginLog(r);
        if (route.equals("user/getUserAccount")) return getUserAccount(r);
        if (route.equals("user/friendInfo")) return friendInfo(r);
        if (route.equals("user/updateRemark")) return updateRemark(r);
        if (route.equals("user/improveIntimacy")) return improveIntimacy(r);
        if (route.equals("user/nearbyPeople")) return nearbyPeople(r);
        if (route.equals("user/twoPeopleHub")) return twoPeopleHub(r);
        if (route.equals("sms/sms")) return sms(r);
        if (route.equals("sms/codeValidation")) return codeValidation(r);
        if (route.equals("rs/friendList")) return friendList(r);
        if (route.equals("rs/addFriend")) return addFriend(r);
        if (route.equals("rs/deleteFriend")) return deleteFriend(r);
        if (route.equals("link/addYyReq")) return addYyReq(r);
        if (route.equals("link/queryYouYuanValidate")) return queryYouYuanValidate(r);
        if (route.equals("link/updateYyReq")) return updateYyReq(r);
        if (route.equals("link/delYyReq")) return delYyReq(r);
        if (route.equals("link/getYouyuanRelation")) return getYouyuanRelation(r);
        if (route.equals("upphone/getPhoneUserId")) return getPhoneUserId(r);
        if (route.equals("upphone/addPhone")) return addPhone(r);
        if (route.equals("upphone/delupPhone")) return delupPhone(r);
        if (route.equals("dynamic/addDynamic")) return addDynamic(r);
        if (route.equals("dynamic/getDynamicAll")) return getDynamicAll(r);
        if (route.equals("dynamic/getPersonDynamic")) return getPersonDynamic(r);
        if (route.equals("dynamic/getDynamic")) return getDynamic(r);
        if (route.equals("dynamic/addCD")) return addCD(r);
        if (route.equals("dynamic/getRelevant")) return getRelevant(r);
        if (route.equals("dynamic/updateRelevant")) return updateRelevant(r);
        if (route.equals("dynamic/delRelevant")) return delRelevant(r);
        if (route.equals("dynamic/getRelevantNumber")) return getRelevantNumber(r);
        if (route.equals("support/addSupportNumber")) return addSupport(r);
        if (route.equals("support/deleteSupportNumber")) return deleteSupport(r);
        if (route.equals("square/getPageSquare")) return getPageSquare(r);
        if (route.equals("square/addSquare")) return addSquare(r);
        if (route.equals("square/delSquare")) return delSquare(r);
        if (route.equals("lable/getLableType")) return ok().fluentPut("type", new JSONArray(new ArrayList<Object>(lableTypes)));
        if (route.equals("lable/initLable")) return ok().fluentPut("list", copies(lables));
        if (route.equals("report/addReport")) return addReport(r);
        if (route.equals("app/uploadAvatar.html")) return uploadAvatar(r);
        return null;
    }

    // ------------------------------------------------------------------ users

    private JSONObject register(Req r) throws IOException {
        String account = p(r, "account"), tel = phone(r), pwd = p(r, "password"), nick = p(r, "nickname");
        if (account == null || !account.matches("\\d{7}")) return fail("1", "账号必须是7位数字");
        if (persons.containsKey(account) || users.containsKey(account) || users.containsKey("a" + account)
                || users.containsKey("m" + account)) return fail("1", "该账号已被注册");
        if (tel == null) return fail("1", "手机号不能为空");
        if (personByPhone(tel) != null) return fail("1", "该手机号已注册");
        if (pwd == null) return fail("1", "密码不能为空");
        if (nick == null) return fail("1", "昵称不能为空");
        String avatar = r.files.isEmpty() ? null : save(r.files.get(0));
        persons.put(account, obj("mainAccount", account, "telephone", tel, "password", pwd, "createTime", now()));
        for (int g = 1; g <= 3; g++) {
            JSONObject u = obj("account", circleAccount(account, g), "mainAccount", account, "groupId", g,
                    "telephone", tel, "nickname", nick, "avatar", avatar);
            for (String k : new String[]{"sex", "birthday", "location", "hometown", "signature"}) {
                u.put(k, p(r, k));
            }
            users.put(u.getString("account"), u);
        }
        return ok("注册成功");
    }

    private JSONObject randomAccount() {
        String a;
        do {
            a = String.valueOf(1000001 + random.nextInt(8999999));
        } while (persons.containsKey(a) || users.containsKey(a));
        return ok().fluentPut("account", a);
    }

    private JSONObject login(Req r) {
        JSONObject person;
        if (p(r, "account") != null) {
            person = persons.get(mainOf(p(r, "account")));
            if (person == null) return fail("1", "账号不存在");
        } else if (phone(r) != null) {
            person = personByPhone(phone(r));
            if (person == null) return fail("1", "该手机号未注册");
        } else {
            return fail("1", "请输入账号或手机号");
        }
        if (!person.getString("password").equals(p(r, "password"))) return fail("2", "密码错误");
        String main = person.getString("mainAccount");
        return ok().fluentPut("user", userOut(circleAccount(main, 1)))
                .fluentPut("friend", userOut(circleAccount(main, 2)))
                .fluentPut("world", userOut(circleAccount(main, 3)));
    }

    private JSONObject existPhone(Req r) {
        return personByPhone(phone(r)) == null ? fail("0", "该手机号未注册") : fail("1", "该手机号已注册");
    }

    private JSONObject resetPasswd(Req r) {
        JSONObject person = personByPhone(phone(r));
        if (person == null) return fail("1", "该手机号未注册");
        if (p(r, "password") == null) return fail("1", "密码不能为空");
        person.put("password", p(r, "password"));
        return ok("密码已重置");
    }

    private JSONObject updatePasswd(Req r) {
        JSONObject person = persons.get(mainOf(p(r, "account")));
        if (person == null) return fail("1", "账号不存在");
        if (!person.getString("password").equals(p(r, "password"))) return fail("2", "原密码错误");
        if (p(r, "newPasswd") == null) return fail("1", "新密码不能为空");
        person.put("password", p(r, "newPasswd"));
        return ok("密码已修改");
    }

    private JSONObject updateUserInfo(Req r) throws IOException {
        JSONObject u = users.get(p(r, "account"));
        if (u == null) return fail("1", "用户不存在");
        for (String k : new String[]{"nickname", "sex", "signature", "location", "hometown", "birthday", "lable"}) {
            if (r.params.containsKey(k)) {
                u.put(k, r.params.get(k));
            }
        }
        if (!r.files.isEmpty()) {
            u.put("avatar", save(r.files.get(0)));
        }
        return ok("修改成功").fluentPut("user", userOut(u.getString("account")));
    }

    /** helper.UploadAvatar's multipart post: the file part headimage becomes the avatar of the person with that telephone. */
    private JSONObject uploadAvatar(Req r) throws IOException {
        JSONObject person = personByPhone(phone(r));
        Req.Upload file = null;
        for (Req.Upload f : r.files) {
            if (f.name.equals("headimage")) file = f;
        }
        if (person == null || file == null) return fail("400", person == null ? "该手机号未注册" : "没有头像文件");
        String avatar = save(file);
        for (int g = 1; g <= 3; g++) {
            users.get(circleAccount(person.getString("mainAccount"), g)).put("avatar", avatar);
        }
        return ok("上传成功");
    }

    private JSONObject loginLog(Req r) {
        String main = mainOf(p(r, "account"));
        if (main == null) return fail("1", "账号不存在");
        JSONObject rec = obj("account", main, "createTime", now());
        for (String k : new String[]{"brand", "os", "ip", "latitude", "longitude"}) {
            rec.put(k, p(r, k));
        }
        loginRecords.put(main, rec);
        return ok();
    }

    private JSONObject getUserAccount(Req r) {
        String account = p(r, "account");
        if (!users.containsKey(account)) return fail("2", "用户不存在");
        JSONObject res = ok().fluentPut("user", userOut(account));
        String me = mainOf(p(r, "requestAccount")), other = mainOf(account);
        JSONObject rel = relation(me, other);
        if (rel != null) {
            res.put("rs", obj("senderAccount", p(r, "requestAccount"), "receiverAccount", account,
                    "groupId", rel.getIntValue("groupId"), "remark", remarks.get(me + ">" + other)));
        }
        return res;
    }

    private JSONObject friendInfo(Req r) {
        String account = p(r, "account");
        String me = mainOf(p(r, "requestAccount")), other = mainOf(account);
        if (me == null || other == null) return fail("2", "用户不存在");
        JSONObject user = userOut(account);
        if (remarks.get(me + ">" + other) != null) {
            user.put("remark", remarks.get(me + ">" + other));
        }
        JSONObject rel = relation(me, other);
        if (rel == null) return fail("0", "你们还不是好友").fluentPut("user", user);
        return fail("1", "你们已经是好友").fluentPut("groupId", rel.getIntValue("groupId")).fluentPut("user", user);
    }

    private JSONObject updateRemark(Req r) {
        String me = mainOf(p(r, "senderAccount")), other = mainOf(p(r, "receiverAccount"));
        if (relation(me, other) == null) return fail("1", "你们还不是好友");
        if (p(r, "remark") == null) return fail("1", "备注不能为空");
        remarks.put(me + ">" + other, p(r, "remark"));
        return ok("修改成功");
    }

    private JSONObject improveIntimacy(Req r) {
        JSONObject rel = relation(mainOf(p(r, "senderAccount")), mainOf(p(r, "receiverAccount")));
        if (rel == null) return fail("1", "你们还不是好友");
        int target = intParam(r, "id", 0);
        if (target < 1 || target > 3) return fail("1", "目标圈子不正确");
        rel.put("groupId", target);
        return ok("提升亲密度成功");
    }

    private JSONObject nearbyPeople(Req r) {
        String me = mainOf(p(r, "account"));
        if (me == null) return fail("2", "账号不存在");
        JSONObject mine = loginRecords.get(me);
        Double lat = dbl(p(r, "latitude")), lng = dbl(p(r, "longitude"));
        if ((lat == null || lng == null) && mine != null) {
            lat = dbl(mine.getString("latitude"));
            lng = dbl(mine.getString("longitude"));
        }
        if (lat == null || lng == null) return fail("1", "还不知道你的位置");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject rec : loginRecords.values()) {
            Double la = dbl(rec.getString("latitude")), ln = dbl(rec.getString("longitude"));
            if (rec.getString("account").equals(me) || la == null || ln == null) continue;
            JSONObject u = userOut(circleAccount(rec.getString("account"), 3));
            u.put("distance", Math.round(distanceKm(lat, lng, la, ln) * 100) / 100.0);
            list.add(u);
        }
        if (list.isEmpty()) return fail("1", "附近暂时没有人");
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(a.getDoubleValue("distance"), b.getDoubleValue("distance"));
            }
        });
        return ok().fluentPut("list", new JSONArray(new ArrayList<Object>(list)));
    }

    private JSONObject twoPeopleHub(Req r) {
        String me = mainOf(p(r, "account"));
        if (me == null) return fail("2", "账号不存在");
        Set<String> friends = friendsOf(me);
        JSONArray list = new JSONArray();
        Set<String> seen = new LinkedHashSet<String>();
        for (String f : friends) {
            for (String ff : friendsOf(f)) {
                if (!ff.equals(me) && !friends.contains(ff) && seen.add(ff)) {
                    list.add(userOut(circleAccount(ff, 2)));
                }
            }
        }
        if (list.isEmpty()) return fail("1", "暂无二度人脉");
        return ok().fluentPut("list", list);
    }

    // ------------------------------------------------------------------ SMS

    private JSONObject sms(Req r) {
        String tel = phone(r);
        if (tel == null || !tel.matches("\\d{11}")) return fail("1", "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(tel, code);
        System.out.println("[stubserver] SMS code for " + tel + ": " + code);
        return ok("验证码已发送");
    }

    private JSONObject codeValidation(Req r) {
        String code = smsCodes.get(phone(r));
        if (code == null) return fail("1", "请先获取验证码");
        if (!code.equals(p(r, "code"))) return fail("2", "验证码错误");
        return ok();
    }

    // ------------------------------------------------------------------ friends

    private JSONObject friendList(Req r) {
        String me = mainOf(p(r, "senderAccount"));
        if (me == null) return fail("1", "账号不存在");
        int g = intParam(r, "groupId", users.get(p(r, "senderAccount")).getIntValue("groupId"));
        JSONArray list = new JSONArray();
        for (JSONObject rel : relations) {
            String other = otherOf(rel, me);
            if (other != null && rel.getIntValue("groupId") == g) {
                JSONObject u = userOut(circleAccount(other, g));
                u.put("remark", remarks.get(me + ">" + other));
                list.add(u);
            }
        }
        return ok().fluentPut("friendList", list);
    }

    private JSONObject addFriend(Req r) {
        String s = mainOf(p(r, "senderAccount")), t = mainOf(p(r, "receiverAccount"));
        if (s == null || t == null) return fail("1", "用户不存在");
        if (s.equals(t)) return fail("1", "不能添加自己为好友");
        int g = intParam(r, "groupId", users.get(p(r, "senderAccount")).getIntValue("groupId"));
        if (g < 1 || g > 3) return fail("1", "圈子不正确");
        JSONObject rel = relation(s, t);
        if (rel == null) {
            relations.add(obj("senderAccount", s, "receiverAccount", t, "groupId", g, "createTime", now()));
        } else {
            rel.put("groupId", g);
        }
        return ok("添加成功");
    }

    private JSONObject deleteFriend(Req r) {
        String s = mainOf(p(r, "senderAccount")), t = mainOf(p(r, "receiverAccount"));
        JSONObject rel = relation(s, t);
        if (rel == null) return fail("1", "你们还不是好友");
        relations.remove(rel);
        remarks.remove(s + ">" + t);
        remarks.remove(t + ">" + s);
        return ok("删除成功");
    }

    // ------------------------------------------------------------------ connection requests

    private JSONObject addYyReq(Req r) {
        String sa = p(r, "senderAccount"), ta = p(r, "receiverAccount");
        String s = mainOf(sa), t = mainOf(ta);
        if (s == null || t == null) return fail("3", "用户不存在");
        if (s.equals(t)) return fail("3", "不能查找与自己的连系");
        Set<String> up = phoneUploads.get(s);
        if (up == null || up.isEmpty()) return fail("1", "请先上传手机通讯录");
        for (JSONObject y : yyRequests) {
            if ((sa.equals(y.getString("senderAccount")) && ta.equals(y.getString("receiverAccount")))
                    || (ta.equals(y.getString("senderAccount")) && sa.equals(y.getString("receiverAccount")))) {
                return fail("2", "请求已存在");
            }
        }
        yyRequests.add(obj("id", id(), "senderAccount", sa, "receiverAccount", ta, "status", "1", "createTime", now()));
        return ok("请求已发送");
    }

    private JSONObject queryYouYuanValidate(Req r) {
        String account = p(r, "account");
        if (!users.containsKey(account)) return fail("1", "账号不存在").fluentPut("list", new JSONArray());
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject y : yyRequests) {
            String other = account.equals(y.getString("senderAccount")) ? y.getString("receiverAccount")
                    : account.equals(y.getString("receiverAccount")) ? y.getString("senderAccount") : null;
            if (other != null && users.containsKey(other)) {
                mine.add(copy(y).fluentPut("user", userOut(other)));
            }
        }
        Collections.reverse(mine);
        return ok().fluentPut("list", new JSONArray(new ArrayList<Object>(mine))).fluentPut("user", userOut(account));
    }

    private JSONObject findYy(Req r) {
        for (JSONObject y : yyRequests) {
            if (p(r, "id") != null ? p(r, "id").equals(y.getString("id"))
                    : y.getString("senderAccount").equals(p(r, "senderAccount"))
                    && y.getString("receiverAccount").equals(p(r, "receiverAccount"))) {
                return y;
            }
        }
        return null;
    }

    private JSONObject updateYyReq(Req r) {
        JSONObject y = findYy(r);
        if (y == null) return fail("1", "请求不存在");
        y.put("status", p(r, "status") == null ? "0" : p(r, "status"));
        return ok();
    }

    private JSONObject delYyReq(Req r) {
        JSONObject y = findYy(r);
        if (y == null) return fail("1", "请求不存在");
        yyRequests.remove(y);
        return ok();
    }

    /** The shortest friendship paths between the two persons, not counting their own friendship; inner users only. */
    private JSONObject getYouyuanRelation(Req r) {
        JSONObject y = findYy(r);
        if (y == null) return fail("1", "请求不存在");
        if (!"0".equals(y.getString("status"))) return fail("1", "对方还没有同意");
        String s = mainOf(y.getString("senderAccount")), t = mainOf(y.getString("receiverAccount"));
        if (s == null || t == null) return fail("1", "用户不存在");
        int g = users.get(y.getString("senderAccount")).getIntValue("groupId");
        Map<String, List<String>> parents = new HashMap<String, List<String>>();
        Map<String, Integer> dist = new HashMap<String, Integer>();
        ArrayDeque<String> queue = new ArrayDeque<String>();
        dist.put(s, 0);
        queue.add(s);
        while (!queue.isEmpty()) {
            String cur = queue.poll();
            if (dist.containsKey(t) && dist.get(cur) >= dist.get(t)) break;
            for (String n : friendsOf(cur)) {
                if (cur.equals(s) && n.equals(t)) continue;
                if (!dist.containsKey(n)) {
                    dist.put(n, dist.get(cur) + 1);
                    queue.add(n);
                }
                if (dist.get(n) == dist.get(cur) + 1) {
                    if (!parents.containsKey(n)) parents.put(n, new ArrayList<String>());
                    parents.get(n).add(cur);
                }
            }
        }
        JSONArray pages = new JSONArray();
        if (dist.containsKey(t)) {
            collectPaths(t, s, parents, new ArrayList<String>(), pages, g);
        }
        if (pages.isEmpty()) return fail("1", "暂未找到你们之间的连系");
        return ok().fluentPut("list", pages);
    }

    private void collectPaths(String cur, String s, Map<String, List<String>> parents, List<String> inner,
                              JSONArray pages, int g) {
        if (pages.size() >= PAGE_SIZE) return;
        if (cur.equals(s)) {
            JSONArray page = new JSONArray();
            for (int i = inner.size() - 1; i >= 0; i--) {
                page.add(userOut(circleAccount(inner.get(i), g)));
            }
            pages.add(page);
            return;
        }
        for (String p : parents.get(cur)) {
            if (!p.equals(s)) inner.add(p);
            collectPaths(p, s, parents, inner, pages, g);
            if (!p.equals(s)) inner.remove(inner.size() - 1);
        }
    }

    // ------------------------------------------------------------------ phone uploads

    private JSONObject getPhoneUserId(Req r) {
        String me = mainOf(p(r, "account"));
        if (me == null) return fail("1", "账号不存在");
        JSONArray list = new JSONArray();
        if (phoneUploads.containsKey(me)) {
            for (String tel : phoneUploads.get(me)) list.add(obj("telephone", tel));
        }
        return ok().fluentPut("list", list);
    }

    private JSONObject addPhone(Req r) {
        String me = mainOf(p(r, "account")), tel = phone(r);
        if (me == null) return fail("1", "账号不存在");
        if (tel == null) return fail("1", "手机号不能为空");
        if (!phoneUploads.containsKey(me)) phoneUploads.put(me, new LinkedHashSet<String>());
        phoneUploads.get(me).add(tel);
        JSONObject res = ok("上传成功");
        JSONObject owner = personByPhone(tel);
        if (owner != null && !owner.getString("mainAccount").equals(me)) {
            res.put("user", userOut(owner.getString("mainAccount")));
        }
        return res;
    }

    private JSONObject delupPhone(Req r) {
        String me = mainOf(p(r, "account"));
        Set<String> up = phoneUploads.get(me);
        if (up == null || !up.remove(phone(r))) return fail("1", "该号码还没有上传");
        return ok("删除成功");
    }

    // ------------------------------------------------------------------ dynamics

    private JSONObject addDynamic(Req r) throws IOException {
        JSONObject u = users.get(p(r, "account"));
        if (u == null) return fail("1", "用户不存在");
        List<String> urls = new ArrayList<String>();
        for (Req.Upload f : r.files) urls.add(save(f));
        if (p(r, "content") == null && urls.isEmpty()) return fail("1", "动态内容不能为空");
        JSONObject d = obj();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().matches("id|user|userList|cList|createTime|img|groupId|page")) {
                d.put(e.getKey(), e.getValue());
            }
        }
        d.put("id", id());
        d.put("groupId", u.getIntValue("groupId"));
        d.put("img", urls.isEmpty() ? null : join(urls));
        d.put("createTime", now());
        dynamics.add(d);
        return ok("发布成功").fluentPut("ud", dynamicOut(d));
    }

    private JSONObject getDynamicAll(Req r) {
        String account = p(r, "account"), me = mainOf(account);
        if (me == null) return fail("2", "账号不存在");
        int g = intParam(r, "groupId", users.get(account).getIntValue("groupId"));
        Set<String> who = new LinkedHashSet<String>();
        who.add(me);
        for (JSONObject rel : relations) {
            if (otherOf(rel, me) != null && rel.getIntValue("groupId") == g) who.add(otherOf(rel, me));
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = dynamics.size() - 1; i >= 0; i--) {
            JSONObject d = dynamics.get(i);
            if (d.getIntValue("groupId") == g && who.contains(mainOf(d.getString("account")))) list.add(d);
        }
        return page(r, list, "dynamic");
    }

    private JSONObject getPersonDynamic(Req r) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = dynamics.size() - 1; i >= 0; i--) {
            if (dynamics.get(i).getString("account").equals(p(r, "account"))) list.add(dynamics.get(i));
        }
        return page(r, list, "dynamic");
    }

    private JSONObject getDynamic(Req r) {
        JSONObject d = byId(dynamics, "id", p(r, "id"));
        if (d == null) return fail("1", "动态不存在");
        return ok().fluentPut("ud", dynamicOut(d));
    }

    private JSONObject addCD(Req r) {
        JSONObject d = byId(dynamics, "id", p(r, "udId"));
        if (d == null) return fail("1", "动态不存在");
        if (p(r, "content") == null) return fail("1", "内容不能为空");
        String owner = d.getString("account");
        JSONObject c = obj("id", id(), "udId", d.getString("id"), "groupId", d.getIntValue("groupId"),
                "myAccount", owner, "content", p(r, "content"), "createTime", now());
        String actor;
        if (p(r, "cdId") != null) {
            JSONObject top = byId(comments, "id", p(r, "cdId"));
            if (top == null) return fail("1", "评论不存在");
            actor = p(r, "replyAccout");
            c.put("cdId", top.getString("id"));
            c.put("commentAccount", p(r, "commentAccount") != null ? p(r, "commentAccount") : top.getString("commentAccount"));
            c.put("replyAccout", actor);
        } else {
            actor = p(r, "commentAccount");
            c.put("commentAccount", actor);
        }
        if (!users.containsKey(actor) || !users.containsKey(c.getString("commentAccount"))) return fail("1", "用户不存在");
        comments.add(c);
        if (!actor.equals(owner)) relevant(owner, actor, d, "0", c);
        String repliedTo = c.getString("commentAccount");
        if (c.containsKey("cdId") && !repliedTo.equals(actor) && !repliedTo.equals(owner)) {
            relevant(repliedTo, actor, d, "0", c);
        }
        return ok().fluentPut("cd", commentOut(c));
    }

    private void relevant(String myAccount, String other, JSONObject d, String type, JSONObject c) {
        relevants.add(obj("rId", id(), "udId", d.getString("id"), "cdId", c == null ? null : c.getString("id"),
                "newCd", c == null ? null : c.getString("content"), "groupId", d.getIntValue("groupId"),
                "myAccount", myAccount, "otherAccount", other, "type", type, "createTime", now(), "status", "0"));
    }

    private JSONObject getRelevant(Req r) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = relevants.size() - 1; i >= 0; i--) {
            JSONObject ri = relevants.get(i);
            if (ri.getString("myAccount").equals(p(r, "myAccount"))
                    && byId(dynamics, "id", ri.getString("udId")) != null) list.add(ri);
        }
        return page(r, list, "relevant");
    }

    private JSONObject updateRelevant(Req r) {
        for (JSONObject ri : relevants) {
            if (ri.getString("myAccount").equals(p(r, "myAccount"))) ri.put("status", "1");
        }
        return ok();
    }

    private JSONObject delRelevant(Req r) {
        boolean any = false;
        for (Iterator<JSONObject> it = relevants.iterator(); it.hasNext(); ) {
            if (it.next().getString("myAccount").equals(p(r, "myAccount"))) {
                it.remove();
                any = true;
            }
        }
        return any ? ok("已清空") : fail("1", "没有可以删除的消息");
    }

    private JSONObject getRelevantNumber(Req r) {
        String main = mainOf(p(r, "myAccount"));
        if (main == null) return fail("1", "账号不存在");
        JSONObject res = ok();
        for (int g = 1; g <= 3; g++) {
            int n = 0;
            for (JSONObject ri : relevants) {
                if (ri.getString("myAccount").equals(circleAccount(main, g)) && "0".equals(ri.getString("status"))
                        && byId(dynamics, "id", ri.getString("udId")) != null) n++;
            }
            res.put("number" + g, n);
        }
        return res;
    }

    // ------------------------------------------------------------------ likes

    private JSONObject addSupport(Req r) {
        String type = "1".equals(p(r, "type")) ? "1" : "0";
        JSONObject target = type.equals("1") ? byId(squares, "sId", p(r, "id")) : byId(dynamics, "id", p(r, "id"));
        if (target == null) return fail("1", "内容已被删除");
        String account = p(r, "account");
        if (!users.containsKey(account)) return fail("1", "用户不存在");
        if (findSupport(type, p(r, "id"), account) == null) {
            supports.add(obj("type", type, "id", p(r, "id"), "account", account, "createTime", now()));
            if (type.equals("0") && !account.equals(target.getString("account"))) {
                relevant(target.getString("account"), account, target, "1", null);
            }
        }
        return ok("点赞成功");
    }

    private JSONObject deleteSupport(Req r) {
        JSONObject s = findSupport("1".equals(p(r, "type")) ? "1" : "0", p(r, "id"), p(r, "account"));
        if (s == null) return fail("1", "还没有点赞");
        supports.remove(s);
        return ok("已取消");
    }

    private JSONObject findSupport(String type, String id, String account) {
        for (JSONObject s : supports) {
            if (s.getString("type").equals(type) && s.getString("id").equals(id) && s.getString("account").equals(account)) {
                return s;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ squares

    private JSONObject getPageSquare(Req r) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = squares.size() - 1; i >= 0; i--) {
            JSONObject s = squares.get(i);
            if ((p(r, "type") == null || p(r, "type").equals(s.getString("type")))
                    && (p(r, "account") == null || p(r, "account").equals(s.getString("account")))) list.add(s);
        }
        return page(r, list, "square");
    }

    private JSONObject addSquare(Req r) throws IOException {
        String account = p(r, "account");
        if (!users.containsKey(account)) return fail("1", "用户不存在");
        if (p(r, "type") == null) return fail("1", "请选择类别");
        if (p(r, "content") == null) return fail("1", "内容不能为空");
        List<String> urls = new ArrayList<String>();
        for (Req.Upload f : r.files) urls.add(save(f));
        JSONObject s = obj("sId", id(), "account", account, "type", p(r, "type"), "lable", p(r, "lable"),
                "content", p(r, "content"), "demand", p(r, "demand"), "address", p(r, "address"),
                "imgUrl", urls.isEmpty() ? null : join(urls), "createTime", now());
        squares.add(s);
        return ok("发布成功").fluentPut("square", squareOut(s));
    }

    private JSONObject delSquare(Req r) {
        JSONObject s = byId(squares, "sId", p(r, "sId"));
        if (s == null) return fail("1", "内容已被删除");
        if (p(r, "account") != null && !p(r, "account").equals(s.getString("account"))) {
            return fail("1", "只能删除自己发布的内容");
        }
        squares.remove(s);
        for (Iterator<JSONObject> it = supports.iterator(); it.hasNext(); ) {
            JSONObject l = it.next();
            if (l.getString("type").equals("1") && l.getString("id").equals(s.getString("sId"))) it.remove();
        }
        return ok("删除成功");
    }

    // ------------------------------------------------------------------ reports

    private JSONObject addReport(Req r) {
        if (p(r, "accuser") == null || p(r, "content") == null) return fail("1", "举报失败");
        JSONObject rep = obj("createTime", now());
        for (String k : new String[]{"type", "id", "accuser", "accused", "groupId", "content"}) {
            rep.put(k, p(r, k));
        }
        reports.add(rep);
        return ok("举报成功，我们会尽快处理");
    }

    // ------------------------------------------------------------------ answers

    private JSONObject page(Req r, List<JSONObject> all, String kind) {
        int page = Math.max(1, intParam(r, "page", 1));
        int from = (page - 1) * PAGE_SIZE;
        if (from >= all.size()) return fail("1", page == 1 ? "暂无内容" : "没有更多了");
        JSONArray list = new JSONArray();
        for (JSONObject o : all.subList(from, Math.min(all.size(), from + PAGE_SIZE))) {
            if (kind.equals("dynamic")) {
                list.add(dynamicOut(o));
            } else if (kind.equals("square")) {
                list.add(squareOut(o));
            } else {
                list.add(copy(o).fluentPut("user", userOut(o.getString("otherAccount")))
                        .fluentPut("ud", dynamicOut(byId(dynamics, "id", o.getString("udId")))));
            }
        }
        return ok().fluentPut("list", list);
    }

    /** A copy of the profile of this account, or null. */
    public synchronized JSONObject userOut(String account) {
        JSONObject u = account == null ? null : users.get(account);
        return u == null ? null : copy(u);
    }

    private JSONObject dynamicOut(JSONObject d) {
        JSONObject o = copy(d).fluentPut("user", userOut(d.getString("account")))
                .fluentPut("userList", likers("0", d.getString("id")));
        JSONArray cList = new JSONArray();
        for (JSONObject c : comments) {
            if (c.getString("udId").equals(d.getString("id")) && c.getString("cdId") == null) {
                JSONArray rList = new JSONArray();
                for (JSONObject rep : comments) {
                    if (c.getString("id").equals(rep.getString("cdId"))) rList.add(commentOut(rep));
                }
                cList.add(commentOut(c).fluentPut("rList", rList));
            }
        }
        return o.fluentPut("cList", cList);
    }

    private JSONObject commentOut(JSONObject c) {
        JSONObject o = copy(c);
        if (c.getString("cdId") == null) {
            o.put("user", userOut(c.getString("commentAccount")));
        } else {
            o.put("user", userOut(c.getString("replyAccout")));
            o.put("cdRUser", userOut(c.getString("replyAccout")));
            o.put("cdCUser", userOut(c.getString("commentAccount")));
        }
        return o;
    }

    private JSONObject squareOut(JSONObject s) {
        return copy(s).fluentPut("user", userOut(s.getString("account"))).fluentPut("userList", likers("1", s.getString("sId")));
    }

    private JSONArray likers(String type, String id) {
        JSONArray list = new JSONArray();
        for (JSONObject s : supports) {
            if (s.getString("type").equals(type) && s.getString("id").equals(id) && users.containsKey(s.getString("account"))) {
                list.add(userOut(s.getString("account")));
            }
        }
        return list;
    }

    private static JSONObject ok() {
        return obj("code", "0");
    }

    private static JSONObject ok(String msg) {
        return obj("code", "0", "msg", msg);
    }

    private static JSONObject fail(String code, String msg) {
        return obj("code", code, "msg", msg);
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject copy(JSONObject o) {
        return new JSONObject(new LinkedHashMap<String, Object>(o));
    }

    private static JSONArray copies(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) a.add(copy(o));
        return a;
    }

    /** A parameter, or null when absent or empty. */
    private static String p(Req r, String k) {
        String v = r.params.get(k);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    /** The phone number; the SMS calls spell the parameter "telphone". */
    private static String phone(Req r) {
        return p(r, "telephone") != null ? p(r, "telephone") : p(r, "telphone");
    }

    private static int intParam(Req r, String k, int def) {
        try {
            return Integer.parseInt(p(r, k));
        } catch (Exception e) {
            return def;
        }
    }

    private static Double dbl(String s) {
        try {
            return Double.valueOf(s);
        } catch (Exception e) {
            return null;
        }
    }

    private static String circleAccount(String main, int g) {
        return g == 1 ? main : (g == 2 ? "a" : "m") + main;
    }

    private String mainOf(String account) {
        JSONObject u = account == null ? null : users.get(account);
        return u == null ? null : u.getString("mainAccount");
    }

    /** Digits only, last 11 (so "+86 138-0000-0000" finds 13800000000). */
    private static String digits(String tel) {
        String d = tel == null ? "" : tel.replaceAll("\\D", "");
        return d.length() > 11 ? d.substring(d.length() - 11) : d;
    }

    private JSONObject personByPhone(String tel) {
        if (tel == null || digits(tel).isEmpty()) return null;
        for (JSONObject person : persons.values()) {
            if (digits(person.getString("telephone")).equals(digits(tel))) return person;
        }
        return null;
    }

    private JSONObject relation(String a, String b) {
        if (a == null || b == null) return null;
        for (JSONObject rel : relations) {
            if (b.equals(otherOf(rel, a))) return rel;
        }
        return null;
    }

    private static String otherOf(JSONObject rel, String main) {
        if (main.equals(rel.getString("senderAccount"))) return rel.getString("receiverAccount");
        if (main.equals(rel.getString("receiverAccount"))) return rel.getString("senderAccount");
        return null;
    }

    private Set<String> friendsOf(String main) {
        Set<String> set = new LinkedHashSet<String>();
        for (JSONObject rel : relations) {
            if (otherOf(rel, main) != null) set.add(otherOf(rel, main));
        }
        return set;
    }

    private static JSONObject byId(List<JSONObject> list, String key, String id) {
        if (id == null) return null;
        for (JSONObject o : list) {
            if (id.equals(o.getString(key))) return o;
        }
        return null;
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String join(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) sb.append(sb.length() == 0 ? "" : ",").append(s);
        return sb.toString();
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Keeps the uploaded file under the server's folder; answers its absolute URL on this server. */
    private String save(Req.Upload f) throws IOException {
        String ext = f.fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? f.fileName.substring(f.fileName.lastIndexOf('.')) : ".jpg";
        String name = "f" + id() + ext.toLowerCase();
        FileOutputStream out = new FileOutputStream(new File(uploadDir, name));
        out.write(f.data);
        out.close();
        return getBaseUrl() + "files/" + name;
    }
}
