package com.TelnoFen.node.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import static com.TelnoFen.node.server.AccountApi.ret;

/**
 * Message centre: a user's unread, read and system messages, marking one read and deleting one.
 */
class MessageApi {

    static void register(BackendServer s) {
        Store db = s.store;
        s.on("JsonNote", f -> {
            String tab = String.valueOf(f.get("F"));
            if (!tab.matches("[012]")) return ret(4);
            // F 1 unread, 2 read, 0 the system's messages (read or not).
            List<Row> notes = db.where("notes", n -> n.str("S").equals(f.get("S")) && (tab.equals("0")
                    ? n.num("Sys") == 1 : n.num("Sys") != 1 && n.num("Read") == (tab.equals("1") ? 0 : 1)));
            JSONArray out = new JSONArray();
            for (int i = notes.size() - 1; i >= 0; i--) {
                Row n = notes.get(i);
                out.put(new JSONObject().put("Id", n.num("Id")).put("Title", n.str("Title")).put("Date", n.str("Date"))
                        .put("Read", n.num("Read")).put("UrlType", n.num("UrlType")).put("UrlID", n.str("UrlID")));
            }
            return out;
        });
        s.on("UpdateNoteState", f -> {
            Row n = db.find("notes", "Id", f.get("I"));
            if (n == null || !n.str("S").equals(f.get("U"))) return ret(2);
            n.put("Read", 1);
            return ret(1);
        });
        s.on("DeleteNote", f -> {
            Row n = db.find("notes", "Id", f.get("I"));
            if (n == null || !n.str("S").equals(f.get("U"))) return ret(2);
            db.table("notes").remove(n);
            return ret(1);
        });
    }
}
