/*
 * Drives the account screens end to end under Robolectric, against a BackendServer that each test
 * starts afresh and stops afterwards. Tests act as a user would: they type into fields, tap views
 * and follow each started screen with next. They use waitFor to poll until a server answer has
 * shown up as a toast, a finished screen or a changed row. Assertions then read the visible
 * screen, the rows in server.store, and the values ActivityCollector.GetlocalName keeps for the
 * logged-in user.
 */
package com.TelnoFen.node;

import static com.TelnoFen.node.Harness.type;
import static com.TelnoFen.node.Harness.logout;
import static com.TelnoFen.node.Harness.clickDialog;
import static com.TelnoFen.node.Harness.next;
import static com.TelnoFen.node.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.TelnoFen.node.server.BackendServer;
import com.TelnoFen.node.server.Row;
import com.TelnoFen.node.service.NetWorkService;
import com.TelnoFen.node.ui.activity.FindPWD;
import com.TelnoFen.node.ui.activity.LoginOne;
import com.TelnoFen.node.ui.activity.MainActivity;
import com.TelnoFen.node.ui.activity.MessageActivity;
import com.TelnoFen.node.ui.activity.ModifyPwdActivity;
import com.TelnoFen.node.ui.activity.RegUser;
import com.TelnoFen.node.ui.activity.RegUserTwo;
import com.TelnoFen.node.util.ActivityCollector;
import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.LongSupplier;

