/*
 * Static helpers shared by the app's screens. They track open activities, check connectivity, run
 * a double-press exit and show field errors. They also send account requests (name check, sign-up,
 * mail, login, session check) to endpoints under the NetAddress string resource, and they read and
 * write the "NodeUser" preferences file. Each request is a NormalPostRequest on one shared Volley
 * queue, and each listener reads "RetStr" and then shows a toast or opens a screen. CheckSafeName
 * leads to RegUserTwo, RegNewUser then calls SendEmial with type 0, and CheckSafeLogin saves the
 * fields that GetlocalName reads back. CheckOnePoint uses the saved id and calls logOut when the
 * server rejects the session.
 */
package com.TelnoFen.node.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;
import com.TelnoFen.node.event.FinishEvent;
import com.TelnoFen.node.service.AlarmReceiver;
import com.TelnoFen.node.ui.activity.BaseActivity;
import com.TelnoFen.node.ui.activity.LoginOne;
import com.TelnoFen.node.ui.activity.MainActivity;
import com.TelnoFen.node.ui.activity.RegUserTwo;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every caller shares its activity list, request queue and exit
 * flag.
 */
public class ActivityCollector {
    /**
     * Activities are added by addActivity in the order they arrive, dropped by removeActivity, and
     * finished by finishAll; being public, callers can also change the list directly.
     */
    public static List<Activity> activities = new ArrayList<Activity>();
    /**
     * One request queue, made on the first request, serves every request sent from here.
     */
    private static RequestQueue mQueue;

    /**
     * Builds the queue from the application context, so the queue does not keep the first caller's
     * activity alive.
     */
    static RequestQueue queue(Context context) {
        if (mQueue == null)
            mQueue = Volley.newRequestQueue(context.getApplicationContext());
        return mQueue;
    }

