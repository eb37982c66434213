/*
 * Runs a settings screen for the profile area: two auto-play switches persisted through
 * SettingsProvider, a cache-size readout, cache clearing, update checks, logout, links to web
 * pages shown in BrowserActivity, and a hidden tap sequence that reveals debug details. onCreate
 * reads the login state and clipboard, onCreateView builds and wires the views from that state,
 * and onActivityCreated sets the context and UpdateChecker that later click handlers depend on.
 * Cache size is computed on a TaskExecutor thread into the cacheSize field and rendered when the
 * WeakHandler delivers message 0. Cache clearing is delegated to UpdateChecker, which reports back
 * through onCleared.
 */
package com.evsaria.android.base.profile.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.ss.android.image.ImageCacheStats;
import com.ss.android.module.verify_applog.AppLogDebug;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;
import com.evsaria.android.base.R;
import com.evsaria.android.base.app.settings.SettingsProvider;
import com.evsaria.android.base.profile.setting.PluginListActivity;
import com.evsaria.android.base.profile.setting.UpdateChecker;
import com.evsaria.android.base.profile.tracker.WifiSettingTracker;
import com.evsaria.android.base.utils.AppVersionHelper;
import com.evsaria.android.i_account.AccountService;
import com.evsaria.android.i_account.callback.ResponseCallback;
import com.evsaria.android.i_update.UpdateService;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.shell.analytics.AppLogHolder;
import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.android.uikit.base.LoadingDialog;
import com.evsaria.android.uikit.base.SettingDialogBuilder;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.android.utils.DebugUtils;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.android.utils.settings.Settings2;
import com.evsaria.android.web.BrowserActivity;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.ies.uikit.base.BaseFragment;
import com.evsaria.router.Router;

import java.text.DecimalFormat;
import java.util.concurrent.Callable;

/**
 * Serves as its own click listener for most rows, as the UpdateChecker callback target, and as the
 * WeakHandler's message receiver, so all three paths land in methods of this class.
 */
public class ProfileSettingFragment extends BaseFragment implements View.OnClickListener, UpdateChecker.UpdateCallback, WeakHandler.IHandler {
    private ImageView backButton;
    private LinearLayout accountLayout;
    private Switch wifiSwitch;
    private Switch notWifiSwitch;
    private LinearLayout cacheLayout;
    private TextView versionText;
    private TextView logoutText;
    private LinearLayout agreementLayout;
    private LinearLayout privacyLayout;
    private TextView cacheNumText;
    private LinearLayout checkVersionLayout;
    private LinearLayout testSettingLayout;
    private LinearLayout testAppLogLayout;
    private TextView copyrightText;
    private TextView releaseInfoText;
    private TextView checkVersionDot;
    /**
     * Created only in onActivityCreated, so it is null while onCreateView runs; the version-check
     * click guards for that, the cache-clear confirm does not.
     */
    private UpdateChecker settingPresenter;
    private LoadingDialog clearCacheDialog;
    private LoadingDialog logoutDialog;
    /**
     * Written on the executor thread in refreshCacheSize and read on the main thread in handleMsg;
     * holds image cache plus main file cache size in bytes.
     */
    private long cacheSize;
    private View accountDivider;

    private Context context;
    private AppVersionHelper appInfo;
    private View rootView;
    private UserCenterService userManager;
    private LinearLayout communityLayout;
    private UpdateService updateManager = ServiceLocator.create(UpdateService.class);
    /**
     * Captured once in onCreate; it decides whether the logout row is shown and wired in
     * onCreateView, and stays false if no UserCenterService is available.
     */
    private boolean isLoggedIn;
    private CompoundButton.OnCheckedChangeListener wifiCheckedListener;
    private ClipboardManager clipboardManager;
    private int clickCount = 0;
    private long lastClickTime = 0;
    private boolean devModeUnlocked = false;

    /**
     * Passes this fragment as the IHandler, so posted runnables and cache-size messages reach
     * handleMsg and logout's delayed back press.
     */
    private WeakHandler handler = new WeakHandler(this);

