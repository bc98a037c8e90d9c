/*
 * Shows the current user's five certification states and opens the screen for a chosen one.
 * loadData sends the name from ActivityCollector.GetlocalName through sRetGrade, stores the parsed
 * RetGrade in retGrade and fills every row through initListData. The three arrays are parallel by
 * index: position i links a clickable layout, its TextView and the RetGrade fields read for that
 * slot. onClick checks prerequisite flags in retGrade before starting a certification screen for a
 * result, and onActivityResult reloads the data when that screen returns RESULT_OK.
 */
package com.TelnoFen.node.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.RetGrade;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.JsonUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class UserCertActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Slot order matters: position i here must match case i in initListData and branch i in
     * onClick.
     */
    int[] userCertLayouts = {R.id.usercert_layout1, R.id.usercert_layout2, R.id.usercert_layout3, R.id.usercert_layout4, R.id.usercert_layout5};
    int[] userCertIds = {R.id.usercert_text1, R.id.usercert_text2, R.id.usercert_text3, R.id.usercert_text4, R.id.usercert_text5};
    TextView[] textViews = new TextView[5];
    /**
     * Request code for every screen started from onClick; onActivityResult reloads only for this
     * code together with RESULT_OK.
     */
    public static final int CertActivityCode = 1;
    RetGrade retGrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercert);
        setHeadView(getWindow().getDecorView());
        // initListData writes into textViews when the response arrives, so the loop below must
        // fill them; it does so within this same onCreate call.
        loadData();

        for(int i = 0 ; i < userCertIds.length ; i ++ ){
            textViews[i] = (TextView) findViewById(userCertIds[i]);
            findViewById(userCertLayouts[i]).setOnClickListener(this);
        }
    }

    void loadData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("U", ActivityCollector.GetlocalName(this,1));
        showProgressDialog();
        sRetGrade(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cancleProgressDialog();
                AppLog.e(response);
                retGrade = JsonUtil.parseRetGrade(response);
                // A null parse leaves the rows untouched, and while retGrade is still null onClick
                // does nothing.
                if(retGrade != null){
                    for(int i = 0 ; i < userCertIds.length ; i ++ ){
                        initListData(i);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancleProgressDialog();
                // On failure retGrade keeps its previous value, so an earlier successful load
                // still drives onClick.
                AppLog.e("" + error.getMessage());
                ToastUtil.showToast("请求失败");
            }
        });
    }

    /**
     * flag selects the slot, e.g. 2 reads carCode and carCodeFalg. A certFlag of 1 shows the
     * number itself; otherwise an empty number shows the not-certified label and a filled one the
     * under-review label.
     */
    void initListData(int flag) {
        String certNum = null;
        int certFlag = 0;
        switch (flag) {
            case 0:
                certNum = retGrade.mt;
                certFlag = retGrade.mtFlag;
                break;
            case 1:
                certNum = retGrade.manCode;
                certFlag = retGrade.manCodeFlag;
                break;
            case 2:
                certNum = retGrade.carCode;
                certFlag = retGrade.carCodeFalg;
                break;
            case 3:
                certNum = retGrade.house;
                certFlag = retGrade.houseFlag;
                break;
            case 4:
                certNum = retGrade.company;
                certFlag = retGrade.companyFlag;
                break;
        }
        if(certFlag == 1){
            textViews[flag].setText(certNum);
        }else {
            if(TextUtils.isEmpty(certNum)){
                textViews[flag].setText("未认证");
            }else {
                textViews[flag].setText("审核中");
            }
        }
    }

    void setHeadView(View view){
        mHeadView = new HeadView(view);
        mHeadView.setTitle("用户认证");
        mHeadView.setRightVisible(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from a screen started here refreshes the states.
        if(resultCode == RESULT_OK && requestCode == CertActivityCode){
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Certification state not loaded yet (or the request failed)
        if(retGrade == null){
            return;
        }
        for(int i = 0 ; i < userCertLayouts.length ; i ++ ) {
            if(v.getId() == userCertLayouts[i]) {
                Intent intent = new Intent();
                // Slot 0 needs a non-zero emailFlag and opens PhoneCertActivity; slots 1 to 4 open
                // ManCodeCertActivity with the slot number in Flag.
                if(i == 0){
                    if(retGrade.emailFlag == 0){
                        ToastUtil.showToast("您还没有认证邮箱，不能进行手机认证");
                        return;
                    }else{
                        intent.setClass(this, PhoneCertActivity.class);
                    }
                }else{
                    // Slot 1 is refused once manCodeFlag is 1, and also while mtFlag is 0; slots 2
                    // to 4 need both manCodeFlag and mtFlag to be non-zero.
                    if(i == 1){
                        if(retGrade.manCodeFlag == 1){
                            ToastUtil.showToast("身份证已认证，不可修改");
                            return;
                        }else {
                            if (retGrade.mtFlag == 0) {
                                ToastUtil.showToast("尚未进行手机认证，不能进行身份证认证");
                                return;
                            }
                        }
                    }else{
                        if(retGrade.manCodeFlag == 0 || retGrade.mtFlag == 0){
                            ToastUtil.showToast("尚未进行手机或者身份证认证，不能进行该认证");
                            return;
                        }
                    }
                    intent.setClass(this, ManCodeCertActivity.class);
                    intent.putExtra("Flag", i);
                }
                // The whole retGrade is passed as Gson JSON keyed by RetGrade's class name, so the
                // started screen can read the current flags.
                intent.putExtra(RetGrade.class.getName(), new Gson().toJson(retGrade));
                startActivityForResult(intent, CertActivityCode);
            }
        }
    }
}
