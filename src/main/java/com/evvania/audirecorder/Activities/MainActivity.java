/*
 * Base activity with shared helpers. It stores strings in a private preferences file named after
 * the package, starts activities with a fade, looks up and reveals TextViews, shows short
 * snackbars on the content root and formats seconds as mm:ss.
 */
package com.evvania.audirecorder.Activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    public String getShared(String key) {
        // A missing key reads as the empty string, never null.
        return getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(key, "");
    }

    public void putShared(String key, String value) {
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public void startActivityFade(Class<?> cls) {
        startActivity(new Intent(this, cls));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The generic findViewById result is cast to TextView here, so an id of another view type
     * throws ClassCastException. An unknown id gives null, which makes vtv throw.
     */
    public TextView tv(int id) {
        return findViewById(id);
    }

    public TextView vtv(int id) {
        TextView view = tv(id);
        view.setVisibility(View.VISIBLE);
        return view;
    }

    public void sendSnackBarS(String text) {
        Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT).show();
    }

    public String secToMin(int seconds) {
        // Minutes are not capped: 65 gives "01:05" and 3600 gives "60:00". Locale.US keeps the
        // digits ASCII.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
