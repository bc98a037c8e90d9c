/*
 * Robolectric tests that drive the app's money screens against an in-process BackendServer:
 * membership, gem top-up, withdrawal, the gift shop and its orders, balance records, messages,
 * push notifications and the settings tab. Each test seeds rows in server.store, logs in through
 * Harness, taps views, follows the started activity with next, and checks texts, toasts, dialogs
 * and the stored rows afterwards. Server calls answer asynchronously, so checks that depend on a
 * reply poll with waitFor; checks on validation toasts read the latest toast directly.
 * PayClient.gateway is static and shared by every screen that pays, so tests that replace it rely
 * on tearDown putting the captured value back.
 */
package com.TelnoFen.node;

import static com.TelnoFen.node.Harness.text;
import static com.TelnoFen.node.Harness.type;
import static com.TelnoFen.node.Harness.clickDialog;
import static com.TelnoFen.node.Harness.next;
import static com.TelnoFen.node.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.TelnoFen.node.bean.RetGrade;
import com.TelnoFen.node.server.BackendServer;
import com.TelnoFen.node.server.Row;
import com.TelnoFen.node.ui.activity.BalanceHistoryActivity;
import com.TelnoFen.node.ui.activity.BuyGiftActivity;
import com.TelnoFen.node.ui.activity.BuyVipActivity;
import com.TelnoFen.node.ui.activity.GiftInfoActivity;
import com.TelnoFen.node.ui.activity.MainActivity;
import com.TelnoFen.node.ui.activity.MessageActivity;
import com.TelnoFen.node.ui.activity.PayActivity;
import com.TelnoFen.node.ui.activity.ProblemActivity;
import com.TelnoFen.node.ui.activity.ShopActivity;
import com.TelnoFen.node.ui.activity.ShopHistoryActivity;
import com.TelnoFen.node.ui.activity.SpecialUserActivity;
import com.TelnoFen.node.ui.activity.TaskSendActivity;
import com.TelnoFen.node.ui.activity.TopUpActivity;
import com.TelnoFen.node.ui.activity.UserInfoJActivity;
import com.TelnoFen.node.ui.activity.WebViewActivity;
import com.TelnoFen.node.ui.activity.WithDrawelActivity;
import com.TelnoFen.node.ui.fragment.SettingFragment;
import com.google.gson.Gson;
import com.payment.PayClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    /**
     * Started fresh before every test and reassigned when a test restarts it, so tearDown always
     * stops the instance that is running.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.start();
    }

    @After
    public void tearDown() {
        // The gateway is a static field and outlives this test instance, so it must be put back or
        // the next test would start with a paying provider.
        PayClient.gateway = unpaid;
        server.stop();
    }

    /**
     * Initialised when JUnit constructs the test instance, before setUp, so it captures whatever
     * gateway is installed then; topUpGems shows that with this value a payment ends as "支付未完成"
     * and credits nothing.
     */
    final PayClient.Gateway unpaid = PayClient.gateway;

    /** The provider as a test sets it to paid: it tells the server, which credits the gems (A=98). */
    private void paying(Row user) {
        // The replacement adds the paid amount straight onto the user's row and records it, then
        // reports success. For example, in topUpGems RealMoney 4 plus 30 paid gives 34, and in the
        // task test 5 plus 15 gives 20.
        PayClient.gateway = (yuan, subject) -> {
            user.put("RealMoney", user.num("RealMoney") + yuan);
            server.store.insert("records", new Row().with("U", user.num("Id")).with("A", 98).with("Type", 1)
                    .with("Money", yuan).with("Num", 1).with("State", 1).with("Memo", subject).with("Date", "2024-05-01 12:00:00"));
            return true;
        };
    }

    private static void toast(String text) {
        // Polls rather than asserting once, so it also passes when the toast only appears after a
        // server reply; a toast that never comes leaves waitFor to fail the test.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps a settings row once the tab has its RetGrade (rows 0–8 wait for it) and follows it. */
    private static <T extends Activity> T row(MainActivity main, int rowId, Class<T> type) {
        // Switches MainActivity to the settings tab before looking for the row.
        main.findViewById(R.id.cbimageView4).performClick();
        // Clicks again on each poll because a click made before the tab has its data starts
        // nothing; peek leaves the started intent in place so next can still take it.
        waitFor(() -> {
            main.findViewById(rowId).performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        return next(main, type);
    }

    /** Logs in and opens 会员&充值 from the settings tab. */
    private static TopUpActivity topUp(String email) {
        // The password matches the one every test gives Harness.account.
        return loaded(row(Harness.login(email, "secret1"), R.id.setting_text6, TopUpActivity.class));
    }

    /** Waits until 会员&充值 shows both balances. */
    private static TopUpActivity loaded(TopUpActivity top) {
        // The layout is checked for null first because the view may not exist yet while the screen
        // is still loading.
        waitFor(() -> top.findViewById(R.id.topup_money_layout) != null
                && top.findViewById(R.id.topup_money_layout).getVisibility() == View.VISIBLE);
        return top;
    }

    /** The message of the dialog shown last. */
    private static String message() {
        // String.valueOf turns a dialog without a message into "null", which then simply fails the
        // comparison.
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    /** Hands a finished child's result back to the screen that started it. */
    private static void result(Activity parent, Activity child) {
        // A child that has not finished has no result to hand back, so the test stops here instead
        // of delivering an empty result.
        assertTrue(child.isFinishing());
        // Delivers the result through the shadow as the framework would on return, using the
        // child's own intent so it matches the request that started it.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Every text shown under a view, joined by "|". */
    private static String texts(View v) {
        // TextView is tested first because buttons, check boxes and edit texts extend it, so their
        // text counts as one entry and their insides are not walked.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        // Children are visited depth-first in layout order; a view that is neither a TextView nor
        // a ViewGroup adds nothing. A row holding "礼品4" then "状态：已签收" yields "礼品4|状态：已签收|".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The rows a list shows, each as its texts. */
    private static List<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.listview);
        List<String> rows = new ArrayList<>();
        // Each row is built fresh from the adapter with no recycled view, so the result follows
        // the adapter's data rather than what is on screen and can be polled inside waitFor.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    /** Opens the head bar's bottom menu and taps the item with this text. */
    private static void menu(Activity a, String item) {
        a.findViewById(R.id.CTitle1Menu1).performClick();
        // The menu opens as a popup window, not in the activity's layout, so its items are found
        // through the most recent popup known to the application shadow.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<View> found = new ArrayList<>();
        content.findViewsWithText((ArrayList<View>) found, item, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches; if no item matches, get throws and the test
        // fails.
        found.get(0).performClick();
    }

    /** Scrolls the list to its end and pulls the PullToRefreshView up past the load distance. */
    private static void pullUp(Activity a) {
        ListView list = a.findViewById(R.id.listview);
        // The pull only loads more when the list is at its end, so the last row is selected and
        // the test waits until it is actually visible.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        View pull = a.findViewById(R.id.pulltorefresh);
        long t = SystemClock.uptimeMillis();
        // Down at y 400, a short move to 370, a long move to 100 and release at 100: an upward
        // drag of 300 pixels in all, every event at x 100 and sharing one time stamp.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 370}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
    }

    /**
     * Used both when seeding accounts and when checking the address shown on the gift and order
     * screens.
     */
    static final String ADDRESS = "成都市武侯区一环路南一段1号";

    /** A user the shop lets buy: phone certified and a delivery address in 资料. */
    private Row shopper(String email, String name) {
        // MtFlag 1 with a phone number and the address in A meet the shop's buying conditions;
        // 5000 points and 100 gems are enough for the purchases in giftShopAndOrders.
        return Harness.account(server, email, "secret1", name).with("Mt", "13800000001").with("MtFlag", 1)
                .with("A", ADDRESS).with("Money", 5000).with("RealMoney", 100);
    }

    @Test
    public void membershipAndBalances() {
        Harness.account(server, "qian@example.com", "secret1", "钱一").with("Money", 120).with("RealMoney", 15)
                .with("BDate", "2024-01-01 10:00:00").with("EDate", "2024-03-01 10:00:00");
        TopUpActivity top = topUp("qian@example.com");
        assertEquals("会员开始时间：2024-01-01 10:00:00", text(top, R.id.topup_startdate));
        assertEquals("会员结束时间：2024-03-01 10:00:00", text(top, R.id.topup_enddate));
        assertEquals("积分数量:120", text(top, R.id.topup_money));
        assertEquals("宝石数量:15", text(top, R.id.topup_rmoney));
        assertEquals("会员&充值&消费记录", text(top, R.id.CTitle1Title1));
    }

    @Test
    public void buyVipMonths() {
        Row user = Harness.account(server, "sun@example.com", "secret1", "孙二").with("RealMoney", 20);
        TopUpActivity top = topUp("sun@example.com");
        top.findViewById(R.id.topup_buy).performClick();
        BuyVipActivity buy = next(top, BuyVipActivity.class);
        assertEquals("购买用户：孙二", text(buy, R.id.buyvip_buyuser));
        assertEquals("当前账户宝石数：20", text(buy, R.id.buyvip_rmoney));
        ((RadioButton) buy.findViewById(R.id.radio_moth3)).performClick();
        buy.findViewById(R.id.buyvip_buy).performClick();
        toast("交易成功");
        // The test hands the finished child's result back itself; the top-up screen then reloads
        // and shows the new balance.
        result(top, buy);
        waitFor(() -> "宝石数量:2".equals(text(top, R.id.topup_rmoney)));
        // Only the date is compared because a time follows it; LocalDate prints as yyyy-MM-dd like
        // the stored dates.
        assertTrue(text(top, R.id.topup_enddate).startsWith("会员结束时间：" + LocalDate.now().plusMonths(3)));
        assertEquals(2, user.num("RealMoney"));
        top.findViewById(R.id.topup_balance_history).performClick();
        BalanceHistoryActivity records = next(top, BalanceHistoryActivity.class);
        // The default record list does not show this purchase; the membership filter does.
        menu(records, "会员购买记录");
        waitFor(() -> rows(records).size() == 1);
        assertTrue(rows(records).get(0).startsWith("金额：18 宝石|【已完成】|数量：3|备注：购买会员3个月|"));
    }

    @Test
    public void topUpGems() {
        Row user = Harness.account(server, "li@example.com", "secret1", "李三").with("Money", 7).with("RealMoney", 4);
        TopUpActivity top = topUp("li@example.com");
        top.findViewById(R.id.topup_topup_rmoney).performClick();
        PayActivity pay = next(top, PayActivity.class);
        assertEquals("充值用户：李三", text(pay, R.id.pay_username));
        assertEquals("当前账户积分：7", text(pay, R.id.pay_money));
        assertEquals("当前账户宝石：4", text(pay, R.id.pay_rmoney));
        pay.findViewById(R.id.pay_apply).performClick();
        // Read directly because this check happens on the phone before any request.
        assertEquals("请输入充值数量", ShadowToast.getTextOfLatestToast());
        type(pay, R.id.pay_numedit, "30");
        pay.findViewById(R.id.pay_apply).performClick();
        toast("支付未完成");
        // A payment that is not completed leaves the screen open and the balance as it was.
        assertFalse(pay.isFinishing());
        assertEquals(4, user.num("RealMoney"));

        paying(user);
        pay.findViewById(R.id.pay_apply).performClick();
        waitFor(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        result(top, pay);
        // 4 gems plus the 30 paid gives 34 once the top-up screen has reloaded.
        waitFor(() -> "宝石数量:34".equals(text(top, R.id.topup_rmoney)));
    }

    /** The balance line of the task form, as its two numbers (points, gems). */
    private static String numbers(Activity a, int id) {
        // Each run of non-digits becomes one space and the ends are trimmed, so a line holding 3
        // points and 5 gems reduces to "3 5"; any digit in the labels would show up here too.
        return text(a, id).replaceAll("[^0-9]+", " ").trim();
    }

    @Test
    public void taskDepositShortOfGemsLeadsToPayingAndReloads() {
        Row user = Harness.account(server, "zhou@example.com", "secret1", "周四").with("Money", 3).with("RealMoney", 5);
        MainActivity main = Harness.login("zhou@example.com", "secret1");
        main.findViewById(R.id.cbimageView2).performClick();
        waitFor(() -> main.findViewById(R.id.title_send) != null);
        main.findViewById(R.id.title_send).performClick();
        TaskSendActivity task = next(main, TaskSendActivity.class);
        // Waits because the balances arrive from the server after the form opens.
        waitFor(() -> numbers(task, R.id.tasksend_balance).equals("3 5"));
        type(task, R.id.tasksend_title, "搬家帮忙");
        ((CheckBox) task.findViewById(R.id.tasktype_0)).setChecked(true);
        type(task, R.id.tasksend_wantnum, "2");
        type(task, R.id.tasksend_rmoney, "10");
        task.findViewById(R.id.tasksend_send).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        PayActivity pay = next(task, PayActivity.class);
        assertEquals("当前账户宝石：5", text(pay, R.id.pay_rmoney));
        paying(user);
        type(pay, R.id.pay_numedit, "15");
        pay.findViewById(R.id.pay_apply).performClick();
        waitFor(pay::isFinishing);
        // After the payment the form re-reads the balance: 3 points unchanged and 5 plus 15 gems
        // makes 20.
        waitFor(() -> numbers(task, R.id.tasksend_balance).equals("3 20"));
        // Paying does not post the task as well; the form stays unsent.
        assertNull(server.store.find("tasks", "Title", "搬家帮忙"));
    }

    @Test
    public void withdrawGems() {
        Row user = Harness.account(server, "wu@example.com", "secret1", "吴五").with("Money", 9).with("RealMoney", 80);
        TopUpActivity top = topUp("wu@example.com");
        top.findViewById(R.id.topup_withdrawal).performClick();
        WithDrawelActivity draw = next(top, WithDrawelActivity.class);
        assertEquals("当前账户宝石：80", text(draw, R.id.withdrawal_rmoney));
        type(draw, R.id.withdrawal_moneyedit, "60");
        type(draw, R.id.withdrawal_mm, "支付宝 wu@example.com 吴五");
        draw.findViewById(R.id.withdrawal_apply).performClick();
        toast("提现成功");
        result(top, draw);
        waitFor(() -> "宝石数量:20".equals(text(top, R.id.topup_rmoney)));
        assertEquals(20, user.num("RealMoney"));
        top.findViewById(R.id.topup_balance_history).performClick();
        BalanceHistoryActivity records = next(top, BalanceHistoryActivity.class);
        menu(records, "提现");
        waitFor(() -> rows(records).size() == 1);
        assertTrue(rows(records).get(0).startsWith("金额：60 宝石|【申请中】|数量：1|备注：支付宝 wu@example.com 吴五|"));
    }

    @Test
    public void withdrawalChecks() {
        Harness.account(server, "zheng@example.com", "secret1", "郑六").with("RealMoney", 70);
        TopUpActivity top = topUp("zheng@example.com");
        top.findViewById(R.id.topup_withdrawal).performClick();
        WithDrawelActivity draw = next(top, WithDrawelActivity.class);
        // Each case is amount, payout details and the toast expected; the rows are checked in
        // order, each one failing a different rule.
        String[][] cases = {
                {"", "", "请输入提现金额"},
                {"60", "", "请输入提现信息"},
                {"71", "支付宝 zheng@example.com", "提现金额大于余额"},
                {"50", "支付宝 zheng@example.com", "提现金额必须大于50"},
                {"60", "支付宝", "用户资料长度小于10"}};
        for (String[] c : cases) {
            type(draw, R.id.withdrawal_moneyedit, c[0]);
            type(draw, R.id.withdrawal_mm, c[1]);
            draw.findViewById(R.id.withdrawal_apply).performClick();
            toast(c[2]);
        }
        assertFalse(draw.isFinishing());
        // A is 94 on withdrawal records (balanceAndOrderRecordFilters lists such a record under
        // 提现), so none was stored by any refused case.
        assertTrue(server.store.where("records", r -> r.num("A") == 94).isEmpty());
    }

    @Test
    public void giftShopAndOrders() {
        Row user = shopper("feng@example.com", "冯七");
        MainActivity main = Harness.login("feng@example.com", "secret1");
        ShopActivity shop = row(main, R.id.setting_text7, ShopActivity.class);
        // The first page shows 10 gifts and pulling up loads the remaining 2.
        waitFor(() -> rows(shop).size() == 10);
        assertEquals("兑换商场", text(shop, R.id.CTitle1Title1));
        pullUp(shop);
        waitFor(() -> rows(shop).size() == 12);
        menu(shop, "不可退款");
        // Filtering acts on the rows already loaded; every row left must carry the 不可退款 mark.
        assertEquals(4, rows(shop).size());
        for (String r : rows(shop)) assertTrue(r, r.contains("|不可退款|"));
        menu(shop, "疑问解答");
        // 疑问解答 opens a screen with the shop's help text instead of filtering.
        assertEquals(shop.getString(R.string.problem_shop), text(next(shop, ProblemActivity.class), R.id.problem_text));
        menu(shop, "全部");
        assertTrue(rows(shop).get(0).startsWith("节点定制马克杯|可退款|"));

        shadowOf((ListView) shop.findViewById(R.id.listview)).performItemClick(0);
        GiftInfoActivity info = next(shop, GiftInfoActivity.class);
        waitFor(() -> info.findViewById(R.id.giftinfo_num) != null);
        // The mug starts with 50 in stock.
        assertEquals("余：50", text(info, R.id.giftinfo_remainnum));
        assertEquals("收货地址：" + ADDRESS, text(info, R.id.gitinfo_address));
        type(info, R.id.giftinfo_num, "2");
        info.findViewById(R.id.giftinfo_buy_money).performClick();
        BuyGiftActivity buy = next(info, BuyGiftActivity.class);
        // Buying 2 with points from 5000 leaves 3400, so the mug costs 800 points each.
        assertEquals("购买后余额：3400积分", text(buy, R.id.buy_balance));
        assertEquals("冯七", text(buy, R.id.buy_name));
        assertEquals(ADDRESS, text(buy, R.id.buy_address));
        buy.findViewById(R.id.buy_buy).performClick();
        // The purchase with points is confirmed by toast and the order screen closes; the gift
        // page stays open for the next one.
        toast("购买成功");
        assertTrue(buy.isFinishing());
        type(info, R.id.giftinfo_num, "1");
        info.findViewById(R.id.giftinfo_buy_rmoney).performClick();
        BuyGiftActivity again = next(info, BuyGiftActivity.class);
        type(again, R.id.buy_mm, "工作日送达");
        again.findViewById(R.id.buy_buy).performClick();
        waitFor(again::isFinishing);
        assertEquals(3400, user.num("Money"));
        // The second order, 1 mug paid in gems, takes 100 down to 92: 8 gems each, matching 单价：8
        // in the order list.
        assertEquals(92, user.num("RealMoney"));
        // The points order had Num 2, so the first record with Num 1 is the gem order; its memo
        // joins the note, the gift title and the recipient with ";".
        assertEquals("工作日送达;商品:节点定制马克杯;收件人:冯七", server.store.find("records", "Num", 1).str("Memo"));

        // MainActivity is still alive, so the settings row is tapped again to reach the top-up
        // screen.
        TopUpActivity top = row(main, R.id.setting_text6, TopUpActivity.class);
        waitFor(() -> top.findViewById(R.id.topup_shop_history) != null);
        top.findViewById(R.id.topup_shop_history).performClick();
        ShopHistoryActivity orders = next(top, ShopHistoryActivity.class);
        waitFor(() -> rows(orders).size() == 2);
        // Orders are listed newest first, so the gem order heads the list.
        String newest = rows(orders).get(0);
        for (String part : new String[]{"节点定制马克杯|状态：已下订|", "单价：8|数量：1|能退款|", "地址：" + ADDRESS}) {
            assertTrue(newest, newest.contains(part));
        }
    }

    @Test
    public void shopChecksAndOrderCodes() {
        // 1000 points and 10 gems are too little for one pair of earphones, paid either way.
        Row user = shopper("chu@example.com", "褚八").with("Money", 1000).with("RealMoney", 10);
        MainActivity main = Harness.login("chu@example.com", "secret1");
        RetGrade grade = new RetGrade();
        grade.mtFlag = 1;
        grade.mt = "13800000001";
        // Starts the shop directly with a RetGrade that has the phone certified but no address,
        // bypassing the settings row.
        ShopActivity shop = (ShopActivity) Harness.start(new Intent(main, ShopActivity.class).putExtra(RetGrade.class.getName(), new Gson().toJson(grade)));
        waitFor(() -> rows(shop).size() == 10);
        shadowOf((ListView) shop.findViewById(R.id.listview)).performItemClick(0);
        assertEquals("您需要完成手机认证并在“资料”中填写收货地址后方可购买。", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity also consumes the intent, so a later check starts from an empty
        // queue.
        assertNull(shadowOf(shop).getNextStartedActivity());

        // With the address set on the same object, the intents built from here on meet the
        // conditions.
        grade.Ads = ADDRESS;
        Row earphones = server.store.find("gifts", "Title", "蓝牙耳机");
        GiftInfoActivity info = (GiftInfoActivity) Harness.start(new Intent(main, GiftInfoActivity.class)
                .putExtra("GiftId", earphones.num("Id")).putExtra(RetGrade.class.getName(), new Gson().toJson(grade)));
        waitFor(() -> info.findViewById(R.id.giftinfo_num) != null);
        // Empty and zero both count as no quantity; 11 is more than the earphones have in stock.
        String[][] cases = {{"", "请选择商品数量"}, {"0", "请选择商品数量"}, {"11", "商品余量不够"}};
        for (String[] c : cases) {
            type(info, R.id.giftinfo_num, c[0]);
            info.findViewById(R.id.giftinfo_buy_money).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        type(info, R.id.giftinfo_num, "1");
        info.findViewById(R.id.giftinfo_buy_money).performClick();
        assertEquals("您的积分不足", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.giftinfo_buy_rmoney).performClick();
        assertEquals("您的金币余额不足", ShadowToast.getTextOfLatestToast());
        // Neither refusal opened the order form.
        assertNull(shadowOf(info).getNextStartedActivity());

        // The last pad is sold while the order form is open.
        Row pad = server.store.find("gifts", "Title", "鼠标垫");
        // Opened again with the same grade, this time for the mouse pad.
        GiftInfoActivity padInfo = (GiftInfoActivity) Harness.start(new Intent(main, GiftInfoActivity.class)
                .putExtra("GiftId", pad.num("Id")).putExtra(RetGrade.class.getName(), new Gson().toJson(grade)));
        waitFor(() -> padInfo.findViewById(R.id.giftinfo_num) != null);
        type(padInfo, R.id.giftinfo_num, "2");
        padInfo.findViewById(R.id.giftinfo_buy_money).performClick();
        BuyGiftActivity buy = next(padInfo, BuyGiftActivity.class);
        // The order form arrives filled with name and address; each is cleared in turn to check
        // the two local refusals.
        type(buy, R.id.buy_name, "");
        buy.findViewById(R.id.buy_buy).performClick();
        assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());
        type(buy, R.id.buy_name, "褚八");
        type(buy, R.id.buy_address, "");
        buy.findViewById(R.id.buy_buy).performClick();
        assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
        type(buy, R.id.buy_address, ADDRESS);
        // Changing the stored row after the form opened means only the server can notice the
        // shortage.
        pad.put("Num", 1);
        buy.findViewById(R.id.buy_buy).performClick();
        toast("商品余量不足");
        pad.put("Num", 100);
        // Stock restored, but 700 points no longer cover two pads, so the server refuses with a
        // different message.
        user.put("Money", 700);
        buy.findViewById(R.id.buy_buy).performClick();
        toast("用户积分余额不足");
        assertFalse(buy.isFinishing());
        // No refused step stored an order record.
        assertTrue(server.store.where("records", r -> r.str("Kind").equals("order")).isEmpty());
    }

    @Test
    public void shopListFailureClosesItsDialogAndPullRetries() throws Exception {
        Harness.account(server, "jiang@example.com", "secret1", "蒋九");
        MainActivity main = Harness.login("jiang@example.com", "secret1");
        // Stopped before the shop opens so its first list request fails.
        server.stop();
        ShopActivity shop = (ShopActivity) Harness.start(new Intent(main, ShopActivity.class).putExtra(RetGrade.class.getName(), "{}"));
        toast("请求失败");
        int shopDialogs = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog's context wraps the activity it belongs to, so this counts only the shop's
            // own dialogs: exactly one, and dismissed after the failure.
            if (((ContextWrapper) d.getContext()).getBaseContext() == shop) {
                shopDialogs++;
                assertFalse(d.isShowing());
            }
        }
        assertEquals(1, shopDialogs);
        menu(shop, "可退款");
        // After the failed load there is nothing to filter.
        assertEquals(0, rows(shop).size());
        menu(shop, "全部");
        // A new server goes into the field so tearDown stops this instance.
        server = Harness.start();
        pullUp(shop);
        // Pulling up after the failure loads the first page of 10.
        waitFor(() -> rows(shop).size() == 10);
    }

    @Test
    public void balanceAndOrderRecordFilters() {
        Row user = Harness.account(server, "shen@example.com", "secret1", "沈十");
        int id = user.num("Id");
        // Each entry is A, Type, Money, State and Memo. The rows shown imply Type 1 is gems and
        // Type 0 points, and State 0 shows as pending.
        Object[][] records = {{98, 1, 30, 1, "宝石30个"}, {96, 1, 20, 1, "任务保证金"}, {95, 0, 50, 1, "任务完成奖励"}, {94, 1, 60, 0, "支付宝"}};
        for (Object[] r : records) {
            server.store.insert("records", new Row().with("U", id).with("A", r[0]).with("Type", r[1]).with("Money", r[2])
                    .with("Num", 1).with("State", r[3]).with("Memo", r[4]).with("Date", "2024-05-01 12:00:00"));
        }
        // Two orders in states 0 and 4; only the state-4 one counts as signed for.
        for (int state : new int[]{0, 4}) {
            server.store.insert("records", new Row().with("Kind", "order").with("U", id).with("State", state).with("Title", "礼品" + state)
                    .with("Money", 8).with("Num", 1).with("SysType", 1).with("Img", server.address + "gift/1.jpg"));
        }
        TopUpActivity top = topUp("shen@example.com");
        top.findViewById(R.id.topup_balance_history).performClick();
        BalanceHistoryActivity balance = next(top, BalanceHistoryActivity.class);
        // The default list shows only the A=98 record; the others appear under their own filters.
        waitFor(() -> rows(balance).size() == 1);
        assertEquals("收支记录", text(balance, R.id.CTitle1Title1));
        assertEquals("金额：30 宝石|【已完成】|数量：1|备注：宝石30个|日期：2024-05-01 12:00:00|", rows(balance).get(0));
        menu(balance, "任务完成奖励记录");
        // The title follows the chosen filter.
        waitFor(() -> rows(balance).get(0).startsWith("金额：50 积分|【已完成】|"));
        assertEquals("任务完成奖励记录", text(balance, R.id.CTitle1Title1));
        menu(balance, "提现");
        waitFor(() -> rows(balance).get(0).startsWith("金额：60 宝石|【申请中】|"));
        menu(balance, "会员购买记录");
        // No membership purchase was seeded, so this filter is empty.
        waitFor(() -> rows(balance).isEmpty());

        top.findViewById(R.id.topup_shop_history).performClick();
        ShopHistoryActivity orders = next(top, ShopHistoryActivity.class);
        waitFor(() -> rows(orders).size() == 2);
        menu(orders, "已签收");
        waitFor(() -> rows(orders).size() == 1);
        // A signed-for order is shown as not refundable.
        assertTrue(rows(orders).get(0).startsWith("礼品4|状态：已签收|单价：8|数量：1|不能退款|"));
        assertEquals("商城消费记录", text(orders, R.id.CTitle1Title1));
    }

    @Test
    public void vipChecks() {
        Row user = Harness.account(server, "han@example.com", "secret1", "韩一").with("RealMoney", 20);
        TopUpActivity top = topUp("han@example.com");
        top.findViewById(R.id.topup_buy).performClick();
        BuyVipActivity buy = next(top, BuyVipActivity.class);
        buy.findViewById(R.id.buyvip_buy).performClick();
        // Read directly: the month check happens on the phone.
        assertEquals("请选择月份", ShadowToast.getTextOfLatestToast());
        ((RadioButton) buy.findViewById(R.id.radio_moth4)).performClick();
        buy.findViewById(R.id.buyvip_buy).performClick();
        // Four months is refused locally against the 20 gems loaded when the screen opened.
        assertEquals("当前可支付余额不足", ShadowToast.getTextOfLatestToast());
        // The gems went elsewhere after the screen opened: the server refuses.
        user.put("RealMoney", 5);
        ((RadioButton) buy.findViewById(R.id.radio_moth1)).performClick();
        buy.findViewById(R.id.buyvip_buy).performClick();
        // One month passes the local check against 20, but the stored 5 gems make the server
        // refuse.
        toast("用户宝石余额不足");
        assertFalse(buy.isFinishing());
        // A refused purchase leaves the membership end date empty.
        assertEquals("", user.str("EDate"));
    }

    @Test
    public void buyingVipLetsSpecialUserPickSeveral() {
        Harness.account(server, "yang@example.com", "secret1", "杨二").with("RealMoney", 6);
        Harness.account(server, "a@example.com", "secret1", "甲");
        Harness.account(server, "b@example.com", "secret1", "乙");
        MainActivity main = Harness.login("yang@example.com", "secret1");
        // Opened directly with seeFlag 3 and a task id; the list then shows the two other
        // accounts.
        SpecialUserActivity special = (SpecialUserActivity) Harness.start(new Intent(main, SpecialUserActivity.class).putExtra("seeFlag", 3).putExtra("taskId", 1));
        ListView list = special.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.specialuser_check)).setChecked(true);
        menu(special, "指定为共享人");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Picking several users without membership leads to the top-up screen after the
        // confirmation.
        TopUpActivity top = loaded(next(special, TopUpActivity.class));
        top.findViewById(R.id.topup_buy).performClick();
        BuyVipActivity buy = next(top, BuyVipActivity.class);
        ((RadioButton) buy.findViewById(R.id.radio_moth1)).performClick();
        buy.findViewById(R.id.buyvip_buy).performClick();
        waitFor(buy::isFinishing);
        // Once the screen has re-read the VIP span, the choice goes on to its confirmation.
        waitFor(() -> {
            menu(special, "指定为共享人");
            return message().equals("您选择了2位用户，将所有选择用户指定为共享人");
        });
    }

    /** The row of a message list showing this title, as the list's position. */
    private static int position(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Appending "|" makes the title match a whole first text, so a title that is only the
            // start of a longer one does not match.
            if (texts(list.getAdapter().getView(i, null, list)).startsWith(title + "|")) return i;
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void messageCentre() throws Exception {
        Row me = Harness.account(server, "cao@example.com", "secret1", "曹三");
        Row other = Harness.account(server, "wei@example.com", "secret1", "魏四");
        // 魏四 asks for friendship from his phone; the server leaves 曹三 a message about it.
        HttpURLConnection ask = (HttpURLConnection) new URL(server.address + "InputFriend.ashx").openConnection();
        ask.setDoOutput(true);
        try (OutputStream out = ask.getOutputStream()) {
            // U is the asker and PUi the user asked.
            out.write(("U=" + other.num("Id") + "&PUi=" + me.num("Id") + "&T=1&M=&A=0").getBytes("UTF-8"));
        }
        assertEquals(200, ask.getResponseCode());
        // A note of type 8 later opens the top-up screen; type 99 notes are plain letters.
        server.store.note(me.num("Id"), "您的会员即将到期", 8, 0);
        server.store.note(me.num("Id"), "欢迎使用节点", 99, 0);
        server.store.note(me.num("Id"), "昨日的信件", 99, 0).put("Read", 1);
        // Read notes land in the second list, read system notes in the third.
        server.store.note(me.num("Id"), "系统维护通知", 99, 0).with("Sys", 1).put("Read", 1);
        MainActivity main = Harness.login("cao@example.com", "secret1");
        View dot = main.findViewById(R.id.title_messagenum);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.CTitle1Note1).performClick();
        // Built through a controller rather than Harness.start so the test can later pause, stop
        // and destroy it.
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        MessageActivity messages = controller.get();
        assertEquals("消息", text(messages, R.id.CTitle1Title1));
        List<ListView> lists = new ArrayList<>();
        // The lists are gathered again on each poll because fragments and their views appear
        // asynchronously; the unread list should hold the friend request, the membership note and
        // the welcome letter.
        waitFor(() -> {
            lists.clear();
            for (Fragment f : messages.getSupportFragmentManager().getFragments()) {
                lists.add(f.getView().findViewById(R.id.listview));
            }
            return lists.size() == 3 && lists.get(0).getAdapter().getCount() == 3 && lists.get(1).getAdapter().getCount() == 1
                    && lists.get(2).getAdapter().getCount() == 1;
        });
        ListView unread = lists.get(0);
        assertTrue(texts(lists.get(2).getAdapter().getView(0, null, lists.get(2))).startsWith("系统维护通知|"));

        int welcome = position(unread, "欢迎使用节点");
        shadowOf(unread).performItemClick(welcome);
        // A plain letter opens nothing; it only tells the user that it has been shown in full.
        assertEquals("节点系统信件，此信息已显示信件全文内容，无须跳转。", ShadowToast.getTextOfLatestToast());
        // Opening a message greys its title.
        assertEquals(messages.getResources().getColor(R.color.grey),
                ((TextView) unread.getAdapter().getView(welcome, null, unread).findViewById(R.id.message_title)).getCurrentTextColor());
        // The read mark reaches the server asynchronously, hence the wait.
        waitFor(() -> server.store.find("notes", "Title", "欢迎使用节点").num("Read") == 1);
        shadowOf(unread).performItemClick(position(unread, "您的会员即将到期"));
        next(messages, TopUpActivity.class);
        int request = position(unread, "魏四申请添加您为好友");
        // Called directly with no row view; the position is also passed as the id.
        unread.getOnItemLongClickListener().onItemLongClick(unread, null, request, request);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        toast("删除成功");
        // The deleted request leaves the membership note and the welcome letter.
        assertEquals(2, unread.getAdapter().getCount());
        assertNull(server.store.find("notes", "Title", "魏四申请添加您为好友"));
        waitFor(() -> server.store.find("notes", "Title", "您的会员即将到期").num("Read") == 1);

        controller.pause().stop().destroy();
        // Once the message screen is gone, the unread marker on the main screen is hidden.
        waitFor(() -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void pushMessageOpensItsScreen() {
        Harness.account(server, "yan@example.com", "secret1", "严五");
        MainActivity main = Harness.login("yan@example.com", "secret1");
        // The category must be the app's package for the push receiver to get the broadcast;
        // UrlType 8 is the same type that opens the top-up screen from the message list.
        main.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(main.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "节点").putExtra(JPushInterface.EXTRA_MESSAGE, "您的宝石已到账")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"UrlType\":\"8\",\"UrlID\":\"0\"}"));
        waitFor(() -> true);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 1.
        Notification note = shadowOf(nm).getNotification(1);
        assertEquals("您的宝石已到账", String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals("您的宝石已到账", tap.getStringExtra("Title"));
        // Launching the tapped intent opens MainActivity, which goes on to the top-up screen.
        MainActivity opened = (MainActivity) Harness.start(tap);
        TopUpActivity top = next(opened, TopUpActivity.class);
        waitFor(() -> top.findViewById(R.id.topup_startdate) != null);
    }

    @Test
    public void settingsTabRows() {
        Harness.account(server, "hua@example.com", "secret1", "华六");
        MainActivity main = Harness.login("hua@example.com", "secret1");
        // The first-run guide is shown once after login.
        assertEquals(1, guides());
        main.findViewById(R.id.cbimageView4).performClick();
        waitFor(() -> main.findViewById(R.id.setting_text12) != null);

        main.findViewById(R.id.setting_text12).performClick();
        WebViewActivity help = next(main, WebViewActivity.class);
        // The help row loads the fixed problem page in a WebView.
        assertEquals(SettingFragment.ProblemUrl, shadowOf((WebView) help.findViewById(R.id.webview_webview)).getLastLoadedUrl());
        main.findViewById(R.id.setting_text15).performClick();
        assertTrue(message().startsWith("节点APP所有权利"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        main.findViewById(R.id.setting_text13).performClick();
        toast("您的所有定时提醒已经重置完成。");
        main.findViewById(R.id.setting_text11).performClick();
        // The row opens the user screen with id "0" as a string extra.
        assertEquals("0", next(main, UserInfoJActivity.class).getIntent().getStringExtra("id"));

        // A second launch must not show the guide again.
        Harness.launch();
        assertEquals(1, guides());
    }

    /** How many times the first-run guide has been shown. */
    private static int guides() {
        int n = 0;
        // Counts every dialog shown so far whose message is exactly the guide text, whether or not
        // it is still open.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage())
                    .equals("欢迎使用节点！使用中遇到问题，可以在“设置”页点击“帮助”查看解答。")) n++;
        }
        return n;
    }
}
