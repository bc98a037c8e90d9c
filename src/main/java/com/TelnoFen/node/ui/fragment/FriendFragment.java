/*
 * Hosts a two-page pager of friend-list fragments and a radio group whose buttons mirror the
 * current page. The radio listener moves the pager, and the page listener checks the matching
 * radio button, so each control follows the other. The head bar's right button opens a bottom
 * popup of search choices. Picking one starts SearchFriendActivity with that choice's label as
 * "title" and its index as "type". The inflated view and both child fragments are built once and
 * reused across later onCreateView calls. Both children reload their lists on every resume after
 * the first and whenever updateData is called.
 */
package com.TelnoFen.node.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.TelnoFen.node.R;
import com.TelnoFen.node.ui.activity.SearchFriendActivity;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.ui.widget.PopuBottomWindows;

public class FriendFragment extends BaseFragment {
    /**
     * Popup labels. A label's position in this array is what is sent as the "type" extra, so
     * reordering the array changes the type each label requests.
     */
    public static final String[] Items = new String[]{"以登录名查找", "以真实姓名查找", "以手机号查找", "以QQ号查找", "以车牌号查找","以用户ID查找"};

    /**
     * Kept across onCreateView calls so that the head bar, pager and child fragments are only
     * built once.
     */
    View view;


    ViewPager viewPager;
    FriendListFragment[] fragments = new FriendListFragment[2];

    RadioButton listRadioButton;
    RadioButton applyRadioButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_friend, null);
            setHeadView(view);
            initView(view);
        }
        // A reused view may still be attached to an earlier container, and a view can have only
        // one parent. It is therefore detached before being returned.
        ViewGroup vg = (ViewGroup)view.getParent();
        if(vg!=null)
        {
            vg.removeView(view);
        }
        return view;
    }

    PopuBottomWindows popuWindows;

    void setHeadView(View view) {
        mHeadView = new HeadView(view);
        mHeadView.setRigtRes(R.drawable.add);
        popuWindows = new PopuBottomWindows(getActivity(), Items);
        popuWindows.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {
            @Override
            public void onPopuClick(int index) {
                String title = Items[index];
                Intent intent = new Intent(getActivity(), SearchFriendActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("type", index);
                startActivity(intent);
            }
        });
        mHeadView.setRightBtnListener(new HeadView.RightBtnListener() {
            @Override
            public void onRight() {
                popuWindows.showPopu();
            }
        });
        mHeadView.setTitle("好友");
    }

    /**
     * Skips the reload on the first resume, which follows the initial build. Every later resume
     * reloads both lists.
     */
    boolean first = true;

    @Override
    public void onResume() {
        if(!first)
        {
            // The array is filled in initView, which runs from onCreateView before the first
            // resume.
            for (FriendListFragment fragment : fragments) {
                fragment.getFriendList();
            }
        }
        first = false;
        super.onResume();
    }

    void initView(View view) {

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        Bundle friendsBundle = new Bundle();
        // Page 0 gets type 1 and page 1 gets type 0, so a page index and its argument type are
        // different numbers.
        friendsBundle.putInt("type", 1);
        fragments[0] = (FriendListFragment) Fragment.instantiate(getActivity(), FriendListFragment.class.getName(), friendsBundle);

        Bundle applyBundle = new Bundle();
        applyBundle.putInt("type", 0);
        fragments[1] = (FriendListFragment) Fragment.instantiate(getActivity(), FriendListFragment.class.getName(), applyBundle);

        // The children are added through getFragmentManager, the same manager this fragment
        // belongs to.
        viewPager.setAdapter(new ViewPagerAdapter(getFragmentManager()));
        viewPager.setOnPageChangeListener(onPageChangeListener);
        listRadioButton = (RadioButton) view.findViewById(R.id.friend_list);
        applyRadioButton = (RadioButton) view.findViewById(R.id.friend_apply);

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.friend_radiogroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to a page: friend_list to 0 and friend_apply to 1. Any
                // other id falls back to page 0.
                int index = 0;
                switch (checkedId) {
                    case R.id.friend_list:
                        index = 0;
                        break;
                    case R.id.friend_apply:
                        index = 1;
                        break;
                }
                viewPager.setCurrentItem(index);
            }
        });
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Checking a radio button below fires the radio listener, which sets the pager to this
            // same position again.
            viewPager.setCurrentItem(position);
            if (position == 0) {
                listRadioButton.setChecked(true);
            } else {
                applyRadioButton.setChecked(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances prebuilt in initView; the adapter never creates fragments
            // itself.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
    /**
     * Can be called before the view is built. Null slots are skipped, so only children that
     * already exist reload.
     */
    public void updateData(){
        if(fragments!=null){
            for(FriendListFragment fragment:fragments){
                if(fragment!=null){
                    fragment.getFriendList();
                }
            }
        }
    }
}
