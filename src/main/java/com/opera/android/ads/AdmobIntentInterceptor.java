package com.opera.android.ads;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdActivity;

/** Takes the launches of the ads activity and starts it from its own task. */
public class AdmobIntentInterceptor extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(getIntent().setClass(this, AdActivity.class));
        finish();
    }
}
