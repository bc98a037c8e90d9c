package com.TelnoFen.node.server;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.TelnoFen.node.server.AccountApi.ret;

/**
 * Companies: the company settings, the admin's invitations, joining, the member list, leaving,
 * removing a member or handing the admin rights over, and members' positions and grades.
 */
class CompanyApi {

    static void register(BackendServer s) {
        Store db = s.store;
        s.on("SRetCompany", f -> {
            Row u = db.user(f.get("U"));
            if (u == null) return ret(4);
            Row admin = admin(db, u.str("Company"));
            JSONObject o = new JSONObject().put("Company", u.str("Company")).put("Position", u.str("Position"))
                    .put("Grade", u.num("Grade")).put("ComAdmin", u.num("ComAdmin"));
            if (admin != null) {
                o.put("ARLname", admin.str("RealName")).put("Aname", admin.str("Email")).put("AMt", admin.str("Mt"));
            }
            return o;
        });
        s.on("SAddComProc", f -> {
            Row u = db.user(f.get("U"));
            Row friend = db.user(f.get("L"));
            if (u == null || friend == null) return ret(4);
            if (u.num("ComAdmin") != 1 || u.str("Company").isEmpty()) return ret(3);
            // NdInviteCompanyActivity joins the company named after the full-width colon.
            db.note(friend.num("Id"), u.str("RealName") + "邀请您加入公司：" + u.str("Company"), 7, u.num("Id"));
            return ret(1);
        });
        s.on("AddComNode", f -> {
            Row u = db.user(f.get("U"));
            String company = f.get("C");
            if (u == null || u.num("Active") != 1) return ret(3);
            if (company == null || company.isEmpty()) return ret(4);
            if (!u.str("Company").isEmpty()) return ret(0);
            if (u.num("MtFlag") != 1 || u.num("ManCodeFlag") != 1) return ret(5);
            if (admin(db, company) == null) return ret(2);
            u.with("Company", company).with("CompanyFlag", 1).with("ComAdmin", 0).with("Position", "").with("Grade", 0);
            return ret(1);
        });
        s.on("SComUserList", f -> {
            Row u = db.user(f.get("U"));
            if (u == null) return ret(4);
            JSONArray a = new JSONArray();
            if (u.str("Company").isEmpty()) return a;
            for (Row m : db.where("users", m -> m.str("Company").equals(u.str("Company")))) {
                a.put(new JSONObject().put("Id", m.str("Id")).put("RealName", m.str("RealName")).put("Sex", m.num("Sex"))
                        .put("Grade", m.num("Grade")).put("HeadImg", m.str("HeadImg")).put("Position", m.str("Position"))
                        .put("Signature", m.str("S")));
            }
            return a;
        });
        s.on("SDelMan1", f -> {
            Row u = db.user(f.get("U"));
            if (u == null) return ret(4);
            if (u.str("Company").isEmpty()) return ret(2);
            leave(u);
            return ret(1);
        });
        s.on("SDelMan2", f -> {
            Row u = db.user(f.get("U"));
            Row member = db.user(f.get("PU"));
            String a = f.get("A");
            if (u == null || member == null || !"0".equals(a) && !"1".equals(a)) return ret(4);
            if (u.num("ComAdmin") != 1) return ret(3);
            if (!db.sameCompany(u.num("Id"), member.num("Id"))) return ret(5);
            if (member == u) return ret(2);
            if ("0".equals(a)) {
                leave(member);
            } else {
                u.with("ComAdmin", 0);
                member.with("ComAdmin", 1);
            }
            return ret(1);
        });
        s.on("SUpdateCompanyUser", f -> {
            Row u = db.user(f.get("U"));
            Row member = db.user(f.get("S"));
            if (u == null || member == null || f.get("P") == null || !String.valueOf(f.get("G")).matches("\\d+")) return ret(4);
            if (u.num("ComAdmin") != 1 || !db.sameCompany(u.num("Id"), member.num("Id"))) return ret(0);
            member.with("Position", f.get("P")).with("Grade", Integer.parseInt(f.get("G")));
            return ret(1);
        });
    }

    /** The admin of a company, or null when there is no such company. */
    static Row admin(Store db, String company) {
        if (company.isEmpty()) return null;
        for (Row r : db.where("users", r -> r.str("Company").equals(company) && r.num("ComAdmin") == 1)) return r;
        return null;
    }

    static void leave(Row u) {
        u.with("Company", "").with("CompanyFlag", 0).with("ComAdmin", 0).with("Position", "").with("Grade", 0);
    }
}
