/*
 * Plays one local video full screen with offline subtitles and acts as the playback backend that
 * VideoControllerView drives. onCreate turns the launching intent into a file path and uri, looks
 * beside the video for a subtitle file with the same name to fix extSub and finalPath, applies
 * saved subtitle styling, and records the system brightness and music volume. Each surfaceCreated
 * rebuilds the MediaPlayer through playVideo; onPrepared then starts a SubtitleProcessingTask
 * whose result feeds a 100 ms Handler loop that shows captions, and it picks between the resume
 * dialog, a plain start, or seek-and-pause. The playback position is kept in the default
 * SharedPreferences under the uri string plus the file's last-modified time, and the first
 * brightness and volume are written back whenever the activity is left. Subtitle style,
 * orientation and the screen-off and completion choices are stored there as small ints, with 0
 * meaning unset.
 */
package com.evtalor.rsvideoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evtalor.rsvideoplayer.utils.Caption;
import com.evtalor.rsvideoplayer.utils.FormatASS;
import com.evtalor.rsvideoplayer.utils.FormatSCC;
import com.evtalor.rsvideoplayer.utils.FormatSRT;
import com.evtalor.rsvideoplayer.utils.FormatSTL;
import com.evtalor.rsvideoplayer.utils.FormatTTML;
import com.evtalor.rsvideoplayer.utils.TimedTextObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedList;

/**
 * The activity is its own surface callback, prepare listener, completion listener and
 * MediaPlayerControl, so every call the controller makes on the player passes through the methods
 * below and reaches whatever player the field holds at that moment.
 */
public class PlayerActivity3 extends Activity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl, MediaPlayer.OnCompletionListener {
    /**
     * Replaced on each surfaceCreated by playVideo; every method reads the field, so they all
     * follow the newest player.
     */
    private MediaPlayer player;
    private SurfaceView sv;

    private String path;
    /**
     * Defaults to "srt"; checkSubtitle replaces it with a matching subtitle's extension in its
     * original letter case, and it then names the subtitle file in finalPath and picks the parser
     * in SubtitleProcessingTask.
     */
    private String extSub = "srt";
    private String title;
    /**
     * Shortened title passed to the controller, and the single entry of the playlist dialog's
     * list.
     */
    private String finalTitle;
    /**
     * Expected subtitle path: the video path with its last extension replaced by extSub.
     */
    private String finalPath;

    private TextView subtitleText;

    /**
     * True for landscape, false for portrait; it picks the ad margin, the title limit (40 or 15
     * characters) and which display side sizes the option dialogs.
     */
    private boolean screen = true;
    /**
     * True from onCreate until the first onPrepared has asked about resuming or started playback;
     * later prepares take the seek-and-pause branch instead.
     */
    private boolean isNew = false;
    private boolean urlIsValid = false;

    private Display display;
    private DisplayMetrics dm = new DisplayMetrics();

    private Uri uri;

    /**
     * A View visibility constant kept only in memory, so hiding subtitles lasts until the activity
     * is rebuilt.
     */
    private int subtitleVisibility = View.VISIBLE;
    /**
     * Both stay 0 until the controller reports a value through setBrightness or setSound;
     * onPrepared applies them only when nonzero.
     */
    private int curBrightness = 0;
    private int curSound = 0;
    /**
     * Values read in onCreate and written back in onUserLeaveHint, onStop and onBackPressed, so
     * the device settings return to how they were before playback.
     */
    private int firstSound;
    private int firstBrightness;
    private int firstBrightMode;

    /**
     * Whether this file exists decides if the subtitle dialog shows a subtitle name and if
     * onPrepared tells the controller there is a subtitle.
     */
    private File fileSub;
    private File fileVid;

    private AudioManager am;
    private PowerManager pm;

    private AdView adView;

    /**
     * Holds the newest parse task so onDestroy can cancel it.
     */
    private SubtitleProcessingTask subsFetchTask;

    /**
     * Written by the parse task and read by the display loop; it is null until a parse succeeds
     * and then keeps the last parsed result.
     */
    public TimedTextObject timedText;

    //dialog
    private Dialog mDialog;
    private CheckBox chkSub;
    private CheckBox chkShadow;
    private CheckBox chkBold;
    private CheckBox chkItalic;
    private ListView dialogList;
    private RadioButton audioEnable;
    private RadioButton audioDisable;
    private RadioButton radKeepPlaying;
    private RadioButton radPause;
    private RadioButton radCompleteStop;
    private RadioButton radCompleteRepeat;
    private RadioButton radCompleteNext;
    private TextView tvSize;
    private TextView tvMargin;
    private ProgressBar mProgressSubSize;
    private ProgressBar mProgressSubMargin;
    private String[] arrDialogList;

    /**
     * Index highlighted in the playlist dialog; it stays 0, the only index of the one-entry list.
     */
    private int curPosInPlayslist = 0;

    /**
     * Set to true by start, pause, onUserLeaveHint and onStop; onStop and the later-prepare branch
     * of onPrepared read it.
     */
    private boolean isPaused = false;
    /**
     * Layout params of the subtitle view, captured once in onCreate; only bottomMargin is changed
     * and the same object is set back on the view.
     */
    private FrameLayout.LayoutParams rl2;
    private boolean isAudioMuted = false;
    private int curPosPlayer;

    private VideoControllerView controller;
    private boolean mDragging;

    /**
     * Last progress reported by the size and margin seek bars; the value is applied and saved only
     * when the finger lifts.
     */
    private int tempVal = 0;
    private int tempVal2 = 0;

    private ImageButton mReplay;

    private long lastClickTime = 0L;

