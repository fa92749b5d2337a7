/*
 * Runs a cue-point editor for a jingle. It loads or computes a waveform for the player's sound,
 * places cue-in and cue-out markers on it, and keeps a CueModel and the database in step with the
 * user's choice of auto cue, manual cue or none. setJingle must run first to bind the Player and
 * its CueModel; onOpen then restores the saved cue state and tries a cached waveform on a
 * background task, falling back to startLoading, which decodes the audio file on a worker thread
 * and hands it to the WaveformCreator. The creator calls back with the auto cue times and the
 * bitmap in waveformDraw, and onDataComputeFinish serializes the computed data to a cache file.
 * Marker drags, step buttons and jump-to all go through updateStartMarkerPos or
 * updateEndMarkerPos, which clamp the time, redraw the marker and report it through onCueChanges
 * to the CueControllerListener.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.model.CueModel;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.model.WaveformData;
import com.seltaren.ijinglelibrary.ui.advance_settings.waveform.CheapSoundFile;
import com.seltaren.ijinglelibrary.ui.advance_settings.waveform.ReadFileException;
import com.seltaren.ijinglelibrary.utils.DialogUtils;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.widget.MarkerView;
import com.seltaren.ijinglelibrary.widget.MarkerViewIndicator;
import com.seltaren.ijinglelibrary.widget.ScrollViewExt;
import com.seltaren.ijinglelibrary.widget.WaveformCreator;
import com.seltaren.ijinglelibrary.widget.WaveformView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract base that receives marker, waveform-creator and waveform-view callbacks; subclasses
 * supply the layout-specific drawing, progress display and minimum waveform width through the
 * abstract methods at the bottom.
 */
