package com.google.android.gms.ads;

import android.app.Activity;

/** Stand-in for the ads SDK's activity (the ad service is not rebuilt; the package is not served). */
public class AdActivity extends Activity {
}
