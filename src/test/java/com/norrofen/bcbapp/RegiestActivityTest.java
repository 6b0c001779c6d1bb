/*
 * Reaches registration through the clickable span in the login screen's link text and checks its
 * refusals in order: a blank name, mismatched passwords, then an account that is already
 * registered. A valid new account then finishes the screen and is checked both on the server and
 * by logging in with it.
 */
package com.norrofen.bcbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegiestActivityTest extends AppTestBase {
    /**
     * An account distinct from CUSTOMER, which the server refuses as already registered.
     */
    private static final String NEW_ACCOUNT = "13700000009";

    private static void submit(RegiestActivity activity, String name, String account, String password, String again) {
        ((EditText) activity.findViewById(R.id.et_login_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_login_pwd)).setText(password);
        ((EditText) activity.findViewById(R.id.et_login_r_pwd)).setText(again);
        activity.findViewById(R.id.btn_login_sumit).performClick();
    }

    @Test
    public void theLoginScreensLinkRegistersANewAccountThatCanLogIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, intent(LoginActivity.class));
        TextView link = (TextView) login.findViewById(R.id.tv_login_link);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        RegiestActivity activity = start(RegiestActivity.class, started(login));

        submit(activity, "", NEW_ACCOUNT, PASSWORD, PASSWORD);
        assertEquals("昵称、账号或密码不能为空", toast());
        // The first two refusals are checked without waiting, so both show their toast at once and
        // no dialog opens.
        submit(activity, "小王", NEW_ACCOUNT, PASSWORD, "654321");
        assertEquals("两次输入密码不一致，请重新输入", toast());
        assertNull(ShadowDialog.getLatestDialog());

        // Registering CUSTOMER again is refused by the server, so this toast needs a wait, and the
        // screen stays open.
        submit(activity, "小王", CUSTOMER, PASSWORD, PASSWORD);
        waitFor(() -> "该账号已被注册".equals(toast()));
        assertFalse(activity.isFinishing());

        submit(activity, "小王", NEW_ACCOUNT, PASSWORD, PASSWORD);
        waitFor(activity::isFinishing);
        assertEquals("注册成功", toast());
        assertEquals("小王", server.findUser(NEW_ACCOUNT).optString("userName"));
        // The user info that login returns for the new account must carry the name given at
        // registration.
        assertEquals("小王", login(NEW_ACCOUNT).optString("userName"));
    }
}
