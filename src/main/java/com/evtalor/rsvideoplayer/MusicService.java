package com.evtalor.rsvideoplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Service that plays the audio of the videos in a playlist in the background,
 * shows a notification with playback controls and handles audio focus.
 */
public class MusicService extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * Handed to bound clients so they can reach this instance through ServiceBinder.getService().
     */
    private final IBinder mBinder = new ServiceBinder();

    // used to play back audio
    private MediaPlayer mPlayer; // media player

    // path of currently loaded track
    private String uri = "";

    // Name of loaded data file
    private File mFile;

    // Playlists
    private ArrayList<VideoInfo> mPlaylist;

    // audio focus handling
    private AudioManager mAudioManager;

    /**
     * Index into mPlaylist. prev(), next() and onCompletion() only move it while it stays within
     * the list.
     */
    private int mCurPosinPlaylist;

    /**
     * Preference key under which the current track's playback position is saved. init() rebuilds
     * it for each track.
     */
    private String sharedPref;
    private Timer time = new Timer();

    private boolean isSeek = false, isNext = false;
    /**
     * statusPlay tracks whether the notification shows the playing state. statusIntent becomes
     * false once the close action runs, so notification updates stop after that.
     */
    private boolean statusPlay = false, statusIntent = true;
    // set when a loss of audio focus paused playback, so only that pause is undone on regain
    private boolean isFocusPaused = false;

    /**
     * Counts 500 ms timer ticks during which playback was active.
     */
    private long counter = 0;

    private Notification status;
    private RemoteViews views;
    private NotificationManager notificationManager;

    /**
     * Reused by stringForTime(), which clears mFormatBuilder before each format call so results do
     * not accumulate.
     */
    private java.util.Formatter mFormatter;
    private StringBuilder mFormatBuilder;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        mFormatBuilder = new StringBuilder();
        mFormatter = new java.util.Formatter(mFormatBuilder,
                java.util.Locale.getDefault());

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && intent.getAction() != null) {
                // Each action except STARTFOREGROUND relies on startMusic() having already created
                // views, status, notificationManager and mPlayer. Any exception is swallowed by
                // the catch below.
                if (intent.getAction().equals(Constants.ACTION.STARTFOREGROUND_ACTION)) {
                    // nothing to do
                } else if (intent.getAction().equals(Constants.ACTION.PREV_ACTION)) {
                    prev();

                } else if (intent.getAction().equals(Constants.ACTION.PLAY_ACTION)) {

                    // Toggles between pause and play, then reposts the notification so the changed
                    // icon appears.
                    if (statusPlay) {
                        views.setImageViewResource(R.id.status_bar_play,
                                R.drawable.apollo_holo_dark_pause);
                        mPlayer.pause();
                        statusPlay = false;
                    } else {
                        views.setImageViewResource(R.id.status_bar_play,
                                R.drawable.apollo_holo_dark_play);
                        mPlayer.start();
                        statusPlay = true;
                    }
                    notificationManager.notify(
                            Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);

                } else if (intent.getAction().equals(Constants.ACTION.NEXT_ACTION)) {
                    next();
                } else if (intent.getAction().equals(
                        Constants.ACTION.STOPFOREGROUND_ACTION)) {
                    // Cleared first so that onDestroy() does not cancel the notification a second
                    // time.
                    statusIntent = false;
                    cleanUp();
                    stopSelf();

                    notificationManager
                            .cancel(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE);
                }
            }
        } catch (Exception e) {
        }
        // Asks the system to recreate the service if it is killed. The intent can then be null,
        // which the check above handles.
        return Service.START_STICKY;
    }

    @SuppressWarnings("deprecation")
    private void showNotification() {

        // The preference "DefaultTheme" picks one of five layouts. Any value outside 0-4 leaves
        // views unchanged.
        if (loadSavedPreferences("DefaultTheme") == 0) {
            views = new RemoteViews(getPackageName(), R.layout.status_bar);

        } else if (loadSavedPreferences("DefaultTheme") == 1) {
            views = new RemoteViews(getPackageName(), R.layout.status_bar2);

        } else if (loadSavedPreferences("DefaultTheme") == 2) {
            views = new RemoteViews(getPackageName(), R.layout.status_bar3);

        } else if (loadSavedPreferences("DefaultTheme") == 3) {
            views = new RemoteViews(getPackageName(), R.layout.status_bar4);

        } else if (loadSavedPreferences("DefaultTheme") == 4) {
            views = new RemoteViews(getPackageName(), R.layout.status_bar5);

        }

        Intent notificationIntent = new Intent(getApplicationContext(),
                PlayerActivity2.class);
        notificationIntent.setAction(Constants.ACTION.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Every PendingIntent uses request code 0. They stay distinct because their actions
        // differ.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Intent previousIntent = new Intent(this, MusicService.class);
        previousIntent.setAction(Constants.ACTION.PREV_ACTION);
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, MusicService.class);
        playIntent.setAction(Constants.ACTION.PLAY_ACTION);
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, MusicService.class);
        nextIntent.setAction(Constants.ACTION.NEXT_ACTION);
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(this, MusicService.class);
        closeIntent.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);

        views.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        views.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        views.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
        views.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);

        views.setTextViewText(R.id.status_bar_track_name, "Song Title");

        status = new Notification.Builder(this).build();

        status.contentView = views;
        // Marks the notification as ongoing so the user cannot swipe it away. The only way to stop
        // is the collapse button.
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.default_album_art;
        status.contentIntent = pendingIntent;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE,
                status);
    }

    /**
     * Strips the last dot-separated extension and removes the remaining dots, so "a.b.mp4" becomes
     * "ab". The result is truncated to titleLength - 4 characters. Dots are appended at indexes
     * titleLength-2 and titleLength-1, and only when the name reaches that length. With 35, a long
     * name gives 31 characters followed by "..". A title with no dot gives an empty string.
     */
    private String getTitle(int titleLength) {
        String[] tempTitle = mPlaylist.get(mCurPosinPlaylist).getTitle()
                .split("\\.");
        String tempFinalTitle = "";
        for (int i = 0; i < tempTitle.length - 1; i++) {
            tempFinalTitle += tempTitle[i];
        }

        String finalTitle = "";
        for (int i = 0; i < tempFinalTitle.length(); i++) {
            if (i < titleLength - 4)
                finalTitle += tempFinalTitle.charAt(i);

            if (i > titleLength - 3 && i < titleLength)
                finalTitle += ".";
        }
        return finalTitle;
    }

    private String getProgress() {
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        return stringForTime(position) + " - " + stringForTime(duration);
    }

    /**
     * Shows hours only when there is at least one, for example 3725000 ms gives "1:02:05" and
     * 65000 ms gives "01:05".
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
                    .toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Missing keys read as 0, so the first theme and the default completion mode apply.
     */
    private int loadSavedPreferences(String key) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        return sharedPreferences.getInt(key, 0);
    }

    private void savePreferences(String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Must be called before startMusic(). It stores the list, requests music audio focus and loads
     * the track at the given index.
     */
    public void setParam(ArrayList<VideoInfo> playlist, int curPosInPlayslist) {
        mPlaylist = playlist;
        setmCurPosinPlaylist(curPosInPlayslist);
        // grab audio manager instance
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // request audio focus
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        init();
    }

    public void init() {
        uri = mPlaylist.get(mCurPosinPlaylist).getPath();
        mFile = new File(mPlaylist.get(mCurPosinPlaylist).getPath());

        if (mPlaylist.get(mCurPosinPlaylist).getExt().toLowerCase().equals("mp4")
                || mPlaylist.get(mCurPosinPlaylist).getExt().toLowerCase().equals("3gp")
                || mPlaylist.get(mCurPosinPlaylist).getExt().toLowerCase().equals("mkv")
                || mPlaylist.get(mCurPosinPlaylist).getExt().toLowerCase().equals("webm")) {
            // Video files are keyed by their MediaStore URI plus id. Other files are keyed by
            // their file's uri, as the player keys them. In both cases the file's last-modified
            // time is appended, so an edited file starts with a fresh saved position.
            sharedPref = MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/"
                    + mPlaylist.get(mCurPosinPlaylist).getId()
                    + String.valueOf(mFile.lastModified());
        } else {
            sharedPref = Uri.fromFile(mFile)
                    + String.valueOf(mFile.lastModified());
        }
    }

    public void startMusic() {
        // A reference comparison against the "" literal, true once init() has assigned a path.
        if (uri != "") {
            showNotification();
            System.out.println("uri IS NOT NULL");
            try {
                mPlayer = new MediaPlayer();

                mPlayer.setDataSource(uri);
                // Preparation finishes asynchronously, and onPrepared() then updates the
                // notification, starts playback and starts the position timer.
                mPlayer.prepareAsync();
                mPlayer.setOnPreparedListener(this);
                mPlayer.setOnCompletionListener(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (mPlayer == null)
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        } else
            System.out.println("uri IS NULL");
    }

    // getter means to get the index number of the file
    public int getCurPosinPlaylist() {
        return mCurPosinPlaylist;
    }

    public void prev() {
        // Does nothing at the first entry or when the index is out of range.
        if (mCurPosinPlaylist < 1
                || mCurPosinPlaylist > mPlaylist.size() - 1)
            return;

        // decrement current position
        mCurPosinPlaylist--;

        // load song at new position in playlist
        init();

        if (statusIntent) {
            views.setTextViewText(R.id.status_bar_track_name, getTitle(35));
            notificationManager.notify(
                    Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
        }

        // The player must be stopped and reset before it can accept a new data source.
        mPlayer.stop();
        mPlayer.reset();
        isNext = true;
        try {

            mPlayer.setDataSource(uri);
            mPlayer.prepareAsync();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void next() {
        // Does nothing at the last entry, because the index must be at most size - 2.
        if (mCurPosinPlaylist < 0
                || mCurPosinPlaylist > mPlaylist.size() - 2)
            return;
        // increment current position
        mCurPosinPlaylist++;
        // load next song at new position in playlist
        init();

        if (statusIntent) {
            views.setTextViewText(R.id.status_bar_track_name, getTitle(35));
            notificationManager.notify(
                    Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
        }

        mPlayer.stop();
        mPlayer.reset();
        isNext = true;

        try {

            mPlayer.setDataSource(uri);
            mPlayer.prepareAsync();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void cleanUp() {
        if (mPlayer != null) {
            try {
                // After cancel, the timer is set to null, so a second call to onPrepared() would
                // throw.
                time.cancel();
                time = null;
                mPlayer.stop();
                mPlayer.release();
            } finally {
                mPlayer = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            try {
                time.cancel();
                time = null;
                mPlayer.stop();
                mPlayer.release();
            } finally {
                mPlayer = null;
            }
        }

        // Skipped when the close action already cancelled the notification, or none was posted
        // because the service goes before setParam and startMusic (nor is focus held then).
        if (statusIntent && notificationManager != null) {
            stopSelf();
            notificationManager
                    .cancel(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE);
        }
        if (mAudioManager != null)
            mAudioManager.abandonAudioFocus(this);
    }

    public class ServiceBinder extends Binder {
        MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Called when the end of a media source has been reached during playback.
     *
     * @param mp the MediaPlayer that reached the end of the file
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback has stopped; an advance below plays again from onPrepared.
        statusPlay = false;
        views.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
        notificationManager.notify(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
        // Advances automatically only when "onCompletePlayer" equals 2 and a next entry exists.
        // Otherwise playback simply ends.
        if (loadSavedPreferences("onCompletePlayer") == 2 && mCurPosinPlaylist >= 0
                && mCurPosinPlaylist <= mPlaylist.size() - 2) {
            // increment current position
            mCurPosinPlaylist++;
            // load next song at new position in playlist
            init();

            mPlayer.stop();
            mPlayer.reset();
            isNext = true;

            try {

                mPlayer.setDataSource(uri);
                mPlayer.prepareAsync();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Called when the media file is ready for playback.
     *
     * @param mp the MediaPlayer that is ready for playback
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (statusIntent) {
            views.setTextViewText(R.id.status_bar_track_name, getTitle(35));
            views.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
            notificationManager.notify(
                    Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
        }

        // The track handed over from the player goes on from the place saved for it; after
        // next, prev or a track end (isNext) the new track starts from 0.
        mPlayer.seekTo(isNext ? 0 : loadSavedPreferences(sharedPref));
        isNext = false;
        mPlayer.start();
        statusPlay = true;

        // periodically store the playback position of the current track
        time.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        counter++;
                        if (mPlayer.getCurrentPosition() > 0) {
                            savePreferences(sharedPref,
                                    mPlayer.getCurrentPosition());
                        }
                    }
                }
            }
        }, 0, 500);
    }

    public void setmCurPosinPlaylist(int mCurPosinPlaylist) {
        this.mCurPosinPlaylist = mCurPosinPlaylist;
    }

    /**
     * Called when the audio focus of the system is updated.
     *
     * @param focusChange the type of focus change that is occurring
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Any loss, including transient and duck, gives a value of 0 or below, and playback
        // pauses. A gain resumes it only when that loss paused it, not after the user's own pause.
        if (focusChange <= 0) {
            // when focus is lost
            if (mPlayer != null) {
                isFocusPaused = isFocusPaused || statusPlay;
                mPlayer.pause();
                statusPlay = false;
            }
        } else {
            // when focus is gained
            if (mPlayer != null && isFocusPaused) {

                mPlayer.start();
                statusPlay = true;
            }
            isFocusPaused = false;
        }
    }

}
