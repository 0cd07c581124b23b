/*
 * Drives PlayerActivity2 under Robolectric the way a user reaches it. A Movies folder is written
 * with a.mp4 (10 s), b.mp4 (20 s), d.mp4 (30 s) and an empty c.avi. play() opens the tab activity,
 * taps the first folder, builds VideoListActivity from the started intent, taps the video's row,
 * and builds the player from the intent the list started. Touch helpers fake taps, double taps and
 * swipes on the surface container. Tests cover the saved resume place and its dialog, the
 * controller, prev/next, the playlist, completion modes, the title shortening and the gestures.
 */
package com.evtalor.rsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivity2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Real time of the last touch-down; it is static so the spacing holds across helpers.
     */
    private static long lastDown;
    private SharedPreferences prefs;
    /**
     * Built on the first play() and reused, so later plays start from the same list.
     */
    private Activity list;

    @Before
    public void setUp() throws Exception {
        File movies = tmp.newFolder("Movies");
        MediaFiles.writeMp4(new File(movies, "a.mp4"), 10000);
        MediaFiles.writeMp4(new File(movies, "b.mp4"), 20000);
        new File(movies, "c.avi").createNewFile();
        MediaFiles.writeMp4(new File(movies, "d.mp4"), 30000);
        Device.setUp(tmp.getRoot());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private PlayerActivity2 play(String title) {
        if (list == null) {
            Activity tabs = Robolectric.buildActivity(TabBarActivity.class).setup().get();
            Device.idle();
            ((ListView) tabs.findViewById(R.id.videoList)).performItemClick(null, 0, 0);
            list = Robolectric.buildActivity(VideoListActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
            Device.idle();
        }
        // Clicks the row holding the title, then builds the player from the intent the list
        // started.
        videos().performItemClick(null, row(title), 0);
        PlayerActivity2 p = Robolectric.buildActivity(PlayerActivity2.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Device.showSurfaces(p);
        return p;
    }

    private ListView videos() {
        return (ListView) list.findViewById(R.id.videoList);
    }

    private int row(String title) {
        int i = 0;
        // Linear search for the adapter position whose title matches.
        while (!((VideoInfo) videos().getAdapter().getItem(i)).getTitle().equals(title))
            i++;
        return i;
    }

    private static String key(Intent intent) {
        // The resume preference key: the uri extra followed by the file's last-modified time, so
        // rewriting the file gives a new key.
        return intent.getStringExtra("uri") + new File(intent.getStringExtra("absPath")).lastModified();
    }

    private static void touch(Activity a, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A touch from (x1, y1) to (x2, y2); returns the controller it shows. */
    private static ViewGroup swipe(PlayerActivity2 p, float x1, float y1, float x2, float y2) throws InterruptedException {
        // the controller takes two downs within 300 ms of real time (currentTimeMillis) for a double tap
        while (System.currentTimeMillis() - lastDown < 350)
            Thread.sleep(10);
        // Right after the down, the controller just added is the container's last child, so it is
        // read between down and move.
        ViewGroup anchor = (ViewGroup) p.findViewById(R.id.videoSurfaceContainers);
        touch(p, MotionEvent.ACTION_DOWN, x1, y1);
        ViewGroup c = (ViewGroup) anchor.getChildAt(anchor.getChildCount() - 1);
        touch(p, MotionEvent.ACTION_MOVE, x2, y2);
        touch(p, MotionEvent.ACTION_UP, x2, y2);
        // Stamped after the up, so the next swipe waits.
        lastDown = System.currentTimeMillis();
        return c;
    }

    private static ViewGroup controller(PlayerActivity2 p) throws InterruptedException {
        // A zero-length swipe is a tap, which shows the controller.
        return swipe(p, 100, 200, 100, 200);
    }

    private static void doubleTap(PlayerActivity2 p) throws InterruptedException {
        controller(p);
        // The second down follows at once, so the controller takes it as a double tap.
        touch(p, MotionEvent.ACTION_DOWN, 100, 200);
        touch(p, MotionEvent.ACTION_UP, 100, 200);
        lastDown = System.currentTimeMillis();
    }

    private static void back(PlayerActivity2 p) {
        // Calls onKeyDown directly instead of dispatching the key.
        p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static CharSequence text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText();
    }

    private static int shown(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    private static void click(View v, int id) {
        v.findViewById(id).performClick();
        Device.idle();
    }

    /** The names of the live java.util.Timer threads. */
    private static List<String> timers() {
        List<String> names = new ArrayList<String>();
        // java.util.Timer names its threads "Timer-" plus a number; only live ones are kept.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("Timer-") && t.isAlive())
                names.add(t.getName());
        return names;
    }

    @Test
    public void tappedRowPlaysSavesPlaceAndResumes() throws Exception {
        PlayerActivity2 p = play("a.mp4");
        Intent intent = p.getIntent();
        Device.advance(3000);
        assertTrue(p.isPlaying());
        // 3000 ms of device time played.
        assertEquals(3000, p.getCurrentPosition());
        // the player's java.util.Timer saves the position on real time
        for (int i = 0; i < 1000 && !prefs.contains(key(intent)); i++)
            Thread.sleep(10);
        assertEquals(3000, prefs.getInt(key(intent), 0));
        // The duration is stored under "duration$" plus the absolute path, and the list row then
        // reads WATCHED.
        assertEquals(10000, prefs.getInt("duration$" + intent.getStringExtra("absPath"), 0));
        assertEquals("WATCHED", text(videos().getAdapter().getView(row("a.mp4"), null, videos()), R.id.watch));
        back(p);
        assertTrue(p.isFinishing());

        p = play("a.mp4");
        // Replaying asks first: the dialog's judul view holds the file name, and nothing plays
        // before a button is pressed.
        assertEquals("a.mp4", text(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), R.id.judul));
        assertFalse(p.isPlaying());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.advance(1000);
        assertTrue(p.isPlaying());
        // Positive resumes from the saved 3000, plus 1000 played, giving 4000.
        assertEquals(4000, p.getCurrentPosition());
        back(p);

        p = play("a.mp4");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.advance(1000);
        assertTrue(p.isPlaying());
        // Negative starts from 0, so the position is 1000 after a second.
        assertEquals(1000, p.getCurrentPosition());
    }

    @Test
    public void resumeChoiceFollowsSettingAndPrevNext() throws Exception {
        PlayerActivity2 p = play("b.mp4");
        String key = key(p.getIntent());
        back(p);
        // Plants a saved place of 5000 for b and sets VideoPlayResume to 1.
        prefs.edit().putInt(key, 5000).putInt("VideoPlayResume", 1).commit();
        // Clears the latest dialog, so the null check sees only new ones.
        ShadowAlertDialog.reset();
        p = play("b.mp4");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(p.isPlaying());
        // With VideoPlayResume 1, no dialog shows and play starts at 0 despite the saved 5000.
        assertEquals(0, p.getCurrentPosition());
        back(p);

        prefs.edit().putInt("VideoPlayResume", 0).commit();
        p = play("b.mp4");
        // BACK on the resume dialog finishes the player.
        ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(p.isFinishing());

        ShadowAlertDialog.reset();
        p = play("a.mp4");
        Device.advance(1000);
        // Next from a lands on b, which has a saved 5000 under VideoPlayResume 0, yet no dialog
        // shows and b starts at 0.
        click(controller(p), R.id.next);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(p.isPlaying());
        assertEquals(0, p.getCurrentPosition());
    }

    @Test
    public void controllerPlayPauseSeekRotateLock() throws Exception {
        PlayerActivity2 p = play("a.mp4");
        Device.advance(2000);
        ViewGroup c = controller(p);
        // The title shows without its extension, with 00:02 played of 00:10.
        assertEquals("a", text(c, R.id.videoTitle));
        assertEquals("00:02", text(c, R.id.time_current));
        assertEquals("00:10", text(c, R.id.time));
        click(c, R.id.pause);
        int at = p.getCurrentPosition();
        Device.advance(1000);
        assertFalse(p.isPlaying());
        assertEquals(at, p.getCurrentPosition());
        SeekBar bar = (SeekBar) c.findViewById(R.id.mediacontroller_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // A drag with no progress change leaves the position where it was.
        drag.onStopTrackingTouch(bar);
        Device.idle();
        assertEquals(at, p.getCurrentPosition());
        drag.onStartTrackingTouch(bar);
        // Progress 500 shows 00:05, half of this 10 s video, but the position does not move until
        // the drag stops.
        drag.onProgressChanged(bar, 500, true);
        Device.idle();
        assertEquals("00:05", text(c, R.id.swipeDur));
        assertEquals(at, p.getCurrentPosition());
        drag.onStopTrackingTouch(bar);
        Device.idle();
        assertEquals(5000, p.getCurrentPosition());
        click(c, R.id.pause);
        assertTrue(p.isPlaying());

        // Rotate switches to portrait, and the second bottom row shows.
        click(c, R.id.rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
        assertEquals(View.VISIBLE, shown(c, R.id.bottomControl2));

        // Lock hides the top and bottom controls but keeps the lock button; BACK does not finish
        // while locked.
        click(c, R.id.lockScreen);
        assertEquals(View.INVISIBLE, shown(c, R.id.bottomControl));
        assertEquals(View.INVISIBLE, shown(c, R.id.topControl));
        assertTrue(c.findViewById(R.id.lockScreen).isShown());
        back(p);
        assertFalse(p.isFinishing());
        click(c, R.id.lockScreen);
        assertEquals(View.VISIBLE, shown(c, R.id.bottomControl));
        assertEquals(View.VISIBLE, shown(c, R.id.topControl));
    }

    @Test
    public void nextPrevPlaylistAndListEnds() throws Exception {
        PlayerActivity2 p = play("a.mp4");
        // Timer threads alive before any in-place switch, compared at the end.
        List<String> before = timers();
        Device.advance(1000);
        ViewGroup c = controller(p);
        int at = p.getCurrentPosition();
        // Prev on the first video keeps the same title and does not reset the position.
        click(c, R.id.prev);
        assertEquals("a", text(c, R.id.videoTitle));
        assertTrue(p.getCurrentPosition() >= at);
        click(c, R.id.next);
        // Next loads b in place: the position drops and the duration is b's 20000.
        assertTrue(p.getCurrentPosition() < at);
        assertEquals(20000, p.getDuration());
        c = controller(p);
        assertEquals("b", text(c, R.id.videoTitle));
        click(c, R.id.prev);
        assertEquals("a", text(controller(p), R.id.videoTitle));
        assertEquals(10000, p.getDuration());

        click(controller(p), R.id.playlist);
        ListView picks = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogList);
        // The playlist dialog lists file names in the same order as the video list, so
        // row("d.mp4") indexes both.
        assertEquals("d.mp4", picks.getAdapter().getItem(row("d.mp4")));
        picks.performItemClick(null, row("d.mp4"), 0);
        Device.idle();
        c = controller(p);
        assertEquals("d", text(c, R.id.videoTitle));
        // Next on d, the last video, keeps d.
        click(c, R.id.next);
        assertEquals("d", text(c, R.id.videoTitle));
        assertTrue(p.isPlaying());
        prefs.edit().putInt("onCompletePlayer", 2).commit();
        // Mode 2 is set mid-play, and 31000 ms runs past d's 30 s.
        Device.advance(31000);
        assertFalse(p.isPlaying());
        assertEquals(View.VISIBLE, p.findViewById(R.id.replay).getVisibility());
        // At the end of the list playback stops with replay visible, and no new activity starts.
        assertNull(shadowOf(p).getNextStartedActivity());

        click(c, R.id.prev);
        // Prev from d reaches c.avi, which goes to a new PlayerActivity2 instead of playing in
        // place, and this player finishes.
        Intent avi = shadowOf(p).getNextStartedActivity();
        assertEquals(PlayerActivity2.class.getName(), avi.getComponent().getClassName());
        assertEquals("c.avi", avi.getStringExtra("title"));
        assertEquals(Uri.fromFile(new File(tmp.getRoot(), "Movies/c.avi")).toString(), avi.getStringExtra("uri"));
        // currPos is c.avi's row, one above d.
        assertEquals(row("d.mp4") - 1, avi.getIntExtra("currPos", -1));
        assertTrue(avi.getBooleanExtra("prevNext", false));
        assertTrue(p.isFinishing());
        // the timers of every video played in place are gone with the player
        List<String> left = timers();
        // Polls every 10 ms, up to 200 times, until the live timers are a subset of those seen
        // before.
        for (int i = 0; i < 200 && !before.containsAll(left); i++, left = timers())
            Thread.sleep(10);
        assertTrue(left + " left of " + before, before.containsAll(left));
    }

    @Test
    public void surfaceMadeAgainReleasesThePlayerBefore() throws Exception {
        PlayerActivity2 p = play("a.mp4");
        // The private field player, read by reflection.
        MediaPlayer first = ReflectionHelpers.getField(p, "player");
        Device.hideSurfaces(p);
        Device.showSurfaces(p);
        // Hiding and showing the surfaces leaves the first player released, in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void nextOntoAWalkedAviStartsAPlayerThatPlaysIt() throws Exception {
        // c.avi is rewritten as 5 s of real video.
        File avi = MediaFiles.writeMp4(new File(tmp.getRoot(), "Movies/c.avi"), 5000);
        PlayerActivity2 p = play("b.mp4");
        click(controller(p), R.id.next);
        // Next from b still goes out to a new activity for c.avi, which then plays with its 5000
        // duration.
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(Uri.fromFile(avi).toString(), next.getStringExtra("uri"));
        PlayerActivity2 c = Robolectric.buildActivity(PlayerActivity2.class, next).setup().get();
        Device.showSurfaces(c);
        Device.advance(1000);
        assertTrue(c.isPlaying());
        assertEquals(5000, c.getDuration());
    }

    @Test
    public void onCompleteStopShowsBothReplaysThenRepeatAndNext() throws Exception {
        PlayerActivity2 p = play("a.mp4");
        // Under the default mode, 10500 ms passes a's 10 s end, so play stops with replay shown on
        // screen and in the controller.
        Device.advance(10500);
        ViewGroup c = controller(p);
        View replay = p.findViewById(R.id.replay);
        assertFalse(p.isPlaying());
        assertEquals(View.VISIBLE, replay.getVisibility());
        assertEquals(View.VISIBLE, shown(c, R.id.replay));
        // Either replay button restarts at 0 and hides both.
        replay.performClick();
        assertTrue(p.isPlaying());
        assertEquals(0, p.getCurrentPosition());
        assertEquals(View.INVISIBLE, replay.getVisibility());
        assertEquals(View.INVISIBLE, shown(c, R.id.replay));
        Device.advance(10500);
        c = controller(p);
        assertEquals(View.VISIBLE, shown(c, R.id.replay));
        c.findViewById(R.id.replay).performClick();
        assertTrue(p.isPlaying());
        assertEquals(0, p.getCurrentPosition());
        assertEquals(View.INVISIBLE, replay.getVisibility());
        assertEquals(View.INVISIBLE, shown(c, R.id.replay));

        // The player button opens a settings dialog whose radio buttons set the completion mode.
        click(c, R.id.player);
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.radioRepeatOncomplete).performClick();
        // With repeat, a plays on past its end and replay stays hidden.
        Device.advance(10500);
        assertTrue(p.isPlaying());
        assertEquals(View.INVISIBLE, replay.getVisibility());
        settings.findViewById(R.id.radioNextOncomplete).performClick();
        settings.dismiss();
        // With next chosen, 10000 ms more carries a past its end and b starts.
        Device.advance(10000);
        assertTrue(p.isPlaying());
        assertEquals("b", text(controller(p), R.id.videoTitle));
    }

    @Test
    public void titleShortensToScreenWidth() throws Exception {
        String name = "every.word.of.this.long.title.is.kept.until.it.no.longer.fits.mp4";
        MediaFiles.writeMp4(new File(tmp.getRoot(), "Movies/" + name), 5000);
        // ScreenOrientation 1 makes the player start in portrait.
        prefs.edit().putInt("ScreenOrientation", 1).commit();
        PlayerActivity2 p = play(name);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
        ViewGroup c = controller(p);
        // In portrait the title loses its dots and is cut with ".."; landscape fits more of it and
        // hides the second bottom row.
        assertEquals("everywordof..", text(c, R.id.videoTitle));
        assertEquals(View.VISIBLE, shown(c, R.id.bottomControl2));
        click(c, R.id.rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, p.getRequestedOrientation());
        assertEquals("everywordofthislongtitleiskeptuntili..", text(c, R.id.videoTitle));
        assertEquals(View.GONE, shown(c, R.id.bottomControl2));
    }

    @Test
    public void swipesSeekSetVolumeAndBrightnessAndDoubleTapPauses() throws Exception {
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 10, so the swipe's change can be read.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        PlayerActivity2 p = play("b.mp4");
        Device.advance(2000);
        // A double tap pauses.
        doubleTap(p);
        Device.idle();
        assertFalse(p.isPlaying());
        int at = p.getCurrentPosition();
        // A 100-pixel swipe to the right shows "[+00:06]" and, after idle, seeks 6000 ms ahead.
        ViewGroup c = swipe(p, 100, 200, 200, 200);
        assertEquals("[+00:06]", text(c, R.id.swipeDurPlus));
        Device.idle();
        assertEquals(at + 6000, p.getCurrentPosition());
        // A 170-pixel downward swipe at x=240 lowers the volume from 10 to 8, echoed by the sound
        // bar.
        swipe(p, 240, 100, 240, 270);
        assertEquals(8, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(8, ((ProgressBar) c.findViewById(R.id.soundcontroller_progress)).getProgress());
        // A 100-pixel upward swipe at x=80 sets screen brightness to 122, echoed by the bulb bar.
        swipe(p, 80, 300, 80, 200);
        assertEquals(122, Settings.System.getInt(p.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(122, ((ProgressBar) c.findViewById(R.id.bulbcontroller_progress)).getProgress());

        // While locked, a double tap and a swipe change nothing.
        click(c, R.id.lockScreen);
        doubleTap(p);
        swipe(p, 100, 200, 200, 200);
        Device.idle();
        assertFalse(p.isPlaying());
        assertEquals(at + 6000, p.getCurrentPosition());
        click(c, R.id.lockScreen);
        // Unlocked, a double tap resumes.
        doubleTap(p);
        assertTrue(p.isPlaying());
    }
}