    public int getLayoutId() {
        return R.layout.profile_my_setting_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = ServiceLocator.create(UserCenterService.class);
        if (userManager != null) {
            isLoggedIn = userManager.isLogin();
        }
        // getActivity() is used directly here, so the fragment must be attached when onCreate
        // runs.
        clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        backButton = (ImageView) rootView.findViewById(R.id.profile_iv_back);
        accountLayout = (LinearLayout) rootView.findViewById(R.id.profile_ll_setting_account);
        wifiSwitch = rootView.findViewById(R.id.profile_checkbox_wifi);
        notWifiSwitch = (Switch) rootView.findViewById(R.id.profile_checkbox_not_wifi);
        cacheLayout = (LinearLayout) rootView.findViewById(R.id.profile_ll_setting_cache);
        versionText = (TextView) rootView.findViewById(R.id.profile_tx_setting_version);
        logoutText = (TextView) rootView.findViewById(R.id.profile_tx_setting_logout);
        agreementLayout = (LinearLayout) rootView.findViewById(R.id.profile_ll_setting_agreement);
        privacyLayout = (LinearLayout) rootView.findViewById(R.id.profile_ll_setting_privacy);
        cacheNumText = (TextView) rootView.findViewById(R.id.profile_tx_setting_cachnum);
        checkVersionLayout = (LinearLayout) rootView.findViewById(R.id.profile_ll_setting_check_version);
        testSettingLayout = (LinearLayout) rootView.findViewById(R.id.profile_ll_test_setting);
        testAppLogLayout = (LinearLayout) rootView.findViewById(R.id.profile_ll_test_applog);
        copyrightText = rootView.findViewById(R.id.profile_tx_setting_copyright);
        releaseInfoText = rootView.findViewById(R.id.profile_tx_setting_release_info);
        checkVersionDot = (TextView) rootView.findViewById(R.id.profile_tx_check_version_dot);
        communityLayout = rootView.findViewById(R.id.profile_ll_setting_community);
        accountDivider = rootView.findViewById(R.id.profile_divider_setting_account);
        appInfo = new AppVersionHelper();

        // Shows the dot next to "check version" only when the update service reports debug mode,
        // otherwise keeps its space as INVISIBLE.
        refreshVersionDot();

        agreementLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        copyrightText.setOnClickListener(this);
        copyrightText.setText(getString(R.string.app_name));
        checkVersionLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        releaseInfoText.setText(appInfo.describeVersion());
        releaseInfoText.setOnClickListener(this);
        communityLayout.setOnClickListener(this);

        // One listener serves both switches and tells them apart by view id; only the Wi-Fi switch
        // also reports the change to WifiSettingTracker.
        wifiCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                int i = compoundButton.getId();
                if (i == R.id.profile_checkbox_not_wifi) {
                    SettingsProvider.getProxy().setValue(Settings2.autoPlayVideoNotWifiKey, checked);
                } else if (i == R.id.profile_checkbox_wifi) {
                    SettingsProvider.getProxy().setValue(Settings2.autoPlayVideoWifiKey, checked);
                    WifiSettingTracker.INSTANCE.trackAutoWifi(checked);
                }
            }
        };

        // The Wi-Fi listener is attached after setChecked, so restoring its stored value does not
        // call trackAutoWifi; the not-Wi-Fi listener is attached before, so restoring writes the
        // same value back.
        wifiSwitch.setChecked(SettingsProvider.getProxy().getValue(Settings2.autoPlayVideoWifiKey, Settings2.autoPlayVideoWifiEnabled));
        wifiSwitch.setOnCheckedChangeListener(wifiCheckedListener);

        notWifiSwitch.setOnCheckedChangeListener(wifiCheckedListener);
        notWifiSwitch.setChecked(SettingsProvider.getProxy().getValue(Settings2.autoPlayVideoNotWifiKey, Settings2.autoPlayVideoNotWifiEnabled));

        // Debug rows stay hidden unless the build is debuggable, and their click handlers are
        // attached only in that case.
        if (DebugUtils.isDebuggable(getActivity())) {
            testSettingLayout.setVisibility(View.VISIBLE);
            testAppLogLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLogDebug.init("1319", null);
                    AppLogDebug.start(getActivity(), "");
                }
            });
            rootView.findViewById(R.id.profile_ll_test_jsbridge).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.buildRoute(getActivity(), "//profile/test/jsbridge").open();
                }
            });
        }

        // Passing false starts the background size calculation instead of forcing the text to
        // "0M".
        refreshCacheSize(false);
        versionText.setText("V" + getVersionName());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The account row and its divider are hidden whatever the login state; only the logout
        // text depends on isLoggedIn.
        accountLayout.setVisibility(View.GONE);
        accountDivider.setVisibility(View.GONE);
        if (isLoggedIn) {
            logoutText.setVisibility(View.VISIBLE);
            logoutText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingDialogBuilder dialog = new SettingDialogBuilder(getActivity());
                    dialog.setTitleRes(R.string.profile_tx_setting_dialog_title);
                    dialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The loading dialog is reused across logout attempts and built with
                            // the context field set in onActivityCreated.
                            if (logoutDialog == null)  {
                                logoutDialog = new LoadingDialog(context);
                            }

                            logoutDialog.setMessage(getString(R.string.profile_tx_setting_logouting));

                            logoutDialog.show();

                            logout();
                        }
                    });
                    dialog.setContentBackground(R.drawable.profile_setting_dialog_top_bg);
                    dialog.create().show();
                }
            });
        } else {
            logoutText.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // Needs the activity context set on the line above; clearCache and checkForUpdate both go
        // through this instance.
        settingPresenter = new UpdateChecker(context, this);
    }

    private String getVersionName() {
        return AppInfo.getInstance().getVersionName();
    }

    /**
     * Returns early if the fragment is detached; when offline it closes the loading dialog opened
     * by the confirm button and shows a no-connection toast instead of contacting AccountService.
     */
    private void logout() {
        Context currentContext = getActivity();
        if (currentContext == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(currentContext)) {
            if (logoutDialog != null && logoutDialog.isShowing()) {
                logoutDialog.dismiss();
            }
            ToastUtils.showResourceDefault(currentContext, R.string.profile_error_no_connections);
            return;
        }
        AccountService accountService = ServiceLocator.create(AccountService.class);
        if (accountService != null) {
            // On success the logout row, account row and divider are hidden; on failure only the
            // dialog is closed and the server's error message is toasted.
            accountService.registerResponseCallback(new ResponseCallback() {
                @Override
                public void onResult(ApiResult<?> response) {
                    if (response.isSuccess()) {
                        if (logoutDialog.isShowing()) {
                            logoutDialog.dismiss();
                        }
                        ToastUtils.showResourceDefault(currentContext, R.string.profile_tx_setting_logout_success);
                        logoutText.setVisibility(View.GONE);
                        accountLayout.setVisibility(View.GONE);
                        accountDivider.setVisibility(View.GONE);

                        // Waits one second so the success toast is visible, then re-reads
                        // getActivity() because the fragment may have been detached during the
                        // delay.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.onBackPressed();
                                }
                            }
                        }, 1000);
                    } else {
                        if (logoutDialog.isShowing()) {
                            logoutDialog.dismiss();
                        }
                        ToastUtils.showText(getContext(), response.getErrorMessage());
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called by UpdateChecker after clearCache; it relies on showClearCacheDialog having created
     * the dialog before clearCache was started.
     */
    @Override
    public void onCleared() {
        if (clearCacheDialog.isShowing()) {
            clearCacheDialog.dismiss();
        }
        ToastUtils.showResourceDefault(getActivity(), R.string.profile_toast_cache_clear);
        refreshCacheSize(true);
    }

    /**
     * Does nothing before the view exists or while detached; with clear true it writes "0M"
     * directly instead of measuring.
     */
    private void refreshCacheSize(final boolean clear) {
        final Context context = getActivity();
        if (cacheNumText == null || context == null) {
            return;
        }

        if (clear) {
            cacheNumText.setText("0M");
        } else {
            // The callable stores the total in cacheSize as well as returning it, and handleMsg
            // reads that field rather than the message payload.
            TaskExecutor.getInstance().submit(null, handler, new Callable<Long>() {
                @Override
                public Long call() throws Exception {
                    // cache size 为文件缓存+图片缓存
                    ImageCacheStats imageCacheStats = new ImageCacheStats(context);
                    cacheSize = imageCacheStats.getCacheSize();
                    cacheSize += (ImagePipelineFactory.getInstance().getMainFileCache().getSize());
                    return cacheSize;
                }
            }, 0);
        }
    }

    /**
     * Reuses one dialog instance and re-sets its message each time before showing it.
     */
    private void showClearCacheDialog() {
        if (clearCacheDialog == null) {
            clearCacheDialog = new LoadingDialog(context);
        }
        clearCacheDialog.setMessage(getString(R.string.profile_tv_setting_dialog_clear));
        clearCacheDialog.show();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.profile_tx_setting_copyright) {
            // A tap within 1000 ms of the previous one extends the run, and a longer gap restarts
            // it at 1; the very first tap also counts as 1 because lastClickTime is still 0.
            if (!devModeUnlocked) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime >= 1000 && lastClickTime != 0) {
                    clickCount = 1;
                } else {
                    clickCount++;
                }
                // For example, five taps 300 ms apart give counts 1 to 5, and the fifth replaces
                // the release text with getDebugInfo() and unlocks debug mode.
                if (clickCount >= 5) {
                    String info = getDebugInfo();
                    releaseInfoText.setText(info);
                    devModeUnlocked = true;
                }
                lastClickTime = currentTime;
            }
        } else if (i == R.id.profile_tx_setting_release_info) {
            if (devModeUnlocked) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime >= 1000 && lastClickTime != 0) {
                    clickCount = 1;
                } else {
                    clickCount++;
                }
                // Right after unlocking, the count is already 5, so quick taps continue from 6;
                // the copy at exactly 2 needs a pause of a second or more to reset to 1, then one
                // quick tap.
                if (clickCount == 2) {
                    clipboardManager.setText("device_id: " + AppLogHolder.getInstance().getDeviceId2() + "uid: " + userManager.getUserId());
                    ToastUtils.showResourceDefault(context, R.string.profile_tx_setting_copy_success);
                }
                if (clickCount >= 10) {
                    startActivity(new Intent(getContext(), PluginListActivity.class));
                }
                lastClickTime = currentTime;
            }
        } else if (i == R.id.profile_ll_setting_agreement) {
            openUserAgreement();
        } else if (i == R.id.profile_ll_setting_privacy) {
            openPrivacyPolicy();
        } else if (i == R.id.profile_ll_setting_check_version) {
            if (settingPresenter != null) {
                settingPresenter.checkForUpdate();
            }
        } else if (i == R.id.profile_ll_setting_cache) {
            SettingDialogBuilder dialog = new SettingDialogBuilder(getActivity());
            dialog.setTitleRes(R.string.profile_setting_dialog_cache_title);
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showClearCacheDialog();
                    // The loading dialog is shown before clearing starts, so onCleared can dismiss
                    // it when UpdateChecker finishes.
                    settingPresenter.clearCache();
                }
            });
            dialog.create().show();
        } else if (i == R.id.profile_ll_setting_community) {
            openCommunityConvention();
        }
    }

    public void openUserAgreement() {
        Uri uri = Uri.parse("https://h5.app.example/web_proto/user_agreement/");
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.setData(uri);
        startActivity(intent);
    }

    public void openPrivacyPolicy() {
        Uri uri = Uri.parse("https://h5.app.example/web_proto/user_privacy/");
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.setData(uri);
        startActivity(intent);
    }

    public void openCommunityConvention() {
        Uri uri = Uri.parse("https://h5.app.example/web_proto/community_convention/");
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Returns an empty string when there is no version helper or no version description; otherwise
     * it joins the version, device, manifest, API and update version codes and the user id, one
     * per line.
     */
    public String getDebugInfo() {
        String message = "";
        if (appInfo != null && appInfo.describeVersion() != null) {
            message = appInfo.describeVersion();
            message += "\n" + "device_id: " + AppLogHolder.getInstance().getDeviceId2();
            message += "\n" + "manifest_version: " + appInfo.getAppInfo().getManifestVersionCode();
            message += "\n" + "api_version: " + appInfo.getAppInfo().getVersionCode();
            message += "\n" + "update_version: " + appInfo.getAppInfo().getUpdateVersionCode();
            message += "\n" + "uid: " + userManager.getUserId();
        }
        return message;
    }

    /**
     * Reads the update service created at field initialization, and is called from onCreateView
     * after checkVersionDot is looked up.
     */
    public void refreshVersionDot() {
        if (updateManager.isDebug()) {
            checkVersionDot.setVisibility(View.VISIBLE);
        } else {
            checkVersionDot.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Only message 0 is handled, meaning the background cache-size calculation has finished.
        switch (msg.what) {
            // 刷新cache->计算完成
            case 0:
                if (cacheSize == 0) {
                    cacheNumText.setText("0M");
                } else {
                    DecimalFormat df = new DecimalFormat("0.0");
                    // The first division by 1024 is integer division before the cast, so 3,500,000
                    // bytes gives 3417, then 3417 / 1024 = 3.337, shown as "3.3M".
                    cacheNumText.setText(df.format(((double)(cacheSize/1024)/1024)) + "M");
                }
                break;
        }
    }
}
