package com.TelnoFen.node.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.TelnoFen.node.event.BaseEvent;
import com.TelnoFen.node.ui.activity.BaseActivity;
import com.TelnoFen.node.ui.view.HeadView;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's fragments, all hosted by a BaseActivity whose progress dialog they share. It
 * is registered with EventBus from onCreate to onDestroy; subclasses override onEventMainThread.
 */
public class BaseFragment extends Fragment {

    /**
     * 标题栏，由子类创建
     */
    HeadView mHeadView;
    /**
     * 宿主Activity; kept after the fragment leaves it, since answers can arrive later and the
     * dialog they close belongs to it.
     */
    BaseActivity host;

    public BaseFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (BaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public HeadView getHeadView() {
        return mHeadView;
    }

    public void showProgressDialog() {
        host.showProgressDialog();
    }

    public void cancleProgressDialog() {
        host.cancleProgressDialog();
    }

    /**
     * 加载失败时询问是否重新加载，确定时执行 onReload
     */
    public void showReloadDilaog(DialogInterface.OnClickListener onReload) {
        if (getActivity() == null)
            return;
        new AlertDialog.Builder(getActivity()).setMessage("加载失败，是否重新加载？")
                .setPositiveButton("确定", onReload)
                .setNegativeButton("取消", null).show();
    }

    /**
     * EventBus的事件监听，子类按事件类型处理
     *
     * @param event 接收到的事件
     */
    public void onEventMainThread(BaseEvent event) {
    }
}
