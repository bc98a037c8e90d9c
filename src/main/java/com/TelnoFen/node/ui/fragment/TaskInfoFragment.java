/*
 * Shows one task's details inside TaskInfoActivity and lets the user like, comment, share, apply
 * for or finish it. onCreateView binds the views through initView and, if the host already holds a
 * task, fills them through initDate; initDate is public and does nothing until the views exist.
 * Every action reads the task from the host's task field. Like, apply and finish each build a
 * string map of request parameters and pass it to a host method with a Volley listener, wrapped in
 * the host's progress dialog. Replies change the shared TaskInfo in place and refresh the matching
 * views, or ask the host to reload.
 */
package com.TelnoFen.node.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.LikePeople;
import com.TelnoFen.node.bean.SeekEntity;
import com.TelnoFen.node.bean.TaskInfo;
import com.TelnoFen.node.event.TaskOperation;
import com.TelnoFen.node.ui.activity.ImagePagerActivity;
import com.TelnoFen.node.ui.activity.TaskInfoActivity;
import com.TelnoFen.node.ui.activity.UserInfoJActivity;
import com.TelnoFen.node.ui.adapter.NoScrollGridAdapter;
import com.TelnoFen.node.ui.view.MultiLayoutRadioGroup;
import com.TelnoFen.node.ui.view.NoScrollGridView;
import com.TelnoFen.node.ui.widget.RoundAvatarImageView;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.InputUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.TelnoFen.node.util.UmengShare;
import com.TelnoFen.node.util.ViewUtil;
import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * This fragment is the click listener for the like, comment, share, apply and finish views and
 * also for both buttons of the apply dialog, so onClick receives ids from two layouts.
 */
public class TaskInfoFragment extends BaseFragment implements View.OnClickListener {
    TextView nameTextView;
    TextView moneyText;

    TextView sDateText;
    TextView contentText;
    TextView ruleText;
    RoundAvatarImageView avatarImageView;
    TextView rewardText;
    TextView rMoneyText;
    TextView punishText;
    TextView titleText;
    TextView eDateText;
    TextView endRuleText;
    TextView applyNumText;
    TextView overNumText;
    TextView giveupText;
    NoScrollGridView gridView;
    TextView likeCountText;
    TextView addressText;
    TextView wantNumText;
    TextView likeUsersText;
    RelativeLayout moneyLayout;
    ImageView goodImageView;//金额标识
    TextView taskTypeText;
    TextView commentCountText;
    LinearLayout commentLayout;
    Button applyBtn;
    Button finishBtn;

    /**
     * Set in onCreateView by casting the host; every listener and request path reaches the task
     * and the progress dialog through it, so the fragment only works inside TaskInfoActivity.
     */
    TaskInfoActivity taskInfoActivity;
    TextView seeText;
    /**
     * Non-null only while the dialog built by showApplyDialog is open; both dialog branches of
     * onClick dismiss it and set it back to null.
     */
    AlertDialog applyDialog;
    /**
     * Position in checkIds of the chosen reminder option, sent as "E" by applyTask; 0 is the first
     * entry.
     */
    int applyTaskType;

