/*
 * Lets the user view and edit four demand fields: involved industries, wanted industries, a demand
 * description and a free-time description. loadData fetches them into a RetIndustry and only then
 * inflates the layout, so initView and every handler rely on retIndustry being set. The two
 * industry fields are stored as comma-separated integer indexes into
 * DemandDialogAdapter.DemandArrays and are edited through a grid dialog; the two texts are edited
 * through a text dialog. Each edit is sent by updateParam with a numeric key from 4 to 7, and only
 * a successful reply changes retIndustry and the matching label.
 */
package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.RetIndustry;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.adapter.DemandDialogAdapter;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DemandSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds all four values as strings. optString yields an empty string for a missing key, which
     * setTaskType displays as "无".
     */
    RetIndustry retIndustry;

    TextView industryText;
    TextView inwantText;
    TextView inmemoText;
    TextView freetimeText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    /**
     * The view is built inside the callback, after retIndustry is filled, because initView reads
     * it immediately.
     */
    void loadData(){
        Map<String,String> map = getSettingBaseHashMap();
        showProgressDialog();
        sRetIndustry(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cancleProgressDialog();
                retIndustry = new RetIndustry();
                retIndustry.industry = response.optString("Industry");
                retIndustry.inwant = response.optString("InWant");
                retIndustry.inmemo = response.optString("Inmemo");
                retIndustry.freetime = response.optString("FreeTime");
                initView();
            }
        });

    }

    void initView(){
        setContentView(R.layout.activity_demandsetting);
        industryText = (TextView) findViewById(R.id.demandsetting_industry);
        inwantText = (TextView) findViewById(R.id.demandsetting_inwant);
        inmemoText = (TextView) findViewById(R.id.demandsetting_inmemo);
        freetimeText = (TextView) findViewById(R.id.demandsetting_freetime);

        industryText.setOnClickListener(this);
        inwantText.setOnClickListener(this);
        inmemoText.setOnClickListener(this);
        freetimeText.setOnClickListener(this);
        // Keys 4 and 5 convert the stored index lists to names. The two text fields are shown as
        // stored, under their headings.
        setTaskType(4);
        setTaskType(5);
        inmemoText.setText("需求描述\n\n"+retIndustry.inmemo);
        freetimeText.setText("闲时描述\n\n"+retIndustry.freetime);

        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("行业需求");
        mHeadView.setRightVisible(View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.demandsetting_industry:
                showDemandDialog(4);
                break;
            case R.id.demandsetting_inwant:
                showDemandDialog(5);
                break;
            case R.id.demandsetting_inmemo:
                showInmemoDialog(6);
                break;
            case R.id.demandsetting_freetime:
                showInmemoDialog(7);
                break;
        }
    }

    /**
     * flag 4 renders industry and flag 5 renders inwant, and an empty value shows "无". Otherwise
     * the value is split on commas, each piece is parsed as an index into DemandArrays, and the
     * names are joined with commas. The trailing comma is then cut off. For example, "2,5" becomes
     * the names at indexes 2 and 5, written as "name2,name5".
     */
    public void setTaskType(int flag){
        if (TextUtils.isEmpty(retIndustry.industry) && flag == 4){
            industryText.setText("涉及行业:\n\n无");
        }else if (TextUtils.isEmpty(retIndustry.inwant) && flag == 5){
            inwantText.setText("需求行业:\n\n无");
        }else {
            // The empty default covers flags other than 4 and 5. For those flags neither label
            // branch below runs, so the empty buffer is never cut.
            String[] industryIds = new String[0];
            if (flag == 4){
                industryIds = retIndustry.industry.split(",");
            }else if (flag == 5){
                industryIds = retIndustry.inwant.split(",");
            }
            StringBuffer stringBuffer = new StringBuffer();
            for (int j = 0; j < industryIds.length; j++) {
                int id = Integer.parseInt(industryIds[j]);
                stringBuffer.append(DemandDialogAdapter.DemandArrays[id] + ",");
            }
            if (flag == 4){
                industryText.setText("涉及行业:\n\n"+ stringBuffer.substring(0, stringBuffer.length() - 1));
            }else if (flag == 5){
                inwantText.setText("需求行业:\n\n"+ stringBuffer.substring(0, stringBuffer.length() - 1));
            }
        }
    }

    /**
     * flag 6 edits the demand description and flag 7 the free-time text, and the field is
     * prefilled with the current value. Confirm dismisses only when checkInmemo returns text; the
     * dialog closes as soon as the update is sent, before the server replies. Cancel just
     * dismisses.
     */
    void showInmemoDialog(final int flag){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_inmemo,null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        view.setLayoutParams(layoutParams);

        final EditText inmemoEditText = (EditText)view.findViewById(R.id.inmemo_text);
        if (flag == 6){
            inmemoEditText.setText(retIndustry.inmemo);
        }else if (flag == 7){
            inmemoEditText.setText(retIndustry.freetime);
        }

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();

        view.findViewById(R.id.inmemo_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = checkInmemo(inmemoEditText);
                if (!TextUtils.isEmpty(content)){
                    updateParam(flag,content);
                    dialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.inmemo_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns null after a toast for empty input, so the caller keeps the dialog open. Input is
     * not trimmed, so whitespace-only text passes.
     */
    String checkInmemo(EditText inmemoEditText){
        String content = inmemoEditText.getText().toString();
        if (TextUtils.isEmpty(content)){
            ToastUtil.showToast("输入内容不能为空");
            content = null;
        }
        return content;
    }

    /**
     * The dialog is sized from the demand_width and demand_height dimensions and preselects the
     * current indexes. flag 4 reads industry, and any other flag reads inwant.
     */
    public void showDemandDialog(final int flag){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_demand,null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                (int)getResources().getDimension(R.dimen.demand_width),
                (int)getResources().getDimension(R.dimen.demand_height)
        );
        view.setLayoutParams(layoutParams);

        GridView gridView = (GridView)view.findViewById(R.id.gridview);
        String[] ids;
        if (flag == 4){
            ids = retIndustry.industry.split(",");
        }else{
            ids = retIndustry.inwant.split(",");
        }
        // An empty field splits to a single "" piece, which fails parseInt and is skipped, so the
        // grid opens with nothing checked. The same list instance goes to the adapter and is later
        // read by the confirm handler.
        final List<Integer> checkIds = new ArrayList<>();
        for (int i=0;i<ids.length;i++){
            try{
                Integer id = Integer.parseInt(ids[i]);
                checkIds.add(id);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        final DemandDialogAdapter adapter = new DemandDialogAdapter(checkIds);
        gridView.setAdapter(adapter);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();

        view.findViewById(R.id.demand_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modifyTaskType(flag,checkIds)){
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Accepts 1 to 5 ids and joins them with commas before sending; for example, [3, 7] becomes
     * "3,7". An empty list or more than 5 ids returns false after a toast, so the grid dialog
     * stays open.
     */
    boolean modifyTaskType(int flag, List<Integer> checkIds){
        StringBuffer stringBuffer = new StringBuffer();
        boolean result = true;
        if (checkIds.size() >=1 && checkIds.size() <= 5){
            for (Integer id :checkIds){
                stringBuffer.append(id+",");
            }
            updateParam(flag,stringBuffer.substring(0, stringBuffer.length() - 1));
        }else{
            ToastUtil.showToast("只能选择1到5项");
            result = false;
        }
        return result;
    }

    /**
     * TK carries the field key and TV the new value. A RetStr of 1 stores the value locally and
     * redraws only that field's label. Any other reply shows a failure toast and leaves
     * retIndustry unchanged.
     */
    void updateParam(final int flag, final String taskType){
        Map<String,String> map = getSettingBaseHashMap();
        map.put("TK",flag+"");
        map.put("TV",taskType);
        showProgressDialog();
        sSetPram(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.e(response);
                cancleProgressDialog();
                if (response.optInt("RetStr") == 1){
                    ToastUtil.showToast("更新成功");
                    switch (flag){
                        case 4:
                            retIndustry.industry = taskType;
                            setTaskType(4);
                            break;
                        case 5:
                            retIndustry.inwant = taskType;
                            setTaskType(5);
                            break;
                        case 6:
                            retIndustry.inmemo = taskType;
                            inmemoText.setText("需求描述\n\n"+retIndustry.inmemo);
                            break;
                        case 7:
                            retIndustry.freetime = taskType;
                            freetimeText.setText("闲时描述\n\n"+retIndustry.freetime);
                            break;
                    }
                }else{
                    ToastUtil.showToast("更新失败");
                }
            }
        });
    }
}
