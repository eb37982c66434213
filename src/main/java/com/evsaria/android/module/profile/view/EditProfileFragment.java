/*
 * Lets the user edit their nickname, description, gender and avatar, and submits only the fields
 * that differ from the first profile loaded. The view model's user-info stream fills the form, and
 * its first emission is also kept as the baseline that submit() compares against. A submit either
 * sends the modify builder straight away, or first uploads a cropped avatar and adds the returned
 * image id to the builder. The submitEnabled flag blocks repeated submits; most exit paths reset
 * it, and a one-minute timer on the main-looper handler re-opens it as a fallback.
 */
package com.evsaria.android.module.profile.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.girls.upload.UploadListener;
import com.ss.android.socialbase.i_imagecropper.ImageCropCallback;
import com.ss.android.socialbase.i_imagecropper.ImageCropService;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.i_chooser.ChooserResultCallback;
import com.evsaria.android.i_chooser.ChooserService;
import com.evsaria.android.i_chooser.IChooserModel;
import com.evsaria.android.mi.usercenter.ResultCallback;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.mi.usercenter.model.UserModifyBuilder;
import com.evsaria.android.module.profile.AuthUploader;
import com.evsaria.android.module.profile.R;
import com.evsaria.android.module.profile.viewmodel.ProfileViewModel;
import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.android.uikit.base.LoadingDialog;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.android.module.profile.widget.ViewUtils;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.ies.uikit.base.BaseFragment;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects to be hosted by a ProfileContainerActivity, whose title-bar right label acts as the
 * submit button and is enabled or disabled from the nickname watcher.
 */
public class EditProfileFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,WeakHandler.IHandler {

    /**
     * Built by a factory that carries userId, so the view model loads that user's profile.
     */
    private ProfileViewModel viewModel;
    /**
     * Read from the fragment arguments in onCreate; -1 when the argument is absent.
     */
    private long userId;
    /**
     * May be null if the service locator has no chooser, so chooseAvatar and the crop callbacks
     * check it before use.
     */
    private ChooserService imageChooser;

    // UI
    private LinearLayout profileLayout;
    private SimpleDraweeView headImage;
    private EditText nickNameEdit;
    private EditText descriptionEdit;
    private LinearLayout femaleLayout;
    private CheckBox femaleCheckBox;
    private LinearLayout maleLayout;
    private CheckBox maleCheckBox;
    private LinearLayout unknownLayout;
    private CheckBox unknownCheckBox;
    private LoadingDialog loadingDialog;

    /**
     * Gender from the first loaded profile; submit sends currentGender only when it differs from
     * this.
     */
    private int gender;
    /**
     * Gender currently shown as selected, updated by every selectGender call.
     */
    private int currentGender;

    private TextView descriptionTip;
    /**
     * Baselines for change detection; they stay empty until the first profile arrives.
     */
    private String originalName = "";
    private String originalDescription = "";
    /**
     * Set by a successful crop; a non-null value makes submit upload the avatar before modifying.
     */
    private Uri selectedImageUri;
    /**
     * Ensures the baselines are captured once; later emissions only rebind the views.
     */
    private boolean profileLoaded;
    private boolean submitEnabled = true;

