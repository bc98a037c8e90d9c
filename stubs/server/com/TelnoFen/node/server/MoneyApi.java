package com.TelnoFen.node.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import static com.TelnoFen.node.server.AccountApi.ret;

/**
 * Money and shop: VIP span, balances, buying VIP months, withdrawals, balance records, the gift
 * shop (a fixed list of gifts) and its orders.
 */
class MoneyApi {

    /** Gems one VIP month costs. */
    static final int VipMonth = 6;
    static final DateTimeFormatter DateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The gifts on sale: title, Type (0 可退款, 1 不可退款), points, gems, stock, summary, details. */
    static final Object[][] Gifts = {
            {"节点定制马克杯", 0, 800, 8, 50, "陶瓷杯身，印有节点标志", "350毫升陶瓷马克杯，杯身印有节点标志，可微波加热，可用洗碗机清洗。"},
            {"便携充电宝", 0, 3000, 30, 20, "10000毫安，双口输出", "10000毫安时容量，两个USB输出口，随机附赠充电线一根。"},
            {"蓝牙耳机", 0, 6000, 60, 10, "入耳式，续航6小时", "入耳式蓝牙耳机，单次续航约6小时，附充电仓与三副耳塞。"},
            {"帆布双肩包", 0, 2500, 25, 30, "耐磨帆布，可放15寸电脑", "加厚耐磨帆布，内设电脑隔层，可放15寸笔记本电脑。"},
            {"不锈钢保温杯", 0, 1500, 15, 40, "500毫升，保温12小时", "双层不锈钢真空杯身，500毫升，保温约12小时。"},
            {"折叠晴雨伞", 0, 1200, 12, 30, "三折轻便，防晒防雨", "三折自动伞，伞面涂有防晒层，晴雨两用。"},
            {"笔记本套装", 0, 600, 6, 60, "A5笔记本两本加中性笔", "A5笔记本两本，各80页，附黑色中性笔一支。"},
            {"鼠标垫", 0, 400, 4, 100, "加厚锁边，防滑底面", "30×25厘米，加厚锁边，橡胶防滑底面。"},
            {"话费充值卡50元", 1, 5000, 50, 100, "全国通用，虚拟商品", "面值50元的手机话费充值卡，全国通用，卡号卡密随订单发出。"},
            {"电影兑换券", 1, 3500, 35, 50, "2D影片通兑一张", "可在合作影院兑换2D影片电影票一张，有效期三个月。"},
            {"咖啡兑换券", 1, 2000, 20, 80, "中杯任选一杯", "可在合作门店兑换中杯咖啡一杯，有效期三个月。"},
            {"视频会员月卡", 1, 2000, 20, 100, "一个月视频会员", "视频网站会员一个月，兑换码随订单发出。"},
    };

