package com.seltaren.ijinglelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.engine.SavePref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Playing jingles from the main screen: a tap plays, a second tap acts per the second-touch mode. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenPlayTest {

    /** The player tile in this row of this column. */
    static View tile(ijingleProMain main, int column, int row) {
        ViewGroup cols = main.findViewById(R.id.main_columns);
        return ((ViewGroup) cols.getChildAt(column).findViewById(R.id.scrollView)).getChildAt(row);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int progress(View tile) {
        return ((ProgressBar) tile.findViewById(R.id.progressBar1)).getProgress();
    }

    /** Starts with consent and tutorials done, so the main screen is free to use. */
    static ijingleProMain startAgreed() throws Exception {
        AppStartTest.seedLibrary(Host.prepare());
        SavePref.setAgreeWithApp();
        SavePref.closeMainTutorial();
        SavePref.closeFacebookBanner();
        return AppStartTest.start();
    }

    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void tapPlaysAndSecondTapStopsPausesLoopsOrFades() throws Exception {
        ijingleProMain main = startAgreed();
        View morning = tile(main, 0, 0), news = tile(main, 0, 1); // 2 s and 3 s
        news.performClick();
        Host.idle(300);
        assertEquals("Playing", text(news, R.id.status));
        int p = progress(news);
        Host.idle(300);
        assertTrue(progress(news) > p && p > 0);

        // Two play: the time left follows the one with the most time to go.
        morning.performClick();
        Host.idle(200);
        assertEquals("00:00:02.", text(main.findViewById(R.id.iJingleMain), R.id.time_left_timer));
        news.performClick(); // second touch, default mode stop/play
        Host.idle(200);
        assertEquals("Ready", text(news, R.id.status));
        assertEquals(0, progress(news));
        assertEquals("Playing", text(morning, R.id.status));
        assertTrue(Host.runFor(400, () -> "00:00:01.".equals(text(main.findViewById(R.id.iJingleMain), R.id.time_left_timer))));
        Host.idle(800);
        assertTrue(text(morning, R.id.curr_time).startsWith("00:01")); // elapsed
        Host.idle(1200);
        assertEquals("Ready", text(morning, R.id.status));

        main.findViewById(R.id.pause_play_button).performClick();
        news.performClick();
        Host.idle(500);
        news.performClick(); // pauses
        Host.idle(100);
        p = progress(news);
        Host.idle(500);
        assertEquals(p, progress(news));
        news.performClick(); // resumes
        Host.idle(300);
        assertTrue(progress(news) > p);

        main.findViewById(R.id.loop_button).performClick();
        news.performClick(); // starts again from the beginning
        Thread.sleep(300); // the player swap runs on a timer thread
        Host.idle(100);
        assertTrue(progress(news) < p);
        assertEquals("Playing", text(news, R.id.status));

        main.findViewById(R.id.fade_button).performClick();
        news.performClick(); // fades out over the fade time (2 s, on a timer thread), well before the end
        Host.idle(300);
        assertEquals("Fading out", text(news, R.id.status));
        Thread.sleep(3500);
        Host.idle(100);
        assertEquals("Ready", text(news, R.id.status));
    }
}