    /**
     * Used only to post the delayed runnable that re-enables submitting; handleMsg does nothing.
     */
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);

    private TextWatcher nickNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty nickname disables the title-bar submit label; any text re-enables it.
            if (s.toString().length() == 0) {
                getProfileContainer().setRightLabelEnabled(false);
            } else {
                getProfileContainer().setRightLabelEnabled(true);
            }
        }
    };

    private TextWatcher descriptionWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The tip shows once the length reaches the configured maximum; for example, with a
            // maximum of 50, lengths 50 and up show it and 49 hides it.
            if (s.toString().length() >=
                    getResources().getInteger(R.integer.profile_description_edit_max_len)) {
                descriptionTip.setVisibility(View.VISIBLE);
            } else {
                descriptionTip.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getLong("user_id", -1l);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.profile_fragment_edit, container, false);
        // The fragment instance can outlive its view, so a recreated view starts with submitting
        // allowed again.
        submitEnabled = true;
        imageChooser = ServiceLocator.create(ChooserService.class);
        viewModel = ViewModelProviders.of(this, new ProfileViewModel.ProfileViewModelFactory(userId)).get(ProfileViewModel.class);
        bindViews(rootView);
        // The observer is bound to this fragment's lifecycle, so it stops receiving updates once
        // the fragment is destroyed.
        viewModel.getUserInfo().observe(this, new Observer() {
            @Override
            public void onChanged(Object data) {
                UserInfo profile = (UserInfo) data;
                updateProfile(profile);
            }

            public void updateProfile(UserInfo profile) {
                // Only the first emission sets the baselines, so a profile that is refreshed after
                // a modify does not move the comparison point.
                if (!profileLoaded) {
                    profileLoaded = true;
                    gender = profile.getGender();
                    currentGender = profile.getGender();
                    originalName = profile.getName();
                    originalDescription = profile.getDescription();
                }
                // Every emission rewrites the text fields and the gender selection from the
                // profile.
                bindUserInfo(profile);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title bar's right label is wired here, where the host activity is available through
        // getActivity().
        getProfileContainer().setRightLabelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    public static EditProfileFragment newInstance(long userId) {
        EditProfileFragment fragment = new EditProfileFragment();
        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The profile layout only hides the keyboard; the gender rows and their check boxes both end
     * up in selectGender.
     */
    private void bindViews(View rootView) {
        profileLayout = (LinearLayout) rootView.findViewById(R.id.ll_profile_layout);
        profileLayout.setOnClickListener(this);
        headImage = (SimpleDraweeView) rootView.findViewById(R.id.iv_head_image);
        headImage.setOnClickListener(this);
        nickNameEdit = (EditText) rootView.findViewById(R.id.et_nick_name);
        nickNameEdit.addTextChangedListener(nickNameWatcher);
        descriptionEdit = (EditText) rootView.findViewById(R.id.et_description);
        descriptionEdit.addTextChangedListener(descriptionWatcher);
        femaleCheckBox = (CheckBox) rootView.findViewById(R.id.cb_female);
        femaleCheckBox.setOnCheckedChangeListener(this);
        maleCheckBox = (CheckBox) rootView.findViewById(R.id.cb_male);
        maleCheckBox.setOnCheckedChangeListener(this);
        unknownCheckBox = (CheckBox) rootView.findViewById(R.id.cb_unknow);
        unknownCheckBox.setOnCheckedChangeListener(this);
        femaleLayout = (LinearLayout) rootView.findViewById(R.id.ll_female_layout);
        femaleLayout.setOnClickListener(this);
        maleLayout = (LinearLayout) rootView.findViewById(R.id.ll_male_layout);
        maleLayout.setOnClickListener(this);
        unknownLayout = (LinearLayout) rootView.findViewById(R.id.ll_unknow_layout);
        unknownLayout.setOnClickListener(this);

        descriptionTip = (TextView) rootView.findViewById(R.id.tv_description_tip);
        // Hidden until the description watcher finds the text at its maximum length.
        descriptionTip.setVisibility(View.GONE);
    }

    /**
     * Sets the text and puts the cursor at its end, clamped to maxLen; setText also fires any text
     * watchers on the field.
     */
    private void setTextWithLimit(EditText editText, String value, int maxLen) {
        editText.setText(value);
        int curLen = value.length();
        // For example, a 25-character value with maxLen 20 puts the cursor at 20, and a
        // 12-character value puts it at 12.
        editText.setSelection(curLen > maxLen ? maxLen : curLen);
    }

    private void bindUserInfo(UserInfo userInfo) {
        ImageModel headImageInfo = userInfo.getAvatar();
        // Without an avatar, the head image keeps whatever it showed before.
        if (headImageInfo != null) {
            headImage.setImageURI(headImageInfo.getUri());
            FrescoHelper.display(headImage, headImageInfo.toImageInfo());
        }
        // Because setText fires the watchers, binding also updates the submit label's enabled
        // state and the description tip.
        setTextWithLimit(nickNameEdit, userInfo.getName(),
                getResources().getInteger(R.integer.profile_name_edit_max_len));
        setTextWithLimit(descriptionEdit, userInfo.getDescription(),
                getResources().getInteger(R.integer.profile_description_edit_max_len));
        selectGender(userInfo.getGender());
    }

    /**
     * Maps 2 to the female box, 1 to the male box and any other value to the unknown box, leaving
     * exactly one checked. setChecked fires onCheckedChanged, which may call back into this
     * method; setting currentGender first makes those nested calls repeat the same selection
     * rather than change it.
     */
    private void selectGender(int genderType) {
        currentGender = genderType;
        if (genderType == 2) {
            femaleCheckBox.setChecked(true);
            maleCheckBox.setChecked(false);
            unknownCheckBox.setChecked(false);
        } else if (genderType == 1) {
            femaleCheckBox.setChecked(false);
            maleCheckBox.setChecked(true);
            unknownCheckBox.setChecked(false);
        } else {
            femaleCheckBox.setChecked(false);
            maleCheckBox.setChecked(false);
            unknownCheckBox.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps on the avatar, the background layout and the three gender rows; rows
        // select gender values 2, 1 and 0.
        int viewId = v.getId();
        if (viewId == R.id.iv_head_image) {
            chooseAvatar();
        } else if (viewId == R.id.ll_profile_layout) {
            ViewUtils.hideKeyboard(getActivity());
        } else if (viewId == R.id.ll_female_layout) {
            selectGender(2);
        } else if (viewId == R.id.ll_male_layout) {
            selectGender(1);
        } else if (viewId == R.id.ll_unknow_layout) {
            selectGender(0);
        }
    }

    /**
     * Validates the nickname, collects the changed fields into a builder, then either modifies
     * directly, uploads the avatar first, or reports that nothing changed.
     */
    private void submit() {
        if (!submitEnabled) {
            return;
        }
        // Locks submitting first and drops any earlier timer, so at most one re-enable runnable is
        // pending.
        submitEnabled = false;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                submitEnabled = true;
            }
        }, 60 * 1000);
        Context context = AppInfo.getInstance().getContext();
        ViewUtils.hideKeyboard(getActivity());
        String nickName = nickNameEdit.getEditableText().toString();
        // Each validation failure unlocks submitting before returning, since no request is in
        // flight.
        if (TextUtils.isEmpty(nickName)) {
            submitEnabled = true;
            ToastUtils.showResourceForMillis(AppInfo.getInstance().getContext(), R.string.tip_nick_name_not_null, 0L);
            return;
        } else if (nickName.length() <
                context.getResources().getInteger(R.integer.profile_name_edit_min_len)) {
            submitEnabled = true;
            ToastUtils.showResourceForMillis(AppInfo.getInstance().getContext(), R.string.tip_profile_name_edit_min_len, 0L);
            return;
        }
        // The builder only receives fields that differ from the baseline, so unchanged values are
        // not sent.
        UserModifyBuilder builder = new UserModifyBuilder(userId);
        boolean needModify = false;
        boolean needUploadImage = false;
        boolean uploadImageOnly = false;

        if (!originalName.equals(nickName)) {
            builder.name(nickName);
            needModify = true;
        }

        String description = descriptionEdit.getEditableText().toString();
        if (!originalDescription.equals(description)) {
            builder.description(description);
            needModify = true;
        }
        if (gender != currentGender) {
            builder.gender(currentGender);
            needModify = true;
        }

        // uploadImageOnly is true when the avatar is the only change; for example, an unchanged
        // name, description and gender plus a new crop give needModify false here, so
        // uploadImageOnly becomes true.
        if (selectedImageUri != null) {
            uploadImageOnly = !needModify;
            needModify = true;
            needUploadImage = true;
        }

        if (needModify) {
            if (!needUploadImage) {
                submitModify(builder);
            } else {
                // Passes the file path of the cropped image's URI to the uploader.
                uploadAvatarAndSubmit(builder, selectedImageUri.getPath(), uploadImageOnly);
            }
        } else {
            // Nothing differs from the baseline, so no request is sent and submitting is unlocked
            // at once.
            submitEnabled = true;
            ToastUtils.showResourceForMillis(context, R.string.label_modify_nothing, 0L);
        }
    }

    /**
     * Shows a loading dialog and sends the builder through the view model; the callback always
     * hides the dialog and unlocks submitting, then reports the result.
     */
    private void submitModify(UserModifyBuilder builder) {
        showLoading(R.string.label_profile_modify);
        viewModel.modifyUserInfo(builder, new ResultCallback<UserInfo>() {
            @Override
            public void onResult(ApiResult<UserInfo> result) {
                hideLoading();
                submitEnabled = true;
                Context context = AppInfo.getInstance().getContext();
                // A null result or a failure shows the server's message when present, otherwise a
                // generic failure text.
                if (result == null) {
                    ToastUtils.showTextForMillis(context, context.getString(R.string.profile_edit_failed_tip), 0L);
                } else if (!result.isSuccess()) {
                    if (TextUtils.isEmpty(result.getMessage())) {
                        ToastUtils.showTextForMillis(context, context.getString(R.string.profile_edit_failed_tip), 0L);
                    } else {
                        ToastUtils.showTextForMillis(context, result.getMessage(), 0L);
                    }
                } else {
                    // On success, a server message takes precedence over the default success text.
                    String message = result.getMessage();
                    if (TextUtils.isEmpty(message)) {
                        message = context.getString(R.string.profile_edit_successed_tip);
                    }
                    ToastUtils.showTextForMillis(context, message, 0L);
                    // The fragment may have been detached before the callback ran, so the activity
                    // is checked before closing the screen.
                    if (getActivity() != null) {
                        ViewUtils.hideKeyboard(getActivity());
                        getActivity().onBackPressed();
                    }
                }
            }
        });
    }

    /**
     * Returns null when the host is not a ProfileContainerActivity.
     */
    private ProfileContainerActivity getProfileContainer() {
        return getActivity() instanceof ProfileContainerActivity ? (ProfileContainerActivity) getActivity() : null;
    }

    /**
     * Opens the image chooser with cropping enabled, then passes the first chosen file with a
     * non-empty path to the crop service.
     */
    private void chooseAvatar() {
        if (imageChooser != null) {
            imageChooser.openChooserWithCrop(getActivity(), 2, 0, 1, new ChooserResultCallback() {
                @Override
                public void onChooseResult(List<IChooserModel> chooserModels) {
                    if (chooserModels != null && !chooserModels.isEmpty()) {
                        // Without a crop service the selection is dropped and nothing changes.
                        ImageCropService imageCropService = ServiceLocator.create(ImageCropService.class);
                        if (imageCropService == null) {
                            return;
                        }
                        for (IChooserModel model : chooserModels) {
                            if (model != null && !TextUtils.isEmpty(model.getFilePath())) {
                                Uri imageUri = Uri.fromFile(new File(model.getFilePath()));
                                imageCropService.startCrop(AppInfo.getInstance().getContext(), imageUri,
                                        new ImageCropCallback() {
                                            @Override
                                            public void onCropSuccess(Uri uri) {
                                                // The chooser cache is cleared after both a
                                                // successful and a failed crop.
                                                if (imageChooser != null) {
                                                    imageChooser.clearCache();
                                                }
                                                if (uri != null) {
                                                    // Only stored and previewed here; the upload happens
                                                    // at the next submit.
                                                    selectedImageUri = uri;
                                                    headImage.setImageURI(uri);
                                                }
                                            }

                                            @Override
                                            public void onCropFailure(String msg) {
                                                submitEnabled = true;
                                                if (imageChooser != null) {
                                                    imageChooser.clearCache();
                                                }
                                                Context context = AppInfo.getInstance().getContext();
                                                if (context != null) {
                                                    if (TextUtils.isEmpty(msg)) {
                                                        msg = context.getString(R.string.label_crop_failed);
                                                    }
                                                    ToastUtils.showTextForMillis(context, msg, 0L);
                                                }
                                            }
                                        });
                                // Stops after the first usable file, so only one crop is started.
                                break;
                            }
                        }
                    }
                }
            }, true);
        }
    }

    /**
     * Creates the dialog on first use and reuses it after that, updating only its message; nothing
     * is shown when no activity is attached.
     */
    private void showLoading(int msgRes) {
        if (getActivity() != null) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            loadingDialog.setMessage(getString(msgRes));
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Uploads the avatar file, then submits the builder with the returned image id. If the upload
     * fails but other fields changed, those are still submitted without the avatar.
     */
    private void uploadAvatarAndSubmit(final UserModifyBuilder builder,
                                       String filePath,
                                       final boolean uploadImageOnly) {
        showLoading(R.string.label_uploading);
        AuthUploader.getInstance().upload(AuthUploader.publishType, filePath, new UploadListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(String response) {
                // The upload dialog is hidden before submitModify shows its own modify dialog.
                hideLoading();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject != null && jsonObject.opt("uris") != null) {
                            // The value under "uris" is read as a string and becomes the builder's
                            // head image id.
                            String imageId = jsonObject.getString("uris");
                            builder.headImageUri(imageId);
                            submitModify(builder);
                        } else {
                            // A response with no "uris", an empty response or unparsable JSON ends
                            // silently and only unlocks submitting.
                            submitEnabled = true;
                        }
                    } catch (JSONException e) {
                        submitEnabled = true;
                        e.printStackTrace();
                    }
                } else {
                    submitEnabled = true;
                }
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                hideLoading();
                Context context = AppInfo.getInstance().getContext();
                String prefix = "";
                if (context != null) {
                    prefix = context.getString(R.string.label_upload_image_failed);
                }
                // When other fields changed, the user is told the upload failed and the modify
                // continues; when only the avatar changed, the whole submit is reported as failed.
                if (!uploadImageOnly) {
                    ToastUtils.showTextForMillis(context, prefix + "," +
                            context.getString(R.string.label_modify_start), 0L);
                    submitModify(builder);
                } else {
                    submitEnabled = true;
                    ToastUtils.showTextForMillis(context, prefix + "," +
                            context.getString(R.string.label_modify_failed), 0L);
                }
            }

            @Override
            public void onStatusChange(int status) {

            }

            @Override
            public void onRetry(int retryCount) {

            }
        });
    }

    /**
     * Checking any box selects its gender. Unchecking the box of the current gender re-checks it,
     * so tapping the selected box cannot leave all three unchecked; for example, with
     * currentGender 1, unchecking the male box calls selectGender(1) again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int viewId = buttonView.getId();
        if (isChecked) {
            if (viewId == R.id.cb_female) {
                selectGender(2);
            } else if (viewId == R.id.cb_male) {
                selectGender(1);
            } else if (viewId == R.id.cb_unknow) {
                selectGender(0);
            }
        } else {
            if (viewId == R.id.cb_female && currentGender == 2) {
                selectGender(2);
            } else if (viewId == R.id.cb_male && currentGender == 1) {
                selectGender(1);
            } else if (viewId == R.id.cb_unknow && currentGender == 0) {
                selectGender(0);
            }
        }
    }

    /**
     * No messages are sent to this handler; it only runs the posted re-enable runnable.
     */
    @Override
    public void handleMsg(Message msg) {

    }

    /**
     * Dismisses any open loading dialog so it is not left showing over a finished screen.
     */
    @Override
    public void onDestroy() {
        submitEnabled = true;
        hideLoading();
        super.onDestroy();
    }
}
