/*
 * Plays one local video at a time through a MediaPlayer drawn on a SurfaceView, with a
 * VideoControllerView for controls and a caption overlay parsed from a subtitle file beside the
 * video. onCreate reads the launch extras, finds the subtitle file and applies the saved caption
 * style. surfaceCreated builds the player, and onPrepared attaches a new controller, starts
 * caption parsing, decides whether to start, resume or ask, and starts a timer that stores the
 * playback position in SharedPreferences. Next, previous and playlist picks reuse the player for
 * mp4, 3gp, mkv and webm items and relaunch this activity for other types, passing the original
 * volume and brightness along. On leaving, the playlist can be handed to MusicService and taken
 * back when the surface returns.
 */
package com.evtalor.rsvideoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.AdapterView;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the controller's MediaPlayerControl, so the VideoControllerView drives playback, the
 * option dialogs and playlist moves through these callbacks.
 */
public class PlayerActivity2 extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, 
					VideoControllerView.MediaPlayerControl, MediaPlayer.OnCompletionListener {

	private SurfaceView sv;
	private MediaPlayer player;
	private VideoControllerView controller;
	private String title;
	/**
	 * path is the file path used to find the subtitle file and the video folder; uri is the data
	 * source for playVideo and the prefix of the saved-position key.
	 */
	private String path = null;
	private String uri = null;
	/**
	 * Layout params of the caption TextView, kept so bottomMargin can be changed in place by
	 * subSetting and the margin seek bar.
	 */
	private FrameLayout.LayoutParams rl2;
	/**
	 * Set by checkSubtitle. fileVid.lastModified() is part of the resume key, and the in-place
	 * playlist moves null both files until onPrepared runs checkSubtitle again.
	 */
	private File fileSub, fileVid;
	/**
	 * Built only in onUserLeaveHint; doUnbindService stops the service through it.
	 */
	private Intent serviceIntent;
	
	/**
	 * position is the playlist index from "currPos" (-1 when absent). curPosInPlayslist mirrors it
	 * for the service and for the playlist highlight. lastPosFromService is -1 until the service
	 * reports an index. The three first values are the system volume and brightness seen at the
	 * first launch and are carried through each relaunch so they can be restored. lastVol is
	 * carried across a relaunch and applied once by the position timer.
	 */
	private int position,
				curPosInPlayslist,
				lastPosFromService = -1,
				firstSound,
				firstBrightness,
				firstBrightMode,
				lastVol;
	private ImageButton mReplay;
	private ArrayList<VideoInfo> playlist;
	private VideoInfo playlistItem;
	
	/**
	 * screen is true for landscape and false for portrait. isNew makes onPrepared start at once.
	 * statusPrevNext marks playback reached by prev/next; statusPrevNextIntent marks a relaunch so
	 * onStop leaves volume and brightness alone.
	 */
	private boolean screen = true, 
					isNew = false,
					isPaused = false,
					statusPrevNext,
					statusPrevNextIntent = false;
	private DisplayMetrics dm = new DisplayMetrics();
	private Display display;

	/**
	 * finalPath is the subtitle file path that checkSubtitle builds; extSub is its extension and
	 * decides the parser; videoFolder is built once in onCreate.
	 */
	private String finalPath,
				   finalTitle, 
				   extSub = "srt",
				   videoFolder = "";

	/**
	 * Written by SubtitleProcessingTask on its background thread and read by the caption loop on
	 * the UI thread; null means no captions.
	 */
	public TimedTextObject timedText;
	private TextView subtitleText;
	/**
	 * subtitleVisibility holds VISIBLE or INVISIBLE as set by the subtitle checkbox;
	 * lastBrightness comes from a relaunch extra and is -1 when absent.
	 */
	private int subtitleVisibility = View.VISIBLE, 
				lastBrightness = -1;
	private Dialog mDialog;
	private CheckBox chkSub, chkShadow, chkBold, chkItalic, chkBGService;
	private RadioButton radKeepPlaying, radPause, radCompleteStop, radCompleteRepeat, radCompleteNext, audioEnable, audioDisable;
	private boolean isAudioMuted = false;
	private AudioManager am;
	private AdView adView;
	/**
	 * curBrightness and curSound are the controller's latest levels. onUserLeaveHint copies them
	 * to the lastCur pair, which onPrepared applies once, with 0 meaning nothing to apply. The
	 * FromService pair uses -1 for nothing.
	 */
	private int curBrightness = 0, curSound = 0,
				lastCurBrightness = 0, lastCurSound = 0,
				lastCurBrightnessFromService = -1,
				lastCurSoundFromService = -1;
	private PowerManager pm;
	/**
	 * Counts ticks of the position timer; the carried volume and brightness are applied on tick 2.
	 */
	private long tempCounterAfterPrevNext;
	
	private SubtitleProcessingTask subsFetchTask;
	private TextView tvSize, tvMargin;
	private ProgressBar mProgressSubSize, mProgressSubMargin;
	/**
	 * Hold the latest seek bar progress until the touch ends, when it is applied and saved.
	 */
	private int tempVal = 0, 
				tempVal2 = 0;
	
	/**
	 * backpressStatus is set before each onBackPressed so onStop skips its own restore. isScreenOn
	 * is refreshed in onStop.
	 */
	private boolean backpressStatus = false, isScreenOn = true, isNextByService = false, mDragging;
	/**
	 * Set when binding and left true by doUnbindService, so onPrepared can tell that playback came
	 * back from the service; onPrepared clears it.
	 */
	private boolean mIsBound = false;						// binded status
	private boolean bgServiceStatus = false;
	
	/**
	 * Playlist titles in playlist order, built in onCreate and shown by playlistPressed.
	 */
	private String[] arrDialogList;
	private ListView dialogList;
	/**
	 * Position-saving timer; cleanUp cancels it and onPrepared replaces it.
	 */
	private Timer t;

	private MusicService mServ;
	
	/**
	 * Once bound, hands the service the playlist and current index and starts its playback; mServ
	 * is what surfaceCreated asks for the index when playback returns.
	 */
	private ServiceConnection Scon =new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mServ = ((MusicService.ServiceBinder) binder).getService();
			mServ.setParam(playlist, curPosInPlayslist);					// Set curPos & playlist class at Service
			mServ.startMusic();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mServ = null;
		}
	};

	@SuppressWarnings({ "unchecked" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the ad margin and for the dialog widths, which use the display size at the time
		// of the call.
		display = getWindowManager().getDefaultDisplay();
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED );
		}
		setContentView(R.layout.activity_player);
		pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		Intent intent = getIntent();
		uri = intent.getStringExtra("uri");
		path = intent.getStringExtra("absPath");
		title = intent.getStringExtra("title");
		// The extras come from the launching screen or from a relaunch by next, prev or
		// selectFromPlaylist; "absPath" must be present, since path is split below.
		playlist = (ArrayList<VideoInfo>) intent.getSerializableExtra("arr");
		position = intent.getIntExtra("currPos", -1);
		statusPrevNext = intent.getBooleanExtra("prevNext", false);
		firstSound = intent.getIntExtra("firstSound", -1);
		firstBrightness = intent.getIntExtra("firstBrightness", -1);
		firstBrightMode = intent.getIntExtra("firstBrightMode", -1);
		lastVol = intent.getIntExtra("lastVol", -1);
		lastBrightness = intent.getIntExtra("lastBrightness", -1);
		isNextByService = intent.getBooleanExtra("isNextByService", false);
		bgServiceStatus = intent.getBooleanExtra("bgServiceStatus", false);
		// Without a playlist, arrDialogList and curPosInPlayslist stay unset, and the playlist
		// dialog and title code need them.
		if(playlist != null) {
			arrDialogList = new String[playlist.size()];
			this.curPosInPlayslist = position;
			for(int i = 0; i < playlist.size(); i++) {
				playlistItem = playlist.get(i);
				arrDialogList[i] = playlistItem.getTitle();
			}
		}
		setButton();
		// Sets screen from the saved orientation before the ad margin is worked out below.
		initRotateScreen();
		
		// parent folder of the video
		String[] parts = path.split("/");
	    // Joins every part but the last with "/". For "/sdcard/Movies/a.mp4" the parts are "",
	    // "sdcard", "Movies", "a.mp4", giving "" then "/sdcard" then "/sdcard/Movies".
	    for (int i=0; i<parts.length-1; i++){
	        if(i>0){
	            videoFolder += "/";
	        }
	        videoFolder += parts[i];
	    }
	    
		// Must run before the resume-key check below, which reads fileVid.
		checkSubtitle(videoFolder);
	    								
		adView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		sv = (SurfaceView) findViewById(R.id.svMain);
		sv.getHolder().addCallback(this);
		sv.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		subtitleText = (TextView)findViewById(R.id.offLine_subtitleText);
		
		// rl2 and dm must be filled before subSetting, which sets the caption margin from
		// dm.heightPixels.
		rl2 = (FrameLayout.LayoutParams)subtitleText.getLayoutParams();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// initSet writes defaults first, so subSetting never reads an unset 0 for size or margin.
		initSet();
		subSetting();
		
		FrameLayout.LayoutParams rl1 = (FrameLayout.LayoutParams)adView.getLayoutParams();
        // Integer division runs first, then the float scale. Height 1080 gives 1080 / 10 = 108,
        // times 5 = 540; with xdpi 320 the divisor is 2.0, so the top margin is 270. Portrait uses
        // 4 tenths.
        if(screen)
        	rl1.topMargin = Math.round(display.getHeight() / 10 * 5 / (dm.xdpi / 160.0f));
        else
        	rl1.topMargin = Math.round(display.getHeight() / 10 * 4 / (dm.xdpi / 160.0f));
        adView.setLayoutParams(rl1);
		// The banner stays hidden while playing; pause shows it and start hides it.
		adView.setVisibility(View.INVISIBLE);
		
		// A stored position of 0 means nothing saved, so playback starts without the resume
		// prompt; arriving by prev/next does the same.
		if ((loadSavedPreferences(uri + fileVid.lastModified())) == 0 || statusPrevNext)
			isNew = true;
		
		// Reads the system values only when no relaunch passed them, so a chain of relaunches
		// still restores what the first launch saw.
		if(firstBrightMode == -1 || firstBrightness == -1 ) {
			try {
				firstBrightMode = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
				firstBrightness = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if(firstSound == -1)
			firstSound = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * mIsBound is set as soon as the bind is requested, before onServiceConnected runs.
	 */
	void doBindService() {
	    bindService(serviceIntent, Scon, Context.BIND_AUTO_CREATE);
	    mIsBound = true;
	}

	/**
	 * Unbinds and stops the service but leaves mIsBound set; onPrepared reads and clears it
	 * afterwards.
	 */
	void doUnbindService() {
	    if(mIsBound) {
	        unbindService(Scon);
	        stopService(serviceIntent);
	    }
	}
	
	/**
	 * The overlay replay button restarts from 0 and hides both copies of the replay control.
	 */
	private void setButton() {
		mReplay = (ImageButton) findViewById(R.id.replay);
		mReplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(player != null) {
					player.seekTo(0);
					player.start();
					mReplay.setVisibility(View.INVISIBLE);
					if(controller != null)
						controller.mReplay.setVisibility(View.INVISIBLE);
				}
			}
		});
		mReplay.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Scans only the folder passed in; nothing is queued, so subdirectories are never searched.
	 * extSub takes the extension of the subtitle file with the video's own name, or keeps its
	 * value if there is none.
	 */
	private void checkSubtitle(String folderPath) {
		finalPath = "";
		LinkedList<File> queue = new LinkedList<File>();
		queue.add(new File(folderPath));
		while (!queue.isEmpty()) {
			File dir = queue.poll();
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (!file.isDirectory()) {
						if (file.getName().toLowerCase().endsWith(".srt") 
							|| file.getName().toLowerCase().endsWith(".ass")
							|| file.getName().toLowerCase().endsWith(".scc")
							|| file.getName().toLowerCase().endsWith(".stl")
							|| file.getName().toLowerCase().endsWith(".ttml")) {
							String[] subParts = file.getName().split("\\.");
							// Accepts a subtitle only if its full path is the video path with the
							// extension swapped. For "/v/a.mp4", "/v/a.srt" matches and "/v/b.srt"
							// does not. If several extensions match, the one listed last wins.
							if (file.getPath().equals(path.substring(0, path.lastIndexOf('.') + 1) + subParts[subParts.length - 1]))
								extSub = subParts[subParts.length - 1];
						}
					}
				}
			}
		}

		// Cuts the title's last dot part from the end of path. With title "a.mp4" and path
		// "/v/a.mp4", 3 characters go, leaving "/v/a." plus extSub. Callers check
		// fileSub.exists(), since the name is built even when nothing matched.
		String[] titleParts = title.split("\\.");
		finalPath = path.substring(0, path.length() - titleParts[titleParts.length-1].length());
		finalPath += extSub;

		fileSub = new File(finalPath);
		fileVid = new File(path);
	}

	/**
	 * Shortens the title to about titleLength-4 characters and adds dots. For example, with
	 * titleLength=15, characters 0..10 are kept and dots are added at 13 and 14. The dots only
	 * appear if the title is long enough.
	 */
	private void setTitleController(int titleLength) {
		finalTitle = "";
		
		// Reads the title of playlist.get(position), so playlist must be set and position in
		// range.
		String[] titleParts = playlist.get(position).getTitle().split("\\.");
		String tempTitle = "";
		// Joins all parts but the extension without their dots: "my.clip.mp4" becomes "myclip".
		for (int i = 0; i < titleParts.length-1; i++)
			tempTitle += titleParts[i];
		
		for (int i = 0; i < tempTitle.length(); i++) {
			if (i < titleLength-4)
				finalTitle += tempTitle.charAt(i);
			if (i > titleLength-3 && i < titleLength)
				finalTitle += ".";
		}
		// During in-place playlist moves the controller is null, so only finalTitle changes until
		// onPrepared sets it.
		if(controller != null)
			controller.setTitleVideo(finalTitle);
	}
	
	private void initSet() {
		// Stored 0 means unset, so on/off settings use 1 for off and 2 for on. The defaults are
		// shadow on, bold off, italic off, size 14 pt and margin 8 percent.
		if (loadSavedPreferences("ShadowSub") == 0)
			savePreferences("ShadowSub", 2);
		if (loadSavedPreferences("BoldSub") == 0) 
			savePreferences("BoldSub", 1);
		if (loadSavedPreferences("ItalicSub") == 0)
			savePreferences("ItalicSub", 1);
		if (loadSavedPreferences("SubSize") == 0)
			savePreferences("SubSize", 14);
		if (loadSavedPreferences("SubMargin") == 0)
			savePreferences("SubMargin", 8);
	}
	
	private void subSetting() {
		// Shadow 1 sets radius 0 and 2 sets radius 1, both offset 3, 3.
		if (loadSavedPreferences("ShadowSub") == 1) 
			subtitleText.setShadowLayer(0, 3, 3, Color.BLACK);
		else if (loadSavedPreferences("ShadowSub") == 2) 
			subtitleText.setShadowLayer(1, 3, 3, Color.BLACK);

		// Each setTypeface call sets the whole style, so the italic step below decides the style
		// left at start-up.
		if (loadSavedPreferences("BoldSub") == 1)			// set Bold
			subtitleText.setTypeface(null, Typeface.NORMAL);
		else if (loadSavedPreferences("BoldSub") == 2) 
			subtitleText.setTypeface(null, Typeface.BOLD);
		
		if (loadSavedPreferences("ItalicSub") == 1)			// set Italic
			subtitleText.setTypeface(null, Typeface.NORMAL);
		else if (loadSavedPreferences("ItalicSub") == 2) 
			subtitleText.setTypeface(null, Typeface.ITALIC);

		subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PT, loadSavedPreferences("SubSize"));		// subtitle
		
		// The margin is a percent of screen height: 8 on a 1920 px height gives 0.08 * 1920 = 153
		// px.
		float tempSubMargin = loadSavedPreferences("SubMargin") / 100f;
		rl2.bottomMargin = (int) (dm.heightPixels * tempSubMargin);
		subtitleText.setLayoutParams(rl2);
	}

	/**
	 * Resume prompt for a file with a saved position; it can't be cancelled by touch.
	 */
	public void showDialog() {
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.resume, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		TextView titleView = (TextView) promptsView.findViewById(R.id.judul);
		titleView.setText(title);
		alertDialogBuilder.setView(promptsView);
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("RESUME",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						start();
						// Starts before seeking, and seeks to the value the position timer stored
						// under uri plus lastModified.
						seekTo(loadSavedPreferences(uri + fileVid.lastModified()));
					}
				})
			.setNegativeButton("START OVER",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						start();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
	        public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
	            // Back closes the player through onBackPressed with backpressStatus set; returning
	            // true consumes every key while the prompt is up.
	            if (keyCode == KeyEvent.KEYCODE_BACK) {
	                backpressStatus = true;
	                onBackPressed();
	            }
	            return true;
	        }
		});
		alertDialog.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(controller != null)
			controller.onTouchEvent(event);
		return false;
	}

	private int loadSavedPreferences(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The one default for every key, so keys that must tell "unset" from a real value can't
        // store 0.
        return sharedPreferences.getInt(key, 0);									// all initial 0
    }
	
	private void savePreferences(String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // commit writes synchronously; it is also called from the position timer's thread.
        editor.commit();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(controller != null) {
				// While the controller is locked, back is swallowed here and super is not called.
				if(controller.lockStatus)
		            return false;
				else {
					backpressStatus = true;
					onBackPressed();
				}
			}
			else {
				backpressStatus = true;
				onBackPressed();
			}
		}
		// The controller is told first, then super below lets the system change the stream volume.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) && controller != null) {
			controller.volumeUpDown();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onUserLeaveHint() {
	    super.onUserLeaveHint();
	    lastCurBrightness = curBrightness;
	    lastCurSound = curSound;
	    if(player != null) {
	    	lastPosition = player.getCurrentPosition();
	    	cleanUp();
	    	if(bgServiceStatus) {
	    		serviceIntent = new Intent();
	    	    serviceIntent.setClass(this, MusicService.class);
	    	    serviceIntent.setAction(Constants.ACTION.STARTFOREGROUND_ACTION);
	    		// Binding comes before startService; Scon then passes the playlist and index and
	    		// starts the music.
	    		doBindService();
	    	    startService(serviceIntent);
	    	} else {
		    	am.setStreamVolume(AudioManager.STREAM_MUSIC, firstSound, 0);
	    	}
	    	Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, firstBrightness);
	    	Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, firstBrightMode);
	    }
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Uses isScreenOn on older APIs and isInteractive from KitKat Watch on. With & both sides
		// are evaluated, which for two booleans gives the same result as &&.
		if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) & (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH))						// Compatible with 2.1
			isScreenOn = pm.isScreenOn(); 
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
			isScreenOn = pm.isInteractive();
		
		// Only when leaving with the screen on, not by back and not by a relaunch: playback pauses
		// and isPaused makes onPrepared resume from the saved position later.
		if (!backpressStatus && (isScreenOn) && !statusPrevNextIntent) {
			if (player != null && player.isPlaying()) {
				player.pause();
				isPaused = true;
			}
			if(!bgServiceStatus)
				am.setStreamVolume(AudioManager.STREAM_MUSIC, firstSound, 0);
	    	Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, firstBrightness);
	    	Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, firstBrightMode);
		}
		// ScreenOffPlay 1 pauses on every stop, including when the screen turns off.
		if ((loadSavedPreferences("ScreenOffPlay")) == 1) {
			if (player != null && player.isPlaying()) {
				player.pause();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// super finishes the activity; the restore and cleanUp then run during that finish.
		super.onBackPressed();
		am.setStreamVolume(AudioManager.STREAM_MUSIC, firstSound, 0);
    	Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, firstBrightness);
    	Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, firstBrightMode);
		cleanUp();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(mIsBound) {
			lastPosFromService = mServ.getCurPosinPlaylist();
			mServ.cleanUp();
			doUnbindService();
			try {
	    		lastCurBrightnessFromService = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
	    		lastCurSoundFromService = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
		}
		
		// Manual brightness mode, so brightness values written later take effect.
		Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		subtitleText.setText("");
		playVideo();
	}

	private void playVideo() {
		try {
			// A player from before the surface was last destroyed is released before it is replaced.
			if(player != null)
				player.release();
			player = new MediaPlayer();
			// A new MediaPlayer is not playing, so this reset is skipped.
			if(player.isPlaying())
				player.reset();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Uses the content or file uri, while next, prev and selectFromPlaylist use the file
			// path.
			player.setDataSource(getApplicationContext(), Uri.parse(uri));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// player is assigned before any call that can fail, so this only runs if the
			// constructor itself fails. Errors from setDataSource are logged, and prepareAsync
			// then fails inside its own catch, which shows the error.
			if(player == null) {
				Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		
		player.setDisplay(sv.getHolder());
		player.setOnPreparedListener(this);
		try {
			player.prepareAsync();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
		}
		// The completion and size listeners are set after prepareAsync; a size change refits the
		// surface.
		player.setOnCompletionListener(this);
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            	fitToScreen();
            }
        });
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2,int arg3) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(player != null)
			player.setDisplay(null);
	}
	
	/**
	 * Tears down in order: the controller reference (not hidden), the parse task, the caption
	 * loop, the timer, then the player. Each step checks for null, so repeat calls do nothing more
	 * to the player.
	 */
	private void cleanUp() {
		if(controller != null) {
			controller = null;
		}
		if(subsFetchTask != null) {
			subsFetchTask.cancel(true);
		}
		subtitleDisplayHandler.removeCallbacks(subtitleProcessesor);
		if(t != null) {
			t.cancel();
			t = null;
		}

		if(player != null) {
			if (player.isPlaying()) {
				// Stop only when playing, then reset and release; player is null afterwards, and
				// callers such as the timer and getDuration check for that.
				player.stop();
			}
			player.reset();
			player.release();
			player = null;
		}
	}
	
	/**
	 * Every 100 ms, shows the first caption that covers the current position. Captions that have
	 * already ended hide the text until a match is found. This keeps rescheduling itself even
	 * while paused, until cleanUp or onIntent removes it.
	 */
	private Runnable subtitleProcessesor = new Runnable() {
		public void run() {
			if (player != null && player.isPlaying()) {
				int currentPos = player.getCurrentPosition();
				// Walks the captions in map order. At 5000 ms with captions 1000–2000 and
				// 4000–6000, the first has ended so the text hides, then the second covers 5000
				// and is shown, ending the walk.
				Collection<Caption> subtitles = timedText.captions.values();
				for (Caption caption : subtitles) {
					if (currentPos >= caption.start.mseconds && currentPos <= caption.end.mseconds) {
						onTimedText(caption);
						break;
					} else if (currentPos > caption.end.mseconds) {
						onTimedText(null);
					}
				}	
			}
			// The delay is what makes this a 100 ms loop; removeCallbacks is needed before posting
			// again so two loops don't run.
			subtitleDisplayHandler.postDelayed(this, 100);
		}
	};
	
	private Handler subtitleDisplayHandler = new Handler();
	
	public void onTimedText(Caption text) {
		if (text == null) {
			// INVISIBLE keeps the view's space, so the layout does not shift between captions.
			subtitleText.setVisibility(View.INVISIBLE);
			return;
		}
		// Caption content is read as HTML, so tags in it style the text.
		subtitleText.setText(Html.fromHtml(text.content));
    	// subtitleVisibility is VISIBLE or INVISIBLE, so the subtitle checkbox controls whether
    	// captions show.
    	subtitleText.setVisibility(subtitleVisibility);
	}
	
	@Override
	public void start() {
		player.start();
		// isPaused is true after the first start or pause; onPrepared reads true as "resume from
		// the saved position".
		isPaused = true;
		adView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void pause() {
		// The ad banner is shown only while paused.
		adView.setVisibility(View.VISIBLE);
		isPaused = true;
		player.pause();
	}

	@Override
	public int getDuration() {
		// Returns 0 without a player, so the controller can poll before prepare and after cleanUp.
		if(player != null)
			return player.getDuration();
		else
			return 0;
	}

	@Override
	public int getCurrentPosition() {
		if(player != null)
			return player.getCurrentPosition();
		else
			return 0;
	}

	@Override
	public void seekTo(int i) {
		// Seeking leaves the end-of-video state, so both replay controls hide.
		if(mReplay.getVisibility() == View.VISIBLE)
			mReplay.setVisibility(View.INVISIBLE);
		if(controller != null)
		if(controller.mReplay.getVisibility() == View.VISIBLE)
			controller.mReplay.setVisibility(View.INVISIBLE);
		player.seekTo(i);
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// Local files are not buffered, so 0 is reported.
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

	@Override
	public void backPressed() {
		backpressStatus = true;
		onBackPressed();
	}
	
	@Override
	public void rotateScreen() {
		if (screen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			fitToScreen();
			screen = false;
			FrameLayout.LayoutParams rl1 = (FrameLayout.LayoutParams)adView.getLayoutParams();
			rl1.topMargin = Math.round(display.getHeight() / 10 * 4 / (dm.xdpi / 160.0f));
			adView.setLayoutParams(rl1);
			setTitleController(15);
			if(controller != null)
				controller.showAndHideControl2(screen);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			fitToScreen();
			screen = true;
			FrameLayout.LayoutParams rl1 = (FrameLayout.LayoutParams)adView.getLayoutParams();
			rl1.topMargin = Math.round(display.getHeight() / 10 * 5 / (dm.xdpi / 160.0f));
			adView.setLayoutParams(rl1);
			setTitleController(40);
			if(controller != null)
				controller.showAndHideControl2(screen);
		}
	}
	
	public void initRotateScreen() {
		// 0 (the default) is sensor landscape and 1 is portrait; any other value keeps screen true
		// and requests no orientation.
		if ((loadSavedPreferences("ScreenOrientation")) == 0) {				// Landscape Screen
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			screen = true;
		} else if ((loadSavedPreferences("ScreenOrientation")) == 1) {		// Potrait Screen
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			screen = false;
		}
	}

	/**
	 * Fits the video to screen width keeping its aspect, or to screen height if that is too tall.
	 * A 1280x720 video on a 1080x1920 screen gives 720/1280*1080 = 607, so 1080x607. A 720x1280
	 * video on 1920x1080 gives 3413 > 1080, so 607x1080.
	 */
	private void fitToScreen() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams lp = sv.getLayoutParams();

		int displayWidth = screenWidth;
		int displayHeight;
		displayHeight = (int) ((float) player.getVideoHeight() / (float) player.getVideoWidth() * screenWidth);

		// Check to see if the view is too tall
		if (displayHeight > screenHeight) {
			displayHeight = screenHeight;
			displayWidth = (int) ((float) player.getVideoWidth() / (float) player.getVideoHeight() * screenHeight);
		}
		lp.width = displayWidth;
		lp.height = displayHeight;
		sv.setLayoutParams(lp);
	}
	
	/**
	 * Only records the level; onUserLeaveHint copies it for onPrepared to apply.
	 */
	@Override
	public void setBrightness(int set) {
		curBrightness = set;
	}
	
	@Override
	public void setSound(int set) {
		curSound = set;
		System.out.println("lastSetSoundProgress : " + curSound);
	}
	
	int lastPosition = 0;
	@Override
	public void onPrepared(MediaPlayer mp) {
		controller = new VideoControllerView(this, this);
		if(controller != null) {
			controller.setMediaPlayer(this);
	        controller.setAnchorView((FrameLayout) findViewById(R.id.videoSurfaceContainers));
	        if (screen)
				setTitleController(40);
			else
				setTitleController(15);
	        controller.showAndHideControl2(screen);
		}
        
		// Looked up again so fileSub and fileVid are set after next/prev cleared them. It still
		// uses videoFolder, the folder from onCreate.
		checkSubtitle(videoFolder);
		// The duration is stored once per path under "duration$" plus the path.
		if (loadSavedPreferences("duration$" + path) == 0)
			savePreferences("duration$" + path, player.getDuration());
		
		// Levels kept by onUserLeaveHint are applied once and zeroed; a level of 0 can't be told
		// from nothing and is not applied.
		if (lastCurBrightness != 0) {
			Settings.System.putInt(this.getContentResolver(), 
					Settings.System.SCREEN_BRIGHTNESS, lastCurBrightness);
			if(controller != null)
				controller.setProgressBrightnessOnPrepared(lastCurBrightness);
			lastCurBrightness = 0;
		}
		if (lastCurSound != 0) {
			am.setStreamVolume(AudioManager.STREAM_MUSIC, lastCurSound, 0);
			if(controller != null)
				controller.setProgressSoundOnPrepared(lastCurSound);
			lastCurSound = 0;
		}
		// Levels read when playback returned from the service; -1 means none.
		if(lastCurBrightnessFromService != -1) {
			Settings.System.putInt(this.getContentResolver(), 
					Settings.System.SCREEN_BRIGHTNESS, lastCurBrightnessFromService);
			if(controller != null)
				controller.setProgressBrightnessOnPrepared(lastCurBrightnessFromService);
			lastCurBrightnessFromService = -1;
		}
		if(lastCurSoundFromService != -1) {
			am.setStreamVolume(AudioManager.STREAM_MUSIC, lastCurSoundFromService, 0);
			if(controller != null)
				controller.setProgressSoundOnPrepared(lastCurSoundFromService);
			lastCurSoundFromService = -1;
		}
		if(mReplay.getVisibility() == View.VISIBLE)
			mReplay.setVisibility(View.INVISIBLE);
		if(controller != null)
			if(controller.mReplay.getVisibility() == View.VISIBLE)
				controller.mReplay.setVisibility(View.INVISIBLE);
		if(controller != null) {
			if (fileSub.exists()) {
		        controller.isSub(true);
			} else {
		        controller.isSub(false);
			}
		}
        
		// Parsing runs only when the subtitle file exists; it posts the caption loop when done.
		if (fileSub.exists()) {
			subsFetchTask = new SubtitleProcessingTask();
			subsFetchTask.setTempPath(finalPath);
			subsFetchTask.execute();
		}
		
		// New files and prev/next moves start at once from the beginning, and the flags are
		// cleared for the next prepare.
		if (isNew || statusPrevNext) {
			start();
			isNew = false;
			statusPrevNext = false;
		} else {
			// After a stop or a service handover: start, seek to the saved spot and show the
			// controls, then pause again unless the service asked for this item.
			if(isPaused || isNextByService) {
				start();
				seekTo(loadSavedPreferences(uri + fileVid.lastModified()));
				if(controller != null)
					controller.show();
				if(!mIsBound && !isNextByService)			// controll player from service here
					pause();
				isNextByService = false;
			} else {
				// A saved position with no flag set: VideoPlayResume 0 asks, any other value
				// starts from the beginning without seeking. With nothing saved the player stays
				// prepared but not started.
				if ((loadSavedPreferences(uri + fileVid.lastModified())) != 0) {
					if ((loadSavedPreferences("VideoPlayResume")) == 0)
						showDialog();
					else {
						start();
						isNew = false;
						statusPrevNext = false;
					}
				}
			}
		}
		
		// Back from the service: if the service moved to another item, switch to it with
		// isNextByService so that item resumes.
		if(mIsBound) {											// if Binded to MusicService
			mIsBound = false;
			if(position != lastPosFromService && lastPosFromService != -1) {				// check if PlayerActivity need to be changed
				position = lastPosFromService;
				isNextByService = true;
				selectFromPlaylist(position);
			}
		} else {
			tempCounterAfterPrevNext = 0;
			// This timer saves the playback position every 100 ms after a 1000 ms delay, keyed by
			// uri plus the file's lastModified, so the same file picks up where it stopped. A
			// position of 0 is never saved, because 0 reads as "no saved position". The timer of
			// the item played before is cancelled first.
			if(t != null)
				t.cancel();
			t = new Timer();															// saveCurrentPos
			t.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					try {
						if(player != null) {
							if(player.isPlaying()) {
								if(player.getCurrentPosition() > 0)
									savePreferences(uri + fileVid.lastModified(), player.getCurrentPosition());
							}
						}
					} catch(Exception e) {}
					
					// On the third tick, about 1200 ms after scheduling, the volume and brightness
					// carried by a relaunch are applied once and cleared to -1. This runs on the
					// Timer's own thread.
					if (tempCounterAfterPrevNext == 2 && lastVol != -1 && lastBrightness != -1) {
						am.setStreamVolume(AudioManager.STREAM_MUSIC, lastVol, 0);
						Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, lastBrightness);
						System.out.println("lastVol : " + lastVol);
						
						if(controller != null) {
							controller.setProgressBrightnessOnPrepared(lastBrightness);
							controller.setProgressSoundOnPrepared(lastVol);
							System.out.println("tempCounterAfterPrevNext == 2");
						}
						lastVol = -1;
						lastBrightness = -1;
					}
					tempCounterAfterPrevNext++;
				}
			}, 1000, 100);
		}
	}

	@Override
	public void setNotifBar(boolean tempBool) {
		if (tempBool)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else if(controller != null) {
			if (!controller.lockStatus)
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public void subPressed() {
		mDialog = new Dialog(PlayerActivity2.this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);					// --> Make Dialog have no title
		mDialog.setContentView(R.layout.pops_subs);
	    Window window = mDialog.getWindow();
	    if (!screen)
	    	window.setLayout((int) (display.getWidth() / 10 * 6.3), ViewGroup.LayoutParams.WRAP_CONTENT);
	    else
	    	window.setLayout((int) (display.getHeight() / 10 * 6.3), ViewGroup.LayoutParams.WRAP_CONTENT);

	    WindowManager.LayoutParams param = window.getAttributes();
	    param.gravity = Gravity.RIGHT;
	    window.setAttributes(param);
	    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    
		TextView subName = (TextView)mDialog.findViewById(R.id.textSubs);
		
		chkSub = (CheckBox)mDialog.findViewById(R.id.checkSubs);
		chkShadow = (CheckBox)mDialog.findViewById(R.id.checkShadow);
		chkBold = (CheckBox)mDialog.findViewById(R.id.checkBold);
		chkItalic = (CheckBox)mDialog.findViewById(R.id.checkItalic);

		tvSize = (TextView)mDialog.findViewById(R.id.tvSize);
		tvMargin = (TextView)mDialog.findViewById(R.id.tvMargin);
		tvSize.setText(String.valueOf(loadSavedPreferences("SubSize")));
		tvMargin.setText(String.valueOf(loadSavedPreferences("SubMargin")));
		
		// Size is applied and saved only when the touch ends, clamped to 1 at the bottom, with 24
		// as the top.
		mProgressSubSize = (ProgressBar)mDialog.findViewById(R.id.seekSize);
		if (mProgressSubSize != null) {
            if (mProgressSubSize instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgressSubSize;
                seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                    	tvSize.setText(String.valueOf(progress));
                    	tempVal = progress;
                    }
                    public void onStartTrackingTouch(SeekBar arg0) { } 
                    public void onStopTrackingTouch(SeekBar arg0) {
                    	if (tempVal < 1) {
                    		subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 1);
    	                	savePreferences("SubSize", 1);	// set subsize
                    	} else {
    	                	subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PT, tempVal);
    	                	savePreferences("SubSize", tempVal);	// save subsize
                    	}
                    }
                });
            }
            mProgressSubSize.setMax(24);					// Max size = 24
            mProgressSubSize.setProgress(loadSavedPreferences("SubSize"));
        }
		
		// Margin works the same way, from 1 to 15 percent of screen height; 0 is applied as 1
		// percent and saved as 1.
		mProgressSubMargin = (ProgressBar)mDialog.findViewById(R.id.seekMargin);
		if (mProgressSubMargin != null) {
            if (mProgressSubMargin instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgressSubMargin;
                seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                    	tvMargin.setText(String.valueOf(progress));
                    	tempVal2 = progress;
                    }
                    public void onStartTrackingTouch(SeekBar arg0) { } 
                    public void onStopTrackingTouch(SeekBar arg0) {
                    	if (tempVal2 < 1) {
                    		float tempSubMargin = 0.01f;
                    		rl2.bottomMargin = (int)(dm.heightPixels * tempSubMargin);
    	                	subtitleText.setLayoutParams(rl2);
    	                	savePreferences("SubMargin", 1);	// set submargin
                    	} else {
    	                	float tempSubMargin = tempVal2 / 100f;
    	                	rl2.bottomMargin = (int)(dm.heightPixels * tempSubMargin);
    	                	subtitleText.setLayoutParams(rl2);
    	                	savePreferences("SubMargin", tempVal2);	// save submargin
                    	}
                    }
                });
            }
            mProgressSubMargin.setMax(15);					// Max margin = 15
            mProgressSubMargin.setProgress(loadSavedPreferences("SubMargin"));
        }
		
		// The name comes from playlist.get(position), not the title field, plus the current
		// extSub.
		if (fileSub.exists()) {
			String tempSubtitle = "";
			String[] titleParts = playlist.get(position).getTitle().split("\\.");
			String tempTitle = "";
			for (int i = 0; i < titleParts.length-1; i++)
				tempTitle += titleParts[i];
			
			// Shows up to 16 characters of the title followed by two dots, plus the subtitle
			// extension.
			for(int i = 0; i < tempTitle.length(); i++) {
				if(i <= 15) {
					tempSubtitle += tempTitle.charAt(i);
				} else if (i > 15 && i < 18) {
					tempSubtitle += "."; 
				}
			}
			
			subName.setText(tempSubtitle + "." + extSub);
		}
		
		// The checkbox follows subtitleVisibility, which is kept only for this activity instance
		// and takes effect at the next caption shown.
		if (subtitleVisibility == View.INVISIBLE) {
			chkSub.setChecked(false);
		} else {
			chkSub.setChecked(true);
		}
		chkSub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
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
		// Stores 2 for on and 1 for off and changes the shadow right away.
		chkShadow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (chkShadow.isChecked()) {
					savePreferences("ShadowSub", 2);
					subtitleText.setShadowLayer(1, 3, 3, Color.BLACK);
				} else {
					savePreferences("ShadowSub", 1);
					subtitleText.setShadowLayer(0, 3, 3, Color.BLACK);
				}
			}
		});
		
		if (loadSavedPreferences("BoldSub") == 1) {
			chkBold.setChecked(false);
		} else if (loadSavedPreferences("BoldSub") == 2) {
			chkBold.setChecked(true);
		}
		// Bold and italic read each other's stored flag so that both on gives BOLD_ITALIC.
		chkBold.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (chkBold.isChecked()) {
					savePreferences("BoldSub", 2);
					if (loadSavedPreferences("ItalicSub") == 2)
						subtitleText.setTypeface(null, Typeface.BOLD_ITALIC);
					else
						subtitleText.setTypeface(null, Typeface.BOLD);
				} else {
					savePreferences("BoldSub", 1);
					if (loadSavedPreferences("ItalicSub") == 2)
						subtitleText.setTypeface(null, Typeface.ITALIC);
					else
						subtitleText.setTypeface(null, Typeface.NORMAL);
				}
			}
		});
		
		if (loadSavedPreferences("ItalicSub") == 1) {
			chkItalic.setChecked(false);
		} else if (loadSavedPreferences("ItalicSub") == 2) {
			chkItalic.setChecked(true);
		}
		chkItalic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (chkItalic.isChecked()) {
					savePreferences("ItalicSub", 2);
					if (loadSavedPreferences("BoldSub") == 2)
						subtitleText.setTypeface(null, Typeface.BOLD_ITALIC);
					else
						subtitleText.setTypeface(null, Typeface.ITALIC);
				} else {
					savePreferences("ItalicSub", 1);
					if (loadSavedPreferences("BoldSub") == 2)
						subtitleText.setTypeface(null, Typeface.BOLD);
					else
						subtitleText.setTypeface(null, Typeface.NORMAL);
				}
			}
		});	
		mDialog.show();
		// Controls stay up with the value 3600000 while the panel is open; dismissing calls show()
		// with no argument.
		if(controller != null)
			controller.show(3600000);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if(controller != null)
					controller.show();
			}
		});
	}

	@Override
	public void soundPressed() {
		mDialog = new Dialog(PlayerActivity2.this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.pops_subs2);
	    Window window = mDialog.getWindow();
	    if (!screen)
	    	window.setLayout((int) (display.getWidth() / 10 * 5.1), ViewGroup.LayoutParams.WRAP_CONTENT);
	    else
	    	window.setLayout((int) (display.getHeight() / 10 * 5.1), ViewGroup.LayoutParams.WRAP_CONTENT);

	    WindowManager.LayoutParams param = window.getAttributes();
	    param.gravity = Gravity.RIGHT;
	    window.setAttributes(param);
	    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    
	    audioEnable = (RadioButton)mDialog.findViewById(R.id.radioEnableAudio);
	    audioDisable = (RadioButton)mDialog.findViewById(R.id.radioDisableAudio);
		if (isAudioMuted) {
			audioDisable.setChecked(true);
			audioEnable.setChecked(false);
		} else if (!isAudioMuted) {
			audioDisable.setChecked(false);
			audioEnable.setChecked(true);
		}
	
		audioEnable.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				audioDisable.setChecked(false);
				audioEnable.setChecked(true);
				isAudioMuted = false;
				player.setVolume(1, 1);
			}
		});
		audioDisable.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				audioDisable.setChecked(true);
				audioEnable.setChecked(false);
				isAudioMuted = true;
				player.setVolume(0, 0);
			}
		});
		mDialog.show();
		if(controller != null)
			controller.show(3600000);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if(controller != null)
					controller.show();
			}
		});
	}							

	@Override
	public void playerPressed() {
		mDialog = new Dialog(PlayerActivity2.this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);					// --> Make Dialog have no title
		mDialog.setContentView(R.layout.pops_subs3);
	    Window window = mDialog.getWindow();
	    if (!screen)
	    	window.setLayout((int) (display.getWidth() / 10 * 6.7), ViewGroup.LayoutParams.WRAP_CONTENT);
	    else
	    	window.setLayout((int) (display.getHeight() / 10 * 6.7), ViewGroup.LayoutParams.WRAP_CONTENT);

	    WindowManager.LayoutParams param = window.getAttributes();
	    param.gravity = Gravity.RIGHT;
	    window.setAttributes(param);
	    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    
	    radKeepPlaying = (RadioButton)mDialog.findViewById(R.id.radioPlayScreenOff);
	    radPause = (RadioButton)mDialog.findViewById(R.id.radioPauseScreenOff);
	    radCompleteStop = (RadioButton)mDialog.findViewById(R.id.radioStopOncomplete);
	    radCompleteRepeat = (RadioButton)mDialog.findViewById(R.id.radioRepeatOncomplete);
	    radCompleteNext = (RadioButton)mDialog.findViewById(R.id.radioNextOncomplete);
	    chkBGService = (CheckBox)mDialog.findViewById(R.id.checkBGService);
	    // The box is shown and checked from bgServiceStatus, and onUserLeaveHint reads that flag.
	    chkBGService.setVisibility(View.VISIBLE);
	    chkBGService.setChecked(bgServiceStatus);
	    chkBGService.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				bgServiceStatus = chkBGService.isChecked();
				if(controller != null)
					controller.isBGService(bgServiceStatus);
			}
		});
	    
	    if ((loadSavedPreferences("ScreenOffPlay")) == 0) {
			radKeepPlaying.setChecked(true);
			radPause.setChecked(false);
		} else if ((loadSavedPreferences("ScreenOffPlay")) == 1) {
			radKeepPlaying.setChecked(false);
			radPause.setChecked(true);
		}
	    if ((loadSavedPreferences("onCompletePlayer")) == 0) {
			radCompleteStop.setChecked(true);
			radCompleteRepeat.setChecked(false);
			radCompleteNext.setChecked(false);
		} else if ((loadSavedPreferences("onCompletePlayer")) == 1) {
			radCompleteStop.setChecked(false);
			radCompleteRepeat.setChecked(true);
			radCompleteNext.setChecked(false);
		} else if ((loadSavedPreferences("onCompletePlayer")) == 2) {
			radCompleteStop.setChecked(false);
			radCompleteRepeat.setChecked(false);
			radCompleteNext.setChecked(true);
		}
	    
	    radKeepPlaying.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				savePreferences("ScreenOffPlay", 0);
				radKeepPlaying.setChecked(true);
				radPause.setChecked(false);
			}
		});
	    
	    radPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				savePreferences("ScreenOffPlay", 1);
				radKeepPlaying.setChecked(false);
				radPause.setChecked(true);
			}
		});
	    
	    radCompleteStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				savePreferences("onCompletePlayer", 0);
				radCompleteStop.setChecked(true);
				radCompleteRepeat.setChecked(false);
				radCompleteNext.setChecked(false);
			}
		});
	    
	    radCompleteRepeat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				savePreferences("onCompletePlayer", 1);
				radCompleteStop.setChecked(false);
				radCompleteRepeat.setChecked(true);
				radCompleteNext.setChecked(false);
			}
		});
	    
	    radCompleteNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				savePreferences("onCompletePlayer", 2);
				radCompleteStop.setChecked(false);
				radCompleteRepeat.setChecked(false);
				radCompleteNext.setChecked(true);
			}
		});
	    
		mDialog.show();
		if(controller != null)
			controller.show(3600000);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if(controller != null)
					controller.show();
			}
		});
	}
	
	@Override 
	public void onWindowFocusChanged(boolean hasFocus) {
		if(controller != null) {
			if(!hasFocus)
				controller.show(3600000);
			else
				controller.show();
		}
	}
	
	@Override
	public void next() {
		// Only moves when a later item exists: with 5 items, positions 0 to 3 advance and 4 stays.
		if (position >= 0 && position <= playlist.size() - 2) {
			position++;
			curPosInPlayslist = position;
			playlistItem = playlist.get(position);
			// These types reuse the current player in place; others need a relaunch below.
			if (playlistItem.getExt().toLowerCase().equals("mp4")
				|| playlistItem.getExt().toLowerCase().equals("3gp")
				|| playlistItem.getExt().toLowerCase().equals("mkv")
				|| playlistItem.getExt().toLowerCase().equals("webm")) {

				if(mReplay.getVisibility() == View.VISIBLE)
					mReplay.setVisibility(View.INVISIBLE);
				if(controller != null)
				if(controller.mReplay.getVisibility() == View.VISIBLE)
					controller.mReplay.setVisibility(View.INVISIBLE);
				// onIntent drops the controller and caption state before the new source; the title
				// update then only sets finalTitle, since the controller is null.
				onIntent();
				mReplay.setVisibility(View.INVISIBLE);
				uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + playlist.get(position).getId();
				path = playlist.get(position).getPath();
				title = playlist.get(position).getTitle();
				// statusPrevNext makes onPrepared start the new item at once from the beginning.
				statusPrevNext = true;
				player.stop();
				player.reset();
				subtitleText.setText("");
		        if (screen)
					setTitleController(40);
				else
					setTitleController(15);
				// Both files stay null until onPrepared reruns checkSubtitle.
				fileSub = null;
				fileVid = null;
				System.out.println("posAction : " + position + ", title : " + playlist.get(position).getTitle());
				try {
		            // stop then reset bring the player back to idle so a new data source can be
		            // set.
		            player.setDataSource(path);
		            player.prepareAsync();
		        } catch (IllegalArgumentException e) {
		            e.printStackTrace();
		        } catch (SecurityException e) {
		            e.printStackTrace();
		        } catch (IllegalStateException e) {
		            e.printStackTrace();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }			
			} else {
				// The finally block launches the next activity even if reading the levels throws.
				// statusPrevNextIntent keeps onStop from restoring, and the current levels travel
				// as lastVol and lastBrightness.
				try {
					cleanUp();
					statusPrevNextIntent = true;
					try {
						lastBrightness = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
					} catch (Settings.SettingNotFoundException e) {
						Log.e("Error", "Cannot access system brightness");
						e.printStackTrace();
					}
					lastVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				} finally {
					Intent intent = new Intent(getApplicationContext(), PlayerActivity2.class);
					intent.putExtra("arr", playlist);
					// An id of 0 means no media-store entry, so a file uri is built from the path;
					// other ids use the content uri.
					intent.putExtra("uri", playlistItem.getId() == 0 ? Uri.fromFile(new File(playlistItem.getPath())).toString() : MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + playlistItem.getId());
					intent.putExtra("absPath", playlistItem.getPath());
					intent.putExtra("title", playlistItem.getTitle());
					intent.putExtra("currPos", position);
					intent.putExtra("prevNext", true);
					intent.putExtra("firstSound", firstSound);
					intent.putExtra("firstBrightness", firstBrightness);
					intent.putExtra("firstBrightMode", firstBrightMode);
					intent.putExtra("lastVol", lastVol);
					intent.putExtra("lastBrightness", lastBrightness);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	@Override
	public void prev() {
		// Mirrors next, moving back one item when position is 1 or more.
		if (position >= 1 && position <= playlist.size() - 1) {
			position--;
			curPosInPlayslist = position;
			playlistItem = playlist.get(position);
			if (playlistItem.getExt().toLowerCase().equals("mp4")
				|| playlistItem.getExt().toLowerCase().equals("3gp")
				|| playlistItem.getExt().toLowerCase().equals("mkv")
				|| playlistItem.getExt().toLowerCase().equals("webm")) {
				
				if(mReplay.getVisibility() == View.VISIBLE)
					mReplay.setVisibility(View.INVISIBLE);
				if(controller != null)
				if(controller.mReplay.getVisibility() == View.VISIBLE)
					controller.mReplay.setVisibility(View.INVISIBLE);
				onIntent();
				mReplay.setVisibility(View.INVISIBLE);
				uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + playlist.get(position).getId();
				path = playlist.get(position).getPath();
				title = playlist.get(position).getTitle();
				statusPrevNext = true;
				player.stop();
				player.reset();
				subtitleText.setText("");
		        if (this.screen)
					setTitleController(40);
				else
					setTitleController(15);
				fileSub = null;
				fileVid = null;
				System.out.println("posAction : " + position + ", title : " + playlist.get(position).getTitle());
				try {
		            player.setDataSource(path);
		            player.prepareAsync();
		        } catch (IllegalArgumentException e) {
		            e.printStackTrace();
		        } catch (SecurityException e) {
		            e.printStackTrace();
		        } catch (IllegalStateException e) {
		            e.printStackTrace();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
			} else {
				try {
					cleanUp();
					statusPrevNextIntent = true;
					try {
						lastBrightness = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
					} catch (Settings.SettingNotFoundException e) {
						Log.e("Error", "Cannot access system brightness");
						e.printStackTrace();
					}
					lastVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				} finally {
					Intent intent = new Intent(getApplicationContext(), PlayerActivity2.class);
					intent.putExtra("arr", playlist);
					intent.putExtra("uri", playlistItem.getId() == 0 ? Uri.fromFile(new File(playlistItem.getPath())).toString() : MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + playlistItem.getId());
					intent.putExtra("absPath", playlistItem.getPath());
					intent.putExtra("title", playlistItem.getTitle());
					intent.putExtra("currPos", position);
					intent.putExtra("prevNext", true);
					intent.putExtra("firstSound", firstSound);
					intent.putExtra("firstBrightness", firstBrightness);
					intent.putExtra("firstBrightMode", firstBrightMode);
					intent.putExtra("lastVol", lastVol);
					intent.putExtra("lastBrightness", lastBrightness);
					startActivity(intent);
					finish();
				}
			}
		}
	}
	
	/**
	 * Switches to any valid index, used by the playlist dialog and by a return from the service.
	 * When isNextByService is set, statusPrevNext is left alone so onPrepared takes the resume
	 * path, and a relaunch carries isNextByService and bgServiceStatus.
	 */
	public void selectFromPlaylist(int selectPos) {
		if (selectPos >= 0 && selectPos <= playlist.size() - 1) {
			position = selectPos;
			curPosInPlayslist = position;
			playlistItem = playlist.get(position);
			System.out.println("posBeforeAction : " + position + ", title : " + playlistItem.getTitle());
			if (playlistItem.getExt().toLowerCase().equals("mp4")
					|| playlistItem.getExt().toLowerCase().equals("3gp")
					|| playlistItem.getExt().toLowerCase().equals("mkv")
					|| playlistItem.getExt().toLowerCase().equals("webm")) {

				if(mReplay.getVisibility() == View.VISIBLE)
					mReplay.setVisibility(View.INVISIBLE);
				// This reads controller without a null test, so a controller must exist when this
				// branch runs.
				if(controller.mReplay.getVisibility() == View.VISIBLE)
					controller.mReplay.setVisibility(View.INVISIBLE);
				onIntent();
				mReplay.setVisibility(View.INVISIBLE);
				uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + playlist.get(position).getId();
				path = playlist.get(position).getPath();
				title = playlist.get(position).getTitle();
				if(!isNextByService)
					statusPrevNext = true;
				player.stop();
				player.reset();
				subtitleText.setText("");
				if (this.screen)
					setTitleController(40);
				else
					setTitleController(15);
				fileSub = null;
				fileVid = null;
				System.out.println("posAction : " + position + ", title : " + playlist.get(position).getTitle());
				try {
					player.setDataSource(path);
					player.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					cleanUp();
					statusPrevNextIntent = true;
					try {
						lastBrightness = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
					} catch (Settings.SettingNotFoundException e) {
						Log.e("Error", "Cannot access system brightness");
						e.printStackTrace();
					}
					lastVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				} finally {
					Intent intent = new Intent(getApplicationContext(), PlayerActivity2.class);
					intent.putExtra("arr", playlist);
					intent.putExtra("uri", playlistItem.getId() == 0 ? Uri.fromFile(new File(playlistItem.getPath())).toString() : MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + playlistItem.getId());
					intent.putExtra("absPath", playlistItem.getPath());
					intent.putExtra("title", playlistItem.getTitle());
					intent.putExtra("currPos", position);
					if(!isNextByService)
						intent.putExtra("prevNext", true);
					intent.putExtra("firstSound", firstSound);
					intent.putExtra("firstBrightness", firstBrightness);
					intent.putExtra("firstBrightMode", firstBrightMode);
					intent.putExtra("lastVol", lastVol);
					intent.putExtra("lastBrightness", lastBrightness);
					if(isNextByService) {
						intent.putExtra("isNextByService", true);
						intent.putExtra("bgServiceStatus", true);
					}
					startActivity(intent);
					finish();
				} 
			}
		}
	}
	
	/**
	 * Hides and drops the controller, stops the subtitle parse and its display loop and drops the
	 * parsed captions before another item is prepared; the callers clear the caption text.
	 */
	public void onIntent() {
		if(controller != null) {
			controller.hide();
			controller = null;
		}
		if(subsFetchTask != null)
			subsFetchTask.cancel(true);
		subtitleDisplayHandler.removeCallbacks(subtitleProcessesor);
		timedText = null;
	}
	
	/**
	 * Parses the subtitle file off the UI thread using extSub, then (re)starts the one display loop
	 * if parsing gave a result. The names passed to parseFile are fixed labels; the content comes
	 * from tempPath.
	 */
	public class SubtitleProcessingTask extends AsyncTask<Void, Void, Void> {
		String tempPath;
		public void setTempPath(String temp) {	tempPath = temp; }
		@Override
		protected void onPreExecute() { 
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Reads extSub when the task runs, so the parser matches the latest checkSubtitle
				// result.
				InputStream is = new FileInputStream(tempPath);
				System.out.println("extsub = " + extSub);
				if (extSub.equalsIgnoreCase("srt")) {
					FormatSRT formatSRT = new FormatSRT();
					timedText = formatSRT.parseFile("sample.srt", is);
				} else if (extSub.equalsIgnoreCase("ass")) {
					FormatASS formatASS = new FormatASS();
					timedText = formatASS.parseFile("sample.ass", is);
				} else if (extSub.equalsIgnoreCase("scc")) {
					FormatSCC formatSCC = new FormatSCC();
					timedText = formatSCC.parseFile("sample.scc", is);
				} else if (extSub.equalsIgnoreCase("stl")) {
					FormatSTL formatSTL = new FormatSTL();
					timedText = formatSTL.parseFile("sample.stl", is);
				} else if (extSub.equalsIgnoreCase("ttml")) {
					FormatTTML formatTTML = new FormatTTML();
					timedText = formatTTML.parseFile("sample.ttml", is);
				}
			} catch (Exception e) { e.printStackTrace(); }
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (timedText != null) {
				// Removing before posting keeps exactly one caption loop running.
				subtitleDisplayHandler.removeCallbacks(subtitleProcessesor);
				subtitleDisplayHandler.post(subtitleProcessesor);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void playlistPressed() {
		mDialog = new Dialog(PlayerActivity2.this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.main_dialog);
	    Window window = mDialog.getWindow();
	    if (!screen)
	    	window.setLayout((int) (display.getWidth() / 10 * 5.8), ViewGroup.LayoutParams.WRAP_CONTENT);
	    else
	    	window.setLayout((int) (display.getHeight() / 10 * 5.8), ViewGroup.LayoutParams.WRAP_CONTENT);

	    WindowManager.LayoutParams param = window.getAttributes();
	    param.gravity = Gravity.RIGHT;
	    window.setAttributes(param);
	    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    
	    dialogList = (ListView)mDialog.findViewById(R.id.dialogList);
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	            android.R.layout.simple_list_item_1, arrDialogList) {
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	          View view =super.getView(position, convertView, parent);

	          TextView text = (TextView) view.findViewById(android.R.id.text1);
          
	          // The current item is drawn in the accent color and scrolled into view; other rows
	          // use black, since views are reused.
	          if(position == curPosInPlayslist){
	        	  text.setTextColor(Color.parseColor("#3f51b5"));
	        	  dialogList.setSelection(position);
	          }
	          else
	        	  text.setTextColor(Color.BLACK);

	          return view;
	        }
	    }; 
	    dialogList.setAdapter(adapter);
	    dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	        @Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3)
	        {
	            System.out.println("posPreAction : " + index + ", title : " + playlist.get(index).getTitle());
				selectFromPlaylist(index);
				mDialog.dismiss();
	        }
	    });
	    
	    mDialog.show();
	    if(controller != null)
	    	controller.show(3600000);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if(controller != null)
					controller.show();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("ondestroy");
		cleanUp();
		if(mIsBound)
			doUnbindService();
		am.setStreamVolume(AudioManager.STREAM_MUSIC, firstSound, 0);
    	Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, firstBrightness);
    	Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, firstBrightMode);
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		if ((loadSavedPreferences("onCompletePlayer")) == 0) {
			mReplay.setVisibility(View.VISIBLE);
			if(controller != null)
				controller.mReplay.setVisibility(View.VISIBLE);
		} else if ((loadSavedPreferences("onCompletePlayer")) == 1) {
			if(player != null) {
				player.seekTo(0);
				player.start();
			}
		} else if ((loadSavedPreferences("onCompletePlayer")) == 2) {
			if(position == playlist.size()-1) {
				mReplay.setVisibility(View.VISIBLE);
				if(controller != null)
					controller.mReplay.setVisibility(View.VISIBLE);
			} else {
				next();
			}
		}
	}

	@Override
	public void hideButton() {
		mReplay.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean bgServiceStatus() {
		return bgServiceStatus;
	}
}
