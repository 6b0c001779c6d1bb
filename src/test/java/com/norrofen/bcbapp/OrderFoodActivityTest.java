/*
 * Covers ordering from a restaurant menu: ticking dish covers updates the count and total, an
 * empty preview is refused, the chosen table and ticked dishes reach the FoodListActivity review,
 * and table selection returns only a free table and pages on through its footer. The package-level
 * static helpers find a screen's list among three known ids, and item and names build each row
 * through the list's adapter instead of reading laid-out children, so rows below the screen are
 * found too. chooseTable plays the whole for-result round trip with TableSelectActivity, handing
 * its result back to the calling screen.
 */
package com.norrofen.bcbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norrofen.bcbapp.ui.FoodCoverView;
import com.norrofen.bcbapp.view.LoadingStatus;
import com.norrofen.bcbapp.view.PullToRefreshListView;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

public class OrderFoodActivityTest extends AppTestBase {
    /**
     * The jsonData extra for restaurant 1, 蜀香阁; the same name must reappear on the review banner.
     */
    static final String REST1 = "{\"restId\":1,\"name\":\"蜀香阁\"}";

    @Test
    public void ticksMoveCountAndCostAndAnEmptyPreviewIsRefused() {
        // Previewing with nothing ticked shows a toast and starts no activity.
        OrderFoodActivity menu = menu(REST1);
        menu.findViewById(R.id.btn_order_prf).performClick();
        assertEquals("您还未做任何选择!", toast());
        assertNull(started(menu));

        // Ticking three dishes gives count 3 and cost 29.97; ticking 钟水饺 a second time takes it
        // off, leaving 2 and 19.98, so that dish costs 29.97 - 19.98 = 9.99.
        tick(menu, "红糖糍粑", "钟水饺", "赖汤圆");
        assertEquals("3", shown(menu, R.id.tv_order_count));
        assertEquals("29.97", shown(menu, R.id.tv_order_cost));
        tick(menu, "钟水饺");
        assertEquals("2", shown(menu, R.id.tv_order_count));
        assertEquals("19.98", shown(menu, R.id.tv_order_cost));
    }

