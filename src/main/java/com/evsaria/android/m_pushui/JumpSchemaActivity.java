/*
 * A pass-through activity that takes a URI from the launching intent, hands it to PushUiRouter and
 * finishes at once. A launch action carries the URI in the open_url extra; otherwise the intent
 * data is used. If routing does not succeed and the push listener reports no activity, onDestroy
 * starts the app's launch intent instead.
 */
package com.evsaria.android.m_pushui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ss.android.common.util.AppUtils;
import com.evsaria.android.m_pushui.impl.PushNotifier;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.ies.uikit.base.AbsActivity;

public class JumpSchemaActivity extends AbsActivity {
    protected Uri schemeUri;
    /**
     * Set only when the router returns 0. Read in onDestroy to decide whether to open the app.
     */
    private boolean routed = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Logger.debug()) {
            Logger.d("JumpSchemaActivity", "onNewIntent start task_id = " + getTaskId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Logger.debug()) {
            Logger.d("JumpSchemaActivity", "onCreate start task_id = " + getTaskId());
        }


        Intent intent = this.getIntent();
        if (intent == null) {
            if (!this.isFinishing()) {
                this.finish();
            }
            return;
        }

        String action = intent.getAction();
        // The action must start with the launch prefix. An empty open_url leaves schemeUri null,
        // so the intent data is tried next.
        if (!StringUtils.isEmpty(action) && action.indexOf("com.evsaria.android.superb.launch") == 0) {
            String sourceUrl = intent.getStringExtra("open_url");
            if (!StringUtils.isEmpty(sourceUrl)) {
                schemeUri = Uri.parse(sourceUrl);
            }
        }

        if (schemeUri == null) {
            schemeUri = intent.getData();
        }

        if (schemeUri == null) {
            if (!this.isFinishing()) {
                this.finish();
            }
            return;
        }

        long id = intent.getLongExtra("id", 0);
        routed = PushUiRouter.Companion.handleBdsUri(this, id, schemeUri.toString(), null) == 0;

        finish();
    }

    @Override
    protected void onDestroy() {
        // Runs after finish(). A failed route with no activity reported by the listener falls back
        // to the app's launch screen.
        if (!routed && PushNotifier.getInstance().getListener().getActivity() == null) {
            Intent intent = AppUtils.getLaunchIntent(this, this.getPackageName());
            startActivity(intent);
        }
        super.onDestroy();
    }
}
