package com.evtalor.rsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Robolectric tests of subtitle display, the subtitle, sound and player dialogs, and background
 * play through MusicService, all on files written under a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitlesAndBackgroundTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private SharedPreferences prefs;
    private ArrayList<VideoInfo> list;

    @Before
    public void setUp() {
        Device.setUp(folder.getRoot());
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** PlayerActivity2 from the intent VideoListActivity sends for row pos of these videos, shown and prepared. */
    private ActivityController<PlayerActivity2> play(int pos, File... videos) {
        // Kept in a field so later checks can derive a row's save key from the list the player was
        // given.
        list = new ArrayList<VideoInfo>();
        for (File video : videos) {
            // Every non-.avi video needs a media-store row; the cursor is read without checking
            // what moveToFirst returns.
            Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[] {"_id"}, "_data=?", new String[] {video.getAbsolutePath()}, null);
            c.moveToFirst();
            VideoInfo info = new VideoInfo();
            // the list walks .avi files itself, so their rows have no media-store id
            info.setId(video.getName().endsWith(".avi") ? 0 : c.getInt(0));
            c.close();
            info.setTitle(video.getName());
            info.setPath(video.getAbsolutePath());
            info.setDuration(MediaFiles.duration(video));
            list.add(info);
        }
        VideoInfo info = list.get(pos);
        Intent intent = new Intent(app, PlayerActivity2.class).putExtra("arr", list)
                .putExtra("uri", uri(info))
                .putExtra("absPath", info.getPath()).putExtra("title", info.getTitle()).putExtra("currPos", pos);
        ActivityController<PlayerActivity2> controller = Robolectric.buildActivity(PlayerActivity2.class, intent).setup();
        Device.showSurfaces(controller.get());
        return controller;
    }

    private static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static MediaPlayer player(Object owner, String field) {
        return ReflectionHelpers.getField(owner, field);
    }

    /** One tap on the middle of the screen: shows the controller (a second tap within 300 ms would pause). */
    private static void tap(Activity activity) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, 100, 0));
        }
        Device.idle();
    }

    /** Clicks a controller button and gives the dialog it opens. */
    private static Dialog open(Activity activity, int button) {
        activity.findViewById(button).performClick();
        Device.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Device.idle();
    }

    /** Drags a seek bar's thumb to the given fraction of its width and lets go. */
    private static void drag(Dialog dialog, int id, float fraction) {
        SeekBar bar = (SeekBar) dialog.findViewById(id);
        // Only the span between the paddings is the track: for a width of 200 with 10 padding each
        // side, 0.5 lands at 10 + 0.5 * 180 = 100.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.onTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
        }
        Device.idle();
    }

    private static String caption(Activity activity) {
        TextView text = (TextView) activity.findViewById(R.id.offLine_subtitleText);
        // A hidden caption reads as "", the same as an empty one, so checks cannot tell the two
        // apart.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    private static byte[] stl() {
        // A 1024-byte header followed by two 128-byte blocks, 1280 bytes in all.
        byte[] b = new byte[1024 + 2 * 128];
        // The header is spaces except for the 11-character code copied over its start.
        Arrays.fill(b, 0, 1024, (byte) ' ');
        System.arraycopy("850STL25.01".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 11);
        for (int i = 0; i < 2; i++) {
            int at = 1024 + 128 * i;
            b[at + 3] = (byte) 0xff;
            b[at + 7] = (byte) (1 + 2 * i);
            b[at + 11] = (byte) (2 + 2 * i);
            // The filler goes in first so the three text bytes written next overwrite only its
            // start.
            Arrays.fill(b, at + 16, at + 128, (byte) 0x8f);
            System.arraycopy((i == 0 ? "One" : "Two").getBytes(StandardCharsets.US_ASCII), 0, b, at + 16, 3);
        }
        return b;
    }

    @Test
    public void eachSubtitleKindShowsItsCaptionsInTime() throws Exception {
        String[][] kinds = {
            {"srt", "1\n00:00:01,000 --> 00:00:02,000\nOne\n\n2\n00:00:03,000 --> 00:00:04,000\nTwo\n"},
            {"ass", "[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                    + "Dialogue: 0,0:00:01.00,0:00:02.00,Default,,0,0,0,,One\n"
                    + "Dialogue: 0,0:00:03.00,0:00:04.00,Default,,0,0,0,,Two\n"},
            {"scc", "Scenarist_SCC V1.0\n\n00:00:00:00\t9420 9452 4f6e 6580\n\n00:00:01:00\t942f\n\n00:00:02:00\t942c\n\n"
                    + "00:00:02:10\t9420 9452 5477 6f80\n\n00:00:03:00\t942f\n\n00:00:04:00\t942c\n"},
            {"stl", null},
            {"ttml", "<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div><p begin=\"1s\" end=\"2s\">One</p>"
                    + "<p begin=\"00:00:03.000\" end=\"00:00:04.000\">Two</p></div></body></tt>"},
        };
        for (String[] kind : kinds) {
            // Each kind gets its own folder, so clip.<kind> is the only subtitle file beside that
            // clip.mp4.
            File video = MediaFiles.writeMp4(new File(folder.getRoot(), kind[0] + "/clip.mp4"), 10000);
            write(new File(video.getParentFile(), "clip." + kind[0]),
                    kind[1] == null ? stl() : kind[1].getBytes(StandardCharsets.UTF_8));
            ActivityController<PlayerActivity2> controller = play(0, video);
            PlayerActivity2 activity = controller.get();
            String seen = "";
            // Samples fall at 1.5, 2.5, 3.5 and 4.5 s: inside the first cue, between cues, inside
            // the second, after both, which gives "|One||Two|".
            for (int i = 0; i < 4; i++) {
                Device.advance(i == 0 ? 1500 : 1000);
                seen += "|" + caption(activity);
            }
            assertEquals(kind[0], "|One||Two|", seen);
            // Torn down before the next kind so two players never run at once.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void nextDropsThePreviousVideosCaptions() throws Exception {
        File[] videos = new File[3];
        String[] names = {"alpha", "delta", "echo"};
        for (int i = 0; i < 3; i++) {
            videos[i] = MediaFiles.writeMp4(new File(folder.getRoot(), names[i] + ".mp4"), 10000);
        }
        // delta has no subtitle file, so the sample taken on delta must be empty rather than
        // alpha's leftover caption.
        write(new File(folder.getRoot(), "alpha.srt"), "1\n00:00:01,000 --> 00:00:09,000\nOne\n".getBytes(StandardCharsets.UTF_8));
        write(new File(folder.getRoot(), "echo.srt"), "1\n00:00:01,000 --> 00:00:09,000\nThree\n".getBytes(StandardCharsets.UTF_8));
        ActivityController<PlayerActivity2> controller = play(0, videos);
        PlayerActivity2 activity = controller.get();
        String seen = "";
        for (int i = 0; i < 3; i++) {
            Device.advance(1500);
            seen += "|" + caption(activity);
            // Shows the controller so the Next button can be clicked.
            tap(activity);
            activity.findViewById(R.id.next).performClick();
            Device.idle();
        }
        // The last Next comes after the final sample, so only three samples are taken.
        assertEquals("|One||Three", seen);
        controller.pause().stop().destroy();
    }

    @Test
    public void capitalSubtitleShowsAndTheNextVideosUnreadableOneShowsNothing() throws Exception {
        File alpha = MediaFiles.writeMp4(new File(folder.getRoot(), "alpha.mp4"), 10000);
        File bravo = MediaFiles.writeMp4(new File(folder.getRoot(), "bravo.mp4"), 10000);
        write(new File(folder.getRoot(), "alpha.SRT"), "1\n00:00:01,000 --> 00:00:09,000\nOne\n".getBytes(StandardCharsets.UTF_8));
        // These timestamps have no millisecond part, which makes the file unreadable for this
        // test.
        write(new File(folder.getRoot(), "bravo.srt"), "1\n00:00:01 --> 00:00:09\nTwo\n".getBytes(StandardCharsets.UTF_8));
        ActivityController<PlayerActivity2> controller = play(0, alpha, bravo);
        PlayerActivity2 activity = controller.get();
        Device.advance(1500);
        assertEquals("One", caption(activity));
        tap(activity);
        activity.findViewById(R.id.next).performClick();
        // Advanced rather than idled so bravo reaches 1.5 s, inside its cue's window.
        Device.advance(1500);
        assertEquals("", caption(activity));
        controller.pause().stop().destroy();
    }

    @Test
    public void captionLoopEndsWithThePlayer() throws Exception {
        File video = MediaFiles.writeMp4(new File(folder.getRoot(), "clip.mp4"), 10000);
        write(new File(folder.getRoot(), "clip.srt"), "1\n00:00:01,000 --> 00:00:09,000\nHello\n".getBytes(StandardCharsets.UTF_8));
        ActivityController<PlayerActivity2> controller = play(0, video);
        Device.advance(1500);
        assertEquals("Hello", caption(controller.get()));
        controller.pause().stop().destroy();
        // Well past the cue; a caption loop still running would leave a task queued on the main
        // looper.
        Device.advance(3500);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void playerDialogsChangeCaptionsSoundAndSettings() throws Exception {
        File video = MediaFiles.writeMp4(new File(folder.getRoot(), "clip.mp4"), 10000);
        write(new File(folder.getRoot(), "clip.srt"),
                "1\n00:00:01,000 --> 00:00:09,000\nHello\n".getBytes(StandardCharsets.UTF_8));
        ActivityController<PlayerActivity2> controller = play(0, video);
        PlayerActivity2 activity = controller.get();
        TextView text = (TextView) activity.findViewById(R.id.offLine_subtitleText);
        Device.advance(1500);
        assertEquals("Hello", caption(activity));
        tap(activity);

        Dialog subs = open(activity, R.id.sub);
        // The dialog names the subtitle file found beside the video.
        assertEquals("clip.srt", ((TextView) subs.findViewById(R.id.textSubs)).getText().toString());
        click(subs, R.id.checkSubs);
        Device.advance(200);
        assertEquals(View.INVISIBLE, text.getVisibility());
        click(subs, R.id.checkSubs);
        Device.advance(200);
        assertEquals("Hello", caption(activity));
        assertTrue(text.getShadowRadius() > 0);
        click(subs, R.id.checkShadow);
        // Unticking shadow must remove the shadow at once, without waiting for a caption tick.
        assertEquals(0f, text.getShadowRadius(), 0f);
        click(subs, R.id.checkBold);
        click(subs, R.id.checkItalic);
        assertEquals(Typeface.BOLD_ITALIC, text.getTypeface().getStyle());
        drag(subs, R.id.seekSize, 0.5f);
        drag(subs, R.id.seekMargin, 1f);
        // Half the size bar reads 12, which must then be the subtitle's size in points.
        assertEquals("12", ((TextView) subs.findViewById(R.id.tvSize)).getText().toString());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 12, activity.getResources().getDisplayMetrics()),
                text.getTextSize(), 0.01f);
        // The full margin bar stores 15 and raises the caption by 15 percent of the screen height.
        assertEquals((int) (activity.getResources().getDisplayMetrics().heightPixels * 0.15f),
                ((FrameLayout.LayoutParams) text.getLayoutParams()).bottomMargin);
        assertEquals(Arrays.asList(1, 2, 2, 12, 15), Arrays.asList(prefs.getInt("ShadowSub", 0), prefs.getInt("BoldSub", 0),
                prefs.getInt("ItalicSub", 0), prefs.getInt("SubSize", 0), prefs.getInt("SubMargin", 0)));
        subs.dismiss();

        Dialog sound = open(activity, R.id.sound);
        MediaPlayer player = player(activity, "player");
        // Muted first so that enabling is a change the volume check can see.
        click(sound, R.id.radioDisableAudio);
        click(sound, R.id.radioEnableAudio);
        assertEquals(1f, shadowOf(player).getRightVolume(), 0f);
        click(sound, R.id.radioDisableAudio);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        sound.dismiss();

        Dialog settings = open(activity, R.id.player);
        click(settings, R.id.radioPauseScreenOff);
        click(settings, R.id.radioRepeatOncomplete);
        assertEquals(1, prefs.getInt("ScreenOffPlay", 0));
        assertEquals(1, prefs.getInt("onCompletePlayer", 0));
        assertFalse(((CompoundButton) settings.findViewById(R.id.radioStopOncomplete)).isChecked());
        settings.dismiss();
        controller.pause().stop().destroy();
    }

    private String trackName() {
        // The notification's remote views are inflated into a real view to read the track name.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE);
        View views = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) views.findViewById(R.id.status_bar_track_name)).getText().toString();
    }

    /** The position MusicService's own timer (a thread of its own, every 500 ms) saves for the playing entry. */
    private int awaitSaved(VideoInfo info, int expected) throws InterruptedException {
        String key = key(info);
        // Polled in wall-clock time, because the service's own thread does not run on the paused
        // main looper; gives up after 10 s and returns whatever is stored so a failed assert shows
        // the value.
        for (long end = System.currentTimeMillis() + 10000; prefs.getInt(key, 0) != expected && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        return prefs.getInt(key, 0);
    }

    /** The uri a list row hands the player: the file's own for a walked file (id 0). */
    private static String uri(VideoInfo info) {
        // Id 0 means no media-store row, so the file uri stands in for the content uri.
        return info.getId() == 0 ? Uri.fromFile(new File(info.getPath())).toString()
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + info.getId();
    }

    /** The key both players and MusicService save a video's place under. */
    private static String key(VideoInfo info) {
        // The file's modification time is part of the key, so rewriting a file leaves its old
        // place behind.
        return uri(info) + new File(info.getPath()).lastModified();
    }

    /** Ticks Background play, plays on until the first video's place is saved, and leaves the player; gives that place. */
    private int playInBackground(ActivityController<PlayerActivity2> controller) throws InterruptedException {
        tap(controller.get());
        click(open(controller.get(), R.id.player), R.id.checkBGService);
        Device.advance(2650);
        // The activity's position just before leaving is the one the service must both save and
        // start from.
        int place = player(controller.get(), "player").getCurrentPosition();
        assertEquals(place, awaitSaved(list.get(0), place));
        // User-leaving comes first, as when leaving with the home button, ahead of pause and stop.
        controller.userLeaving().pause().stop();
        Device.hideSurfaces(controller.get());
        return place;
    }

    @Test
    public void backgroundPlayGoesOnFromThePlayersPlaceAndNextStartsAtZero() throws Exception {
        File alpha = MediaFiles.writeMp4(new File(folder.getRoot(), "Alpha.mp4"), 6000);
        File bravo = MediaFiles.writeMp4(new File(folder.getRoot(), "Bravo.mp4"), 7000);
        ActivityController<PlayerActivity2> controller = play(0, alpha, bravo);
        // A saved place for Bravo, so Next starting at 0 is shown not to come from this saved
        // place.
        prefs.edit().putInt(key(list.get(1)), 4000).commit();
        int place = playInBackground(controller);
        MusicService service = Device.service(MusicService.class);
        assertEquals(place, player(service, "mPlayer").getCurrentPosition());
        Device.press(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, R.id.status_bar_next);
        assertEquals("Bravo", trackName());
        assertEquals(0, player(service, "mPlayer").getCurrentPosition());
        controller.destroy();
    }

    @Test
    public void backgroundPlayOfAWalkedAviGoesOnFromThePlayersPlace() throws Exception {
        // An .avi row has id 0, so this covers the file-uri form of the uri and key.
        ActivityController<PlayerActivity2> controller = play(0, MediaFiles.writeMp4(new File(folder.getRoot(), "Alpha.avi"), 6000));
        int place = playInBackground(controller);
        assertEquals(place, player(Device.service(MusicService.class), "mPlayer").getCurrentPosition());
        controller.destroy();
    }

    @Test
    public void musicServiceGoneBeforeConnectingEndsQuietlyAndItsPauseOutlastsAFocusLoss() throws Exception {
        ActivityController<PlayerActivity2> gone = play(0, MediaFiles.writeMp4(new File(folder.getRoot(), "Alpha.mp4"), 6000));
        tap(gone.get());
        click(open(gone.get(), R.id.player), R.id.checkBGService);
        // left with background play and destroyed at once, before the service connects
        gone.userLeaving().pause().stop().destroy();
        // No service may survive an activity destroyed before it connected.
        Device.idle();
        assertNull(Device.service(MusicService.class));
        ActivityController<PlayerActivity2> controller = play(0, MediaFiles.writeMp4(new File(folder.getRoot(), "Bravo.mp4"), 7000));
        playInBackground(controller);
        MusicService service = Device.service(MusicService.class);
        // Paused by the user from the notification before any focus change arrives.
        Device.press(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, R.id.status_bar_play);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app
                .getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Regaining focus after a transient loss must not undo the user's pause.
        assertFalse(player(service, "mPlayer").isPlaying());
        controller.destroy();
    }

    @Test
    public void backgroundPlayHandsTheListToMusicServiceAndBack() throws Exception {
        File alpha = MediaFiles.writeMp4(new File(folder.getRoot(), "Alpha.mp4"), 6000);
        File bravo = MediaFiles.writeMp4(new File(folder.getRoot(), "Bravo.mp4"), 7000);
        File charlie = MediaFiles.writeMp4(new File(folder.getRoot(), "Charlie.mp4"), 8000);
        ActivityController<PlayerActivity2> controller = play(0, alpha, bravo, charlie);
        PlayerActivity2 activity = controller.get();
        Device.advance(1000);
        tap(activity);
        Dialog settings = open(activity, R.id.player);
        click(settings, R.id.checkBGService);
        // Next on completion, stored as 2, lets the service advance through the list by itself.
        click(settings, R.id.radioNextOncomplete);
        settings.dismiss();
        Device.idle();
        // The background-play marker shows on the player once the box is ticked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bg_service).getVisibility());
        assertEquals(2, prefs.getInt("onCompletePlayer", 0));

        controller.userLeaving().pause().stop();
        Device.hideSurfaces(activity);
        MusicService service = Device.service(MusicService.class);
        assertTrue(player(service, "mPlayer").isPlaying());
        // The service takes over the current row, Alpha at 6000 ms.
        assertEquals(6000, player(service, "mPlayer").getDuration());
        assertEquals("Alpha", trackName());

        Device.press(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, R.id.status_bar_play);
        assertFalse(player(service, "mPlayer").isPlaying());
        Device.press(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, R.id.status_bar_play);
        assertTrue(player(service, "mPlayer").isPlaying());
        Device.press(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, R.id.status_bar_next);
        assertEquals("Bravo", trackName());
        assertTrue(player(service, "mPlayer").isPlaying());
        // Bravo's 7000 ms plus 1500 ms to spare, so completion has moved on to Charlie.
        Device.advance(7000 + 1500);
        assertEquals("Charlie", trackName());
        MediaPlayer audio = player(service, "mPlayer");
        assertEquals(8000, audio.getDuration());
        int at = audio.getCurrentPosition();
        assertTrue(at > 0);
        assertEquals(at, awaitSaved(list.get(2), at));

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE);
        // Tapping the notification reopens the player on top rather than as a new instance.
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity2.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        long t0 = SystemClock.uptimeMillis();
        // Reused through newIntent, as a single-top start does to a running activity.
        controller.restart().newIntent(opened).resume();
        Device.showSurfaces(activity);
        MediaPlayer video = player(activity, "player");
        assertTrue(video.isPlaying());
        assertEquals(8000, video.getDuration());
        int resumed = video.getCurrentPosition();
        // The player starts from the service's place and can have moved on by at most the uptime
        // since the notification was tapped.
        assertTrue(resumed + " from " + at, resumed >= at && resumed <= at + SystemClock.uptimeMillis() - t0);
        // Handing back to the player ends the service.
        assertNull(Device.service(MusicService.class));
        controller.pause().stop().destroy();
    }
}
