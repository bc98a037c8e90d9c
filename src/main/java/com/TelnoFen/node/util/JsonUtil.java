/*
 * Turns org.json arrays and objects from server responses into the app's bean types, one static
 * parser per bean, with no state shared between calls. Missing keys read through optString/optInt
 * become "" or 0, but keys read with getString/getInt are required and throw when absent. Several
 * parsers compare an id string with ActivityCollector.GetlocalName(AppData.getContext(), 1): a
 * match is stored as 0, and anything else is parsed as an integer. The moment and task feed
 * parsers return null for null or empty input, and stop at the first element that fails, showing a
 * toast and returning the items parsed before it. The other parsers let exceptions reach the
 * caller.
 */
package com.TelnoFen.node.util;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.bean.AcceptBean;
import com.TelnoFen.node.bean.ComUser;
import com.TelnoFen.node.bean.CompanyBean;
import com.TelnoFen.node.bean.Friend;
import com.TelnoFen.node.bean.GiftBean;
import com.TelnoFen.node.bean.GiftInfo;
import com.TelnoFen.node.bean.LikePeople;
import com.TelnoFen.node.bean.MRecordBean;
import com.TelnoFen.node.bean.MessageBean;
import com.TelnoFen.node.bean.Moments;
import com.TelnoFen.node.bean.RetGrade;
import com.TelnoFen.node.bean.RetTimer;
import com.TelnoFen.node.bean.RetUser;
import com.TelnoFen.node.bean.RetVip;
import com.TelnoFen.node.bean.SeekEntity;
import com.TelnoFen.node.bean.Task;
import com.TelnoFen.node.bean.TaskInfo;
import com.TelnoFen.node.bean.TaskTitle;
import com.TelnoFen.node.bean.UserBean;
import com.TelnoFen.node.log.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods, and each call builds fresh beans and a fresh list, so the parsers can
 * be called in any order and from separate callers.
 */
public class JsonUtil
{

	/**
	 * 解析计时数据
	 */
	public static List<RetTimer> parseRetTimer(JSONArray jsonArray)
	{
		// Builds one RetTimer per element in array order. EndT fills eDate and ETime fills eTime.
		// A null array or a non-object element throws a NullPointerException out of the method, so
		// no partial list is returned.
		List<RetTimer> retTimers = new ArrayList<>();
		for(int i = 0; i < jsonArray.length(); i++)
		{
			RetTimer retTimer = new RetTimer();
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			retTimer.date = jsonObject.optString("Date");
			retTimer.eTime = jsonObject.optInt("ETime");
			retTimer.pid = jsonObject.optString("Pid");
			retTimer.eDate = jsonObject.optString("EndT");
			retTimer.title = jsonObject.optString("Title");
			retTimers.add(retTimer);
		}
		return retTimers;
	}

