/*
 * Shows the list of moments (posts) belonging to the task opened in the hosting
 * `TaskInfoActivity`, and relies on that activity for data, paging and the comment input box. The
 * adapter is bound to the activity's `momentList`. Pulling the footer asks the activity to load
 * items after the last shown id, and the activity then calls `updateData` to redraw the list and
 * end the refresh. Each row is filled by `onSetValue` through the `OnItemValueSetListener`
 * callback. Taps on comments arrive at `callBack` via `MomentOperation` and open the activity's
 * write area prepared for a new comment or a reply.
 */
package com.TelnoFen.node.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.Moments;
import com.TelnoFen.node.bean.SeekEntity;
import com.TelnoFen.node.event.MomentOperation;
import com.TelnoFen.node.event.OnItemValueSetListener;
import com.TelnoFen.node.event.UICallBack;
import com.TelnoFen.node.ui.activity.ImagePagerActivity;
import com.TelnoFen.node.ui.activity.TaskInfoActivity;
import com.TelnoFen.node.ui.adapter.ListItemAdapter;
import com.TelnoFen.node.ui.adapter.NoScrollGridAdapter;
import com.TelnoFen.node.ui.adapter.ViewHolder;
import com.TelnoFen.node.ui.view.PullToRefreshView;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.InputUtil;
import com.TelnoFen.node.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TaskDynamicFragment extends BaseFragment implements PullToRefreshView.OnFooterRefreshListener ,UICallBack, OnItemValueSetListener<Moments>{

    MomentOperation mOperation;
    private PullToRefreshView mPullToRefreshView;
    private ListView listview;
    private ListItemAdapter<Moments> momentAdapter;
    TaskInfoActivity taskInfoActivity;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_taskdynamic,null);

        listview=(ListView) view.findViewById(android.R.id.list);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pulltorefresh);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        setOnTouchOutsideDismiss();
        momentAdapter=new ListItemAdapter<>(getActivity());
        momentAdapter.setItemValueListener(this);
        listview.setAdapter(momentAdapter);

        // The host must be a `TaskInfoActivity`, or the cast fails; it is kept for the touch,
        // paging and comment callbacks.
        taskInfoActivity=(TaskInfoActivity) getActivity();
        mOperation = new MomentOperation(taskInfoActivity,momentAdapter,this);
        momentAdapter.setClickEventListener(mOperation);

        // The adapter shows the activity's `momentList`, so the activity changes that list and the
        // fragment only redraws it.
        momentAdapter.setData(taskInfoActivity.momentList);
        return view;
    }


    /**
     * 添加触摸外部关闭键盘
     */
    private void setOnTouchOutsideDismiss() {

        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list closes the comment area and keyboard; returning false
                // leaves the touch to the list for scrolling and item clicks.
                taskInfoActivity.setWriteAreaVisible(false);
                InputUtil.hideInputMethodPanel(taskInfoActivity.getEditText());
                v.performClick();
                return false;
            }
        });
    }

    /**
     * The null checks allow the activity to call this before `onCreateView` has created the
     * adapter and refresh view.
     */
    public void updateData(List<Moments> momentsList){
        if (momentAdapter!=null){
            momentAdapter.notifyDataSetChanged();
        }
        if (mPullToRefreshView!=null){
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The adapter's last item id is the paging cursor for the next batch; the spinner keeps
        // showing until `updateData` calls `onFooterRefreshComplete`.
        int  lastItemId=momentAdapter.getLastItemId();
        taskInfoActivity.loadDynamice(lastItemId);
    }

    @Override
    public void onSetValue(ViewHolder holder, final Moments item) {
        holder.tv_content.setText(item.content);
        holder.Recid.setText(String.valueOf(item.recid));
        //地址信息的显示
        if (item.isShowAdds){
            holder.tv_address.setText(item.address);
            holder.tv_address.setVisibility(View.VISIBLE);
        }else {
            holder.tv_address.setVisibility(View.GONE);
        }
        holder.tv_likeCount.setText(String.valueOf(item.likeCount));
        // A missing comment list counts as 0 comments.
        holder.tv_cmtsCount.setText(String.valueOf(item.seekList==null?0:item.seekList.size()));
        holder.tv_date.setText(item.createData);

        // A pid of "0" marks a plain post. Any other pid links to a parent task, and pid must not
        // be null here.
        if (item.pid.equals("0")){
            holder.tv_type.setText("发布了动态:");
            // Rows are recycled, so the click listener from a previously bound linked item has to
            // be cleared.
            holder.tv_type.setOnClickListener(null);
        }else {
            SpannableString sp=new SpannableString("发布了【任务/动态】:");
            // In "发布了【任务/动态】:" the characters at indices 3 to 9 are "【任务/动态】", so the range from 3
            // (inclusive) to 10 (exclusive) colors the bracketed part and leaves the colon
            // unstyled.
            sp.setSpan(new ForegroundColorSpan(AppData.getColor(R.color.steelblue)),3,10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.tv_type.setText(sp);
            holder.tv_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(),TaskInfoActivity.class);
                    intent.putExtra("id",item.pid);
                    startActivity(intent);
                }
            });
        }
        ViewUtil.configLikeContainer(holder.tv_likeContainer,item.likeList);
        ViewUtil.configCmtsContainer(getActivity(),holder.commentsContainer,item.id,item.seekList,mOperation);

        //这里判断是否匿名
        if (item.isAnony==0) {//公开
            holder.tv_name.setText(item.recName);
            //头像展示
            ImageLoader.getInstance().displayImage(Constants.AppHost+item.avatar, holder.iv_avatar);

        }else {
            holder.tv_name.setText(R.string.anonymous_user);
            holder.iv_avatar.setImageResource(R.drawable.ic_launcher);
        }

        // Every branch here sets visibility explicitly so that a recycled row never keeps the
        // state of a previous item.
        if (item.recid==0){
            holder.deleteTextView.setVisibility(View.VISIBLE);
        }else {
            holder.deleteTextView.setVisibility(View.GONE);
        }
        // The final local holds this row's own URL list, so taps on its grid open this item's
        // images, not those of a row bound later.
        final ArrayList<String> imageUrls= item.imageUrls;
        holder.gridview.setAdapter(new NoScrollGridAdapter(getActivity(), imageUrls));
        holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                imageBrower(position, imageUrls);
            }
        });
        //隐私设置---显示暗文

        MomentOperation.getSeeText(holder.seeTextView,item);
    }


    /**
     * 启动图片浏览器
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        getActivity().startActivity(intent);
    }

    public void addComment(int recId,SeekEntity mSeekEntity){

        // A non-positive `recId` or a null entity is ignored, so nothing is passed to
        // `MomentOperation`.
        if(recId>0&&mSeekEntity!=null){
            mOperation.addComment(recId,mSeekEntity);
        }
    }


    @Override
    public void callBack(View v, int id, SeekEntity entity) {
        // Records the target moment id and shows the focused input box before the hint is set.
        taskInfoActivity.setId(id);
        taskInfoActivity.setWriteAreaVisible(true);
        taskInfoActivity.setEditFocus();
        EditText editText = taskInfoActivity.getEditText();
        String hintText;
        // A reply needs an entity with a non-zero uid. Otherwise the entity is cleared so the
        // activity stores no reply target, and the hint is blank.
        if (entity != null && entity.uid != 0) {
            hintText = "回复" + entity.name + ":";
        } else {
            entity = null;
            hintText = "";
        }
        editText.setHint(hintText);
        taskInfoActivity.setSeekEntity(entity);
        taskInfoActivity.commmentType = 0;
        InputUtil.showSoftInputPanel(taskInfoActivity.getEditText());
    }
}
