/*
 * Shows three MessageFragment pages (unread, read and system, passed as "type" 0, 1 and 2) in a
 * ViewPager, kept in step with a three-button radio group. A checked radio button moves the pager,
 * and a selected page checks its radio button. The message count is read from the header at
 * creation, and loadMessageNum is called when the screen is destroyed.
 */
package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.TelnoFen.node.R;
import com.TelnoFen.node.ui.fragment.MessageFragment;
import com.TelnoFen.node.ui.view.HeadView;

public class MessageActivity extends BaseActivity {
    /**
     * Filled in initView before the adapter is set; the index is both the page position and the
     * fragment's "type" argument.
     */
    MessageFragment[] messageFragments=new MessageFragment[3];
    RadioButton unReadRadioBtn;
    RadioButton readedRadioBtn;
    RadioButton systemRadioBtn;
    ViewPager viewPager;
    /**
     * Ordered by page index, so a checked button id maps to the page at the same position.
     */
    final int[] radioBtnIds={R.id.message_unread, R.id.message_readed, R.id.message_system};

    /**
     * Read from the header view once, right after the header is built.
     */
    public int msgNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        mHeadView=new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("消息");
        mHeadView.setLeftVisible(View.GONE);
        mHeadView.setRightVisible(View.GONE);

        msgNum=mHeadView.getNum();
        initView();
    }

    void initView(){
        viewPager=(ViewPager)findViewById(R.id.viewpager);
        // Each fragment gets its page index as "type", for example page 2 gets type 2, the system
        // messages.
        for(int i=0;i<3;i++){
            MessageFragment messageFragment=(MessageFragment)
                    Fragment.instantiate(this,MessageFragment.class.getName());
            Bundle bundle=new Bundle();
            bundle.putInt("type",i);
            messageFragment.setArguments(bundle);
            messageFragments[i] = messageFragment;
        }
        unReadRadioBtn=(RadioButton)findViewById(R.id.message_unread);
        readedRadioBtn=(RadioButton)findViewById(R.id.message_readed);
        systemRadioBtn=(RadioButton)findViewById(R.id.message_system);
        RadioGroup radioGroup=(RadioGroup)findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for(int i=0;i<radioBtnIds.length;i++){
                    if(checkedId==radioBtnIds[i]){
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
            }
        });

        // The adapter is set only after the array is filled, because getItem returns the array's
        // entries as they are.
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(onPageChangeListener);
        // With three pages, a limit of 3 keeps the two pages that are not shown alive when
        // swiping.
        viewPager.setOffscreenPageLimit(3);
    }

    ViewPager.OnPageChangeListener onPageChangeListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Checking a radio button below fires onCheckedChanged, which selects the page already
            // shown, so the two listeners settle instead of bouncing.
            viewPager.setCurrentItem(position);

            if(position==0){
                unReadRadioBtn.setChecked(true);
            }else if(position==1){
                readedRadioBtn.setChecked(true);
            }else{
                systemRadioBtn.setChecked(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    @Override
    protected void onDestroy() {
        // loadMessageNum runs before the base class's teardown.
        loadMessageNum();
        super.onDestroy();
    }

    /**
     * Serves the prebuilt fragments from messageFragments; the page count is that array's length,
     * 3.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter{

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return messageFragments[position];
        }

        @Override
        public int getCount() {
            return messageFragments.length;
        }
    }

}