	/**
	 * 解析动态
	 */
	public static List<Moments> parseDynamicResponse(JSONArray response, int uid)
	{
		// Null or empty input returns null, not an empty list, so callers must check for null. A
		// non-empty array always yields a list, which may be shorter than the input.
		if(response != null && response.length() > 0)
		{
			List<Moments> momentList = new ArrayList<>();
			int len = response.length();
			JSONObject data = null;
			for(int i = 0; i < len; i++)
			{
				// Each element is parsed inside one try. Any exception ends the whole parse:
				// getString on a missing Pid or Text throws, and a missing image, info or seek
				// array makes optJSONArray return null, which then fails on length(). The moments
				// completed before the failing element are returned and later elements are never
				// read.
				try
				{
					data = response.optJSONObject(i);
					Moments moment = new Moments();
					moment.id = data.optInt("Id");
					moment.see = data.optInt("See");
					moment.address = data.optString("Adds");
					moment.avatar = data.optString("UheadImage");
					moment.isShowAdds = data.optBoolean("Class");
					moment.likeCount = data.optInt("Count");
					moment.commentCount = data.optInt("Count1");
					moment.createData = data.optString("Date");
					moment.mapX = data.optString("MapX");
					moment.mapY = data.optString("MapY");
					moment.recName = data.optString("Name");
					moment.sid = data.optString("SId");
					moment.isAnony = data.optInt("C");
					// The author id is compared as a string before any parsing. A match with the
					// local-name value stores recid 0; otherwise the string is parsed as an
					// integer.
					String UId = data.optString("UId");
					if(ActivityCollector.GetlocalName(AppData.getContext(), 1).equals(UId))
					{
						moment.recid = 0;
					}
					else
					{
						try
						{
							moment.recid = Integer.parseInt(UId);
						}
						catch(NumberFormatException e)
						{
							// A non-numeric author id is only logged. recid keeps whatever value
							// the new Moments already had, and the moment is still added.
							e.printStackTrace();
							AppLog.e("uid:" + UId + ",current:" + ActivityCollector.GetlocalName(AppData.getContext(), 1));
						}
					}
					moment.content = data.optString("Text");
					moment.pid = data.getString("Pid");
					JSONArray urlArray = data.optJSONArray("image");
					int length = urlArray.length();
					ArrayList<String> urlList = new ArrayList<>(length);
					String url;
					for(int j = 0; j < length; j++)
					{
						// Each image entry must be an object, and its Path string becomes one URL.
						// An entry without Path adds "" to the list.
						url = urlArray.optJSONObject(j).optString("Path");
						urlList.add(url);
					}
					// imageUrls is assigned only for a non-empty array, so with no images the
					// field keeps its initial value from Moments. likeList and seekList below
					// follow the same rule.
					if(urlList != null && length > 0)
					{
						moment.imageUrls = urlList;
					}

					JSONArray likeArray = data.optJSONArray("info");
					int likeCount = likeArray.length();
					ArrayList<LikePeople> likeList = new ArrayList<>(likeCount);
					LikePeople likePeople;
					JSONObject likeObj;
					// isLiked starts false and becomes true if any like entry's AppId matches the
					// local-name value. That entry's name is replaced with "我" and its id stays 0.
					moment.isLiked = false;
					for(int j = 0; j < likeCount; j++)
					{
						likeObj = likeArray.optJSONObject(j);
						String appId = likeObj.optString("AppId");
						String name = likeObj.optString("AppName");
						int id = 0;
						if(ActivityCollector.GetlocalName(AppData.getContext(), 1).equals(appId))
						{
							moment.isLiked = true;
							name = "我";
						}
						else
						{
							try
							{
								id = Integer.valueOf(appId);
							}
							catch(NumberFormatException e)
							{
								// A non-numeric AppId falls back to the uid argument. For example,
								// with uid 7 and AppId "abc" the LikePeople gets id 7; through the
								// one-argument overload it gets 0.
								e.printStackTrace();
								id = uid;
							}
						}
						likePeople = new LikePeople(id, name);
						likeList.add(likePeople);
					}
					if(likeList != null && likeCount > 0)
					{
						moment.likeList = likeList;
					}

					JSONArray seekArray = data.optJSONArray("seek");
					int seekCount = seekArray.length();
					ArrayList<SeekEntity> seekList = new ArrayList<>(seekCount);
					JSONObject seekObj;
					for(int j = 0; j < seekCount; j++)
					{
						SeekEntity seekEntity;
						seekObj = seekArray.optJSONObject(j);
						String UID = seekObj.optString("UId");
						int id = seekObj.optInt("Id");
						String name = seekObj.optString("Name");
						int fid = seekObj.optInt("FUId");
						String fName = seekObj.optString("FName");
						// Text is read with getString, so a comment without it throws
						// JSONException and ends the parse. The other comment fields default to ""
						// or 0.
						String content = seekObj.getString("Text");
						// The commenter id stays 0 when UId matches the local-name value.
						// Otherwise it is parsed, falling back to uid if non-numeric, while FUId
						// is taken as-is from optInt.
						int Uid = 0;
						if(!UID.equals(ActivityCollector.GetlocalName(AppData.getContext(), 1)))
						{
							try
							{
								Uid = Integer.valueOf(UID);
							}
							catch(NumberFormatException e)
							{
								e.printStackTrace();
								Uid = uid;
							}
						}
						seekEntity = new SeekEntity(Uid, name, fid, fName, content);
						// The comment's own Id is set after construction because the SeekEntity
						// constructor takes no id.
						seekEntity.id = id;
						seekList.add(seekEntity);
					}
					if(seekList != null && seekCount > 0)
					{
						moment.seekList = seekList;
					}
					// A moment is added only after all of its nested arrays have been read, so a
					// failure never leaves a half-filled moment in the list.
					momentList.add(moment);
				}
				catch(Exception e)
				{
					ToastUtil.showToast("解析错误");
					return momentList;
				}
			}
			return momentList;
		}
		return null;
	}

