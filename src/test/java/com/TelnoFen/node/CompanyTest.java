/*
 * Tests the company screens under Robolectric. It seeds staff and friendships straight into a
 * fresh BackendServer store, logs in as admin or member, and walks Settings, the member list,
 * invitations, transfer and leaving. The helpers above the tests bundle the waits each screen
 * needs, because lists, tabs and toasts fill in only after the server answers. Assertions read
 * both the screens and the Row objects the tests hold, which the server changes as requests
 * arrive. Later tests change rows behind an open screen to check the refusals that come back.
 */
package com.TelnoFen.node;

import static com.TelnoFen.node.Harness.text;
import static com.TelnoFen.node.Harness.back;
import static com.TelnoFen.node.Harness.logout;
import static com.TelnoFen.node.Harness.clickDialog;
import static com.TelnoFen.node.Harness.next;
import static com.TelnoFen.node.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.TelnoFen.node.server.BackendServer;
import com.TelnoFen.node.server.Row;
import com.TelnoFen.node.ui.activity.CompanySettingActivity;
import com.TelnoFen.node.ui.activity.InviteCompanyActivity;
import com.TelnoFen.node.ui.activity.MainActivity;
import com.TelnoFen.node.ui.activity.MemberListActivity;
import com.TelnoFen.node.ui.activity.MessageActivity;
import com.TelnoFen.node.ui.activity.ModifyRealNameActivity;
import com.TelnoFen.node.ui.activity.NdInviteCompanyActivity;
import com.TelnoFen.node.ui.activity.TransferCompanyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A certified user (phone and ID) who is in the company with the given admin flag. */
    private Row staff(String email, String name, String company, int admin, String position) {
        // CompanyFlag follows the company name: an empty name gives 0, any other name 1. with
        // returns the row itself, so callers chain overrides such as Grade 3 or Sex 1 onto the
        // result.
        return Harness.account(server, email, "secret1", name).with("MtFlag", 1).with("ManCodeFlag", 1)
                .with("Company", company).with("CompanyFlag", company.isEmpty() ? 0 : 1).with("ComAdmin", admin)
                .with("Position", position).with("Grade", 0).with("Mt", "13800138000");
    }

    /** Logs in afresh: the one logged in before is forgotten on this device. */
    private static MainActivity login(String email) {
        // Logging out first clears any user logged in earlier in the same test.
        logout();
        return Harness.login(email, "secret1");
    }

    /** A friendship as passing a request leaves it: one row per side. */
    private void friends(Row a, Row b) {
        // Each pair is inserted as From and To, so a and b each have a row naming the other.
        for (Row[] p : new Row[][]{{a, b}, {b, a}}) {
            server.store.insert("friends", new Row().with("From", p[0].num("Id")).with("To", p[1].num("Id")).with("T", 1)
                    .with("M", "").with("Attention", 0).with("State", 1));
        }
    }

    /** The row of a list whose view nameId shows the given text, once the list has drawn it. */
    private static View row(ListView list, int nameId, String name) {
        // A one-slot array lets the polling lambda hand the match back; if several rows match, the
        // last one wins.
        View[] found = new View[1];
        waitFor(() -> {
            // Only rows the ListView has laid out are its children, so a name scrolled out of view
            // is not found.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(nameId);
                if (t != null && name.equals(t.getText().toString())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the unread message with the given title from the header's message icon. */
    private static NdInviteCompanyActivity openInvitation(MainActivity main, String title) {
        main.findViewById(R.id.headview).findViewById(R.id.CTitle1Note1).performClick();
        MessageActivity messages = next(main, MessageActivity.class);
        ListView unread = null;
        // Each message fragment carries a type argument, and the fragment of type 0 holds the
        // unread list.
        for (Fragment f : messages.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == 0) unread = f.getView().findViewById(R.id.listview);
        }
        ListView list = unread;
        View item = row(list, R.id.message_title, title);
        // The position is read back from the view, so the item listener gets this row's index.
        int position = list.getPositionForView(item);
        list.performItemClick(item, position, position);
        return next(messages, NdInviteCompanyActivity.class);
    }

    /** Settings tab, then the company screen once SRetCompany has answered. */
    private static CompanySettingActivity companySettings(MainActivity main) {
        main.findViewById(R.id.cbimageView4).performClick();
        return companyRow(main);
    }

    /** Taps Settings row 2 until SRetGrade has loaded and lets the company screen load. */
    private static CompanySettingActivity companyRow(MainActivity main) {
        waitFor(() -> {
            // Row 2 is absent until the tab has inflated and starts nothing before its data is in,
            // so it is tapped on every poll until a start is recorded. peek leaves that intent for
            // next.
            if (main.findViewById(R.id.setting_text2) != null) main.findViewById(R.id.setting_text2).performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        CompanySettingActivity company = next(main, CompanySettingActivity.class);
        // The company screen's views appear only after its own data has loaded.
        waitFor(() -> company.findViewById(R.id.company_name) != null);
        return company;
    }

    /** The member list of the admin's (or member's) company screen. */
    private static ListView members(CompanySettingActivity company) {
        company.findViewById(R.id.company_memberlist).performClick();
        return next(company, MemberListActivity.class).findViewById(R.id.listview);
    }

    private static String dialogMessage() {
        // The latest dialog's standard message view; a dialog without one yields an empty string.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Confirms the dialog shown last and waits for the toast the answer brings. */
    private static void confirm(String toast) {
        // Clearing earlier toasts keeps an old toast with the same text from ending the wait
        // early.
        ShadowToast.reset();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void companySettingsForAdminAndMember() {
        staff("boss@example.com", "王总", "节点科技", 1, "总经理");
        staff("li@example.com", "李雷", "节点科技", 0, "工程师").with("Grade", 3);
        CompanySettingActivity admin = companySettings(login("boss@example.com"));
        // The admin sees their company, position, and the transfer and add buttons, but not the
        // admin-info block, which only members get.
        assertEquals("所属公司：节点科技", text(admin, R.id.company_name));
        assertEquals("职位：总经理", text(admin, R.id.company_position));
        assertEquals(View.VISIBLE, admin.findViewById(R.id.company_transfer).getVisibility());
        assertEquals(View.VISIBLE, admin.findViewById(R.id.company_addmember).getVisibility());
        assertEquals(View.GONE, admin.findViewById(R.id.company_admininfo).getVisibility());

        CompanySettingActivity member = companySettings(login("li@example.com"));
        // Grade 3, set on Li's row, shows here.
        assertEquals("职位等级（0-50级）：3", text(member, R.id.company_grade));
        assertEquals(View.GONE, member.findViewById(R.id.company_transfer).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.company_addmember).getVisibility());
        // A member sees the admin's name, email and the phone number every staff row is given.
        assertEquals("姓名：王总", text(member, R.id.company_adminname));
        assertEquals("邮箱：boss@example.com", text(member, R.id.company_admimemail));
        assertEquals("手机号：13800138000", text(member, R.id.company_adminmobile));
        View bossRow = row(members(member), R.id.comuser_realname, "王总");
        // In a member's list, no row offers modify or delete.
        assertEquals(View.GONE, bossRow.findViewById(R.id.comuser_modify).getVisibility());
        assertEquals(View.GONE, bossRow.findViewById(R.id.comuser_delete).getVisibility());
    }

    @Test
    public void inviteAFriendWhoGetsTheInvitation() {
        Row boss = staff("boss@example.com", "王总", "节点科技", 1, "总经理");
        Row han = staff("han@example.com", "韩梅梅", "", 0, "");
        // Only friends appear in the invite list, so the two are made friends first.
        friends(boss, han);
        CompanySettingActivity company = companySettings(login("boss@example.com"));
        company.findViewById(R.id.company_addmember).performClick();
        InviteCompanyActivity invite = next(company, InviteCompanyActivity.class);
        View friend = row(invite.findViewById(R.id.listview), R.id.friendlist_name, "韩梅梅");
        Button button = friend.findViewById(R.id.friendlist_accept);
        assertEquals("邀请加入公司", button.getText().toString());
        button.performClick();
        // The server records the invitation as a note to Han.
        waitFor(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once invited, the button no longer reacts: no progress dialog, no second message.
        Dialog shown = ShadowDialog.getLatestDialog();
        // Tapping the same button again shows no new dialog, and the store still has a single note
        // for Han.
        row(invite.findViewById(R.id.listview), R.id.friendlist_name, "韩梅梅").findViewById(R.id.friendlist_accept).performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals(1, server.store.where("notes", n -> n.num("S") == han.num("Id")).size());

        // Han opens the note by its title: the inviter's name, then 邀请您加入公司：, then the company.
        NdInviteCompanyActivity nd = openInvitation(login("han@example.com"), "王总邀请您加入公司：节点科技");
        assertEquals("王总邀请您加入公司：节点科技", text(nd, R.id.ndinvitecp_text));
        // Declining only finishes the screen, and Han's row keeps no company.
        nd.findViewById(R.id.ndinvitecp_cancle).performClick();
        assertTrue(nd.isFinishing());
        assertEquals("", han.str("Company"));
    }

    @Test
    public void acceptAnInvitationAndTheSettingsTabReloads() {
        Row boss = staff("boss@example.com", "王总", "节点科技", 1, "总经理");
        Row han = staff("han@example.com", "韩梅梅", "", 0, "");
        // The invitation note is seeded directly, with the boss as sender and the same kind, 7, as
        // the other invitations.
        server.store.note(han.num("Id"), "王总邀请您加入公司：节点科技", 7, boss.num("Id"));
        MainActivity main = login("han@example.com");
        main.findViewById(R.id.cbimageView4).performClick();
        // Until Han has a company, row 2 brings up a not-certified dialog instead of the company
        // screen, so it is tapped until that dialog appears.
        waitFor(() -> {
            main.findViewById(R.id.setting_text2).performClick();
            return dialogMessage().startsWith("您未通过公司认证");
        });
        // Dismiss that dialog before opening the invitation.
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        NdInviteCompanyActivity nd = openInvitation(main, "王总邀请您加入公司：节点科技");
        nd.findViewById(R.id.ndinvitecp_add).performClick();
        // Accepting finishes the screen with 成功 and puts 节点科技 into Han's row.
        waitFor(nd::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertEquals("节点科技", han.str("Company"));
        // UpdateSettingEvent has reloaded the tab's SRetGrade: row 2 now opens the company screen.
        CompanySettingActivity company = companyRow(main);
        assertEquals("所属公司：节点科技", text(company, R.id.company_name));
        assertEquals("姓名：王总", text(company, R.id.company_adminname));
    }

    @Test
    public void adminRemovesAMember() {
        staff("boss@example.com", "王总", "节点科技", 1, "总经理");
        Row li = staff("li@example.com", "李雷", "节点科技", 0, "工程师");
        // Sex 1 shows as 女, while Li, left at the default, is called 男 in the dialog below.
        staff("han@example.com", "韩梅梅", "节点科技", 0, "会计").with("Sex", "1");
        ListView list = members(companySettings(login("boss@example.com")));
        // The admin cannot remove themselves: their own row has no delete button.
        assertEquals(View.GONE, row(list, R.id.comuser_realname, "王总").findViewById(R.id.comuser_delete).getVisibility());
        assertEquals("女", text(row(list, R.id.comuser_realname, "韩梅梅"), R.id.comuser_sex));
        View liRow = row(list, R.id.comuser_realname, "李雷");
        assertEquals("职位：工程师", text(liRow, R.id.comuser_position));
        liRow.findViewById(R.id.comuser_delete).performClick();
        // The dialog names the member, their sex and the company.
        assertEquals("请问您是否要将李雷(男)从节点科技开除？", dialogMessage());
        confirm("成功");
        // After 成功 the list reloads and drops from three members to two.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("", li.str("Company"));
        // Removal clears both Company and CompanyFlag.
        assertEquals(0, li.num("CompanyFlag"));
    }

    @Test
    public void adminChangesAMembersPositionAndGrade() {
        staff("boss@example.com", "王总", "节点科技", 1, "总经理");
        Row li = staff("li@example.com", "李雷", "节点科技", 0, "工程师").with("Grade", 2);
        ListView list = members(companySettings(login("boss@example.com")));
        // The list's context is the member list screen, which is the one that starts the edit
        // screen.
        MemberListActivity memberList = (MemberListActivity) list.getContext();
        row(list, R.id.comuser_realname, "李雷").findViewById(R.id.comuser_modify).performClick();
        ModifyRealNameActivity modify = next(memberList, ModifyRealNameActivity.class);
        assertEquals("修改李雷的公司信息", text(modify, R.id.CTitle1Title1));
        // The edit screen opens with the member's current grade, 2.
        assertEquals("2", text(modify, R.id.modifycompany_grade));
        ((EditText) modify.findViewById(R.id.modifycompany_position)).setText("高级工程师");
        modify.findViewById(R.id.modifycompany_gradelayout).performClick();
        // The grade picker is a popup, and its child at index 7 sets the grade to 7.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) pop.getContentView().findViewById(R.id.cm_popu_layout)).getChildAt(7).performClick();
        assertEquals("7", text(modify, R.id.modifycompany_grade));
        modify.findViewById(R.id.modifycompany_modify).performClick();
        // Saving finishes the screen with 修改成功 once the server has stored both fields.
        waitFor(modify::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("高级工程师", li.str("Position"));
        assertEquals(7, li.num("Grade"));
        // Going back to the member list reloads it, and the reloaded row shows the new position.
        back(memberList, modify);
        waitFor(() -> "职位：高级工程师".equals(text(row(list, R.id.comuser_realname, "李雷"), R.id.comuser_position)));
    }

    @Test
    public void adminHandsTheAdminRoleOver() {
        Row boss = staff("boss@example.com", "王总", "节点科技", 1, "总经理");
        Row li = staff("li@example.com", "李雷", "节点科技", 0, "工程师");
        CompanySettingActivity company = companySettings(login("boss@example.com"));
        company.findViewById(R.id.company_transfer).performClick();
        TransferCompanyActivity transfer = next(company, TransferCompanyActivity.class);
        ListView list = transfer.findViewById(R.id.listview);
        // The transfer list offers each other member a transfer button.
        row(list, R.id.comuser_realname, "李雷").findViewById(R.id.comuser_transfer).performClick();
        // My own entry is not offered.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("是否要将公司管理员转让给李雷？此操作不可撤消。", dialogMessage());
        confirm("成功");
        // Confirming swaps the ComAdmin flags of the two rows.
        assertEquals(1, li.num("ComAdmin"));
        assertEquals(0, boss.num("ComAdmin"));
        // Back on the company screen, the old admin now gets the member view: admin info shown,
        // transfer hidden.
        back(company, transfer);
        waitFor(() -> company.findViewById(R.id.company_admininfo).getVisibility() == View.VISIBLE);
        assertEquals("姓名：李雷", text(company, R.id.company_adminname));
        assertEquals(View.GONE, company.findViewById(R.id.company_transfer).getVisibility());
    }

    @Test
    public void memberLeavesTheCompany() {
        staff("boss@example.com", "王总", "节点科技", 1, "总经理");
        Row li = staff("li@example.com", "李雷", "节点科技", 0, "工程师");
        CompanySettingActivity company = companySettings(login("li@example.com"));
        // Leaving asks for a confirmation that names the company.
        company.findViewById(R.id.company_leave).performClick();
        assertEquals("离职后，您将不再是节点科技公司的成员，是否确认离职？", dialogMessage());
        confirm("成功");
        // After 成功 the screen finishes with RESULT_OK for the screen that opened it, and the row
        // loses its company.
        assertTrue(company.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(company).getResultCode());
        assertEquals("", li.str("Company"));
        assertEquals(0, li.num("CompanyFlag"));
    }

    @Test
    public void joiningIsRefusedWithTheServersReason() {
        staff("boss@example.com", "王总", "节点科技", 1, "总经理");
        // ManCodeFlag 0 leaves Han without ID certification.
        Row han = staff("han@example.com", "韩梅梅", "", 0, "").with("ManCodeFlag", 0);
        // There are two invitations, and one title lacks the part after the colon.
        server.store.note(han.num("Id"), "王总邀请您加入公司", 7, 0);
        server.store.note(han.num("Id"), "王总邀请您加入公司：节点科技", 7, 0);
        MainActivity main = login("han@example.com");
        // Without the full-width colon there is no company name to send.
        NdInviteCompanyActivity nd = openInvitation(main, "王总邀请您加入公司");
        nd.findViewById(R.id.ndinvitecp_add).performClick();
        // The server refuses the request without a company name with 非法参数.
        waitFor(() -> "非法参数".equals(ShadowToast.getTextOfLatestToast()));

        nd = openInvitation(main, "王总邀请您加入公司：节点科技");
        View add = nd.findViewById(R.id.ndinvitecp_add);
        add.performClick();
        // With a full title, the refusal is for missing certification.
        waitFor(() -> "须通过手机、身份证认证后方可加入公司".equals(ShadowToast.getTextOfLatestToast()));
        // Rows are changed in place between clicks: now certified but already in another company,
        // Han is refused again.
        han.with("ManCodeFlag", 1).with("Company", "别家公司");
        add.performClick();
        waitFor(() -> "你已有公司无法加入".equals(ShadowToast.getTextOfLatestToast()));
        // Each refusal keeps the screen open and leaves the row as it was.
        assertFalse(nd.isFinishing());
        assertEquals("别家公司", han.str("Company"));
    }

    @Test
    public void staleAdminScreensShowTheRefusals() {
        Row boss = staff("boss@example.com", "王总", "节点科技", 1, "总经理");
        Row li = staff("li@example.com", "李雷", "节点科技", 0, "工程师");
        Row han = staff("han@example.com", "韩梅梅", "节点科技", 0, "会计");
        // Wei Hua, who has no company, is a friend the admin can invite.
        friends(boss, staff("wei@example.com", "魏华", "", 0, ""));
        CompanySettingActivity company = companySettings(login("boss@example.com"));
        ListView list = members(company);
        MemberListActivity memberList = (MemberListActivity) list.getContext();
        // Li Lei has left on his own phone meanwhile.
        li.with("Company", "");
        // Deleting Li, who left meanwhile, is refused with 本地用户与操作人非同一家公司, and the list keeps all
        // three members.
        row(list, R.id.comuser_realname, "李雷").findViewById(R.id.comuser_delete).performClick();
        confirm("本地用户与操作人非同一家公司");
        assertEquals(3, list.getAdapter().getCount());

        row(list, R.id.comuser_realname, "韩梅梅").findViewById(R.id.comuser_modify).performClick();
        ModifyRealNameActivity modify = next(memberList, ModifyRealNameActivity.class);
        ((EditText) modify.findViewById(R.id.modifycompany_position)).setText("");
        // An empty position is refused locally, before any request.
        modify.findViewById(R.id.modifycompany_modify).performClick();
        assertEquals("请输入职位", ShadowToast.getTextOfLatestToast());
        // The admin role has passed to Han Meimei meanwhile.
        boss.with("ComAdmin", 0);
        han.with("ComAdmin", 1);
        ((EditText) modify.findViewById(R.id.modifycompany_position)).setText("主管");
        modify.findViewById(R.id.modifycompany_modify).performClick();
        // The boss is no longer admin, so the edit is refused with 无权修改, the screen stays, and Han
        // keeps 会计.
        waitFor(() -> "无权修改".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        assertEquals("会计", han.str("Position"));

        // Deleting Han is refused for lack of admin rights, and inviting Wei then fails as well.
        row(list, R.id.comuser_realname, "韩梅梅").findViewById(R.id.comuser_delete).performClick();
        confirm("本地用户务管理权限");
        company.findViewById(R.id.company_addmember).performClick();
        InviteCompanyActivity invite = next(company, InviteCompanyActivity.class);
        row(invite.findViewById(R.id.listview), R.id.friendlist_name, "魏华").findViewById(R.id.friendlist_accept).performClick();
        waitFor(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));

        // Removed from the company meanwhile: leaving fails and the screen stays.
        boss.with("Company", "");
        // Leaving a company the row no longer holds fails, and the company screen stays open.
        company.findViewById(R.id.company_leave).performClick();
        confirm("失败");
        assertFalse(company.isFinishing());
    }
}
