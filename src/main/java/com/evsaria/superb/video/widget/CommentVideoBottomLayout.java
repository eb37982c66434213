/*
 * Shows a comment line beneath a video while commenting or forwarding. Each constructor stores the
 * context and inflates video_bottom_layout into this layout, and setComment writes a shortened
 * copy of the text into the inflated text view.
 */
package com.evsaria.superb.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.common.utility.StringUtils;
import com.evsaria.superb.video.R;

/**
 * 评论、转发时，播放视频评论框控件
 */

public class CommentVideoBottomLayout extends LinearLayout {

    private TextView contentTextView;
    private Context context;

    public CommentVideoBottomLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CommentVideoBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public CommentVideoBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Inflating with this as root attaches the layout's children here, so the lookup below finds
     * the text view. Every constructor calls this before setComment can be used.
     */
    private void initView() {
        View v = LayoutInflater.from(context).inflate(R.layout.video_bottom_layout, this);
        contentTextView = (TextView) v.findViewById(R.id.comment_video_content_tv);
    }

    /**
     * actionId is not read; only the comment text is shown.
     */
    public void setComment(String comment, long actionId) {
        contentTextView.setText(abbreviate(comment));
    }

    /**
     * Text that StringUtils.isEmpty accepts becomes an empty string. Text shorter than 35 chars is
     * kept. Anything else keeps its first 35 chars plus an ellipsis, so a comment of exactly 35
     * chars becomes 38 chars.
     */
    private String abbreviate(String string) {
        String s;
        if (StringUtils.isEmpty(string)) {
            s = "";
        } else {
            int maxLength = 35;
            if (string.length() < maxLength) {
                s = string;
            } else {
                s = new StringBuilder(string.substring(0, maxLength)).append("...").toString();
            }
        }

        return s;
    }
}
