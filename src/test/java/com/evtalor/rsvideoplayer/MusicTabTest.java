/*
 * Drives the music tab of TabBarActivity under Robolectric. Four WAV files are written into a
 * temporary folder, three under Rock and one under Jazz; the activity is built and tab 1 is
 * selected. Each test taps folder and song rows, then checks MusicService2's player state,
 * notification 101, the status bar views and the preferences. Input comes through the bar's
 * buttons and seek bar, the notification's buttons, media keys and audio focus changes.
 * Device.idle runs posted work, and tick() waits for the bar's wall-clock Timer.
 */
package com.evtalor.rsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.evtalor.rsvideoplayer.device.Device;
import com.evtalor.rsvideoplayer.device.MediaFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicTabTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept so close() can pause, stop and destroy the activity after each test.
     */
    private ActivityController<TabBarActivity> controller;
    private TabBarActivity activity;
    /**
     * musicList shows folders first, and a folder's songs once one is tapped.
     */
    private ListView list;

    @Before
    public void launch() throws Exception {
        // The last argument is the clip length in milliseconds, as the 01:05 shown for b.wav bears
        // out; files are written out of name order so that sorting is checked.
        MediaFiles.writeWav(new File(tmp.getRoot(), "Rock/b.wav"), 65000);
        MediaFiles.writeWav(new File(tmp.getRoot(), "Rock/a.wav"), 3000);
        MediaFiles.writeWav(new File(tmp.getRoot(), "Rock/c.wav"), 4000);
        MediaFiles.writeWav(new File(tmp.getRoot(), "Jazz/x.wav"), 2000);
        // Runs before the activity is built, so its first scan sees the four files.
        Device.setUp(tmp.getRoot());
        controller = Robolectric.buildActivity(TabBarActivity.class).setup();
        activity = controller.get();
        Device.idle();
        ((TabHost) activity.findViewById(R.id.tabHost)).setCurrentTab(1);
        // Looked up after the music tab is selected.
        list = (ListView) activity.findViewById(R.id.musicList);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void tappedSongPlaysThroughServiceAndBarFollows() {
        // Folders sort by name; one file reads "1 Music", more read "Musics".
        assertEquals("Jazz - 1 Music|Rock - 3 Musics|", rows());
        // Row 1 is Rock.
        tap(1);
        assertEquals("Music List", activity.getTitle().toString());
        // Songs sort by name, not by write order; 3000 shows as 00:03 and 65000 as 01:05.
        assertEquals("a.wav - 00:03|b.wav - 01:05|c.wav - 00:04|", rows());
        // Row 1 is now b.wav.
        tap(1);
        assertEquals(State.STARTED, state());
        // Notification 101 names the track without its extension.
        assertEquals("b", notified());
        Device.advance(2000);
        tick();
        assertEquals("b", text(R.id.status_bar_track_name));
        // Position, then duration, each as MM:SS.
        assertEquals("00:02 - 01:05", text(R.id.status_bar_track_name2));
        SeekBar bar = (SeekBar) activity.findViewById(R.id.musicSeekBar);
        // The bar's range is the duration in milliseconds, so its progress is the position in ms.
        assertEquals(65000, bar.getMax());
        assertEquals(2000, bar.getProgress());
    }

    @Test
    public void barSeeksAndItsButtonsPlayPauseAndStepWithinTheList() {
        // Plays b, row 1 of Rock.
        play(1);
        seek(30000);
        Device.advance(1000);
        // The 30000 of the seek plus 1000 played.
        assertEquals(31000, service().getCurrentPosition());
        click(R.id.status_bar_play);
        Device.advance(1000);
        assertEquals(State.PAUSED, state());
        assertEquals(31000, service().getCurrentPosition());
        // While paused the button shows the pause drawable; while playing it shows the play
        // drawable.
        assertEquals(R.drawable.apollo_holo_dark_pause, image(R.id.status_bar_play));
        click(R.id.status_bar_play);
        assertEquals(State.STARTED, state());
        assertEquals(R.drawable.apollo_holo_dark_play, image(R.id.status_bar_play));
        click(R.id.status_bar_next);
        // From b, next goes to c, and row 2 is highlighted.
        assertPlaying("c", 2);
        click(R.id.status_bar_next);
        // Next on the last song stays on it.
        assertPlaying("c", 2);
        click(R.id.status_bar_prev);
        click(R.id.status_bar_prev);
        // Two prevs from c reach a; a third stays on a, the first song.
        assertPlaying("a", 0);
        click(R.id.status_bar_prev);
        assertPlaying("a", 0);
    }

    @Test
    public void onCompleteButtonCyclesModesAndSongEndGoesNextOrStops() {
        // The album-art button cycles onCompletePlayer 0, 1, 2 and back to 0, each with its own
        // drawable.
        assertEquals(R.drawable.default_album_art, image(R.id.status_bar_album_art));
        click(R.id.status_bar_album_art);
        assertEquals(1, mode());
        assertEquals(R.drawable.default_album_art_loop_one, image(R.id.status_bar_album_art));
        click(R.id.status_bar_album_art);
        assertEquals(2, mode());
        assertEquals(R.drawable.default_album_art_loop_all, image(R.id.status_bar_album_art));
        play(0);
        // Under mode 2, 3500 ms outruns a's 3000, so b starts on its own and the notification
        // follows.
        Device.advance(3500);
        tick();
        assertPlaying("b", 1);
        assertEquals("b", notified());
        click(R.id.status_bar_next);
        Device.advance(4500);
        // Next to c, which is 4 s long; after 4500 ms it has finished and stays on c, so mode 2
        // does not wrap past the last song.
        assertEquals(State.PLAYBACK_COMPLETED, state());
        assertEquals("c", service().getTitle(35));
        click(R.id.status_bar_album_art);
        // One more click wraps the mode back to 0.
        assertEquals(0, mode());
        assertEquals(R.drawable.default_album_art, image(R.id.status_bar_album_art));
        // Prev from c is b; seeking to 64000 of its 65000 and playing 1500 ms ends it, and mode 0
        // stops on b.
        click(R.id.status_bar_prev);
        seek(64000);
        Device.advance(1500);
        assertEquals(State.PLAYBACK_COMPLETED, state());
        assertEquals("b", service().getTitle(35));
    }

    @Test
    public void backReturnsToFoldersAndStopsPlaybackThenLeaves() {
        play(0);
        MusicService2 playing = service();
        // The first BACK leaves the song list: it stops the player and removes the notification,
        // returns to the folders and resets the bar labels, while the activity stays open.
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(playing.checkPlayer());
        assertNull(notified());
        assertEquals("Folder List", activity.getTitle().toString());
        assertEquals("Jazz - 1 Music|Rock - 3 Musics|", rows());
        assertEquals("Song Title", text(R.id.status_bar_track_name));
        assertEquals("Duration", text(R.id.status_bar_track_name2));
        assertFalse(activity.isFinishing());
        // A second BACK, at folder level, finishes the activity.
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationButtonsActOnThePlayingService() {
        play(0);
        Device.press(101, R.id.status_bar_next);
        // The notification shows b at once; the bar catches up only after tick().
        assertEquals("b", notified());
        tick();
        assertPlaying("b", 1);
        Device.press(101, R.id.status_bar_play);
        assertEquals(State.PAUSED, state());
        Device.press(101, R.id.status_bar_play);
        assertEquals(State.STARTED, state());
        Device.press(101, R.id.status_bar_prev);
        assertEquals("a", notified());
        // Collapse stops the player and cancels notification 101.
        Device.press(101, R.id.status_bar_collapse);
        assertFalse(service().checkPlayer());
        assertNull(notified());
    }

    @Test
    public void oneMediaKeyPressActsOnce() {
        play(0);
        // Each press() sends a down and an up; if both acted, this one NEXT from a would land on
        // c.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertPlaying("b", 1);
        // Both keys toggle here: PLAY pauses the playing song and PAUSE resumes it.
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(State.PAUSED, state());
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertEquals(State.STARTED, state());
        // Next to c, then previous back to b.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertPlaying("b", 1);
    }

    @Test
    public void serviceGoneBeforeConnectingOrStartedAgainAfterCloseShutsDownCleanly() {
        play(0);
        // a second song tapped before the first one's service connects
        list.performItemClick(null, 1, 1);
        // Two taps with no idle between, so the second request comes before the first connection;
        // c is the one that plays.
        list.performItemClick(null, 2, 2);
        Device.idle();
        assertEquals(State.STARTED, state());
        assertEquals("c", notified());
        Device.press(101, R.id.status_bar_collapse);
        // the closed, still bound service started again as onServiceConnected starts it
        MusicService2 closed = service();
        // startMusic on the closed service makes a new player.
        closed.startMusic();
        Device.idle();
        // The new player, read from the private mPlayer field.
        MediaPlayer again = ReflectionHelpers.getField(closed, "mPlayer");
        press(KeyEvent.KEYCODE_BACK);
        // BACK releases even this late player, leaving it in END.
        assertEquals(State.END, shadowOf(again).getState());
    }

    @Test
    public void regainedAudioFocusResumesOnlyWhatItsLossPaused() {
        play(0);
        // The listener the service passed with its last audio focus request.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // A transient loss pauses; regaining focus resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(State.PAUSED, state());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(State.STARTED, state());
        // Paused by the user first, the song stays paused through a loss and a regain.
        click(R.id.status_bar_play);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(State.PAUSED, state());
    }

    @Test
    public void barWaitsForALateServiceConnection() {
        Application app = RuntimeEnvironment.getApplication();
        // With the service's action unbindable, the connection does not arrive by itself; the test
        // delivers it by hand below.
        shadowOf(app).declareActionUnbindable("com.evtalor.rsvideoplayer.action.startforeground");
        play(0);
        tick(); // the bar's timer runs while the connection is still on its way
        MusicService2 late = Robolectric.buildService(MusicService2.class).create().get();
        // A fresh service's binder is handed to the first recorded connection.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(new ComponentName(app, MusicService2.class), late.onBind(null));
        Device.idle();
        tick();
        // Once connected, the next Timer update shows track a.
        assertEquals("a", text(R.id.status_bar_track_name));
    }

    @Test
    public void folderListEmptiesWhenItsMusicIsGone() {
        // Opens Rock, then deletes every song from disk.
        tap(1);
        for (String song : new String[] {"Rock/a.wav", "Rock/b.wav", "Rock/c.wav", "Jazz/x.wav"}) {
            assertTrue(new File(tmp.getRoot(), song).delete());
        }
        // Going back rescans, and with no music left there are no folder rows.
        press(KeyEvent.KEYCODE_BACK);
        assertEquals("", rows());
    }

    /**
     * Rock is row 1 of the folder list; song is the row in Rock's list: 0 for a, 1 for b, 2 for c.
     */
    private void play(int song) {
        tap(1);
        tap(song);
    }

    private void tap(int row) {
        // Clicks the list row; Device.idle then runs what the click posted.
        list.performItemClick(null, row, row);
        Device.idle();
    }

    private void seek(int ms) {
        SeekBar bar = (SeekBar) activity.findViewById(R.id.musicSeekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Sends a whole drag: start, a user-flagged change to ms, then stop.
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, ms, true);
        drag.onStopTrackingTouch(bar);
        Device.idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        Device.idle();
    }

    private void press(int key) {
        // Down and up both go through dispatchKeyEvent, as a real key press does;
        // oneMediaKeyPressActsOnce needs both.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        Device.idle();
    }

    // waits for the tab's refresh Timer (a wall-clock java.util.Timer) to post its next update
    private static void tick() {
        // Gives up after 5 s of wall-clock time.
        long end = System.currentTimeMillis() + 5000;
        // Spins while the main looper has nothing queued; the Timer posting a task ends the wait,
        // and idle runs it.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        Device.idle();
    }

    private void assertPlaying(String title, int row) {
        assertEquals(State.STARTED, state());
        assertEquals(title, text(R.id.status_bar_track_name));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.folderTitle);
            // The playing row's title is #3f51b5 and every other row is white.
            assertEquals(i == row ? Color.parseColor("#3f51b5") : Color.WHITE, name.getCurrentTextColor());
        }
    }

    private static MusicService2 service() {
        return Device.service(MusicService2.class);
    }

    private static State state() {
        // Reads the private field mPlayer by reflection, so renaming it breaks these tests.
        MediaPlayer player = ReflectionHelpers.getField(service(), "mPlayer");
        return shadowOf(player).getState();
    }

    private static int mode() {
        // Gives -1 when the preference is absent.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("onCompletePlayer", -1);
    }

    private static String notified() {
        Application app = RuntimeEnvironment.getApplication();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        // Inflates the notification's RemoteViews into a spare FrameLayout to read its track name;
        // null when notification 101 is not posted.
        return shown == null ? null : ((TextView) shown.contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.status_bar_track_name)).getText().toString();
    }

    private int image(int id) {
        // The resource id the button's drawable was loaded from, compared with R.drawable ids.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String rows() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // One "title - totals|" entry per row; an empty list gives "".
            out.append(((TextView) row.findViewById(R.id.folderTitle)).getText()).append(" - ")
                    .append(((TextView) row.findViewById(R.id.folderTotals)).getText()).append("|");
        }
        return out.toString();
    }
}
