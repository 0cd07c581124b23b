/*
 * Plays a list of audio files in a bound, sticky Android service and mirrors playback in an
 * ongoing notification whose buttons send intents back to the service. A client binds through
 * ServiceBinder and calls setParam to store the playlist and index, request audio focus and
 * resolve the path. It then calls startMusic, which posts the notification and prepares a
 * MediaPlayer asynchronously, and onPrepared starts playback. prev, next and the completion
 * listener move the shared index, reset the same player and prepare the new path. statusPlay
 * tracks the playing state across playPause, the player callbacks and focus changes, and cleanUp
 * or onDestroy release the player.
 */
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
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;

public class MusicService2 extends Service implements
		AudioManager.OnAudioFocusChangeListener {

	/**
	 * onBind returns this single binder, and clients call getService on it to reach this service's
	 * methods directly.
	 */
	private final IBinder mBinder = new ServiceBinder();
	private String uri = "";
	private File mFile;
	/**
	 * Index into mPlaylist of the current track. prev, next and the completion listener keep it
	 * between 0 and size minus 1 before they call init.
	 */
	private int mCurPosinPlaylist;
	private ArrayList<FolderInfo> mPlaylist;
	private MediaPlayer mPlayer;
	private Timer time = new Timer();
	private String sharedPref;
	// Audio Focus
	private AudioManager mAudioManager;

	private boolean isSeek = false;
	private boolean isNext = false;
	// set when a loss of audio focus paused playback, so only that pause is undone on regain
	private boolean isFocusPaused = false;
	// Notification Player
	private RemoteViews views;
	private Notification status;
	private NotificationManager notificationManager;
	private boolean statusPlay = false;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	public class ServiceBinder extends Binder {
		/**
		 * Returns the enclosing service so a client in the same process can call its public
		 * methods directly.
		 */
		MusicService2 getService() {
			return MusicService2.this;
		}
	}

	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;

	@Override
	public void onCreate() {
		// stringForTime writes into this builder through mFormatter, so both must exist before
		// getProgress is called.
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		super.onCreate();
	}

	/**
	 * Cleared once the notification's close button is handled, so onPrepared, prev and next stop
	 * posting a canceled notification and onDestroy skips a second cancel.
	 */
	private boolean statusIntent = true;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Intents from the notification's PendingIntents arrive here. A null intent is what a
			// restarted sticky service receives, and an intent without an action is ignored.
			if (intent != null && intent.getAction() != null) {
				// The start action needs no work of its own. Any exception from the handlers below
				// is swallowed, so the command still returns START_STICKY.
				if (intent.getAction().equals(
						Constants.ACTION.STARTFOREGROUND_ACTION)) {

				} else if (intent.getAction().equals(
						Constants.ACTION.PREV_ACTION)) {
					prev();

				} else if (intent.getAction().equals(
						Constants.ACTION.PLAY_ACTION)) {
					playPause();
				} else if (intent.getAction().equals(
						Constants.ACTION.NEXT_ACTION)) {
					next();
				} else if (intent.getAction().equals(
						Constants.ACTION.STOPFOREGROUND_ACTION)) {
					// Set first so the notification updates guarded by statusIntent stop before
					// the player is released.
					statusIntent = false;
					cleanUp();
					stopSelf();
					notificationManager.cancel(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE);
				}
			}
		} catch (Exception e) {
		}
		// START_STICKY asks the system to recreate the service after it is killed, without
		// redelivering the last intent.
		return START_STICKY;
	}

	@SuppressWarnings("deprecation")
	private void showNotification() {
		// Picks one of five layouts by the stored DefaultTheme value 0 to 4. loadSavedPreferences
		// returns 0 for a missing key, so the first layout is the default.
		if (loadSavedPreferences("DefaultTheme") == 0) {
			views = new RemoteViews(this.getPackageName(),
					R.layout.status_bar);
		} else if (loadSavedPreferences("DefaultTheme") == 1) {
			views = new RemoteViews(this.getPackageName(),
					R.layout.status_bar2);
		} else if (loadSavedPreferences("DefaultTheme") == 2) {
			views = new RemoteViews(this.getPackageName(),
					R.layout.status_bar3);
		} else if (loadSavedPreferences("DefaultTheme") == 3) {
			views = new RemoteViews(this.getPackageName(),
					R.layout.status_bar4);
		} else if (loadSavedPreferences("DefaultTheme") == 4) {
			views = new RemoteViews(this.getPackageName(),
					R.layout.status_bar5);
		}
		Intent notificationIntent = new Intent(getApplicationContext(),
				TabBarActivity.class);
		notificationIntent.setAction(Constants.ACTION.MAIN_ACTION);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Tapping the notification body reopens TabBarActivity, and SINGLE_TOP with CLEAR_TOP
		// reuses an existing instance instead of stacking a new one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		Intent previousIntent = new Intent(this, MusicService2.class);
		previousIntent.setAction(Constants.ACTION.PREV_ACTION);
		// The four service PendingIntents share request code 0 but differ in action. Intent
		// matching compares actions, so they stay distinct and each button delivers its own action
		// to onStartCommand.
		PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
				previousIntent, 0);

		Intent playIntent = new Intent(this, MusicService2.class);
		playIntent.setAction(Constants.ACTION.PLAY_ACTION);
		PendingIntent pplayIntent = PendingIntent.getService(this, 0,
				playIntent, 0);

		Intent nextIntent = new Intent(this, MusicService2.class);
		nextIntent.setAction(Constants.ACTION.NEXT_ACTION);
		PendingIntent pnextIntent = PendingIntent.getService(this, 0,
				nextIntent, 0);

		Intent closeIntent = new Intent(this, MusicService2.class);
		closeIntent.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
		PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
				closeIntent, 0);

		views.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
		views.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
		views.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
		views.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
		// Placeholder text that onPrepared, prev and next replace with getTitle(35).
		views.setTextViewText(R.id.status_bar_track_name, "Song Title");

		// The builder yields a bare notification, and its custom view, ongoing flag, icon and tap
		// intent are then assigned directly to its public fields.
		status = new Notification.Builder(this).build();
		status.contentView = views;
		status.flags = Notification.FLAG_ONGOING_EVENT;
		status.icon = R.drawable.default_album_art;
		status.contentIntent = pendingIntent;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under the same id replaces the notification. Later methods change views and call
		// notify again with this same status object.
		notificationManager.notify(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
	}

	public String getTitle(int titleLength) {
		// Splits the current track's name on dots and joins every piece but the last, dropping the
		// extension and any inner dots. For example, "my.song.mp3" becomes "mysong", and a name
		// with no dot becomes empty.
		String[] tempTitle = mPlaylist.get(mCurPosinPlaylist).getFoldeName()
				.split("\\.");
		String tempFinalTitle = "";
		for (int i = 0; i < tempTitle.length - 1; i++) {
			tempFinalTitle = tempFinalTitle + tempTitle[i];
		}
		String finalTitle = "";
		// Keeps the characters before index titleLength minus 4 and appends a dot at each index
		// from titleLength minus 2 up to titleLength minus 1 that the name reaches. With 35, a
		// long name yields 31 characters plus two dots.
		for (int i = 0; i < tempFinalTitle.length(); i++) {
			if (i < titleLength - 4) {
				finalTitle += tempFinalTitle.charAt(i);
			}
			if (i > titleLength - 3 && i < titleLength) {
				finalTitle += ".";
			}
		}
		return finalTitle;
	}

	public String getProgress() {
		int duration = getDuration();
		// Both values are in milliseconds and are 0 when no player exists, which gives "00:00 -
		// 00:00".
		int position = (int) getCurrentPosition();
		return String.valueOf(stringForTime(position)) + " - "
				+ String.valueOf(stringForTime(duration));
	}

	private String stringForTime(int timeMs) {
		// For example, 3725000 ms is 3725 s, or 1 hour, 2 minutes and 5 seconds, and gives
		// "1:02:05". 65000 ms has no hours and gives "01:05".
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// The builder is shared, so it is cleared before each format. The returned String is a
		// copy, which lets getProgress call this twice in one expression.
		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
				seconds).toString() : mFormatter
				.format("%02d:%02d", minutes, seconds).toString();
	}

	private int loadSavedPreferences(String param) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(MusicService2.this);
		// A missing key reads as 0.
		int result = sharedPreferences.getInt(param, 0);
		return result;
	}

	private void savePreferences(String key, int value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(MusicService2.this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		// commit writes synchronously and returns after the value is stored.
		editor.commit();
	}

	/**
	 * Must run before startMusic. It fills the playlist and index, requests music-stream focus
	 * with this service as listener, and sets uri through init.
	 */
	public void setParam(ArrayList<FolderInfo> playlist, int curPosInPlayslist) {
		mPlaylist = playlist;
		this.setmCurPosinPlaylist(curPosInPlayslist);
		// Init audio manager to handle audio focus
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		init();
	}

	public void init() {
		// uri is what startMusic, prev, next and the completion listener hand to the player, so
		// the index must be updated before this is called.
		uri = mPlaylist.get(mCurPosinPlaylist).getFolderPath();
		mFile = new File(mPlaylist.get(mCurPosinPlaylist).getFolderPath());
	}

	public void startMusic() {
		// An empty uri means setParam has not run yet, and in that case nothing is posted or
		// played.
		if (!"".equals(uri)) {
			showNotification();
			System.out.println("uri IS NOT NULL");
			try {
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(uri);
				// Preparation is asynchronous, so playback begins only in onPrepared below.
				mPlayer.prepareAsync();
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Skipped after the close action so a canceled notification is not
						// reposted.
						if (statusIntent) {
							views.setTextViewText(R.id.status_bar_track_name, getTitle(35));
							views.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
							notificationManager.notify(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
						}
						mPlayer.start();
						statusPlay = true;
					}
				});
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Playback has stopped; an advance below plays again from onPrepared.
						statusPlay = false;
						views.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
						notificationManager.notify(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
						// Auto-advance happens only when the stored onCompletePlayer setting is 2.
						// Otherwise playback stays stopped on the finished track.
						if(loadSavedPreferences("onCompletePlayer") == 2){
							// Advances only when a next track exists. With 5 entries, positions 0
							// to 3 move on and position 4 stops.
							if (mCurPosinPlaylist >= 0 && mCurPosinPlaylist <= (mPlaylist.size() - 2)) {
								mCurPosinPlaylist++;
								init();
								// stop then reset returns the player to its idle state, so the
								// same instance can take a new data source.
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
					}
				});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Only this branch releases and nulls the player, so only it leads to the error
				// toast in the finally block.
				mPlayer.release();
				mPlayer = null;
			} finally {
				// Runs when the constructor failed or the file could not be opened, which releases
				// and drops the player above.
				if (mPlayer == null) {
					Toast.makeText(getApplicationContext(), "Error",
							Toast.LENGTH_SHORT).show();
					System.out.println("Error mPlayer");
				}
			}
		} else {
			System.out.println("uri IS NULL");
		}
	}

	public long getCurrentPosition() {
		// Returns 0 when no player exists, so a progress display works before startMusic and after
		// cleanUp.
		return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return mPlayer != null ? mPlayer.getDuration() : 0;
	}

	public void seekTo(int progress) {
		if (mPlayer != null) {
			mPlayer.seekTo(progress);
		}
	}

	public int getCurPosinPlaylist() {
		return mCurPosinPlaylist;
	}

	public void prev() {
		if (mPlayer != null) {
			// Steps back only from position 1 or later. At the first track nothing changes.
			if (mCurPosinPlaylist >= 1 && mCurPosinPlaylist <= (mPlaylist.size() - 1)) {
				mCurPosinPlaylist--;
				init();
				if (statusIntent) {
					views.setTextViewText(R.id.status_bar_track_name, getTitle(35));
					notificationManager.notify(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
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
		}
	}

	public boolean checkPlayer() {
		return mPlayer != null;
	}

	public void playPause() {
		if (mPlayer != null) {
			// statusPlay is kept in step with the player here, in onPrepared, onCompletion and
			// onAudioFocusChange. Callers read it through getStatusPlay.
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
			// RemoteViews changes reach the screen only when the notification is posted again.
			notificationManager.notify(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
		}
	}

	public boolean getStatusPlay() {
		return statusPlay;
	}

	public void next() {
		if (mPlayer != null) {
			if (mCurPosinPlaylist >= 0 && mCurPosinPlaylist <= (mPlaylist.size() - 2)) {
				mCurPosinPlaylist++;
				init();
				if (statusIntent) {
					views.setTextViewText(R.id.status_bar_track_name, getTitle(35));
					notificationManager.notify(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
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
		}
	}

	public void cleanUp() {
		if (mPlayer != null) {
			try {
				// cleanUp nulls time, so a later cleanUp or onDestroy, after startMusic ran again,
				// has no timer to cancel.
				if (time != null) {
					time.cancel();
				}
				time = null;
				// stop then release frees the player. The finally block nulls mPlayer even if
				// either call throws, so checkPlayer reports false afterwards.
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
				if (time != null) {
					time.cancel();
				}
				time = null;
				mPlayer.stop();
				mPlayer.release();
			} finally {
				mPlayer = null;
			}
		}
		// notificationManager is only set in showNotification and mAudioManager in setParam; a
		// service destroyed before those has no notification to cancel and no focus to abandon.
		if (statusIntent && notificationManager != null) {
			// Skipped after the close action, which already stopped the service and canceled the
			// notification.
			stopSelf();
			notificationManager.cancel(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE);
		}
		if (mAudioManager != null) {
			mAudioManager.abandonAudioFocus(this);
		}
	}

	public void setmCurPosinPlaylist(int mCurPosinPlaylist) {
		this.mCurPosinPlaylist = mCurPosinPlaylist;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Any loss of focus, transient or not (values of 0 or below), pauses playback. A gain
		// resumes it only when that loss paused it, not after the user's own pause.
		if (focusChange <= 0) {
			if (mPlayer != null) {
				// The OR keeps the flag when a second loss arrives while playback is already
				// paused by focus, such as a transient loss followed by a permanent one, so the
				// later gain still resumes.
				isFocusPaused = isFocusPaused || statusPlay;
				mPlayer.pause();
				statusPlay = false;
			}
		} else {
			if (mPlayer != null && isFocusPaused) {
				mPlayer.start();
				statusPlay = true;
			}
			isFocusPaused = false;
		}
	}
}
