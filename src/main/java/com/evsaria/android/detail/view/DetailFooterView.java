/*
 * Drives the visibility of a footer whose views come from an inflated footer view passed in, not
 * from this layout's own children. Each show method first makes the footer container visible, then
 * sets a fixed combination for the error layout, two spacer views, the empty-comments layout, a
 * text view, a progress bar and the loading animation, so the last call wins. hideFooter is the
 * only method that hides the container. The controller context serves as the Context, the string
 * source and the activity for the animator.
 */
package com.evsaria.android.detail.view;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsaria.android.detail.R;
import com.evsaria.android.detail.action.ControllerContext;
import com.evsaria.android.detail.listener.ViewClickListener;
import com.evsaria.android.uikit.animation.CommonLoadingAnimator;

/**
 * 详情列表Footer View
 */
public class DetailFooterView extends RelativeLayout {

    private RelativeLayout commentEmptyLayout;
    private RelativeLayout errorLayout;
    private RelativeLayout footerLayout;
    private ControllerContext host;
    private TextView failText;
    private Button tryAgainButton;
    private FrameLayout animContainer;
    private View headerView;
    private View bottomView;
    private CommonLoadingAnimator loadingAnimator;
    private TextView showedText;
    private TextView emptyText;
    private ProgressBar progressBar;

    /**
     * host is passed to super as the Context and kept for string lookups and for the activity the
     * animator needs; footerView must contain every id looked up in bindViews.
     */
    public DetailFooterView(ControllerContext host, View footerView) {
        super(host);
        this.host = host;
        bindViews(footerView);
        initAnimator();
    }

    private void bindViews(View footerView) {
        failText = (TextView) footerView.findViewById(R.id.detail_footer_fail_tv);
        headerView = footerView.findViewById(R.id.detail_footer_empty_header_view);
        animContainer = (FrameLayout) footerView.findViewById(R.id.detail_footer_anim_layout);
        bottomView = footerView.findViewById(R.id.detail_footer_empty_bottom_view);
        footerLayout = (RelativeLayout) footerView.findViewById(R.id.detail_footer_layout);
        errorLayout = (RelativeLayout) footerView.findViewById(R.id.detail_footer_error_layout);
        tryAgainButton = (Button) footerView.findViewById(R.id.detail_footer_again_btn);
        showedText = (TextView) footerView.findViewById(R.id.detail_footer_showed_tv);
        commentEmptyLayout = (RelativeLayout) footerView.findViewById(com.evsaria.android.detail.R.id.comment_empty_layout);
        emptyText = (TextView) footerView.findViewById(com.evsaria.android.detail.R.id.comment_empty_tv);
        progressBar = (ProgressBar) footerView.findViewById(com.evsaria.android.detail.R.id.detail_footer_pb);
    }

    private void initAnimator() {
        loadingAnimator = new CommonLoadingAnimator();
    }

    /**
     * 展示底部加载动画
     */
    public void showContent() {
        // The only state that runs the small loading animation, with both spacer views shown
        // around it.
        ensureFooterVisible();

        errorLayout.setVisibility(GONE);
        headerView.setVisibility(VISIBLE);
        bottomView.setVisibility(VISIBLE);
        commentEmptyLayout.setVisibility(GONE);
        showedText.setVisibility(GONE);
        progressBar.setVisibility(GONE);

        setLoadingAnimVisible(true);
    }

    /**
     * 展示加载动画
     */
    public void showProgress() {
        // Uses the ProgressBar instead of the animator, and the spacers are hidden.
        ensureFooterVisible();

        errorLayout.setVisibility(GONE);
        headerView.setVisibility(GONE);
        bottomView.setVisibility(GONE);
        commentEmptyLayout.setVisibility(GONE);
        showedText.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);