    static void register(BackendServer s) {
        Store db = s.store;
        String shelved = Store.now();
        for (int i = 0; i < Gifts.length; i++) {
            Object[] g = Gifts[i];
            db.insert("gifts", new Row().with("Title", g[0]).with("Type", g[1]).with("money", g[2]).with("Rmoney", g[3])
                    .with("Num", g[4]).with("JMemo", g[5]).with("Memo", g[6]).with("img", "gift/" + (i + 1) + ".jpg")
                    .with("Date", shelved));
        }
        s.on("SRetVIPInfo", f -> {
            Row u = db.user(f.get("U"));
            if (u == null) return ret(1);
            return new JSONObject().put("BDate", u.str("BDate")).put("EDate", u.str("EDate"))
                    .put("HeadImg", u.str("HeadImg")).put("headImg", u.str("HeadImg"))
                    .put("Sex", u.num("Sex")).put("Name", u.str("RealName"));
        });
        s.on("SRetUserMoney", f -> {
            Row u = db.user(f.get("U"));
            if (u == null) return ret(1);
            return new JSONObject().put("Money", u.num("Money")).put("RealMoney", u.num("RealMoney"));
        });
        s.on("SInputUserVIP", f -> {
            Row u = db.user(f.get("U"));
            if (u == null || u.num("Active") != 1) return ret(1);
            String mn = String.valueOf(f.get("MN"));
            if (!mn.matches("[1-9][0-9]?")) return ret(4);
            int months = Integer.parseInt(mn), cost = VipMonth * months;
            if (u.num("RealMoney") < cost) return ret(3);
            // A running membership is extended from its end, a lapsed or new one starts now.
            LocalDateTime now = LocalDateTime.now();
            LocalDateTime end = u.str("EDate").isEmpty() ? now : LocalDateTime.parse(u.str("EDate"), DateFormat);
            if (!end.isAfter(now)) {
                end = now;
                u.put("BDate", now.format(DateFormat));
            }
            u.with("RealMoney", u.num("RealMoney") - cost).with("EDate", end.plusMonths(months).format(DateFormat));
            db.insert("records", new Row().with("U", u.num("Id")).with("A", 97).with("Type", 1).with("Money", cost)
                    .with("Num", months).with("State", 1).with("Memo", "购买会员" + months + "个月").with("Date", Store.now()));
            return ret(99);
        });
        s.on("SGiveMoney", f -> {
            Row u = db.user(f.get("U"));
            String g = String.valueOf(f.get("G")), m = f.get("M") == null ? "" : f.get("M");
            if (u == null || !g.matches("[0-9]{1,9}")) return ret(4);
            int amount = Integer.parseInt(g);
            if (amount <= 50) return ret(3);
            if (m.length() < 10) return ret(6);
            if (amount > u.num("RealMoney")) return ret(2);
            // The gems leave the account at once; the record stays 申请中 (State 0) until paid out.
            u.put("RealMoney", u.num("RealMoney") - amount);
            db.insert("records", new Row().with("U", u.num("Id")).with("A", 94).with("Type", 1).with("Money", amount)
                    .with("Num", 1).with("State", 0).with("Memo", m).with("Date", Store.now()));
            return ret(1);
        });
        s.on("SMRecordList", f -> {
            Row u = db.user(f.get("U"));
            String a = String.valueOf(f.get("A"));
            if (u == null || !a.matches("[0-8]|9[4-9]")) return ret(4);
            int kind = Integer.parseInt(a);
            List<Row> rows = db.where("records", r -> r.num("U") == u.num("Id") && (kind <= 8 || kind == 99
                    ? r.str("Kind").equals("order") && (kind == 99 || r.num("State") == kind)
                    : !r.str("Kind").equals("order") && r.num("A") == kind));
            JSONArray out = new JSONArray();
            for (int i = rows.size() - 1; i >= 0; i--) {
                Row r = rows.get(i);
                JSONObject o = new JSONObject().put("Id", r.num("Id")).put("Type", r.num("Type")).put("Money", r.num("Money"))
                        .put("Num", r.num("Num")).put("State", r.num("State")).put("Memo", r.str("Memo")).put("Date", r.str("Date"));
                if (r.str("Kind").equals("order")) {
                    o.put("Title", r.str("Title")).put("MT", r.str("MT")).put("OneCode", r.str("OneCode")).put("Add", r.str("Add"))
                            .put("TId", r.num("TId")).put("Img", r.str("Img")).put("SysType", r.num("SysType"));
                }
                out.put(o);
            }
            return out;
        });
        s.on("SGiftList", f -> {
            String d = String.valueOf(f.get("D"));
            int after = d.matches("[0-9]{1,9}") ? Integer.parseInt(d) : 0;
            JSONArray out = new JSONArray();
            for (Row g : db.where("gifts", g -> g.num("Id") > after)) {
                if (out.length() < 10) out.put(gift(g));
            }
            return out;
        });
        s.on("SGiftInfo", f -> {
            Row u = db.user(f.get("U"));
            Row g = db.find("gifts", "Id", f.get("G"));
            JSONObject o = g == null ? new JSONObject() : gift(g).put("Memo", g.str("Memo")).put("Date", g.str("Date"));
            return o.put("UMoney", u == null ? 0 : u.num("Money")).put("URealMoney", u == null ? 0 : u.num("RealMoney"));
        });
        s.on("SInputMoneyRecord", f -> {
            Row u = db.user(f.get("U"));
            if (u == null || u.num("Active") != 1) return ret(1);
            String a = String.valueOf(f.get("A")), mn = String.valueOf(f.get("MN"));
            if (!a.matches("[01]") || !mn.matches("[1-9][0-9]{0,5}") || SettingsApi.empty(f.get("MA"))) return ret(4);
            Row g = db.find("gifts", "Id", f.get("G"));
            if (g == null) return ret(0);
            int num = Integer.parseInt(mn);
            if (g.num("Num") < num) return ret(5);
            // Pay with points (A 0) or gems (A 1), at that currency's unit price.
            boolean gems = a.equals("1");
            String balance = gems ? "RealMoney" : "Money";
            int price = g.num(gems ? "Rmoney" : "money");
            if (u.num(balance) < price * num) return ret(gems ? 3 : 2);
            u.put(balance, u.num(balance) - price * num);
            g.put("Num", g.num("Num") - num);
            Row order = db.insert("records", new Row().with("Kind", "order").with("U", u.num("Id")).with("A", 0).with("State", 0)
                    .with("Type", gems ? 1 : 0).with("Money", price).with("Num", num).with("Title", g.str("Title"))
                    .with("Img", s.address + g.str("img")).with("MT", f.get("MT") == null ? u.str("Mt") : f.get("MT"))
                    .with("Add", f.get("MA")).with("Memo", SettingsApi.str(f.get("MM"))).with("SysType", g.num("Type"))
                    .with("TId", g.num("Id")).with("Date", Store.now()));
            order.put("OneCode", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + order.num("Id"));
            return ret(99);
        });
    }

    /** A gift as the shop list shows it (points price and picture under lowercase keys). */
    static JSONObject gift(Row g) throws Exception {
        return new JSONObject().put("Id", g.num("Id")).put("Title", g.str("Title")).put("Type", g.num("Type"))
                .put("money", g.num("money")).put("Rmoney", g.num("Rmoney")).put("Num", g.num("Num"))
                .put("JMemo", g.str("JMemo")).put("img", g.str("img"));
    }
}
