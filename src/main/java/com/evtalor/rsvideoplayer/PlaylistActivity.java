/*
 * Shows a saved list of video file paths as a tappable list, lets the user delete or reorder
 * entries, and edits player, subtitle and theme settings through small dialogs. The path list
 * lives in TinyDB under "playlist". GetCursorSearchResults runs on an AsyncTask worker, turns each
 * path into VideoInfo rows in searchResultsTemp, drops missing files and saves the pruned list
 * back. displayListView then copies those rows into searchResults, the list the adapter shows, on
 * the UI thread. Deletes edit the saved list and reload it, while moves swap both lists in place.
 * Settings are ints in the default SharedPreferences, and DefaultTheme also picks the toolbar
 * colour.
 */
package com.evtalor.rsvideoplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Keeps three lists in step: tempsPlaylist (saved paths), searchResultsTemp (rows built off the UI
 * thread) and searchResults (the adapter's own list, refilled only by displayListView).
 */
public class PlaylistActivity extends ActionBarActivity {
	/**
	 * info holds the row last tapped or long-pressed; sr1 is a scratch row while the list loads.
	 */
	private VideoInfo info, sr1 ;
	private MyCustomBaseAdapter adapter;
	private ListView lv1;
	private ArrayList<VideoInfo> searchResults;
	private ArrayList<VideoInfo> searchResultsTemp;
	private ArrayList<String> tempsPlaylist;
	private Dialog mDialog, mDialogs, mDialogMove;
	private Context mContext;
	/**
	 * The click handler matches these labels by string, so a renamed label needs its equals check
	 * changed too.
	 */
	private String[] arrDialogList = {"Delete", "Delete All", "Move"};
	/**
	 * Row index of the last long-press, read later by Delete and Move.
	 */
	private int parentPosition;
	private ListView dialogList;
	private MenuItem refreshMenuItem;
	/**
	 * True only while a refresh started from the menu is running; SyncData2 then shows and hides a
	 * progress view on refreshMenuItem.
	 */
	private boolean menuClick = false;
	private TinyDB tinydb;
	private RadioButton radKeepPlaying, radPause, radCompleteStop, radCompleteRepeat, radCompleteNext, radLandscapeOrientation, radPotraitOrientation, radDarkTheme, radOrangeTheme, radToscaTheme, radBlueTheme, radRedTheme;
	private ProgressBar mProgressSubSize, mProgressSubMargin;
	/**
	 * tempVal is scratch for both seek bars; curPosMove is the row index being moved, or -1 when
	 * none was chosen.
	 */
	private int tempVal, curPosMove;
	private TextView tvSize, tvMargin;
	private CheckBox chkShadow, chkBold, chkItalic;
	private Toolbar toolbar;
	private Display display;
	/**
	 * Matched by string in moveDialog's click handler, like arrDialogList.
	 */
	private String[] arrDialogList2 = {"Move Up", "Move Down"};
	private VideoInfo tempMove, tempCurrent;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playlist);	
		// With -1, moveDown's guard and moveUp's "> 0" check both reject a move before any Move
		// was picked.
		curPosMove = -1;
		toolbar = (Toolbar) findViewById(R.id.action_bar);
		display = getWindowManager().getDefaultDisplay();
		// Theme 0 to 4 picks one of five toolbar colours, an absent key reads as 0 (dark), and any
		// other value keeps the layout's colour. The same five colours are set again in
		// themePressed and must stay matched.
		if (loadSavedPreferences("DefaultTheme")==0){
			toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(33, 33, 33)));
		} else if (loadSavedPreferences("DefaultTheme")==1){
			toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(244, 136, 1)));
		} else if (loadSavedPreferences("DefaultTheme")==2){
			toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(13, 164, 149)));
		} else if (loadSavedPreferences("DefaultTheme")==3){
			toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(56, 171, 238)));
		} else if (loadSavedPreferences("DefaultTheme")==4){
			toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(254, 64, 74)));
		}
		setTitle("Playlist");
		mContext = this;
		tinydb = new TinyDB(this);
		
		AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Must run before the load task, since displayListView needs adapter and searchResults to
		// exist.
		initDisplayListView();
		// The list starts empty and fills once the background load ends.
		new SyncData().execute();
	}
	
	/**
	 * Runs on an AsyncTask worker. It builds a fresh searchResultsTemp and rereads tempsPlaylist,
	 * but leaves searchResults alone; displayListView shows the result.
	 */
	private void GetCursorSearchResults(){
		searchResultsTemp = new ArrayList<VideoInfo>();
		tempsPlaylist = null;
		tempsPlaylist = tinydb.getListString("playlist");
		
		String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,    	
		 				MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA};
		
		String playlistPath;
		
		// With an empty saved list nothing is written back and searchResultsTemp stays empty.
		if (tempsPlaylist.size()>0){
			for (int i = 0; i<tempsPlaylist.size(); i++){
				playlistPath = tempsPlaylist.get(i);
				File checkExt = new File(playlistPath);
				// Paths that are not existing regular files go to the else branch and are dropped
				// from the saved list.
				if (checkExt.isFile()){
				// these formats are listed from the file itself, without a MediaStore lookup
				if (checkExt.getName().toLowerCase().endsWith(".flv") 
						|| checkExt.getName().toLowerCase().endsWith(".wmv")
						|| checkExt.getName().toLowerCase().endsWith(".rm") 
						|| checkExt.getName().toLowerCase().endsWith(".rmvb")
						|| checkExt.getName().toLowerCase().endsWith(".avi")){

					// Only title, duration 0, path, date and size are set; setId is not called for
					// these rows.
					sr1 = new VideoInfo();
					sr1.setTitle(checkExt.getName());
					sr1.setDuration(0);
					sr1.setPath(playlistPath);
					sr1.setDateModified(new Date(checkExt.lastModified()));
					sr1.setSize(checkExt.length());
					searchResultsTemp.add(sr1);
					
				} else {
				// The path is matched exactly against _data. Each matching row adds one item, so
				// a path may yield zero, one or several rows.
				Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
	    					projection, MediaStore.Video.Media.DATA + "=?", new String[]{playlistPath}, null);
				
					// Columns are read by position, so indexes 0 to 3 follow the projection order
					// _ID, DISPLAY_NAME, DURATION, DATA; reordering the projection breaks these
					// reads.
					while (cursor.moveToNext()) {	
						sr1 = new VideoInfo();
						int id = cursor.getInt(0);
						String title = cursor.getString(1);
						int dur = cursor.getInt(2);
						String path = cursor.getString(3);

						sr1.setId(id);
						sr1.setTitle(title);
						sr1.setDuration(dur);
						sr1.setPath(path);
						// Date and size come from the file on disk, not from the media store row.
						sr1.setDateModified(new Date(checkExt.lastModified()));
						sr1.setSize(checkExt.length());
						searchResultsTemp.add(sr1);
						
					}
					cursor.close();
				}
				} else {
					// After removal the next path has shifted into slot i, so i is stepped back to
					// check it. Example: [a, gone, b] at i = 1 becomes [a, b], i goes to 0 and
					// then 1, and b is checked.
					tempsPlaylist.remove(i);
					i--;
				}
			}
			// The pruned list is saved so missing files are not tried again on the next load.
			tinydb.putListString("playlist", tempsPlaylist);
		}
	}
	
	
	/**
	 * Binds the adapter to searchResults once; later refreshes refill that same list object, so
	 * the field must not be given a new list.
	 */
	private void initDisplayListView() {
		
		searchResults = new ArrayList<VideoInfo>();
		adapter = new MyCustomBaseAdapter(this, searchResults);
		
		lv1 = (ListView) findViewById(R.id.videoList);
		lv1.setAdapter(adapter);		
		
		
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
					// pos indexes searchResults directly, so the rows shown must match that list,
					// which displayListView keeps true.
					info= searchResults.get(pos);
					// A row without a media store id (0) is played from the file's own uri.
					File file = new File(info.getPath());
					String uri = info.getId() == 0 ? Uri.fromFile(file).toString() : MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + info.getId();
					Intent i = new Intent(getApplicationContext(), PlayerActivity2.class);
					// The whole row list and the tapped index are both sent to the player screen.
					i.putExtra("arr", searchResults);
					i.putExtra("uri", uri);
					i.putExtra("absPath", info.getPath());
					i.putExtra("title", info.getTitle());
					i.putExtra("currPos", pos);
			    	startActivity(i);    	
		    }
		    });
		
		lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int pos,
					long id){
				// Saves the row and index the menu actions below will act on.
				info = searchResults.get(pos);
				parentPosition = pos;
				mDialogs = new Dialog(mContext);
				mDialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
        		mDialogs.setContentView(R.layout.main_dialog);
        		Window window = mDialogs.getWindow();	
        		
        		WindowManager.LayoutParams wlp = window.getAttributes();
        
        		// Half the display width; integer division comes first, so 1080 gives 108 * 5 =
        		// 540 and 1085 also gives 540.
        		window.setLayout(display.getWidth()/10*5, ViewGroup.LayoutParams.WRAP_CONTENT);
        		wlp.gravity = Gravity.RIGHT;
        		window.setAttributes(wlp);
        		// Clearing the dim flag keeps the list behind the dialog at full brightness.
        		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        		
        		dialogList = (ListView) mDialogs.findViewById(R.id.dialogList);     
        		
        		// This local adapter hides the field of the same name; it only forces black row
        		// text.
        		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, arrDialogList) {

        			 @Override
        			 public View getView(int position, View convertView, ViewGroup parent) {
        			  View view = super.getView(position, convertView, parent);
        			  TextView textView= (TextView) view.findViewById(android.R.id.text1);

        			  textView.setTextColor(Color.BLACK);

        			  return view;
        			 }
        			};

        		dialogList.setAdapter(adapter);
        		dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        			public void onItemClick(AdapterView<?> parent, View v, int pos,
        					long id) {
        				if (arrDialogList[pos].equals("Delete")) {
        					deleteFromPlaylist(parentPosition);
        				} else if (arrDialogList[pos].equals("Delete All")) {
        					deleteAllFromPlaylist();
        				} else if (arrDialogList[pos].equals("Move")) {
        					// The long-pressed index becomes the move target before the move
        					// dialog opens.
        					curPosMove = parentPosition;
        					moveDialog();
        				}
        			}
        		});
        		
        		mDialogs.show();
        		// Returning true consumes the long press, so no normal click (and no playback)
        		// follows it.
        		return true;
			}
			
		});
	}
	
	/**
	 * Can be called from any thread; it posts the copy from searchResultsTemp to searchResults
	 * onto the UI thread.
	 */
	private void displayListView(){
		runOnUiThread(new Runnable() {
	        public void run() {
	        	// After back has cleared the screen's lists, a load that ends later shows nothing.
	        	if (lv1 == null) {
	        		return;
	        	}
	        	// clear and addAll keep the same list object the adapter holds, so
	        	// notifyDataSetChanged sees the new rows.
	        	searchResults.clear();
	        	searchResults.addAll(searchResultsTemp);
	        	adapter.notifyDataSetChanged();
	        	// Redraws the visible rows as well, so the theme listeners can use this method to
	        	// refresh the list.
	        	lv1.invalidateViews();
	        }
		});
	}
	
	/**
	 * Removes the saved key, then reloads so the list is rebuilt from what TinyDB now holds.
	 */
	private void deleteAllFromPlaylist() {
		tinydb.remove("playlist");
		mDialogs.dismiss();
		new SyncData2().execute();
	}
	
	private void deleteFromPlaylist(int parentPosition) {
		// The row's path is removed from the saved path list, since rows and saved paths need not
		// line up one to one.
		tempsPlaylist.remove(searchResults.get(parentPosition).getPath());
		tinydb.putListString("playlist", tempsPlaylist);
		mDialogs.dismiss();
		// The reload rebuilds both row lists from the edited saved list.
		new SyncData2().execute();
		
	}
	
	/**
	 * Swaps the selected entry with the one above it, both in the saved paths and in the displayed
	 * rows. The two rows' paths are swapped where they stand in the saved list, as rows and saved
	 * paths need not line up one to one. curPosMove then follows the item, so repeated taps keep
	 * moving the same entry upward. At index 0 nothing happens.
	 */
	private void moveUp() {
		if (curPosMove>0){
			String current = searchResultsTemp.get(curPosMove).getPath();
			String top = searchResultsTemp.get(curPosMove-1).getPath();
			// indexOf finds each path's first position. Example: saved [a, b, c], curPosMove 2
			// swaps c with b and gives [a, c, b].
			Collections.swap(tempsPlaylist, tempsPlaylist.indexOf(current), tempsPlaylist.indexOf(top));
			tinydb.putListString("playlist", tempsPlaylist);
			
			tempMove = searchResultsTemp.get(curPosMove-1);
			tempCurrent = searchResultsTemp.get(curPosMove);
			
			searchResultsTemp.set(curPosMove-1, tempCurrent);
    		searchResultsTemp.set(curPosMove, tempMove);
			curPosMove--;
			// No reload here; the display is refreshed from the swapped searchResultsTemp.
			displayListView();
		} 
	}
	
	/**
	 * Swaps the entry with the one below, in saved paths and rows, then follows it down. The upper
	 * bound uses searchResults' size, and -1 means no target. Example with three rows: at 1 it
	 * swaps rows 1 and 2 and becomes 2, after which 2 < 2 fails and taps do nothing.
	 */
	private void moveDown() {
		if (curPosMove<searchResults.size()-1 && curPosMove!=-1){
			String current = searchResultsTemp.get(curPosMove).getPath();
			String down = searchResultsTemp.get(curPosMove+1).getPath();
			Collections.swap(tempsPlaylist, tempsPlaylist.indexOf(current), tempsPlaylist.indexOf(down));
			tinydb.putListString("playlist", tempsPlaylist);
			
			tempMove = searchResultsTemp.get(curPosMove+1);
			tempCurrent = searchResultsTemp.get(curPosMove);
			
			searchResultsTemp.set(curPosMove+1, tempCurrent);
    		searchResultsTemp.set(curPosMove, tempMove);
			// The index follows the moved item, the same way it does in moveUp.
			curPosMove++;
			displayListView();
		}
	}
	
	/**
	 * Closes the action dialog and opens a narrower Up/Down dialog that stays open, so each tap
	 * moves the same entry one more step.
	 */
	private void moveDialog() {
		mDialogs.dismiss();
		mDialogMove = new Dialog(mContext);
		mDialogMove.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogMove.setContentView(R.layout.main_dialog);
		Window window = mDialogMove.getWindow();	
		
		WindowManager.LayoutParams wlp = window.getAttributes();
		
		// 40% of the width, e.g. 1080 / 10 * 4 = 432.
		window.setLayout(display.getWidth()/10*4, ViewGroup.LayoutParams.WRAP_CONTENT);
		wlp.gravity = Gravity.RIGHT;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		dialogList = (ListView) mDialogMove.findViewById(R.id.dialogList);     
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, arrDialogList2) {

			 @Override
			 public View getView(int position, View convertView, ViewGroup parent) {
			  View view = super.getView(position, convertView, parent);
			  TextView textView= (TextView) view.findViewById(android.R.id.text1);

			  textView.setTextColor(Color.BLACK);

			  return view;
			 }
			};

		dialogList.setAdapter(adapter);
		dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				if (arrDialogList2[pos].equals("Move Up")) {
					moveUp();
				} else if (arrDialogList2[pos].equals("Move Down")) {
					moveDown();
				}
			}
		});
		
		// Back or a tap outside closes the dialog; that is the only way to end moving.
		mDialogMove.setCancelable(true);
		mDialogMove.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.main, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the app's own menu items; other ids take the superclass result.
		boolean handled = true;

	    switch (item.getItemId()) {

		    case android.R.id.home:
		        onBackPressed();
		        break;
		    case R.id.action_refresh:
		    	// Kept so SyncData2 can swap this item's action view for a progress bar and back.
		    	refreshMenuItem = item;
		        menuClick = true;

		        new SyncData2().execute();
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
	    		break;
		}
		
		return handled;
	}
	
	
	  @Override
	    public void onBackPressed() {
	        // super may finish the screen; then the lists are dropped and lv1 set to null, which
	        // displayListView checks. Any exception, such as a NullPointerException if a list is
	        // still null, is ignored, and the later clears are then skipped.
	        super.onBackPressed();
	        try {
	        	lv1=null;
	        	tempsPlaylist.clear();
	        	tempsPlaylist = null;
	        	searchResults.clear();
	        	searchResults = null;
	        	searchResultsTemp.clear();
	        	searchResultsTemp = null;
	        	
	        } catch (Exception e) {
	        	
	        }
	    }
	
	/**
	 * Returns 0 when the key is absent, so every setting here defaults to its choice numbered 0.
	 */
	private int loadSavedPreferences(String key)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		return sharedPreferences.getInt(key, 0);
	}
	
	/**
	 * commit writes synchronously on the calling thread before returning.
	 */
	private void savePreferences(String keyname, int value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sharedPreferences.edit();
		editor.putInt(keyname, value);
		editor.commit();
	}
	
	/**
	 * Opens the subtitle dialog: size and margin seek bars plus shadow, bold and italic boxes.
	 * Each change is saved at once; closing the dialog saves nothing more.
	 */
	public void subPressed() {
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.pops_subs4);
		Window window = mDialog.getWindow();	
		
		WindowManager.LayoutParams wlp = window.getAttributes();
		
		// 63% of the width, e.g. 1080 / 10 = 108, times 6.3 = 680.4, cast down to 680.
		window.setLayout((int) (display.getWidth()/10*6.3), ViewGroup.LayoutParams.WRAP_CONTENT);
		wlp.gravity = Gravity.RIGHT | Gravity.TOP;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	
    	chkShadow = (CheckBox) mDialog.findViewById(R.id.checkShadow);
    	chkBold = (CheckBox) mDialog.findViewById(R.id.checkBold);
    	chkItalic = (CheckBox) mDialog.findViewById(R.id.checkItalic);
    	tvSize = (TextView) mDialog.findViewById(R.id.tvSize);
    	tvMargin = (TextView) mDialog.findViewById(R.id.tvMargin);
    	tvSize.setText(String.valueOf(loadSavedPreferences("SubSize")));
    	tvMargin.setText(String.valueOf(loadSavedPreferences("SubMargin")));
        
    	mProgressSubSize = (ProgressBar) mDialog.findViewById(R.id.seekSize);
        // The listener is attached only if the view is a SeekBar, but max and saved progress are
        // set either way.
        if(mProgressSubSize != null) {
        	if (mProgressSubSize instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgressSubSize;

                seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
						tvSize.setText(String.valueOf(progress));
						// tempVal is shared by both seek bars, so each reads its own progress
						// again on release.
						tempVal = progress;
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						tempVal = seekBar.getProgress();
						// Values below 1 are saved as 1, so releasing at 0 stores 1 while the
						// label still shows 0.
						if (tempVal<1){
    						savePreferences("SubSize", 1);
    					} else {
    						savePreferences("SubSize", tempVal);
    					}
					}
				});
            }
        	
            // Range 0 to 24; the listener is already set, so if setProgress changes the value, the
            // label is rewritten with it.
            mProgressSubSize.setMax(24);
            mProgressSubSize.setProgress(loadSavedPreferences("SubSize"));
        }
        
        mProgressSubMargin = (ProgressBar) mDialog.findViewById(R.id.seekMargin);
        if(mProgressSubMargin != null) {
        	if (mProgressSubMargin instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgressSubMargin;

                seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
						tvMargin.setText(String.valueOf(progress));
						tempVal = progress;
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						tempVal = seekBar.getProgress();
						if (tempVal<1){
    						savePreferences("SubMargin", 1);
    					} else {
    						savePreferences("SubMargin", tempVal);
    					}
					}
				});
            }
        	
            // Margin range is 0 to 15.
            mProgressSubMargin.setMax(15);
            mProgressSubMargin.setProgress(loadSavedPreferences("SubMargin"));
        }
        
        // Check boxes use 1 for off and 2 for on; 0 (never saved) leaves the layout's own checked
        // state.
        if (loadSavedPreferences("ShadowSub")==1){
			chkShadow.setChecked(false);
		} else if (loadSavedPreferences("ShadowSub")==2){
			chkShadow.setChecked(true);
		}
        
        chkShadow.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (chkShadow.isChecked()==true){
					savePreferences("ShadowSub", 2);
    			} else {
    				savePreferences("ShadowSub", 1);
    			}
			}
		});
        
        if (loadSavedPreferences("BoldSub")==1){
        	chkBold.setChecked(false);
		} else if (loadSavedPreferences("BoldSub")==2){
			chkBold.setChecked(true);
		}
        
        chkBold.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (chkBold.isChecked()==true){
    				savePreferences("BoldSub", 2);
    			} else {
    				savePreferences("BoldSub", 1);
    			}
			}
		});
        
        if (loadSavedPreferences("ItalicSub")==1){
        	chkItalic.setChecked(false);
		} else if (loadSavedPreferences("ItalicSub")==2){
			chkItalic.setChecked(true);
		}
        
        chkItalic.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (chkItalic.isChecked()==true){
    				savePreferences("ItalicSub", 2);
    			} else {
    				savePreferences("ItalicSub", 1);
    			}
			}
		});
        
		mDialog.show();
		
	}
	
	/**
	 * Opens the player dialog with three radio choices saved as ints: ScreenOffPlay 0 or 1,
	 * onCompletePlayer 0 to 2 and ScreenOrientation 0 or 1. Every click saves at once and sets the
	 * other buttons of its group by hand.
	 */
	public void playerPressed() {
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.pops_subs5);
		Window window = mDialog.getWindow();	
		
		WindowManager.LayoutParams wlp = window.getAttributes();
		
		// 67% of the width, e.g. 1080 / 10 * 6.7 = 723.6, cast down to 723.
		window.setLayout((int) (display.getWidth()/10*6.7), ViewGroup.LayoutParams.WRAP_CONTENT);
		wlp.gravity = Gravity.RIGHT | Gravity.TOP;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	
    	radKeepPlaying = (RadioButton) mDialog.findViewById(R.id.radioPlayScreenOff);
    	radPause = (RadioButton) mDialog.findViewById(R.id.radioPauseScreenOff);
    	radCompleteStop = (RadioButton) mDialog.findViewById(R.id.radioStopOncomplete);
    	radCompleteRepeat = (RadioButton) mDialog.findViewById(R.id.radioRepeatOncomplete);
    	radCompleteNext = (RadioButton) mDialog.findViewById(R.id.radioNextOncomplete);
    	radLandscapeOrientation = (RadioButton) mDialog.findViewById(R.id.radioLandscapeOrientation);
    	radPotraitOrientation = (RadioButton) mDialog.findViewById(R.id.radioPotraitOrientation);
    	
    	// Values outside the listed ones leave each group as the layout sets it.
    	if (loadSavedPreferences("ScreenOffPlay")==0){
    		radKeepPlaying.setChecked(true);
    		radPause.setChecked(false);
    	} else if (loadSavedPreferences("ScreenOffPlay")==1){
    		radKeepPlaying.setChecked(false);
    		radPause.setChecked(true);
    	}
    	
    	if (loadSavedPreferences("onCompletePlayer")==0){
    		radCompleteStop.setChecked(true);
    		radCompleteRepeat.setChecked(false);
    		radCompleteNext.setChecked(false);
    	} else if (loadSavedPreferences("onCompletePlayer")==1){
    		radCompleteStop.setChecked(false);
    		radCompleteRepeat.setChecked(true);
    		radCompleteNext.setChecked(false);
    	} else if (loadSavedPreferences("onCompletePlayer")==2){
    		radCompleteStop.setChecked(false);
    		radCompleteRepeat.setChecked(false);
    		radCompleteNext.setChecked(true);
    	}
    	
    	if (loadSavedPreferences("ScreenOrientation")==0){
    		radLandscapeOrientation.setChecked(true);
    		radPotraitOrientation.setChecked(false);
    	} else if (loadSavedPreferences("ScreenOrientation")==1){
    		radLandscapeOrientation.setChecked(false);
    		radPotraitOrientation.setChecked(true);
    	}
    	
    	radKeepPlaying.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
					savePreferences("ScreenOffPlay", 0);
					radKeepPlaying.setChecked(true);
					radPause.setChecked(false);
				}
		});
    	
    	radPause.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				savePreferences("ScreenOffPlay", 1);
				radKeepPlaying.setChecked(false);
				radPause.setChecked(true);
			}
		});
    	
    	radCompleteStop.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
					savePreferences("onCompletePlayer", 0);
					radCompleteStop.setChecked(true);
					radCompleteRepeat.setChecked(false);
					radCompleteNext.setChecked(false);
				}
		});
    	
    	radCompleteRepeat.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
					savePreferences("onCompletePlayer", 1);
					radCompleteStop.setChecked(false);
					radCompleteRepeat.setChecked(true);
					radCompleteNext.setChecked(false);
				}
		});
    	
    	radCompleteNext.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
					savePreferences("onCompletePlayer", 2);
					radCompleteStop.setChecked(false);
					radCompleteRepeat.setChecked(false);
					radCompleteNext.setChecked(true);
				}
		});
    	
    	radLandscapeOrientation.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
					radLandscapeOrientation.setChecked(true);
					radPotraitOrientation.setChecked(false);
					savePreferences("ScreenOrientation", 0);
				}
		});
    	
    	radPotraitOrientation.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
					radLandscapeOrientation.setChecked(false);
					radPotraitOrientation.setChecked(true);
					savePreferences("ScreenOrientation", 1);
				}
		});
    	
		mDialog.show();
		
	}
	
	/**
	 * Opens the theme dialog; each choice saves DefaultTheme, recolours the toolbar at once with
	 * the same colours as onCreate and refreshes the list.
	 */
	public void themePressed() {
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.pops_subs6);
		Window window = mDialog.getWindow();	
		
		WindowManager.LayoutParams wlp = window.getAttributes();
		
		// Half the width, as in the long-press dialog.
		window.setLayout(display.getWidth()/10*5, ViewGroup.LayoutParams.WRAP_CONTENT);
		wlp.gravity = Gravity.RIGHT | Gravity.TOP;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	
    	radDarkTheme = (RadioButton) mDialog.findViewById(R.id.radDarkThemes);
    	radOrangeTheme = (RadioButton) mDialog.findViewById(R.id.radOrangeThemes);
    	radToscaTheme = (RadioButton) mDialog.findViewById(R.id.radToscaThemes);
    	radBlueTheme = (RadioButton) mDialog.findViewById(R.id.radBlueThemes);
    	radRedTheme = (RadioButton) mDialog.findViewById(R.id.radRedThemes);
    	
    	if (loadSavedPreferences("DefaultTheme")==0){
    		radDarkTheme.setChecked(true);
    		radOrangeTheme.setChecked(false);
    		radToscaTheme.setChecked(false);
    		radBlueTheme.setChecked(false);
    		radRedTheme.setChecked(false);
    	} else if (loadSavedPreferences("DefaultTheme")==1){
    		radDarkTheme.setChecked(false);
    		radOrangeTheme.setChecked(true);
    		radToscaTheme.setChecked(false);
    		radBlueTheme.setChecked(false);
    		radRedTheme.setChecked(false);
    	} else if (loadSavedPreferences("DefaultTheme")==2){
    		radDarkTheme.setChecked(false);
    		radOrangeTheme.setChecked(false);
    		radToscaTheme.setChecked(true);
    		radBlueTheme.setChecked(false);
    		radRedTheme.setChecked(false);
    	} else if (loadSavedPreferences("DefaultTheme")==3){
    		radDarkTheme.setChecked(false);
    		radOrangeTheme.setChecked(false);
    		radToscaTheme.setChecked(false);
    		radBlueTheme.setChecked(true);
    		radRedTheme.setChecked(false);
    	} else if (loadSavedPreferences("DefaultTheme")==4){
    		radDarkTheme.setChecked(false);
    		radOrangeTheme.setChecked(false);
    		radToscaTheme.setChecked(false);
    		radBlueTheme.setChecked(false);
    		radRedTheme.setChecked(true);
    	}
    	
    	radDarkTheme.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
					radDarkTheme.setChecked(true);
					radOrangeTheme.setChecked(false);
					radToscaTheme.setChecked(false);
					radBlueTheme.setChecked(false);
					radRedTheme.setChecked(false);
					savePreferences("DefaultTheme", 0);
					toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(33, 33, 33)));
					// Refreshes the rows from searchResultsTemp so the list is redrawn after the
					// change.
					displayListView();
					
				}
		});
    	
    	radOrangeTheme.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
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
    	
    	radToscaTheme.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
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
    	
    	radBlueTheme.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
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
    	
    	radRedTheme.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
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
	 * Runs the first load from onCreate with no progress view.
	 */
	private class SyncData extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... urls) {
			// Runs on the worker thread and reads TinyDB and the content resolver there.
			GetCursorSearchResults();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Already on the UI thread here; displayListView posts its work to the UI thread
			// anyway.
			displayListView();
		}

	}
	
	/**
	 * Reload used after a delete, delete all or menu refresh; the progress view shows only when
	 * the refresh menu item started it.
	 */
	private class SyncData2 extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the load, so the action view can be changed here.
			if (menuClick) {
				refreshMenuItem.setActionView(R.layout.action_progressbar);
				refreshMenuItem.expandActionView();
			}
		}

		@Override
		protected String doInBackground(String... urls) {
			GetCursorSearchResults();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (menuClick) {
				refreshMenuItem.collapseActionView();
				refreshMenuItem.setActionView(null);
			}
			
			// Reset so a later delete reload does not touch the menu item.
			menuClick = false;
			displayListView();
		}

	}
}
