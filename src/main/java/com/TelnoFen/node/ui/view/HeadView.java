package com.TelnoFen.node.ui.view;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.ui.activity.MessageActivity;
import com.TelnoFen.node.ui.activity.SearchFriendActivity;
import com.TelnoFen.node.ui.activity.SendActivity;
import com.TelnoFen.node.ui.activity.TaskSendActivity;
import com.TelnoFen.node.ui.fragment.FriendFragment;
import com.TelnoFen.node.ui.fragment.MomentListFragment;
import com.TelnoFen.node.ui.fragment.TaskFragment;

public class HeadView {


    View mHeadView;
    ImageView leftImage;
    TextView middleText;
    ImageView rightImage, vipImage, sendBtn;
    LeftBtnListener leftBtnListener;
    RightBtnListener rightBtnListener;
    Fragment fragment;
    TextView numText;
    static int num = 0;
    boolean disableNum = false;

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setLeftBtnListener(LeftBtnListener leftBtnListener) {
        this.leftBtnListener = leftBtnListener;
    }

    public void setRightBtnListener(RightBtnListener rightBtnListener) {
        this.rightBtnListener = rightBtnListener;
    }

    public void setSendVisible(){
        sendBtn.setVisibility(View.VISIBLE);
    }

    public void setLeftRes(int leftRes){
        leftImage.setImageResource(leftRes);
    }

    public void setRigtRes(int res){
        rightImage.setImageResource(res);
    }

    public void setTitle(String title){
        middleText.setText(title);
    }

    public void setVipVisible(){
        vipImage.setVisibility(View.VISIBLE);
    }

    public void setLeftVisible(int visible){
        this.leftImage.setVisibility(visible);
        numText.setVisibility(visible);
        if(visible == View.GONE){
            disableNum = true;
        }else {
            disableNum = false;
        }
        if(visible == View.VISIBLE && num == 0){
            numText.setVisibility(View.GONE);
        }
    }

    public void setRightVisible(int visible){
        this.rightImage.setVisibility(visible);
    }

    public HeadView(View view) {
        mHeadView = view.findViewById(R.id.headview);
        leftImage = (ImageView) mHeadView.findViewById(R.id.CTitle1Note1);
        numText = (TextView) mHeadView.findViewById(R.id.title_messagenum);
        vipImage = (ImageView) mHeadView.findViewById(R.id.title_vip);
        if(num != 0){
            numText.setVisibility(View.VISIBLE);
        }

        rightImage = (ImageView) mHeadView.findViewById(R.id.CTitle1Menu1);
        sendBtn = (ImageView) mHeadView.findViewById(R.id.title_send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragment != null){
                    if(fragment instanceof MomentListFragment){
                        Intent intent = new Intent(mHeadView.getContext(), SendActivity.class);
                        fragment.startActivityForResult(intent, MomentListFragment.SendActivityCode);
                    }else if(fragment instanceof TaskFragment){
                        Intent intent = new Intent(mHeadView.getContext(), TaskSendActivity.class);
                        fragment.startActivityForResult(intent, TaskFragment.SendActivityCode);
                    }else if(fragment instanceof FriendFragment){
                        String title = FriendFragment.Items[5];
                        Intent intent = new Intent(fragment.getActivity(), SearchFriendActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("type", 5);
                        fragment.startActivity(intent);
                    }
                }
            }
        });
        middleText = (TextView) mHeadView.findViewById(R.id.CTitle1Title1);

        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(leftBtnListener != null){
                    leftBtnListener.onLeft();
                }else {
                    Intent intent = new Intent(mHeadView.getContext(), MessageActivity.class);
                    mHeadView.getContext().startActivity(intent);
                }
            }
        });

        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rightBtnListener != null){
                    rightBtnListener.onRight();
                }
            }
        });
    }

    public int getNum() {
        return num;
    }

    public void notifyMessageNum(int number) {
        num = number;
        if(!disableNum && number > 0){
            numText.setVisibility(View.VISIBLE);
        }else {
            numText.setVisibility(View.GONE);
        }
    }

    public interface LeftBtnListener{
        void onLeft();
    }

    public interface RightBtnListener{
        void onRight();
    }
}
