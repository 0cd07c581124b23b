/*
 * Tests PlaylistActivity against three short MP4 clips under a Movies folder and a list of paths
 * stored through TinyDB under the "playlist" key. Tests seed that list with save() and open the
 * activity with open(). They act on rows through item clicks, long presses and the choice dialog,
 * then compare the shown titles from titles() with the stored paths from saved(). Device.idle runs
 * after opening and after each choice, before any check. A second temporary folder holds files
 * kept outside the root handed to Device.setUp, so a stored path can have no visible row.
 */
package com.evtalor.rsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();
    @Rule
    public TemporaryFolder unindexed = new TemporaryFolder();
    private File movies;
    /**
     * Paths of the 2000, 3000 and 4000 ms clips; stored lists are compared against these exact
     * strings.
     */
    private String a, b, c;

    @Before
    public void setUp() throws Exception {
        movies = media.newFolder("Movies");
        a = MediaFiles.writeMp4(new File(movies, "a.mp4"), 2000).getPath();
        b = MediaFiles.writeMp4(new File(movies, "b.mp4"), 3000).getPath();
        c = MediaFiles.writeMp4(new File(movies, "c.mp4"), 4000).getPath();
        // The media root is handed to Device only after the three clips are written into it; the
        // unindexed folder is never handed over.
        Device.setUp(media.getRoot());
    }

    @Test
    public void videosAddedFromTheVideoListShowInOrderAddedAfterRecreate() {
        // Walks the full route: the first tab row opens the video list sorted a, b, c. Then c and
        // a are added, and the playlist button's started intent opens PlaylistActivity.
        Activity tabs = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        Device.idle();
        ((ListView) tabs.findViewById(R.id.videoList)).performItemClick(null, 0, 0);
        Activity videos = Robolectric.buildActivity(VideoListActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        Device.idle();
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.mp4"), titles(videos));
        longPress(videos, 2, "Add To Playlist");
        longPress(videos, 0, "Add To Playlist");
        videos.findViewById(R.id.circlePlaylist).performClick();
        ActivityController<PlaylistActivity> playlist = open(shadowOf(videos).getNextStartedActivity());
        assertEquals(Arrays.asList("c.mp4", "a.mp4"), titles(playlist.get()));
        // Row 0 is c.mp4, the 4000 ms clip, so its duration reads "00:04".
        assertEquals("00:04", text(playlist.get(), 0, R.id.dur));
        // The order of adding must survive recreate, and the store must hold the full paths c then
        // a.
        playlist.recreate();
        Device.idle();
        assertEquals(Arrays.asList("c.mp4", "a.mp4"), titles(playlist.get()));
        assertEquals(Arrays.asList(c, a), saved());
    }

    @Test
    public void missingFilesArePruned() throws Exception {
        // x.avi is an empty file and gone.mp4 is never written; loading drops only the path whose
        // file does not exist, keeping the avi.
        String avi = media.newFile("Movies/x.avi").getPath();
        String a1 = MediaFiles.writeMp4(new File(movies, "a_1.mp4"), 1000).getPath();
        save(avi, new File(movies, "gone.mp4").getPath(), a1);
        PlaylistActivity playlist = open(null).get();
        assertEquals(Arrays.asList("x.avi", "a_1.mp4"), titles(playlist));
        assertEquals(Arrays.asList(avi, a1), saved());
        ((ListView) playlist.findViewById(R.id.videoList)).performItemClick(null, 0, 0);
        assertEquals(Uri.fromFile(new File(avi)).toString(), shadowOf(playlist).getNextStartedActivity().getStringExtra("uri"));
        // Once a_1.mp4 is deleted from disk, the refresh action prunes it from rows and store, and
        // afterwards the refresh item has no action view.
        assertTrue(new File(a1).delete());
        Toolbar bar = (Toolbar) playlist.findViewById(R.id.action_bar);
        assertTrue(bar.getMenu().performIdentifierAction(R.id.action_refresh, 0));
        Device.idle();
        assertEquals(Arrays.asList("x.avi"), titles(playlist));
        assertEquals(Arrays.asList(avi), saved());
        assertNull(bar.getMenu().findItem(R.id.action_refresh).getActionView());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rowTapPlaysTheListFromThatRow() {
        save(b, a);
        PlaylistActivity playlist = open(null).get();
        ((ListView) playlist.findViewById(R.id.videoList)).performItemClick(null, 1, 1);
        Intent play = shadowOf(playlist).getNextStartedActivity();
        assertEquals(PlayerActivity2.class.getName(), play.getComponent().getClassName());
        List<String> paths = new ArrayList<String>();
        for (VideoInfo info : (ArrayList<VideoInfo>) play.getSerializableExtra("arr")) {
            paths.add(info.getPath());
        }
        assertEquals(Arrays.asList(b, a), paths);
        assertEquals(1, play.getIntExtra("currPos", -1));
        assertEquals(a, play.getStringExtra("absPath"));
        assertEquals("a.mp4", play.getStringExtra("title"));
        // The "uri" extra must query back through the content resolver to a's path.
        Cursor row = playlist.getContentResolver().query(Uri.parse(play.getStringExtra("uri")), new String[] {"_data"}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(a, row.getString(0));
        row.close();
    }

    @Test
    public void deleteRemovesOneEntryAndDeleteAllEmptiesTheList() {
        save(a, b, c);
        PlaylistActivity playlist = open(null).get();
        // Delete drops the row 1 entry from list and store but leaves b.mp4 on disk; Delete All
        // then empties both.
        longPress(playlist, 1, "Delete");
        assertEquals(Arrays.asList("a.mp4", "c.mp4"), titles(playlist));
        assertEquals(Arrays.asList(a, c), saved());
        assertTrue(new File(b).isFile());
        longPress(playlist, 0, "Delete All");
        assertEquals(0, titles(playlist).size());
        assertEquals(0, saved().size());
    }

    @Test
    public void moveUpAndDownFollowTheEntryAndStopAtTheEdges() {
        save(a, b, c);
        ActivityController<PlaylistActivity> controller = open(null);
        // The Move dialog is reused for every step. Up at the top changes nothing, two Downs carry
        // a to the end, and a third Down changes nothing; Up then puts a between b and c.
        longPress(controller.get(), 0, "Move");
        Dialog move = ShadowDialog.getLatestDialog();
        choose(move, "Move Up");
        assertEquals(Arrays.asList(a, b, c), saved());
        choose(move, "Move Down");
        choose(move, "Move Down");
        assertEquals(Arrays.asList("b.mp4", "c.mp4", "a.mp4"), titles(controller.get()));
        assertEquals(Arrays.asList(b, c, a), saved());
        choose(move, "Move Down");
        assertEquals(Arrays.asList(b, c, a), saved());
        choose(move, "Move Up");
        assertEquals(Arrays.asList("b.mp4", "a.mp4", "c.mp4"), titles(controller.get()));
        assertEquals(Arrays.asList(b, a, c), saved());
        // The new order survives recreate because it was written to the store.
        controller.recreate();
        Device.idle();
        assertEquals(Arrays.asList("b.mp4", "a.mp4", "c.mp4"), titles(controller.get()));
    }

    @Test
    public void moveAndDeleteTakeTheRowsOwnPathWhenAnEntryShowsNoRow() throws Exception {
        // h.mp4 lies outside the media root, so it is stored but shows no row: rows read a, b, c
        // while the store holds a, h, b, c.
        String hidden = MediaFiles.writeMp4(new File(unindexed.getRoot(), "h.mp4"), 1000).getPath();
        save(a, hidden, b, c);
        PlaylistActivity playlist = open(null).get();
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.mp4"), titles(playlist));
        // Row 2 is c; moving it up swaps it with b, not the hidden entry, giving a, h, c, b.
        // Deleting row 2, now b, leaves a, h, c, so each action uses its row's own path.
        longPress(playlist, 2, "Move");
        choose(ShadowDialog.getLatestDialog(), "Move Up");
        assertEquals(Arrays.asList(a, hidden, c, b), saved());
        longPress(playlist, 2, "Delete");
        assertEquals(Arrays.asList("a.mp4", "c.mp4"), titles(playlist));
        assertEquals(Arrays.asList(a, hidden, c), saved());
    }

    @Test
    public void backBeforeTheLoadEndsLeavesWithoutACrash() {
        save(a);
        // Back is pressed before any idle, so work posted during setup only runs afterwards; it
        // must not crash, and the activity ends finishing.
        ActivityController<PlaylistActivity> controller = Robolectric.buildActivity(PlaylistActivity.class).setup();
        controller.get().onBackPressed();
        Device.idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void playlistMenuSettingsSaveAndRecolourTheToolbar() {
        save(a);
        ActivityController<PlaylistActivity> controller = open(null);
        Toolbar bar = (Toolbar) controller.get().findViewById(R.id.action_bar);
        assertTrue(bar.getMenu().performIdentifierAction(R.id.action_themes, 0));
        // The red radio recolours the toolbar to rgb(254, 64, 74) at once and leaves the list
        // alone; the player menu's next-on-complete radio stores onCompletePlayer as 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.radRedThemes).performClick();
        assertEquals(Color.rgb(254, 64, 74), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(Arrays.asList("a.mp4"), titles(controller.get()));
        assertTrue(bar.getMenu().performIdentifierAction(R.id.action_player, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.radioNextOncomplete).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(controller.get());
        assertEquals(2, prefs.getInt("onCompletePlayer", -1));
        controller.recreate();
        Device.idle();
        // The toolbar is looked up again because the old view belonged to the activity before
        // recreate; the red colour must persist.
        bar = (Toolbar) controller.get().findViewById(R.id.action_bar);
        assertEquals(Color.rgb(254, 64, 74), ((ColorDrawable) bar.getBackground()).getColor());
    }

    /**
     * A null intent builds the activity without one; setup followed by idle lets the list finish
     * before tests read it.
     */
    private static ActivityController<PlaylistActivity> open(Intent intent) {
        ActivityController<PlaylistActivity> controller = intent == null
                ? Robolectric.buildActivity(PlaylistActivity.class) : Robolectric.buildActivity(PlaylistActivity.class, intent);
        controller.setup();
        Device.idle();
        return controller;
    }

    /**
     * Replaces the whole stored playlist with these paths in the given order.
     */
    private static void save(String... paths) {
        new TinyDB(RuntimeEnvironment.getApplication()).putListString("playlist", new ArrayList<String>(Arrays.asList(paths)));
    }

    private static List<String> saved() {
        return new TinyDB(RuntimeEnvironment.getApplication()).getListString("playlist");
    }

    /**
     * Builds a fresh row view from the adapter with nothing to reuse, so rows not laid out on
     * screen can still be read.
     */
    private static String text(Activity activity, int row, int id) {
        ListView list = (ListView) activity.findViewById(R.id.videoList);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<String>();
        for (int row = 0; row < ((ListView) activity.findViewById(R.id.videoList)).getAdapter().getCount(); row++) {
            titles.add(text(activity, row, R.id.title));
        }
        return titles;
    }

    /**
     * Calls the long-click listener directly and requires it to report the event handled, then
     * picks the action from the dialog it opened.
     */
    private static void longPress(Activity activity, int row, String action) {
        ListView list = (ListView) activity.findViewById(R.id.videoList);
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, row, row));
        choose(ShadowDialog.getLatestDialog(), action);
    }

    /**
     * Scans the dialog rows for one whose text equals the label, clicks it and idles; fails the
     * test when no row matches.
     */
    private static void choose(Dialog dialog, String label) {
        ListView list = (ListView) dialog.findViewById(R.id.dialogList);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            TextView view = (TextView) list.getAdapter().getView(row, null, list);
            if (view.getText().toString().equals(label)) {
                list.performItemClick(view, row, row);
                Device.idle();
                return;
            }
        }
        fail("no " + label);
    }
}
