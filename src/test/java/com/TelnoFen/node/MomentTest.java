package com.TelnoFen.node;

import static com.TelnoFen.node.Harness.text;
import static com.TelnoFen.node.Harness.back;
import static com.TelnoFen.node.Harness.clickDialog;
import static com.TelnoFen.node.Harness.next;
import static com.TelnoFen.node.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.TelnoFen.node.bean.Moments;
import com.TelnoFen.node.server.BackendServer;
import com.TelnoFen.node.server.Row;
import com.TelnoFen.node.server.Store;
import com.TelnoFen.node.ui.activity.AddressDetailActivity;
import com.TelnoFen.node.ui.activity.AlbumFolderActivity;
import com.TelnoFen.node.ui.activity.AlbumListActivity;
import com.TelnoFen.node.ui.activity.ImagePagerActivity;
import com.TelnoFen.node.ui.activity.MainActivity;
import com.TelnoFen.node.ui.activity.MapViewActivity;
import com.TelnoFen.node.ui.activity.MyDynamicActivity;
import com.TelnoFen.node.ui.activity.PrewViewActivity;
import com.TelnoFen.node.ui.activity.SendActivity;
import com.TelnoFen.node.ui.activity.TaskInfoActivity;
import com.TelnoFen.node.ui.activity.UserCertActivity;
import com.TelnoFen.node.util.Bimp;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.UmengShare;
import com.umeng.socialize.media.ShareContent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Robolectric runner supplies the shadows and the main looper that every waitFor call idles.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentTest {

    BackendServer server;
    /** The picture library album() fills. */
    static Harness.Media media;

    /**
     * Bimp's fields are static and outlive a test in the same JVM, so they are reset before the
     * activities of this test read them.
     */
    @Before
    public void setUp() throws Exception {
        // A fresh process: no pictures picked yet (compose screens of other runs stay open).
        Bimp.tempSelectBitmap = new ArrayList<>();
        Bimp.max = 0;
        // Harness.start also fixes the device's GPS position at 30.6598, 104.0633, which compose()
        // waits for and several assertions read back as the address text.
        server = Harness.start();
    }

    @After
    public void tearDown() {
        // Stopping frees the port from the NetAddress string, so the next test's setUp can start
        // its own server on it.
        server.stop();
        // Cleared after the test as well as before it, so a test that fails midway leaves no picks
        // behind for the next one.
        Bimp.tempSelectBitmap = new ArrayList<>();
        Bimp.max = 0;
    }

    /** A moment as InputDynamic stores it, near the device (see: 0 self .. 3 everyone). */
    private Row moment(Row author, String text, int see) {
        // X and Y sit within a few hundredths of a degree of the device's fix, so the moment
        // counts as nearby. P 0 marks a moment without a task;
        // placeOpensTheMapAndShareFillsTheShareContents sets P to a task id for task progress. The
        // stored row is returned, and callers chain with(...) on it to change a moment after
        // insertion, for example to move one far away.
        return server.store.insert("moments", new Row().with("P", 0).with("Uid", author.str("Id")).with("Na", author.str("Email"))
                .with("Te", text).with("Cs", "0").with("Ads", "").with("X", 30.66).with("Y", 104.06).with("Se", see)
                .with("Ui", "").with("C", 0).with("Date", Store.now()));
    }

    /** The texts of the moments a list shows, top first. */
    private static List<String> feed(ListView list) {
        // Header views are skipped, so index 0 of the answer is the top moment;
        // feedOffersToReloadAfterAnError shows the list can carry one header while it is empty.
        List<String> texts = new ArrayList<>();
        // Each adapter item is cast to Moments and its content is taken, so the answer is exactly
        // the text order the adapter holds, including rows not yet laid out.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) texts.add(((Moments) list.getItemAtPosition(i)).content);
        return texts;
    }

    /** The row or cell view of a list or grid position, scrolled onto the screen. */
    private static View row(AdapterView<?> view, int position) {
        // setSelection only requests the scroll, so the looper must run until layout has the
        // position among the visible rows.
        view.setSelection(position);
        waitFor(() -> position >= view.getFirstVisiblePosition() && position <= view.getLastVisiblePosition());
        // Only visible rows are child views, so the child index is offset by the first visible
        // position: with position 11 and the first visible position at 8, this returns child 3.
        return view.getChildAt(position - view.getFirstVisiblePosition());
    }

    /** Pulls the list down at its top (dy > 0) or up at its end (dy < 0). */
    private static void pull(ListView list, int dy) {
        // The gesture starts at the edge being pulled: the first row for a pull down, the last row
        // for a pull up.
        row(list, dy > 0 ? 0 : list.getCount() - 1);
        // Touches go to the view that holds the list, not to the list itself.
        View view = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // The finger goes down, moves a tenth of dy, then all of dy and lifts there. For dy = -300
        // and the 200 offset below, the y values are 300, 270, 0 and 0; for dy = 300 they are 300,
        // 330, 600 and 600.
        int[] ys = {100, 100 + dy / 10, 100 + dy, 100 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The events are 50 ms apart at x = 50, with one shared down time, so they form a single
        // gesture.
        for (int i = 0; i < 4; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i] + 200, 0));
        // A condition that is already true makes waitFor idle the main looper exactly once,
        // running whatever the gesture posted; the helpers below use the same call.
        waitFor(() -> true);
    }

    /** Taps the entry of the popup shown last. */
    private static void popup(int index) {
        // Entries are picked by their child index in cm_popu_layout, so index 0 is the first entry
        // the popup lists.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) pop.getContentView().findViewById(R.id.cm_popu_layout)).getChildAt(index).performClick();
        waitFor(() -> true);
    }

    /** The message of the dialog on screen, or null. */
    private static String dialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // The answer is null both when no dialog was ever shown and when the last one has been
        // dismissed, so tests can also wait for a dialog to appear.
        return d == null || !d.isShowing() ? null : text(d.getWindow().getDecorView(), android.R.id.message);
    }

    private static boolean toast(String text) {
        // Only the latest toast counts, and it stays the latest until another one is shown or
        // ShadowToast is reset.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** A small picture file the run writes itself. */
    private static File png(File file, int color) throws Exception {
        // The parent folders are made first because the camera output path and DCIM/Camera may not
        // exist yet on the test's external storage.
        file.getParentFile().mkdirs();
        // The picture is a 40 by 30 bitmap of one colour, saved as PNG; tests later compare these
        // bytes with what the server hands back.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Colour pictures in the camera folder of the device's album. */
    private static File[] album(int... colors) throws Exception {
        // Files are named p0, p1 and so on, so a second call overwrites the first call's pictures
        // instead of adding to them.
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File[] files = new File[colors.length];
        for (int i = 0; i < colors.length; i++) files[i] = png(new File(dcim, "p" + i + ".png"), colors[i]);
        // Each call registers a new library and replaces the static media, so rows are numbered
        // 1..n in the order of the colours given.
        media = Harness.media();
        for (File file : files) media.add(file.getPath());
        // The storage is marked mounted so the app's storage check passes; composeChecksItsInput
        // switches it off and on again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return files;
    }

    /** Opens the album from the compose screen's picture grid and waits for its pictures. */
    private static AlbumListActivity openAlbum(SendActivity send) {
        GridView grid = send.findViewById(R.id.noScrollgridview);
        // The grid's last cell is the add cell; tapping it opens a popup whose entry 1 leads to
        // the album and entry 0 to the camera.
        tapItem(grid, grid.getCount() - 1);
        popup(1);
        // The folder screen starts the picture list on its own, so the list is taken from the
        // folder screen's started activities without a tap.
        AlbumFolderActivity folder = next(send, AlbumFolderActivity.class);
        AlbumListActivity album = next(folder, AlbumListActivity.class);
        GridView pictures = album.findViewById(R.id.gridview);
        waitFor(() -> {
            // The looper's clock is moved 200 ms each round so that loading scheduled for later
            // runs, and the loop waits until the grid holds every library row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return pictures.getCount() == media.size();
        });
        return album;
    }

    /** Ticks a picture in the album grid. */
    private static void pick(AlbumListActivity album, int position) {
        // The tick is a click on the image inside the cell, not an item click on the grid.
        row(album.findViewById(R.id.gridview), position).findViewById(R.id.albumlist_image).performClick();
    }

    /** Taps the item at a position of a list or grid shown on screen. */
    private static void tapItem(AdapterView<?> view, int position) {
        // The real visible child is passed in, so the item listener gets the view it would get
        // from a finger.
        view.performItemClick(row(view, position), position, view.getItemIdAtPosition(position));
        waitFor(() -> true);
    }

    /** Presses a view for as long as a long press takes, with a real finger (down, wait, up). */
    private static void longPress(View view) {
        long t = SystemClock.uptimeMillis();
        // The press lands 2 pixels inside the right edge, at half the height.
        float x = view.getWidth() - 2, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The clock is moved past the long-press timeout plus the tap timeout plus 100 ms while
        // the finger is down, so the long-press callback fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100));
        // The up event takes the uptime after idleFor has moved the clock, so it arrives after the
        // long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
    }

    /** Puts a picture on the stand-in as the app's upload does and answers its path. */
    private static String upload(File file) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.UploadUrl).openConnection();
        c.setDoOutput(true);
        // The multipart body is written by hand with the boundary B: one part named file, the raw
        // PNG bytes, then the closing boundary.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        try (OutputStream out = c.getOutputStream()) {
            out.write("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            out.write(Files.readAllBytes(file.toPath()));
            out.write("\r\n--B--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The server answers JSON whose result field is the stored path;
            // pictureViewersOpenAtTheTappedPicture joins two such paths with a comma into a
            // moment's Ui field.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("result");
        }
    }

    /** My moments, from the Settings tab's row once the user's grade has loaded. */
    private static MyDynamicActivity openMine(MainActivity main) {
        // cbimageView4 switches to the Settings tab; its rows may not exist until the user's grade
        // has loaded.
        main.findViewById(R.id.cbimageView4).performClick();
        // The row is clicked again on every round until a start is queued. peek leaves the intent
        // in place, so next() can still take it.
        waitFor(() -> {
            View row = main.findViewById(R.id.setting_text8);
            if (row != null) row.performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        return next(main, MyDynamicActivity.class);
    }

    /** The comment rows under the moment at a list position. */
    private static ViewGroup comments(ListView list, int position) {
        // row() scrolls the moment into view first, because off-screen rows have no child view to
        // search.
        return row(list, position).findViewById(R.id.comments_container);
    }

    private static String line(ViewGroup rows, int i) {
        // Each comment line is assumed to be a TextView child of the container.
        return ((TextView) rows.getChildAt(i)).getText().toString();
    }

    /** Types into the comment bar and sends. */
    private static void comment(Activity a, String text) {
        // The bar only shows after a moment's comment area or a comment line was tapped, so
        // sending without opening it fails here instead of silently.
        assertEquals(View.VISIBLE, a.findViewById(R.id.common_bottom_bar).getVisibility());
        ((EditText) a.findViewById(R.id.comment_text_tv)).setText(text);
        a.findViewById(R.id.common_send_btn).performClick();
        waitFor(() -> true);
    }

    /** The compose screen opened from the feed's head bar, once it knows its place. */
    private static SendActivity compose(MainActivity main) {
        // title_send is the feed's head-bar button that opens the compose screen.
        main.findViewById(R.id.title_send).performClick();
        SendActivity send = next(main, SendActivity.class);
        // The address starts as other text and only gets the prefix written before the latitude
        // once the location is known; see the full text asserted in
        // postMomentWithPicturesPlaceAndTask.
        waitFor(() -> text(send, R.id.send_address).startsWith("北纬"));
        return send;
    }

    @Test
    public void feedFiltersByRangeAndPagesBothWays() {
        // Four accounts cover each visibility level: the user, a friend, a colleague with the same
        // company, and a stranger with no link.
        Row me = Harness.account(server, "feed@example.com", "secret1", "陈一");
        Row friend = Harness.account(server, "friend@example.com", "secret1", "好友二");
        Row colleague = Harness.account(server, "colleague@example.com", "secret1", "同事三");
        Row stranger = Harness.account(server, "stranger@example.com", "secret1", "路人四");
        // A friends row with State 1 links the user to the friend, which is what lets the friend's
        // friends-only moment through.
        server.store.insert("friends", new Row().with("From", me.num("Id")).with("To", friend.num("Id")).with("State", 1));
        // The company is changed on the stored rows after insertion; matching values make the
        // colleague's moment with see value 2 visible.
        me.put("Company", "示例公司");
        colleague.put("Company", "示例公司");
        moment(me, "我的动态", 0);
        moment(friend, "好友的动态", 1);
        moment(friend, "好友自己可见", 0);
        moment(colleague, "同事的动态", 2);
        // Of the fourteen moments only the friend's self-only one stays hidden. Newest first, the
        // first page of 10 holds the nine nearby ones and then this far one at index 9.
        moment(stranger, "远处的公开动态", 3).with("X", 39.90).with("Y", 116.40);
        for (int i = 1; i <= 9; i++) moment(stranger, "附近" + i, 3);

        MainActivity main = Harness.login("feed@example.com", "secret1");
        ListView list = main.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 10);
        assertEquals("附近9", feed(list).get(0));
        assertEquals("远处的公开动态", feed(list).get(9));
        // A pull up loads the next page, with the three oldest visible moments in reverse order of
        // insertion.
        pull(list, -300);
        waitFor(() -> list.getCount() == 13);
        assertEquals(Arrays.asList("同事的动态", "好友的动态", "我的动态"), feed(list).subList(10, 13));
        // Index 11 is the friend's moment; it shows the friend's real name and visibility label,
        // and no delete button because it is not the user's own.
        View friends = row(list, 11);
        assertEquals("好友二", text(friends, R.id.CUserName));
        assertEquals("好友可见", text(friends, R.id.griditem_see));
        assertEquals(View.GONE, friends.findViewById(R.id.griditem_delete).getVisibility());
        // The third pull finds nothing and only shows a toast.
        pull(list, -300);
        waitFor(() -> toast("已经没有更多动态了"));

        // Two newer moments are stored after the list has loaded, so only a pull down can bring
        // them in.
        moment(stranger, "新动态1", 3);
        moment(stranger, "新动态2", 3);
        // A pull down puts the new ones on top: 13 plus 2 gives 15.
        pull(list, 300);
        waitFor(() -> list.getCount() == 15);
        assertEquals(Arrays.asList("新动态2", "新动态1", "附近9"), feed(list).subList(0, 3));
        // A second pull down finds nothing new and shows a toast instead.
        pull(list, 300);
        waitFor(() -> toast("暂时没有最新动态"));

        // Popup entries 0, 1 and 2 each narrow the feed to exactly one moment: the user's own, the
        // friend's and the colleague's.
        String[][] ranges = {{"我的动态"}, {"好友的动态"}, {"同事的动态"}};
        for (int range = 0; range < 3; range++) {
            main.findViewById(R.id.CTitle1Menu1).performClick();
            popup(range);
            List<String> expected = Arrays.asList(ranges[range]);
            waitFor(() -> feed(list).equals(expected));
        }
        main.findViewById(R.id.CTitle1Menu1).performClick();
        // Entry 3 limits the feed to nearby moments: eleven nearby public moments fill a first
        // page of 10 with the newest on top, and the far moment drops out.
        popup(3);
        waitFor(() -> feed(list).size() == 10 && feed(list).get(0).equals("新动态2"));
        assertTrue(!feed(list).contains("远处的公开动态"));
    }

    @Test
    public void feedOffersToReloadAfterAnError() throws Exception {
        Row me = Harness.account(server, "reload@example.com", "secret1", "周一");
        MainActivity main = Harness.login("reload@example.com", "secret1");
        ListView list = main.findViewById(android.R.id.list);
        // With no moments the feed shows a toast and one header view for the empty state.
        waitFor(() -> toast("没有合适的动态"));
        assertEquals(1, list.getHeaderViewsCount());

        // The account is gone from the server: the feed answers an error.
        server.store.table("users").remove(me);
        main.findViewById(R.id.CTitle1Menu1).performClick();
        // Entry 4 of the head-bar popup loads the feed again, which now meets the error.
        popup(4);
        waitFor(() -> "加载失败，是否重新加载？".equals(dialog()));
        // The account comes back and a moment is added before the retry is confirmed, so the
        // retry's answer shows it.
        server.store.table("users").add(me);
        moment(me, "重新加载出来的动态", 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> feed(list).equals(Arrays.asList("重新加载出来的动态")));
        // The header is gone once the feed has a moment.
        assertEquals(0, list.getHeaderViewsCount());
    }

    @Test
    public void postMomentWithPicturesPlaceAndTask() throws Exception {
        Row me = Harness.account(server, "post@example.com", "secret1", "林五");
        // Type 0 task owned by the user, the one entry the task popup will offer later.
        Row task = server.store.insert("tasks", new Row().with("Uid", me.str("Id")).with("Title", "整理仓库").with("Type", 0));
        // Red, green and blue become library rows 1, 2 and 3.
        File[] files = album(Color.RED, Color.GREEN, Color.BLUE);

        MainActivity main = Harness.login("post@example.com", "secret1");
        waitFor(() -> toast("没有合适的动态"));
        SendActivity send = compose(main);
        assertEquals("北纬30.6598，东经104.0633", text(send, R.id.send_address));
        GridView grid = send.findViewById(R.id.noScrollgridview);

        // Three pictures picked in the album, the first dropped again in its preview.
        AlbumListActivity album = openAlbum(send);
        // The album screen must have closed the cursor its picture query returned.
        assertTrue(media.last.isClosed());
        // Three ticks move the counter to 3 of a maximum of 9.
        for (int i = 0; i < 3; i++) pick(album, i);
        assertEquals("完成(3/9)", text(album, R.id.albumlist_ok));
        album.findViewById(R.id.albumlist_preview).performClick();
        PrewViewActivity preview = next(album, PrewViewActivity.class);
        // In the preview this button drops the picture shown, which is the first one, so the
        // counter goes to 2.
        preview.findViewById(R.id.CTitle1Menu1).performClick();
        assertEquals("完成(2/9)", text(preview, R.id.albumlist_ok));
        preview.findViewById(R.id.albumlist_ok).performClick();
        // The preview's result is handed back to the album by hand, and the album's counter must
        // agree with it.
        back(album, preview);
        assertEquals("完成(2/9)", text(album, R.id.albumlist_ok));
        album.findViewById(R.id.albumlist_ok).performClick();
        // Two picked pictures plus the add cell make 3 cells.
        waitFor(() -> grid.getCount() == 3);

        // A photo from the camera: the run writes the file the app asked the camera for.
        tapItem(grid, 2);
        popup(0);
        Intent camera = shadowOf(send).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // media.path handles both kinds of output Uri: a file Uri gives its path and a content Uri
        // its library row. The yellow PNG is written there as a camera would.
        File photo = png(new File(media.path(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), Color.YELLOW);
        // The camera answers RESULT_OK with no data, so the app has to read the picture from the
        // output it chose.
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        // The photo makes 3 pictures plus the add cell, 4 cells.
        waitFor(() -> grid.getCount() == 4);

        // The place, the task and who may see it.
        send.findViewById(R.id.send_address_layout).performClick();
        AddressDetailActivity place = next(send, AddressDetailActivity.class);
        // Choosing row 1 of the place list must leave the address text unchanged after the result
        // returns.
        tapItem(place.findViewById(R.id.notelocation_list), 1);
        back(send, place);
        assertEquals("北纬30.6598，东经104.0633", text(send, R.id.send_address));
        send.findViewById(R.id.send_task_layout).performClick();
        popup(0);
        assertEquals("整理仓库", text(send, R.id.send_task));
        send.findViewById(R.id.send_visible_layout).performClick();
        // Entry 1 of the visibility popup is friends only, which the server stores as Se "1".
        popup(1);
        assertEquals("好友可见", text(send, R.id.send_visible));
        ((EditText) send.findViewById(R.id.send_content)).setText("仓库整理好了");
        send.findViewById(R.id.CTitle1Menu1).performClick();
        // Sending finishes the compose screen; its result is handed to the home screen, which then
        // reloads the feed.
        back(main, send);

        ListView list = main.findViewById(android.R.id.list);
        waitFor(() -> feed(list).equals(Arrays.asList("仓库整理好了")));
        Row row = server.store.find("moments", "Te", "仓库整理好了");
        // The chosen task's id is stored in P, while moment() leaves P at 0.
        assertEquals(task.str("Id"), row.str("P"));
        assertEquals("1", row.str("Se"));
        assertEquals("1", row.str("Cs"));
        assertEquals("北纬30.6598，东经104.0633", row.str("Ads"));
        Moments posted = (Moments) list.getItemAtPosition(list.getHeaderViewsCount());
        // The moment's grid shows the three uploaded pictures, with no add cell.
        assertEquals(3, ((GridView) row(list, 0).findViewById(R.id.gridview)).getCount());
        // Upload order follows the grid: the green and blue album pictures and then the camera
        // photo; red was dropped in the preview.
        File[] sent = {files[1], files[2], photo};
        for (int i = 0; i < 3; i++) {
            try (InputStream in = new URL(Constants.AppHost + posted.imageUrls.get(i)).openStream()) {
                // Each picture is fetched from the app host and compared byte for byte with the
                // file that was sent.
                assertTrue(Arrays.equals(Files.readAllBytes(sent[i].toPath()), in.readAllBytes()));
            }
        }
    }

    @Test
    public void composeChecksItsInput() throws Exception {
        Harness.account(server, "check@example.com", "secret1", "吴六");
        // Ten library pictures of colour 0, one more than the album allows.
        File[] files = album(new int[10]);
        MainActivity main = Harness.login("check@example.com", "secret1");
        waitFor(() -> toast("没有合适的动态"));
        SendActivity send = compose(main);
        // Sending with no text is refused with a toast before anything else is checked.
        send.findViewById(R.id.CTitle1Menu1).performClick();
        assertTrue(toast("请输入内容"));

        // With storage marked removed, the camera entry only shows a toast and starts nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        GridView grid = send.findViewById(R.id.noScrollgridview);
        tapItem(grid, 0);
        popup(0);
        assertTrue(toast("请确认已经插入SD卡"));
        assertNull(shadowOf(send).getNextStartedActivity());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        AlbumListActivity album = openAlbum(send);
        // Confirming the album with no picture ticked is refused with a toast.
        album.findViewById(R.id.albumlist_ok).performClick();
        assertTrue(toast("请选择相片"));
        // The tenth tick is refused with a toast and the counter stays at 9 of 9.
        for (int i = 0; i < 10; i++) pick(album, i);
        assertTrue(toast("最多选择9张图片"));
        assertEquals("完成(9/9)", text(album, R.id.albumlist_ok));
        album.findViewById(R.id.albumlist_ok).performClick();
        // Nine pictures fill the grid with 9 cells, so no add cell is shown once the maximum is
        // reached.
        waitFor(() -> grid.getCount() == 9);

        // A picked picture whose file is gone by the time of sending: nothing is posted.
        assertTrue(files[0].delete());
        ((EditText) send.findViewById(R.id.send_content)).setText("九张图");
        send.findViewById(R.id.CTitle1Menu1).performClick();
        waitFor(() -> toast("上传失败"));
        assertTrue(server.store.table("moments").isEmpty());

        // The upload answers without a picture path: nothing is posted either.
        png(files[0], Color.RED);
        server.on("UploadPicture", f -> new JSONObject());
        // toast() only checks the latest toast, and the earlier failure text would match at once
        // without this reset.
        ShadowToast.reset();
        send.findViewById(R.id.CTitle1Menu1).performClick();
        waitFor(() -> toast("上传失败"));
        // The override is handed null so that this time the upload gets through and the post
        // itself fails, as the different toast below requires.
        server.on("UploadPicture", null);

        // The server fails the post itself.
        server.on("InputDynamic", f -> { throw new IllegalStateException("down"); });
        send.findViewById(R.id.CTitle1Menu1).performClick();
        waitFor(() -> toast("发送失败"));
        // The compose screen stays open after the failure, keeping what was typed.
        assertTrue(!send.isFinishing());
    }

    @Test
    public void lockedComposeSendsTheCallersVisibility() {
        Harness.account(server, "lock@example.com", "secret1", "蒋十");
        MainActivity main = Harness.login("lock@example.com", "secret1");
        // The compose screen is started directly with extras se 1 and lock 1, bypassing the feed's
        // head-bar button.
        SendActivity send = (SendActivity) Harness.start(new Intent(main, SendActivity.class).putExtra("se", 1).putExtra("lock", 1));
        // The visibility label already reads friends only without any popup choice.
        assertEquals("好友可见", text(send, R.id.send_visible));
        ((EditText) send.findViewById(R.id.send_content)).setText("只给好友看");
        send.findViewById(R.id.CTitle1Menu1).performClick();
        waitFor(send::isFinishing);
        // The stored Se comes from the extra: "1".
        assertEquals("1", server.store.find("moments", "Te", "只给好友看").str("Se"));
    }

    @Test
    public void myMomentsPageAndDelete() {
        Row me = Harness.account(server, "mine@example.com", "secret1", "郑七");
        Row other = Harness.account(server, "other@example.com", "secret1", "王八");
        // Eleven moments with see values cycling 1, 2, 3, 0; my moments lists all of them whatever
        // their level, and never the other account's moment.
        for (int i = 1; i <= 11; i++) moment(me, "我的第" + i + "条", i % 4);
        moment(other, "别人的动态", 3);
        MainActivity main = Harness.login("mine@example.com", "secret1");
        MyDynamicActivity mine = openMine(main);
        ListView list = mine.findViewById(R.id.listview);
        // The first page holds 10, newest on top; a pull up adds the oldest one.
        waitFor(() -> list.getCount() == 10);
        assertEquals("我的第11条", feed(list).get(0));
        pull(list, -300);
        waitFor(() -> list.getCount() == 11);
        assertEquals("我的第1条", feed(list).get(10));
        pull(list, -300);
        waitFor(() -> toast("没有更多的动态了"));

        // The delete button sits on each of the user's own rows and asks for confirmation in a
        // dialog first.
        row(list, 0).findViewById(R.id.griditem_delete).performClick();
        assertEquals("您选择了删除此信息，是否确认？", dialog());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // After confirming, the list drops to 10 and the row leaves the store.
        waitFor(() -> list.getCount() == 10);
        assertEquals("我的第10条", feed(list).get(0));
        assertNull(server.store.find("moments", "Te", "我的第11条"));
    }

    @Test
    public void likeCommentReplyAndDelete() {
        // MtFlag 1 on the user is what lets comments through; commentsRefusedByTheServerSayWhy
        // starts without it.
        Row me = Harness.account(server, "like@example.com", "secret1", "钱八").with("MtFlag", 1);
        Row author = Harness.account(server, "author@example.com", "secret1", "孙九");
        Row theirs = moment(author, "今天天气很好", 3);
        // An existing comment by the author on their own moment, with Fid 0; tapping it later sets
        // up a reply to the author.
        server.store.insert("seeks", new Row().with("Tp", 0).with("Tid", theirs.num("Id")).with("Uid", author.str("Id"))
                .with("Name", "孙九").with("Fid", 0).with("FNa", "").with("St", "欢迎评论"));
        moment(me, "我自己的动态", 3);
        MainActivity main = Harness.login("like@example.com", "secret1");
        ListView list = main.findViewById(android.R.id.list);
        // The user's own moment is newer and sits at position 0, the author's at position 1.
        waitFor(() -> list.getCount() == 2);

        // A like turns the counter to 1, names the liker and stores one praises row; a second tap
        // undoes all three.
        row(list, 1).findViewById(R.id.like_area).performClick();
        waitFor(() -> text(row(list, 1), R.id.CUserCount1).equals("1"));
        assertEquals("我  等1人感觉很赞。", text(row(list, 1), R.id.CzanUser));
        assertEquals(1, server.store.table("praises").size());
        row(list, 1).findViewById(R.id.like_area).performClick();
        waitFor(() -> text(row(list, 1), R.id.CUserCount1).equals("0"));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.CzanUser).getVisibility());
        assertTrue(server.store.table("praises").isEmpty());

        row(list, 1).findViewById(R.id.comment_area).performClick();
        // A comment of blanks only is refused with a toast.
        comment(main, "  ");
        assertTrue(toast("请输入评论内容"));
        comment(main, "确实不错");
        // The seeded comment plus the new one make 2 lines.
        waitFor(() -> comments(list, 1).getChildCount() == 2);
        assertEquals("钱八 : 确实不错", line(comments(list, 1), 1));
        // Tapping the author's line turns the next comment into a reply, shown in the hint.
        comments(list, 1).getChildAt(0).performClick();
        assertEquals("回复孙九:", ((EditText) main.findViewById(R.id.comment_text_tv)).getHint().toString());
        comment(main, "谢谢邀请");
        waitFor(() -> comments(list, 1).getChildCount() == 3);
        assertEquals("钱八  回复  孙九 : 谢谢邀请", line(comments(list, 1), 2));
        // The reply's Fid is the id of the author being answered.
        assertEquals(author.str("Id"), server.store.find("seeks", "St", "谢谢邀请").str("Fid"));

        // A long press on one's own comment offers to delete it, and only that.
        longPress(comments(list, 1).getChildAt(1));
        assertEquals("确定删除确实不错吗？", dialog());
        assertEquals(View.GONE, main.findViewById(R.id.common_bottom_bar).getVisibility());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> toast("删除成功"));
        assertEquals(2, comments(list, 1).getChildCount());
        assertNull(server.store.find("seeks", "St", "确实不错"));

        // The same from my moments, with its own comment bar.
        MyDynamicActivity mine = openMine(main);
        ListView myList = mine.findViewById(R.id.listview);
        waitFor(() -> myList.getCount() == 1);
        row(myList, 0).findViewById(R.id.like_area).performClick();
        waitFor(() -> text(row(myList, 0), R.id.CUserCount1).equals("1"));
        row(myList, 0).findViewById(R.id.comment_area).performClick();
        comment(mine, "自己顶一下");
        waitFor(() -> comments(myList, 0).getChildCount() == 1);
        assertEquals("钱八 : 自己顶一下", line(comments(myList, 0), 0));
        longPress(comments(myList, 0).getChildAt(0));
        assertEquals("确定删除自己顶一下吗？", dialog());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // After the delete the comment container is empty.
        waitFor(() -> comments(myList, 0).getChildCount() == 0);
        assertNull(server.store.find("seeks", "St", "自己顶一下"));
    }

    @Test
    public void commentsRefusedByTheServerSayWhy() {
        Row me = Harness.account(server, "nocert@example.com", "secret1", "卫三");
        Row theirs = moment(Harness.account(server, "asker@example.com", "secret1", "韩四"), "有人吗", 3);
        MainActivity main = Harness.login("nocert@example.com", "secret1");
        ListView list = main.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 1);
        row(list, 0).findViewById(R.id.comment_area).performClick();
        comment(main, "我来了");
        // Without MtFlag the server refuses the comment, and the app explains why in a dialog.
        waitFor(() -> "只有进行了手机认证的用户才可以在节点App中使用评论功能，是否立刻前往认证".equals(dialog()));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog starts the certification screen.
        assertEquals(UserCertActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Certified now, but the moment was deleted meanwhile.
        me.put("MtFlag", 1);
        // With the moment deleted on the server, the comment fails, nothing is shown and no seeks
        // row is stored.
        server.store.table("moments").remove(theirs);
        row(list, 0).findViewById(R.id.comment_area).performClick();
        comment(main, "还在吗");
        waitFor(() -> toast("评论失败"));
        assertEquals(0, comments(list, 0).getChildCount());
        assertTrue(server.store.table("seeks").isEmpty());
    }

    @Test
    public void pictureViewersOpenAtTheTappedPicture() throws Exception {
        Row me = Harness.account(server, "viewer@example.com", "secret1", "冯十");
        File[] files = album(Color.RED, Color.GREEN);
        // Two uploaded paths joined by a comma give the moment two pictures.
        moment(me, "两张图", 3).with("Ui", upload(files[0]) + "," + upload(files[1]));
        MainActivity main = Harness.login("viewer@example.com", "secret1");
        ListView list = main.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 1);
        // Tapping the second picture opens the pager at page 1 of 2.
        tapItem(row(list, 0).findViewById(R.id.gridview), 1);
        ImagePagerActivity pager = next(main, ImagePagerActivity.class);
        ViewPager pages = pager.findViewById(R.id.imagepager_viewpager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        waitFor(() -> shown(pages) != null && shown(pages).getDrawable() != null);
        // One tap, followed by waiting past the double-tap timeout so it counts as a single tap,
        // closes the pager.
        tap(shown(pages));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        assertTrue(pager.isFinishing());

        // The compose screen's preview zooms a picture on a double tap.
        SendActivity send = compose(main);
        AlbumListActivity album = openAlbum(send);
        // Picture 1 is picked, so the grid holds it and the add cell.
        pick(album, 1);
        album.findViewById(R.id.albumlist_ok).performClick();
        GridView grid = send.findViewById(R.id.noScrollgridview);
        waitFor(() -> grid.getCount() == 2);
        // Cell 0 is the picked picture, so tapping it opens the preview rather than the add popup.
        tapItem(grid, 0);
        PrewViewActivity preview = next(send, PrewViewActivity.class);
        ViewPager previewPages = preview.findViewById(R.id.viewpager);
        waitFor(() -> shown(previewPages) != null && shown(previewPages).getDrawable() != null);
        ImageView photo = shown(previewPages);
        float before = scale(photo);
        // Two tap() calls in a row form a double tap.
        tap(photo);
        tap(photo);
        waitFor(() -> {
            // Each round moves the clock 20 ms, letting the zoom progress until the horizontal
            // scale exceeds 1.5 times its start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return scale(photo) > before * 1.5f;
        });

        MyDynamicActivity mine = openMine(main);
        ListView myList = mine.findViewById(R.id.listview);
        waitFor(() -> myList.getCount() == 1);
        tapItem(row(myList, 0).findViewById(R.id.gridview), 0);
        ImagePagerActivity mineBig = next(mine, ImagePagerActivity.class);
        // From my moments the first picture opens the pager at page 0.
        assertEquals(0, ((ViewPager) mineBig.findViewById(R.id.imagepager_viewpager)).getCurrentItem());
    }

    /** The picture on the pager's current page. */
    private static ImageView shown(ViewPager pages) {
        // Pages are children in any order; the current one is the child whose left edge equals the
        // pager's scroll position.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            // A page may be an ImageView itself or contain one with the id preview_imageview.
            ImageView image = page instanceof ImageView ? (ImageView) page : page.findViewById(R.id.preview_imageview);
            if (page.getLeft() == pages.getScrollX() && image != null) return image;
        }
        // null until a page has been laid out at the current scroll position, which the callers
        // wait out.
        return null;
    }

    private static float scale(ImageView image) {
        // The image matrix is read out as 9 floats, and MSCALE_X picks the horizontal scale.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** A quick tap in the middle of a view. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Down and up are 20 ms apart at the centre of the view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        // The clock is moved 100 ms after the tap; pictureViewersOpenAtTheTappedPicture then waits
        // past the double-tap timeout for a single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Scrolls to the plain moment at the list's end, whose row the list used for task progress before. */
    private static View plainRowOpensNoTask(Activity screen, ListView list, String taskId) {
        // Row 0 is the newest task-progress moment; its label opens the task screen with the task
        // id as extra "id".
        row(list, 0).findViewById(R.id.CUserTaskType).performClick();
        Intent taskInfo = shadowOf(screen).getNextStartedActivity();
        assertEquals(TaskInfoActivity.class.getName(), taskInfo.getComponent().getClassName());
        assertEquals(taskId, taskInfo.getStringExtra("id"));
        int last = list.getCount() - 1;
        // Scrolling in steps of 100 pixels makes the list reuse the progress rows' views for the
        // rows further down.
        while (list.getLastVisiblePosition() < last) {
            list.scrollListBy(100);
            waitFor(() -> true);
        }
        View plain = row(list, last);
        // The plain moment shows the generic label, and a click on it starts nothing.
        assertEquals("发布了动态:", text(plain, R.id.CUserTaskType));
        plain.findViewById(R.id.CUserTaskType).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        return plain;
    }

    @Test
    public void placeOpensTheMapAndShareFillsTheShareContents() {
        Row me = Harness.account(server, "place@example.com", "secret1", "蒋二");
        // A plain public moment with a place: Cs "1", a place name and coordinates differing from
        // the device's fix.
        moment(me, "在春熙路逛街，天气晴朗，适合出门走走看看", 3).with("Cs", "1").with("Ads", "春熙路").with("X", 30.6571).with("Y", 104.0817);
        Row task = server.store.insert("tasks", new Row().with("Uid", me.str("Id")).with("Title", "送快递").with("Type", 3).with("See", 3));
        // Five newer progress moments point P at the task, pushing the plain one to the end of the
        // list.
        for (int i = 1; i <= 5; i++) moment(me, "任务进展" + i, 3).with("P", task.num("Id"));
        MainActivity main = Harness.login("place@example.com", "secret1");
        ListView list = main.findViewById(android.R.id.list);
        // Five progress moments and the plain one make 6 rows.
        waitFor(() -> list.getCount() == 6);
        View plain = plainRowOpensNoTask(main, list, task.str("Id"));

        assertEquals("春熙路", text(plain, R.id.CUserAddress));
        // The address area opens the map with the moment's own latitude and longitude as extras.
        plain.findViewById(R.id.address_area).performClick();
        MapViewActivity map = next(main, MapViewActivity.class);
        assertEquals(30.6571, map.getIntent().getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(104.0817, map.getIntent().getDoubleExtra("longitude", 0), 1e-9);

        // CUserCIMG3 is the share icon; the moment shared is the last list item, index 5.
        plain.findViewById(R.id.CUserCIMG3).performClick();
        Moments shared = (Moments) list.getItemAtPosition(5);
        for (ShareContent content : UmengShare.getInstance(main).mController.shareMedia) {
            // Each share content's title is the moment text cut to its first 17 characters, then a
            // by-line with the author's real name; the target URL ends with the moment's sid.
            assertEquals("在春熙路逛街，天气晴朗，适合出门走 By：蒋二", content.title);
            assertEquals("http://www.moments.example/ShareDynamicPage.aspx?PTime=" + shared.sid, content.targetUrl);
        }

        // My moments lists the same six and must behave the same for the task row and the plain
        // row.
        MyDynamicActivity mine = openMine(main);
        ListView myList = mine.findViewById(R.id.listview);
        waitFor(() -> myList.getCount() == 6);
        plainRowOpensNoTask(mine, myList, task.str("Id"));
    }
}
