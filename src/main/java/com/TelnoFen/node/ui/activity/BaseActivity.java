/*
 * Base screen for the app's activities: it owns one Volley request queue, a progress dialog, a
 * network-loss dialog and an optional header view, and offers one wrapper per server endpoint that
 * posts a caller's parameter map to a Constants URL. Wrappers built on NormalPostRequest deliver a
 * JSONArray and those on StringPostRequest a JSONObject. Failures go to the caller's error
 * listener or to the shared _errorListener, which clears the progress dialog and picks a toast
 * from the failing URL and its RetStr code. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy. Events arrive in onEventMainThread: loadMessageNum posts a
 * MessageNumEvent that updates mHeadView, and the network dialog is opened and closed by
 * ShowNetWorkEvent and CancleNetWorkEvent.
 */
package com.TelnoFen.node.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.TelnoFen.node.error.ParamError;
import com.TelnoFen.node.event.BaseEvent;
import com.TelnoFen.node.event.CancleNetWorkEvent;
import com.TelnoFen.node.event.FinishEvent;
import com.TelnoFen.node.event.MessageNumEvent;
import com.TelnoFen.node.event.ShowNetWorkEvent;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.service.NetWorkService;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.NormalPostRequest;
import com.TelnoFen.node.util.StringPostRequest;
import com.TelnoFen.node.util.ToastUtil;
import com.TelnoFen.node.util.UmengShare;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses inherit every request wrapper and the event handling, so an override of onCreate or
 * onDestroy must call super to keep the EventBus registration, dialog cleanup and queue shutdown
 * in place.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 网络请求队列
     */
    private RequestQueue requestQueue;
    /**
     * Holds the network-loss prompt while it exists. showNetWorkInvalidDialog builds a new prompt
     * only while this is null, and the CancleNetWorkEvent branch of onEventMainThread is the only
     * place that resets it to null.
     */
    AlertDialog netWorkDialog;

    /**
     * 进度对话框
     */
    ProgressDialog progressDialog;

    /**
     * 基础标题栏
     */
    HeadView mHeadView;
    /**
     * 默认的网络请求错误监听
     */
    Response.ErrorListener _errorListener = new Response.ErrorListener() {
        // Shared failure handler. Wrappers use it when they are given no error listener, or
        // always, in the two-argument forms. The URL carried by a ParamError selects the message,
        // and the task-info URL also switches on the server's RetStr code. Messages for the filter
        // and task-info URLs return early and skip the log line at the end.
        @Override
        public void onErrorResponse(VolleyError error) {
            // Runs before any branch, so an early return still clears the spinner that the screen
            // showed before sending the request.
            cancleProgressDialog();
            // Only ParamError carries the request URL and the server's RetStr value. Any other
            // VolleyError, such as a timeout or a connection failure, takes the generic branch
            // below.
            if (error instanceof ParamError) {
                ParamError paramError = (ParamError) error;
                // A failure on the task-filter endpoint is taken to mean the task ID that was
                // typed was wrong, whatever RetStr holds.
                if (Constants.JsonTaskFilter.equals(paramError.getUrl())) {
                    ToastUtil.showToast("任务ID输入错误");
                    return;
                } else if (Constants.JsonFriendFilter.equals(paramError
                        .getUrl())) {
                    // The friend-filter endpoint gets a fixed "wrong user ID" message and, like
                    // the branch above, no log entry.
                    ToastUtil.showToast("用户ID错误");
                    return;
                } else if (Constants.JsonTaskInfo.equals(paramError.getUrl())) {
                    // Codes 0 to 4 from the task-info endpoint map to "no record", three kinds of
                    // visibility refusal, and "illegal parameter". For example, RetStr 2 shows the
                    // friends-only message. Any other code shows nothing but still returns.
                    switch (paramError.getRetStr()) {
                        case 0:
                            ToastUtil.showToast("无纪录");
                            break;
                        case 1:
                            ToastUtil.showToast("此任务仅供发布者及接受者查看，目前您无权查看此任务");
                            break;
                        case 2:
                            ToastUtil.showToast("此任务仅供发布者及其好友查看，目前您无权查看此任务");
                            break;
                        case 3:
                            ToastUtil.showToast("此任务仅供发布者及其公司成员查看，目前您无权查看此任务");
                            break;
                        case 4:
                            ToastUtil.showToast("非法参数");
                            break;
                    }
                    // Returns for every RetStr from the task-info endpoint, listed or not, so
                    // these failures are never logged.
                    return;
                }  else if (paramError.getRetStr() == 4) {
                    // For any other URL only RetStr 4 gets a "bad request data" toast. A
                    // ParamError with RetStr 1 from, say, the money endpoint shows no toast and
                    // only reaches the log line.
                    ToastUtil.showToast("请求数据有误");
                }
            } else {
                // Fallback for failures that are not ParamError. It always toasts and then falls
                // through to the log.
                ToastUtil.showToast("发生不可预知的错误，请重试一次-_-!!");
            }
            // Concatenating with an empty string turns a null message into the text "null", so
            // logging never receives a null argument.
            AppLog.e("" + error.getMessage());
        }
    };

    /**
     * Convenience overload that uses the default "loading..." text.
     */
    public void showProgressDialog() {
        showProgressDialog("加载中...");
    }

    public void showProgressDialog(String msg) {
        // A dialog that is already showing is kept, so a second call with a different message does
        // not replace its text or stack a second dialog. The next call takes effect only after
        // cancleProgressDialog.
        if (progressDialog != null)
            return;
        // Title null, indeterminate true: a bare spinner with the message, kept so that
        // cancleProgressDialog can dismiss it.
        progressDialog = ProgressDialog.show(this, null, msg, true);
    }

    /**
     * Safe to call repeatedly. _errorListener and onDestroy both call it, and nulling the field
     * re-arms showProgressDialog.
     */
    public void cancleProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 检查Seek相关请求的返回结果，未进行认证时提示用户前往认证
     *
     * @param response 服务器返回结果
     * @return 结果正常时返回true
     */
    public boolean checkInputSeek(JSONObject response) {
        // Logs the whole reply before it is checked, at error level, whatever the outcome.
        AppLog.e(response.toString());
        // optInt gives 0 when RetStr is missing or not numeric, so such a reply falls into the
        // default case and counts as success.
        int retStr = response.optInt("RetStr");
        // Codes 1 (comment failed), 2 (not certified) and 4 (bad parameter) return false after
        // telling the user. Any other code returns true with no UI. For example, {"RetStr":3}
        // returns true, while {"RetStr":2} opens the certification prompt and returns false.
        switch (retStr) {
            case 1:
                ToastUtil.showToast("评论失败");
                break;
            case 2:
                showUserCertDialog();
                break;
            case 4:
                ToastUtil.showToast("参数错误");
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * 提示用户进行手机认证
     */
    private void showUserCertDialog() {
        // Yes/no prompt shown only for code 2 from checkInputSeek. Yes closes it and opens
        // UserCertActivity, and No only closes it.
        new AlertDialog.Builder(this)
                .setMessage("只有进行了手机认证的用户才可以在节点App中使用评论功能，是否立刻前往认证")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(BaseActivity.this,
                                UserCertActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 查询当前未阅读的信息
     */
    public void loadMessageNum() {
        // The query sends a single "S" key with local value 1, the same value that getBaseHashMap
        // sends under "U".
        Map<String, String> map = new HashMap<String, String>();
        map.put("S", ActivityCollector.GetlocalName(this, 1));
        // Goes through jsonNoteNum, so a failure is handled by _errorListener and no
        // MessageNumEvent is posted.
        jsonNoteNum(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Only RetStr 1 yields 1, and every other code, including a missing one (optInt
                // gives 0), yields 0. The posted number is therefore a 0-or-1 flag and not a true
                // count.
                int retStr = jsonObject.optInt("RetStr");
                int num = 0;
                if (retStr == 1) {
                    num = 1;
                }
                // Posted on the default bus, so every activity still registered there receives it
                // in onEventMainThread and updates its own header, not only the one that asked.
                EventBus.getDefault().post(new MessageNumEvent(num));
            }
        });
    }

    /**
     * 获取请求队列，首次调用时创建
     *
     * @return 请求队列
     */
    public RequestQueue getRequestQueue() {
        // The queue is created lazily on first use and kept for the life of this activity; onDestroy
        // stops its dispatcher threads. Every request method below adds to this single queue.
        if (requestQueue == null) {
            // Volley.newRequestQueue starts the queue's cache and network dispatchers as it is
            // created, so requests added afterwards begin processing right away.
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * 显示网络未联通提示，在接受到{@link ShowNetWorkEvent}之后调用
     */
    void showNetWorkInvalidDialog() {
        // Guards against stacking. While a prompt is held in netWorkDialog, further
        // ShowNetWorkEvents do nothing.
        if (netWorkDialog == null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("网络状态");
            dialog.setMessage("您的网络已断开，节点APP需要网络联接方可正常使用，是否重新检查网络联接状态？");
            // Not cancelable, so the back key cannot close it, and one of the two buttons must be
            // used.
            dialog.setCancelable(false);
            // The positive button, labelled "cancel", only dismisses the dialog. netWorkDialog
            // keeps its reference, so later ShowNetWorkEvents still see it as non-null and build
            // no new prompt.
            dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // "Recheck" first posts CancleNetWorkEvent, which clears the prompt in every
            // registered activity, and then starts NetWorkService to test the connection again.
            dialog.setNegativeButton("重新检查", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventBus.getDefault().post(new CancleNetWorkEvent());
                    Intent intent = new Intent(BaseActivity.this, NetWorkService.class);
                    startService(intent);
                }
            });
            // Kept in the field so that the event handler and onDestroy can close this exact
            // instance later.
            netWorkDialog = dialog.create();
            netWorkDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers at the very start, so the subscription is in place before a subclass's own
        // onCreate code runs after its super call. Registration is paired with the unregister at
        // the top of onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        // Called on each creation after the framework's onCreate has finished.
        ActivityCollector.CheckOnePoint(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, so events such as FinishEvent or MessageNumEvent posted during
        // teardown no longer reach this activity.
        EventBus.getDefault().unregister(this);
        // The progress and network dialogs are dismissed before super.onDestroy, so neither is
        // left attached to the window of a finished activity.
        cancleProgressDialog();
        // Only dismisses and leaves the reference set, which is harmless because the activity is
        // ending.
        if (netWorkDialog != null) {
            netWorkDialog.dismiss();
        }
        // Releases this activity's UmengShare resources before the framework's own teardown.
        UmengShare.release(this);
        // The queue exists only if some request was made, so the null check avoids creating one
        // just to stop it. stop() ends the cache and network dispatcher threads.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * EventBus的事件监听，当事件类型为MessageNumEvent时，更新该界面的阅读数
     *
     * @param event 接收到的事件
     */
    public void onEventMainThread(BaseEvent event) {
        // Dispatches on the concrete event type. Types not listed here are ignored.
        if (event instanceof MessageNumEvent) {
            // 更新消息个数
            if (mHeadView != null) {
                MessageNumEvent messageNumEvent = (MessageNumEvent) event;
                mHeadView.notifyMessageNum(messageNumEvent.getNum());
            }
        } else if (event instanceof FinishEvent) {
            // FinishEvent closes every activity that is registered at the time, which gives one
            // post a way to clear the whole stack of these screens.
            finish();
        } else if (event instanceof ShowNetWorkEvent) {//显示网络状态改变提示
            showNetWorkInvalidDialog();
        } else if (event instanceof CancleNetWorkEvent) {//关闭网络状态提示
            // Cancels and then nulls the dialog, so the next ShowNetWorkEvent builds a fresh
            // prompt. Receiving the event with no prompt held does nothing.
            if (netWorkDialog != null) {
                netWorkDialog.cancel();
                netWorkDialog = null;
            }
        }
    }

    /**
     * Adds nothing beyond the framework call. It is left as a point that subclasses can extend.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取用户本地信息
     *
     * @return 请求参数
     */
    public Map<String, String> getBaseHashMap() {
        // Builds a new map on each call, so callers can add request-specific keys without
        // affecting other requests. "U" and "N" come from local values 1 and 2.
        Map<String, String> map = new HashMap<String, String>();
        map.put("U", ActivityCollector.GetlocalName(this, 1));
        map.put("N", ActivityCollector.GetlocalName(this, 2));
        return map;
    }

    /**
     * 从本地获取用户设置信息
     *
     * @return 请求参数
     */
    public Map<String, String> getSettingBaseHashMap() {
        // Same "U" as getBaseHashMap, but "N" comes from local value 6, so the two maps differ
        // only in that entry.
        Map<String, String> map = new HashMap<String, String>();
        map.put("U", ActivityCollector.GetlocalName(this, 1));
        map.put("N", ActivityCollector.GetlocalName(this, 6));
        return map;
    }

    /**
     * 请求JsonTask
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     * @param errorListener {@link Response.ErrorListener}
     */
    public void jsonTask(Map<String, String> map,
                         Response.Listener<JSONArray> listener,
                         Response.ErrorListener errorListener) {
        // A null errorListener falls back to _errorListener. Only jsonTask, jsonDynamic,
        // jsonDynamicList, jsonTaskList and sRetGrade do this. The other three-argument wrappers
        // pass the caller's value on unchanged.
        Response.ErrorListener listener1 = errorListener == null ? _errorListener
                : errorListener;
        // NormalPostRequest posts the map as parameters and hands a JSONArray to the listener.
        Request<JSONArray> request = new NormalPostRequest(Constants.JsonTask,
                listener, listener1, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求JsonDynamice
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     * @param errorListener {@link Response.ErrorListener}
     */
    public void jsonDynamic(Map<String, String> map,
                            Response.Listener<JSONArray> listener,
                            Response.ErrorListener errorListener) {
        // Same null fallback as jsonTask, aimed at the dynamic-content endpoint.
        Response.ErrorListener listener1 = errorListener == null ? _errorListener
                : errorListener;
        Request<JSONArray> request = new NormalPostRequest(
                Constants.JsonDynamice, listener, listener1, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求JsonDynamicList
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     * @param errorListener {@link Response.ErrorListener}
     */
    public void jsonDynamicList(Map<String, String> map,
                                Response.Listener<JSONArray> listener,
                                Response.ErrorListener errorListener) {
        // Same null fallback. Only the URL differs from jsonDynamic.
        Response.ErrorListener listener1 = errorListener == null ? _errorListener
                : errorListener;
        Request<JSONArray> request = new NormalPostRequest(
                Constants.JsonDynamicList, listener, listener1, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求任务列表
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     * @param errorListener {@link Response.ErrorListener}
     */
    public void jsonTaskList(Map<String, String> map,
                             Response.Listener<JSONArray> listener,
                             Response.ErrorListener errorListener) {
        // Same null fallback, for the task list.
        Response.ErrorListener listener1 = errorListener == null ? _errorListener
                : errorListener;
        Request<JSONArray> request = new NormalPostRequest(
                Constants.JsonTaskList, listener, listener1, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求礼品列表
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     * @param errorListener {@link Response.ErrorListener}
     */
    public void sGiftList(Map<String, String> map,
                          Response.Listener<JSONArray> listener,
                          Response.ErrorListener errorListener) {
        // No fallback here: errorListener goes to the request as given. A caller who wants the
        // default toasts must pass _errorListener explicitly.
        Request<JSONArray> request = new NormalPostRequest(Constants.SGiftList,
                listener, errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求查询用户个人信息
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     * @param errorListener {@link Response.ErrorListener}
     */
    public void jsonUserInfo(Map<String, String> map,
                             Response.Listener<JSONArray> listener,
                             Response.ErrorListener errorListener) {
        // Passes errorListener through unchanged, like sGiftList.
        Request<JSONArray> request = new NormalPostRequest(
                Constants.JsonUserInfo, listener, errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求朋友列表
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     * @param errorListener {@link Response.ErrorListener}
     */
    public void jsonFriend(Map<String, String> map,
                           Response.Listener<JSONArray> listener,
                           Response.ErrorListener errorListener) {
        // Friend-list wrapper. It passes errorListener through unchanged and differs from
        // jsonFriendFilter, whose failures always go through _errorListener.
        Request<JSONArray> request = new NormalPostRequest(Constants.JsonFriend,
                listener, errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求发布新动态
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     * @param errorListener {@link Response.ErrorListener}
     */
    public void inputDynamic(Map<String, String> map,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        // StringPostRequest delivers a JSONObject, the shape that checkInputSeek and
        // loadMessageNum read RetStr from.
        Request<JSONObject> request = new StringPostRequest(
                Constants.InputDynamic, listener, errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求发布新任务
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     * @param errorListener {@link Response.ErrorListener}
     */
    public void inputTask(Map<String, String> map,
                          Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener) {
        // Task-publishing wrapper. It has no error fallback, so failure handling is entirely up to
        // the caller.
        Request<JSONObject> request = new StringPostRequest(Constants.InputTask,
                listener, errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求SRetGrade
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     * @param errorListener {@link Response.ErrorListener}
     */
    public void sRetGrade(Map<String, String> map,
                          Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener) {
        // Same null fallback as jsonTask, but on the JSONObject request type.
        Response.ErrorListener listener1 = errorListener == null ? _errorListener
                : errorListener;
        Request<JSONObject> request = new StringPostRequest(Constants.SRetGrade,
                listener, listener1, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求校验用户
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     * @param errorListener {@link Response.ErrorListener}
     */
    public void nodeZeroOneCheckUser(Map<String, String> map,
                                     Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        // User-check wrapper. errorListener is passed on unchanged, with no fallback.
        Request<JSONObject> request = new StringPostRequest(
                Constants.NodeZeroOneCheckUser, listener, errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求获取定时器参数
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     * @param errorListener {@link Response.ErrorListener}
     */
    public void retTimer(Map<String, String> map,
                         Response.Listener<JSONArray> listener,
                         Response.ErrorListener errorListener) {
        // Timer-parameter wrapper. It has no error fallback.
        Request<JSONArray> request = new NormalPostRequest(Constants.RetTimer,
                listener, errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求任务详情
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     * @param errorListener {@link Response.ErrorListener}
     */
    public void jsonTaskInfo(Map<String, String> map,
                             Response.Listener<JSONArray> listener,
                             Response.ErrorListener errorListener) {
        // The task-info branch of _errorListener, with its RetStr 0 to 4 messages, applies only
        // when the caller passes _errorListener here, because this wrapper has no null fallback.
        Request<JSONArray> request = new NormalPostRequest(
                Constants.JsonTaskInfo, listener, errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求JsonFriendFilter
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void jsonFriendFilter(Map<String, String> map,
                                 Response.Listener<JSONArray> listener) {
        // Two-argument wrappers from here on always use _errorListener. For this URL its
        // friend-filter branch shows the user-ID message.
        Request<JSONArray> request = new NormalPostRequest(
                Constants.JsonFriendFilter, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求JsonTaskFilter
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void jsonTaskFilter(Map<String, String> map,
                               Response.Listener<JSONArray> listener) {
        // Errors land in the task-filter branch of _errorListener, which reports a wrong task ID.
        Request<JSONArray> request = new NormalPostRequest(
                Constants.JsonTaskFilter, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求JsonAccept
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void jsonAccept(Map<String, String> map,
                           Response.Listener<JSONArray> listener) {
        // Uses the shared handler. This URL has no branch of its own, so only RetStr 4 or a
        // non-ParamError failure produces a toast.
        Request<JSONArray> request = new NormalPostRequest(Constants.JsonAccept,
                listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求JsonUserInfoJ
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void jsonUserInfoJ(Map<String, String> map,
                              Response.Listener<JSONArray> listener) {
        // Like jsonAccept, failures get only the generic handling of _errorListener.
        Request<JSONArray> request = new NormalPostRequest(
                Constants.JsonUserInfoJ, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求某一个动态的任务列表
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void jsonDynamicTaskList(Map<String, String> map,
                                    Response.Listener<JSONArray> listener) {
        // Returns the task list of one dynamic. The map has to carry whatever identifies that
        // dynamic.
        Request<JSONArray> request = new NormalPostRequest(
                Constants.JsonDynamicTaskList, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求所有用户的用户名
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void jsonAllUser(Map<String, String> map,
                            Response.Listener<JSONArray> listener) {
        // Fetches user names through the shared error handling.
        Request<JSONArray> request = new NormalPostRequest(Constants.JsonAllUser,
                listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求企业用户的员工列表
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sComUserList(Map<String, String> map,
                             Response.Listener<JSONArray> listener) {
        // Staff list of a company user, with failures handled by _errorListener.
        Request<JSONArray> request = new NormalPostRequest(
                Constants.SComUserList, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求SMRecordList
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sMRecordList(Map<String, String> map,
                             Response.Listener<JSONArray> listener) {
        // Record-list request with the shared error handling.
        Request<JSONArray> request = new NormalPostRequest(
                Constants.SMRecordList, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求JsonTaskTitle
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void jsonTaskTitle(Map<String, String> map,
                              Response.Listener<JSONArray> listener) {
        // Task-title request with the shared error handling.
        Request<JSONArray> request = new NormalPostRequest(
                Constants.JsonTaskTitle, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求查询用户的信息列表
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void jsonNote(Map<String, String> map,
                         Response.Listener<JSONArray> listener) {
        // Lists the user's messages. jsonNoteNum below reports only whether any are unread.
        Request<JSONArray> request = new NormalPostRequest(Constants.JsonNote,
                listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求InputAccept
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void inputAccept(Map<String, String> map,
                            Response.Listener<JSONObject> listener) {
        // First JSONObject wrapper with a fixed error handler. The listener still has to check the
        // reply's own RetStr, because server-side refusals may arrive as normal replies.
        Request<JSONObject> request = new StringPostRequest(
                Constants.InputAccept, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求用户输入Seek
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void inputSeek(Map<String, String> map,
                          Response.Listener<JSONObject> listener) {
        // A reply from this request is a JSONObject and can be passed to checkInputSeek, which
        // reads its RetStr and reports comment failure or missing certification.
        Request<JSONObject> request = new StringPostRequest(Constants.InputSeek,
                listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 用户对评论点赞
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void inputPraise(Map<String, String> map,
                            Response.Listener<JSONObject> listener) {
        // Like-a-comment request, with failures handled by _errorListener.
        Request<JSONObject> request = new StringPostRequest(
                Constants.InputPraise, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 用户删除Seek
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void deleteSeek(Map<String, String> map,
                           Response.Listener<JSONObject> listener) {
        // Comment deletion through the shared error handler.
        Request<JSONObject> request = new StringPostRequest(
                Constants.DeleteSeek, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 用户添加好友或删除好友
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void processFriend(Map<String, String> map,
                              Response.Listener<JSONObject> listener) {
        // Adding and removing a friend share one endpoint. The parameters in the map decide which
        // action is taken.
        Request<JSONObject> request = new StringPostRequest(
                Constants.ProcessFriend, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 处理接受者全部申请
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void processAcceptAll(Map<String, String> map,
                                 Response.Listener<JSONObject> listener) {
        // Handles all of the receivers' applications in one request, and processAccept below
        // handles a single one.
        Request<JSONObject> request = new StringPostRequest(
                Constants.ProcessAcceptAll, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 处理接受者的单独申请
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void processAccept(Map<String, String> map,
                              Response.Listener<JSONObject> listener) {
        // Handles one receiver's application.
        Request<JSONObject> request = new StringPostRequest(
                Constants.ProcessAccept, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求WarnOf
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void ShowWarnOf(Map<String, String> map,
                           Response.Listener<JSONObject> listener) {
        // The method name and the constant differ: this posts to Constants.WarnOf.
        Request<JSONObject> request = new StringPostRequest(Constants.WarnOf,
                listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求查询用户余额现金
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sRetUserMoney(Map<String, String> map,
                              Response.Listener<JSONObject> listener) {
        // Balance query. The JSONObject reply goes to the listener as is.
        Request<JSONObject> request = new StringPostRequest(
                Constants.SRetUserMoney, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求获取用户VIP信息
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sRetVIPInfo(Map<String, String> map,
                            Response.Listener<JSONObject> listener) {
        // VIP-information query with the shared error handling.
        Request<JSONObject> request = new StringPostRequest(
                Constants.SRetVIPInfo, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 修改用户密码
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sModiPwd(Map<String, String> map,
                         Response.Listener<JSONObject> listener) {
        // Password-change request. Any map returned by getSettingBaseHashMap or getBaseHashMap has
        // to be built by the caller, since this method adds no keys.
        Request<JSONObject> request = new StringPostRequest(Constants.SModiPwd,
                listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 提交获取个人信息
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sRetUserInfo(Map<String, String> map,
                             Response.Listener<JSONObject> listener) {
        // Fetches profile details. sModiUserInfo below writes them.
        Request<JSONObject> request = new StringPostRequest(
                Constants.SRetUserInfo, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 修改个人信息
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sModiUserInfo(Map<String, String> map,
                              Response.Listener<JSONObject> listener) {
        // Profile-update request with the shared error handling.
        Request<JSONObject> request = new StringPostRequest(
                Constants.SModiUserInfo, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 修改会员类型
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sModiMT(Map<String, String> map,
                        Response.Listener<JSONObject> listener) {
        // Member-type change request.
        Request<JSONObject> request = new StringPostRequest(Constants.SModiMT,
                listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 修改个人的头像
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sModiUserHead(Map<String, String> map,
                              Response.Listener<JSONObject> listener) {
        // Avatar-change request. The map must already hold whatever image data the endpoint
        // expects.
        Request<JSONObject> request = new StringPostRequest(
                Constants.SModiUserHead, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 修改个人身份证信息
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sModiManCode(Map<String, String> map,
                             Response.Listener<JSONObject> listener) {
        // ID-card update request.
        Request<JSONObject> request = new StringPostRequest(
                Constants.SModiManCode, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 修改个人驾驶证信息
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sModiCarCode(Map<String, String> map,
                             Response.Listener<JSONObject> listener) {
        // Driving-licence update request.
        Request<JSONObject> request = new StringPostRequest(
                Constants.SModiCarCode, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求修改住址信息
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sModiHouse(Map<String, String> map,
                           Response.Listener<JSONObject> listener) {
        // Address update request.
        Request<JSONObject> request = new StringPostRequest(
                Constants.SModiHouse, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求修改企业信息
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sModiCompany(Map<String, String> map,
                             Response.Listener<JSONObject> listener) {
        // Company-information update, read back through sRetCompany.
        Request<JSONObject> request = new StringPostRequest(
                Constants.SModiCompany, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求查询企业用户信息
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sRetCompany(Map<String, String> map,
                            Response.Listener<JSONObject> listener) {
        // Company-user query with the shared error handling.
        Request<JSONObject> request = new StringPostRequest(
                Constants.SRetCompany, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求提交企业员工申请
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sAddComProc(Map<String, String> map,
                            Response.Listener<JSONObject> listener) {
        // Submits an application to join a company as staff.
        Request<JSONObject> request = new StringPostRequest(
                Constants.SAddComProc, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求SDelMan1
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sDelMan1(Map<String, String> map,
                         Response.Listener<JSONObject> listener) {
        // Posts to SDelMan1. sDelMan2 below differs only in its URL constant.
        Request<JSONObject> request = new StringPostRequest(Constants.SDelMan1,
                listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求SDelMan2
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sDelMan2(Map<String, String> map,
                         Response.Listener<JSONObject> listener) {
        // Same shape as sDelMan1, but posted to SDelMan2.
        Request<JSONObject> request = new StringPostRequest(Constants.SDelMan2,
                listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求礼品信息
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sGiftInfo(Map<String, String> map,
                          Response.Listener<JSONObject> listener) {
        // Single-gift details. The list comes from sGiftList.
        Request<JSONObject> request = new StringPostRequest(Constants.SGiftInfo,
                listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 现金充值纪录
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sInputMoneyRecord(Map<String, String> map,
                                  Response.Listener<JSONObject> listener) {
        // Cash top-up record request.
        Request<JSONObject> request = new StringPostRequest(
                Constants.SInputMoneyRecord, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求SSetPram
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sSetPram(Map<String, String> map,
                         Response.Listener<JSONObject> listener) {
        // Parameter-setting request with the shared error handling.
        Request<JSONObject> request = new StringPostRequest(Constants.SSetPram,
                listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求SRetSociety
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sRetSociety(Map<String, String> map,
                            Response.Listener<JSONObject> listener) {
        // Posts to SRetSociety with the shared error handling.
        Request<JSONObject> request = new StringPostRequest(
                Constants.SRetSociety, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求查询行业表
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sRetIndustry(Map<String, String> map,
                             Response.Listener<JSONObject> listener) {
        // Industry-table query.
        Request<JSONObject> request = new StringPostRequest(
                Constants.SRetIndustry, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求给用户充值VIP
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sInputUserVIP(Map<String, String> map,
                              Response.Listener<JSONObject> listener) {
        // VIP top-up request.
        Request<JSONObject> request = new StringPostRequest(
                Constants.SInputUserVIP, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求赠送货币
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sGiveMoney(Map<String, String> map,
                           Response.Listener<JSONObject> listener) {
        // Currency-gift request.
        Request<JSONObject> request = new StringPostRequest(Constants.SGiveMoney,
                listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求SUpdateCompanyUser
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void sUpdateCompanyUser(Map<String, String> map,
                                   Response.Listener<JSONObject> listener) {
        // Company-user update request.
        Request<JSONObject> request = new StringPostRequest(
                Constants.SUpdateCompanyUser, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求获取当前还未阅读的信息个数
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void jsonNoteNum(Map<String, String> map,
                            Response.Listener<JSONObject> listener) {
        // Used by loadMessageNum, which turns the RetStr of the reply into the 0-or-1 value of
        // MessageNumEvent.
        Request<JSONObject> request = new StringPostRequest(
                Constants.JsonNoteNum, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 修改信息的阅读状态
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void updateNoteState(Map<String, String> map,
                                Response.Listener<JSONObject> listener) {
        // Changes the read state on the server only. Nothing here refreshes the header, so a
        // caller who wants the flag updated must call loadMessageNum afterwards.
        Request<JSONObject> request = new StringPostRequest(
                Constants.UpdateNoteState, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求删除用户的本条信息
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void deleteNote(Map<String, String> map,
                           Response.Listener<JSONObject> listener) {
        // Message deletion. As with updateNoteState, the unread flag is not refreshed here.
        Request<JSONObject> request = new StringPostRequest(Constants.DeleteNote,
                listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求新增企业
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void addComNode(Map<String, String> map,
                           Response.Listener<JSONObject> listener) {
        // Company-creation request with the shared error handling.
        Request<JSONObject> request = new StringPostRequest(Constants.AddComNode,
                listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求邮件发送
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void emailSender(Map<String, String> map,
                            Response.Listener<JSONObject> listener) {
        // Email-sending request.
        Request<JSONObject> request = new StringPostRequest(
                Constants.EmailSender, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求注册新用户
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void postNewUser(Map<String, String> map,
                            Response.Listener<JSONObject> listener) {
        // New-user registration. Failures get only the generic handling of _errorListener.
        Request<JSONObject> request = new StringPostRequest(
                Constants.PostNewUser, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求检查用户名
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void checkUserName(Map<String, String> map,
                              Response.Listener<JSONObject> listener) {
        // User-name check request.
        Request<JSONObject> request = new StringPostRequest(
                Constants.CheckUserName, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求登录用户检查
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void loginUserCheck(Map<String, String> map,
                               Response.Listener<JSONObject> listener) {
        // Login check request. Any stored user values come from the caller's map, not from this
        // method.
        Request<JSONObject> request = new StringPostRequest(
                Constants.LoginUserCheck, listener, _errorListener, map);
        getRequestQueue().add(request);
    }

    /**
     * 请求删除动态信息
     *
     * @param map           参数
     * @param listener      {@link Response.Listener}
     */
    public void deleteDynamice(Map<String, String> map,
                               Response.Listener<JSONObject> listener) {
        // Dynamic-deletion request, the last of the wrappers, each of which only builds a request
        // and adds it to the shared queue.
        Request<JSONObject> request = new StringPostRequest(
                Constants.DeleteDynamice, listener, _errorListener, map);
        getRequestQueue().add(request);
    }
}
