/*
 * Stand-in for the app's backend, which can't be had: the requests of ../shared/PROTOCOL.md,
 * each reply computed from the request and the in-memory data of Store; the write requests
 * change that data so the reads of PROTOCOL.md §G show it.
 */
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.text.SimpleDateFormat;
import java.util.UUID;

import server.StandInServer.Reply;
import server.StandInServer.Req;
import server.Store.Rec;

class Api {

    /** An appointment stays open this long after it is created (the app's countdown). */
    static final long OPEN_MILLIS = 5 * 60 * 1000L;

    private final Store db;

    Api(Store db) {
        this.db = db;
    }

    Reply answer(Req q) {
        switch (q.cmd + "&" + q.method) {
            // A. account, profile, balance, misc
            case "Login&userLogin": return userLogin(q);
            case "UserRegist&addUser": return addUser(q);
            case "Login&viewUserByIDInfo": return viewUserByIDInfo(q);
            case "UserInfo&storeUser": return storeUser(q);
            case "UpdateUserPassword&storeUserPas": return storeUserPas(q);
            case "UserInfo&createTeacherWithUUID": return createTeacherWithUUID(q);
            case "Top&storeremain": return storeremain(q);
            case "Top&smsmessage": return smsmessage(q);
            case "Top&TokenRegist": return tokenRegist(q);
            case "Top&getIphoneFlgVersion": return flag("getIphoneFlgVersion",
                    String.valueOf(!config("androidversion").equals(q.p("version"))));
            case "Top&connectTest": return flag("connectTest", "1");
            // B. majors, teacher lists, teacher detail
            case "Top&findSelMajor": return findSelMajor();
            case "Top&findSelectInfo": return findSelectInfo();
            case "Top&findThreePicInfo": return findThreePicInfo();
            case "Top&findTeacherAndPicList": return findTeacherAndPicList(q);
            case "Top&findTeacherListFrist": return findTeacherListFrist(q);
            case "Top&findDetailinfowithzan": return findDetailinfowithzan(q);
            case "Top&findAwardsinfo": return findAwardsinfo(q);
            case "Top&storereward": return storereward(q);
            case "Top&findUserFristPayFlg": return flag("findUserFristPayFlg", firstPayFlag(q.p("userunionid")));
            // C. appointments and robbing
            case "Top&createAppointment": return createAppointment(q);
            case "Top&findRobDetailinfo": return findRobDetailinfo(q);
            case "Top&updateAppointoverflg": return updateAppointoverflg(q);
            case "Top&findAppointmentorderStu": return findAppointmentorderStu(q);
            case "Top&createRobOrder": return createRobOrder(q);
            // D. orders
            case "Top&createOrder": return createOrder(q);
            case "Top&orderpaid": return orderpaid(q);
            case "Top&findOrderInfo": return findOrderInfo(q);
            case "Top&findOrderInfoTeacher": return findOrderInfoTeacher(q);
            case "Top&findteacherorder": return findteacherorder(q);
            case "Top&orderremove": return orderremove(q);
            case "Top&createOrderCommand": return createOrderCommand(q);
            // E. red packets and dynamics
            case "UserInfo&addRedPackage": return addRedPackage(q);
            case "UserInfo&viewRedpkgAndroid": return viewRedpkgAndroid(q);
            case "Top&findDynamicList": return findDynamicList(q);
            // F. legacy restaurant screens
            case "Top&viewTopList": return viewTopList(q);
            case "CityList&viewCity": return viewCity(q);
            case "CityList&viewCityRec": return viewCityRec(q);
            case "RestaurantList&viewRestaurantList": return viewRestaurantList(q);
            case "RestaurantDetail&viewRestaurantDetail": return viewRestaurantDetail(q);
            case "FavouritesList&viewFavouritesList": return viewFavouritesList(q);
            case "Favourites&addFavourites": return addFavourites(q);
            case "Favourites&dropFavourites": return dropFavourites(q);
            case "AddComment&addComment": return addComment(q);
            case "CommentList&viewCommentList": return viewCommentList(q);
            case "MenuGrad&viewMenuGradeList": return viewMenuGradeList(q);
            case "NoticeList&viewNoticeList": return viewNoticeList(q);
            case "NoticeDetail&viewNoticeDetail": return viewNoticeDetail(q);
            case "CouponDetail&teacherSearchdetail": return teacherSearchdetail(q);
            default: return new Reply();
        }
    }

    // ================================================================ helpers

    static Reply flag(String method, String value) {
        return Reply.flag(method, "storeuserpasflag", value);
    }

    static Reply flag(String method, boolean ok) {
        return flag(method, ok ? "1" : "0");
    }

    String config(String key) {
        Rec c = db.t("config").isEmpty() ? new Rec() : db.t("config").get(0);
        return c.s(key);
    }

    Rec user(String userid) { return db.find("user", "userid", userid); }
    Rec userByUnion(String unionid) { return db.find("user", "unionid", unionid); }
    Rec userByPhone(String phone) { return db.find("user", "phone", phone); }
    Rec teacher(String teacherid) { return db.find("teacher", "teacherid", teacherid); }
    Rec order(String orderid) { return db.find("order", "orderid", orderid); }

    static String lat(Req q) { return q.p("lat"); }
    static String lng(Req q) { return q.p("lng", "lon"); }

