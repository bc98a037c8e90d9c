/*
 * Static helpers that fill list rows: comment threads, the line of people who liked an item, and
 * the click toasts on certification badges. Each comment becomes its own TextView showing "name :
 * text", or "name  回复  fName : text" for a reply, with the names coloured by
 * StringUtils.createContacterSpannable. Both configCmtsContainer overloads build the same rows and
 * differ only in how clicks reach the caller. The likes line joins all names into one spannable
 * with a count suffix. Empty or null lists hide the target view instead of leaving it blank.
 */
package com.TelnoFen.node.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.LikePeople;
import com.TelnoFen.node.bean.SeekEntity;
import com.TelnoFen.node.event.ClickEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ViewUtil {

    /**
     *
     * @param context 上下文
     * @param commentsContainer 存放评论的父 view
     * @param id 某个item的id _id
     * @param seekList 评论列表
     * @param clickEventListener 某些自定义点击事件， 可以为null。
     */
    public static void configCmtsContainer(final Context context, final LinearLayout commentsContainer, final int id, final ArrayList<SeekEntity> seekList,
                                    final ClickEventListener<?> clickEventListener) {
        // Clears earlier rows first, so binding a reused container again does not stack a new set
        // of comments under the old ones.
        commentsContainer.removeAllViews();
        if (seekList != null && seekList.size() > 0) {
            commentsContainer.setVisibility(View.VISIBLE);
            final int len = seekList.size();
            for (int i = 0; i < len; i++) {
                SpannableStringBuilder str;
                LinkedHashMap<Integer, String> nameArray;
                final SeekEntity entity;
                StringBuilder builder;
                // A new map for each row keeps one row's names from being coloured in another. If
                // uid equals fid, the second put replaces the first, leaving a single entry that
                // maps to fName.
                nameArray = new LinkedHashMap<Integer, String>();
                entity = seekList.get(i);
                // fid 0 marks a plain comment: name "A" and text "hi" give "A : hi", while a reply
                // to "B" gives "A  回复  B : hi".
                if (entity.fid == 0) {
                    builder = new StringBuilder(entity.name + " : "
                            + entity.content);
                    nameArray.put(entity.uid, entity.name);
                    str = StringUtils.createContacterSpannable(builder,
                            nameArray, R.color.user_name_tv_color);
                } else {
                    builder = new StringBuilder(entity.name + "  回复  "
                            + entity.fName + " : " + entity.content);
                    nameArray.put(entity.uid, entity.name);
                    nameArray.put(entity.fid, entity.fName);
                    str = StringUtils.createContacterSpannable(builder,
                            nameArray, R.color.user_name_tv_color);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.LEFT;
                // Margins and padding are raw pixels, but setTextSize(14) is in scaled pixels, so
                // spacing does not scale with text size.
                params.topMargin = 5;
                params.bottomMargin = 5;
                TextView textView = new TextView(context);
                textView.setTextSize(14);
                textView.setPadding(10, 3, 10, 3);
                textView.setText(str);
                // Without LinkMovementMethod, clickable spans in the text would not respond to
                // taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setBackgroundResource(R.drawable.comment__button_bg);
                //设置item点击事件
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickEventListener != null) {
                            clickEventListener.onWholeCommentClick(v, id, entity);
                        }
                    }
                });
                //设置长按
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(clickEventListener != null) {
                            clickEventListener.onCommentLongClick(v, id, entity);
                        }
                        // Consumed, so lifting the finger does not also click the row.
                        return true;
                    }
                });
                // Index i matches the row's position in seekList, because the container was
                // emptied above.
                commentsContainer.addView(textView, i, params);
            }
        } else {
            // GONE rather than INVISIBLE, so an item with no comments takes no space.
            commentsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Has no item id; each row's tag is its SeekEntity, so the shared listener reads the clicked
     * comment with v.getTag(). There is no long-click handling here.
     */
    public static void configCmtsContainer(final Context context, final LinearLayout commentsContainer, final ArrayList<SeekEntity> seekList,
                                           final View.OnClickListener clickEventListener) {
        commentsContainer.removeAllViews();
        if (seekList != null && seekList.size() > 0) {
            commentsContainer.setVisibility(View.VISIBLE);
            final int len = seekList.size();
            for (int i = 0; i < len; i++) {
                SpannableStringBuilder str;
                LinkedHashMap<Integer, String> nameArray;
                final SeekEntity entity;
                StringBuilder builder;
                nameArray = new LinkedHashMap<Integer, String>();
                entity = seekList.get(i);
                if (entity.fid == 0) {
                    builder = new StringBuilder(entity.name + " : "
                            + entity.content);
                    nameArray.put(entity.uid, entity.name);
                    str = StringUtils.createContacterSpannable(builder,
                            nameArray, R.color.user_name_tv_color);
                } else {
                    builder = new StringBuilder(entity.name + "  回复  "
                            + entity.fName + " : " + entity.content);
                    nameArray.put(entity.uid, entity.name);
                    nameArray.put(entity.fid, entity.fName);
                    str = StringUtils.createContacterSpannable(builder,
                            nameArray, R.color.user_name_tv_color);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.LEFT;
                params.topMargin = 5;
                params.bottomMargin = 5;
                TextView textView = new TextView(context);
                textView.setTextSize(14);
                textView.setPadding(10, 3, 10, 3);
                textView.setText(str);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setBackgroundResource(R.drawable.comment__button_bg);
                textView.setTag(seekList.get(i));
                textView.setOnClickListener(clickEventListener);
                commentsContainer.addView(textView, i, params);
            }
        } else {
            commentsContainer.setVisibility(View.GONE);
        }
    }

    //设置点赞的人
    public static void configLikeContainer(TextView tv_likeContainer, ArrayList<LikePeople> likeList) {
        // Clears the text first so a reused view does not keep the previous item's names,
        // including when it is hidden below.
        tv_likeContainer.setText("");//必不可少
        if (likeList != null && likeList.size() > 0) {
            tv_likeContainer.setVisibility(View.VISIBLE);
            SpannableStringBuilder str;
            LinkedHashMap<Integer, String> nameArray;
            LikePeople entity;
            StringBuilder builder;
            nameArray = new LinkedHashMap<Integer, String>();
            builder = new StringBuilder();
            int size = likeList.size();
            for (int i = 0; i < size; i++) {
                entity = likeList.get(i);
                // Only the last name has no "、" after it: ["A","B","C"] gives "A、B、C  等3人感觉很赞。",
                // where the count is the list size.
                if (i == size - 1) {
                    builder.append(entity.name);
                } else {
                    builder.append(entity.name + "、");
                }
                // Keyed by person id, so a repeated id keeps its first position in the map but
                // takes the later name.
                nameArray.put(entity.id, entity.name);
            }
            str = StringUtils.createContacterSpannable(new StringBuilder(builder.toString() + String.format("  等%s人感觉很赞。", size)),
                    nameArray, R.color.contact_name_bg);
            tv_likeContainer.setBackgroundResource(R.drawable.like_button_bg);
            tv_likeContainer.setText(str);
            tv_likeContainer.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tv_likeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 认证标示
     */
    public static void showCertToast(ImageView mtImageView, ImageView emailImageView, ImageView manCodeImageView,
                                     ImageView carImageView, ImageView companyImageView, ImageView houseImageView) {

        // Each index selects the matching label in CertClickListener.toastStrings: 0 is phone, 1
        // email, 2 ID card, 3 car, 4 company, 5 house.
        mtImageView.setOnClickListener(new CertClickListener(0));
        emailImageView.setOnClickListener(new CertClickListener(1));
        manCodeImageView.setOnClickListener(new CertClickListener(2));
        carImageView.setOnClickListener(new CertClickListener(3));
        companyImageView.setOnClickListener(new CertClickListener(4));
        houseImageView.setOnClickListener(new CertClickListener(5));

    }

    static class CertClickListener implements View.OnClickListener {
        /**
         * The label order must match the indices used in showCertToast; a type outside 0 to 5
         * throws ArrayIndexOutOfBoundsException when clicked.
         */
        final String[] toastStrings = {"手机认证", "邮箱认证", "身份证认证", "汽车认证", "公司认证", "房子认证"};
        int type;
        public CertClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            ToastUtil.showToast(toastStrings[type]);
        }
    }
}
