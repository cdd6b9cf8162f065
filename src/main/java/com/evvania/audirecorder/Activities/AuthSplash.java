/*
 * Shows the splash layout, then opens Authkms unless the APP_INTRO value read through getShared
 * equals "Y"; in that case Home opens after a 2000 ms delay.
 */
package com.evvania.audirecorder.Activities;

import android.os.Bundle;
import android.os.Handler;

import com.evvania.audirecorder.R;

public class AuthSplash extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authsplash);
        /* app_intro */
        if(!getShared("APP_INTRO").equals("Y"))
        { startActivityFade(Authkms.class); }
        else{
            new Handler().postDelayed(() -> {
                // authsplash completed..so go main.load activity
                startActivityFade(Home.class);
            }, 2000);
        }
    }
}