    /**
     * Set to true just before every exit through back, so onStop skips saving the position and
     * restoring settings on that path.
     */
    private boolean backpressStatus = false;
    /**
     * Refreshed in onStop; a stop while the screen is off keeps the player running and the
     * settings as they are.
     */
    private boolean isScreenOn = true;
    /**
     * Built in onCreate as the video's folder; checkSubtitle scans from here.
     */
    private String videoFolder = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        display = getWindowManager().getDefaultDisplay();
        // Keeps the screen on while this window is visible and hides the status bar; setNotifBar
        // toggles the fullscreen flag later.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hardware acceleration is requested only above API 11.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        setContentView(R.layout.activity_player);
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        Intent sender = getIntent();
        try {
            //.mov files are not played here, leave the activity
            File senderFile = new File(sender.getData().getPath());
            if (senderFile.isFile()) {
                if (senderFile.getName().toLowerCase().endsWith(".mov")) {
                    // The superclass method is called rather than the override, because the
                    // override writes the volume through am, which is still null at this point.
                    super.onBackPressed();
                }
            }
        } catch (Exception e) { }

        try {
            uri = sender.getData();
            String cekUri = uri.getPath();
            // Splitting on dots counts any dot in the path, even one in a folder name, as an
            // extension. Example: "/storage/x/clip.mp4" gives two parts and is used directly,
            // while a media-store path such as "/external/video/media/42" gives one part and is
            // resolved through the content resolver.
            String[] arrCekUri = cekUri.split("\\.");
            if (arrCekUri.length > 1) {
                //path with an extension is used directly
                path = cekUri;
                File tempPath = new File(path);
                // The uri becomes a file uri, so the same form feeds setDataSource and the resume
                // key built from String.valueOf(uri).
                uri = Uri.fromFile(tempPath);
            } else {
                //otherwise resolve the real path from the content uri
                path = getRealPathFromURI(uri);
            }

            //avi, mpg, rmvb, wmv and rm files are not played here, leave the activity
            File pathFile = new File(path);
            if (pathFile.isFile()) {
                if (pathFile.getName().toLowerCase().endsWith(".avi") || pathFile.getName().toLowerCase().endsWith(".mpg")
                        || pathFile.getName().toLowerCase().endsWith(".rmvb") || pathFile.getName().toLowerCase().endsWith(".wmv")
                        || pathFile.getName().toLowerCase().endsWith(".rm")) {
                    super.onBackPressed();
                }
            }

            //get filename saja
            String[] parts = path.split("/");
            // Keeps every dot-separated part of the file name except the last, joined without
            // dots. Example: "my.clip.mp4" gives "myclip"; a name with no dot gives an empty
            // title.
            String[] titleParts = parts[parts.length - 1].split("\\.");
            title = "";
            for (int i = 0; i < titleParts.length - 1; i++) {
                title = title + titleParts[i];
            }
        } catch (Exception e) {
            // Any failure while reading the intent data (no data, or a uri that resolves to no
            // file) leaves the activity; nothing below runs without a path.
            super.onBackPressed();
            return;
        }
        // A first player exists so methods called before the surface is ready find a non-null
        // player; playVideo releases it and builds the one that actually plays.
        player = new MediaPlayer();
        // The controller gets this activity both as its context and as the MediaPlayerControl it
        // calls back.
        controller = new VideoControllerView(this, this);

        setButton();

        //set angle video, portrait(1), landscape(6)
        initRotateScreen();

        // Joins every segment but the last with "/". Example: "/sdcard/Movies/a.mp4" splits into
        // "", "sdcard", "Movies", "a.mp4"; the empty first segment becomes the leading slash,
        // giving "/sdcard/Movies".
        String[] parts = path.split("/");
        for (int i=0; i<parts.length-1; i++){
            if (i>0){
                videoFolder = videoFolder + "/";
            }
            videoFolder = videoFolder + parts[i];
        }

        // Runs before finalPath is built, because it may change extSub, which finalPath ends with.
        checkSubtitle(videoFolder);

        String[] titleParts = parts[parts.length - 1].split("\\.");
        finalTitle = title;
        arrDialogList = new String[]{finalTitle};
        // Strips the last extension but keeps its dot. Example: "/sdcard/Movies/a.mp4" loses "mp4"
        // to give "/sdcard/Movies/a.", and with extSub "srt" finalPath is "/sdcard/Movies/a.srt".
        finalPath = path.substring(0, path.length() - titleParts[titleParts.length - 1].length());
        finalPath = finalPath + extSub;

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner loads now but is hidden below; pause shows it and start hides it again.
        adView.loadAd(adRequest);

        sv = (SurfaceView) findViewById(R.id.svMain);
        sv.getHolder().addCallback(this);
        sv.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        subtitleText = (TextView) findViewById(R.id.offLine_subtitleText);
        // Captured before subSetting, which sets the subtitle's bottom margin through this object.
        rl2 = (FrameLayout.LayoutParams) subtitleText.getLayoutParams();

        //mendapatkan dimensi di pixel
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // initSet must come first so subSetting reads defaults instead of the unset 0.
        initSet();
        subSetting();

