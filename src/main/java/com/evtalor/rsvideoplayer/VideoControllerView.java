/*
 * Provides an on-screen overlay controller for a video player. It inflates a layout of buttons, a
 * permille seek bar and paired volume and brightness bars, attaches itself to an anchor view when
 * shown, and forwards playback actions to a MediaPlayerControl callback object. A private Handler
 * drives two timed messages: one refreshes the seek bar and time labels about once per second
 * while the overlay is visible, and the other hides the overlay after a timeout. Touch handling
 * turns taps into show and double taps into play/pause. Horizontal swipes become seeks, and
 * vertical swipes change volume on the right half of the screen or brightness on the left half,
 * with the change applied only when the finger lifts. setMediaPlayer must be called before
 * setAnchorView, because building the widgets queries the player.
 */
package com.evtalor.rsvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * A FrameLayout that is itself the overlay. show adds this view to mAnchor and hide removes it, so
 * being visible means being a child of the anchor rather than carrying a visibility flag.
 */
public class VideoControllerView extends FrameLayout {
    private static final String            TAG            = "VideoControllerView";

    /**
     * Target of every playback callback; null until setMediaPlayer. Several handlers check for
     * null, but initControllerView and the top-bar listeners call it directly, so it must be set
     * before the widgets are built.
     */
    private MediaPlayerControl             mPlayer;
    private Context                        mContext;
    /**
     * Parent that show attaches this view to. While it is null, show never attaches and hide
     * returns at once, so the overlay cannot appear before setAnchorView.
     */
    private ViewGroup                      mAnchor;
    /**
     * Root of the inflated layout; updatePausePlay treats null as not built yet and does nothing.
     */
    private View                           mRoot;
    /**
     * Playback seek bar on a 0..1000 permille scale, so its progress does not depend on clip
     * length; the secondary progress carries the buffer percentage times ten.
     */
    private ProgressBar                    mProgress;
    /**
     * Brightness bar on the 0..255 scale of the system SCREEN_BRIGHTNESS setting. mProgressBulb2
     * is its twin in the top area; swipes and setProgressBrightnessOnPrepared move both.
     */
    private ProgressBar                    mProgressBulb;
    /**
     * Volume bar whose max is the music stream's max index, so each progress step is one
     * AudioManager volume step. mProgressSound2 is the twin bar.
     */
    private ProgressBar                    mProgressSound;
    private ProgressBar                    mProgressBulb2;
    private ProgressBar                    mProgressSound2;
    private TextView                       mEndTime, mCurrentTime;
    /**
     * Centre readout inside mScreen that shows the value of an ongoing volume or brightness
     * change, next to the mImgScreen icon.
     */
    private TextView                       mTextScreen;
    private ImageView                      mImgScreen;
    private TextView                       mDur, mDurPlus;            // current
                                                                       // duration
    private TextView                       mTitle;
    /**
     * mScreen is the centre feedback frame for volume and brightness. The other three frames are
     * the control bars that the lock button hides and shows as a group.
     */
    private FrameLayout                    mScreen, mBottomControl, mBottomControl2, mTopControl1;
    private ImageView                      mImgBulb;
    private ImageView                      mImgSound;
    private ImageView                      mBGService;
    /**
     * True while this view is a child of mAnchor. show checks it so the view is never added twice,
     * and the progress loop stops rescheduling once it turns false.
     */
    private boolean                        mShowing;
    /**
     * True from the start to the end of a seek-bar drag. During that time setProgress returns
     * early and the tick loop stops, so updates cannot move the thumb under the finger.
     */
    private boolean                        mDragging;
    private boolean                        mListenersSet;
    /**
     * Auto-hide delay in ms. Drags and swipes call show(3600000) to keep the overlay up for an
     * hour, and each gesture's end calls show again with this value to replace that timer.
     */
    private static final int               sDefaultTimeout   = 3000;
    /**
     * Message codes for mHandler: FADE_OUT hides the overlay, and SHOW_PROGRESS refreshes progress
     * and reschedules itself.
     */
    private static final int               FADE_OUT         = 1;
    private static final int               SHOW_PROGRESS    = 2;
    /**
     * While true, the three control frames are hidden, ACTION_MOVE swipes are ignored and double
     * taps do not toggle playback; single taps still show the overlay.
     */
    public boolean                         lockStatus      = false;
    /**
     * Set to true on the first ACTION_DOWN of a touch; this class only ever sets it.
     */
    public boolean                         isTouch         = false;
    /**
     * Target position in ms for a seek-bar drag, computed on each move and applied only on
     * release.
     */
    private long                           newposition;
    /**
     * Duration read during a seek-bar drag. It is held as a long so duration * progress stays
     * exact: a 3-hour clip of 10800000 ms times 1000 is about 1.08e10, past the int range.
     */
    private long                           duration;
    /**
     * Shared buffer behind mFormatter. stringForTime clears it before each format so results do
     * not pile up. Both are created at the end of initControllerView, so no time can be formatted
     * before the view is built.
     */
    StringBuilder                          mFormatBuilder;
    Formatter                              mFormatter;
    private ImageButton                    mPauseButton;
    private ImageButton                    mSubButton, mSoundButton, mPlayerButton, mPlaylistButton, mRotateButton, mLockButton;
    public ImageButton                     mReplay;
    private ImageButton                    mFfwdButton, mRewButton;
    private ImageButton                    mNextButton;
    private ImageButton                    mPrevButton;
    private ImageButton                    mBackButton;
    /**
     * Fetched in initControllerView only when a sound bar is found; the swipe and sound handlers
     * use it without a null check.
     */
    private AudioManager                   am;
    /**
     * maxVolume and curVolume are re-read from AudioManager at build time and on every vertical
     * volume move. brightness holds the last system brightness read, or the value picked on a bulb
     * bar, and is what the bulb listeners write back.
     */
    private int                            maxVolume, curVolume, brightness;
    /**
     * Pixels a finger must travel from the down point on either axis before a move counts as a
     * swipe; smaller moves stay a tap.
     */
    private int SCROLL_THRESHOLD = 80;
    /**
     * Down point of the current touch and the latest offset from it. deltaX and deltaY are totals
     * since ACTION_DOWN, not per-event steps, which is why the swipe math adds them to a value
     * read at the start.
     */
    private float mDownX, mDownY,deltaY,deltaX;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. UP does nothing unless it is set,
     * and MOVE becomes a swipe only while it is set.
     */
    private boolean isOnClick = false;
    /**
     * Set once the threshold is crossed and kept for the rest of the gesture; on release,
     * caseSwipe is applied only when this is true.
     */
    private boolean isSwipe = false;
    /**
     * Assigned only by the Activity constructor. The vertical swipe branch reads its width to
     * split the screen into a brightness half and a volume half.
     */
    private Display display;
    /**
     * tempVolume and tempBrightness hold the value previewed during a swipe. caseSwipe records
     * which commit ACTION_UP performs: 1 seek forward, 2 seek back, 3 volume down, 4 volume up, 5
     * brightness down, 6 brightness up.
     */
    private int tempVolume, tempBrightness, caseSwipe;
    private long dragStartPosition;
    /**
     * Claim on the current gesture: 0 undecided, 1 seek, 2 volume, 3 brightness. The first branch
     * reached sets it, later moves that land in another branch are ignored, and ACTION_UP resets
     * it to 0.
     */
    private int state = 0;
    private static final int SWIPE_THRESHOLD = 100;
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds
    /**
     * Time of the previous ACTION_DOWN in ms, updated on every press whether or not that press
     * completed a double tap. For example, presses at 0, 200 and 400 ms toggle playback twice,
     * because each gap is under 300.
     */
    private long lastClickTime = 0;
    /**
     * Last value passed to showAndHideControl2; unlocking reads it to decide whether
     * mBottomControl2 should come back.
     */
    private boolean screenStatus = false;

