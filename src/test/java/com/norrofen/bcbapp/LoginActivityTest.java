/*
 * Drives the login screen through its two fields and start button. Blank input and a wrong
 * password must leave the user logged out and the screen open, while a correct login finishes it
 * with RESULT_OK. The saved session is then read back through a fresh TUserCenter to show it holds
 * beyond the live instance. A second test shows that a login opened with the StartLogin extra
 * leads into the tabs for a waiter account.
 */
package com.norrofen.bcbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.norrofen.bcbapp.datasource.TUserCenter;
import com.norrofen.bcbapp.system.AppUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTestBase {

    /**
     * Sets both fields before each click, so every call replaces the previous attempt's text
     * rather than adding to it.
     */
    private static void submit(LoginActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.et_login_mail)).setText(account);
        ((EditText) activity.findViewById(R.id.et_login_pwd)).setText(password);
        activity.findViewById(R.id.btn_login_start).performClick();
    }

    @Test
    public void emptyAndWrongPasswordAreRefusedAndAGoodLoginSurvivesARestart() {
        LoginActivity activity = start(LoginActivity.class, intent(LoginActivity.class));
        // A blank password is refused with an immediate toast, and the null latest dialog shows
        // that nothing was sent before the refusal.
        submit(activity, CUSTOMER, "");
        assertEquals("账号或密码不能为空", toast());
        assertNull(ShadowDialog.getLatestDialog());

        submit(activity, CUSTOMER, "654321");
        waitFor(() -> "账号或密码错误".equals(toast()));
        assertFalse(activity.isFinishing());
        assertFalse(AppUtil.getInstance().userCenter.isLogin());

        submit(activity, CUSTOMER, PASSWORD);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A second TUserCenter that reads the saved state mimics a restart; its token must equal
        // the live one and be non-empty, so an empty saved token fails here.
        TUserCenter restarted = new TUserCenter();
        restarted.read();
        assertEquals(CUSTOMER, restarted.getUserInfo().optString("userId"));
        assertEquals(AppUtil.getInstance().userCenter.token, restarted.token);
        assertFalse(restarted.token.isEmpty());
    }

    @Test
    public void aLoginFromLogoutOpensTheTabsOfTheUser() {
        LoginActivity activity = start(LoginActivity.class, intent(LoginActivity.class).putExtra("StartLogin", true));
        // With StartLogin set, the back button is hidden.
        assertEquals(View.GONE, activity._backBtn.getVisibility());
        submit(activity, WAITER, PASSWORD);
        waitFor(activity::isFinishing);
        // The tabs are opened from the intent that the finished login screen started, so the tab
        // set shown is the waiter's.
        MainTabActivity tabs = start(MainTabActivity.class, started(activity));
        assertEquals("点餐|台面|我的|", texts(tabs.findViewById(android.R.id.tabs)));
    }
}