        FrameLayout.LayoutParams rl1 = (FrameLayout.LayoutParams) adView.getLayoutParams();
        if (screen) {
            // Integer division happens before the float division. Example: height 1080 gives
            // 1080/10 = 108, times 5 is 540, and with xdpi 320 the divisor is 320/160 = 2, so the
            // top margin is 270; portrait uses 4 instead of 5.
            rl1.topMargin = Math.round(display.getHeight() / 10 * 5 / (dm.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        } else {
            rl1.topMargin = Math.round(display.getHeight() / 10 * 4 / (dm.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        }
        adView.setLayoutParams(rl1);
        adView.setVisibility(View.INVISIBLE);

        //inisialisasi status = first start
        fileSub = new File(finalPath);
        fileVid = new File(path);
        // Marks the first prepare so onPrepared may offer to resume.
        isNew = true;
        try {
            // The mode is read before being forced to manual, so it can be restored on leaving;
            // with manual mode the brightness values written later take effect.
            firstBrightMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            firstBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // If a setting is missing, only the trace is printed and any first value not yet read
            // keeps its default 0, which is what the restore calls write back.
            e.printStackTrace();
        }
        am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Music volume at start, written back whenever the activity is left.
        firstSound = am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Wires the on-screen replay button that onCompletion shows.
     */
    private void setButton() {
        mReplay = (ImageButton) findViewById(R.id.replay);
        mReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(player !=null){
                    // Replay rewinds to 0 and starts at once, then hides this button and the
                    // controller's own replay button.
                    player.seekTo(0);
                    player.start();
                    mReplay.setVisibility(View.INVISIBLE);
                    if (controller !=null){
                        controller.mReplay.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Stays hidden until playback completes.
        mReplay.setVisibility(View.INVISIBLE);
    }

    /**
     * Breadth-first scan of the folder and all its subfolders. Only a subtitle file beside the
     * video with the video's own name sets extSub, so other subtitles in the folder or its
     * subfolders are passed over. An unreadable folder gives null from listFiles and is skipped.
     */
    private void checkSubtitle(String folderPath) {
        LinkedList<File> queue = new LinkedList<File>();
        queue.add(new File(folderPath));
        while (!queue.isEmpty()) {
            File dir = queue.poll();
            // listFiles gives null for a path that is not a readable folder, so that entry is
            // passed over.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        queue.add(file);
                    } else {
                        // Only five extensions are looked at, in any letter case; other files in
                        // the tree are ignored.
                        if (file.getName().toLowerCase().endsWith(".srt") || file.getName().toLowerCase().endsWith(".ass") || file.getName().toLowerCase().endsWith(".scc") || file.getName().toLowerCase().endsWith(".stl") || file.getName().toLowerCase().endsWith(".ttml")) {
                            String[] subParts = file.getName().split("\\.");
                            // Compares full paths: the video path up to and including its last
                            // dot, plus the candidate's extension. Example: for "/m/a.mp4" a file
                            // "/m/a.ASS" gives "/m/a." + "ASS", which equals its path, so extSub
                            // becomes "ASS"; "/m/sub/a.srt" never matches because the folder
                            // differs.
                            if (file.getPath().equals(path.substring(0, path.lastIndexOf('.') + 1) + subParts[subParts.length - 1])) {
                                // With several matches, such as a.srt and a.ass, the last one met
                                // in listing order wins.
                                extSub = subParts[subParts.length - 1];
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cuts the title for the controller label. Characters below titleLength-4 are kept and up to
     * two dots are added at indexes titleLength-2 and titleLength-1. Example: titleLength 15
     * keeps indexes 0–10, then adds dots for indexes 13 and 14 if the title is long enough.
     */
    private void setTitleController(int titleLength) {
        finalTitle = "";
        for (int i = 0; i < title.length(); i++) {
            if (i < titleLength - 4) {
                finalTitle = finalTitle + title.charAt(i);
            } else if (i > titleLength - 3 && i < titleLength) {
                finalTitle = finalTitle + ".";
            }
        }
        // The controller is created in onCreate before any call here; the check keeps the title
        // update harmless if it is absent.
        if (controller != null) {
            controller.setTitleVideo(finalTitle);
        }
    }

    //ambil path dari uri
    private String getRealPathFromURI(Uri contentUri) {
        // Asks the media store for the file-path column of the uri. loadInBackground is called
        // directly, so the query runs on the calling thread.
        String[] proj = {MediaStore.Video.Media.DATA};
        CursorLoader loader = new CursorLoader(getBaseContext(), contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        // A null cursor, a missing column or an empty result all throw here or below, and
        // onCreate's catch then leaves the activity.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    /**
     * Because an absent key reads as 0, 0 means unset and is replaced by a default: shadow on (2),
     * bold off (1), italic off (1), size 14 and margin 8. For the style flags 1 means off and 2
     * means on.
     */
    private void initSet() {
        if (loadSavedPreferences("ShadowSub") == 0) {
            savePreferences("ShadowSub", 2);
        }
        if (loadSavedPreferences("BoldSub") == 0) {
            savePreferences("BoldSub", 1);
        }
        if (loadSavedPreferences("ItalicSub") == 0) {
            savePreferences("ItalicSub", 1);
        }
        if (loadSavedPreferences("SubSize") == 0) {
            savePreferences("SubSize", 14);
        }
        if (loadSavedPreferences("SubMargin") == 0) {
            savePreferences("SubMargin", 8);
        }
    }

    //apply saved subtitle style
    private void subSetting() {
        // A radius of 0 removes the shadow layer, so 1 turns the shadow off and 2 draws a black
        // shadow offset by 3 pixels.
        if (loadSavedPreferences("ShadowSub") == 1) {
            subtitleText.setShadowLayer(0.0F, 3.0F, 3.0F, Color.BLACK);

        } else if (loadSavedPreferences("ShadowSub") == 2) {
            subtitleText.setShadowLayer(1.0F, 3.0F, 3.0F, Color.BLACK);
        }
        if (loadSavedPreferences("BoldSub") == 1) {
            // At start-up the italic setting is applied after bold and replaces it, so saved bold
            // plus saved italic shows only italic until a checkbox is toggled.
            subtitleText.setTypeface(null, Typeface.NORMAL);
        } else if (loadSavedPreferences("BoldSub") == 2) {
            subtitleText.setTypeface(null, Typeface.BOLD);
        }
        if (loadSavedPreferences("ItalicSub") == 1) {
            subtitleText.setTypeface(null, Typeface.NORMAL);
        } else if (loadSavedPreferences("ItalicSub") == 2) {
            subtitleText.setTypeface(null, Typeface.ITALIC);
        }
        // The size is in points, not scaled pixels.
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PT, (float) loadSavedPreferences("SubSize"));
        // The margin is a percentage of screen height. Example: margin 8 on a 1920-pixel-high
        // screen gives 0.08 × 1920 = 153.6, cast to 153 pixels.
        float tempSubMargin = (float) (loadSavedPreferences("SubMargin")/100.0);
        rl2.bottomMargin = (int) (dm.heightPixels * tempSubMargin);
        subtitleText.setLayoutParams(rl2);
    }


    /**
     * Asks whether to resume from the saved position or start over; onPrepared calls it only on
     * the first prepare when a saved position exists.
     */
    public void showDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.resume, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        TextView titleView = (TextView) promptsView.findViewById(R.id.judul);
        titleView.setText(title);

        // set resume layout ke alertdialog builder
        alertDialogBuilder.setView(promptsView);

        // Not cancelable, so touching outside does not close it and playback waits until a button
        // is chosen or back is pressed.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("RESUME", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Button callbacks already run on the UI thread, so the runnable runs at
                        // once.
                        runOnUiThread( new Runnable(){
                            @Override
                            public void run(){
                                start();
                                // The seek comes after start and reads the same key onStop writes,
                                // so it targets the file as last modified.
                                seekTo(loadSavedPreferences(String.valueOf(uri)+fileVid.lastModified()));
                            }
                        });
                    }
                })
                .setNegativeButton("START OVER", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        runOnUiThread( new Runnable(){
                            @Override
                            public void run(){
                                start();
                                seekTo(0);
                            }
                        });
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        //check kalo didismiss by backpress button
        alertDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    backpressStatus = true;
                    onBackPressed();
                }

                // Returning true for every key consumes all key events while the dialog is up,
                // volume keys included.
                return true;
            }
        });
        alertDialog.show();
    }

    /**
     * Every touch goes to the controller; returning false leaves the event unconsumed by the
     * activity.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (controller != null) {
            controller.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Every stored setting is an int in the default shared preferences; a missing key reads as 0.
     */
    private int loadSavedPreferences(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int savedInt = sharedPreferences.getInt(key, 0);
        return savedInt;
    }

    private void savePreferences(String key, int data) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(key, data);
        // commit writes synchronously, so a value saved here is already visible to the next load.
        editor.commit();
    }

    //ignore back button while the controller is locked
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the controller is locked, back returns false without reaching the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controller!=null) {
                if (controller.lockStatus == true) {
                    return false;
                }
                // Marked before leaving so onStop skips saving the position.
                backpressStatus = true;
                onBackPressed();
            } else {
                backpressStatus = true;
                onBackPressed();
            }
        }
        // The controller is told of volume keys, and the key still goes on to the default handling
        // below, which changes the stream volume.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (controller!=null) {
                controller.volumeUpDown();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (player.isPlaying()) {
            player.pause();
        }
        curPosPlayer = player.getCurrentPosition();
        isPaused = true;
        // Flag 0 sets the volume without showing the system volume panel.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, firstSound, 0);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, firstBrightness);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, firstBrightMode);
    }


