/*
 * Builds the settings tab: a grid of fifteen clickable entries, a header and the user's grade
 * record (`retGrade`), which is fetched through the hosting `MainActivity`. `loadData` runs when
 * the view is first built and again on every `onResume`, and an `UpdateSettingEvent` triggers a
 * silent re-fetch. `onClick` matches the tapped view against fixed positions in `settingIds`.
 * Entries 9 to 14 have their own handling. Entries 0 to 8 open the activity at the same index in
 * `activitys`, and only once `retGrade` has loaded, since the record is handed to that activity as
 * JSON. The host activity must be a `MainActivity`, or the casts fail.
 */
package com.TelnoFen.node.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.RetGrade;
import com.TelnoFen.node.event.BaseEvent;
import com.TelnoFen.node.event.UpdateSettingEvent;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.activity.CompanySettingActivity;
import com.TelnoFen.node.ui.activity.DemandSettingActivity;
import com.TelnoFen.node.ui.activity.MainActivity;
import com.TelnoFen.node.ui.activity.MyDynamicActivity;
import com.TelnoFen.node.ui.activity.MyTaskActivity;
import com.TelnoFen.node.ui.activity.ShopActivity;
import com.TelnoFen.node.ui.activity.SocialSettingActivity;
import com.TelnoFen.node.ui.activity.TopUpActivity;
import com.TelnoFen.node.ui.activity.UserCertActivity;
import com.TelnoFen.node.ui.activity.UserInfoJActivity;
import com.TelnoFen.node.ui.activity.UserInfoSettingActivity;
import com.TelnoFen.node.ui.activity.WebViewActivity;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.JsonUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingFragment extends BaseFragment implements View.OnClickListener{

    public static final String ProblemUrl="http://www.appsite.example/help/";
    RetGrade retGrade;
    View view;
    /**
     * Order matters, because `onClick` addresses entries by index: index 13 is setting_text15
     * (rights) and index 14 is setting_text14 (logout).
     */
    int[] settingIds=new int[]{R.id.setting_text1,R.id.setting_text2,R.id.setting_text3,R.id.setting_text4,
            R.id.setting_text5,R.id.setting_text6,R.id.setting_text7,R.id.setting_text8,R.id.setting_text9
            ,R.id.setting_text10,R.id.setting_text11,R.id.setting_text12,R.id.setting_text13, R.id.setting_text15,
            R.id.setting_text14};
    /**
     * Index i here pairs with `settingIds[i]` for i from 0 to 8.
     */
    Class[] activitys={  UserInfoSettingActivity.class ,CompanySettingActivity.class,UserCertActivity.class,SocialSettingActivity.class ,DemandSettingActivity.class,TopUpActivity.class,
            ShopActivity.class , MyDynamicActivity.class, MyTaskActivity.class};
    public SettingFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across calls, so listeners are attached and data loaded only
        // the first time.
        if (view==null){
            view=inflater.inflate(R.layout.fragment_setting,null);
            for (int i=0;i<settingIds.length;i++){
                view.findViewById(settingIds[i]).setOnClickListener(this);
            }
            loadData();
            setHeadView(view);
        }
        // A reused view may still be attached to the container from the previous call, and adding
        // a view that already has a parent throws `IllegalStateException`, so it is detached
        // first.
        ViewGroup vg=(ViewGroup) view.getParent();
        if (vg!=null){
            vg.removeView(view);
        }
        return view;
    }

    void setHeadView(View view){
        this.mHeadView=new HeadView(view);
        mHeadView.setTitle("设置");
        mHeadView.setRightVisible(View.GONE);
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof UpdateSettingEvent){
            HashMap<String,String> argkv=new HashMap<>();
            // Sends the same "U" parameter as `loadData`, but shows no progress dialog and passes
            // no error listener.
            argkv.put("U", ActivityCollector.GetlocalName(getActivity(),1));
            MainActivity mainActivity=(MainActivity) getActivity();
            mainActivity.sRetGrade(argkv, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    retGrade= JsonUtil.parseRetGrade(response);
                }
            },null);
        }
    }

    /**
     * Requests the grade record with a blocking progress dialog that both the success and the
     * error callbacks dismiss; `retGrade` stays unchanged on failure.
     */
    void loadData(){
        HashMap<String,String> argkv=new HashMap<>();
        argkv.put("U", ActivityCollector.GetlocalName(getActivity(),1));
        MainActivity mainActivity=(MainActivity) getActivity();
        showProgressDialog();
        mainActivity.sRetGrade(argkv, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cancleProgressDialog();
                retGrade= JsonUtil.parseRetGrade(response);
            }
        },new com.android.volley.Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                cancleProgressDialog();
                AppLog.e(""+error.getMessage());
                ToastUtil.showToast("请求失败");
            }
        });
    }

    /**
     * Re-fetching here keeps `retGrade` current after a settings activity started from `onClick`
     * returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    //-----------------------------------------
    void showLogoutDialog(){
        new AlertDialog.Builder(getActivity()).setMessage("退出当前帐号后不会删除已发动态、任务数据，下次登录依然可以使用本帐号").setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityCollector.logOut(getActivity());
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    void showRightsDialog(){
        new AlertDialog.Builder(getActivity()).setMessage("节点APP所有权利（包含但不限于所有权、版权、广告发布权、商标权、解释权等)均归属示例科技有限公司。联系方式：service@appsite.example").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        // Entries 9 to 14 are checked before the `retGrade` test, so they work even while the
        // grade record has not loaded.
        if (settingIds[14]==v.getId()){
            showLogoutDialog();
        }else if (settingIds[13]==v.getId()){
            showRightsDialog();
        }else if (settingIds[12]==v.getId()){//系统刷新时间调用
            MainActivity mainActivity=(MainActivity) getActivity();
            mainActivity.resetRetTimer(true);
        }else if (settingIds[10]==v.getId()){
            Intent intent=new Intent(getActivity(), UserInfoJActivity.class);
            intent.putExtra("id","0");
            startActivity(intent);
        }else if (settingIds[11]==v.getId()){
            Intent intent=new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("Url", ProblemUrl);
            startActivity(intent);
        }else if (settingIds[9]==v.getId()){

        }else if (retGrade!=null) {
            // Only ids at indices 0 to 8 can reach this loop, because the higher ones were caught
            // above, so `activitys[i]` stays in range.
            for (int i=0;i<settingIds.length-1;i++){
                if (v.getId()==settingIds[i]){
                    // Entry 1 opens company settings, which is gated on `companyFlag`; a value of
                    // 0 shows an explanation instead of starting the activity.
                    if (i==1&&retGrade.companyFlag==0){
                        showCompanyDialog();
                    }else {
                        Intent intent = new Intent(getActivity(), activitys[i]);
                        // The grade record travels as a Gson JSON string keyed by the `RetGrade`
                        // class name, and the activity starts with request code 1.
                        intent.putExtra(RetGrade.class.getName(), new Gson().toJson(retGrade));
                        startActivityForResult(intent, 1);
                    }
                }
            }
        }
    }

        public void showCompanyDialog() {
            new AlertDialog.Builder(getActivity())
                    .setMessage("您未通过公司认证，不能进入公司设置。亦有可能是节点App里有缓存数据，可退出节点后再次进入即可。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();

        }

}
