/*
 * Exercises the main tab screen's start-up and its options menu. A waiter's saved login, read back
 * into a fresh user centre, must give the waiter tabs, and the back key must be pressed twice to
 * leave. Each menu item (feedback, business, clear cache, update check, about) must reach its
 * effect. Items are picked by inflating the app's menu into a RoboMenu and dispatching the chosen
 * item. Dialogs are answered through the latest AlertDialog and then the main looper is idled.
 */
package com.norrofen.bcbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.datasource.TUserCenter;
import com.norrofen.bcbapp.network.URLCache;
import com.norrofen.bcbapp.system.AppUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartAndMenuTest extends AppTestBase {

    /** Picks an item of the options menu as the app inflates it. */
    private static void select(MainTabActivity activity, int id) {
        // A new RoboMenu each time means onCreateOptionsMenu inflates into an empty menu, so
        // findItem sees only the app's items.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // FEATURE_OPTIONS_PANEL makes Activity route the item to onOptionsItemSelected, as a real
        // menu tap does.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    /** Checks the dialog's message and presses its positive button. */
    private static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button's handler posted, such as the toast that callers check
        // right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(MainTabActivity activity) {
        // A full press is sent, down then up, so the back key is seen whether the activity reacts
        // on key down or on key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void waitersSavedLoginGivesTheWaiterTabsOnANewStartAndBackTwiceLeaves() throws Exception {
        login(WAITER);
        // A new TUserCenter that reads what login saved mirrors a cold start. The tabs are then
        // built from the saved user, not from the in-memory login.
        TUserCenter restarted = new TUserCenter();
        restarted.read();
        AppUtil.getInstance().userCenter = restarted;

        MainTabActivity activity = start(MainTabActivity.class, intent(MainTabActivity.class));
        assertEquals("点餐|台面|我的|", texts(activity.findViewById(android.R.id.tabs)));
        // The order tab must host the waiter's fragment class for this user.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("点餐") instanceof OrderFoodSActivity);

        // The first press only warns with a toast and leaves the activity running. The second
        // press, straight after, finishes it.
        back(activity);
        assertEquals("再按一次退出程序...", toast());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuFeedbackBusinessAndAboutOpen() {
        MainTabActivity activity = start(MainTabActivity.class, intent(MainTabActivity.class));
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The menu has five items. Checking the first title confirms the app's own menu resource
        // was inflated.
        assertEquals(5, menu.size());
        assertEquals("意见反馈", menu.getItem(0).getTitle().toString());

        // The counter is read first, so the check holds whatever earlier tests added to it.
        int asked = FeedbackAgent.feedbackRequests;
        select(activity, R.id.menu_action_item1);
        assertEquals(asked + 1, FeedbackAgent.feedbackRequests);

        select(activity, R.id.menu_action_item2);
        // started returns the intent the item launched. Starting that intent checks the page it
        // shows, not only its class.
        View page = start(BusinessActivity.class, started(activity)).getWindow().getDecorView();
        assertEquals("商务合作", text(page, R.id.tv_actionBar_title));
        assertTrue(text(page, R.id.tv_bs_content).startsWith("欢迎餐厅商家入驻点餐宝"));

        select(activity, R.id.menu_action_item5);
        page = start(AboutActivity.class, started(activity)).getWindow().getDecorView();
        assertEquals("关于", text(page, R.id.tv_actionBar_title));
        assertEquals("点餐宝 V1.0", text(page, R.id.tv_about_title));
    }

    @Test
    public void menuClearsTheCachesAndChecksForUpdates() {
        MainTabActivity activity = start(MainTabActivity.class, intent(MainTabActivity.class));
        String list = ProxyProtocol.getRestaurantList("0");
        String picture = server.baseUrl() + "/images/rest1.png";
        // Waiting until the list document and one of its images are both cached gives the
        // clear-cache item something to remove. Without this wait, the later assertFalse checks
        // would pass trivially.
        waitFor(() -> URLCache.shareDoc().hasDataForURL(list) && URLCache.shareImage().hasImageForURL(picture));

        select(activity, R.id.menu_action_item3);
        confirm("请选择确定清除缓存");
        assertEquals("清除缓存成功", toast());
        assertFalse(URLCache.shareDoc().hasDataForURL(list));
        assertFalse(URLCache.shareImage().hasImageForURL(picture));

        // With the default maxversion config, the check reports the current version as the newest
        // and forces no update.
        int forced = UmengUpdateAgent.forcedUpdates;
        select(activity, R.id.menu_action_item4);
        confirm("您当前已经为最新版本!");
        assertEquals(forced, UmengUpdateAgent.forcedUpdates);
        // A maxversion of 9.9 is above the 1.0 shown on the about page, so the check must offer
        // the upgrade. The finally block resets the parameter even when an assertion fails, so
        // later tests see the default again.
        MobclickAgent.setConfigParam("maxversion", "9.9");
        try {
            select(activity, R.id.menu_action_item4);
            confirm("检查到有最新版本,请选择确定立即升级");
            assertEquals(forced + 1, UmengUpdateAgent.forcedUpdates);
        } finally {
            MobclickAgent.setConfigParam("maxversion", "");
        }
    }
}
