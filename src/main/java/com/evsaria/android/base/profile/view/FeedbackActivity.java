/*
 * Collects a feedback message, an optional contact string and at most one picked photo, then hands
 * them to FeedbackSubmitter. initViews finds the views, registers this activity as the click
 * listener and attaches two text watchers: one caps the message at maxLength characters and
 * updates the counter, the other strips newlines from the contact field. onClick dispatches on
 * view id to going back, picking or previewing the photo, deleting it, opening the guide page and
 * submitting. photoPath is the shared record of the chosen photo, and showPhoto, delete,
 * submission and onBackPressed all read or clear it.
 */
package com.evsaria.android.base.profile.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsaria.android.base.R;
import com.evsaria.android.base.profile.feedback.FeedbackSubmitter;
import com.evsaria.android.i_chooser.ChooserResultCallback;
import com.evsaria.android.i_chooser.ChooserService;
import com.evsaria.android.i_chooser.IChooserModel;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.uikit.base.BaseActivity;
import com.evsaria.android.uikit.base.SettingDialogBuilder;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.web.BrowserActivity;
import com.evsaria.common.utility.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 反馈页
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView feedbackNumText;
    private EditText feedbackEditText;
    private EditText contactEditText;
    private FrameLayout photoContainer;
    private TextView commitButton;
    private SimpleDraweeView photoView;
    private ImageView deleteButton;
    private RelativeLayout rootLayout;
    private View dividerView;
    private TextView guideText;

    private int maxLength = 300;
    /**
     * Path of the chosen photo, or null when there is none. While it is null and the message is
     * empty, back leaves without the discard dialog.
     */
    private String photoPath = null;
    private FeedbackSubmitter feedbackSubmitter;
    private ChooserService chooser;
    /**
     * Each non-empty chooser result replaces this list, and the preview reads it. Delete clears
     * photoPath but leaves this list as it is.
     */
    private List<IChooserModel> selectedImages = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.profile_my_feedback_layout;
    }

    @Override
    protected void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        Fresco.initialize(this);
        initViews();
    }

    public void initViews() {
        backButton = findViewById(R.id.profile_iv_back_feedback);
        feedbackEditText = findViewById(R.id.profile_et_my_feedback);
        photoContainer = findViewById(R.id.profile_fl_my_feedback);
        deleteButton = findViewById(R.id.profile_iv_delete_feedback);
        photoView = findViewById(R.id.profile_dv_photo_feedback);
        feedbackNumText = findViewById(R.id.profile_tx_feedback_num);
        commitButton = findViewById(R.id.profile_tx_feedback_commit);
        contactEditText = findViewById(R.id.profile_et_feedback_contact);
        rootLayout = findViewById(R.id.activity_root_view);
        dividerView = findViewById(R.id.profile_divider_setting_contact);
        guideText = findViewById(R.id.profile_tx_feedback_guide);
        adjustLayoutForKeyboard(rootLayout, dividerView);
        feedbackSubmitter = new FeedbackSubmitter();
        chooser = ServiceLocator.getInstance().getService(ChooserService.class);
        backButton.setOnClickListener(this);
        photoContainer.setOnClickListener(this);
        photoView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        guideText.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // setOnClickListener above makes the view clickable, so disabling it must come after that
        // call. The button stays inert until updateCommitState sees enough text.
        commitButton.setClickable(false);
        feedbackEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Truncating with setText fires this watcher again with exactly maxLength
                // characters, and that pass takes the else branch to refresh the counter and
                // commit state. Example: pasting 310 characters keeps the first 300, puts the
                // caret at 300 and shows a toast.
                int length = feedbackEditText.length();
                if (length > maxLength) {
                    feedbackNumText.setText(String.valueOf(maxLength) + "/300");
                    feedbackEditText.setText(s.toString().substring(0, maxLength));
                    feedbackEditText.setSelection(maxLength);
                    ToastUtils.showResourceDefault(FeedbackActivity.this, R.string.profile_feedback_toast);
                } else {
                    feedbackNumText.setText(String.valueOf(length) + "/300");
                    if (feedbackEditText.getSelectionEnd() > length) {
                        feedbackEditText.setSelection(length);
                    }
                    updateCommitState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCommitState();
            }
        });
        contactEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && "" != s) {
                    String str = s.toString();
                    Pattern pattern = Pattern.compile("\\n");
                    Matcher matcher = pattern.matcher(str);
                    str = matcher.replaceAll("");

                    // 如果有调整，则改变光标
                    if (str.length() != s.length()) {
                        // The text is rewritten only when a newline was removed, because setText
                        // fires this watcher again and that second pass finds nothing to strip.
                        // Example: pressing Enter after 'abc' gives start 3, so the text returns
                        // to 'abc' with the caret at 3.
                        contactEditText.setText(str);
                        contactEditText.setSelection(start);
                    }
                }
                updateCommitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.profile_iv_back_feedback) {
            onBackPressed();
        } else if (id == R.id.profile_dv_photo_feedback) {
            // A visible delete button means a photo is already chosen, so the tap previews the
            // selection instead of opening the chooser.
            if (deleteButton.getVisibility() == View.VISIBLE) {
                chooser.previewModels(this, selectedImages, 0);
            } else {
                chooser.openChooser(this, 2, 0, 1, new ChooserResultCallback() {
                    @Override
                    public void onChooseResult(List<IChooserModel> result) {
                        // An empty result leaves selectedImages and photoPath untouched.
                        if (!result.isEmpty()) {
                            selectedImages = result;
                            photoPath = selectedImages.get(0).getFilePath();
                            showPhoto();
                        }
                    }
                });
            }
        } else if (id == R.id.profile_tx_feedback_commit) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showResourceDefault(this, R.string.error_poor_network_condition);
            } else {
                // A blank contact is sent as an empty string. Any other contact is trimmed, so
                // whitespace-only input also ends up empty.
                if (!contactEditText.getText().toString().isEmpty()) {
                    String contactInfo = contactEditText.getText().toString().trim();
                    feedbackSubmitter.submitFeedback(feedbackEditText.getText().toString().trim(), contactInfo, photoPath);
                } else {
                    feedbackSubmitter.submitFeedback(feedbackEditText.getText().toString().trim(), "", photoPath);
                }
                // The success toast appears and the screen closes right after the hand-off.
                // Nothing returned by submitFeedback is waited on or checked.
                ToastUtils.showResourceDefault(this, R.string.profile_feedback_success);
                this.finish();
            }
        } else if (id == R.id.profile_iv_delete_feedback) {
            if (deleteButton.getVisibility() == View.VISIBLE) {
                // Clearing photoPath lets back exit without the dialog again. Hiding the delete
                // button sends the next photo tap back to the chooser.
                photoPath = null;
                photoView.setImageURI("");
                deleteButton.setVisibility(View.INVISIBLE);
            }
        } else if (id == R.id.profile_tx_feedback_guide) {
            String url = "https://h5.feedback.example/bds_web_proto/complanit_guide/";
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(FeedbackActivity.this, BrowserActivity.class);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    public void showPhoto() {
        // Does nothing while no path is set. Otherwise it shows the file together with the delete
        // button that marks a chosen photo.
        if (photoPath != null) {
            photoView.setVisibility(View.VISIBLE);
            photoView.setImageURI(Uri.fromFile(new File(photoPath)));
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Only the message and the photo count as unsaved input, so text in the contact field
        // alone does not bring up the dialog.
        if (TextUtils.isEmpty(feedbackEditText.getText().toString()) && photoPath == null) {
            super.onBackPressed();
        } else {
            SettingDialogBuilder builder = new SettingDialogBuilder(this);
            builder.setTitleRes(R.string.profile_feedback_dialog_message);
            builder.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the superclass directly so that confirming does not re-enter this
                    // override and reopen the dialog.
                    FeedbackActivity.super.onBackPressed();
                }
            });
            builder.setContentBackground(R.drawable.profile_setting_dialog_top_bg);
            builder.create().show();
        }
    }

    @Override
    public void finish() {
        super.finish();
        hideKeyboard(this);
    }

    public void hideKeyboard(Activity activity) {
        // A NullPointerException, such as one from getCurrentFocus returning null when no view
        // holds focus, is swallowed so hiding the keyboard never interrupts finish.
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
        }
    }

    public void updateCommitState() {
        // Enabled only for 5 to 500 characters inclusive, and with the watcher's 300 cap the
        // reachable range is 5 to 300. Example: 4 characters leave the button disabled and greyed,
        // and 5 enable it.
        if (feedbackEditText.getText().length() >= 5 && feedbackEditText.getText().length() <= 500) {
            commitButton.setClickable(true);
            commitButton.setTextColor(getResources().getColor(R.color.c1));
        } else {
            commitButton.setClickable(false);
            commitButton.setTextColor(getResources().getColor(R.color.my_tx_commit_feedback));
        }
    }

    public void adjustLayoutForKeyboard(final View root, final View divider) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        root.getWindowVisibleDisplayFrame(rect);
                        // A gap of more than a quarter of the root height below the visible frame
                        // is taken to mean the keyboard is shown. Example: a root of 2000 px with
                        // a visible bottom at 1200 gives 800, which is above 500.
                        int heightDiff = root.getRootView().getHeight() - rect.bottom;
                        if (heightDiff > root.getRootView().getHeight() / 4) {
                            int[] location = new int[2];
                            divider.getLocationInWindow(location);
                            int y = location[1];
                            // y becomes how far the divider's bottom lies below the visible frame.
                            // Continuing the example, a divider at 1100 with height 40 gives 1140
                            // - 1200 = -60.
                            y = y + divider.getHeight() - rect.bottom;
                            ViewGroup.LayoutParams params = feedbackEditText.getLayoutParams();
                            // The new height is the fixed dimension minus y minus the scroll
                            // dimension. With y = -60 the field is 60 px taller than that base,
                            // and a divider hidden behind the keyboard shrinks it by the hidden
                            // amount.
                            int newHeight = (int) getResources().getDimension(R.dimen.feedback_et_height) - y -
                                    (int) getResources().getDimension(R.dimen.feedback_scroll_height);
                            params.height = newHeight;
                            feedbackEditText.setLayoutParams(params);
                            feedbackEditText.requestLayout();
                            // The listener is removed after the first adjustment, so later
                            // keyboard toggles do not resize the field again.
                            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }
}
