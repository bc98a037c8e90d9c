/*
 * Shows the gift exchange list, fetched page by page through sGiftList and filtered by refund
 * type. initView requests the first page into giftList, and each footer pull asks for the items
 * after the last loaded gift's id and appends them. After every response ShopAdapter.setType
 * rebuilds its filtered giftBeans from giftList. The bottom popup either picks that filter or
 * opens the help page. Tapping a row opens GiftInfoActivity with the gift id and the RetGrade
 * received from the starting Intent, but only when its verification and address fields allow
 * buying.
 */
package com.TelnoFen.node.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.GiftBean;
import com.TelnoFen.node.bean.RetGrade;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.ui.view.PullToRefreshView;
import com.TelnoFen.node.ui.widget.PopuBottomWindows;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.JsonUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

//  商城
public class ShopActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener {


    ListView listView;
    PullToRefreshView pullToRefreshView;

    PopuBottomWindows popuBottomWindows;
    /**
     * Popup labels in order: indexes 0 to 2 become adapter filter types, and index 3 opens the
     * help page instead.
     */
    public static final String[] ShopItems = {"全部", "可退款", "不可退款", "疑问解答"};

    ShopAdapter shopAdapter;
    List<GiftBean> giftList;

    /**
     * Parsed in onCreate from the JSON string extra keyed by the RetGrade class name. onItemClick
     * reads mtFlag and Ads from it and forwards it to the next screen under the same key.
     */
    RetGrade retGrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        retGrade = new Gson().fromJson(getIntent().getStringExtra(RetGrade.class.getName()), RetGrade.class);
        setContentView(R.layout.activity_shop);

