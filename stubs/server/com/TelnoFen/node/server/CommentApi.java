package com.TelnoFen.node.server;

import java.util.List;

import static com.TelnoFen.node.server.AccountApi.ret;

/**
 * Comments (from phone-certified users only) and likes on moments, tasks and user profiles.
 */
class CommentApi {

    /** The table whose Id a comment's Tid (Tp 0 moment, 1 task, 2 profile) refers to. */
    static final String[] Targets = {"moments", "tasks", "users"};

    static void register(BackendServer s) {
        Store db = s.store;
        s.on("InputSeek", f -> {
            Integer tp = TaskApi.id(f.get("Tp")), tid = TaskApi.id(f.get("Tid")), fid = TaskApi.id(f.get("Fid"));
            Row u = db.user(f.get("Uid"));
            if (tp == null || tp < 0 || tp > 2 || tid == null || fid == null || u == null || TaskApi.empty(f.get("St"))) {
                return ret(4);
            }
            if (db.find(Targets[tp], "Id", tid) == null) return ret(1);
            // The app offers the phone certification on 2, which grants it at once (SModiMT).
            if (u.num("MtFlag") != 1) return ret(2);
            Row seek = db.insert("seeks", new Row().with("Tp", tp).with("Tid", tid).with("Uid", u.str("Id"))
                    .with("Name", u.str("RealName")).with("Fid", fid).with("FNa", f.get("FNa"))
                    .with("St", f.get("St")).with("Date", Store.now()));
            return ret(seek.num("Id"));
        });
        s.on("DeleteSeek", f -> {
            Row seek = db.find("seeks", "Id", f.get("I"));
            if (seek == null || !seek.str("Uid").equals(f.get("U"))) return ret(0);
            db.table("seeks").remove(seek);
            return ret(1);
        });
        s.on("InputPraise", f -> {
            Integer pt = TaskApi.id(f.get("Pt")), p = TaskApi.id(f.get("P"));
            Row u = db.user(f.get("Ai"));
            if (pt == null || pt < 0 || pt > 2 || p == null || u == null) return ret(4);
            List<Row> mine = db.where("praises", r -> r.num("Pt") == pt && r.num("P") == p && r.num("Ai") == u.num("Id"));
            if (!mine.isEmpty()) {
                db.table("praises").removeAll(mine);
                return ret(0);
            }
            // Likers are shown by their real name, as commenters are (the app sends the login name).
            db.insert("praises", new Row().with("Pt", pt).with("P", p).with("Ai", u.str("Id")).with("An", u.str("RealName")));
            return ret(1);
        });
    }
}
