/*
 * A single enum instance that handles main-activity duties: update setup at start, double-press
 * back to exit, and shutdown steps on quit. onMainActivityCreate must come first, because
 * onAppStart, onBackPressed and doQuit all read mMainActivityRef. When the update service reports
 * progress, mOnVersionRefreshListener schedules an update on the current activity that
 * AppSessionTracker sets, marks mHasUpdate and passes the delay on to registered listeners.
 * Quitting checks for updates, finishes the main activity, stops location, syncs cookies and calls
 * the account service.
 */
package com.evsaria.android.base.app;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieSyncManager;

import com.evsaria.android.base.R;
import com.evsaria.android.base.app.settings.SettingsProvider;
import com.evsaria.android.i_account.AccountService;
import com.evsaria.android.i_update.UpdateProgressCallback;
import com.evsaria.android.i_update.UpdateService;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.utils.settings.Settings2;
import com.evsaria.common.utility.Lists;
import com.evsaria.common.utility.UIUtils;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.ies.servicemanager.ServiceManager;
import com.evsaria.ies.uikit.base.AbsActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Main activity透传函数的辅助类
 */
public enum MainHelper implements WeakHandler.IHandler{
    INSTANCE;

    /**
     * 0 means there was no recent press; onBackPressed sets it back to 0 after quitting.
     */
    protected long mLastBackPressedTime = 0;
    private WeakReference<Activity> mMainActivityRef;
    private WeakReference<Activity> mCurrentActivityRef;
    /**
     * add allows duplicates, and remove drops only the first equal entry.
     */
    private List<UpdateProgressCallback> mOnVersionRefreshListenerList = new ArrayList<>();
    /**
     * Bound to the main looper, so the delayed update runs on the UI thread; handleMsg is empty
     * because only posted Runnables use this handler.
     */
    private WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);
    /**
     * Looked up once, when the enum constant is created; null if no account module is registered.
     */
    private AccountService mAccountService = ServiceManager.create(AccountService.class);

    public void onMainActivityCreate(Activity mainActivity) {
        mMainActivityRef = new WeakReference<Activity>(mainActivity);
        onAppStart();
    }


    protected void onAppStart() {
        boolean canAutoUpdate = SettingsProvider.getProxy().getSetting(Settings2.canAutoUpdateKey, Settings2.canAutoUpdateEnabled);
        if(canAutoUpdate) {
            UpdateService updateService = ServiceLocator.getInstance().getService(UpdateService.class);
            Activity mainActivity = mMainActivityRef.get();
            // Skipped while no update module is there, as doQuit and onAppQuit do.
            if (updateService != null) {
                if(mainActivity != null) {
                    updateService.init(mainActivity);
                }
                // Registers mOnVersionRefreshListener so progress reaches it even when no main
                // activity is alive.
                updateService.setProgressCallback(mOnVersionRefreshListener);
            }
        }
        if(mAccountService != null){
            mAccountService.logout();
        }
    }


    public void addVersionRefreshListener(UpdateProgressCallback onVersionRefreshListener) {
        mOnVersionRefreshListenerList.add(onVersionRefreshListener);
    }


    public void removeVersionRefreshListenr(UpdateProgressCallback onVersionRefreshListener) {
        mOnVersionRefreshListenerList.remove(onVersionRefreshListener);
    }

    /**
     * Treats delay as seconds: a delay of 3 posts the update 3000 ms later.
     */
    private UpdateProgressCallback mOnVersionRefreshListener = new UpdateProgressCallback(){

        @Override
        public void onProgress(int delay) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked when the Runnable runs, not when it is posted: nothing happens if no
                    // activity was set, it was collected, it is not an AbsActivity, or it is
                    // inactive.
                    if(mCurrentActivityRef != null) {
                        Activity activity = mCurrentActivityRef.get();
                        if(activity != null && activity instanceof AbsActivity) {
                            AbsActivity currentActivity = (AbsActivity) activity;
                            if (currentActivity.isActive()){
                                ServiceLocator.getInstance().getService(UpdateService.class).startUpdate(currentActivity);
                            }
                        }
                    }
                }
            }, delay * 1000);

            // Set before the delayed update runs, so hasUpdate reports true as soon as progress
            // arrives; nothing here sets it back to false.
            mHasUpdate = true;

            // Every registered listener receives the same delay value.
            if (!Lists.isEmpty(mOnVersionRefreshListenerList)) {
                Iterator<UpdateProgressCallback> iterator = mOnVersionRefreshListenerList.iterator();

                while(iterator.hasNext()) {
                    UpdateProgressCallback onVersionRefreshListener = (UpdateProgressCallback)iterator.next();
                    onVersionRefreshListener.onProgress(delay);
                }
            }
        }
    };

    private boolean mHasUpdate;

    /**
     * Called from doQuit after the main activity has been told to finish; checkUpdate runs again
     * here even though doQuit already called it.
     */
    protected void onAppQuit() {
        UpdateService updateService = ServiceManager.create(UpdateService.class);
        if (updateService != null){
            updateService.checkUpdate();
        }
        AppSessionTracker.getInstance().stopServices();
        try{
            // Writes WebView cookies to storage; any Throwable is ignored so the remaining quit
            // steps still run.
            CookieSyncManager.getInstance().sync();
        }catch (Throwable t){
            //ignore
        }
        if(mAccountService != null){
            mAccountService.login();
        }
    }

    public void setCurrentActivity(Activity currentActivity) {
        mCurrentActivityRef = new WeakReference<>(currentActivity);
    }

    @Override
    public void handleMsg(Message msg) {

    }

    public void onDestroy() {
        doQuit();
    }

    public void onBackPressed() {
        // Example: presses at 10,000 and 11,500 ms give 1,500 ms, within 2000, so the app quits;
        // comparing a first press against 0 gives a huge gap, so that press only stores its time
        // and shows the tip.
        long duration = System.currentTimeMillis() - mLastBackPressedTime;
        if (duration <= 2000) {
            doQuit();
            // Reset so the next press after quitting starts a fresh two-press cycle.
            mLastBackPressedTime = 0;
        } else {
            mLastBackPressedTime = System.currentTimeMillis();
            UIUtils.displayToast(mMainActivityRef.get(), R.string.back_pressed_continuous_tip);
        }
        // 加入监听，两秒内连续点击返回退出，例如：再按一次退出.
    }

    /**
     * onDestroy also lands here, so destroying the main activity runs the full set of quit steps.
     */
    protected void doQuit() {
        UpdateService updateService = ServiceLocator.getInstance().getService(UpdateService.class);
        if (updateService != null){
            updateService.checkUpdate();
        }
        Activity mainActivity = mMainActivityRef.get();
        if (mainActivity != null) {
            mainActivity.finish();
        }
        onAppQuit();
    }

    public boolean hasUpdate() {
        return mHasUpdate;
    }
}
