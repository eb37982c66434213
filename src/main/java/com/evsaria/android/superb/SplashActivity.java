package com.evsaria.android.superb;

import android.app.Activity;
import android.os.Bundle;

import com.evsaria.router.Router;

/**
 * The launcher (route //main/launch): opens the main screen and finishes.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Router.open(this, "//main/home").open();
        finish();
    }
}
