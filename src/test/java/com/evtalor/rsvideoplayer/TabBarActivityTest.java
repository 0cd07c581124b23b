/*
 * Drives TabBarActivity under Robolectric over a temporary media folder that setUp makes fresh for
 * each test and passes to Device.setUp. Each test writes sample videos or sounds with MediaFiles,
 * may take access away through deny, launches the activity, and reads what the Video and Music
 * lists show through rows, which renders every adapter row as "title - totals". Long-press tests
 * go through longPress, which opens a row's action list and picks an action by its label, then
 * click, which presses an alert-dialog button. Every launch, longPress and click calls Device.idle
 * before any result is read.
 */
package com.evtalor.rsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabBarActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Root of the fake storage: every path given to video, gone or MediaFiles is resolved under
     * it, so folder rows are named after its subfolders.
     */
    private File media;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        media = tmp.newFolder("media");
        Device.setUp(media);
    }

    @Test
    public void launchRequestsMissingPermissionsAndBuildsTabsWithThem() throws IOException {
        video("Movies/a.mp4");
        MediaFiles.writeWav(new File(media, "songs/s.wav"), 500);
        // Read storage and write settings are denied while write storage stays granted, so
        // launching must ask for read access, open the system write-settings screen, and leave the
        // lists without adapters.
        deny(true, false, true);
        ActivityController<TabBarActivity> controller = Robolectric.buildActivity(TabBarActivity.class).setup();
        Device.idle();
        ShadowActivity shadow = shadowOf(controller.get());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadow.getNextStartedActivity().getAction());
        assertNull(((ListView) controller.get().findViewById(R.id.videoList)).getAdapter());

        // the user allows, grants the settings screen too, and the screen is built once created again
        Device.allow(controller.get());
        assertEquals("Permission granted now you can read the storage", ShadowToast.getTextOfLatestToast());
        Device.grantPermissions();
        // Write settings was denied here, so allowing read access is checked only by its toast;
        // the lists are read from the activity after recreate.
        controller.recreate();
        Device.idle();
        TabBarActivity activity = controller.get();
        TabHost host = (TabHost) activity.findViewById(R.id.tabHost);
        List<String> tabs = new ArrayList<String>();
        // TabHost exposes only the current tab's spec, so each tab is selected in turn to read its
        // indicator label.
        for (int tab = 0; tab < 2; tab++) {
            host.setCurrentTab(tab);
            tabs.add(shadowOf(shadowOf(host).getCurrentTabSpec()).getIndicatorLabel());
        }
        assertEquals(Arrays.asList("Video", "Music"), tabs);
        assertEquals(Arrays.asList("Movies - 1 Video"), rows(activity, R.id.videoList));
        assertEquals(Arrays.asList("songs - 1 Music"), rows(activity, R.id.musicList));
    }

    @Test
    public void allowingStorageInThePromptBuildsTheScreen() throws IOException {
        video("Movies/a.mp4");
        // Only read access is missing, so answering the prompt with allow is enough to build the
        // video list without recreating the activity.
        deny(true, false, false);
        ActivityController<TabBarActivity> controller = Robolectric.buildActivity(TabBarActivity.class).setup();
        Device.idle();
        Device.allow(controller.get());
        Device.idle();
        assertEquals(Arrays.asList("Movies - 1 Video"), rows(controller.get(), R.id.videoList));
    }

    @Test
    public void eachMissingPermissionAloneKeepsTheListsUnbuilt() throws IOException {
        video("Movies/a.mp4");
        // Expected first requested permission for each round: a missing write-settings grant
        // causes no permission request, only the settings intent, hence null.
        String[] requested = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, null};
        for (int missing = 0; missing < 3; missing++) {
            // Device.grantPermissions comes first in every round so that only the one denial
            // picked by missing applies to that launch.
            Device.grantPermissions();
            deny(missing == 0, missing == 1, missing == 2);
            TabBarActivity activity = Robolectric.buildActivity(TabBarActivity.class).setup().get();
            Device.idle();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // getLastRequestedPermission is null when nothing was requested, which must match the
            // null expected in the settings round.
            assertEquals(requested[missing], request == null ? null : request.requestedPermissions[0]);
            Intent settings = shadowOf(activity).getNextStartedActivity();
            assertEquals(missing == 2, settings != null && Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(settings.getAction()));
            assertNull(((ListView) activity.findViewById(R.id.videoList)).getAdapter());
            assertNull(((ListView) activity.findViewById(R.id.musicList)).getAdapter());
        }
    }

    @Test
    public void videoTabListsVideoFoldersSortedByNameAndRowOpensFolder() throws IOException {
        video("Beta/one.mp4");
        video("Beta/two.mp4");
        video("alpha/clip.mp4");
        MediaFiles.writeWav(new File(media, "songs/s.wav"), 500);
        TabBarActivity activity = launch();
        // Folder names compare without regard to case: plain String order would put "Beta" first,
        // as 'B' (66) comes before 'a' (97). Totals are pluralised, "1 Video" but "2 Videos", and
        // the music file adds no video row.
        assertEquals(Arrays.asList("alpha - 1 Video", "Beta - 2 Videos"), rows(activity, R.id.videoList));

        ListView list = (ListView) activity.findViewById(R.id.videoList);
        // Position 1 is Beta after sorting; the started intent carries that folder's full path as
        // folderPath.
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(new File(media, "Beta").getPath(), opened.getStringExtra("folderPath"));
    }

    @Test
    public void folderRowsCountOnlyDirectVideosThatStillExist() throws IOException {
        video("Movies/a.mp4");
        gone("Movies/b.mp4");
        video("Movies/Sub/c.mp4");
        video("Movies/Sub/d.mp4");
        gone("Gone/e.mp4");
        // Movies counts only a.mp4: b.mp4 is a dangling link, and Sub's two videos form their own
        // row instead of adding to Movies. Gone holds nothing but a dangling link, so it gets no
        // row.
        assertEquals(Arrays.asList("Movies - 1 Video", "Sub - 2 Videos"), rows(launch(), R.id.videoList));
    }

    @Test
    public void renameFromLongPressRenamesFolderOnDiskAndRow() throws IOException {
        video("Movies/a.mp4");
        video("Movies/b.mp4");
        video("clips/x.mp4");
        TabBarActivity activity = launch();
        // Row 1 is Movies because clips sorts first; the rename dialog starts filled with the
        // folder's current name.
        AlertDialog dialog = longPress(activity, 1, "Rename");
        EditText name = (EditText) dialog.findViewById(R.id.renameDialogUserInput);
        assertEquals("Movies", name.getText().toString());
        name.setText("Films");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(media, "Movies").exists());
        assertTrue(new File(media, "Films/a.mp4").isFile() && new File(media, "Films/b.mp4").isFile());
        // The renamed folder is sorted back into the list, so Films now follows clips and still
        // counts its two videos.
        assertEquals(Arrays.asList("clips - 1 Video", "Films - 2 Videos"), rows(activity, R.id.videoList));
    }

    @Test
    public void renameToSameOrEmptyNameKeepsFilesAndRows() throws IOException {
        video("Holiday/beach.mp4");
        video("Party/p1.mp4");
        video("Party/p2.mp4");
        TabBarActivity activity = launch();
        List<String> before = rows(activity, R.id.videoList);
        String[] names = {"Party", ""};
        for (int i = 0; i < names.length; i++) {
            // 1 - i walks the rows backwards: first Party (row 1) is renamed to its own name, then
            // Holiday (row 0) to an empty name; neither may change files or rows.
            AlertDialog dialog = longPress(activity, 1 - i, "Rename");
            ((EditText) dialog.findViewById(R.id.renameDialogUserInput)).setText(names[i]);
            click(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        assertTrue(new File(media, "Party/p1.mp4").isFile() && new File(media, "Party/p2.mp4").isFile());
        assertTrue(new File(media, "Holiday/beach.mp4").isFile());
        assertEquals(before, rows(activity, R.id.videoList));
    }

    @Test
    public void menuDialogsOpenOnTheUngrantedScreen() {
        // All three accesses are missing, so the lists are never built, yet each options-menu item
        // must still open its dialog.
        deny(true, true, true);
        TabBarActivity activity = launch();
        int[] items = {R.id.action_player, R.id.action_subtitles, R.id.action_themes};
        // Parallel to items: a view found only in the matching dialog's layout.
        int[] views = {R.id.radioStopOncomplete, R.id.checkShadow, R.id.radDarkThemes};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(ShadowDialog.getLatestDialog().findViewById(views[i]) != null);
        }
    }

    @Test
    public void deleteFromLongPressRemovesFolderFilesAndRow() throws IOException {
        video("Movies/a.mp4");
        video("Movies/b.mp4");
        // A subtitle beside the videos: the Movies folder can only vanish if delete also removes
        // files that are not videos.
        Files.write(new File(media, "Movies/a.srt").toPath(), "1\n".getBytes());
        video("clips/x.mp4");
        TabBarActivity activity = launch();
        AlertDialog dialog = longPress(activity, 1, "Delete");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(media, "Movies").exists());
        assertTrue(new File(media, "clips/x.mp4").isFile());
        assertEquals(Arrays.asList("clips - 1 Video"), rows(activity, R.id.videoList));

        // With Movies gone, clips is row 0; deleting the last folder must leave an empty adapter,
        // since rows fails on a null one.
        click(longPress(activity, 0, "Delete"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(media, "clips").exists());
        assertEquals(new ArrayList<String>(), rows(activity, R.id.videoList));
    }

    @Test
    public void deleteRemovesNestedSubfoldersAndTheirFilesToo() throws IOException {
        video("Movies/a.mp4");
        video("Movies/Sub/b.mp4");
        video("Movies/Sub/Deeper/c.mp4");
        Files.write(new File(media, "Movies/Sub/Deeper/c.srt").toPath(), "1\n".getBytes());
        video("clips/x.mp4");
        TabBarActivity activity = launch();
        // Sub and Deeper get rows of their own, so the Movies row is found by its text instead of
        // a fixed position.
        click(longPress(activity, rows(activity, R.id.videoList).indexOf("Movies - 1 Video"), "Delete"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(media, "Movies").exists());
        assertTrue(new File(media, "clips/x.mp4").isFile());
    }

    @Test
    public void playlistButtonOpensPlaylistAndRefreshShowsNewFolder() throws IOException {
        video("Movies/a.mp4");
        TabBarActivity activity = launch();
        activity.findViewById(R.id.circlePlaylist).performClick();
        Intent playlist = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), playlist.getComponent().getClassName());
        // Building PlaylistActivity from the captured intent checks that it starts from what the
        // button sends.
        Robolectric.buildActivity(PlaylistActivity.class, playlist).setup();

        video("clips/x.mp4");
        // Refresh finishes this activity and starts a new TabBarActivity; the clips folder written
        // after launch shows only on that new instance.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertTrue(activity.isFinishing());
        Intent again = shadowOf(activity).getNextStartedActivity();
        TabBarActivity refreshed = Robolectric.buildActivity(TabBarActivity.class, again).setup().get();
        Device.idle();
        assertEquals(Arrays.asList("clips - 1 Video", "Movies - 1 Video"), rows(refreshed, R.id.videoList));
    }

    private void video(String path) throws IOException {
        MediaFiles.writeMp4(new File(media, path), 1000);
    }

    /** A file the media store still lists (its name is under the folder) whose content is gone. */
    private void gone(String path) throws IOException {
        File link = new File(media, path);
        // Files.createSymbolicLink does not create missing parent folders, so they are made first.
        link.getParentFile().mkdirs();
        Files.createSymbolicLink(link.toPath(), new File(tmp.getRoot(), "missing.mp4").toPath());
    }

    /**
     * Each flag takes one access away for the whole Robolectric application: the two storage
     * permissions through the shadow application, and write settings by setting that app op to
     * MODE_ERRORED for this process's uid and package.
     */
    private void deny(boolean read, boolean write, boolean settings) {
        if (read) {
            shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (write) {
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (settings) {
            shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                    AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        }
    }

    private TabBarActivity launch() {
        TabBarActivity activity = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        Device.idle();
        return activity;
    }

    /**
     * Renders each adapter position with a null convertView and joins its folderTitle and
     * folderTotals texts; the list must already have an adapter, so this is used only on built
     * screens.
     */
    private static List<String> rows(TabBarActivity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.folderTitle)).getText() + " - "
                    + ((TextView) row.findViewById(R.id.folderTotals)).getText());
        }
        return rows;
    }

    /**
     * Calls the list's long-click listener directly with row as both position and id, then clicks
     * every action entry whose item equals action. The returned dialog is the latest alert after
     * that, such as the rename or delete prompt; if no entry matches, it is whatever alert was
     * shown last.
     */
    private static AlertDialog longPress(TabBarActivity activity, int row, String action) {
        ListView list = (ListView) activity.findViewById(R.id.videoList);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogList);
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            if (action.equals(actions.getAdapter().getItem(i))) {
                actions.performItemClick(null, i, i);
            }
        }
        Device.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Presses one of the dialog's buttons, then runs Device.idle so disk and rows can be checked
     * right after.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Device.idle();
    }
}
