package com.TelnoFen.node.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Moments: the feed with its range filter and paging, the moments of one user or one task, posting
 * and deleting. Every item carries its author, pictures, likers and comments (moment()).
 */
class MomentApi {

    /** Moments per page. */
    static final int PAGE = 10;

    static void register(BackendServer s) {
        Store db = s.store;
        s.on("JsonDynamice", f -> {
            if (db.user(f.get("UN")) == null) return AccountApi.ret(4);
            int viewer = num(f.get("UN")), range = num(f.get("F"));
            double x = dbl(f.get("X")), y = dbl(f.get("Y"));
            List<Row> rows = db.where("moments", m -> db.inRange(viewer, m.num("Uid"), m.num("Se"), range,
                    m.dbl("X"), m.dbl("Y"), x, y));
            return list(db, Store.page(rows, num(f.get("E")), f.get("F1"), PAGE));
        });
        s.on("JsonDynamicList", f -> {
            int subject = num(f.get("S")), viewer = num(f.get("U"));
            String column = "1".equals(f.get("F")) ? "Uid" : "P";
            List<Row> rows = db.where("moments", m -> m.num(column) == subject && (column.equals("P")
                    ? TaskApi.mayViewMoment(db, viewer, m) : db.canSee(viewer, m.num("Uid"), m.num("Se"))));
            return list(db, Store.page(rows, num(f.get("D")), "0", PAGE));
        });
        s.on("InputDynamic", f -> {
            if (db.user(f.get("Uid")) == null) return AccountApi.ret(4);
            Row m = new Row().with("Date", Store.now());
            for (String k : new String[]{"P", "Uid", "Na", "Te", "Cs", "Ads", "X", "Y", "Se", "Ui", "C"}) {
                m.put(k, f.getOrDefault(k, ""));
            }
            db.insert("moments", m);
            return AccountApi.ret(1);
        });
        s.on("DeleteDynamice", f -> {
            Row m = db.find("moments", "Id", f.get("I"));
            if (m == null || !m.str("Uid").equals(f.get("U"))) return AccountApi.ret(0);
            db.table("moments").remove(m);
            db.table("seeks").removeIf(r -> r.num("Tp") == 0 && r.num("Tid") == m.num("Id"));
            db.table("praises").removeIf(r -> r.num("Pt") == 1 && r.num("P") == m.num("Id"));
            return AccountApi.ret(1);
        });
    }

    static JSONArray list(Store db, List<Row> rows) throws Exception {
        JSONArray a = new JSONArray();
        for (Row m : rows) a.put(moment(db, m));
        return a;
    }

    /** One moment as JsonUtil.parseDynamicResponse reads it (also the items of a task's progress list). */
    static JSONObject moment(Store db, Row m) throws Exception {
        int id = m.num("Id");
        Row u = db.user(m.num("Uid"));
        JSONArray likers = db.likers(1, id), seek = db.comments(0, id);
        return new JSONObject().put("Id", id).put("UId", m.str("Uid"))
                .put("Name", u == null ? m.str("Na") : u.str("RealName")).put("UheadImage", u == null ? "" : u.str("HeadImg"))
                .put("Text", m.str("Te")).put("Date", m.str("Date")).put("Adds", m.str("Ads"))
                .put("Class", "1".equals(m.str("Cs"))).put("MapX", String.valueOf(m.dbl("X")))
                .put("MapY", String.valueOf(m.dbl("Y"))).put("See", m.num("Se")).put("C", m.num("C"))
                .put("Count", likers.length()).put("Count1", seek.length())
                .put("SId", m.str("Date").replaceAll("\\D", "") + id).put("Pid", String.valueOf(m.num("P")))
                .put("image", Store.images(m.str("Ui"))).put("info", likers).put("seek", seek);
    }

    static int num(String s) {
        return new Row().with("v", s).num("v");
    }

    static double dbl(String s) {
        return new Row().with("v", s).dbl("v");
    }
}
