/*
 * Opens the order list for types 6 and 7, passed as the jsonData extra. For type 6 a placed order
 * is urged and then settled from its row buttons, each checked on the server's order and table,
 * after which urging is refused. For type 7 only the history orders show, and a row starts
 * OrderDetailActivity with type 7 and that order's id.
 */
package com.norrofen.bcbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norrofen.bcbapp.view.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrderListActivityTest extends AppTestBase {

    @Test
    public void placedOrdersAreUrgedAndSettledOnTheServer() throws Exception {
        login(CUSTOMER);
        OrderListActivity placed = start(OrderListActivity.class, intent(OrderListActivity.class).putExtra("jsonData", 6));
        ListView rows = (ListView) placed.findViewById(R.id.prlv_order_list);
        waitFor(() -> texts(rows).contains("|202405020002|"));
        assertEquals("已下单", placed._titleView.getText().toString());
        // The same row view serves all three clicks, so the last urge acts on the order that was
        // just settled.
        View row = UserCenterActivityTest.row(rows, 0);

        // Urging adds one to order 2's urgeCount on the server.
        row.findViewById(R.id.btn_orderlist_just).performClick();
        waitFor(() -> "操作成功".equals(toast()));
        assertEquals(1, server.findOrder(2).optInt("urgeCount"));

        // Resetting the toast lets each wait see the toast from this click, not the earlier
        // "操作成功".
        ShadowToast.reset();
        row.findViewById(R.id.btn_orderlist_finish).performClick();
        waitFor(() -> "操作成功".equals(toast()));
        assertEquals(2, server.findOrder(2).optInt("status"));
        // Settling sets order 2's status to 2 and returns table 22 to status 0.
        assertEquals(0, server.findTable(22).optInt("status"));

        ShadowToast.reset();
        row.findViewById(R.id.btn_orderlist_just).performClick();
        // Waits for any toast and then checks its text, so a wrong message fails on the text
        // rather than by timing out.
        waitFor(() -> toast() != null);
        assertEquals("只有已下单的订单可以催菜", toast());
    }

    @Test
    public void historyListShowsTheHistoryOrdersAndARowOpensItsDetail() throws Exception {
        login(CUSTOMER);
        OrderListActivity history = start(OrderListActivity.class, intent(OrderListActivity.class).putExtra("jsonData", 7));
        ListView rows = (ListView) history.findViewById(R.id.prlv_order_list);
        waitFor(() -> texts(rows).contains("|202404200003|"));
        String shown = texts(rows);
        assertTrue(shown, shown.contains("|202404180004|下单时间：|2024-04-18 12:40|菜品数量：|3|台面：|2|"));
        assertTrue(shown, shown.contains("|202404200003|下单时间：|2024-04-20 19:05|菜品数量：|4|台面：|1|"));
        // The orders of the other states, 202405010001 and 202405020002, must not appear in the
        // history.
        assertFalse(shown.contains("202405010001") || shown.contains("202405020002"));

        // Clicking row 1 must start the detail with ordertype 7 and orderId 3.
        UserCenterActivityTest.clickRow(rows, 1);
        Intent detail = started(history);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(7, detail.getIntExtra("ordertype", -1));
        assertEquals(3, new JSONObject(detail.getStringExtra("jsonData")).optInt("orderId"));
        aFailedRefreshEnds((PullToRefreshListView) rows);
    }
}
