/*
 * Lists the user's money records for one category at a time, fetched from the server and shown in
 * a ListView. The category is an id from FliterIds, 98 by default; the header's right button opens
 * a bottom popup of FliterItems, and picking index pos selects the id at the same index, retitles
 * the header and reloads. loadData sends the id as parameter "A", shows a progress dialog, and on
 * response parses the JSON array into mRecordBeanList and refreshes the adapter.
 */
package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.MRecordBean;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.ui.widget.PopuBottomWindows;
import com.TelnoFen.node.util.JsonUtil;
import com.android.volley.Response;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class BalanceHistoryActivity extends BaseActivity {

    ListView listView;
    BalanceHistoryAdatper balanceHistoryAdatper;
    /**
     * Replaced wholesale on each response; null until the first one arrives, which getCount treats
     * as an empty list.
     */
    List<MRecordBean> mRecordBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        listView = (ListView) findViewById(R.id.listview);
        balanceHistoryAdatper = new BalanceHistoryAdatper();
        listView.setAdapter(balanceHistoryAdatper);
        // The popup is built before mHeadView exists, which works because its listener only reads
        // mHeadView on a later tap.
        popuBottomWindows = new PopuBottomWindows(this, FliterItems);
        popuBottomWindows.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {
            @Override
            public void onPopuClick(int pos) {
                // The index maps across the two parallel arrays: pos 4 gives id 94 and the title
                // "提现".
                fliter = FliterIds[pos];
                mHeadView.setTitle(FliterItems[pos]);
                loadData();
            }
        });
        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("收支记录");
        mHeadView.setRightBtnListener(new HeadView.RightBtnListener() {
            @Override
            public void onRight() {
                popuBottomWindows.showPopu();
            }
        });
        // The first load uses the default category 98 with the fixed title "收支记录".
        loadData();
    }

    class BalanceHistoryAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            return mRecordBeanList == null ? 0 : mRecordBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecordBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MRecordBean mRecordBean = mRecordBeanList.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.listitem_balance, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Type 0 labels the amount in 积分, type 1 in 宝石, and any other type shows the bare
            // number.
            int money = mRecordBean.money;
            if (mRecordBean.type == 0)
                viewHolder.moneyText.setText("金额：" + money + " 积分");
            else if (mRecordBean.type == 1) {
                viewHolder.moneyText.setText("金额：" + money + " 宝石");
            } else {
                viewHolder.moneyText.setText("金额：" + money);
            }
            viewHolder.dateText.setText("日期：" + mRecordBean.date);
            viewHolder.memoText.setText("备注：" + mRecordBean.memo);
            viewHolder.numText.setText("数量：" + mRecordBean.num);
            /** 提现记录中 state 为0 表示申请中 **/
            if (mRecordBean.state == 0 && fliter == 94) {
                viewHolder.stateText.setText("【申请中】");
                viewHolder.stateText.setTextColor(AppData.getColor(R.color.blue));
            } else {
                viewHolder.stateText.setText("【已完成】");
                viewHolder.stateText.setTextColor(AppData.getColor(R.color.red));
            }
            return convertView;
        }

        class ViewHolder {
            TextView moneyText;// 金额
            TextView dateText;// 日期
            TextView memoText;// 备注
            TextView stateText;// 状态
            TextView numText;// 数量

            public ViewHolder(View convetView) {
                moneyText = (TextView) convetView.findViewById(R.id.balance_money);
                dateText = (TextView) convetView.findViewById(R.id.balance_date);
                memoText = (TextView) convetView.findViewById(R.id.balance_memo);
                stateText = (TextView) convetView.findViewById(R.id.balance_state);
                numText = (TextView) convetView.findViewById(R.id.balance_num);
            }
        }

    }

    void loadData() {
        // Base parameters come from the inherited map; only the category key "A" is added here,
        // for example "98".
        Map<String, String> map = getSettingBaseHashMap();
        map.put("A", fliter + "");
        showProgressDialog();
        sMRecordList(map, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                cancleProgressDialog();
                // The parsed response replaces the whole list, so switching filters never mixes
                // categories in one list.
                mRecordBeanList = JsonUtil.parseMRecordResponse(response);
                balanceHistoryAdatper.notifyDataSetChanged();
            }
        });
    }

    /**
     * Display names, index-aligned with FliterIds; the popup is built from this array and the
     * chosen entry becomes the header title.
     */
    public static final String[] FliterItems = {"充值记录", "会员购买记录", "保证金记录", "任务完成奖励记录", "提现"};

    /**
     * Category ids sent as parameter "A"; 94 is also the only value under which the pending state
     * is shown.
     */
    public static final int[] FliterIds = {98, 97, 96, 95, 94};

    /**
     * Starts at 98, the id of the first entry, matching the first load in onCreate.
     */
    int fliter = 98;

    PopuBottomWindows popuBottomWindows;

}
