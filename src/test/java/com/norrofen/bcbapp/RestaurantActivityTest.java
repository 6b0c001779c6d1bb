/*
 * Tests the restaurant list in the guest tab screen: first page rows, a row starting the detail
 * with its restId and name, the action bar's button starting SearchActivity, and paging through
 * the footer. With thirty extra restaurants added, the first page holds 30 rows, one footer click
 * adds 4 more and ends the data, and a refresh brings back the first page alone. Counts include
 * the list's header and footer, hence each +2.
 */
package com.norrofen.bcbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.norrofen.bcbapp.view.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h800dp")
public class RestaurantActivityTest extends AppTestBase {

    /**
     * The list sits in the root view of the fragment tagged "餐厅", not in the activity's own
     * content, so it is reached through the fragment manager.
     */
    private static PullToRefreshListView list(MainTabActivity activity) {
        RestaurantActivity tab = (RestaurantActivity) activity.getSupportFragmentManager().findFragmentByTag("餐厅");
        return (PullToRefreshListView) tab._rootView.findViewById(R.id.restaurant_pull_listView);
    }

    @Test
    public void firstPageShowsAndARowOpensItsDetailAndSearchOpensSearch() throws Exception {
        MainTabActivity activity = start(MainTabActivity.class, intent(MainTabActivity.class));
        PullToRefreshListView list = list(activity);
        // Waits for 江南食府, since the rows arrive after the tab starts.
        waitFor(() -> row(list, "江南食府") != null);
        assertTrue(texts(list).contains("蜀香阁|人均消费68元|还有6桌|距离350m|"));

        View row = row(list, "粤海酒家");
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent detail = started(activity);
        assertEquals(RestaurantDetailActivity.class.getName(), detail.getComponent().getClassName());
        JSONObject rest = new JSONObject(detail.getStringExtra("jsonData"));
        assertEquals(2, rest.getInt("restId"));
        assertEquals("粤海酒家", rest.getString("name"));

        activity.getWindow().getDecorView().findViewById(R.id.ib_actionBar_right).performClick();
        assertEquals(SearchActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void loadMoreAppendsTheNextPageAndARefreshReplacesAndEnds() throws Exception {
        for (int i = 1; i <= 30; i++) {
            server.addRestaurant(new JSONObject().put("restId", 100 + i).put("name", "分店" + i).put("shopType", "川菜")
                    .put("images", new JSONArray().put("rest1.png")));
        }
        MainTabActivity activity = start(MainTabActivity.class, intent(MainTabActivity.class));
        PullToRefreshListView list = list(activity);
        waitFor(() -> row(list, "蜀香阁") != null);
        // 30 rows on the first page; with the header and footer the count is 32.
        assertEquals(30 + 2, list.getCount());
        View footer = list.getmFootView();
        assertTrue(texts(footer).contains("点击加载更多|"));

        // The next page adds 4 rows, to 34 and 36 in all.
        footer.findViewById(R.id.loading_and_retry_bar).performClick();
        waitFor(() -> list.getCount() == 34 + 2);
        // Selecting position 35 scrolls to the end so that 分店30 is laid out; the footer then reads
        // "没有更多数据了".
        list.setSelection(35);
        waitFor(() -> row(list, "分店30") != null);
        assertTrue(texts(footer).contains("没有更多数据了|"));

        View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        // The header's top padding is 0 while the refresh runs and turns negative when it ends,
        // which is what the wait watches for.
        list.setStateRefreshing();
        list.onRefresh();
        assertEquals(0, header.getPaddingTop());
        waitFor(() -> header.getPaddingTop() < 0);
        // The refresh replaces the 34 rows with the first page of 30, with 蜀香阁 at position 1, just
        // after the header.
        assertEquals(30 + 2, list.getCount());
        assertEquals("蜀香阁", new JSONObject(list.getItemAtPosition(1).toString()).getString("name"));
        aFailedRefreshEnds(list);
    }
}
