/*
 * Stands in for the app's PHP backend: the *.php scripts and the images/ store that the app reaches on its
 * hosts under .example (api.messenger.example, api.chatapp.example, media.example, ...). It keeps everything in
 * memory and computes every answer from what earlier requests stored; nothing is canned.
 *
 * Run: java stubs/server/Server.java <keystore.p12> <storepass> [httpPort=80] [httpsPort=443]
 * Listens on 127.0.0.1 (http and https, the https side with the PKCS12 key pair given). Any Host header is
 * accepted; the path is the script name (/get_user.php) or /images/<stored name>. Parameters come from the query
 * string and from a form-urlencoded or multipart/form-data body alike ($_REQUEST).
 * Only its own data is made at start: a few sticker PNGs (images/sticker/) and the default avatar
 * (images/users/default.jpg). Users start with 0 points; nothing here grants points by itself.
 * Pushes are not sent to a device: they are queued per user and read (then removed) through get_push.php.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {

    // ---------------------------------------------------------------- state

    static class User {
        int id, points;
        String regid = "", phone = "", phoneCode = "", deviceType = "", name = "", status = "", gender = "", dob = "",
                bloodType = "", work = "", email = "", location = "", image = DEFAULT_IMAGE, locale = "", trust = "",
                timelineFlag = "0", locationFlag = "0", online = "0", lastSeen = "";
    }

    static class Msg {
        int id, sender, receiver, type, tempId;
        boolean group, delivered;
        String message = "", time = "", fmsg = "";
    }

    static class Group {
        int id, admin;
        String name = "", image = "", created = "";
        final LinkedHashSet<Integer> members = new LinkedHashSet<>();
    }

    static class Post { int id, uid; String text, type, url, time; }

    static class Sticker { String id, image, ext, category; }

    static final String DEFAULT_IMAGE = "users/default.jpg";
    static final int USER_PAGE = 20, TIMELINE_PAGE = 20;

    static final Object LOCK = new Object();
    static int nextId = 1, nextMsgId = 1, nextPostId = 1, nextMediaId = 1;   // users and groups share nextId
    static final Map<Integer, User> users = new LinkedHashMap<>();
    static final Map<Integer, Group> groups = new LinkedHashMap<>();
    static final Map<Integer, Msg> messages = new LinkedHashMap<>();
    static final Set<List<Integer>> likes = new LinkedHashSet<>();      // [uid, like_id]
    static final Set<List<Integer>> blocks = new LinkedHashSet<>();     // [user_id, block_user_id]
    static final List<Map<String, String>> reports = new ArrayList<>();
    static final List<Post> posts = new ArrayList<>();
    static final List<Post> media = new ArrayList<>();
    static final List<Sticker> stickers = new ArrayList<>();
    static final List<Map<String, String>> pointLog = new ArrayList<>();
    static final List<Map<String, String>> referrers = new ArrayList<>();
    static final List<Map<String, String>> supportMsgs = new ArrayList<>();
    static final Map<String, byte[]> files = new HashMap<>();                       // name under images/ -> bytes
    static final Map<Integer, List<Map<String, String>>> pushes = new HashMap<>();  // uid -> GCM extras

    // ---------------------------------------------------------------- request

    static class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String[]> fileNames = new HashMap<>();   // field -> filename
        final Map<String, byte[]> fileData = new HashMap<>();

        String get(String k) { String v = params.get(k); return v == null ? "" : v; }
        int getInt(String k) { return num(get(k)); }
        boolean has(String k) { return !get(k).isEmpty(); }
    }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static final Map<String, Function<Req, Object>> HANDLERS = new HashMap<>();

    static {
        HANDLERS.put("u_reg.php", Server::uReg);
        HANDLERS.put("get_user.php", r -> userList(r, false));
        HANDLERS.put("search_user.php", r -> userList(r, true));
        HANDLERS.put("getdate.php", Server::getDate);
        HANDLERS.put("add_sub_point.php", Server::addSubPoint);
        HANDLERS.put("support.php", Server::support);
        HANDLERS.put("reffer.php", r -> referrer(r, "reffer"));
        HANDLERS.put("accesscoin.php", r -> referrer(r, "accesscoin"));
        HANDLERS.put("message.php", r -> message(r, false));
        HANDLERS.put("message_group.php", r -> message(r, true));
        HANDLERS.put("upload_image.php", Server::uploadImage);
        HANDLERS.put("upload_fil.php", Server::uploadFile);
        HANDLERS.put("get_timeline.php", Server::getTimeline);
        HANDLERS.put("get_photo_video.php", Server::getPhotoVideo);
        HANDLERS.put("get_like.php", r -> like(r, false));
        HANDLERS.put("user_like.php", r -> like(r, true));
        HANDLERS.put("friendalllist.php", Server::friendAllList);
        HANDLERS.put("group_member.php", Server::groupMember);
        HANDLERS.put("grouplist.php", Server::groupList);
        HANDLERS.put("join_unjoin_group_2.php", Server::leaveGroup);
        HANDLERS.put("getstickerlist.php", Server::stickerList);
        HANDLERS.put("last_seen_set.php", Server::lastSeenSet);
        HANDLERS.put("last_seen_get.php", Server::lastSeenGet);
        HANDLERS.put("block_user.php", Server::blockUser);
        HANDLERS.put("get_block_user.php", Server::getBlockUser);
        HANDLERS.put("report_users.php", Server::reportUsers);
        HANDLERS.put("block_timeline.php", r -> privacyFlag(r, true));
        HANDLERS.put("block_location.php", r -> privacyFlag(r, false));
        HANDLERS.put("edit_profile.php", Server::editProfile);
        HANDLERS.put("send_notification.php", Server::sendNotification);
        HANDLERS.put("create_group.php", Server::createGroup);
        HANDLERS.put("add_group_member.php", Server::addGroupMember);
        HANDLERS.put("alive_device.php", Server::aliveDevice);
        HANDLERS.put("get_message.php", Server::getMessage);
        HANDLERS.put("get_user_detail.php", Server::getUserDetail);
        HANDLERS.put("get_push.php", Server::getPush);
        // Runs and tests only: the reffer.php / accesscoin.php uploads received for regid.
        HANDLERS.put("get_referrer.php", r -> referrers.stream().filter(m -> m.get("regid").equals(r.get("regid"))).toList());
        // Runs and tests only: the report_users.php reports received about report_user_id.
        HANDLERS.put("get_reports.php", r -> reports.stream().filter(m -> m.get("report_user_id").equals(r.get("report_user_id"))).toList());
    }

    // ---------------------------------------------------------------- JSON shapes

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(boolean success, Object... kv) {
        Map<String, Object> m = obj("success", success);
        m.putAll(obj(kv));
        return m;
    }

    static List<Object> code(String c) { return new ArrayList<>(List.of(obj("code", c))); }

    /** Array style: every row carries "code":"0"; no row at all is [{"code":"1"}]. */
    static List<Object> rows(List<Map<String, Object>> rows) {
        if (rows.isEmpty()) return code("1");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            Map<String, Object> m = obj("code", "0");
            m.putAll(r);
            out.add(m);
        }
        return out;
    }

    /** Every user key the app reads. Seen by others, a hidden location (block_location "1") reads "null". */
    static Map<String, Object> userJson(User u, boolean self) {
        String loc = u.location.isEmpty() || (!self && u.locationFlag.equals("1")) ? "null" : u.location;
        int cnt = 0;
        for (List<Integer> l : likes) if (l.get(1) == u.id) cnt++;
        return obj("id", "" + u.id, "name", u.name, "status", u.status, "image", u.image, "phone", u.phone,
                "phone_code", u.phoneCode, "email", u.email, "gender", u.gender, "dob", u.dob,
                "blood_type", u.bloodType, "work", u.work, "location", loc, "online", u.online, "is_group", "0",
                "admin_id", "", "cnt", "" + cnt, "last_seen", u.lastSeen);
    }

    /** A group read as a user (is_group "1"). */
    static Map<String, Object> groupJson(Group g) {
        return obj("id", "" + g.id, "name", g.name, "status", "", "image", g.image, "phone", "", "phone_code", "",
                "email", "", "gender", "", "dob", "", "blood_type", "", "work", "", "location", "null",
                "online", "0", "is_group", "1", "admin_id", "" + g.admin, "cnt", "" + g.members.size(),
                "last_seen", "");
    }

    static Map<String, Object> msgJson(Msg m) {
        User s = users.get(m.sender);
        return obj("id", m.id, "sender_id", m.sender, "receiver_id", m.receiver, "message", m.message,
                "type", m.type, "time", m.time, "is_group", m.group ? "1" : "0",
                "sender_name", s == null ? "" : s.name, "temp_msg_id", m.tempId);
    }

    static void queuePush(int uid, Map<String, String> extras) {
        pushes.computeIfAbsent(uid, k -> new ArrayList<>()).add(extras);
    }

    /** A GCM "message" extra: {"details":{...}} as JSON text. */
    static Map<String, String> payload(Map<String, Object> details) {
        return new LinkedHashMap<>(Map.of("message", json(obj("details", details))));
    }

    /** Chat push who 1 (direct) / 2 (group): the message keys plus the sender's profile. */
    static Map<String, String> chatPush(Msg m) {
        User s = users.get(m.sender);
        Map<String, Object> d = obj("who", m.group ? 2 : 1, "user_id", m.sender, "image", s.image, "phone", s.phone,
                "phone_code", s.phoneCode, "email", s.email, "gender", s.gender, "dob", s.dob,
                "blood_type", s.bloodType, "work", s.work, "name", s.name, "user_status", s.status);
        d.putAll(msgJson(m));
        return payload(d);
    }

    /** Group created push (who 4). */
    static Map<String, String> groupPush(Group g) {
        Map<String, Object> d = obj("who", 4, "user_id", g.admin);
        d.putAll(groupJson(g));
        return payload(d);
    }

    static List<Integer> idList(String s) {
        List<Integer> out = new ArrayList<>();
        for (String part : s.split(",")) if (num(part) > 0) out.add(num(part));
        return out;
    }

    static Integer age(String dob) {
        String[] d = dob.split("-");
        if (d.length != 3) return null;
        try {
            Calendar c = Calendar.getInstance();   // lenient, as the app writes months unpadded
            c.clear();
            c.set(Integer.parseInt(d[0].trim()), Integer.parseInt(d[1].trim()) - 1, Integer.parseInt(d[2].trim()));
            LocalDate birth = LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
            return Period.between(birth, LocalDate.now()).getYears();
        } catch (Exception e) {
            return null;
        }
    }

    /** The app's gender labels in either language: "F", "M", or the value as sent. */
    static String sex(String g) {
        if (g.contains("Female") || g.contains("\u5973\u6027")) return "F";
        if (g.contains("Male") || g.contains("\u7537\u6027")) return "M";
        return g;
    }

    // ---------------------------------------------------------------- handlers

    static int nextImage = 1;

    /** The app sends a picked picture as Base64 JPEG text: it is stored under images/ and its name is the image. */
    static void storeImage(User u, String base64) {
        String name = "users/" + u.id + "_" + nextImage++ + ".jpg";
        files.put(name, Base64.getMimeDecoder().decode(base64));
        u.image = name;
    }

    // register/RegisterUserTask reads [0].code, then [0].id and [0].img.
    static Object uReg(Req r) {
        User u = new User();
        u.id = nextId++;
        u.regid = r.get("regid");
        u.phone = r.get("phone");
        u.deviceType = r.get("device_type");
        u.name = r.get("name");
        u.status = r.get("status");
        u.gender = r.get("gender");
        u.dob = r.get("dob");
        u.bloodType = r.get("blood_type");
        u.work = r.get("work");
        u.email = r.get("email");
        u.location = r.get("location");
        if (r.has("image")) storeImage(u, r.get("image"));
        u.locale = r.get("locale");
        u.lastSeen = now();
        users.put(u.id, u);
        return List.of(obj("code", "0", "id", "" + u.id, "img", u.image));
    }

    // UserSearchTask reads [0].code and, per row, id, name, gender, status, location, dob, image, phone,
    // phone_code, email, blood_type, work, online, cnt, last_seen. Pages of USER_PAGE from `start`, newest first.
    static Object userList(Req r, boolean search) {
        int uid = r.getInt("uid");
        String g = sex(r.get("gender"));
        Integer min = r.has("age1") ? num(r.get("age1")) : null, max = r.has("age2") ? num(r.get("age2")) : null;
        List<Map<String, Object>> found = new ArrayList<>();
        List<User> newest = new ArrayList<>(users.values());
        Collections.reverse(newest);
        for (User u : newest) {
            if (u.id == uid) continue;
            if (search) {
                if (!g.isEmpty() && !g.equals(sex(u.gender))) continue;
                Integer a = age(u.dob);
                if ((min != null || max != null) && a == null) continue;
                if (min != null && a < min || max != null && a > max) continue;
            }
            found.add(userJson(u, false));
        }
        int start = Math.max(0, r.getInt("start"));
        return rows(found.subList(Math.min(start, found.size()), Math.min(start + USER_PAGE, found.size())));
    }

    // SplashDateFetchTask (splash) and DateFetchTask (dashboard) read [0].points, [0].date (the day key), [0].gender.
    static Object getDate(Req r) {
        User u = users.get(r.getInt("uid"));
        if (u == null) return code("1");
        return List.of(obj("points", "" + u.points, "date", LocalDate.now().toString(), "gender", u.gender));
    }

    // PointDeductTask reads [0].code.
    static Object addSubPoint(Req r) {
        User u = users.get(r.getInt("uid"));
        if (u == null || !r.get("point").trim().matches("[+-]?\\d+")) return code("1");
        u.points += num(r.get("point").replace("+", ""));
        pointLog.add(Map.of("uid", "" + u.id, "fid", r.get("fid"), "point", r.get("point"), "time", now()));
        return List.of(obj("code", "0", "points", "" + u.points));
    }

    // SupportSendTask reads [0].code ("0" = sent).
    static Object support(Req r) {
        if (!users.containsKey(r.getInt("uid")) || r.get("text").trim().isEmpty()) return code("1");
        supportMsgs.add(Map.of("uid", r.get("uid"), "text", r.get("text"), "time", now()));
        return code("0");
    }

    // other/ReferrerTask, GcmReferrerTask, AccessCoinTask: the body is read and discarded.
    static Object referrer(Req r, String kind) {
        referrers.add(Map.of("kind", kind, "reffer", r.get("reffer"), "regid", r.get("regid"), "uid", r.get("uid"),
                "time", now()));
        User u = users.get(r.getInt("uid"));
        if (u != null && r.has("regid")) u.regid = r.get("regid");
        return code("0");
    }

    // network/SendMessageTask, services/ImageUploadThread, VideoUploadService via ServerResponse
    // (success, details read as the message); ChatActivity -> UserUpdateRunnable getMessage().
    static Object message(Req r, boolean group) {
        Msg m = new Msg();
        m.sender = r.getInt("id");
        m.receiver = r.getInt("friend_id");
        m.group = group;
        m.message = r.get("message");
        m.type = r.getInt("type");
        m.fmsg = r.get("fmsg");
        m.tempId = r.getInt("temp_msg_id");
        m.time = now();
        Group g = groups.get(m.receiver);
        if (!users.containsKey(m.sender) || (group ? g == null : !users.containsKey(m.receiver)))
            return ok(false, "details", msgJson(m));
        m.id = nextMsgId++;
        messages.put(m.id, m);
        if (group) {
            for (int member : g.members) if (member != m.sender) queuePush(member, chatPush(m));
        } else if (!blocks.contains(List.of(m.receiver, m.sender))) {
            queuePush(m.receiver, chatPush(m));
        }
        return ok(true, "details", msgJson(m));
    }

    static void addPost(int uid, String kind, String name) {
        User u = users.get(uid);
        if (u == null) return;
        String type = kind.equals("video") ? "3" : "2", text = kind.equals("video") ? "Uploaded a video" : "Uploaded a photo";
        Post p = new Post();
        p.id = nextPostId++; p.uid = uid; p.text = text; p.type = type; p.url = name; p.time = now();
        posts.add(p);
        Post m = new Post();
        m.id = nextMediaId++; m.uid = uid; m.text = text; m.type = type; m.url = name; m.time = p.time;
        media.add(m);
    }

    // services/ImageUploadThread, TimelineImageUploadThread, ContactImportRunnable: only a 200 body is needed.
    static Object uploadImage(Req r) {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(r.get("content"));
        } catch (IllegalArgumentException e) {
            return ok(false, "message", "content is not base64");
        }
        if (!r.has("name") || data.length == 0) return ok(false, "message", "name and content are needed");
        files.put(r.get("name"), data);
        if (r.has("id")) addPost(r.getInt("id"), "photo", r.get("name"));
        return ok(true, "message", "Uploaded", "name", r.get("name"));
    }

    // services/VideoUploadService reads each line as JSON: success, message (toasted).
    static Object uploadFile(Req r) {
        String[] fn = r.fileNames.get("uploaded_file");
        if (fn == null || fn[0].isEmpty()) return ok(false, "message", "No file uploaded");
        files.put(fn[0], r.fileData.get("uploaded_file"));
        if (r.has("id")) addPost(r.getInt("id"), "video", fn[0]);
        return ok(true, "message", "Uploaded");
    }

    // UserTimelineTask (and the dashboard/my-profile timeline tasks) read [0].code and, per row, user_id, text, type,
    // timeline_url, time, name, status, image, phone, phone_code, email, online, gender, location, dob, work,
    // blood_type. uid's posts, newest first; without uid every visible timeline (block_timeline "0").
    static Object getTimeline(Req r) {
        int uid = r.getInt("uid");
        List<Map<String, Object>> found = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            User u = users.get(p.uid);
            if (uid != 0 ? p.uid != uid : u.timelineFlag.equals("1")) continue;
            Map<String, Object> row = userJson(u, false);
            row.putAll(obj("id", "" + p.id, "user_id", "" + p.uid, "text", p.text, "type", p.type,
                    "timeline_url", p.url, "time", p.time));
            found.add(row);
        }
        int start = Math.max(0, r.getInt("start"));
        return rows(found.subList(Math.min(start, found.size()), Math.min(start + TIMELINE_PAGE, found.size())));
    }

    // PhotoVideoTask (and MyProfileFragment's photo task) read [0].code and, per row, id, uid, text, type, time, url.
    static Object getPhotoVideo(Req r) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Post m : media)
            if (m.uid == r.getInt("uid"))
                found.add(obj("id", "" + m.id, "uid", "" + m.uid, "text", m.text, "type", m.type, "time", m.time,
                        "url", m.url));
        return rows(found);
    }

    // LikeCounterTask (get_like) and LikeUserTask (user_like) read [0].code, [0].cnt, [0].flag.
    static Object like(Req r, boolean add) {
        int uid = r.getInt("uid"), likeId = r.getInt("like_id");
        if (!users.containsKey(uid) || !users.containsKey(likeId)) return code("1");
        if (add) likes.add(List.of(uid, likeId));
        int cnt = 0;
        for (List<Integer> l : likes) if (l.get(1) == likeId) cnt++;
        return List.of(obj("code", "0", "cnt", "" + cnt, "flag", likes.contains(List.of(uid, likeId)) ? "1" : "0"));
    }

    static String digits(String s) { return s.replaceAll("[^0-9]", "").replaceFirst("^0+", ""); }

    // services/ContactSyncTask reads success and, per details row, id, name, status, image, phone, phone_code,
    // email, dob, gender, location, blood_type, work. Users whose phone matches one of `num` (digits only, leading
    // zeros and a country code prefix aside).
    static Object friendAllList(Req r) {
        List<Object> found = new ArrayList<>();
        Set<String> nums = new HashSet<>();
        for (String n : r.get("num").split(",")) if (digits(n).length() >= 6) nums.add(digits(n));
        for (User u : users.values()) {
            String ph = digits(u.phoneCode + u.phone), bare = digits(u.phone);
            if (u.id == r.getInt("id") || bare.length() < 6) continue;
            for (String n : nums)
                if (n.endsWith(bare) || ph.endsWith(n) || bare.endsWith(n)) { found.add(userJson(u, false)); break; }
        }
        return ok(true, "details", found);
    }

    // services/GroupMembersTask and GroupMembersRunnable read success and, per details row, id, group_id, is_admin
    // (getInt), name, phone_code, phone, image, status.
    static Object groupMember(Req r) {
        Group g = groups.get(r.getInt("id"));
        if (g == null) return ok(false, "details", List.of());
        List<Object> rows = new ArrayList<>();
        for (int id : g.members) {
            User u = users.get(id);
            rows.add(obj("id", id, "group_id", g.id, "is_admin", id == g.admin ? 1 : 0, "name", u.name,
                    "phone_code", u.phoneCode, "phone", u.phone, "image", u.image, "status", u.status));
        }
        return ok(true, "details", rows);
    }

    // network/GroupListTask via ServerResponse (success, getUserList() = details as users with is_group "1").
    static Object groupList(Req r) {
        List<Object> found = new ArrayList<>();
        for (Group g : groups.values()) if (g.members.contains(r.getInt("id"))) found.add(groupJson(g));
        return ok(true, "details", found);
    }

    // network/ExitGroupTask via ServerResponse (success).
    static Object leaveGroup(Req r) {
        Group g = groups.get(r.getInt("id"));
        if (g == null) return ok(false);
        g.members.removeAll(idList(r.get("membe_ids")));
        return ok(true);
    }

    // services/StickerManageServices reads success and, per details row, id, image, ext, category.
    static Object stickerList(Req r) {
        List<Object> rows = new ArrayList<>();
        for (Sticker s : stickers) rows.add(obj("id", s.id, "image", s.image, "ext", s.ext, "category", s.category));
        return ok(true, "details", rows);
    }

    // network/SetLastSeenTask: the reply is only logged.
    static Object lastSeenSet(Req r) {
        User u = users.get(r.getInt("id"));
        if (u == null) return ok(false);
        u.online = r.get("status").equals("1") ? "1" : "0";
        u.lastSeen = now();
        if (r.has("locale")) u.locale = r.get("locale");
        return ok(true);
    }

    // network/LastSeenTask -> LastSeenListener / LastSeenUpdateRunnable read last_seen (shown as HTML).
    static Object lastSeenGet(Req r) {
        User u = users.get(r.getInt("id"));
        if (u == null) return ok(false, "last_seen", "");
        return ok(true, "last_seen", u.online.equals("1") ? "online" : "last seen " + u.lastSeen);
    }

    // network/BlockUserTask -> BlockUserRunnable reads success (false on a block already in place).
    static Object blockUser(Req r) {
        List<Integer> pair = List.of(r.getInt("id"), r.getInt("block_user_id"));
        if (!users.containsKey(pair.get(0)) || !users.containsKey(pair.get(1))) return ok(false);
        if (r.get("status").equals("true")) return ok(blocks.add(pair));
        blocks.remove(pair);
        return ok(true);
    }

    // network/BlockedUsersTask reads [0].code and block_id (getInt) of every row.
    static Object getBlockUser(Req r) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (List<Integer> b : blocks) if (b.get(0) == r.getInt("id")) found.add(obj("block_id", b.get(1)));
        return rows(found);
    }

    // network/ReportUserTask -> BlockUserRunnable reads success.
    static Object reportUsers(Req r) {
        if (!users.containsKey(r.getInt("id")) || !users.containsKey(r.getInt("report_user_id"))) return ok(false);
        reports.add(Map.of("user_id", r.get("id"), "report_user_id", r.get("report_user_id"),
                "report_text", r.get("report_text"), "time", now()));
        return ok(true);
    }

    // network/BlockTimelineTask / BlockLocationTask via ServerResponse (success).
    static Object privacyFlag(Req r, boolean timeline) {
        User u = users.get(r.getInt("uid"));
        if (u == null) return ok(false);
        if (timeline) u.timelineFlag = r.get("flag"); else u.locationFlag = r.get("flag");
        return ok(true);
    }

    // network/EditProfileTask / EditProfileExtendedTask: getUserDetail() = details, saved as the current user.
    // Non-empty fields are merged; code = e-mail (MyProfileFragment passes the e-mail there), mobile = phone,
    // sex = gender, flag = trust.
    static Object editProfile(Req r) {
        User u = users.get(r.getInt("id"));
        if (u == null) return ok(false, "details", obj());
        if (r.has("name")) u.name = r.get("name");
        if (r.has("status")) u.status = r.get("status");
        if (r.has("image")) storeImage(u, r.get("image"));
        if (r.has("code")) u.email = r.get("code");
        if (r.has("mobile")) u.phone = r.get("mobile");
        if (r.has("sex")) u.gender = r.get("sex");
        if (r.has("dob")) u.dob = r.get("dob");
        if (r.has("blood_type")) u.bloodType = r.get("blood_type");
        if (r.has("work")) u.work = r.get("work");
        if (r.has("location")) u.location = r.get("location");
        if (r.has("flag")) u.trust = r.get("flag");
        return ok(true, "details", userJson(u, true));
    }

    // SendNotificationTask (view request answers): success. Queues {type, message, fromID} for friend_id.
    static Object sendNotification(Req r) {
        if (!users.containsKey(r.getInt("id")) || !users.containsKey(r.getInt("friend_id"))) return ok(false);
        queuePush(r.getInt("friend_id"), new LinkedHashMap<>(Map.of("type", r.get("type"), "message", r.get("message"),
                "fromID", "" + r.getInt("id"))));
        return ok(true);
    }

    // GroupCreateTask -> SelectGroupUserList.handleResponse reads success; details = the group.
    static Object createGroup(Req r) {
        if (!users.containsKey(r.getInt("id")) || !r.has("name")) return ok(false);
        Group g = new Group();
        g.id = nextId++;
        g.admin = r.getInt("id");
        g.name = r.get("name");
        g.image = r.get("image");
        g.created = now();
        g.members.add(g.admin);
        for (int id : idList(r.get("member_ids"))) if (users.containsKey(id)) g.members.add(id);
        groups.put(g.id, g);
        for (int id : g.members) if (id != g.admin) queuePush(id, groupPush(g));
        return ok(true, "details", groupJson(g));
    }

    // GroupUpdateTask -> SelectGroupUserList.handleResponse reads success; details = the group.
    static Object addGroupMember(Req r) {
        Group g = groups.get(r.getInt("id"));
        if (g == null) return ok(false);
        List<Integer> added = new ArrayList<>();
        for (int id : idList(r.get("member_ids"))) if (users.containsKey(id) && g.members.add(id)) added.add(id);
        for (int id : added) queuePush(id, groupPush(g));
        return ok(true, "details", groupJson(g));
    }

    // AliveDeviceTask (delivery receipt from GcmIntentService): success.
    static Object aliveDevice(Req r) {
        Msg m = messages.get(r.getInt("message_id"));
        if (m == null) return ok(false);
        m.delivered = true;
        return ok(true);
    }

    // MessageSyncTask: details = every message of the chat, oldest first (chat_type 2 = group chat).
    static Object getMessage(Req r) {
        int me = r.getInt("id"), other = r.getInt("friend_id");
        boolean group = r.get("chat_type").equals("2");
        List<Object> found = new ArrayList<>();
        for (Msg m : messages.values()) {
            if (m.group != group) continue;
            if (group ? m.receiver == other
                    : (m.sender == me && m.receiver == other || m.sender == other && m.receiver == me))
                found.add(msgJson(m));
        }
        return ok(true, "details", found);
    }

    // UserSyncTask: details = the user (or the group, is_group "1").
    static Object getUserDetail(Req r) {
        User u = users.get(r.getInt("id"));
        if (u != null) return ok(true, "details", userJson(u, false));
        Group g = groups.get(r.getInt("id"));
        return g != null ? ok(true, "details", groupJson(g)) : ok(false, "details", obj());
    }

    // Runs and tests only: the GCM extras queued for uid, as a JSON array; they are removed.
    static Object getPush(Req r) {
        List<Map<String, String>> q = pushes.remove(r.getInt("uid"));
        return q == null ? List.of() : q;
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        Req r = null;
        try {
            r = parse(ex);
            synchronized (LOCK) {
                if (path.startsWith("/images/")) {
                    body = files.get(path.substring("/images/".length()));
                    if (body == null) {
                        status = 404;
                        body = "Not Found".getBytes(StandardCharsets.UTF_8);
                        type = "text/plain";
                    } else {
                        type = mime(path);
                    }
                } else {
                    Function<Req, Object> h = HANDLERS.get(path.substring(path.lastIndexOf('/') + 1));
                    if (h == null) {
                        status = 404;
                        body = json(ok(false, "message", "no such script")).getBytes(StandardCharsets.UTF_8);
                    } else {
                        body = (json(h.apply(r)) + "\n").getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = json(ok(false, "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path
                + (r == null ? "" : " " + shortParams(r)) + " -> " + status);
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            boolean head = ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(status, head ? -1 : body.length);
            if (!head) ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static String shortParams(Req r) {
        StringBuilder sb = new StringBuilder("{");
        r.params.forEach((k, v) -> sb.append(k).append('=').append(v.length() > 40 ? v.substring(0, 40) + "..." : v).append(' '));
        r.fileNames.forEach((k, v) -> sb.append(k).append("=<file ").append(v[0]).append("> "));
        return sb.toString().trim() + "}";
    }

    static String mime(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".3gp")) return "video/3gpp";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg") || !p.substring(p.lastIndexOf('/') + 1).contains("."))
            return "image/jpeg";
        return "application/octet-stream";
    }

    static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) form(q, StandardCharsets.UTF_8, r);
        byte[] data;
        try (InputStream in = ex.getRequestBody()) { data = in.readAllBytes(); }
        if (data.length == 0) return r;
        String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        Charset cs = StandardCharsets.UTF_8;
        Matcher cm = Pattern.compile("(?i)charset=\"?([^\";\\s]+)").matcher(ct);
        if (cm.find()) try { cs = Charset.forName(cm.group(1)); } catch (Exception ignored) { }
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) multipart(data, ct, cs, r);
        else form(new String(data, StandardCharsets.ISO_8859_1), cs, r);
        return r;
    }

    static void form(String s, Charset cs, Req r) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            r.params.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
        }
    }

    static void multipart(byte[] data, String ct, Charset cs, Req r) {
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;   // closing delimiter
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(data, delim, start);
            if (headEnd < 0) break;
            int end = next < 0 ? data.length : next;
            if (end >= 2 && data[end - 2] == '\r' && data[end - 1] == '\n') end -= 2;
            String head = new String(data, start, headEnd - start, cs);
            byte[] content = Arrays.copyOfRange(data, headEnd + 4, Math.max(headEnd + 4, end));
            Matcher nm = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"").matcher(head);
            Matcher fm = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
            if (nm.find()) {
                if (fm.find()) {
                    r.fileNames.put(nm.group(1), new String[] {fm.group(1)});
                    r.fileData.put(nm.group(1), content);
                } else {
                    r.params.put(nm.group(1), new String(content, cs));
                }
            }
            pos = next;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(o, sb);
        return sb.toString();
    }

    static void write(Object o, StringBuilder sb) {
        if (o == null) sb.append("null");
        else if (o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            boolean first = true;
            for (Object e : c) {
                if (!first) sb.append(',');
                first = false;
                write(e, sb);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char ch : o.toString().toCharArray()) {
                switch (ch) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> {
                        if (ch < 0x20 || ch == '\u2028' || ch == '\u2029') sb.append(String.format("\\u%04x", (int) ch));
                        else sb.append(ch);
                    }
                }
            }
            sb.append('"');
        }
    }

    // ---------------------------------------------------------------- the server's own data

    static byte[] picture(Color color, String format, boolean round) throws Exception {
        BufferedImage img = new BufferedImage(96, 96, round ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        if (round) g.fillOval(4, 4, 88, 88); else g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    static void seed() throws Exception {
        files.put(DEFAULT_IMAGE, picture(new Color(0xB0B0B0), "jpg", false));
        Color[] colors = {Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.PINK};
        for (int i = 0; i < colors.length; i++) {
            Sticker s = new Sticker();
            s.id = "" + (i + 1);
            s.image = "sticker_" + (i + 1);
            s.ext = ".png";
            s.category = "" + (i / 4 + 1);
            stickers.add(s);
            files.put("sticker/" + s.image + s.ext, picture(colors[i], "png", true));
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (args.length < 2) {
            System.err.println("usage: java Server.java <keystore.p12> <storepass> [httpPort] [httpsPort]");
            System.exit(2);
        }
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        int httpsPort = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        seed();

        char[] pass = args[1].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", Server::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("server: http 127.0.0.1:" + httpPort + ", https 127.0.0.1:" + httpsPort
                + ", " + HANDLERS.size() + " scripts, " + stickers.size() + " stickers");
    }
}
