/*
 * Lists the members of the company passed in as a JSON extra, loading them through sComUserList.
 * company.comAdmin decides whether each row offers modify and delete buttons. Modify opens
 * ModifyRealNameActivity, and a RESULT_OK reply reloads the whole list. Delete asks for
 * confirmation, calls sDelMan2 and, on success, removes the row locally without reloading. Tapping
 * a row opens UserInfoJActivity with that member's id.
 */
package com.TelnoFen.node.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.ComUser;
import com.TelnoFen.node.bean.CompanyBean;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.JsonUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberListActivity extends BaseActivity {

    /**
     * Request code for ModifyRealNameActivity; a RESULT_OK reply with this code triggers loadData.
     */
    final int ModifyRealNameCode=1;

    /**
     * Parsed from the intent extra. The adapter reads comAdmin, and the delete dialog reads the
     * company name.
     */
    CompanyBean company;

    /**
     * Null until the first response arrives; getCount reports 0 until then.
     */
    List<ComUser> comUserList;
    MemberListAdapter memberListAdapter;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        company=new Gson().fromJson(getIntent().getStringExtra(
                CompanyBean.class.getName()),CompanyBean.class);

        listView=(ListView)findViewById(R.id.listview);
        memberListAdapter=new MemberListAdapter();
        listView.setAdapter(memberListAdapter);
        loadData();

        mHeadView=new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("成员列表");
        mHeadView.setRightVisible(View.GONE);

    }

    /**
     * Replaces comUserList with the parsed response rather than merging into it. Runs at creation
     * and after a successful name change.
     */
    void loadData(){
        showProgressDialog();
        Map<String,String> map=getSettingBaseHashMap();

        sComUserList(map, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                cancleProgressDialog();

                comUserList=JsonUtil.parseComUserResponse(response);
                memberListAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==ModifyRealNameCode&&resultCode==RESULT_OK){
            loadData();
        }
    }

    /**
     * Reads comUserList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    class MemberListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return comUserList==null?0:comUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return comUserList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the row position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Final so that the click listeners created below act on this row's member.
            final ComUser comUser=comUserList.get(position);
            ViewHolder viewHolder;
            // A new row view is inflated only when none is offered for reuse; a reused row brings
            // its ViewHolder back from the tag.
            if(convertView==null){
                convertView= LayoutInflater.from(MemberListActivity.this).inflate(R.layout.listitem_memberlist,null);
                viewHolder=new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder)convertView.getTag();
            }

            // headImg is a path relative to Constants.AppHost.
            ImageLoader.getInstance().displayImage(Constants.AppHost+comUser.headImg,viewHolder.headImg);
            viewHolder.realNameText.setText(comUser.realName);
            // A sex of 0 shows 男, and any other value shows 女.
            viewHolder.sexText.setText(comUser.sex==0?"男":"女");
            viewHolder.positionText.setText("职位："+comUser.position);
            viewHolder.signatureText.setText(comUser.signature);

            // Listeners are set again on every bind, because a recycled row would otherwise act on
            // the member it showed before.
            viewHolder.modifyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MemberListActivity.this,ModifyRealNameActivity.class);
                    intent.putExtra(ComUser.class.getName(),new Gson().toJson(comUser));
                    startActivityForResult(intent,ModifyRealNameCode);
                }
            });

            // Admins (comAdmin == 1) get a delete button on every member except the one with id 0.
            if(company.comAdmin==1){
                viewHolder.deleteBtn.setVisibility(View.VISIBLE);
                if(comUser.id==0){
                    //id为0的成员不显示删除按钮
                    viewHolder.deleteBtn.setVisibility(View.GONE);
                }else {
                    viewHolder.deleteBtn.setVisibility(View.VISIBLE);
                    viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeletMemberDialog(comUser);
                        }
                    });
                }
            }else{
                //非管理员不能删除成员与修改成员信息
                viewHolder.modifyBtn.setVisibility(View.GONE);
                viewHolder.deleteBtn.setVisibility(View.GONE);
            }

            // The member id is sent as a string under "id".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MemberListActivity.this,UserInfoJActivity.class);
                    intent.putExtra("id",comUser.id+"");
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Names the member, their sex and the company in the message; only the positive button
         * goes on to deleteMember.
         */
        void showDeletMemberDialog(final ComUser comUser){
            new AlertDialog.Builder(MemberListActivity.this)
                    .setMessage("请问您是否要将"+comUser.realName+"("+(comUser.sex==0?"男":"女")
                            +")从"+company.company+"开除？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteMember(comUser);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }

        /**
         * Sends the member's id as "PU" with A="0". The list changes only when RetStr is 1.
         */
        void deleteMember(final ComUser comUser){

            Map<String,String> map=getSettingBaseHashMap();
            map.put("PU",comUser.id+"");
            map.put("A","0");

            showProgressDialog();
            sDelMan2(map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    cancleProgressDialog();
                    // optInt gives 0 when RetStr is missing or not numeric; 0 matches no case, so
                    // only the dialog is closed.
                    int retStr=response.optInt("RetStr");
                    switch (retStr){
                        case 1:
                            ToastUtil.showToast("成功");
                            // List.remove(Object) removes the first entry equal to the ComUser
                            // this row was bound to, and the view is then refreshed.
                            comUserList.remove(comUser);
                            memberListAdapter.notifyDataSetChanged();
                            break;
                        case 2:
                            ToastUtil.showToast("失败");
                            break;
                        case 3:
                            ToastUtil.showToast("本地用户务管理权限");
                            break;
                        case 4:
                            ToastUtil.showToast("非法参数");
                            break;
                        case 5:
                            ToastUtil.showToast("本地用户与操作人非同一家公司");
                            break;
                    }

                }
            });

        }

        /**
         * Caches the row's child views so that findViewById runs once per inflated row.
         */
        public class ViewHolder{
            ImageView headImg;
            TextView realNameText;
            TextView sexText;
            TextView positionText;
            TextView signatureText;

            Button modifyBtn;
            Button deleteBtn;

            public ViewHolder(View converView){
                headImg=(ImageView)converView.findViewById(R.id.comuser_img);
                realNameText=(TextView)converView.findViewById(R.id.comuser_realname);
                sexText=(TextView)converView.findViewById(R.id.comuser_sex);
                positionText=(TextView)converView.findViewById(R.id.comuser_position);
                signatureText=(TextView)converView.findViewById(R.id.comuser_sigurate);
                modifyBtn=(Button)converView.findViewById(R.id.comuser_modify);
                deleteBtn=(Button)converView.findViewById(R.id.comuser_delete);

            }
        }

    }
}
