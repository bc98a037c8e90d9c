package com.TelnoFen.node;

import static com.TelnoFen.node.Harness.clickDialog;
import static com.TelnoFen.node.Harness.next;
import static com.TelnoFen.node.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.TelnoFen.node.bean.Task;
import com.TelnoFen.node.server.BackendServer;
import com.TelnoFen.node.server.Row;
import com.TelnoFen.node.ui.activity.MainActivity;
import com.TelnoFen.node.ui.activity.TaskSendActivity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import com.TelnoFen.node.ui.activity.AddressDetailActivity;
import com.TelnoFen.node.ui.activity.PayActivity;
import com.TelnoFen.node.ui.activity.SpecialUserActivity;
import com.TelnoFen.node.ui.activity.TaskInfoActivity;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import org.robolectric.shadows.ShadowEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- data the stand-in starts with ----

    private Row user(String email, String name) {
        return Harness.account(server, email, "secret1", name).with("MtFlag", 1);
    }

    private static String date(long offsetMinutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + offsetMinutes * 60000));
    }

    /** A task as InputTask stores it: started an hour ago, open for three days, at the device's place. */
    private Row task(Row owner, String title, int see) {
        return server.store.insert("tasks", new Row().with("Uid", owner.str("Id")).with("Uname", owner.str("Email"))
                .with("Title", title).with("Type", see).with("See", see).with("TaskType", "0,3")
                .with("SDate", date(-60)).with("EDate", date(3 * 24 * 60)).with("Money", "0").with("Rmoney", "0")
                .with("Wantnum", "2").with("X", "30.6598").with("Y", "104.0633").with("Adds", "天府广场")
                .with("Memo", title + "的说明").with("Rule", "").with("Endrule", "").with("Reward", "一杯咖啡")
                .with("Punish", "").with("Draft", "0").with("C", "0").with("UpImage", "")
                .with("Adate", date(0)).with("System", 0));
    }


    private void friends(Row a, Row b) {
        server.store.insert("friends", new Row().with("From", a.num("Id")).with("To", b.num("Id")).with("State", 1));
    }


    private Row accept(Row task, Row user, int state, int remind) {
        return server.store.insert("accepts", new Row().with("P", task.num("Id")).with("Ai", user.num("Id"))
                .with("An", user.str("Email")).with("S", state).with("T", 0).with("E", remind).with("C", 0).with("Date", date(0)));
    }

    /** A progress moment of the user on the task, as InputDynamic stores it. */
    private Row moment(Row user, Row task, String text) {
        return server.store.insert("moments", new Row().with("P", task.str("Id")).with("Uid", user.str("Id"))
                .with("Na", user.str("Email")).with("Te", text).with("Cs", "0").with("Ads", "").with("X", "0").with("Y", "0")
                .with("Se", "3").with("Ui", "").with("C", "0").with("Date", date(0)));
    }

    /** Logs the current user out of the phone, as the settings screen does, and the next one in. */
    private MainActivity switchTo(String email) {
        AppData.getContext().getSharedPreferences("NodeUser", android.content.Context.MODE_PRIVATE).edit().clear().commit();
        return tasksTab(email);
    }

    /** Hands the result the finished activity set to the one that started it, as the system does. */
    private static void back(Activity from, Activity to) {
        waitFor(from::isFinishing);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        waitFor(() -> true);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }


    /**
     * The phone's media store as far as handing a file:// photo target to the camera uses it: the
     * platform scans the file and the camera writes to the file behind the content URI it gets back.
     */
    public static class MediaStore extends ContentProvider {
        final List<String> files = new ArrayList<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            files.add(path);
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + files.size()));
            return b;
        }

        /** The file a content URI it handed out stands for. */
        File file(Uri uri) {
            return new File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    // ---- following the screens ----

    /** Logs in and opens the Tasks tab once its first page has landed. */
    private MainActivity tasksTab(String email) {
        MainActivity main = Harness.login(email, "secret1");
        main.findViewById(R.id.cbimageView2).performClick();
        waitFor(() -> main.findViewById(android.R.id.list) != null && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    /** Taps the task's row in the feed and waits for its detail screen to load. */
    private static TaskInfoActivity detail(MainActivity main, String title) {
        ListView list = main.findViewById(android.R.id.list);
        waitFor(() -> titles(list).contains(title));
        row(list, title).performClick();
        TaskInfoActivity info = next(main, TaskInfoActivity.class);
        waitFor(() -> text(info.getWindow().getDecorView(), R.id.taskinfo_title).equals(title)
                && ((ListView) info.findViewById(R.id.listview)).getChildCount() == info.acceptList.size());
        return info;
    }

    /** The participants page's row of the user with this name, once it is shown. */
    private static View part(TaskInfoActivity info, String name) {
        ListView list = info.findViewById(R.id.listview);
        View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text(list.getChildAt(i), R.id.taskpart_name).equals(name)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static String state(TaskInfoActivity info, String name) {
        return text(part(info, name), R.id.taskpart_state);
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            out.add(((Task) list.getItemAtPosition(i)).title);
        }
        return out;
    }

    /** The row of the task with this title, scrolled into view. */
    private static View row(ListView list, String title) {
        int pos = titles(list).indexOf(title) + list.getHeaderViewsCount();
        list.setSelection(pos);
        waitFor(() -> pos >= list.getFirstVisiblePosition() && pos <= list.getLastVisiblePosition());
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /** A finger drag over the view by dy pixels (down positive), as the pull-to-refresh takes it. */
    private static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        float[] ys = {y, y + Math.signum(dy) * 40, y + dy, y + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], x, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static void pullDown(ListView list) {
        list.setSelection(0);
        waitFor(() -> true);
        drag((View) list.getParent(), 400);
    }

    private static void pullUp(ListView list) {
        list.setSelection(list.getCount() - 1);
        waitFor(() -> true);
        list.scrollListBy(10000);
        drag((View) list.getParent(), -400);
    }

    /** Taps item index of the popup menu shown last. */
    private static void popup(int index) {
        View content = shadowOf((android.app.Application) AppData.getContext()).getLatestPopupWindow().getContentView();
        ((ViewGroup) content.findViewById(R.id.cm_popu_layout)).getChildAt(index).performClick();
        waitFor(() -> true);
    }

    private static void toast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof android.app.AlertDialog ? String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage())
                : String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    // ---- jobs ----

    @Test
    public void feedFiltersAndPages() throws Exception {
        Row me = user("me@example.com", "李雷");
        Row friend = user("friend@example.com", "韩梅梅");
        Row colleague = user("colleague@example.com", "王经理").with("Company", "示例科技");
        me.with("Company", "示例科技");
        Row stranger = user("stranger@example.com", "路人甲");
        friends(me, friend);
        task(friend, "帮忙搬家", 1);
        task(colleague, "整理报表", 2);
        for (int i = 1; i <= 11; i++) task(stranger, "跑腿" + i, 3);
        task(stranger, "远处的任务", 3).with("X", "39.9").with("Y", "116.4");

        MainActivity main = tasksTab("me@example.com");
        ListView list = main.findViewById(android.R.id.list);
        assertEquals(10, titles(list).size());
        assertEquals("远处的任务", titles(list).get(0));
        pullUp(list);
        waitFor(() -> titles(list).size() == 14);
        assertEquals("帮忙搬家", titles(list).get(13));
        pullUp(list);
        toast("已经没有更多任务了");
        pullDown(list);
        toast("暂时没有最新任务");
        task(stranger, "新任务一", 3);
        task(stranger, "新任务二", 3);
        pullDown(list);
        waitFor(() -> titles(list).size() == 16);
        assertEquals("新任务二", titles(list).get(0));
        assertEquals("新任务一", titles(list).get(1));
        View first = row(list, "新任务二");
        assertEquals("发布了【跑腿、出行】任务", ((TextView) first.findViewById(R.id.CUserTaskType)).getText().toString());
        assertEquals("所有人可见", ((TextView) first.findViewById(R.id.griditem_see)).getText().toString());

        main.findViewById(R.id.CTitle1Menu1).performClick();
        popup(1);
        waitFor(() -> titles(list).toString().equals("[帮忙搬家]"));
        main.findViewById(R.id.CTitle1Menu1).performClick();
        popup(2);
        waitFor(() -> titles(list).toString().equals("[整理报表]"));
        main.findViewById(R.id.CTitle1Menu1).performClick();
        popup(3);
        waitFor(() -> titles(list).size() == 10 && titles(list).get(2).equals("跑腿11"));

        // Nothing of my own yet: the empty feed offers publishing.
        main.findViewById(R.id.CTitle1Menu1).performClick();
        popup(0);
        toast("没有合适的任务");
        waitFor(() -> list.getHeaderViewsCount() == 1);
        list.findViewById(R.id.head_moment_send).performClick();
        next(main, TaskSendActivity.class);

        // The server is unreachable: the reload dialog resends the same request once it is back.
        server.stop();
        main.findViewById(R.id.CTitle1Menu1).performClick();
        popup(4);
        waitFor(() -> "加载失败，是否重新加载？".equals(dialogMessage()));
        server = Harness.start();
        task(user("me@example.com", "李雷"), "重新加载后", 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> titles(list).toString().equals("[重新加载后]"));
    }

    @Test
    public void publishTaskWithPictureAndPlace() throws Exception {
        Row me = user("me@example.com", "李雷").with("Money", 30);
        Row friend = user("friend@example.com", "韩梅梅");
        friends(me, friend);
        MainActivity main = tasksTab("me@example.com");
        main.findViewById(R.id.title_send).performClick();
        TaskSendActivity send = next(main, TaskSendActivity.class);
        waitFor(() -> text(send.getWindow().getDecorView(), R.id.tasksend_address).equals("北纬30.6598，东经104.0633"));
        assertTrue(text(send.getWindow().getDecorView(), R.id.tasksend_balance).contains("30"));

        type(send, R.id.tasksend_title, "取快递");
        send.findViewById(R.id.tasksend_type_layout).performClick();
        popup(1);
        send.findViewById(R.id.tasksend_see_layout).performClick();
        popup(0);
        ((CheckBox) send.findViewById(R.id.tasktype_0)).setChecked(true);
        ((CheckBox) send.findViewById(R.id.tasktype_3)).setChecked(true);
        type(send, R.id.tasksend_wantnum, "2");
        type(send, R.id.tasksend_money, "5");
        send.findViewById(R.id.tasksend_supple).performClick();
        type(send, R.id.tasksend_memo, "菜鸟驿站两个包裹");
        ((CheckBox) send.findViewById(R.id.tasksend_anony)).setChecked(true);

        // A picture from the camera: the test plays the camera and writes the file it was asked for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStore media = Robolectric.setupContentProvider(MediaStore.class, "media");
        send.findViewById(R.id.tasksend_picture).performClick();
        GridView grid = send.findViewById(R.id.tasksend_gridview);
        waitFor(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        popup(0);
        Intent camera = shadowOf(send).getNextStartedActivity();
        Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (OutputStream f = new FileOutputStream(media.file(out))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> grid.getChildCount() == 2);

        // Another place, picked on the map.
        send.findViewById(R.id.tasksend_addresslayout).performClick();
        AddressDetailActivity place = next(send, AddressDetailActivity.class);
        MapView map = place.findViewById(R.id.notelocation_mapview);
        map.getMap().onMapClickListener.onMapClick(new LatLng(30.67, 104.07));
        ListView places = place.findViewById(R.id.notelocation_list);
        waitFor(() -> places.getChildCount() == 2 && text(places.getChildAt(1), R.id.note_location_title_tv).equals("北纬30.6700，东经104.0700"));
        places.performItemClick(places.getChildAt(1), 1, 0);
        back(place, send);
        assertEquals("北纬30.6700，东经104.0700", text(send.getWindow().getDecorView(), R.id.tasksend_address));

        send.findViewById(R.id.tasksend_send).performClick();
        waitFor(() -> dialogMessage().startsWith("\u662f\u5426\u8981\u6307\u5b9a\u63a5\u6536\u4eba"));
        Row t = server.store.find("tasks", "Title", "取快递");
        assertEquals("1|1|0,3|5|2|1|菜鸟驿站两个包裹|北纬30.6700，东经104.0700|30.67|104.07", String.join("|", t.str("Type"), t.str("See"),
                t.str("TaskType"), t.str("Money"), t.str("Wantnum"), t.str("C"), t.str("Memo"), t.str("Adds"), t.str("X"), t.str("Y")));
        assertTrue(t.str("UpImage").startsWith("upload/"));
        assertEquals(20, me.num("Money"));

        // Yes: name the friend as receiver.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        SpecialUserActivity special = next(send, SpecialUserActivity.class);
        ListView users = special.findViewById(R.id.listview);
        waitFor(() -> users.getChildCount() == 1);
        assertEquals("我的好友", text(special.getWindow().getDecorView(), R.id.CTitle1Title1));
        ((CheckBox) users.getChildAt(0).findViewById(R.id.specialuser_check)).setChecked(true);
        special.findViewById(R.id.CTitle1Menu1).performClick();
        popup(1);
        assertEquals("您选择了1位用户，将所有选择用户指定为接收人", dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogMessage().startsWith("您选择了韩梅梅等用户为接收人成功"));
        Row accept = server.store.find("accepts", "Ai", friend.num("Id"));
        assertEquals(4, accept.num("S"));
        assertEquals(0, accept.num("T"));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(t.str("Id"), next(special, TaskInfoActivity.class).getIntent().getStringExtra("id"));

        // Back in the feed the new task is on top.
        back(send, main);
        ListView list = main.findViewById(android.R.id.list);
        waitFor(() -> !titles(list).isEmpty() && titles(list).get(0).equals("取快递"));
        View row = row(list, "取快递");
        assertEquals("匿名用户", text(row, R.id.CUserName));
        assertEquals("5（积分）", text(row, R.id.taskitem_money));
        assertEquals("好友可见", text(row, R.id.griditem_see));
    }

    @Test
    public void publishChecksItsFields() {
        Row me = user("me@example.com", "李雷").with("Money", 30);
        MainActivity main = tasksTab("me@example.com");
        main.findViewById(R.id.title_send).performClick();
        TaskSendActivity send = next(main, TaskSendActivity.class);
        waitFor(() -> text(send.getWindow().getDecorView(), R.id.tasksend_balance).contains("30"));
        View sendBtn = send.findViewById(R.id.tasksend_send);
        sendBtn.performClick();
        assertEquals("\u8bf7\u8f93\u5165\u4efb\u52a1\u6807\u9898", ShadowToast.getTextOfLatestToast());
        type(send, R.id.tasksend_title, "修电脑");
        sendBtn.performClick();
        String categories = "\u4efb\u52a1\u7c7b\u522b\u53ea\u80fd\u9009\u62e91\u52303\u9879";
        assertEquals(categories, ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.tasktype_1, R.id.tasktype_2, R.id.tasktype_5, R.id.tasktype_9}) {
            ((CheckBox) send.findViewById(id)).setChecked(true);
        }
        ShadowToast.reset();
        sendBtn.performClick();
        assertEquals(categories, ShadowToast.getTextOfLatestToast());
        ((CheckBox) send.findViewById(R.id.tasktype_9)).setChecked(false);
        sendBtn.performClick();
        assertEquals("\u8bf7\u8f93\u5165\u9700\u6c42\u4eba\u6570", ShadowToast.getTextOfLatestToast());
        type(send, R.id.tasksend_wantnum, "0");
        sendBtn.performClick();
        assertEquals("\u9700\u6c42\u4eba\u6570\u4e0d\u80fd\u4e3a0", ShadowToast.getTextOfLatestToast());
        type(send, R.id.tasksend_wantnum, "12345678901");
        sendBtn.performClick();
        assertEquals("\u8f93\u5165\u4eba\u6570\u4e0d\u7b26\u5408\u8981\u6c42", ShadowToast.getTextOfLatestToast());
        type(send, R.id.tasksend_wantnum, "2");
        sendBtn.performClick();
        assertEquals("\u672a\u4ea4\u4ed8\u4fdd\u8bc1\u91d1\uff0c\u8bf7\u8f93\u5165\u5956\u52b1\u5185\u5bb9", ShadowToast.getTextOfLatestToast());

        // Start and end on the same day at the same time: the span is too short.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        for (int id : new int[]{R.id.tasksend_startdate, R.id.tasksend_enddate}) {
            send.findViewById(id).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
            clickDialog(DialogInterface.BUTTON_POSITIVE);
        }
        sendBtn.performClick();
        assertEquals("\u7ed3\u675f\u65e5\u671f\u540c\u5f00\u59cb\u65e5\u671f\u95f4\u7684\u65f6\u95f4\u4e0d\u80fd\u5c11\u4e8e30\u5206\u949f", ShadowToast.getTextOfLatestToast());
        send.findViewById(R.id.tasksend_enddate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH) + 2);
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // 20 points each for 2 people is more than the 30 points there are: the dialog only closes.
        type(send, R.id.tasksend_money, "20");
        sendBtn.performClick();
        assertTrue(dialogMessage().contains("40\u79ef\u5206"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, shadowOf(send).getNextStartedActivity());
        // 3 gems each with no gems at all: the dialog offers paying, and the payment is not made.
        type(send, R.id.tasksend_rmoney, "3");
        assertEquals("0", ((EditText) send.findViewById(R.id.tasksend_money)).getText().toString());
        sendBtn.performClick();
        assertTrue(dialogMessage().endsWith("\n\u5b9d\u77f3\u4e0d\u8db3\uff0c\u662f\u5426\u524d\u5f80\u5145\u503c\uff1f"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        PayActivity pay = next(send, PayActivity.class);
        type(pay, R.id.pay_numedit, "6");
        pay.findViewById(R.id.pay_apply).performClick();
        toast("支付未完成");
        assertTrue(server.store.table("tasks").isEmpty());
        assertEquals(30, me.num("Money"));
    }

    @Test
    public void taskDetailPages() {
        user("me@example.com", "李雷");
        Row owner = user("owner@example.com", "王经理");
        Row helper = user("helper@example.com", "张三");
        Row t = task(owner, "修自行车", 3).with("Money", "8").with("Rule", "自带工具");
        accept(t, helper, 1, 0);
        moment(helper, t, "已经买好零件");
        MainActivity main = tasksTab("me@example.com");
        TaskInfoActivity info = detail(main, "修自行车");
        View page = info.getWindow().getDecorView();
        assertEquals("8（积分）", text(page, R.id.taskinfo_money));
        assertEquals("任务要求：自带工具", text(page, R.id.taskinfo_rule));
        assertEquals("处罚内容：未填写", text(page, R.id.taskinfo_punish));
        assertEquals("需求人数：2人", text(page, R.id.taskinfo_wantnum));
        assertEquals("目前共有1人在参与任务", text(page, R.id.taskinfo_applynum));
        assertEquals("王经理", text(page, R.id.taskinfo_name));
        assertEquals(View.VISIBLE, page.findViewById(R.id.taskinfo_apply).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.taskinfo_finish).getVisibility());

        info.findViewById(R.id.task_dynamic).performClick();
        ListView moments = info.findViewById(android.R.id.list);
        waitFor(() -> moments.getChildCount() == 1);
        assertEquals("已经买好零件", text(moments.getChildAt(0), R.id.CUserInfo));
        assertEquals("发布了【任务/动态】:", text(moments.getChildAt(0), R.id.CUserTaskType));
        info.findViewById(R.id.task_participant).performClick();
        assertEquals("进行中...", state(info, "张三"));
        assertEquals(View.GONE, part(info, "张三").findViewById(R.id.taskpart_checkschedule).getVisibility());
    }

    @Test
    public void taskTheUserMayNotSeeIsRefused() {
        Row me = user("me@example.com", "李雷");
        Row owner = user("owner@example.com", "王经理").with("Company", "示例科技");
        String[][] cases = {
                {"9999", "此任务不存在或被系统关闭，不能再查看，点击确定，返回上一页。"},
                {task(owner, "私人", 0).str("Id"), "您无权查看此任务，点击确定返回上一页。"},
                {task(owner, "好友", 1).str("Id"), "您无权查看此任务，点击确定返回上一页。"},
                {task(owner, "公司", 2).str("Id"), "您无权查看此任务，点击确定返回上一页。"},
                {"abc", "非法参数"}};
        MainActivity main = tasksTab("me@example.com");
        for (String[] c : cases) {
            TaskInfoActivity info = (TaskInfoActivity) Harness.start(new Intent(main, TaskInfoActivity.class).putExtra("id", c[0]));
            waitFor(() -> c[1].equals(dialogMessage()));
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            assertTrue(info.isFinishing());
        }
        // Once a friend, the friends' task opens.
        friends(me, owner);
        TaskInfoActivity info = (TaskInfoActivity) Harness.start(new Intent(main, TaskInfoActivity.class).putExtra("id", cases[2][0]));
        waitFor(() -> text(info.getWindow().getDecorView(), R.id.taskinfo_title).equals("好友"));
    }

    @Test
    public void applyThenPublisherAcceptsRemindsAndFinishes() {
        Row owner = user("owner@example.com", "王经理");
        Row helper = user("helper@example.com", "张三").with("Money", 0);
        Row t = task(owner, "修自行车", 3).with("Money", "5");
        moment(owner, t, "工具在车库");
        MainActivity main = tasksTab("helper@example.com");
        TaskInfoActivity info = detail(main, "修自行车");
        info.findViewById(R.id.taskinfo_apply).performClick();
        Dialog apply = ShadowDialog.getLatestDialog();
        apply.findViewById(R.id.applytask_onehour).performClick();
        apply.findViewById(R.id.applytask_apply).performClick();
        toast("申请成功");
        toast("提醒功能将在再次进入节点App时生效");
        waitFor(() -> state(info, "张三").equals("申请中..."));
        assertEquals(1, server.store.find("accepts", "Ai", helper.num("Id")).num("E"));
        info.findViewById(R.id.taskinfo_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.applytask_apply).performClick();
        toast("您已申请过此任务，勿重复申请，请点击本页上方“参与人”查看");

        main = switchTo("owner@example.com");
        TaskInfoActivity mine = detail(main, "修自行车");
        part(mine, "张三").findViewById(R.id.taskpart_allowapply).performClick();
        toast("成功更新用户状态");
        waitFor(() -> state(mine, "张三").equals("进行中..."));
        part(mine, "张三").findViewById(R.id.taskpart_warnof).performClick();
        toast("成功提示此用户完成任务。");
        part(mine, "张三").findViewById(R.id.taskpart_warnof).performClick();
        toast("提醒失败，请勿频繁使用此功能。");
        ListView moments = mine.findViewById(android.R.id.list);
        assertEquals(1, moments.getAdapter().getCount());

        mine.findViewById(R.id.taskinfo_finish).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        toast("完结任务成功");
        Button applyBtn = mine.findViewById(R.id.taskinfo_apply);
        waitFor(() -> applyBtn.getText().toString().equals("此任务已经结束"));
        assertEquals(View.GONE, mine.findViewById(R.id.taskinfo_finish).getVisibility());
        assertEquals(5, helper.num("Money"));
        // The reload shows the task's moments once, not twice.
        assertEquals(1, moments.getAdapter().getCount());
    }
}
