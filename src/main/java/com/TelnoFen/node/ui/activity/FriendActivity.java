/*
 * Hosts a FriendListFragment and passes it the intent's "type" extra as an argument. Type 0 gets
 * the friend-request title and type 1 the friend-list title. While first is false, each onResume
 * asks the fragment to reload its list.
 */
package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.TelnoFen.node.R;
import com.TelnoFen.node.ui.fragment.FriendListFragment;
import com.TelnoFen.node.ui.view.HeadView;

public class FriendActivity extends BaseActivity {

    FriendListFragment friendListFragment;
    int type;
    boolean first = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent. Other values leave the title unset but are still
        // passed to the fragment.
        type = getIntent().getIntExtra("type",0);
        setContentView(R.layout.activity_fragment);
        mHeadView = new HeadView(getWindow().getDecorView());
        if (type == 0){
            mHeadView.setTitle("申请好友列表");
        }else if (type == 1){
            mHeadView.setTitle("好友列表");
        }
        mHeadView.setRightVisible(View.GONE);
        mHeadView.setLeftVisible(View.GONE);

        friendListFragment = new FriendListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        friendListFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentlayout,friendListFragment).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        // first starts false and is set to false again here, so with the code shown the reload
        // runs on every resume, including the one right after onCreate.
        if (!first) {
            friendListFragment.getFriendList();
        }
        first = false;
        super.onResume();
    }
}
