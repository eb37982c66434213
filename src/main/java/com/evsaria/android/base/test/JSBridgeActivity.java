/*
 * Test screen that hosts a browser fragment and loads whatever URL the user types when the button
 * is tapped.
 */
package com.evsaria.android.base.test;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;

import com.evsaria.android.base.R;
import com.evsaria.android.uikit.base.BaseActivity;
import com.evsaria.android.web.BrowserFragment;

public class JSBridgeActivity extends BaseActivity {
    private BrowserFragment webFragment;
    private EditText inputText;

    @Override
    protected int getLayoutId() {
        return R.layout.profile_test_jsbridge_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is created before the click listener is set, so webFragment is non-null by
        // the time a tap reaches loadUrl.
        setupWebFragment();
        inputText = (EditText)findViewById(R.id.profile_et_input);
        findViewById(R.id.profile_btn_jsbridge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = inputText.getText().toString();
                webFragment.loadUrl(url);
            }
        });
    }

    private void setupWebFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        webFragment = new BrowserFragment();
        transaction.replace(R.id.profile_fl_jsbridge_web, webFragment);
        // commit schedules the replace instead of running it at once, so the fragment's view is
        // attached after onCreate returns.
        transaction.commit();
    }
}
