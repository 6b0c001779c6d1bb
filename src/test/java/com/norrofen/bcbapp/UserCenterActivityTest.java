/*
 * Tests the user centre tab for a logged-in customer against the test server. The list must show
 * the user's details and order counters. Its rows open the order lists and favourites, passing the
 * row index on. Cancelling an order lowers the pending counter once the tabs resume. Logout
 * deletes the saved user file and opens login. The invoice title editor must refuse empty text and
 * save a new title to the server. Rows are addressed by adapter index, past the list's header
 * views, through the shared row and clickRow helpers.
 */
package com.norrofen.bcbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norrofen.bcbapp.system.AppUtil;
import com.norrofen.bcbapp.util.MobileUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The tall screen qualifier lets rows as far down as the logout row at index 12 be laid out,
 * because getChildAt returns only rows that are on screen.
 */
@Config(qualifiers = "h1200dp")
public class UserCenterActivityTest extends AppTestBase {

    @Test
    public void showsTheServersCountersAndItsRowsOpenTheirScreens() throws Exception {
        login(CUSTOMER);
        // The controller is kept, not just the activity, so the tabs can be paused and resumed
        // later to make the user centre reload.
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, intent(MainTabActivity.class)).setup();
        ListView list = openUserCentre(tabs.get());
        // Passing the list text as the message shows the whole list when the contains check fails.
        assertTrue(texts(list), texts(list).contains("|张三|编辑资料|基本资料|账号：|13800000001|顾客账号|电话：|13800000001|我的订单|"
                + "待下单|1|已下单|1|历史订单|2|其它|我的收藏|2|发票抬头|上海某某科技有限公司||退出登录|"));

        // The row's adapter index travels as the jsonData extra, here 5.
        clickRow(list, 5);
        Intent pending = started(tabs.get());
        assertEquals(5, pending.getIntExtra("jsonData", -1));
        OrderListActivity orders = start(OrderListActivity.class, pending);
        ListView orderRows = (ListView) orders.findViewById(R.id.prlv_order_list);
        waitFor(() -> texts(orderRows).contains("|202405010001|下单时间：|2024-05-01 12:10|"));
        // The cancel button of the first order row removes order 1 on the server, which findOrder
        // then no longer returns.
        row(orderRows, 0).findViewById(R.id.btn_orderlist_cancel).performClick();
        waitFor(() -> "操作成功".equals(toast()));
        assertNull(server.findOrder(1));
        // The counters are only reread when the tabs resume. After the pause and resume, pending
        // drops from 1 to 0 while placed stays at 1.
        tabs.pause().resume();
        waitFor(() -> texts(list).contains("|待下单|0|已下单|1|"));

        // Rows 6 and 7 also open order lists that carry their index. Row 9 opens the favourites
        // without a jsonData extra, so the default -1 is expected.
        int[] rows = {6, 7, 9};
        Class<?>[] screens = {OrderListActivity.class, OrderListActivity.class, MyFavAcitivity.class};
        for (int i = 0; i < rows.length; i++) {
            clickRow(list, rows[i]);
            Intent next = started(tabs.get());
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(i < 2 ? rows[i] : -1, next.getIntExtra("jsonData", -1));
        }
    }

    @Test
    public void logoutClearsTheSavedUserAndOpensLogin() throws Exception {
        login(CUSTOMER);
        // Login writes the user to this file in data cache dir 3. Its existence is checked first
        // so the later assertFalse proves the file was deleted.
        File saved = new File(MobileUtil.getDataCacheDir(3), "tuser.dat");
        assertTrue(saved.exists());
        MainTabActivity tabs = start(MainTabActivity.class, intent(MainTabActivity.class));
        // Row 12 is logout, and it asks for confirmation before acting.
        clickRow(openUserCentre(tabs), 12);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AppUtil.getInstance().userCenter.isLogin());
        assertFalse(saved.exists());
        Intent login = started(tabs);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("StartLogin", false));
        // Login is started as a new screen and the tabs finish, so back cannot return to the
        // logged-out tabs.
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void invoiceTitleRefusesAnEmptyOneAndShowsTheSavedOne() throws Exception {
        login(CUSTOMER);
        MainTabActivity tabs = start(MainTabActivity.class, intent(MainTabActivity.class));
        ListView list = openUserCentre(tabs);
        clickRow(list, 10);
        // The editor is opened for a result, so its intent is read from
        // getNextStartedActivityForResult instead of started().
        Intent edit = shadowOf(tabs).getNextStartedActivityForResult().intent;
        EditReceiptActivity receipt = start(EditReceiptActivity.class, edit);
        EditText field = (EditText) receipt.findViewById(R.id.edt_receipt);
        assertEquals("上海某某科技有限公司", field.getText().toString());

        field.setText("");
        // With empty text, saving only shows a toast, and the editor stays open with nothing sent.
        receipt.rightButton.performClick();
        assertEquals("内容不能为空", toast());
        assertFalse(receipt.isFinishing());

        field.setText("北京白菜网络有限公司");
        receipt.rightButton.performClick();
        waitFor(receipt::isFinishing);
        assertEquals("北京白菜网络有限公司", server.findUser(CUSTOMER).optString("invoiceTitle"));
        // The result is handed back by hand because the editor was started separately. Idling lets
        // the list redraw the new title.
        shadowOf(tabs).receiveResult(edit, Activity.RESULT_OK, shadowOf(receipt).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(list), texts(list).contains("|发票抬头|北京白菜网络有限公司|"));
    }

    /** Shows the user centre tab of the tabs and answers its list. */
    static ListView openUserCentre(MainTabActivity activity) {
        FragmentTabHost host = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        // Tab index 2 holds the user centre. Idling commits the fragment so findFragmentByTag can
        // return it.
        host.getTabWidget().getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UserCenterActivity centre = (UserCenterActivity) activity.getSupportFragmentManager().findFragmentByTag("我的");
        return (ListView) centre._rootView.findViewById(R.id.uc_pull_listView);
    }

    /** The shown view of the adapter's row, after the list's header views. */
    static View row(ListView list, int index) {
        // Header views come before adapter rows, and child indexes count from the first visible
        // position. For example, 1 header, index 5 and first visible 0 give child 6. A row that is
        // not laid out gives null.
        return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
    }

    static void clickRow(ListView list, int index) {
        // The clicked position counts the headers, and the id is taken from that same position so
        // listeners see consistent values.
        int position = list.getHeaderViewsCount() + index;
        list.performItemClick(row(list, index), position, list.getItemIdAtPosition(position));
    }
}
