/*
 * Runs the main screen: a two-tab browser of video folders and music found through the media
 * store, with controls for a music playback service and dialogs that store player, subtitle and
 * theme settings as integers in the default shared preferences. onCreate first checks storage and
 * system-settings permissions and builds the screen, ads and both lists only when all three flags
 * end up true. The music tab switches between a folder level and a song level, with
 * tempInfoGetFolderPath empty meaning folders. Tapping a song binds and starts MusicService2, and
 * a Timer then polls the service every 500 ms to update the seek bar, labels, play icon and
 * highlighted row. mIsBound and mServ guard every call into the service.
 */
package com.evtalor.rsvideoplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TabBarActivity extends AppCompatActivity {
	/**
	 * Request code for the read-storage permission; onRequestPermissionsResult acts only on this
	 * code and recreates the activity once it is granted.
	 */
	private int STORAGE_PERMISSION_CODE = 23;
	/**
	 * Request code for the write-storage permission; onRequestPermissionsResult does not check for
	 * this code, so a result arriving under it changes nothing here.
	 */
	private int PERMISSION_REQUEST_CODE = 1;
	/**
	 * The three flags below must all be true before onCreate builds the screen and before onResume
	 * shows an ad.
	 */
	private boolean writeStorage = false;
	private boolean readStorage = false;
	private boolean writeSetting = false;

	/**
	 * Filled from Settings.System.canWrite during onCreate on API 23 and later; it stays false
	 * until that call runs.
	 */
	private boolean settingsCanWrite;
	private Timer timerManifest = new Timer();

	private LinearLayout tab1, tab2;
	/**
	 * Parent folder of the folder being renamed, always ending in a slash, so the typed name can
	 * be appended directly.
	 */
	private String newRenameFile;
	private File renameFile;
	private File finalRenameFile;
	/**
	 * Options in the long-press dialog; the dialog's click handler compares the chosen entry with
	 * these exact strings, so changing a label means changing those checks too.
	 */
	private String[] arrDialogList = { "Rename", "Delete" };
	private ListView dialogList;
	// ads google
	private InterstitialAd interstitial;
	private Display display;
	private CheckBox chkShadow, chkBold, chkItalic;
	private RadioButton radKeepPlaying, radPause, radCompleteStop,
			radCompleteRepeat, radCompleteNext, radLandscapeOrientation,
			radPotraitOrientation, radResume, radNotResume;
	private RadioButton radDarkTheme, radOrangeTheme, radToscaTheme,
			radBlueTheme, radRedTheme;
	private AtomicInteger threadCounter = new AtomicInteger(0);
	/**
	 * Folder picked for deletion, set by showDeleteDialog and read when its OK button is pressed.
	 */
	private File deleteFile;

	/**
	 * Accepts any directory, plus files whose lower-cased name ends in "flv" (no dot is required),
	 * ".wmv", ".rm", ".rmvb" or ".avi".
	 */
	private FileFilter mFilenameFilter = new FileFilter() {
		public boolean accept(File pathname) {
			return pathname.isDirectory()
					|| pathname.getName().toLowerCase().endsWith("flv")
					|| pathname.getName().toLowerCase().endsWith(".wmv")
					|| pathname.getName().toLowerCase().endsWith(".rm")
					|| pathname.getName().toLowerCase().endsWith(".rmvb")
					|| pathname.getName().toLowerCase().endsWith(".avi");
		}
	};
	/**
	 * mDialogs holds the long-press option list, which the rename and delete dialogs cancel before
	 * they open; mDialog holds whichever settings dialog was opened last.
	 */
	private Dialog mDialogs, mDialog;
	private Context mContext;
	private ExecutorService threadPool;
	private ImageButton circlePlaylist;
	private ListView musicList, videoList;
	private ImageButton status_bar_prev, status_bar_play, status_bar_next,
			status_on_completion;
	private TextView status_bar_track_name;
	private TextView tvSize, tvMargin, status_bar_track_name2;
	private ProgressBar mProgressSubSize, mProgressSubMargin;
	private Toolbar toolbar;
	/**
	 * Maps a parent folder path to the number of audio files counted in it; foldMap below does the
	 * same for videos.
	 */
	private HashMap<String, Integer> foldMap2;
	private HashMap<String, Integer> foldMap;
	/**
	 * Built when a song is tapped; doBindService binds with it and doUnbindService stops the
	 * service through it.
	 */
	private Intent serviceIntent;
	private MusicService2 mServ;
	private MyArrayAdapter adapter;
	private MyArrayAdapter2 adapter2;
	/**
	 * The Final lists back the two adapters. folderDetailsFinal2InService is assigned the same
	 * list object as folderDetailsFinal2 when a song is tapped, so later refreshes of that list
	 * change what it refers to.
	 */
	private ArrayList<FolderInfo> folderDetailsFinal,
			folderDetailsFinal2InService, folderDetailsFinal2;
	private ProgressDialog mProgDialog;

	/**
	 * Freshly built lists that runningViewInAdapter and runningViewInAdapter2 copy into the Final
	 * lists. The adapters read row content from these lists by position, while the row count comes
	 * from the Final lists, so both must hold the same entries after every refresh.
	 */
	private ArrayList<FolderInfo> folderDetails, folderDetails2;
	private FolderInfo tempInfo, info;

	/**
	 * Position of the long-pressed video folder, handed to the rename and delete dialogs as the
	 * index to update in folderDetails.
	 */
	private int parentIndex;
	/**
	 * Empty while the music tab lists folders; otherwise the path of the opened folder. The code
	 * compares it with the literal "" by reference, so it is reset only by assigning that literal.
	 */
	private String tempInfoGetFolderPath = "";
	/**
	 * Path of the current song; MyArrayAdapter2 draws the row with this path in the highlight
	 * color.
	 */
	private String tempLastInfoGetMusicPath = "";

	/**
	 * Set true as soon as bindService is called, which is before onServiceConnected fills mServ,
	 * so mServ can still be null while this is true; the refresh timer checks both values.
	 */
	private boolean mIsBound = false;
	private SeekBar musicSeekBar;
	/**
	 * Last position the user dragged the seek bar to; it is sent to the service only when the drag
	 * ends.
	 */
	private int newposition;

	/**
	 * On connect, gets the service from its binder, gives it the song list and start index, and
	 * then starts playback. setParam runs first so that startMusic has a list to play from.
	 */
	private ServiceConnection Scon = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mServ = ((MusicService2.ServiceBinder) binder).getService();
			mServ.setParam(folderDetailsFinal2InService, curPosInPlayslist);
			mServ.startMusic();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only mServ is cleared here; mIsBound keeps its value until doUnbindService or a
			// caller resets it.
			mServ = null;
		}
	};

	/**
	 * Index of the current song in folderDetailsFinal2; the refresh timer and the prev and next
	 * handlers copy it back from the service.
	 */
	private int curPosInPlayslist;
	/**
	 * Refresh timer for the music status bar. A cancelled java.util.Timer cannot accept new tasks,
	 * so a new Timer is created whenever playback restarts.
	 */
	private Timer time = new Timer();
	/**
	 * Becomes true on the first refresh tick, which tells the song-click handler that there is a
	 * running timer to cancel and replace.
	 */
	private boolean timeIsReady = false;
	private int duration;
	/**
	 * Holds the value of whichever subtitle slider moved last; both sliders write to it.
	 */
	private int tempVal;
	private String tempTitle = "Song Title";
	/**
	 * Position of the last music folder opened, restored when going back from the song list to the
	 * folder list.
	 */
	private int posClickFolderList;

	private Handler handler = new Handler();
	private int countOpenAd = 0;
	/**
	 * Shows the interstitial if it has finished loading; it is posted from onCreate and removed in
	 * onDestroy.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			openAd();
		}
	};

	/**
	 * BIND_AUTO_CREATE creates the service if it is not already running. The flag is set right
	 * away, without waiting for the connection callback.
	 */
	void doBindService() {
		bindService(serviceIntent, Scon, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	/**
	 * Unbinds and also stops the service, so playback ends here rather than merely being detached.
	 * The guard makes a second call do nothing.
	 */
	void doUnbindService() {
		if (mIsBound) {
			unbindService(Scon);
			stopService(serviceIntent);
			mIsBound = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_bar_activity);
		// Kept so the settings dialogs can size their windows as a fraction of the screen width.
		display = getWindowManager().getDefaultDisplay();



		// Runtime permissions apply only from API 23. The first block records what is already
		// granted; the second requests what is missing, and both storage requests can be started
		// in the same pass.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (isReadStorageAllowed()) {
				readStorage = true;
			}
			if (checkPermission()) {
				writeStorage = true;
			}
			if (settingsCanWrite) {
				writeSetting = true;
			}

			if (isReadStorageAllowed()) {
				readStorage = true;
			} else {
				requestStoragePermission();
			}
			if (checkPermission()) {
				writeStorage = true;
			} else {
				requestPermission();
			}
			// If the app may not change system settings, the system screen for that permission is
			// opened and writeSetting stays false, so the screen is not built in this pass.
			Context context = getApplicationContext();
			settingsCanWrite = Settings.System.canWrite(context);
			if (!settingsCanWrite) {

				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				startActivity(intent);
			} else {
				writeSetting = true;
			}

		} else {
			// Below API 23 permissions are granted at install time, so all three flags are set
			// directly.
			writeStorage = true;
			readStorage = true;
			writeSetting = true;
		}
		// The whole UI is built only when all of the checks pass. If permission is requested here,
		// the screen stays empty until the activity is created again, as it is once the user grants
		// the storage permission.
		if (writeStorage && readStorage && writeSetting) {
			posClickFolderList = 0;

			// load ads
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			loadAd();
			// Two callbacks that both show the interstitial are queued for about three seconds
			// from now. postAtTime expects an uptime-based time.
			handler.postAtTime(runnable,  SystemClock.uptimeMillis()+3000);
			handler.postDelayed(runnable, 3000);

			// setup() must be called on a TabHost obtained with findViewById before any tab is
			// added.
			TabHost host = (TabHost) findViewById(R.id.tabHost);
			host.setup();

			// Tab 1
			TabHost.TabSpec spec = host.newTabSpec("Tab One");
			spec.setContent(R.id.tab1);
			spec.setIndicator("Video");
			host.addTab(spec);

			// Tab 2
			spec = host.newTabSpec("Tab Two");
			spec.setContent(R.id.tab2);
			spec.setIndicator("Music");
			host.addTab(spec);

			// Kept so changeTabBackgroundColor can recolor both tab bodies when the theme changes.
			tab1 = (LinearLayout) findViewById(R.id.tab1);
			tab2 = (LinearLayout) findViewById(R.id.tab2);

			// add all tab change background color
			changeTabBackgroundColor();

			// set default theme
			toolbar = (Toolbar) findViewById(R.id.action_bar);
			// The saved theme index 0 to 4 selects the toolbar color; with no saved value,
			// loadSavedPreferences returns 0. Any other value leaves the toolbar as the layout
			// draws it.
			if (loadSavedPreferences("DefaultTheme") == 0) {
				toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(33,
						33, 33)));
			} else if (loadSavedPreferences("DefaultTheme") == 1) {
				toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(244,
						136, 1)));
			} else if (loadSavedPreferences("DefaultTheme") == 2) {
				toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(13,
						164, 149)));
			} else if (loadSavedPreferences("DefaultTheme") == 3) {
				toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(56,
						171, 238)));
			} else if (loadSavedPreferences("DefaultTheme") == 4) {
				toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(254,
						64, 74)));
			}

			setTitle("Folder List");

			// Kept for the long-press dialogs, which need the activity itself rather than the
			// application context.
			mContext = this;
			circlePlaylist = (ImageButton) findViewById(R.id.circlePlaylist);
			// Stops and unbinds any playing music service before opening PlaylistActivity, so two
			// players do not run at once.
			circlePlaylist.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {

					if (mIsBound) {
						mServ.cleanUp();
						doUnbindService();
						mIsBound = false;
					}

					Intent intent = new Intent(getApplicationContext(),
							PlaylistActivity.class);
					startActivity(intent);

				}
			});
			// Each of the two banner views gets its own ad request.
			AdView adView = (AdView) this.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			AdView adView2 = (AdView) this.findViewById(R.id.adView2);
			AdRequest adRequest2 = new AdRequest.Builder().build();
			adView2.loadAd(adRequest2);
			// Each init call must come before its list loader: it creates the adapter and ListView
			// that the loader fills through runningViewInAdapter or runningViewInAdapter2, which
			// would otherwise find them unset.
			initDisplay();
			initializeList();

			initDisplay2();
			initializeList2();

			// prev, play/pause, next
			status_bar_track_name = (TextView) findViewById(R.id.status_bar_track_name);
			status_bar_track_name2 = (TextView) findViewById(R.id.status_bar_track_name2);

			status_bar_prev = (ImageButton) findViewById(R.id.status_bar_prev);
			status_bar_play = (ImageButton) findViewById(R.id.status_bar_play);
			status_bar_next = (ImageButton) findViewById(R.id.status_bar_next);

			status_on_completion = (ImageButton) findViewById(R.id.status_bar_album_art);

			musicSeekBar = (SeekBar) findViewById(R.id.musicSeekBar);
			
			// show the icon of the current on-completion mode
			if (loadSavedPreferences("onCompletePlayer") == 0) {
				status_on_completion.setImageDrawable(getResources().getDrawable(
						R.drawable.default_album_art));
			} else if (loadSavedPreferences("onCompletePlayer") == 1) {
				status_on_completion.setImageDrawable(getResources().getDrawable(
						R.drawable.default_album_art_loop_one));
			} else {
				status_on_completion.setImageDrawable(getResources().getDrawable(
						R.drawable.default_album_art_loop_all));
			}

			status_on_completion.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Each tap moves the mode on in the cycle 0, 1, 2, 0; a saved value outside 0
					// to 2 goes to 0. The icon is changed together with the saved value so the two
					// always match.
					if (loadSavedPreferences("onCompletePlayer") == 0) {
						savePreferences("onCompletePlayer", 1);
						status_on_completion.setImageDrawable(getResources()
								.getDrawable(R.drawable.default_album_art_loop_one));
					} else if(loadSavedPreferences("onCompletePlayer") == 1) {
						savePreferences("onCompletePlayer", 2);
						status_on_completion.setImageDrawable(getResources()
								.getDrawable(R.drawable.default_album_art_loop_all));
					} else {
						savePreferences("onCompletePlayer", 0);
						status_on_completion.setImageDrawable(getResources()
								.getDrawable(R.drawable.default_album_art));
					}

				}
			});


			// Only drags by the user are recorded, and the seek is sent once on release. The
			// timer's own setProgress calls report fromUser as false, so they never overwrite
			// newposition.
			musicSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {

					if (mIsBound) {
						if (mServ.checkPlayer()) {
							mServ.seekTo(newposition);
						}
					}

				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (mIsBound) {
						if (mServ.checkPlayer()) {
							if (fromUser) {
								duration = mServ.getDuration();
								newposition = progress;
							}
						}
					}

				}
			});


		}
	}
	/**
	 * Checks only the current grant state; it does not ask the user.
	 */
	private boolean isReadStorageAllowed() {
		int result = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		return result == PackageManager.PERMISSION_GRANTED;

	}

	/**
	 * The rationale branch is empty, so the read-storage request is made in every case.
	 */
	private void requestStoragePermission() {
		if (ActivityCompat
				.shouldShowRequestPermissionRationale(
						this,
						Manifest.permission.READ_EXTERNAL_STORAGE)) {

		}
		ActivityCompat.requestPermissions(this, new String[] {
				Manifest.permission.READ_EXTERNAL_STORAGE },
				STORAGE_PERMISSION_CODE);

	}

	private boolean checkPermission() {
		int result = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * When Android says a rationale should be shown, only a toast appears and no request is made,
	 * so writeStorage stays false until the user grants the permission in the app settings.
	 */
	private void requestPermission() {

		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Toast.makeText(
					this,
					"Write External Storage permission allows us to do store images. Please allow this permission in App Settings.",
					Toast.LENGTH_LONG).show();
		} else {
			ActivityCompat.requestPermissions(this, new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE },
					PERMISSION_REQUEST_CODE);
		}
	}
	/**
	 * grantResults is empty when the request was interrupted; that case shows the denial toast.
	 * recreate() runs onCreate again, which checks the permissions afresh and builds the screen if
	 * all are now granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == STORAGE_PERMISSION_CODE) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this,
						"Permission granted now you can read the storage",
						Toast.LENGTH_LONG).show();
				recreate();
			} else {
				Toast.makeText(this, "Oops you just denied the permission",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// interstitial is created only inside onCreate's fully permitted block, and this guard
		// uses the same flags, so openAd never runs before the ad object exists.
		if (writeStorage && readStorage && writeSetting) {

			openAd();
		}
	}



	/**
	 * Loads a single interstitial; openAd shows it only once loading has finished.
	 */
	public void loadAd() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				System.out.println("load ads");
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);

			}
		});

	}

	/**
	 * When the ad has not finished loading, nothing is shown and nothing is retried here.
	 */
	public void openAd() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				System.out.println("show ads");
				if (interstitial.isLoaded()) {
					interstitial.show();
				}

			}
		});

	}


	// change default all tab backgrounds color
	private void changeTabBackgroundColor() {
		// Uses the same theme indices as the toolbar in onCreate and the theme dialog; an unknown
		// index leaves the tab colors unchanged.
		if (loadSavedPreferences("DefaultTheme") == 0) {

			tab1.setBackgroundColor(Color.rgb(33, 33, 33));
			tab2.setBackgroundColor(Color.rgb(33, 33, 33));
		} else if (loadSavedPreferences("DefaultTheme") == 1) {

			tab1.setBackgroundColor(Color.rgb(244, 136, 1));
			tab2.setBackgroundColor(Color.rgb(244, 136, 1));
		} else if (loadSavedPreferences("DefaultTheme") == 2) {

			tab1.setBackgroundColor(Color.rgb(13, 164, 149));
			tab2.setBackgroundColor(Color.rgb(13, 164, 149));
		} else if (loadSavedPreferences("DefaultTheme") == 3) {

			tab1.setBackgroundColor(Color.rgb(56, 171, 238));
			tab2.setBackgroundColor(Color.rgb(56, 171, 238));
		} else if (loadSavedPreferences("DefaultTheme") == 4) {

			tab1.setBackgroundColor(Color.rgb(254, 64, 74));
			tab2.setBackgroundColor(Color.rgb(254, 64, 74));
		}
	}

	// folder
	private void initDisplay() {
		// Creates the empty adapter list and wires clicks; initializeList fills it afterwards.
		folderDetailsFinal = new ArrayList<FolderInfo>();

		adapter = new MyArrayAdapter(getApplicationContext(),
				R.layout.main_list_item, folderDetailsFinal);

		videoList = (ListView) findViewById(R.id.videoList);
		videoList.setAdapter(adapter);
		videoList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int index, long id) {
				// Opening a video folder stops music playback first, because the service is
				// unbound and stopped.
				if (mIsBound) {
					mServ.cleanUp();
					doUnbindService();
					mIsBound = false;
				}

				info = folderDetailsFinal.get(index);

				Intent intent = new Intent(getApplicationContext(),
						VideoListActivity.class);
				intent.putExtra("folderPath", info.getFolderPath());
				startActivity(intent);

			}

		});

		// Returning true consumes the long press, so the normal click that opens the folder does
		// not also fire.
		videoList
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, final int index, long id) {
						info = folderDetailsFinal.get(index);
						// Kept in a field because the nested option-click listener below declares
						// its own index parameter, which hides this one.
						parentIndex = index;

						mDialogs = new Dialog(mContext);
						mDialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
						mDialogs.setContentView(R.layout.main_dialog);

						dialogList = (ListView) mDialogs
								.findViewById(R.id.dialogList);

						// Anonymous adapter that forces the option text to black so it shows on
						// the dialog background.
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								mContext,
								android.R.layout.simple_list_item_1,
								arrDialogList) {

							@Override
							public View getView(int position,
									View convertView, ViewGroup parent) {

								View view = super.getView(position,
										convertView, parent);
								TextView textView = (TextView) view
										.findViewById(android.R.id.text1);
								textView.setTextColor(Color.BLACK);

								return view;
							}
						};
						dialogList.setAdapter(adapter);

						dialogList
								.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int index, long id) {

										if (arrDialogList[index]
												.equals("Rename")) {
											showRenameDialog(
													info.getFolderPath(),
													parentIndex);
										} else if (arrDialogList[index]
												.equals("Delete")) {
											showDeleteDialog(
													info.getFolderPath(),
													parentIndex);
										}
									}
								});

						mDialogs.show();
						return true;
					}

				});

	}
	/**
	 * Draws a video folder row with its name and video count. Row content comes from
	 * folderDetails, not from the list handed to the constructor.
	 */
	private class MyArrayAdapter extends ArrayAdapter<FolderInfo> {

		int layout;

		public MyArrayAdapter(Context context, int layout,
				List<FolderInfo> objects) {
			super(context, layout, objects);

			this.layout = layout;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FolderInfo detail = folderDetails.get(position);

			RelativeLayout newView;

			// A new row is a RelativeLayout that wraps the inflated layout, so recycled rows can
			// be cast back to RelativeLayout.
			if (convertView == null) {
				newView = new RelativeLayout(getContext());
				LayoutInflater li;
				li = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				li.inflate(layout, newView, true);
			} else {
				newView = (RelativeLayout) convertView;
			}

			TextView title = (TextView) newView.findViewById(R.id.folderTitle);
			title.setText(detail.getFoldeName());

			TextView foldTotals = (TextView) newView
					.findViewById(R.id.folderTotals);

			// Chooses singular or plural: 1 gives "1 Video", while 0 or 3 give "0 Videos" and "3
			// Videos".
			if (detail.getJmlFiles() == 1) {
				foldTotals.setText(detail.getJmlFiles() + " Video");
			} else {
				foldTotals.setText(detail.getJmlFiles() + " Videos");
			}

			title.setTextColor(Color.WHITE);
			foldTotals.setTextColor(Color.WHITE);


			return newView;
		}

	}

	/**
	 * Replaces the adapter's list with the contents of folderDetails and redraws. runOnUiThread
	 * runs at once when called on the UI thread, so callers there see the update before it
	 * returns.
	 */
	private void runningViewInAdapter() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				folderDetailsFinal.clear();
				folderDetailsFinal.addAll(folderDetails);

				adapter.notifyDataSetChanged();
				videoList.invalidateViews();
			}
		});
	}


	/**
	 * Lists every video known to the media store, groups the existing files by parent folder and
	 * counts each group, then publishes one FolderInfo per folder, sorted.
	 */
	private void initializeList() {
		folderDetails = new ArrayList<FolderInfo>();

		String[] projection = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.VideoColumns.DURATION,
				MediaStore.Video.VideoColumns.DATA };
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;

		Cursor cursor = getContentResolver().query(uri, projection, selection,
				selectionArgs, sortOrder);

		foldMap = new HashMap<String, Integer>();

		// Column 3 is DATA, the file path, as set in the projection above.
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			String path = cursor.getString(3);

			File checkPathExist = new File(path);

			// Media-store rows whose file no longer exists on disk are skipped, so they add
			// nothing to a folder count.
			if (checkPathExist.exists()) {

				String[] parts = path.split("/");

				File cekExt = new File(path);

				// Files ending in .avi, .mpg or .mov are not counted, so a folder with only such
				// files does not appear.
				if (cekExt.getName().toLowerCase().endsWith(".avi")
						|| cekExt.getName().toLowerCase().endsWith(".mpg")
						|| cekExt.getName().toLowerCase().endsWith(".mov")) {
				} else {

					// Rebuilds the parent path from every segment but the last. For
					// "/storage/emulated/0/Movies/a.mp4", the split gives "", "storage",
					// "emulated", "0", "Movies", "a.mp4", and the loop joins the first five into
					// "/storage/emulated/0/Movies".
					String result = "";
					for (int k = 0; k < parts.length - 1; k++) {
						if (k > 0)
							result += "/";
						result += parts[k];
					}

					// First file in a folder stores 1; each later one adds 1.
					if (foldMap.get(result) == null) {
						foldMap.put(result, 1);
					} else {
						foldMap.put(result, foldMap.get(result) + 1);
					}

				}
			}
		}

		cursor.close();
		threadPool = Executors.newFixedThreadPool(10);

		mProgDialog = new ProgressDialog(this);
		mProgDialog.setMessage("Please wait, while initializing...   ");
		mProgDialog.setCancelable(false);
		mProgDialog.show();

		// The folder's display name is its last path segment, for example "Movies" for
		// "/storage/emulated/0/Movies".
		for (Map.Entry<String, Integer> entry : foldMap.entrySet()) {
			String[] parts = entry.getKey().split("/");
			folderDetails.add(new FolderInfo(entry.getKey(),
					parts[parts.length - 1], entry.getValue()));
		}

		Collections.sort(folderDetails, FolderInfo.foldTitleComparator);

		runningViewInAdapter();
		if (mProgDialog.isShowing())
			mProgDialog.dismiss();

	}

	// music
	private void initDisplay2() {
		// Creates the empty music adapter list and the click handler that either opens a folder or
		// plays a song, depending on tempInfoGetFolderPath.
		folderDetailsFinal2 = new ArrayList<FolderInfo>();

		adapter2 = new MyArrayAdapter2(getApplicationContext(),
				R.layout.main_list_item, folderDetailsFinal2);

		musicList = (ListView) findViewById(R.id.musicList);
		musicList.setAdapter(adapter2);
		musicList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int index, long id) {

				if (tempInfoGetFolderPath == "") {
					// Remembered so that going back to the folder list scrolls to this folder
					// again.
					posClickFolderList = index;

					info = folderDetailsFinal2.get(index);

					tempInfoGetFolderPath = info.getFolderPath();

					// With the path now set, initializeList2 loads the songs of this folder
					// instead of the folder list.
					initializeList2();
					getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					setTitle("Music List");

				} else {
					System.out.println("Click music list");
					// Tapping a song first stops any previous playback and its refresh timer, so
					// only one service session and one timer run.
					if (mIsBound) {
						mServ.cleanUp();
						doUnbindService();
						mIsBound = false;
					}

					// Cancelling discards the old task; the new Timer is needed because a
					// cancelled one cannot be scheduled again.
					if (timeIsReady) {
						time.cancel();
						time = null;
						time = new Timer();
						timeIsReady = false;
					}
					curPosInPlayslist = index;
					tempLastInfoGetMusicPath = folderDetailsFinal2.get(
							curPosInPlayslist).getFolderPath();

					// The service receives this same list object through Scon, together with
					// curPosInPlayslist as the start index.
					folderDetailsFinal2InService = folderDetailsFinal2;

					serviceIntent = new Intent();
					serviceIntent.setClass(getApplicationContext(),
							MusicService2.class);
					serviceIntent
							.setAction(Constants.ACTION.STARTFOREGROUND_ACTION);

					// The service is bound and also started; onServiceConnected later sets its
					// list and starts the music.
					doBindService();
					startService(serviceIntent);

					// Runs on the Timer's own thread, first after 100 ms and then every 500 ms, so
					// all view updates are posted to the UI thread.
					time.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							if (mIsBound && mServ != null) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The seek bar's maximum and position come from the
										// service only while checkPlayer reports a player;
										// getDuration and getCurrentPosition share one time unit.
										if (mServ.checkPlayer()) {
											musicSeekBar.setMax(mServ
													.getDuration());
											musicSeekBar.setProgress((int) mServ
													.getCurrentPosition());
										}

										// Track labels are written only at the song level; at the
										// folder level they keep the text set by cleanUp.
										if (tempInfoGetFolderPath != "") {
											status_bar_track_name
													.setText(mServ
															.getTitle(35));
											status_bar_track_name2
													.setText(mServ
															.getProgress());
										}

										timeIsReady = true;

										if (mServ.getStatusPlay()) {
											status_bar_play
													.setImageResource(R.drawable.apollo_holo_dark_play);
										} else {
											status_bar_play
													.setImageResource(R.drawable.apollo_holo_dark_pause);
										}
										// Follows track changes made inside the service, such as
										// automatic advance. Any exception in the lookup, for
										// example an index past the end of the shown list, is
										// ignored and the old highlight path stays.
										try {
											if (curPosInPlayslist != mServ
													.getCurPosinPlaylist()) {
												curPosInPlayslist = mServ
														.getCurPosinPlaylist();
												tempLastInfoGetMusicPath = folderDetailsFinal2
														.get(curPosInPlayslist)
														.getFolderPath();
											}
										} catch (Exception e) {
										}
										adapter2.notifyDataSetChanged();
										musicList.invalidateViews();
									}
								});
							}
						}

					}, 100, 500);

					// These handlers are installed again each time a song is tapped and act only
					// while bound. After moving, each reads the new title and index back from the
					// service and scrolls to that row.
					status_bar_prev.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (mIsBound) {
								mServ.prev();

								status_bar_track_name.setText(mServ
										.getTitle(35));
								runningViewInAdapter2();

								curPosInPlayslist = mServ
										.getCurPosinPlaylist();
								musicList.setSelection(curPosInPlayslist);
								tempLastInfoGetMusicPath = folderDetailsFinal2
										.get(curPosInPlayslist).getFolderPath();
							}

						}
					});

					// The icon follows getStatusPlay after the toggle, the same way as on each
					// timer tick.
					status_bar_play.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (mIsBound) {
								mServ.playPause();
								if (mServ.getStatusPlay()) {
									status_bar_play
											.setImageResource(R.drawable.apollo_holo_dark_play);
								} else {
									status_bar_play
											.setImageResource(R.drawable.apollo_holo_dark_pause);
								}
							}

						}
					});

					status_bar_next.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {

							if (mIsBound) {
								mServ.next();

								status_bar_track_name.setText(mServ
										.getTitle(35));
								runningViewInAdapter2();

								curPosInPlayslist = mServ
										.getCurPosinPlaylist();
								musicList.setSelection(curPosInPlayslist);
								tempLastInfoGetMusicPath = folderDetailsFinal2
										.get(curPosInPlayslist).getFolderPath();
							}

						}
					});

				}

			}

		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The refresh timer, the unused timer and the queued ad callbacks are released always, the
		// service only while bound; without that guard mServ could be unset.
		time.cancel();
		time = null;
		timerManifest.cancel();
		handler.removeCallbacks(runnable);
		if (mIsBound) {
			mServ.cleanUp();
			doUnbindService();

			mIsBound = false;
		}
	}

	/**
	 * Draws a music row as either a folder with its song count or a song with its duration text,
	 * depending on tempInfoGetFolderPath. Row content comes from folderDetails2 by position.
	 */
	private class MyArrayAdapter2 extends ArrayAdapter<FolderInfo> {

		int layout;

		public MyArrayAdapter2(Context context, int layout,
				List<FolderInfo> objects) {
			super(context, layout, objects);

			this.layout = layout;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FolderInfo detail = folderDetails2.get(position);

			RelativeLayout newView;

			if (convertView == null) {
				newView = new RelativeLayout(getContext());
				LayoutInflater li;
				li = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				li.inflate(layout, newView, true);
			} else {
				newView = (RelativeLayout) convertView;
			}

			ImageView img = (ImageView) newView.findViewById(R.id.folderImage);

			// The icon shows which level is listed: album art for songs and a folder icon for
			// folders.
			if (tempInfoGetFolderPath != "") {
				img.setImageResource(R.drawable.default_album_art);
			} else {
				img.setImageResource(R.drawable.folder);
			}

			TextView title = (TextView) newView.findViewById(R.id.folderTitle);
			title.setText(detail.getFoldeName());

			TextView foldTotals = (TextView) newView
					.findViewById(R.id.folderTotals);

			// At folder level this shows "1 Music" or, for example, "4 Musics"; at song level it
			// shows the duration text FolderInfo builds from getJmlFiles.
			if (tempInfoGetFolderPath == "") {
				if (detail.getJmlFiles() == 1) {
					foldTotals.setText(detail.getJmlFiles() + " Music");
				} else {
					foldTotals.setText(detail.getJmlFiles() + " Musics");
				}
			} else {
				foldTotals.setText(detail.getDurationInSeconds(detail
						.getJmlFiles()));
			}

			// A song row is highlighted only while the service is bound and its path equals
			// tempLastInfoGetMusicPath; every other row is drawn white.
			if (mIsBound && tempInfoGetFolderPath != "") {

				if (folderDetailsFinal2.get(position).getFolderPath()
						.equals(tempLastInfoGetMusicPath)) {
					title.setTextColor(Color.parseColor("#3f51b5"));
					foldTotals.setTextColor(Color.parseColor("#3f51b5"));
				} else {
					title.setTextColor(Color.WHITE);
					foldTotals.setTextColor(Color.WHITE);
				}

			} else {
				title.setTextColor(Color.WHITE);
				foldTotals.setTextColor(Color.WHITE);
			}


			return newView;
		}

	}
	/**
	 * Replaces the music adapter's list with the contents of folderDetails2 and redraws; like
	 * runningViewInAdapter, it runs at once when called on the UI thread.
	 */
	private void runningViewInAdapter2() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				folderDetailsFinal2.clear();
				folderDetailsFinal2.addAll(folderDetails2);

				adapter2.notifyDataSetChanged();
				musicList.invalidateViews();
			}
		});
	}

	/**
	 * Builds folderDetails2 in one of two modes. With no folder open it groups every existing
	 * audio file by parent folder; with a folder open it lists that folder's songs. Either way it
	 * publishes the result sorted and scrolls to the top.
	 */
	private void initializeList2() {
		folderDetails2 = new ArrayList<FolderInfo>();

		if (tempInfoGetFolderPath == "") {
			String[] projection = { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.AudioColumns.DURATION,
					MediaStore.Audio.AudioColumns.DATA };
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String selection = null;
			String[] selectionArgs = null;
			String sortOrder = null;
			Cursor cursor = getContentResolver().query(uri, projection,
					selection, selectionArgs, sortOrder);

			foldMap2 = new HashMap<String, Integer>();

			// Unlike the video scan, no extension is excluded here, so every audio row whose file
			// exists is counted.
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String path = cursor.getString(3);

				File checkPathExist = new File(path);

				if (checkPathExist.exists()) {

					String[] parts = path.split("/");

					String result = "";
					for (int k = 0; k < parts.length - 1; k++) {
						if (k > 0)
							result += "/";
						result += parts[k];
					}

					if (foldMap2.get(result) == null) {
						foldMap2.put(result, 1);
					} else {
						foldMap2.put(result, foldMap2.get(result) + 1);
					}

				}
			}

			cursor.close();

			for (Map.Entry<String, Integer> entry : foldMap2.entrySet()) {
				String[] parts = entry.getKey().split("/");
				folderDetails2.add(new FolderInfo(entry.getKey(),
						parts[parts.length - 1], entry.getValue()));
			}

			Collections.sort(folderDetails2, FolderInfo.foldTitleComparator);
			runningViewInAdapter2();
			musicList.setSelection(0);
		} else {
			String folderPath = tempInfoGetFolderPath;
			String[] projection = { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.AudioColumns.DURATION,
					MediaStore.Audio.AudioColumns.DATA };
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			// LIKE with folderPath + "/%" matches files at any depth below the folder, so the loop
			// below drops files in subfolders.
			String selection = MediaStore.Audio.AudioColumns.DATA + " like?";
			String[] selectionArgs = { folderPath + "/%" };
			String sortOrder = null;

			Cursor cursor = getContentResolver().query(uri, projection,
					selection, selectionArgs, sortOrder);

			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String title = cursor.getString(1);
				int dur = cursor.getInt(2);
				String path = cursor.getString(3);

				// keep only songs directly inside the selected folder
				String checkPath = path.replace(tempInfoGetFolderPath, "");
				// Example: with folder "/m/Music", "/m/Music/a.mp3" leaves "/a.mp3", one slash,
				// and is kept; "/m/Music/sub/b.mp3" leaves "/sub/b.mp3", two slashes, and is
				// skipped.
				int counter = 0;
				for (int i = 0; i < checkPath.length(); i++) {
					if (checkPath.charAt(i) == '/') {
						counter++;
					}
				}

				if (counter == 1) {
					File checkPathExist = new File(path);

					if (checkPathExist.exists()) {
						// Song entries use the four-argument constructor: path, DISPLAY_NAME as
						// title, DURATION and the row id.
						folderDetails2.add(new FolderInfo(path, title, dur, id));
					}
				}
			}

			cursor.close();

			Collections.sort(folderDetails2, FolderInfo.foldTitleComparator);
			runningViewInAdapter2();

			musicList.setSelection(0);
		}

	}

	/**
	 * Removes the text after the last dot, along with every other dot, and caps the length. For a
	 * titleLength of 35, characters 0 to 30 are copied and positions 33 and 34 each add a dot. So
	 * a 40-character base becomes 31 characters plus "..", and "song.name.mp3" becomes "songname".
	 * A name with no dot splits into one part and yields "".
	 */
	private String getTitle(int titleLength) {
		String[] tempTitle = folderDetailsFinal2.get(curPosInPlayslist)
				.getFoldeName().split("\\.");
		String tempFinalTitle = "";

		for (int i = 0; i < tempTitle.length - 1; i++) {
			tempFinalTitle += tempTitle[i];
		}

		String finalTitle = "";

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

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Media keys are handled on key-down here and consumed, so onKeyDown does not act on the
		// same press again.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// The play and pause keys both call playPause, so either key toggles playback rather
			// than forcing one state.
			if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {

				if (mIsBound) {
					mServ.playPause();

					if (mServ.getStatusPlay()) {
						status_bar_play
								.setImageResource(R.drawable.apollo_holo_dark_play);
					} else {
						status_bar_play
								.setImageResource(R.drawable.apollo_holo_dark_pause);
					}
				}

				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
				if (mIsBound) {
					mServ.playPause();
					if (mServ.getStatusPlay()) {
						status_bar_play
								.setImageResource(R.drawable.apollo_holo_dark_play);
					} else {
						status_bar_play
								.setImageResource(R.drawable.apollo_holo_dark_pause);
					}
				}

				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
				// After prev or next, the title, list refresh, current index, scroll position and
				// highlight path are all read back from the service in that order.
				if (mIsBound) {
					mServ.prev();

					status_bar_track_name.setText(mServ.getTitle(35));
					runningViewInAdapter2();

					curPosInPlayslist = mServ.getCurPosinPlaylist();
					musicList.setSelection(curPosInPlayslist);
					tempLastInfoGetMusicPath = folderDetailsFinal2.get(
							curPosInPlayslist).getFolderPath();
				}

				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {

				if (mIsBound) {
					mServ.next();

					status_bar_track_name.setText(mServ.getTitle(35));
					runningViewInAdapter2();

					curPosInPlayslist = mServ.getCurPosinPlaylist();
					musicList.setSelection(curPosInPlayslist);
					tempLastInfoGetMusicPath = folderDetailsFinal2.get(
							curPosInPlayslist).getFolderPath();
				}

				return true;
			}

		}

		// Keys not handled above, and every key-up, go to the default dispatch, which can still
		// reach onKeyDown.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Back at the song level returns to the folder list; at the folder level it leaves through
	 * onBackPressed. The media-key branches mirror dispatchKeyEvent. Every path returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Going back to folders first stops playback through cleanUp, then clears the folder
			// path so that initializeList2 rebuilds the folder list.
			if (tempInfoGetFolderPath != "") {
				cleanUp();

				tempInfoGetFolderPath = "";

				initializeList2();
				musicList.setSelection(posClickFolderList);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				setTitle("Folder List");

			} else {
				onBackPressed();
			}

		}

		if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (mIsBound) {
				mServ.playPause();

				if (mServ.getStatusPlay()) {
					status_bar_play
							.setImageResource(R.drawable.apollo_holo_dark_play);
				} else {
					status_bar_play
							.setImageResource(R.drawable.apollo_holo_dark_pause);
				}
			}

		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (mIsBound) {
				mServ.playPause();
				if (mServ.getStatusPlay()) {
					status_bar_play
							.setImageResource(R.drawable.apollo_holo_dark_play);
				} else {
					status_bar_play
							.setImageResource(R.drawable.apollo_holo_dark_pause);
				}
			}

		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
			if (mIsBound) {
				mServ.prev();

				status_bar_track_name.setText(mServ.getTitle(35));
				runningViewInAdapter2();

				curPosInPlayslist = mServ.getCurPosinPlaylist();
				musicList.setSelection(curPosInPlayslist);
				tempLastInfoGetMusicPath = folderDetailsFinal2.get(
						curPosInPlayslist).getFolderPath();
			}

		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
			if (mIsBound) {
				mServ.next();

				status_bar_track_name.setText(mServ.getTitle(35));
				runningViewInAdapter2();

				curPosInPlayslist = mServ.getCurPosinPlaylist();
				musicList.setSelection(curPosInPlayslist);
				tempLastInfoGetMusicPath = folderDetailsFinal2.get(
						curPosInPlayslist).getFolderPath();
			}

		}

		return false;

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	
	/**
	 * Stops and unbinds the service if bound and resets both status labels to their placeholder
	 * text.
	 */
	public void cleanUp() {
		if (mIsBound) {
			mServ.cleanUp();
			doUnbindService();
			mIsBound = false;
		}

		status_bar_track_name.setText("Song Title");
		status_bar_track_name2.setText("Duration");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {

		// The up arrow is enabled only at the song level, where it repeats the back-key
		// navigation; at the folder level it does nothing.
		case android.R.id.home:

			if (tempInfoGetFolderPath != "") {
				cleanUp();

				tempInfoGetFolderPath = "";

				initializeList2();
				musicList.setSelection(posClickFolderList);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				setTitle("Folder List");

			}
			break;
		// Finishes and restarts this activity with its own intent, which runs onCreate again and
		// rescans both media lists.
		case R.id.action_refresh:

			finish();
			startActivity(getIntent());

			break;
		case R.id.action_player:

			playerPressed();
			break;
		case R.id.action_subtitles:

			subPressed();
			break;

		case R.id.action_themes:

			themePressed();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Missing keys read as 0, so every setting starts at its 0 option: theme 0, keep playing with
	 * the screen off, stop on completion, landscape and resume. Subtitle size and margin therefore
	 * read 0 until a slider is released.
	 */
	private int loadSavedPreferences(String key) {

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		int value = sharedPreferences.getInt(key, 0);
		return value;
	}

	/**
	 * commit() writes synchronously, so a read straight after this call sees the new value.
	 */
	private void savePreferences(String key, int value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Asks for a new folder name, prefilled with the current one. For path "/s/Movies/Old",
	 * newRenameFile becomes "/s/Movies/" and the field shows "Old".
	 */
	@SuppressLint("InflateParams")
	public void showRenameDialog(String path, final int indexInfo) {
		LayoutInflater li = LayoutInflater.from(this);

		View promptsView = li.inflate(R.layout.prompts_rename, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);
		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.renameDialogUserInput);

		renameFile = new File(path);
		String[] parts = path.split("/");
		newRenameFile = "";
		for (int i = 0; i < parts.length - 1; i++) {
			newRenameFile += parts[i] + "/";
		}
		userInput.setText(renameFile.getName());

		alertDialogBuilder.setCancelable(false).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// The new path is the old parent directory, with a trailing slash kept by
						// the loop above, joined to the text the user typed. Input equal to the
						// folder's own name is no change, and nothing below runs unless the folder
						// was in fact renamed.
						finalRenameFile = new File(newRenameFile
								+ userInput.getText());
						if (userInput.getText().toString().equals(renameFile.getName())
								|| !renameFile.renameTo(finalRenameFile)) {
							return;
						}

						// From KitKat, the renamed tree is walked breadth-first. Each .mp4, .3gp,
						// .mkv or .webm file is announced for scanning at its new path, and the
						// media-store row whose DATA equals renameFile, a slash and the file's
						// name is deleted.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

							LinkedList<File> queue = new LinkedList<File>();
							queue.add(finalRenameFile);

							while (!queue.isEmpty()) {
								File dir = queue.poll();

								// Add all directories to the queue
								// and rescan the video files
								File[] files = dir.listFiles();
								if (files != null) {
									for (File file : files) {
										if (file.isDirectory()) {
											queue.add(file);
										} else {
											if (file.getName().toLowerCase()
													.endsWith(".mp4")
													|| file.getName()
															.toLowerCase()
															.endsWith(".3gp")
													|| file.getName()
															.toLowerCase()
															.endsWith(".mkv")
													|| file.getName()
															.toLowerCase()
															.endsWith(".webm")) {

												sendBroadcast(new Intent(
														Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
														Uri.fromFile(file)));

												mContext.getContentResolver()
														.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
																MediaStore.Video.Media.DATA
																		+ "=?",
																new String[] { renameFile
																		+ "/"
																		+ file.getName() });
											}
										}
									}
								}
							}
						} else {
							// Before KitKat, the whole external storage is broadcast as mounted
							// instead of announcing each file.
							sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_MOUNTED, Uri
											.parse("file://"
													+ Environment
															.getExternalStorageDirectory())));
						}

						// indexInfo is a position in the adapter's list; because that list is a
						// copy of folderDetails, the same position finds the entry to update here.
						FolderInfo infoRename = folderDetails.get(indexInfo);

						infoRename.setFoldeName(userInput.getText().toString());
						infoRename.setFolderPath(newRenameFile
								+ userInput.getText());

						folderDetails.set(indexInfo, infoRename);

						runningViewInAdapter();
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		// Closes the long-press option list before showing the confirmation.
		mDialogs.cancel();
		alertDialog.show();
	}

	@SuppressLint("InflateParams")
	public void showDeleteDialog(String path, final int indexInfo) {
		LayoutInflater li = LayoutInflater.from(this);

		View promptsView = li.inflate(R.layout.prompts_delete, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);

		deleteFile = new File(path);

		alertDialogBuilder.setCancelable(false).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

							// Breadth-first walk that removes media-store rows and deletes the
							// files, and queues each subdirectory as it goes. The subdirectories
							// are also kept, deepest first, to be removed once emptied.
							LinkedList<File> queue = new LinkedList<File>();
							LinkedList<File> subDirs = new LinkedList<File>();

							queue.add(deleteFile);

							while (!queue.isEmpty()) {
								File dir = queue.poll();

								// Add all directories to the queue
								// and remove all non-directories
								File[] files = dir.listFiles();
								if (files != null) {
									for (File file : files) {
										if (file.isDirectory()) {
											queue.add(file);
											subDirs.push(file);
										} else {

											// Only .mp4, .3gp, .mkv and .webm files have their
											// media-store row removed by full path; other files
											// are deleted without touching the store.
											if (file.getName().toLowerCase()
													.endsWith(".mp4")
													|| file.getName()
															.toLowerCase()
															.endsWith(".3gp")
													|| file.getName()
															.toLowerCase()
															.endsWith(".mkv")
													|| file.getName()
															.toLowerCase()
															.endsWith(".webm")) {
												mContext.getContentResolver()
														.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
																MediaStore.Video.Media.DATA
																		+ "=?",
																new String[] { String
																		.valueOf(file) });
											}

											// Each file is deleted at its own path, also in
											// nested subfolders.
											file.delete();
										}
									}
								}
							}

							// File.delete only removes an empty directory, so the emptied
							// subdirectories go first, deepest first, and the folder last.
							for (File subDir : subDirs) {
								subDir.delete();
							}
							deleteFile.delete();
						} else {
							// Before KitKat the folder is deleted with a single call, and the
							// whole external storage is then broadcast as mounted.
							deleteFile.delete();

							sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_MOUNTED, Uri
											.parse("file://"
													+ Environment
															.getExternalStorageDirectory())));
						}

						// The row is removed from the list whatever the delete calls returned.
						folderDetails.remove(indexInfo);

						runningViewInAdapter();
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		mDialogs.cancel();
		alertDialog.show();
	}

	// setting
	public void subPressed() {

		// Settings dialog for subtitles, pinned to the top right without dimming. Its width
		// divides as integers first: for a 1080-pixel screen, 1080 / 10 = 108 and 108 * 6.3 =
		// 680.4, which becomes 680.
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.pops_subs4);

		Window window = mDialog.getWindow();
		window.setLayout((int) (display.getWidth() / 10 * 6.3),
				WindowManager.LayoutParams.WRAP_CONTENT);

		WindowManager.LayoutParams param = window.getAttributes();
		param.gravity = Gravity.TOP | Gravity.RIGHT;

		window.setAttributes(param);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// load dialog
		chkShadow = (CheckBox) mDialog.findViewById(R.id.checkShadow);
		chkBold = (CheckBox) mDialog.findViewById(R.id.checkBold);
		chkItalic = (CheckBox) mDialog.findViewById(R.id.checkItalic);

		tvSize = (TextView) mDialog.findViewById(R.id.tvSize);
		tvMargin = (TextView) mDialog.findViewById(R.id.tvMargin);

		// set text size margin
		tvSize.setText(String.valueOf(loadSavedPreferences("SubSize")));
		tvMargin.setText(String.valueOf(loadSavedPreferences("SubMargin")));

		mProgressSubSize = (ProgressBar) mDialog.findViewById(R.id.seekSize);
		if (mProgressSubSize != null) {
			// The listener is attached only when the view is a SeekBar; a plain ProgressBar still
			// gets its range and value below.
			if (mProgressSubSize instanceof SeekBar) {
				SeekBar seeker = (SeekBar) mProgressSubSize;
				seeker.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar bar, int progress,
							boolean fromuser) {

						tvSize.setText(String.valueOf(progress));

						tempVal = progress;

					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
						// The slider can reach 0 but the saved size is clamped to at least 1.
						// tempVal is shared with the margin slider, so it is read from this
						// slider on release.
						tempVal = arg0.getProgress();
						if (tempVal < 1) {
							savePreferences("SubSize", 1);
						} else {
							savePreferences("SubSize", tempVal);
						}
					}

				});
			}
			// Range 0 to 24. setProgress runs after the listener is attached, so when the saved
			// value differs from the current one, onProgressChanged rewrites the label and
			// tempVal.
			mProgressSubSize.setMax(24);
			mProgressSubSize.setProgress(loadSavedPreferences("SubSize"));
		}

		mProgressSubMargin = (ProgressBar) mDialog.findViewById(R.id.seekMargin);
		if (mProgressSubMargin != null) {
			if (mProgressSubMargin instanceof SeekBar) {
				SeekBar seeker2 = (SeekBar) mProgressSubMargin;
				seeker2.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar bar, int progress,
							boolean fromuser) {

						tvMargin.setText(String.valueOf(progress));
						tempVal = progress;
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
						tempVal = arg0.getProgress();
						if (tempVal < 1) {
							savePreferences("SubMargin", 1);
						} else {
							savePreferences("SubMargin", tempVal);
						}
					}

				});
			}
			// Range 0 to 15; like the size slider, the saved value is clamped to at least 1 on
			// release.
			mProgressSubMargin.setMax(15);
			mProgressSubMargin.setProgress(loadSavedPreferences("SubMargin"));
		}

		// Saved checkbox states are 1 for off and 2 for on; 0, the value before any click, leaves
		// the checkbox as the layout defines it.
		if (loadSavedPreferences("ShadowSub") == 1) {
			chkShadow.setChecked(false);
		} else if (loadSavedPreferences("ShadowSub") == 2) {
			chkShadow.setChecked(true);
		}

		chkShadow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (chkShadow.isChecked()) {
					savePreferences("ShadowSub", 2);
				} else {
					savePreferences("ShadowSub", 1);
				}

			}
		});

		if (loadSavedPreferences("BoldSub") == 1) {
			chkBold.setChecked(false);
		} else if (loadSavedPreferences("BoldSub") == 2) {
			chkBold.setChecked(true);
		}

		chkBold.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (chkBold.isChecked()) {
					savePreferences("BoldSub", 2);
				} else {
					savePreferences("BoldSub", 1);
				}

			}
		});

		if (loadSavedPreferences("ItalicSub") == 1) {
			chkItalic.setChecked(false);
		} else if (loadSavedPreferences("ItalicSub") == 2) {
			chkItalic.setChecked(true);
		}

		chkItalic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (chkItalic.isChecked()) {
					savePreferences("ItalicSub", 2);
				} else {
					savePreferences("ItalicSub", 1);
				}

			}
		});

		mDialog.show();
	}

	public void playerPressed() {

		// Player settings dialog, set up like the subtitle dialog; at 1080 pixels its width is 108
		// * 6.7 = 723.6, which becomes 723.
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.pops_subs5);

		Window window = mDialog.getWindow();
		window.setLayout((int) (display.getWidth() / 10 * 6.7),
				WindowManager.LayoutParams.WRAP_CONTENT);

		WindowManager.LayoutParams param = window.getAttributes();

		param.gravity = Gravity.TOP | Gravity.RIGHT;

		window.setAttributes(param);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		radKeepPlaying = (RadioButton) mDialog
				.findViewById(R.id.radioPlayScreenOff);
		radPause = (RadioButton) mDialog.findViewById(R.id.radioPauseScreenOff);

		radCompleteStop = (RadioButton) mDialog
				.findViewById(R.id.radioStopOncomplete);
		radCompleteRepeat = (RadioButton) mDialog
				.findViewById(R.id.radioRepeatOncomplete);
		radCompleteNext = (RadioButton) mDialog
				.findViewById(R.id.radioNextOncomplete);

		radLandscapeOrientation = (RadioButton) mDialog
				.findViewById(R.id.radioLandscapeOrientation);
		radPotraitOrientation = (RadioButton) mDialog
				.findViewById(R.id.radioPotraitOrientation);

		radResume = (RadioButton) mDialog
				.findViewById(R.id.RadioVideoPlayResume);
		radNotResume = (RadioButton) mDialog
				.findViewById(R.id.RadioVideoPlayNotResume);

		// Mappings: ScreenOffPlay 0 keep playing and 1 pause; onCompletePlayer 0 stop, 1 repeat
		// and 2 next; ScreenOrientation 0 landscape and 1 portrait; VideoPlayResume 0 resume and 1
		// not.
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

		if (loadSavedPreferences("ScreenOrientation") == 0) {
			radLandscapeOrientation.setChecked(true);
			radPotraitOrientation.setChecked(false);
		} else if (loadSavedPreferences("ScreenOrientation") == 1) {
			radLandscapeOrientation.setChecked(false);
			radPotraitOrientation.setChecked(true);
		}

		if (loadSavedPreferences("VideoPlayResume") == 0) {
			radResume.setChecked(true);
			radNotResume.setChecked(false);
		} else if (loadSavedPreferences("VideoPlayResume") == 1) {
			radResume.setChecked(false);
			radNotResume.setChecked(true);
		}

		// Each radio handler saves its value and sets its whole group by hand, so only one button
		// in the group appears checked.
		radKeepPlaying.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				savePreferences("ScreenOffPlay", 0);
				radKeepPlaying.setChecked(true);
				radPause.setChecked(false);

			}
		});
		radPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				savePreferences("ScreenOffPlay", 1);
				radKeepPlaying.setChecked(false);
				radPause.setChecked(true);
			}
		});
		radCompleteStop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				savePreferences("onCompletePlayer", 0);
				radCompleteStop.setChecked(true);
				radCompleteRepeat.setChecked(false);
				radCompleteNext.setChecked(false);
			}
		});
		radCompleteRepeat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				savePreferences("onCompletePlayer", 1);
				radCompleteStop.setChecked(false);
				radCompleteRepeat.setChecked(true);
				radCompleteNext.setChecked(false);
			}
		});
		radCompleteNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				savePreferences("onCompletePlayer", 2);
				radCompleteStop.setChecked(false);
				radCompleteRepeat.setChecked(false);
				radCompleteNext.setChecked(true);
			}
		});

		radLandscapeOrientation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				radLandscapeOrientation.setChecked(true);
				radPotraitOrientation.setChecked(false);

				savePreferences("ScreenOrientation", 0);

			}
		});
		radPotraitOrientation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				radLandscapeOrientation.setChecked(false);
				radPotraitOrientation.setChecked(true);

				savePreferences("ScreenOrientation", 1);

			}
		});
		radResume.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				savePreferences("VideoPlayResume", 0);
				radResume.setChecked(true);
				radNotResume.setChecked(false);

			}
		});
		radNotResume.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				savePreferences("VideoPlayResume", 1);
				radResume.setChecked(false);
				radNotResume.setChecked(true);
			}
		});

		mDialog.show();
	}

	/**
	 * Theme picker. Each choice saves its index 0 to 4, recolors the toolbar, refreshes both lists
	 * and recolors the tabs. At 1080 pixels the window is 1080 / 10 * 5 = 540 wide.
	 */
	public void themePressed() {

		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.pops_subs6);

		Window window = mDialog.getWindow();
		window.setLayout(display.getWidth() / 10 * 5, WindowManager.LayoutParams.WRAP_CONTENT);

		WindowManager.LayoutParams param = window.getAttributes();
		param.gravity = Gravity.TOP | Gravity.RIGHT;

		window.setAttributes(param);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		radDarkTheme = (RadioButton) mDialog.findViewById(R.id.radDarkThemes);
		radOrangeTheme = (RadioButton) mDialog
				.findViewById(R.id.radOrangeThemes);
		radToscaTheme = (RadioButton) mDialog.findViewById(R.id.radToscaThemes);
		radBlueTheme = (RadioButton) mDialog.findViewById(R.id.radBlueThemes);
		radRedTheme = (RadioButton) mDialog.findViewById(R.id.radRedThemes);

		if (loadSavedPreferences("DefaultTheme") == 0) {
			radDarkTheme.setChecked(true);
			radOrangeTheme.setChecked(false);
			radToscaTheme.setChecked(false);
			radBlueTheme.setChecked(false);
			radRedTheme.setChecked(false);
		} else if (loadSavedPreferences("DefaultTheme") == 1) {
			radDarkTheme.setChecked(false);
			radOrangeTheme.setChecked(true);
			radToscaTheme.setChecked(false);
			radBlueTheme.setChecked(false);
			radRedTheme.setChecked(false);
		} else if (loadSavedPreferences("DefaultTheme") == 2) {
			radDarkTheme.setChecked(false);
			radOrangeTheme.setChecked(false);
			radToscaTheme.setChecked(true);
			radBlueTheme.setChecked(false);
			radRedTheme.setChecked(false);
		} else if (loadSavedPreferences("DefaultTheme") == 3) {
			radDarkTheme.setChecked(false);
			radOrangeTheme.setChecked(false);
			radToscaTheme.setChecked(false);
			radBlueTheme.setChecked(true);
			radRedTheme.setChecked(false);
		} else if (loadSavedPreferences("DefaultTheme") == 4) {
			radDarkTheme.setChecked(false);
			radOrangeTheme.setChecked(false);
			radToscaTheme.setChecked(false);
			radBlueTheme.setChecked(false);
			radRedTheme.setChecked(true);
		}

		radDarkTheme.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				radDarkTheme.setChecked(true);
				radOrangeTheme.setChecked(false);
				radToscaTheme.setChecked(false);
				radBlueTheme.setChecked(false);
				radRedTheme.setChecked(false);

				// The index is saved before changeTabBackgroundColor runs, because that method
				// reads the theme back from preferences.
				savePreferences("DefaultTheme", 0);

				toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(33,
						33, 33)));

				runningViewInAdapter();
				runningViewInAdapter2();
				changeTabBackgroundColor();
			}
		});

		radOrangeTheme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				radDarkTheme.setChecked(false);
				radOrangeTheme.setChecked(true);
				radToscaTheme.setChecked(false);
				radBlueTheme.setChecked(false);
				radRedTheme.setChecked(false);

				savePreferences("DefaultTheme", 1);

				toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(244,
						136, 1)));

				runningViewInAdapter();
				runningViewInAdapter2();
				changeTabBackgroundColor();
			}
		});

		radToscaTheme.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				radDarkTheme.setChecked(false);
				radOrangeTheme.setChecked(false);
				radToscaTheme.setChecked(true);
				radBlueTheme.setChecked(false);
				radRedTheme.setChecked(false);

				savePreferences("DefaultTheme", 2);

				toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(13,
						164, 149)));

				runningViewInAdapter();
				runningViewInAdapter2();
				changeTabBackgroundColor();
			}
		});

		radBlueTheme.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				radDarkTheme.setChecked(false);
				radOrangeTheme.setChecked(false);
				radToscaTheme.setChecked(false);
				radBlueTheme.setChecked(true);
				radRedTheme.setChecked(false);

				savePreferences("DefaultTheme", 3);

				toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(56,
						171, 238)));

				runningViewInAdapter();
				runningViewInAdapter2();
				changeTabBackgroundColor();
			}
		});

		radRedTheme.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				radDarkTheme.setChecked(false);
				radOrangeTheme.setChecked(false);
				radToscaTheme.setChecked(false);
				radBlueTheme.setChecked(false);
				radRedTheme.setChecked(true);
				savePreferences("DefaultTheme", 4);

				toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(254,
						64, 74)));

				runningViewInAdapter();
				runningViewInAdapter2();
				changeTabBackgroundColor();
			}
		});

		mDialog.show();
	}
	


}
