/*
 * Registers task handlers by name on the BackendServer; each handler reads the request map f and
 * answers with a JSON object or array built from the tasks, accepts, notes and records tables in
 * Store. InputTask takes a deposit of the reward times Wantnum in each currency through pay, which
 * changes the balance and adds a records row. ProcessAccept moves one accept row's state S only
 * along the listed moves and sends the other party a note. ProcessAcceptAll sets System to 1, pays
 * each receiver in state 1, 2 or 5, and refunds the places left unfilled: with Money 5 and Wantnum
 * 3, the deposit is 15, and if two receivers are paid, 5 goes back. Text fields are read through
 * id, which gives null for text that is not a number, or through num, which gives 0.
 */
package com.TelnoFen.node.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import static com.TelnoFen.node.server.AccountApi.ret;

/**
 * Tasks: feed, publishing with a deposit, detail, participants and their states, finishing with the payout.
 */
class TaskApi {

    /** Tasks per page. */
    static final int PAGE = 10;
    /** Display names of the category codes in TaskType (as SocialSettingActivity lists them). */
    static final String[] TypeNames = {"跑腿", "技术", "美食", "出行", "交友", "赚钱", "人脉", "资源", "物资", "其它"};

    static void register(BackendServer s) {
        Store db = s.store;
        s.on("JsonTask", f -> {
            int viewer = num(f.get("UN")), range = num(f.get("F"));
            double x = dbl(f.get("X")), y = dbl(f.get("Y"));
            List<Row> rows = db.where("tasks", t -> db.inRange(viewer, t.num("Uid"), t.num("See"), range,
                    t.dbl("X"), t.dbl("Y"), x, y));
            return list(db, Store.page(rows, num(f.get("E")), f.get("F1"), PAGE));
        });
        s.on("JsonTaskList", f -> {
            int owner = num(f.get("I")), viewer = num(f.get("U"));
            List<Row> rows = db.where("tasks", t -> t.num("Uid") == owner && mayView(db, viewer, t));
            return list(db, Store.page(rows, num(f.get("D")), "0", PAGE));
        });
        s.on("InputTask", f -> {
            for (String k : new String[]{"Uid", "Title", "Type", "See", "TaskType", "SDate", "EDate", "Wantnum"}) {
                if (empty(f.get(k))) return ret("1");
            }
            Row u = db.user(f.get("Uid"));
            if (u == null) return ret("5");
            Integer type = id(f.get("Type")), see = id(f.get("See")), want = id(f.get("Wantnum"));
            Integer money = id(f.getOrDefault("Money", "0")), rmoney = id(f.getOrDefault("Rmoney", "0"));
            if (type == null || see == null || want == null || money == null || rmoney == null
                    || type > 3 || see > 3 || want < 1) return ret("4");
            // The deposit: the reward per person times the number of people wanted, in each currency.
            if (money * want > u.num("Money")) return ret("2");
            if (rmoney * want > u.num("RealMoney")) return ret("3");
            Row t = new Row();
            t.putAll(f);
            t.with("Adate", Store.now()).with("System", 0);
            db.insert("tasks", t);
            if (money > 0) pay(db, u, 0, -money * want, 96, want, "发布任务【" + t.str("Title") + "】保证金");
            if (rmoney > 0) pay(db, u, 1, -rmoney * want, 96, want, "发布任务【" + t.str("Title") + "】保证金");
            return ret("A:" + t.num("Id"));
        });
        s.on("JsonTaskInfo", f -> {
            Integer id = id(f.get("I"));
            if (id == null) return ret(4);
            Row t = db.find("tasks", "Id", id);
            if (t == null) return ret(0);
            int viewer = num(f.get("U"));
            if (!mayView(db, viewer, t)) return ret(t.num("See") == 0 ? 1 : t.num("See") == 1 ? 2 : 3);
            List<Row> accepts = db.where("accepts", a -> a.num("P") == id);
            JSONObject o = task(db, t).put("EDate", t.str("EDate")).put("FeekID", t.str("Id"))
                    .put("Applynum", count(accepts, 0, 1, 2, 5, 6)).put("Overnum", count(accepts, 2))
                    .put("Giveupnum", count(accepts, 3)).put("Draft", t.num("Draft"))
                    .put("Endrule", t.str("Endrule")).put("Punish", t.str("Punish")).put("Reward", t.str("Reward"))
                    .put("Rule", t.str("Rule")).put("Type", t.num("Type")).put("Wantnum", t.num("Wantnum"))
                    .put("System", t.num("System"));
            return new JSONArray().put(o);
        });
        s.on("JsonAccept", f -> {
            JSONArray a = new JSONArray();
            for (Row r : db.where("accepts", r -> r.str("P").equals(f.get("I")))) {
                Row u = db.user(r.str("Ai"));
                a.put(new JSONObject().put("Id", r.num("Id")).put("AcType", r.num("T")).put("AppId", r.str("Ai"))
                        .put("C", r.num("C")).put("AppName", u == null ? r.str("An") : u.str("RealName"))
                        .put("Date", r.str("Date")).put("HeadImg", u == null ? "" : u.str("HeadImg"))
                        .put("State", r.num("S")).put("E", r.num("E")));
            }
            return a;
        });
        s.on("InputAccept", f -> {
            Row t = db.find("tasks", "Id", f.get("P"));
            Row u = db.user(f.get("Ai"));
            String state = f.get("S");
            if (t == null || u == null || !"0".equals(state) && !"4".equals(state)) return ret(4);
            if (takesPart(db, u.num("Id"), t)) return ret(3);
            if (u.num("Id") == t.num("Uid") || t.num("System") == 1 || t.num("System") == 3) return ret(2);
            Row r = db.insert("accepts", new Row().with("P", t.num("Id")).with("Ai", u.num("Id")).with("An", f.get("An"))
                    .with("S", num(state)).with("T", num(f.get("T"))).with("E", num(f.get("E")))
                    .with("C", num(f.get("C"))).with("Date", Store.now()));
            if ("0".equals(state)) {
                db.note(t.num("Uid"), who(r, u) + "申请参与您的任务【" + t.str("Title") + "】", 6, t.num("Id"));
            } else {
                db.note(u.num("Id"), name(db, t.str("Uid")) + "指定您为任务【" + t.str("Title") + "】的"
                        + (r.num("T") == 1 ? "共享人" : "接收人"), 2, t.num("Id"));
            }
            return ret(1);
        });
        s.on("ProcessAccept", f -> {
            Integer id = id(f.get("I")), actor = id(f.get("A")), next = id(f.get("S"));
            if (id == null || actor == null || next == null) return ret(2);
            Row r = db.find("accepts", "Id", id);
            Row t = r == null ? null : db.find("tasks", "Id", r.num("P"));
            if (t == null) return ret(1);
            int state = r.num("S"), publisher = t.num("Uid"), user = r.num("Ai");
            if (next != 1 && next != 2 && next != 3 && next != 5 && next != 6) return ret(2);
            // The app sends the publisher as A when approving a finish, otherwise the record's user.
            if (actor != (next == 2 ? publisher : user)) return ret(3);
            // Allowed moves: the publisher approves an application, approves or refuses a finish; the
            // participant accepts a designation, gives up, asks to finish.
            boolean allowed = next == 1 && (state == 0 || state == 4) || next == 2 && state == 5
                    || next == 6 && state == 5 || next == 3 && (state == 1 || state == 4 || state == 5 || state == 6)
                    || next == 5 && (state == 1 || state == 6);
            if (!allowed) return ret(4);
            if (next == 1 && r.num("T") == 0 && taken(db, t.num("Id")) >= t.num("Wantnum")) return ret(5);
            r.with("S", next);
            if (id(f.get("E")) != null) r.put("E", num(f.get("E")));
            if (id(f.get("C")) != null) r.put("C", num(f.get("C")));
            // A message to the other party.
            String title = "【" + t.str("Title") + "】", name = who(r, db.user(user));
            boolean byPublisher = next == 2 || next == 6 || next == 1 && state == 0;
            String text = switch (next) {
                case 1 -> state == 0 ? "您对任务" + title + "的申请已通过" : name + "接受了任务" + title;
                case 2 -> "您在任务" + title + "中的完成申请已通过";
                case 3 -> name + "放弃了任务" + title;
                case 5 -> name + "申请完成任务" + title;
                default -> "您在任务" + title + "中的完成申请被拒绝";
            };
            db.note(byPublisher ? user : publisher, text, 2, t.num("Id"));
            return ret(0);
        });
        s.on("ProcessAcceptAll", f -> {
            Integer id = id(f.get("I"));
            if (id == null || empty(f.get("A"))) return ret(3);
            Row t = db.find("tasks", "Id", id);
            if (t == null) return ret(0);
            Row owner = db.user(t.str("Uid"));
            if (!t.str("Uid").equals(f.get("A")) || owner == null) return ret(1);
            if (t.num("System") == 1 || t.num("System") == 3) return ret(99);
            List<Row> accepts = db.where("accepts", a -> a.num("P") == id);
            if (count(accepts, 6) > 0) return ret(2);
            t.put("System", 1);
            // Everyone who took the task and did not give it up is paid, as the finish dialog says.
            int paid = 0;
            for (Row a : accepts) {
                Row u = db.user(a.str("Ai"));
                int st = a.num("S");
                if (u == null || a.num("T") != 0 || st != 1 && st != 2 && st != 5) continue;
                if (t.num("Money") > 0) pay(db, u, 0, t.num("Money"), 95, 1, "完成任务【" + t.str("Title") + "】奖励");
                if (t.num("Rmoney") > 0) pay(db, u, 1, t.num("Rmoney"), 95, 1, "完成任务【" + t.str("Title") + "】奖励");
                paid++;
            }
            int rest = t.num("Wantnum") - paid;
            if (rest > 0 && t.num("Money") > 0) pay(db, owner, 0, t.num("Money") * rest, 96, rest, "任务【" + t.str("Title") + "】保证金退还");
            if (rest > 0 && t.num("Rmoney") > 0) pay(db, owner, 1, t.num("Rmoney") * rest, 96, rest, "任务【" + t.str("Title") + "】保证金退还");
            return ret(98);
        });
        s.on("WarnOf", f -> {
            Row r = db.find("accepts", "Id", f.get("I"));
            Row t = r == null ? null : db.find("tasks", "Id", r.num("P"));
            if (t == null || !t.str("Uid").equals(f.get("M"))) return ret(3);
            if (r.num("S") != 1) return ret(1);
            long now = System.currentTimeMillis();
            if (r.get("Warned") != null && now - (Long) r.get("Warned") < 10 * 60 * 1000) return ret(2);
            r.put("Warned", now);
            db.note(r.num("Ai"), "任务【" + t.str("Title") + "】的发布者提醒您尽快完成任务", 2, t.num("Id"));
            return ret(0);
        });
        s.on("JsonTaskTitle", f -> {
            int user = num(f.get("I"));
            JSONArray a = new JSONArray();
            List<Row> tasks = db.table("tasks");
            for (int i = tasks.size() - 1; i >= 0; i--) {
                Row t = tasks.get(i);
                List<Row> mine = db.where("accepts", r -> r.num("P") == t.num("Id") && r.num("Ai") == user);
                int ct;
                if ("1".equals(f.get("F"))) {
                    // My tasks: published, or taken part in.
                    ct = t.num("Uid") == user ? 0 : mine.isEmpty() ? -1 : 1;
                } else {
                    // Tasks one may post progress to: a private task of one's own, or a task one is doing.
                    ct = t.num("Uid") == user && t.num("Type") == 0 ? 0
                            : mine.stream().anyMatch(r -> r.num("T") == 0 && (r.num("S") == 1 || r.num("S") == 5 || r.num("S") == 6)) ? 1 : -1;
                }
                if (ct >= 0) a.put(new JSONObject().put("I", t.num("Id")).put("T", t.str("Title")).put("Ct", ct));
            }
            return a;
        });
        s.on("JsonDynamicTaskList", f -> {
            int viewer = num(f.get("U"));
            JSONArray a = new JSONArray();
            List<Row> rows = db.where("moments", m -> m.str("P").equals(f.get("S")) && m.str("Uid").equals(f.get("F"))
                    && mayViewMoment(db, viewer, m));
            for (int i = rows.size() - 1; i >= 0; i--) a.put(MomentApi.moment(db, rows.get(i)));
            return a;
        });
        s.on("JsonTaskFilter", f -> {
            Integer k = id(f.get("K"));
            Row t = k == null ? null : db.find("tasks", "Id", k);
            if (t == null) return ret(0);
            // The search sends no searcher, so only tasks open to everyone are found.
            if (t.num("See") != 3) return new JSONArray();
            return new JSONArray().put(new JSONObject().put("I", t.num("Id")).put("T", t.str("Title")).put("Ct", 0));
        });
        s.on("JsonAllUser", f -> {
            int me = num(f.get("Un"));
            String group = f.get("A");
            JSONArray a = new JSONArray();
            for (Row u : db.table("users")) {
                int id = u.num("Id");
                boolean in = "0".equals(group) ? id == me : "1".equals(group) ? db.areFriends(me, id)
                        : "2".equals(group) ? id != me && db.sameCompany(me, id) : id != me && u.num("Active") == 1;
                if (in) {
                    a.put(new JSONObject().put("A", u.num("Sex")).put("F", u.str("Id")).put("Img", u.str("HeadImg"))
                            .put("N", u.str("RealName")).put("M", u.str("S")).put("T", u.str("Birth")));
                }
            }
            return a;
        });
        s.on("RetTimer", f -> {
            String now = Store.now();
            JSONArray a = new JSONArray();
            for (Row r : db.where("accepts", r -> r.str("Ai").equals(f.get("U")) && r.num("E") >= 1 && r.num("E") <= 5
                    && r.num("S") != 2 && r.num("S") != 3)) {
                Row t = db.find("tasks", "Id", r.num("P"));
                if (t == null || t.num("System") == 1 || t.num("System") == 3 || t.str("EDate").compareTo(now) <= 0) continue;
                a.put(new JSONObject().put("Date", t.str("SDate")).put("ETime", r.num("E")).put("Pid", t.str("Id"))
                        .put("EndT", t.str("EDate")).put("Title", t.str("Title")));
            }
            return a;
        });
    }