    @Override
    public void onStop() {

        // isScreenOn is used before API 20 and isInteractive from API 20 on.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) & (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)) {
            isScreenOn = pm.isScreenOn();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = pm.isInteractive();
        }
        // Only a stop that is not from back and happens with the screen on saves the position and
        // restores settings; a screen-off stop leaves both.
        if (backpressStatus == false && isScreenOn == true) {
            // A position of 0 is not saved, so 0 keeps meaning no saved position, as onPrepared
            // expects.
            if ((player.isPlaying() || isPaused) && player.getCurrentPosition() > 0) {

                player.pause();
                curPosPlayer = player.getCurrentPosition();
                isPaused = true;
                // The position is stored under the uri string plus the file's last-modified time,
                // the key that onPrepared and the resume dialog read, so replacing the file at the
                // same path changes the key. It is saved when playback is running or was paused
                // (as onUserLeaveHint does) past position 0, while the screen is on and the exit
                // did not come from back.
                savePreferences(String.valueOf(uri)+fileVid.lastModified(), player.getCurrentPosition());
            }
            am.setStreamVolume(AudioManager.STREAM_MUSIC, firstSound, 0);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, firstBrightness);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, firstBrightMode);
        }
        // When the screen-off setting is 1 playback pauses on any stop; with 0 it keeps playing
        // when the screen turns off.
        if (loadSavedPreferences("ScreenOffPlay") == 1) {
            if (player.isPlaying()) {
                player.pause();
            }
        }
        super.onStop();
    }


    /**
     * Every exit through back restores the first volume and brightness settings, pauses the player
     * and then finishes the activity.
     */
    @Override
    public void onBackPressed() {
        am.setStreamVolume(AudioManager.STREAM_MUSIC, firstSound, 0);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, firstBrightness);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, firstBrightMode);
        // cleanUp only pauses; the player is released in onDestroy.
        cleanUp();
        super.onBackPressed();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Manual mode is set again because leaving restored the first brightness mode.
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Clears any caption left from before, since the display loop only updates while playing.
        subtitleText.setText("");
        // Each new surface, including the one made on returning to the activity, builds and
        // prepares a new player.
        playVideo();
    }

    private void playVideo() {
        try {
            // The player built earlier (in onCreate or for the last surface) is released before
            // it is replaced. A freshly built MediaPlayer is never playing, so this reset is never
            // reached.
            player.release();
            player = new MediaPlayer();
            if (player.isPlaying()) {
                player.reset();
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The uri is a file uri when onCreate found an extension, otherwise the content uri
            // from the intent.
            player.setDataSource(getApplicationContext(), uri);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The player was just built, so it is never null here. Setup errors are only logged,
            // and prepareAsync then fails inside its own catch, which shows the error.
            if (player == null) {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The display is attached before preparing so the first frames go to this surface.
        player.setDisplay(sv.getHolder());
        // The prepared listener is set before prepareAsync, so the callback cannot fire before it
        // is registered.
        player.setOnPreparedListener(this);
        try {
            player.prepareAsync();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
        }
        player.setOnCompletionListener(this);
        // Any size report from the player refits the surface to the video's aspect ratio.
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                fitToScreen();
            }
        });
    }

    /**
     * Size changes of the surface are not handled here; fitToScreen runs on video size changes and
     * rotations.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Nothing is freed here; the next surfaceCreated releases the old player and builds a new one.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Pauses only, leaving the player for onDestroy to release.
     */
    private void cleanUp() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving for good stops the controller's clock, the subtitle parse and its display loop,
        // then releases the player; player is null only when onCreate left early.
        if (controller != null) {
            controller.hide();
        }
        if (subsFetchTask != null) {
            subsFetchTask.cancel(true);
        }
        subtitleDisplayHandler.removeCallbacks(subtitleProcessesor);
        if (player != null) {
            player.release();
        }
    }

    /**
     * Runs every 100 ms on the main thread and picks the caption for the current position.
     */
    private Runnable subtitleProcessesor = new Runnable() {
        @Override
        public void run() {
            // While paused the text is left as it is.
            if (player != null && player.isPlaying()) {
                int currPos = player.getCurrentPosition();
                Collection<Caption> subtitles = timedText.captions.values();
                // The loop stops at the first caption that spans the position, and each caption
                // that ended before the position hides the text. Example: with captions 1000–2000
                // and 3000–4000 ms, at 2500 the first hides the text and the second neither
                // matches nor has ended, so the text stays hidden; at 3500 the first hides it and
                // the second shows it.
                for (Caption caption : subtitles) {
                    if (currPos >= caption.start.mseconds && currPos <= caption.end.mseconds) {
                        onTimedText(caption);
                        break;
                    } else if (currPos > caption.end.mseconds) {
                        onTimedText(null);
                    }
                }
            }
            // Reposting here keeps the loop alive even when nothing was shown, until onDestroy
            // removes it; without it subtitles would stop updating after the first tick.
            subtitleDisplayHandler.postDelayed(this, 100);
        }
    };
    /**
     * Created while the activity is built on the main thread, so posted runnables run on that
     * thread and may touch views.
     */
    private Handler subtitleDisplayHandler = new Handler();

    /**
     * A null caption hides the view; otherwise the text is set and made visible only if subtitles
     * are enabled.
     */
    public void onTimedText(Caption text) {
        if (text == null) {
            subtitleText.setVisibility(View.INVISIBLE);
            return;
        }
        // The caption content is read as HTML, so markup such as italics in it is rendered.
        subtitleText.setText(Html.fromHtml(text.content));
        subtitleText.setVisibility(subtitleVisibility);
    }

    /**
     * Parses the subtitle file off the main thread and starts the display loop on completion.
     */
    public class SubtitleProcessingTask extends AsyncTask<Void, Void, Void> {

        String tempPath;

        /**
         * Must be called before execute; onPrepared passes finalPath.
         */
        public void setTempPath(String temp){
            tempPath = temp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A missing subtitle file throws here and only the trace is printed, so playback
                // goes on without subtitles.
                InputStream stream = new FileInputStream(tempPath);
                // extSub picks the parser in any letter case; it stays "srt" unless checkSubtitle
                // found another known extension. The names passed to parseFile are fixed labels,
                // and the content comes only from the stream.
                if (extSub.equalsIgnoreCase("srt")) {
                    FormatSRT formatSRT = new FormatSRT();
                    timedText = formatSRT.parseFile("sample.srt", stream);
                } else if (extSub.equalsIgnoreCase("ass")) {
                    FormatASS formatASS = new FormatASS();
                    timedText = formatASS.parseFile("sample.ass", stream);
                } else if (extSub.equalsIgnoreCase("scc")) {
                    FormatSCC formatSCC = new FormatSCC();
                    timedText = formatSCC.parseFile("sample.scc", stream);
                } else if (extSub.equalsIgnoreCase("stl")) {
                    FormatSTL formatSTL = new FormatSTL();
                    timedText = formatSTL.parseFile("sample.stl", stream);
                } else if (extSub.equalsIgnoreCase("ttml")) {
                    FormatTTML formatTTML = new FormatTTML();
                    timedText = formatTTML.parseFile("sample.ttml", stream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The display loop starts only after a parse produced a TimedTextObject; on a missing
            // file or an unknown extension timedText stays as it was. A loop from an earlier
            // prepare is removed first, so only one runs.
            if (timedText != null) {
                subtitleDisplayHandler.removeCallbacks(subtitleProcessesor);
                subtitleDisplayHandler.post(subtitleProcessesor);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Called by the controller, the resume dialog and onPrepared; starting hides the ad banner.
     */
    @Override
    public void start() {
        player.start();
        isPaused = true;
        adView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void pause() {
        // Pausing shows the ad banner that onCreate loaded.
        adView.setVisibility(View.VISIBLE);
        isPaused = true;
        player.pause();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Any seek hides both replay buttons, since the position is no longer at the end.
     */
    @Override
    public void seekTo(int i) {
        if (mReplay.getVisibility() == View.VISIBLE){
            mReplay.setVisibility(View.INVISIBLE);
        }
        if (controller!= null && controller.mReplay.getVisibility() == View.VISIBLE){
                controller.mReplay.setVisibility(View.INVISIBLE);

        }
        player.seekTo(i);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Reports 0 as the buffered share.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * The controller's back button takes the same path as the hardware back key.
     */
    @Override
    public void backPressed() {
        backpressStatus = true;
        onBackPressed();
    }

    /**
     * Toggles between portrait and landscape. The choice is not saved, so the next start follows
     * the ScreenOrientation setting again.
     */
    @Override
    public void rotateScreen() {
        if (screen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fitToScreen();
            screen = false;
            FrameLayout.LayoutParams rl1 = (FrameLayout.LayoutParams) adView.getLayoutParams();
            rl1.topMargin = Math.round(display.getHeight() / 10 * 4 / (dm.xdpi / DisplayMetrics.DENSITY_DEFAULT));
            adView.setLayoutParams(rl1);
            // Portrait cuts the title to fit 15 characters and landscape to 40, matching
            // onPrepared.
            setTitleController(15);
            if (controller!=null) {
                controller.showAndHideControl2(screen);
            }
        } else {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            fitToScreen();
            screen = true;

            FrameLayout.LayoutParams rl1 = (FrameLayout.LayoutParams) adView.getLayoutParams();
            rl1.topMargin = Math.round(display.getHeight() / 10 * 5 / (dm.xdpi / DisplayMetrics.DENSITY_DEFAULT));
            adView.setLayoutParams(rl1);
            setTitleController(40);
            if (controller!=null) {
                controller.showAndHideControl2(screen);
            }
        }
    }

    /**
     * ScreenOrientation 0, which is also the unset value, gives landscape and 1 gives portrait;
     * any other value leaves screen true without requesting an orientation.
     */
    public void initRotateScreen() {
        if (loadSavedPreferences("ScreenOrientation") == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            screen = true;
        } else if (loadSavedPreferences("ScreenOrientation") == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            screen = false;
        }
    }

    /**
     * Fills the screen width and takes the height from the video's aspect ratio; when that is too
     * tall, the height is capped and the width scaled instead.
     */
    private void fitToScreen() {
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        ViewGroup.LayoutParams lp = sv.getLayoutParams();
        int displayWidth = screenWidth;
        // Example: a 1280×720 video on a 1920×1080 screen gives 720/1280 × 1920 = 1080, which
        // fits, so 1920×1080. When the video size is still 0, the float division gives NaN and the
        // cast makes the height 0.
        int displayHeight = (int) (((float) player.getVideoHeight() / (float) player.getVideoWidth()) * (float) screenWidth);

        // Example: a 720×1280 video on a 1920×1080 screen gives a height of 3413, over 1080, so
        // the height becomes 1080 and the width 720/1280 × 1080 = 607.
        if (displayHeight > screenHeight) {
            displayHeight = screenHeight;
            displayWidth = (int) (((float) player.getVideoWidth() / (float) player.getVideoHeight()) * (float) screenHeight);
        }
        lp.width = displayWidth;
        lp.height = displayHeight;
        sv.setLayoutParams(lp);
    }

    /**
     * Opens the subtitle panel: show or hide, shadow, bold, italic, size and margin, each shown
     * from the saved settings and saved again when changed.
     */
    @Override
    public void subPressed() {
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.pops_subs);

        Window window = mDialog.getWindow();
        // The panel is sized from the shorter side for the current orientation. Example: a width
        // of 1080 gives 1080/10 = 108, times 6.3 = 680.4, cast to 680 pixels.
        if (!screen) {
            window.setLayout((int) (display.getWidth() / 10 * 6.3), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            window.setLayout((int) (display.getHeight() / 10 * 6.3), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        WindowManager.LayoutParams param = window.getAttributes();
        param.gravity = Gravity.RIGHT;
        window.setAttributes(param);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        TextView subName = (TextView) mDialog.findViewById(R.id.textSubs);
        chkSub = (CheckBox) mDialog.findViewById(R.id.checkSubs);
        chkShadow = (CheckBox) mDialog.findViewById(R.id.checkShadow);
        chkBold = (CheckBox) mDialog.findViewById(R.id.checkBold);
        chkItalic = (CheckBox) mDialog.findViewById(R.id.checkItalic);
        tvSize = (TextView) mDialog.findViewById(R.id.tvSize);
        tvMargin = (TextView) mDialog.findViewById(R.id.tvMargin);
        tvSize.setText(String.valueOf(loadSavedPreferences("SubSize")));
        tvMargin.setText(String.valueOf(loadSavedPreferences("SubMargin")));

        //subtitle size
        mProgressSubSize = (ProgressBar) mDialog.findViewById(R.id.seekSize);
        if (mProgressSubSize != null) {
            // The listener is attached before setProgress below, so the saved value reaches the
            // label and tempVal through onProgressChanged.
            if (mProgressSubSize instanceof SeekBar) {
                SeekBar seeker1 = (SeekBar) mProgressSubSize;
                seeker1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        tvSize.setText(String.valueOf(progress));
                        tempVal = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Sizes below 1 are stored as 1, because 0 would read as unset and be
                        // reset to 14 on the next start.
                        if (tempVal < 1) {
                            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 1);
                            savePreferences("SubSize", 1);
                        } else {
                            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PT, (float) tempVal);
                            savePreferences("SubSize", tempVal);
                        }
                    }
                });
            }
            // Size runs from 0 to 24 points on the bar.
            mProgressSubSize.setMax(24);
            mProgressSubSize.setProgress(loadSavedPreferences("SubSize"));
        }

        //subtitle margin
        mProgressSubMargin = (ProgressBar) mDialog.findViewById(R.id.seekMargin);
        if (mProgressSubMargin != null) {
            if (mProgressSubMargin instanceof SeekBar) {
                SeekBar seeker2 = (SeekBar) mProgressSubMargin;
                seeker2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        tvMargin.setText(String.valueOf(progress));
                        tempVal2 = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // A margin of 0 is shown as 1 percent and stored as 1, for the same reason
                        // as the size.
                        if (tempVal2 < 1) {
                            float tempSubMargin = 0.01f;
                            rl2.bottomMargin = (int) (dm.heightPixels * tempSubMargin);
                            subtitleText.setLayoutParams(rl2);
                            savePreferences("SubMargin", 1);
                        } else {
                            float tempSubMargin = (float) (tempVal2 / 100.0);
                            rl2.bottomMargin = (int) (dm.heightPixels * tempSubMargin);
                            subtitleText.setLayoutParams(rl2);
                            savePreferences("SubMargin", tempVal2);
                        }
                    }
                });
            }
            // Margin runs from 0 to 15 percent of screen height.
            mProgressSubMargin.setMax(15);
            mProgressSubMargin.setProgress(loadSavedPreferences("SubMargin"));
        }

        if (fileSub.exists()) {
            String tempSubtitle = "";
            // The same kind of cut with a fixed limit: indexes 0–15 are kept, then dots for 16 and
            // 17.
            for (int i = 0; i < title.length(); i++) {
                if (i <= 15) {
                    tempSubtitle = tempSubtitle + title.charAt(i);
                } else if (i > 15 && i < 18) {
                    tempSubtitle = tempSubtitle + ".";
                }
            }
            subName.setText(tempSubtitle + "." + extSub);
        }

        // subtitleVisibility holds a visibility constant that onTimedText passes straight to
        // setVisibility.
        if (subtitleVisibility == View.INVISIBLE) {
            chkSub.setChecked(false);
        } else {
            chkSub.setChecked(true);
        }

        // Only the in-memory flag changes; the display loop applies it to the next caption shown.
        chkSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkSub.isChecked()) {
                    subtitleVisibility = View.VISIBLE;
                } else {
                    subtitleVisibility = View.INVISIBLE;
                }
            }
        });

        if (loadSavedPreferences("ShadowSub") == 1) {
            chkShadow.setChecked(false);
        } else if (loadSavedPreferences("ShadowSub") == 2) {
            chkShadow.setChecked(true);
        }

        // The shadow choice is saved as 2 for on and 1 for off and applied at once.
        chkShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkShadow.isChecked()) {
                    savePreferences("ShadowSub", 2);
                    subtitleText.setShadowLayer(1.0F, 3.0F, 3.0F, Color.BLACK);
                } else {
                    savePreferences("ShadowSub", 1);
                    subtitleText.setShadowLayer(0.0F, 3.0F, 3.0F, Color.BLACK);
                }
            }
        });

        if (loadSavedPreferences("BoldSub") == 1) {
            chkBold.setChecked(false);
        } else if (loadSavedPreferences("BoldSub") == 2) {
            chkBold.setChecked(true);
        }

        chkBold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkBold.isChecked()) {
                    savePreferences("BoldSub", 2);
                    // Bold and italic are kept as separate saved flags, and each checkbox combines
                    // its own state with the other flag, so both on gives BOLD_ITALIC.
                    if (loadSavedPreferences("ItalicSub") == 2) {
                        subtitleText.setTypeface(null, Typeface.BOLD_ITALIC);
                    } else {
                        subtitleText.setTypeface(null, Typeface.BOLD);
                    }
                } else {
                    savePreferences("BoldSub", 1);
                    if (loadSavedPreferences("ItalicSub") == 2) {
                        subtitleText.setTypeface(null, Typeface.ITALIC);
                    } else {
                        subtitleText.setTypeface(null, Typeface.NORMAL);
                    }
                }
            }
        });

        if (loadSavedPreferences("ItalicSub") == 1) {
            chkItalic.setChecked(false);
        } else if (loadSavedPreferences("ItalicSub") == 2) {
            chkItalic.setChecked(true);
        }

        // Mirrors the bold checkbox with the roles swapped.
        chkItalic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkItalic.isChecked()) {
                    savePreferences("ItalicSub", 2);
                    if (loadSavedPreferences("BoldSub") == 2) {
                        subtitleText.setTypeface(null, Typeface.BOLD_ITALIC);
                    } else {
                        subtitleText.setTypeface(null, Typeface.ITALIC);
                    }
                } else {
                    savePreferences("ItalicSub", 1);
                    if (loadSavedPreferences("BoldSub") == 2) {
                        subtitleText.setTypeface(null, Typeface.BOLD);
                    } else {
                        subtitleText.setTypeface(null, Typeface.NORMAL);
                    }
                }
            }
        });

        mDialog.show();
        if (controller!=null) {
            // While the panel is open the controller is shown with the argument 3600000; the
            // dismiss listener below calls the plain show again.
            controller.show(3600000);
        }

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (controller!=null) {
                    controller.show();
                }
            }

        });
    }

    /**
     * Only stored here; onPrepared writes it to the system brightness when nonzero.
     */
    @Override
    public void setBrightness(int set) {
        curBrightness = set;
    }

    /**
     * Only stored here; onPrepared writes it to the music stream volume when nonzero.
     */
    @Override
    public void setSound(int set) {
        curSound = set;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Reapplies the brightness and volume the controller last reported, since leaving the
        // activity restored the first values.
        if (curBrightness != 0) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, curBrightness);
        }
        if (curSound != 0) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, curSound, 0);
        }

        // The controller is attached to the container only once the player is prepared, so its
        // calls into this activity find a ready player.
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView((FrameLayout) findViewById(R.id.videoSurfaceContainers));
            if (screen) {
                setTitleController(40);
            } else {
                setTitleController(15);
            }
            controller.showAndHideControl2(screen);
        }
        // The controller is told of a subtitle only when the file at finalPath exists.
        if (fileSub.exists()) {
            if (controller!=null) {
                controller.isSub(true);
            } else {
                if (controller!=null) {
                    controller.isSub(false);
                }
            }
        }

        // A new parse task runs on every prepare, and each successful parse restarts the display
        // loop.
        subsFetchTask = new SubtitleProcessingTask();
        subsFetchTask.setTempPath(finalPath);
        subsFetchTask.execute();

        // The player's callback is already on the main thread here, so the runnable runs at once.
        runOnUiThread( new Runnable(){
            @Override
            public void run(){
                // On the first prepare, a saved spot asks to resume when "VideoPlayResume" is 0;
                // otherwise playback simply starts. On later prepares, for example after the
                // surface is recreated, it seeks to the saved spot, shows the controls and pauses.
                if (isNew) {
                    if (loadSavedPreferences(String.valueOf(uri)+fileVid.lastModified()) != 0
                            && loadSavedPreferences("VideoPlayResume") == 0) {
                        showDialog();
                    } else {
                        start();
                    }
                    isNew = false;
                } else {
                    if (isPaused) {
                        start();
                        seekTo(loadSavedPreferences(String.valueOf(uri)+fileVid.lastModified()));
                        if (controller!=null) {
                            controller.show();
                        }
                        pause();
                    }
                }
            }
        });
    }

    /**
     * True restores fullscreen; false shows the status bar, but never while the controller is
     * locked.
     */
    @Override
    public void setNotifBar(boolean status) {
        if (status == true) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            if (controller != null) {
                if (!controller.lockStatus) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }
    }

    /**
     * Opens the audio panel, which mutes or unmutes this player through its own volume rather than
     * the system stream.
     */
    @Override
    public void soundPressed() {
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.pops_subs2);
        Window window = mDialog.getWindow();
        if (!screen) {
            window.setLayout((int) (display.getWidth() / 10 * 5.1), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            window.setLayout((int) (display.getHeight() / 10 * 5.1), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        WindowManager.LayoutParams param = window.getAttributes();
        param.gravity = Gravity.RIGHT;
        window.setAttributes(param);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        audioEnable = (RadioButton) mDialog.findViewById(R.id.radioEnableAudio);
        audioDisable = (RadioButton) mDialog.findViewById(R.id.radioDisableAudio);

        if (isAudioMuted == true) {
            audioDisable.setChecked(true);
            audioEnable.setChecked(false);
        } else if (isAudioMuted == false) {
            audioDisable.setChecked(false);
            audioEnable.setChecked(true);
        }
        audioEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioDisable.setChecked(false);
                audioEnable.setChecked(true);
                isAudioMuted = false;
                // Volume 1 is the player's full level on both channels; 0 silences them. The muted
                // flag is kept only in memory.
                player.setVolume(1, 1);
            }
        });
        audioDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioDisable.setChecked(true);
                audioEnable.setChecked(false);
                isAudioMuted = true;
                player.setVolume(0, 0);
            }
        });
        mDialog.show();
        if (controller!=null) {
            controller.show(3600000);
        }
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (controller!=null) {
                    controller.show();
                }
            }

        });
    }

    /**
     * Opens a list of the playlist, which holds only the current title.
     */
    @Override
    public void playlistPressed() {
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.main_dialog);
        Window window = mDialog.getWindow();
        if (!screen) {
            window.setLayout((int) (display.getWidth() / 10 * 6.7), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            window.setLayout((int) (display.getHeight() / 10 * 6.7), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        WindowManager.LayoutParams param = window.getAttributes();
        param.gravity = Gravity.RIGHT;
        window.setAttributes(param);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogList = (ListView) mDialog.findViewById(R.id.dialogList);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrDialogList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Get the item view from ListView
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                // The entry at curPosInPlayslist, the playing one, is drawn in color and the rest
                // in black.
                if (position == curPosInPlayslist) {
                    // Set the item text color
                    text.setTextColor(Color.parseColor("#3f51b5"));     //status aktif / sedang berlangsung
                } else {
                    // Set the item text color
                    text.setTextColor(Color.BLACK);
                }

                return view;
            }
        };

        dialogList.setAdapter(adapter);
        mDialog.show();
        if (controller!=null) {
            controller.show(3600000);
        }
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (controller!=null) {
                    controller.show();
                }
            }
        });
    }

    /**
     * Opens the playback settings panel, with ScreenOffPlay 0 for keep playing and 1 for pause,
     * and onCompletePlayer 0 for stop, 1 for repeat and 2 for next.
     */
    @Override
    public void playerPressed() {
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.pops_subs5);
        Window window = mDialog.getWindow();
        if (!screen) {
            window.setLayout((int) (display.getWidth() / 10 * 6.7), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            window.setLayout((int) (display.getHeight() / 10 * 6.7), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        WindowManager.LayoutParams param = window.getAttributes();
        param.gravity = Gravity.RIGHT;
        window.setAttributes(param);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        radKeepPlaying = (RadioButton) mDialog.findViewById(R.id.radioPlayScreenOff);
        radPause = (RadioButton) mDialog.findViewById(R.id.radioPauseScreenOff);
        radCompleteStop = (RadioButton) mDialog.findViewById(R.id.radioStopOncomplete);
        radCompleteRepeat = (RadioButton) mDialog.findViewById(R.id.radioRepeatOncomplete);
        radCompleteNext = (RadioButton) mDialog.findViewById(R.id.radioNextOncomplete);
        // The radio buttons are set by hand from the saved values, and each click saves its value
        // and unchecks the others.
        if (loadSavedPreferences("ScreenOffPlay") == 0) {
            radKeepPlaying.setChecked(true);
            radPause.setChecked(false);
        } else if (loadSavedPreferences("ScreenOffPlay") == 1) {
            radKeepPlaying.setChecked(false);
            radPause.setChecked(true);
        }
        if (loadSavedPreferences("onCompletePlayer") == 0) {
            radCompleteStop.setChecked(true);
            radCompleteRepeat.setChecked(false);
            radCompleteNext.setChecked(false);
        } else if (loadSavedPreferences("onCompletePlayer") == 1) {
            radCompleteStop.setChecked(false);
            radCompleteRepeat.setChecked(true);
            radCompleteNext.setChecked(false);
        } else if (loadSavedPreferences("onCompletePlayer") == 2) {
            radCompleteStop.setChecked(false);
            radCompleteRepeat.setChecked(false);
            radCompleteNext.setChecked(true);
        }
        radKeepPlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePreferences("ScreenOffPlay", 0);
                radKeepPlaying.setChecked(true);
                radPause.setChecked(false);
            }
        });
        radPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePreferences("ScreenOffPlay", 1);
                radKeepPlaying.setChecked(false);
                radPause.setChecked(true);
            }
        });
        radCompleteStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePreferences("onCompletePlayer", 0);
                radCompleteStop.setChecked(true);
                radCompleteRepeat.setChecked(false);
                radCompleteNext.setChecked(false);
            }
        });
        radCompleteRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePreferences("onCompletePlayer", 1);
                radCompleteStop.setChecked(false);
                radCompleteRepeat.setChecked(true);
                radCompleteNext.setChecked(false);
            }
        });
        radCompleteNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePreferences("onCompletePlayer", 2);
                radCompleteStop.setChecked(false);
                radCompleteRepeat.setChecked(false);
                radCompleteNext.setChecked(true);
            }
        });
        mDialog.show();
        if (controller!=null) {
            controller.show(3600000);
        }
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (controller!=null) {
                    controller.show();
                }
            }

        });
    }

    //set controller jika kembali ke aplikasi dari luar
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus, for example to a dialog, shows the controller with the long argument;
        // regaining focus calls the plain show.
        if (controller!=null) {
            if (hasFocus == false) {
                controller.show(3600000);
            } else {
                controller.show();
            }
        }
    }

    /**
     * Next and previous do nothing, since only one video is open.
     */
    @Override
    public void next() {

    }

    @Override
    public void prev() {
    }

    /**
     * Reports that no background service is running.
     */
    @Override
    public boolean bgServiceStatus() {
        return false;
    }

    /**
     * The end of playback only shows the replay buttons; the replay button restarts from 0.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mReplay.setVisibility(View.VISIBLE);
        if (controller!=null) {
            controller.mReplay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lets the controller hide the on-screen replay button.
     */
    @Override
    public void hideButton() {
        mReplay.setVisibility(View.INVISIBLE);
    }
}