	public static List<Moments> parseDynamicResponse(JSONArray response)
	{
		// Passes uid 0, so non-numeric like and comment ids in the moments become 0.
		return parseDynamicResponse(response, 0);
	}

	public static List<Task> parseTaskResponse(JSONArray response)
	{
		// Passes uid 0, so non-numeric like and comment ids in the tasks become 0.
		return parseTaskResponse(response, 0);
	}

	/**
	 * 解析任务
	 */
	public static List<Task> parseTaskResponse(JSONArray response, int uid)
	{
		// Follows the same flow as parseDynamicResponse but reads task keys. ID, Adate, X, Y,
		// Uname, Uid and Memo replace the moment keys, and several task fields are required.
		if(response != null && response.length() > 0)
		{
			List<Task> taskList = new ArrayList<>();
			int len = response.length();
			JSONObject data = null;
			Task task = null;
			for(int i = 0; i < len; i++)
			{
				try
				{
					data = response.optJSONObject(i);
					task = new Task();
					task.id = data.optInt("ID");
					task.address = data.optString("Adds");
					task.avatar = data.optString("UheadImage");
					task.see = data.optInt("See");
					task.likeCount = data.optInt("Count");
					task.commentCount = data.optInt("Count1");
					task.createData = data.optString("Adate");
					task.mapX = data.optString("X");
					task.mapY = data.optString("Y");
					task.recName = data.optString("Uname");
					task.sid = data.optString("SId");
					task.isAnony = data.optInt("C");
					String UId = data.optString("Uid");
					if(ActivityCollector.GetlocalName(AppData.getContext(), 1).equals(UId))
					{
						task.recid = 0;
					}
					else
					{
						// A non-numeric Uid is not caught here. The NumberFormatException reaches
						// the outer catch, which shows the toast and returns the tasks gathered
						// before this one.
						task.recid = Integer.parseInt(UId);
					}
					task.content = data.optString("Memo");
					// Title, Tasktype, Money, Rmoney, SDate and Edate are required: getString
					// throws when any of them is missing, which discards this task and every later
					// one.
					task.title = data.getString("Title");
					task.taskType = data.getString("Tasktype");
					task.money = data.getString("Money");
					task.rMoney = data.getString("Rmoney");
					task.sDate = data.getString("SDate");
					task.eDate = data.getString("Edate");
					JSONArray urlArray = data.optJSONArray("image");
					int length = urlArray.length();
					ArrayList<String> urlList = new ArrayList<>(length);
					String url;
					for(int j = 0; j < length; j++)
					{
						url = urlArray.optJSONObject(j).optString("Path");
						urlList.add(url);
					}
					if(urlList != null && length > 0)
					{
						task.imageUrls = urlList;
					}

					JSONArray likeArray = data.optJSONArray("info");
					int likeCount = likeArray.length();
					ArrayList<LikePeople> likeList = new ArrayList<>(likeCount);
					LikePeople likePeople;
					JSONObject likeObj;
					task.isLiked = false;
					for(int j = 0; j < likeCount; j++)
					{
						likeObj = likeArray.optJSONObject(j);
						String appId = likeObj.optString("AppId");
						String name = likeObj.optString("AppName");
						int id = 0;
						if(ActivityCollector.GetlocalName(AppData.getContext(), 1).equals(appId))
						{
							task.isLiked = true;
							name = "我";
						}
						else
						{
							try
							{
								id = Integer.valueOf(appId);
							}
							catch(NumberFormatException e)
							{
								e.printStackTrace();
								// As in the moment parser, a non-numeric AppId takes the uid
								// argument instead of failing.
								id = uid;
							}
						}
						likePeople = new LikePeople(id, name);
						likeList.add(likePeople);
					}
					if(likeList != null && likeCount > 0)
					{
						task.likeList = likeList;
					}

					JSONArray seekArray = data.optJSONArray("seek");
					int seekCount = seekArray.length();
					ArrayList<SeekEntity> seekList = new ArrayList<>(seekCount);
					JSONObject seekObj;
					for(int j = 0; j < seekCount; j++)
					{
						SeekEntity seekEntity;
						seekObj = seekArray.optJSONObject(j);
						String UID = seekObj.optString("UId");
						int id = seekObj.optInt("Id");
						String name = seekObj.optString("Name");
						int fid = seekObj.optInt("FUId");
						String fName = seekObj.optString("FName");
						String content = seekObj.getString("Text");
						int Uid = 0;
						if(!UID.equals(ActivityCollector.GetlocalName(AppData.getContext(), 1)))
						{
							try
							{
								Uid = Integer.valueOf(UID);
							}
							catch(NumberFormatException e)
							{
								e.printStackTrace();
								Uid = uid;
							}
						}
						seekEntity = new SeekEntity(Uid, name, fid, fName, content);
						seekEntity.id = id;
						seekList.add(seekEntity);
					}
					if(seekList != null && seekCount > 0)
					{
						task.seekList = seekList;
					}
					taskList.add(task);
				}
				catch(Exception e)
				{
					ToastUtil.showToast("解析错误");
					return taskList;
				}
			}
			return taskList;
		}
		return null;
	}

