/*
 * Password recovery screen. The entered text must be non-blank and accepted by CheckInfo.isEmail
 * before ActivityCollector.SendEmial is called. The main button sends with mode 1 and the send
 * button with mode 0; after sending, the send button greys out and disables itself for the rest of
 * this activity instance. A text link shows a long toast with manual contact instructions, and
 * onDestroy removes the activity from ActivityCollector.
 */
package com.TelnoFen.node.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TelnoFen.node.R;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.CheckInfo;

import java.util.Timer;

public class FindPWD extends Activity {

    Timer tExit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);

        TextView T1=(TextView)findViewById(R.id.FindPWDTVOther);
        T1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Toast.makeText(getApplicationContext(), "您可以发送邮件至：service@company.example" +
                        "说明情况，请附带证明文件（如：身份证、行驶证、营业执照等）", Toast.LENGTH_LONG).show();
            }
        });

        // Captured so the anonymous listeners can hand this activity to SendEmial.
        final FindPWD pwd = this;/*待使用的Activity对象*/
        Button B1=(Button)findViewById(R.id.FindPWDButton);
        /*设置btn点击事件catcher*/
        B1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The field is looked up at click time, and trimming makes a spaces-only entry
                // count as empty.
                EditText E1 = (EditText) findViewById(R.id.FindPWDUsername);
                String Ei1 = E1.getText().toString().trim();
                if (Ei1.equals("")) {
                    ActivityCollector.SetObjectFocus(E1, "请输入邮箱或用户名。");
                    return;
                }
                // The prompt above mentions usernames, but this check stops any text that isEmail
                // rejects, so only email addresses reach the send call.
                if (!CheckInfo.isEmail(Ei1)) {
                    ActivityCollector.SetObjectFocus(E1, "邮箱格式不正确，请重新输入。");
                    return;
                }
                ActivityCollector.SendEmial(pwd,Ei1,1);/*发送邮件*/
            }
        });

        final Button B2=(Button)findViewById(R.id.FindPWDSendButton);
        /*设置btn点击事件catcher*/
        B2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText E1 = (EditText) findViewById(R.id.FindPWDUsername);
                String Ei1 = E1.getText().toString().trim();
                if (Ei1.equals("")) {
                    ActivityCollector.SetObjectFocus(E1, "请输入邮箱或用户名。");
                    return;
                }
                if (!CheckInfo.isEmail(Ei1)) {
                    ActivityCollector.SetObjectFocus(E1, "邮箱格式不正确，请重新输入。");
                    return;
                }
                /*验证正确，发送邮件，修改btn样式*/
                ActivityCollector.SendEmial(pwd,Ei1,0);/*发送邮件*/
                // The button changes only after both checks pass and the send call returns, so a
                // rejected entry leaves it clickable.
                B2.setText("已发送...");/*显示已发送*/
                B2.setTextColor(Color.rgb(148, 148, 148));/*B2按钮设置为灰色*/
                B2.setEnabled(false);/*不可重复点击*/
            }
        });/*btn点击事件catcher*/
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
