/*
 * Checks order editing end to end against the test server. The detail screen of order 1 opens the
 * edit screen for a result, and that screen must show the saved restaurant, dishes, table, seats,
 * invoice title, note and totals. Raising one dish and saving must store the new numbers and keep
 * the table. Handing the result back must make the detail screen show the new count.
 */
package com.norrofen.bcbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * A tall screen keeps every order row laid out, since ListView.getChildAt only reaches rows that
 * are on screen.
 */
@Config(qualifiers = "h1000dp")
public class EditOrderActivityTest extends AppTestBase {

    @Test
    public void editOpensTheOrderAndSavesAChangedNumber() throws Exception {
        login(CUSTOMER);
        Intent show = intent(OrderDetailActivity.class).putExtra("jsonData", "{\"orderId\":1}").putExtra("ordertype", 5);
        OrderDetailActivity detail = start(OrderDetailActivity.class, show);
        View detailBar = detail.getWindow().getDecorView();
        waitFor(() -> text(detailBar, R.id.tv_orderlist_num_value).equals("202405010001"));
        detailBar.findViewById(R.id.ib_navBar_right).performClick();
        // The right bar button starts the edit screen for a result, which is fed back to the
        // detail screen at the end.
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(EditOrderActivity.class.getName(), edit.getComponent().getClassName());

        EditOrderActivity activity = start(EditOrderActivity.class, edit);
        View root = activity.getWindow().getDecorView();
        ListView list = (ListView) activity.findViewById(R.id.lv_order_list);
        String shown = texts(list);
        assertTrue(shown, shown.contains("蜀香阁|") && shown.contains("宫保鸡丁|") && shown.contains("拍黄瓜|"));
        assertEquals("2", text(root, R.id.tv_banner_table_value));
        assertEquals("4 座", text(root, R.id.tv_banner_pos_value));
        assertEquals("上海某某科技有限公司", text(root, R.id.et_ticker_value));
        assertEquals("少辣", text(root, R.id.et_fl_des_value));
        // order 1: 1 x 32 + 2 x 10
        assertEquals("3", text(root, R.id.tv_order_count));
        assertEquals("52.00", text(root, R.id.tv_order_cost));

        View row = rowOf(list, "宫保鸡丁");
        row.findViewById(R.id.btn_dp_top).performClick();
        assertEquals("2", text(row, R.id.tv_dp_value));
        // 宫保鸡丁 goes from 1 to 2, so the count is 3 + 1 = 4 and the cost is 52.00 + 32.00 = 84.00.
        assertEquals("4", text(root, R.id.tv_order_count));
        assertEquals("84.00", text(root, R.id.tv_order_cost));
        root.findViewById(R.id.btn_order_prf).performClick();
        waitFor(activity::isFinishing);
        assertEquals("修改订单完成", toast());
        JSONArray items = server.findOrder(1).getJSONArray("items");
        assertEquals("[{\"cookbookId\":101,\"number\":2},{\"cookbookId\":106,\"number\":2}]", items.toString());
        assertEquals(12, server.findOrder(1).getInt("tableId"));

        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        waitFor(() -> text(detailBar, R.id.tv_orderlist_count_value).equals("4"));
    }

    private static View rowOf(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.fliv_item_view);
            // Looks only inside dish views, so category rows are skipped; the trailing separator
            // stops a name from matching a longer text that starts with it.
            if (row != null && texts(row).contains(name + "|")) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + texts(list));
    }
}