    /**
     * Order matters: an id's position in this array is the number applyTask sends, so
     * applytask_unnotice gives 0 and applytask_beforeday gives 5. Reordering the array changes the
     * values the server receives.
     */
    int[] checkIds = new int[]{R.id.applytask_unnotice, R.id.applytask_onehour, R.id.applytask_threehour,
            R.id.applytask_sixhour, R.id.applytask_everyday, R.id.applytask_beforeday};
    /**
     * Shared by the avatar and the name view; opens the poster's profile with recid passed as a
     * string extra "id", or shows a toast instead when the task is anonymous.
     */
    View.OnClickListener onAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (taskInfoActivity.task.isAnony == 0) {
                Intent intent = new Intent(taskInfoActivity, UserInfoJActivity.class);
                intent.putExtra("id", taskInfoActivity.task.recid + "");
                startActivity(intent);
            } else {
                ToastUtil.showToast("不能查看匿名用户资料");
            }
        }
    };
    /**
     * Comment rows built by ViewUtil.configCmtsContainer carry their SeekEntity as the view tag;
     * tapping a row opens the write area as a reply to that entry.
     */
    View.OnClickListener seekClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SeekEntity seekEntity = (SeekEntity) v.getTag();
            addComment(taskInfoActivity.task, seekEntity);
        }
    };
    /**
     * Set by the dialog checkbox and sent as "C". Each new dialog starts it at 0, as its box shows.
     */
    int isAnony = 0;//是否匿名，1为匿名

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout_ attributes on the XML root are not applied.
        View view = inflater.inflate(R.layout.fragment_taskinfo, null);
        initView(view);
        // The host is read after initView, so the views exist before initDate touches them; if no
        // task is loaded yet, the views keep their layout defaults until initDate is called with
        // one.
        taskInfoActivity = (TaskInfoActivity) getActivity();
        if (taskInfoActivity.task != null) {
            initDate(taskInfoActivity.task);
        }
        return view;
    }

    void initView(View view) {
        avatarImageView = (RoundAvatarImageView) view.findViewById(R.id.taskinfo_avatar);
        nameTextView = (TextView) view.findViewById(R.id.taskinfo_name);
        moneyText = (TextView) view.findViewById(R.id.taskinfo_money);
        rMoneyText = (TextView) view.findViewById(R.id.taskinfo_rmoney);
        sDateText = (TextView) view.findViewById(R.id.taskinfo_sdate);
        titleText = (TextView) view.findViewById(R.id.taskinfo_title);
        contentText = (TextView) view.findViewById(R.id.taskinfo_content);
        ruleText = (TextView) view.findViewById(R.id.taskinfo_rule);
        rewardText = (TextView) view.findViewById(R.id.taskinfo_reward);
        punishText = (TextView) view.findViewById(R.id.taskinfo_punish);
        eDateText = (TextView) view.findViewById(R.id.taskinfo_edate);
        endRuleText = (TextView) view.findViewById(R.id.taskinfo_endrule);
        applyNumText = (TextView) view.findViewById(R.id.taskinfo_applynum);
        overNumText = (TextView) view.findViewById(R.id.taskinfo_overnum);
        giveupText = (TextView) view.findViewById(R.id.taskinfo_giveupnum);
        gridView = (NoScrollGridView) view.findViewById(R.id.gridview);
        likeCountText = (TextView) view.findViewById(R.id.taskinfo_likecount);
        addressText = (TextView) view.findViewById(R.id.taskinfo_address);
        wantNumText = (TextView) view.findViewById(R.id.taskinfo_wantnum);
        moneyLayout = (RelativeLayout) view.findViewById(R.id.taskinfo_tasklayout);
        goodImageView = (ImageView) view.findViewById(R.id.taskinfo_good);
        taskTypeText = (TextView) view.findViewById(R.id.taskinfo_tasktype);
        commentCountText = (TextView) view.findViewById(R.id.taskinfo_commentcount);
        likeUsersText = (TextView) view.findViewById(R.id.taskinfo_likeuser);
        commentLayout = (LinearLayout) view.findViewById(R.id.taskinfo_commentcontainer);
        applyBtn = (Button) view.findViewById(R.id.taskinfo_apply);
        finishBtn = (Button) view.findViewById(R.id.taskinfo_finish);
        // Both buttons, and the like, comment and share images below, dispatch through this
        // fragment's onClick.
        applyBtn.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        seeText = (TextView) view.findViewById(R.id.taskinfo_see);
        view.findViewById(R.id.taskinfo_likeimg).setOnClickListener(this);
        view.findViewById(R.id.taskinfo_commentimg).setOnClickListener(this);
        view.findViewById(R.id.taskinfo_share).setOnClickListener(this);
    }

    /**
     * The nameTextView check makes the call a no-op before initView has run. applyBtn and
     * contentText are only ever made visible in this method, while the money views, goodImageView
     * and finishBtn are set either way.
     */
    public void initDate(TaskInfo taskInfo) {
        if (nameTextView != null) {
            // Points take precedence: when money is non-empty, rMoney is not shown even if it is
            // set. The gems line appears only when money is empty, and with neither amount the
            // whole money block is hidden.
            if (!ActivityCollector.isMoneyEmpty(taskInfo.money)) {
                moneyText.setText(taskInfo.money + "（积分）");
                rMoneyText.setVisibility(View.GONE);
                moneyText.setVisibility(View.VISIBLE);
                moneyLayout.setVisibility(View.VISIBLE);
            } else if (!ActivityCollector.isMoneyEmpty(taskInfo.rMoney)) {
                rMoneyText.setText(taskInfo.rMoney + "（宝石）");
                rMoneyText.setVisibility(View.VISIBLE);
                moneyText.setVisibility(View.GONE);
                moneyLayout.setVisibility(View.VISIBLE);
            } else {
                moneyLayout.setVisibility(View.GONE);  //通过是否有金额来判断 ，有金额的话金额标识即本控件展示
            }
            //任务开始时间(只显示到分钟)
            if (!TextUtils.isEmpty(taskInfo.sDate)) { //将秒数的分量去除
                // Cutting the last three characters drops the seconds, so "… 10:30:45" becomes "…
                // 10:30"; the value is expected in the same "yyyy-MM-dd HH:mm:ss" shape that is
                // parsed below. The 7 colours the seven-character label, including its full-width
                // colon.
                sDateText.setText(getSpannText("任务开始时间：" + taskInfo.sDate.substring(0, taskInfo.sDate.length() - 3),
                        7));
            } else {
                sDateText.setText(getSpannText("任务开始时间：未填写", 7));
            }
            addressText.setText(taskInfo.address);
            taskTypeText.setText(taskInfo.taskType);
            addressText.setText(taskInfo.address);
            taskTypeText.setText(taskInfo.createData + " 发布了【" + taskInfo.taskType + "】任务");
            titleText.setText(taskInfo.title);        //标题
            if (!TextUtils.isEmpty(taskInfo.content)) {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(taskInfo.content);  //任务说明
            }
            // Each label given 5 here is four characters plus the full-width colon, so only the
            // label is coloured and the value keeps the default colour.
            wantNumText.setText(getSpannText("需求人数：" + taskInfo.wantNum + "人", 5));

            //任务要求
            if (!TextUtils.isEmpty(taskInfo.rule)) {
                ruleText.setText(getSpannText("任务要求：" + taskInfo.rule, 5));
            } else {
                ruleText.setText(getSpannText("任务要求：未填写", 5));
            }

            //奖励内容
            if (!TextUtils.isEmpty(taskInfo.reward)) {
                rewardText.setText(getSpannText("奖励内容：" + taskInfo.reward, 5));
            } else {
                rewardText.setText(getSpannText("奖励内容：未填写", 5));
            }

            //处罚内容
            if (!TextUtils.isEmpty(taskInfo.punish)) {
                punishText.setText(getSpannText("处罚内容：" + taskInfo.punish, 5));
            } else {
                punishText.setText(getSpannText("处罚内容：未填写", 5));
            }

            //任务到期时间（精确到分钟）
            if (!TextUtils.isEmpty(taskInfo.eDate)) { //去掉秒数的字段
                // Same trimming as the start time: the last three characters, the ":ss" part, are
                // removed before display.
                eDateText.setText(getSpannText("任务到期时间：" + taskInfo.eDate.substring(0, taskInfo.eDate.length() - 3),
                        7));
            } else {
                eDateText.setText(getSpannText("任务到期时间：未填写", 7));
            }

            //验收标准
            if (!TextUtils.isEmpty(taskInfo.endrule)) {
                endRuleText.setText(getSpannText("验收标准：" + taskInfo.endrule, 5));
            } else {
                endRuleText.setText(getSpannText("验收标准：未填写", 5));
            }

            applyNumText.setText("目前共有" + taskInfo.applyNum + "人在参与任务");  // 申请任务的人数
            overNumText.setText("已完成：" + taskInfo.overNum + "人"); //申请任务完成的人数
            giveupText.setText("已放弃：" + taskInfo.giveupNum + "人"); //申请任务放弃的人数
            likeCountText.setText(taskInfo.likeCount + "");  //点赞人数
            commentCountText.setText(taskInfo.commentCount + ""); //评论人数

            // Rebuilds the liker line and the comment rows from the task's lists; inputPraise and
            // addComment(int, SeekEntity) call the same helpers after they change those lists.
            ViewUtil.configLikeContainer(likeUsersText, taskInfo.likeList);
            ViewUtil.configCmtsContainer(getActivity(), commentLayout, taskInfo.seekList, seekClickListener);


            // Same test as the money block above: the marker shows when either amount is
            // non-empty.
            if (ActivityCollector.isMoneyEmpty(taskInfo.money) && ActivityCollector.isMoneyEmpty(taskInfo.rMoney)) {
                goodImageView.setVisibility(View.GONE);
            } else {
                goodImageView.setVisibility(View.VISIBLE);
            }
            // Held in a final local so the click listener opens the same list the adapter was
            // built from; the tapped position is used as the index into it.
            final ArrayList<String> imageUrls = taskInfo.imageUrls;
            gridView.setAdapter(new NoScrollGridAdapter(getActivity(), imageUrls));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    imageBrower(position, imageUrls);
                }
            });
            //任务状态判断
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Apply is offered only when recid is non-zero and the current time lies strictly
            // between start and end. A parse failure is printed and leaves the button as it was;
            // if sDate fails to parse, eDate is never parsed.
            if (!TextUtils.isEmpty(taskInfo.sDate) && !TextUtils.isEmpty(taskInfo.eDate)) {
                Date sDate = null;
                try {
                    sDate = df.parse(taskInfo.sDate);
                    Date nowDate = new Date(); //当前日期

                    Date eDate = df.parse(taskInfo.eDate);
                    if (taskInfo.recid != 0 && nowDate.after(sDate)) {
                        if (nowDate.before(eDate)) {//当前时间<服务器到期时间  申请状态   开始时间<当前时间<到期时间
                            applyBtn.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            //结束任务条件判断
            if (taskInfo.recid == 0 && (taskInfo.system == 0 || taskInfo.system == 2)) {
                finishBtn.setVisibility(View.VISIBLE);
            } else {
                finishBtn.setVisibility(View.GONE);
            }
            // Reads isAnony from the host's task rather than from the taskInfo argument. For an
            // anonymous task the avatar becomes the launcher icon and the name becomes a fixed
            // string, and the shared click listener refuses to open a profile.
            if (taskInfoActivity.task.isAnony == 0) {
                ImageLoader.getInstance().displayImage(Constants.AppHost + taskInfo.avatar, avatarImageView);
                nameTextView.setText(taskInfo.recName);
            } else {
                avatarImageView.setImageResource(R.drawable.ic_launcher);
                nameTextView.setText(R.string.anonymous_user);
            }
            nameTextView.setOnClickListener(onAvatarClickListener);
            avatarImageView.setOnClickListener(onAvatarClickListener);
            TaskOperation.getSeeText(seeText, taskInfo);

            // Runs after the date check, so for system 1 or 3 the apply button is shown with the
            // ended text even outside the date window; onClick then answers a tap with a toast
            // instead of the dialog.
            if (taskInfo.system == 1 || taskInfo.system == 3) {
                applyBtn.setVisibility(View.VISIBLE);
                applyBtn.setText("此任务已经结束");
            }
        }
    }

    /**
     * Colours characters 0 to num-1 with user_name_tv_color, and num must not exceed the text
     * length. INCLUSIVE_EXCLUSIVE means text inserted at the start takes the colour, while text
     * inserted at position num does not.
     */
    public SpannableString getSpannText(String text, int num) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.user_name_tv_color)), 0, num, Spannable
                .SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Passes the whole URL list and the tapped index to ImagePagerActivity under "image_urls" and
     * "image_index".
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Apply button of the dialog: dismisses and clears applyDialog first, then sends the
            // request with the selections the dialog listeners stored in fields.
            case R.id.applytask_apply:
                if (applyDialog != null) {
                    applyDialog.dismiss();
                    applyDialog = null;
                }
                applyTask();
                break;
            case R.id.applytask_cancle:
                if (applyDialog != null) {
                    applyDialog.dismiss();
                    applyDialog = null;
                }
                break;
            case R.id.taskinfo_likeimg:
                inputPraise(taskInfoActivity.task);
                break;
            case R.id.taskinfo_commentimg:
                addComment(taskInfoActivity.task, null);
                break;
            case R.id.taskinfo_share:
                shareTask(taskInfoActivity.task);
                break;
            // System 1 or 3 marks an ended task; initDate still shows the button in that case,
            // with the ended text, so a tap here only shows a toast.
            case R.id.taskinfo_apply:
                TaskInfo task = taskInfoActivity.task;
                if (task.system == 1 || task.system == 3) {
                    ToastUtil.showToast("此任务已经完结，请选择其他任务。");
                } else {
                    showApplyDialog();
                }
                break;
            case R.id.taskinfo_finish:
                showFinishTaskDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The share link carries feekId rather than id, and the share title comes from getTaskTitle on
     * the same UmengShare instance.
     */
    void shareTask(TaskInfo task) {
        UmengShare share = UmengShare.getInstance(taskInfoActivity);
        share.openShareWindows(taskInfoActivity, "http://www.share-host.example/SharePage.aspx?PTime=" + task.feekId,
                share.getTaskTitle(task));
    }


    /**
     * "P" is the task id, "Pt" is fixed at 0, and "Ai" and "An" are local values 1 and 2 from
     * ActivityCollector.GetlocalName. The same request is sent whether the user is liking or
     * unliking; which way the local state moves depends only on isLiked.
     */
    public void inputPraise(final TaskInfo task) {
        Map<String, String> map = new HashMap<>();
        map.put("P", String.valueOf(task.id));
        map.put("Pt", "0");
        map.put("Ai", ActivityCollector.GetlocalName(taskInfoActivity, 1));
        map.put("An", ActivityCollector.GetlocalName(taskInfoActivity, 2));
        taskInfoActivity.showProgressDialog();
        taskInfoActivity.inputPraise(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply body is not read: any response that reaches this listener flips
                // isLiked, moves likeCount by one and adds or removes the current user's entry.
                taskInfoActivity.cancleProgressDialog();
                // A fresh LikePeople with id 0 and the name "我". List.remove matches by equals, so
                // the earlier entry is only removed if LikePeople treats such instances as equal.
                LikePeople likePeople = new LikePeople(0, "我");
                // Created lazily so that add and remove never run on null.
                if (task.likeList == null) {
                    task.likeList = new ArrayList<>();
                }
                if (task.isLiked) {
                    task.isLiked = false;
                    task.likeCount--;
                    task.likeList.remove(likePeople);
                } else {
                    task.isLiked = true;
                    task.likeCount++;
                    task.likeList.add(likePeople);
                }
                likeCountText.setText(task.likeCount + "");
                ViewUtil.configLikeContainer(likeUsersText, task.likeList);
            }
        });
    }


    /**
     * Opens the activity's write area for this task. A null entity or uid 0 means a plain comment
     * with an empty box; otherwise the hint names the user replied to.
     */
    void addComment(final TaskInfo task, SeekEntity seekEntity) {
        // The host is told the target task id, shown the write area and given focus before the
        // edit text is prepared; commmentType is set to 1 afterwards.
        taskInfoActivity.setId(task.id);
        taskInfoActivity.setWriteAreaVisible(true);
        taskInfoActivity.setEditFocus();
        EditText editText = taskInfoActivity.getEditText();
        // An entity with uid 0 is treated the same as no target. The text is cleared only on this
        // branch, so a reply keeps whatever was already typed and only changes the hint.
        if (seekEntity == null || seekEntity.uid == 0) {
            seekEntity = null;
            editText.setText("");
        } else {
            editText.setHint("回复" + seekEntity.name + ":");
        }
        // Null here marks a top-level comment rather than a reply.
        taskInfoActivity.setSeekEntity(seekEntity);
        taskInfoActivity.commmentType = 1;
        InputUtil.showSoftInputPanel(taskInfoActivity.getEditText());
    }

    /**
     * Appends a comment entity already built elsewhere to the host's task. pid must be positive
     * and entity non-null, otherwise nothing changes; pid is only checked, not stored. The rows
     * and the count are then rebuilt from the updated list.
     */
    public void addComment(int pid, SeekEntity entity) {
        if (pid > 0 && entity != null) {
            TaskInfo task = taskInfoActivity.task;
            if (task.seekList == null) {
                task.seekList = new ArrayList<>();
            }
            task.seekList.add(entity);
            task.commentCount++;
            ViewUtil.configCmtsContainer(taskInfoActivity, commentLayout, task.seekList, seekClickListener);
            commentCountText.setText(task.commentCount + "");
        }
    }

    /**
     * The dialog listeners write to fields, not locals, so the selections survive until applyTask
     * runs. Both start as the new dialog shows them: not anonymous, no reminder. If a checked id is
     * not in checkIds, applyTaskType keeps its previous value.
     */
    void showApplyDialog() {
        isAnony = 0;
        applyTaskType = 0;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_applytask, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.applytask_anony);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAnony = isChecked ? 1 : 0;
            }
        });
        MultiLayoutRadioGroup radioGroup = (MultiLayoutRadioGroup) view.findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(new MultiLayoutRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MultiLayoutRadioGroup group, int checkedId) {
                // Linear search that stops at the first match, so applyTaskType equals the id's
                // position in checkIds.
                for (int i = 0; i < checkIds.length; i++) {
                    if (checkIds[i] == checkedId) {
                        applyTaskType = i;
                        break;
                    }
                }
            }
        });
        // Both dialog buttons use this fragment's onClick, which tells them apart by id.
        view.findViewById(R.id.applytask_apply).setOnClickListener(this);
        view.findViewById(R.id.applytask_cancle).setOnClickListener(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Kept in applyDialog so the apply and cancel branches in onClick can dismiss it.
        applyDialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        applyDialog.show();
    }

    /**
     * Reads the dialog selections from fields, so it relies on showApplyDialog having reset and
     * set them; when the host has no task, nothing is sent.
     */
    void applyTask() {
        TaskInfo taskInfo = taskInfoActivity.task;
        if (taskInfo != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("P", taskInfo.id + "");
            map.put("Ai", ActivityCollector.GetlocalName(getActivity(), 1));
            map.put("An", ActivityCollector.GetlocalName(getActivity(), 2));
            // "S" and "T" are always sent as zero; "E" carries the reminder index and "C" is 1 for
            // an anonymous application.
            map.put("S", "0");
            map.put("T", "0");
            map.put("E", applyTaskType + "");
            map.put("C", isAnony + "");
            taskInfoActivity.showProgressDialog();
            taskInfoActivity.inputAccept(map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    taskInfoActivity.cancleProgressDialog();
                    /**
                     * 申请任务   int RetStr变量说明
                     1 申请成功
                     2 申请失败
                     3 已申请过此任务，无需重复申请
                     4 请求数据有误
                     */
                    int RetStr = response.optInt("RetStr");
                    // optInt returns 0 when RetStr is missing or not numeric; 0 and any code above
                    // 4 match no case, so no message is shown.
                    switch (RetStr) {
                        case 1:
                            ToastUtil.showToast("申请成功");
                            if (taskInfoActivity != null) {
                                // On success the host is notified through jsonAccept(true), and a
                                // non-zero reminder choice adds a second toast.
                                taskInfoActivity.jsonAccept(true);
                            }
                            if (applyTaskType != 0) {
                                ToastUtil.showToast("提醒功能将在再次进入节点App时生效");
                            }
                            break;
                        case 2:
                            ToastUtil.showToast("申请失败");
                            break;
                        case 3:
                            // Uses Toast directly with LENGTH_LONG and the application context for
                            // this longer message.
                            Toast.makeText(AppData.getContext(), "您已申请过此任务，勿重复申请，请点击本页上方“参与人”查看", Toast
                                    .LENGTH_LONG).show();
                            break;
                        case 4:
                            ToastUtil.showToast("请求数据有误");
                            break;
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation first. Both buttons dismiss the dialog, and only the positive one goes
     * on to finishTask.
     */
    void showFinishTaskDialog() {
        new AlertDialog.Builder(getActivity()).setMessage("您是否要完结或关闭此任务，关闭或完结时，您的保证金（积分、钻石）将支付至所有已领取任务的用户帐户中（放弃任务者除" +
                "外），如支付后有余额，将会退还至您的帐户。如有拒绝付款状态的申请人是无法关闭本任务的。是否现在结束任务？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishTask();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * The keys here are "I", "A" and "N", and "N" takes local value 6 from GetlocalName, whereas
     * the like and apply requests send value 2 as "An".
     */
    void finishTask() {
        TaskInfo taskInfo = taskInfoActivity.task;
        if (taskInfo != null) {
            Map<String, String> map = new HashMap<>();
            map.put("I", taskInfo.id + "");
            map.put("A", ActivityCollector.GetlocalName(getActivity(), 1));
            map.put("N", ActivityCollector.GetlocalName(getActivity(), 6));
            taskInfoActivity.showProgressDialog();
            taskInfoActivity.processAcceptAll(map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    /**
                     0表示无此任务
                     1表示用户无权结束任务
                     2表示有未处理的拒绝完成用户，请联系任务接受人，选择放弃或完成后再完结任务
                     3表示参数传递错误
                     4表示非法参数
                     98表示完结任务成功
                     99表示完结任务失败
                     */
                    taskInfoActivity.cancleProgressDialog();
                    int RetStr = response.optInt("RetStr");
                    // optInt defaults to 0, so a reply without RetStr falls into the "no such
                    // task" case. Codes not listed show nothing.
                    switch (RetStr) {
                        case 0:
                            ToastUtil.showToast("无此任务");
                            break;
                        case 1:
                            ToastUtil.showToast("用户无权结束任务");
                            break;
                        case 2:
                            ToastUtil.showToast("有未处理的拒绝完成用户，请联系任务接受人，选择放弃或完成后再完结任务");
                            break;
                        case 3:
                            ToastUtil.showToast("参数传递出错");
                            break;
                        case 4:
                            ToastUtil.showToast("非法参数");
                            break;
                        case 98:
                            ToastUtil.showToast("完结任务成功");
                            if (taskInfoActivity != null) {
                                // Only code 98 asks the host to reload the task through
                                // processTaskInfo.
                                taskInfoActivity.processTaskInfo();
                            }
                            break;
                        case 99:
                            ToastUtil.showToast("完结任务失败");
                            break;
                    }
                }
            });
        }
    }
}