    /** Who may open a task: whoever canSee it, and whoever is in its participant list. */
    static boolean mayView(Store db, int viewer, Row t) {
        return db.canSee(viewer, t.num("Uid"), t.num("See")) || takesPart(db, viewer, t);
    }

    /** Whether the viewer is in the task's participant list (has an accept row). */
    static boolean takesPart(Store db, int viewer, Row t) {
        return !db.where("accepts", a -> a.num("P") == t.num("Id") && a.num("Ai") == viewer).isEmpty();
    }

    /** Who sees a task's moment in the task's listings: whoever canSee it, its publisher and participants. */
    static boolean mayViewMoment(Store db, int viewer, Row m) {
        Row t = db.find("tasks", "Id", m.num("P"));
        return db.canSee(viewer, m.num("Uid"), m.num("Se"))
                || t != null && (t.num("Uid") == viewer || takesPart(db, viewer, t));
    }

    static JSONArray list(Store db, List<Row> rows) throws Exception {
        JSONArray a = new JSONArray();
        for (Row t : rows) a.put(task(db, t).put("Edate", t.str("EDate")).put("SId", t.str("Id")));
        return a;
    }

    /** The keys the feed and the detail share (JsonUtil.parseTaskResponse / parseTaskInfoResponse). */
    static JSONObject task(Store db, Row t) throws Exception {
        int id = t.num("Id");
        Row u = db.user(t.str("Uid"));
        StringBuilder types = new StringBuilder();
        for (String code : t.str("TaskType").split(",")) {
            Integer c = id(code);
            if (c != null && c < TypeNames.length) types.append(types.length() > 0 ? "、" : "").append(TypeNames[c]);
        }
        JSONArray likers = db.likers(0, id), seek = db.comments(1, id);
        return new JSONObject().put("ID", id).put("Adds", t.str("Adds")).put("UheadImage", u == null ? "" : u.str("HeadImg"))
                .put("See", t.num("See")).put("Count", likers.length()).put("Count1", seek.length())
                .put("Adate", t.str("Adate")).put("X", String.valueOf(t.dbl("X"))).put("Y", String.valueOf(t.dbl("Y")))
                .put("Uname", u == null ? t.str("Uname") : u.str("RealName")).put("C", t.num("C")).put("Uid", t.str("Uid"))
                .put("Memo", t.str("Memo")).put("Title", t.str("Title")).put("Tasktype", types.toString())
                .put("Money", String.valueOf(t.num("Money"))).put("Rmoney", String.valueOf(t.num("Rmoney")))
                .put("SDate", t.str("SDate")).put("image", Store.images(t.str("UpImage")))
                .put("info", likers).put("seek", seek);
    }

