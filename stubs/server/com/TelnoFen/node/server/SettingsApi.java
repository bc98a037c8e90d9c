package com.TelnoFen.node.server;

import org.json.JSONObject;

import java.util.Map;

import static com.TelnoFen.node.server.AccountApi.ret;

/**
 * Settings: profile data, avatar, certifications (granted on submission), social and demand settings.
 */
class SettingsApi {

    /** Profile keys of SRetUserInfo / SModiUserInfo, stored under the same column names. */
    static final String[] ProfileKeys = {"S", "W", "Q", "P", "C", "D", "A"};
    /** SSetPram's TK 0-7 and the user column each one sets (3 is the push switch, login's G). */
    static final String[] PramColumns = {"PayTask", "Help", "Ononymous", "Push", "Industry", "InWant", "Inmemo", "FreeTime"};

    static void register(BackendServer s) {
        Store db = s.store;
        s.on("SRetUserInfo", f -> {
            Row u = db.user(f.get("U"));
            if (u == null) return ret(4);
            JSONObject o = new JSONObject();
            for (String k : ProfileKeys) o.put(k, u.str(k));
            return o;
        });
        s.on("SModiUserInfo", f -> {
            Row u = db.user(f.get("U"));
            if (u == null) return ret(4);
            for (String k : ProfileKeys) {
                if (f.get(k) != null) u.put(k, f.get(k));
            }
            return ret(1);
        });
        s.on("SModiUserHead", f -> {
            Row u = db.user(f.get("U"));
            if (u == null || empty(f.get("H"))) return ret(4);
            u.put("HeadImg", f.get("H"));
            return ret(1);
        });
        s.on("SRetGrade", f -> {
            Row u = db.user(f.get("U"));
            if (u == null) return ret(4);
            JSONObject o = new JSONObject().put("Ads", u.str("A")).put("EmailFlag", u.num("EmailFlag"));
            for (String k : new String[]{"Mt", "ManCode", "CarCode", "House", "Company"}) {
                o.put(k, u.str(k)).put(k + "Flag", u.num(k + "Flag"));
            }
            return o;
        });
        // Phone needs a certified e-mail, the ID card a certified phone, the others both.
        s.on("SModiMT", f -> certify(db, f, "Mt", u -> u.num("EmailFlag") == 1));
        s.on("SModiManCode", f -> {
            // An ID number is 17 digits and a check digit or X; any other text fails the check ("2").
            if (!empty(f.get("C")) && !f.get("C").matches("\\d{17}[\\dXx]")) return ret("2");
            return certify(db, f, "ManCode", u -> u.num("MtFlag") == 1);
        });
        s.on("SModiCarCode", f -> certify(db, f, "CarCode", u -> u.num("MtFlag") == 1 && u.num("ManCodeFlag") == 1));
        s.on("SModiHouse", f -> certify(db, f, "House", u -> u.num("MtFlag") == 1 && u.num("ManCodeFlag") == 1));
        s.on("SModiCompany", f -> {
            Row u = db.user(f.get("U"));
            if (u == null || empty(f.get("C")) || u.num("MtFlag") != 1 || u.num("ManCodeFlag") != 1) return ret("4");
            if (!u.str("Company").equals(f.get("C"))) {
                Row holder = other(db, u, "Company", f.get("C"));
                if (holder != null) return ret(holder.str("Email"));
                // A company no one holds yet: its first certified user becomes its admin.
                u.with("Company", f.get("C")).with("ComAdmin", 1).with("Position", "管理员").with("Grade", 0);
            }
            u.with("CompanyFlag", 1).with("CompanyImg", str(f.get("P")));
            return ret("1");
        });
        s.on("SRetSociety", f -> {
            Row u = db.user(f.get("U"));
            if (u == null) return ret(4);
            return new JSONObject().put("PayTask", u.str("PayTask")).put("Help", u.num("Help"))
                    .put("Ononymous", u.num("Ononymous")).put("Send", u.num("Push"));
        });
        s.on("SRetIndustry", f -> {
            Row u = db.user(f.get("U"));
            if (u == null) return ret(4);
            return new JSONObject().put("Industry", u.str("Industry")).put("InWant", u.str("InWant"))
                    .put("Inmemo", u.str("Inmemo")).put("FreeTime", u.str("FreeTime"));
        });
        s.on("SSetPram", f -> {
            Row u = db.user(f.get("U"));
            String tk = str(f.get("TK")), tv = str(f.get("TV"));
            if (u == null || !tk.matches("[0-7]")) return ret(4);
            int k = Integer.parseInt(tk);
            // The lists are read back as codes 0-9 (task types) and indices 0-19 (industries).
            if (k == 0 && !tv.matches("[0-9](,[0-9])*") || (k == 4 || k == 5) && !tv.matches("(1?[0-9])(,1?[0-9])*")
                    || k >= 1 && k <= 3 && !tv.matches("[01]")) return ret(4);
            u.put(PramColumns[k], k >= 1 && k <= 3 ? (Object) Integer.parseInt(tv) : tv);
            return ret(1);
        });
    }

    /**
     * A certification: RetStr "1" done (value and flag 1 set at once), "4" bad parameters or an
     * earlier step missing, or the login name of another user who already holds the value.
     */
    static JSONObject certify(Store db, Map<String, String> f, String column,
                              java.util.function.Predicate<Row> ready) throws Exception {
        Row u = db.user(f.get("U"));
        if (u == null || empty(f.get("C")) || !ready.test(u)) return ret("4");
        Row holder = other(db, u, column, f.get("C"));
        if (holder != null) return ret(holder.str("Email"));
        u.with(column, f.get("C")).with(column + "Flag", 1);
        // The picture of the proof (none for the phone).
        if (f.get("P") != null) u.put(column + "Img", f.get("P"));
        return ret("1");
    }

    /** Another user holding the value in the column, the company's admin first. */
    static Row other(Store db, Row u, String column, String value) {
        Row found = null;
        for (Row r : db.where("users", r -> r != u && r.str(column).equals(value))) {
            if (found == null || r.num("ComAdmin") == 1) found = r;
        }
        return found;
    }

    static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    static String str(String v) {
        return v == null ? "" : v;
    }
}
