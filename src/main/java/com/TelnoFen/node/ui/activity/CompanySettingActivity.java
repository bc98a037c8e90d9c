/*
 * Shows the user's company settings once the company record has been fetched. onCreate only starts
 * the request, and the layout is inflated in the response callback, so every view field stays null
 * until that reply arrives. The parsed CompanyBean drives initData, which hides either the
 * administrator contact block or the transfer and invite buttons, depending on comAdmin. Clicks
 * open the transfer, invite and member-list screens, or confirm and send a leave request. A
 * successful transfer result clears the local admin flag and fetches everything again.
 */
package com.TelnoFen.node.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.CompanyBean;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.JsonUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class CompanySettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for the transfer screen and matched again in
     * onActivityResult.
     */
    static final int TransferCompanyCode = 1;

    Button transferBtn;

    LinearLayout infoLayout;
    TextView nameText;
    TextView positionText;
    TextView gradeText;
    LinearLayout adminInfoLayout;
    TextView adminName;
    TextView adminEmail;
    TextView adminMt;
    Button addMember;

    /**
     * Set only by the loadData response and null before it; initData, onClick and the leave dialog
     * all read it.
     */
    CompanyBean companyBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    /**
     * Builds the base settings map, shows the progress dialog and sends the company request. The
     * callback closes the dialog, logs the raw JSON, replaces companyBean with the parsed record
     * and rebuilds the whole view, so calling this again after a transfer redraws the screen from
     * scratch.
     */
    void loadData(){
        Map<String,String> map = getSettingBaseHashMap();
        showProgressDialog();
        sRetCompany(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cancleProgressDialog();
                AppLog.e(response);
                companyBean = JsonUtil.parseCompany(response);
                initView();
            }
        });
    }

    void initView(){
        // setContentView runs here rather than in onCreate, so the activity shows no layout of its
        // own until the first response is handled.
        setContentView(R.layout.activity_companysetting);
        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("公司设置");
        mHeadView.setRightVisible(View.GONE);

        transferBtn = (Button) findViewById(R.id.company_transfer);

        infoLayout = (LinearLayout)findViewById(R.id.company_infotext);
        nameText = (TextView)findViewById(R.id.company_name);
        positionText = (TextView)findViewById(R.id.company_position);
        gradeText = (TextView)findViewById(R.id.company_grade);
        adminInfoLayout = (LinearLayout)findViewById(R.id.company_admininfo);
        adminName = (TextView)findViewById(R.id.company_adminname);
        adminEmail = (TextView)findViewById(R.id.company_admimemail);
        adminMt = (TextView)findViewById(R.id.company_adminmobile);
        addMember = (Button)findViewById(R.id.company_addmember);
        // The member-list and leave rows are wired for every user; the transfer button is wired
        // later in initData.
        findViewById(R.id.company_memberlist).setOnClickListener(this);
        findViewById(R.id.company_leave).setOnClickListener(this);
        addMember.setOnClickListener(this);
        initData();
    }

    void initData(){
        // A comAdmin of 1 keeps the transfer and invite buttons and hides the administrator block.
        // Any other value hides those two buttons and fills the block with the administrator's
        // name, aName as the email line and aMt as the mobile line.
        if (companyBean.comAdmin == 1){
            adminInfoLayout.setVisibility(View.GONE);
        }else{
            transferBtn.setVisibility(View.GONE);
            addMember.setVisibility(View.GONE);
            adminName.setText("姓名："+companyBean.arlName);
            adminEmail.setText("邮箱："+companyBean.aName);
            adminMt.setText("手机号："+companyBean.aMt);
        }
        nameText.setText("所属公司："+companyBean.company);
        positionText.setText("职位："+companyBean.position);
        gradeText.setText("职位等级（0-50级）："+companyBean.grade);
        // The listener is attached even when the button was hidden above, so it only matters while
        // the button is visible.
        transferBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //转移管理员
            case R.id.company_transfer:
                Intent intent = new Intent(this,TransferCompanyActivity.class);
                startActivityForResult(intent,TransferCompanyCode);
                break;
            //邀请成员
            case R.id.company_addmember:
                Intent addIntent = new Intent(this,InviteCompanyActivity.class);
                // The bean travels as Gson JSON keyed by the fully qualified CompanyBean class
                // name, so the receiving screen must read the extra under that same key.
                addIntent.putExtra(CompanyBean.class.getName(),new Gson().toJson(companyBean));
                startActivity(addIntent);
                break;
            //显示成员列表
            case R.id.company_memberlist:
                Intent listIntent = new Intent(this,MemberListActivity.class);
                listIntent.putExtra(CompanyBean.class.getName(),new Gson().toJson(companyBean));
                startActivity(listIntent);
                break;
            //退出公司
            case R.id.company_leave:
                showLeaveCompanyDialog();
                break;
        }
    }

    void showLeaveCompanyDialog(){
        new AlertDialog.Builder(this).setMessage(
                "离职后，您将不再是"+companyBean.company+"公司的成员，是否确认离职？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leaveCompany();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Sends the leave request with the base map. A RetStr of 1 returns RESULT_OK to the caller and
     * closes this screen. Any other value, including a missing key (optInt gives 0), only shows a
     * failure toast and leaves the screen open.
     */
    void leaveCompany(){
        Map<String,String> map = getSettingBaseHashMap();
        showProgressDialog();
        sDelMan1(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cancleProgressDialog();
                if (response.optInt("RetStr") == 1){
                    ToastUtil.showToast("成功");
                    setResult(RESULT_OK);
                    finish();
                }else{
                    ToastUtil.showToast("失败");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the transfer screen reacts here. The local admin flag is cleared
        // first, then the reload replaces companyBean with the freshly parsed record.
        if (requestCode == TransferCompanyCode && resultCode == RESULT_OK){
            companyBean.comAdmin = 0;
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
