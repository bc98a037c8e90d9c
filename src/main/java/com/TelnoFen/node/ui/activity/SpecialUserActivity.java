/*
 * Lists users returned by a server query for the visibility scope in the "seeFlag" extra, lets the
 * person check some of them, and assigns the checked users to task "taskId" as sharers (type 1) or
 * receivers (type 0). The header's right button opens a bottom menu, and the menu leads to
 * showInputAcceptDialog, which collects the checked users and may stop at a membership prompt. It
 * then confirms and starts inputAccept, which sends one request per user, each from the previous
 * reply. showAcceptSuccessDialog then either returns to the task details or clears the checks for
 * another round. The activity and its adapter share allUserList, the isShare/isRecept/isVip flags,
 * the upload lists and acceptName.
 */
package com.TelnoFen.node.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.UserBean;
import com.TelnoFen.node.event.BaseEvent;
import com.TelnoFen.node.event.BuyVipEvent;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.ui.widget.PopuBottomWindows;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.JsonUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialUserActivity extends BaseActivity {
    /**
     * Set in showAcceptSuccessDialog once an assignment round succeeds; the menu then refuses a
     * second round for the same role.
     */
    boolean isShare =false;
    boolean isRecept = false;

    ListView listView;
    SpecialUserAdapter userAdapter;
    PopuBottomWindows popuBottomWindows;
    String[] SeeItems = {"指定为共享人", "指定为接收人", "什么是共享人和接收人？"};
    int seeFlag;//0--仅对自己可见，1--好友可见，2--全公司可见,3--节点内可接受任务的人可见
    String[] titleItems = {"指定共享人", "我的好友", "我的公司", "可接的人"};
    /**
     * Replaced wholesale when loadData's reply arrives, so the adapter must be told again through
     * setType to pick up the new list.
     */
    List<UserBean> allUserList = new ArrayList<>();
    int taskId;
    ArrayList<String> uploadNames;
    /**
     * Rebuilt on every showInputAcceptDialog call; inputAccept reads both lists by the same index,
     * so they must stay the same length.
     */
    ArrayList<Integer> uploadIds;

    /**
     * Stays false until loadVipInfo's reply proves the membership dates cover the current time;
     * while false, only one user can be assigned per round.
     */
    boolean isVip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specialuser);
        listView = (ListView) findViewById(R.id.listview);
        seeFlag = getIntent().getIntExtra("seeFlag", 0);
        taskId = getIntent().getIntExtra("taskId", 0);
        // Must run after seeFlag is read, because the title is titleItems[seeFlag] and a flag
        // outside 0..3 would index past the array.
        initHeadView(getWindow().getDecorView());
        userAdapter = new SpecialUserAdapter();
        listView.setAdapter(userAdapter);
        loadData();
        loadVipInfo();
        popuBottomWindows = new PopuBottomWindows(this, SeeItems);
        popuBottomWindows.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {
            @Override
            public void onPopuClick(int position) {
                switch (position){
                    case 0:
                        // Sharer rounds are allowed in every scope, but only once.
                        if(!isShare){
                            showInputAcceptDialog(1);
                        }else {
                            ToastUtil.showToast("已经指定过共享人");
                        }
                        break;
                    case 1:
                        // The field comment gives 0 as visible only to oneself, so a receiver
                        // cannot be named in that scope.
                        if(seeFlag==0){
                            ToastUtil.showToast("仅对自己可见不能指定接收人");
                        }else {
                            if(!isRecept){
                                showInputAcceptDialog(0);
                            }
                            else {
                                ToastUtil.showToast("已经指定过接收人");
                            }
                        }

                        break;
                    case 2:
                        Intent intent = new Intent(SpecialUserActivity.this, ProblemActivity.class);
                        startActivity(intent);
                        break;
                }

            }
        });

        // The male button selects type 1, which lists users with sex 0; the female button selects
        // type 2, which lists sex 1.
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.specialuser_alluser:
                        userAdapter.setType(0);
                        break;
                    case R.id.special_male:
                        userAdapter.setType(1);
                        break;
                    case R.id.spenail_female:
                        userAdapter.setType(2);
                        break;
                }
            }
        });
    }

    /**
     * Type 0 assigns receivers and type 1 sharers, the same codes inputAccept sends as "T".
     */
    void showInputAcceptDialog(final int type) {
        uploadIds = new ArrayList<>();
        uploadNames = new ArrayList<>();
        String msg = null;
        if (type == 0) {
            msg = "接收人";
        } else if (type == 1) {
            msg = "共享人";
        }
        StringBuffer nameBuffer = new StringBuffer();
        // Scans allUserList, not the adapter's filtered view, so users checked under another
        // filter are included too.
        for (UserBean userBean : allUserList) {
            if (userBean.isCheck) {
                uploadIds.add(userBean.uId);
                uploadNames.add(userBean.name);
                nameBuffer.append(userBean.name + ",");
            }
        }
        if (uploadIds.size() == 0) {
            ToastUtil.showToast("您还没有选择" + msg);
            return;
        }else if(uploadIds.size()>1 && !isVip){
            showTopVipDialog();
            return;
        }
        // Drops the trailing comma: checked names A and B build "A,B," and give "A,B". The buffer
        // is never empty here because at least one user was found.
        acceptName = nameBuffer.substring(0, nameBuffer.length() - 1);
        int num = uploadIds.size();
        new AlertDialog.Builder(this).setMessage("您选择了" + num + "位用户，将所有选择用户指定为" + msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Starts at index 0; inputAccept moves on to the next index from inside
                        // each reply.
                        inputAccept(type, 0);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
    /**
     * 显示充值弹窗
     */
    private void showTopVipDialog() {
        // The confirm button opens TopUpActivity; a purchase there comes back as a BuyVipEvent,
        // which reloads the membership state.
        String message = "节点的发展需要您的支持，会员可提定多人接受任务，每月会员仅6元，每天仅1.9毛钱。是否现在充值会员？";
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(SpecialUserActivity.this, TopUpActivity.class);
                        startActivity(intent);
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
     * Marks the finished role first, so the check below sees the round that just succeeded.
     */
    void showAcceptSuccessDialog(int type) {
        String msg = null;
        String anotherMsg = null;
        if (type == 0) {
            msg = "接收人";
            anotherMsg = "共享人";
            isRecept = true;
        } else if (type == 1) {
            msg = "共享人";
            anotherMsg = "接收人";
            isShare = true;
        }
        // Leaves for the task details once nothing more can be assigned: a sharer is set, and
        // either a receiver is set too or seeFlag 0 rules receivers out.
        if(isShare&&(seeFlag==0||isRecept)){
            Intent intent = new Intent(this, TaskInfoActivity.class);
            intent.putExtra("id", "" + taskId);
            startActivity(intent);
            finish();
        }else {
            // Clears every check so the next round starts empty; calling setType with the current
            // type rebuilds the filtered view and redraws the rows.
            for(UserBean userBean:allUserList){
                userBean.isCheck = false;
            }
            userAdapter.setType(userAdapter.getType());
            String message = "您选择了" + acceptName + "等用户为" + msg + "成功，请等待这些用户接受和处理。是否还要选择" + anotherMsg;
            new AlertDialog.Builder(this).setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(SpecialUserActivity.this, TaskInfoActivity.class);
                    intent.putExtra("id", "" + taskId);
                    startActivity(intent);
                    finish();
                }
            }).show();
        }


    }

    /**
     * Comma-joined names from the last confirmed selection, written by showInputAcceptDialog and
     * shown in the success message.
     */
    String acceptName;

    /**
     * Sends the user at index num and, on success, calls itself with num + 1. With three users,
     * indices 0, 1 and 2 go out in turn, and after the third success next equals 3 and the success
     * dialog opens. A result of 2, 3 or 4 stops the chain with a message, and users already sent
     * stay assigned. Any other result only closes the progress dialog.
     */
    void inputAccept(final int type, final int num) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("P", "" + taskId);
        String id = "" + uploadIds.get(num);
        String name = "" + uploadNames.get(num);
        // A user id of 0 is replaced by the value ActivityCollector.GetlocalName(this, 1) returns,
        // the same value loadData sends as "Un".
        if (id.equals("0")) {
            id = ActivityCollector.GetlocalName(this, 1);
        }
        map.put("Ai", id);
        map.put("An", name);
        map.put("S", "4");//4--指定共享人或接收人
        map.put("T", "" + type);//共享人为1，接收人为0
        map.put("E", "0");
        map.put("C", "0");
        showProgressDialog();
        inputAccept(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cancleProgressDialog();
                int retStr = response.optInt("RetStr");
                switch (retStr) {
                    case 1:
                        int next = num + 1;
                        if (next == uploadIds.size()) {
                            showAcceptSuccessDialog(type);
                        } else {
                            inputAccept(type, next);
                        }
                        break;
                    case 2:
                        ToastUtil.showToast("申请失败");
                        break;
                    case 3:
                        ToastUtil.showToast("用户已经在此任务的参与人列表中，请勿重复指定，可返回任务详情页“参与人”分页查看");
                        break;
                    case 4:
                        ToastUtil.showToast("非法参数");
                        break;
                }

            }
        });
    }

    /**
     * 初始化HeadView
     */
    void initHeadView(View view) {
        mHeadView = new HeadView(view);
        mHeadView.setLeftVisible(View.GONE);
        mHeadView.setTitle(titleItems[seeFlag]);
        mHeadView.setRightBtnListener(new HeadView.RightBtnListener() {
            @Override
            public void onRight() {
                popuBottomWindows.showPopu();
            }
        });
    }

    /**
     * 请求会员信息
     */
    void loadVipInfo() {
        // Starts from getSettingBaseHashMap and adds nothing to it.
        Map<String, String> map = getSettingBaseHashMap();
        sRetVIPInfo(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String startDateString = response.optString("BDate");
                String endDateString = response.optString("EDate");
                // An empty start or end date leaves isVip as it was.
                if (TextUtils.isEmpty(startDateString) || TextUtils.isEmpty(endDateString)) return;
                Date startDate, endDate;
                try {
                    startDate = dateFormat.parse(startDateString);
                    endDate = dateFormat.parse(endDateString);
                    Date currenDate = new Date();
                    // Membership counts only while the current time lies strictly between the
                    // start and end dates; an unparsable date is logged and leaves isVip
                    // unchanged.
                    if (startDate.before(currenDate) && endDate.after(currenDate)) {
                        isVip = true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * An instance field, so it is initialized at construction, before onCreate can start
     * loadVipInfo, even though it is declared below it.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * 处理所有的event
     */
    @Override
    public void onEventMainThread(BaseEvent baseEvent) {
        // Refreshes membership after a purchase so a multi-user selection can pass the check in
        // showInputAcceptDialog.
        if (baseEvent instanceof BuyVipEvent) {
            loadVipInfo();
        }
        super.onEventMainThread(baseEvent);
    }

    /**
     * 获取数据
     */
    public void loadData() {
        showProgressDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("Un", ActivityCollector.GetlocalName(this, 1));
        // Sends the visibility scope, so the server chooses which users the list holds.
        map.put("A", "" + seeFlag);
        map.put("X", "31.115317");
        map.put("Y", "104.403811");
        jsonAllUser(map, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                cancleProgressDialog();
                // allUserList stays empty until this response arrives, so filters and the menu find
                // no users before it. setType(0) then shows the full list.
                allUserList = JsonUtil.parseUserResponse(response);
                userAdapter.setType(0);
            }
        });
    }

    /**
     * 用户adapter
     */
    public class SpecialUserAdapter extends BaseAdapter {
        /**
         * Null until the first setType call, which is why getCount checks for null; under type 0
         * it is the same object as allUserList.
         */
        List<UserBean> userBeans;
        int type;

        /**
         * Type 0 shows the full list, type 1 keeps sex 0 and type 2 keeps sex 1. Any other value
         * leaves the current view unchanged but still redraws.
         */
        public void setType(int type) {
            this.type = type;
            if (type == 0) {
                userBeans = allUserList;
            } else if (type == 1) {
                userBeans = new ArrayList<>();
                for (UserBean userBean : allUserList) {
                    if (userBean.sex == 0) {
                        userBeans.add(userBean);
                    }
                }

            } else if (type == 2) {
                userBeans = new ArrayList<>();
                for (UserBean userBean : allUserList) {
                    if (userBean.sex == 1) {
                        userBeans.add(userBean);
                    }
                }
            }
            notifyDataSetChanged();
        }

        public int getType() {
            return type;
        }

        public SpecialUserAdapter() {
        }

        @Override
        public int getCount() {
            return userBeans == null ? 0 : userBeans.size();
        }

        @Override
        public Object getItem(int position) {
            // Indexes the filtered view, so positions refer to the current filter and not to
            // allUserList.
            return userBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids change whenever the filter changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final UserBean userBean = userBeans.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_specailuser, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nameTextView.setText(userBean.name);
            viewHolder.dateTextView.setText(userBean.date);
            viewHolder.descriptionTextView.setText(userBean.description);
            // The new listener is attached before setChecked. On a recycled row, setChecked would
            // otherwise fire the old listener and write this row's state into the user previously
            // shown there.
            viewHolder.checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    userBean.isCheck = isChecked;
                }
            });
            viewHolder.checkBtn.setChecked(userBean.isCheck);
            // The image address is Constants.AppHost followed by the user's avatar path.
            ImageLoader.getInstance().displayImage(Constants.AppHost + userBean.avatar, viewHolder.avatarImageView);
            // Tapping the avatar or the name opens that user's profile.
            viewHolder.avatarImageView.setOnClickListener(new AvatarOnClickListener(userBean));
            viewHolder.nameTextView.setOnClickListener(new AvatarOnClickListener(userBean));
            return convertView;
        }

        /**
         * 用户头像点击监听器
         */
        class AvatarOnClickListener implements View.OnClickListener {
            UserBean userBean;

            public AvatarOnClickListener(UserBean userBean) {
                this.userBean = userBean;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpecialUserActivity.this, UserInfoJActivity.class);
                intent.putExtra("id", "" + userBean.uId);
                startActivity(intent);
            }
        }

        /**
         * ViewHolder
         */
        public class ViewHolder {
            ImageView avatarImageView;
            TextView nameTextView;
            TextView dateTextView;
            TextView descriptionTextView;
            CheckBox checkBtn;

            public ViewHolder(View converView) {
                avatarImageView = (ImageView) converView.findViewById(R.id.specialuser_avatar);
                nameTextView = (TextView) converView.findViewById(R.id.specialuser_name);
                descriptionTextView = (TextView) converView.findViewById(R.id.specialuser_desc);
                dateTextView = (TextView) converView.findViewById(R.id.specialuser_date);
                checkBtn = (CheckBox) converView.findViewById(R.id.specialuser_check);
            }
        }
    }
}
