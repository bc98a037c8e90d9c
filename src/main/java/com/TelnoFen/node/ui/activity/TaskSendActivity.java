/*
 * Builds and submits a new task from a form screen. initView wires up the controls, picks the
 * default type and visibility, sets the period to run from now until three days later, starts a
 * one-shot location lookup and loads the account balance. On send, checkSendTask checks the form
 * and turns it into a parameter map. uploadPicture then uploads any selected images one after
 * another, and sendTask posts the map along with the joined upload results. The selected images
 * live in the shared static Bimp.tempSelectBitmap list: the camera, album and preview results add
 * to it, and onDestroy resets it.
 */
package com.TelnoFen.node.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.RetUserMoney;
import com.TelnoFen.node.event.BaseEvent;
import com.TelnoFen.node.event.FinishAlbumEvent;
import com.TelnoFen.node.event.PaySuccessEvent;
import com.TelnoFen.node.event.PickAlbumEvent;
import com.TelnoFen.node.event.ReloadTaskNotifyEvent;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.ui.view.NoScrollGridView;
import com.TelnoFen.node.ui.widget.PopuBottomWindows;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.Bimp;
import com.TelnoFen.node.util.BitmapUtil;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.FileUtils;
import com.TelnoFen.node.util.ImageItem;
import com.TelnoFen.node.util.ListUtil;
import com.TelnoFen.node.util.PublicWay;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskSendActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The order of these labels is fixed: the image popup listener treats index 0 as the camera
	 * and index 1 as the album.
	 */
	static final String[] PickItems = { "\u62cd\u7167", "\u4ece\u76f8\u518c\u9009\u62e9" };
	// 任务类别和对应可见类型
	static final String[] TaskTypeItems = { "\u79c1\u4eba\u4efb\u52a1", "\u597d\u53cb\u4efb\u52a1", "\u516c\u53f8\u4efb\u52a1", "\u793e\u4f1a\u4efb\u52a1" };
	/**
	 * Visibility labels are indexed by visibility id, and that id is what gets sent as "See". Each
	 * row of TaskTypeSee lists the visibility ids allowed for the task type with the same index.
	 * The popups show only the labels for that row.
	 */
	static final String[] TaskSeeItems = { "\u63a5\u6536\u4eba\u4e0e\u81ea\u5df1", "\u597d\u53cb\u53ef\u89c1", "\u516c\u53f8\u53ef\u89c1", "\u6240\u6709\u4eba\u53ef\u89c1" };
	// {类别id：可见类型}
	static final int[][] TaskTypeSee = { { 0 }, { 1, 3 }, { 2, 3 }, { 3 } };

	/**
	 * Sized to match the ten ids in checkBoxIds. checkSendTask sends each checked box's array
	 * index as a task category.
	 */
	CheckBox[] taskTypeCheckBoxs = new CheckBox[10];
	final int[] checkBoxIds = { R.id.tasktype_0, R.id.tasktype_1, R.id.tasktype_2, R.id.tasktype_3, R.id.tasktype_4, R.id.tasktype_5, R.id.tasktype_6, R.id.tasktype_7, R.id.tasktype_8, R.id.tasktype_9 };
	EditText titleText, rewardText, wantNumText, punishText, memoText, moneyText, rmoneyText, ruleText, enruleText;
	NoScrollGridView gridView;
	SendActivity.GridAdapter gridAdapter;
	TextView typeText, seeText, startDateText, startTimeText, endDateText, endTimeText, balanceText, addressText, supplyText, trustText;
	TextView pictureText;
	LinearLayout suppleLayout, trustLayout;
	/**
	 * TAKE_PICTURE and the three request codes below must stay distinct, because onActivityResult
	 * tells the results apart only by these values.
	 */
	private static final int TAKE_PICTURE = 1;
	/**
	 * Set to 1 or 0 by the anonymous checkbox and sent as the "C" parameter.
	 */
	int isAnony = 0;
	String[] taskSeeItems;
	/**
	 * seeTypeItem keeps the task type index, so a click in the visibility popup can be mapped back
	 * through the same TaskTypeSee row.
	 */
	int typeItem, seeItem, seeTypeItem;// 分别对应类型和可见的选项（展示用）
	PopuBottomWindows typePopuWindows, seePopuWindows, imgPopuWindows;
	/**
	 * Set by getImageFromCamera before the camera starts, and read back when its result arrives.
	 */
	private String ImagePath = null;
	static final int AddressActivityCode = 2;
	static final int AlbumActivityCode = 3;
	static final int PrewActivityCode = 4;
	// 地址
	double latitude = 0, longitude = 0;
	/**
	 * Holds the first point-of-interest name from reverse geocoding, or the name returned by the
	 * address screen. Null means no address, and the "Adds" parameter is then sent empty.
	 */
	String addressName;
	LocationClient loClient;
	/**
	 * Stays null until reverse geocoding succeeds. Until then, tapping the address row does
	 * nothing.
	 */
	List<PoiInfo> poiInfos;
	/**
	 * Filled by loadRetUserMoney. checkSendTask compares deposits against it, and showPayDialog
	 * reports its balance.
	 */
	RetUserMoney retUserMoney = new RetUserMoney();
	/**
	 * Both calendars are mutated in place or replaced by the pickers. checkSendTask and the upload
	 * map read whichever objects the fields hold at send time.
	 */
	Calendar startCalendar = Calendar.getInstance(), endCalendar = Calendar.getInstance();
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	/**
	 * Formats the full start and end timestamps for the "SDate" and "EDate" parameters, while the
	 * two formats above only drive the labels.
	 */
	SimpleDateFormat uploadFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tasksend);
		initView();
	}
	void initView() {
		mHeadView = new HeadView(getWindow().getDecorView());
		mHeadView.setTitle("\u53d1\u5e03\u4efb\u52a1");
		mHeadView.setLeftVisible(View.GONE);
		mHeadView.setRightVisible(View.GONE);
		titleText = (EditText) findViewById(R.id.tasksend_title);
		typeText = (TextView) findViewById(R.id.tasksend_type_text);
		seeText = (TextView) findViewById(R.id.tasksend_see_text);
		for(int i = 0;i<checkBoxIds.length;i++){
			taskTypeCheckBoxs[i] = (CheckBox) findViewById(checkBoxIds[i]);
		}
		rewardText = (EditText) findViewById(R.id.tasksend_reward);
		startDateText = (TextView) findViewById(R.id.tasksend_startdate);
		startTimeText = (TextView) findViewById(R.id.tasksend_starttime);
		endDateText = (TextView) findViewById(R.id.tasksend_enddate);
		endTimeText = (TextView) findViewById(R.id.tasksend_endtime);
		wantNumText = (EditText) findViewById(R.id.tasksend_wantnum);
		balanceText = (TextView) findViewById(R.id.tasksend_balance);
		addressText = (TextView) findViewById(R.id.tasksend_address);

		suppleLayout = (LinearLayout) findViewById(R.id.tasksend_supple_layout);
		memoText = (EditText) findViewById(R.id.tasksend_memo);
		ruleText = (EditText) findViewById(R.id.tasksend_rule);
		enruleText = (EditText) findViewById(R.id.tasksend_endrule);
		punishText = (EditText) findViewById(R.id.taksend_punish);

		trustLayout = (LinearLayout) findViewById(R.id.tasksend_trust_layout);
		gridView = (NoScrollGridView) findViewById(R.id.gridview);
		moneyText = (EditText) findViewById(R.id.tasksend_money);
		rmoneyText = (EditText) findViewById(R.id.tasksend_rmoney);
		supplyText = (TextView) findViewById(R.id.tasksend_supple);
		trustText = (TextView) findViewById(R.id.tasksend_trust);
		pictureText = (TextView) findViewById(R.id.tasksend_picture);

		gridView = (NoScrollGridView) findViewById(R.id.tasksend_gridview);

		startDateText.setOnClickListener(this);
		startTimeText.setOnClickListener(this);
		endDateText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);
		findViewById(R.id.tasksend_type_layout).setOnClickListener(this);
		findViewById(R.id.tasksend_see_layout).setOnClickListener(this);
		findViewById(R.id.tasksend_addresslayout).setOnClickListener(this);
		findViewById(R.id.tasksend_supple).setOnClickListener(this);
		findViewById(R.id.tasksend_trust).setOnClickListener(this);
		findViewById(R.id.tasksend_picture).setOnClickListener(this);
		findViewById(R.id.tasksend_send).setOnClickListener(this);
		typePopuWindows = new PopuBottomWindows(this, TaskTypeItems);
		typePopuWindows.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {
			@Override
			public void onPopuClick(int index) {
				onTypeWindowsClick(index);
			}
		});
		imgPopuWindows = new PopuBottomWindows(this, PickItems);
		imgPopuWindows.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {
			@Override
			public void onPopuClick(int index) {
				switch (index) {
				case 0:
					getImageFromCamera();
					break;
				case 1:
					Intent intent = new Intent(TaskSendActivity.this, AlbumFolderActivity.class);
					startActivityForResult(intent, AlbumActivityCode);
					overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
					break;
				}

			}
		});
		// Selects type index 3 as the default. The visibility popup is also first built here, so
		// seePopuWindows is never null when the see row is tapped.
		onTypeWindowsClick(3);
		// 是否匿名
		CheckBox anonyCheck = (CheckBox) findViewById(R.id.tasksend_anony);
		anonyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isAnony = 1;
				} else {
					isAnony = 0;
				}
			}
		});
		// The end defaults to exactly three days after the start, so a fresh form passes the
		// 30-minute gap check.
		endCalendar.add(Calendar.DAY_OF_MONTH, 3);
		startDateText.setText(dateFormat.format(startCalendar.getTime()));
		endDateText.setText(dateFormat.format(endCalendar.getTime()));
		// 时间
		startTimeText.setText(timeFormat.format(startCalendar.getTime()));
		endTimeText.setText(timeFormat.format(endCalendar.getTime()));

		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridAdapter = new SendActivity.GridAdapter(this);
		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// A position equal to the selected-image count is one past the last image, and it
				// opens the picker popup. Any lower position opens a preview of that image.
				if (position == Bimp.tempSelectBitmap.size()) {
					imgPopuWindows.showPopu();
				} else {
					// 跳转到预览页面
					Intent intent = new Intent(TaskSendActivity.this, PrewViewActivity.class);
					intent.putExtra("Index", position);
					startActivityForResult(intent, PrewActivityCode);
				}
			}
		});

		// The client is started in onResume and stopped in onPause. locListener stops it and sets
		// it to null after the first fix, so only one location is taken.
		loClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		loClient.setLocOption(option);
		loClient.registerLocationListener(locListener);
		// Index 0 watches the points deposit and index 1 the gem deposit. MoneyTextWatch uses the
		// index to zero the other field.
		moneyText.addTextChangedListener(new MoneyTextWatch(0));
		rmoneyText.addTextChangedListener(new MoneyTextWatch(1));
		// Refreshed again in onEventMainThread after a PaySuccessEvent, so the balance check sees
		// money added on the payment screen.
		loadRetUserMoney();
	}

	/**
	 * Requests the balance through the BaseActivity helpers and stores "Money" and "RealMoney" as
	 * ints. org.json's optInt gives 0 for a missing key. It also rewrites the balance label.
	 */
	public void loadRetUserMoney() {
		Map<String, String> map = getSettingBaseHashMap();
		sRetUserMoney(map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AppLog.e(response);
				retUserMoney.money = response.optInt("Money");
				retUserMoney.realMoney = response.optInt("RealMoney");
				balanceText.setText("\u60a8\u7684\u8d26\u6237\u4f59\u989d\u4e3a\uff1a" + retUserMoney.money + "\u79ef\u5206\uff0c" + retUserMoney.realMoney + "\u5b9d\u77f3");
			}
		});
	}

	/**
	 * Rebuilds the visibility popup for the chosen type and picks a default visibility. Visibility
	 * 3 is preferred whenever the type's row allows it. Otherwise the first allowed id is used.
	 * For example, index 1 gives the row {1, 3}: the popup lists labels 1 and 3, and seeItem ends
	 * as 3. Index 0 gives {0}, so seeItem is 0.
	 */
	void onTypeWindowsClick(int index) {
		seeTypeItem = index;
		int[] taskSees = TaskTypeSee[index];
		taskSeeItems = new String[taskSees.length];
		int i;
		for (i = 0; i < taskSees.length; i++) {
			taskSeeItems[i] = TaskSeeItems[taskSees[i]];
		}
		seePopuWindows = new PopuBottomWindows(this, taskSeeItems);
		seePopuWindows.setPopuWindowsClickListener(seePopuClickListener);
		typeText.setText(TaskTypeItems[index]);
		seeText.setText(taskSeeItems[0]);
		seeItem = taskSees[0];
		for (i = 0; i < taskSees.length; i++) {
			if (taskSees[i] == 3) {
				seeItem = 3;
				seeText.setText(TaskSeeItems[3]);
				break;
			}
		}
		typeItem = index;
	}

	/**
	 * Maps a popup position back to a visibility id through the current type's row. For example,
	 * with type 1, position 0 yields id 1 and position 1 yields id 3.
	 */
	PopuBottomWindows.PopuWindowsClickListener seePopuClickListener = new PopuBottomWindows.PopuWindowsClickListener() {
		@Override
		public void onPopuClick(int index) {
			int[] taskSees = TaskTypeSee[seeTypeItem];
			seeItem = taskSees[index];
			seeText.setText(taskSeeItems[index]);
		}
	};
	/**
	 * Each picker opens on the calendar's current value. The OnDatePick or OnTimePick type
	 * argument, 0 for start and 1 for end, chooses which calendar the callback edits.
	 */
	void showStartDatePicker() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new OnDatePick(0),
				startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
				startCalendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}
	void showEndDatePicker() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new OnDatePick(1),
				endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),
				endCalendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}
	void showStartTimePicker() {
		TimePickerDialog timePickerDialog = new TimePickerDialog(this, new OnTimePick(0),
				startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), true);
		timePickerDialog.show();
	}
	void showEndTimePicker() {
		TimePickerDialog timePickerDialog = new TimePickerDialog(this, new OnTimePick(1),
				endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), true);
		timePickerDialog.show();
	}
	/**
	 * Indexed by server error code minus one in sendTask, so code 1 shows the first entry.
	 */
	String[] errorStrings = { "\u53d1\u5e03\u5931\u8d25", "\u79ef\u5206\u4e0d\u8db3\u4ee5\u652f\u4ed8", "\u94bb\u77f3\u4e0d\u8db3\u4ee5\u652f\u4ed8", "\u975e\u6cd5\u53c2\u6570", "\u7528\u6237\u4e0d\u5b58\u5728" };
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tasksend_type_layout:
			typePopuWindows.showPopu();
			break;
		case R.id.tasksend_see_layout:
			seePopuWindows.showPopu();
			break;
		case R.id.tasksend_startdate:
			showStartDatePicker();
			break;
		case R.id.tasksend_starttime:
			showStartTimePicker();
			break;
		case R.id.tasksend_enddate:
			showEndDatePicker();
			break;
		case R.id.tasksend_endtime:
			showEndTimePicker();
			break;
		case R.id.tasksend_addresslayout:
			// Nothing happens until reverse geocoding has stored a point list. The list goes to
			// the address screen as JSON, together with the current coordinates.
			if (poiInfos != null) {
				Intent intent = new Intent(this, AddressDetailActivity.class);
				intent.putExtra("PoiInfo", new Gson().toJson(poiInfos));
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				startActivityForResult(intent, AddressActivityCode);
			}
			break;
		case R.id.tasksend_supple:
			// This case and the two below share one toggle pattern: each flips its section between
			// GONE and VISIBLE and swaps the arrow shown in the section's label.
			if (suppleLayout.getVisibility() == View.GONE) {
				suppleLayout.setVisibility(View.VISIBLE);
				supplyText.setText("\u8865\u5145\u8bf4\u660e  \u21e9");
			} else {
				suppleLayout.setVisibility(View.GONE);
				supplyText.setText("\u8865\u5145\u8bf4\u660e  \u21e8");
			}
			break;
		case R.id.tasksend_trust:
			if (trustLayout.getVisibility() == View.GONE) {
				trustLayout.setVisibility(View.VISIBLE);
				trustText.setText("\u53ef\u4fe1\u9879\u76ee  \u21e9");
			} else {
				trustLayout.setVisibility(View.GONE);
				trustText.setText("\u53ef\u4fe1\u9879\u76ee  \u21e8");
			}
			break;
		case R.id.tasksend_picture:
			if (gridView.getVisibility() == View.GONE) {
				gridView.setVisibility(View.VISIBLE);
				pictureText.setText("\u76f8\u5173\u56fe\u7247  \u21e9");
			} else {
				gridView.setVisibility(View.GONE);
				pictureText.setText("\u76f8\u5173\u56fe\u7247  \u21e8");
			}
			break;
		case R.id.tasksend_send:
			// A null map means a check failed and has already shown its own message or dialog, so
			// the progress dialog is never shown.
			final HashMap<String, String> map = checkSendTask();
			if (map == null) {
				return;
			}
			// This is the shared static list itself, not a copy. The uploads read it while it is
			// in progress.
			final ArrayList<ImageItem> imageItems = Bimp.tempSelectBitmap;
			showProgressDialog();
			if (ListUtil.isEmpty(imageItems)) {
				sendTask(map, "");
			} else {
				uploadPicture(imageItems, 0, new StringBuffer(), map);
			}
			break;
		}
	}

	/**
	 * Uploads one image per call and starts the next one from the callback, so uploads run
	 * strictly in order. Expects a non-empty list. A null reply, or one that fails to parse, stops
	 * the chain and dismisses the progress dialog.
	 */
	private void uploadPicture(final ArrayList<ImageItem> imageItems, final int position, final StringBuffer urlBuffer,
			final HashMap<String, String> map) {
		// 上传图片
		UploadPicture.uploadByThread(AppData.getContext(), imageItems.get(position), Constants.UploadUrl,
				new UploadPicture.OnUploadCallBack() {
					@Override
					public void uploadCallBack(String s) {
						if (null != s) {
							try {
								JSONObject obj = new JSONObject(s);
								String result = obj.getString("result");
								urlBuffer.append(result).append(",");
							} catch (JSONException e) {
								e.printStackTrace();
								cancleProgressDialog();
								ToastUtil.showToast("\u4e0a\u4f20\u5931\u8d25");
								return;
							}
							if (position == imageItems.size() - 1) {
								// 截取字符串之间通过','拼接
								String uploadImages = urlBuffer.substring(0, urlBuffer.length() - 1);
								sendTask(map, uploadImages);
							} else {
								uploadPicture(imageItems, position + 1, urlBuffer, map);
							}
						} else {
							cancleProgressDialog();
							ToastUtil.showToast("\u4e0a\u4f20\u5931\u8d25");
						}
					}
				});
	}

	/**
	 * An empty or null image string is sent as an empty "UpImage" value, so the key is always
	 * present.
	 */
	void sendTask(HashMap<String, String> map, String uploadImg) {
		if (!TextUtils.isEmpty(uploadImg)) {
			map.put("UpImage", uploadImg);
		} else {
			map.put("UpImage", "");
		}
		AppLog.e(map);
		inputTask(map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AppLog.w(response);
				String retStr = response.optString("RetStr");
				// The reload event is posted for every server reply, successful or not, before the
				// reply is examined.
				EventBus.getDefault().post(new ReloadTaskNotifyEvent());
				cancleProgressDialog();
				// A reply starting with "A" means success. The characters from index 2 onward are
				// parsed as the new task id, which is passed to showSpecialDialog.
				if (retStr.startsWith("A")) {
					// 清空编辑框
					wantNumText.setText("");
					final int tId = Integer.parseInt(retStr.substring(2, retStr.length()));
					showSpecialDialog(tId);
				} else {
					// Any other reply is parsed as a numeric error code. Codes 1 to 5 show the
					// matching errorStrings entry, and larger codes show nothing.
					int errorCode = Integer.parseInt(retStr);
					if (errorCode < 6) {
						ToastUtil.showToast(errorStrings[errorCode - 1]);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				cancleProgressDialog();
				ToastUtil.showToast("\u53d1\u9001\u5931\u8d25");
				AppLog.e("" + error.getMessage());
			}
		});

	}

	/**
	 * Both buttons set RESULT_OK and close this screen. "Yes" first opens SpecialUserActivity with
	 * the chosen visibility id and the new task id.
	 */
	void showSpecialDialog(final int taskId) {

		new AlertDialog.Builder(this).setMessage("\u662f\u5426\u8981\u6307\u5b9a\u63a5\u6536\u4eba\u6216\u5171\u4eab\u4eba\uff0c\u53ef\u63d0\u9192\u5176\u4ed6\u7528\u6237\u524d\u6765\u63a5\u53d7\u6b64\u4efb\u52a1\u3002")
				.setPositiveButton("\u662f", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(TaskSendActivity.this, SpecialUserActivity.class);
						intent.putExtra("seeFlag", seeItem);
						intent.putExtra("taskId", taskId);
						startActivity(intent);
						setResult(RESULT_OK);
						TaskSendActivity.this.finish();
					}
				}).setNegativeButton("\u5426", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setResult(RESULT_OK);
						TaskSendActivity.this.finish();
					}
				}).show();
	}

	/**
	 * @param type
	 *            为0是积分，1为宝石账户不足
	 */
	void showPayDialog(final int type, int num, int money) {
		String typeText = "";
		// The balance shown depends on which account ran short: type 0 uses the points balance and
		// type 1 the gem balance.
		int lastMoney = 0;
		if (type == 0) {
			typeText = "\u79ef\u5206";
			lastMoney = retUserMoney.money;
		} else if (type == 1) {
			typeText = "\u5b9d\u77f3";
			lastMoney = retUserMoney.realMoney;
		}
		// The message has six %s slots, and all are filled with the same account label. For
		// example, 4 people at 5 each need 20. With a balance of 15, it reports 5 more needed.
		String msg = "\u60a8\u7684%s\u4e0d\u8db3\u3002\u4fdd\u8bc1\u91d1\u7684\u8ba1\u7b97\u516c\u5f0f\u4e3a\uff1a\u9700\u6c42\u4eba\u6570*%s<=\u60a8\u7684%s\u3002\n"
				+ "\u5f53\u524d\u4f60\u7684\u9700\u6c42\u4eba\u6570\u4e3a" + num + "\uff0c\u6bcf\u4eba\u5956\u52b1\u7684\u79ef\u5206\u4e3a" + money + "\uff0c\u5171\u987b" + money * num + "%s\uff0c\u5f53\u524d\u4f60\u7684\u5e10\u6237\u4f59\u989d%s\u4e3a" + lastMoney
				+ "\uff0c\u8fd8\u9700\u8981" + ((money * num) - lastMoney) + "%s\u3002\n\u4f60\u9700\u8981\u586b\u5199\u7684\u662f\u652f\u4ed8\u5355\u4eba\u7684\u5956\u52b1\uff0c\u800c\u4e0d\u662f\u6240\u6709\u4eba\u7684\u5956\u52b1\u603b\u6570\u3002";
		msg = String.format(msg, typeText, typeText, typeText, typeText, typeText, typeText);

		if (type == 1) {
			msg += "\n\u5b9d\u77f3\u4e0d\u8db3\uff0c\u662f\u5426\u524d\u5f80\u5145\u503c\uff1f";
		}
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("\u662f", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a gem shortfall leads to the payment screen, which receives the current
				// balance as JSON. For points, this button adds no action of its own.
				if (type == 1) {
					Intent intent = new Intent(TaskSendActivity.this, PayActivity.class);
					intent.putExtra(RetUserMoney.class.getName(), new Gson().toJson(retUserMoney));
					startActivity(intent);
					dialog.dismiss();
				}
			}
		}).setNegativeButton("\u5426", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	/**
	 * Type 0 edits the start time and type 1 the end time. A rejected time leaves the time and its
	 * label unchanged.
	 */
	class OnTimePick implements TimePickerDialog.OnTimeSetListener {
		int type;

		public OnTimePick(int type) {
			this.type = type;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Now is read once per callback. The chosen time must not fall before it, and the
			// start must not fall after the end.
			Calendar currentCalendar = Calendar.getInstance();
			if (type == 0) {
				// The clone is the way back: a rejected value restores the previous calendar, and
				// the label is left unchanged.
				Calendar old = (Calendar) startCalendar.clone();
				startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				startCalendar.set(Calendar.MINUTE, minute);
				if (startCalendar.before(currentCalendar)) {
					ToastUtil.showToast("\u5f00\u59cb\u65f6\u95f4\u4e0d\u80fd\u5728\u5f53\u524d\u65f6\u95f4\u524d");
					startCalendar = old;
					return;
				}
				if (startCalendar.after(endCalendar)) {
					ToastUtil.showToast("\u7ed3\u675f\u65f6\u95f4\u4e0d\u80fd\u5728\u5f00\u59cb\u65f6\u95f4\u540e");
					startCalendar = old;
					return;
				}
				startTimeText.setText(timeFormat.format(startCalendar.getTime()));
			} else if (type == 1) {
				Calendar old = (Calendar) endCalendar.clone();
				endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				endCalendar.set(Calendar.MINUTE, minute);
				if (endCalendar.before(currentCalendar)) {
					ToastUtil.showToast("\u7ed3\u675f\u65f6\u95f4\u4e0d\u80fd\u5728\u5f53\u524d\u65f6\u95f4\u524d");
					endCalendar = old;
					return;
				}
				if (startCalendar.after(endCalendar)) {
					ToastUtil.showToast("\u7ed3\u675f\u65f6\u95f4\u4e0d\u80fd\u5728\u5f00\u59cb\u65f6\u95f4\u540e");
					endCalendar = old;
					return;
				}
				endTimeText.setText(timeFormat.format(endCalendar.getTime()));
			}
		}
	}
	/**
	 * Type 0 edits the start date and type 1 the end date. Setting year, month and day keeps the
	 * stored time of day, so choosing today can still fall before now. Unlike OnTimePick, a bad
	 * date is corrected rather than rejected.
	 */
	class OnDatePick implements DatePickerDialog.OnDateSetListener {
		int type;

		public OnDatePick(int type) {
			this.type = type;
		}
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar currentCalendar = Calendar.getInstance();
			if (type == 0) {
				startCalendar.set(year, monthOfYear, dayOfMonth);
				if (startCalendar.before(currentCalendar)) {
					ToastUtil.showToast("\u5f00\u59cb\u65f6\u95f4\u4e0d\u80fd\u5728\u5f53\u524d\u65f6\u95f4\u524d");
					// A past start is replaced by the current time.
					startCalendar = currentCalendar;
				}
				// If the start passes the end, the end moves to three days after the start, and
				// its label is updated here.
				if (startCalendar.after(endCalendar)) {
					endCalendar.setTime(startCalendar.getTime());
					endCalendar.add(Calendar.DAY_OF_MONTH, 3);
					endDateText.setText(dateFormat.format(endCalendar.getTime()));
				}
				startDateText.setText(dateFormat.format(startCalendar.getTime()));
			} else if (type == 1) {
				endCalendar.set(year, monthOfYear, dayOfMonth);
				if (endCalendar.before(currentCalendar)) {
					ToastUtil.showToast("\u7ed3\u675f\u65f6\u95f4\u4e0d\u80fd\u5728\u5f53\u524d\u65f6\u95f4\u524d");
					// A past end is replaced by the current time plus three days.
					endCalendar = currentCalendar;
					endCalendar.add(Calendar.DAY_OF_MONTH, 3);
				}
				// If the end lands before the start, the start takes the end's time, and the end
				// moves three days later. For example, an end chosen two days before the start
				// becomes the new start, and the end falls three days after that.
				if (endCalendar.before(startCalendar)) {
					startCalendar.setTime(endCalendar.getTime());
					endCalendar.add(Calendar.DAY_OF_MONTH, 3);
					startDateText.setText(dateFormat.format(startCalendar.getTime()));
				}
				endDateText.setText(dateFormat.format(endCalendar.getTime()));
			}
		}
	}
	/**
	 * Checks the fields in a fixed order and stops at the first failure with a message, returning
	 * null. On success, it returns the full set of request parameters, except UpImage, which
	 * sendTask adds.
	 */
	HashMap<String, String> checkSendTask() {
		final String title = titleText.getText().toString();
		if (TextUtils.isEmpty(title)) {
			titleText.requestFocus();
			ToastUtil.showToast("\u8bf7\u8f93\u5165\u4efb\u52a1\u6807\u9898");
			return null;
		}
		// Each checked box adds its index and a comma. For example, boxes 0, 4 and 7 give
		// "0,4,7,".
		StringBuffer taskTypeBufffer = new StringBuffer();
		for (int i = 0; i < taskTypeCheckBoxs.length; i++) {
			CheckBox checkBox = taskTypeCheckBoxs[i];
			if (checkBox.isChecked()) {
				taskTypeBufffer.append(i + ",");
			}
		}
		// Each single-digit entry takes two characters, so one to three boxes give a length of 2
		// to 6, and a fourth box gives 8.
		if (taskTypeBufffer.length() == 0 || taskTypeBufffer.length() > 6) {
			ToastUtil.showToast("\u4efb\u52a1\u7c7b\u522b\u53ea\u80fd\u9009\u62e91\u52303\u9879");
			return null;
		}
		final String wantNum = wantNumText.getText().toString();
		if (TextUtils.isEmpty(wantNum)) {
			wantNumText.requestFocus();
			ToastUtil.showToast("\u8bf7\u8f93\u5165\u9700\u6c42\u4eba\u6570");
			return null;
		} else if (wantNum.equals("0")) {
			wantNumText.requestFocus();
			wantNumText.setSelection(0, wantNum.length());
			ToastUtil.showToast("\u9700\u6c42\u4eba\u6570\u4e0d\u80fd\u4e3a0");
			return null;
		}
		// The gap must exceed 1,800,000 ms, which is 30 minutes. A gap of exactly 30 minutes is
		// rejected.
		if (endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis() <= 1000 * 60 * 30) {
			ToastUtil.showToast("\u7ed3\u675f\u65e5\u671f\u540c\u5f00\u59cb\u65e5\u671f\u95f4\u7684\u65f6\u95f4\u4e0d\u80fd\u5c11\u4e8e30\u5206\u949f");
			return null;
		}

		int demandNum = 0;
		try {
			demandNum = Integer.parseInt(wantNum);
		} catch (NumberFormatException e) {
			ToastUtil.showToast("\u8f93\u5165\u4eba\u6570\u4e0d\u7b26\u5408\u8981\u6c42");
			e.printStackTrace();
			return null;
		}

		String money = moneyText.getText().toString();
		String rMoney = rmoneyText.getText().toString();
		String reward = rewardText.getText().toString();
		// At least one nonzero deposit switches to balance checks, and gems are checked before
		// points. For example, a gem deposit of 5 with 4 people needs 20. Against a balance of 15,
		// the pay dialog opens. With no deposit, the reward text is required instead.
		if (!isMoneyNull(money) || !isMoneyNull(rMoney)) {
			try {
				// 验证填写金额是否符合规则
				if (!isMoneyNull(rMoney) && Integer.parseInt(rMoney) * demandNum > retUserMoney.realMoney) {
					showPayDialog(1, demandNum, Integer.parseInt(rMoney));
					return null;
				}
				if (!isMoneyNull(money) && Integer.parseInt(money) * demandNum > retUserMoney.money) {
					showPayDialog(0, demandNum, Integer.parseInt(money));
					return null;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ToastUtil.showToast("\u4fdd\u8bc1\u91d1\u91d1\u989d\u4e0d\u7b26\u5408\u8981\u6c42");
				return null;
			}
		} else if (TextUtils.isEmpty(reward)) {
			rewardText.requestFocus();
			ToastUtil.showToast("\u672a\u4ea4\u4ed8\u4fdd\u8bc1\u91d1\uff0c\u8bf7\u8f93\u5165\u5956\u52b1\u5185\u5bb9");
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Uid", ActivityCollector.GetlocalName(this, 1));
		map.put("Uname", ActivityCollector.GetlocalName(this, 2));
		map.put("Title", title);
		map.put("Type", typeItem + "");
		map.put("See", seeItem + "");
		// Drops the trailing comma, so "0,4,7," is sent as "0,4,7".
		map.put("TaskType", taskTypeBufffer.substring(0, taskTypeBufffer.length() - 1));

		map.put("SDate", uploadFormat.format(startCalendar.getTime()));
		map.put("EDate", uploadFormat.format(endCalendar.getTime()));
		// Empty deposits are sent as "0" so both amount parameters are always numeric strings.
		if (TextUtils.isEmpty(money)) {
			money = "0";
		}
		if (TextUtils.isEmpty(rMoney)) {
			rMoney = "0";
		}
		map.put("Money", money);
		map.put("Rmoney", rMoney);
		map.put("Wantnum", wantNum);
		// X carries latitude and Y carries longitude. Both stay 0 if no location was found.
		map.put("X", latitude + "");
		map.put("Y", longitude + "");

		if (addressName != null) {
			map.put("Adds", addressName);
		} else {
			map.put("Adds", "");
		}
		map.put("Memo", memoText.getText().toString());
		map.put("Rule", ruleText.getText().toString());
		map.put("Endrule", enruleText.getText().toString());
		map.put("Reward", reward);
		map.put("Punish", punishText.getText().toString());
		map.put("Draft", "0");
		map.put("C", isAnony + "");
		return map;
	}
	/**
	 * Treats empty text and the exact text "0" alike as no deposit.
	 */
	boolean isMoneyNull(String money) {
		if (TextUtils.isEmpty(money) || money.equals("0")) {
			return true;
		}
		return false;
	}

	// 通过Intent调用照相机拍照
	protected void getImageFromCamera() {
		// The camera writes its full-size image to a new file named from the current milliseconds.
		// This needs mounted external storage. Otherwise only a toast is shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 原图存储路径
			String out_file_path = FileUtils.SDPATH;
			// 创建原图存储目录
			File dir = new File(out_file_path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String fileName = String.valueOf(System.currentTimeMillis());
			ImagePath = out_file_path + "\u7167\u7247" + fileName;
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ImagePath)));
			getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(getImageByCamera, TAKE_PICTURE);
		} else {
			Toast.makeText(getApplicationContext(), "\u8bf7\u786e\u8ba4\u5df2\u7ecf\u63d2\u5165SD\u5361", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onEventMainThread(BaseEvent event) {
		// A successful payment reloads the balance. An album pick only redraws the grid, because
		// the shared list was already changed.
		if (event instanceof PaySuccessEvent) {
			loadRetUserMoney();
		} else if (event instanceof PickAlbumEvent) {
			gridAdapter.notifyDataSetChanged();
		}
		super.onEventMainThread(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// A photo is added only when fewer than nine are selected and the camera returned OK.
			// The bitmap is rotated by the angle read from the file, so it displays upright.
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(ImagePath);
				// 解决拍照旋转问题
				int degree = BitmapUtil.getRotateDegree(ImagePath);
				Bitmap bitmap = UploadPicture.convertToBitmap(ImagePath);
				if (degree != 0) {
					bitmap = BitmapUtil.RotateBitmap(bitmap, degree, ImagePath);
				}
				takePhoto.setBitmap(bitmap);
				Bimp.tempSelectBitmap.add(takePhoto);
				gridAdapter.notifyDataSetChanged();
			}
			break;
		case AddressActivityCode:
			if (resultCode == RESULT_OK) {
				// An empty name becomes null, and the label shows a fixed text. The coordinates
				// are still taken, and default to 0 if missing.
				addressName = data.getStringExtra("addressName");
				if (TextUtils.isEmpty(addressName)) {
					addressName = null;
					addressText.setText("\u4e0d\u663e\u793a\u4f4d\u7f6e");
				}
				latitude = data.getDoubleExtra("latitude", 0);
				longitude = data.getDoubleExtra("longitude", 0);
				if (addressName != null) {
					addressText.setText(addressName);
				}
			}
			break;
		case AlbumActivityCode:
			if (RESULT_OK == resultCode) {
				// After the album or preview screen, the shared limit counter is synced to the
				// current list size.
				Bimp.max = Bimp.tempSelectBitmap.size();
				gridAdapter.notifyDataSetChanged();
			}
			break;
		case PrewActivityCode:
			if (resultCode == RESULT_OK) {
				Bimp.max = Bimp.tempSelectBitmap.size();
				gridAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes every non-null activity held in the shared PublicWay list before this one goes
		// back.
		for (int i = 0; i < PublicWay.activityList.size(); i++) {
			if (null != PublicWay.activityList.get(i)) {
				PublicWay.activityList.get(i).finish();
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Replaces the shared image list with a new empty one and resets the counter, so the next
		// form starts with no images. The posted event lets album screens close.
		Bimp.tempSelectBitmap = new ArrayList<ImageItem>();
		Bimp.max = 0;
		EventBus.getDefault().post(new FinishAlbumEvent());
		super.onDestroy();
	}

	BDLocationListener locListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The first non-null fix stores the coordinates, starts reverse geocoding, and then
			// stops the client and drops it. After that, onResume and onPause skip it.
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				reverseGeoCode(new LatLng(latitude, longitude));
				loClient.stop();
				loClient = null;
			}
		}
	};
	@Override
	protected void onResume() {
		if (loClient != null) {
			loClient.start();
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		if (loClient != null) {
			loClient.stop();
		}
		super.onPause();
	}
	/**
	 * Keeps at most one deposit nonzero. Typing a nonzero value in one field sets the other to
	 * "0". That change fires the other watcher, but the "0" guard stops it from going any further.
	 */
	class MoneyTextWatch implements TextWatcher {
		int type;

		public MoneyTextWatch(int type) {
			this.type = type;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() != 0) {
				if (type == 0 && !s.toString().equals("0")) {
					rmoneyText.setText("0");
				} else if (type == 1 && !s.toString().equals("0")) {
					moneyText.setText("0");
				}
			}
		}
	}
	/**
	 * Turns the coordinates into nearby points of interest. The coder is destroyed as soon as its
	 * result arrives. On success, the point list is saved for the address screen, and the first
	 * point's name becomes the address.
	 */
	private void reverseGeoCode(LatLng latLng) {
		// 新建地理编码对象
		final GeoCoder geoCoder = GeoCoder.newInstance();
		// 查询结果监听者
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			// 反地理编码查询结果回调函数
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				geoCoder.destroy();
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					// 没有检测到结果
					AppLog.e("\u6ca1\u6709\u68c0\u6d4b\u7ed3\u679c");
				} else {
					// 取第一个兴趣点作为地址
					poiInfos = result.getPoiList();
					if (poiInfos != null && poiInfos.size() > 0) {
						PoiInfo info = poiInfos.get(0);
						addressName = info.name;
						addressText.setText(addressName);
					}
				}
			}
			// 地理编码查询结果回调函数
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		};
		// 设置地理编码查询监听者
		geoCoder.setOnGetGeoCodeResultListener(listener);
		ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
		// 设置反地理编码位置坐标
		reverseGeoCodeOption.location(latLng);
		// 发起反地理编码请求(经纬度->地址信息)
		geoCoder.reverseGeoCode(reverseGeoCodeOption);
	}
}