        setLoadingAnimVisible(false);
    }

    /**
     * 展示出错重试View
     */
    public void showLoadError() {
        ensureFooterVisible();

        // Unlike showFailure and showNetworkError, this keeps the spacers and leaves failText with
        // whatever text it last had.
        errorLayout.setVisibility(VISIBLE);
        headerView.setVisibility(VISIBLE);
        bottomView.setVisibility(VISIBLE);
        commentEmptyLayout.setVisibility(GONE);
        showedText.setVisibility(GONE);
        progressBar.setVisibility(GONE);

        setLoadingAnimVisible(false);
    }

    /**
     * 什么都不展示
     */
    public void showBlank() {
        ensureFooterVisible();

        // INVISIBLE rather than GONE, so this text still occupies its layout space while nothing
        // is shown.
        showedText.setVisibility(INVISIBLE);
        errorLayout.setVisibility(GONE);
        headerView.setVisibility(GONE);
        commentEmptyLayout.setVisibility(GONE);
        bottomView.setVisibility(GONE);
        progressBar.setVisibility(GONE);

        setLoadingAnimVisible(false);
    }


    /**
     * 展示失败提示
     */
    public void showFailure() {
        ensureFooterVisible();

        errorLayout.setVisibility(VISIBLE);
        headerView.setVisibility(GONE);
        bottomView.setVisibility(GONE);
        showedText.setVisibility(GONE);
        commentEmptyLayout.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        // Differs from showNetworkError only in the string set on failText.
        failText.setText(host.getString(R.string.detail_footer_fail));

        setLoadingAnimVisible(false);
    }

    /**
     * 隐藏footer
     */
    public void hideFooter() {
        // Unlike every show method, this hides footerLayout itself as well as each child state.
        footerLayout.setVisibility(GONE);
        errorLayout.setVisibility(GONE);
        headerView.setVisibility(GONE);
        bottomView.setVisibility(GONE);
        commentEmptyLayout.setVisibility(GONE);
        showedText.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        setLoadingAnimVisible(false);
    }

    /**
     * 展示网络错误文字
     */
    public void showNetworkError() {
        ensureFooterVisible();

        errorLayout.setVisibility(VISIBLE);
        headerView.setVisibility(GONE);
        bottomView.setVisibility(GONE);
        showedText.setVisibility(GONE);
        commentEmptyLayout.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        failText.setText(host.getString(R.string.detail_footer_net_error));

        setLoadingAnimVisible(false);
    }

    /**
     * 展示评论为空的文字
     */
    public void showEmptyComments() {
        ensureFooterVisible();

        errorLayout.setVisibility(GONE);
        headerView.setVisibility(GONE);
        bottomView.setVisibility(GONE);
        showedText.setVisibility(GONE);
        progressBar.setVisibility(GONE);

        commentEmptyLayout.setVisibility(VISIBLE);
        // The empty layout is shown and its text is reset from resources on each call.
        emptyText.setText(host.getString(R.string.detail_comment_empty));

        setLoadingAnimVisible(false);
    }

    /**
     * 确保Footer展示出来
     */
    private void ensureFooterVisible() {
        footerLayout.setVisibility(VISIBLE);
    }


    /**
     * 设置当失败之后重试按钮的点击事件
     *
     * @param listener 回调事件
     */
    public void setTryAgainListener(ViewClickListener listener) {
        // Each call replaces the button's previous listener, since a View keeps a single click
        // listener.
        tryAgainButton.setOnClickListener(listener);
    }

    private void setLoadingAnimVisible(boolean isVisible) {
        // Showing makes the container visible and starts the small animation in it with the host
        // activity.
        if (isVisible) {
            animContainer.setVisibility(VISIBLE);
            loadingAnimator.show(host.getActivity(), animContainer, CommonLoadingAnimator.AnimType.ANIM_SMALL);
        } else {
            // Hiding acts only while the animator reports that it is showing; otherwise the
            // container's visibility is left as it was.
            if (loadingAnimator.isShowing()) {
                animContainer.setVisibility(GONE);
                loadingAnimator.hide();
            }
        }
    }
}
