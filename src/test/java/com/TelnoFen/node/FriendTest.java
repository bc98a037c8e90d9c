/*
 * Robolectric tests for the friends features: the friends tab's lists, friend requests and
 * relations, user search and SMS invitations, and the user card and full profile with likes,
 * comments and paging. Each test starts a fresh backend with four accounts and seeds the friends,
 * seeks, moments, tasks and praises tables directly through server.store. It then logs in through
 * the app, drives screens with clicks, popup picks and typed text, and checks both what the views
 * show and which rows the server stored. The helpers chain from screen to screen: friendsTab, then
 * search and found, then card, then ask or detail. Harness.next picks up each screen that a click
 * starts. Because server replies arrive asynchronously, reads go through waitFor, toast or
 * confirm, which wait for the expected state before asserting.
 */
package com.TelnoFen.node;

import static com.TelnoFen.node.Harness.logout;
import static com.TelnoFen.node.Harness.next;
import static com.TelnoFen.node.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.TelnoFen.node.server.BackendServer;
import com.TelnoFen.node.server.Row;
import com.TelnoFen.node.ui.activity.AddFriendActivity;
import com.TelnoFen.node.ui.activity.FriendResultListActivity;
import com.TelnoFen.node.ui.activity.InviteFriendActivity;
import com.TelnoFen.node.ui.activity.MainActivity;
import com.TelnoFen.node.ui.activity.SearchFriendActivity;
import com.TelnoFen.node.ui.activity.UserCertActivity;
import com.TelnoFen.node.ui.activity.UserInfoActivity;
import com.TelnoFen.node.ui.activity.UserInfoJActivity;
import com.TelnoFen.node.ui.fragment.FriendFragment;
import com.TelnoFen.node.ui.fragment.FriendListFragment;
import com.TelnoFen.node.ui.fragment.UserDataFragment;
import com.TelnoFen.node.ui.fragment.UserDynamicFragment;
import com.TelnoFen.node.ui.fragment.UserTaskFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendTest {

    /**
     * Recreated for every test in setUp and stopped in tearDown, so no rows carry over from one
     * test to the next.
     */
    BackendServer server;
    /**
     * The logged-in user is usually me; li, bob and wang are the other accounts, and their rows
     * supply the Id values written into seeded rows.
     */
    Row me, li, bob, wang;

    @Before
    public void setUp() throws Exception {
        // Must run before any account is created, because account writes into this server's store.
        server = Harness.start();
        me = Harness.account(server, "zhang.san@example.com", "secret1", "张三");
        li = Harness.account(server, "li.si@example.com", "secret1", "李四");
        bob = Harness.account(server, "bob@example.com", "secret1", "Bob");
        wang = Harness.account(server, "wang.wu@example.com", "secret1", "王五");
    }

    @After
    public void tearDown() {
        // Runs even after a failed test, so the next test's Harness.start gets a stopped server.
        server.stop();
    }

    /** One side of a friendship (state 1), or a request from a to b (state 0). */
    private void side(Row a, Row b, int t, String note, int state) {
        // T is the relation type code, which the app shows as a label. The assertions expect 1 as
        // 朋友, 2 as 同学 and 6 as 父母. M is the note that a sees on this relation, because notes are
        // read from the row whose From is the viewer. The date is fixed so the request line in
        // friendsTabListsFriendsAndRequestsByLetter can be compared word for word.
        server.store.insert("friends", new Row().with("From", a.num("Id")).with("To", b.num("Id")).with("T", t)
                .with("M", note).with("Attention", 0).with("State", state).with("Date", "2024-05-02 09:30:00"));
    }

    /**
     * A friendship needs both directed rows in state 1. The reverse row gets the same type but an
     * empty note, so only a sees the note.
     */
    private void befriend(Row a, Row b, int t, String note) {
        side(a, b, t, note, 1);
        side(b, a, t, "", 1);
    }

    /** A comment (Tp 2) on the profile of a user. */
    private void seek(Row on, Row by, String text) {
        // Fid 0 and FNa "" mark a plain comment that replies to no one. A reply stores the id of
        // the comment's author in Fid, as profileLikeAndCommentRules checks. Uid and Name come
        // from the commenter's row.
        server.store.insert("seeks", new Row().with("Tp", 2).with("Tid", on.num("Id")).with("Uid", by.str("Id"))
                .with("Name", by.str("RealName")).with("Fid", 0).with("FNa", "").with("St", text));
    }

    /** n public moments and n public tasks (5 积分 each, the last 3 宝石) by the user. */
    private void posts(Row u, int n) {
        // For n = 11, tasks 1 to 10 get Money 5 and Rmoney 0, and task 11 gets Money 0 and Rmoney
        // 3. The profile tests expect that gem task as row 0 of the tasks tab, with the first
        // 5-point task as row 1.
        for (int i = 1; i <= n; i++) {
            // See 3 on tasks and Se 3 on moments are the values these tests use for posts that a
            // friend can see on the profile tabs.
            server.store.insert("moments", new Row().with("Uid", u.str("Id")).with("P", "0").with("Te", "动态" + i)
                    .with("Cs", "0").with("Ads", "").with("Se", "3").with("Ui", "").with("C", "0").with("Date", "2024-05-01 08:00:00"));
            server.store.insert("tasks", new Row().with("Uid", u.str("Id")).with("Title", "任务" + i).with("Type", "0")
                    .with("See", "3").with("TaskType", "1").with("SDate", "2024-05-01 08:00:00").with("EDate", "2024-06-01 08:00:00")
                    .with("Money", i < n ? "5" : "0").with("Rmoney", i < n ? "0" : "3").with("Adate", "2024-05-01 08:00:00"));
        }
    }

    /**
     * Logs in, then taps the bottom bar's friends button. Its content appears asynchronously, so
     * the radio group is polled rather than read at once.
     */
    private static MainActivity friendsTab(String email) {
        MainActivity main = Harness.login(email, "secret1");
        main.findViewById(R.id.cbimageView3).performClick();
        waitFor(() -> main.findViewById(R.id.friend_radiogroup) != null);
        return main;
    }

    /** The ListView of the friends tab's page of this type, once it holds n rows. */
    private static ListView page(MainActivity main, int type, int n) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Type 1 is the friends page and type 0 the requests page. A fragment that is not yet
            // attached has no view and is skipped.
            if (f instanceof FriendListFragment && f.getArguments().getInt("type") == type && f.getView() != null) {
                ListView list = f.getView().findViewById(R.id.listview);
                // The caller passes the row count it expects. Waiting for that exact count also
                // waits for the async load, so a list that keeps fewer or more rows never
                // satisfies the wait.
                waitFor(() -> list.getAdapter().getCount() == n);
                return list;
            }
        }
        throw new AssertionError("no friend page " + type);
    }

    /** A row of a list as its adapter draws it. */
    private static View row(ListView list, int position) {
        // Passing null as convertView makes the adapter build a fresh row from its current data
        // each time. Repeated calls therefore show changes made after the list was drawn, which
        // the waitFor loops in the tests depend on.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        TextView t = v.findViewById(id);
        // A hidden field reads as "", so a GONE label compares equal to an empty string and drops
        // out of the row summaries.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Letter header and name of every row, e.g. "B Bob". */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = row(list, i);
            // trim removes the joining space when either part is hidden. A row without a letter
            // header reads as "林一", and a nameless row under "#" reads as "#".
            out.add((text(v, R.id.friendlist_letter) + " " + text(v, R.id.friendlist_name)).trim());
        }
        return out;
    }

    /** Taps the item with this text in the bottom popup shown last. */
    private static void popup(String item) {
        // Robolectric keeps the last popup window the app showed. The menu items are the children
        // of cm_popu_layout, and each one is cast to Button.
        LinearLayout items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.cm_popu_layout);
        for (int i = 0; i < items.getChildCount(); i++) {
            // The match is on the exact label, so a picker value is chosen by its displayed text,
            // not by its position.
            if (((Button) items.getChildAt(i)).getText().toString().equals(item)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no popup item " + item);
    }

    private static void toast(String text) {
        // The wait ends only when the latest toast has this exact text. A different or earlier
        // toast keeps it waiting.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast record means the next call cannot be satisfied by this same message.
        // For example, the two identical refusals in friendRequestRefusals each need a fresh
        // toast.
        ShadowToast.reset();
    }

    /** Waits for a question dialog (not a progress dialog) and confirms it. */
    private static void confirm() {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A progress dialog may be the latest dialog while a request runs, so only a showing
            // non-progress dialog counts as the question to answer.
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        Harness.clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** The screen comes to the front again, as after the one it started has finished. */
    private static void back(Activity a) {
        // Pausing and then resuming runs the activity's onResume path.
        // acceptRequestThenChangeRelation relies on this step: the friend row shows the edited
        // relation only after it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    /** The friends tab's search: popup item of the type, the text, the search button. */
    private static SearchFriendActivity search(MainActivity main, int type, String key) {
        // The title's menu button opens the popup whose labels are FriendFragment.Items. The type
        // indexes that array: 5 is search by id, and 1 is the type used for a name search.
        main.findViewById(R.id.CTitle1Menu1).performClick();
        popup(FriendFragment.Items[type]);
        SearchFriendActivity s = next(main, SearchFriendActivity.class);
        ((EditText) s.findViewById(R.id.searchfriend_text)).setText(key);
        s.findViewById(R.id.searchfriend_btn).performClick();
        return s;
    }

    private static FriendResultListActivity found(SearchFriendActivity s) {
        // The search answers asynchronously and opens the result list only when users are found.
        // This wait is what makes next find the started activity.
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        return next(s, FriendResultListActivity.class);
    }

    /** The card of the user found by id, through the friends tab's search. */
    private static UserInfoJActivity card(MainActivity main, Row u) {
        // Searching by Id returns exactly one user, so the first result row is the wanted card.
        FriendResultListActivity result = found(search(main, 5, u.str("Id")));
        ListView list = result.findViewById(R.id.listview);
        list.performItemClick(row(list, 0), 0, 0);
        UserInfoJActivity card = next(result, UserInfoJActivity.class);
        // The friend action layout becomes visible only once the card has loaded the relation, so
        // the buttons tapped afterwards exist.
        waitFor(() -> card.findViewById(R.id.userinfo_frilayout).getVisibility() == View.VISIBLE);
        return card;
    }

    /** Add friend from the card: a relation from the social popup (none when null), then send. */
    private static AddFriendActivity ask(UserInfoJActivity card, String relation) {
        // Each call starts a new AddFriendActivity from the same card. Earlier instances from
        // previous calls stay as they were.
        card.findViewById(R.id.userinfo_fri_add).performClick();
        AddFriendActivity add = next(card, AddFriendActivity.class);
        // With null, no relation is picked in any picker. The send then triggers the "choose at
        // least one relation" refusal.
        if (relation != null) {
            add.findViewById(R.id.addfriend_social_layout).performClick();
            popup(relation);
        }
        add.findViewById(R.id.addfriend_invite).performClick();
        return add;
    }

    /** The card's full profile, opened once the card has both answers. */
    private static UserInfoActivity detail(UserInfoJActivity card) {
        // The tap sits inside the wait and is repeated, because it starts the profile only after
        // the card has both replies. Earlier taps start nothing.
        waitFor(() -> {
            card.findViewById(R.id.userinfo_detail).performClick();
            return shadowOf(card).peekNextStartedActivity() != null;
        });
        return next(card, UserInfoActivity.class);
    }

    /** The full profile of the first friend on the friends tab (avatar → card → detail). */
    private UserInfoActivity profile(MainActivity main) {
        // Only works when the friends page holds exactly one row, since page waits for a count of
        // 1 and the first row's avatar opens that friend's card.
        row(page(main, 1, 1), 0).findViewById(R.id.friendlist_avatar).performClick();
        UserInfoActivity info = detail(next(main, UserInfoJActivity.class));
        // userInfo is set once the profile's own data request has come back. Tabs read before this
        // could still be empty.
        waitFor(() -> info.userInfo != null);
        return info;
    }

    /** The view of the profile tab of this type. */
    private static View tab(UserInfoActivity info, Class<? extends Fragment> type) {
        for (Fragment f : info.getSupportFragmentManager().getFragments()) {
            // Takes the first fragment of the class that has a view, which is the tab the test
            // switched to.
            if (type.isInstance(f) && f.getView() != null) return f.getView();
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Scrolls the tab's list to its end and pulls it up past the loading distance. */
    private static void pullUp(View tab) {
        ListView list = tab.findViewById(android.R.id.list);
        // setSelection only jumps near the end. The loop then scrolls until the last row's bottom
        // edge is inside the list, which is the state the pull-to-load view needs before it
        // reacts.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> {
            list.scrollListBy(1000);
            return list.getLastVisiblePosition() == list.getCount() - 1
                    && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight();
        });
        View pull = tab.findViewById(R.id.main_pull_refresh_view);
        long t = SystemClock.uptimeMillis();
        // A synthetic drag at x = 20: down at y = 400, then moves to 300 and 100, then up at 100.
        // This is an upward pull of 300 pixels, all stamped with the same time t.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 20, e[1], 0));
        }
    }

    /** Types into the open comment bar and sends. */
    private static void comment(Activity a, String text) {
        ((EditText) a.findViewById(R.id.comment_text_tv)).setText(text);
        // The send button reads whatever is in the field, so an empty or blank text is passed to
        // the app's own check.
        a.findViewById(R.id.common_send_btn).performClick();
    }

    @Test
    public void friendsTabListsFriendsAndRequestsByLetter() {
        // The name starting with a digit is expected to be filed under "#" after the lettered
        // names.
        Row digits = Harness.account(server, "n@example.com", "secret1", "8号");
        Row lin = Harness.account(server, "lin@example.com", "secret1", "林一");
        befriend(me, li, 1, "大学室友");
        befriend(me, bob, 11, "");
        befriend(me, digits, 2, "");
        befriend(me, lin, 3, "");
        // A pending request from wang with type 6, which the request row shows as the relation
        // wang set.
        side(wang, me, 6, "", 0);
        // An account with an empty name gets the "#" header and no name text.
        side(Harness.account(server, "x@example.com", "secret1", ""), me, 1, "", 0); // no name: "#"

        MainActivity main = friendsTab("zhang.san@example.com");
        assertEquals("好友", text(main, R.id.CTitle1Title1));
        ListView friends = page(main, 1, 4);
        // Sorted by letter header: Bob under B, then the two L names. The second L row has no
        // repeated header. The digit name comes last under "#".
        assertEquals(List.of("B Bob", "L 李四", "林一", "# 8号"), rows(friends));
        // Row 1 is li's, and it shows the note me stored on its own side, plus relation type 1 as
        // its label.
        assertEquals("大学室友", text(row(friends, 1), R.id.friendlist_note));
        assertEquals("朋友", text(row(friends, 1), R.id.friendlist_ftype));

        ListView requests = page(main, 0, 2);
        View ask = row(requests, 0);
        assertEquals(List.of("W 王五", "#"), rows(requests));
        // The request text embeds the Date stored by side, with no reformatting.
        assertEquals("于2024-05-02 09:30:00申请添加您为好友", text(ask, R.id.friendlist_note));
        assertEquals("并设定他同您的关系为：父母", text(ask, R.id.friendlist_ftype));
        // The accept button shows only on the requests page, which accept in
        // acceptRequestThenChangeRelation taps.
        assertEquals(View.VISIBLE, ask.findViewById(R.id.friendlist_accept).getVisibility());
    }

    @Test
    public void askToBeFriends() {
        UserInfoJActivity card = card(friendsTab("zhang.san@example.com"), li);
        card.findViewById(R.id.userinfo_fri_add).performClick();
        AddFriendActivity add = next(card, AddFriendActivity.class);
        assertEquals("您申请添加：李四为好友", text(add, R.id.addfriend_apply));
        add.findViewById(R.id.addfriend_social_layout).performClick();
        popup("同学");
        ((EditText) add.findViewById(R.id.addfriend_note)).setText("高中同学");
        // Ticking attention stores Attention 1 on the request row, as the assertion below checks.
        add.findViewById(R.id.addfriend_attention).performClick();
        add.findViewById(R.id.addfriend_invite).performClick();
        toast("申请好友成功");
        assertTrue(add.isFinishing());
        // The request is found by From, so it must be the only friends row from me. setUp seeds
        // none.
        Row ask = server.store.find("friends", "From", me.str("Id"));
        assertEquals(li.num("Id"), ask.num("To"));
        assertEquals("高中同学", ask.str("M"));
        assertEquals(1, ask.num("Attention"));

        logout();
        // Requests are read from the receiver's side: li sees me with the relation that me picked.
        ListView requests = page(friendsTab("li.si@example.com"), 0, 1);
        assertEquals(List.of("Z 张三"), rows(requests));
        assertEquals("并设定他同您的关系为：同学", text(row(requests, 0), R.id.friendlist_ftype));
    }

    @Test
    public void acceptRequestThenChangeRelation() {
        // Only a pending request from me to li exists, with me's note, so accepting it creates
        // li's side.
        side(me, li, 2, "高中同学", 0);
        MainActivity main = friendsTab("li.si@example.com");
        ListView requests = page(main, 0, 1);
        // Accepting reuses AddFriendActivity, with the button relabelled to pass the request.
        row(requests, 0).findViewById(R.id.friendlist_accept).performClick();
        AddFriendActivity pass = next(main, AddFriendActivity.class);
        assertEquals("通过申请", text(pass, R.id.addfriend_invite));
        assertEquals("张三是您的什么人呢？", text(pass, R.id.addfriend_description));
        pass.findViewById(R.id.addfriend_social_layout).performClick();
        popup("校友");
        pass.findViewById(R.id.addfriend_invite).performClick();
        toast("操作成功");
        assertTrue(pass.isFinishing());
        ListView friends = page(main, 1, 1);
        // The accepted request must leave the requests page, while the friends page gains the new
        // row.
        waitFor(() -> requests.getAdapter().getCount() == 0);
        assertEquals("校友", text(row(friends, 0), R.id.friendlist_ftype));

        row(friends, 0).findViewById(R.id.friendlist_modify).performClick();
        AddFriendActivity modi = next(main, AddFriendActivity.class);
        assertEquals("修改好友关系", text(modi, R.id.CTitle1Title1));
        // The modify screen opens pre-filled with the current relation label.
        assertEquals("校友", text(modi, R.id.addfriend_social));
        modi.findViewById(R.id.addfriend_company_layout).performClick();
        popup("合作伙伴");
        ((EditText) modi.findViewById(R.id.addfriend_note)).setText("生意伙伴");
        modi.findViewById(R.id.addfriend_invite).performClick();
        toast("操作成功");
        assertTrue(modi.isFinishing());
        back(main);
        // The list keeps the old label until back(main) resumes the main screen, so the new label
        // is awaited rather than asserted at once.
        waitFor(() -> "合作伙伴".equals(text(row(friends, 0), R.id.friendlist_ftype)));
        assertEquals("生意伙伴", text(row(friends, 0), R.id.friendlist_note));

        logout();
        ListView his = page(friendsTab("zhang.san@example.com"), 1, 1);
        assertEquals(List.of("L 李四"), rows(his));
        // li's edit changed only li's own side. me still sees the note from the original request.
        assertEquals("高中同学", text(row(his, 0), R.id.friendlist_note));
    }

    @Test
    public void userCardFollowUnfollowDelete() {
        // Profile fields set on li's row that the card then shows. The location reads as P.C.D,
        // and company and address get prefixes. The badge assertions below pin what Ononymous,
        // MtFlag and the date range make the card show.
        li.with("P", "四川").with("C", "成都").with("D", "武侯").with("S", "天天向上").with("Ononymous", 1)
                .with("Company", "节点科技").with("A", "天府大道1号").with("MtFlag", 1)
                .with("BDate", "2024-01-01 00:00:00").with("EDate", "2099-01-01 00:00:00");
        befriend(me, li, 1, "");
        MainActivity main = friendsTab("zhang.san@example.com");
        ListView friends = page(main, 1, 1);
        row(friends, 0).findViewById(R.id.friendlist_name).performClick();
        UserInfoJActivity card = next(main, UserInfoJActivity.class);
        View v = card.getWindow().getDecorView();
        // The card fills its views asynchronously. Waiting for both the name and the mobile badge
        // makes sure every field below has been set.
        waitFor(() -> "李四".equals(text(v, R.id.userinfo_name)) && v.findViewById(R.id.cert_mobile).isShown());
        assertEquals("用户详情", text(v, R.id.CTitle1Title1));
        assertEquals("四川.成都.武侯", text(v, R.id.userinfo_location));
        assertEquals("天天向上", text(v, R.id.userinfo_sign));
        assertEquals("公司：节点科技", text(v, R.id.userinfo_company));
        assertEquals("地址：天府大道1号", text(v, R.id.userinfo_address));
        assertEquals(View.GONE, v.findViewById(R.id.cert_idcard).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.title_vip).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.userinfo_ugrade).getVisibility());
        // For an existing friend, the add button is hidden. It reappears after delete.
        assertEquals(View.GONE, v.findViewById(R.id.userinfo_fri_add).getVisibility());

        v.findViewById(R.id.userinfo_fri_attention).performClick();
        toast("关注成功");
        assertEquals(View.GONE, v.findViewById(R.id.userinfo_fri_attention).getVisibility());
        // Following shows a mark on the friend's row in the main list, which must be redrawn
        // through row() to be seen.
        waitFor(() -> row(friends, 0).findViewById(R.id.friendlist_type).getVisibility() == View.VISIBLE);
        v.findViewById(R.id.userinfo_fri_unattention).performClick();
        toast("取消关注成功");
        assertEquals(View.GONE, v.findViewById(R.id.userinfo_fri_unattention).getVisibility());
        v.findViewById(R.id.userinfo_fri_delete).performClick();
        toast("删除成功");
        assertEquals(View.VISIBLE, v.findViewById(R.id.userinfo_fri_add).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.userinfo_fri_delete).getVisibility());
        // Delete removes both directed rows, so the table is left empty.
        assertTrue(server.store.table("friends").isEmpty());
        waitFor(() -> friends.getAdapter().getCount() == 0);
    }

    @Test
    public void findUsersByEachKind() {
        li.with("Mt", "13800000001").with("Q", "12345").with("CarCode", "88888");
        MainActivity main = friendsTab("zhang.san@example.com");
        // Keys line up with search types 0 to 5: email, part of the name, phone, Q, CarCode, Id.
        // Each is expected to find only li.
        String[] keys = {"li.si@example.com", "李", "13800000001", "12345", "88888", li.str("Id")};
        FriendResultListActivity result = null;
        for (int type = 0; type < keys.length; type++) {
            SearchFriendActivity s = search(main, type, keys[type]);
            assertEquals(FriendFragment.Items[type], text(s, R.id.CTitle1Title1));
            // result keeps the last one, from the Id search, for the card check below.
            result = found(s);
            assertEquals("符合条件用户", text(result, R.id.CTitle1Title1));
            assertEquals(List.of("李四"), rows(result.findViewById(R.id.listview)));
        }
        ListView list = result.findViewById(R.id.listview);
        list.performItemClick(row(list, 0), 0, 0);
        UserInfoJActivity card = next(result, UserInfoJActivity.class);
        waitFor(() -> "李四".equals(text(card, R.id.userinfo_name)));

        // An unknown Id gets an error toast instead of a result list.
        search(main, 5, "99999");
        toast("用户ID错误");
    }

    @Test
    public void smsInvitationWhenNobodyIsFound() {
        SearchFriendActivity none = search(friendsTab("zhang.san@example.com"), 1, "赵六");
        // An empty name search shows a question dialog. Confirming it opens the invite screen.
        confirm();
        InviteFriendActivity invite = next(none, InviteFriendActivity.class);
        EditText name = invite.findViewById(R.id.invite_name), phone = invite.findViewById(R.id.invite_phone);
        EditText content = invite.findViewById(R.id.invite_content);
        assertEquals("邀请", text(invite, R.id.CTitle1Title1));
        assertTrue(content.getText().toString().startsWith("我感觉“节点”App还不错"));
        invite.findViewById(R.id.invite_btn).performClick();
        toast("请输入名字");
        // Entering the name puts it in front of the invitation text, as the next check shows.
        name.setText("赵六");
        String body = content.getText().toString();
        assertTrue(body.startsWith("赵六,我感觉“节点”App还不错"));
        invite.findViewById(R.id.invite_btn).performClick();
        toast("请输入电话号码");
        phone.setText("13900000002");
        // Checks run in this order: name, phone, content. Each send stops at the first empty
        // field, so clearing content only shows the content error once the other two are filled.
        content.setText("");
        invite.findViewById(R.id.invite_btn).performClick();
        toast("请输入邀请内容");
        content.setText(body);
        invite.findViewById(R.id.invite_btn).performClick();
        // The final send hands the text to the SMS app through the started intent, not through the
        // backend.
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("13900000002", sms.getStringExtra("address"));
        assertEquals(body, sms.getStringExtra("sms_body"));
    }

    @Test
    public void fullProfileTabsLikeAndComment() {
        // me's certified phone lets the comment below be sent without a certification prompt
        // (compare profileLikeAndCommentRules).
        me.with("MtFlag", 1);
        // PayTask "0,1" is expected to show as two category labels, and Industry "0" as one
        // industry label.
        li.with("Ononymous", 1).with("Company", "节点科技").with("Mt", "13800000001").with("PayTask", "0,1").with("Industry", "0");
        befriend(me, li, 1, "");
        posts(li, 11);
        // Pt 2 is a like on a user profile, P is the profile's owner, and Ai and An name who liked
        // it. The summary line therefore starts with one liker.
        server.store.insert("praises", new Row().with("Pt", 2).with("P", li.num("Id")).with("Ai", bob.str("Id")).with("An", "Bob"));
        seek(li, bob, "加油");
        UserInfoActivity info = profile(friendsTab("zhang.san@example.com"));
        assertEquals("李四", text(info, R.id.userinfo_name));
        // li has no signature, so a fixed placeholder text is shown instead.
        assertEquals("此用户未填写个性签名，想来他（她）的个性应该有“懒”存在……", text(info, R.id.userinfo_sign));
        View data = tab(info, UserDataFragment.class);
        assertEquals("公司：节点科技", text(data, R.id.userinfo_company));
        assertEquals("手机号：13800000001", text(data, R.id.userinfo_mt));
        assertEquals("关注信息类别：跑腿,技术", text(data, R.id.userinfo_paytask));
        assertEquals("用户涉及行业：IT/互联网", text(data, R.id.userinfo_industry));
        assertEquals("Bob  等1人感觉很赞。", text(data, R.id.userinfo_like));
        LinearLayout comments = data.findViewById(R.id.userinfo_comment_layout);
        assertEquals("Bob : 加油", ((TextView) comments.getChildAt(0)).getText().toString());

        info.findViewById(R.id.userinfo_likebtn).performClick();
        toast("赞成功");
        // Liking appends me after the existing liker, and the count goes from 1 to 2.
        assertEquals("Bob、张三  等2人感觉很赞。", text(data, R.id.userinfo_like));
        info.findViewById(R.id.userinfo_commentbtn).performClick();
        comment(info, "你好");
        toast("评论成功");
        // The new comment is added after the seeded one, at child index 1.
        assertEquals("张三 : 你好", ((TextView) comments.getChildAt(1)).getText().toString());
        Row seek = server.store.find("seeks", "St", "你好");
        assertEquals(2, seek.num("Tp"));
        assertEquals(li.num("Id"), seek.num("Tid"));

        ((RadioButton) info.findViewById(R.id.userinfo_moment)).setChecked(true);
        View moments = tab(info, UserDynamicFragment.class);
        ListView mList = moments.findViewById(android.R.id.list);
        // The first load shows 10 of the 11 moments. The first pull adds the 11th. The second pull
        // finds nothing more and only shows a toast.
        waitFor(() -> mList.getCount() == 10);
        pullUp(moments);
        waitFor(() -> mList.getCount() == 11);
        pullUp(moments);
        toast("没有更多的动态了");

        ((RadioButton) info.findViewById(R.id.userinfo_task)).setChecked(true);
        View tasks = tab(info, UserTaskFragment.class);
        ListView tList = tasks.findViewById(android.R.id.list);
        waitFor(() -> tList.getCount() == 10);
        // Row 0 shows the gem reward of task 11, and row 1 the point reward, matching the rewards
        // set in posts.
        assertEquals("3（宝石）", text(row(tList, 0), R.id.taskitem_rmoney));
        assertEquals("5（积分）", text(row(tList, 1), R.id.taskitem_money));
        pullUp(tasks);
        waitFor(() -> tList.getCount() == 11);
        pullUp(tasks);
        toast("没有更多的任务了");
    }

    @Test
    public void friendRequestRefusals() {
        MainActivity main = friendsTab("zhang.san@example.com");
        UserInfoJActivity card = card(main, li);
        AddFriendActivity add = ask(card, null);
        toast("请至少选择一种关系类型");
        // Picking "无" in the blood relation picker still counts as no relation, so the same
        // refusal appears and the screen stays open.
        add.findViewById(R.id.addfriend_blood_layout).performClick();
        popup("无");
        add.findViewById(R.id.addfriend_invite).performClick();
        toast("请至少选择一种关系类型");
        assertFalse(add.isFinishing());
        ask(card, "朋友");
        toast("申请好友成功");
        // A second request while the first is still pending is refused with a waiting message, and
        // that screen finishes.
        add = ask(card, "网友");
        toast("已经添加好友，但好友申请还未通过，请等待。");
        assertTrue(add.isFinishing());
        // With both friendship rows present, the next request is refused as a duplicate.
        befriend(me, li, 1, "");
        ask(card, "朋友");
        toast("已经是您的好友，请不要重复添加");

        // The other side: a request settled meanwhile, a friendship ended meanwhile.
        side(wang, li, 1, "", 0);
        logout();
        main = friendsTab("li.si@example.com");
        // Both lists are read before the table is cleared, so their rows still offer accept and
        // modify for rows that no longer exist on the server.
        ListView requests = page(main, 0, 2), friends = page(main, 1, 1);
        server.store.table("friends").clear();
        // Row 0 is accepted without checking whose request it is. The table is empty now, so
        // either request is reported as expired.
        row(requests, 0).findViewById(R.id.friendlist_accept).performClick();
        AddFriendActivity pass = next(main, AddFriendActivity.class);
        pass.findViewById(R.id.addfriend_social_layout).performClick();
        popup("朋友");
        pass.findViewById(R.id.addfriend_invite).performClick();
        toast("申请已经失效");
        // The failed actions leave their screens open, unlike successful sends.
        assertFalse(pass.isFinishing());
        row(friends, 0).findViewById(R.id.friendlist_modify).performClick();
        AddFriendActivity modi = next(main, AddFriendActivity.class);
        modi.findViewById(R.id.addfriend_invite).performClick();
        toast("无好友关系");
        assertFalse(modi.isFinishing());
    }

    @Test
    public void profileLikeAndCommentRules() {
        befriend(me, li, 1, "");
        seek(li, bob, "加油");
        // A comment by li on me's own profile, used later as the target of me's reply.
        seek(me, li, "你好");
        MainActivity main = friendsTab("zhang.san@example.com");

        // Neither a friend nor a colleague: no like, no comment.
        UserInfoActivity other = detail(card(main, wang));
        waitFor(() -> other.userInfo != null);
        other.findViewById(R.id.userinfo_likebtn).performClick();
        toast("只有该用户的好友及同事才有权点赞或评论");
        other.findViewById(R.id.userinfo_commentbtn).performClick();
        toast("只有该用户的好友及同事才有权点赞或评论");
        // For a user who is neither friend nor colleague, the comment bar stays hidden, and the
        // buttons only show the refusal.
        assertEquals(View.GONE, other.findViewById(R.id.common_bottom_bar).getVisibility());

        // A friend's profile: only its owner replies to others' comments; commenting needs a certified phone.
        UserInfoActivity info = profile(main);
        ((LinearLayout) tab(info, UserDataFragment.class).findViewById(R.id.userinfo_comment_layout)).getChildAt(0).performClick();
        toast("只有当前用户才能够回复");
        info.findViewById(R.id.userinfo_commentbtn).performClick();
        comment(info, "");
        toast("请输入评论内容");
        info.findViewById(R.id.userinfo_commentbtn).performClick();
        comment(info, "在吗");
        // me has no certified phone yet, so sending asks a question. Confirming leads to
        // UserCertActivity, and no third seek is stored.
        confirm();
        assertEquals(2, server.store.table("seeks").size());
        assertEquals(UserCertActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        info.findViewById(R.id.userinfo_likebtn).performClick();
        toast("赞成功");
        info.findViewById(R.id.userinfo_likebtn).performClick();
        toast("取消赞成功");
        // Liking and then unliking leaves no likers, so the like line is hidden.
        assertEquals(View.GONE, tab(info, UserDataFragment.class).findViewById(R.id.userinfo_like).getVisibility());

        // My own profile (settings tab): no comment of my own, but a reply to a comment on it.
        me.with("MtFlag", 1);
        // The settings tab button. setting_text11 on that tab opens me's own card.
        main.findViewById(R.id.cbimageView4).performClick();
        waitFor(() -> main.findViewById(R.id.setting_text11) != null);
        main.findViewById(R.id.setting_text11).performClick();
        UserInfoActivity own = detail(next(main, UserInfoJActivity.class));
        waitFor(() -> own.userInfo != null);
        own.findViewById(R.id.userinfo_commentbtn).performClick();
        toast("无法对自己评论");
        LinearLayout mine = tab(own, UserDataFragment.class).findViewById(R.id.userinfo_comment_layout);
        // Tapping a comment on one's own profile turns the bar into a reply to that comment's
        // author, as the hint shows.
        mine.getChildAt(0).performClick();
        assertEquals("回复李四:", ((EditText) own.findViewById(R.id.comment_text_tv)).getHint().toString());
        comment(own, "谢谢");
        toast("评论成功");
        Row reply = server.store.find("seeks", "St", "谢谢");
        // A reply is stored on the profile it was made on (Tid), with the replied-to author in
        // Fid.
        assertEquals(me.num("Id"), reply.num("Tid"));
        assertEquals(li.num("Id"), reply.num("Fid"));
        assertEquals("张三  回复  李四 : 谢谢", ((TextView) mine.getChildAt(1)).getText().toString());
    }

    @Test
    public void commentsOnFriendRowAndProfileTabs() {
        me.with("MtFlag", 1);
        befriend(me, li, 1, "");
        posts(li, 1);
        MainActivity main = friendsTab("zhang.san@example.com");
        ListView friends = page(main, 1, 1);
        // Liking from a friend row is refused. Commenting from a row opens the comment bar on the
        // main screen.
        row(friends, 0).findViewById(R.id.friendlist_like).performClick();
        toast("请到用户资料页面点赞");
        row(friends, 0).findViewById(R.id.friendlist_comment).performClick();
        assertEquals("评论不能删除，请勿恶意评论", ((EditText) main.findViewById(R.id.comment_text_tv)).getHint().toString());
        // A text of only spaces is rejected like an empty one.
        comment(main, "  ");
        toast("请输入评论内容");
        comment(main, "好久不见");
        toast("评论成功");
        Row seek = server.store.find("seeks", "St", "好久不见");
        assertEquals(2, seek.num("Tp"));
        assertEquals(li.num("Id"), seek.num("Tid"));

        // A comment on a row of the moments or tasks tab goes to that moment or task.
        UserInfoActivity info = profile(main);
        String[] tables = {"moments", "tasks"};
        // tp doubles as the expected Tp code (0 for a moment, 1 for a task) and as the index into
        // tables.
        for (int tp = 0; tp < 2; tp++) {
            ((RadioButton) info.findViewById(tp == 0 ? R.id.userinfo_moment : R.id.userinfo_task)).setChecked(true);
            ListView list = tab(info, tp == 0 ? UserDynamicFragment.class : UserTaskFragment.class).findViewById(android.R.id.list);
            waitFor(() -> list.getCount() == 1);
            row(list, 0).findViewById(R.id.comment_area).performClick();
            comment(info, "评论" + tp);
            // The row's comment counter goes from none to "1" once the server has taken the
            // comment.
            waitFor(() -> "1".equals(text(row(list, 0), R.id.CUserCount2)));
            Row c = server.store.find("seeks", "St", "评论" + tp);
            assertEquals(tp, c.num("Tp"));
            // Each table has a single row from posts(li, 1), so its Id is the target the comment
            // must store.
            assertEquals(server.store.table(tables[tp]).get(0).num("Id"), c.num("Tid"));
        }
    }

    @Test
    public void failedProfileRequests() throws Exception {
        befriend(me, li, 1, "");
        MainActivity main = friendsTab("zhang.san@example.com");
        // The friend's card is opened while the server still answers normally, so only the
        // requests overridden below fail.
        row(page(main, 1, 1), 0).findViewById(R.id.friendlist_avatar).performClick();
        UserInfoJActivity card = next(main, UserInfoJActivity.class);
        // The server then fails the profile's data and task requests (an error object on an array endpoint).
        server.on("JsonUserInfo", f -> new JSONObject().put("RetStr", 2));
        server.on("JsonTaskList", f -> new JSONObject().put("RetStr", 2));
        UserInfoActivity info = detail(card);
        // The profile shows a progress dialog while it loads. Its closing marks that both failed
        // replies have been handled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("李四", text(info, R.id.userinfo_name));
        info.findViewById(R.id.userinfo_likebtn).performClick();
        // Although li is a friend, the failed load leaves the profile without the data the like
        // check needs, so the like is refused as for a stranger.
        toast("只有该用户的好友及同事才有权点赞或评论");
    }
}
