/*
 * Lists the matching users passed in as a Gson JSON array under the Friend class name key, and
 * opens the user info screen for a tapped row. The "flag" extra chooses adapter mode 2 (flag 0 or
 * missing) or mode 3 (any other value).
 */
package com.TelnoFen.node.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.Friend;
import com.TelnoFen.node.ui.adapter.FriendListAdapter;
import com.TelnoFen.node.ui.view.HeadView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class FriendResultListActivity extends BaseActivity {

    int flag;
    ListView listView;

    FriendListAdapter adapter;

    List<Friend> friendList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendresult);
        flag = getIntent().getIntExtra("flag",0);
        listView = (ListView)findViewById(R.id.listview);
        // friendList feeds the adapter and is also indexed by click position, so the tapped
        // position maps straight onto this list.
        friendList = new Gson().fromJson(
                getIntent().getStringExtra(Friend.class.getName()),
                new TypeToken<List<Friend>>(){}.getType());
        if (flag == 0){
            adapter = new FriendListAdapter(this,friendList, 2);
        }else{
            adapter = new FriendListAdapter(this,friendList, 3);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Friend friend = friendList.get(position);
                Intent intent = new Intent(FriendResultListActivity.this,UserInfoJActivity.class);
                // The friend's fId is sent as a string under the "id" key.
                intent.putExtra("id",friend.fId+"");
                startActivity(intent);
            }
        });
        setHeadView(getWindow().getDecorView());
    }

    /**
     * Sets the title and hides both header buttons.
     */
    public void setHeadView(View view) {
        mHeadView = new HeadView(view);
        mHeadView.setTitle("符合条件用户");
        mHeadView.setLeftVisible(View.GONE);
        mHeadView.setRightVisible(View.GONE);
    }
}
