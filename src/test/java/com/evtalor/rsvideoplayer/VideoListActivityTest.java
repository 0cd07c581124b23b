/*
 * Exercises VideoListActivity the way a user reaches it: open launches TabBarActivity over a
 * temporary storage root, taps the first folder row (Movies sorts before Other) and builds the
 * list activity from the intent that starts, keeping its controller in list. setUp writes four
 * Movies files with distinct sizes and modified times, two with MP4 data and two zero-filled, and
 * saves sortType and sortMode as 1. Helpers read row texts, run long-press actions and open menu
 * dialogs through that shared controller. The tests cover sorting, durations, watched marks, file
 * actions, settings dialogs and theme colours.
 */
package com.evtalor.rsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    /**
     * Base modified time; the offsets order the files a (+1000), e (+2000), c (+3000), b (+4000)
     * from oldest to newest.
     */
    private static final long T = 1600000000000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File movies;
    private SharedPreferences prefs;
    private ActivityController<VideoListActivity> list;

    @Before
    public void setUp() throws IOException {
        movies = new File(tmp.getRoot(), "Movies");
        // These MP4 lengths show as 01:05 for 65000 and 00:05 for 5000; the zero-filled .flv and
        // .avi get no duration.
        MediaFiles.writeMp4(new File(movies, "a.mp4"), 65000).setLastModified(T + 1000);
        MediaFiles.writeMp4(new File(movies, "b.mp4"), 5000).setLastModified(T + 4000);
        // 1536 × 1024 bytes is 1.5 MiB, which File Info shows as "1 Mb".
        write(new File(movies, "c.flv"), 1536 * 1024).setLastModified(T + 3000);
        write(new File(movies, "e.avi"), 10).setLastModified(T + 2000);
        MediaFiles.writeMp4(new File(tmp.getRoot(), "Other/x.mp4"), 1000);
        Device.setUp(tmp.getRoot());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With both set to 1 the list opens newest first: b, c, e, a.
        prefs.edit().putInt("sortType", 1).putInt("sortMode", 1).commit();
    }

    /**
     * Zero-filled file of the given size; returning the file lets the caller set its modified time
     * in the same statement.
     */
    private static File write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * Every call replaces list, so later helpers act on the newest list activity.
     */
    private VideoListActivity open() {
        TabBarActivity tabs = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        Device.idle();
        ((ListView) tabs.findViewById(R.id.videoList)).performItemClick(null, 0, 0);
        list = Robolectric.buildActivity(VideoListActivity.class, shadowOf(tabs).getNextStartedActivity()).setup();
        Device.idle();
        return list.get();
    }

    private ListView videos() {
        return (ListView) list.get().findViewById(R.id.videoList);
    }

    private static String text(View row, int viewId) {
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    /**
     * Each row is rendered afresh with a null convertView, so the text comes from the adapter's
     * binding, not from views on screen.
     */
    private List<String> rows(int viewId) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < videos().getAdapter().getCount(); i++) {
            texts.add(text(videos().getAdapter().getView(i, null, videos()), viewId));
        }
        return texts;
    }

    /**
     * Calls the long-click listener for row, then clicks the action entry whose item equals
     * action; nothing is clicked if none matches.
     */
    private void longPress(int row, String action) {
        videos().getOnItemLongClickListener().onItemLongClick(videos(), null, row, row);
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogList);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).equals(action)) {
                menu.performItemClick(null, i, i);
            }
        }
        Device.idle();
    }

    /**
     * Confirms the latest alert, such as a rename or delete prompt, then idles.
     */
    private void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
    }

    private Dialog menuDialog(int itemId) {
        shadowOf(list.get()).clickMenuItem(itemId);
        Device.idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void folderVideosInSavedSortWithDurationsThumbnailsAndWatchedAfterPlay() {
        VideoListActivity activity = open();
        assertEquals(Arrays.asList("b.mp4", "c.flv", "e.avi", "a.mp4"), rows(R.id.title));
        assertEquals(Arrays.asList("00:05", "", "", "01:05"), rows(R.id.dur));
        assertEquals(Arrays.asList("", "", "", ""), rows(R.id.watch));
        // The thumbnail is checked only after Device.idle, so it may be filled in after getView
        // returns.
        ImageView thumb = (ImageView) videos().getAdapter().getView(1, null, videos()).findViewById(R.id.videoPreview);
        Device.idle();
        assertNotNull(thumb.getDrawable());

        videos().performItemClick(null, 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity2.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(movies, "b.mp4").getAbsolutePath(), play.getStringExtra("absPath"));
        // Row 0 is b.mp4 in date order; arr carries all four listed videos.
        assertEquals(0, play.getIntExtra("currPos", -1));
        assertEquals(4, ((List<?>) play.getSerializableExtra("arr")).size());
        // The list is paused for the player's whole life and resumed afterwards, so its resume has
        // to pick up that b.mp4 was watched.
        list.pause();
        ActivityController<PlayerActivity2> player = Robolectric.buildActivity(PlayerActivity2.class, play).setup();
        Device.showSurfaces(player.get());
        Device.advance(1000);
        player.pause().stop().destroy();
        list.resume();
        Device.idle();
        assertEquals(Arrays.asList("WATCHED", "", "", ""), rows(R.id.watch));
        // sortType 0 with sortMode 1 puts e.avi first, as descending title order would.
        prefs.edit().putInt("sortType", 0).putInt("sortMode", 1).commit();
        menuDialog(R.id.action_refresh); // the row that showed b.mp4 is rebound to e.avi
        assertEquals("e.avi", text(videos().getChildAt(0), R.id.title));
        // The reused row must clear b.mp4's duration and WATCHED mark, since e.avi has neither.
        assertEquals("", text(videos().getChildAt(0), R.id.dur) + text(videos().getChildAt(0), R.id.watch));
    }

    @Test
    public void walkedAviPlaysFromItsRowByItsFileUri() throws IOException {
        // Writing MP4 data over e.avi sets its modified time to now, so it is reset to keep e.avi
        // at row 2.
        File avi = MediaFiles.writeMp4(new File(movies, "e.avi"), 2000);
        avi.setLastModified(T + 2000);
        VideoListActivity activity = open();
        videos().performItemClick(null, 2, 2);
        Intent play = shadowOf(activity).getNextStartedActivity();
        // The player receives the .avi as its file URI.
        assertEquals(Uri.fromFile(avi).toString(), play.getStringExtra("uri"));
        list.pause();
        ActivityController<PlayerActivity2> player = Robolectric.buildActivity(PlayerActivity2.class, play).setup();
        Device.showSurfaces(player.get());
        Device.advance(1000);
        assertTrue(player.get().isPlaying());
        player.pause().stop().destroy();
        list.resume();
        Device.idle();
        assertEquals(Arrays.asList("", "", "WATCHED", ""), rows(R.id.watch));
    }

    @Test
    public void longPressAddsToPlaylistOnceShowsInfoAndRenamesAndDeletesWithAssSubtitle() throws IOException {
        write(new File(movies, "b.ass"), 10);
        open();
        longPress(0, "Add To Playlist");
        // Adding the same video twice leaves a single playlist entry.
        longPress(0, "Add To Playlist");
        assertEquals(Arrays.asList(new File(movies, "b.mp4").getAbsolutePath()), new TinyDB(list.get()).getListString("playlist"));

        // Row 1 is c.flv; its 1536 KiB size is shown in whole megabytes.
        longPress(1, "File Info");
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("c.flv", text(info, R.id.textView2b));
        assertEquals(new File(movies, "c.flv").getAbsolutePath(), text(info, R.id.textView3b));
        assertEquals("1 Mb", text(info, R.id.textView4b));
        assertEquals(new Date(T + 3000).toString(), text(info, R.id.textView5b));

        longPress(0, "Rename");
        EditText name = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.renameDialogUserInput);
        // The rename box holds the name without its extension, and the .ass beside the video is
        // renamed along with it.
        assertEquals("b", name.getText().toString());
        name.setText("bee");
        ok();
        assertTrue(new File(movies, "bee.mp4").isFile() && new File(movies, "bee.ass").isFile());
        assertFalse(new File(movies, "b.mp4").exists() || new File(movies, "b.ass").exists());
        assertEquals(Arrays.asList("bee.mp4", "c.flv", "e.avi", "a.mp4"), rows(R.id.title));

        open(); // a fresh list, as extSub kept from the rename would hide a delete that misses the .ass
        longPress(0, "Delete");
        ok();
        assertFalse(new File(movies, "bee.mp4").exists() || new File(movies, "bee.ass").exists());
        assertEquals(Arrays.asList("c.flv", "e.avi", "a.mp4"), rows(R.id.title));
    }

    @Test
    public void renameAndDeleteKeepTheDotsOfTheNameAndTakeItsSubtitle() throws IOException {
        MediaFiles.writeMp4(new File(movies, "my.clip.mp4"), 1000);
        write(new File(movies, "my.clip.srt"), 10);
        open();
        longPress(rows(R.id.title).indexOf("my.clip.mp4"), "Rename");
        EditText name = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.renameDialogUserInput);
        // Only the last extension is dropped, so the dots inside the name stay.
        assertEquals("my.clip", name.getText().toString());
        name.setText("my.film");
        ok();
        assertTrue(new File(movies, "my.film.mp4").isFile() && new File(movies, "my.film.srt").isFile());
        longPress(rows(R.id.title).indexOf("my.film.mp4"), "Delete");
        ok();
        // File.list gives no fixed order, so names are sorted first; only the four setUp files may
        // remain, proving both my.film files were deleted.
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.flv", "e.avi"), Arrays.asList(sorted(movies.list())));
    }

    @Test
    public void deletedRowsGoAtOnceAndAnEmptyRescanEmptiesTheList() {
        open();
        deleteBeforeRescan("b.mp4");
        deleteBeforeRescan("a.mp4");
        // The deleted rows left at once; this idle lets the pending rescans finish, and they must
        // not bring the rows back.
        Device.idle();
        assertEquals(Arrays.asList("c.flv", "e.avi"), rows(R.id.title));
        assertFalse(new File(movies, "a.mp4").exists() || new File(movies, "b.mp4").exists());
        // The other two files are removed outside the list, so only the rescan from refresh can
        // empty it.
        assertTrue(new File(movies, "c.flv").delete() && new File(movies, "e.avi").delete());
        menuDialog(R.id.action_refresh);
        assertEquals(0, rows(R.id.title).size());
    }

    // long press > Delete > OK, with the rescan that follows left pending on the background thread
    private void deleteBeforeRescan(String title) {
        int row = rows(R.id.title).indexOf(title);
        videos().getOnItemLongClickListener().onItemLongClick(videos(), null, row, row);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogList)).performItemClick(null, 2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the main looper is run, not Device.idle, so background work started by the delete
        // stays pending.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sorts the array in place and returns the same array.
     */
    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    @Test
    public void sortByIsSavedShuffleRescansAndRefreshSortsAgain() throws IOException {
        open();
        longPress(0, "Sort By");
        Dialog sort = ShadowDialog.getLatestDialog();
        // The saved type 1 and mode 1 show as radioButton2 and radioButton5; clicking radioButton1
        // and radioButton4 saves 0 and 0 at once.
        assertTrue(((RadioButton) sort.findViewById(R.id.radioButton2)).isChecked());
        assertTrue(((RadioButton) sort.findViewById(R.id.radioButton5)).isChecked());
        sort.findViewById(R.id.radioButton1).performClick();
        sort.findViewById(R.id.radioButton4).performClick();
        assertEquals(0, prefs.getInt("sortType", -1));
        assertEquals(0, prefs.getInt("sortMode", -1));

        // f.wmv can appear only if shuffle rescans the folder; the random order is compared after
        // sorting.
        write(new File(movies, "f.wmv"), 10);
        longPress(0, "Shuffle");
        List<String> shuffled = rows(R.id.title);
        Collections.sort(shuffled);
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.flv", "e.avi", "f.wmv"), shuffled);

        new File(movies, "c.flv").delete();
        // Refresh rescans without c.flv and sorts by the saved type 0 and mode 0, giving ascending
        // titles.
        menuDialog(R.id.action_refresh);
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "e.avi", "f.wmv"), rows(R.id.title));
    }

    @Test
    public void settingsDialogsSaveWhatThePlayersReadAndThemeColoursAtOnce() {
        open();
        Dialog player = menuDialog(R.id.action_player);
        // Each click saves its setting at once: ScreenOffPlay 1, onCompletePlayer 2,
        // ScreenOrientation 1, VideoPlayResume 1.
        for (int id : new int[] {R.id.radioPauseScreenOff, R.id.radioNextOncomplete, R.id.radioPotraitOrientation, R.id.RadioVideoPlayNotResume}) {
            player.findViewById(id).performClick();
        }
        assertEquals(1, prefs.getInt("ScreenOffPlay", -1));
        assertEquals(2, prefs.getInt("onCompletePlayer", -1));
        assertEquals(1, prefs.getInt("ScreenOrientation", -1));
        assertEquals(1, prefs.getInt("VideoPlayResume", -1));

        prefs.edit().putInt("SubSize", 14).commit();
        Dialog subs = menuDialog(R.id.action_subtitles);
        SeekBar size = (SeekBar) subs.findViewById(R.id.seekSize);
        assertEquals(14, size.getProgress());
        // setProgress by itself fires no start or stop tracking callbacks, so the listener's are
        // called around it by hand.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(size).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(size);
        size.setProgress(0);
        drag.onStopTrackingTouch(size);
        assertEquals("0", text(subs.getWindow().getDecorView(), R.id.tvSize));
        // The label and the saved value differ: progress 0 shows "0" while SubSize becomes 1.
        assertEquals(1, prefs.getInt("SubSize", -1));
        for (int id : new int[] {R.id.checkShadow, R.id.checkBold, R.id.checkItalic}) {
            subs.findViewById(id).performClick();
        }
        assertEquals(1, prefs.getInt("ShadowSub", -1));
        assertEquals(2, prefs.getInt("BoldSub", -1));
        assertEquals(2, prefs.getInt("ItalicSub", -1));

        menuDialog(R.id.action_themes).findViewById(R.id.radBlueThemes).performClick();
        Device.idle();
        // The blue theme must recolour the action bar and the visible row's title without
        // restarting the activity, and saves DefaultTheme as 3.
        int blue = Color.rgb(56, 171, 238);
        assertEquals(3, prefs.getInt("DefaultTheme", -1));
        assertEquals(blue, ((ColorDrawable) list.get().findViewById(R.id.action_bar).getBackground()).getColor());
        assertEquals(blue, ((TextView) videos().getChildAt(0).findViewById(R.id.title)).getCurrentTextColor());
    }

    @Test
    public void playlistButtonOpensThePlaylist() {
        VideoListActivity activity = open();
        activity.findViewById(R.id.circlePlaylist).performClick();
        assertEquals(PlaylistActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
