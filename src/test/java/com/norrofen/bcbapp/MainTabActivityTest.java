/*
 * Starts the tab screen without a login and checks the guest tab set, with a RestaurantActivity
 * fragment under the "餐厅" tag, then switches to the third tab.
 */
package com.norrofen.bcbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.TabWidget;

import org.junit.Test;

public class MainTabActivityTest extends AppTestBase {

    @Test
    public void launcherStartsIntoTheGuestTabsAndSwitches() {
        MainTabActivity activity = start(MainTabActivity.class, intent(MainTabActivity.class));
        FragmentTabHost host = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        TabWidget tabs = host.getTabWidget();
        assertEquals("餐厅|扫一扫|我的|", texts(tabs));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("餐厅") instanceof RestaurantActivity);

        // Child 2 is the third tab, "我的"; the main looper is idled so the switch has run before
        // the current tag and the fragment's visibility are checked.
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("我的", host.getCurrentTabTag());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("我的").isVisible());
    }
}
