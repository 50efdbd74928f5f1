/*
 * Checks the first launch: the splash waits 2 s and opens a three-page intro whose page markers
 * follow the ViewPager. The intro's start button stores initFlg 1 and opens Home, and a later
 * splash then goes straight to Home.
 */
package com.lansatec.android.thermostorage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @After
    public void close() {
        Host.closeAll();
    }

    private static int marker(ActivityInit init, int id) {
        return shadowOf(((ImageView) init.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstRunGoesThroughTheIntroThenLaterLaunchesGoHome() {
        ActivitySplash splash = Host.open(ActivitySplash.class, null);
        // At 1900 ms nothing has started yet; the next 100 ms brings the intro.
        Host.idle(1900);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        Host.idle(100);
        ActivityInit init = Host.follow(splash, ActivityInit.class);

        ((ViewPager) init.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Idles so the page change reaches the markers.
        Host.idle(1000);
        assertEquals(R.drawable.page_off, marker(init, R.id.pageMakerFirst));
        assertEquals(R.drawable.page_on, marker(init, R.id.pageMakerSecond));
        ((ViewPager) init.findViewById(R.id.viewPager)).setCurrentItem(2);
        Host.idle(1000);
        assertEquals(R.drawable.page_on, marker(init, R.id.pageMakerThird));

        Host.click(init, R.id.initStart);
        // initFlg set to 1 in the default shared preferences is what sends the next splash
        // straight to Home.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("initFlg", ""));
        Host.follow(init, ActivityHome.class);

        ActivitySplash again = Host.open(ActivitySplash.class, null);
        Host.idle(2000);
        Host.follow(again, ActivityHome.class);
    }
}
