/*
 * Progress dialog with its own layout that switches between a looping Lottie progress animation
 * and a success or failure icon, each shown with a message. Views are looked up in onCreate, which
 * show() triggers the first time, so the state methods call show() before touching them. A message
 * set before that is kept in a field and applied once the views exist.
 */
package com.evsaria.android.uikit.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evsaria.android.uikit.R;

public class LoadingDialog extends ProgressDialog {
    private LottieAnimationView progressView;
    private TextView messageView;
    private ImageView statusIcon;
    private CharSequence message;

    public LoadingDialog(Context context) {
        this(context, R.style.custom_progress_dialog);
    }

    public LoadingDialog(Context context, int style) {
        super(context, style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // Window attributes are changed after setContentView so the dialog wraps its content
        // rather than keeping the style's size.
        setContentView(R.layout.custom_block_dialog);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        messageView = (TextView) findViewById(R.id.tv_content);
        statusIcon = (ImageView) findViewById(R.id.iv_status);
        progressView = (LottieAnimationView) findViewById(R.id.lottie_progress);
        // Applies any message stored by setMessage before the views existed.
        messageView.setText(message);
    }

    /**
     * Kept until the dialog is first shown, then shown in its message view.
     */
    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * 显示进度并更新提示文案
     * @param message
     */
    public void showLoading(String message) {
        // show() must come first: on the first call it creates the views, and without it
        // statusIcon and progressView would still be null.
        show();
        statusIcon.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.playAnimation();
        messageView.setText(message);
    }

    /**
     * 显示成功状态和提示文案
     * @param message
     */
    public void showSuccess(String message) {
        // Unlike showLoading, this only calls show() when the dialog is hidden, so the status can
        // be switched in place on an open dialog.
        if (!isShowing()) {
            show();
        }
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.ic_delete_success);
        progressView.setVisibility(View.GONE);
        messageView.setText(message);
    }

    /**
     * 显示失败状态和提示文案
     * @param message
     */
    public void showFailure(String message) {
        if (!isShowing()) {
            show();
        }
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.ic_delete_fail);
        progressView.setVisibility(View.GONE);
        messageView.setText(message);
    }

    // 延迟消失
    public void dismissDelayed() {
        // Posted through the message view, so the dialog must have been shown at least once. The
        // dialog closes 1000 ms later.
        messageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);
    }

    @Override
    public void setCancelable(boolean flag) {
        // Only outside-touch cancellation follows the flag. super.setCancelable is not called, so
        // the back-key cancel flag is left unchanged.
        setCanceledOnTouchOutside(flag);
    }
}
