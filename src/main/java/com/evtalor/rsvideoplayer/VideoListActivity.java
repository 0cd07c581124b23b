/*
 * Shows the videos stored under one folder, whose path comes in the launching intent's
 * "folderPath" extra, and lets the user play, rename, delete, inspect, sort or shuffle them. A
 * background task fills searchResults from two sources: media store rows for the folder, and a
 * folder walk for formats the store query leaves out. It then sorts or shuffles that list, and
 * displayListView copies it into searchResults2, the adapter's list, on the UI thread. A long
 * press stores the row in info and parentPosition; the side-menu actions then read those fields.
 * Settings dialogs write plain ints to the default shared preferences, and the scan and toolbar
 * read them back.
 */
package com.evtalor.rsvideoplayer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

/**
 * A single activity owns the list, every dialog and the three scan tasks. The tasks and dialogs
 * talk to each other only through the fields declared below.
 */
@SuppressLint("NewApi")
public class VideoListActivity extends ActionBarActivity {

	/**
	 * Scratch reference used while building results. A new VideoInfo is made for each row before
	 * it is added, so entries already in the list are not overwritten.
	 */
	private VideoInfo sr1;
	/**
	 * The row last tapped or long-pressed. Every side-menu action reads its title and path, so the
	 * actions apply to that row.
	 */
	private VideoInfo info;
	private ListView lv1;
	private Context mContext;
	/**
	 * Holds the current secondary dialog (file info, sort, subtitle, player or theme settings).
	 * Each one replaces the previous reference.
	 */
	private Dialog mDialog;
	/**
	 * The long-press side menu. Each action dismisses or cancels it before, or instead of, showing
	 * its own dialog.
	 */
	private Dialog mDialogs;
	private MyCustomBaseAdapter adapter;

	private TinyDB tinydb;
	private ImageButton circlePlaylist;

	/**
	 * Root folder of the scan. The media store query matches paths that start with it plus "/",
	 * and the folder walk starts from it.
	 */
	private String folderPath;
	/**
	 * The side-menu click handler dispatches by comparing these exact strings. A label changed
	 * here must also be changed in its matching branch.
	 */
	private String[] arrDialogList = {"Add To Playlist", "Rename", "Delete", "File Info", "Sort By", "Shuffle" };
	/**
	 * Filled off the UI thread by getfolder, which replaces it with a new list on every scan. It
	 * is then sorted or shuffled and copied into searchResults2.
	 */
	private ArrayList<VideoInfo> searchResults;
	/**
	 * Backing list of the on-screen adapter. It is only changed on the UI thread, in
	 * displayListView and when a video is deleted, and it is the list handed to the player.
	 */
	private ArrayList<VideoInfo> searchResults2;
	/**
	 * Working copy of the stored playlist. addToPlaylist reloads it from tinydb on every call.
	 */
	private ArrayList<String> tempsPlaylist;
	private ListView dialogList;
	private Display display;
	private RadioButton radTitle, radDateModified, radSize, radAsc, radDsc;
	private RadioButton radKeepPlaying, radPause, radCompleteStop, radCompleteRepeat, radCompleteNext,
	radLandscapeOrientation, radPotraitOrientation, radResume, radNotResume;
	private RadioButton radDarkTheme, radOrangeTheme, radToscaTheme, radBlueTheme, radRedTheme;
	/**
	 * Last seek-bar value. Both subtitle bars write it, which is why each release handler reads
	 * its own bar again.
	 */
	private int tempVal;
	
	/**
	 * Index of the long-pressed row in searchResults2. It is passed to the rename and delete
	 * dialogs.
	 */
	private int parentPosition;
	private File deleteFile, extDeleteFile, renameFile, extRenameFile, finalRenameFile, finalExtRenameFile, fileInfo;
	/**
	 * extSub starts as "srt". checkSubtitle only overwrites it when it finds a subtitle file, so a
	 * folder without one keeps the value left by the last search.
	 */
	private String ext,extSub="srt", newRenameFile, title;
	private CheckBox chkShadow,chkBold,chkItalic;
	private TextView tvSize,tvMargin;
	private ProgressBar mProgressSubSize;
	private ProgressBar mProgressSubMargin;
	private MenuItem refreshMenuItem;
	private Toolbar toolbar;

