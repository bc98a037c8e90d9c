/*
 * Main screen that hosts four tab fragments in mFragments, swapped by onMainClick from the menu
 * fragment, plus a shared comment bar. onCreate sends the user to LoginOne when no stored name is
 * found. Otherwise it starts NetWorkService, applies the push setting and alias, reloads timed
 * reminders from the server, and waits up to 3 seconds for a location fix before loading the
 * moments and task lists. Callers set id, seekType and the reply target through the setters before
 * attemptCommit posts a comment and passes the result to the matching fragment. Bus events reload
 * data, spread the message count or reset reminders.
 */
package com.TelnoFen.node.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.RetTimer;
import com.TelnoFen.node.bean.SeekEntity;
import com.TelnoFen.node.bean.Task;
import com.TelnoFen.node.event.BaseEvent;
import com.TelnoFen.node.event.MessageNumEvent;
import com.TelnoFen.node.event.ModifyAvatarEvent;
import com.TelnoFen.node.event.ReloadTaskNotifyEvent;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.service.AlarmReceiver;
import com.TelnoFen.node.service.NetWorkService;
import com.TelnoFen.node.ui.fragment.BaseFragment;
import com.TelnoFen.node.ui.fragment.CommButtonBase;
import com.TelnoFen.node.ui.fragment.FriendFragment;
import com.TelnoFen.node.ui.fragment.MomentListFragment;
import com.TelnoFen.node.ui.fragment.SettingFragment;
import com.TelnoFen.node.ui.fragment.TaskFragment;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.GuideHelper;
import com.TelnoFen.node.util.InputUtil;
import com.TelnoFen.node.util.JsonUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.TelnoFen.node.util.UmengShare;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, CommButtonBase.MainBtnClickListener{

    public static final int AddFriendActivityCode = 1;


    Intent serviceIntent;
    LocationClient loClient;
    /**
     * Set by the location listener, so the 3-second fallback knows the first data load has already
     * run.
     */
    boolean isLocation = false;
    private int id;
    private LinearLayout buttonBar;
    /**
     * Indexes match the number passed to onMainClick: 0 moments, 1 tasks, 2 friends, 3 settings.
     * The casts in this class rely on that order.
     */
    BaseFragment mFragments[] = new BaseFragment[4];
    BaseFragment mCurrentFragment;
    Handler handler = new Handler();
    private EditText editText;
    private Button sendBtn;
    private int seekType;
    private LinearLayout writeArea;
    private SeekEntity entity;

    /**
     * Replaced by every processTaskInit response.
     */
    public List<Task> tasks;

    /**
     * Default coordinates, sent when no fix arrives before the fallback runs.
     */
    public String latitude = "0.1";
    public String longitude = "0.1";

    BDLocationListener locListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if(location != null) {
                latitude = "" + location.getLatitude();
                longitude = "" + location.getLongitude();
            }
            // The client is stopped and released even for a null location, so one callback ends
            // locating. Data then loads with whatever coordinates are set, for example the 0.1
            // defaults.
            loClient.stop();
            loClient = null;
            isLocation = true;
            cancleProgressDialog();
            MomentListFragment momentListFragment = (MomentListFragment) mFragments[0];
            momentListFragment.initData();
            processTaskInit(MainActivity.this, "0", "4","0");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty stored name means no one is logged in. The rest of setup is skipped, so
        // serviceIntent and loClient stay null, which is why onDestroy checks them.
        if (TextUtils.isEmpty(ActivityCollector.GetlocalName(this, 1))) {
            finish();
            Intent intent = new Intent(this, LoginOne.class);
            startActivity(intent);
        } else {
            setContentView(R.layout.activity_main);
            CommButtonBase buttonBase = (CommButtonBase) getSupportFragmentManager().findFragmentById(R.id.id_fragment_menu);
            buttonBase.setMainBtnClickListener(this);

            buttonBar = (LinearLayout) findViewById(R.id.common_bottom_bar);
            writeArea = (LinearLayout) findViewById(R.id.write_comment_area);
            mFragments[0] = new MomentListFragment();
            mFragments[1] = new TaskFragment();
            mFragments[2] = new FriendFragment();
            mFragments[3] = new SettingFragment();

            editText = (EditText) writeArea.findViewById(R.id.comment_text_tv);
            sendBtn = (Button) writeArea.findViewById(R.id.common_send_btn);
            sendBtn.setOnClickListener(this);
            mCurrentFragment = mFragments[0];
            // commitAllowingStateLoss lets the replace go through even if the activity state has
            // already been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.id_fragment_content, mCurrentFragment).commitAllowingStateLoss();
            serviceIntent = new Intent(this,NetWorkService.class);
            startService(serviceIntent);

            GuideHelper.showGuideProblem(this);

            //开通推送
            if (ActivityCollector.isPush() == 1) {
                JPushInterface.resumePush(this);
            } else {
                JPushInterface.stopPush(this);
            }

            //设置别名
            JPushInterface.setAlias(this, ActivityCollector.GetlocalName(this, 1), new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                }
            });

            //1、定时任务重置
            this.resetRetTimer(false);

            //2、获取定位信息
            loClient = new LocationClient(this);
            showProgressDialog();
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            // The 3000 ms timeout matches the delay of the fallback posted below.
            option.setTimeOut(3000);
            loClient.setLocOption(option);
            loClient.registerLocationListener(locListener);
            loClient.start();
            // Fallback: if no fix has arrived after 3 s, the lists load with the default
            // coordinates and the client is released. isLocation keeps this from repeating a load
            // the listener already did.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isLocation) {
                        cancleProgressDialog();
                        MomentListFragment momentListFragment = (MomentListFragment) mFragments[0];
                        momentListFragment.initData();
                        processTaskInit(MainActivity.this, "0", "4", "0");
                        loClient.unRegisterLocationListener(locListener);
                        loClient.stop();
                        loClient = null;
                    }
                }
            }, 3000);

            //3、推送跳转
            String taskId = getIntent().getStringExtra("taskId");
            int flag = getIntent().getIntExtra("flag", 0);
            if (!TextUtils.isEmpty(taskId)) {
                Intent intent = new Intent(this, TaskInfoActivity.class);
                intent.putExtra("id", taskId);
                startActivity(intent);
            }

            // flag 1 routes by UrlType: 0 friends, 8 top-up, 1 user info, 2 task, 6 task at
            // CurrentIndex 2, 7 company invite with the title, 99 messages, 10 only a toast. Other
            // numbers do nothing. UrlType must be a numeric string here, since parseInt throws
            // otherwise.
            if (flag == 1) {
                Intent intent1 = getIntent();
                String urlid = intent1.getStringExtra("UrlID");
                String urltype = intent1.getStringExtra("UrlType");
                String utitle = intent1.getStringExtra("Title");
                switch (Integer.parseInt(urltype)) {
                    case 0:
                        Intent intent0 = new Intent(this, FriendActivity.class);
                        intent0.putExtra("type", 0);
                        startActivity(intent0);
                        break;
                    case 8:
                        Intent intent8 = new Intent(this, TopUpActivity.class);
                        startActivity(intent8);
                        break;
                    case 1:
                        Intent intent2 = new Intent(this, UserInfoJActivity.class);
                        intent2.putExtra("id", urlid + "");
                        startActivity(intent2);
                        break;
                    case 2:
                        Intent intent3 = new Intent(this, TaskInfoActivity.class);
                        intent3.putExtra("id", urlid + "");
                        startActivity(intent3);
                        break;
                    case 6:
                        Intent intent6 = new Intent(this, TaskInfoActivity.class);
                        intent6.putExtra("id", urlid + "");
                        intent6.putExtra("CurrentIndex", 2);
                        startActivity(intent6);
                        break;
                    case 10:
                        ToastUtil.showToast("请自行前往主界面，点击底部“好友”按钮查看相应信息！");
                        break;
                    case 7:
                        Intent intent7 = new Intent(this, NdInviteCompanyActivity.class);
                        intent7.putExtra("id", urlid + "");
                        intent7.putExtra("text", utitle);
                        startActivity(intent7);
                        break;
                    case 99:
                        Intent intent99 = new Intent(this, MessageActivity.class);
                        startActivity(intent99);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Fetches the reminders for the stored user name and reschedules them locally. With
     * showProgress true, a dialog and a confirmation toast frame the request. The error toast
     * shows in both modes.
     */
    public void resetRetTimer(final boolean showProgress) {
        if (showProgress) {
            showProgressDialog();
        }
        Map<String, String> map = new HashMap<>();
        map.put("U", ActivityCollector.GetlocalName(MainActivity.this, 1));
        retTimer(map, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (showProgress) {
                    ToastUtil.showToast("您的所有定时提醒已经重置完成。");
                    cancleProgressDialog();
                }

                AlarmReceiver alarmReceiver = new AlarmReceiver();
                List<RetTimer> retTimers = JsonUtil.parseRetTimer(response);
                AppLog.e(retTimers);
                // All alarms are cancelled first and then the parsed list is scheduled, so alarms
                // set by an earlier reset are not kept alongside the new list.
                alarmReceiver.cancleAllAlarm(MainActivity.this);
                alarmReceiver.startAlarm(MainActivity.this, retTimers);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (showProgress) {
                    cancleProgressDialog();
                }
                ToastUtil.showToast("发生不可预知的错误，请重试一次-_-!!");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // serviceIntent is null when onCreate redirected to login.
        if(serviceIntent != null) {
            stopService(serviceIntent);
        }
        // A screen closed before the first fix drops the pending fallback and its location client.
        handler.removeCallbacksAndMessages(null);
        if (loClient != null) {
            loClient.unRegisterLocationListener(locListener);
            loClient.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        loadMessageNum();
        super.onResume();
    }

    /**
     * Shows or hides buttonBar only; writeArea is left unchanged.
     */
    public void setWriteAreaVisible(boolean visiblity) {
        buttonBar.setVisibility(visiblity ? View.VISIBLE : View.GONE);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSeekType(int seekType) {
        this.seekType = seekType;
    }

    public void setSeekEntity(SeekEntity entity) {
        this.entity = entity;
    }

    public void setEditFocus() {
        editText.requestFocus();
    }

    public View getEditText() {
        return editText;
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
            case R.id.common_send_btn:
                attemptCommit();
                break;
    	}
    }

    /**
     * Empty trimmed content only shows a toast. Otherwise the input is cleared, the bar is hidden
     * and the comment is posted. Without a reply target, a SeekEntity with uid 0 and an empty name
     * is used. entity is then reset, so the next comment does not reuse this target.
     */
    private void attemptCommit() {
        String content = editText.getText().toString().trim();
        if (content.isEmpty()) {
            ToastUtil.showToast("请输入评论内容");
        } else {
            hideKeyBoard();
            editText.setText("");
            editText.setHint("");
            setWriteAreaVisible(false);
            if (entity == null) {
                entity = new SeekEntity(0, "", 0, "", content);
            }
            inputSeek(id, ActivityCollector.GetlocalName(AppData.getContext(), 1), ActivityCollector.GetlocalName(AppData.getContext(), 2), entity.uid, entity.name, content);
            entity = null;
        }
    }

    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /*点击返回*/
    @Override
    public void onBackPressed() {
        // The first Back closes an open bar and the keyboard; only a later Back leaves the screen.
        if (buttonBar.getVisibility() == View.VISIBLE) {
            buttonBar.setVisibility(View.GONE);
            InputUtil.hideInputMethodPanel(editText);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the comment fields plus the current seekType. The response handler reads the id and
     * seekType fields when the reply arrives, so changing them after sending changes where the
     * result goes.
     */
    public void inputSeek(int Tid, String Uid,String Na, int FID,String FNa,String St){

        Map<String, String> map = new HashMap<>();
        map.put("Tid",Tid+"");
        map.put("Uid",Uid+"");
        map.put("Na",Na);
        map.put("Fid", FID+"");
        map.put("FNa",FNa);
        map.put("St",St);
        map.put("Tp", seekType+"");

        showProgressDialog();
        inputSeek(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                cancleProgressDialog();
                if (checkInputSeek(jsonObject)) {
                    // The new entry carries the author name from stored key 3, the reply target
                    // and text from the arguments, and the server id from RetStr. seekType 0 adds
                    // it to the moments list, 1 to the task list, and 2 only shows a toast.
                    SeekEntity seekEntity = new SeekEntity(0, ActivityCollector.GetlocalName(AppData.getContext(), 3), FID, FNa, St);
                    seekEntity.id = jsonObject.optInt("RetStr");
                    if (seekType == 0) {
                        MomentListFragment momentListFragment = (MomentListFragment) mFragments[0];
                        momentListFragment.addComment(id, seekEntity);
                    } else if (seekType == 1) {
                        TaskFragment taskFragment = (TaskFragment) mFragments[1];
                        taskFragment.addComment(id, seekEntity);
                    } else if (seekType == 2) {
                        ToastUtil.showToast("评论成功");
                    }
                }
            }
        });
    }

    /**
     * Sends the current latitude and longitude with the caller's E, F and F1 values. Every call in
     * this class passes "0", "4", "0". The parsed result is stored in tasks and handed to the task
     * fragment.
     */
    public void processTaskInit(final Activity activity, String E, String F, String F1){
        Map<String, String> map = new HashMap<>();
        map.put("UN", ActivityCollector.GetlocalName(activity, 1));
        map.put("E", E);
        map.put("X", ""+latitude);
        map.put("Y", ""+longitude);
        map.put("F", F);
        map.put("F1", F1);

        jsonTask(map, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                tasks = JsonUtil.parseTaskResponse(response);
                TaskFragment taskFragment = (TaskFragment) mFragments[1];
                taskFragment.setData(tasks);
            }
        }, null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the share SSO handler registered for this requestCode, if there is
        // one.
        UMSsoHandler ssoHandler = UmengShare.getInstance(this).getController().getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        if(event instanceof ModifyAvatarEvent) {
            MomentListFragment momentListFragment = (MomentListFragment) mFragments[0];
            TaskFragment taskFragment = (TaskFragment) mFragments[1];
            momentListFragment.initData();
            // The task fragment reloads itself only when its view exists. Otherwise the list is
            // fetched here, so the data is ready when that tab is shown.
            if(taskFragment.getView() != null) {
                taskFragment.initData();
            } else {
               processTaskInit(this, "0", "4","0");
            }
        } else if(event instanceof MessageNumEvent) {
            // Sends the new count to every fragment's head view; updateHeadView skips fragments
            // whose head view is null.
            for(int i = 0; i < mFragments.length; i ++) {
                updateHeadView(mFragments[i].getHeadView(), ((MessageNumEvent) event).getNum());
            }
        } else if(event instanceof ReloadTaskNotifyEvent) {
            resetRetTimer(false);
        }
        super.onEventMainThread(event);
    }


    private void updateHeadView(HeadView headView, int num) {
        if(headView != null) {
            headView.notifyMessageNum(num);
        }
    }

    @Override
    public void onMainClick(int num) {
        // replace removes the previous tab's fragment instead of hiding it. The same instances
        // from mFragments are reused on every switch.
        mCurrentFragment = mFragments[num];
        getSupportFragmentManager().beginTransaction().replace(R.id.id_fragment_content, mFragments[num]).commitAllowingStateLoss();
    }
}
