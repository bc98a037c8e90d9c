/*
 * Registers the account endpoints on the server: each handler reads the decoded form fields and
 * answers a JSON object whose RetStr holds a result code, LoginUserCheck adding the user's fields
 * under A to G with code 99. The handlers share the store's users, mails and notes tables.
 */
package com.TelnoFen.node.server;

import org.json.JSONObject;

/**
 * Accounts: registration, activation mail, login, the one-device check, password change and the
 * unread-message flag. A new account is inactive until the link in its activation mail is opened
 * (Activate.ashx); the stand-in records each mail in the "mails" table and sends none.
 */
class AccountApi {

    static void register(BackendServer s) {
        Store db = s.store;
        s.on("CheckUserName", f -> ret(db.find("users", "Email", f.get("UN")) == null ? 0 : 1));
        s.on("PostNewUser", f -> {
            if (db.find("users", "Email", f.get("UN")) != null) return ret(1);
            db.insert("users", new Row().with("Email", f.get("UN")).with("Pwd", f.get("PWD"))
                    .with("RealName", f.get("RUN")).with("Sex", f.get("SEX")).with("Birth", f.get("BRD"))
                    .with("IM", f.get("IM")).with("X", f.get("X")).with("Y", f.get("Y"))
                    .with("Active", 0).with("EmailFlag", 0).with("Push", 1).with("Company", ""));
            return ret(0);
        });
        s.on("EmailSender", f -> {
            Row u = db.find("users", "Email", f.get("UN"));
            if (u == null) return ret(2);
            Row mail = db.insert("mails", new Row().with("To", u.str("Email")).with("FL", f.get("FL")));
            if ("0".equals(f.get("FL"))) mail.put("Link", "Activate.ashx?UN=" + u.str("Email") + "&K=" + mail.num("Id"));
            return ret(1);
        });
        s.on("Activate", f -> {
            Row u = db.find("users", "Email", f.get("UN"));
            Row mail = db.find("mails", "Id", f.get("K"));
            if (u == null || mail == null || !mail.str("To").equals(u.str("Email"))) return ret(0);
            u.with("Active", 1).with("EmailFlag", 1);
            return ret(1);
        });
        s.on("LoginUserCheck", f -> {
            Row u = db.find("users", "Email", f.get("UN"));
            if (u == null) return ret(0);
            if (!u.str("Pwd").equals(f.get("PWD"))) return ret(2);
            if (u.num("Active") != 1) return ret(3);
            u.with("IM", f.get("IM")).with("X", f.get("X")).with("Y", f.get("Y"));
            return new JSONObject().put("RetStr", "99").put("A", u.str("Id")).put("B", u.str("Email"))
                    .put("F", u.str("Email")).put("C", u.str("RealName")).put("D", String.valueOf(u.num("MtFlag")))
                    .put("E", u.str("Company")).put("G", u.num("Push"));
        });
        s.on("NodeZeroOneCheckUser", f -> {
            Row u = db.user(f.get("UN"));
            if (u == null) return ret(0);
            if (u.num("Active") != 1) return ret(3);
            return ret(u.str("IM").equals(f.get("IM")) ? 99 : 1);
        });
        s.on("SModiPwd", f -> {
            Row u = db.user(f.get("U"));
            if (u == null || f.get("P") == null || f.get("P1") == null) return ret(4);
            if (!u.str("Pwd").equals(f.get("P1"))) return ret(0);
            u.put("Pwd", f.get("P"));
            return ret(1);
        });
        s.on("JsonNoteNum", f -> ret(db.where("notes", n -> n.str("S").equals(f.get("S")) && n.num("Read") == 0 && n.num("Sys") == 0).isEmpty() ? 0 : 1));
    }

    static JSONObject ret(Object code) throws Exception {
        return new JSONObject().put("RetStr", code);
    }
}