    /** Receivers of a task who hold a place: in progress, asked to finish, finished or refused. */
    static int taken(Store db, int task) {
        return db.where("accepts", a -> a.num("P") == task && a.num("T") == 0
                && (a.num("S") == 1 || a.num("S") == 2 || a.num("S") == 5 || a.num("S") == 6)).size();
    }

    /** Receivers (T 0) of the task in one of the states. */
    static int count(List<Row> accepts, int... states) {
        int n = 0;
        for (Row a : accepts) {
            for (int st : states) {
                if (a.num("T") == 0 && a.num("S") == st) n++;
            }
        }
        return n;
    }

    /** Moves an amount into (or, negative, out of) a user's points (type 0) or gems (type 1), with a record. */
    static void pay(Store db, Row u, int type, int amount, int kind, int num, String memo) {
        String column = type == 0 ? "Money" : "RealMoney";
        u.put(column, u.num(column) + amount);
        db.insert("records", new Row().with("U", u.num("Id")).with("A", kind).with("Type", type)
                .with("Money", Math.abs(amount)).with("Num", num).with("State", 1).with("Memo", memo).with("Date", Store.now()));
    }

    /** The name a participant's messages show: "匿名用户" for an anonymous record. */
    static String who(Row accept, Row u) {
        return accept.num("C") == 1 || u == null ? "匿名用户" : u.str("RealName");
    }

    static String name(Store db, String uid) {
        Row u = db.user(uid);
        return u == null ? "" : u.str("RealName");
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A number sent as text, or null when it is not one. */
    static Integer id(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int num(String s) {
        return new Row().with("v", s).num("v");
    }

    static double dbl(String s) {
        return new Row().with("v", s).dbl("v");
    }
}
