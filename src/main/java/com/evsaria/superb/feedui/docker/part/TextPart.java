/*
 * Binds a cell's body text into a collapsible ClickExpandTextView, styling each hashtag and making
 * it open that hashtag's feed. bindText sets a text click that opens the comments page and an
 * expand listener that reports an event. It then builds a SpannableStringBuilder, which applySpans
 * decorates before it is set on the view. Hashtag ids come from matching tag names against the
 * passed UserProfileModel list. For video items, the visible rectangle comes from the
 * VisibleRectProvider in the shared ServiceLocator, which VideoPart registers itself under.
 */
package com.evsaria.superb.feedui.docker.part;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;

import com.evsaria.android.base.model.UserProfileModel;
import com.evsaria.android.i_detail.DetailBundleBuilder;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.VideoFeedItem;
import com.evsaria.android.uikit.widget.ClickExpandTextView;
import com.evsaria.android.uikit.widget.PrioritizedClickableSpan;
import com.evsaria.android.uikit.widget.TypefaceStyleSpan;
import com.evsaria.android.utils.HashTagUtils;
import com.evsaria.android.utils.ServiceLocator;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.docker.part.callback.VisibleRectProvider;
import com.evsaria.superb.feedui.util.FeedRouter;
import com.evsaria.superb.feedui.util.FeedSettings;
import com.evsaria.superb.feedui.util.ForbidTouchHandler;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter;
import com.evsaria.superb.video.VideoSizeUtils;
import com.evsaria.superb.video.playback.VideoPlayerManager;

import java.util.List;

/**
 *
 * Desc: 1、高亮文本内的话题；2、自动折叠
 */
public class TextPart {
    private final ClickExpandTextView textView;
    /**
     * Both line limits are read from FeedSettings once, in the constructor, and applied on every
     * bind.
     */
    private final int collapsedLines;
    private final int expandedLines;
    /**
     * Hashtag color, resolved once from the c1 color resource.
     */
    private int textColor;
    private ServiceLocator serviceLocator;

    public TextPart(View anchor, ServiceLocator serviceLocator) {
        textView = anchor.findViewById(R.id.feedui_tv_cell_part_text_content);
        textColor = textView.getContext().getResources().getColor(R.color.c1);
        collapsedLines = FeedSettings.instance.getLimitLines();
        expandedLines = FeedSettings.instance.getFoldLines();
        this.serviceLocator = serviceLocator;
    }

    /**
     * Returns null when no locator was given; callers also null-check the lookup result.
     */
    VisibleRectProvider getPartDelegate() {
        if (serviceLocator != null) {
            return serviceLocator.get(VisibleRectProvider.class);
        }
        return null;
    }

