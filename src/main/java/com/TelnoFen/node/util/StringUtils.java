/*
 * Builds a styled copy of a text in which each listed name becomes a link to that user's details
 * screen.
 */
package com.TelnoFen.node.util;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.ui.activity.UserInfoJActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public class StringUtils {

    /**
     * Colours each name in the text, searched in the map's order, with a span that opens that
     * user's details (id 0 is the current user).
     */
    public static SpannableStringBuilder createContacterSpannable(StringBuilder text, LinkedHashMap<Integer, String> idToName, final int colorRes) {
        // Spans go on a copy of the text, while the search runs on the StringBuilder itself, which
        // has the same characters.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // The search resumes after the previous match, so names must appear in the text in the
        // map's order. For "张三、李四" with the map {1:张三, 2:李四}, the spans are 0–2 and 3–5. With the
        // order reversed, 李四 matches at 3, and 张三 is then searched only from 5 and is left plain.
        int start = 0;
        for (Map.Entry<Integer, String> entry : idToName.entrySet()) {
            String name = entry.getValue();
            // A blank name is skipped, so it neither gets a span nor moves the search start.
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            // A name not found after the start is skipped without moving the start, so later names
            // can still match.
            int index = text.indexOf(name, start);
            if (index < 0) {
                continue;
            }
            final int id = entry.getKey();
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(widget.getContext(), UserInfoJActivity.class);
                    // The id travels as a String extra named id.
                    intent.putExtra("id", String.valueOf(id));
                    widget.getContext().startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The colour is resolved on every draw, and the underline a ClickableSpan
                    // draws by default is removed.
                    ds.setColor(AppData.getColor(colorRes));
                    ds.setUnderlineText(false);
                }
            }, index, index + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next name is searched only after the end of this match, so a span never overlaps
            // an earlier one.
            start = index + name.length();
        }
        return builder;
    }
}
