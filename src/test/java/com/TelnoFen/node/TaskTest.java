/*
 * Robolectric tests of the task features: the feed with its filters and paging, publishing and its
 * field checks, the detail page with applying, accepting, reminding and finishing, likes and
 * comments, sharing, the map, my tasks, progress moments, search by ID and reminder alarms. Each
 * test first seeds rows into the server's Store through the small builders (user, task, accept,
 * moment, comment, friends), then drives the screens with Harness and the private helpers, and at
 * the end checks both the views and the stored rows. Loads are asynchronous, so almost every step
 * waits with waitFor before reading a view. The tests treat stored rows as live: a with or put
 * after insert changes what the server serves, and server-side updates show up in the same Row
 * object. setUp starts a new server for each test; a test that stops it must assign the restarted
 * one back to the field so tearDown stops the live instance.
 */
package com.TelnoFen.node;

import static com.TelnoFen.node.Harness.text;
import static com.TelnoFen.node.Harness.type;
import static com.TelnoFen.node.Harness.back;
import static com.TelnoFen.node.Harness.logout;
import static com.TelnoFen.node.Harness.clickDialog;
import static com.TelnoFen.node.Harness.next;
import static com.TelnoFen.node.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.TelnoFen.node.bean.RetTimer;
import com.TelnoFen.node.bean.Task;
import com.TelnoFen.node.server.BackendServer;
import com.TelnoFen.node.server.Row;
import com.TelnoFen.node.server.Store;
import com.TelnoFen.node.service.SchedulingService;
import com.TelnoFen.node.ui.activity.AddressDetailActivity;
import com.TelnoFen.node.ui.activity.CheckScheduleActivity;
import com.TelnoFen.node.ui.activity.MainActivity;
import com.TelnoFen.node.ui.activity.MapViewActivity;
import com.TelnoFen.node.ui.activity.MyTaskActivity;
import com.TelnoFen.node.ui.activity.PayActivity;
import com.TelnoFen.node.ui.activity.SearchFriendActivity;
import com.TelnoFen.node.ui.activity.SendActivity;
import com.TelnoFen.node.ui.activity.SpecialUserActivity;
import com.TelnoFen.node.ui.activity.TaskInfoActivity;
import com.TelnoFen.node.ui.activity.TaskSendActivity;
import com.TelnoFen.node.ui.activity.UserCertActivity;
import com.TelnoFen.node.util.UmengShare;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * Formats every date column the builders write and parses SDate back in the reminder test, so
     * the stored strings and the parsed times share one pattern and the default locale.
     */
    static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Reassigned by tests that stop and restart the server mid-run, so tearDown stops whichever
     * instance is current.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- what the stand-in holds before a run ----

    private Store db() {
        return server.store;
    }

    private Row user(String email, String name) {
        // Every user gets the password "secret1" that tasksTab and Harness.login type, and MtFlag
        // 1; commentNeedsTextAndPhoneCertification sets MtFlag back to 0 to reach the
        // phone-certification dialog.
        return Harness.account(server, email, "secret1", name).with("MtFlag", 1);
    }

    private static String date(long minutesFromNow) {
        // Minutes are turned into milliseconds with ×60000: date(-60) is one hour before now, and
        // date(3 * 24 * 60) is 4320 minutes, three days ahead.
        return DATE.format(new Date(System.currentTimeMillis() + minutesFromNow * 60000));
    }

    /** A task as InputTask stores it: started an hour ago, open three days, at the device's place. */
    private Row task(Row owner, String title, int see) {
        // The see argument goes into both Type and See; the tests use 0 for a task only its owner
        // may view, 1 for friends, 2 for users of the same Company and 3 for everyone. TaskType
        // "0,3" yields the two-category label checked in feedFiltersAndPages, and the stored Id
        // comes back from insert.
        return db().insert("tasks", new Row().with("Uid", owner.str("Id")).with("Title", title).with("Type", see)
                .with("See", see).with("TaskType", "0,3").with("SDate", date(-60)).with("EDate", date(3 * 24 * 60))
                .with("Wantnum", "2").with("X", "30.6598").with("Y", "104.0633").with("Adds", "天府广场").with("Adate", date(0)));
    }

    private void friends(Row a, Row b) {
        // Only one direction is written, and in every test that uses it the viewing user is the
        // From side.
        db().insert("friends", new Row().with("From", a.num("Id")).with("To", b.num("Id")).with("State", 1));
    }

    private Row accept(Row task, Row user, int state, int remind) {
        // S holds the participant state and E the reminder choice; in
        // remindersNotifyAndOpenTheTask E 1 gives an hourly alarm, 5 one every 48 hours and 0
        // none, while the detail tests show S 0 as applying, 1 as in progress, 4 as a designated
        // receiver and 5 as waiting for the publisher.
        return db().insert("accepts", new Row().with("P", task.num("Id")).with("Ai", user.num("Id"))
                .with("S", state).with("E", remind).with("Date", date(0)));
    }

    /** A progress moment of the user on the task, as InputDynamic stores it. */
    private Row moment(Row user, Row task, String text) {
        // Se is written as "3"; a moment posted through SendActivity in
        // participantPostsProgressThePublisherSees is stored with "0", which that test describes
        // as visible only to its poster.
        return db().insert("moments", new Row().with("P", task.str("Id")).with("Uid", user.str("Id"))
                .with("Te", text).with("Se", "3").with("Date", date(0)));
    }

    private void comment(Row user, int tp, Row item, String text) {
        // tp marks what the comment is on: 1 a task in likeCommentReplyAndDelete, 0 a moment in
        // myTasksAndProgressWithComments. Fid 0 with an empty FNa makes a top-level comment; a
        // reply made through the app carries the replied-to user's Id and name instead.
        db().insert("seeks", new Row().with("Tp", tp).with("Tid", item.num("Id")).with("Uid", user.str("Id"))
                .with("Name", user.str("RealName")).with("Fid", 0).with("FNa", "").with("St", text));
    }

    // ---- following the screens ----

    /** Logs in, lets the first screen settle and opens the Tasks tab once its first page has landed. */
    private static MainActivity tasksTab(String email) {
        MainActivity main = Harness.login(email, "secret1");
        // Login shows a loading dialog; waiting for it to close keeps the tab tap from landing
        // while the first screen is still loading.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(main, R.id.cbimageView2);
        // The feed list exists only once the tab's view is built, and the dialog check then waits
        // out the request for its first page.
        waitFor(() -> main.findViewById(android.R.id.list) != null && !ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    /** Logs the phone's user out, as the settings screen does, and the next one in. */
    private static MainActivity switchTo(String email) {
        logout();
        return tasksTab(email);
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        // Starts after the header views (the empty feed adds one) and casts each item to Task, so
        // it only suits lists whose adapter holds Task objects.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) out.add(((Task) list.getItemAtPosition(i)).title);
        return out;
    }

    /** The row of the task with this title, scrolled into view. */
    private static View row(ListView list, String title) {
        // ListView positions count header views, so the title's index among tasks is shifted by
        // the header count; with one header, the third task sits at position 3.
        int pos = titles(list).indexOf(title) + list.getHeaderViewsCount();
        list.setSelection(pos);
        // setSelection takes effect on the next layout, so the position must fall in the visible
        // range before its child can be read.
        waitFor(() -> pos >= list.getFirstVisiblePosition() && pos <= list.getLastVisiblePosition());
        // getChildAt indexes only the children on screen, hence the subtraction of the first
        // visible position.
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /** Taps the task's row in the feed and waits for its detail screen to load. */
    private static TaskInfoActivity detail(MainActivity main, String title) {
        ListView list = main.findViewById(android.R.id.list);
        // The feed fills asynchronously; the title must be in the adapter before row can locate
        // it.
        waitFor(() -> titles(list).contains(title));
        row(list, title).performClick();
        TaskInfoActivity info = next(main, TaskInfoActivity.class);
        // Waits for both the title and one participants row per entry of acceptList, so the page
        // has been drawn from the loaded data before callers look at it.
        waitFor(() -> text(info, R.id.taskinfo_title).equals(title)
                && ((ListView) info.findViewById(R.id.listview)).getChildCount() == info.acceptList.size());
        return info;
    }

    /** The participants page's row of the user with this name, once it is shown. */
    private static View part(TaskInfoActivity info, String name) {
        ListView list = info.findViewById(R.id.listview);
        // A one-element array lets the lambda hand back the row it found, since a lambda may only
        // capture effectively final locals.
        View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // If several rows carry the same name, the last one on screen wins.
                if (text(list.getChildAt(i), R.id.taskpart_name).equals(name)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static String state(TaskInfoActivity info, String name) {
        return text(part(info, name), R.id.taskpart_state);
    }

    /** A finger drag over the list's pull-to-refresh by dy pixels (down positive). */
    private static void drag(ListView list, float dy) {
        // Sending the events to the list's parent lets that container intercept the gesture before
        // the list sees it, as ViewGroup touch dispatch does.
        View v = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        // Four points: down at mid-height, a 40 px step in the drag direction, then the full
        // offset twice so the last move and the up share one spot; for dy = 400 on a 1000 px tall
        // parent, y runs 500, 540, 900, 900.
        float[] ys = {y, y + Math.signum(dy) * 40, y + dy, y + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // All four events share the down time t and are spaced 50 ms apart in event time,
            // which makes them one gesture.
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], v.getWidth() / 2f, ys[i], 0);
            v.dispatchTouchEvent(e);
            // Returns the event to MotionEvent's pool once it has been dispatched.
            e.recycle();
        }
    }

    private static void pullDown(ListView list) {
        // A downward drag only acts as pull-to-refresh from the top of the list, so the list is
        // moved there first; waitFor with an always-true condition serves throughout as a single
        // settle step after an action.
        list.setSelection(0);
        waitFor(() -> true);
        drag(list, 400);
    }

    private static void pullUp(ListView list) {
        // Selecting the last item and then scrolling far past the end pins the list to its bottom
        // edge, where the upward drag asks for the next page; in feedFiltersAndPages this takes
        // the feed from 10 to 14 tasks.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> true);
        list.scrollListBy(10000);
        drag(list, -400);
    }

    /** Taps item index of the popup menu shown last. */
    private static void popup(int index) {
        // Popup windows are tracked by the application's shadow, so the latest one is read from
        // there; its items are the children of cm_popu_layout in menu order.
        View content = shadowOf((android.app.Application) AppData.getContext()).getLatestPopupWindow().getContentView();
        ((ViewGroup) content.findViewById(R.id.cm_popu_layout)).getChildAt(index).performClick();
        waitFor(() -> true);
    }

    /**
     * In the feed the tests use 0 for the user's own tasks, 1 for friends', 2 for the company's, 3
     * for the wider list, 4 for a load that meets a stopped server and 5 for search by task ID.
     */
    private static void menu(Activity a, int index) {
        click(a, R.id.CTitle1Menu1);
        popup(index);
    }

    /** Writes into the comment bar the way typing does (after what is there) and sends it. */
    private static void say(Activity a, String text) {
        // The bar must already be visible, since a comment tap opens it; append keeps whatever is
        // in the field, as typing would.
        assertEquals(View.VISIBLE, a.findViewById(R.id.common_bottom_bar).getVisibility());
        ((EditText) a.findViewById(R.id.comment_text_tv)).append(text);
        click(a, R.id.common_send_btn);
    }

    private static List<String> comments(View row) {
        return comments(row, R.id.comments_container);
    }

    private static List<String> comments(View parent, int id) {
        ViewGroup container = parent.findViewById(id);
        List<String> out = new ArrayList<>();
        // Every child is cast to TextView; the tests compare its whole rendered line, whose form
        // differs between a plain comment and a reply.
        for (int i = 0; i < container.getChildCount(); i++) out.add(((TextView) container.getChildAt(i)).getText().toString());
        return out;
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        // Settles once after the tap so the click's posted work has run before the caller checks
        // anything.
        waitFor(() -> true);
    }

    private static void click(Activity a, int id) {
        // Searching from the decor view also finds ids outside the content view, such as title-bar
        // buttons.
        click(a.getWindow().getDecorView(), id);
    }

    /** Ticks anonymous and a reminder in the apply dialog and cancels it, then applies with the next one as it opens. */
    private static void applyAfterCancelledChoices(View button) {
        button.performClick();
        // Dialog views live in the dialog's own window, so they are looked up from its decor view,
        // not the activity's.
        View left = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((CheckBox) left.findViewById(R.id.applytask_anony)).setChecked(true);
        click(left, R.id.applytask_threehour);
        click(left, R.id.applytask_cancle);
        // The second tap must open a fresh dialog; taskDetailPages and
        // designatedUserAcceptsWithTheChoicesShown then check that the cancelled dialog's
        // anonymous and reminder ticks left E and C at 0.
        button.performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.applytask_apply);
    }

    private static void pickDate(Activity a, int id, Calendar day) {
        a.findViewById(id).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private static void check(Activity a, int id, boolean on) {
        ((CheckBox) a.findViewById(id)).setChecked(on);
    }

    private static void toast(String text) {
        // Toasts often follow a server reply, so this waits; showedToast matches any toast shown
        // since the last reset, so an earlier identical toast also satisfies it.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    private static String lastToast() {
        // Reads only the newest toast, at once; used where the check happens before any request,
        // such as field validation.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // An AlertDialog keeps its message in its shadow; other dialogs are read from their
        // android.R.id.message view.
        return d instanceof android.app.AlertDialog ? String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage())
                : text(d.getWindow().getDecorView(), android.R.id.message);
    }

    // ---- tests ----

    @Test
    public void feedFiltersAndPages() throws Exception {
        // The shared Company makes the colleague's see-2 task visible to this user.
        Row me = user("me@example.com", "李雷").with("Company", "示例科技");
        Row friend = user("friend@example.com", "韩梅梅");
        Row stranger = user("stranger@example.com", "路人甲");
        friends(me, friend);
        task(friend, "帮忙搬家", 1);
        task(user("colleague@example.com", "王经理").with("Company", "示例科技"), "整理报表", 2);
        // Eleven public tasks from a stranger, so with the friend's, the colleague's and the far
        // one there are 14 tasks, more than one page of 10.
        for (int i = 1; i <= 11; i++) task(stranger, "跑腿" + i, 3);
        // Moves the last task far away; being newest it still heads the first page, so the default
        // feed orders newest first and keeps far tasks.
        task(stranger, "远处的任务", 3).with("X", "39.9").with("Y", "116.4");

        MainActivity main = tasksTab("me@example.com");
        ListView list = main.findViewById(android.R.id.list);
        assertEquals(10, titles(list).size());
        assertEquals("远处的任务", titles(list).get(0));
        pullUp(list);
        // The second page brings the remaining 4, making 14, and the oldest task, the friend's,
        // ends up last.
        waitFor(() -> titles(list).size() == 14);
        assertEquals("帮忙搬家", titles(list).get(13));
        pullUp(list);
        // A third pull finds nothing more and only raises a toast.
        toast("已经没有更多任务了");
        pullDown(list);
        // Nothing newer than the top task yet, so pulling down only raises a toast.
        toast("暂时没有最新任务");
        task(stranger, "新任务一", 3);
        task(stranger, "新任务二", 3);
        pullDown(list);
        // 16 = 14 + the two new tasks, which land on top newest first.
        waitFor(() -> titles(list).size() == 16);
        assertEquals("[新任务二, 新任务一, 远处的任务]", titles(list).subList(0, 3).toString());
        // The category label is built from TaskType "0,3" written by task().
        assertEquals("发布了【跑腿、出行】任务", text(row(list, "新任务二"), R.id.CUserTaskType));

        menu(main, 1);
        waitFor(() -> titles(list).toString().equals("[帮忙搬家]"));
        menu(main, 2);
        waitFor(() -> titles(list).toString().equals("[整理报表]"));
        menu(main, 3);
        // Filter 3 puts 跑腿11 third, right after the two new tasks, so the far task is left out of
        // that list while the default feed kept it.
        waitFor(() -> titles(list).size() == 10 && titles(list).get(2).equals("跑腿11"));

        // Nothing of my own yet: the empty feed offers publishing.
        menu(main, 0);
        toast("没有合适的任务");
        // The empty feed adds a header view carrying the publish button.
        waitFor(() -> list.getHeaderViewsCount() == 1);
        click(list, R.id.head_moment_send);
        next(main, TaskSendActivity.class);

        // The server is unreachable: the reload dialog resends the same request once it is back.
        server.stop();
        menu(main, 4);
        waitFor(() -> "加载失败，是否重新加载？".equals(dialogMessage()));
        // The restarted server starts with an empty store, so the user is inserted again before
        // its task.
        server = Harness.start();
        task(user("me@example.com", "李雷"), "重新加载后", 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The positive button resends the failed request to the restarted server, whose store
        // holds only this task.
        waitFor(() -> titles(list).toString().equals("[重新加载后]"));
    }

    @Test
    public void publishTaskWithPictureAndPlace() throws Exception {
        // 30 points to spend; the balance label and the final charge are checked against it.
        Row me = user("me@example.com", "李雷").with("Money", 30);
        Row friend = user("friend@example.com", "韩梅梅");
        friends(me, friend);
        MainActivity main = tasksTab("me@example.com");
        click(main, R.id.title_send);
        TaskSendActivity send = next(main, TaskSendActivity.class);
        // The place starts at 30.6598, 104.0633, shown with four decimals, before anything is
        // picked.
        waitFor(() -> text(send, R.id.tasksend_address).equals("北纬30.6598，东经104.0633"));
        waitFor(() -> text(send, R.id.tasksend_balance).contains("30"));

        type(send, R.id.tasksend_title, "取快递");
        // A start time before now is refused: the label and the task keep the time shown.
        String start = text(send, R.id.tasksend_startdate) + " " + text(send, R.id.tasksend_starttime);
        click(send, R.id.tasksend_starttime);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(0, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("\u5f00\u59cb\u65f6\u95f4\u4e0d\u80fd\u5728\u5f53\u524d\u65f6\u95f4\u524d", lastToast());
        click(send, R.id.tasksend_type_layout);
        // Type option 1 and see option 0 are what end up as Type 1 and See 1 in the stored row.
        popup(1);
        click(send, R.id.tasksend_see_layout);
        popup(0);
        check(send, R.id.tasktype_0, true);
        check(send, R.id.tasktype_3, true);
        type(send, R.id.tasksend_wantnum, "2");
        type(send, R.id.tasksend_money, "5");
        // Opens the extra fields so the memo can be typed.
        click(send, R.id.tasksend_supple);
        type(send, R.id.tasksend_memo, "菜鸟驿站两个包裹");
        // Anonymous is stored as C 1 and shows the anonymous name in the feed row.
        check(send, R.id.tasksend_anony, true);

        // Two pictures from the camera: the test plays the camera and writes the file it was given.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Harness.Media media = Harness.media();
        click(send, R.id.tasksend_picture);
        GridView grid = send.findViewById(R.id.tasksend_gridview);
        for (int shot = 0; shot < 2; shot++) {
            // The grid holds the pictures so far plus one add cell, so before shot n (0-based) it
            // has n + 1 cells and the last one is tapped; after two shots it has 3.
            int cells = shot + 1;
            waitFor(() -> grid.getChildCount() == cells);
            grid.performItemClick(grid.getChildAt(shot), shot, 0);
            popup(0);
            // The camera intent carries the output URI in EXTRA_OUTPUT; the test writes a 40×30
            // PNG there and returns RESULT_OK with no data, as a camera writing to a given file
            // does.
            Intent camera = shadowOf(send).getNextStartedActivity();
            try (OutputStream f = new FileOutputStream(media.path(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
            }
            shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        }
        waitFor(() -> grid.getChildCount() == 3);

        // Another place, tapped on the map.
        click(send, R.id.tasksend_addresslayout);
        AddressDetailActivity place = next(send, AddressDetailActivity.class);
        ((MapView) place.findViewById(R.id.notelocation_mapview)).getMap().onMapClickListener.onMapClick(new LatLng(30.67, 104.07));
        ListView places = place.findViewById(R.id.notelocation_list);
        // The tapped point appears as a second row after the current place, labelled with its
        // coordinates to four decimals.
        waitFor(() -> places.getChildCount() == 2 && text(places.getChildAt(1), R.id.note_location_title_tv).equals("北纬30.6700，东经104.0700"));
        places.performItemClick(places.getChildAt(1), 1, 0);
        back(send, place);
        assertEquals("北纬30.6700，东经104.0700", text(send, R.id.tasksend_address));

        // An upload answered without a picture path stops the task; sent again, it goes out.
        server.on("UploadPicture", f -> new JSONObject());
        click(send, R.id.tasksend_send);
        toast("\u4e0a\u4f20\u5931\u8d25");
        assertTrue(db().table("tasks").isEmpty());
        // Null removes the handler, restoring the server's normal upload answer.
        server.on("UploadPicture", null);
        click(send, R.id.tasksend_send);
        // A successful send leads to a question dialog about naming receivers.
        waitFor(() -> dialogMessage().startsWith("\u662f\u5426\u8981\u6307\u5b9a\u63a5\u6536\u4eba"));
        Row t = db().find("tasks", "Title", "取快递");
        // Type 1, See 1, categories 0 and 3, 5 points for 2 people, C 1 for anonymous, the memo,
        // and the address and X/Y of the place tapped on the map.
        assertEquals("1|1|0,3|5|2|1|菜鸟驿站两个包裹|北纬30.6700，东经104.0700|30.67|104.07", String.join("|", t.str("Type"),
                t.str("See"), t.str("TaskType"), t.str("Money"), t.str("Wantnum"), t.str("C"), t.str("Memo"), t.str("Adds"),
                t.str("X"), t.str("Y")));
        // The two uploads are numbered in order and joined with a comma.
        assertEquals("upload/1.jpg,upload/2.jpg", t.str("UpImage"));
        assertEquals(start, t.str("SDate").substring(0, 16));
        // 30 − 5 points × 2 people = 20.
        assertEquals(20, me.num("Money"));

        // Yes: name the friend as receiver.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        SpecialUserActivity special = next(send, SpecialUserActivity.class);
        ListView users = special.findViewById(R.id.listview);
        // Only the friend appears in the list of users to choose from.
        waitFor(() -> users.getChildCount() == 1);
        ((CheckBox) users.getChildAt(0).findViewById(R.id.specialuser_check)).setChecked(true);
        menu(special, 1);
        assertEquals("您选择了1位用户，将所有选择用户指定为接收人", dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogMessage().startsWith("您选择了韩梅梅等用户为接收人成功"));
        Row accept = db().find("accepts", "Ai", friend.num("Id"));
        // Designation creates an accept row with S 4, the state
        // designatedUserAcceptsWithTheChoicesShown seeds, and T 0.
        assertEquals("4|0", accept.str("S") + "|" + accept.str("T"));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // Declining the follow-up opens the new task's page with its Id as the "id" extra.
        assertEquals(t.str("Id"), next(special, TaskInfoActivity.class).getIntent().getStringExtra("id"));

        // Back in the feed the new task is on top.
        back(main, send);
        ListView list = main.findViewById(android.R.id.list);
        waitFor(() -> !titles(list).isEmpty() && titles(list).get(0).equals("取快递"));
        View row = row(list, "取快递");
        // The feed row shows the anonymous name, the reward in points and the friends-only label.
        assertEquals("匿名用户|5（积分）|好友可见", text(row, R.id.CUserName) + "|" + text(row, R.id.taskitem_money)
                + "|" + text(row, R.id.griditem_see));
    }

    @Test
    public void publishChecksItsFields() {
        Row me = user("me@example.com", "李雷").with("Money", 30);
        MainActivity main = tasksTab("me@example.com");
        click(main, R.id.title_send);
        TaskSendActivity send = next(main, TaskSendActivity.class);
        waitFor(() -> text(send, R.id.tasksend_balance).contains("30"));
        View sendBtn = send.findViewById(R.id.tasksend_send);
        sendBtn.performClick();
        // An empty title is the first field refused.
        assertEquals("\u8bf7\u8f93\u5165\u4efb\u52a1\u6807\u9898", lastToast());
        type(send, R.id.tasksend_title, "修电脑");
        sendBtn.performClick();
        // The same message comes back with no category ticked and with four ticked, while three
        // pass, so the accepted count runs from 1 to 3.
        String categories = "\u4efb\u52a1\u7c7b\u522b\u53ea\u80fd\u9009\u62e91\u52303\u9879";
        assertEquals(categories, lastToast());
        for (int id : new int[]{R.id.tasktype_1, R.id.tasktype_2, R.id.tasktype_5, R.id.tasktype_9}) check(send, id, true);
        // Clearing the toasts means the next read can only show a toast raised by this tap.
        ShadowToast.reset();
        sendBtn.performClick();
        assertEquals(categories, lastToast());
        // Unticking one leaves three categories, 1, 2 and 5, which is what the stored task keeps.
        check(send, R.id.tasktype_9, false);
        sendBtn.performClick();
        assertEquals("\u8bf7\u8f93\u5165\u9700\u6c42\u4eba\u6570", lastToast());
        type(send, R.id.tasksend_wantnum, "0");
        sendBtn.performClick();
        assertEquals("\u9700\u6c42\u4eba\u6570\u4e0d\u80fd\u4e3a0", lastToast());
        // 12345678901 is larger than Integer.MAX_VALUE (2147483647), and the screen refuses it
        // with its own message.
        type(send, R.id.tasksend_wantnum, "12345678901");
        sendBtn.performClick();
        assertEquals("\u8f93\u5165\u4eba\u6570\u4e0d\u7b26\u5408\u8981\u6c42", lastToast());
        type(send, R.id.tasksend_wantnum, "2");
        sendBtn.performClick();
        // With the people count accepted, the next complaint is the missing reward.
        assertEquals("\u672a\u4ea4\u4ed8\u4fdd\u8bc1\u91d1\uff0c\u8bf7\u8f93\u5165\u5956\u52b1\u5185\u5bb9", lastToast());

        // Start and end tomorrow at the same time: the span is too short.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(send, R.id.tasksend_startdate, day);
        // Start and end tomorrow keep the same clock times, so the span check fails; the end is
        // then moved two days later.
        pickDate(send, R.id.tasksend_enddate, day);
        sendBtn.performClick();
        assertEquals("\u7ed3\u675f\u65e5\u671f\u540c\u5f00\u59cb\u65e5\u671f\u95f4\u7684\u65f6\u95f4\u4e0d\u80fd\u5c11\u4e8e30\u5206\u949f", lastToast());
        day.add(Calendar.DAY_OF_MONTH, 2);
        pickDate(send, R.id.tasksend_enddate, day);

        // 20 points each for 2 people is more than the 30 points there are: the dialog only closes.
        type(send, R.id.tasksend_money, "20");
        sendBtn.performClick();
        // 20 points × 2 people = 40 needed against 30 held; the dialog names the 40 and its
        // positive button starts no screen.
        assertTrue(dialogMessage().contains("40\u79ef\u5206"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(send).getNextStartedActivity());
        // 3 gems each with no gems at all: the dialog offers paying, and the payment is not made.
        type(send, R.id.tasksend_rmoney, "3");
        // Typing a gem reward resets the points field to "0".
        assertEquals("0", ((EditText) send.findViewById(R.id.tasksend_money)).getText().toString());
        sendBtn.performClick();
        assertTrue(dialogMessage().endsWith("\n\u5b9d\u77f3\u4e0d\u8db3\uff0c\u662f\u5426\u524d\u5f80\u5145\u503c\uff1f"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        PayActivity pay = next(send, PayActivity.class);
        type(pay, R.id.pay_numedit, "6");
        click(pay, R.id.pay_apply);
        toast("支付未完成");
        // No payment, so no task is stored.
        assertTrue(db().table("tasks").isEmpty());
        // The points were spent elsewhere since the screen opened: the server refuses with code 2.
        me.put("Money", 0);
        type(send, R.id.tasksend_money, "5");
        sendBtn.performClick();
        toast("\u79ef\u5206\u4e0d\u8db3\u4ee5\u652f\u4ed8");
        assertTrue(db().table("tasks").isEmpty());
        // Put right, it goes out; no special users this time.
        me.put("Money", 30);
        type(send, R.id.tasksend_wantnum, "2");
        sendBtn.performClick();
        waitFor(() -> db().find("tasks", "Title", "修电脑") != null && dialogMessage().startsWith("\u662f\u5426"));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(send.isFinishing());
        // The three ticked categories are stored, and 30 − 5 × 2 = 20 points remain.
        assertEquals("1,2,5|20", db().find("tasks", "Title", "修电脑").str("TaskType") + "|" + me.num("Money"));
    }

    @Test
    public void taskDetailPages() {
        Row me = user("me@example.com", "李雷");
        Row helper = user("helper@example.com", "张三");
        Row t = task(user("owner@example.com", "王经理"), "修自行车", 3).with("Money", "8").with("Rule", "自带工具");
        // The helper is already in progress (S 1) before the page opens.
        accept(t, helper, 1, 0);
        moment(helper, t, "已经买好零件");
        TaskInfoActivity info = detail(tasksTab("me@example.com"), "修自行车");
        assertEquals("王经理|8（积分）|任务要求：自带工具|处罚内容：未填写|需求人数：2人|目前共有1人在参与任务",
                String.join("|", text(info, R.id.taskinfo_name), text(info, R.id.taskinfo_money), text(info, R.id.taskinfo_rule),
                        text(info, R.id.taskinfo_punish), text(info, R.id.taskinfo_wantnum), text(info, R.id.taskinfo_applynum)));
        // The finish button stays hidden for a user who did not publish the task.
        assertEquals(View.GONE, info.findViewById(R.id.taskinfo_finish).getVisibility());

        click(info, R.id.task_dynamic);
        ListView moments = info.findViewById(android.R.id.list);
        waitFor(() -> moments.getChildCount() == 1);
        assertEquals("已经买好零件", text(moments.getChildAt(0), R.id.CUserInfo));
        assertEquals("发布了【任务/动态】:", text(moments.getChildAt(0), R.id.CUserTaskType));
        click(info, R.id.task_participant);
        assertEquals("进行中...", state(info, "张三"));

        // Choices of a cancelled dialog are not sent: the application is open, with no reminder.
        applyAfterCancelledChoices(info.findViewById(R.id.taskinfo_apply));
        toast("申请成功");
        Row mine = db().find("accepts", "Ai", me.num("Id"));
        // Neither the reminder (E) nor anonymity (C) from the cancelled dialog was sent.
        assertEquals("0|0", mine.str("E") + "|" + mine.str("C"));
        assertFalse(ShadowToast.showedToast("提醒功能将在再次进入节点App时生效"));

        // Turned while its moments are on the way, the screen fills the pages the system restored.
        ActivityController<TaskInfoActivity> shown = Robolectric.buildActivity(TaskInfoActivity.class, info.getIntent()).setup();
        waitFor(() -> shown.get().acceptList != null);
        TaskInfoActivity turned = shown.recreate().get();
        waitFor(() -> text(turned, R.id.taskinfo_title).equals("修自行车"));
        // The application made a moment ago shows as applying on the recreated screen.
        assertEquals("申请中...", state(turned, "李雷"));
    }

    @Test
    public void designatedUserAcceptsWithTheChoicesShown() {
        Row me = user("me@example.com", "李雷");
        // S 4 makes this user a designated receiver, which shows the accept button on the user's
        // participants row.
        Row mine = accept(task(user("owner@example.com", "王经理"), "修自行车", 3), me, 4, 0);
        TaskInfoActivity info = detail(tasksTab("me@example.com"), "修自行车");
        applyAfterCancelledChoices(part(info, "李雷").findViewById(R.id.taskpart_accepttask));
        toast("成功更新用户状态");
        // Accepting moves S from 4 to 1, and E and C stay 0 because the first dialog was
        // cancelled.
        assertEquals("1|0|0", mine.str("S") + "|" + mine.str("E") + "|" + mine.str("C"));
    }

    @Test
    public void specialUsersBeforeTheirListArrives() throws Exception {
        user("me@example.com", "李雷");
        MainActivity main = tasksTab("me@example.com");
        // Stopping first makes the screen's list request fail when it opens.
        server.stop();
        Activity special = Harness.start(new Intent(main, SpecialUserActivity.class).putExtra("seeFlag", 1).putExtra("taskId", 1));
        toast("发生不可预知的错误，请重试一次-_-!!");
        // The gender filter and the confirm menu must still behave with no list loaded.
        click(special, R.id.special_male);
        menu(special, 0);
        assertEquals("您还没有选择共享人", lastToast());
        // Restarted and assigned so tearDown stops a live server.
        server = Harness.start();
    }

    @Test
    public void taskTheUserMayNotSeeIsRefused() {
        Row me = user("me@example.com", "李雷");
        Row owner = user("owner@example.com", "王经理").with("Company", "示例科技");
        String noRight = "您无权查看此任务，点击确定返回上一页。";
        // An Id that does not exist, private, friends-only and company tasks of a user who is
        // neither friend nor colleague, and a non-numeric Id; each gets its own refusal dialog.
        String[][] cases = {{"9999", "此任务不存在或被系统关闭，不能再查看，点击确定，返回上一页。"},
                {task(owner, "私人", 0).str("Id"), noRight}, {task(owner, "好友", 1).str("Id"), noRight},
                {task(owner, "公司", 2).str("Id"), noRight}, {"abc", "非法参数"}};
        MainActivity main = tasksTab("me@example.com");
        for (String[] c : cases) {
            Activity info = Harness.start(new Intent(main, TaskInfoActivity.class).putExtra("id", c[0]));
            waitFor(() -> c[1].equals(dialogMessage()));
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            // OK on each refusal closes the page.
            assertTrue(info.isFinishing());
        }
        // Once a friend, the friends' task opens.
        friends(me, owner);
        // Friends-only task of the second case, now visible through the new friendship.
        Activity info = Harness.start(new Intent(main, TaskInfoActivity.class).putExtra("id", cases[2][0]));
        waitFor(() -> text(info, R.id.taskinfo_title).equals("好友"));
    }

    @Test
    public void applyThenPublisherAcceptsRemindsAndFinishes() {
        Row helper = user("helper@example.com", "张三");
        Row t = task(user("owner@example.com", "王经理"), "修自行车", 3).with("Money", "5");
        moment(helper, t, "工具在车库");
        TaskInfoActivity info = detail(tasksTab("helper@example.com"), "修自行车");
        click(info, R.id.taskinfo_apply);
        View apply = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(apply, R.id.applytask_onehour);
        // The one-hour choice is stored as E 1.
        click(apply, R.id.applytask_apply);
        toast("申请成功");
        toast("提醒功能将在再次进入节点App时生效");
        waitFor(() -> state(info, "张三").equals("申请中..."));
        assertEquals(1, db().find("accepts", "Ai", helper.num("Id")).num("E"));
        click(info, R.id.taskinfo_apply);
        // Applying again is refused on the server with a message pointing to the participants
        // page.
        ShadowDialog.getLatestDialog().findViewById(R.id.applytask_apply).performClick();
        toast("您已申请过此任务，勿重复申请，请点击本页上方“参与人”查看");

        TaskInfoActivity mine = detail(switchTo("owner@example.com"), "修自行车");
        // The publisher's allow moves the helper from applying to in progress.
        part(mine, "张三").findViewById(R.id.taskpart_allowapply).performClick();
        toast("成功更新用户状态");
        waitFor(() -> state(mine, "张三").equals("进行中..."));
        part(mine, "张三").findViewById(R.id.taskpart_warnof).performClick();
        toast("成功提示此用户完成任务。");
        // A second reminder straight after the first is refused as too frequent.
        part(mine, "张三").findViewById(R.id.taskpart_warnof).performClick();
        toast("提醒失败，请勿频繁使用此功能。");
        ListView moments = mine.findViewById(android.R.id.list);
        // The task's one moment is listed once before the task is finished.
        assertEquals(1, moments.getAdapter().getCount());

        click(mine, R.id.taskinfo_finish);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        toast("完结任务成功");
        waitFor(() -> text(mine, R.id.taskinfo_apply).equals("此任务已经结束"));
        assertEquals(View.GONE, mine.findViewById(R.id.taskinfo_finish).getVisibility());
        // The helper's points rise to the task's reward of 5.
        assertEquals(5, helper.num("Money"));
        // The reload shows the task's moments once, not twice.
        assertEquals(1, moments.getAdapter().getCount());
    }

    @Test
    public void publisherMeetsFullTaskAndRefusedFinish() {
        Row owner = user("owner@example.com", "王经理");
        Row t = task(owner, "修自行车", 3).with("Wantnum", "1");
        // One place, with 张三 applying (S 0) and 李四 waiting (S 5).
        accept(t, user("a@example.com", "张三"), 0, 0);
        accept(t, user("b@example.com", "李四"), 5, 0);
        TaskInfoActivity info = detail(tasksTab("owner@example.com"), "修自行车");
        assertEquals("等待处理", state(info, "李四"));
        part(info, "张三").findViewById(R.id.taskpart_allowapply).performClick();
        // The allow is refused because the single place is already counted as taken, and 张三 stays
        // applying.
        toast("接收人数已满");
        assertEquals("申请中...", state(info, "张三"));
        assertEquals(View.VISIBLE, part(info, "李四").findViewById(R.id.taskpart_allow_finish).getVisibility());
        // Refusing 李四's finish changes the state label that the wait below reads.
        part(info, "李四").findViewById(R.id.taskpart_refuse_finish).performClick();
        waitFor(() -> state(info, "李四").equals("拒绝完成"));
        click(info, R.id.taskinfo_finish);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        toast("有未处理的拒绝完成用户，请联系任务接受人，选择放弃或完成后再完结任务");
        // A refused finish still pending blocks ending the task, so System stays 0.
        assertEquals(0, t.num("System"));
    }

    @Test
    public void likeCommentReplyAndDelete() {
        Row me = user("me@example.com", "李雷");
        Row friend = user("friend@example.com", "韩梅梅");
        Row t = task(user("owner@example.com", "王经理"), "修自行车", 3);
        // A top-level comment by the friend on the task (tp 1).
        comment(friend, 1, t, "我也想去");
        MainActivity main = tasksTab("me@example.com");
        ListView list = main.findViewById(android.R.id.list);
        // Reloads rebuild the feed row, so a fresh view is fetched each time rather than holding
        // one.
        Supplier<View> row = () -> row(list, "修自行车");
        row.get().findViewById(R.id.like_area).performClick();
        waitFor(() -> text(row.get(), R.id.CzanUser).equals("我  等1人感觉很赞。"));
        assertEquals(me.str("Id"), db().table("praises").get(0).str("Ai"));
        row.get().findViewById(R.id.like_area).performClick();
        // A second tap on the like area takes the like back and hides the like line.
        waitFor(() -> row.get().findViewById(R.id.CzanUser).getVisibility() == View.GONE);
        assertTrue(db().table("praises").isEmpty());

        row.get().findViewById(R.id.comment_area).performClick();
        say(main, "顶一下");
        waitFor(() -> comments(row.get()).contains("李雷 : 顶一下"));
        Row mine = db().find("seeks", "St", "顶一下");
        assertEquals("1|0|", mine.str("Tp") + "|" + mine.str("Fid") + "|" + mine.str("FNa"));
        assertTrue(mine.num("Id") > 4);
        ((ViewGroup) row.get().findViewById(R.id.comments_container)).getChildAt(0).performClick();
        assertEquals("回复韩梅梅:", ((EditText) main.findViewById(R.id.comment_text_tv)).getHint().toString());
        say(main, "一起");
        waitFor(() -> comments(row.get()).contains("李雷  回复  韩梅梅 : 一起"));
        Row reply = db().find("seeks", "St", "一起");
        assertEquals(friend.str("Id") + "|韩梅梅", reply.str("Fid") + "|" + reply.str("FNa"));
        ((ViewGroup) row.get().findViewById(R.id.comments_container)).getChildAt(1).performLongClick();
        assertEquals("确定删除顶一下吗？", dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        toast("删除成功");
        waitFor(() -> !comments(row.get()).contains("李雷 : 顶一下"));
        assertNull(db().find("seeks", "St", "顶一下"));

        // The same from the task's own page.
        TaskInfoActivity info = detail(main, "修自行车");
        View page = info.getWindow().getDecorView();
        click(info, R.id.taskinfo_likeimg);
        waitFor(() -> text(info, R.id.taskinfo_likeuser).equals("我  等1人感觉很赞。"));
        assertEquals("1", text(info, R.id.taskinfo_likecount));
        click(info, R.id.taskinfo_commentimg);
        say(info, "几点出发");
        waitFor(() -> comments(page, R.id.taskinfo_commentcontainer).contains("李雷 : 几点出发"));
        ((ViewGroup) info.findViewById(R.id.taskinfo_commentcontainer)).getChildAt(0).performClick();
        say(info, "八点");
        waitFor(() -> comments(page, R.id.taskinfo_commentcontainer).contains("李雷  回复  韩梅梅 : 八点"));
        assertEquals(friend.str("Id"), db().find("seeks", "St", "八点").str("Fid"));
        // One praise: the like from the feed was taken back, and only the detail page's like
        // remains.
        assertEquals(1, db().table("praises").size());
    }

    @Test
    public void commentNeedsTextAndPhoneCertification() {
        // MtFlag 0 leaves the user without phone certification.
        user("me@example.com", "李雷").with("MtFlag", 0);
        task(user("owner@example.com", "王经理"), "修自行车", 3);
        TaskInfoActivity info = detail(tasksTab("me@example.com"), "修自行车");
        click(info, R.id.taskinfo_commentimg);
        // An empty send is refused before any request.
        click(info, R.id.common_send_btn);
        assertEquals("请输入评论内容", lastToast());
        say(info, "几点出发");
        waitFor(() -> "只有进行了手机认证的用户才可以在节点App中使用评论功能，是否立刻前往认证".equals(dialogMessage()));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(UserCertActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(db().table("seeks").isEmpty());
        // The certification dialog stops the comment: nothing is stored or shown.
        assertTrue(comments(info.getWindow().getDecorView(), R.id.taskinfo_commentcontainer).isEmpty());
    }

    @Test
    public void shareTaskFromFeedAndDetail() {
        Row t = task(user("owner@example.com", "王经理"), "修自行车", 3);
        user("me@example.com", "李雷");
        MainActivity main = tasksTab("me@example.com");
        // The share icon on the feed row.
        row(main.findViewById(android.R.id.list), "修自行车").findViewById(R.id.CUserCIMG3).performClick();
        UMSocialService umeng = UmengShare.getInstance(main).mController;
        String text = "【节点】领任务啦：修自行车，有能力的都来看看。By：王经理";
        String url = "http://www.app.example/SharePage.aspx?PTime=" + t.str("Id");
        // Five share targets: the first four carry title, text and link separately, and the fifth
        // has the link appended to its text.
        assertEquals(5, umeng.shareMedia.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(text + "|" + text + "|" + url, umeng.shareMedia.get(i).title + "|"
                    + umeng.shareMedia.get(i).shareContent + "|" + umeng.shareMedia.get(i).targetUrl);
        }
        assertEquals(text + url, umeng.shareMedia.get(4).shareContent);
        int shown = umeng.shareCount;

        detail(main, "修自行车").findViewById(R.id.taskinfo_share).performClick();
        // The share from the detail page adds one to the count, and its link uses another host
        // with the same PTime task Id.
        assertEquals(shown + 1, umeng.shareCount);
        assertEquals(text, umeng.shareMedia.get(0).title);
        assertEquals("http://www.share-host.example/SharePage.aspx?PTime=" + t.str("Id"), umeng.shareMedia.get(0).targetUrl);
    }

    @Test
    public void shareAfterTheFirstSharingScreenIsClosed() throws Exception {
        Field shared = UmengShare.class.getDeclaredField("umengShare");
        shared.setAccessible(true);
        // The instance is cleared through reflection, as the static field survives from earlier
        // tests.
        shared.set(null, null); // the app's first share (the instance outlives a test)
        task(user("owner@example.com", "王经理"), "修自行车", 3);
        user("me@example.com", "李雷");
        MainActivity main = tasksTab("me@example.com");
        View row = row(main.findViewById(android.R.id.list), "修自行车");
        row.performClick();
        // Built by hand, not through next, so this screen can be destroyed below.
        ActivityController<TaskInfoActivity> info = Robolectric.buildActivity(TaskInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        waitFor(() -> text(info.get(), R.id.taskinfo_title).equals("修自行车"));
        info.get().findViewById(R.id.taskinfo_share).performClick();
        UmengShare built = UmengShare.getInstance(main);
        // Destroys the screen on which the first instance was built.
        info.pause().stop().destroy();
        // The next share builds its own instance on a live screen, not the closed one's.
        row.findViewById(R.id.CUserCIMG3).performClick();
        assertNotSame(built, UmengShare.getInstance(main));
    }

    @Test
    public void mapOfTheTaskPlace() {
        // Coordinates changed after insert, so the map must use these values.
        task(user("owner@example.com", "王经理"), "修自行车", 3).with("X", "30.5728").with("Y", "104.0668");
        user("me@example.com", "李雷");
        MainActivity main = tasksTab("me@example.com");
        View row = row(main.findViewById(android.R.id.list), "修自行车");
        assertEquals("天府广场", text(row, R.id.CUserAddress));
        click(row, R.id.address_area);
        MapViewActivity map = next(main, MapViewActivity.class);
        BaiduMap shown = ((MapView) map.findViewById(R.id.mapview_mapview)).getMap();
        // X is the latitude and Y the longitude of the map centre.
        assertEquals(30.5728, shown.center.latitude, 1e-9);
        assertEquals(104.0668, shown.center.longitude, 1e-9);
        // One overlay, the task's marker.
        assertEquals(1, shown.overlays.size());
    }

    @Test
    public void myTasksAndProgressWithComments() {
        Row me = user("me@example.com", "李雷");
        Row owner = user("owner@example.com", "王经理");
        task(me, "取快递", 3);
        Row t = task(owner, "修自行车", 3);
        accept(t, me, 1, 0);
        // The moment's Id is the item of this comment, with tp 0.
        comment(owner, 0, moment(me, t, "已经买好零件"), "加油");
        MainActivity main = Harness.login("me@example.com", "secret1");
        click(main, R.id.cbimageView4);
        // The settings entry only exists once that tab is built, so the click is retried inside
        // the wait until a started activity is recorded.
        waitFor(() -> {
            View entry = main.findViewById(R.id.setting_text9);
            if (entry != null) entry.performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        // Turned at once, the screen fills the tabs the system restored.
        MyTaskActivity my = Robolectric.buildActivity(MyTaskActivity.class, shadowOf(main).getNextStartedActivity()).setup().recreate().get();
        List<ListView> tabs = new ArrayList<>();
        // One list per restored fragment: the published tab first, then the received one.
        for (Fragment f : my.getSupportFragmentManager().getFragments()) tabs.add(f.getView().findViewById(R.id.listview));
        waitFor(() -> tabs.get(0).getChildCount() == 1 && tabs.get(1).getChildCount() == 1);
        assertEquals("取快递", text(tabs.get(0).getChildAt(0), R.id.mytask_content));
        assertEquals("修自行车", text(tabs.get(1).getChildAt(0), R.id.mytask_content));
        click(my, R.id.mytask_receive_btn);
        tabs.get(1).performItemClick(tabs.get(1).getChildAt(0), 0, 0);
        TaskInfoActivity info = next(my, TaskInfoActivity.class);
        part(info, "李雷").findViewById(R.id.taskpart_checkschedule).performClick();

        CheckScheduleActivity progress = next(info, CheckScheduleActivity.class);
        // The progress screen's title is the participant's name.
        assertEquals("李雷", text(progress, R.id.CTitle1Title1));
        ListView list = progress.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("已经买好零件", text(list.getChildAt(0), R.id.CUserInfo));
        assertEquals("[王经理 : 加油]", comments(list.getChildAt(0)).toString());
        list.getChildAt(0).findViewById(R.id.comment_area).performClick();
        say(progress, "谢谢");
        waitFor(() -> comments(list.getChildAt(0)).contains("李雷 : 谢谢"));
        // A comment on a moment is stored with tp 0.
        assertEquals("0", db().find("seeks", "St", "谢谢").str("Tp"));
        // My new comment can be deleted at once.
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.comments_container)).getChildAt(1).performLongClick();
        assertEquals("确定删除谢谢吗？", dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        toast("删除成功");
        assertNull(db().find("seeks", "St", "谢谢"));
    }

    @Test
    public void participantPostsProgressThePublisherSees() {
        Row owner = user("owner@example.com", "王经理");
        Row t = task(owner, "修自行车", 3);
        // The owner's own moment, so the task already has one moment.
        moment(owner, t, "工具在车库");
        accept(t, user("helper@example.com", "张三"), 1, 0);
        TaskInfoActivity info = detail(tasksTab("helper@example.com"), "修自行车");
        part(info, "张三").findViewById(R.id.taskpart_updateschedule).performClick();
        SendActivity send = next(info, SendActivity.class);
        type(send, R.id.send_content, "零件买好了");
        click(send, R.id.CTitle1Menu1);
        back(info, send);
        // The posted moment is stored with Se "0".
        assertEquals("0", db().find("moments", "Te", "零件买好了").str("Se"));
        // Back on the task, the first page of moments replaces the one shown.
        ListView shown = info.findViewById(android.R.id.list);
        waitFor(() -> shown.getAdapter().getCount() > 1);
        // Two: the owner's moment and the new one.
        assertEquals(2, shown.getAdapter().getCount());

        // Only the poster may see it in general; the task's publisher sees it on the task's pages.
        TaskInfoActivity mine = detail(switchTo("owner@example.com"), "修自行车");
        click(mine, R.id.task_dynamic);
        ListView moments = mine.findViewById(android.R.id.list);
        waitFor(() -> moments.getChildCount() == 2);
        assertEquals("零件买好了", text(moments.getChildAt(0), R.id.CUserInfo));
        click(mine, R.id.task_participant);
        part(mine, "张三").findViewById(R.id.taskpart_checkschedule).performClick();
        ListView progress = next(mine, CheckScheduleActivity.class).findViewById(R.id.listview);
        waitFor(() -> progress.getChildCount() == 1);
        assertEquals("零件买好了", text(progress.getChildAt(0), R.id.CUserInfo));
    }

    @Test
    public void findTaskById() {
        Row owner = user("owner@example.com", "王经理");
        Row open = task(owner, "修自行车", 3);
        Row hidden = task(owner, "私事", 0);
        user("me@example.com", "李雷");
        MainActivity main = tasksTab("me@example.com");
        // Menu item 5 opens search by task ID.
        menu(main, 5);
        SearchFriendActivity search = next(main, SearchFriendActivity.class);
        assertEquals("以任务ID查找", text(search, R.id.CTitle1Title1));
        View find = search.findViewById(R.id.searchfriend_btn);
        find.performClick();
        assertEquals("请输入搜索内容", lastToast());
        type(search, R.id.searchfriend_text, "9999");
        find.performClick();
        // 9999 matches no task.
        toast("任务ID输入错误");
        type(search, R.id.searchfriend_text, hidden.str("Id"));
        find.performClick();
        // A private task of another user is not found.
        toast("未查找符合要求的任务");
        type(search, R.id.searchfriend_text, open.str("Id"));
        find.performClick();
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        TaskInfoActivity info = next(search, TaskInfoActivity.class);
        waitFor(() -> text(info, R.id.taskinfo_title).equals("修自行车"));
    }

    @Test
    public void remindersNotifyAndOpenTheTask() throws Exception {
        Row me = user("me@example.com", "李雷");
        Row owner = user("owner@example.com", "王经理");
        Row t = task(owner, "修自行车", 3);
        accept(t, me, 1, 1);
        accept(task(owner, "搬家", 3), me, 1, 5);
        // E 0 sets no alarm, so only two are scheduled.
        accept(task(owner, "不提醒", 3), me, 1, 0);
        MainActivity main = Harness.login("me@example.com", "secret1");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        waitFor(() -> alarms.getScheduledAlarms().size() == 2);
        long start = DATE.parse(t.str("SDate")).getTime();
        ShadowAlarmManager.ScheduledAlarm hourly = null, twoDays = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // The alarms are told apart by the RetTimer extra, which contains the task's title.
            if (shadowOf(a.operation).getSavedIntent().getStringExtra(RetTimer.class.getName()).contains("修自行车")) hourly = a;
            else twoDays = a;
        }
        // The next full hour after the start, then every hour; every 48 hours for the other.
        assertEquals(start + 2 * 3600000L, hourly.triggerAtTime);
        assertEquals(3600000L, hourly.interval);
        // start + 48 h is the first 48-hour step after now.
        assertEquals(start + 48 * 3600000L, twoDays.triggerAtTime);
        assertEquals(48 * 3600000L, twoDays.interval);

        // Both alarms go off, one after the other; the older, hourly reminder still opens its own task.
        ShadowNotificationManager notes = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : new ShadowAlarmManager.ScheduledAlarm[]{hourly, twoDays}) {
            int shown = notes.getAllNotifications().size();
            alarms.fireAlarm(a);
            Intent[] started = new Intent[1];
            waitFor(() -> (started[0] = shadowOf(main.getApplication()).getNextStartedService()) != null
                    && started[0].getComponent().getClassName().equals(SchedulingService.class.getName()));
            // Robolectric does not run started services, so the started intent is fed to a service
            // built by hand.
            Robolectric.buildService(SchedulingService.class, started[0]).create().startCommand(0, 1);
            // Each alarm must add exactly one notification before the next fires.
            waitFor(() -> notes.getAllNotifications().size() == shown + 1);
        }
        Notification n = null;
        for (Notification each : notes.getAllNotifications()) {
            if (each.extras.getString(Notification.EXTRA_TEXT).contains("修自行车")) n = each;
        }
        assertEquals("根据您的设定，提醒您完成任务：修自行车（每1小时提醒一次）", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification's saved intent is started as an activity, which goes on to open the
        // task's page.
        Activity opened = Harness.start(shadowOf(n.contentIntent).getSavedIntent());
        TaskInfoActivity info = next(opened, TaskInfoActivity.class);
        waitFor(() -> text(info, R.id.taskinfo_title).equals("修自行车"));
    }
}
