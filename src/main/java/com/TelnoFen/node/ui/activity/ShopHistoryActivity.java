/*
 * Lists the user's shop purchase records for one order state at a time. onCreate builds the list
 * and header, fetches records with the default state filter, and then wires the header's right
 * button to a popup of state labels. Picking a label stores its id in fliter and calls loadData
 * again, which replaces mRecordBeanList and refreshes ShopHistoryAdapter. The same FliterItems
 * labels also name each record's state in its row.
 */
package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.MRecordBean;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.ui.widget.PopuBottomWindows;
import com.TelnoFen.node.util.JsonUtil;
import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

//商城消费记录
public class ShopHistoryActivity extends BaseActivity {


    ListView listView;
    ShopHistoryAdapter shopHistoryAdapter;
    /**
     * Replaced whole by each response. It is null until the first response, and the adapter counts
     * null as zero rows.
     */
    List<MRecordBean> mRecordBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        listView = (ListView) findViewById(R.id.listview);
        shopHistoryAdapter = new ShopHistoryAdapter();
        listView.setAdapter(shopHistoryAdapter);

        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("商城消费记录");

        // The first load uses the default fliter of 99, before the popup exists.
        loadData();


        popuBottomWindows = new PopuBottomWindows(this, FliterItems);
        popuBottomWindows.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {
            @Override
            public void onPopuClick(int index) {
                // The popup index maps through FliterIds; for example, index 3 (审核中) sends 2.
                fliter = FliterIds[index];
                loadData();
            }
        });
        mHeadView.setRightBtnListener(new HeadView.RightBtnListener() {
            @Override
            public void onRight() {
                popuBottomWindows.showPopu();
            }
        });

    }

    /**
     * Each call refetches the full list for the current fliter, sent as A on top of the base
     * settings map. The list is replaced, not appended.
     */
    void loadData() {
        Map<String, String> map = getSettingBaseHashMap();
        map.put("A", "" + fliter);
        showProgressDialog();
        sMRecordList(map, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                cancleProgressDialog();
                AppLog.e(response);
                mRecordBeanList = JsonUtil.parseMRecordResponse(response);
                shopHistoryAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Reads mRecordBeanList from the activity directly, so calling notifyDataSetChanged after
     * replacing that list is enough to refresh the rows.
     */
    public class ShopHistoryAdapter extends BaseAdapter {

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

            // Rows are recycled. A new row is inflated with its ViewHolder kept as the tag, and a
            // reused row gets its holder back from that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_shophistory, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // img is used as given, with no host prefix.
            ImageLoader.getInstance().displayImage(mRecordBean.img, viewHolder.avatarImg);

            viewHolder.titleText.setText(mRecordBean.title);
            viewHolder.moneyText.setText("单价：" + mRecordBean.money);
            viewHolder.mtText.setText(mRecordBean.mt);
            viewHolder.addText.setText(mRecordBean.add);
            viewHolder.numText.setText("数量：" + mRecordBean.num);
            viewHolder.addText.setText("地址：" + mRecordBean.add);
            viewHolder.dateText.setText(mRecordBean.date);
            // sysType is the gift's Type: 0 shows "能退款", and any other value shows "不能退款".
            viewHolder.sysTypeText.setText((mRecordBean.sysType == 0 ? "能" : "不能") + "退款");
            // state is offset by one because FliterItems[0] is the all entry. For example, state 3
            // shows FliterItems[4], 发货中, which matches FliterIds[4] = 3. State values 0 to 8 map
            // to the labels 已下订 through 平台解决.
            viewHolder.stateText.setText("状态：" + FliterItems[mRecordBean.state+1]);
            viewHolder.oneCodeText.setText("单号:" + mRecordBean.oneCode);
            viewHolder.tidText.setText("ID:" + mRecordBean.tid);
            viewHolder.dateText.setText("时间：" + mRecordBean.date);

            return convertView;
        }


        public class ViewHolder {
            ImageView avatarImg;
            TextView titleText;
            TextView mtText;
            TextView addText;
            TextView moneyText;
            TextView numText;
            TextView sysTypeText;
            TextView stateText;
            TextView oneCodeText;
            TextView tidText;
            TextView dateText;
            TextView memoText;

            public ViewHolder(View converView) {
                avatarImg = (ImageView) converView.findViewById(R.id.shophistory_avatar);
                titleText = (TextView) converView.findViewById(R.id.shophistory_title);
                mtText = (TextView) converView.findViewById(R.id.shophistory_mt);
                addText = (TextView) converView.findViewById(R.id.shophisotry_add);
                moneyText = (TextView) converView.findViewById(R.id.shophistory_money);
                numText = (TextView) converView.findViewById(R.id.shophistory_num);
                sysTypeText = (TextView) converView.findViewById(R.id.shophistory_systype);
                stateText = (TextView) converView.findViewById(R.id.shophistory_state);
                oneCodeText = (TextView) converView.findViewById(R.id.shophisotry_onecode);
                tidText = (TextView) converView.findViewById(R.id.shophistory_tid);
                dateText = (TextView) converView.findViewById(R.id.shophistory_date);
                memoText = (TextView) converView.findViewById(R.id.shophisotry_memo);
            }
        }
    }

    PopuBottomWindows popuBottomWindows;
    /**
     * Labels and ids are parallel arrays: FliterItems[i] names the state that is sent as
     * FliterIds[i].
     */
    public static final String[] FliterItems = {"所有", "已下订", "已支付", "审核中", "发货中", "已签收", "退货中", "退款中", "已关闭", "平台解决"};
    /**
     * 99 is paired with the 所有 label. Every other id equals its label index minus one.
     */
    public static final int[] FliterIds = {99, 0, 1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * Starts at 99, the id paired with 所有, so the first load does not narrow by state.
     */
    int fliter = 99;

}