/**
 * Tests that need an existing user seed it themselves, through Harness.account or a direct store
 * insert.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.start();
    }

    @After
    public void tearDown() {
        // Stopping in @After runs even when a test fails, so the server never outlives its test.
        server.stop();
    }

    @Test
    public void registerActivateAndLogIn() throws Exception {
        // The launcher screen leads to LoginOne, where textView4 is the registration link.
        LoginOne login = next(Harness.launch(), LoginOne.class);
        login.findViewById(R.id.textView4).performClick();
        RegUser reg = next(login, RegUser.class);
        // The terms link starts an activity whose data is a URL, and fetching that URL checks the
        // server actually serves the page.
        reg.findViewById(R.id.RegTextLink).performClick();
        String terms = shadowOf(reg).getNextStartedActivity().getDataString();
        assertEquals(200, ((HttpURLConnection) new URL(terms).openConnection()).getResponseCode());
        type(reg, R.id.LoginOneUsername, "li.lei@example.com");
        reg.findViewById(R.id.LoginOneButton).performClick();
        // RegUser moves on only after the server has checked the address, so wait until it has
        // started something before taking the next screen.
        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        RegUserTwo two = next(reg, RegUserTwo.class);

        type(two, R.id.LoginTwoPwd, "secret1");
        type(two, R.id.LoginTwoRName, "李雷");
        ((RadioButton) two.findViewById(R.id.radio0)).setChecked(true);
        two.findViewById(R.id.LoginTwoBrith).performClick();
        // Clicking the birth field opens a DatePickerDialog, which is the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May, and the label reads 1990年5月12日.
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("生日：1990年5月12日", ((TextView) two.findViewById(R.id.LoginTwoBrith)).getText().toString());
        two.findViewById(R.id.LoginTwoButton1).performClick();
        // A successful registration finishes RegUserTwo and brings back the login screen.
        waitFor(two::isFinishing);
        next(two, LoginOne.class);

        // The server row keeps the birth date without the 生日： prefix that the label shows.
        Row user = server.store.find("users", "Email", "li.lei@example.com");
        assertEquals("李雷", user.str("RealName"));
        assertEquals("1990年5月12日", user.str("Birth"));
        // The activation mail arrives after the screen has moved on, so poll for it. Its FL is 0,
        // while findPasswordAndResendActivation expects a mail with FL 1.
        waitFor(() -> server.store.find("mails", "To", "li.lei@example.com") != null);
        Row mail = server.store.find("mails", "To", "li.lei@example.com");
        assertEquals("0", mail.str("FL"));

        // Not activated yet: login is refused with code 3.
        LoginOne again = next(Harness.launch(), LoginOne.class);
        type(again, R.id.editText1, "li.lei@example.com");
        type(again, R.id.editText2, "secret1");
        again.findViewById(R.id.LoginOneButton).performClick();
        // Only the start of the toast is compared here; loginAnswersEachCode checks the full text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("用户已被节点系统关闭或未激活"));

        // Link is relative: joined to the NetAddress base, it forms the activation URL. A 200
        // answer activates the account, and the login below relies on that.
        HttpURLConnection link = (HttpURLConnection) new URL(AppData.getContext().getString(R.string.NetAddress) + mail.str("Link")).openConnection();
        assertEquals(200, link.getResponseCode());
        MainActivity main = Harness.login("li.lei@example.com", "secret1");
        // After login, slot 1 of the locally kept values holds the user's Id and slot 3 the real
        // name.
        assertEquals(user.str("Id"), ActivityCollector.GetlocalName(main, 1));
        assertEquals("李雷", ActivityCollector.GetlocalName(main, 3));
    }

    @Test
    public void registrationChecksItsFields() {
        // An existing account makes this address count as taken.
        Harness.account(server, "han.mei@example.com", "secret1", "韩梅梅");
        LoginOne login = next(Harness.launch(), LoginOne.class);
        login.findViewById(R.id.textView4).performClick();
        RegUser reg = next(login, RegUser.class);
        EditText email = reg.findViewById(R.id.LoginOneUsername);
        // With the field empty, the check fails on the device: the error is set on the field at
        // once, with no request and no wait.
        reg.findViewById(R.id.LoginOneButton).performClick();
        assertEquals("请输入邮箱或用户名。", email.getError().toString());
        // A bare name without @ fails the format check, which also runs locally.
        email.setText("han.mei");
        reg.findViewById(R.id.LoginOneButton).performClick();
        assertEquals("邮箱格式不正确，请重新输入。", email.getError().toString());
        email.setText("han.mei@example.com");
        reg.findViewById(R.id.LoginOneButton).performClick();
        // That the address is taken is known only after the server answers, so this check waits
        // for a toast.
        waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));

        // RegUserTwo is built directly with the address it would receive, skipping the network
        // check above.
        Intent intent = new Intent(reg, RegUserTwo.class).putExtra("PostUserName", "new@example.com");
        RegUserTwo two = Robolectric.buildActivity(RegUserTwo.class, intent).setup().get();
        EditText pwd = two.findViewById(R.id.LoginTwoPwd);
        EditText name = two.findViewById(R.id.LoginTwoRName);
        Button register = two.findViewById(R.id.LoginTwoButton1);
        // Five characters are refused. Six pass, because the next click gets past the password to
        // the name check.
        pwd.setText("12345");
        register.performClick();
        assertEquals("密码格式不正确。密码长度必须大于6！", pwd.getError().toString());
        pwd.setText("123456");
        // One character is too short for the name, while 李四, with two characters, passes.
        name.setText("李");
        register.performClick();
        assertEquals("姓名最少2个字。", name.getError().toString());
        name.setText("李四");
        register.performClick();
        // Gender is checked before the birth date, and both report by toast rather than by a field
        // error.
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        ((RadioButton) two.findViewById(R.id.radio1)).setChecked(true);
        register.performClick();
        assertEquals("请选择出生日期（同身份证）", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts created the user.
        assertNull(server.store.find("users", "Email", "new@example.com"));
    }

    @Test
    public void loginAnswersEachCode() {
        Row user = Harness.account(server, "zhang@example.com", "secret1", "张三");
        // Inserted straight into the store with Active 0, so the account exists with the right
        // password but may not log in.
        server.store.insert("users", new Row().with("Email", "closed@example.com").with("Pwd", "secret1").with("Active", 0));
        LoginOne login = next(Harness.launch(), LoginOne.class);
        EditText email = login.findViewById(R.id.editText1);
        EditText pwd = login.findViewById(R.id.editText2);
        Button button = login.findViewById(R.id.LoginOneButton);
        email.setText("zhang@example.com");
        // A five-character password is refused on the device before any request.
        pwd.setText("12345");
        button.performClick();
        assertEquals("请输入您6位以上的密码。", pwd.getError().toString());
        // Each case is an email, a password and the toast that the server's answer produces.
        String[][] cases = {
                {"nobody@example.com", "secret1", "用户名不存在，请检查后重新输入"},
                {"zhang@example.com", "wrong11", "您的密码输入有误，请检查后重新输入。"},
                {"closed@example.com", "secret1", "用户已被节点系统关闭或未激活，请检看注册邮箱或联系客服处理。"}};
        for (String[] c : cases) {
            email.setText(c[0]);
            pwd.setText(c[1]);
            button.performClick();
            // Each case expects a different text, so each wait ends only on its own answer.
            waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
        }
        // None of the failed logins left a user id on the device.
        assertTrue(ActivityCollector.GetlocalName(login, 1).isEmpty());

        MainActivity main = Harness.login("zhang@example.com", "secret1");
        assertEquals(user.str("Id"), ActivityCollector.GetlocalName(main, 1));
        // A successful login shows all four bottom tabs.
        for (int tab : new int[]{R.id.cbtextView1, R.id.cbtextView2, R.id.cbtextView3, R.id.cbtextView4}) {
            assertEquals(View.VISIBLE, main.findViewById(tab).getVisibility());
        }
    }

    @Test
    public void findPasswordAndResendActivation() {
        Harness.account(server, "wang@example.com", "secret1", "王五");
        LoginOne login = next(Harness.launch(), LoginOne.class);
        // textView5 on the login screen opens password recovery.
        login.findViewById(R.id.textView5).performClick();
        FindPWD find = next(login, FindPWD.class);
        type(find, R.id.FindPWDUsername, "nobody@example.com");
        find.findViewById(R.id.FindPWDButton).performClick();
        // An unknown address comes back from the server as a toast.
        waitFor(() -> "您输入的邮箱地址并没有注册用户，请检查后重新输入".equals(ShadowToast.getTextOfLatestToast()));

        type(find, R.id.FindPWDUsername, "wang@example.com");
        Button resend = find.findViewById(R.id.FindPWDSendButton);
        // The resend button changes its label and disables itself at once, before any answer, so
        // it cannot be pressed twice.
        resend.performClick();
        assertEquals("已发送...", resend.getText().toString());
        assertTrue(!resend.isEnabled());
        find.findViewById(R.id.FindPWDButton).performClick();
        // A successful request closes FindPWD and returns to the login screen.
        waitFor(find::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("找回密码系统验证邮件已发送，请登录：wang@example.com"));
        next(find, LoginOne.class);
        // Each of the two buttons sent one mail to the address, and at least one of the mails has
        // FL 1, unlike the registration mail's 0.
        assertEquals(2, server.store.where("mails", m -> m.str("To").equals("wang@example.com")).size());
        assertNotNull(server.store.find("mails", "FL", "1"));
    }

    @Test
    public void changePasswordThenLogInWithIt() {
        Row user = Harness.account(server, "zhao@example.com", "secret1", "赵六");
        MainActivity main = Harness.login("zhao@example.com", "secret1");
        // The change screen is built directly from the main screen instead of being reached
        // through the settings tab.
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class, new Intent(main, ModifyPwdActivity.class)).setup().get();
        EditText old = modify.findViewById(R.id.modifypwd_oldpwd);
        type(modify, R.id.modifypwd_newpwd, "better2");
        // Mismatched new passwords are refused locally, so the toast is there without waiting.
        type(modify, R.id.modifypwd_confirm_newpwd, "better3");
        modify.findViewById(R.id.modifypwd_confirm).performClick();
        assertEquals("新密码两次输入不一致", ShadowToast.getTextOfLatestToast());
        // With matching new passwords but a wrong old one, the refusal comes from the server.
        old.setText("wrong11");
        type(modify, R.id.modifypwd_confirm_newpwd, "better2");
        modify.findViewById(R.id.modifypwd_confirm).performClick();
        waitFor(() -> "原密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // The screen empties the old-password field after that refusal.
        assertEquals("", old.getText().toString());

        old.setText("secret1");
        type(modify, R.id.modifypwd_newpwd, "better2");
        type(modify, R.id.modifypwd_confirm_newpwd, "better2");
        modify.findViewById(R.id.modifypwd_confirm).performClick();
        // The screen finishes once the server accepts the change, and the user row it holds then
        // reads the new password.
        waitFor(modify::isFinishing);
        assertEquals("better2", user.str("Pwd"));

        // Forget the current login, so the next login really sends the new password.
        logout();
        MainActivity again = Harness.login("zhao@example.com", "better2");
        assertEquals(user.str("Id"), ActivityCollector.GetlocalName(again, 1));
    }

    @Test
    public void closedScreensLeaveNoRequestThreads() {
        Harness.account(server, "qian@example.com", "secret1", "钱十");
        MainActivity main = Harness.login("qian@example.com", "secret1");
        // A Volley RequestQueue runs NetworkDispatcher threads, so this counts the threads of
        // every queue still running in the process.
        LongSupplier dispatchers = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        // The count is taken after login, so queues the main screen keeps are part of the
        // baseline.
        long before = dispatchers.getAsLong();
        for (int i = 0; i < 3; i++) {
            // Each screen checks the account as it opens (a request), then the user leaves it.
            Robolectric.buildActivity(ModifyPwdActivity.class, new Intent(main, ModifyPwdActivity.class)).setup().pause().stop().destroy();
        }
        // The wait ends only once the queues of the three closed screens are gone. A screen that
        // leaves its queue running keeps the count above the baseline.
        waitFor(() -> dispatchers.getAsLong() == before);
    }

    @Test
    public void loginOnAnotherDeviceLogsThisOneOut() throws Exception {
        Harness.account(server, "sun@example.com", "secret1", "孙七");
        MainActivity main = Harness.login("sun@example.com", "secret1");
        // The same account logs in on another phone.
        HttpURLConnection other = (HttpURLConnection) new URL(AppData.getContext().getString(R.string.NetAddress) + "LoginUserCheck.ashx").openConnection();
        // A raw form POST to the login endpoint with a different IM value acts as a second device;
        // %40 is the URL-encoded @.
        other.setDoOutput(true);
        other.getOutputStream().write("UN=sun%40example.com&PWD=secret1&IM=999&X=&Y=".getBytes("UTF-8"));
        // The server accepts that login, and this device's session must then notice it.
        assertEquals(200, other.getResponseCode());

        // The message icon opens MessageActivity, whose request is the first to meet the other
        // login.
        main.findViewById(R.id.headview).findViewById(R.id.CTitle1Note1).performClick();
        MessageActivity messages = next(main, MessageActivity.class);
        // MessageActivity finishes itself, shows the warning, closes the main screen, clears the
        // stored id and opens the login screen.
        waitFor(messages::isFinishing);
        assertTrue(ShadowToast.showedToast("您的帐号已在其他设备登录，为保证您的安全，我们需要您重新登录一次"));
        assertTrue(main.isFinishing());
        assertTrue(ActivityCollector.GetlocalName(main, 1).isEmpty());
        next(messages, LoginOne.class);
    }

    @Test
    public void logoutFromSettings() {
        Harness.account(server, "zhou@example.com", "secret1", "周八");
        MainActivity main = Harness.login("zhou@example.com", "secret1");
        // cbimageView4 is the settings tab. Its rows appear only after the tab has loaded, hence
        // the wait for setting_text14.
        main.findViewById(R.id.cbimageView4).performClick();
        waitFor(() -> main.findViewById(R.id.setting_text14) != null);
        main.findViewById(R.id.setting_text14).performClick();
        // Confirming the logout dialog closes the main screen and opens the login screen.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        next(main, LoginOne.class);
        assertTrue(ActivityCollector.GetlocalName(main, 1).isEmpty());
        // A fresh launch after logout still finishes the launcher, which hands on to another
        // screen.
        assertTrue(Harness.launch().isFinishing());
    }

    @Test
    public void unreadDotAndNetworkDialog() {
        Row user = Harness.account(server, "wu@example.com", "secret1", "吴九");
        // One unread note for this user makes the message dot appear after login.
        server.store.note(user.num("Id"), "欢迎使用节点", 99, 0);
        MainActivity main = Harness.login("wu@example.com", "secret1");
        waitFor(() -> main.findViewById(R.id.title_messagenum).getVisibility() == View.VISIBLE);

        // The main screen starts NetWorkService, but Robolectric only records that start, so the
        // test runs the service itself with the same intent.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(NetWorkService.class.getName(), started.getComponent().getClassName());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both Wi-Fi and mobile report disconnected, so the service starts with no network.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        // Starting the service with no network shows an alert titled 网络状态.
        NetWorkService service = Robolectric.buildService(NetWorkService.class, started).create().startCommand(0, 1).get();
        Dialog dialog = null;
        // Dialogs are searched by title because others may also be shown; the last match is kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.AlertDialog && "网络状态".equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getTitle()))) dialog = d;
        }
        assertTrue(dialog.isShowing());

        // Reporting Wi-Fi as connected and broadcasting CONNECTIVITY_ACTION makes the service
        // close that dialog, which the wait below checks.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A final copy of the dialog for the lambda.
        Dialog shown = dialog;
        waitFor(() -> !shown.isShowing());
    }
}