	/**
	 * Returns null for null or empty input, like the two feed parsers. It is stricter, though:
	 * many fields use getInt/getString, and like and comment ids are parsed without a fallback, so
	 * a missing field or a non-numeric id ends parsing.
	 */
	public static List<TaskInfo> parseTaskInfoResponse(JSONArray response)
	{
		if(response != null && response.length() > 0)
		{
			List<TaskInfo> taskList = new ArrayList<>();
			int len = response.length();
			JSONObject data = null;
			TaskInfo task = null;
			for(int i = 0; i < len; i++)
			{
				try
				{
					data = response.optJSONObject(i);
					task = new TaskInfo();
					task.id = data.optInt("ID");
					task.see = data.optInt("See");
					task.address = data.optString("Adds");
					task.avatar = data.optString("UheadImage");
					task.likeCount = data.optInt("Count");
					task.commentCount = data.optInt("Count1");
					task.isAnony = data.optInt("C");
					task.createData = data.optString("Adate");
					task.mapX = data.optString("X");
					task.mapY = data.optString("Y");
					task.recName = data.optString("Uname");
					String UId = data.optString("Uid");
					if(ActivityCollector.GetlocalName(AppData.getContext(), 1).equals(UId))
					{
						task.recid = 0;
					}
					else
					{
						task.recid = Integer.parseInt(UId);
					}
					task.content = data.optString("Memo");
					task.title = data.getString("Title");
					task.taskType = data.getString("Tasktype");
					task.money = data.getString("Money");
					task.rMoney = data.getString("Rmoney");
					task.sDate = data.getString("SDate");
					// Applynum through FeekID are required: getInt and getString throw when a key
					// is missing, and getInt also throws when the value is not numeric.
					task.applyNum = data.getInt("Applynum");
					task.draft = data.getInt("Draft");
					task.eDate = data.getString("EDate");
					task.endrule = data.getString("Endrule");
					task.giveupNum = data.getInt("Giveupnum");
					task.overNum = data.getInt("Overnum");
					task.punish = data.getString("Punish");
					task.reward = data.getString("Reward");
					task.rule = data.getString("Rule");
					task.type = data.getInt("Type");
					task.wantNum = data.getInt("Wantnum");
					task.system = data.getInt("System");
					task.feekId = data.getString("FeekID");

					JSONArray urlArray = data.optJSONArray("image");
					int length = urlArray.length();
					ArrayList<String> urlList = new ArrayList<>(length);
					String url;
					for(int j = 0; j < length; j++)
					{
						url = urlArray.optJSONObject(j).optString("Path");
						urlList.add(url);
					}
					if(urlList != null && length > 0)
					{
						task.imageUrls = urlList;
					}

					JSONArray likeArray = data.optJSONArray("info");
					int likeCount = likeArray.length();
					ArrayList<LikePeople> likeList = new ArrayList<>(likeCount);
					LikePeople likePeople;
					JSONObject likeObj;
					task.isLiked = false;
					for(int j = 0; j < likeCount; j++)
					{
						likeObj = likeArray.optJSONObject(j);
						String appId = likeObj.optString("AppId");
						String name = likeObj.optString("AppName");
						int uid = 0;
						// Every like id is written to the error log before it is compared.
						AppLog.e(appId);
						if(ActivityCollector.GetlocalName(AppData.getContext(), 1).equals(appId))
						{
							task.isLiked = true;
							name = "我";
						}
						else
						{
							// Integer.valueOf throws on a non-numeric AppId. The outer catch then
							// returns the tasks parsed before this one.
							uid = Integer.valueOf(appId);
						}
						likePeople = new LikePeople(uid, name);
						likeList.add(likePeople);
					}
					if(likeList != null && likeCount > 0)
					{
						task.likeList = likeList;
					}

					JSONArray seekArray = data.optJSONArray("seek");
					int seekCount = seekArray.length();
					ArrayList<SeekEntity> seekList = new ArrayList<>(seekCount);
					JSONObject seekObj;
					for(int j = 0; j < seekCount; j++)
					{
						SeekEntity seekEntity;
						seekObj = seekArray.optJSONObject(j);
						String UID = seekObj.optString("UId");
						int id = seekObj.optInt("Id");
						String name = seekObj.optString("Name");
						int fid = seekObj.optInt("FUId");
						String fName = seekObj.optString("FName");
						String content = seekObj.getString("Text");
						int Uid = 0;
						if(!UID.equals(ActivityCollector.GetlocalName(AppData.getContext(), 1)))
						{
							// There is no fallback here either, so a non-numeric commenter id also
							// ends the parse.
							Uid = Integer.valueOf(UID);
						}
						seekEntity = new SeekEntity(Uid, name, fid, fName, content);
						seekEntity.id = id;
						seekList.add(seekEntity);
					}
					if(seekList != null && seekCount > 0)
					{
						task.seekList = seekList;
					}
					// A task is added only after its images, likes and comments have all been
					// read.
					taskList.add(task);
				}
				catch(Exception e)
				{
					ToastUtil.showToast("解析错误");
					return taskList;
				}
			}
			return taskList;
		}
		return null;
	}

