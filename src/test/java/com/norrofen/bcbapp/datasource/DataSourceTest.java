/*
 * Feeds DataSource and its list, menu and order-detail subclasses raw server answers through
 * parseResult, with the test itself as the delegate that logs each callback as text. It covers how
 * the errorCode envelope decides success, failure and caching. It also covers how list pages
 * replace or append according to tag and cursor, and how menu categories are parsed, cloned for
 * ticked dishes only and sent through a Parcel. The last case is an order answered without items.
 */
package com.norrofen.bcbapp.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import com.norrofen.bcbapp.network.HttpInfo;
import com.norrofen.bcbapp.network.URLCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The envelope, paging and category rules the screens rest on, fed with answers as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest implements DataSourceDelegate {
    /**
     * Holds the callbacks heard for one answer. heard clears it before each parse, so every return
     * covers only that answer.
     */
    private final StringBuilder heard = new StringBuilder();

    @Override
    public void OnDidFinishLoad(int nTag) {
        heard.append("ok;");
    }

    @Override
    public void OnDidFailLoad(int nTag, String strMsg, int nErrorCode) {
        // A failure is logged as "fail", the code and the message. For example, code 201 with its
        // memo gives "fail 201 密码错误;".
        heard.append("fail ").append(nErrorCode).append(' ').append(strMsg).append(';');
    }

    private String heard(DataSource source, String url, String answer) throws Exception {
        heard.setLength(0);
        // parseResult is called directly with an HttpInfo for the URL, so no request is made. The
        // URL is the key checked in the cache afterwards.
        source.parseResult(answer, new HttpInfo(url, "", source));
        // Idling runs callbacks posted to the main looper, so the log is complete before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return heard.toString();
    }

    /**
     * Builds a success answer (errorCode 100) with count rows whose restId runs from "from" to
     * from+count-1, plus the given cursor. For example, page(30, 5, 35) gives restIds 30 to 34.
     */
    private static String page(int from, int count, int cursor) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = from; i < from + count; i++) {
            list.put(new JSONObject().put("restId", i));
        }
        return new JSONObject().put("errorCode", 100).put("memo", "")
                .put("result", new JSONObject().put("list", list).put("cursor", cursor)).toString();
    }

    @Test
    public void envelopeDecidesSuccessAndOnlySuccessIsCached() throws Exception {
        DataSource source = new DataSource(this);
        // A non-100 code fails with that code and memo. A missing code fails as 0 with an empty
        // memo. An empty answer fails as 500 with the no-data message. None of these answers is
        // cached.
        assertEquals("fail 201 密码错误;", heard(source, "http://h/a", "{\"errorCode\":201,\"memo\":\"密码错误\"}"));
        assertEquals("fail 0 ;", heard(source, "http://h/a", "{\"memo\":\"\"}"));
        assertEquals("fail 500 暂无数据;", heard(source, "http://h/a", ""));
        assertFalse(URLCache.shareDoc().hasDataForURL("http://h/a"));

        // Only the errorCode 100 answer succeeds, exposes its result as dataContent, and is stored
        // under its URL.
        assertEquals("ok;", heard(source, "http://h/a", "{\"errorCode\":100,\"memo\":\"\",\"result\":{\"userId\":\"u\"}}"));
        assertEquals("u", source.dataContent.optString("userId"));
        assertTrue(URLCache.shareDoc().hasDataForURL("http://h/a"));
    }

    @Test
    public void listPagesReplaceThenAppendThenReplaceAgain() throws Exception {
        ListDataSource source = new ListDataSource(this);
        heard(source, "http://h/p0", page(0, 30, 30));
        // A first page of 30 rows replaces the items, takes cursor 30, and leaves more to load.
        assertEquals(30, source.items.size());
        assertEquals("30", source.cursor);
        assertTrue(source.canLoadMore);

        source.tag = 1; // as loadMoreItems marks the next page
        // With tag 1, the 5 rows are appended to make 35, and after this page canLoadMore is
        // false.
        heard(source, "http://h/p1", page(30, 5, 35));
        assertEquals(35, source.items.size());
        assertFalse(source.canLoadMore);

        // A first-page request after a load-more replaces the list (answered here from the cache).
        source.send("http://h/p0");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, source.items.size());
        // Thirty items starting again at restId 0 show that the list was replaced, not appended
        // to.
        assertEquals(0, source.items.get(0).optInt("restId"));
    }

    @Test
    public void menuCategoriesTravelAndCloneOnlyTheTickedDishes() throws Exception {
        OrderFoodDataSource source = new OrderFoodDataSource(this);
        JSONObject hot = new JSONObject().put("type", "热菜").put("list", new JSONArray()
                .put(new JSONObject().put("id", 1).put("money", 10))
                .put(new JSONObject().put("id", 2).put("money", 20)));
        JSONObject cold = new JSONObject().put("type", "凉菜").put("list", new JSONArray()
                .put(new JSONObject().put("id", 3).put("money", 5)));
        heard(source, "http://h/c", new JSONObject().put("errorCode", 100)
                .put("result", new JSONObject().put("list", new JSONArray().put(hot).put(cold)).put("cursor", 2)).toString());
        assertEquals(2, source.listCategoryData.size());
        // Two categories are parsed, and getItem(0) of a category gives its type name.
        assertEquals("热菜", source.listCategoryData.get(0).getItem(0));

        // Only the second hot dish, id 2, is ticked.
        FoodItem ticked = source.listCategoryData.get(0).mCategoryItem.get(1);
        ticked.selected = true;
        ArrayList<FoodCategory> chosen = source.cloneSelect();
        // cloneSelect keeps only categories with ticked dishes, so one category with one dish
        // comes back.
        assertEquals(1, chosen.size());
        FoodItem copy = chosen.get(0).mCategoryItem.get(0);
        // The clone holds its own JSON object, so setting a quantity on it leaves the menu's dish
        // unchanged.
        assertNotSame(ticked.objData, copy.objData);
        copy.objData.put("number", 3);
        assertFalse(ticked.objData.has("number"));

        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(chosen);
        parcel.setDataPosition(0);
        // The Parcel round trip must keep the category name, the dish id, the quantity set on the
        // clone, and the selected flag.
        ArrayList<FoodCategory> back = parcel.createTypedArrayList(FoodCategory.CREATOR);
        assertEquals("热菜", back.get(0).getmCategoryName());
        assertEquals(2, back.get(0).mCategoryItem.get(0).objData.optInt("id"));
        assertEquals(3, back.get(0).mCategoryItem.get(0).objData.optInt("number"));
        assertTrue(back.get(0).mCategoryItem.get(0).selected);

        source.resetState();
        // resetState clears the ticks, so a new clone holds no categories.
        assertTrue(source.cloneSelect().isEmpty());
    }

    @Test
    public void anOrderAnsweredWithoutItemsHasAnEmptyList() throws Exception {
        OrderDetailDataSource source = new OrderDetailDataSource(this);
        // An order without items still succeeds, and the category list is empty instead of
        // missing.
        assertEquals("ok;", heard(source, "http://h/o", "{\"errorCode\":100,\"result\":{\"orderId\":1}}"));
        assertTrue(source.listCategoryData.isEmpty());
    }
}
