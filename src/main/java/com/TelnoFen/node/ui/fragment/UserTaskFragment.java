package com.TelnoFen.node.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.SeekEntity;
import com.TelnoFen.node.bean.Task;
import com.TelnoFen.node.event.OnItemValueSetListener;
import com.TelnoFen.node.event.TaskOperation;
import com.TelnoFen.node.event.UICallBack;
import com.TelnoFen.node.ui.activity.BaseActivity;
import com.TelnoFen.node.ui.activity.ImagePagerActivity;
import com.TelnoFen.node.ui.activity.UserInfoActivity;
import com.TelnoFen.node.ui.adapter.ListItemAdapter;
import com.TelnoFen.node.ui.adapter.NoScrollGridAdapter;
import com.TelnoFen.node.ui.adapter.ViewHolder;
import com.TelnoFen.node.ui.view.PullToRefreshView;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.InputUtil;
import com.TelnoFen.node.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserTaskFragment extends BaseFragment implements PullToRefreshView.OnFooterRefreshListener, UICallBack, OnItemValueSetListener<Task> {
    PullToRefreshView mPullToRefreshView;
    ListView listview;
    ListItemAdapter<Task> taskAdapter;
    TaskOperation mOperation;

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_usertask, null);
        listview = (ListView) view.findViewById(android.R.id.list);

        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        setOnTouchOutsideDismiss();
        taskAdapter = new ListItemAdapter<Task>(getActivity());
        mOperation = new TaskOperation((BaseActivity)getActivity(), taskAdapter, this);
        taskAdapter.setClickEventListener(mOperation);
        taskAdapter.setItemValueListener(this);
        listview.setAdapter(taskAdapter);
        userInfoActivity = (UserInfoActivity) getActivity();

        taskAdapter.setData(userInfoActivity.taskList);
        return view;
    }

    public void addComment(int id, SeekEntity seek) {
        if(id > 0 && seek != null){
            mOperation.addComment(id, seek);
        }
    }

    UserInfoActivity userInfoActivity;
    private void setOnTouchOutsideDismiss() {
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userInfoActivity.setWriteAreaVisible(false);
                InputUtil.hideInputMethodPanel(userInfoActivity.getEditText());
                v.performClick();
                return false;
            }
        });
    }

    public void updateData(List<Task> list){
        if(taskAdapter != null){
            taskAdapter.notifyDataSetChanged();
        }
        if(mPullToRefreshView != null){
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        int lastItemId = taskAdapter.getLastItemId();
        userInfoActivity.loadTask(userInfoActivity.uid, lastItemId);
    }

    @Override
    public void onSetValue(ViewHolder holder, final Task item) {
        holder.tv_content.setText(item.title);
        holder.Recid.setText(String.valueOf(item.recid));
        holder.tv_address.setText(item.address);
        holder.tv_likeCount.setText(String.valueOf(item.likeCount));
        holder.tv_cmtsCount.setText(String.valueOf(item.seekList==null? 0 : item.seekList.size()));
        holder.tv_date.setText(item.createData);
        holder.tv_type.setText("发布了【" + item.taskType + "】任务");
        holder.taskLayout.setVisibility(View.VISIBLE);

        holder.taskContent.setVisibility(View.VISIBLE);
        holder.taskContent.setText(item.content);

        holder.taskEDate.setText("截止时间：" + item.eDate.substring(0, item.eDate.length() - 3));
        holder.taskSDate.setText("开始时间：" + item.sDate.substring(0, item.sDate.length() - 3));

        if(!ActivityCollector.isMoneyEmpty(item.money)){
            holder.taskMoney.setText(item.money + "（积分）");
            holder.taskMoney.setVisibility(View.VISIBLE);
            holder.taskRmoney.setVisibility(View.GONE);
            holder.taskLayout.setVisibility(View.VISIBLE);
        }else if(!ActivityCollector.isMoneyEmpty(item.rMoney)){
            holder.taskRmoney.setText(item.rMoney + "（宝石）");
            holder.taskMoney.setVisibility(View.GONE);
            holder.taskRmoney.setVisibility(View.VISIBLE);
            holder.taskLayout.setVisibility(View.VISIBLE);
        }else {
            holder.taskLayout.setVisibility(View.GONE);
        }

        ViewUtil.configLikeContainer(holder.tv_likeContainer, item.likeList);
        ViewUtil.configCmtsContainer(getActivity(), holder.commentsContainer, item.id, item.seekList, mOperation);
        if(item.isAnony==0){
            holder.tv_name.setText(item.recName);
            ImageLoader.getInstance().displayImage(Constants.AppHost + item.avatar, holder.iv_avatar);
        }else {
            holder.tv_name.setText(R.string.anonymous_user);
            holder.iv_avatar.setImageResource(R.drawable.ic_launcher);
        }

        if(ActivityCollector.isMoneyEmpty(item.money) && ActivityCollector.isMoneyEmpty(item.rMoney)){
            holder.goodImageView.setVisibility(View.GONE);
        }else {
            holder.goodImageView.setVisibility(View.VISIBLE);
        }


        final ArrayList<String> imageUrls = item.imageUrls;
        holder.gridview.setAdapter(new NoScrollGridAdapter(getActivity(), imageUrls));
        holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                imageBrower(position, imageUrls);
            }
        });
        TaskOperation.getSeeText(holder.seeTextView, item);
    }

    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    @Override
    public void callBack(View target, int id, SeekEntity seek) {
        UserInfoActivity main = (UserInfoActivity) getActivity();
        main.setId(id);
        main.setSeekType(1);
        main.setWriteAreaVisible(true);
        main.setEditFocus();//文本框获取焦点
        ((EditText)main.getEditText()).setHint(seek==null?"":"回复" + seek.name + ":");//EditText设置提示语
        main.setSeekEntity(seek);
        InputUtil.showSoftInputPanel(main.getEditText());//显示软键盘
    }
}