        initView();
    }

    void initView() {
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefresh);
        listView = (ListView) pullToRefreshView.findViewById(R.id.listview);
        pullToRefreshView.setOnFooterRefreshListener(this);
        // Starts the first-page request before the adapter exists. The response handler calls
        // shopAdapter, which is assigned just below, so the adapter has to be in place before any
        // response is handled.
        loadData(0);

        shopAdapter = new ShopAdapter();
        listView.setAdapter(shopAdapter);
        listView.setOnItemClickListener(this);

        popuBottomWindows = new PopuBottomWindows(this, ShopItems);
        popuBottomWindows.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {
            @Override
            public void onPopuClick(int index) {
                // Index 1 keeps gifts of type 0 and index 2 keeps type 1, through the index minus
                // one match in setType.
                if(index < 3){
                    shopAdapter.setType(index);
                }else{
                    Intent intent = new Intent(ShopActivity.this, ProblemActivity.class);
                    intent.putExtra("content", getString(R.string.problem_shop));
                    startActivity(intent);
                }
            }
        });

        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("兑换商场");
        mHeadView.setRightBtnListener(new HeadView.RightBtnListener() {
            @Override
            public void onRight() {
                popuBottomWindows.showPopu();
            }
        });

    }


    /**
     * lastId is sent as D. A value of 0 asks for the first page and replaces giftList. A gift id
     * asks for the items after that gift and appends them. Only the first page shows the progress
     * dialog.
     */
    void loadData(final int lastId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("D", lastId + "");

        if (lastId == 0) showProgressDialog();
        sGiftList(map, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                AppLog.e(response);
                List<GiftBean> giftBeans = JsonUtil.parseGiftReponse(response);
                // A first-page response replaces the list even when parsing gives null, which
                // leaves the adapter empty. Later pages append only non-null results.
                if (lastId == 0) {
                    cancleProgressDialog();
                    giftList = giftBeans;
                } else if (giftBeans != null) {
                    giftList.addAll(giftBeans);
                }
                // Reapplying the current type rebuilds the filtered list from the updated giftList
                // and notifies the ListView.
                shopAdapter.setType(shopAdapter.getType());
                // The footer is reset on both success and error, so another pull can start.
                pullToRefreshView.onFooterRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancleProgressDialog();
                ToastUtil.showToast("请求失败");
                pullToRefreshView.onFooterRefreshComplete();
            }
        });
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // With items loaded, the next page is keyed by the last gift's id; for example, a list
        // ending with id 57 sends D=57. An empty or missing list falls back to the first page.
        if (giftList != null && giftList.size() != 0) {
            int lastItemId = giftList.get(giftList.size() - 1).id;
            loadData(lastItemId);
        } else {
            loadData(0);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Buying needs mtFlag equal to 1 and a non-empty Ads value. Otherwise the toast tells the
        // user that phone verification and a delivery address are required.
        if (retGrade.mtFlag == 1 && !TextUtils.isEmpty(retGrade.Ads)) {
            Intent intent = new Intent(ShopActivity.this, GiftInfoActivity.class);
            // position indexes the filtered list, so getId reads from giftBeans rather than
            // giftList.
            intent.putExtra("GiftId", shopAdapter.getId(position));
            intent.putExtra(RetGrade.class.getName(), new Gson().toJson(retGrade));
            startActivity(intent);
        } else {
            ToastUtil.showToast("您需要完成手机认证并在“资料”中填写收货地址后方可购买。");
        }


    }


    /**
     * Shows giftBeans, a view of giftList filtered by type. setType has to run after each change
     * to giftList for the rows to follow it.
     */
    public class ShopAdapter extends BaseAdapter {

        int type;
        List<GiftBean> giftBeans;

        public void setType(int type) {
            this.type = type;
            // Type 0, or no data yet, shares the giftList reference itself. getCount treats a null
            // list as zero rows.
            if (type == 0 || giftList == null) giftBeans = giftList;
            else {
                giftBeans = new ArrayList<GiftBean>();
                for (GiftBean giftBean : giftList) {
                    // Filter type n matches gift type n - 1; for example, setType(2) keeps gifts
                    // whose type is 1.
                    if (giftBean.type == type - 1) {
                        giftBeans.add(giftBean);
                    }
                }
            }

            notifyDataSetChanged();
        }

        public int getType() {
            return this.type;
        }

        public int getId(int position) {
            GiftBean giftBean = giftBeans.get(position);
            return giftBean.id;
        }

        @Override
        public int getCount() {
            return giftBeans == null ? 0 : giftBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return giftBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; the gift's own id comes from getId.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GiftBean giftBean = giftBeans.get(position);

            ViewHolder viewHolder;
            // Rows are recycled. A new row is inflated and its ViewHolder stored as the tag, while
            // a reused row gets its holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_gift, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // giftBean.img is a path joined onto Constants.AppHost to form the image URI.
            ImageLoader.getInstance().displayImage(Constants.AppHost + giftBean.img, viewHolder.img);
            viewHolder.titleText.setText(giftBean.title);

            // Only types 0 and 1 set a label; any other type leaves the text the view already
            // holds.
            if (giftBean.type == 0) {
                viewHolder.typeText.setText("可退款");
            } else if (giftBean.type == 1) {
                viewHolder.typeText.setText("不可退款");
            }
            viewHolder.moneyText.setText(giftBean.money + "");
            viewHolder.rMoneyText.setText(giftBean.rMoney + "");
            viewHolder.numText.setText("数量：" + giftBean.num);
            viewHolder.jMemoText.setText(giftBean.jMemo);

            return convertView;
        }


        /**
         * Caches a row's child views, so they are looked up once per inflated row rather than on
         * every bind.
         */
        public class ViewHolder {

            ImageView img;
            TextView titleText;
            TextView typeText;
            TextView rMoneyText;
            TextView moneyText;
            TextView numText;
            TextView jMemoText;

            public ViewHolder(View convertView) {
                img = (ImageView) convertView.findViewById(R.id.giftitem_img);
                titleText = (TextView) convertView.findViewById(R.id.giftitem_title);
                typeText = (TextView) convertView.findViewById(R.id.giftitem_type);
                rMoneyText = (TextView) convertView.findViewById(R.id.giftitem_rmoney);
                moneyText = (TextView) convertView.findViewById(R.id.giftitem_money);
                numText = (TextView) convertView.findViewById(R.id.gitfitem_num);
                jMemoText = (TextView) convertView.findViewById(R.id.giftitem_jmemo);

            }
        }
    }
}