    public void bindText(final ControllerContext context,
                         final String text, final List<UserProfileModel> texts,
                         final FeedItem item, final AbsFeedCell cell) {
        // A null item or empty text only hides the view; listeners and text from an earlier bind
        // are not reset here.
        if (item == null || TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
            return;
        }

        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 这里是 text 区域的点击跳转，这里不是 a 标签
                if (textView.getSelectionStart() < 0 && textView.getSelectionEnd() < 0
                        && !ForbidTouchHandler.INSTANCE.isTouchForbidden(context, cell) && cell.getCellId() > 0) {
                    DetailBundleBuilder detailBuilder = DetailBundleBuilder.obtain();
                    detailBuilder.setClickArea("content");
                    VisibleRectProvider iPartDelegate = getPartDelegate();
                    // For videos, onAttach first hands the cover and bound item to the attach
                    // listener, then the cover's bounds are stored in the detail bundle.
                    if (item instanceof VideoFeedItem && iPartDelegate != null) {
                        iPartDelegate.onAttach();
                        detailBuilder.setVideoRect(iPartDelegate.getVisibleRect());
                    }
                    // 跳转详情页前，释放未绑定到本条视频的播放
                    if (item instanceof VideoFeedItem) {
                        if (!VideoPlayerManager.getInstance().hasBind(VideoSizeUtils.getVideoModel((VideoFeedItem) item))) {
                            VideoPlayerManager.getInstance().releaseVideo(context.getActivity());
                        }
                    } else {
                        VideoPlayerManager.getInstance().releaseVideo(context.getActivity());
                    }
                    // Gives the video part one more callback after the release decision and before
                    // the comments page opens.
                    if (iPartDelegate != null) {
                        iPartDelegate.onPause();
                    }
                    FeedRouter.openComments(context, cell.getCellId(), detailBuilder);
                }
            }
        });

        textView.setExpandListener(new ClickExpandTextView.ExpandListener() {
            @Override
            public void onExpand() {
                // The presenter is looked up on every expand, so a missing presenter just skips
                // the event.
                final FeedCellPresenter presenter = context.getController(FeedCellPresenter.class);
                if (presenter != null) {
                    presenter.sendCellEvent(item.getRequestId(), item.getItemId());
                }
            }
        });

        SpannableStringBuilder textBuilder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(text)) {
            textBuilder.append(text);
            applySpans(context, cell, item, textBuilder, texts);
        }
        textView.setExpandLines(collapsedLines, expandedLines);
        textView.setText(textBuilder);
    }

    private void applySpans(final ControllerContext context, final AbsFeedCell cell, final FeedItem item, SpannableStringBuilder textBuilder, final List<UserProfileModel> texts) {
        // Each pair holds the offset where a tag's name starts and the name itself.
        List<Pair<Integer,String>> pairs = HashTagUtils.instance.extractHashTags(textBuilder);
        if (!pairs.isEmpty()) {
            Typeface typeface = HashTagUtils.instance.getHashTagTypeface(textView.getContext());
            for (Pair<Integer, String> pair : pairs) {
                // An offset of 0 would make start equal -1, so such tags are skipped, as are tags
                // with empty names.
                if (pair.first > 0 && !TextUtils.isEmpty(pair.second)) {
                    final CharSequence tag = pair.second;
                    // Example: offset 6 with tag "news" gives start 5 and end 10. The typeface
                    // span covers index 5 only, bold covers 6 to 10, and the color and click spans
                    // cover 5 to 10. So the character before the name shares the color and click
                    // target but is not bold.
                    int start = pair.first - 1;
                    int end = pair.first + tag.length();
                    textBuilder.setSpan(new TypefaceStyleSpan(typeface), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textBuilder.setSpan(new StyleSpan(Typeface.BOLD), start + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textBuilder.setSpan(new ForegroundColorSpan(textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textBuilder.setSpan(new PrioritizedClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (!ForbidTouchHandler.INSTANCE.isTouchForbidden(textView.getContext(), cell)) {
                                UserProfileModel model = findLinkModel(texts, tag);
                                // Stays 0 when no profile matches, and the feed is still opened by
                                // tag name.
                                long id = 0;
                                if (model != null && model.getBaseHashtag() != null) {
                                    id = model.getBaseHashtag().getHashtagId();
                                }
                                FeedRouter.openHashtagFeed(context, id, String.valueOf(tag));
                                final FeedCellPresenter presenter = context.getController(FeedCellPresenter.class);
                                if (presenter != null) {
                                    presenter.sendCellEventWithExtra(item.getRequestId(), item.getItemId(), id, String.valueOf(tag));
                                }
                            }
                        }
                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    private UserProfileModel findLinkModel(List<UserProfileModel> texts, CharSequence tag) {
        if (texts != null && !texts.isEmpty() && !TextUtils.isEmpty(tag)) {
            for (UserProfileModel profile : texts) {
                // The first profile whose hashtag name matches, ignoring case, wins; profiles
                // without a hashtag are skipped.
                if (profile.getBaseHashtag() != null && tag.toString().equalsIgnoreCase(profile.getBaseHashtag().getName())) {
                    return profile;
                }
            }
        }
        return null;
    }
}
