/*
 * Changes the account password. The confirm button reads the old, new and repeated entries, and a
 * mismatch stops it locally. Otherwise it sends the request through sModiPwd and maps the returned
 * RetStr to a toast. Success closes the screen, and any other outcome clears all three fields.
 */
package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.TelnoFen.node.R;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

    EditText oldPwdText,newPwdText,confrimNewPwdText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypwd);
        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("修改密码");
        mHeadView.setRightVisible(View.GONE);
        oldPwdText=(EditText)findViewById(R.id.modifypwd_oldpwd);
        newPwdText=(EditText)findViewById(R.id.modifypwd_newpwd);
        confrimNewPwdText=(EditText)findViewById(R.id.modifypwd_confirm_newpwd);
        findViewById(R.id.modifypwd_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.modifypwd_confirm){
            modifyPwd();
        }
    }

    private void modifyPwd() {
        String oldPwd=oldPwdText.getText().toString();
        String newPwd=newPwdText.getText().toString();
        String confrimPwd=confrimNewPwdText.getText().toString();
        // This equality is the only local check before the request is sent.
        if(!newPwd.equals(confrimPwd)){
            ToastUtil.showToast("新密码两次输入不一致");
        }else {
            // Built as a plain HashMap instead of from getSettingBaseHashMap, holding "U" and "N"
            // from GetlocalName indices 1 and 6, plus "P" for the new password and "P1" for the
            // old one.
            HashMap<String,String> map=new HashMap<String, String>();
            map.put("U",ActivityCollector.GetlocalName(this,1));
            map.put("N",ActivityCollector.GetlocalName(this,6));
            map.put("P",newPwd);
            map.put("P1",oldPwd);
            showProgressDialog();
            sModiPwd(map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    cancleProgressDialog();
                    // optInt yields 0 when RetStr is absent, so a reply without it shows the
                    // wrong-old-password toast.
                    int result=response.optInt("RetStr");
                    switch (result){
                        case 0:
                            ToastUtil.showToast("原密码不正确");
                            break;
                        case 1:
                            ToastUtil.showToast("成功");
                            finish();
                            // return rather than break skips clearing the fields, because the
                            // activity is finishing.
                            return;
                        case 2:
                            ToastUtil.showToast("失败");
                            break;
                        case 4:
                            ToastUtil.showToast("非法参数");
                            break;
                    }
                    // Reached for every code except 1, including unlisted ones such as 3, which
                    // show no toast but still clear all inputs.
                    oldPwdText.setText("");
                    newPwdText.setText("");
                    confrimNewPwdText.setText("");
                }
            });
        }
    }
}
