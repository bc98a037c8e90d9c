/*
 * Edits a company member's position and grade. The member arrives as JSON in the Intent and is
 * parsed with Gson. Its current values fill the position field and the grade label. A bottom popup
 * offers grades 0 to 50. Submitting sends "P", "G" and "S" through sUpdateCompanyUser, and
 * RESULT_OK is set only when RetStr is 1.
 */
package com.TelnoFen.node.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.ComUser;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.ui.widget.PopuBottomWindows;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

/**
 * 修改公司成员的职位和级别
 */
public class ModifyRealNameActivity extends BaseActivity implements View.OnClickListener {

    ComUser comUser;
    int grade;
    PopuBottomWindows popuBottomWindows;
    EditText positionText;
    TextView gradeText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname);
        Intent intent=getIntent();
        // The extra is keyed by ComUser's class name, so the caller must store the member's JSON
        // under that same key.
        comUser=new Gson().fromJson(intent.getStringExtra(ComUser.class.getName()),ComUser.class);
        // Starting from the member's current grade means a submit without opening the picker
        // resends the old grade.
        grade=comUser.grade;
        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("修改"+comUser.realName+"的公司信息");
        positionText=(EditText)findViewById(R.id.modifycompany_position);
        gradeText=(TextView)findViewById(R.id.modifycompany_grade);
        positionText.setText(comUser.position);
        gradeText.setText(""+comUser.grade);
        findViewById(R.id.modifycompany_gradelayout).setOnClickListener(this);
        findViewById(R.id.modifycompany_modify).setOnClickListener(this);
        // Entries "0" to "50" sit at matching indices, so picking index 7 sets grade 7 and shows
        // "7".
        String[] gradeString=new String[51];
        for(int i=0;i<51;i++){
            gradeString[i]=String.valueOf(i);
        }
        popuBottomWindows=new PopuBottomWindows(this, gradeString);
        popuBottomWindows.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {
            @Override
            public void onPopuClick(int index) {
                gradeText.setText(""+index);
                grade=index;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.modifycompany_gradelayout:
                popuBottomWindows.showPopu();
                break;
            case R.id.modifycompany_modify:
                modifyCompany();
                break;
        }
    }

    void modifyCompany(){
        String position = positionText.getText().toString();
        // Only the position needs checking, because grade always holds a value.
        if (TextUtils.isEmpty(position)) {
            ToastUtil.showToast("请输入职位");
            return;
        }
        Map<String, String> map = getSettingBaseHashMap();
        map.put("P", position);
        map.put("G", "" + grade);
        // When the member's id is 0, "S" takes GetlocalName index 1; otherwise it carries the
        // member's own id.
        if (comUser.id == 0) {
            map.put("S", ActivityCollector.GetlocalName(this, 1));
        } else {
            map.put("S", "" + comUser.id);
        }
        showProgressDialog();
        sUpdateCompanyUser(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cancleProgressDialog();
                AppLog.e(response);
                int retStr = response.optInt("RetStr");
                switch (retStr) {
                    case 0:
                        ToastUtil.showToast("无权修改");
                        break;
                    case 1:
                        ToastUtil.showToast("修改成功");
                        // Only RetStr 1 reports RESULT_OK to the starting screen before closing.
                        setResult(RESULT_OK);
                        finish();
                        break;
                    // Codes other than 0 and 1 keep the screen open after the failure toast, while
                    // a missing RetStr reads as 0 and shows the no-permission toast.
                    default:
                        ToastUtil.showToast("修改失败");
                        break;
                }
            }
        });
    }
}