    @Test
    public void ticksKeepTheirCostUnderALocaleWithADecimalComma() {
        // The default locale is saved and restored in finally, so a failing assertion does not
        // leave GERMANY set for later tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            OrderFoodActivity menu = menu(REST1);
            tick(menu, "红糖糍粑", "钟水饺");
            // Under GERMANY, whose decimal separator is a comma, the cost must still read 19.98
            // with a point.
            assertEquals("19.98", shown(menu, R.id.tv_order_cost));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void theChosenTableAndTheTickedDishesReachTheReview() {
        OrderFoodActivity menu = menu(REST1);
        // Table 8 shows on the menu banner as "8号" and "4座", while the review banner shows "8" and
        // "4 座".
        chooseTable(menu, "8");
        assertEquals("8号", shown(menu, R.id.tv_banner_table_value));
        assertEquals("4座", shown(menu, R.id.tv_banner_pos_value));

        tick(menu, "宫保鸡丁", "钟水饺");
        menu.findViewById(R.id.btn_order_prf).performClick();
        Intent next = started(menu);
        assertEquals(FoodListActivity.class.getName(), next.getComponent().getClassName());
        FoodListActivity review = start(FoodListActivity.class, next);
        assertEquals("蜀香阁", shown(review, R.id.tv_bannar_name));
        assertEquals("8", shown(review, R.id.tv_banner_table_value));
        assertEquals("4 座", shown(review, R.id.tv_banner_pos_value));
        // names reads the category and dish name of each row, so this string also checks each
        // dish's category and the order of the rows.
        assertEquals("热菜|宫保鸡丁|小吃|钟水饺|", names(review, R.id.tv_orderItem_cate, R.id.tv_foodlist));
    }

    @Test
    public void onlyAFreeTableIsReturnedAndNoTablesShowTheEmptyState() throws Exception {
        TableSelectActivity tables = start(TableSelectActivity.class,
                intent(TableSelectActivity.class).putExtra("jsonData", REST1));
        loaded(tables);
        // Selecting table 2 must leave the screen open, while table 8 finishes it with RESULT_OK
        // and tableId 18 in the tableItem extra.
        item(tables, R.id.tv_table_s_num, "2").findViewById(R.id.btn_table_s_select).performClick();
        assertFalse(tables.isFinishing());
        item(tables, R.id.tv_table_s_num, "8").findViewById(R.id.btn_table_s_select).performClick();
        assertTrue(tables.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tables).getResultCode());
        assertEquals(18, new JSONObject(shadowOf(tables).getResultIntent().getStringExtra("tableItem")).getInt("tableId"));

        // With every table of restaurant 4 removed, the empty view shows and the list is hidden.
        server.removeTables(4);
        TableSelectActivity none = start(TableSelectActivity.class,
                intent(TableSelectActivity.class).putExtra("jsonData", "{\"restId\":4}"));
        loaded(none);
        assertEquals(View.VISIBLE, none.findViewById(R.id.ll_home_activity_empty).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.table_pull_listView).getVisibility());
    }

    @Test
    public void theFooterAddsTheNextPageOfTables() throws Exception {
        // Adds 30 free tables to restaurant 4, with ids 401 to 430 and numbers 11 to 40.
        for (int i = 1; i <= 30; i++) {
            server.addTable(new JSONObject().put("tableId", 400 + i).put("restId", 4).put("tableNumber", 10 + i)
                    .put("type", 0).put("capacity", 4).put("status", 0));
        }
        TableSelectActivity tables = start(TableSelectActivity.class,
                intent(TableSelectActivity.class).putExtra("jsonData", "{\"restId\":4}"));
        loaded(tables);
        PullToRefreshListView list = (PullToRefreshListView) list(tables);
        // The first page holds 30 rows; the header and footer make 32. The footer click loads 6
        // more, giving 36 rows and 38 in all.
        assertEquals(30 + 2, list.getCount());
        list.getmFootView().findViewById(R.id.loading_and_retry_bar).performClick();
        waitFor(() -> list.getCount() == 36 + 2);
    }

    static OrderFoodActivity menu(String restaurant) {
        OrderFoodActivity menu = start(OrderFoodActivity.class, intent(OrderFoodActivity.class).putExtra("jsonData", restaurant));
        loaded(menu);
        return menu;
    }

    /** Opens table selection from the screen's banner, picks the table and hands the result back. */
    static void chooseTable(Activity screen, String number) {
        screen.getWindow().getDecorView().findViewById(R.id.btn_banner_select).performClick();
        // The banner starts selection for a result, so its intent is taken from the for-result
        // queue; the picked table's code and intent are then handed back with receiveResult, as on
        // return from the selection screen.
        Intent select = shadowOf(screen).getNextStartedActivityForResult().intent;
        TableSelectActivity tables = start(TableSelectActivity.class, select);
        loaded(tables);
        item(tables, R.id.tv_table_s_num, number).findViewById(R.id.btn_table_s_select).performClick();
        shadowOf(screen).receiveResult(select, shadowOf(tables).getResultCode(), shadowOf(tables).getResultIntent());
    }

    /** Taps the dishes' pictures on a menu (OrderFoodActivity, AddFoodActivity). */
    static void tick(Activity menu, String... dishes) {
        // Each tap toggles a dish, so naming one twice takes it off again, as the count test
        // shows.
        for (String dish : dishes) {
            item(menu, R.id.tv_cover_name, dish).findViewById(R.id.tiv_image_cover).performClick();
        }
    }

    static String shown(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Waits until the screen's LoadingStatus has left LOADING, whatever state it ends in.
     */
    static void loaded(Activity screen) {
        LoadingStatus state = (LoadingStatus) screen.findViewById(R.id.g_loadstatus);
        waitFor(() -> state.getLoadState() != LoadingStatus.LOADING);
    }

    static ListView list(Activity screen) {
        // Tries the order list, the table list and lv_order_list in that order and returns the
        // first present; a screen with none fails the test.
        for (int id : new int[] {R.id.prlv_order_list, R.id.table_pull_listView, R.id.lv_order_list}) {
            if (screen.findViewById(id) != null) {
                return (ListView) screen.findViewById(id);
            }
        }
        throw new AssertionError("no list");
    }

    /** The list row (or the dish cover in a menu row), as the list's adapter makes it, whose view of the id shows the text. */
    static View item(Activity screen, int id, String text) {
        ListView list = list(screen);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View found = find(list.getAdapter().getView(i, null, list), id, text);
            if (found != null) {
                // Climbs from the matching text to its FoodCoverView or, failing that, to the
                // row's root, the first view without a View parent.
                while (!(found instanceof FoodCoverView) && found.getParent() instanceof View && found.getParent() != list) {
                    found = (View) found.getParent();
                }
                return found;
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    /** The texts of the given views in the list's rows, in order, joined with '|'. */
    static String names(Activity screen, int... ids) {
        ListView list = list(screen);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int id : ids) {
                View found = row.findViewById(id);
                if (found != null) {
                    out.append(((TextView) found).getText()).append('|');
                }
            }
        }
        return out.toString();
    }

    private static View find(View view, int id, String text) {
        // A view matches only when both its id and its text match, and the cast assumes any view
        // with that id is a TextView. Children are then searched depth first, and the first match
        // wins.
        if (view.getId() == id && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