    // ---------------------Static----------------------------------
    private static class MessageHandler extends Handler {
        private final WeakReference<VideoControllerView> mView;

        MessageHandler(VideoControllerView view) {
            mView = new WeakReference<VideoControllerView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // When the view has been collected or has no player, the message is dropped and
            // nothing is rescheduled, which ends the loop.
            VideoControllerView view = mView.get();
            if(view != null && view.mPlayer != null){
	            int pos;
	            switch (msg.what) {
	                case FADE_OUT:
	                    // Passes true when the overlay fades out, the opposite of the false passed
	                    // on every progress tick while the overlay is shown.
	                    view.mPlayer.setNotifBar(true);
	                    view.hide();
	                    break;
	                case SHOW_PROGRESS:
	                    if(view.mPlayer != null){
	                        view.mPlayer.setNotifBar(false);
		                    pos = view.setProgress();
		                    // The delay aims the next tick at the next whole second of playback,
		                    // so the time label changes in step with the clip. At position 12345
		                    // ms the delay is 1000 - 345 = 655 ms. Ticks stop while dragging or
		                    // hidden, and show and onStopTrackingTouch start them again.
		                    if (!view.mDragging && view.mShowing) {
		                        msg = obtainMessage(SHOW_PROGRESS);
		                        sendMessageDelayed(msg, 1000 - (pos % 1000));
		                    }
	                    }
	                    break;
	            }
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the view, normally the main thread, which lets handleMessage touch views.
     */
    private Handler                        mHandler        = new MessageHandler(this);
    /**
     * The top-bar listeners from here through mPlaylistListener only forward the tap to the
     * player, and they call mPlayer without a null check.
     */
    private View.OnClickListener           mBackListener    = new View.OnClickListener() {
                                                                public void onClick(View v) {
                                                                    mPlayer.backPressed();
                                                                }
                                                            };

    private View.OnClickListener           mSubListener    = new View.OnClickListener() {
                                                                public void onClick(View v) {
                                                                    mPlayer.subPressed();
                                                                }
                                                            };
    private View.OnClickListener                   mSoundListener     = new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    mPlayer.soundPressed();
                                                                }
                                                            };
    private View.OnClickListener           mPlayerListener = new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    mPlayer.playerPressed();
                                                                }
                                                            };
    private View.OnClickListener           mPlaylistListener = new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    mPlayer.playlistPressed();
                                                                }
                                                            };

    /**
     * Restarts the clip from zero and then hides the replay button. initControllerView creates
     * this button invisible, and this class only ever hides it.
     */
    private View.OnClickListener           mReplayListener = new View.OnClickListener() {
                                                                public void onClick(View v) {
                                                                        mPlayer.seekTo(0);
                                                                        mPlayer.start();
                                                                        mReplay.setVisibility(View.INVISIBLE);
                                                                        mPlayer.hideButton();
                                                                }
                                                            };
    private View.OnClickListener           mRotateListener = new View.OnClickListener() {
                                                                public void onClick(View v) {
                                                                    mPlayer.rotateScreen();
                                                                }
                                                            };
    /**
     * Toggles the lock. Locking hides the three control frames. Unlocking shows them again but
     * restores mBottomControl2 only when screenStatus is false, because showAndHideControl2(true)
     * keeps that frame gone while the inline bulb and sound bars take its place.
     */
    private View.OnClickListener           mLockListener   = new View.OnClickListener() {
                                                                public void onClick(View v) {
                                                                    if(!lockStatus){
                                                                        mBottomControl.setVisibility(View.INVISIBLE);
                                                                        mBottomControl2.setVisibility(View.INVISIBLE);
                                                                        mTopControl1.setVisibility(View.INVISIBLE);
                                                                        lockStatus = true;
                                                                    }else{
                                                                        mBottomControl.setVisibility(View.VISIBLE);
                                                                        if(!screenStatus){
                                                                            mBottomControl2.setVisibility(View.VISIBLE);
                                                                        }
                                                                        mTopControl1.setVisibility(View.VISIBLE);
                                                                        lockStatus = false;
                                                                    }
                                                                    
                                                                }
                                                            };
    /**
     * Toggles playback and restarts the 3 s auto-hide, so the overlay stays up after the tap.
     */
    private View.OnClickListener           mPauseListener  = new View.OnClickListener() {
                                                                public void onClick(View v) {
                                                                    doPauseResume();
                                                                    if (mPlayer != null)
                                                                        show(sDefaultTimeout);
                                                                }
                                                            };
    /**
     * Brightness bar handler. While the thumb moves it only previews the value in the centre
     * readout; the system setting and the player are updated once, on release. The label is value
     * / 2.55 truncated: 128 gives 50.19, shown as "50%", and 255 gives "100%".
     */
    private SeekBar.OnSeekBarChangeListener mSeekBulbListener = new SeekBar.OnSeekBarChangeListener() {
                                                                @Override
                                                                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                                                                	 
                                                                    if (fromUser) {

                                                                    	brightness = progress;	
                                                                    	tempBrightness = progress;
                                                                        if (tempBrightness >= 0 && tempBrightness <= 255) {                 
                                                                            mImgScreen.setImageResource(R.drawable.ic_sc_bulb);                          
                                                                            mTextScreen.setText(String.valueOf((int) (tempBrightness / 2.55)) + "%");
                                                                        } else {
                                                                            if (tempBrightness >= 255) {
                                                                                mImgScreen.setImageResource(R.drawable.ic_sc_bulb);
                                                                                mTextScreen.setText("100%");
                                                                                tempBrightness = 255;
                                                                            }
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onStartTrackingTouch(SeekBar bar) {
                                                                    // Shows the centre readout and holds the overlay for
                                                                    // an hour so it cannot fade mid-drag; release
                                                                    // restores the 3 s timeout.
                                                                    mScreen.setVisibility(View.VISIBLE);
                                                                    show(3600000);
                                                                    
                                                                }

                                                                @Override
                                                                public void onStopTrackingTouch(SeekBar bar) {                     
                                                                    // Writing SCREEN_BRIGHTNESS changes the system-wide
                                                                    // setting, and the platform throws a
                                                                    // SecurityException unless the app may write system
                                                                    // settings. The player's setBrightness then gets the
                                                                    // same 0..255 value.
                                                                    Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
                                                                    mPlayer.setBrightness(brightness);                                                                                                                                                                                                     
                                                                    mScreen.setVisibility(View.INVISIBLE);
                                                                    
                                                                    show(sDefaultTimeout);
                                                                }
                                                            };

    /**
     * Unlike brightness, volume is applied on every user move, not only on release. The music
     * stream is set with flags 0, so no system volume panel or sound appears, and the player gets
     * the same index. Values run 0..maxVolume, and 0 shows the mute icon with "0".
     */
    private SeekBar.OnSeekBarChangeListener mSeekSoundListener = new SeekBar.OnSeekBarChangeListener() {
                                                                @Override
                                                                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                                                                    if (fromUser) {
                                                                    	am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                                                                        
                                                                    	System.out.println("lastmSeekSoundListener "+ fromUser);
                                                                        mPlayer.setSound(progress);
                                                                        tempVolume = progress;
                                                                        if (tempVolume > 0 && tempVolume <= maxVolume) {                                                                                        
                                                                            mImgScreen.setImageResource(R.drawable.ic_sc_sound);                          
                                                                            mTextScreen.setText(String.valueOf(tempVolume));
                                                                        } else {
                                                                            if (tempVolume < 1) {
                                                                                mImgScreen.setImageResource(R.drawable.ic_sc_sound_mute);
                                                                                mTextScreen.setText("0");
                                                                                tempVolume = 0;
                                                                            }
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onStartTrackingTouch(SeekBar bar) {
                                                                    mScreen.setVisibility(View.VISIBLE);
                                                                    show(3600000);
                                                                   
                                                                }

                                                                @Override
                                                                public void onStopTrackingTouch(SeekBar bar) {
                                                                   
                                                                    mScreen.setVisibility(View.INVISIBLE);
                                                                    show(sDefaultTimeout);
                                                                }
                                                            };
    /**
     * Behaves like mSeekBulbListener but is attached to the top twin bar. It does not move the
     * bottom bar, so the two bars can differ until a swipe or setProgressBrightnessOnPrepared sets
     * both.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBulbListener2 = new SeekBar.OnSeekBarChangeListener() {
                                                                @Override
                                                                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                                                                	 
                                                                    if (fromUser) {

                                                                    	brightness = progress;	
                                                                    	tempBrightness = progress;
                                                                        if (tempBrightness >= 0 && tempBrightness <= 255) {                 
                                                                            mImgScreen.setImageResource(R.drawable.ic_sc_bulb);                          
                                                                            mTextScreen.setText(String.valueOf((int) (tempBrightness / 2.55)) + "%");
                                                                        } else {
                                                                            if (tempBrightness >= 255) {
                                                                                mImgScreen.setImageResource(R.drawable.ic_sc_bulb);
                                                                                mTextScreen.setText("100%");
                                                                                tempBrightness = 255;
                                                                            }
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onStartTrackingTouch(SeekBar bar) {
                                                                    mScreen.setVisibility(View.VISIBLE);
                                                                    show(3600000);
                                                                    
                                                                }

                                                                @Override
                                                                public void onStopTrackingTouch(SeekBar bar) {                     
                                                                    Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
                                                                    mPlayer.setBrightness(brightness);                                                                                                                                                                                                                               
                                                                    mScreen.setVisibility(View.INVISIBLE);
                                                                    
                                                                    show(sDefaultTimeout);
                                                                }
                                                            };

    /**
     * Behaves like mSeekSoundListener for the top twin bar, and likewise leaves the bottom volume
     * bar where it is.
     */
    private SeekBar.OnSeekBarChangeListener mSeekSoundListener2 = new SeekBar.OnSeekBarChangeListener() {
                                                                @Override
                                                                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                                                                    if (fromUser) {
                                                                    	am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                                                                        
                                                                    	System.out.println("lastmSeekSoundListener2 "+ fromUser);
                                                                        mPlayer.setSound(progress);
                                                                        tempVolume = progress;
                                                                        if (tempVolume > 0 && tempVolume <= maxVolume) {                                                                                        
                                                                            mImgScreen.setImageResource(R.drawable.ic_sc_sound);                          
                                                                            mTextScreen.setText(String.valueOf(tempVolume));
                                                                        } else {
                                                                            if (tempVolume < 1) {
                                                                                mImgScreen.setImageResource(R.drawable.ic_sc_sound_mute);
                                                                                mTextScreen.setText("0");
                                                                                tempVolume = 0;
                                                                            }
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onStartTrackingTouch(SeekBar bar) {
                                                                    mScreen.setVisibility(View.VISIBLE);
                                                                    show(3600000);
                                                                   
                                                                }

                                                                @Override
                                                                public void onStopTrackingTouch(SeekBar bar) {
                                                                   
                                                                    mScreen.setVisibility(View.INVISIBLE);
                                                                    show(sDefaultTimeout);
                                                                }
                                                            };
    private SeekBar.OnSeekBarChangeListener mSeekListener   = new SeekBar.OnSeekBarChangeListener() {
                                                                @Override
                                                                public void onStartTrackingTouch(SeekBar bar) {
                                                                    // Keeps the overlay up for an hour while the thumb
                                                                    // is held; release restores the 3 s timeout.
                                                                    show(3600000);
                                                                    // Position at the start of the drag. The [+/-] label
                                                                    // measures the offset from here, not from the live
                                                                    // playback position; a release without a move seeks
                                                                    // back to it.
                                                                    dragStartPosition = mPlayer.getCurrentPosition();
                                                                    newposition = dragStartPosition;
                                                                    mDragging = true;                                                                    
                                                                    // Pending ticks are cancelled so they cannot
                                                                    // overwrite the thumb or the time labels mid-drag.
                                                                    // Together with mDragging, this keeps setProgress
                                                                    // out of the way until release.
                                                                    mHandler.removeMessages(SHOW_PROGRESS);
                                                                    // mDur shows the target time and mDurPlus the signed
                                                                    // offset from dragStartPosition, both updated in
                                                                    // onProgressChanged.
                                                                    mDur.setVisibility(View.VISIBLE);
                                                                    mDurPlus.setVisibility(View.VISIBLE);
                                                                }

                                                                @Override
                                                                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                                                                    // Ignores changes made by code, such as setProgress
                                                                    // moving the thumb, so only finger movement changes
                                                                    // the target.
                                                                    if (mPlayer == null || !fromUser) { return; }
                                                                    duration = mPlayer.getDuration();
                                                                    // Maps permille back to ms. With duration 120000 and
                                                                    // progress 250 the target is 30000, shown as
                                                                    // "00:30"; with dragStartPosition 10000 the offset
                                                                    // label reads "[+00:20]".
                                                                    newposition = (duration * progress) / 1000L;                                                                   
                                                                    mDur.setText(stringForTime((int) newposition));
                                                                    // Equal positions fall into the else branch and show
                                                                    // "[-00:00]".
                                                                    if(newposition > dragStartPosition){
                                                                        mDurPlus.setText("[+"  + stringForTime((int) (newposition - dragStartPosition))+"]");
                                                                    }else{
                                                                        mDurPlus.setText("[-"  + stringForTime((int) (newposition - dragStartPosition) * -1)+"]");
                                                                    }
                                                                }

                                                                @Override
                                                                public void onStopTrackingTouch(SeekBar bar) {
                                                                    // The player is only seeked on release, using the
                                                                    // last position computed in onProgressChanged (or the
                                                                    // start position when the thumb did not move), so
                                                                    // dragging itself does not seek.
                                                                    mPlayer.seekTo((int) newposition);
                                                                    if (mCurrentTime != null)
                                                                        mCurrentTime.setText(stringForTime((int) newposition));
                                                                    // mDragging must be cleared before setProgress,
                                                                    // which returns 0 without touching the widgets while
                                                                    // it is true.
                                                                    mDragging = false;
                                                                    setProgress();
                                                                    updatePausePlay();                                                                    
                                                                    show(sDefaultTimeout);
                                                                    
                                                                    mDur.setVisibility(View.INVISIBLE);
                                                                    mDurPlus.setVisibility(View.INVISIBLE);
                                                                    
                                                                    // Ensure that progress is properly updated in the future,
                                                                    // the call to show() does not guarantee this because it is
                                                                    // a no-op if we are already showing.
                                                                    mHandler.sendEmptyMessage(SHOW_PROGRESS);
                                                                }
                                                            };
    /**
     * Playlist navigation is handed to the player; unlike the top-bar listeners, these check
     * mPlayer for null.
     */
    private OnClickListener                mNxtListener    = new OnClickListener() {
                                                                public void onClick(View v) {
                                                                    if (mPlayer != null) {
                                                                        mPlayer.next();
                                                                    }
                                                                }
                                                            };
    private OnClickListener                mPrvListener    = new OnClickListener() {
                                                                public void onClick(View v) {
                                                                    if (mPlayer != null) {
                                                                        mPlayer.prev();
                                                                    }
                                                                }
                                                            };
    private OnClickListener                mRewListener    = new OnClickListener() {
                                                                public void onClick(View v) {
                                                                    if (mPlayer != null) {
                                                                        int pos = mPlayer.getCurrentPosition();
                                                                        pos -= 15000;
                                                                        mPlayer.seekTo(pos);
                                                                        setProgress();
                                                                        show(sDefaultTimeout);
                                                                    }
                                                                }
                                                            };
    private OnClickListener                mFfwdListener   = new OnClickListener() {
                                                                public void onClick(View v) {
                                                                    if (mPlayer != null) {
                                                                        int pos = mPlayer.getCurrentPosition();
                                                                        pos += 15000;
                                                                        mPlayer.seekTo(pos);
                                                                        setProgress();
                                                                        show(sDefaultTimeout);
                                                                    }
                                                                }
                                                            };

    private boolean                       mUseFastForward;
    private boolean                        mFromXml;

    /**
     * Inflation constructor. mRoot starts null, so onFinishInflate builds nothing unless
     * makeControllerView ran first; the widgets are otherwise created through setAnchorView.
     * display also stays null here.
     */
    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRoot = null;
        mContext = context;
        mUseFastForward = true;
        mFromXml = true;
        Log.i(TAG, TAG);
    }

    /**
     * Programmatic constructor. It leaves display null, while the vertical swipe branch of
     * onTouchEvent reads its width.
     */
    public VideoControllerView(Context context, boolean useFastForward) {
        super(context);
        mContext = context;
        mUseFastForward = useFastForward;
        Log.i(TAG, TAG);
    }

    /**
     * Chains to the two-argument constructor with fast-forward on, then keeps the activity's
     * default display for the half-screen test in onTouchEvent.
     */
    public VideoControllerView(Context context, Activity ac) {
        this(context, true);
        display = ac.getWindowManager().getDefaultDisplay();
        Log.i(TAG, TAG);
    }

    @Override
    public void onFinishInflate() {
        if (mRoot != null) initControllerView(mRoot);
    }

    /**
     * Must run before setAnchorView, because initControllerView calls mPlayer.bgServiceStatus and
     * several listeners call mPlayer directly. The icon refresh here does nothing until the layout
     * exists.
     */
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }
    
    /**
     * Shows or hides mSubButton; INVISIBLE keeps its layout space. The button is looked up in
     * initControllerView, so the view must be built first.
     */
    public void isSub(boolean set){
        if(set){
            mSubButton.setVisibility(View.VISIBLE);
        }else{
            mSubButton.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Same pattern for the mBGService icon, which initControllerView already hides when
     * bgServiceStatus returns false.
     */
    public void isBGService(boolean set){
        if(set){
            mBGService.setVisibility(View.VISIBLE);
        }else{
            mBGService.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Set the view that acts as the anchor for the control view.
     * This can for example be a VideoView, or your Activity's main view.
     * @param view The view to which to anchor the controller when it is
     * visible.
     */
    public void setAnchorView(ViewGroup view) {
        // Drops any earlier children and inflates a fresh controller, so calling it again rebuilds
        // every widget and re-reads volume and brightness. It does not attach this view to the
        // anchor; show does that.
        mAnchor = view;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }

    /**
     * Create the view that holds the widgets that control playback.
     * Derived classes can override this to create their own.
     * @return The controller view.
     */
    protected View makeControllerView() {
        // Inflates with a null parent, so the layout root's own layout params are not applied and
        // setAnchorView supplies FILL_PARENT ones when adding it.
        mRoot = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.media_controller, null);
        initControllerView(mRoot);
        return mRoot;
    }

    /**
     * Looks up every widget, attaches listeners and seeds the bars. Most lookups are null-checked,
     * but mScreen, mDur and mDurPlus, and mBGService when bgServiceStatus is false, are used here
     * without a check, so the layout must contain those ids.
     */
    private void initControllerView(View v) {
        // //////////////////////////////////SwipeControl//////////////////////////////////////////////////////
        mScreen = (FrameLayout) v.findViewById(R.id.middleControl);
        mTextScreen = (TextView) v.findViewById(R.id.TextScreen);
        mDur = (TextView) v.findViewById(R.id.swipeDur);
        mDurPlus = (TextView) v.findViewById(R.id.swipeDurPlus);
        mImgScreen = (ImageView) v.findViewById(R.id.ImageSnB);
        mBGService = (ImageView) v.findViewById(R.id.bg_service);
        mImgBulb = (ImageView) v.findViewById(R.id.imgBlub);
        mImgSound = (ImageView) v.findViewById(R.id.imgSound);
        
        mBottomControl = (FrameLayout) v.findViewById(R.id.bottomControl);
        mBottomControl2 = (FrameLayout) v.findViewById(R.id.bottomControl2);
        mTopControl1 = (FrameLayout) v.findViewById(R.id.topControl);
        // The centre readout and the swipe time labels start hidden; gestures show them, and every
        // touch release hides them again.
        mScreen.setVisibility(View.INVISIBLE);
        mDur.setVisibility(View.INVISIBLE);
        mDurPlus.setVisibility(View.INVISIBLE);
        // The player is queried at build time, which is why setMediaPlayer has to come first.
        if(!mPlayer.bgServiceStatus()){
            mBGService.setVisibility(View.INVISIBLE);
        }

        // ////////////////////////TopController/////////////////////////////////////////////////////////////
        mTitle = (TextView) v.findViewById(R.id.videoTitle);
        
        mBackButton = (ImageButton) v.findViewById(R.id.back);
        if (mBackButton != null) {
            mBackButton.requestFocus();
            mBackButton.setOnClickListener(mBackListener);
        }

        mSubButton = (ImageButton) v.findViewById(R.id.sub);
        if (mSubButton != null) {
            mSubButton.requestFocus();
            mSubButton.setOnClickListener(mSubListener);
        }
        mSoundButton = (ImageButton) v.findViewById(R.id.sound);
        if (mSoundButton != null) {
            mSoundButton.requestFocus();
            mSoundButton.setOnClickListener(mSoundListener);
        }
        mPlayerButton = (ImageButton) v.findViewById(R.id.player);
        if (mPlayerButton != null) {
            mPlayerButton.requestFocus();
            mPlayerButton.setOnClickListener(mPlayerListener);
        }
        mPlaylistButton = (ImageButton) v.findViewById(R.id.playlist);
        if (mPlaylistButton != null) {
            mPlaylistButton.requestFocus();
            mPlaylistButton.setOnClickListener(mPlaylistListener);
        }

        // ////////////////////////BottomController/////////////////////////////////////////////////////////////
        mReplay = (ImageButton) v.findViewById(R.id.replay);
        if(mReplay != null){
            mReplay.setVisibility(View.INVISIBLE);
            mReplay.requestFocus();
            mReplay.setOnClickListener(mReplayListener);
        }
        
        mRotateButton = (ImageButton) v.findViewById(R.id.rotate);
        if (mRotateButton != null) {
            mRotateButton.requestFocus();
            mRotateButton.setOnClickListener(mRotateListener);
        }

        mLockButton = (ImageButton) v.findViewById(R.id.lockScreen);
        if (mLockButton != null) {
            mLockButton.requestFocus();
            mLockButton.setOnClickListener(mLockListener);
        }

        mPauseButton = (ImageButton) v.findViewById(R.id.pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        // Fast-forward and rewind buttons are taken out of the layout (GONE) rather than wired;
        // seeking goes through the seek bar and horizontal swipes.
        mFfwdButton = (ImageButton) v.findViewById(R.id.ffwd);
        if (mFfwdButton != null) {
            mFfwdButton.setVisibility(View.GONE);
        }

        mRewButton = (ImageButton) v.findViewById(R.id.rew);
        if (mRewButton != null) {
            mRewButton.setVisibility(View.GONE);
        }
        mNextButton = (ImageButton) v.findViewById(R.id.next);
        if (mNextButton != null) {
            mNextButton.setOnClickListener(mNxtListener);

        }
        mPrevButton = (ImageButton) v.findViewById(R.id.prev);
        if (mPrevButton != null) {
            mPrevButton.setOnClickListener(mPrvListener);
        }
        //----------------------Progress----------------------------------------
        mProgress = (ProgressBar) v.findViewById(R.id.mediacontroller_progress);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            // Permille scale; setProgress and the drag listener both depend on this max of 1000.
            mProgress.setMax(1000);
        }
        
        //---------------------Sound-------------------------------------------
        mProgressSound = (ProgressBar) v.findViewById(R.id.soundcontroller_progress);
        if (mProgressSound != null) {
            if (mProgressSound instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgressSound;

                seeker.setOnSeekBarChangeListener(mSeekSoundListener);
            }
            // Max and current music-stream indexes come from AudioManager, so bar progress equals
            // the stream's volume index.
            am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

            mProgressSound.setMax(maxVolume);
            mProgressSound.setProgress(curVolume);
        }

        //-------------------------Brightness---------------------------------------
        mProgressBulb = (ProgressBar) v.findViewById(R.id.bulbcontroller_progress);
        if (mProgressBulb != null) {
            if (mProgressBulb instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgressBulb;
                // Key presses move brightness by one unit out of 255.
                seeker.setKeyProgressIncrement(1);
                seeker.setOnSeekBarChangeListener(mSeekBulbListener);
            }
            mProgressBulb.setMax(255);
            try {
                // If the setting is missing, the error is logged and brightness keeps its previous
                // value, which the bar then shows.
                brightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                Log.e("Error", "Cannot access system brightness");
                e.printStackTrace();
            }
            mProgressBulb.setProgress(brightness);
        }
        
    //--------------------------Sound2-----------------------------------------------------
        mProgressSound2 = (ProgressBar) v.findViewById(R.id.soundcontroller_progressTop);
        if (mProgressSound2 != null) {
            if (mProgressSound2 instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgressSound2;

                seeker.setOnSeekBarChangeListener(mSeekSoundListener2);
            }
            // Same lookup as for the bottom bar, so both volume bars start at the same stream
            // volume.
            am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

            mProgressSound2.setMax(maxVolume);
            mProgressSound2.setProgress(curVolume);
        }
        
      //--------------------------Bulb2-----------------------------------------------------
        mProgressBulb2 = (ProgressBar) v.findViewById(R.id.bulbcontroller_progressTop);
        if (mProgressBulb2 != null) {
            if (mProgressBulb2 instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgressBulb2;
                seeker.setKeyProgressIncrement(1);
                seeker.setOnSeekBarChangeListener(mSeekBulbListener2);
            }
            mProgressBulb2.setMax(255);
            try {
                // Same read as for the bottom bulb bar, so both brightness bars start at the
                // current system brightness.
                brightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                Log.e("Error", "Cannot access system brightness");
                e.printStackTrace();
            }
            mProgressBulb2.setProgress(brightness);
        }
        mEndTime = (TextView) v.findViewById(R.id.time);
        mCurrentTime = (TextView) v.findViewById(R.id.time_current);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }
    
    /**
     * Switches between two layouts. true hides the second bottom frame and shows the inline bulb
     * and sound icons and bars; false does the reverse. The flag is kept in screenStatus so
     * unlocking restores the matching frame. The widgets are used without null checks.
     */
    public void showAndHideControl2(boolean screen){
        if(screen){
            mBottomControl2.setVisibility(View.GONE);
            mImgBulb.setVisibility(View.VISIBLE);
            mImgSound.setVisibility(View.VISIBLE);
            mProgressBulb.setVisibility(View.VISIBLE);
            mProgressSound.setVisibility(View.VISIBLE);
            screenStatus = screen;
        }else{
            mBottomControl2.setVisibility(View.VISIBLE);
            mImgBulb.setVisibility(View.GONE);
            mImgSound.setVisibility(View.GONE);
            mProgressBulb.setVisibility(View.GONE);
            mProgressSound.setVisibility(View.GONE);
            screenStatus = screen;
        }
        
    }
    /**
     * Show the controller on screen. It will go away automatically after 3 seconds of inactivity.
     */
    public void show() {
        show(sDefaultTimeout);
    }
    
    public void setTitleVideo(String title){
        if(mTitle != null){
            mTitle.setText(title);
        }
    }
    /**
     * Only ever disables. Re-enabling happens through setEnabled, which calls this afterwards so
     * unsupported actions stay off. IncompatibleClassChangeError, which the runtime throws when a
     * player class lacks one of these methods at link time, is swallowed, and buttons not yet
     * reached keep their state.
     */
    private void disableUnsupportedButtons() {
        if (mPlayer == null) { return; }
        try {
            if (mPauseButton != null && !mPlayer.canPause()) {
                mPauseButton.setEnabled(false);
            }
            if (mRewButton != null && !mPlayer.canSeekBackward()) {
                mRewButton.setEnabled(false);
            }
            if (mFfwdButton != null && !mPlayer.canSeekForward()) {
                mFfwdButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
        }
    }

    /**
     * Show the controller on screen.
     * It will go away automatically after 'timeout' milliseconds of inactivity.
     * @param timeout The timeout in milliseconds.<br/>
     * Use 0 to show the controller until hide() is called.
     */
    public void show(int timeout) {
        // Attaching happens only when hidden and anchored; later calls skip it and just refresh
        // the icon, start a tick and reset the fade-out. For example, show(3000) at t=0 and again
        // at t=2000 hides at t=5000, because the earlier FADE_OUT is removed before the new one is
        // queued.
        if (!mShowing && mAnchor != null) {
            setProgress();
            if (mPauseButton != null) mPauseButton.requestFocus();
            disableUnsupportedButtons();
            // Added with FILL_PARENT, so the overlay covers the whole anchor and gets touches
            // anywhere on it.
            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            mAnchor.addView(this, tlp);
            mShowing = true;
        }
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        Message msg = mHandler.obtainMessage(FADE_OUT);
        // A timeout of 0 queues no new fade-out message.
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Remove the controller from the screen.
     */
    public void hide() {
        // Without an anchor it returns without touching mShowing. If removeView throws
        // IllegalArgumentException the tick messages stay queued, but mShowing still becomes
        // false, so the loop ends at its next tick.
        if (mAnchor == null) return;
        try {
            mAnchor.removeView(this);
            mHandler.removeMessages(SHOW_PROGRESS);
        } catch (IllegalArgumentException ex) {
            Log.w("MediaController", "already removed");
        }
        mShowing = false;
    }

    private String stringForTime(int timeMs) {
        // Splits ms into h:mm:ss, with the hour field only when non-zero. 3725000 ms is 3725 s,
        // giving "1:02:05"; 65000 gives "01:05". Sub-second parts are truncated.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Returns the current position in ms, or 0 without touching widgets when there is no player or
     * a drag is active. The handler uses the returned value to time the next tick.
     */
    private int setProgress() {
        int position = 0;
        if (mPlayer == null || mDragging) { return position; }
        position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (mProgress != null) {
            // A zero or negative duration leaves the thumb where it is. With position 30000 and
            // duration 120000 the thumb goes to 1000 * 30000 / 120000 = 250 of 1000. In int math,
            // 1000 * position would overflow above 2147483 ms, about 35.8 minutes.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            // A buffer percentage of 0..100 times 10 matches the 0..1000 scale, so 40% becomes
            // 400.
            int percent = mPlayer.getBufferPercentage();
            mProgress.setSecondaryProgress(percent * 10);
        }
        if (mEndTime != null) mEndTime.setText(stringForTime(duration));
        if (mCurrentTime != null) mCurrentTime.setText(stringForTime(position));
        return position;
    }

    
    
    /**
     * Called on every ACTION_DOWN. Two presses less than 300 ms apart toggle playback unless
     * locked; the first press of the pair has already shown the overlay.
     */
    public void checkDoubleTap() {
        // Get current time in milliseconds.
        long pressTime = System.currentTimeMillis();
        
        // If double click...
        if (pressTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            if(!lockStatus){
                doPauseResume();
                if (mPlayer != null) show(sDefaultTimeout);
            }
        }
        lastClickTime = pressTime;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {              
        // Masking with ACTION_MASK strips the pointer index. Secondary-pointer down and up events
        // match no case and are only consumed.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Only a down that starts a new touch shows the overlay and marks isTouch;
                // isOnClick then stays true until UP or CANCEL.
                if (!isOnClick) {
                    show();
                    isTouch = true;
                }

                isOnClick = true;
                checkDoubleTap();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // CANCEL is handled like UP, so an interrupted gesture still commits its previewed
                // change and clears its flags.
                if (isOnClick) {
                    if (isSwipe) {
                        int cur = 0;
                        switch (caseSwipe) {
                            case 1:// /fastForward
                                // Seeks 60 ms of media per pixel of horizontal travel: deltaX 200
                                // gives +12000 ms, and deltaX -100 gives -6000 ms. Cases 1 and 2
                                // share the formula because deltaX carries the sign.
                                cur = mPlayer.getCurrentPosition();
                                cur = cur + (int) ((deltaX) * 60);
                                mPlayer.seekTo(cur);
                                setProgress();
                                break;

                            case 2:// /rewind
                                cur = mPlayer.getCurrentPosition();
                                cur = cur + (int) ((deltaX) * 60);                                
                                mPlayer.seekTo(cur);
                                setProgress();
                                break;

                            case 3:// /soundDown
                                // Commits the previewed tempVolume to the music stream and moves
                                // both volume bars. Their listeners ignore changes made by code,
                                // so setting the bars here does not apply the volume a second
                                // time.
                                am.setStreamVolume(AudioManager.STREAM_MUSIC, tempVolume, 0);
                                
                                mProgressSound.setProgress(tempVolume);
                                mProgressSound2.setProgress(tempVolume);
                                System.out.println("lastcase3");
                                mPlayer.setSound(tempVolume);
                                break;

                            case 4:// /soundUp                                
                                am.setStreamVolume(AudioManager.STREAM_MUSIC, tempVolume, 0);
                                
                                mProgressSound.setProgress(tempVolume);
                                mProgressSound2.setProgress(tempVolume);
                                System.out.println("lastcase4");
                                mPlayer.setSound(tempVolume);
                                break;

                            case 5:// /brightnessDown
                                // Commits the previewed brightness to the system setting and to
                                // the player, then moves both bulb bars to match.
                                Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, tempBrightness);
                                mPlayer.setBrightness(tempBrightness);
                                mProgressBulb.setProgress(tempBrightness);
                                mProgressBulb2.setProgress(tempBrightness);
                                break;

                            case 6:// /brightnessUp
                                Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, tempBrightness);
                                mPlayer.setBrightness(tempBrightness);
                                mProgressBulb.setProgress(tempBrightness);
                                mProgressBulb2.setProgress(tempBrightness);
                                break;
                        }
                    }
                    // Cleanup runs for taps and swipes alike. Feedback views are hidden, flags and
                    // state are cleared, and show re-arms the 3 s timeout, replacing the one-hour
                    // timeout set while swiping.
                    mDur.setVisibility(View.INVISIBLE);
                    mDurPlus.setVisibility(View.INVISIBLE);
                    mScreen.setVisibility(View.INVISIBLE);
                    isSwipe = false;
                    isOnClick = false;
                    state = 0;
                    show();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Check to make sure user has moved at-least "SCROLL_THRESHOLD"
                // distance from intial touch point.
                if(!lockStatus){
                    // Both offsets are measured from the down point. Once either exceeds 80 px,
                    // isSwipe stays set for the rest of the gesture even if the finger comes back,
                    // though previews only update while the offset is past the threshold.
                    if (isOnClick && (Math.abs(mDownX - event.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - event.getY()) > SCROLL_THRESHOLD)) {
                        isSwipe = true;
                      
                        deltaY = event.getY() - mDownY;
                        deltaX = event.getX() - mDownX;
                        if(isSwipe){
                            show(3600000);
                        }
                        // Check here in which Axis user performed screen
                        // Touch.
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (Math.abs(deltaX) > 5) {
                                if (state == 0) {
                                    state = 1;
                                }
                                if (state == 1) {
                                    mDur.setVisibility(View.VISIBLE);
                                    mDurPlus.setVisibility(View.VISIBLE);
                                    // Seek forward
                                    if (deltaX > 0) {
                                        if (mPlayer.getCurrentPosition() <= mPlayer.getDuration()) {
                                            caseSwipe = 1;
                                            // Preview only: mDur shows the current position plus
                                            // 60 ms per pixel, and mDurPlus shows the offset. At
                                            // 45000 ms with deltaX 200 the labels read "00:57" and
                                            // "[+00:12]".
                                            mDur.setText(stringForTime(mPlayer.getCurrentPosition() + (int) (deltaX) * 60));
                                            mDurPlus.setText("[+"  + stringForTime((int) (deltaX) * 60)+"]");
                                        }
                                    } else {// Seek backward
                                        if (mPlayer.getCurrentPosition() >= 0) {
                                            caseSwipe = 2;
                                            mDur.setText(stringForTime(mPlayer.getCurrentPosition() + (int) (deltaX) * 60));
                                            mDurPlus.setText("[-"  + stringForTime((int) (deltaX) * -60)+"]");
                                        }
                                    }
                                }
                            }

                        } else {
                            if (Math.abs(deltaY) > 2) {                               
                                mScreen.setVisibility(View.VISIBLE);
                                // Swipe down: decrease volume (right half) or brightness (left half)
                                if (deltaY > 0) {
                                    // The right half of the default display controls volume and
                                    // the left half brightness, judged by the current x rather
                                    // than the down point.
                                    if (event.getX() > (display.getWidth() / 2)) {

                                        // Swipes down and up on the right half share state 2, so a
                                        // single volume gesture may reverse direction; caseSwipe
                                        // then moves between 3 and 4, which commit the same way.
                                        if (state == 0) {
                                            state = 2;
                                            
                                        }
                                        if (state == 2) {
                                            caseSwipe = 3;
                                           
                                            // Stream volume is re-read on each move but written
                                            // only on release, so curVolume stays at its
                                            // gesture-start value and the total deltaY gives an
                                            // absolute change of one step per 80 px. A swipe down
                                            // of 250 px gives (int)(250 / 80) = 3, so a volume of
                                            // 7 previews as 4.
                                            maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                            curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                                            tempVolume =  curVolume + ((int) (deltaY / 80) * -1);
                                            if (tempVolume > 0 && tempVolume <= maxVolume) {                                                                                       
                                                mImgScreen.setImageResource(R.drawable.ic_sc_sound);                         
                                                mTextScreen.setText(String.valueOf(tempVolume));

                                            } else {
                                                // Results at or below zero clamp to 0 with the mute
                                                // icon; results from 1 to maxVolume show the number.
                                                if (tempVolume < 1) {
                                                    mImgScreen.setImageResource(R.drawable.ic_sc_sound_mute);
                                                    
                                                    mTextScreen.setText("0");
                                                    tempVolume = 0;
                                                }
                                            }
                                        }
                                    } else {// Decrease Brightness

                                        if (state == 0) {
                                            state = 3;
                                        }
                                        if (state == 3) {
                                            caseSwipe = 5;
                                            
                                            try {
                                                // Brightness follows the same pattern at one unit
                                                // per 5 px: it is re-read from the system setting,
                                                // previewed, and written only on release. A swipe
                                                // down of 100 px from 120 gives 120 - 20 = 100,
                                                // shown as 39%.
                                                brightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                            } catch (Settings.SettingNotFoundException e) {
                                                Log.e("Error", "Cannot access system brightness");
                                                e.printStackTrace();
                                            }
                                            tempBrightness = brightness + ((int) (deltaY / 5) * -1);
                                            if (tempBrightness >= 0 && tempBrightness <= 255) {                 
                                                mImgScreen.setImageResource(R.drawable.ic_sc_bulb);                          
                                                mTextScreen.setText(String.valueOf((int) (tempBrightness / 2.55)) + "%");
                                            } else {
                                                if (tempBrightness <= 0) {
                                                    mImgScreen.setImageResource(R.drawable.ic_sc_bulb);
                                                    mTextScreen.setText("0%");                                                  
                                                    tempBrightness = 0;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Increase Volume
                                    if (event.getX() > (display.getWidth() / 2)) {

                                        if (state == 0) {
                                            state = 2;
                                        }
                                        if (state == 2) {
                                            caseSwipe = 4;
                                           
                                            
                                            mImgScreen.setImageResource(R.drawable.ic_sc_sound);
                                            
                                            // A swipe up gives a negative deltaY, and the sign
                                            // flip raises the volume: deltaY -250 gives
                                            // (int)(-3.125) = -3, which becomes +3, taking 7 to
                                            // 10. Results above maxVolume clamp to it.
                                            maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                            curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                                            tempVolume = curVolume + ((int) (deltaY / 80) * -1);
                                            if (tempVolume >= 0 && tempVolume <= maxVolume) {
                                                 
                                                mTextScreen.setText(String.valueOf(tempVolume));

                                            } else {
                                                if (tempVolume >= maxVolume) {
                                                    
                                                    mTextScreen.setText(String.valueOf(maxVolume));
                                                    tempVolume = maxVolume;
                                                }
                                            }
                                        }
                                    } else {// Increase Brightness

                                        if (state == 0) {
                                            state = 3;
                                        }
                                        if (state == 3) {
                                            caseSwipe = 6;
                                            try {
                                                brightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                            } catch (Settings.SettingNotFoundException e) {
                                                Log.e("Error", "Cannot access system brightness");
                                                e.printStackTrace();
                                            }                                            
                                            // deltaY -100 adds 20 units. Results above 255 clamp
                                            // to 255 in both the preview and the committed value,
                                            // shown as 100%.
                                            tempBrightness = brightness + ((int) (deltaY / 5) * -1);                                               
                                            if (tempBrightness >= 0 && tempBrightness <= 255) {                 
                                                mImgScreen.setImageResource(R.drawable.ic_sc_bulb);                          
                                                mTextScreen.setText(String.valueOf((int) (tempBrightness / 2.55)) + "%");
                                                
                                            } else {
                                                if (tempBrightness >= 255) {
                                                    mImgScreen.setImageResource(R.drawable.ic_sc_bulb);
                                                    mTextScreen.setText("100%");
                                                    tempBrightness = 255;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }

        // Always consumes the event, so this overlay receives the whole gesture, including MOVE
        // and UP, even when nothing changed.
        return true;
    }
    
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Trackball movement keeps the overlay up but returns false, so the event still counts as
        // unhandled.
        show(sDefaultTimeout);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Without a player, every key is consumed here, Back included, and none reaches the
        // default handling.
        if (mPlayer == null) { return true; }
        int keyCode = event.getKeyCode();
        // uniqueDown excludes auto-repeats and key-up events, so holding or releasing a key does
        // not act again; the key is still consumed in those cases.
        boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                doPauseResume();
                show(sDefaultTimeout);
                if(mPauseButton != null){
                    mPauseButton.requestFocus();
                }
                
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !mPlayer.isPlaying()) {
                mPlayer.start();
                updatePausePlay();
                show(sDefaultTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mPlayer.isPlaying()) {
                mPlayer.pause();
                updatePausePlay();
                show(sDefaultTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // Volume keys go to normal dispatch without showing the overlay.
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            // Back and Menu hide the overlay on the first press and are consumed either way.
            if (uniqueDown) {
                hide();
            }
            return true;
        }
        // Any other key shows the overlay before normal dispatch.
        show(sDefaultTimeout);
        return super.dispatchKeyEvent(event);

    }

    /**
     * The icon shows the action a tap would take: the pause icon while playing, the play icon
     * otherwise. It returns early until both the layout and the player exist.
     */
    public void updatePausePlay() {
        if (mRoot == null || mPauseButton == null || mPlayer == null) return;
        if (mPlayer.isPlaying())
            mPauseButton.setImageResource(R.drawable.ic_media_pause);
        else
            mPauseButton.setImageResource(R.drawable.ic_media_play);
    }

    /**
     * Toggles playback, then asks the player to hideButton and hides the replay button. mReplay is
     * used without a check, so the layout needs the replay id.
     */
    private void doPauseResume() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
            mPlayer.hideButton();
            mReplay.setVisibility(View.INVISIBLE);
            updatePausePlay();
        }
    }

    /**
     * Reads the current music-stream volume and mirrors it onto both volume bars without applying
     * anything. It needs am and both bars to exist.
     */
    public void volumeUpDown() {
        curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        mProgressSound.setProgress(curVolume);
        mProgressSound2.setProgress(curVolume);
    }
    
    /**
     * Sets both brightness bars to the given 0..255 value and passes it to the player; the system
     * setting is not written here.
     */
    public void setProgressBrightnessOnPrepared(int curBrightness){
        mProgressBulb.setProgress(curBrightness);
	    mProgressBulb2.setProgress(curBrightness);
        mPlayer.setBrightness(curBrightness);
    }
    
    /**
     * Sets both volume bars and passes the value to the player; the stream volume itself is not
     * changed here.
     */
    public void setProgressSoundOnPrepared(int curSound){
        mProgressSound.setProgress(curSound);
	    mProgressSound2.setProgress(curSound);
        mPlayer.setSound(curSound);
    }

    /**
     * Covers the playback buttons and the seek bar only; the top-bar, lock, volume and brightness
     * controls keep their state. disableUnsupportedButtons runs afterwards, so enabling cannot
     * turn on an action the player says it cannot do.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mFfwdButton != null) {
            mFfwdButton.setEnabled(enabled);
        }
        if (mRewButton != null) {
            mRewButton.setEnabled(enabled);
        }
        if (mNextButton != null) {
            mNextButton.setEnabled(enabled);
        }
        if (mPrevButton != null) {
            mPrevButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    /**
     * Everything the controller needs from the player. Positions and durations are treated as
     * milliseconds by stringForTime and the seek math, and getBufferPercentage is scaled by ten
     * onto the 0..1000 seek bar.
     */
    public interface MediaPlayerControl {
        void start();
        void pause();
        int getDuration();
        int getCurrentPosition();
        /**
         * Positions from swipes are not clamped before this call: a 200 px left swipe at 5000 ms
         * passes -7000.
         */
        void seekTo(int pos);
        boolean isPlaying();
        int getBufferPercentage();
        /**
         * canPause and the two seek checks are consulted by disableUnsupportedButtons each time
         * the overlay is attached and on setEnabled.
         */
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
        void next();    
        void prev();
        void backPressed();
        void subPressed();
        void soundPressed();
        void playerPressed();
        void playlistPressed();
        void rotateScreen();
        /**
         * Called after every play/pause toggle and after replay.
         */
        void hideButton();  
        /**
         * Receives 0..255, the same scale as the system brightness setting.
         */
        void setBrightness(int progress);
        /**
         * Receives a music-stream volume index from 0 to the stream's max.
         */
        void setSound(int progress);
        /**
         * Gets false on each progress tick while the overlay is shown, and true just before a
         * fade-out hides it.
         */
        void setNotifBar(boolean status);        
        /**
         * Read once when the widgets are built; false hides mBGService.
         */
        boolean bgServiceStatus();
    }

}
