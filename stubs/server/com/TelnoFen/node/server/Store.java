package com.TelnoFen.node.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The backend stand-in's data, in memory, and the rules several endpoints share: who may see what,
 * which range a feed item falls in, paging, and the likers, comments and pictures every feed item
 * carries. Tables and the columns the endpoints share (ids are the Id column, set by insert):
 * users: Email, Pwd, RealName, Sex, Birth, IM (device of the last login), X, Y, Active, Push, HeadImg,
 *   Money (积分), RealMoney (宝石), BDate/EDate (VIP span), Company (name, "" none), ComAdmin (1 admin),
 *   Position, Grade, certifications Mt/MtFlag, ManCode/ManCodeFlag, CarCode/CarCodeFlag,
 *   House/HouseFlag, CompanyFlag, EmailFlag (flag 1 certified, value set with flag 0 under review),
 *   profile S W Q P C D A (signature, WeChat, QQ, province, city, area, address);
 * friends: From, To (user ids), T (relation id), M (note), Attention, State (0 asked, 1 friends);
 * tasks: the InputTask fields (Uid, Title, Type, See, TaskType, SDate, EDate, Money, Rmoney, ...),
 *   Adate, System; accepts: P (task), Ai (user), An, S (state), T (0 receiver, 1 sharer), E, C, Date;
 * moments: the InputDynamic fields (Uid, P, Te, Cs, Ads, X, Y, Se, Ui, C), Date;
 * seeks (comments): Tp (0 moment, 1 task, 2 profile), Tid, Uid, Name, Fid, FNa, St;
 * praises (likes): Pt (0 task, 1 moment, 2 profile), P, Ai, An;
 * notes (messages): S (user), Title, UrlType, UrlID, Read, Sys (1 system message), Date;
 * records (money): U, A (kind), Type (0 积分, 1 宝石), Money, Num, State, Memo, Date, ...;
 * gifts, mails (To, FL, Link).
 */
public class Store {

    final Map<String, List<Row>> tables = new HashMap<>();
    /** Ids start at 100, so a new comment's id is never 1, 2 or 4 (codes the app reads as errors). */
    private int nextId = 100;

    public synchronized List<Row> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized Row insert(String table, Row row) {
        row.put("Id", nextId++);
        table(table).add(row);
        return row;
    }

    public synchronized Row find(String table, String column, Object value) {
        for (Row r : table(table)) {
            if (r.str(column).equals(String.valueOf(value))) return r;
        }
        return null;
    }

    public synchronized List<Row> where(String table, Predicate<Row> test) {
        List<Row> out = new ArrayList<>();
        for (Row r : table(table)) {
            if (test.test(r)) out.add(r);
        }
        return out;
    }

    public Row user(Object id) {
        return find("users", "Id", id);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** Friends once a request has been passed, in either direction. */
    public boolean areFriends(int a, int b) {
        return !where("friends", f -> f.num("State") == 1
                && (f.num("From") == a && f.num("To") == b || f.num("From") == b && f.num("To") == a)).isEmpty();
    }

    public boolean sameCompany(int a, int b) {
        Row ua = user(a), ub = user(b);
        return ua != null && ub != null && !ua.str("Company").isEmpty() && ua.str("Company").equals(ub.str("Company"));
    }

    /** Visibility of an item: 0 only its owner, 1 the owner's friends, 2 the owner's company, 3 everyone. */
    public boolean canSee(int viewer, int owner, int see) {
        return viewer == owner || see == 3 || see == 1 && areFriends(viewer, owner)
                || see == 2 && sameCompany(viewer, owner);
    }

    /** Rough distance in km between two points given in degrees. */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dx = (lng2 - lng1) * 111.32 * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double dy = (lat2 - lat1) * 110.57;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The feed range filter: 0 own items, 1 friends' items, 2 company colleagues' items, 3 public
     * items within 10 km of (x, y), 4 everything the viewer may see.
     */
    public boolean inRange(int viewer, int owner, int see, int range, double itemX, double itemY, double x, double y) {
        if (!canSee(viewer, owner, see)) return false;
        switch (range) {
            case 0: return owner == viewer;
            case 1: return areFriends(viewer, owner);
            case 2: return owner != viewer && sameCompany(viewer, owner);
            case 3: return see == 3 && distanceKm(itemX, itemY, x, y) <= 10;
            default: return true;
        }
    }

    /**
     * One page of a feed whose rows are in insertion order: cursor 0 gives the newest; direction "0"
     * older than the cursor, newest first; direction "1" newer than the cursor, oldest first (the app
     * inserts each at the top, so the batch ends up newest first).
     */
    public static List<Row> page(List<Row> rows, int cursor, String direction, int size) {
        List<Row> out = new ArrayList<>();
        if ("1".equals(direction) && cursor != 0) {
            for (Row r : rows) {
                if (r.num("Id") > cursor && out.size() < size) out.add(r);
            }
        } else {
            for (int i = rows.size() - 1; i >= 0; i--) {
                Row r = rows.get(i);
                if ((cursor == 0 || r.num("Id") < cursor) && out.size() < size) out.add(r);
            }
        }
        return out;
    }

    /** Pictures as the feeds carry them: [{Path}]. */
    public static JSONArray images(String commaPaths) throws Exception {
        JSONArray a = new JSONArray();
        for (String p : commaPaths.split(",")) {
            if (!p.trim().isEmpty()) a.put(new JSONObject().put("Path", p.trim()));
        }
        return a;
    }

    /** Likers of an item (Pt 0 task, 1 moment, 2 user profile): [{AppId, AppName}]. */
    public JSONArray likers(int pt, int p) throws Exception {
        JSONArray a = new JSONArray();
        for (Row r : where("praises", r -> r.num("Pt") == pt && r.num("P") == p)) {
            a.put(new JSONObject().put("AppId", r.str("Ai")).put("AppName", r.str("An")));
        }
        return a;
    }

    /** Comments on an item (Tp 0 moment, 1 task, 2 user profile): [{Id, UId, Name, FUId, FName, Text}]. */
    public JSONArray comments(int tp, int tid) throws Exception {
        JSONArray a = new JSONArray();
        for (Row r : where("seeks", r -> r.num("Tp") == tp && r.num("Tid") == tid)) {
            a.put(new JSONObject().put("Id", r.num("Id")).put("UId", r.str("Uid")).put("Name", r.str("Name"))
                    .put("FUId", r.num("Fid")).put("FName", r.str("FNa")).put("Text", r.str("St")));
        }
        return a;
    }

    /** A message in a user's message centre; UrlType tells the app where opening it goes. */
    public Row note(int userId, String title, int urlType, Object urlId) {
        return insert("notes", new Row().with("S", userId).with("Title", title).with("UrlType", urlType)
                .with("UrlID", String.valueOf(urlId)).with("Read", 0).with("Date", now()));
    }
}