	/**
	 * 解析朋友, 粉丝, 关注
	 */
	public static List<Friend> parseFriendResponse(JSONArray array)
	{
		// Never returns null: an empty array gives an empty list, and a null array throws.
		List<Friend> friends = new ArrayList<>();
		for(int i = 0; i < array.length(); i++)
		{
			Friend friend = new Friend();
			JSONObject jsonObject = array.optJSONObject(i);
			friend.setName(jsonObject.optString("N"));
			friend.fId = jsonObject.optInt("F");
			friend.avatar = jsonObject.optString("Img");
			friend.description = jsonObject.optString("M");
			friend.isAttention = jsonObject.optInt("A");
			friend.type = jsonObject.optString("T");
			friend.id = jsonObject.optInt("Id");
			// The sort letter is the uppercased first character of getSelling(name). For example,
			// if it returns "zhang", the letter is "Z"; an empty name sorts under "#".
			String selling = CharacterParser.getInstance().getSelling(friend.getName());
			String sortString = selling.isEmpty() ? "#" : selling.substring(0, 1).toUpperCase();
			// The [A-Z] match sends anything else, such as a digit or a symbol, to "#". For
			// example, a selling of "3d" gives "3" and lands under "#".
			if(sortString.matches("[A-Z]"))
			{
				friend.setSortLetters(sortString.toUpperCase());
			}
			else
			{
				//非ABCD的排序
				friend.setSortLetters("#");
			}
			friends.add(friend);
		}
		return friends;
	}

