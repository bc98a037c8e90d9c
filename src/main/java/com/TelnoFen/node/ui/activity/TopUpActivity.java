/*
 * Shows the user's membership dates and point and gem balances, with links to buy membership, top
 * up, withdraw and view history. onCreate fetches the VIP info first; its reply calls initView,
 * which builds the layout on the first load and then calls loadMoney for the balances. The
 * progress dialog opened in loadData closes only when the balance reply arrives. Returning with
 * RESULT_OK from buying, withdrawing or paying sets reload and runs the same chain again without
 * inflating the views a second time.
 */
package com.TelnoFen.node.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.RetUserMoney;
import com.TelnoFen.node.bean.RetVip;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.JsonUtil;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class TopUpActivity extends BaseActivity implements View.OnClickListener {


	/**
	 * Request codes for startActivityForResult; a RESULT_OK reply to any of them triggers a full
	 * reload.
	 */
	final static int BuyVipActivityCode = 1;
	final static int WithDrawelActivityCode = 2;
	final static int PayActivityCode = 3;

	RetVip retVip;
	RetUserMoney retUserMoney;

	TextView startDateText;
	TextView endDateText;

	RelativeLayout topupLayout;

	TextView moneyText;

	TextView rMoneyText;

	TextView shopText;

	TextView balanceText;

	TextView withDrawlText;

	/**
	 * False until a child activity returns OK; when true, initView skips setContentView and the
	 * view lookups and reuses the existing views.
	 */
	boolean reload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No layout is set here; the views exist only after the first VIP reply reaches initView.
		loadData();
	}

	void loadData() {
		Map<String, String> map = getSettingBaseHashMap();
		showProgressDialog();
		sRetVIPInfo(map, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				retVip = JsonUtil.parseRetVip(response);
				initView();
			}
		});
	}

	void initView() {

		if (!reload) {
			setContentView(R.layout.activity_topup);
			mHeadView = new HeadView(getWindow().getDecorView());
			mHeadView.setTitle("会员&充值&消费记录");
			mHeadView.setRightVisible(View.GONE);
			startDateText = (TextView) findViewById(R.id.topup_startdate);
			endDateText = (TextView) findViewById(R.id.topup_enddate);

			topupLayout = (RelativeLayout) findViewById(R.id.topup_money_layout);

			moneyText = (TextView) findViewById(R.id.topup_money);

			rMoneyText = (TextView) findViewById(R.id.topup_rmoney);

			shopText = (TextView) findViewById(R.id.topup_shop_history);

			balanceText = (TextView) findViewById(R.id.topup_balance_history);

			withDrawlText = (TextView) findViewById(R.id.topup_withdrawal);

			findViewById(R.id.topup_buy).setOnClickListener(this);
			findViewById(R.id.topup_topup_rmoney).setOnClickListener(this);
			balanceText.setOnClickListener(this);
			withDrawlText.setOnClickListener(this);
			shopText.setOnClickListener(this);
		}
		// Starts before the dates are set; its reply fills the balance texts later and makes
		// topupLayout visible.
		loadMoney();

		startDateText.setText("会员开始时间：" + retVip.bDate);
		endDateText.setText("会员结束时间：" + retVip.eDate);
	}


	void loadMoney() {
		Map<String, String> map = getSettingBaseHashMap();
		sRetUserMoney(map, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				cancleProgressDialog();
				// A new object on each reply; optInt gives 0 when "Money" or "RealMoney" is
				// missing.
				retUserMoney = new RetUserMoney();
				retUserMoney.money = response.optInt("Money");
				retUserMoney.realMoney = response.optInt("RealMoney");
				moneyText.setText("积分数量:" + retUserMoney.money);
				rMoneyText.setText("宝石数量:" + retUserMoney.realMoney);
				topupLayout.setVisibility(View.VISIBLE);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.topup_buy:
				// Buying, topping up and withdrawing pass the balances on as Gson JSON keyed by
				// the class name, so taps made before the balance reply arrives do nothing; the
				// two history pages open without data.
				if (retUserMoney == null) {
					return;
				}
				Intent buyIntent = new Intent(this, BuyVipActivity.class);
				Gson gson = new Gson();
				buyIntent.putExtra(RetVip.class.getName(), gson.toJson(retVip));
				buyIntent.putExtra(RetUserMoney.class.getName(), gson.toJson(retUserMoney));
				startActivityForResult(buyIntent, BuyVipActivityCode);
				break;
			case R.id.topup_topup_rmoney:
				if (retUserMoney == null) {
					return;
				}

				Intent payIntent = new Intent(this, PayActivity.class);
				payIntent.putExtra(RetUserMoney.class.getName(), new Gson().toJson(retUserMoney));
				startActivityForResult(payIntent, PayActivityCode);
				break;
			case R.id.topup_shop_history:
				Intent historyIntent = new Intent(this, ShopHistoryActivity.class);
				startActivity(historyIntent);
				break;
			case R.id.topup_balance_history:
				Intent balanceIntent = new Intent(this, BalanceHistoryActivity.class);
				startActivity(balanceIntent);
				break;
			case R.id.topup_withdrawal:
				if (retUserMoney == null) {
					return;
				}
				Intent intent = new Intent(this, WithDrawelActivity.class);
				intent.putExtra(RetUserMoney.class.getName(), new Gson().toJson(retUserMoney));
				startActivityForResult(intent, WithDrawelActivityCode);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any other request code or result goes only to the superclass.
		if (requestCode == BuyVipActivityCode && resultCode == RESULT_OK) {
			reload = true;
			loadData();
		} else	if (requestCode == WithDrawelActivityCode && resultCode == RESULT_OK) {
			reload = true;
			loadData();
		} else	if (requestCode == PayActivityCode && resultCode == RESULT_OK) {
			reload = true;
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
