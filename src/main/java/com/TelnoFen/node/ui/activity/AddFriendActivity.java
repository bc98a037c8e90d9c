/*
 * Runs one screen in three modes chosen by the "flag" intent extra: 0 sends a friend request, 1
 * accepts a request, 2 edits an existing relationship. The user picks one relationship type from
 * three bottom popups (social, blood, company), and getFriendTypeId turns the picked position into
 * an id in friendType. The invite button calls inputFriend, which validates that choice, builds a
 * POST form and picks the server endpoint by flag. getResult reads the server's "RetStr" code for
 * the same flag and decides whether the screen closes with RESULT_OK. In edit mode the existing
 * Friend arrives as a Gson-encoded extra, and its type name is matched back to an id.
 */
package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.Friend;
import com.TelnoFen.node.event.AddFriendEvent;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.ui.widget.PopuBottomWindows;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.StringPostRequest;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Parallel arrays: the i-th name in each Items array pairs with the i-th value in the matching
     * Ids array. Lookups index both with the same position, so each pair must have the same
     * length. They are loaded once, when the class is initialised.
     */
    public static String[] SocialItems = AppData.getResources().getStringArray(R.array.friend_social);
    public static String[] BloodItems = AppData.getResources().getStringArray(R.array.friend_blood);
    public static String[] CompanyItems = AppData.getResources().getStringArray(R.array.friend_company);
    public static int[] SocialIds = AppData.getResources().getIntArray(R.array.friend_social_id);
    public static int[] BloodIds = AppData.getResources().getIntArray(R.array.friend_blood_id);
    public static int[] CompanyIds = AppData.getResources().getIntArray(R.array.friend_company_id);

    /**
     * -1 means no relationship is chosen, and inputFriend refuses to send while it stays -1. Any
     * other value comes from one of the three Ids arrays.
     */
    int friendType = -1;
    /**
     * Sent as form field "A": 1 while the attention box is checked, 0 otherwise.
     */
    int isAttention = 0;

    TextView applyFriendText, socialText, descriptionText, bloodText, companyText;
    CheckedTextView attentionCheck;
    Button applyBtn;
    EditText noteText;
    PopuBottomWindows socialWindows, bloodWindows, companyWindows;
    String pUi, pUn, id; //flag 为 2 时 pUi 为好友id, id 为好友关系id
    int flag ;//0-添加 1-通过 2-修改好友关系
    Friend friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addfriend);

        // Falls back to 0, add mode, when the extra is absent.
        flag = getIntent().getIntExtra("flag", 0);
        pUi = getIntent().getStringExtra("pUi");
        pUn = getIntent().getStringExtra("pUn");
        id = getIntent().getStringExtra("id");

        applyFriendText = (TextView) findViewById(R.id.addfriend_apply);
        applyBtn = (Button) findViewById(R.id.addfriend_invite);
        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("添加朋友");


        findViewById(R.id.addfriend_company_layout).setOnClickListener(this);
        findViewById(R.id.addfriend_social_layout).setOnClickListener(this);
        findViewById(R.id.addfriend_blood_layout).setOnClickListener(this);

        attentionCheck = (CheckedTextView) findViewById(R.id.addfriend_attention);
        attentionCheck.setOnClickListener(this);

        noteText = (EditText) findViewById(R.id.addfriend_note);
        socialText = (TextView) findViewById(R.id.addfriend_social);
        descriptionText = (TextView) findViewById(R.id.addfriend_description);
        bloodText = (TextView) findViewById(R.id.addfriend_blood);
        companyText = (TextView) findViewById(R.id.addfriend_company);

        // Each popup lists its own group's names. Its callback passes the clicked position plus a
        // group code (0 social, 1 blood, 2 company) to getFriendTypeId.
        socialWindows = new PopuBottomWindows(this, SocialItems);
        bloodWindows = new PopuBottomWindows(this, BloodItems);
        companyWindows = new PopuBottomWindows(this, CompanyItems);

        socialWindows.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {
            @Override
            public void onPopuClick(int which) {
                getFriendTypeId(which,0);
            }
        });

        bloodWindows.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {
            @Override
            public void onPopuClick(int which) {
                getFriendTypeId(which,1);
            }
        });

        companyWindows.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {
            @Override
            public void onPopuClick(int which) {
                getFriendTypeId(which, 2);
            }
        });

        applyBtn.setOnClickListener(this);

        if(flag ==0){
            applyFriendText.setText("您申请添加：" + pUn + "为好友");
        }else if(flag ==1){
            applyBtn.setText("通过申请");
            descriptionText.setText(pUn + "是您的什么人呢？");
            applyFriendText.setText("您将通过" + pUn + "的好友申请并添加其为好友");
        }else if(flag ==2){
            // In edit mode the pUi, id and pUn extras are replaced by values from the deserialized
            // Friend: pUi becomes fId and id becomes the relationship id, matching the comment on
            // those fields.
            friend = new Gson().fromJson(getIntent().getStringExtra(Friend.class.getName()), Friend.class);
            pUi = friend.fId + "";
            id = friend.id+"";
            pUn = friend.getName();
            mHeadView.setTitle("修改好友关系");
            descriptionText.setText(friend.getName() + "是您的什么人呢？");
            applyFriendText.setText("您将修改同：" + friend.getName() + "的关系或备注");
            applyBtn.setText("修改好友关系");
            attentionCheck.setVisibility(View.GONE);
            noteText.setText(friend.description);

            // Finds which group friend.type belongs to by comparing display names: social first,
            // then blood, then company, each later group searched only if nothing matched yet.
            // Example: if type equals BloodItems[2], friendType becomes BloodIds[2] and bloodText
            // shows that name. If no name matches, friendType stays -1, so the user must pick a
            // type before saving.
            boolean isFound = false;
            for(int i=0;i<SocialItems.length;i++){
                if(SocialItems[i].equals(friend.type)){
                    isFound = true;
                    friendType = SocialIds[i];
                    socialText.setText(friend.type);
                }
            }

            if(!isFound){
                for(int i=0;i<BloodItems.length;i++){
                    if(BloodItems[i].equals(friend.type)){
                        isFound = true;
                        friendType = BloodIds[i];
                        bloodText.setText(friend.type);
                    }
                }
            }

            if(!isFound){
                for(int i=0;i<CompanyItems.length;i++){
                    if(CompanyItems[i].equals(friend.type)){
                        friendType = CompanyIds[i];
                        companyText.setText(friend.type);
                    }
                }
            }
        }
    }

    /**
     * Stores the id at position in the chosen group and shows that group's name. The other two
     * fields are set to "无" (none), so only one group ever displays a selection. Example: type 1
     * with position 3 gives friendType = BloodIds[3]. position must be within that group's arrays.
     */
    private void getFriendTypeId(int position, int type) {
        if (position == 0) {
            friendType = -1;
        }
        switch (type) {
            case 0:
                friendType = SocialIds[position];
                socialText.setText(SocialItems[position]);
                bloodText.setText("无");
                companyText.setText("无");
                break;
            case 1:
                friendType = BloodIds[position];
                socialText.setText("无");
                bloodText.setText(BloodItems[position]);
                companyText.setText("无");
                break;
            case 2:
                friendType = CompanyIds[position];
                socialText.setText("无");
                bloodText.setText("无");
                companyText.setText(CompanyItems[position]);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addfriend_social_layout:
                socialWindows.showPopu();
                break;
            case R.id.addfriend_blood_layout:
                bloodWindows.showPopu();
                break;
            case R.id.addfriend_company_layout:
                companyWindows.showPopu();
                break;
            case R.id.addfriend_attention:
                // The check state is flipped here on every click and then mirrored into
                // isAttention.
                attentionCheck.setChecked(!attentionCheck.isChecked());
                if(attentionCheck.isChecked()){
                    isAttention = 1;
                }else{
                    isAttention = 0;
                }
                break;
            case R.id.addfriend_invite:
                inputFriend();
                break;
        }
    }

    /**
     * Builds the form and queues it on the inherited request queue. The base URL comes from the
     * NetAddress string resource. The endpoint depends on flag: 0 uses InputFriend, 1 uses
     * Pass_Friend plus "I" (the relationship id), and 2 uses Modi_Friend plus "I" and "Ln". The
     * shared fields are added afterwards in every mode.
     */
    private void inputFriend() {
        String noteContent = noteText.getText().toString();
        if (friendType == -1) {
            ToastUtil.showToast("请至少选择一种关系类型");
            return;
        } else {
            HashMap<String, String> map = new HashMap<>();
            String url = getString(R.string.NetAddress) + "InputFriend.ashx";
            if(flag == 1){
                map.put("I", id);
                url = getString(R.string.NetAddress) + "Pass_Friend.ashx";
            }else if(flag ==2){
                map.put("I", id);
                map.put("Ln", ActivityCollector.GetlocalName(this, 2));
                url = getString(R.string.NetAddress) + "Modi_Friend.ashx";
            }
            // The progress dialog is shown only after validation passes. The success listener
            // cancels it; failures go to the inherited _errorListener.
            showProgressDialog();
            map.put("U", ActivityCollector.GetlocalName(this, 1));
            map.put("PUi", pUi);
            map.put("PUn", pUn);
            map.put("M", noteContent);
            map.put("T", friendType+"");
            map.put("A", isAttention+"");
            Request<JSONObject> request = new StringPostRequest(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    cancleProgressDialog();
                    // The screen closes only when getResult accepts the code; otherwise it stays
                    // open so the user can retry.
                    if(getResult(jsonObject)){
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }, _errorListener, map);
            getRequestQueue().add(request);
        }
    }

    /**
     * Maps the server's "RetStr" code to a toast and returns whether the screen should close.
     * optInt yields 0 when the key is missing or not numeric, so such a reply is handled as case
     * 0. In add mode codes 0, 1 and 3 count as done; in accept and edit modes only 1 does. Codes
     * not listed show no toast and return false.
     */
    boolean getResult(JSONObject jsonObject){
        int retStr = jsonObject.optInt("RetStr");
        if(flag == 0){
            switch (retStr) {
                case 0:
                    ToastUtil.showToast("已经添加好友，但好友申请还未通过，请等待。");
                    return true;
                case 1:
                    ToastUtil.showToast("申请好友成功");
                    return true;
                case 2:
                    ToastUtil.showToast("失败");
                    break;
                case 3:
                    ToastUtil.showToast("已经是您的好友，请不要重复添加");
                    return true;
                case 4:
                    ToastUtil.showToast("非法参数");
                    break;
            }
        }else if(flag ==  1){
            switch (retStr) {
                case 0:
                    ToastUtil.showToast("申请已经失效");
                    break;
                case 1:
                    ToastUtil.showToast("操作成功");
                    // Only a successful acceptance posts AddFriendEvent on the default EventBus,
                    // so subscribers elsewhere can refresh.
                    EventBus.getDefault().post(new AddFriendEvent());
                    return true;
                case 2:
                    ToastUtil.showToast("操作失败");
                    break;
                case 4:
                    ToastUtil.showToast("非法参数");
                    break;
            }
        }else if(flag == 2){
            switch (retStr) {
                case 0:
                    ToastUtil.showToast("无好友关系");
                    break;
                case 1:
                    ToastUtil.showToast("操作成功");
                    return true;
                case 2:
                    ToastUtil.showToast("操作失败");
                    break;
                case 4:
                    ToastUtil.showToast("非法参数");
                    break;
            }
        }

        return false;
    }
}
