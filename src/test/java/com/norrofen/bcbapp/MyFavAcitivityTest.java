/*
 * Checks the favourites screen for a logged-in account: the rows it shows, the detail intent a row
 * starts, a refresh that picks up a favourite added on the server, and that each login shows only
 * its own account's favourites. Favourites are added by posting straight to the favoriteResturant
 * protocol, then waiting until the server's user record holds the new count.
 */
package com.norrofen.bcbapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.view.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;

public class MyFavAcitivityTest extends AppTestBase {

    /**
     * Joins the restaurant names of the rows that are currently laid out as child views, each
     * followed by '|'. Children without the name view, such as a header, add nothing, so only
     * visible rows count.
     */
    private static String names(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.restaurnant_name);
            out.append(name == null ? "" : ((TextView) name).getText() + "|");
        }
        return out.toString();
    }

    @Test
    public void theUsersFavouritesShowOpenTheirDetailAndARefreshShowsANewOne() throws Exception {
        login(CUSTOMER);
        MyFavAcitivity activity = openFavourites();
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.restaurant_pull_listView);
        assertEquals("蜀香阁|粤海酒家|", names(list));

        // Child 0 shows no restaurant name, so child 2 is the row for 粤海酒家, the second name; its
        // adapter position is asked of the list rather than assumed.
        View row = list.getChildAt(2);
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent detail = started(activity);
        assertEquals(RestaurantDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("粤海酒家", new JSONObject(detail.getStringExtra("jsonData")).getString("name"));

        new DataSource().post(ProxyProtocol.favoriteResturant(), "{\"restId\":3}");
        waitFor(() -> server.findUser(CUSTOMER).optJSONArray("favorites").length() == 3);
        // The refreshing state is set before onRefresh reloads. The wait ends once 湘味小馆 is laid
        // out, and the full string then proves the order and that no earlier row is doubled.
        list.setStateRefreshing();
        list.onRefresh();
        waitFor(() -> names(list).contains("湘味小馆|"));
        assertEquals("蜀香阁|粤海酒家|湘味小馆|", names(list));
    }

    /** Opens 我的收藏 and waits for its first rows. */
    private static MyFavAcitivity openFavourites() {
        MyFavAcitivity activity = start(MyFavAcitivity.class, intent(MyFavAcitivity.class));
        ListView list = (ListView) activity.findViewById(R.id.restaurant_pull_listView);
        // Waits until the list is shown and at least one row has a name, because the rows arrive
        // after the activity starts.
        waitFor(() -> list.isShown() && names(list).length() > 0);
        return activity;
    }

    private static String favourites() {
        return names((ListView) openFavourites().findViewById(R.id.restaurant_pull_listView));
    }

    @Test
    public void eachAccountSeesItsOwnFavouritesAfterANewLogin() throws Exception {
        login(CUSTOMER);
        assertEquals("蜀香阁|粤海酒家|", favourites());

        // After logging in as WAITER, one favourite is added, and the wait for a count of 1 shows
        // this account had none before; only 湘味小馆 may then show, not CUSTOMER's two.
        login(WAITER);
        new DataSource().post(ProxyProtocol.favoriteResturant(), "{\"restId\":3}");
        waitFor(() -> server.findUser(WAITER).optJSONArray("favorites").length() == 1);
        assertEquals("湘味小馆|", favourites());
    }
}
