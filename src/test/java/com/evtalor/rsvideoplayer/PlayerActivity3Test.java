/*
 * Drives PlayerActivity3 under Robolectric using video and subtitle files written into a temporary
 * folder, which Device is pointed at before each test. Each test opens the player with a VIEW
 * intent through play(). It then moves time forward with Device.advance or Device.idle and reads
 * back playback state, on-screen text, dialogs or the MediaPlayer held in the activity's player
 * field. Surfaces are hidden and shown around stop and restart, matching a device going to the
 * home screen and back. The resume test relies on shared preferences persisting across activities
 * within one test.
 */
package com.evtalor.rsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evtalor.rsvideoplayer.device.Device;
import com.evtalor.rsvideoplayer.device.MediaFiles;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivity3Test {
    /**
     * Forty characters long, so the truncation test can check cuts at 36, 16 and 11 characters.
     */
    private static final String LONG = "a-very-long-holiday-video-from-the-beach";

    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    /**
     * Runs before every test, so each test sees only the files it writes into its own temporary
     * root.
     */
    @Before
    public void setUp() {
        Device.setUp(media.getRoot());
    }

    @Test
    public void openWithFileAndContentUriPlays() throws Exception {
        // The 65000 ms clip is why the total time label must read "01:05".
        File video = MediaFiles.writeMp4(new File(media.getRoot(), "Movies/beach.mp4"), 65000);
        Intent intent = view(Uri.fromFile(video));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(PlayerActivity3.class.getName(), target.activityInfo.name);
        PlayerActivity3 activity = play(Uri.fromFile(video)).get();
        // Advancing 2000 ms of playback is why the current time label must read "00:02" after the
        // tap.
        Device.advance(2000);
        tap(activity);
        assertFalse(activity.isFinishing());
        assertTrue(activity.isPlaying());
        assertEquals("beach", text(activity, R.id.videoTitle));
        assertEquals("00:02", text(activity, R.id.time_current));
        assertEquals("01:05", text(activity, R.id.time));

        // Finds the media store row for the same file by its _data path, so the second half plays
        // the same clip through a content URI built from that _id; title and duration must match
        // the file URI run.
        Cursor row = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "_data=?", new String[] {video.getAbsolutePath()}, null);
        assertTrue(row.moveToFirst());
        Uri content = Uri.parse("content://media/external/video/media/" + row.getLong(0));
        row.close();
        activity = play(content).get();
        Device.advance(3000);
        tap(activity);
        assertTrue(activity.isPlaying());
        assertEquals("beach", text(activity, R.id.videoTitle));
        assertEquals("00:03", text(activity, R.id.time_current));
        assertEquals("01:05", text(activity, R.id.time));
    }

    @Test
    public void refusedFormatsLeave() throws Exception {
        // Each file holds plain text, and the names cover several extensions, one in upper case;
        // the player must be finishing right after setup for every one.
        for (String name : new String[] {"a.avi", "b.mpg", "c.rmvb", "d.wmv", "e.rm", "f.MOV"}) {
            File file = new File(media.getRoot(), name);
            write(file, "not a video");
            Activity activity = Robolectric.buildActivity(PlayerActivity3.class, view(Uri.fromFile(file))).setup().get();
            assertTrue(name, activity.isFinishing());
        }
    }

    @Test
    public void noDataOrAGoneContentUriLeaves() {
        // Id 999 is never inserted, so this content URI points at nothing; it and an intent with
        // no data at all must both leave the activity finishing after setup.
        Intent gone = view(Uri.parse("content://media/external/video/media/999"));
        for (Intent intent : new Intent[] {new Intent(Intent.ACTION_VIEW), gone}) {
            assertTrue(Robolectric.buildActivity(PlayerActivity3.class, intent).setup().get().isFinishing());
        }
    }

    @Test
    public void ownSubtitleShowsBesideOtherSubtitlesAndInCapitals() throws Exception {
        MediaFiles.writeMp4(new File(media.getRoot(), "beach.mp4"), 60000);
        write(new File(media.getRoot(), "beach.srt"), "1\n00:00:01,000 --> 00:00:03,000\nHello there\n\n");
        // other.ass sits in a subfolder and is not named after either video; the check is that
        // each video's own .srt is what gets shown.
        new File(media.getRoot(), "extras").mkdir();
        write(new File(media.getRoot(), "extras/other.ass"), "[Events]\n");
        new File(media.getRoot(), "caps").mkdir();
        // city.mp4 is paired with an upper-case .SRT extension, which must still be picked up.
        MediaFiles.writeMp4(new File(media.getRoot(), "caps/city.mp4"), 60000);
        write(new File(media.getRoot(), "caps/city.SRT"), "1\n00:00:01,000 --> 00:00:03,000\nHello city\n\n");
        for (String name : new String[] {"beach", "caps/city"}) {
            PlayerActivity3 activity = play(Uri.fromFile(new File(media.getRoot(), name + ".mp4"))).get();
            // 2000 ms falls inside the 1 s to 3 s cue, so the caption must be visible and carry
            // that file's own line.
            Device.advance(2000);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.offLine_subtitleText).getVisibility());
            assertEquals(name.equals("beach") ? "Hello there" : "Hello city", text(activity, R.id.offLine_subtitleText));
        }
    }

    @Test
    public void playersAreReleasedAndTheCaptionLoopEndsOnExit() throws Exception {
        File video = MediaFiles.writeMp4(new File(media.getRoot(), "beach.mp4"), 60000);
        write(new File(media.getRoot(), "beach.srt"), "1\n00:00:01,000 --> 00:00:03,000\nHello there\n\n");
        ActivityController<PlayerActivity3> controller = play(Uri.fromFile(video));
        PlayerActivity3 activity = controller.get();
        Device.advance(1000);
        // Keeps the first MediaPlayer so its state can be checked after the activity comes back
        // holding a new one.
        MediaPlayer first = ReflectionHelpers.getField(activity, "player");
        // Mirrors going home and back: leave, pause, stop and hide surfaces, then restart, resume
        // and show surfaces; the first player must then be in END state, meaning it was released.
        controller.userLeaving().pause().stop();
        Device.hideSurfaces(activity);
        controller.restart().start().resume();
        Device.showSurfaces(activity);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = ReflectionHelpers.getField(activity, "player");
        tap(activity);
        // The back view finishes the activity; after the rest of the lifecycle and 4000 more ms,
        // the second player must be released too.
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        Device.advance(4000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        // Duration.ZERO from the main looper means nothing is left scheduled, so no caption update
        // keeps posting itself after destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void subtitleBesideTheFileShowsInTime() throws Exception {
        MediaFiles.writeMp4(new File(media.getRoot(), "beach.mp4"), 60000);
        write(new File(media.getRoot(), "beach.srt"), "1\n00:00:01,000 --> 00:00:03,000\nHello there\n\n");
        PlayerActivity3 activity = play(Uri.fromFile(new File(media.getRoot(), "beach.mp4"))).get();
        TextView caption = (TextView) activity.findViewById(R.id.offLine_subtitleText);
        // The cue runs from 1000 to 3000 ms: at 2000 ms it is shown, and at 4000 ms it is
        // INVISIBLE again.
        Device.advance(2000);
        assertEquals(View.VISIBLE, caption.getVisibility());
        assertEquals("Hello there", caption.getText().toString());
        Device.advance(2000);
        assertEquals(View.INVISIBLE, caption.getVisibility());
        tap(activity);
        // The subtitle button opens a dialog whose textSubs label names the subtitle file that was
        // loaded.
        activity.findViewById(R.id.sub).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("beach.srt", ((TextView) dialog.findViewById(R.id.textSubs)).getText().toString());
    }

    @Test
    public void longTitleIsCutWithDots() throws Exception {
        MediaFiles.writeMp4(new File(media.getRoot(), LONG + ".mp4"), 60000);
        write(new File(media.getRoot(), LONG + ".srt"), "1\n00:00:01,000 --> 00:00:03,000\nHi\n\n");
        PlayerActivity3 activity = play(Uri.fromFile(new File(media.getRoot(), LONG + ".mp4"))).get();
        // LONG is 40 characters. The title keeps 36 of them plus ".." at first and 11 plus ".."
        // after the rotate button; the subtitle dialog keeps 16 before "...srt".
        Device.advance(500);
        tap(activity);
        assertEquals(LONG.substring(0, 36) + "..", text(activity, R.id.videoTitle));
        activity.findViewById(R.id.rotate).performClick();
        assertEquals(LONG.substring(0, 11) + "..", text(activity, R.id.videoTitle));
        activity.findViewById(R.id.sub).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(LONG.substring(0, 16) + "...srt", ((TextView) dialog.findViewById(R.id.textSubs)).getText().toString());
    }

    @Test
    public void homeAndBackKeepsThePositionPaused() throws Exception {
        File video = MediaFiles.writeMp4(new File(media.getRoot(), "beach.mp4"), 60000);
        ActivityController<PlayerActivity3> controller = play(Uri.fromFile(video));
        PlayerActivity3 activity = controller.get();
        // After 5000 ms of play the activity is left. The 2000 ms spent stopped must not move the
        // position, and on return it stays paused at 5000 ms within 200 ms, shown as "00:05".
        Device.advance(5000);
        controller.userLeaving().pause().stop();
        Device.hideSurfaces(activity);
        Device.advance(2000);
        controller.restart().start().resume();
        Device.showSurfaces(activity);
        Device.advance(500);
        assertFalse(activity.isPlaying());
        assertEquals(5000, activity.getCurrentPosition(), 200);
        assertEquals("00:05", text(activity, R.id.time_current));
    }

    @Test
    public void reopeningAsksToResumeUnlessNeverPlayedOrStartOverIsSet() throws Exception {
        File video = MediaFiles.writeMp4(new File(media.getRoot(), "holiday.mp4"), 60000);
        ActivityController<PlayerActivity3> first = play(Uri.fromFile(video));
        assertTrue(first.get().isPlaying());
        // Plays about 3.5 s so a resume point exists. from[0] is that position and from[1] is
        // zero, matching RESUME and START OVER in loop order.
        Device.advance(3560);
        int[] from = {first.get().getCurrentPosition(), 0};
        first.userLeaving().pause().stop();
        String[] answers = {"RESUME", "START OVER"};
        for (int i = 0; i < 2; i++) {
            // Each reopen shows a dialog titled with the file's base name and holds playback;
            // after a button click and idle, playback runs from the expected position within 100
            // ms.
            PlayerActivity3 again = play(Uri.fromFile(video)).get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing() && !again.isPlaying());
            assertEquals("holiday", ((TextView) dialog.findViewById(R.id.judul)).getText().toString());
            int button = i == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
            assertEquals(answers[i], dialog.getButton(button).getText());
            dialog.getButton(button).performClick();
            Device.idle();
            assertTrue(again.isPlaying());
            assertEquals(from[i], again.getCurrentPosition(), 100);
            dialog.dismiss();
        }
        // With VideoPlayResume set to 1, reopening skips the dialog and plays from zero.
        PreferenceManager.getDefaultSharedPreferences(first.get()).edit().putInt("VideoPlayResume", 1).commit();
        PlayerActivity3 direct = play(Uri.fromFile(video)).get();
        assertTrue(direct.isPlaying());
        assertEquals(0, direct.getCurrentPosition(), 100);
    }

    private static Intent view(Uri uri) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*");
    }

    /**
     * Returns the controller so tests can drive later lifecycle steps; surfaces are shown right
     * after setup so playback can begin.
     */
    private static ActivityController<PlayerActivity3> play(Uri uri) {
        ActivityController<PlayerActivity3> controller = Robolectric.buildActivity(PlayerActivity3.class, view(uri)).setup();
        Device.showSurfaces(controller.get());
        return controller;
    }

    /**
     * Sends down and up at the same point and time, then idles so work posted by the touch has run
     * before the caller reads views.
     */
    private static void tap(Activity activity) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        Device.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Overwrites the file with the text; try-with-resources closes the writer even when writing
     * throws.
     */
    private static void write(File file, String text) throws IOException {
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }
}
