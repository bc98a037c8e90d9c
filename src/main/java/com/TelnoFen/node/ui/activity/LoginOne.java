/*
 * Shows the login screen. It links to registration and to password recovery, checks the entered
 * account and password, and sends them to the server through loginUserCheck together with the
 * device ID and the last location fix. A location client started in onCreate fills latitude and
 * longitude once and is then stopped and set to null, so onPause and onResume only act on it until
 * a fix arrives. When the server returns code 99, the user fields in the reply are stored in the
 * NodeUser preferences and MainActivity replaces this screen; any other code shows a toast.
 */
package com.TelnoFen.node.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.CheckInfo;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginOne extends BaseActivity {

    /**
     * Non-null only until the first non-null fix. The listener then sets it to null, which also
     * stops onPause and onResume from restarting it.
     */
    LocationClient loClient;
    /**
     * Both coordinates start empty, so a login sent before any fix posts empty X and Y values.
     */
    String latitude = "";
    String longitude = "";

    BDLocationListener locListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location leaves the client running, so a later callback can still fill in the
            // coordinates.
            if(location != null) {
                latitude = "" + location.getLatitude();
                longitude = "" + location.getLongitude();
                AppLog.e("lat：" + latitude + ",long:" + longitude);
                loClient.stop();
                loClient = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_one);
        // Push delivery stays stopped while on the login screen. MainActivity resumes or stops it
        // again after login, based on the isPush value.
        JPushInterface.stopPush(getApplicationContext());
        Button logButton= (Button) this.findViewById(R.id.LoginOneButton);
        TextView T1 =(TextView) this.findViewById(R.id.textView4);
        TextView T2 =(TextView) this.findViewById(R.id.textView5);

        T1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginOne.this.startActivity(new Intent(LoginOne.this,RegUser.class));
            }
        });

        T2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginOne.this.startActivity(new Intent(LoginOne.this,FindPWD.class));
            }
        });

        logButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // These local T1 and T2 shadow the outer TextViews; here they are the account and
                // password input fields.
                EditText T1 =(EditText) findViewById(R.id.editText1);
                EditText T2 =(EditText) findViewById(R.id.editText2);
                String Ti1 =T1.getText().toString().trim();
                String Ti2 =T2.getText().toString().trim();

                // The checks run in order: empty account, then a trimmed password under 6
                // characters, then the email format. Only the first failure is reported. For
                // example, account "abc" with password "12" reports the password length, not the
                // bad email.
                if(Ti1.equals("")){
                    ActivityCollector.SetObjectFocus(T1,"请输入邮箱或用户名。");
                }else if(Ti2.length()<6){
                    ActivityCollector.SetObjectFocus(T2,"请输入您6位以上的密码。");
                }else if(!CheckInfo.isEmail(Ti1)){
                    ActivityCollector.SetObjectFocus(T1,"邮箱格式不正确，请重新输入。");
                }else{
                    showProgressDialog();
                    // The device ID is sent as IM alongside the account, password and current
                    // coordinates.
                    final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String tmDevice =tm.getDeviceId();
                    Map<String, String> map = new HashMap<>();
                    map.put("UN",Ti1);
                    map.put("PWD",Ti2);
                    map.put("IM",tmDevice);
                    map.put("X", latitude);
                    map.put("Y", longitude);

                    loginUserCheck(map, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is closed before parsing, so it disappears on every
                            // reply, including one that fails to parse.
                            cancleProgressDialog();
                            try {
                                String codeType = response.getString("RetStr");
                                // 99 means success. 0, 2 and 3 map to an unknown user, a wrong
                                // password and a closed or inactive account. Any other code gets a
                                // generic failure toast.
                                if (codeType.equals("99")) {
                                    SharedPreferences mySharedPreferences = AppData.getContext().getSharedPreferences("NodeUser", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                                    // getString throws when a key is missing; the catch then shows
                                    // the exception text and commit is never reached. B uses
                                    // optString, so a missing B is stored as an empty string.
                                    editor.putString("locationUserId", response.getString("A"));
                                    editor.putString("username", response.optString("B"));
                                    editor.putString("locationUserName", response.getString("F"));
                                    editor.putString("locationUserRName", response.getString("C"));
                                    editor.putString("usercert", response.getString("D"));
                                    editor.putString("companyname", response.getString("E"));
                                    editor.putInt("isPush", response.getInt("G"));
                                    // commit writes synchronously, so the values are saved before
                                    // MainActivity is started.
                                    editor.commit();
                                    startActivity(new Intent(LoginOne.this, MainActivity.class));
                                    // finish removes the login screen from the back stack, so Back
                                    // from MainActivity does not return here.
                                    finish();
                                } else if (codeType.equals("0")) {
                                    ToastUtil.showToast("用户名不存在，请检查后重新输入");
                                } else if(codeType.equals("2")){
                                    ToastUtil.showToast("您的密码输入有误，请检查后重新输入。");
                                } else if(codeType.equals("3")){
                                    ToastUtil.showToast("用户已被节点系统关闭或未激活，请检看注册邮箱或联系客服处理。");
                                } else{
                                    ToastUtil.showToast("登录失败，请联系我们处理。");
                                }
                            } catch (Exception e) {
                                ToastUtil.showToast("" + e.toString());
                            }
                        }
                    });
                }
            }
        });

        // Locating starts as soon as the screen is created, with coordinate type bd09ll, so a fix
        // may already be available when the user taps login.
        loClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        loClient.setLocOption(option);
        loClient.registerLocationListener(locListener);
        loClient.start();
    }

    @Override
    protected void onPause() {
        // The null check covers the state after the first fix, when the listener has already
        // stopped and dropped the client.
        if(loClient != null) {
            loClient.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if(loClient != null) {
            loClient.start();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is passed to the superclass first. For Back, exitBy2Click then handles it.
        // Returning false reports the event as unconsumed.
        super.onKeyDown(keyCode,event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityCollector.exitBy2Click(this);
        }
        return false;
    }
}
