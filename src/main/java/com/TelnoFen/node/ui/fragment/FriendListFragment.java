package com.TelnoFen.node.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.Friend;
import com.TelnoFen.node.event.AddFriendEvent;
import com.TelnoFen.node.event.BaseEvent;
import com.TelnoFen.node.event.UpdateFriendEvent;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.activity.BaseActivity;
import com.TelnoFen.node.ui.adapter.FriendListAdapter;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.JsonUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Friend list of the kind given by the "type" argument, which is also the adapter's mode: 1 my
 * friends, 0 requests to me, 3 friends to invite into my company. It loads when its view is
 * created, on getFriendList and after AddFriendEvent or UpdateFriendEvent.
 */
public class FriendListFragment extends BaseFragment {
    int type;
    ListView listView;
    FriendListAdapter friendListAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, null);
        type = getArguments().getInt("type");
        listView = (ListView) view.findViewById(R.id.listview);
        friendListAdapter = new FriendListAdapter((BaseActivity) getActivity(), new ArrayList<Friend>(), type);
        listView.setAdapter(friendListAdapter);
        getFriendList();
        return view;
    }

    /**
     * Sends U (my user id) and T (the type). Before onCreateView, or once the fragment has left
     * its activity, there is no list to fill and nothing is sent.
     */
    public void getFriendList() {
        if (friendListAdapter == null || getActivity() == null)
            return;
        Map<String, String> map = new HashMap<>();
        map.put("U", ActivityCollector.GetlocalName(getActivity(), 1));
        map.put("T", type + "");
        showProgressDialog();
        ((BaseActivity) getActivity()).jsonFriend(map, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                cancleProgressDialog();
                AppLog.w(response);
                List<Friend> friends = JsonUtil.parseFriendResponse(response);
                // The adapter shows a letter header on the first row of each letter, so rows of
                // one letter must be together.
                Collections.sort(friends, letterComparator);
                friendListAdapter.updateListView(friends);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancleProgressDialog();
                ToastUtil.showToast("加载失败");
            }
        });
    }

    /**
     * A to Z with "#" last, then by name.
     */
    static final Comparator<Friend> letterComparator = new Comparator<Friend>() {
        @Override
        public int compare(Friend lhs, Friend rhs) {
            String l = lhs.getSortLetters();
            String r = rhs.getSortLetters();
            if (!l.equals(r)) {
                if (l.equals("#"))
                    return 1;
                if (r.equals("#"))
                    return -1;
                return l.compareTo(r);
            }
            return lhs.getName().compareTo(rhs.getName());
        }
    };

    @Override
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof AddFriendEvent || event instanceof UpdateFriendEvent) {
            getFriendList();
        }
    }
}
