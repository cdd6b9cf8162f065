/*
 * Runs a one-screen recorder: the mic button records microphone audio into Record.aac in the app's
 * files directory, endrec ends the recording, play replays that file and stop ends playback. Each
 * click listener enables and shows only the buttons that are valid in the next state. Recording
 * and playback both restart one shared once-a-second timer display. Its Handler and Runnable are
 * kept in fields so that endrec, stop and onDestroy can cancel it.
 */
package com.evvania.audirecorder.Activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.evvania.audirecorder.R;

public class Home extends MainActivity {
    MediaRecorder mediaRecorder;
    MediaPlayer mediaPlayer;
    /**
     * Null until MediaRecorderReady runs; the play listener uses it as the player's data source.
     */
    String AudioSavePathInDevice = null;
    /**
     * Seconds counted in the current timer run; timer() resets it to 0.
     */
    int record_seconds;
    /**
     * Created in onCreate so that onDestroy has a Handler to call even if timer() never ran;
     * timer() replaces it.
     */
    Handler record_handler;
    Runnable record_runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        /* handler */
        record_handler = new Handler();
        /* screen start state */
        sendSnackBarS("Tap on mic icon to start recording...");
        // At start only mic is usable, and stop, play and endrec stay disabled and hidden until a
        // recording exists.
        findViewById(R.id.stop).setEnabled(false);
        findViewById(R.id.stop).setVisibility(View.INVISIBLE);
        findViewById(R.id.play).setEnabled(false);
        findViewById(R.id.play).setVisibility(View.INVISIBLE);
        findViewById(R.id.endrec).setEnabled(false);
        findViewById(R.id.endrec).setVisibility(View.INVISIBLE);
        /* mic onclick */
        findViewById(R.id.mic).setOnClickListener(view -> {
            // Recording starts only on a tap made while RECORD_AUDIO is granted; otherwise the tap
            // requests that permission with request code 1.
            if(checkPermission()) {
                /* starts recording */
                MediaRecorderReady();
                // If prepare or start throws, the recorder is released and the listener returns
                // before the timer starts or any button changes, so mic stays enabled.
                try {
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                } catch (Exception e) {
                    mediaRecorder.release();
                    sendSnackBarS("Recording failed");
                    return;
                }
                // The timer starts only after start has succeeded. Disabling mic stops a second
                // recorder being set up mid-recording, leaving endrec as the way to finish.
                timer();
                findViewById(R.id.mic).setEnabled(false);
                findViewById(R.id.play).setVisibility(View.INVISIBLE);
                findViewById(R.id.endrec).setEnabled(true);
                findViewById(R.id.endrec).setVisibility(View.VISIBLE);
                sendSnackBarS("Recording started");
            }
            else {
                /* request permission */
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
        });
        /* endrec onclick */
        findViewById(R.id.endrec).setOnClickListener(view -> {
            /* stops recording */
            mediaRecorder.stop();
            // stop followed by release closes Record.aac. Removing the tick freezes the count, and
            // the display is then hidden.
            mediaRecorder.release();
            record_handler.removeCallbacks(record_runnable);
            findViewById(R.id.timer).setVisibility(View.INVISIBLE);
            findViewById(R.id.endrec).setEnabled(false);
            findViewById(R.id.endrec).setVisibility(View.INVISIBLE);
            // After a recording, play and mic are offered; stop stays hidden because nothing is
            // playing.
            findViewById(R.id.play).setEnabled(true);
            findViewById(R.id.play).setVisibility(View.VISIBLE);
            findViewById(R.id.mic).setEnabled(true);
            findViewById(R.id.mic).setVisibility(View.VISIBLE);
            findViewById(R.id.stop).setEnabled(false);
            findViewById(R.id.stop).setVisibility(View.INVISIBLE);
            sendSnackBarS("Recording Completed");
        });
        /* play onclick */
        findViewById(R.id.play).setOnClickListener(view -> {
            /* plays recorded tone */
            findViewById(R.id.endrec).setEnabled(false);
            findViewById(R.id.endrec).setVisibility(View.INVISIBLE);
            // mic stays visible but disabled during playback, so no recording can begin over the
            // file being read.
            findViewById(R.id.mic).setEnabled(false);
            // stop becomes the active control. The completion listener set below clicks it when
            // the file ends, so a natural end and a manual stop share one reset path.
            findViewById(R.id.stop).setEnabled(true);
            findViewById(R.id.stop).setVisibility(View.VISIBLE);
            /* create a media player */
            mediaPlayer = new MediaPlayer();
            // The same timer counts playback seconds.
            timer();
            try {
                /* load the recorded file */
                mediaPlayer.setDataSource(AudioSavePathInDevice);
                mediaPlayer.prepare();
            } catch (Exception e) {
                /* ignored */
            }
            /* player start */
            mediaPlayer.start();
            /* on check completion */
            mediaPlayer.setOnCompletionListener(mediaPlayer -> findViewById(R.id.stop).performClick());
            sendSnackBarS("Playing Recorded File");
        });
        /* stop onclick */
        findViewById(R.id.stop).setOnClickListener(view -> {
            /* stops playing recorded tone */
            record_handler.removeCallbacks(record_runnable);
            // This returns the buttons to the post-recording state: mic and play usable, endrec
            // and stop hidden.
            findViewById(R.id.timer).setVisibility(View.INVISIBLE);
            findViewById(R.id.endrec).setEnabled(false);
            findViewById(R.id.endrec).setVisibility(View.INVISIBLE);
            findViewById(R.id.mic).setEnabled(true);
            findViewById(R.id.mic).setVisibility(View.VISIBLE);
            findViewById(R.id.stop).setEnabled(false);
            findViewById(R.id.stop).setVisibility(View.INVISIBLE);
            findViewById(R.id.play).setEnabled(true);
            findViewById(R.id.play).setVisibility(View.VISIBLE);
            /* stop playing */
            if(mediaPlayer != null){
                mediaPlayer.stop();
                mediaPlayer.release();
                // After the player is released, a new recorder is configured ahead of the next mic
                // tap; the mic listener calls MediaRecorderReady again, which releases this one
                // first.
                MediaRecorderReady();
                sendSnackBarS("Stopped Playing Recorded File");
            }
        });
    }