	/**
	 * 解析用户表
	 */
	public static final List<UserBean> parseUserResponse(JSONArray array)
	{
		List<UserBean> userBeans = new ArrayList<>();
		for(int i = 0; i < array.length(); i++)
		{
			UserBean userBean = new UserBean();
			JSONObject jsonObject = array.optJSONObject(i);
			userBean.sex = jsonObject.optInt("A");
			String uid = jsonObject.optString("F");
			// The F key holds the user id. A match with the local-name value becomes 0, and any
			// other value goes through Integer.parseInt with no catch. So one non-numeric id
			// throws out of the method and no list is returned.
			if(uid.equals(ActivityCollector.GetlocalName(AppData.getContext(), 1)))
			{
				userBean.uId = 0;
			}
			else
			{
				userBean.uId = Integer.parseInt(uid);
			}

			userBean.avatar = jsonObject.optString("Img");
			userBean.name = jsonObject.optString("N");
			userBean.description = jsonObject.optString("M");
			userBean.date = jsonObject.optString("T");
			userBeans.add(userBean);
		}
		return userBeans;
	}

	/**
	 * 解析全部礼物
	 */
	public static final List<GiftBean> parseGiftReponse(JSONArray array)
	{
		// Key case differs between fields: money and img are lowercase while the rest are
		// capitalised, and Rmoney fills rMoney. Because of optInt/optString, a key with the wrong
		// case quietly yields 0 or "".
		List<GiftBean> giftBeans = new ArrayList<>();
		for(int i = 0; i < array.length(); i++)
		{
			JSONObject jsonObject = array.optJSONObject(i);
			GiftBean giftBean = new GiftBean();
			giftBean.id = jsonObject.optInt("Id");
			giftBean.fType = jsonObject.optInt("FType");
			giftBean.jMemo = jsonObject.optString("JMemo");
			giftBean.num = jsonObject.optInt("Num");
			giftBean.rMoney = jsonObject.optInt("Rmoney");
			giftBean.money = jsonObject.optInt("money");
			giftBean.title = jsonObject.optString("Title");
			giftBean.type = jsonObject.optInt("Type");
			giftBean.img = jsonObject.optString("img");
			giftBeans.add(giftBean);
		}
		return giftBeans;
	}

	/**
	 * 解析任务关键字
	 */
	public static final List<TaskTitle> parseTaskTile(JSONArray array)
	{
		// Reads the short keys I, T and Ct into id, title and taskType, with missing values
		// becoming 0 or "".
		List<TaskTitle> taskTitles = new ArrayList<>();
		for(int i = 0; i < array.length(); i++)
		{
			JSONObject jsonObject = array.optJSONObject(i);
			TaskTitle taskTitle = new TaskTitle();
			taskTitle.id = jsonObject.optInt("I");
			taskTitle.title = jsonObject.optString("T");
			taskTitle.taskType = jsonObject.optInt("Ct");
			taskTitles.add(taskTitle);
		}
		return taskTitles;
	}

	/**
	 * 解析礼物
	 */
	public static GiftInfo parseGiftInfoReponse(JSONObject jsonObject)
	{
		// Reads the same nine keys as parseGiftReponse, plus Memo, EMemo, Date, UMoney and
		// URealMoney, from a single object rather than an array.
		GiftInfo giftBean = new GiftInfo();
		giftBean.id = jsonObject.optInt("Id");
		giftBean.fType = jsonObject.optInt("FType");
		giftBean.jMemo = jsonObject.optString("JMemo");
		giftBean.num = jsonObject.optInt("Num");
		giftBean.rMoney = jsonObject.optInt("Rmoney");
		giftBean.money = jsonObject.optInt("money");
		giftBean.title = jsonObject.optString("Title");
		giftBean.type = jsonObject.optInt("Type");
		giftBean.img = jsonObject.optString("img");
		giftBean.memo = jsonObject.optString("Memo");
		giftBean.eMemo = jsonObject.optString("EMemo");
		giftBean.date = jsonObject.optString("Date");
		giftBean.uMoney = jsonObject.optInt("UMoney");
		giftBean.uRealMoney = jsonObject.optInt("URealMoney");
		return giftBean;
	}

