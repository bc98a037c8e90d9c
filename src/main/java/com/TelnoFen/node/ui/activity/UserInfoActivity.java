/*
 * Shows another user's profile page, filled from two JSON strings passed in the launching Intent
 * and from network requests started in onCreate. A ViewPager with three fixed fragments (data,
 * moments, tasks) is kept in step with a RadioGroup in both directions. The profile request fills
 * userInfo and sets commentPermission, and these then gate the like button and the shared bottom
 * comment bar. The target of a comment is stored by setId, setSeekType and setSeekEntity before
 * attemptCommit sends it. Each response updates the activity's lists or userInfo in place and
 * pushes them into the fragment at the matching index.
 */
package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.LikePeople;
import com.TelnoFen.node.bean.Moments;
import com.TelnoFen.node.bean.RetGrade;
import com.TelnoFen.node.bean.SeekEntity;
import com.TelnoFen.node.bean.Task;
import com.TelnoFen.node.bean.UserInfo;
import com.TelnoFen.node.bean.UserInfoJ;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.fragment.UserDataFragment;
import com.TelnoFen.node.ui.fragment.UserDynamicFragment;
import com.TelnoFen.node.ui.fragment.UserTaskFragment;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.InputUtil;
import com.TelnoFen.node.util.JsonUtil;
import com.TelnoFen.node.util.ListUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.TelnoFen.node.util.ViewUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    ImageView avatarImageView;
    TextView nameTextView, locationTextView, signTextView;
    LinearLayout certLayout;//认证图层
    ImageView mtImageView, emailImageView, manCodeImageView, carImageView, companyImageView, houseImageView;

    ViewPager viewPager;

    RadioButton dataRadioBtn, momentBtn, taskBtn;

    private LinearLayout buttonBar;
    private LinearLayout writeArea;
    private EditText editText;
    private Button sendBtn;
    /**
     * Null until the response in initUserId arrives; the like and comment callbacks later change
     * its info and seek lists in place.
     */
    public UserInfo userInfo;
    public String uid;
    /**
     * Both lists hold every page loaded so far; each load appends to them and hands the whole list
     * back to its fragment.
     */
    public List<Moments> momentList = new ArrayList<>();
    public List<Task> taskList = new ArrayList<>();

    /**
     * Created once in initView with fixed slots: 0 data, 1 moments, 2 tasks. The adapter, the
     * radio mapping, the page listener and every callback that casts fragments[n] all rely on this
     * order.
     */
    Fragment[] fragments = new Fragment[3];
    Fragment mCurrentFragment;
    RetGrade retGrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        // The viewed user's id stays a String; it is sent as-is in each request and compared with
        // the local value from ActivityCollector.GetlocalName(this, 1).
        uid = getIntent().getStringExtra("id");

        Gson gson = new Gson();
        // Each extra is a Gson JSON string stored under the full class name as key, so the caller
        // must put both extras under those same keys.
        UserInfoJ userInfoJ = gson.fromJson(getIntent().getStringExtra(UserInfoJ.class.getName()), UserInfoJ.class);
        retGrade = gson.fromJson(getIntent().getStringExtra(RetGrade.class.getName()), RetGrade.class);

        // initView must run first: the next two calls write into its views, and the request
        // callbacks cast the fragments it creates.
        initView();
        initUserInfo(userInfoJ);
        initRetGrade();
        initUserId(uid);
        loadDynamice(uid, 0);
        loadTask(uid, 0);
    }


    private void initView() {
        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("用户详情");
        mHeadView.setRightVisible(View.GONE);
        mHeadView.setRigtRes(R.drawable.vip);

        LinearLayout likeCommentLayout = (LinearLayout) findViewById(R.id.userinfo_likecomment_layout);
        likeCommentLayout.setVisibility(View.VISIBLE);
        avatarImageView = (ImageView) findViewById(R.id.userinfo_avatar);
        nameTextView = (TextView) findViewById(R.id.userinfo_name);
        locationTextView = (TextView) findViewById(R.id.userinfo_location);
        signTextView = (TextView) findViewById(R.id.userinfo_sign);

        certLayout = (LinearLayout) findViewById(R.id.userinfo_cert_layout);
        mtImageView = (ImageView) findViewById(R.id.cert_mobile);
        emailImageView = (ImageView) findViewById(R.id.cert_email);
        manCodeImageView = (ImageView) findViewById(R.id.cert_idcard);
        carImageView = (ImageView) findViewById(R.id.cert_car);
        companyImageView = (ImageView) findViewById(R.id.cert_company);
        houseImageView = (ImageView) findViewById(R.id.cert_house);
        ViewUtil.showCertToast(mtImageView, emailImageView, manCodeImageView, carImageView, companyImageView, houseImageView);

        //viewpager数据相关
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        dataRadioBtn = (RadioButton) findViewById(R.id.userinfo_data);
        momentBtn = (RadioButton) findViewById(R.id.userinfo_moment);
        taskBtn = (RadioButton) findViewById(R.id.userinfo_task);

        // The fragments are built here rather than inside the adapter, so request callbacks can
        // reach them through the array before their pages are first shown.
        fragments[0] = new UserDataFragment();
        fragments[1] = new UserDynamicFragment();
        fragments[2] = new UserTaskFragment();
        mCurrentFragment = fragments[0];
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(onPageChangeListener);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown id falls back to page 0.
                int index = 0;
                if (checkedId == R.id.userinfo_data) {
                    index = 0;
                } else if (checkedId == R.id.userinfo_moment) {
                    index = 1;
                } else if (checkedId == R.id.userinfo_task) {
                    index = 2;
                }
                // Moving the pager fires onPageSelected, which checks the matching button, so
                // tapping a tab and swiping end in the same state.
                viewPager.setCurrentItem(index);
            }
        });

        //识别痕相关
        buttonBar = (LinearLayout) findViewById(R.id.common_bottom_bar);
        writeArea = (LinearLayout) findViewById(R.id.write_comment_area);
        // Both views are looked up inside writeArea, but the bar shown and hidden elsewhere is
        // buttonBar.
        editText = (EditText) writeArea.findViewById(R.id.comment_text_tv);
        sendBtn = (Button) writeArea.findViewById(R.id.common_send_btn);
        sendBtn.setOnClickListener(this);

        // Both buttons go to onClick, which applies the permission checks.
        findViewById(R.id.userinfo_likebtn).setOnClickListener(this);
        findViewById(R.id.userinfo_commentbtn).setOnClickListener(this);
    }

    private void initUserInfo(UserInfoJ userInfo) {
        // headImag is joined to Constants.AppHost, so it must be a path relative to that host.
        ImageLoader.getInstance().displayImage(Constants.AppHost + userInfo.headImag, avatarImageView);
        // All three parts must be non-empty. For example, province "A", city "B" and area "C" show
        // "A.B.C", but an empty area shows the fallback text.
        if (!TextUtils.isEmpty(userInfo.area) && !TextUtils.isEmpty(userInfo.province) && !TextUtils.isEmpty(userInfo.city)) {
            locationTextView.setText(userInfo.province + "." + userInfo.city + "." + userInfo.area);
        } else {
            locationTextView.setText("用户未设置所在地");
        }
        if (!TextUtils.isEmpty(userInfo.signature)) {
            signTextView.setText(userInfo.signature);
        } else {
            signTextView.setText("此用户未填写个性签名，想来他（她）的个性应该有“懒”存在……");
        }

        nameTextView.setText(userInfo.realName);
    }

    /**
     * 处理认证图标展现问题
     */
    private void initRetGrade() {
        certLayout.setVisibility(View.VISIBLE);
        // An icon is shown only when its flag equals exactly 1; 0 or any other value hides it.
        mtImageView.setVisibility(retGrade.mtFlag == 1 ? View.VISIBLE : View.GONE);
        manCodeImageView.setVisibility(retGrade.manCodeFlag == 1 ? View.VISIBLE : View.GONE);
        carImageView.setVisibility(retGrade.carCodeFalg == 1 ? View.VISIBLE : View.GONE);
        houseImageView.setVisibility(retGrade.houseFlag == 1 ? View.VISIBLE : View.GONE);
        companyImageView.setVisibility(retGrade.companyFlag == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Parses EDate and BDate in the profile response; it runs inside the Volley listener, which
     * Volley calls on the main thread.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    boolean commentPermission = false;//点赞识别痕权限：好友或同事时置为true

    /**
     * 请求用户基本信息，单纯用于获取点赞、识别痕等信息
     */
    private void initUserId(String id) {
        // "I" carries the viewed user's id and "U" the local value at index 1.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("I", id);
        map.put("U", ActivityCollector.GetlocalName(this, 1));

        jsonUserInfo(map, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                AppLog.w(response);
                // Only the first object of the response array is read.
                JSONObject jsonObject = response.optJSONObject(0);
                userInfo = parseJsonObject(jsonObject);
                String companyName = ActivityCollector.GetlocalName(UserInfoActivity.this, 5);
                String userCert = ActivityCollector.GetlocalName(UserInfoActivity.this, 4);
                // Permission is granted if friendFlag is non-empty, or if the local value at index
                // 5 equals rdsCompany and the local value at index 4 is one of four fixed strings.
                // The flag is only ever set to true here and never reset.
                if (!TextUtils.isEmpty(userInfo.friendFlag) || (companyName.equals(userInfo.rdsCompany)
                        && (userCert.equals("684D3678A13AA996") || userCert.equals("0A0D58B2CC1EFDAC")
                        || userCert.equals("309FC32779AC4476") || userCert.equals("96F2F9E335E374B4")))) {
                    commentPermission = true;
                }

                try {
                    // The VIP icon appears only when EDate is strictly later than BDate. An empty
                    // or badly formed date throws ParseException, which leaves the icon hidden.
                    Date eDate = dateFormat.parse(userInfo.eDate);
                    Date bDate = dateFormat.parse(userInfo.bDate);
                    if (eDate.getTime() > bDate.getTime()) {
                        mHeadView.setVipVisible();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                UserDataFragment userDataFragment = (UserDataFragment) fragments[0];
                // Before the data tab has its views, its onCreateView fills them from userInfo.
                if (userDataFragment.getView() != null) {
                    userDataFragment.initData(userInfo);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e("" + error.getMessage());
            }
        });
    }

    /**
     * 加载动态
     *
     * @param direction 0为首次加载，其他为加载更多
     */
    public void loadDynamice(String id, final int direction) {
        //请求获取动态列表
        HashMap<String, String> dynamiceMap = new HashMap<String, String>();
        // The request uses the uid field for "S". "D" passes the paging direction and "F" is fixed
        // at "1".
        dynamiceMap.put("S", uid);
        dynamiceMap.put("D", direction + "");
        dynamiceMap.put("F", "1");
        dynamiceMap.put("U", ActivityCollector.GetlocalName(this, 1));

        jsonDynamicList(dynamiceMap, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                int userId;
                // When the viewed user is the local one, the parser gets userId 0; otherwise it
                // gets the numeric uid. This matches parseJsonObject, where id 0 marks entries
                // that belong to the local user.
                if (uid.equals(ActivityCollector.GetlocalName(UserInfoActivity.this, 1))) {
                    userId = 0;
                } else {
                    userId = Integer.valueOf(uid);
                }
                List<Moments> momentses = JsonUtil.parseDynamicResponse(response, userId);

                // On the first page an empty result adds nothing and shows nothing. On later pages
                // an empty result shows a "no more moments" toast instead.
                if (direction == 0) {
                    if (!ListUtil.isEmpty(momentses)) {
                        momentList.addAll(momentses);
                    }
                } else {
                    if (ListUtil.isEmpty(momentses)) {
                        ToastUtil.showToast("没有更多的动态了");
                    } else if (momentses != null) {
                        momentList.addAll(momentses);
                    }
                }
                // The fragment gets the accumulated list on success and on error alike, so it
                // always refreshes with what is already held.
                UserDynamicFragment userDynamicFragment = (UserDynamicFragment) fragments[1];
                userDynamicFragment.updateData(momentList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e("" + error.getMessage());
                UserDynamicFragment userDynamicFragment = (UserDynamicFragment) fragments[1];
                userDynamicFragment.updateData(momentList);
            }
        });
    }

    /**
     * Uses the same paging scheme as loadDynamice: "D" 0 loads the first page and any other value
     * loads more. The request uses key "I" instead of "S" and has no "F".
     */
    public void loadTask(String id, final int direction) {
        // The progress dialog is shown only for the first page; its answer or a failure closes it.
        if (direction == 0) {
            showProgressDialog();
        }
        //加载任务
        HashMap<String, String> taskMap = new HashMap<String, String>();
        taskMap.put("I", uid);
        taskMap.put("D", direction + "");
        taskMap.put("U", ActivityCollector.GetlocalName(this, 1));

        jsonTaskList(taskMap, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                AppLog.w(response);
                List<Task> tasks = JsonUtil.parseTaskResponse(response);
                if (direction == 0) {
                    // On success only the first-page path closes the dialog. The error listener
                    // below closes it for every direction.
                    cancleProgressDialog();
                    if (!ListUtil.isEmpty(tasks)) {
                        taskList.addAll(tasks);
                    }
                } else {
                    if (ListUtil.isEmpty(tasks)) {
                        ToastUtil.showToast("没有更多的任务了");
                    } else if (tasks != null) {
                        taskList.addAll(tasks);
                    }
                }
                UserTaskFragment userTaskFragment = (UserTaskFragment) fragments[2];
                userTaskFragment.updateData(taskList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e("" + error.getMessage());
                cancleProgressDialog();
                UserTaskFragment userTaskFragment = (UserTaskFragment) fragments[2];
                userTaskFragment.updateData(taskList);
            }
        });
    }

    /**
     * 手动解析请求到的个人信息
     */
    public UserInfo parseJsonObject(JSONObject jsonObject) {
        // Reads each field with optString or optInt, so a missing key yields an empty string or 0
        // rather than an exception. The keys are PascalCase, except "rdsCompany".
        UserInfo userInfo = new UserInfo();
        userInfo.address = jsonObject.optString("Address");
        userInfo.area = jsonObject.optString("Area");
        userInfo.birthDay = jsonObject.optString("Birthday");
        userInfo.carCode = jsonObject.optString("CarCode");
        userInfo.city = jsonObject.optString("City");
        userInfo.company = jsonObject.optString("Company");
        userInfo.eDate = jsonObject.optString("EDate");
        userInfo.bDate = jsonObject.optString("BDate");
        userInfo.freeTime = jsonObject.optString("FreeTime");
        userInfo.grade = jsonObject.optInt("Grade");
        userInfo.headImag = jsonObject.optString("HeadImg");
        userInfo.help = jsonObject.optInt("Help");
        userInfo.id = jsonObject.optInt("Id");
        userInfo.inWant = jsonObject.optString("InWant");
        userInfo.industry = jsonObject.optString("Industry");
        userInfo.inmemo = jsonObject.optString("Inmemo");
        userInfo.mt = jsonObject.optString("Mt");
        userInfo.ononymous = jsonObject.optInt("Ononymous");
        userInfo.payTask = jsonObject.optString("PayTask");
        userInfo.position = jsonObject.optString("Position");
        userInfo.province = jsonObject.optString("Province");
        userInfo.qq = jsonObject.optString("QQ");
        userInfo.realName = jsonObject.optString("RealName");
        userInfo.sex = jsonObject.optInt("Sex");
        userInfo.signature = jsonObject.optString("Signature");
        userInfo.system = jsonObject.optInt("System");
        userInfo.uGrade = jsonObject.optInt("UGrade");
        userInfo.weichat = jsonObject.optString("Weichat");
        userInfo.rdsCompany = jsonObject.optString("rdsCompany");
        userInfo.friendFlag = jsonObject.optString("FriendFlag");

        //处理赞、识别痕数据
        JSONArray likeArray = jsonObject.optJSONArray("info");
        JSONArray seekArray = jsonObject.optJSONArray("seek");
        ArrayList<LikePeople> likePeoples = new ArrayList<>();
        ArrayList<SeekEntity> seekEntities = new ArrayList<>();

        for (int i = 0; i < likeArray.length(); i++) {
            JSONObject likeObj = likeArray.optJSONObject(i);
            String appId = likeObj.optString("AppId");
            String name = likeObj.optString("AppName");
            int id = 0;
            // A like whose AppId equals the local value gets id 0 and the name "我". inputPraise
            // later looks for that id 0 entry to remove the local like on unlike.
            if (ActivityCollector.GetlocalName(AppData.getContext(), 1).equals(appId)) {
                name = "我";
            } else {
                id = Integer.valueOf(appId);
            }
            LikePeople likePeople = new LikePeople(id, name);
            likePeoples.add(likePeople);
        }

        for (int j = 0; j < seekArray.length(); j++) {
            JSONObject seekObj = seekArray.optJSONObject(j);
            String UID = seekObj.optString("UId");
            int id = seekObj.optInt("Id");
            String name = seekObj.optString("Name");
            int fid = seekObj.optInt("FUId");
            String fName = seekObj.optString("FName");
            String content = seekObj.optString("Text");
            int Uid = 0;
            // A comment written by the local user keeps Uid 0, and any other author's UId is
            // parsed to an int. The comment's own "Id" goes to entity.id, which is separate from
            // the author's id.
            if (!UID.equals(ActivityCollector.GetlocalName(AppData.getContext(), 1))) {
                Uid = Integer.valueOf(UID);
            }
            SeekEntity seekEntity = new SeekEntity(Uid, name, fid, fName, content);
            seekEntity.id = id;
            seekEntities.add(seekEntity);
        }
        userInfo.info = likePeoples;
        userInfo.seek = seekEntities;
        return userInfo;
    }

    /**
     * Serves the prebuilt fragments in their array order, so the page count always equals
     * fragments.length, which is 3.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // At this point the pager is already on this page; the call only makes sure of it
            // before the matching radio button is checked.
            viewPager.setCurrentItem(position);
            mCurrentFragment = fragments[position];
            if (position == 0) {
                dataRadioBtn.setChecked(true);
            } else if (position == 1) {
                momentBtn.setChecked(true);
            } else {
                taskBtn.setChecked(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_send_btn:
                attemptCommit();
                break;
            case R.id.userinfo_likebtn:
                // Liking is allowed with commentPermission or on one's own profile, where uid
                // equals the local value.
                if (commentPermission || uid.equals(ActivityCollector.GetlocalName(this, 1))) {
                    inputPraise();
                } else {
                    ToastUtil.showToast("只有该用户的好友及同事才有权点赞或评论");
                }
                break;
            case R.id.userinfo_commentbtn:
                // A null entity means a top-level comment on the profile rather than a reply to an
                // existing comment.
                showCommentLayout(null);
                break;
            default:
                break;
        }
    }

    /**
     * 控制回复、评论显示
     */
    public void showCommentLayout(SeekEntity entity) {
        // Cases: on one's own profile a top-level comment is refused but a reply to an entity is
        // allowed without permission. On another user's profile, both need commentPermission.
        if (uid.equals(ActivityCollector.GetlocalName(this, 1)) && entity == null) {
            ToastUtil.showToast("无法对自己评论");
        } else {
            if(!commentPermission &&  !uid.equals(ActivityCollector.GetlocalName(this, 1))){
                ToastUtil.showToast("只有该用户的好友及同事才有权点赞或评论");
                return;
            }
            setWriteAreaVisible(true);
            setEditFocus();
            //底层相关设置
            setId(userInfo.id);
            setSeekType(2);
            setSeekEntity(entity);
            if (entity == null)
                editText.setHint("请互相尊重，一切相关后果由您自行承担");
            else
                editText.setHint("回复" + entity.name + ":");

            InputUtil.showSoftInputPanel(editText);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open comment bar and its keyboard; only a second press leaves the
        // activity.
        if (buttonBar.getVisibility() == View.VISIBLE) {
            buttonBar.setVisibility(View.GONE);
            InputUtil.hideInputMethodPanel(editText);
        } else {
            super.onBackPressed();
        }

    }

    public void setWriteAreaVisible(boolean visiblity) {
        buttonBar.setVisibility(visiblity ? View.VISIBLE : View.GONE);
    }

    public void setEditFocus() {
        editText.requestFocus();
    }

    /**
     * Sends "P" for the viewed uid, "Pt" fixed at "2", and the local values at indexes 1 and 2 as
     * "Ai" and "An". The two-argument overload sends the request.
     */
    private void inputPraise() {
        Map<String, String> map = new HashMap<>();
        map.put("P", uid);
        map.put("Pt", "2");
        map.put("Ai", ActivityCollector.GetlocalName(this, 1));
        map.put("An", ActivityCollector.GetlocalName(this, 2));
        showProgressDialog();
        inputPraise(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cancleProgressDialog();
                // The server toggles the like. RetStr 0 means it was removed, 1 means it was
                // added, and any other value is a failure that leaves the list unchanged.
                int retStr = response.optInt("RetStr");
                switch (retStr) {
                    case 0:
                        ToastUtil.showToast("取消赞成功");
                        // Removes only the first entry with id 0, which is the local user's like
                        // added by parseJsonObject or by case 1 below.
                        for (int i = 0; i < userInfo.info.size(); i++) {
                            LikePeople likePeople = userInfo.info.get(i);
                            if (likePeople.id == 0) {
                                userInfo.info.remove(i);
                                break;
                            }
                        }
                        UserDataFragment userDataFragment = (UserDataFragment) fragments[0];
                        userDataFragment.updateLike(userInfo);
                        break;
                    case 1:
                        ToastUtil.showToast("赞成功");
                        if (userInfo.info == null) {
                            userInfo.info = new ArrayList<>();
                        }
                        // Adds the local user's like with id 0, so a later unlike can find and
                        // remove it.
                        LikePeople likePeople = new LikePeople(0, ActivityCollector.GetlocalName(UserInfoActivity.this, 3));
                        userInfo.info.add(likePeople);
                        UserDataFragment userDataFragment2 = (UserDataFragment) fragments[0];
                        userDataFragment2.updateLike(userInfo);
                        break;
                    default:
                        ToastUtil.showToast("操作失败");
                        break;
                }
            }
        });
    }

    //处理识别痕底层变量和方法
    int id, seekType;
    SeekEntity entity;

    public void setId(int id) {
        this.id = id;
    }

    public void setSeekType(int seekType) {
        this.seekType = seekType;
    }

    public void setSeekEntity(SeekEntity entity) {
        this.entity = entity;
    }


    private void attemptCommit() {
        // Empty text shows a toast and leaves the bar open. Any other text is cleared from the
        // field and the bar is hidden before the request is sent.
        final String str = editText.getText().toString();
        if (TextUtils.isEmpty(str)) {
            ToastUtil.showToast("请输入评论内容");
            return;
        } else {
            InputUtil.hideInputMethodPanel(editText);
            editText.setText("");
            editText.setHint("");
            setWriteAreaVisible(false);

            Map<String, String> map = new HashMap<>();
            // "Tid" is the target id set earlier. For a reply, "Fid" and "FNa" carry the
            // replied-to author's uid and name; for example, an entity with uid 42 sends "42". A
            // top-level comment sends 0 and an empty name.
            map.put("Tid", id + "");
            map.put("Uid", ActivityCollector.GetlocalName(UserInfoActivity.this, 1));
            map.put("Na", ActivityCollector.GetlocalName(UserInfoActivity.this, 2));
            int Fid;
            String FNa;
            if (entity != null) {
                Fid = entity.uid;
                FNa = entity.name;
            } else {
                Fid = 0;
                FNa = "";
            }
            map.put("Fid", Fid + "");
            map.put("FNa", FNa);
            map.put("St", str);
            map.put("Tp", seekType + "");
            showProgressDialog();

            // Fid and FNa are copied into final locals so the anonymous listener can use them.
            final int finalFid = Fid;
            final String finalFNa = FNa;
            inputSeek(map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    cancleProgressDialog();
                    // On success, the new entry uses uid 0 as the local-user marker and the local
                    // value at index 3 as its name. Its id is the RetStr from the server.
                    if (checkInputSeek(jsonObject)) {
                        SeekEntity seekEntity = new SeekEntity(0, ActivityCollector.GetlocalName(UserInfoActivity.this, 3), finalFid,
                                finalFNa, str);
                        seekEntity.id = jsonObject.optInt("RetStr");
                        // seekType 0 goes to the moments fragment and 1 to the task fragment, both
                        // keyed by id. seekType 2 updates this profile's own comment list.
                        if (seekType == 0) {
                            UserDynamicFragment userDynamicFragment = (UserDynamicFragment) fragments[1];
                            userDynamicFragment.addComment(id, seekEntity);
                        } else if (seekType == 1) {
                            UserTaskFragment userTaskFragment = (UserTaskFragment) fragments[2];
                            userTaskFragment.addComment(id, seekEntity);
                        } else if (seekType == 2) {
                            ToastUtil.showToast("评论成功");
                            if (userInfo.seek == null) {
                                userInfo.seek = new ArrayList<>();
                            }
                            userInfo.seek.add(seekEntity);
                            UserDataFragment userDataFragment = (UserDataFragment) fragments[0];
                            userDataFragment.updateComment(userInfo);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the comment field typed as a plain View.
     */
    public View getEditText() {
        return editText;
    }
}
