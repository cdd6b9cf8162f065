/*
 * Robolectric tests that drive Home through its buttons and check what it shows and the state of
 * its mediaRecorder and mediaPlayer shadows. Each test builds a fresh, resumed Home. Timers and
 * posted work run only when idle advances the main looper clock, so elapsed time in these tests is
 * exactly what idle is given. The helpers compose: record grants the permission and taps mic, and
 * recordAndPlay then ends the recording, registers media for the file and taps play.
 */
package com.evvania.audirecorder.Activities;

import static com.evvania.audirecorder.Activities.LaunchTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evvania.audirecorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    ActivityController<Home> controller;
    Home home;
    String recordPath;

    @Before
    public void openHome() {
        controller = Robolectric.buildActivity(Home.class).setup();
        home = controller.get();
        // This is the path Home is expected to record to, and the one the recorder's output path
        // is checked against.
        recordPath = new File(home.getFilesDir(), "Record.aac").getPath();
    }

    void tap(int id) {
        home.findViewById(id).performClick();
    }

    String snackbar() {
        // Running pending messages first makes sure a snackbar posted by the last tap is on screen
        // before its text is read.
        idle(0);
        return home.tv(com.google.android.material.R.id.snackbar_text).getText().toString();
    }

    /** null while hidden */
    String timer() {
        TextView timer = home.tv(R.id.timer);
        // Returning null while hidden lets one assertEquals check both the visibility and the
        // text.
        return timer.getVisibility() == View.VISIBLE ? timer.getText().toString() : null;
    }

    void assertShown(boolean shown, int... ids) {
        for (int id : ids) {
            // Hidden means INVISIBLE rather than GONE, and each view's enabled state must match
            // its visibility.
            assertEquals(shown ? View.VISIBLE : View.INVISIBLE, home.findViewById(id).getVisibility());
            assertEquals(shown, home.findViewById(id).isEnabled());
        }
    }

    void record() {
        // The permission must be granted before the tap, or mic takes the request path tested
        // below.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(R.id.mic);
    }

    void recordAndPlay() {
        record();
        tap(R.id.endrec);
        // ShadowMediaPlayer can only prepare a data source that has registered media info. Here
        // that is 5000 ms long with no preparation delay, and it is registered before play sets
        // the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recordPath), new ShadowMediaPlayer.MediaInfo(5000, 0));
        tap(R.id.play);
    }

    @Test
    public void startsWithOnlyTheMic() {
        assertEquals("Tap on mic icon to start recording...", snackbar());
        assertShown(true, R.id.mic);
        assertShown(false, R.id.stop, R.id.play, R.id.endrec);
    }

    @Test
    public void micRecordsToRecordAacAndCountsSeconds() {
        record();
        ShadowMediaRecorder recorder = shadowOf(home.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.AAC_ADTS, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(recordPath, recorder.getOutputPath());
        assertEquals("00:00", timer());
        assertFalse(home.findViewById(R.id.mic).isEnabled());
        assertShown(true, R.id.endrec);
        assertEquals("Recording started", snackbar());
        // Advancing 65000 ms moves the timer to 65 seconds, which secToMin shows as "01:05".
        idle(65000);
        assertEquals("01:05", timer());
    }

    @Implements(MediaRecorder.class)
    public static class BusyMic extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            throw new IllegalStateException("mic busy");
        }
    }

    @Test
    @Config(shadows = BusyMic.class)
    public void micThatFailsToStartSaysSoAndRecordsNothing() {
        record();
        // After a failed start, Home must still release the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(home.mediaRecorder).getState());
        assertNull(timer());
        assertShown(true, R.id.mic);
        assertShown(false, R.id.endrec);
        assertEquals("Recording failed", snackbar());
    }

    @Test
    public void micWithoutPermissionAsksForItAndRecordsNothing() {
        tap(R.id.mic);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // No recorder is created until permission is granted.
        assertNull(home.mediaRecorder);
        assertShown(false, R.id.endrec);
    }

    @Test
    public void endrecStopsRecordingAndTheTimer() {
        record();
        tap(R.id.endrec);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(home.mediaRecorder).getState());
        assertShown(true, R.id.play, R.id.mic);
        assertShown(false, R.id.endrec, R.id.stop);
        assertEquals("Recording Completed", snackbar());
        // Two seconds later the timer is still hidden and reset to "00:00", so it stopped ticking.
        idle(2000);
        assertNull(timer());
        assertEquals("00:00", home.tv(R.id.timer).getText().toString());
    }

    @Test
    public void playPlaysTheRecordingAndStopsWhenItEnds() {
        recordAndPlay();
        MediaPlayer player = home.mediaPlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals("00:00", timer());
        assertShown(true, R.id.stop);
        assertFalse(home.findViewById(R.id.mic).isEnabled());
        assertEquals("Playing Recorded File", snackbar());
        // One second of playback gives "00:01". Another 4000 ms reaches the 5000 ms media
        // duration, so completion fires and the player ends.
        idle(1000);
        assertEquals("00:01", timer());
        idle(4000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals("Stopped Playing Recorded File", snackbar());
    }

    @Test
    public void stopEndsPlaybackAndReadiesANewRecorder() {
        recordAndPlay();
        MediaRecorder used = home.mediaRecorder;
        tap(R.id.stop);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(home.mediaPlayer).getState());
        assertNull(timer());
        assertShown(true, R.id.play, R.id.mic);
        assertShown(false, R.id.stop, R.id.endrec);
        // Stop must replace the used recorder with a new one whose audio source is already set.
        assertNotSame(used, home.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_DATA_SOURCE_CONFIGURED, shadowOf(home.mediaRecorder).getState());
        assertEquals("Stopped Playing Recorded File", snackbar());
    }

    /**
     * Checks the exit dialog's title, its message and the theme's medium component shape, then
     * clicks the button. The final idle lets the dismissal or the finish run.
     */
    AlertDialog pressBackAndTap(int button) {
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Do you want to exit the application ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        TypedValue shape = new TypedValue();
        dialog.getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.shapeAppearanceMediumComponent, shape, true);
        assertEquals(R.style.CurvedShape, shape.resourceId);
        dialog.getButton(button).performClick();
        idle(0);
        return dialog;
    }

    @Test
    public void backAsksAndYesExitsEndingTheRecording() {
        record();
        pressBackAndTap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        // Destroying while recording must reset record_seconds and release the recorder, and no
        // timer may bring the count back within two seconds.
        controller.destroy();
        idle(2000);
        assertEquals(0, home.record_seconds);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(home.mediaRecorder).getState());
    }

    @Test
    public void noOrATapOutsideKeepsHome() {
        AlertDialog dialog = pressBackAndTap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // The dialog can also be cancelled by a tap outside.
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());
        assertFalse(home.isFinishing());
    }
}
