/*
 * Shows one list of messages inside MessageActivity, which performs the requests, owns the
 * progress dialog and holds the unread count. The "type" argument selects the list: it is turned
 * into the F parameter of the load request, and type 2 rows get no click or long-click handling.
 * On load, the JSON array returned is parsed into messageBeanList and the adapter is redrawn.
 * Tapping a row marks it read when the list is type 0, then opens a screen chosen by the message's
 * urlType. A long press asks whether to delete the message and removes it from the list once the
 * server reply reports success.
 */
package com.TelnoFen.node.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.MessageBean;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.activity.FriendActivity;
import com.TelnoFen.node.ui.activity.MessageActivity;
import com.TelnoFen.node.ui.activity.NdInviteCompanyActivity;
import com.TelnoFen.node.ui.activity.TaskInfoActivity;
import com.TelnoFen.node.ui.activity.TopUpActivity;
import com.TelnoFen.node.ui.activity.UserInfoJActivity;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.JsonUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Read from the fragment arguments, so the fragment must be created with a "type" entry. Its
     * values 0, 1 and 2 decide both the request and the click behaviour.
     */
    int type;
    ListView listView;
    MessageAdapter messageAdapter;
    List<MessageBean> messageBeanList;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, null);
        type = getArguments().getInt("type");
        // The cast ties this fragment to MessageActivity; loadData and all the click handlers call
        // into it.
        messageActivity = (MessageActivity) getActivity();
        listView = (ListView) view.findViewById(R.id.listview);
        messageAdapter = new MessageAdapter();
        listView.setAdapter(messageAdapter);
        // Runs after the adapter is attached. Until the response arrives, getCount returns 0
        // because the list is still null.
        loadData();
        if (type != 2) {
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
        }
        return view;
    }

    MessageActivity messageActivity;

    void loadData() {
        // The dialog stays up until the response listener below closes it.
        messageActivity.showProgressDialog();
        Map<String, String> map = new HashMap<>();
        map.put("S", ActivityCollector.GetlocalName(getActivity(),1));
        // F comes from getFfromType; for example, type 1 sends "2".
        map.put("F", getFfromType(type)+"");
        messageActivity.jsonNote(map, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                messageActivity.cancleProgressDialog();
                AppLog.w(response);
                // Replaces the whole list rather than appending, so a reload shows only the latest
                // data returned.
                messageBeanList = JsonUtil.parseMessageResponse(response);
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Maps type 0 to 1, type 1 to 2, and type 2 to 0.
     */
    public int getFfromType(int type){
        return type == 2 ? 0 : type + 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageBean messageBean = messageBeanList.get(position);
        // Only type 0 lists track read state here. The server is told, and the row turns grey at
        // once without waiting for the reply. The activity's unread count drops by one but never
        // goes below zero.
        if (type == 0 && messageBean.read==0) {
            upateNoteState(messageBean.id);
            messageBean.read = 1;
            messageAdapter.notifyDataSetChanged();
            if (messageActivity.msgNum != 0) {
                messageActivity.msgNum--;
            }
        }
        Intent intent;
        // Each urlType opens its own screen. Codes 10 and 99 only show a toast, and any other code
        // does nothing beyond the read marking above.
        switch (messageBean.urlType){
            case 0:
                intent = new Intent(getActivity(), FriendActivity.class);
                intent.putExtra("type",0);
                startActivity(intent);
                break;
            case 1:
                intent = new Intent(getActivity(), UserInfoJActivity.class);
                intent.putExtra("id", messageBean.urlID + "");
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(getActivity(), TaskInfoActivity.class);
                intent.putExtra("id", messageBean.urlID + "");
                startActivity(intent);
                break;
            case 6:
                intent = new Intent(getActivity(), TaskInfoActivity.class);
                intent.putExtra("id", messageBean.urlID + "");
                // Opens the same screen as code 2, but also passes CurrentIndex 2.
                intent.putExtra("CurrentIndex", 2);
                startActivity(intent);
                break;
            case 7:
                intent = new Intent(getActivity(), NdInviteCompanyActivity.class);
                intent.putExtra("id", messageBean.urlID + "");
                intent.putExtra("text",messageBean.title);
                startActivity(intent);
                break;
            case 8:
                intent = new Intent(getActivity(), TopUpActivity.class);
                startActivity(intent);
                break;
            case 10:
                ToastUtil.showToast("请自行前往主界面，点击底部“好友”按钮查看相应信息！");
                break;
            case 99:
                ToastUtil.showToast("节点系统信件，此信息已显示信件全文内容，无须跳转。");
                break;
        }
    }

    void upateNoteState(int id) {
        Map<String, String> map = new HashMap<>();
        map.put("I", id + "");
        map.put("U", ActivityCollector.GetlocalName(getActivity(),1));
        messageActivity.updateNoteState(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.w(response);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showDeleteDialog(messageBeanList.get(position));
        // Returning true consumes the long press, so it is not also handled as a normal click.
        return true;
    }

    void showDeleteDialog(final MessageBean messageBean){
        new AlertDialog.Builder(getActivity()).setMessage("是否删除这条消息？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote(messageBean);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    void deleteNote(final MessageBean messageBean){
        Map<String,String> map = new HashMap<>();
        map.put("I",messageBean.id+"");
        map.put("U",ActivityCollector.GetlocalName(getActivity(),1));
        messageActivity.showProgressDialog();
        messageActivity.deleteNote(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                messageActivity.cancleProgressDialog();
                // optInt yields 0 when RetStr is missing or not a number, so such replies count as
                // a failure.
                if(response.optInt("RetStr") == 1){
                    ToastUtil.showToast("删除成功");
                    messageBeanList.remove(messageBean);
                    messageAdapter.notifyDataSetChanged();
                }else{
                    ToastUtil.showToast("删除失败");
                }
            }
        });
    }

    public class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The list is null before the first response arrives, so it shows as empty.
            return messageBeanList == null ? 0 : messageBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageBean messageBean = messageBeanList.get(position);
            ViewHolder holder;
            // Rows are recycled. A new row is inflated only when none is offered, and its
            // ViewHolder is stored as the tag so later calls skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_message, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Unread rows (read 0) are black and read rows (read 1) are grey. The colour is set on
            // every bind because a recycled row may still show the other state.
            if (messageBean.read == 0) {
                holder.titleText.setTextColor(getResources().getColor(R.color.black));
                holder.dateText.setTextColor(getResources().getColor(R.color.black));
            } else if (messageBean.read == 1) {
                holder.titleText.setTextColor(getResources().getColor(R.color.grey));
                holder.dateText.setTextColor(getResources().getColor(R.color.grey));
            }
            holder.titleText.setText(messageBean.title);
            holder.dateText.setText(messageBean.date);
            return convertView;
        }

        public class ViewHolder {
            TextView titleText, dateText;

            public ViewHolder(View convertView) {
                titleText = (TextView) convertView.findViewById(R.id.message_title);
                dateText = (TextView) convertView.findViewById(R.id.message_date);

            }
        }
    }
}
