package com.evsaria.android.m_message.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.m_message.R;
import com.evsaria.android.m_message.widget.ForceBreakSpan;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.shell.ShellApplication;
import com.evsaria.android.uikit.widget.PrioritizedClickableSpan;
import com.evsaria.router.Router;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class MessageTextUtils {
    private static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat simpleDateFormat;
    private static final SimpleDateFormat normalDateFormat;
    private static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    static {
        Resources res = ShellApplication.getAppContext().getResources();
        simpleDateFormat = new SimpleDateFormat(res.getString(R.string.message_date_format_simple), Locale.getDefault());
        normalDateFormat = new SimpleDateFormat(res.getString(R.string.message_date_format_normal), Locale.getDefault());
    }

    public static CharSequence appendTimeText(Context context, long timestamp, CharSequence text) {
        Resources res = context.getResources();
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        int len = sb.length();
        sb.append(formatTime(context, timestamp));
        sb.setSpan(new ForegroundColorSpan(res.getColor(R.color.weak_text)), len, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.NORMAL), len, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForceBreakSpan(), len, sb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    public static CharSequence buildUserNameSpan(Context context, final UserInfo user, int format) {
        final String sFormat = context.getString(format, user.getName());
        SpannableString spannableString = new SpannableString(sFormat);
        Resources res = context.getResources();
        int start = context.getString(format, "*").indexOf("*");
        spannableString.setSpan(new ForegroundColorSpan(res.getColor(R.color.strong_text)), start, start + user.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, start + user.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (start > 0) {
            spannableString.setSpan(new ForegroundColorSpan(res.getColor(R.color.normal_text)), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (start + user.getName().length() < spannableString.length()) {
            spannableString.setSpan(new ForegroundColorSpan(res.getColor(R.color.normal_text)), start + user.getName().length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        PrioritizedClickableSpan userClickSpan = new PrioritizedClickableSpan() {
            @Override
            public void onClick(View widget) {
                Router.buildRoute(context, user.getProfileSchema()).open();
            }
        };
        spannableString.setSpan(userClickSpan, start, start + user.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static CharSequence buildUsersSpan(final Context context, List<UserInfo> users, long count, int format) {
        if (users == null || users.size() <= 0) {
            return null;
        }
        final UserInfo user = users.get(0);
        if (count <= 1) {
            return buildUserNameSpan(context, user, format);
        }
        List<SpanRange> spanList = new LinkedList<>();

        StringBuilder names = new StringBuilder(user.getName());
        spanList.add(new SpanRange(new PrioritizedClickableSpan() {
            @Override
            public void onClick(View widget) {
                Router.buildRoute(context, user.getProfileSchema()).open();
            }
        }, 0, names.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE));

        if (users.size() > 1) {
            for (final UserInfo info : users.subList(1, users.size())) {
                names.append(context.getString(R.string.message_comma));
                int start = names.length();
                names.append(info.getName());
                int end = names.length();

                spanList.add(new SpanRange(new PrioritizedClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Router.buildRoute(context, info.getProfileSchema()).open();
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE));

                if (names.length() > 14) {
                    break;
                }
            }
        }

        final String others = context.getString(R.string.message_most_uesrs, names.toString(), count);
        SpannableString spannableString = new SpannableString(context.getString(format, others));
        Resources res = context.getResources();
        int offset = context.getString(format, context.getString(R.string.message_most_uesrs, "*", 0))
                .indexOf("*");
        spannableString.setSpan(new ForegroundColorSpan(res.getColor(R.color.strong_text)), offset, offset + others.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), offset, offset + others.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (offset > 0) {
            spannableString.setSpan(new ForegroundColorSpan(res.getColor(R.color.normal_text)), 0, offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (offset + others.length() < spannableString.length()) {
            spannableString.setSpan(new ForegroundColorSpan(res.getColor(R.color.normal_text)), offset + others.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        for (SpanRange r : spanList) {
            r.applySpan(spannableString, offset);
        }

        return spannableString;
    }

    private static class SpanRange {
        private Object span;
        private int start;
        private int end;
        private int flags;

        SpanRange(Object span, int start, int end, int flags) {
            this.span = span;
            this.start = start;
            this.end = end;
            this.flags = flags;
        }

        void applySpan(Spannable spannable, int offset) {
            spannable.setSpan(span, start + offset, end + offset, flags);
        }
    }

    public static List<Rect> getChildRects(ViewGroup parent) {
        if (parent == null) {
            return null;
        }
        int count = parent.getChildCount();
        List<Rect> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(getViewRect(parent.getChildAt(i)));
        }
        return list;
    }

    public static Rect getViewRect(View view) {
        if (view == null) {
            return null;
        }
        int height = view.getMeasuredHeight();
        int width = view.getMeasuredWidth();
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return new Rect(
                xy[0],
                xy[1],
                xy[0] + width,
                xy[1] + height
        );
    }

    /**
     * 将时间戳转换为时间
     */
    public static CharSequence formatTime(Context context, long timestamp) {
        timestamp *= 1000;
        long currentTimeMillis = System.currentTimeMillis();

        if (!yearFormat.format(currentTimeMillis).equals(yearFormat.format(timestamp))) {
            return normalDateFormat.format(timestamp);
        } else if (!dateFormat.format(currentTimeMillis).equals(dateFormat.format(timestamp))) {
            return simpleDateFormat.format(timestamp);
        } else {
            return hourMinuteFormat.format(timestamp);
        }
    }
}