public abstract class CueController implements MarkerView.MarkerListener, WaveformCreator.WaveformCreatorListener,
        WaveformView.WaveformListener
{

    /**
     * Values of selected_cue and the argument to switchCueInOut; they choose which manual marker
     * the step buttons and jump-to move.
     */
    public final static int CUE_IN = 0;

    public final static int CUE_OUT = 1;

    /**
     * Divisor that turns milliseconds into progress-bar units: a 95000 ms sound gives the bar a
     * max of 950 in setJingle.
     */
    protected final static int PROGRESS_DIV = 100;

    /**
     * The three cue modes below are kept in selectedState and written to CueModel's cue state by
     * setSelectedBtn.
     */
    public final static int AUTO_CUE_SELECTED = 0;

    public final static int MANUAL_CUE_SELECTED = 1;

    public final static int NONE_SELECTED = 2;

    /**
     * Step sizes in milliseconds; getViewIncreaseVal maps the four step buttons to +10, +100, -10
     * or -100.
     */
    protected final static int INCREASE_VAL = 10;

    protected final static int FAST_INCREASE_VAL = 100;

    /**
     * Latest playback position in ms, pushed in through setCurrentPlayerPosition and used by the
     * jump_to button.
     */
    protected int currentPlayerPosition;
    protected final static int FADE_IN_TIME = 200;
    /**
     * Minimum time in ms between onOpen and drawing the first waveform bitmap; waveformDraw defers
     * the draw until this much has passed.
     */
    private final static int DELAY_TIME = 400;

    /**
     * Id of the sound whose waveform is loaded or loading; startLoading only starts work when the
     * sound id differs, and onClose resets it to 0 so the next open reloads.
     */
    private int lastId = 0;
    protected TextView mCueInTitle;
    protected TextView mCueOutTitle;
    protected ProgressBar progressBar;
    protected View mActivateCueIn;
    protected View mActivateCueOut;

    protected ScrollViewExt scroll;
    /**
     * Bound to the looper of the thread that constructs the controller; the loading thread posts
     * its error dialogs and the finishing step through it.
     */
    private Handler mHandler = new Handler();

    /**
     * cue settings stored in the database
     */
    protected CueModel cueSettings;

    /**
     * current total sound duration
     */
    public static long sound_duration;

    /**
     * Manual and auto marker positions are in waveform pixels, derived from the matching
     * millisecond times below through WaveformCreator.millisecsToPixels.
     */
    protected int manualCueStartPosition = 0;
    protected int manualCueEndPosition = 0;

    protected int autoCueStartPosition = 0;
    protected int autoCueEndPosition = 0;

    protected int manualCueStartTime =0;
    protected int manualCueEndTime =0;

    protected int autoCueStartTime;
    protected int autoCueEndTime;

    /**
     * Stores the state of the selected cue button:
     * <ul>
     * <li>0 = Auto cue
     * <li>1 = Manual cue
     * <li>2 = None
     * </ul>
     */
    protected int selectedState = 2;

    /**
     * Stores the selected cue from [Cue In or Cue Out]
     */
    protected int selected_cue = 0;

    /**
     * Creator that turns the decoded sound or cached data into the waveform; expected to be
     * assigned by a subclass before onOpen, since onOpen and the marker methods use it directly.
     */
    protected WaveformCreator mWaveFormCreator;

    /**
     * Guards the one-time setup in onOpen; setJingle clears it so each new jingle gets that setup
     * again.
     */
    private boolean waveFormCreated = false;
    /**
     * Set by switchCueInOut while it scrolls to a marker; any touch on the scroll view or a jumpTo
     * clears it.
     */
    private boolean mIsWavePosLocked = false;
    private CueControllerListener mListener;



    /**
     * Buttons
     */
    protected TextView mManualCueBtn;
    protected TextView mAutoCueBtn;
    /**
     * Text Views
     */
    protected TextView mCueOutTimeText;
    protected TextView mCueInTimeText;
    protected MarkerView mStartMarker;
    protected MarkerView mEndMarker;
    protected MarkerViewIndicator mStartMarkerIndicator;
    protected MarkerViewIndicator mEndMarkerIndicator;
    private CheapSoundFile mSoundFile;
    private File mFile;
    protected WaveformView mWaveformView;
    /**
     * Largest valid marker pixel position; trap and the offset clamps keep positions within
     * 0..mMaxPos.
     */
    protected int mMaxPos;
    /**
     * Horizontal scroll offset in pixels that updateMarker eases toward mOffsetGoal or moves by
     * mFlingVelocity.
     */
    private int mOffset;
    private int mOffsetGoal;
    private int mFlingVelocity;
    protected int mWidth;

    /**
     * Pixel positions of the start and end markers, kept in step with the manual cue times by
     * setStartMarkerPos and setEndMarkerPos.
     */
    private int mStartPos;
    private int mEndPos;

    /**
     * Drag state captured in markerTouchStart so each move is measured from where the drag began,
     * not from the previous move.
     */
    private boolean mTouchDragging;
    private float mTouchStart;
    private int mTouchInitialStartPos;
    private int mTouchInitialEndPos;
    /**
     * Time of the last progress update; the progress listener uses it to refresh the bar at most
     * every 100 ms.
     */
    private long mLoadingLastUpdateTime;
    /**
     * True while a decode is running; forceStop clears it, which stops finishOpeningSoundFile from
     * being posted and is returned to the sound file reader from each progress report.
     */
    protected boolean mLoadingKeepGoing;
    protected Activity mActivity;
    /**
     * Single tap on a step button moves the selected manual marker once by the button's step.
     */
    protected View.OnClickListener onClick = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            AddMarkerPosition(getViewIncreaseVal(v));
        }
    };

    private long onOpenTime;
    /**
     * OnLongClickListener updates the Cue in/out time for auto increasing
     */
    protected View.OnLongClickListener onLongClick = new View.OnLongClickListener()
    {

       @Override
        public boolean onLongClick(View v)
        {
            autoUpdateMarkerPos(getViewIncreaseVal(v), v);
            return true;
        }
    };
    private Thread mLoadingThread;
    private Player mPlayer;
    /**
     * Throttles progress updates to one per 100 ms; it hands back mLoadingKeepGoing, so a
     * forceStop is what the reader sees on its next report.
     */
    private CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener()
    {

        @Override
        public boolean reportProgress(double fractionComplete)
        {
            long now = System.currentTimeMillis();
            if (now - mLoadingLastUpdateTime > 100)
            {
                updateProgress(fractionComplete);
                mLoadingLastUpdateTime = now;
            }
            return mLoadingKeepGoing;
        }
    };
    /**
     * Titles written into the cue title views when switching between auto and manual mode.
     */
    protected static String AUTO_CUE_IN_TXT = "Auto cue in point";
    protected static String AUTO_CUE_OUT_TXT = "Auto cue out point";
    protected static String MANUAL_CUE_IN_TXT = "Manual cue in point";
    protected static String MANUAL_CUE_OUT_TXT = "Manual cue out point";
    /**
     * True between ACTION_DOWN and ACTION_UP on the waveform scroll view.
     */
    protected boolean scrollViewisHovered;

    /**
     * All view lookups happen here, so the activity's layout must already be set; the markers
     * register this controller as their listener immediately.
     */
    public CueController(Activity activity)
    {

        mActivity = activity;

        mManualCueBtn = (TextView) activity.findViewById(R.id.manual_cue_button);
        mAutoCueBtn = (TextView) activity.findViewById(R.id.auto_cue);

        mCueOutTimeText = (TextView) activity.findViewById(R.id.manual_cue_start_time);
        mCueInTimeText = (TextView) activity.findViewById(R.id.auto_cue_start_time);


        mCueInTitle = (TextView) activity.findViewById(R.id.title_cue_in);
        mCueOutTitle = (TextView) activity.findViewById(R.id.title_cue_out);
        progressBar = (ProgressBar) activity.findViewById(R.id.auto_cue_progress);

        mStartMarker = (MarkerView) activity.findViewById(R.id.startmarker);
        mStartMarker.setListener(this);

        mEndMarker = (MarkerView) activity.findViewById(R.id.endmarker);
        mEndMarker.setListener(this);

        mStartMarkerIndicator = (MarkerViewIndicator) activity.findViewById(R.id.startmarkerindicator);
        mEndMarkerIndicator = (MarkerViewIndicator) activity.findViewById(R.id.endmarkerindicator);
        mActivateCueIn = mActivity.findViewById(R.id.activate_cue_in);
        mActivateCueOut = mActivity.findViewById(R.id.activate_cue_out);
    }

    /**
     * Sets the interface listening for update of cue settings
     * 
     * @param listener
     *            CueControllerListener
     */
    public void setListener(CueControllerListener listener)
    {
        mListener = listener;
    }

    /**
     * onCueTimeChange receives the effective cue in and out times in ms; onCueStateChange receives
     * one of AUTO_CUE_SELECTED, MANUAL_CUE_SELECTED or NONE_SELECTED.
     */
    public interface CueControllerListener
    {
        public void onCueTimeChange(int cueInMili, int cueOutMili);

        public void onCueStateChange(int state);
    }

    /**
     * Wires the mode buttons, scroll view, info icon and cue-in/out selectors; scroll is assigned
     * here, so this must run before switchCueInOut is used.
     */
    public void initListeners()
    {

        mManualCueBtn.setOnClickListener(new View.OnClickListener()
        {

           @Override
            public void onClick(View v)
            {

                // The selection is read before it is toggled: a selected button that is tapped
                // again turns the mode off.
                boolean isSelected = v.isSelected();
                // When startLoading begins a new load, or a decode is still running, the view is
                // not switched now; setSelectedBtn below still records the mode, which initMarkers
                // reads once the waveform is ready.
                if (!startLoading() && !mLoadingKeepGoing)
                {
                    if (isSelected)
                    {
                        showNone(true);
                    } else
                    {
                        showManualCue();
                    }
                }
                // Tapping the active mode selects none; tapping the inactive one selects manual
                // and deselects auto.
                if (isSelected)
                {
                    setSelectedBtn(NONE_SELECTED);
                } else
                {
                    setSelectedBtn(MANUAL_CUE_SELECTED);
                }
            }
        });

        mAutoCueBtn.setOnClickListener(new View.OnClickListener()
        {

           @Override
            public void onClick(View v)
            {
                boolean isSelected = v.isSelected();
                // Same flow as the manual button: defer the view switch while loading, but always
                // record the new mode.
                if (!startLoading() && !mLoadingKeepGoing)
                {
                    if (isSelected)
                    {
                        showNone(true);
                    } else
                    {
                        showAutoCue();
                    }

                }
                if (isSelected)
                {
                    setSelectedBtn(NONE_SELECTED);
                } else
                {
                    setSelectedBtn(AUTO_CUE_SELECTED);
                }
            }
        });

        scroll = (ScrollViewExt) mActivity.findViewById(R.id.auto_cue_scrollview);
        scroll.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int action = event.getAction();
                // Any touch on the waveform releases the lock set by switchCueInOut; returning
                // false lets the scroll view handle the scroll itself.
                mIsWavePosLocked = false;
                switch (action)
                {

                    case MotionEvent.ACTION_DOWN:
                        scrollViewisHovered = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        scrollViewisHovered = false;
                        break;

                    default:
                        break;
                }

                return false;
            }
        });

        View info = mActivity.findViewById(R.id.info_cue);
        info.setOnClickListener(new View.OnClickListener()
        {

           @Override
            public void onClick(View v)
            {
                showInfoPopOver(v);
            }
        });

        mActivateCueIn.setOnClickListener(new View.OnClickListener()
        {

           @Override
            public void onClick(View v)
            {
                switchCueInOut(CUE_IN);
            }
        });

        mActivateCueOut.setOnClickListener(new View.OnClickListener()
        {
           @Override
            public void onClick(View v)
            {
                switchCueInOut(CUE_OUT);
            }
        });

    }

    /**
     * Initialize all the buttons for manual cue in and cue out
     * 
     * @param v
     *            The view Layout which should be modified
     */
    protected void initManualCueButtons(View v)
    {
        // The four step buttons share one click and one long-click listener; the step size comes
        // from each button's id in getViewIncreaseVal.
        View btn;
        btn = v.findViewById(R.id.fastDecrease);
        btn.setOnClickListener(onClick);
        btn.setOnLongClickListener(onLongClick);

        btn = v.findViewById(R.id.decrease);
        btn.setOnClickListener(onClick);
        btn.setOnLongClickListener(onLongClick);

        btn = v.findViewById(R.id.increase);
        btn.setOnClickListener(onClick);
        btn.setOnLongClickListener(onLongClick);

        btn = v.findViewById(R.id.FastIncrease);
        btn.setOnClickListener(onClick);
        btn.setOnLongClickListener(onLongClick);

        btn = v.findViewById(R.id.jump_to);
        btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // Moves the currently selected manual marker to the playback position last passed
                // to setCurrentPlayerPosition.
                jumpTo(currentPlayerPosition);
            }
        });
    }

    /**
     * 
     * @return Returns the corespondent amount for the selected view.<br>
     *         Possible values: +
     *         {@link CueController#INCREASE_VAL}, +{@link CueController#FAST_INCREASE_VAL} , -
     *         {@link CueController#INCREASE_VAL}, -{@link CueController#FAST_INCREASE_VAL}
     */
    protected int getViewIncreaseVal(View v)
    {
        // Any other view id yields 0, so the step leaves the marker where it is.
        int val = 0;
        int id = v.getId();
        if (id == R.id.FastIncrease)
        {
            val = FAST_INCREASE_VAL;
        } else if (id == R.id.increase)
        {
            val = INCREASE_VAL;
        } else if (id == R.id.fastDecrease)
        {
            val = -FAST_INCREASE_VAL;
        } else if (id == R.id.decrease)
        {
            val = -INCREASE_VAL;
        }
        return val;
    }

    /**
     * Shows an info pop over window
     * 
     * @param view
     *            The view where the info icon is located
     */
    public void showInfoPopOver(View view)
    {
        String text = mActivity.getResources().getString(R.string.auto_cue_info_text);
        String title = mActivity.getResources().getString(R.string.auto_cue_info_title);
        Utilities.showSimplePopOver(mActivity, text, view, title);
    }

    /**
     * Sets the jingle to be edited
     * 
     * @param player
     *            the player whose cue settings are edited
     */
    public void setJingle(Player player)
    {
        // Binds a new player and resets loading and one-time setup flags so onOpen and
        // startLoading act on the new sound.
        mPlayer = player;
        mLoadingKeepGoing = false;
        waveFormCreated = false;

        updateTotalTime(player.sound.getDuration());
        sound_duration = player.sound.getDuration();
        cueSettings = player.getCueSettings();
        // A player with no saved cue settings gets a new CueModel whose cue out is the full
        // duration, and it is attached to the player so later edits land on that object.
        if (cueSettings == null)
        {
            cueSettings = new CueModel();
            cueSettings.setCueOutTime((int) player.sound.getDuration());
            player.setCueSettings(cueSettings);
        }
        // For example, a 30000 ms sound sets the bar's max to 300.
        progressBar.setMax((int) (sound_duration / PROGRESS_DIV));

    }

    protected abstract void hideManualCueBtns();

    protected abstract void showManualCueBtns();

    @Override
    public void markerTouchStart(MarkerView marker, float pos)
    {
        // Marker dragging only acts in manual mode and when no decode is running.
        if (!mLoadingKeepGoing && selectedState == MANUAL_CUE_SELECTED)
        {
            mTouchDragging = true;
            mTouchStart = pos;
            mTouchInitialStartPos = mStartPos;
            mTouchInitialEndPos = mEndPos;
        }
    }

    @Override
    public void markerTouchMove(MarkerView marker, float pos)
    {
        if (!mLoadingKeepGoing && selectedState == MANUAL_CUE_SELECTED)
        {
            // The move is measured from the drag start: a drag that began at x=120 with mStartPos
            // 300 and is now at x=150 gives 330, then trap limits it to 0..mMaxPos.
            float delta = pos - mTouchStart;
            if (marker == mStartMarker)
            {
                mStartPos = trap((int) (mTouchInitialStartPos + delta));

            } else
            {
                mEndPos = trap((int) (mTouchInitialEndPos + delta));
            }
            // updateMarker converts the new pixel position to ms and routes it through
            // updateStartMarkerPos or updateEndMarkerPos, which clamp and save it.
            updateMarker(marker);
        }
    }

    @Override
    public void markerTouchEnd(MarkerView marker)
    {
        if (!mLoadingKeepGoing && selectedState == MANUAL_CUE_SELECTED)
        {
            mTouchDragging = false;
            // After the drag the scroll goal is set to put the start marker half a view width in
            // from the left edge.
            setOffsetGoalStart();
        }

    }

    /**
     * The remaining marker callbacks are part of the listener interface and do nothing here.
     */
    @Override
    public void markerFocus(MarkerView marker)
    {
    }

    @Override
    public void markerLeft(MarkerView marker, int velocity)
    {
    }

    @Override
    public void markerRight(MarkerView marker, int velocity)
    {
    }

    @Override
    public void markerEnter(MarkerView marker)
    {
    }

    @Override
    public void markerKeyUp()
    {
    }

    @Override
    public void markerDraw()
    {
    }

    @Override
    public void onDataComputeFinish(double[][] data)
    {

        try
        {
            // Stores the decoded file's frame layout along with the computed data so the cache can
            // rebuild the waveform without decoding again.
            WaveformData dataToSave = new WaveformData();
            dataToSave.samplePerFrame = mSoundFile.getSamplesPerFrame();
            dataToSave.sampleRate = mSoundFile.getSampleRate();
            dataToSave.numberOfFrames = mSoundFile.getNumFrames();

            dataToSave.data = data;
            // Only real data is cached, under the name title_id; updateDB then saves the waveform
            // file path that write put into cueSettings.
            if (data != null)
            {
                write(mPlayer.sound.getTitle() + "_" + mPlayer.sound.getId(), dataToSave);
                updateDB();
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void waveformDraw(final Bitmap bmp, int startInMilis, int endInMilis)
    {
        // Time since onOpen, used to hold back the first draw until DELAY_TIME has passed.
        final long temp = System.currentTimeMillis() - onOpenTime;
        // The creator supplies the auto cue times; they are stored here and copied into
        // cueSettings by initMarkers.
        autoCueStartTime = startInMilis;
        autoCueEndTime = endInMilis;
        int startX = mWaveFormCreator.millisecsToPixels(startInMilis);
        int endX = mWaveFormCreator.millisecsToPixels(endInMilis);
        autoCueStartPosition = startX;
        autoCueEndPosition = endX;
        // After 400 ms the bitmap is drawn now; otherwise a one-shot Timer draws it after the
        // remainder, for example 150 ms in gives a 250 ms delay, and createWaveForms then runs on
        // the Timer's own thread.
        if (temp > DELAY_TIME)
        {
            createWaveForms(bmp);
        } else
        {
            final Timer t = new Timer();
            t.schedule(new TimerTask()
            {

                @Override
                public void run()
                {
                    // Cancelling ends the Timer's thread, since this timer is used for one task
                    // only.
                    t.cancel();
                    createWaveForms(bmp);
                }
            }, DELAY_TIME - temp);
        }
    }

    @Override
    public void waveformDraw()
    {

    }

    /**
     * Decodes the audio file at mFilename on a new thread, showing progress; forceCheapType is
     * passed to CheapSoundFile.create and is set on the single retry after a ReadFileException.
     */
    private void loadFromFile(final String mFilename, final boolean forceCheapType)
    {

        mFile = new File(mFilename);
        mLoadingLastUpdateTime = System.currentTimeMillis();
        mLoadingKeepGoing = true;
        showProgress();
        updateProgress(0);
        // Any earlier loading thread is stopped first; when this call comes from the retry inside
        // the loading thread, stopWaveLoading sees the current thread and leaves it running.
        stopWaveLoading();
        mLoadingThread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // createCheapFile returns false after posting an unsupported-extension error,
                    // and then no read is attempted.
                    if (createCheapFile(listener, forceCheapType))
                    {
                        mSoundFile.ReadFile(mFile);
                    }
                } catch (final Exception e)
                {
                    // The platform decoder failed: retry once with the file type's own reader.
                    if (e instanceof ReadFileException && !forceCheapType)
                    {
                        // The retry passes true, so a second ReadFileException is not retried and
                        // falls through to the error dialog.
                        loadFromFile(mFilename, true);
                        return;
                    }
                    // Any other failure hides progress and shows the read error through mHandler,
                    // since the dialog cannot be built on this worker thread.
                    hideProgress();
                    e.printStackTrace();
                    Runnable r2 = new Runnable()
                    {
                        public void run()
                        {
                            handleFatalError("ReadError", mActivity.getResources().getText(R.string.read_error), e);
                        }
                    };
                    mHandler.post(r2);
                    return;
                }
                // Finishing is posted to the handler's thread only if the load was not cancelled
                // with forceStop in the meantime.
                if (mLoadingKeepGoing)
                {
                    Runnable r = new Runnable()
                    {
                        public void run()
                        {
                            finishOpeningSoundFile();
                        }
                    };
                    mHandler.post(r);

                }
                hideProgress();
            }
        });
        mLoadingThread.start();
    }

    /**
     * Creates the sound file reader for the current file
     * 
     * @param listener
     * @param forceCheapType
     * @return true if the file was successfully generated
     * @throws FileNotFoundException
     * @throws IOException
     */
    private boolean createCheapFile(CheapSoundFile.ProgressListener listener, boolean forceCheapType)
            throws FileNotFoundException, IOException
    {
        boolean res = true;
        // A null result means no reader exists for this file type.
        mSoundFile = CheapSoundFile.create(mFile, listener, mActivity, forceCheapType);
        if (mSoundFile == null)
        {
            hideProgress();
            // The extension is the last dot-separated part: "Jingle.XYZ" yields "xyz" and the
            // bad-extension message ends in it, while "jingle" has one part and gives the
            // no-extension message.
            String[] components = mFile.getName().toLowerCase().split("\\.");
            String err;
            if (components.length < 2)
            {
                err = mActivity.getResources().getString(R.string.no_extension_error);
            } else
            {
                err = mActivity.getResources().getString(R.string.bad_extension_error) + " "
                        + components[components.length - 1];
            }
            final String finalErr = err;
            Runnable runnable = new Runnable()
            {

                @Override
                public void run()
                {
                    // The error dialog is posted through mHandler because this may run on the
                    // loading thread.
                    handleFatalError("UnsupportedExtension", finalErr, new Exception());
                }
            };
            mHandler.post(runnable);
            res = false;
        }
        return res;
    }

    /**
     * Passes the loaded sound file to the waveform creator and updates the display.
     */
    private void finishOpeningSoundFile()
    {
        // Runs on the handler's thread after a successful decode; the creator then computes the
        // waveform, which comes back through waveformDraw and onDataComputeFinish.
        Log.e("CueController - finishOpeningSoundFile", "loading finished");
        mWaveFormCreator.setSoundFile(mSoundFile, mActivity);
        updateDisplay();
    }

    private synchronized void updateDisplay()
    {
            // The marker's on-screen x is its waveform position minus the scroll offset; a marker
            // wholly off the left edge is pinned at 0, e.g. mStartPos 40, offset 100 and width 20
            // give -60+20 < 0, so x becomes 0.
            int startX = mStartPos - mOffset;
            if (startX + mStartMarker.getWidth() < 0)
            {
                startX = 0;
            }
            mStartMarker.updatePosition(startX);


    }

    /**
     * Eases the scroll offset one step, then turns the marker's on-screen pixel into ms and routes
     * it through the update methods that clamp and save it.
     */
    private synchronized void updateMarker(MarkerView marker)
    {

        // Updates the offset
        if (!mTouchDragging)
        {
            int offsetDelta;

            // A fling moves the offset by velocity/30 and decays the velocity by 80 per call: 400
            // moves 13 pixels and leaves 320, and anything within ±80 stops it.
            if (mFlingVelocity != 0)
            {
                offsetDelta = mFlingVelocity / 30;
                if (mFlingVelocity > 80)
                {
                    mFlingVelocity -= 80;
                } else if (mFlingVelocity < -80)
                {
                    mFlingVelocity += 80;
                } else
                {
                    mFlingVelocity = 0;
                }

                mOffset += offsetDelta;

                // The offset is kept so that offset plus half the width stays within mMaxPos and
                // never goes below 0; either clamp ends the fling.
                if (mOffset + mWidth / 2 > mMaxPos)
                {
                    mOffset = mMaxPos - mWidth / 2;
                    mFlingVelocity = 0;
                }
                if (mOffset < 0)
                {
                    mOffset = 0;
                    mFlingVelocity = 0;
                }
                mOffsetGoal = mOffset;
            } else
            {
                // Without a fling the offset closes a tenth of the gap to the goal each call, at
                // least one pixel: a gap of 55 moves 5, a gap of 7 moves 1.
                offsetDelta = mOffsetGoal - mOffset;

                if (offsetDelta > 10)
                {
                    offsetDelta = offsetDelta / 10;
                } else if (offsetDelta > 0)
                {
                    offsetDelta = 1;
                } else if (offsetDelta < -10)
                {
                    offsetDelta = offsetDelta / 10;
                } else if (offsetDelta < 0)
                {
                    offsetDelta = -1;
                } else
                {
                    offsetDelta = 0;
                }
                mOffset += offsetDelta;
            }
        }

        // The marker's on-screen pixel (position minus offset) is converted to ms, so the saved
        // time depends on the current offset.
        if (marker == mStartMarker)
        {
            int startX = mStartPos - mOffset;

            int miliSecStart = mWaveFormCreator.pixelsToMillisecs(startX);

            updateStartMarkerPos(miliSecStart);

        } else
        {
            int endX = mEndPos - mOffset;

            int miliSecEnd = mWaveFormCreator.pixelsToMillisecs(endX);
            updateEndMarkerPos(miliSecEnd);

        }
    }

    /**
     * Ignored while a marker is being dragged; otherwise the goal is clamped the same way as the
     * offset, between 0 and mMaxPos minus half the width.
     */
    private void setOffsetGoalNoUpdate(int offset)
    {
        if (mTouchDragging)
        {
            return;
        }
        mOffsetGoal = offset;
        if (mOffsetGoal + mWidth / 2 > mMaxPos)
            mOffsetGoal = mMaxPos - mWidth / 2;
        if (mOffsetGoal < 0)
            mOffsetGoal = 0;
    }

    /**
     * Shows errorString in an alert dialog with an empty title; callers post it through mHandler
     * so it runs on the handler's thread.
     */
    private void handleFatalError(final CharSequence errorInternalName, final CharSequence errorString,
            final Exception exception)
    {
        Log.i("Ringdroid", "handleFatalError");
        DialogUtils.showAlertDialog("", errorString.toString(), mActivity);
    }

    /**
     * Clamps a pixel position to the range [0, mMaxPos]
     * 
     * @param pos
     *            the pixel position
     * @return trapped pixel position i.e not out of bounds pixel position
     */
    private int trap(int pos)
    {
        // For example, with mMaxPos 800, -15 becomes 0, 950 becomes 800 and 420 is unchanged.
        if (pos < 0)
            pos = 0;
        else if (pos > mMaxPos)
            pos = mMaxPos;
        return pos;
    }

    private void setOffsetGoalStart()
    {
        // Aims the scroll so the start marker lands in the middle of the visible width.
        setOffsetGoal(mStartPos - mWidth / 2);
    }

    private void setOffsetGoal(int offset)
    {
        setOffsetGoalNoUpdate(offset);
        updateDisplay();
    }

    public void setCurrentPlayerPosition(int currentPlayerPosition)
    {
        this.currentPlayerPosition = currentPlayerPosition;
    }

    /**
     * Updates both mode buttons and writes the mode into cueSettings, so setJingle must have run
     * first; an unknown option leaves the mode as it was but still writes it back.
     */
    public void setSelectedBtn(int option)
    {
        switch (option)
        {
            case AUTO_CUE_SELECTED:
                selectedState = AUTO_CUE_SELECTED;
                mManualCueBtn.setSelected(false);
                mAutoCueBtn.setSelected(true);
                break;
            case MANUAL_CUE_SELECTED:
                selectedState = MANUAL_CUE_SELECTED;
                mManualCueBtn.setSelected(true);
                mAutoCueBtn.setSelected(false);
                break;

            case NONE_SELECTED:
                selectedState = NONE_SELECTED;
                mManualCueBtn.setSelected(false);
                mAutoCueBtn.setSelected(false);
                break;
        }
        cueSettings.setCueState(selectedState);

    }

    /**
     * Does nothing until the waveform has a width of at least one pixel; then it saves the auto
     * cue times and places the manual markers.
     */
    protected void initMarkers()
    {
        int waveform_width;
        waveform_width = mWaveFormCreator.maxPos();
        if (waveform_width >= 1)
        {
            cueSettings.setAutoCueInTime(autoCueStartTime);
            cueSettings.setAutoCueOutTime(autoCueEndTime);
            // A negative manual cue-in time is treated as never set, and both manual times are
            // seeded from the auto cue times.
            if (cueSettings.getManualCueInTime() < 0)
            {
                cueSettings.setManualCueInTime(autoCueStartTime);
                cueSettings.setManualCueOutTime(autoCueEndTime);
            }
            int msStart = cueSettings.getManualCueInTime();
            int msEnd = cueSettings.getManualCueOutTime();
            mStartPos = mWaveFormCreator.millisecsToPixels(msStart);
            mEndPos = mWaveFormCreator.millisecsToPixels(msEnd);
            manualCueStartPosition = mStartPos;
            manualCueEndPosition = mEndPos;
            manualCueStartTime = msStart;
            manualCueEndTime = msEnd;
            // Redraws the interface for the mode recorded earlier, including a mode chosen while
            // loading was still running.
            switch (selectedState)
            {
                case AUTO_CUE_SELECTED:
                    showAutoCue();
                    break;
                case MANUAL_CUE_SELECTED:
                    showManualCue();
                    break;
                case NONE_SELECTED:
                    showNone(true);
            }
        }
    }

    /**
     * Shows the Auto Cue in interface
     */
    protected void showAutoCue()
    {
        // Manual step buttons are hidden only when switching away from manual mode.
        if (selectedState == MANUAL_CUE_SELECTED)
        {
            hideManualCueBtns();
        }

        mCueInTimeText.setVisibility(View.VISIBLE);
        mCueInTitle.setVisibility(View.VISIBLE);
        mCueInTimeText.setSelected(true);
        mCueOutTimeText.setVisibility(View.VISIBLE);
        mCueOutTitle.setVisibility(View.VISIBLE);
        mCueOutTimeText.setSelected(true);

        View parent = mActivity.findViewById(R.id.auto_cue_layout);
        TextView t1 = (TextView) parent.findViewById(R.id.title_cue_in);
        TextView t2 = (TextView) parent.findViewById(R.id.title_cue_out);
        t1.setText(AUTO_CUE_IN_TXT);
        t2.setText(AUTO_CUE_OUT_TXT);

        // Auto and manual modes use different indicator images; the indicators appear only once
        // the waveform has a width.
        mStartMarkerIndicator.setImg(1);
        mEndMarkerIndicator.setImg(1);
        if (mWaveformView.getWaveWidth() > 0)
        {
            mStartMarkerIndicator.show();
            mEndMarkerIndicator.show();
        }

        setStartMarkerPos(autoCueStartTime);
        setEndMarkerPos(autoCueEndTime);
        // The auto times become the effective cue times before the listener is told of the mode,
        // so setListener must have been called beforehand.
        onCueChanges(autoCueStartTime, autoCueEndTime);
        mListener.onCueStateChange(AUTO_CUE_SELECTED);
    }

    /**
     * Mirrors showAutoCue but uses the manual times and titles, shows the step buttons and marks
     * the time texts as unselected.
     */
    protected void showManualCue()
    {
        mCueInTimeText.setVisibility(View.VISIBLE);
        mCueInTitle.setVisibility(View.VISIBLE);
        mCueInTimeText.setSelected(false);
        mCueOutTimeText.setVisibility(View.VISIBLE);
        mCueOutTitle.setVisibility(View.VISIBLE);
        mCueOutTimeText.setSelected(false);

        /**
         * Set manual cue titles
         */

        View parent = mActivity.findViewById(R.id.auto_cue_layout);
        TextView t1 = (TextView) parent.findViewById(R.id.title_cue_in);
        TextView t2 = (TextView) parent.findViewById(R.id.title_cue_out);
        t1.setText(MANUAL_CUE_IN_TXT);
        t2.setText(MANUAL_CUE_OUT_TXT);

        showManualCueBtns();
        mStartMarkerIndicator.setImg(2);
        mEndMarkerIndicator.setImg(2);
        if (mWaveformView.getWaveWidth() > 0)
        {
            mStartMarkerIndicator.show();
            mEndMarkerIndicator.show();
        }


        // Markers are placed from the stored manual times, and those times become the effective
        // cue in and out.
        setStartMarkerPos(manualCueStartTime);
        setEndMarkerPos(manualCueEndTime);
        onCueChanges(manualCueStartTime, manualCueEndTime);

        mListener.onCueStateChange(MANUAL_CUE_SELECTED);
    }

    /**
     * With updateCuePos true the effective cue is reset to the whole sound, 0 to sound_duration;
     * onClose passes false so closing leaves the saved cue times alone.
     */
    protected void showNone(boolean updateCuePos)
    {
        if (selectedState == MANUAL_CUE_SELECTED)
        {
            hideManualCueBtns();
        }
        mStartMarkerIndicator.hide();
        mEndMarkerIndicator.hide();
        mCueInTimeText.setVisibility(View.INVISIBLE);
        mCueInTitle.setVisibility(View.INVISIBLE);
        mCueOutTimeText.setVisibility(View.INVISIBLE);
        mCueOutTitle.setVisibility(View.INVISIBLE);
        if (updateCuePos)
        {
            onCueChanges(0, (int) sound_duration);
        }
        mListener.onCueStateChange(NONE_SELECTED);
    }

    /**
     * Selects the cue in or cue out marker for editing and smoothly scrolls the waveform to it
     * 
     * @param cueOp
     */
    protected void switchCueInOut(int cueOp)
    {
        // Ignored outside manual mode, but only once the waveform has a width; with a zero-width
        // waveform it proceeds in any mode.
        if (selectedState != MANUAL_CUE_SELECTED && mWaveFormCreator.maxPos() > 0)
        {
            return;
        }
        boolean flag;
        mIsWavePosLocked = true;
        int startMarker = 0;
        switch (cueOp)
        {
            case CUE_IN:
                flag = true;
                startMarker = mWaveFormCreator.millisecsToPixels(manualCueStartTime);
                break;
            case CUE_OUT:
                flag = false;
                startMarker = mWaveFormCreator.millisecsToPixels(manualCueEndTime);
                break;
            default:
                flag = true;
        }
        // Scrolls so the chosen marker sits in the middle of the minimum waveform width: a marker
        // at 800 px with a 600 px minimum scrolls to 500.
        scroll.smoothScrollTo(startMarker - mWaveformView.getMinWidth() / 2, 0);
        enableCueIn(flag);
        enableCueOut(!flag);
        // The selector for the marker just chosen becomes unclickable and the other stays
        // clickable, so the user can only switch to the other marker.
        mActivateCueIn.setClickable(flag ? false : true);
        mActivateCueOut.setClickable(flag);
    }

    /**
     * Selects cue in for editing when enabled
     * 
     * @param enable
     */
    protected void enableCueIn(boolean enable)
    {
        // Passing false leaves selected_cue untouched; switchCueInOut calls both methods with
        // opposite flags, so exactly one of them sets it.
        if (enable)
        {
            selected_cue = CUE_IN;
        }
    }

    /**
     * Selects cue out for editing when enabled
     * 
     * @param enable
     */
    protected void enableCueOut(boolean enable)
    {
        if (enable)
        {
            selected_cue = CUE_OUT;
        }
    }

    /**
     * Moves the indicator, the marker and mStartPos to the pixel for ms and updates the cue-in
     * text; it does not change cueSettings or the manual cue time.
     */
    protected void setStartMarkerPos(int ms)
    {
        int pos = mWaveFormCreator.millisecsToPixels(ms);
        mStartMarkerIndicator.updatePosition(pos, formatTimeForMarker(ms));
        mStartMarker.updatePosition(pos);
        mStartPos = pos;
        updateStartSecMarker(pos);
        setCueInTimeText(ms);
    }

    protected abstract void updateStartSecMarker(int pos);

    protected void setEndMarkerPos(int ms)
    {
        int pos = mWaveFormCreator.millisecsToPixels(ms);
        mEndMarkerIndicator.updatePosition(pos, formatTimeForMarker(ms));
        mEndMarker.updatePosition(pos);
        mEndPos = pos;
        updateEndSecMarker(pos);
        setCueOutTimeText(ms);
    }

    protected abstract void updateEndSecMarker(int pos);

    protected void setCueInTimeText(int ms)
    {
        String text = Utilities.milisecondsToTime(ms, 2);
        mCueInTimeText.setText(text);
    }

    protected void setCueOutTimeText(int ms)
    {
        String text = Utilities.milisecondsToTime(ms, 2);
        mCueOutTimeText.setText(text);
    }

    /**
     * Clamps the cue-in time to 0..duration (0 while the waveform is empty), stores it as the
     * manual cue in, and pushes the cue out along if the start passes it.
     */
    public void updateStartMarkerPos(int msStart)
    {
        if (msStart < 0 || mWaveFormCreator.maxPos() == 0)
        {
            msStart = 0;
        }
        if (msStart > mPlayer.sound.getDuration())
            msStart = (int) mPlayer.sound.getDuration();
        int distance = mWaveFormCreator.millisecsToPixels(msStart);
        manualCueStartPosition = distance;
        manualCueStartTime = msStart;

        mStartPos = distance;
        manualCueStartTime = msStart;

        setStartMarkerPos(msStart);

        cueSettings.setManualCueInTime(manualCueStartTime);
        onCueChanges(manualCueStartTime, manualCueEndTime);
        // For example, start 5000 with end 4000 moves the end to 5000; the end check then finds
        // 5000 not below 5000 and the pair of calls stops.
        if (manualCueStartTime > manualCueEndTime)
        {
            updateEndMarkerPos(manualCueStartTime);
        }
    }

    /**
     * Symmetric to updateStartMarkerPos: clamps, saves the manual cue out, and pulls the cue in
     * back if the end falls before it.
     */
    public void updateEndMarkerPos(int msEnd)
    {
        if (msEnd < 0 || mWaveFormCreator.maxPos() == 0)
        {
            msEnd = 0;
        }
        if (msEnd > mPlayer.sound.getDuration())
            msEnd = (int) mPlayer.sound.getDuration();
        int distance = mWaveFormCreator.millisecsToPixels(msEnd);
        manualCueEndPosition = distance;
        mEndPos = distance;
        manualCueEndTime = msEnd;
        setEndMarkerPos(msEnd);

        cueSettings.setManualCueOutTime(manualCueEndTime);

        onCueChanges(manualCueStartTime, manualCueEndTime);
        if (manualCueEndTime < manualCueStartTime)
        {
            updateStartMarkerPos(manualCueEndTime);
        }
    }

    /**
     * Function that updates the Cue In or Out time by the provided increase value.
     * 
     * @param addms
     *            amount to increase
     */
    public void AddMarkerPosition(int addms)
    {

        // Steps are only applied in manual mode; a cue-in of 1200 ms with a -100 step goes to 1100
        // ms, then clamping happens in the update method.
        int temp;
        if (selectedState == MANUAL_CUE_SELECTED)
        {
            switch (selected_cue)
            {
                case CUE_IN:
                    temp = manualCueStartTime + addms;
                    updateStartMarkerPos(temp);
                    break;

                case CUE_OUT:
                    temp = manualCueEndTime + addms;
                    updateEndMarkerPos(temp);
                    break;
            }

        }
    }

    /**
     * Function that updates the Cue In or Out time in a repeating sequence, by the provided
     * increase value.
     * 
     * @param addms
     *            amount to increase
     * @param v
     *            View
     */
    public void autoUpdateMarkerPos(final int addms, final View v)
    {
        // Repeats the step every 50 ms for as long as the button is pressed; holding a +100 button
        // for two seconds adds about 4000 ms.
        final Handler handler = new Handler();
        handler.post(new Runnable()
        {
            public void run()
            {
                if (v.isPressed())
                {
                    AddMarkerPosition(addms);
                    handler.postDelayed(this, 50);
                }
            }
        });
    }

    /**
     * Applies in manual and none modes; in auto mode the markers stay where the auto cue put them.
     */
    public void jumpTo(int ms)
    {
        mIsWavePosLocked = false;
        if (selectedState != AUTO_CUE_SELECTED)
        {
            switch (selected_cue)
            {
                case CUE_IN:
                    updateStartMarkerPos(ms);
                    break;
                case CUE_OUT:
                    updateEndMarkerPos(ms);
                    break;
            }
        }
    }

    public void updateTotalTime(long milliseconds)
    {
        TextView totalTime = (TextView) mActivity.findViewById(R.id.auto_cue_total_time);
        String text = Utilities.milisecondsToTime(milliseconds, 2);
        totalTime.setText(text);
    }

    /**
     * Load the current sound file and display the waveForm. If waveformData already exists, read
     * the data from the file. Otherwise, compute the data and store it on the file system to be
     * loaded later
     */
    public boolean startLoading()
    {
        // Starts work only when the bound sound's id differs from lastId; lastId is set at once,
        // so further taps during the load do not start it again, and true tells the caller a load
        // began.
        boolean didStartLoading = false;
        if (mPlayer.sound.getId() != lastId)
        {
            lastId = mPlayer.sound.getId();
            clearOldWaveform();
            LoadFileTask loadFileTask = new LoadFileTask();
            loadFileTask.execute();
            didStartLoading = true;
        }
        return didStartLoading;
    }

    /**
     * Clears the keep-going flag that the loading thread and the progress listener check.
     */
    public void forceStop()
    {
        mLoadingKeepGoing = false;
    }

    /**
     * The cache lives at <files dir>/<title>_<id>.dat and an existing file is replaced. The waveform
     * file path in cueSettings is set only after the object was written without an exception.
     */
    public void write(String filename, WaveformData data) throws IOException
    {
        // The cache lives in the app's files directory, e.g. "Intro_7" becomes <files
        // dir>/Intro_7.dat.
        String fName = mActivity.getFilesDir() + "/" + filename + ".dat";
        Log.i("save waveform data to file", fName);
        File file = new File(fName);
        if (file.exists())
            file.delete();
        try
        {

            FileOutputStream fout = new FileOutputStream(file);
            try
            {
                ObjectOutputStream objOut = new ObjectOutputStream(fout);
                objOut.writeObject(data);
                objOut.close();
            } finally
            {
                fout.close();
            }
            file.createNewFile();
            cueSettings.setWaveformFile(fName);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no waveform file is recorded or when opening, reading or casting fails,
     * and callers treat null as having no cache.
     */
    public static WaveformData readFile(CueModel cueSettings)
    {
        WaveformData data;
        if (cueSettings.getWaveformFile() == null)
        {
            data = null;
        } else
        {
            String fName = cueSettings.getWaveformFile();
            try
            {

                FileInputStream fin = new FileInputStream(fName);
                try
                {
                    ObjectInputStream objInput = new ObjectInputStream(fin);

                    data = (WaveformData) objInput.readObject();
                    objInput.close();
                } finally
                {
                    fin.close();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                data = null;
            }
        }

        return data;
    }

    /**
     * Runs its setup once per bound jingle; it reads the waveform view's measured height, so the
     * view should already have been laid out.
     */
    public void onOpen()
    {

        if (!waveFormCreated)
        {
            waveFormCreated = true;
            int minWidth = getMinWidth();

            mWaveformView.setMinWidth(minWidth);
            int height = mWaveformView.getMeasuredHeight();
            mWaveFormCreator.setHeight(height);
            onOpenTime = System.currentTimeMillis();
            // Restores the mode buttons from the saved cue state; a value outside the three modes
            // leaves the buttons untouched.
            switch (cueSettings.getCueState())
            {

                case CueController.AUTO_CUE_SELECTED:
                    setSelectedBtn(CueController.AUTO_CUE_SELECTED);
                    break;
                case CueController.MANUAL_CUE_SELECTED:
                    setSelectedBtn(CueController.MANUAL_CUE_SELECTED);
                    break;
                case CueController.NONE_SELECTED:
                    setSelectedBtn(CueController.NONE_SELECTED);
                    break;

            }
            LoadExistentWave loadTask = new LoadExistentWave(mActivity, mWaveFormCreator, cueSettings);
            loadTask.setListener(new LoadExistentWave.Listener()
            {

                @Override
                public void onFinish(boolean success)
                {
                    // A cache hit marks this sound as loaded so startLoading will not decode it
                    // again; on a miss, decoding starts only if none is running and a cue mode is
                    // active.
                    if (success)
                    {
                        lastId = mPlayer.sound.getId();
                    } else
                    {
                        if (!mLoadingKeepGoing && selectedState != CueController.NONE_SELECTED)
                        {
                            startLoading();
                        }
                    }

                }
            });
            loadTask.execute();
        }
    }

    /**
     * Empties the waveform view and resets the progress bar, ready for another sound.
     */
    public void clearOldWaveform()
    {
        mWaveformView.updateWaveform(0);
        progressBar.setProgress(0);
        mWaveformView.setWaveformImg(null);
    }

    /**
     * Saves to the database first, then hides the cue UI without touching the cue times, cancels
     * any decode, and clears lastId so the next open reloads.
     */
    public void onClose()
    {
        updateDB();
        showNone(false);
        mManualCueBtn.setSelected(false);
        mAutoCueBtn.setSelected(false);
        hideProgress();
        if (mSoundFile != null)
        {
            mSoundFile.cancel();
        }
        clearOldWaveform();
        lastId = 0;
    }

    public void updateDB()
    {
        // Persists the effective and manual cue times, the cue state and the waveform cache path
        // for this player's sound and column.
        DBHandler.updatePlayerCueOptions(mPlayer.sound.getId(), mPlayer.column_nr, cueSettings.getCueState(),
                cueSettings.getCueInTime(), cueSettings.getCueOutTime(sound_duration),
                cueSettings.getManualCueInTime(), cueSettings.getManualCueOutTime(), cueSettings.getWaveformFile());
    }

    public String formatTimeForMarker(int milis)
    {
        return Utilities.milisecondsToTime(milis, 2);
    }

    /**
     * Tries the cached waveform first and decodes the audio file only when the creator rejects
     * what readFile returned.
     */
    private class LoadFileTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            WaveformData data = readFile(cueSettings);
            if (!mWaveFormCreator.setSoundFile(data, mActivity))
            {
                String fileName = mPlayer.sound.getPath();
                loadFromFile(fileName, false);

            }
            return null;
        }

    }

    /**
     * Ignored until the waveform has a width; then it saves the effective cue times and tells the
     * listener.
     */
    public void onCueChanges(int cueInMili, int cueOutMili)
    {
        int waveform_width = mWaveFormCreator.maxPos();
        if (waveform_width >= 1)
        {
            cueSettings.setCueInTime(cueInMili);
            cueSettings.setCueOutTime(cueOutMili);
            mListener.onCueTimeChange(cueInMili, cueOutMili);
        }
    }

    public boolean isWavePosLocked()
    {
        return mIsWavePosLocked;
    }

    public void lockWavePos(boolean flag)
    {
        mIsWavePosLocked = flag;
    }

    /**
     * Skips the stop when the caller is the loading thread itself, which happens on the retry
     * inside loadFromFile; exceptions from the stop request are ignored.
     */
    public void stopWaveLoading()
    {
        if (mLoadingThread != null && mLoadingThread.isAlive() && mLoadingThread != Thread.currentThread())
        {
            try
            {
                mLoadingThread.stop();
            } catch (Exception e)
            {

            }
        }
    }

    /**
     * Width onOpen gives the waveform view as its minimum.
     */
    protected abstract int getMinWidth();

    /**
     * The progress methods are also called from the loading thread and the progress listener, so
     * subclasses get calls from outside the UI thread.
     */
    public abstract void showProgress();

    public abstract void hideProgress();

    public abstract void updateProgress(double completed);

    public abstract void updateWaveform(int width);

    public abstract void createWaveForms(Bitmap bmp);

    /**
     * Static task that tries the cached waveform for the given settings; setListener must be
     * called before execute, because onPostExecute calls the listener directly on the UI thread.
     */
    private static class LoadExistentWave extends AsyncTask<Void, Void, Boolean>
    {

        private Listener mListener;
        private Activity mActivity;
        private WaveformCreator mCreator;
        private CueModel mCueSets;

        public LoadExistentWave(Activity activity, WaveformCreator creator, CueModel settings)
        {
            mActivity = activity;
            mCreator = creator;
            mCueSets = settings;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            WaveformData data = readFile(mCueSets);

            // True when the creator accepted the cached data, false when there was none or it was
            // refused.
            return mCreator.setSoundFile(data, mActivity) ? true : false;

        }

        public static interface Listener
        {
            public void onFinish(boolean sucess);
        }

        public void setListener(Listener listener)
        {
            mListener = listener;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            mListener.onFinish(result);
        }

    }
}
