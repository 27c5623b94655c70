/*
 * Checks the splash screen and the first-boot guide. splash launches the index activity and waits
 * until it has started its next screen. appStartCounted scans the NLog events recorded after a
 * given index for the app_start view event. The first test needs the first_boot preference unset
 * so the guide shows, and then relies on the check-in writing it false, so a second splash goes
 * straight to MainActivity.
 */
package com.baidu.blabla.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.IndexActivity;
import com.baidu.blabla.R;
import com.baidu.common.nlog.NLog;
import com.baidu.common.util.PreferenceHelper;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The splash screen and the guide on first boot. */
public class GuideTest extends AppHost {

    private static IndexActivity splash() {
        IndexActivity index = AppHost.launch(IndexActivity.class, null);
        AppHost.waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
        return index;
    }

    /**
     * from is the event count taken before the launch, so start events logged earlier in the run
     * are skipped.
     */
    private static boolean appStartCounted(int from) {
        List<Map<String, Object>> events = NLog.getEvents();
        for (Map<String, Object> e : events.subList(from, events.size())) {
            if ("app_start".equals(e.get("actname")) && "appview".equals(e.get("act"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstBootShowsGuideWhoseCheckInLeadsHomeFromThenOn() {
        int events = NLog.getEvents().size();
        IndexActivity index = splash();
        assertTrue(appStartCounted(events));
        GuideActivity guide = AppHost.follow(index);
        assertTrue(index.isFinishing());

        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The check-in button sits on the last of the 3 guide pages, so the pager is moved to
        // index 2 and idled before the click.
        pager.setCurrentItem(2);
        AppHost.idle();
        guide.findViewById(R.id.btn_guide_checkin).performClick();
        assertFalse(PreferenceHelper.getInstance().getBoolean("first_boot", true));
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        IndexActivity again = splash();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheSplashOpensNoScreen() {
        int events = NLog.getEvents().size();
        IndexActivity index = AppHost.launch(IndexActivity.class, null);
        // Back is pressed right after launch, before the splash has started anything, yet the
        // start event must still be logged.
        index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(index.isFinishing());
        AppHost.waitFor(() -> appStartCounted(events));
        // About 1.5 s with the clock moving: well past the task's end and its 100 ms delay.
        int[] rounds = {0};
        // waitFor keeps calling the counter until its 31st call returns true. A one-element array
        // is used because a captured local must be effectively final.
        AppHost.waitFor(() -> ++rounds[0] > 30);
        assertNull(shadowOf(index).getNextStartedActivity());
    }
}
