/*
 * Shows the company's users in a list and lets the current user hand company administrator rights
 * to one of them. onCreate attaches the adapter, then loadData fetches the users through
 * sComUserList, parses them with JsonUtil, passes the list to ListUtil.removeComUser and refreshes
 * the adapter. Each row's button opens a confirmation dialog whose positive button calls
 * transferAdmin, which sends the chosen id through sDelMan2. A RetStr of 1 sets RESULT_OK and
 * closes the screen, and tapping elsewhere on a row opens UserInfoJActivity for that user.
 * comUserList is the shared state and stays null until the first response arrives.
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
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.JsonUtil;
import com.TelnoFen.node.util.ListUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferCompanyActivity extends BaseActivity {

    ListView listView;
    TransferCompanyAdapter adapter;
    /**
     * Null until loadData's response arrives; the adapter reads it for every count and every row.
     */
    List<ComUser> comUserList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("管理权转让");
        mHeadView.setRightVisible(View.GONE);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new TransferCompanyAdapter();
        listView.setAdapter(adapter);
        loadData();
    }

    /**
     * The progress dialog is shown before the request, and only a success listener is passed, so
     * the dialog is dismissed in onResponse.
     */
    void loadData() {
        showProgressDialog();
        Map<String, String> map = getSettingBaseHashMap();
        sComUserList(map, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                cancleProgressDialog();
                // The parsed list replaces any previous one, and notifyDataSetChanged then makes
                // the ListView call getCount and getView again against it.
                comUserList = JsonUtil.parseComUserResponse(response);
                ListUtil.removeComUser(comUserList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    class TransferCompanyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The null check makes the list render empty until the first response, instead of
            // failing when onCreate attaches the adapter.
            return comUserList == null ? 0 : comUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return comUserList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids do not stay with a user across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ComUser comUser = comUserList.get(position);
            ViewHolder viewHolder;
            // A new row is inflated and its ViewHolder stored as the tag only when no convertView
            // is offered; a reused row takes its holder back from the tag.
            if(convertView == null){
                convertView = LayoutInflater.from(TransferCompanyActivity.this).inflate(R.layout.listitem_transfercompany, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // headImg is a path appended to Constants.AppHost to form the image address.
            ImageLoader.getInstance().displayImage(Constants.AppHost + comUser.headImg , viewHolder.headImg);
            viewHolder.realNameText.setText(comUser.realName);
            // A sex of 0 shows the male label, and any other value, e.g. 1, shows the female
            // label.
            viewHolder.sexText.setText(comUser.sex == 0 ? "男" : "女");
            viewHolder.positionText.setText("职位：" + comUser.position);
            viewHolder.signatureText.setText(comUser.signature);
            // Listeners are set again on every call because a recycled row may have shown another
            // user; each closure captures this position's comUser.
            viewHolder.transferBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTransferDialog(comUser);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TransferCompanyActivity.this, UserInfoJActivity.class);
                    // The id is sent as a string extra, e.g. 42 becomes "42".
                    intent.putExtra("id", "" + comUser.id);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Nothing is sent until the positive button is pressed, and the message warns that the
         * step cannot be undone.
         */
        void showTransferDialog(final ComUser comUser) {
            new AlertDialog.Builder(TransferCompanyActivity.this)
                    .setMessage("是否要将公司管理员转让给" + comUser.realName + "？此操作不可撤消。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            transferAdmin(comUser.id);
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
         * Starts from the base settings map, adds the target id under PU and sets A to 1, then
         * sends it through sDelMan2.
         */
        void transferAdmin(int id) {
            Map<String, String> map = getSettingBaseHashMap();
            map.put("PU", "" + id);
            map.put("A", "1");
            showProgressDialog();
            sDelMan2(map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    cancleProgressDialog();
                    int retStr = response.optInt("RetStr");
                    // Each RetStr from 1 to 5 shows its own toast, and only 1 returns RESULT_OK to
                    // the caller and finishes. optInt yields 0 when RetStr is missing, so 0 or any
                    // other unlisted value shows nothing.
                    switch (retStr) {
                        case 1:
                            ToastUtil.showToast("成功");
                            setResult(RESULT_OK);
                            finish();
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
         * Caches the row's child views so that getView skips repeated findViewById lookups on
         * recycled rows.
         */
        public class ViewHolder{
            ImageView headImg;
            TextView realNameText, sexText, positionText, signatureText;
            Button transferBtn;
            public ViewHolder(View converView) {
                headImg = (ImageView) converView.findViewById(R.id.comuser_img);
                realNameText = (TextView) converView.findViewById(R.id.comuser_realname);
                sexText = (TextView) converView.findViewById(R.id.comuser_sex);
                positionText = (TextView) converView.findViewById(R.id.comuser_position);
                signatureText = (TextView) converView.findViewById(R.id.comuser_sigurate);
                transferBtn = (Button) converView.findViewById(R.id.comuser_transfer);
            }
        }
    }
}
