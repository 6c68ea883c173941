package com.norribex.meterboxprobes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.norribex.meterboxprobes.base.BaseSupportActivity;
import com.norribex.meterboxprobes.base.BaseSupportFragment;
import com.norribex.meterboxprobes.leftfragment.LeftEightFragment;
import com.norribex.meterboxprobes.leftfragment.LeftFiveFragment;
import com.norribex.meterboxprobes.leftfragment.LeftNineFragment;
import com.norribex.meterboxprobes.leftfragment.LeftSevenFragment;
import com.norribex.meterboxprobes.leftfragment.LeftSixFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The live pages, each hosted in an activity as MainActivity hosts it and fed readings as
 * MainActivity feeds them.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private BaseSupportActivity host;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BaseSupportActivity newHost() {
        host = Robolectric.buildActivity(BaseSupportActivity.class).setup().get();
        return host;
    }

    /** Pages 4 to 8 of the left menu, started through Fragmentation as MainActivity starts them. */
    @Test
    public void pagesInDevelopmentStartOverTheTopPageWithTheirLayouts() {
        newHost();
        BaseSupportFragment first = new LeftNineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, first, "first").commitNow();
        LeftFiveFragment five = LeftFiveFragment.newInstance();
        host.start(five);
        idle();
        View v = five.getView();
        assertEquals(View.GONE, v.findViewById(R.id.top_radio_two).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.bottom_menu_stop_rl).getVisibility());
        assertEquals(host.getString(R.string.control), ((RadioButton) v.findViewById(R.id.top_radio_three)).getText().toString());
        assertTrue(first.isHidden());
        assertEquals(android.R.id.content, five.getId());

        host.start(LeftSixFragment.newInstance());
        host.start(LeftSevenFragment.newInstance());
        host.start(LeftEightFragment.newInstance());
        idle();
        assertEquals(View.GONE, host.findFragment(LeftSixFragment.class).getView().findViewById(R.id.bottom_menu_layout).getVisibility());
        assertEquals(View.GONE, host.findFragment(LeftSevenFragment.class).getView().findViewById(R.id.radio_layout).getVisibility());
        View eight = host.findFragment(LeftEightFragment.class).getView();
        assertEquals(View.VISIBLE, eight.findViewById(R.id.bottom_menu_layout).getVisibility());
        assertEquals(View.GONE, eight.findViewById(R.id.radio_layout).getVisibility());

        // single task: back to page 5, the pages started after it are gone
        host.start(host.findFragment(LeftFiveFragment.class), 2);
        idle();
        assertSame(five, host.getTopFragment());
        assertTrue(five.isVisible());
        assertEquals(null, host.findFragment(LeftSixFragment.class));
    }
}