	/**
	 * 解析关系表
	 */
	public static List<AcceptBean> parseAcceptResponse(JSONArray array)
	{
		List<AcceptBean> acceptBeans = new ArrayList<>();
		for(int i = 0; i < array.length(); i++)
		{
			JSONObject jsonObject = array.optJSONObject(i);
			AcceptBean acceptBean = new AcceptBean();
			acceptBean.acType = jsonObject.optInt("AcType");
			String appId = jsonObject.optString("AppId");
			// An AppId matching the local-name value is stored as 0. Any other non-numeric AppId
			// throws NumberFormatException to the caller, losing the whole list.
			if(appId.equals(ActivityCollector.GetlocalName(AppData.getContext(), 1)))
			{
				acceptBean.appId = 0;
			}
			else
			{
				acceptBean.appId = Integer.parseInt(appId);
			}

			acceptBean.isAnony = jsonObject.optInt("C");
			acceptBean.id = jsonObject.optInt("Id");
			acceptBean.appName = jsonObject.optString("AppName");
			acceptBean.date = jsonObject.optString("Date");
			acceptBean.headImg = jsonObject.optString("HeadImg");
			acceptBean.state = jsonObject.optInt("State");
			// The short key E supplies notifyTime, just as C supplies isAnony.
			acceptBean.notifyTime = jsonObject.optInt("E");
			acceptBeans.add(acceptBean);
		}
		return acceptBeans;
	}

	/**
	 * 解析同事
	 */
	public static List<ComUser> parseComUserResponse(JSONArray array)
	{
		List<ComUser> comUsers = new ArrayList<>();
		for(int i = 0; i < array.length(); i++)
		{
			JSONObject jsonObject = array.optJSONObject(i);
			ComUser comUser = new ComUser();
			comUser.grade = jsonObject.optInt("Grade");
			comUser.headImg = jsonObject.optString("HeadImg");
			comUser.realName = jsonObject.optString("RealName");
			String id = jsonObject.optString("Id");
			// The Id key follows the same rule: the local-name value becomes 0, and a non-numeric
			// value throws out of the method.
			if(id.equals(ActivityCollector.GetlocalName(AppData.getContext(), 1)))
			{
				comUser.id = 0;
			}
			else
			{
				comUser.id = Integer.parseInt(id);
			}

			comUser.position = jsonObject.optString("Position");
			comUser.sex = jsonObject.optInt("Sex");
			comUser.signature = jsonObject.optString("Signature");
			comUsers.add(comUser);
		}
		return comUsers;
	}

	/**
	 * 解析帐目明细
	 */
	public static List<MRecordBean> parseMRecordResponse(JSONArray array)
	{
		// Copies fields one to one, with MT filling mt and TId filling tid. Missing numbers become
		// 0 and missing strings "".
		List<MRecordBean> mRecordBeanList = new ArrayList<>();
		for(int i = 0; i < array.length(); i++)
		{
			JSONObject jsonObject = array.optJSONObject(i);
			MRecordBean mRecordBean = new MRecordBean();
			mRecordBean.add = jsonObject.optString("Add");
			mRecordBean.date = jsonObject.optString("Date");
			mRecordBean.id = jsonObject.optInt("Id");
			mRecordBean.img = jsonObject.optString("Img");
			mRecordBean.mt = jsonObject.optString("MT");
			mRecordBean.memo = jsonObject.optString("Memo");
			mRecordBean.money = jsonObject.optInt("Money");
			mRecordBean.num = jsonObject.optInt("Num");
			mRecordBean.state = jsonObject.optInt("State");
			mRecordBean.tid = jsonObject.optInt("TId");
			mRecordBean.title = jsonObject.optString("Title");
			mRecordBean.sysType = jsonObject.optInt("SysType");
			mRecordBean.oneCode = jsonObject.optString("OneCode");
			mRecordBean.type = jsonObject.optInt("Type");
			mRecordBeanList.add(mRecordBean);
		}
		return mRecordBeanList;
	}

