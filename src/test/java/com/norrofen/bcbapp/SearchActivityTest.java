/*
 * Types keywords into the search screen's SearchView and checks the result list against the empty
 * view: before any query, for keywords with matches, and for a keyword with none.
 */
package com.norrofen.bcbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;

public class SearchActivityTest extends AppTestBase {

    @Test
    public void aKeywordShowsTheMatchingRestaurantsAndOneWithoutMatchesTheEmptyState() {
        SearchActivity activity = start(SearchActivity.class, intent(SearchActivity.class));
        SearchView search = (SearchView) activity.getWindow().getDecorView().findViewById(R.id.sv_searchbar);
        ListView list = (ListView) activity.findViewById(R.id.restaurant_pull_listView);
        View empty = activity.findViewById(R.id.ll_home_activity_empty);
        // The expected strings are the shown texts, each followed by a bar.
        assertEquals("请输入搜索关键词|", texts(empty));

        // Passing true submits the query, so each call starts a new search instead of only
        // changing the text.
        search.setQuery("川菜", true);
        waitFor(() -> list.isShown() && texts(list).contains("蜀香阁|"));
        assertFalse(texts(list).contains("粤海酒家|"));

        search.setQuery("酒家", true);
        waitFor(() -> list.isShown() && texts(list).contains("粤海酒家|"));
        assertFalse(texts(list).contains("蜀香阁|"));
        // ListView.getCount includes header and footer views, so 1 + 2 reads as one such view plus
        // the two matching rows.
        assertEquals(1 + 2, list.getCount());

        search.setQuery("火锅", true);
        waitFor(empty::isShown);
        assertFalse(list.isShown());
        assertEquals("暂无数据|", texts(empty));
    }
}
