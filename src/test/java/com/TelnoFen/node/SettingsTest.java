/*
 * Robolectric tests drive the settings screens end to end against a local BackendServer that is
 * started fresh for each test. Each test creates an account Row, logs in through Harness and opens
 * a Settings row from MainActivity. It then fills inputs and taps buttons, and checks toasts,
 * screen text and the fields stored in that Row. The helpers stand in for taps, the picture popup
 * and a captured or picked PNG, and served reads uploaded files back so their bytes can be
 * compared. Tests change the same Row objects the server answers from, so a change made mid-test
 * shows up in the next request.
 */
package com.TelnoFen.node;

import static com.TelnoFen.node.Harness.text;
import static com.TelnoFen.node.Harness.back;
import static com.TelnoFen.node.Harness.next;
import static com.TelnoFen.node.Harness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.TelnoFen.node.bean.Moments;
import com.TelnoFen.node.server.BackendServer;
import com.TelnoFen.node.server.Row;
import com.TelnoFen.node.server.Store;
import com.TelnoFen.node.ui.activity.ClipPictureActivity;
import com.TelnoFen.node.ui.activity.DemandSettingActivity;
import com.TelnoFen.node.ui.activity.MainActivity;
import com.TelnoFen.node.ui.activity.ManCodeCertActivity;
import com.TelnoFen.node.ui.activity.ModifyAvatarActivity;
import com.TelnoFen.node.ui.activity.ModifyPwdActivity;
import com.TelnoFen.node.ui.activity.PhoneCertActivity;
import com.TelnoFen.node.ui.activity.SocialSettingActivity;
import com.TelnoFen.node.ui.activity.UserCertActivity;
import com.TelnoFen.node.ui.activity.UserInfoSettingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * The Robolectric runner runs the Android classes on the JVM with shadows, so shadowOf can inspect
 * started activities, popups, toasts and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Replaced before every test and stopped after it. Its address is the prefix that served puts
     * before an uploaded file's path.
     */
    BackendServer server;
    /**
     * Maps file paths to URIs the app can resolve (add) and resolves URIs back to paths (path),
     * standing in for the device's media storage.
     */
    Harness.Media media;

    @Before
    public void setUp() throws Exception {
        // A new server for each test gives every test its own store, so accounts and uploads made
        // by one test never reach another.
        server = Harness.start();
        media = Harness.media();
    }

    @After
    public void tearDown() {
        // @After runs even when the test fails, so the server is stopped every time.
        server.stop();
    }

    /** Settings tab, then the row once SRetGrade has loaded (taps before that are ignored). */
    private static <T extends Activity> T openRow(MainActivity main, int row, Class<T> type) {
        // Per the javadoc, this image switches MainActivity to the Settings tab.
        main.findViewById(R.id.cbimageView4).performClick();
        // The row may not exist yet, and taps made before loading finishes are ignored. The tap is
        // therefore repeated on every poll until an activity start has been recorded.
        waitFor(() -> {
            if (main.findViewById(row) != null) main.findViewById(row).performClick();
            // peekNextStartedActivity leaves the intent in place, so next can still take it.
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        // Assumes the recorded start is of the requested type; next is expected to hand back that
        // activity as T.
        return next(main, type);
    }

    /** Taps item i of the bottom popup shown last (PopuBottomWindows: 0 camera, 1 album). */
    private static void popupItem(int i) {
        // Only the most recently shown popup is reachable here, so this must be called right after
        // the tap that opens it.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) pop.getContentView().findViewById(R.id.cm_popu_layout)).getChildAt(i).performClick();
    }

    /** A small PNG of the given size, as a camera or the album would leave it. */
    private static void writePng(File file, int width, int height) throws Exception {
        // Fills the bitmap with a single colour so the encoded PNG holds real pixel data.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Chooses the album in the picture popup and picks a new PNG there. */
    private File pickFromAlbum(Activity a, String name) throws Exception {
        // Item 1 of the popup is the album.
        popupItem(1);
        // getNextStartedActivity consumes the intent, so a later next sees only activities started
        // after the pick.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Each caller passes a distinct name, so several picks in one test never overwrite one
        // another.
        File file = new File(a.getFilesDir(), name);
        writePng(file, 30, 20);
        // The result URI is registered with media, so the app can resolve it back to this file's
        // path. The clip test checks that path arrives as the ImagePath extra.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(media.add(file.getPath())));
        // Returning the file lets callers compare its bytes with what the server later serves.
        return file;
    }

    /**
     * Takes a path as stored in a Row field such as HeadImg and returns every byte the server
     * sends for it.
     */
    private byte[] served(String path) throws Exception {
        try (InputStream in = new URL(server.address + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The certification overview (Settings row 3), once SRetGrade has filled its rows. */
    private static UserCertActivity certs(MainActivity main) {
        // Row 3 of Settings opens the certification overview.
        UserCertActivity cert = openRow(main, R.id.setting_text3, UserCertActivity.class);
        // Uses text in the fifth row as the sign that the overview has loaded before callers read
        // its rows.
        waitFor(() -> text(cert, R.id.usercert_text5).length() > 0);
        return cert;
    }

    /**
     * Index 0 is phone, 1 is ID card, 2 car, 3 house and 4 company, which is the order the tests'
     * expected arrays use.
     */
    private static String[] rows(UserCertActivity cert) {
        int[] ids = {R.id.usercert_text1, R.id.usercert_text2, R.id.usercert_text3, R.id.usercert_text4, R.id.usercert_text5};
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) texts[i] = text(cert, ids[i]);
        return texts;
    }

    @Test
    public void personalSettingsShowAndSave() {
        // Keys S, W, Q, P, C, D and A are seeded so every text field on the screen has a known
        // value.
        Row user = Harness.account(server, "li@example.com", "secret1", "李雷").with("S", "你好").with("W", "lilei")
                .with("Q", "10001").with("P", "四川").with("C", "成都").with("D", "武侯区").with("A", "天府大道1号");
        MainActivity main = Harness.login("li@example.com", "secret1");
        UserInfoSettingActivity info = openRow(main, R.id.setting_text1, UserInfoSettingActivity.class);
        int[] ids = {R.id.userinfosetting_description, R.id.userinfosetting_wechat, R.id.userinfosetting_qq,
                R.id.userinfosetting_province, R.id.userinfosetting_city, R.id.userinfosetting_area, R.id.userinfosetting_address};
        // keys[i] is the Row field shown in ids[i]. The two arrays must stay aligned.
        String[] keys = {"S", "W", "Q", "P", "C", "D", "A"};
        // Waits on the address field, the last of the seven, before comparing them all.
        waitFor(() -> text(info, ids[6]).length() > 0);
        for (int i = 0; i < keys.length; i++) assertEquals(user.str(keys[i]), text(info, ids[i]));

        ((EditText) info.findViewById(ids[0])).setText("多多指教");
        ((EditText) info.findViewById(ids[4])).setText("绵阳");
        ((EditText) info.findViewById(ids[6])).setText("");
        // At this point the description and city have been edited and the address cleared.
        info.findViewById(R.id.userinfosetting_save).performClick();
        // Saving finishes the screen, so waiting for that makes the Row checks run after the
        // server has stored the edits.
        waitFor(info::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertEquals("多多指教", user.str("S"));
        assertEquals("绵阳", user.str("C"));
        // A cleared field is stored as an empty string, and an untouched field such as W keeps its
        // old value.
        assertEquals("", user.str("A"));
        assertEquals("lilei", user.str("W"));

        // Reopening proves the screen reloads the saved city from the server.
        UserInfoSettingActivity again = openRow(main, R.id.setting_text1, UserInfoSettingActivity.class);
        waitFor(() -> "绵阳".equals(text(again, R.id.userinfosetting_city)));
        // The avatar and password entries on the same screen each launch their own activity.
        again.findViewById(R.id.userinfosetting_avatar).performClick();
        next(again, ModifyAvatarActivity.class);
        again.findViewById(R.id.userinfosetting_pwd).performClick();
        next(again, ModifyPwdActivity.class);
    }

    @Test
    public void changeAvatarWithCamera() throws Exception {
        // Sex "1" is expected to show as 女 on the avatar screen. The album test's default account
        // shows 男 instead.
        Row user = Harness.account(server, "wang@example.com", "secret1", "王芳").with("Sex", "1");
        // A moment owned by this user gives the feed an item whose avatar can later be checked.
        server.store.insert("moments", new Row().with("Uid", user.num("Id")).with("Te", "今天天气好").with("Se", 3)
                .with("X", "30.6598").with("Y", "104.0633").with("P", 0).with("C", 0).with("Date", Store.now()));
        MainActivity main = Harness.login("wang@example.com", "secret1");
        UserInfoSettingActivity info = openRow(main, R.id.setting_text1, UserInfoSettingActivity.class);
        info.findViewById(R.id.userinfosetting_avatar).performClick();
        ModifyAvatarActivity avatar = next(info, ModifyAvatarActivity.class);
        waitFor(() -> "女".equals(text(avatar, R.id.avatar_sex)));
        assertEquals("王芳", text(avatar, R.id.avatar_name));

        avatar.findViewById(R.id.avatar_layout).performClick();
        // Item 0 of the popup is the camera.
        popupItem(0);
        Intent camera = shadowOf(avatar).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names its output URI. media resolves it to a path so the test can
        // write the captured 60x40 picture there.
        File photo = new File(media.path(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        writePng(photo, 60, 40);
        // A camera that writes to EXTRA_OUTPUT returns no data, so null is passed with RESULT_OK.
        shadowOf(avatar).receiveResult(camera, Activity.RESULT_OK, null);
        ClipPictureActivity clip = next(avatar, ClipPictureActivity.class);
        clip.findViewById(R.id.clippicture_confirm).performClick();
        // Hands control from the clip screen back to the avatar screen before waiting for the
        // upload.
        back(avatar, clip);
        waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));

        String head = user.str("HeadImg");
        // The uploaded head image must be byte-for-byte the captured file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), served(head));
        Bitmap shown = ((BitmapDrawable) ((ImageView) avatar.findViewById(R.id.avatar_img)).getDrawable()).getBitmap();
        // The 60x40 photo is shown as 40x40, a square the size of its shorter side.
        assertEquals(40, shown.getWidth());
        assertEquals(40, shown.getHeight());

        // ModifyAvatarEvent has reloaded the feed: my moment carries the new avatar.
        main.findViewById(R.id.cbimageView1).performClick();
        waitFor(() -> {
            ListView list = main.findViewById(android.R.id.list);
            // The list can be absent before the tab's content exists, so the null check keeps
            // polling instead of failing.
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // Only a Moments item whose avatar equals the new HeadImg path ends the wait.
                if (item instanceof Moments && head.equals(((Moments) item).avatar)) return true;
            }
            return false;
        });
    }

    @Test
    public void certificationOverviewAndItsOrder() {
        // With EmailFlag 0, every row should refuse. The House value alone makes the house row
        // read 审核中 rather than 未认证.
        Row user = Harness.account(server, "zhao@example.com", "secret1", "赵六").with("EmailFlag", 0)
                .with("House", "成都市青羊区文化路8号");
        MainActivity main = Harness.login("zhao@example.com", "secret1");
        UserCertActivity cert = certs(main);
        assertArrayEquals(new String[]{"未认证", "未认证", "未认证", "审核中", "未认证"}, rows(cert));
        String later = "尚未进行手机或者身份证认证，不能进行该认证";
        // The refusals follow row order. Phone needs email, the ID card needs phone, and car,
        // house and company share one message that needs phone or ID.
        String[] refusals = {"您还没有认证邮箱，不能进行手机认证", "尚未进行手机认证，不能进行身份证认证", later, later, later};
        int[] rows = {R.id.usercert_layout1, R.id.usercert_layout2, R.id.usercert_layout3, R.id.usercert_layout4, R.id.usercert_layout5};
        for (int i = 0; i < rows.length; i++) {
            cert.findViewById(rows[i]).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused taps may start a screen.
        assertNull(shadowOf(cert).peekNextStartedActivity());

        // Changes the same Row the server answers from, so the reopened overview sees email, phone
        // and ID all certified.
        user.with("EmailFlag", 1).with("Mt", "13900000001").with("MtFlag", 1).with("ManCode", "510104199001011234").with("ManCodeFlag", 1);
        // The old overview is finished so certs opens and loads a fresh one.
        cert.finish();
        UserCertActivity again = certs(main);
        // Certified phone and ID rows show their numbers instead of a status.
        assertArrayEquals(new String[]{"13900000001", "510104199001011234", "未认证", "审核中", "未认证"}, rows(again));
        again.findViewById(R.id.usercert_layout2).performClick();
        // A certified ID card is refused with a toast instead of opening the form.
        assertEquals("身份证已认证，不可修改", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.usercert_layout4).performClick();
        // The pending house row still opens the form, and the form shows the pending status.
        assertEquals("审核中", text(next(again, ManCodeCertActivity.class), R.id.mancode_certnum));
        again.findViewById(R.id.usercert_layout1).performClick();
        assertEquals("当前认证手机号：13900000001", text(next(again, PhoneCertActivity.class), R.id.phonecert_certnum));
    }

    @Test
    public void phoneCertification() {
        Row user = Harness.account(server, "qian@example.com", "secret1", "钱二");
        MainActivity main = Harness.login("qian@example.com", "secret1");
        UserCertActivity cert = certs(main);
        cert.findViewById(R.id.usercert_layout1).performClick();
        PhoneCertActivity phone = next(cert, PhoneCertActivity.class);
        // An uncertified account shows the status text in place of a number.
        assertEquals("未认证", text(phone, R.id.phonecert_certnum));
        EditText number = phone.findViewById(R.id.phonecert_input);
        // Ten digits are rejected on the spot, with no server round trip, so no waitFor is needed.
        number.setText("1380013800");
        phone.findViewById(R.id.phonecert_confirm).performClick();
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
        number.setText("13800138000");
        phone.findViewById(R.id.phonecert_confirm).performClick();
        waitFor(phone::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // An accepted eleven-digit number marks the phone certified in the store.
        assertEquals(1, user.num("MtFlag"));
        back(cert, phone);
        // The overview refreshes its first row after the form returns.
        waitFor(() -> "13800138000".equals(text(cert, R.id.usercert_text1)));
    }

    @Test
    public void idCarHouseAndCompanyCertification() throws Exception {
        // A certified phone lets the ID card row open its form.
        Row user = Harness.account(server, "sun@example.com", "secret1", "孙七").with("Mt", "13900000002").with("MtFlag", 1);
        MainActivity main = Harness.login("sun@example.com", "secret1");
        UserCertActivity cert = certs(main);
        cert.findViewById(R.id.usercert_layout2).performClick();
        ManCodeCertActivity id = next(cert, ManCodeCertActivity.class);
        assertEquals("身份证认证", text(id, R.id.CTitle1Title1));
        // The empty number is checked first, and then the missing picture.
        id.findViewById(R.id.mancode_confirm).performClick();
        assertEquals("请输入认证号码", ShadowToast.getTextOfLatestToast());
        ((EditText) id.findViewById(R.id.mancode_input)).setText("510104199001011234");
        id.findViewById(R.id.mancode_confirm).performClick();
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        // The camera closed without a picture leaves none to upload.
        id.findViewById(R.id.mancode_image).performClick();
        popupItem(0);
        // A cancelled camera result must leave no picture behind.
        shadowOf(id).receiveResult(shadowOf(id).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Clearing the toasts means the next assertion passes only if confirm shows the picture
        // message again.
        ShadowToast.reset();
        id.findViewById(R.id.mancode_confirm).performClick();
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        id.findViewById(R.id.mancode_image).performClick();
        File picture = pickFromAlbum(id, "idcard.png");
        // A picked album image is displayed at once.
        assertNotNull(((ImageView) id.findViewById(R.id.mancode_image)).getDrawable());
        id.findViewById(R.id.mancode_confirm).performClick();
        waitFor(id::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // The stored ManCodeImg path serves exactly the picked file.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), served(user.str("ManCodeImg")));
        back(cert, id);
        waitFor(() -> "510104199001011234".equals(text(cert, R.id.usercert_text2)));

        // Each case is a form title and the value typed into it, for the car, house and company
        // rows in that order.
        String[][] cases = {{"车牌认证", "川A12345"}, {"房产认证", "成都市锦江区红星路1号"}, {"公司认证", "节点科技"}};
        int[] rows = {R.id.usercert_layout3, R.id.usercert_layout4, R.id.usercert_layout5};
        for (int i = 0; i < cases.length; i++) {
            cert.findViewById(rows[i]).performClick();
            ManCodeCertActivity screen = next(cert, ManCodeCertActivity.class);
            assertEquals(cases[i][0], text(screen, R.id.CTitle1Title1));
            ((EditText) screen.findViewById(R.id.mancode_input)).setText(cases[i][1]);
            screen.findViewById(R.id.mancode_image).performClick();
            pickFromAlbum(screen, "proof" + i + ".png");
            screen.findViewById(R.id.mancode_confirm).performClick();
            waitFor(screen::isFinishing);
            back(cert, screen);
            // Copies go into effectively final locals so the lambda below can capture them.
            String value = cases[i][1];
            // The car, house and company rows are indexes 2 to 4 of rows(), hence the offset of 2.
            int row = i + 2;
            waitFor(() -> value.equals(rows(cert)[row]));
        }
        // Company certification also sets ComAdmin and stores a non-empty CompanyImg.
        assertEquals(1, user.num("CompanyFlag"));
        assertEquals(1, user.num("ComAdmin"));
        assertTrue(served(user.str("CompanyImg")).length > 0);
    }

    @Test
    public void socialSettings() {
        // PayTask "0,3" is expected to show the two matching type names, and Ononymous 1 checks
        // the open box.
        Row user = Harness.account(server, "zhou@example.com", "secret1", "周八").with("PayTask", "0,3").with("Ononymous", 1);
        MainActivity main = Harness.login("zhou@example.com", "secret1");
        SocialSettingActivity social = openRow(main, R.id.setting_text4, SocialSettingActivity.class);
        waitFor(() -> social.findViewById(R.id.socialsetting_tasktype) != null);
        assertEquals("关注任务类别：\n跑腿,出行", text(social, R.id.socialsetting_tasktype));
        CheckBox help = social.findViewById(R.id.socialsetting_help), push = social.findViewById(R.id.socialsetting_push);
        assertFalse(help.isChecked());
        assertTrue(((CheckBox) social.findViewById(R.id.socialsetting_open)).isChecked());
        assertTrue(push.isChecked());

        // Each toggle is sent to the server at once, so the stored field changes without any save
        // button.
        help.performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, user.num("Help"));
        push.performClick();
        // Turning push off is awaited through the JPushInterface stopped flag. Turning it back on
        // is awaited through the same flag returning to false.
        waitFor(() -> JPushInterface.stopped);
        assertEquals(0, user.num("Push"));
        push.performClick();
        waitFor(() -> !JPushInterface.stopped);
        assertEquals(1, user.num("Push"));

        social.findViewById(R.id.socialsetting_tasktype).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Type 3 is checked from the stored list. Adding 5 and 7 makes four choices (0, 3, 5, 7),
        // which is refused, and the dialog stays open.
        assertTrue(((CheckBox) dialog.findViewById(R.id.tasktype_3)).isChecked());
        dialog.findViewById(R.id.tasktype_5).performClick();
        dialog.findViewById(R.id.tasktype_7).performClick();
        dialog.findViewById(R.id.tasktype_modify).performClick();
        assertEquals("只能选择1到3项", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Unchecking type 0 leaves 3, 5 and 7, which is within the 1-to-3 limit, so the dialog
        // closes.
        dialog.findViewById(R.id.tasktype_0).performClick();
        dialog.findViewById(R.id.tasktype_modify).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> "关注任务类别：\n出行,赚钱,资源".equals(text(social, R.id.socialsetting_tasktype)));
        // The selection is stored as comma-separated indexes in ascending order.
        assertEquals("3,5,7", user.str("PayTask"));

        // A list the server holds as null comes back as the text "null": no type.
        user.with("PayTask", JSONObject.NULL);
        social.finish();
        SocialSettingActivity again = openRow(main, R.id.setting_text4, SocialSettingActivity.class);
        waitFor(() -> again.findViewById(R.id.socialsetting_tasktype) != null);
        assertEquals("无关注任务类别", text(again, R.id.socialsetting_tasktype));
    }

    @Test
    public void demandSettings() {
        // Industry "0,3" is expected to show two industry names. InWant is unset, so that row
        // shows 无.
        Row user = Harness.account(server, "wu@example.com", "secret1", "吴九").with("Industry", "0,3").with("FreeTime", "周末");
        MainActivity main = Harness.login("wu@example.com", "secret1");
        DemandSettingActivity demand = openRow(main, R.id.setting_text5, DemandSettingActivity.class);
        waitFor(() -> demand.findViewById(R.id.demandsetting_industry) != null);
        assertEquals("涉及行业:\n\nIT/互联网,保险", text(demand, R.id.demandsetting_industry));
        assertEquals("需求行业:\n\n无", text(demand, R.id.demandsetting_inwant));
        assertEquals("闲时描述\n\n周末", text(demand, R.id.demandsetting_freetime));

        demand.findViewById(R.id.demandsetting_inwant).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gridview);
        // The loop below taps children 0 to 5, so at least six must be laid out first.
        waitFor(() -> grid.getChildCount() >= 6);
        // Zero choices are refused, and so are all six.
        dialog.findViewById(R.id.demand_modify).performClick();
        assertEquals("只能选择1到5项", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 6; i++) grid.getChildAt(i).performClick();
        dialog.findViewById(R.id.demand_modify).performClick();
        assertEquals("只能选择1到5项", ShadowToast.getTextOfLatestToast());
        // Tapping the first item again deselects it, leaving indexes 1 to 5. These are five
        // choices, stored as "1,2,3,4,5".
        grid.getChildAt(0).performClick();
        dialog.findViewById(R.id.demand_modify).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> "需求行业:\n\n通信/电子,金融/银行,保险,房地产,建筑/装修".equals(text(demand, R.id.demandsetting_inwant)));
        assertEquals("1,2,3,4,5", user.str("InWant"));

        demand.findViewById(R.id.demandsetting_inmemo).performClick();
        Dialog memo = ShadowDialog.getLatestDialog();
        // An empty memo is refused before any request is sent.
        memo.findViewById(R.id.inmemo_confirm).performClick();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) memo.findViewById(R.id.inmemo_text)).setText("找一位平面设计师");
        memo.findViewById(R.id.inmemo_confirm).performClick();
        waitFor(() -> "需求描述\n\n找一位平面设计师".equals(text(demand, R.id.demandsetting_inmemo)));
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        assertEquals("找一位平面设计师", user.str("Inmemo"));
    }

    @Test
    public void certificationAnswersEachCode() throws Exception {
        // A second account already holds the ID number and the phone number that the tested
        // account will try.
        Harness.account(server, "holder@example.com", "secret1", "郑十").with("ManCode", "510104199001011234").with("ManCodeFlag", 1)
                .with("Mt", "13700000000").with("MtFlag", 1);
        Row user = Harness.account(server, "feng@example.com", "secret1", "冯三").with("Mt", "13900000003").with("MtFlag", 1);
        MainActivity main = Harness.login("feng@example.com", "secret1");
        UserCertActivity cert = certs(main);
        cert.findViewById(R.id.usercert_layout2).performClick();
        ManCodeCertActivity id = next(cert, ManCodeCertActivity.class);
        EditText number = id.findViewById(R.id.mancode_input);
        id.findViewById(R.id.mancode_image).performClick();
        pickFromAlbum(id, "idcard.png");
        // A 14-digit number gets the generic failure toast. The number held by the other account
        // gets a message naming that account.
        String[][] cases = {{"51010419900101", "失败"}, {"510104199001011234", "此身份证已经认证过，登录名为holder@example.com的用户申请认证，"
                + "您可以退出本帐号后使用找回密码功能，亦可直接向service@support.example发邮件（含证明文件）申诉。"}};
        // The same form and picked image serve every attempt, since a refused attempt leaves the
        // screen open.
        for (String[] c : cases) {
            number.setText(c[0]);
            id.findViewById(R.id.mancode_confirm).performClick();
            waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        // The phone certification is withdrawn while the screen is open: the ID card is refused.
        user.with("MtFlag", 0).with("Mt", "");
        // With phone certification withdrawn on the server, a new ID number is refused as an
        // illegal parameter and ManCode stays empty.
        number.setText("51010419900202567X");
        id.findViewById(R.id.mancode_confirm).performClick();
        waitFor(() -> "非法参数".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(id.isFinishing());
        assertEquals("", user.str("ManCode"));

        // A phone number someone else has certified.
        cert.findViewById(R.id.usercert_layout1).performClick();
        // The phone form opens from the overview still left in the back stack.
        PhoneCertActivity phone = next(cert, PhoneCertActivity.class);
        ((EditText) phone.findViewById(R.id.phonecert_input)).setText("13700000000");
        // A number certified by another account fails, the form stays open, and MtFlag stays 0.
        phone.findViewById(R.id.phonecert_confirm).performClick();
        waitFor(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(phone.isFinishing());
        assertEquals(0, user.num("MtFlag"));
    }

    @Test
    public void avatarFromAlbumUploadsNothingWhenClippingIsCancelled() throws Exception {
        Row user = Harness.account(server, "chen@example.com", "secret1", "陈一");
        MainActivity main = Harness.login("chen@example.com", "secret1");
        UserInfoSettingActivity info = openRow(main, R.id.setting_text1, UserInfoSettingActivity.class);
        info.findViewById(R.id.userinfosetting_avatar).performClick();
        ModifyAvatarActivity avatar = next(info, ModifyAvatarActivity.class);
        // An account with no Sex set shows 男.
        waitFor(() -> "男".equals(text(avatar, R.id.avatar_sex)));
        avatar.findViewById(R.id.avatar_layout).performClick();
        // The album path skips the camera and goes straight from the pick to clipping.
        File file = pickFromAlbum(avatar, "album.png");
        ClipPictureActivity clip = next(avatar, ClipPictureActivity.class);
        // The clip screen receives the picked file's path as its ImagePath extra.
        assertEquals(file.getPath(), clip.getIntent().getStringExtra("ImagePath"));
        clip.findViewById(R.id.clippicture_cancel).performClick();
        back(avatar, clip);
        // No dialog may be left showing after the cancel.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // HeadImg stays empty, so a cancelled clip uploads nothing.
        assertEquals("", user.str("HeadImg"));
    }
}
