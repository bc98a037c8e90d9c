package com.TelnoFen.node.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Friends and user cards: requests, passing them, relation and note, follow and delete, the friend
 * lists, the user search and the two profile answers. A friendship is one "friends" row per side
 * (From sees To with his own T, M and Attention); a request is the asker's row with State 0.
 */
class FriendApi {

    /** Relation labels by the id the app sends as T (arrays.xml friend_social, _blood, _company). */
    static final String[] RELATIONS = {"", "朋友", "同学", "校友", "老乡", "网友", "父母", "兄弟姐妹", "子女", "夫妻", "亲戚",
            "同事", "上司", "下属", "客户", "合作伙伴"};
    /** Labels of the followed task types (SocialSettingActivity) and of the industries (DemandDialogAdapter). */
    static final String[] TASK_TYPES = {"跑腿", "技术", "美食", "出行", "交友", "赚钱", "人脉", "资源", "物资", "其它"};
    static final String[] INDUSTRIES = {"IT/互联网", "通信/电子", "金融/银行", "保险", "房地产", "建筑/装修", "制造业", "贸易/零售",
            "餐饮/酒店", "物流/运输", "教育/培训", "医疗/医药", "文化/传媒", "广告/设计", "法律/咨询", "农林牧渔", "能源/化工", "汽车",
            "政府/事业单位", "其他"};

    static void register(BackendServer s) {
        Store db = s.store;
        s.on("JsonFriend", f -> {
            int me = MomentApi.num(f.get("U"));
            String t = f.get("T");
            JSONArray a = new JSONArray();
            if ("0".equals(t)) {
                for (Row r : db.where("friends", r -> r.num("State") == 0 && r.num("To") == me)) {
                    a.put(entry(db.user(r.num("From")), r.num("Id"), r.str("Date"), 0, r.num("T")));
                }
            } else {
                for (Row r : mine(db, me)) {
                    Row u = db.user(r.num("To"));
                    if ("3".equals(t) && db.sameCompany(me, r.num("To"))) continue;
                    a.put(entry(u, r.num("Id"), r.str("M"), r.num("Attention"), r.num("T")));
                }
            }
            return a;
        });
        s.on("JsonFriendFilter", f -> {
            String k = f.getOrDefault("K", "").trim();
            String column = new String[]{"Email", "RealName", "Mt", "Q", "CarCode", "Id"}[Math.min(5, Math.max(0, MomentApi.num(f.get("P"))))];
            JSONArray a = new JSONArray();
            for (Row u : db.where("users", u -> u.num("Active") == 1 && !k.isEmpty()
                    && (column.equals("RealName") ? u.str(column).contains(k) : u.str(column).equalsIgnoreCase(k)))) {
                a.put(entry(u, u.num("Id"), u.str("S"), 0, 0));
            }
            if ("5".equals(f.get("P")) && a.length() == 0) return AccountApi.ret(0);
            return a;
        });
        s.on("InputFriend", f -> {
            if (bad(f)) return AccountApi.ret(4);
            int me = MomentApi.num(f.get("U")), other = MomentApi.num(f.get("PUi"));
            Row u = db.user(me);
            if (u == null || db.user(other) == null || me == other) return AccountApi.ret(2);
            if (db.areFriends(me, other)) return AccountApi.ret(3);
            if (!db.where("friends", r -> r.num("State") == 0 && r.num("From") == me && r.num("To") == other).isEmpty()) {
                return AccountApi.ret(0);
            }
            db.insert("friends", side(f, me, other).with("State", 0));
            db.note(other, u.str("RealName") + "申请添加您为好友", 0, me);
            return AccountApi.ret(1);
        });
        s.on("Pass_Friend", f -> {
            if (bad(f) || f.get("I") == null) return AccountApi.ret(4);
            int me = MomentApi.num(f.get("U"));
            Row ask = db.find("friends", "Id", f.get("I")), u = db.user(me);
            if (ask == null || ask.num("State") != 0 || ask.num("To") != me) return AccountApi.ret(0);
            if (u == null) return AccountApi.ret(2);
            int other = ask.num("From");
            // Other requests between the two are settled by this one.
            db.table("friends").removeIf(r -> r != ask && r.num("State") == 0
                    && (r.num("From") == me && r.num("To") == other || r.num("From") == other && r.num("To") == me));
            ask.put("State", 1);
            if (mine(db, me).stream().noneMatch(r -> r.num("To") == other)) db.insert("friends", side(f, me, other).with("State", 1));
            db.note(other, u.str("RealName") + "通过了您的好友申请", 1, me);
            return AccountApi.ret(1);
        });
        s.on("Modi_Friend", f -> {
            if (bad(f) || f.get("I") == null) return AccountApi.ret(4);
            Row r = db.find("friends", "Id", f.get("I"));
            if (r == null || r.num("State") != 1 || !r.str("From").equals(f.get("U"))) return AccountApi.ret(0);
            r.with("T", MomentApi.num(f.get("T"))).with("M", f.getOrDefault("M", ""));
            return AccountApi.ret(1);
        });
        s.on("ProcessFriend", f -> {
            Row r = db.find("friends", "Id", f.get("I"));
            if (r == null || r.num("State") != 1 || !r.str("From").equals(f.get("U"))) return AccountApi.ret(0);
            switch (String.valueOf(f.get("A"))) {
                case "0":
                    db.table("friends").removeIf(x -> x.num("From") == r.num("From") && x.num("To") == r.num("To")
                            || x.num("From") == r.num("To") && x.num("To") == r.num("From"));
                    break;
                case "1":
                case "2":
                    r.put("Attention", "1".equals(f.get("A")) ? 1 : 0);
                    break;
                default:
                    return AccountApi.ret(4);
            }
            return AccountApi.ret(1);
        });
        s.on("JsonUserInfoJ", f -> {
            Row u = db.user(f.get("I"));
            if (u == null || u.num("Active") != 1) return new JSONArray().put(new JSONObject().put("RetStr", "1"));
            return new JSONArray().put(card(db, u, MomentApi.num(f.get("U"))));
        });
        s.on("JsonUserInfo", f -> {
            Row u = db.user(f.get("I"));
            if (u == null) return AccountApi.ret(0);
            JSONObject o = card(db, u, MomentApi.num(f.get("U")));
            int id = u.num("Id");
            o.put("Birthday", u.str("Birth")).put("CarCode", u.str("CarCode")).put("Mt", u.str("Mt"))
                    .put("Position", u.str("Position")).put("Grade", u.num("Grade")).put("QQ", u.str("Q"))
                    .put("Weichat", u.str("W")).put("rdsCompany", u.str("Company")).put("FreeTime", u.str("FreeTime"))
                    .put("Help", u.num("Help")).put("Industry", labels(u.str("Industry"), INDUSTRIES))
                    .put("InWant", labels(u.str("InWant"), INDUSTRIES)).put("Inmemo", u.str("Inmemo"))
                    .put("PayTask", labels(u.str("PayTask"), TASK_TYPES))
                    .put("info", db.likers(2, id)).put("seek", db.comments(2, id));
            return new JSONArray().put(o);
        });
    }

