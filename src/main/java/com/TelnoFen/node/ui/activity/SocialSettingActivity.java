/*
 * Lets the user view and change social settings: the followed task types plus the help, open and
 * push switches. onCreate only requests the current values, and the layout is built in initData
 * once the reply fills retSociety. Each switch change, and each accepted task-type dialog, calls
 * updateParam. updateParam posts a flag and a value, and it updates retSociety or the stored push
 * state only when the server replies with RetStr 1. The task-type dialog shows ten checkboxes
 * pre-set from payTask and accepts one to three choices.
 */
package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.RetSociety;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

//  社会功能设置页面
public class SocialSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled only when the first response arrives. setTaskType, showPayTaskDialog and updateParam
     * all read it.
     */
    RetSociety retSociety;
    /**
     * Filled from the dialog's views each time showPayTaskDialog runs. modifyTaskType reads these
     * boxes, so it depends on a dialog having been shown.
     */
    CheckBox[] taskTypeChecks = new CheckBox[10];
    final int[] checkBoxIds ={R.id.tasktype_0,R.id.tasktype_1,R.id.tasktype_2,R.id.tasktype_3,R.id.tasktype_4,
            R.id.tasktype_5,R.id.tasktype_6,R.id.tasktype_7,R.id.tasktype_8,R.id.tasktype_9};
    /**
     * Index i labels task type i. This is the same index used in payTask and in checkBoxIds.
     */
    final String[] TaskTypeStrings = {"跑腿","技术","美食","出行","交友","赚钱","人脉","资源","物资","其它"};
    TextView taskTypeText;
    CheckBox helpCheck;
    CheckBox openCheck;
    CheckBox pushCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set here; initData sets it once the settings arrive.
        super.onCreate(savedInstanceState);
        loadData();
    }


    void loadData() {
        Map<String, String> map = getSettingBaseHashMap();
        showProgressDialog();
        sRetSociety(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cancleProgressDialog();
                retSociety = new RetSociety();
                // The server fields map as PayTask to payTask, Help to help, Ononymous to
                // ononymous and Send to send. For the ints, 1 means checked.
                retSociety.payTask = response.optString("PayTask");
                retSociety.help = response.optInt("Help");
                retSociety.ononymous = response.optInt("Ononymous");
                retSociety.send = response.optInt("Send");
                initData();
            }
        });
    }

    void initData() {
        setContentView(R.layout.activity_socialsetting);
        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("社会功能设置");
        mHeadView.setRightVisible(View.GONE);


        taskTypeText = (TextView) findViewById(R.id.socialsetting_tasktype);
        helpCheck = (CheckBox) findViewById(R.id.socialsetting_help);
        openCheck = (CheckBox) findViewById(R.id.socialsetting_open);
        pushCheck = (CheckBox) findViewById(R.id.socialsetting_push);


        setTaskType();
        // The boxes are set from the server state before their listeners are attached, so this
        // setup does not send any update.
        helpCheck.setChecked(retSociety.help == 1);
        openCheck.setChecked(retSociety.ononymous == 1);
        pushCheck.setChecked(retSociety.send == 1);

        taskTypeText.setOnClickListener(this);
        // Flags 1, 2 and 3 tell the server which switch changed; flag 0 is reserved for the task
        // types.
        helpCheck.setOnCheckedChangeListener(new OnCheckChange(1));
        openCheck.setOnCheckedChangeListener(new OnCheckChange(2));
        pushCheck.setOnCheckedChangeListener(new OnCheckChange(3));
    }

    /**
     * Builds the label by scanning indexes 0 to 9 and matching each against payTask. The output
     * therefore follows index order and ignores unknown values; for example, payTask 3,0 gives
     * 跑腿,出行.
     */
    public void setTaskType() {
        if(TextUtils.isEmpty(retSociety.payTask)){
            taskTypeText.setText("无关注任务类别");
        }else{
            String[] payTasks = retSociety.payTask.split(",");
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < checkBoxIds.length; i++) {
                for (int j = 0; j < payTasks.length; j++) {
                    if (payTasks[j].equals(i + "")) {
                        stringBuffer.append(TaskTypeStrings[i] + ",");
                    }
                }
            }
            // The trailing comma is cut off. If nothing matched, the empty-state label is shown
            // instead.
            taskTypeText.setText(stringBuffer.length() == 0 ? "无关注任务类别" : "关注任务类别：\n" + stringBuffer.substring(0, stringBuffer.length() - 1));
        }
    }

    /**
     * Sends TK as the flag. TV carries taskType for flag 0, and 1 or 0 from isChecked for the
     * other flags. Only RetStr 1 counts as success. On success, flag 0 stores and shows the new
     * task list and flag 3 saves the push state locally, while flags 1 and 2 only show the toast.
     */
    void updateParam(final boolean isChecked, final int flag, final String taskType) {
        Map<String, String> map = getSettingBaseHashMap();
        map.put("TK", "" + flag);
        if (flag == 0) map.put("TV", taskType);
        else map.put("TV", "" + (isChecked ? 1 : 0));
        showProgressDialog();
        sSetPram(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cancleProgressDialog();
                AppLog.e(response);
                int RetStr = response.optInt("RetStr");
                if (RetStr == 1) {
                    if (flag == 0) {
                        retSociety.payTask = taskType;
                        setTaskType();
                    } else if (flag == 3) {
                        ActivityCollector.setPushState(SocialSettingActivity.this, isChecked ? 1 : 0);
                    }
                    ToastUtil.showToast("设置成功");
                } else {
                    ToastUtil.showToast("设置失败");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.socialsetting_tasktype:
                showPayTaskDialog();
                break;
        }
    }

    void showPayTaskDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_tasktype, null);
        // The dialog content width comes from the tasktype_width dimension, and its height wraps
        // the content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.tasktype_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);

        // Pre-checks the boxes whose index appears in payTask; an empty payTask checks none.
        String[] ids = retSociety.payTask.split(",");
        for (int i = 0; i < checkBoxIds.length; i++) {
            taskTypeChecks[i] = (CheckBox) view.findViewById(checkBoxIds[i]);
            for (int j = 0; j < ids.length; j++) {
                if (ids[j].equals(String.valueOf(i))) {
                    taskTypeChecks[i].setChecked(true);
                }
            }
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();

        view.findViewById(R.id.tasktype_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open when the selection is rejected, so the user can adjust it.
                if (modifyTaskType()) dialog.dismiss();
            }
        });
    }

    /**
     * Each checked box adds one digit and a comma, two characters. A length of 0 therefore means
     * none, and a length over 6 means more than three. For example, boxes 1, 4 and 7 give 1,4,7,
     * (6 characters) and send 1,4,7. Returns true only when the update was sent.
     */
    boolean modifyTaskType() {
        boolean isOk = false;
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < taskTypeChecks.length; i++) {
            CheckBox checkBox = taskTypeChecks[i];
            if (checkBox.isChecked()) {
                stringBuffer.append(i + ",");
            }
        }

        if (stringBuffer.length() == 0) {
            ToastUtil.showToast("只能选择1到3项");
        } else if (stringBuffer.length() > 6) {
            ToastUtil.showToast("只能选择1到3项");
        } else {
            isOk = true;
            updateParam(false, 0, stringBuffer.substring(0, stringBuffer.length() - 1));
        }
        return isOk;
    }


    /**
     * Ties a switch to its TK flag, so one listener class serves all three checkboxes.
     */
    class OnCheckChange implements CompoundButton.OnCheckedChangeListener {

        int flag;

        public OnCheckChange(int flag) {
            this.flag = flag;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateParam(isChecked, flag, null);
        }
    }

}
