/*
 * Covers the waiter's screens. The table tab must show each table's state, open the order of a
 * used table, and show an empty state when there are no tables. The restaurant overview's rows
 * must lead to table selection and the three order lists. On the menu tab, ticked dishes drive the
 * footer count and total, are handed to the review screen, and are placed as an order for a chosen
 * table. The menu's loading view must handle a failed offline first load and a missing login. Rows
 * are found by their texts, and dish covers by a depth-first search of the view tree.
 */
package com.norrofen.bcbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norrofen.bcbapp.ui.FoodCoverView;
import com.norrofen.bcbapp.view.LoadingStatus;
import com.norrofen.bcbapp.view.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The tall screen lets the lists lay out enough rows for the lookups by text to find them.
 */
@Config(qualifiers = "h1000dp")
public class WaiterTest extends AppTestBase {

    @Test
    public void tablesShowTheirStateAndAUsedTableOpensItsOrder() throws Exception {
        login(WAITER);
        MainTabActivity main = start(MainTabActivity.class, intent(MainTabActivity.class));
        View tables = showTab(main, 1, "台面").getView();
        ListView list = (ListView) tables.findViewById(R.id.table_pull_listView);
        // The row for table 6 appearing means the table list has loaded.
        waitFor(() -> row(list, "台号：|6") != null);
        assertTrue(texts(row(list, "台号：|2")).contains("状态：|已使用|"));
        assertTrue(texts(row(list, "台号：|4")).contains("状态：|已使用|"));
        assertTrue(texts(row(list, "台号：|6")).contains("类型：|包间|座位：|8|状态：|空闲|"));

        // Table 1's select button starts nothing, while table 4, shown as used, opens its order
        // detail.
        row(list, "台号：|1").findViewById(R.id.btn_table_s_select).performClick();
        assertNull(started(main));
        row(list, "台号：|4").findViewById(R.id.btn_table_s_select).performClick();
        Intent open = started(main);
        assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
        OrderDetailActivity detail = start(OrderDetailActivity.class, open);
        // The detail screen loads its order asynchronously, so the wait is for the expected order
        // number to arrive.
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_orderlist_num_value).equals("202405030005"));
        assertEquals("已下单", text(detail.getWindow().getDecorView(), R.id.tv_actionBar_title));
    }

    @Test
    public void noTablesShowTheEmptyState() throws Exception {
        login(WAITER);
        // With the server's tables removed, the tab must hide the list and show the empty view.
        server.removeTables(1);
        MainTabActivity main = start(MainTabActivity.class, intent(MainTabActivity.class));
        View tables = showTab(main, 1, "台面").getView();
        waitFor(() -> tables.findViewById(R.id.ll_home_activity_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tables.findViewById(R.id.table_pull_listView).getVisibility());
    }

    @Test
    public void overviewRowsOpenTableSelectionAndTheOrderLists() throws Exception {
        login(WAITER);
        // A plain FragmentActivity hosts the overview alone. commitNow attaches it at once, so its
        // list can be found right after.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RestDetailSActivity()).commitNow();
        ListView list = (ListView) host.findViewById(R.id.lv_restdetail);
        // The history row appearing means the overview has finished loading its rows.
        waitFor(() -> row(list, "历史订单") != null);
        String shown = texts(list);
        assertTrue(shown, shown.contains("蜀香阁|人均消费68元|还有6桌|") && shown.contains("台面状态|"));

        clickRow(list, "台面状态");
        Intent tables = started(host);
        assertEquals(TableSelectActivity.class.getName(), tables.getComponent().getClassName());
        // jsonData carries a JSON string, and its restId names the restaurant whose tables are
        // offered.
        assertEquals(1, new JSONObject(tables.getStringExtra("jsonData")).getInt("restId"));
        // Each pair is a list title and an order number that must appear on that list.
        String[][] lists = {{"待下单", "202405010001"}, {"已下单", "202405030005"}, {"历史订单", "202404200003"}};
        for (String[] each : lists) {
            clickRow(list, each[0]);
            OrderListActivity orders = start(OrderListActivity.class, started(host));
            View root = orders.getWindow().getDecorView();
            assertEquals(each[0], text(root, R.id.tv_actionBar_title));
            // Each order list loads on its own, so every pass waits for its expected order number.
            waitFor(() -> texts(root).contains("订单号：|" + each[1] + "|"));
        }
    }

    @Test
    public void menuFooterFollowsTheTicksAndTheWaitersOrderIsPlaced() throws Exception {
        login(WAITER);
        MainTabActivity main = start(MainTabActivity.class, intent(MainTabActivity.class));
        View menu = showTab(main, 0, "点餐").getView();
        // The cover for this dish appearing means the menu has loaded.
        waitFor(() -> cover(menu, "麻婆豆腐") != null);
        // Tapping a cover's image ticks that dish.
        cover(menu, "宫保鸡丁").findViewById(R.id.tiv_image_cover).performClick();
        cover(menu, "麻婆豆腐").findViewById(R.id.tiv_image_cover).performClick();
        // Switching away and back checks that the ticks and the footer totals survive the fragment
        // being shown again.
        showTab(main, 1, "台面");
        showTab(main, 0, "点餐");
        assertEquals("2", text(menu, R.id.tv_order_count));
        assertEquals("50.00", text(menu, R.id.tv_order_cost));
        assertEquals(View.VISIBLE, cover(menu, "宫保鸡丁").findViewById(R.id.iv_food_cover_select).getVisibility());

        // The order button hands the ticked dishes to the review screen and resets the menu: count
        // 0, cost 0, no ticks left.
        menu.findViewById(R.id.btn_order_prf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent review = started(main);
        assertEquals("0", text(menu, R.id.tv_order_count));
        // The cost is compared as a number, so any text that parses as zero passes.
        assertEquals(0, Double.parseDouble(text(menu, R.id.tv_order_cost)), 0);
        assertEquals(View.GONE, cover(menu, "宫保鸡丁").findViewById(R.id.iv_food_cover_select).getVisibility());
        assertEquals("蜀香阁", review.getStringExtra("name"));

        FoodListActivity food = start(FoodListActivity.class, review);
        View root = food.getWindow().getDecorView();
        assertEquals("蜀香阁", text(root, R.id.tv_bannar_name));
        root.findViewById(R.id.btn_banner_select).performClick();
        // Table choice is made for a result, so the intent is read from
        // getNextStartedActivityForResult.
        Intent choose = shadowOf(food).getNextStartedActivityForResult().intent;
        TableSelectActivity select = start(TableSelectActivity.class, choose);
        ListView tables = (ListView) select.findViewById(R.id.table_pull_listView);
        waitFor(() -> row(tables, "台号：|1") != null);
        clickRow(tables, "台号：|1");
        // The chosen table is delivered back by hand, and the banner must then show table number
        // 1.
        shadowOf(food).receiveResult(choose, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("1", text(root, R.id.tv_banner_table_value));
        root.findViewById(R.id.btn_order_prf).performClick();
        waitFor(food::isFinishing);
        // The last order of the waiter on the server is the one just placed. It has status 1,
        // table number 1 stored as tableId 11, and both dishes once each in tick order.
        List<JSONObject> mine = server.ordersOf(WAITER);
        JSONObject placed = mine.get(mine.size() - 1);
        assertEquals(1, placed.getInt("status"));
        assertEquals(11, placed.getInt("tableId"));
        assertEquals("[{\"cookbookId\":101,\"number\":1},{\"cookbookId\":102,\"number\":1}]", placed.getJSONArray("items").toString());
    }

    @Test
    public void theMenuRetriesAfterAFailedFirstLoadAndAFailedRefreshEnds() throws Exception {
        login(WAITER);
        NetworkInfo wifi = connectivity().getActiveNetworkInfo();
        // The network is cut before the start so the first menu load fails. The saved wifi info
        // lets the retry helper reconnect.
        network(null);
        MainTabActivity main = start(MainTabActivity.class, intent(MainTabActivity.class));
        View menu = showTab(main, 0, "点餐").getView();
        failsOfflineAndRetries(menu, wifi);
        assertTrue(cover(menu, "麻婆豆腐") != null);
        aFailedRefreshEnds((PullToRefreshListView) menu.findViewById(R.id.prlv_order_list));
    }

    @Test
    public void theMenuWithoutALoginKeepsAskingForOneOnRetry() {
        // Without a login, the fragment goes straight to the error state, and a retry must end in
        // that same state with the login prompt.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OrderFoodSActivity()).commitNow();
        LoadingStatus state = (LoadingStatus) host.findViewById(R.id.g_loadstatus);
        assertEquals(LoadingStatus.ERROR, state.getLoadState());
        state.retryButton.performClick();
        waitFor(() -> state.getLoadState() == LoadingStatus.ERROR);
        assertEquals("请登录之后再操作!", text(state, R.id.tv_home_activity_error));
    }

    private static Fragment showTab(MainTabActivity main, int index, String name) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(name);
    }

    private static void clickRow(ListView list, String text) {
        // The list position is the first visible position plus the row's child index. For example,
        // first visible 0 and child 3 give position 3. Because children include header views, no
        // header offset is added.
        int position = list.getFirstVisiblePosition() + list.indexOfChild(row(list, text));
        list.performItemClick(row(list, text), position, list.getItemIdAtPosition(position));
    }

    private static FoodCoverView cover(View view, String name) {
        // Only visible covers count. A cover with another name ends that branch with null instead
        // of searching inside it.
        if (view instanceof FoodCoverView && view.getVisibility() == View.VISIBLE) {
            return text(view, R.id.tv_cover_name).equals(name) ? (FoodCoverView) view : null;
        }
        // The ViewGroup check runs on every pass, so a leaf view skips the loop. Children are
        // searched in order, and the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            FoodCoverView found = cover(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
