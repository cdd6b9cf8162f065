/*
 * Plays a timed intro. It stores APP_INTRO as "Y" through putShared, which makes AuthSplash skip
 * this screen on later launches. It then fades in the kmlabs label and reveals the dream, grow and
 * together views one second apart before opening Home.
 */
package com.evvania.audirecorder.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evvania.audirecorder.R;

public class Authkms extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authkms);
        /* marking app intro state */
        putShared("APP_INTRO", "Y");
        /* splash animations */
        Animation fadein1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        // A separate Animation is loaded for each view rather than one instance being shared
        // across four targets.
        Animation fadein2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        Animation fadein3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        Animation fadein4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        tv(R.id.kmlabs).setText(Html.fromHtml("KM <font color=#0ea691>LABS"));
        findViewById(R.id.kmlabs).startAnimation(fadein1);
        // Each delay counts from onCreate rather than from the previous step, so the fades start
        // at 1000, 2000 and 3000 ms. Each view is made VISIBLE before its fade so it is shown
        // while it animates.
        new Handler().postDelayed(() -> { findViewById(R.id.dream).setVisibility(View.VISIBLE); findViewById(R.id.dream).startAnimation(fadein2); }, 1000);
        new Handler().postDelayed(() -> { findViewById(R.id.grow).setVisibility(View.VISIBLE); findViewById(R.id.grow).startAnimation(fadein3); }, 2000);
        new Handler().postDelayed(() -> { findViewById(R.id.together).setVisibility(View.VISIBLE); findViewById(R.id.together).startAnimation(fadein4); }, 3000);
        // Home opens at 4000 ms, one second after the last fade begins.
        new Handler().postDelayed(() -> { startActivityFade(Home.class);}, 4000);
    }
}
