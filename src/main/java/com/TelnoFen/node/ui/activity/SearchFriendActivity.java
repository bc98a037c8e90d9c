/*
 * Lets the user type a search keyword and, depending on the integer "type" passed in the launching
 * Intent, runs either a task search or a friend search. onCreate reads the pass-through "flag" and
 * an optional JSON-encoded CompanyBean, setHeadView reads the title and type, and initView then
 * uses type to set the input's length limit and keyboard. The button sends the text and type as a
 * two-key map. A task hit opens the first task's details; friend hits go as JSON to a result list
 * screen; an empty friend result offers to open the invitation screen with the company.
 */
package com.TelnoFen.node.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.CompanyBean;
import com.TelnoFen.node.bean.Friend;
import com.TelnoFen.node.bean.TaskTitle;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.JsonUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response.Listener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class SearchFriendActivity extends BaseActivity implements OnClickListener {

    /**
     * Single-line keyword input, reconfigured per search type in initView.
     */
    EditText searchText;
    /**
     * Search mode from the Intent (default 0); it chooses the input limits and the request path,
     * and is sent as the "P" parameter.
     */
    int type;
    /**
     * Read only to be forwarded unchanged to FriendResultListActivity.
     */
    int flag;
    /**
     * Stays null when the launching Intent carried no CompanyBean extra; it is passed on only
     * through the invite dialog.
     */
    CompanyBean companyBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_searchfriend,
                null);
        setContentView(view);

        searchText = (EditText) findViewById(R.id.searchfriend_text);

        // Absent extras default to 0, so a bare launch behaves like type 0 with flag 0.
        flag = getIntent().getIntExtra("flag", 0);
        String companyString = getIntent().getStringExtra(
                CompanyBean.class.getName());
        if (companyString != null) {
            companyBean = new Gson().fromJson(companyString, CompanyBean.class);
        }

        findViewById(R.id.searchfriend_btn).setOnClickListener(this);

        // Must run before initView, because setHeadView is where type is read and initView
        // switches on it.
        setHeadView(view);
        initView();
    }

    void setHeadView(View view) {
        String title = getIntent().getStringExtra("title");
        // Stored in the field rather than a local so that initView and onClick see the same mode.
        type = getIntent().getIntExtra("type", 0);

        mHeadView = new HeadView(view);
        mHeadView.setLeftVisible(View.GONE);
        mHeadView.setRightVisible(View.GONE);
        mHeadView.setTitle(title);

    }

    void initView() {
        // Each case replaces the whole filter array, so only one LengthFilter is ever active.
        // Types 5, 6 and other values keep the layout's default input settings and have no length
        // limit.
        switch (type) {
            case 0:
                searchText.setFilters(new InputFilter[]{new LengthFilter(50)});
                // Adds the email-address variation to the text class, giving a keyboard suited to
                // addresses.
                searchText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                searchText.setHint("小于50英文");
                break;
            case 1:
                searchText.setFilters(new InputFilter[]{new LengthFilter(50)});
                searchText.setHint("小于50汉字");
                break;
            case 2:
                searchText.setFilters(new InputFilter[]{new LengthFilter(12)});
                searchText.setInputType(InputType.TYPE_CLASS_PHONE);
                searchText.setHint("小于12个字符");
                break;
            case 3:
                searchText.setFilters(new InputFilter[]{new LengthFilter(20)});
                searchText.setHint("小于20个字符");
                break;
            case 4:
                searchText.setFilters(new InputFilter[]{new LengthFilter(20)});
                searchText.setInputType(InputType.TYPE_CLASS_NUMBER);
                searchText.setHint("小于20个字符");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchfriend_btn:
                // Only type 6 searches tasks; every other type, including unconfigured ones, goes
                // to the friend search.
                if (type == 6) {
                    searchTask();
                } else {
                    searchFriend();

                }
                break;
            default:
                break;
        }
    }

    void searchTask() {
        String content = searchText.getText().toString();
        // TextUtils.isEmpty rejects only null or zero-length text, so a keyword made only of
        // spaces is still sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请输入搜索内容");
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            // The mode is sent as its decimal string; for example, type 6 becomes P="6".
            map.put("P", type + "");
            map.put("K", content);
            showProgressDialog();
            jsonTaskFilter(map, new Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // Dismiss the progress dialog before branching so that it closes on both the
                    // empty and non-empty result.
                    cancleProgressDialog();
                    if (response.length() == 0) {
                        ToastUtil.showToast("未查找符合要求的任务");
                    } else {
                        final List<TaskTitle> datas = JsonUtil
                                .parseTaskTile(response);
                        Intent intent = new Intent(SearchFriendActivity.this, TaskInfoActivity.class);
                        // Only the first parsed task is opened, and its id is passed as a string;
                        // any further matches are dropped.
                        intent.putExtra("id", datas.get(0).id + "");
                        startActivity(intent);
                    }

                }
            });
        }
    }

    private void searchFriend() {
        String content = searchText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请输入搜索内容");
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("P", type + "");
            map.put("K", content);
            showProgressDialog();
            jsonFriendFilter(map, new Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    cancleProgressDialog();
                    AppLog.e(response);
                    // An empty array is treated as "no such user" and leads to the invite prompt
                    // instead of an empty list screen.
                    if (response.length() == 0) {
                        showAlertDialog();
                    } else {
                        final List<Friend> datas = JsonUtil
                                .parseFriendResponse(response);
                        Intent intent = new Intent(SearchFriendActivity.this,
                                FriendResultListActivity.class);
                        // The whole parsed list goes as one JSON string under the Friend class
                        // name, so the receiving screen must decode it with the same key.
                        intent.putExtra(Friend.class.getName(),
                                new Gson().toJson(datas));
                        intent.putExtra("flag", flag);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private void showAlertDialog() {
        String msg = "可能该用户未注册本软件或查找软件有误。是否通过短信邀请用户参与到您的任务中来？";

        new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent(SearchFriendActivity.this,
                                InviteFriendActivity.class);
                        // companyBean is serialized even when it is null, so the invite screen
                        // gets whatever Gson produces for a missing company.
                        intent.putExtra(CompanyBean.class.getName(),
                                new Gson().toJson(companyBean));
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button only closes the dialog and leaves the user on the search
                // screen to try again.
                dialog.cancel();
            }
        }).show();
    }
}