	/**
	 * 解析消息
	 */
	public static List<MessageBean> parseMessageResponse(JSONArray array)
	{
		// Copies seven message fields and keeps Read as the raw int from the server.
		List<MessageBean> messageBeans = new ArrayList<>();
		for(int i = 0; i < array.length(); i++)
		{
			JSONObject jsonObject = array.optJSONObject(i);
			MessageBean messageBean = new MessageBean();
			messageBean.id = jsonObject.optInt("Id");
			messageBean.date = jsonObject.optString("Date");
			messageBean.fid = jsonObject.optInt("Fid");
			messageBean.read = jsonObject.optInt("Read");
			messageBean.title = jsonObject.optString("Title");
			messageBean.urlID = jsonObject.optString("UrlID");
			messageBean.urlType = jsonObject.optInt("UrlType");
			messageBeans.add(messageBean);
		}
		return messageBeans;
	}

	/**
	 * 解析获取用户资料信息
	 */
	public static RetGrade parseRetGrade(JSONObject jsonObject)
	{
		// Most values come with a companion flag read from the matching ...Flag key. EmailFlag is
		// read without a paired email value, and CarCodeFlag fills the field carCodeFalg.
		RetGrade retGrade = new RetGrade();
		retGrade.Ads = jsonObject.optString("Ads");
		retGrade.emailFlag = jsonObject.optInt("EmailFlag");
		retGrade.mt = jsonObject.optString("Mt");
		retGrade.mtFlag = jsonObject.optInt("MtFlag");
		retGrade.manCode = jsonObject.optString("ManCode");
		retGrade.manCodeFlag = jsonObject.optInt("ManCodeFlag");
		retGrade.carCode = jsonObject.optString("CarCode");
		retGrade.carCodeFalg = jsonObject.optInt("CarCodeFlag");
		retGrade.house = jsonObject.optString("House");
		retGrade.houseFlag = jsonObject.optInt("HouseFlag");
		retGrade.company = jsonObject.optString("Company");
		retGrade.companyFlag = jsonObject.optInt("CompanyFlag");
		return retGrade;
	}

	public static CompanyBean parseCompany(JSONObject jsonObject)
	{
		// ARLname fills arlName and Aname fills aName. Grade and ComAdmin default to 0 when
		// absent.
		CompanyBean companyBean = new CompanyBean();
		companyBean.company = jsonObject.optString("Company");
		companyBean.position = jsonObject.optString("Position");
		companyBean.grade = jsonObject.optInt("Grade");
		companyBean.comAdmin = jsonObject.optInt("ComAdmin");
		companyBean.arlName = jsonObject.optString("ARLname");
		companyBean.aName = jsonObject.optString("Aname");
		companyBean.aMt = jsonObject.optString("AMt");
		return companyBean;
	}

	public static RetVip parseRetVip(JSONObject jsonObject)
	{
		// The key headImg is read in lowercase, unlike the capitalised keys around it.
		RetVip retVip = new RetVip();
		retVip.bDate = jsonObject.optString("BDate");
		retVip.eDate = jsonObject.optString("EDate");
		retVip.headImg = jsonObject.optString("headImg");
		retVip.sex = jsonObject.optInt("Sex");
		retVip.name = jsonObject.optString("Name");
		return retVip;
	}

	public static RetUser parseRetUser(JSONObject jsonObject)
	{
		// Maps single-letter keys: S to description, P to province, C to city, D to area and A to
		// address. W and Q fill the two contact fields named after them.
		RetUser retUser = new RetUser();
		retUser.description = jsonObject.optString("S");
		retUser.wechat = jsonObject.optString("W");
		retUser.qq = jsonObject.optString("Q");
		retUser.province = jsonObject.optString("P");
		retUser.city = jsonObject.optString("C");
		retUser.area = jsonObject.optString("D");
		retUser.address = jsonObject.optString("A");
		return retUser;
	}
}
