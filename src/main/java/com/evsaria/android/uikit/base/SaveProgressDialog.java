/*
 * Shows a non-cancelable, wrap-content progress dialog for a save operation. The caller drives it
 * with updateProgress, then one of showSuccess, showFailure or showCancel, and dismissDelayed
 * closes it a second later. The view fields are bound only in onCreate, so these calls need the
 * dialog to have been shown first. setCancelListener may come earlier because the listener is
 * stored and attached once the cancel icon exists.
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

public class SaveProgressDialog extends ProgressDialog {

    private TextView progressText;
    private TextView contentText;
    private ImageView cancelIcon;
    private ImageView failIcon;
    private LottieAnimationView successAnimation;
    private SaveProgressBar progressBar;
    private View.OnClickListener cancelListener;
    
    public SaveProgressDialog(Context context) {
        this(context, R.style.custom_progress_dialog);
    }
    
    public SaveProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
    
    private void initViews() {
        setContentView(R.layout.save_progress_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Both dimensions are set to WRAP_CONTENT after setContentView so the window takes the
        // layout's size.
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        progressText = findViewById(R.id.tv_progress);
        contentText = findViewById(R.id.tv_content);
        cancelIcon = findViewById(R.id.iv_cancel);
        // cancelListener is null here unless setCancelListener ran before the dialog was created.
        cancelIcon.setOnClickListener(cancelListener);
        failIcon = findViewById(R.id.iv_fail);
        successAnimation = findViewById(R.id.lottie_save_success);
        progressBar = findViewById(R.id.progressbar);
    }
    
    public void updateProgress(float percent) {
        progressBar.setProgress(percent);
        // The cast truncates rather than rounds, so 42.7 shows as 42% while the bar gets the exact
        // value.
        progressText.setText((int)percent + "%");
    }
    
    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        if (cancelIcon != null) {
            cancelIcon.setOnClickListener(cancelListener);
        }
    }
    
    public void showFailure() {
        progressText.setVisibility(View.GONE);
        cancelIcon.setVisibility(View.GONE);
        // The bar is filled to 100 so the final state reads as complete even when progress stopped
        // short.
        progressBar.setProgress(100.0F);
        failIcon.setVisibility(View.VISIBLE);
        failIcon.setImageResource(R.drawable.icon_save_fail);
        contentText.setText(R.string.download_fail);
    }
    
    public void showSuccess() {
        progressText.setVisibility(View.GONE);
        cancelIcon.setVisibility(View.GONE);
        progressBar.setProgress(100.0F);
        contentText.setText(R.string.download_success);
        successAnimation.setVisibility(View.VISIBLE);
        successAnimation.playAnimation();
    }
    
    public void showCancel() {
        cancelIcon.setVisibility(View.GONE);
        // Cancel resets both the label and the bar to zero, unlike success and failure, which fill
        // the bar.
        progressText.setText(0 + "%");
        progressBar.setProgress(0.0F);
        contentText.setText(R.string.download_cancel);
    }
    
    public void dismissDelayed() {
        // Posting on contentText runs the runnable on the UI thread one second later, so the final
        // state stays visible; the bar's animation is stopped before dismissal.
        contentText.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.cancelAnimation();
                dismiss();
            }
        }, 1000);
    }
}