    /**
     * Registers the activity once and returns whether any network is connected; a null activity
     * returns false and leaves the list alone. With no connection it shows a dialog whose retry
     * button checks again and whose cancel button only closes it, and the activity stays
     * registered either way.
     */
    public static boolean addActivity(final Activity activity) {
        boolean bNetwork = false;
        if (activity != null) {
            if (!activities.contains(activity))
                activities.add(activity);
            if (isNetworkAvailable(activity)) {
                bNetwork = true;
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle("网络状态");

                dialog.setMessage("无法联接服务器，请检查您的网络设置，请打开网络后重试");
                // Back presses cannot dismiss the dialog, so the user has to pick one of the two
                // buttons.
                dialog.setCancelable(false);
                dialog.setPositiveButton("重新检查",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The retry button calls this method again, which does not append
                                // the same activity a second time. Its return value is dropped, so
                                // a caller only sees the result of the first check.
                                ActivityCollector.addActivity(activity);
                            }
                        });
                dialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                dialog.show();
            }
        }
        return bNetwork;
    }

    /**
     * True for null, "" or exactly "0"; other zero forms such as "0.00" or " 0" count as not
     * empty.
     */
    public static boolean isMoneyEmpty(String money) {
        if (TextUtils.isEmpty(money) || money.equals("0")) {
            return true;
        }
        return false;
    }

    /**
     * Removing an activity that was never added leaves the list unchanged.
     */
    public static void removeActivity(Activity activity) {
        activities.remove(activity);

    }

    /**
     * Calls finish on each registered activity that is not already finishing, but leaves every one
     * in the list; taking them out is left to removeActivity.
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing())
                activity.finish();
        }
    }

    /**
     * Moves focus to the field, touch mode included, and shows noteString as its error in pink
     * through an HTML font tag, so any markup inside noteString is interpreted rather than shown
     * literally.
     */
    public static void SetObjectFocus(EditText e, String noteString) {
        e.setFocusable(true);
        e.setFocusableInTouchMode(true);
        e.requestFocus();
        e.requestFocusFromTouch();
        e.setError(Html.fromHtml("<font color=#E10979>" + noteString + "</font>"));
    }

    /**
     * Set by the first press in exitBy2Click and reset by that press's timer task, which runs on
     * the Timer's own thread.
     */
    private static Boolean isExit = false;

    /**
     * The first call shows a toast and opens a 2000 ms window; a call inside that window finishes
     * the registered activities and ends the process with System.exit(0). Example: presses at 0 ms
     * and 1500 ms exit, while presses at 0 ms and 2500 ms only show the toast twice.
     */
    public static void exitBy2Click(Activity cx) {
        if (!isExit) {
            isExit = true;// 准备退出
            Toast.makeText(cx, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // Each first press starts a new Timer thread, whose task clears the flag after 2000
            // ms and then ends that thread.
            final Timer tExit = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    isExit = false;// 取消退出
                    tExit.cancel();
                }
            };
            tExit.schedule(task, 2000);// 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            finishAll();
            System.exit(0);
        }
    }

    /**
     * Asks EmailSender.ashx to mail userName, with type 0 for the sign-up activation mail and 1
     * for the password reset mail. On RetStr "1", type 0 only shows a toast, while type 1 also
     * opens LoginOne; "2" means the address has no account. The listener keeps the context until
     * the response arrives.
     */
    public static void SendEmial(final Context activity, final String userName, final int type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("UN", userName);
        map.put("FL", String.valueOf(type));//0：注册验证；（1忘记密码）
        Request<JSONObject> request = new NormalPostRequest(activity.getString(R.string.NetAddress) + "EmailSender.ashx", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String codeType = response.getString("RetStr");
                    if (codeType.equals("1")) {
                        if (type == 0) {
                            Toast.makeText(activity, "认证邮件发送成功，您需要去您的邮箱中激活后方可登录。欢迎来到新的世界。根据您的网络环境，这需要1至10分钟不等。", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, "找回密码系统验证邮件已发送，请登录：" + userName + "查收。邮件将于十分钟内发送至您的邮件。如十分钟后仍未收到，请联系我们。", Toast.LENGTH_LONG).show();
                            activity.startActivity(new Intent(activity, LoginOne.class));
                            // The parameter is only a Context, so the caller is finished only when
                            // it is an Activity; LoginOne is started in both cases.
                            if(activity instanceof Activity){
                                ((Activity)activity).finish();
                            }
                        }
                    } else if (codeType.equals("2")) {
                        Toast.makeText(activity, "您输入的邮箱地址并没有注册用户，请检查后重新输入", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "未知错误，请检查您的网络或联系客服处理。", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity.getApplicationContext(), "未知错误，请检查您的网络。", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity.getApplicationContext(), "服务器通信异常，请稍后查看您的邮箱是否已收到认证邮件。", Toast.LENGTH_LONG).show();
            }
        }, map);
        queue(activity).add(request);
    }

    /**
     * Posts the new account to PostNewUser.ashx along with the device id and the given
     * coordinates; the password goes in the form body as given. RetStr "0" requests the activation
     * mail, opens LoginOne and finishes this activity, while "1" means someone took the name after
     * it was checked.
     */
    public static void RegNewUser(final Activity activity, final String userName, String password, String realName, String sex, String brand, String latitude, String longitude) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission.
        String imei = telephonyManager.getDeviceId();
        Map<String, String> map = new HashMap<String, String>();
        map.put("UN", userName);
        map.put("PWD", password);
        map.put("RUN", realName);
        map.put("SEX", sex);
        map.put("IM", imei);
        map.put("BRD", brand);
        map.put("X", latitude);
        map.put("Y", longitude);
        Request<JSONObject> request = new NormalPostRequest(activity.getString(R.string.NetAddress) + "PostNewUser.ashx", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String codeType = response.getString("RetStr");
                    if (codeType.equals("0")) {//成功
                        // The activation mail is requested only after the server confirms the
                        // account, so a failed sign-up sends no mail.
                        SendEmial(activity, userName, 0);
                        activity.startActivity(new Intent(activity, LoginOne.class));
                        activity.finish();
                    } else if (codeType.equals("1")) {
                        Toast.makeText(activity, "您刚才选择的用户名已经被其他用户抢了……请返回重新注册。", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "未知错误，请检查您的网络或联系客服处理。", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity.getApplicationContext(), "未知错误，请检查您的网络。", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity.getApplicationContext(), "服务器通信异常，请稍后再试。", Toast.LENGTH_LONG).show();
            }
        }, map);
        queue(activity).add(request);
    }

    /**
     * Asks CheckUserName.ashx whether userName is free. On "0" it opens RegUserTwo with the name
     * in the PostUserName extra and does not finish this activity, so back returns here; "1" means
     * the name is taken.
     */
    public static void CheckSafeName(final Activity activity, final String userName) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("UN", userName);
        Request<JSONObject> request = new NormalPostRequest(activity.getString(R.string.NetAddress) + "CheckUserName.ashx", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String codeType = response.getString("RetStr");
                    if (codeType.equals("0")) {
                        Intent intent = new Intent(activity, RegUserTwo.class);
                        intent.putExtra("PostUserName", userName);
                        activity.startActivity(intent);
                    } else if (codeType.equals("1")) {
                        Toast.makeText(activity, "用户名已存在", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "未知错误，请联系客服处理。", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity.getApplicationContext(), "未知错误，请检查您的网络。", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity.getApplicationContext(), "服务器通信异常，请稍后再试。", Toast.LENGTH_LONG).show();
            }
        }, map);
        queue(activity).add(request);

    }

    /**
     * Posts the credentials, device id and coordinates to LoginUserCheck.ashx. RetStr "99" means
     * success: response fields A to F are saved under the NodeUser keys that GetlocalName reads,
     * then MainActivity opens and this activity finishes. "0", "2" and "3" mean unknown user,
     * wrong password, and a closed or inactive account.
     */
    public static void CheckSafeLogin(final Activity activity, final String userName, String password, String latitude, String longitude) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        Map<String, String> map = new HashMap<String, String>();
        map.put("UN", userName);
        map.put("PWD", password);
        map.put("IM", imei);
        map.put("X", latitude);
        map.put("Y", longitude);

        Request<JSONObject> request = new NormalPostRequest(activity.getString(R.string.NetAddress) + "LoginUserCheck.ashx", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String codeType = response.getString("RetStr");
                    if (codeType.equals("99")) {
                        SharedPreferences mySharedPreferences = activity.getSharedPreferences("NodeUser", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                        // getString throws when A, C, D, E or F is missing, which jumps to the
                        // catch before commit, so nothing is saved and MainActivity does not open;
                        // B uses optString and becomes "" when absent.
                        editor.putString("locationUserId", response.getString("A"));
                        editor.putString("username", response.optString("B"));
                        editor.putString("locationUserName", response.getString("F"));
                        editor.putString("locationUserRName", response.getString("C"));
                        editor.putString("usercert", response.getString("D"));
                        editor.putString("companyname", response.getString("E"));
                        // commit writes synchronously, so the values are stored before
                        // MainActivity starts.
                        editor.commit();// 提交修改
                        activity.startActivity(new Intent(activity, MainActivity.class));
                        activity.finish();

                    } else if (codeType.equals("0")) {
                        Toast.makeText(activity, "用户名不存在，请检查后重新输入", Toast.LENGTH_LONG).show();
                    } else if (codeType.equals("2")) {
                        Toast.makeText(activity, "您的密码输入有误，请检查后重新输入。", Toast.LENGTH_LONG).show();
                    } else if (codeType.equals("3")) {
                        Toast.makeText(activity, "用户已被节点系统关闭或未激活，请检看注册邮箱或联系客服处理。", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "登录失败，请联系我们处理。", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Unlike the other requests, this handler shows the exception text itself in
                    // the toast.
                    Toast.makeText(activity.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity.getApplicationContext(), "服务器通信异常，请稍后再试。", Toast.LENGTH_LONG).show();
            }
        }, map);
        queue(activity).add(request);

    }

    /**
     * A POST request whose body is the map, form-encoded by Volley from getParams, and whose
     * response body is parsed into a JSONObject. Decoding or JSON failures become a ParseError and
     * go to the error listener instead of the success listener.
     */
    private static class NormalPostRequest extends Request<JSONObject> {

        private Response.Listener<JSONObject> mListener;
        private Map<String, String> mMap;


        public NormalPostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> map) {
            // Volley keeps the error listener itself, so only the success listener is stored here
            // for deliverResponse.
            super(Method.POST, url, errorListener);
            mListener = listener;
            mMap = map;

        }

        @Override
        protected Map<String, String> getParams()throws AuthFailureError{
            return mMap;

        }


        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            Response<JSONObject> result;
            try {
                // The charset comes from the Content-Type header, and Volley's parseCharset falls
                // back to ISO-8859-1 when the header names none.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // The cache headers are parsed from the response, so Volley's cache rules apply to
                // it.
                result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                result = Response.error(new ParseError(e));
            } catch (JSONException je) {
                result = Response.error(new ParseError(je));
            }
            return result;
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // Volley calls this on the main thread with the parsed object, so the listeners can
            // show toasts and start activities directly.
            mListener.onResponse(response);
        }
    }


    /**
     * 检测当前网络是否连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any network listed by getAllNetworkInfo is CONNECTED, whatever
        // its type. Returns false when the service or the array is null, or when nothing is
        // connected.
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 设置推送状态
     */
    public static void setPushState(final Context context, final int isPush) {
        // Saves the flag and then reads it back through isPush, so push resumes only when 1 was
        // stored; any other value, such as 0 or 2, stops it.
        SharedPreferences preferences = AppData.getContext().getSharedPreferences("NodeUser", Activity.MODE_PRIVATE);
        preferences.edit().putInt("isPush", isPush).commit();
        if (isPush() == 1) {
            JPushInterface.resumePush(context);
        } else {
            JPushInterface.stopPush(context);
        }
    }

    /**
     * Returns the stored flag, which is 1 when nothing has been saved, so push counts as on by
     * default. It reads through AppData's context rather than a caller's.
     */
    public static int isPush() {
        SharedPreferences preferences = AppData.getContext().getSharedPreferences("NodeUser", Activity.MODE_PRIVATE);
        return preferences.getInt("isPush", 1);
    }

    /**
     * 获取用户名信息做本地文件保存管理
     */
    public static String GetlocalName(Context context, int iFlag) {
        String strLocalName = "";
        SharedPreferences preferences = context.getSharedPreferences(
                "NodeUser", Activity.MODE_PRIVATE);

        String locationUserId = preferences.getString("locationUserId", "");
        String locationUserName = preferences.getString("locationUserName", "");
        String locationUserRName = preferences.getString("locationUserRName", "");
        String usercert = preferences.getString("usercert", "");
        String companyname = preferences.getString("companyname", "");
        String username = preferences.getString("username", "");

        // iFlag picks a stored value. Flag 0 joins id and user name with a colon, so id "7" and
        // name "lee" give "7:lee", or just ":" after logout; flags 1 to 6 return one field each,
        // and any other flag falls back to the user name. Missing keys read as "".
        switch (iFlag) {
            case 0:
                strLocalName = locationUserId + ":" + locationUserName;
                break;
            case 1:
                strLocalName = locationUserId;
                break;
            case 2:
                strLocalName = locationUserName;
                break;
            case 3:
                strLocalName = locationUserRName;
                break;
            case 4:
                strLocalName = usercert;
                break;
            case 5:
                strLocalName = companyname;
                break;
            case 6:
                strLocalName = username;
                break;
            default:
                strLocalName = locationUserName;
                break;
        }
        return strLocalName;
    }

    /**
     * Clears the id, user name and real name, but keeps username, usercert, companyname and isPush
     * in NodeUser; afterwards GetlocalName with flag 1 returns "", so CheckOnePoint skips its
     * check. It then stops push, sets the alias to "logOut", cancels alarms through AlarmReceiver,
     * opens LoginOne and finishes the caller.
     */
    public static void logOut(final Activity context) {
        //清除用户名和ID等
        SharedPreferences preferences = context.getSharedPreferences("NodeUser", Activity.MODE_PRIVATE);
        preferences.edit().putString("locationUserId", "").putString("locationUserName", "").putString("locationUserRName", "")
                .commit();

        //取消极光推送
        JPushInterface.stopPush(context);
        JPushInterface.setAlias(context, "logOut", null);
        //取消所有闹钟
        AlarmReceiver alarmReceiver = new AlarmReceiver();
        alarmReceiver.cancleAllAlarm(context);
        Intent intent = new Intent(context, LoginOne.class);
        context.startActivity(intent);
        if (context != null && !context.isFinishing())
            context.finish();
    }

    /**
     * Runs only when a user id is stored, and sends that id with the device id through the
     * activity's nodeZeroOneCheckUser. When RetStr is a code that indexes UserCheckString, it
     * shows that message, posts FinishEvent and logs out. Errors are ignored, so a network failure
     * keeps the session.
     */
    public static void CheckOnePoint(final BaseActivity activity) {
        if (!TextUtils.isEmpty(GetlocalName(AppData.getContext(), 1))) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("UN", GetlocalName(AppData.getContext(), 1));
            map.put("IM", DeviceUtil.getDeviceId());
            activity.nodeZeroOneCheckUser(map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // optInt gives 0 when RetStr is absent or not a number; 0 indexes the first
                    // message, so the user is logged out.
                    int retStr = response.optInt("RetStr");
                    // 99 marks a valid session, and codes from 4 to 98 or above 99 fail the length
                    // test, so all of these leave the user signed in.
                    if (retStr != 99 && retStr < UserCheckString.length) {
                        ToastUtil.showToast(UserCheckString[retStr]);
                        EventBus.getDefault().post(new FinishEvent());
                        logOut(activity);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }

    /**
     * Indexed by the RetStr code in CheckOnePoint, so the order must match codes 0 to 3: unknown
     * user, signed in on another device, not signed in remotely, and closed by the backend.
     */
    static final String[] UserCheckString = new String[]{"用户不存在",//0：用户不存在
        "您的帐号已在其他设备登录，为保证您的安全，我们需要您重新登录一次",//1:请您使用原设备登录
            "用户远程数据未登录",
            "用户被后台关闭"
    };

}