    /** The page of a list: `pageno` (or the slip `pagesino`) from 1, `pagesize` rows; all rows without a size. */
    static <T> List<T> page(List<T> all, Req q) {
        int size = q.i(0, "pagesize");
        if (size <= 0) return all;
        int no = Math.max(1, q.i(1, "pageno", "pagesino"));
        long from = (long) (no - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    /** Newest first by an integer id field. */
    static List<Rec> newestFirst(List<Rec> l, final String idField) {
        List<Rec> out = new ArrayList<>(l);
        Collections.sort(out, new Comparator<Rec>() {
            public int compare(Rec a, Rec b) { return Long.compare(b.l(idField), a.l(idField)); }
        });
        return out;
    }

    /** A comma list param as a set of its non-empty items. */
    static Set<String> items(String list) {
        Set<String> s = new LinkedHashSet<>();
        for (String x : list.split(",")) if (!x.trim().isEmpty()) s.add(x.trim());
        return s;
    }

    /** Whether v lies in the range "min,max"; a missing or bad bound is open. */
    static boolean inRange(double v, String range) {
        if (range.isEmpty()) return true;
        String[] mm = range.split(",", -1);
        Double min = Store.num(mm[0]);
        Double max = mm.length > 1 ? Store.num(mm[1]) : null;
        return (min == null || v >= min) && (max == null || v <= max);
    }

    /** Profile fields shared by userLogin and viewUserByIDInfo. */
    void profile(Rec row, Rec u) {
        Rec t = db.teacherOfUser(u.s("userid"));
        row.set("userid", u.s("userid")).set("unionid", u.s("unionid"))
           .set("teacherid", t == null ? "" : t.s("teacherid"))
           .set("sign", t == null ? "0" : "1")
           .set("classtype", t == null ? "" : t.s("majorid"))
           .set("nickname", u.s("nickname")).set("tel", u.s("tel")).set("sex", u.s("sex"))
           .set("city", u.s("city")).set("introduction", u.s("introduction"))
           .set("headimgurl", u.s("headimgurl")).set("job", u.s("job"))
           .set("restmoney", Store.money2(u.s("restmoney")));
    }

    // ================================================================ A. account

    Reply userLogin(Req q) {
        Rec u = userByPhone(q.p("idusername"));
        Reply r = new Reply();
        Rec row = r.row("userLogin");
        if (u == null || q.p("userpass").isEmpty() || !u.s("password").equals(q.p("userpass"))) {
            row.set("loginflag", "0");
        } else {
            row.set("loginflag", "1");
            profile(row, u);
        }
        return r;
    }

    Reply addUser(Req q) {
        String phone = q.p("idusername"), pass = q.p("userpass");
        Reply r = new Reply();
        Rec row = r.row("addUser");
        if (phone.isEmpty() || pass.isEmpty()) return replyAddUser(row, "4", "", r);
        if (userByPhone(phone) != null) return replyAddUser(row, "2", "", r);
        Rec u = new Rec().set("userid", db.nextId("user", "userid"))
                .set("unionid", UUID.randomUUID().toString()).set("phone", phone).set("password", pass)
                .set("nickname", "").set("tel", phone).set("sex", "").set("city", "").set("job", "")
                .set("introduction", "").set("headimgurl", "").set("restmoney", "0.00")
                .set("useremail", q.p("useremail"));
        db.insert("user", u);
        return replyAddUser(row, "3", u.s("userid"), r);
    }

    private static Reply replyAddUser(Rec row, String flag, String userid, Reply r) {
        row.set("adduserflag", flag).set("userid", userid);
        return r;
    }

    Reply viewUserByIDInfo(Req q) {
        Rec u = user(q.p("userid"));
        Reply r = new Reply();
        if (u != null) profile(r.row("viewUserByIDInfo"), u);
        return r;
    }

    Reply storeUser(Req q) {
        Rec u = user(q.p("iduserid"));
        String column = q.p("column"), value = q.params.containsKey("value") ? q.p("value") : null;
        if (u == null || value == null) return flag("storeUser", false);
        switch (column) {
            case "nickname": case "city": case "introduction": case "job":
                u.set(column, value);
                return flag("storeUser", true);
            case "tell":
                u.set("tel", value);
                return flag("storeUser", true);
            case "sex":
                if (!"1".equals(value) && !"2".equals(value) && !value.isEmpty()) return flag("storeUser", false);
                u.set("sex", value);
                return flag("storeUser", true);
            case "price": {
                List<Rec> ts = db.where("teacher", "userid", u.s("userid"));
                BigDecimal p = Store.money(value);
                if (ts.isEmpty() || p == null || p.signum() < 0) return flag("storeUser", false);
                for (Rec t : ts) t.set("price", Store.money2(p));
                return flag("storeUser", true);
            }
            default:
                return flag("storeUser", false);
        }
    }

    Reply storeUserPas(Req q) {
        Rec u = userByPhone(q.p("idusername"));
        String old = q.p("idolduserpass"), nw = q.p("idnewuserpass");
        if (u == null || old.isEmpty() || nw.isEmpty() || !u.s("password").equals(old)) return flag("storeUserPas", false);
        u.set("password", nw);
        return flag("storeUserPas", true);
    }

    Reply createTeacherWithUUID(Req q) {
        Rec u = userByUnion(q.p("uuid"));
        if (u == null) return flag("createTeacherWithUUID", "0");
        if (!db.where("teacher", "userid", u.s("userid")).isEmpty()) return flag("createTeacherWithUUID", "2");
        BigDecimal price = Store.money(q.p("price"));
        if (q.p("name").isEmpty() || q.p("tel").isEmpty() || db.major(q.p("goodat")) == null
                || price == null || price.signum() < 0) {
            return flag("createTeacherWithUUID", "0");
        }
        String sex = q.p("sex");
        Rec t = new Rec().set("teacherid", db.nextId("teacher", "teacherid")).set("userid", u.s("userid"))
                .set("approved", "1") // the stand-in approves at once
                .set("name", q.p("name")).set("tell", q.p("tel"))
                .set("sex", "1".equals(sex) || "2".equals(sex) ? sex : u.s("sex"))
                .set("age", q.p("age")).set("teacherage", q.p("teachage"))
                .set("majorid", q.p("goodat")).set("price", Store.money2(price))
                .set("isout", "").set("area", u.s("city")).set("lat", lat(q)).set("lng", lng(q))
                .set("introduction", u.s("introduction")).set("image", q.p("imagepic"))
                .set("toppic", "").set("searchpicpath", "").set("searchtop", "").set("flg", "0")
                .set("zan", "0").set("lv", "1").set("sampleint", "");
        db.insert("teacher", t);
        return flag("createTeacherWithUUID", "1");
    }

    Reply storeremain(Req q) {
        Rec u = user(q.p("userid"));
        BigDecimal delta = Store.money(q.p("price"));
        if (u == null || delta == null) return flag("storeremain", false);
        BigDecimal now = Store.money(u.s("restmoney"));
        BigDecimal next = (now == null ? BigDecimal.ZERO : now).add(delta);
        if (next.signum() < 0) return flag("storeremain", false);
        u.set("restmoney", Store.money2(next));
        return flag("storeremain", true);
    }

    Reply smsmessage(Req q) {
        Rec sms = new Rec().set("mobile", q.p("mobile")).set("text", q.p("text"))
                .set("time", Store.now("yyyy-MM-dd HH:mm:ss"));
        db.insert("sms", sms);
        System.out.println("[stand-in SMS] to " + sms.s("mobile") + " at " + sms.s("time") + ": " + sms.s("text"));
        return flag("smsmessage", true);
    }

    Reply tokenRegist(Req q) {
        String unionid = q.p("unionid");
        Rec t = db.find("token", "unionid", unionid);
        if (t == null || unionid.isEmpty()) t = db.insert("token", new Rec().set("unionid", unionid));
        t.set("data", q.p("data")).set("tag", q.p("tag")).set("time", Store.now("yyyy-MM-dd HH:mm:ss"));
        return flag("TokenRegist", true);
    }

    // ================================================================ B. majors and teachers

    List<Rec> majors() {
        List<Rec> l = new ArrayList<>(db.t("major"));
        Collections.sort(l, new Comparator<Rec>() {
            public int compare(Rec a, Rec b) {
                int c = Double.compare(a.d("orderst"), b.d("orderst"));
                return c != 0 ? c : Long.compare(a.l("id"), b.l("id"));
            }
        });
        return l;
    }

    Reply findSelMajor() {
        Reply r = new Reply();
        for (Rec m : majors()) r.row("findSelMajor").set("id", m.s("id")).set("areast", m.s("areast")).set("orderst", m.s("orderst"));
        return r;
    }

    Reply findSelectInfo() {
        Reply r = new Reply();
        for (Rec o : db.t("sortopt")) r.row("findSelectInfo").set("id", o.s("id")).set("orderst", o.s("orderst"));
        return r;
    }

    /** The approved teachers with searchtop 1, 2, 3, in that order (missing ranks skipped). */
    List<Rec> searchTop() {
        List<Rec> out = new ArrayList<>();
        for (String rank : new String[] {"1", "2", "3"}) {
            for (Rec t : db.t("teacher")) {
                if ("1".equals(t.s("approved")) && rank.equals(t.s("searchtop"))) {
                    out.add(t);
                    break;
                }
            }
        }
        return out;
    }

    Reply findThreePicInfo() {
        Reply r = new Reply();
        for (Rec t : searchTop()) {
            r.row("findThreePicInfo").set("id", t.s("teacherid")).set("searchpicpath", t.s("searchpicpath"))
             .set("searchtop", t.s("searchtop")).set("zan", t.s("zan")).set("zanflg", "0");
        }
        return r;
    }

    /** Approved teachers after the list filters (name, type, price, isout, age), in seed order. */
    List<Rec> filterTeachers(Req q, boolean featuredOnly) {
        String name = q.p("name");
        Set<String> types = items(q.p("type"));
        types.remove("0");
        Set<String> modes = items(q.p("isout"));
        String price = q.p("price"), age = q.p("age");
        List<Rec> out = new ArrayList<>();
        for (Rec t : db.t("teacher")) {
            if (!"1".equals(t.s("approved"))) continue;
            if (featuredOnly && t.s("toppic").isEmpty()) continue;
            if (!name.isEmpty() && !t.s("name").contains(name)) continue;
            if (!types.isEmpty() && !types.contains(t.s("majorid"))) continue;
            if (!modes.isEmpty() && !modes.contains(t.s("isout"))) continue;
            if (!inRange(t.d("price"), price) || !inRange(t.d("age"), age)) continue;
            out.add(t);
        }
        return out;
    }

    /** Sorts teachers by the rule of sort option `optionId`, or by distance when `nearby`. */
    void sortTeachers(List<Rec> ts, String optionId, boolean nearby, final String lat, final String lng) {
        Rec opt = db.find("sortopt", "id", optionId);
        if (opt == null) opt = db.t("sortopt").isEmpty() ? new Rec() : db.t("sortopt").get(0);
        final String rule = nearby ? "distance" : opt.s("rule");
        Collections.sort(ts, new Comparator<Rec>() {
            public int compare(Rec a, Rec b) {
                int c = 0;
                switch (rule) {
                    case "priceasc": c = Double.compare(a.d("price"), b.d("price")); break;
                    case "pricedesc": c = Double.compare(b.d("price"), a.d("price")); break;
                    case "orders": c = Integer.compare(db.orderCount(b.s("teacherid")), db.orderCount(a.s("teacherid"))); break;
                    case "distance": {
                        Double da = Store.km(lat, lng, a.s("lat"), a.s("lng"));
                        Double dbb = Store.km(lat, lng, b.s("lat"), b.s("lng"));
                        c = da == null ? (dbb == null ? 0 : 1) : dbb == null ? -1 : Double.compare(da, dbb);
                        break;
                    }
                    default: // overall: order count, then likes
                        c = Integer.compare(db.orderCount(b.s("teacherid")), db.orderCount(a.s("teacherid")));
                        if (c == 0) c = Long.compare(b.l("zan"), a.l("zan"));
                }
                return c != 0 ? c : Long.compare(a.l("teacherid"), b.l("teacherid"));
            }
        });
    }

    Reply findTeacherAndPicList(Req q) {
        List<Rec> all = filterTeachers(q, false);
        sortTeachers(all, q.p("zonghepaixu"), "1".equals(q.p("flag")), lat(q), lng(q));
        Reply r = new Reply();
        for (Rec t : page(all, q)) {
            r.row("findTeacherAndPicList").set("id", t.s("teacherid")).set("name", t.s("name"))
             .set("goodat", db.majorName(t.s("majorid"))).set("price", t.s("price")).set("image", t.s("image"))
             .set("introduction", t.s("introduction")).set("ordercount", db.orderCount(t.s("teacherid")))
             .set("sex", t.s("sex")).set("age", t.s("age")).set("teacherage", t.s("teacherage"))
             .set("area", t.s("area")).set("zan", t.s("zan")).set("isout", t.s("isout"))
             .set("distance", Store.distance(lat(q), lng(q), t.s("lat"), t.s("lng")));
        }
        for (Rec t : searchTop()) {
            r.row("findTeacherAndPicList").set("id", t.s("teacherid")).set("toppicflg", "1")
             .set("searchtop", t.s("searchtop")).set("searchpicpath", t.s("searchpicpath"))
             .set("zan", t.s("zan")).set("zanflg", "0");
        }
        for (Rec o : db.t("sortopt")) {
            r.row("findTeacherAndPicList").set("id", o.s("id")).set("syntheticalflg", "1").set("orderst", o.s("orderst"));
        }
        if (!r.rows.isEmpty()) r.rows.get(0).set("nullflg", "false").set("countlist", all.size());
        return r;
    }

    Reply findTeacherListFrist(Req q) {
        List<Rec> all = filterTeachers(q, true);
        sortTeachers(all, q.p("zonghepaixu"), "1".equals(q.p("flag")), lat(q), lng(q));
        Reply r = new Reply();
        for (Rec t : page(all, q)) {
            r.row("findTeacherListFrist").set("id", t.s("teacherid")).set("toppic", t.s("toppic"))
             .set("name", t.s("name")).set("goodat", db.majorName(t.s("majorid"))).set("price", t.s("price"))
             .set("ordercount", db.orderCount(t.s("teacherid"))).set("introduction", t.s("introduction"))
             .set("zan", t.s("zan"))
             .set("distance", Store.distance(lat(q), lng(q), t.s("lat"), t.s("lng")));
        }
        return r;
    }

    /** "1" when the user (by unionid) has no order in status 2-4 yet, else "0". */
    String firstPayFlag(String unionid) {
        Rec u = userByUnion(unionid);
        if (u == null) return "1";
        for (Rec o : db.where("order", "userid", u.s("userid"))) if (Store.paid(o)) return "0";
        return "1";
    }

    List<String> awards(String teacherid) {
        List<String> out = new ArrayList<>();
        for (Rec a : db.where("award", "teacherid", teacherid)) out.add(a.s("awardsdesc"));
        return out;
    }

    Reply findDetailinfowithzan(Req q) {
        Rec t = teacher(q.p("id"));
        Reply r = new Reply();
        if (t == null) return r;
        StringBuilder award = new StringBuilder();
        for (String a : awards(t.s("teacherid"))) award.append(award.length() > 0 ? "!@!" : "").append(a);
        r.row("findDetailinfowithzan").set("id", t.s("teacherid")).set("tell", t.s("tell"))
         .set("userFristFlg", firstPayFlag(q.p("userid"))).set("image", t.s("image")).set("name", t.s("name"))
         .set("goodat", db.majorName(t.s("majorid"))).set("flg", t.s("flg")).set("price", t.s("price"))
         .set("ordercount", db.orderCount(t.s("teacherid"))).set("award", award)
         .set("introduction", t.s("introduction")).set("piaonoisout", t.s("isout"))
         .set("sex", t.s("sex")).set("age", t.s("age")).set("teacherage", t.s("teacherage"))
         .set("area", t.s("area")).set("zan", t.s("zan")).set("zanflg", "0")
         .set("distance", Store.distance(lat(q), lng(q), t.s("lat"), t.s("lng")));
        return r;
    }

    Reply findAwardsinfo(Req q) {
        Reply r = new Reply();
        for (String a : awards(q.p("id"))) r.row("findAwardsinfo").set("awardsdesc", a);
        return r;
    }

    Reply storereward(Req q) {
        Rec t = teacher(q.p("teacherid"));
        if (t == null) return flag("storereward", false);
        db.t("award").removeAll(db.where("award", "teacherid", t.s("teacherid")));
        int seq = 1;
        for (String a : q.p("reward").split("@_@")) {
            if (a.trim().isEmpty()) continue;
            db.insert("award", new Rec().set("teacherid", t.s("teacherid")).set("seq", seq++).set("awardsdesc", a.trim()));
        }
        return flag("storereward", true);
    }

    // ================================================================ C. appointments

    static boolean open(Rec a) {
        return !"1".equals(a.s("over")) && System.currentTimeMillis() - a.l("created") < OPEN_MILLIS;
    }

    Reply createAppointment(Req q) {
        Reply r = new Reply();
        Rec row = r.row("createAppointment");
        Rec u = user(q.p("userid"));
        Rec m = db.major(q.p("classtype"));
        if (u == null || m == null) return replyAppointment(row, "", "0", r);
        Rec a = new Rec().set("appointmentid", db.nextId("appointment", "appointmentid")).set("userid", u.s("userid"))
                .set("classtype", m.s("id")).set("classname", q.p("classname").isEmpty() ? m.s("areast") : q.p("classname"))
                .set("price", q.p("price")).set("datetime", q.p("datetime")).set("location", q.p("location"))
                .set("lat", lat(q)).set("lon", lng(q)).set("created", System.currentTimeMillis()).set("over", "0");
        db.insert("appointment", a);
        return replyAppointment(row, a.s("appointmentid"), "1", r);
    }

    private static Reply replyAppointment(Rec row, String id, String flag, Reply r) {
        row.set("appointmentid", id).set("storeuserpasflag", flag);
        return r;
    }

    Reply findRobDetailinfo(Req q) {
        Reply r = new Reply();
        Rec a = db.find("appointment", "appointmentid", q.p("appointmentid"));
        if (a == null) return r;
        String la = lat(q).isEmpty() ? a.s("lat") : lat(q), lo = lng(q).isEmpty() ? a.s("lon") : lng(q);
        for (Rec rob : db.where("rob", "appointmentid", a.s("appointmentid"))) {
            Rec t = teacher(rob.s("teacherid"));
            if (t == null) continue;
            r.row("findRobDetailinfo").set("id", t.s("teacherid")).set("image", t.s("image")).set("name", t.s("name"))
             .set("ordercount", db.orderCount(t.s("teacherid"))).set("price", t.s("price"))
             .set("goodat", db.majorName(t.s("majorid"))).set("area", t.s("area"))
             .set("distance", Store.distance(la, lo, t.s("lat"), t.s("lng")));
        }
        return r;
    }

    Reply updateAppointoverflg(Req q) {
        Rec a = db.find("appointment", "appointmentid", q.p("appointmentid"));
        if (a == null) return flag("updateAppointoverflg", false);
        a.set("over", "1");
        return flag("updateAppointoverflg", true);
    }

    Reply findAppointmentorderStu(Req q) {
        Reply r = new Reply();
        String classtype = q.p("classtype");
        for (Rec a : newestFirst(db.t("appointment"), "appointmentid")) {
            if (!open(a) || classtype.isEmpty() || !classtype.equals(a.s("classtype"))) continue;
            Rec u = user(a.s("userid"));
            r.row("findAppointmentorderStu").set("id", a.s("appointmentid"))
             .set("studentimg", u == null ? "" : u.s("headimgurl")).set("studentnick", u == null ? "" : u.s("nickname"))
             .set("price", Store.money2(a.s("price"))).set("distance", Store.distance(lat(q), lng(q), a.s("lat"), a.s("lon")))
             .set("datetime", a.s("datetime")).set("location", a.s("location")).set("classname", a.s("classname"));
        }
        return r;
    }

    Reply createRobOrder(Req q) {
        Rec a = db.find("appointment", "appointmentid", q.p("appointmentid"));
        Rec t = teacher(q.p("teacherid"));
        if (a == null || t == null || !open(a)) return flag("createRobOrder", false);
        for (Rec rob : db.where("rob", "appointmentid", a.s("appointmentid"))) {
            if (rob.s("teacherid").equals(t.s("teacherid"))) return flag("createRobOrder", true);
        }
        db.insert("rob", new Rec().set("appointmentid", a.s("appointmentid")).set("teacherid", t.s("teacherid"))
                .set("time", Store.now("yyyy-MM-dd HH:mm:ss")));
        BigDecimal price = Store.money(a.s("price"));
        String p = price == null ? "0.00" : Store.money2(price);
        db.insert("order", new Rec().set("orderid", db.nextId("order", "orderid")).set("userid", a.s("userid"))
                .set("teacherid", t.s("teacherid")).set("status", "1").set("price", p).set("classcount", "1")
                .set("sumprice", p).set("priceteacher", p).set("isout", t.s("isout"))
                .set("classtypest", a.s("classname")).set("datetime", a.s("datetime"))
                .set("orderconsume", "0").set("ordercount", "0").set("paidamount", "")
                .set("appointmentid", a.s("appointmentid")));
        return flag("createRobOrder", true);
    }

    // ================================================================ D. orders

    Reply createOrder(Req q) {
        Reply r = new Reply();
        Rec row = r.row("createOrder");
        Rec u = userByUnion(q.p("userunionid"));
        Rec t = teacher(q.p("teacherid"));
        BigDecimal price = Store.money(q.p("price"));
        int count;
        try { count = Integer.parseInt(q.p("classcount")); } catch (NumberFormatException e) { count = -1; }
        if (u == null || t == null || price == null || price.signum() < 0 || count <= 0) {
            row.set("storeuserpasflag", "0").set("orderid", "");
            return r;
        }
        String sum = Store.money2(price.multiply(BigDecimal.valueOf(count)));
        Rec o = null;
        for (Rec x : newestFirst(db.where("order", "userid", u.s("userid")), "orderid")) {
            if ("1".equals(x.s("status")) && x.s("teacherid").equals(t.s("teacherid"))) { o = x; break; }
        }
        if (o == null) {
            o = db.insert("order", new Rec().set("orderid", db.nextId("order", "orderid")).set("userid", u.s("userid"))
                    .set("teacherid", t.s("teacherid")).set("classtypest", db.majorName(t.s("majorid")))
                    .set("datetime", Store.now("yyyy-MM-dd HH:mm")).set("orderconsume", "0").set("ordercount", "0")
                    .set("appointmentid", ""));
        }
        o.set("status", "2").set("price", Store.money2(price)).set("classcount", count).set("sumprice", sum)
         .set("priceteacher", Store.money2(price)).set("paidamount", sum)
         .set("isout", q.p("isout").isEmpty() ? t.s("isout") : q.p("isout"));
        row.set("storeuserpasflag", "1").set("orderid", o.s("orderid"));
        return r;
    }

    Reply orderpaid(Req q) {
        Rec o = order(q.p("orderid"));
        String status = q.p("status");
        if (o == null) return flag("orderpaid", false);
        String cur = o.s("status");
        if ("2".equals(status) && ("1".equals(cur) || "2".equals(cur))) {
            BigDecimal paid = Store.money(q.p("price"));
            o.set("status", "2").set("paidamount", paid == null ? o.s("sumprice") : Store.money2(paid));
            return flag("orderpaid", true);
        }
        if ("3".equals(status) && ("2".equals(cur) || "3".equals(cur))) {
            o.set("status", "3").set("orderconsume", o.s("classcount"));
            return flag("orderpaid", true);
        }
        return flag("orderpaid", false);
    }

    /** The §1 status filter: "" all, "3" covers 3 and 4, otherwise exact. */
    static boolean statusMatches(Rec o, String status) {
        String s = o.s("status");
        return status.isEmpty() || s.equals(status) || ("3".equals(status) && "4".equals(s));
    }

    Reply findOrderInfo(Req q) {
        Reply r = new Reply();
        Rec u = userByUnion(q.p("unionid"));
        if (u == null) return r;
        for (Rec o : newestFirst(db.where("order", "userid", u.s("userid")), "orderid")) {
            if (!statusMatches(o, q.p("status"))) continue;
            Rec t = teacher(o.s("teacherid"));
            r.row("findOrderInfo").set("id", o.s("orderid")).set("status", o.s("status"))
             .set("teachername", t == null ? "" : t.s("name")).set("teacherimg", t == null ? "" : t.s("image"))
             .set("teachertel", t == null ? "" : t.s("tell"))
             .set("classtypest", o.s("classtypest")).set("price", o.s("price")).set("classcount", o.s("classcount"))
             .set("sumprice", o.s("sumprice")).set("orderconsume", o.s("orderconsume"))
             .set("ordercount", o.s("ordercount")).set("datetime", o.s("datetime"))
             .set("teacherid", o.s("teacherid")).set("isout", o.s("isout"));
        }
        return r;
    }

    /** A teacher-side order row: the student's fields and the settlement amounts. */
    void teacherOrderRow(Rec row, Rec o) {
        Rec u = user(o.s("userid"));
        BigDecimal per = Store.money(o.s("priceteacher"));
        if (per == null) per = BigDecimal.ZERO;
        long consumed = o.l("orderconsume"), settled = o.l("ordercount");
        row.set("id", o.s("orderid")).set("status", o.s("status")).set("classcount", o.s("classcount"))
           .set("priceteacher", o.s("priceteacher")).set("orderconsume", consumed).set("ordercount", settled)
           .set("payteachercut", Store.money2(per.multiply(BigDecimal.valueOf(Math.max(0, consumed - settled)))))
           .set("havepaytoteacher", Store.money2(per.multiply(BigDecimal.valueOf(settled))))
           .set("sumprice", o.s("sumprice"))
           .set("studentnick", u == null ? "" : u.s("nickname")).set("studentimg", u == null ? "" : u.s("headimgurl"))
           .set("studenttel", u == null ? "" : u.s("tel").isEmpty() ? u.s("phone") : u.s("tel"))
           .set("classtypest", o.s("classtypest")).set("datetime", o.s("datetime"));
    }

    Reply findOrderInfoTeacher(Req q) {
        Reply r = new Reply();
        Rec t = teacher(q.p("teacherid"));
        if (t == null) return r;
        for (Rec o : newestFirst(db.where("order", "teacherid", t.s("teacherid")), "orderid")) {
            if (statusMatches(o, q.p("status"))) teacherOrderRow(r.row("findOrderInfoTeacher"), o);
        }
        return r;
    }

    Reply findteacherorder(Req q) {
        Reply r = new Reply();
        Rec u = userByUnion(q.p("teacherunionid"));
        Rec t = u == null ? null : db.teacherOfUser(u.s("userid"));
        if (t == null) return r;
        for (Rec o : newestFirst(db.where("order", "teacherid", t.s("teacherid")), "orderid")) {
            if (Store.paid(o)) teacherOrderRow(r.row("findteacherorder"), o);
        }
        return r;
    }

    Reply orderremove(Req q) {
        Rec o = order(q.p("orderid"));
        if (o == null || !"1".equals(o.s("status"))) return flag("orderremove", false);
        db.t("order").remove(o);
        return flag("orderremove", true);
    }

    Reply createOrderCommand(Req q) {
        Rec o = order(q.p("orderid"));
        if (o == null || !"3".equals(o.s("status"))) return flag("createOrderCommand", false);
        db.insert("ordercomment", new Rec().set("orderid", o.s("orderid")).set("command", q.p("command"))
                .set("levelCommand", q.p("levelCommand").isEmpty() ? "0" : q.p("levelCommand"))
                .set("time", Store.now("yyyy-MM-dd HH:mm:ss")));
        o.set("status", "4");
        return flag("createOrderCommand", true);
    }

    // ================================================================ E. red packets, dynamics

    Reply addRedPackage(Req q) {
        String tel = q.p("tel");
        if (tel.isEmpty()) return flag("addRedPackage", false);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        String from = f.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, 30);
        db.insert("redpkg", new Rec().set("id", db.nextId("redpkg", "id")).set("tel", tel).set("amount", "5")
                .set("validfrom", from).set("validto", f.format(c.getTime())));
        return flag("addRedPackage", true);
    }

    Reply viewRedpkgAndroid(Req q) {
        Reply r = new Reply();
        String phone = q.p("phone");
        if (phone.isEmpty()) return r;
        for (Rec p : newestFirst(db.where("redpkg", "tel", phone), "id")) {
            r.row("viewRedpkgAndroid").set("userid", p.s("id")).set("tell", p.s("tel")).set("age", p.s("amount"))
             .set("job", p.s("validfrom")).set("area", p.s("validto"));
        }
        return r;
    }

    Reply findDynamicList(Req q) {
        Reply r = new Reply();
        for (Rec d : page(newestFirst(db.t("dynamic"), "id"), q)) {
            Rec row = r.row("findDynamicList");
            for (String f : Arrays.asList("id", "userid", "username", "userimage", "dytext", "dyimagepath",
                    "dytime", "dycommand", "dyshare", "dyzan")) {
                row.set(f, d.s(f));
            }
        }
        return r;
    }

    // ================================================================ F. legacy screens

    /** The city param, whose key CommonActivity chooses (`idcity` suggested). */
    static String city(Req q) { return q.p("idcity", "cityid", "city"); }

    Reply viewTopList(Req q) {
        List<Rec> ts = new ArrayList<>();
        for (Rec t : db.t("teacher")) if ("1".equals(t.s("approved"))) ts.add(t);
        Collections.sort(ts, new Comparator<Rec>() {
            public int compare(Rec a, Rec b) {
                int c = Long.compare(b.l("zan"), a.l("zan"));
                return c != 0 ? c : Long.compare(a.l("teacherid"), b.l("teacherid"));
            }
        });
        int limit = q.i(10, "toplistlimit", "limit");
        Reply r = new Reply();
        for (Rec t : ts.subList(0, Math.max(0, Math.min(limit, ts.size())))) {
            Rec row = r.row("viewTopList").set("id", t.s("teacherid"));
            for (String f : Arrays.asList("name", "lv", "sex", "age", "area", "introduction", "image", "price",
                    "tell", "zan", "isout", "toppic", "sampleint")) {
                row.set(f, t.s(f));
            }
        }
        return r;
    }

    Reply viewCity(Req q) {
        Reply r = new Reply();
        List<Rec> cs = new ArrayList<>(db.t("city"));
        Collections.sort(cs, new Comparator<Rec>() {
            public int compare(Rec a, Rec b) { return Long.compare(a.l("cityid"), b.l("cityid")); }
        });
        for (Rec c : page(cs, q)) r.row("city").set("cityid", c.s("cityid")).set("cityname", c.s("cityname"));
        return r;
    }

    Reply viewCityRec(Req q) {
        Reply r = new Reply();
        Rec c = city(q).isEmpty() ? (db.t("city").isEmpty() ? null : db.t("city").get(0))
                : db.find("city", "cityid", city(q));
        if (c != null) r.row("city").set("cityname", c.s("recruitimg")).set("cityid", c.s("cityid"));
        return r;
    }

    void restaurantRow(Rec row, Rec rs) {
        row.set("restaurantid", rs.s("restaurantid")).set("restaurantname", rs.s("restaurantname"))
           .set("imgpath", rs.s("imgpath")).set("commentstar", db.commentStar(rs.s("restaurantid")))
           .set("address", rs.s("address"));
    }

    /** Restaurants of the city (all when no city is given), by id. */
    List<Rec> restaurants(String city) {
        List<Rec> out = new ArrayList<>();
        for (Rec rs : db.t("restaurant")) if (city.isEmpty() || city.equals(rs.s("cityid"))) out.add(rs);
        Collections.sort(out, new Comparator<Rec>() {
            public int compare(Rec a, Rec b) { return Long.compare(a.l("restaurantid"), b.l("restaurantid")); }
        });
        return out;
    }

    Reply viewRestaurantList(Req q) {
        Reply r = new Reply();
        for (Rec rs : page(restaurants(city(q)), q)) restaurantRow(r.row("restaurant"), rs);
        return r;
    }

    Rec favourite(String userid, String restaurantid) {
        for (Rec f : db.where("favourite", "userid", userid)) if (f.s("restaurantid").equals(restaurantid)) return f;
        return null;
    }

    Reply viewRestaurantDetail(Req q) {
        Reply r = new Reply();
        Rec rs = db.find("restaurant", "restaurantid", q.p("restaurantid", "idrestaurantid"));
        if (rs == null) return r;
        Rec row = r.row("restaurant");
        restaurantRow(row, rs);
        for (String f : Arrays.asList("nearstation", "fax", "stdescformobile", "staddress", "tel", "sttelephone",
                "bushours", "noofseats", "smokingflag", "creditcard", "servicedate", "googleaddress", "cityid")) {
            row.set(f, rs.s(f));
        }
        String uid = q.p("iduserid", "iduser");
        row.set("userid", !uid.isEmpty() && favourite(uid, rs.s("restaurantid")) != null ? uid : "");
        for (Rec c : db.where("coupon", "restaurantid", rs.s("restaurantid"))) {
            r.row("coupon").set("couponid", c.s("couponid")).set("coupontitle", c.s("coupontitle"));
        }
        return r;
    }

    Reply viewFavouritesList(Req q) {
        Reply r = new Reply();
        String city = city(q);
        List<Rec> rs = new ArrayList<>();
        for (Rec f : db.where("favourite", "userid", q.p("iduser", "iduserid"))) {
            Rec x = db.find("restaurant", "restaurantid", f.s("restaurantid"));
            if (x != null && (city.isEmpty() || city.equals(x.s("cityid")))) rs.add(x);
        }
        for (Rec x : page(rs, q)) restaurantRow(r.row("Favourites"), x);
        return r;
    }

    Reply addFavourites(Req q) {
        String uid = q.p("iduser", "iduserid"), rid = q.p("idrestaurantid", "restaurantid");
        if (user(uid) == null || db.find("restaurant", "restaurantid", rid) == null) {
            return Reply.flag("addFavourites", "addfavouritesflag", "0");
        }
        if (favourite(uid, rid) != null) return Reply.flag("addFavourites", "addfavouritesflag", "3");
        db.insert("favourite", new Rec().set("userid", uid).set("restaurantid", rid));
        return Reply.flag("addFavourites", "addfavouritesflag", "1");
    }

    Reply dropFavourites(Req q) {
        Rec f = favourite(q.p("iduser", "iduserid"), q.p("idrestaurantid", "restaurantid"));
        if (f != null) db.t("favourite").remove(f);
        return Reply.flag("dropFavourites", "dropfavouritesflag", f != null ? "1" : "0");
    }

    Reply addComment(Req q) {
        Rec rs = db.find("restaurant", "restaurantid", q.p("idrestaurantid"));
        String text = q.p("stcomment");
        int stars = q.i(-1, "commentstars");
        if (rs == null || text.isEmpty() || text.length() > 100 || stars < 0 || stars > 5) return new Reply();
        Rec u = user(q.p("iduser"));
        db.insert("rcomment", new Rec().set("id", db.nextId("rcomment", "id")).set("restaurantid", rs.s("restaurantid"))
                .set("userid", u == null ? "" : u.s("userid")).set("username", "").set("stcomment", text)
                .set("commentstars", stars).set("commentdate", Store.now("yyyy-MM-dd")));
        return Reply.flag("addComment", "addcommentflag", "1");
    }

    Reply viewCommentList(Req q) {
        Reply r = new Reply();
        for (Rec c : page(newestFirst(db.where("rcomment", "restaurantid", q.p("idrestaurantid")), "id"), q)) {
            Rec u = user(c.s("userid"));
            String name = u != null ? (u.s("nickname").isEmpty() ? u.s("phone") : u.s("nickname"))
                    : c.s("username").isEmpty() ? "匿名" : c.s("username");
            r.row("comment").set("username", name).set("commentdate", c.s("commentdate"))
             .set("commentstar", c.s("commentstars")).set("commentall", c.s("stcomment"));
        }
        return r;
    }

    Reply viewMenuGradeList(Req q) {
        Reply r = new Reply();
        String grade = q.p("idmenugradeid");
        List<Rec> ms = grade.isEmpty() ? db.t("menu") : db.where("menu", "menugradeid", grade);
        for (Rec m : page(ms, q)) {
            r.row("menugrade").set("menuid", m.s("menuid")).set("imgpath", m.s("imgpath"))
             .set("menusgradename", m.s("menusgradename"));
        }
        return r;
    }

    Reply viewNoticeList(Req q) {
        Reply r = new Reply();
        String city = city(q);
        List<Rec> ns = new ArrayList<>();
        for (Rec n : db.t("notice")) if (city.isEmpty() || city.equals(n.s("cityid"))) ns.add(n);
        Collections.sort(ns, new Comparator<Rec>() {
            public int compare(Rec a, Rec b) {
                int c = b.s("date").compareTo(a.s("date"));
                return c != 0 ? c : Long.compare(b.l("noticeid"), a.l("noticeid"));
            }
        });
        for (Rec n : page(ns, q)) r.row("notice").set("noticeid", n.s("noticeid")).set("noticetitle", n.s("noticetitle"));
        return r;
    }

    Reply viewNoticeDetail(Req q) {
        Reply r = new Reply();
        Rec n = db.find("notice", "noticeid", q.p("noticeid"));
        if (n != null) {
            r.row("notice").set("noticeid", n.s("noticeid")).set("noticetitle", n.s("noticetitle"))
             .set("noticedetail", n.s("noticedetail")).set("date", n.s("date"));
        }
        return r;
    }

    Reply teacherSearchdetail(Req q) {
        Reply r = new Reply();
        Rec c = db.find("coupon", "couponid", q.p("id", "couponid"));
        if (c != null) {
            r.row("teacherSearchdetail").set("couponid", c.s("couponid")).set("coupontitle", c.s("coupontitle"))
             .set("enddate", c.s("enddate")).set("coupondetail", c.s("coupondetail"));
        }
        return r;
    }
}