    /**
     * Releases any earlier recorder, then builds one that writes AAC in an ADTS container from the
     * microphone to Record.aac. Every call targets the same path, so each recording replaces the
     * last. The setters run in the order MediaRecorder requires (source, format, encoder, output
     * file), and the caller does prepare and start.
     */
    public void MediaRecorderReady() {
        if(mediaRecorder != null){ mediaRecorder.release(); }
        mediaRecorder = new MediaRecorder();
        AudioSavePathInDevice = getFilesDir().toString() + "/Record.aac";
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
    }

    /**
     * Resets the count and posts a Runnable that reschedules itself 1000 ms ahead before it
     * updates the text. Because the repost comes first, an exception while updating does not stop
     * the ticking. After three runs record_seconds is 3.
     */
    void timer(){
        /* textview_timer */
        vtv(R.id.timer).setText(secToMin(0));
        record_handler = new Handler();
        record_seconds = 0;
        record_runnable = new Runnable() {
            @Override
            public void run() {
                record_handler.postDelayed(record_runnable, 1000);
                try{
                    record_seconds = record_seconds + 1;
                    vtv(R.id.timer).setText(secToMin(record_seconds));
                }
                catch(Exception e){ /* ignored */ }
            }
        };
        /* queue the handler */
        record_handler.postDelayed(record_runnable, 1000);
    }

    /**
     * This is checked on every mic tap rather than cached, so a grant made between taps takes
     * effect on the next tap.
     */
    public boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the tick keeps it from touching the views after destroy; whichever media
        // objects exist are then released.
        record_handler.removeCallbacks(record_runnable);
        if(mediaRecorder != null){ mediaRecorder.release(); }
        if(mediaPlayer != null){ mediaPlayer.release(); }
    }

    /**
     * Back is intercepted, so the screen closes only through the dialog's Yes, which calls
     * finishAffinity.
     */
    @Override
    public void onBackPressed() {
        /* quit alert */
        alert_quit();
    }

    void alert_quit() {
        new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog)
                /* typical alert */
                .setTitle("Exit")
                .setMessage("Do you want to exit the application ?")
                .setCancelable(true)
                .setPositiveButton("Yes", (dialogInterface, i) -> { finishAffinity();} )
                .setNegativeButton("No", (dialogInterface, i) -> { } )
                .show();
    }

}
