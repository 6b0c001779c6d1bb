/*
 * Tests the order review screen that restaurant 1's menu opens for a result. The review helper
 * ticks dishes on the menu and can pick a table. It keeps the menu and its intent in fields so a
 * test can hand the review's result back. The tests cover the quantity buttons and totals, the
 * login and table checks before posting, and deleting a dish at quantity one through a dialog.
 * They also cover adding a dish from the same restaurant's menu and retrying the add screen's load
 * after going offline.
 */
package com.norrofen.bcbapp;

import static com.norrofen.bcbapp.OrderFoodActivityTest.REST1;
import static com.norrofen.bcbapp.OrderFoodActivityTest.chooseTable;
import static com.norrofen.bcbapp.OrderFoodActivityTest.item;
import static com.norrofen.bcbapp.OrderFoodActivityTest.list;
import static com.norrofen.bcbapp.OrderFoodActivityTest.loaded;
import static com.norrofen.bcbapp.OrderFoodActivityTest.names;
import static com.norrofen.bcbapp.OrderFoodActivityTest.shown;
import static com.norrofen.bcbapp.OrderFoodActivityTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norrofen.bcbapp.datasource.FoodItem;
import com.norrofen.bcbapp.view.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FoodListActivityTest extends AppTestBase {
    private OrderFoodActivity menu;
    private Intent reviewIntent;

    /** The review screen as the menu of restaurant 1 opens it, with the dishes ticked (and table 8). */
    private FoodListActivity review(boolean withTable, String... dishes) {
        menu = OrderFoodActivityTest.menu(REST1);
        if (withTable) {
            chooseTable(menu, "8");
        }
        tick(menu, dishes);
        menu.findViewById(R.id.btn_order_prf).performClick();
        // The review is started for a result; reviewIntent keeps that request so the menu can
        // receive the result later.
        reviewIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
        return start(FoodListActivity.class, reviewIntent);
    }

    @Test
    public void quantitiesMoveTheTotalsAndTheOrderIsPostedAsShown() throws Exception {
        FoodListActivity review = review(true, "宫保鸡丁", "红糖糍粑");
        View hot = item(review, R.id.tv_foodlist, "宫保鸡丁");
        hot.findViewById(R.id.btn_dp_top).performClick();
        hot.findViewById(R.id.btn_dp_top).performClick();
        hot.findViewById(R.id.btn_dp_bottom).performClick();
        View snack = item(review, R.id.tv_foodlist, "红糖糍粑");
        // From 1, thirty-one presses would reach 32, but the test expects the quantity to stop at
        // 30.
        for (int i = 0; i < 31; i++) {
            snack.findViewById(R.id.btn_dp_top).performClick();
        }
        assertEquals("2", text(hot, R.id.tv_dp_value));
        assertEquals("30", text(snack, R.id.tv_dp_value));
        assertEquals("32", shown(review, R.id.tv_order_count));
        // The cost is 2 x 32.00 for the hot dish plus 30 x 9.99 for the snack: 64.00 + 299.70 =
        // 363.70.
        assertEquals("363.70", shown(review, R.id.tv_order_cost));

        review.findViewById(R.id.btn_order_prf).performClick();
        // Without a logged-in user the first submit opens the login screen instead of posting.
        assertEquals(LoginActivity.class.getName(), started(review).getComponent().getClassName());
        // Logging in now lets the second submit post as the customer.
        login(CUSTOMER);
        ((EditText) review.findViewById(R.id.et_ticker_value)).setText("某某餐饮公司");
        ((EditText) review.findViewById(R.id.et_fl_des_value)).setText("少放辣");
        review.findViewById(R.id.btn_order_prf).performClick();
        waitFor(review::isFinishing);
        List<JSONObject> orders = server.ordersOf(CUSTOMER);
        JSONObject placed = server.findOrder(orders.get(orders.size() - 1).getInt("orderId"));
        assertEquals(18, placed.getInt("tableId"));
        assertEquals("某某餐饮公司", placed.getString("invoiceTitle"));
        assertEquals("少放辣", placed.getString("description"));
        assertEquals("[{\"cookbookId\":101,\"number\":2},{\"cookbookId\":109,\"number\":30}]",
                placed.getJSONArray("items").toString());

        // Feeding the review's result back must close the menu too.
        shadowOf(menu).receiveResult(reviewIntent, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
        assertTrue(menu.isFinishing());
        // The order list opened with extra 5 must now include the new order number.
        OrderListActivity pending = start(OrderListActivity.class, intent(OrderListActivity.class).putExtra("jsonData", 5));
        loaded(pending);
        assertTrue(names(pending, R.id.tv_orderlist_num_value).contains(placed.getString("orderNumber")));
    }

    @Test
    public void minusAtOneDeletesOnYesAndNoTableIsRefused() {
        FoodListActivity review = review(false, "宫保鸡丁", "红糖糍粑");
        review.findViewById(R.id.btn_order_prf).performClick();
        // Without a chosen table the submit stops at a toast.
        assertEquals("您还未选择任何台面!", toast());

        item(review, R.id.tv_foodlist, "红糖糍粑").findViewById(R.id.btn_dp_bottom).performClick();
        // Minus at quantity 1 asks before deleting, and No keeps the dish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("热菜|宫保鸡丁|小吃|红糖糍粑|", names(review, R.id.tv_orderItem_cate, R.id.tv_foodlist));
        item(review, R.id.tv_foodlist, "红糖糍粑").findViewById(R.id.btn_dp_bottom).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes removes the dish and, with it, its now empty 小吃 category row.
        assertEquals("热菜|宫保鸡丁|", names(review, R.id.tv_orderItem_cate, R.id.tv_foodlist));
        assertEquals("1", shown(review, R.id.tv_order_count));
        assertEquals("32.00", shown(review, R.id.tv_order_cost));
    }

    @Test
    public void anAddedDishComesFromTheOrdersRestaurantMenu() throws Exception {
        FoodListActivity review = review(false, "宫保鸡丁", "麻婆豆腐", "回锅肉", "水煮鱼", "鱼香肉丝", "红糖糍粑", "钟水饺", "赖汤圆");
        ListView list = list(review);
        // The list mixes category names and FoodItem rows after the header views: 热菜 at 0 and its
        // five dishes at 1 to 5, so 鱼香肉丝 is at 5 and the 小吃 heading is at 6.
        assertEquals("鱼香肉丝", ((FoodItem) list.getItemAtPosition(list.getHeaderViewsCount() + 5)).objData.getString("cookName"));
        assertEquals("小吃", list.getItemAtPosition(list.getHeaderViewsCount() + 6));

        // The footer opens the add screen for a result, and its categories must be those of
        // restaurant 1's menu.
        review.findViewById(R.id.btn_fl_footer).performClick();
        Intent add = shadowOf(review).getNextStartedActivityForResult().intent;
        AddFoodActivity adding = start(AddFoodActivity.class, add);
        loaded(adding);
        assertEquals("热菜|凉菜|小吃|", names(adding, R.id.tv_orderItem_cate));
        tick(adding, "拍黄瓜");
        assertTrue(adding.isFinishing());
        shadowOf(review).receiveResult(add, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
        assertTrue(names(review, R.id.tv_orderItem_cate, R.id.tv_foodlist).endsWith("|凉菜|拍黄瓜|"));
        // The ninth dish adds one to the count, and the cost covers one each of the nine dishes.
        assertEquals("9", shown(review, R.id.tv_order_count));
        assertEquals("211.97", shown(review, R.id.tv_order_cost));
    }

    @Test
    public void theDishesToAddRetryAfterAFailedFirstLoadAndAFailedRefreshEnds() {
        NetworkInfo wifi = connectivity().getActiveNetworkInfo();
        // Starting offline makes the first load fail, so only the retry path can fill the list.
        network(null);
        AddFoodActivity adding = start(AddFoodActivity.class, intent(AddFoodActivity.class).putExtra("jsonData", REST1));
        failsOfflineAndRetries(adding.getWindow().getDecorView(), wifi);
        assertEquals("热菜|凉菜|小吃|", names(adding, R.id.tv_orderItem_cate));
        aFailedRefreshEnds((PullToRefreshListView) list(adding));
    }
}