	/**
	 * The theme colour is applied before the list is set up, and folderPath is read before the
	 * first scan is started, because the scan reads that field on a background thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		display = getWindowManager().getDefaultDisplay();
		
		toolbar = (Toolbar) findViewById(R.id.action_bar);

		// DefaultTheme values 0 to 4 pick the toolbar colour, and 0 is also the default when
		// nothing is stored. Any other value leaves the layout's colour. themePressed writes the
		// same values and uses the same RGB triples.
		if(loadSavedPreferences("DefaultTheme") == 0){
			toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(33, 33, 33)));
		}else if(loadSavedPreferences("DefaultTheme") == 1){
			toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(244, 136, 1)));	
		}else if(loadSavedPreferences("DefaultTheme") == 2){
			toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(13, 164, 149)));
		}else if(loadSavedPreferences("DefaultTheme") == 3){
			toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(56, 171, 238)));	
		}else if(loadSavedPreferences("DefaultTheme") == 4){
			toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(254, 64, 74)));
		}
		
		setTitle("Video List");
		
		mContext = this;
		// Stores the playlist as a list of strings under the key "playlist".
		tinydb = new TinyDB(this);

		circlePlaylist = (ImageButton) findViewById(R.id.circlePlaylist);

		circlePlaylist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), PlaylistActivity.class);
				startActivity(intent);
			}
		});

		// An ad request with default settings is loaded into the banner from the layout.
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest  = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		folderPath = getIntent().getStringExtra("folderPath");
		initDisplayView();
		// First scan. It runs in the background, and the list appears when onPostExecute calls
		// displayListView.
		new SyncData2().execute();
	}

	/**
	 * getInt returns 0 for a missing key, so every setting starts at its 0 choice. These are the
	 * dark theme, title sort ascending, keep playing with the screen off, stop on completion,
	 * landscape and resume.
	 */
	private int loadSavedPreferences(String key) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		return sharedPreferences.getInt(key, 0);
	}

	/**
	 * commit writes synchronously, so a loadSavedPreferences call right after it sees the new
	 * value.
	 */
	private void savePreferences(String key, int value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Makes a new result list and then appends media store rows first and walked files second.
	 * Callers sort or shuffle afterwards, so this order only survives when the saved sort settings
	 * match no branch.
	 */
	private void getfolder() {
		searchResults = new ArrayList<VideoInfo>();
		GetCursorSearchResults();
		GetCursorSearchResults2();
	}

	/**
	 * Runs from both onCreate and onResume. Each call makes a new backing list and adapter, and
	 * the listeners read the searchResults2 field, so they always use the current list.
	 */
	private void initDisplayView() {

		searchResults2 = new ArrayList<VideoInfo>();
		adapter = new MyCustomBaseAdapter(this, searchResults2);
		lv1 = (ListView) findViewById(R.id.videoList);
		lv1.setAdapter(adapter);

		lv1.setOnItemClickListener(new OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {

				 // Any exception while building or starting the player intent is swallowed, so a
				 // failed launch leaves the list as it was.
				 try{
		                info = searchResults2.get(position);

		                    // The content URI is built from the media store id. Files found by the
		                    // folder walk have no id (0), so their URI is the file's own.
		                    File filetest = new File(info.getPath());
		                    Uri uri = info.getId() == 0 ? Uri.fromFile(filetest) : Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI+"/" +info.getId());
		                    Intent intent = new Intent(getApplicationContext(), PlayerActivity2.class);
		                    // The whole displayed list goes in as a Serializable extra, together
		                    // with currPos, so the player gets every item and the index of the
		                    // chosen one.
		                    intent.putExtra("arr", searchResults2);
		                    intent.putExtra("uri", uri.toString());
		                    intent.putExtra("absPath", info.getPath());
		                    intent.putExtra("title", info.getTitle());
		                    intent.putExtra("currPos", position);
		                    startActivity(intent);


		            }catch(Exception e){
		            }

			}
		});

		lv1.setOnItemLongClickListener(new OnItemLongClickListener() {

			// Opens the side menu for the pressed row. The row and its index are kept in fields
			// because the menu's click handler runs later, after this method has returned.
			public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {

				info = searchResults2.get(position);
				// parentPosition is an index into searchResults2. It stays valid only until that
				// list is rebuilt by the next scan.
				parentPosition = position;

				mDialogs = new Dialog(mContext);
				mDialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mDialogs.setContentView(R.layout.main_dialog);
				Window window = mDialogs.getWindow();
				// The division is integer division, done before the multiply. A 1080-pixel display
				// gives 108 * 5.5 = 594, and a 1085-pixel one gives the same 594.
				window.setLayout((int) (display.getWidth()/10*5.5),LayoutParams.WRAP_CONTENT);
				WindowManager.LayoutParams param = window.getAttributes();
				// The menu is anchored to the right edge, and the dim behind it is cleared so the
				// list stays fully visible.
				param.gravity = Gravity.RIGHT;
				window.setAttributes(param);
				window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

				dialogList = (ListView) mDialogs.findViewById(R.id.dialogList);

				// The override sets black text on each row of the stock one-line layout. This
				// local adapter only shadows the list adapter field inside this method.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, arrDialogList) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = super.getView(position, convertView, parent);
						TextView tv = (TextView) view.findViewById(android.R.id.text1);
						tv.setTextColor(Color.BLACK);
						return view;
					}
				};
				dialogList.setAdapter(adapter);

				dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
						// Every action reads the path from info, the row stored at the time of the
						// long press.
						if (arrDialogList[index].equals("Add To Playlist")) {
							addToPlaylist(info.getPath());
						} else if (arrDialogList[index].equals("Rename")) {
							showRenameDialog(info.getPath(), parentPosition);
						} else if (arrDialogList[index].equals("Delete")) {
							showDeleteDialog(info.getPath(), parentPosition);
						}else if (arrDialogList[index].equals("File Info")) {
							showFileInfoDialog();
						}else if (arrDialogList[index].equals("Sort By")) {
							showSortDialog();
						}else if (arrDialogList[index].equals("Shuffle")) {
							showShuffleDialog();
						}	
					}
				});

				mDialogs.show();
				return true;
			}
		});
	}

	/**
	 * Posting through runOnUiThread lets background onPostExecute calls and UI click handlers both
	 * use it. On the UI thread the Runnable runs at once. The theme handlers call it to rebind the
	 * rows.
	 */
	private void displayListView() { 
		runOnUiThread(new Runnable() { 
			@Override 
			public void run() { 
				// The list is cleared and refilled in place, so the adapter keeps the same list
				// object it was built with.
				searchResults2.clear();
				searchResults2.addAll(searchResults);
				adapter.notifyDataSetChanged(); 
				// Forces every visible row to redraw, including rows whose data did not change.
				lv1.invalidateViews();
			} 
		}); 
	}

	/**
	 * Finds the extension of a subtitle file in a folder and stores it in extSub. Only the
	 * folder's own files are checked, because directories are skipped and never queued, so the
	 * loop runs once. Any subtitle file counts, not just one named after the video. If several
	 * exist, the last one in listFiles order wins.
	 */
	private void checkSubtitle(String folderPath) {
		LinkedList<File> queue = new LinkedList<File>();
		queue.add(new File(folderPath));

		while (!queue.isEmpty()) {
			File dir = queue.poll();
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					// Subfolders are skipped and not added to the queue.
					if (file.isDirectory())
						;
					else if (file.getName().toLowerCase().endsWith(".srt") || file.getName().toLowerCase().endsWith(".ass")
							|| file.getName().toLowerCase().endsWith(".scc") || file.getName().toLowerCase().endsWith(".stl")
							|| file.getName().toLowerCase().endsWith(".ttml")) {
						// The extension keeps its original case. "Clip.SRT" sets extSub to "SRT",
						// because the lowercase form is only used for the test.
						String[]  getextsrt = file.getName().split("\\."); 
						extSub = getextsrt[getextsrt.length-1];
					} 
				}
			}
		} 
	}

	/**
	 * Adds the path to the stored playlist unless it is already there, writes the list back only
	 * when it changed, and then closes the side menu. For example, a playlist of ["/a.mp4"] plus
	 * "/b.mp4" is saved as ["/a.mp4", "/b.mp4"], while adding "/a.mp4" again saves nothing.
	 */
	@SuppressLint("InflateParams")
	public void addToPlaylist(String path) {

		tempsPlaylist = tinydb.getListString("playlist");
		// An empty stored list is replaced with a fresh one that holds just this path.
		if(tempsPlaylist.size()==0){
			tempsPlaylist = new ArrayList<String>();	
			tempsPlaylist.add(path);
			tinydb.putListString("playlist", tempsPlaylist);		
		}else if(tempsPlaylist.size()>0){
			boolean alreadyInPlaylist = false;
			// The comparison is exact string equality, so paths that differ only in case count as
			// different entries.
			for(int i = 0; i<tempsPlaylist.size();i++){
				if(tempsPlaylist.get(i).equals(path)) alreadyInPlaylist = true;
			}
			if(!alreadyInPlaylist){
				tempsPlaylist.add(path);
				tinydb.putListString("playlist", tempsPlaylist);
			}
		}
		mDialogs.dismiss();
	}

	/**
	 * Before the dialog opens, this works out the base name, the extension, the folder prefix and
	 * the sibling subtitle path. On OK with a changed name, it renames the subtitle, then the
	 * video, then updates the media store and rescans the list.
	 */
	@SuppressLint("InflateParams")
	public void showRenameDialog(final String path, final int indexInfo) { 
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.prompts_rename, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);
		final EditText userInput = (EditText) promptsView.findViewById(R.id.renameDialogUserInput);

		renameFile = new File(path);
		// Must run before extRenameFile is built, because that path uses extSub.
		checkSubtitle(new File(path).getParent());
		// The title is split on dots. The last piece is the extension, and the remaining pieces
		// are joined with their dots. For example, "my.clip.mp4" gives title "my.clip" and ext
		// "mp4".
		String[]  getext = info.getTitle().split("\\."); 
		title="";
		// A title without a dot, such as "clip", gives ext "clip" and an empty title.
		ext = getext[getext.length-1];
		for(int i=0;i<getext.length-1;i++){
			title+= (i>0 ? "." : "")+getext[i];
		}

		// Builds the folder prefix with a trailing slash. "/sdcard/Movies/a.mp4" splits into "",
		// "sdcard", "Movies", "a.mp4" and gives "/sdcard/Movies/".
		String[] parts = path.split("/");
		newRenameFile="";
		for(int i=0;i<parts.length-1;i++){
			newRenameFile+=parts[i]+"/";
		}

		// The subtitle expected next to the video. For "/sdcard/Movies/my.clip.mp4" with extSub
		// "srt", this is "/sdcard/Movies/my.clip.srt".
		extRenameFile = new File(newRenameFile+title+"."+extSub);

		userInput.setText(title);
		alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// If the text is unchanged from the prefilled base name, OK does nothing.
				if(!userInput.getText().toString().equals(title)){
					// The new name keeps the video's original extension. Only the base name comes
					// from the input.
					finalRenameFile = new File(newRenameFile+userInput.getText()+"."+ext);

					// The subtitle is renamed before the video, and this happens whether or not
					// the video rename then succeeds.
					if(extRenameFile.isFile()){
						finalExtRenameFile = new File(newRenameFile+userInput.getText()+"."+extSub);
						extRenameFile.renameTo(finalExtRenameFile);
					}

					// When the video can't be renamed, the steps that follow don't run.
					if(!renameFile.renameTo(finalRenameFile)){
						return;
					}

					// On KitKat and later, a renamed .mp4, .3gp, .mkv or .webm file is scanned
					// under its new name and the row for the old path is removed. Other extensions
					// get no media store update here; the folder walk lists .flv, .wmv, .rm, .rmvb
					// and .avi files directly. Older versions broadcast a mount of external
					// storage instead.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
						if(finalRenameFile.getName().toLowerCase().endsWith(".mp4") || finalRenameFile.getName().toLowerCase().endsWith(".3gp")
								|| finalRenameFile.getName().toLowerCase().endsWith(".mkv") || finalRenameFile.getName().toLowerCase().endsWith(".webm")){

							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.fromFile(finalRenameFile)));

							// The row is matched by its DATA column, which holds the old full
							// path.
							mContext.getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									MediaStore.Video.Media.DATA +"=?"
									,new String[]{renameFile.toString()});

						}
					}else{

						sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
								Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
					}	
					// Rebuilds the list so the new name shows in the sorted position.
					new SyncData2().execute();

				}
			}
		}).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		// The side menu is cancelled first so only the rename dialog remains on screen.
		mDialogs.cancel();
		alertDialog.show();
	}

	/**
	 * Uses the same name parsing as the rename dialog, to find the subtitle next to the video. On
	 * OK it removes the media store row, deletes the files, drops the row from the list and
	 * rescans.
	 */
	@SuppressLint("InflateParams")
	public void showDeleteDialog(final String path, final int indexInfo) { 
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.prompts_delete2, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);
		deleteFile = new File(path);
		checkSubtitle(new File(path).getParent());
		String[]  getext = info.getTitle().split("\\."); 
		title="";
		ext = getext[getext.length-1];
		for(int i=0;i<getext.length-1;i++){
			title+= (i>0 ? "." : "")+getext[i];
		}
		String[] parts = path.split("/");
		newRenameFile="";
		for(int i=0;i<parts.length-1;i++){
			newRenameFile+=parts[i]+"/";
		}

		// The subtitle path is built from the base name and the extension that checkSubtitle
		// found.
		extDeleteFile = new File(newRenameFile+title+"."+extSub);
		alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// On KitKat and later, the store row for one of the four indexed extensions is
				// removed before the file goes, and the sibling subtitle is deleted too. On older
				// versions only the video file is deleted, followed by a storage-mount broadcast.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){	
					if(deleteFile.getName().toLowerCase().endsWith(".mp4") || deleteFile.getName().toLowerCase().endsWith(".3gp")
							|| deleteFile.getName().toLowerCase().endsWith(".mkv") || deleteFile.getName().toLowerCase().endsWith(".webm")){
						mContext.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								MediaStore.Video.Media.DATA +"=?"
								,new String[]{deleteFile.toString()});
					}		
					if(extDeleteFile.exists()) extDeleteFile.delete();
					deleteFile.delete();
				}else{
					deleteFile.delete();
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
							Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
				}
				// The index comes from searchResults2, the displayed list, so the row goes from
				// there at once. The rescan below rebuilds both lists anyway.
				searchResults2.remove(indexInfo);
				// The adapter is told about the removal at once. The rescan that follows replaces
				// the list contents again when it finishes.
				adapter.notifyDataSetChanged();
				new SyncData2().execute();
			}
		}).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		mDialogs.cancel();
		alertDialog.show();
	}

	/**
	 * Fills a dialog with the name without its extension, the full name, the path, the size and
	 * the modification time, all read from info and from the file on disk.
	 */
	@SuppressLint("InflateParams")
	public void showFileInfoDialog() { 

		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.prompts_fileinfo);

		TextView titlename =(TextView)mDialog.findViewById(R.id.textView1);
		TextView filename =(TextView)mDialog.findViewById(R.id.textView2b);
		TextView locationfile =(TextView)mDialog.findViewById(R.id.textView3b);
		TextView filesize =(TextView)mDialog.findViewById(R.id.textView4b);
		TextView filedate =(TextView)mDialog.findViewById(R.id.textView5b);

		String[]  getext = info.getTitle().split("\\."); 
		String title="";
		for(int i=0;i<getext.length-1;i++){
			title+= (i>0 ? "." : "")+getext[i];
		}

		titlename.setText("File Info : "+title);
		filename.setText(info.getTitle());
		locationfile.setText(info.getPath());

		File x = new File(info.getPath()); 

		// Integer division at each step. 5,000,000 bytes gives 4882 KB, which becomes "4 Mb".
		// 900,000 bytes gives "878 Kb", and files under 1024 bytes show "0 Kb".
		long Filesize = x.length()/1024;
		String value;
		if(Filesize>=1024){
			value = Filesize/1024 + " Mb";
		}else{
			value = Filesize + " Kb";
		}
		filesize.setText(value);

		// Date.toString gives the default-locale form. A file that no longer exists has
		// lastModified 0, which shows as the epoch.
		Date lastModified = new Date(x.lastModified());
		filedate.setText(lastModified+"");

		// The side menu is dismissed before the info dialog is shown.
		mDialogs.dismiss();
		mDialog.show();

	}

	/**
	 * Shows the saved sort field and direction and saves each click at once. The list is not
	 * re-sorted here; the new order applies at the next scan by refresh, resume, rename or delete.
	 */
	public void showSortDialog(){

		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.prompts_sort);

		radTitle = (RadioButton) mDialog.findViewById(R.id.radioButton1);
		radDateModified = (RadioButton) mDialog.findViewById(R.id.radioButton2);
		radSize = (RadioButton) mDialog.findViewById(R.id.radioButton3);
		radAsc = (RadioButton) mDialog.findViewById(R.id.radioButton4);
		radDsc = (RadioButton) mDialog.findViewById(R.id.radioButton5);

		// sortType 0, 1 and 2 mean title, date modified and size. Any other stored value leaves
		// all three buttons unchecked.
		if(loadSavedPreferences("sortType") == 0){
			radTitle.setChecked(true);
			radDateModified.setChecked(false);
			radSize.setChecked(false);
		}else if(loadSavedPreferences("sortType") == 1){
			radTitle.setChecked(false);
			radDateModified.setChecked(true);
			radSize.setChecked(false);
		}else if(loadSavedPreferences("sortType") == 2){
			radTitle.setChecked(false);
			radDateModified.setChecked(false);
			radSize.setChecked(true);
		}

		if(loadSavedPreferences("sortMode") == 0){
			radAsc.setChecked(true);
			radDsc.setChecked(false);
		}else if(loadSavedPreferences("sortMode") == 1){
			radAsc.setChecked(false);
			radDsc.setChecked(true);
		}

		// The buttons are kept exclusive by hand: each click saves its value and unchecks the
		// others.
		radTitle.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				savePreferences("sortType", 0);
				radTitle.setChecked(true);
				radDateModified.setChecked(false);
				radSize.setChecked(false);
			}	
		});

		radDateModified.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				savePreferences("sortType", 1);
				radTitle.setChecked(false);
				radDateModified.setChecked(true);
				radSize.setChecked(false);
			}
		});

		radSize.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				savePreferences("sortType", 2);
				radTitle.setChecked(false);
				radDateModified.setChecked(false);
				radSize.setChecked(true);
			}
		});

		radAsc.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				savePreferences("sortMode", 0);
				radAsc.setChecked(true);
				radDsc.setChecked(false);

			}	
		});

		radDsc.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {

				savePreferences("sortMode", 1);
				radAsc.setChecked(false);
				radDsc.setChecked(true);

			}
		});

		mDialogs.dismiss();
		mDialog.show();
	}

	/**
	 * Rescans the folder and shuffles the result. Nothing is saved, so the next scan returns the
	 * list in its sorted order.
	 */
	public void showShuffleDialog(){
		new SyncData3().execute();
	}

	/**
	 * The projection order fixes the column indexes read below: 0 id, 1 display name, 2 duration,
	 * 3 data path.
	 */
	private void GetCursorSearchResults() {
		String[] projection = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.DATA };       
		Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				projection, MediaStore.Video.Media.DATA + " like?", new String[] {folderPath+"/%"} ,null );
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			String title = cursor.getString(1);
			int dur = cursor.getInt(2);
			String path = cursor.getString(3);

			File checkPathExist = new File(path);
			// Rows whose file no longer exists on disk are skipped, since the media store can hold
			// stale entries; .avi rows too, as the folder walk below adds those.
			if(checkPathExist.exists() && !path.toLowerCase().endsWith(".avi")){
				sr1 = new VideoInfo();
				sr1.setId(id);
				sr1.setTitle(title);
				sr1.setDuration(dur);
				sr1.setPath(path);
				// The date and size come from the file on disk, not from the media store, so the
				// sort uses the file's current values.
				sr1.setDateModified(new Date(checkPathExist.lastModified()));
				sr1.setSize(checkPathExist.length());
				searchResults.add(sr1);
			}
		}
		cursor.close();       
	}

	// Formats the media store does not index are collected by walking the folder tree
	private void GetCursorSearchResults2() {
		// Breadth-first walk. Each subfolder is queued, so every level below folderPath is
		// searched, and unreadable folders are skipped when listFiles returns null.
		LinkedList<File> queue = new LinkedList<File>();
		queue.add(new File(folderPath));
		while (!queue.isEmpty()) {
			File dir = queue.poll();
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory())
						queue.add(file);
					else if (file.getName().toLowerCase().endsWith(".flv") || file.getName().toLowerCase().endsWith(".wmv") 
							|| file.getName().toLowerCase().endsWith(".rm") || file.getName().toLowerCase().endsWith(".rmvb") 
							|| file.getName().toLowerCase().endsWith(".avi")) {
						sr1 = new VideoInfo();
						String title = file.getName();
						// Duration isn't known for these files and is recorded as 0.
						int dur = 0;
						String path = file.getPath();
						sr1.setTitle(title);
						sr1.setDuration(dur);
						sr1.setPath(path);
						sr1.setDateModified(new Date(file.lastModified()));
						sr1.setSize(file.length());
						searchResults.add(sr1);
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Returns true for the items handled here and passes everything else to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returns = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.action_refresh:
			// The item is kept so SyncData can swap it for a progress view while it runs.
			refreshMenuItem = item;
			new SyncData().execute();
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
			returns = super.onOptionsItemSelected(item);
			break;
		}
		return returns;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Rebuilding the adapter and rescanning here picks up file and setting changes made while
	 * another screen was in front. On first start this runs right after onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initDisplayView();
		new SyncData2().execute();
	}

	/**
	 * Subtitle settings panel, anchored at the top right. Size is stored from 1 to 24 and margin
	 * from 1 to 15. The checkboxes store 1 for off and 2 for on, so a key that was never set (0)
	 * leaves a box at its layout default.
	 */
	public void subPressed() {
		mDialog = new Dialog(VideoListActivity.this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.pops_subs4);
		Window window = mDialog.getWindow();
		// 1080 / 10 = 108, and 108 * 6.3 = 680.4, which is cast to a width of 680.
		window.setLayout((int) (display.getWidth()/10*6.3),LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams param = window.getAttributes();
		param.gravity = Gravity.TOP | Gravity.RIGHT;
		window.setAttributes(param);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		chkShadow = (CheckBox) mDialog.findViewById(R.id.checkShadow);
		chkBold = (CheckBox) mDialog.findViewById(R.id.checkBold);
		chkItalic = (CheckBox) mDialog.findViewById(R.id.checkItalic);

		tvSize = (TextView) mDialog.findViewById(R.id.tvSize);
		tvMargin = (TextView) mDialog.findViewById(R.id.tvMargin);

		// The label shows the stored value, which can still be 0 if that setting has never been
		// saved.
		tvSize.setText(String.valueOf(loadSavedPreferences("SubSize")));
		tvMargin.setText(String.valueOf(loadSavedPreferences("SubMargin")));

		mProgressSubSize = (ProgressBar) mDialog.findViewById(R.id.seekSize);
		// The bar is configured only if the layout has this view. The listener is attached only if
		// the view is a SeekBar.
		if (mProgressSubSize != null) {
			if (mProgressSubSize instanceof SeekBar) {
				SeekBar seeker = (SeekBar) mProgressSubSize;
				seeker.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar bar, int progress,
							boolean fromuser) {
						// Each bar updates its label live.
						tvSize.setText(String.valueOf(progress));
						tempVal = progress;
					}

					public void onStartTrackingTouch(SeekBar arg0) {
					}

					public void onStopTrackingTouch(SeekBar arg0) {

						// A value below 1 is stored as 1, so dragging to 0 shows 0 but saves 1.
						// tempVal is shared by both bars, so it is read from this bar on release.
						tempVal = arg0.getProgress();
						if(tempVal<1){
							savePreferences("SubSize", 1);
						}else{
							savePreferences("SubSize", tempVal);
						}		
					}
				});
			}
			// The listener is attached before setProgress, so a restored value that differs from
			// the current one passes through onProgressChanged and refreshes the label.
			mProgressSubSize.setMax(24);
			mProgressSubSize.setProgress(loadSavedPreferences("SubSize"));
		}

		mProgressSubMargin = (ProgressBar) mDialog.findViewById(R.id.seekMargin);
		if (mProgressSubMargin != null) {
			if (mProgressSubMargin instanceof SeekBar) {
				SeekBar seeker = (SeekBar) mProgressSubMargin;
				seeker.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar bar, int progress,
							boolean fromuser) {
						tvMargin.setText(String.valueOf(progress));
						tempVal = progress;
					}

					public void onStartTrackingTouch(SeekBar arg0) {
					}

					// Same rule as the size bar: a release at 0 saves 1.
					public void onStopTrackingTouch(SeekBar arg0) {
						tempVal = arg0.getProgress();
						if(tempVal<1){
							savePreferences("SubMargin", 1);
						}else{
							savePreferences("SubMargin", tempVal);
						}		
					}
				});
			}
			// The margin bar runs from 0 to 15, and the size bar from 0 to 24.
			mProgressSubMargin.setMax(15);
			mProgressSubMargin.setProgress(loadSavedPreferences("SubMargin"));
		}

		// Reads the tri-state value: 1 unchecks the box, 2 checks it, and 0 leaves it as the
		// layout set it.
		if(loadSavedPreferences("ShadowSub") == 1){
			chkShadow.setChecked(false);
		}else if(loadSavedPreferences("ShadowSub") == 2){
			chkShadow.setChecked(true);
		}
		chkShadow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Saved on each click from the box's new state, with no confirm step.
				if(chkShadow.isChecked()) 
					savePreferences("ShadowSub",2);
				else savePreferences("ShadowSub",1);
			}
		});

		if(loadSavedPreferences("BoldSub") == 1){
			chkBold.setChecked(false);
		}else if(loadSavedPreferences("BoldSub") == 2){
			chkBold.setChecked(true);
		}
		chkBold.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(chkBold.isChecked()) 
					savePreferences("BoldSub",2);
				else savePreferences("BoldSub",1);
			}
		});

		if(loadSavedPreferences("ItalicSub") == 1){
			chkItalic.setChecked(false);
		}else if(loadSavedPreferences("ItalicSub") == 2){
			chkItalic.setChecked(true);
		}
		chkItalic.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(chkItalic.isChecked()) 
					savePreferences("ItalicSub",2);
				else savePreferences("ItalicSub",1);
			}
		});
		
		mDialog.show();
	}
	
	/**
	 * Player settings panel. ScreenOffPlay (0 keep playing, 1 pause), onCompletePlayer (0 stop, 1
	 * repeat, 2 next), ScreenOrientation (0 landscape, 1 portrait) and VideoPlayResume (0 resume,
	 * 1 don't) are written here and are not read anywhere else in this activity.
	 */
	public void playerPressed() {
		mDialog = new Dialog(VideoListActivity.this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.pops_subs5);
		Window window = mDialog.getWindow();
		// 1080 / 10 = 108, and 108 * 6.7 = 723.6, which is cast to a width of 723.
		window.setLayout((int) (display.getWidth()/10*6.7),LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams param = window.getAttributes();
		param.gravity = Gravity.TOP | Gravity.RIGHT;
		window.setAttributes(param);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		radKeepPlaying = (RadioButton) mDialog.findViewById(R.id.radioPlayScreenOff);
		radPause = (RadioButton) mDialog.findViewById(R.id.radioPauseScreenOff);
		radCompleteStop = (RadioButton) mDialog.findViewById(R.id.radioStopOncomplete);
		radCompleteRepeat = (RadioButton) mDialog.findViewById(R.id.radioRepeatOncomplete);
		radCompleteNext = (RadioButton) mDialog.findViewById(R.id.radioNextOncomplete);
		radLandscapeOrientation = (RadioButton) mDialog.findViewById(R.id.radioLandscapeOrientation);
		radPotraitOrientation = (RadioButton) mDialog.findViewById(R.id.radioPotraitOrientation);
		radResume = (RadioButton) mDialog.findViewById(R.id.RadioVideoPlayResume);
		radNotResume = (RadioButton) mDialog.findViewById(R.id.RadioVideoPlayNotResume);

		if(loadSavedPreferences("ScreenOffPlay") == 0){
			radKeepPlaying.setChecked(true);
			radPause.setChecked(false);
		}else if(loadSavedPreferences("ScreenOffPlay") == 1){
			radKeepPlaying.setChecked(false);
			radPause.setChecked(true);
		}

		// A stored value outside 0 to 2 leaves all three completion buttons unchecked.
		if(loadSavedPreferences("onCompletePlayer") == 0){
			radCompleteStop.setChecked(true);
			radCompleteRepeat.setChecked(false);
			radCompleteNext.setChecked(false);
		}else if(loadSavedPreferences("onCompletePlayer") == 1){
			radCompleteStop.setChecked(false);
			radCompleteRepeat.setChecked(true);
			radCompleteNext.setChecked(false);

		}else if(loadSavedPreferences("onCompletePlayer") == 2){
			radCompleteStop.setChecked(false);
			radCompleteRepeat.setChecked(false);
			radCompleteNext.setChecked(true);

		}

		if(loadSavedPreferences("ScreenOrientation") == 0){
			radLandscapeOrientation.setChecked(true);
			radPotraitOrientation.setChecked(false);
		}else if(loadSavedPreferences("ScreenOrientation") == 1){
			radLandscapeOrientation.setChecked(false);
			radPotraitOrientation.setChecked(true);
		}

		if(loadSavedPreferences("VideoPlayResume") == 0){
			radResume.setChecked(true);
			radNotResume.setChecked(false);
		}else if(loadSavedPreferences("VideoPlayResume") == 1){
			radResume.setChecked(false);
			radNotResume.setChecked(true);
		}

		radKeepPlaying.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				savePreferences("ScreenOffPlay", 0);
				radKeepPlaying.setChecked(true);
				radPause.setChecked(false);
			}	
		});

		radPause.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {

				savePreferences("ScreenOffPlay", 1);
				radKeepPlaying.setChecked(false);
				radPause.setChecked(true);

			}
		});

		radCompleteStop.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {

				savePreferences("onCompletePlayer", 0);
				radCompleteStop.setChecked(true);
				radCompleteRepeat.setChecked(false);
				radCompleteNext.setChecked(false);
			}	
		});

		radCompleteRepeat.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {

				savePreferences("onCompletePlayer", 1);
				radCompleteStop.setChecked(false);
				radCompleteRepeat.setChecked(true);
				radCompleteNext.setChecked(false);

			}
		});

		radCompleteNext.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {

				savePreferences("onCompletePlayer", 2);
				radCompleteStop.setChecked(false);
				radCompleteRepeat.setChecked(false);
				radCompleteNext.setChecked(true);

			}
		});

		// These handlers check the buttons before saving, while the others save first. Both steps
		// run on the UI thread, so the order makes no visible difference.
		radLandscapeOrientation.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {

				radLandscapeOrientation.setChecked(true);
				radPotraitOrientation.setChecked(false);
				savePreferences("ScreenOrientation", 0);

			}	
		});

		radPotraitOrientation.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {

				radLandscapeOrientation.setChecked(false);
				radPotraitOrientation.setChecked(true);
				savePreferences("ScreenOrientation", 1);
			}
		});

		radResume.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				savePreferences("VideoPlayResume", 0);
				radResume.setChecked(true);
				radNotResume.setChecked(false);
			}	
		});

		radNotResume.setOnClickListener(new OnClickListener(){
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
	 * Theme picker. Each click saves DefaultTheme, recolours the toolbar with the same RGB values
	 * onCreate uses, and recopies the list so the rows are bound again.
	 */
	public void themePressed() {
		
		mDialog = new Dialog(VideoListActivity.this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.pops_subs6);
		Window window = mDialog.getWindow();
		// No fractional factor here, so the width is a plain multiple: 1080 / 10 * 5 = 540.
		window.setLayout(display.getWidth()/10*5,LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams param = window.getAttributes();
		param.gravity = Gravity.TOP | Gravity.RIGHT;
		window.setAttributes(param);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		radDarkTheme = (RadioButton) mDialog.findViewById(R.id.radDarkThemes);
		radOrangeTheme = (RadioButton) mDialog.findViewById(R.id.radOrangeThemes);
		radToscaTheme = (RadioButton) mDialog.findViewById(R.id.radToscaThemes);
		radBlueTheme = (RadioButton) mDialog.findViewById(R.id.radBlueThemes);
		radRedTheme = (RadioButton) mDialog.findViewById(R.id.radRedThemes);
		
		if(loadSavedPreferences("DefaultTheme") == 0){
			radDarkTheme.setChecked(true);
			radOrangeTheme.setChecked(false);
			radToscaTheme.setChecked(false);
			radBlueTheme.setChecked(false);
			radRedTheme.setChecked(false);
		}else if(loadSavedPreferences("DefaultTheme") == 1){
			radDarkTheme.setChecked(false);
			radOrangeTheme.setChecked(true);
			radToscaTheme.setChecked(false);
			radBlueTheme.setChecked(false);
			radRedTheme.setChecked(false);
		}else if(loadSavedPreferences("DefaultTheme") == 2){
			radDarkTheme.setChecked(false);
			radOrangeTheme.setChecked(false);
			radToscaTheme.setChecked(true);
			radBlueTheme.setChecked(false);
			radRedTheme.setChecked(false);
		}else if(loadSavedPreferences("DefaultTheme") == 3){
			radDarkTheme.setChecked(false);
			radOrangeTheme.setChecked(false);
			radToscaTheme.setChecked(false);
			radBlueTheme.setChecked(true);
			radRedTheme.setChecked(false);
		}else if(loadSavedPreferences("DefaultTheme") == 4){
			radDarkTheme.setChecked(false);
			radOrangeTheme.setChecked(false);
			radToscaTheme.setChecked(false);
			radBlueTheme.setChecked(false);
			radRedTheme.setChecked(true);
		}
		
		radDarkTheme.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				radDarkTheme.setChecked(true);
				radOrangeTheme.setChecked(false);
				radToscaTheme.setChecked(false);
				radBlueTheme.setChecked(false);
				radRedTheme.setChecked(false);
				savePreferences("DefaultTheme", 0);
				toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(33, 33, 33)));
				// Rows are redrawn from the current searchResults, without a rescan.
				displayListView();
			}	
		});
		
		radOrangeTheme.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				radDarkTheme.setChecked(false);
				radOrangeTheme.setChecked(true);
				radToscaTheme.setChecked(false);
				radBlueTheme.setChecked(false);
				radRedTheme.setChecked(false);
				savePreferences("DefaultTheme", 1);
				toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(244, 136, 1)));
				displayListView();
			}
		});

		radToscaTheme.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				radDarkTheme.setChecked(false);
				radOrangeTheme.setChecked(false);
				radToscaTheme.setChecked(true);
				radBlueTheme.setChecked(false);
				radRedTheme.setChecked(false);
				savePreferences("DefaultTheme", 2);
				toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(13, 164, 149)));
				displayListView();
			}	
		});
		
		radBlueTheme.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				radDarkTheme.setChecked(false);
				radOrangeTheme.setChecked(false);
				radToscaTheme.setChecked(false);
				radBlueTheme.setChecked(true);
				radRedTheme.setChecked(false);
				savePreferences("DefaultTheme", 3);
				toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(56, 171, 238)));
				displayListView();
			}
		});
		
		radRedTheme.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				radDarkTheme.setChecked(false);
				radOrangeTheme.setChecked(false);
				radToscaTheme.setChecked(false);
				radBlueTheme.setChecked(false);
				radRedTheme.setChecked(true);
				savePreferences("DefaultTheme", 4);
				toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(254, 64, 74)));
				displayListView();
			}
		});
		
		mDialog.show();
	}
	
	/**
	 * Refresh scan started from the toolbar. Its progress view needs refreshMenuItem, so it is
	 * only started from the refresh item, which sets that field first.
	 */
	private class SyncData extends AsyncTask<String, Void, String> {

		/**
		 * The refresh item shows a progress layout while the scan runs.
		 */
		@Override
		protected void onPreExecute() {
			refreshMenuItem.setActionView(R.layout.action_progressbar);
			refreshMenuItem.expandActionView();
		}

		@Override
		protected String doInBackground(String... params) {
			getfolder();

			// An empty list skips sorting. A sortType outside 0 to 2, or a sortMode other than 0
			// or 1, leaves the list in scan order: store rows first, then walked files.
			if(searchResults.size()>0){

				if(loadSavedPreferences("sortType") == 0){
					if(loadSavedPreferences("sortMode") == 0){
						Collections.sort(searchResults, VideoInfo.vidTitleComparatorAsc);
					}else if(loadSavedPreferences("sortMode") == 1){
						Collections.sort(searchResults, VideoInfo.vidTitleComparatorDesc);
					}
				}else if(loadSavedPreferences("sortType") == 1){
					if(loadSavedPreferences("sortMode") == 0){
						Collections.sort(searchResults, VideoInfo.vidDateModifiedComparatorAsc);
					}else if(loadSavedPreferences("sortMode") == 1){
						Collections.sort(searchResults, VideoInfo.vidDateModifiedComparatorDesc);
					}
				}else if(loadSavedPreferences("sortType") == 2){
					if(loadSavedPreferences("sortMode") == 0){
						Collections.sort(searchResults, VideoInfo.vidSizeComparatorAsc);
					}else if(loadSavedPreferences("sortMode") == 1){
						Collections.sort(searchResults, VideoInfo.vidSizeComparatorDesc);
					}
				}
			}
			return null;	
		}

		/**
		 * The normal refresh item is restored before the new list is shown.
		 */
		@Override
		protected void onPostExecute(String result) {
			refreshMenuItem.collapseActionView();
			refreshMenuItem.setActionView(null);
			displayListView();
		}

	}

	/**
	 * Same scan and sort as SyncData, without the progress view. onCreate, onResume, rename and
	 * delete start it.
	 */
	private class SyncData2 extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			getfolder();

			if(searchResults.size()>0){

				if(loadSavedPreferences("sortType") == 0){
					if(loadSavedPreferences("sortMode") == 0){
						Collections.sort(searchResults, VideoInfo.vidTitleComparatorAsc);
					}else if(loadSavedPreferences("sortMode") == 1){
						Collections.sort(searchResults, VideoInfo.vidTitleComparatorDesc);
					}
				}else if(loadSavedPreferences("sortType") == 1){
					if(loadSavedPreferences("sortMode") == 0){
						Collections.sort(searchResults, VideoInfo.vidDateModifiedComparatorAsc);
					}else if(loadSavedPreferences("sortMode") == 1){
						Collections.sort(searchResults, VideoInfo.vidDateModifiedComparatorDesc);
					}
				}else if(loadSavedPreferences("sortType") == 2){
					if(loadSavedPreferences("sortMode") == 0){
						Collections.sort(searchResults, VideoInfo.vidSizeComparatorAsc);
					}else if(loadSavedPreferences("sortMode") == 1){
						Collections.sort(searchResults, VideoInfo.vidSizeComparatorDesc);
					}
				}
			}
			return null;	
		}
		@Override
		protected void onPostExecute(String result) {
			// Called on the UI thread after the scan; displayListView then replaces the displayed
			// rows.
			displayListView();
		}
	}

	/**
	 * Rescans the folder and shuffles the result instead of sorting it.
	 */
	private class SyncData3 extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			getfolder();
			// Seeding from nanoTime gives a different order on each run; the seed isn't kept, so
			// an order can't be repeated.
			long seed = System.nanoTime();

			if(searchResults.size()>0){
				Collections.shuffle(searchResults, new Random(seed));
			}
			return null;	
		}

		@Override
		protected void onPostExecute(String result) {
			// The shuffled list replaces the displayed rows until the next sorted scan.
			displayListView();
		}

	}


}
