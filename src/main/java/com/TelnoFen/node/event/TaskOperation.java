/*
 * Reacts to clicks on task list items: it opens a task's detail, author profile, map position or
 * share window, and it sends like toggles and comment deletions through the hosting activity's
 * network calls. When a request succeeds, the helper methods find the task with the matching id in
 * the adapter's list. They then patch its comment or like list and counts, and refresh the
 * adapter. Comment entry is handed to the UICallBack with the task id and an optional comment.
 * getSeeText is a static helper that turns a task's visibility code into a label.
 */
package com.TelnoFen.node.event;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.bean.LikePeople;
import com.TelnoFen.node.bean.SeekEntity;
import com.TelnoFen.node.bean.Task;
import com.TelnoFen.node.ui.activity.BaseActivity;
import com.TelnoFen.node.ui.activity.MapViewActivity;
import com.TelnoFen.node.ui.activity.TaskInfoActivity;
import com.TelnoFen.node.ui.activity.UserInfoJActivity;
import com.TelnoFen.node.ui.adapter.ListItemAdapter;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.PromptUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.TelnoFen.node.util.UmengShare;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TaskOperation implements ClickEventListener<Task> {

    private static final String TAG = "TaskOperation";
    private BaseActivity mContext;
    private ListItemAdapter<Task> adapter;
    private UICallBack uiCallBack;
    /**
     * Visibility labels indexed by Task.see: 0 is only oneself, 1 friends, 2 company, 3 everyone.
     */
    public static String[] TaskStrings = {"仅自己可见", "好友可见", "公司可见", "所有人可见"};

    /**
     * The activity supplies both the progress dialog and the network requests, and the adapter's
     * data list is what the add and remove helpers patch. uiCallBack may be null, in which case
     * comment clicks do nothing.
     */
    public TaskOperation(BaseActivity mContext, ListItemAdapter<Task> adapter, UICallBack uiCallBack) {
        this.mContext = mContext;
        this.adapter = adapter;
        this.uiCallBack = uiCallBack;
    }

    @Override
    public void onLikeClick(View v, Task obj) {
        // Likes always go out with type 0. Whether the click adds or removes the like is decided
        // in the response handler from task.isLiked.
        inputPraise(obj.id, 0, obj);
    }

    @Override
    public void onCommentClick(View v, Task obj) {
        if (uiCallBack != null)
            uiCallBack.callBack(v, obj.id, null);
    }

    @Override
    public void onShareClick(View v, Task obj) {
        // Casts the clicked view's context, so the view must sit inside a BaseActivity. The shared
        // link carries the task's sid rather than its id.
        BaseActivity context = (BaseActivity) v.getContext();
        UmengShare umengShare = UmengShare.getInstance(context);
        umengShare.openShareWindows(context, "http://www.app.example/SharePage.aspx?PTime=" + obj.sid, umengShare.getTaskTitle(obj));
    }

    @Override
    public void onItemClick(View v, Task obj) {
        Intent intent = new Intent(mContext, TaskInfoActivity.class);
        // The id travels as a String extra, built by concatenating with an empty string.
        intent.putExtra("id", obj.id + "");
        mContext.startActivity(intent);
    }

    @Override
    public void onWholeCommentClick(View v, int pId, SeekEntity comm) {
        SeekEntity entity = null;
        // A comment whose uid is 0 is passed on as null, so the callback gets no comment for it.
        // Any other comment is handed over as it is.
        if (comm.uid != 0) {
            entity = comm;
        }
        if (uiCallBack != null)
            uiCallBack.callBack(v, pId, entity);
    }

    @Override
    public void onCommentLongClick(View v, final int id, final SeekEntity seekEntity) {
        // Only comments with uid 0 offer deletion, and a long press on any other comment does
        // nothing. Confirming calls deleteComment with the comment's id and the owning task's id.
        if (seekEntity.uid == 0) {// 删除评论
            PromptUtil.showCustomAlertMessage("提示", "确定删除" + seekEntity.content + "吗？",
                    "删除", "取消", mContext, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            deleteComment(seekEntity.id, id);
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                        }
                    }, true);
        }
    }

    @Override
    public void onPositionClick(View v, Task obj) {
        Intent intent = new Intent(mContext, MapViewActivity.class);
        // mapX is sent as the latitude and mapY as the longitude.
        intent.putExtra("latitude", Double.valueOf(obj.mapX));
        intent.putExtra("longitude", Double.valueOf(obj.mapY));
        mContext.startActivity(intent);
    }

    @Override
    public void showDeleteMoment(Task moments) {

    }

    @Override
    public void onNameClick(Task task) {
        // Profiles open only when isAnony is 0, and recid is the id handed to the profile screen.
        // Otherwise only a toast appears.
        if (task.isAnony == 0) {
            Intent intent = new Intent(mContext, UserInfoJActivity.class);
            intent.putExtra("id", task.recid + "");
            mContext.startActivity(intent);
        } else {
            ToastUtil.showToast("不能查看匿名用户资料");
        }
    }

    @Override
    public void onAvatarClick(Task task) {
        // Same rule as onNameClick: avatar taps on anonymous tasks only show a toast.
        if (task.isAnony == 0) {
            Intent intent = new Intent(mContext, UserInfoJActivity.class);
            intent.putExtra("id", task.recid + "");
            mContext.startActivity(intent);
        } else {
            ToastUtil.showToast("不能查看匿名用户资料");
        }
    }

    /**
     * 删除评论
     *
     * @param id
     * @param entity
     */
    public void removeComment(int id, SeekEntity entity) {
        // Linear search for the task whose id matches. When it is found, the entity is removed
        // from its seekList, commentCount drops by one, the adapter refreshes and a success toast
        // shows. If no task matches or the data list is null, nothing changes and no toast
        // appears.
        List<Task> data = adapter.getData();
        if (data != null) {
            int size = data.size();
            Task item;
            for (int i = 0; i < size; i++) {
                item = data.get(i);
                if (item.id == id) {
                    if (item.seekList == null) {
                        item.seekList = new ArrayList<>(0);
                    }
                    // deleteComment passes a SeekEntity holding only the id, so whether the entry
                    // leaves the list depends on how SeekEntity defines equality.
                    item.seekList.remove(entity);
                    item.commentCount--;
                    adapter.notifyDataSetChanged();
                    ToastUtil.showToast("删除成功");
                    return;
                }
            }
        }
    }

    /**
     * 添加评论
     *
     * @param id
     * @param comment
     */
    public void addComment(int id, SeekEntity comment) {
        // A null seekList is replaced by an empty list before the add. Unlike removeComment, the
        // adapter is refreshed even when no task matches the id.
        List<Task> data = adapter.getData();
        if (data != null) {
            int size = data.size();
            Task item;
            for (int i = 0; i < size; i++) {
                item = data.get(i);
                if (item.id == id) {
                    if (item.seekList == null) {
                        item.seekList = new ArrayList<>(0);
                    }
                    item.seekList.add(comment);
                    item.commentCount++;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加点赞
     *
     * @param id
     * @param praiseItem
     */
    public void addLike(int id, LikePeople praiseItem) {
        // Appends the liker to the matching task's likeList. likeCount is not touched here because
        // inputPraise already adjusted it on the task object.
        List<Task> data = adapter.getData();
        if (data != null) {
            int size = data.size();
            Task item;
            for (int i = 0; i < size; i++) {
                item = data.get(i);
                if (item.id == id) {
                    if (item.likeList == null) {
                        item.likeList = new ArrayList<>(0);
                    }
                    item.likeList.add(praiseItem);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 取消点赞
     *
     * @param id
     * @param praiseItem
     */
    public void cancelLike(int id, LikePeople praiseItem) {
        List<Task> data = adapter.getData();
        if (data != null) {
            int size = data.size();
            Task item;
            for (int i = 0; i < size; i++) {
                item = data.get(i);
                if (item.id == id) {
                    if (item.likeList == null) {
                        item.likeList = new ArrayList<>(0);
                    }
                    // inputPraise passes a freshly built LikePeople, so removal relies on
                    // LikePeople's equality matching the entry added earlier.
                    item.likeList.remove(praiseItem);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * pId is the task id. The progress dialog closes only in this success listener. The like state
     * flips from the local isLiked flag, not from the response body. For example, isLiked false
     * with likeCount 4 becomes true with 5, and a LikePeople(0, "我") entry is appended to that
     * task's likeList.
     */
    public void inputPraise(final int pId, int pType, final Task task) {
        Map<String, String> map = new HashMap<>();
        map.put("P", String.valueOf(pId));
        map.put("Pt", String.valueOf(pType));
        // Ai and An come from ActivityCollector.GetlocalName with selectors 1 and 2.
        map.put("Ai", ActivityCollector.GetlocalName(mContext, 1));
        map.put("An", ActivityCollector.GetlocalName(mContext, 2));
        mContext.showProgressDialog();
        mContext.inputPraise(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mContext.cancleProgressDialog();
                if (task.isLiked) {
                    task.isLiked = false;
                    task.likeCount--;
                    cancelLike(pId, new LikePeople(0, "我"));
                } else {
                    task.isLiked = true;
                    task.likeCount++;
                    addLike(pId, new LikePeople(0, "我"));
                }
            }
        });
    }

    /**
     * commentId names the comment to delete on the server, and id is the task that owns it. After
     * success, removeComment drops the comment from that task locally.
     */
    private void deleteComment(final int commentId, final int id) {
        Map<String, String> map = new HashMap<>();
        map.put("I", commentId + "");
        // The lookup uses the application context from AppData instead of mContext.
        map.put("U", ActivityCollector.GetlocalName(AppData.getContext(), 1));
        mContext.showProgressDialog();
        mContext.deleteSeek(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mContext.cancleProgressDialog();
                SeekEntity seekEntity = new SeekEntity();
                seekEntity.setId(commentId);
                removeComment(id, seekEntity);
            }
        });
    }

    public static void getSeeText(TextView seeTextView, Task obj) {
        // Values outside 0 to 3 match no case and leave the TextView's current text unchanged.
        switch (obj.see) {
            case 0:
                seeTextView.setText(TaskStrings[0]);
                break;
            case 1:
                seeTextView.setText(TaskStrings[1]);
                break;
            case 2:
                seeTextView.setText(TaskStrings[2]);
                break;
            case 3:
                seeTextView.setText(TaskStrings[3]);
                break;
        }
    }
}