    /** My side of each friendship. */
    static List<Row> mine(Store db, int me) {
        return db.where("friends", r -> r.num("State") == 1 && r.num("From") == me);
    }

    /** A row of the friend lists and the search: Id, F, N, Img, M, A, T. */
    static JSONObject entry(Row u, int id, String m, int attention, int t) throws Exception {
        return new JSONObject().put("Id", id).put("F", u.num("Id")).put("N", u.str("RealName"))
                .put("Img", u.str("HeadImg")).put("M", m).put("A", attention)
                .put("T", t > 0 && t < RELATIONS.length ? RELATIONS[t] : "");
    }

    /** The user card of JsonUserInfoJ, which JsonUserInfo extends. */
    static JSONObject card(Store db, Row u, int viewer) throws Exception {
        int id = u.num("Id");
        Row rec = null;
        for (Row r : mine(db, viewer)) {
            if (r.num("To") == id) rec = r;
        }
        String flag = id == viewer ? "99" : rec == null ? "" : String.valueOf(rec.num("Attention") == 1 ? 1 : 0);
        return new JSONObject().put("Id", id).put("RecID", rec == null ? "" : rec.str("Id"))
                .put("RealName", u.str("RealName")).put("HeadImg", u.str("HeadImg")).put("Sex", u.num("Sex"))
                .put("Province", u.str("P")).put("City", u.str("C")).put("Area", u.str("D"))
                .put("Signature", u.str("S")).put("Ononymous", u.num("Ononymous")).put("Company", u.str("Company"))
                .put("Address", u.str("A")).put("System", u.num("System"))
                .put("UGrade", u.str("EDate").compareTo(Store.now()) > 0 ? 1 : 0)
                .put("BDate", u.str("BDate")).put("EDate", u.str("EDate")).put("FriendFlag", flag);
    }

    /** Labels for a comma list of indices, e.g. "0,3" → "跑腿,出行". */
    static String labels(String ids, String[] names) {
        List<String> out = new ArrayList<>();
        for (String i : ids.split(",")) {
            int n = MomentApi.num(i.trim());
            if (!i.trim().isEmpty() && n >= 0 && n < names.length) out.add(names[n]);
        }
        return String.join(",", out);
    }

    /** InputFriend, Pass_Friend and Modi_Friend need U, PUi and a relation id the arrays hold. */
    static boolean bad(Map<String, String> f) {
        int t = MomentApi.num(f.get("T"));
        return f.get("U") == null || f.get("PUi") == null || t < 1 || t >= RELATIONS.length;
    }

    /** One side of a friendship as the asking or passing user sets it. */
    static Row side(Map<String, String> f, int from, int to) {
        return new Row().with("From", from).with("To", to).with("T", MomentApi.num(f.get("T")))
                .with("M", f.getOrDefault("M", "")).with("Attention", MomentApi.num(f.get("A"))).with("Date", Store.now());
    }
}
