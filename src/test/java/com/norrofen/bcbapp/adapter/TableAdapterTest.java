/*
 * Checks the getView behaviour of the table-select and restaurant list adapters. A row view built
 * for one table and then reused for a table without capacity must behave for the new table in both
 * the customer and waiter adapters. Adapters built without a list must still draw rows added later
 * through add.
 */
package com.norrofen.bcbapp.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.system.AppUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rows of the restaurant and table lists as a list draws and reuses them. */
@RunWith(RobolectricTestRunner.class)
public class TableAdapterTest {

    @Test
    public void aReusedRowForATableWithoutCapacityActsForThatTable() throws Exception {
        // Table 1 has 4 seats and status 0. Table 2 has no capacity and status 2, so its row must
        // not keep table 1's values.
        List<JSONObject> tables = Arrays.asList(new JSONObject().put("tableNumber", 1).put("capacity", 4).put("status", 0),
                new JSONObject().put("tableNumber", 2).put("status", 2));
        List<Integer> picked = new ArrayList<>();
        TableSelectAdapter customer = new TableSelectAdapter(AppUtil.getInstance(), R.layout.table_select_item, tables);
        customer.setOnSelectListener(picked::add);
        // Table 1's row is passed as convertView for table 2, which forces the adapter to rebind a
        // used view. The customer's adapter must report nothing for that click.
        customer.getView(1, customer.getView(0, null, null), null).findViewById(R.id.btn_table_s_select).performClick();
        assertEquals("[]", picked.toString());

        TableSelectSAdapter waiter = new TableSelectSAdapter(AppUtil.getInstance(), R.layout.table_select_s_item, tables);
        waiter.setOnSelectListener(picked::add);
        // The same reuse in the waiter's adapter passes 1 to the listener for table 2's row.
        waiter.getView(1, waiter.getView(0, null, null), null).findViewById(R.id.btn_table_s_select).performClick();
        assertEquals("[1]", picked.toString());
    }

    @Test
    public void adaptersMadeWithoutAListDrawTheRowsAddedLater() throws Exception {
        // This constructor takes no list, so the row comes only from the later add.
        RestaurantListAdapter restaurants = new RestaurantListAdapter(AppUtil.getInstance(), R.layout.restaurant_list_item_layout);
        restaurants.add(new JSONObject().put("image", "").put("name", "蜀香阁").put("averageCost", 68)
                .put("tableNumber", 6).put("distance", 350));
        View row = restaurants.getView(0, null, null);
        assertEquals("蜀香阁", ((TextView) row.findViewById(R.id.restaurnant_name)).getText().toString());

        TableSelectSAdapter tables = new TableSelectSAdapter(AppUtil.getInstance(), R.layout.table_select_s_item);
        tables.add(new JSONObject().put("tableNumber", 6).put("capacity", 8));
        // The capacity of 8 is what the seat field shows.
        assertEquals("8", ((TextView) tables.getView(0, null, null).findViewById(R.id.tv_table_s_seat_value)).getText().toString());
    }
}
