/*
 * Opens a restaurant's detail by restId and name and checks its info rows, picture gallery, start
 * button, favourite toggle and the gallery's flip timer. A guest's tap on the favourite button
 * leads to LoginActivity, while a logged-in customer toggles the restaurant in the server's
 * favourites and swaps the button's background drawable. The flip timer is read from TGallery's
 * private mRunning field by reflection and is checked across screen-off and user-present
 * broadcasts.
 */
package com.norrofen.bcbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.norrofen.bcbapp.view.TGallery;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h800dp")
public class RestaurantDetailActivityTest extends AppTestBase {

    /**
     * Builds the jsonData extra from the restId and name, then waits until the detail list is
     * shown and holds the name, since its rows arrive after the start.
     */
    private static RestaurantDetailActivity open(int restId, String name) throws Exception {
        Intent intent = intent(RestaurantDetailActivity.class)
                .putExtra("jsonData", new JSONObject().put("restId", restId).put("name", name).toString());
        RestaurantDetailActivity activity = start(RestaurantDetailActivity.class, intent);
        ListView rows = (ListView) activity.findViewById(R.id.lv_restdetail);
        waitFor(() -> rows.isShown() && texts(rows).contains(name + "|"));
        return activity;
    }

    /**
     * The resource id the favourite button's background was created from, which tells the on icon
     * from the off icon.
     */
    private static int icon(RestaurantDetailActivity activity) {
        return shadowOf(favButton(activity).getBackground()).getCreatedFromResId();
    }

    private static View favButton(RestaurantDetailActivity activity) {
        return activity.getWindow().getDecorView().findViewById(R.id.ib_navBar_right);
    }

    @Test
    public void infoRowsAndPicturesShowAndStartOpensTheMenuOfThatRestaurant() throws Exception {
        RestaurantDetailActivity activity = open(1, "蜀香阁");
        assertEquals("蜀香阁", text(activity.getWindow().getDecorView(), R.id.tv_actionBar_title));
        // The info rows must appear in exactly this order, from the name and counts down to the
        // description.
        assertEquals("蜀香阁|人均消费68元|还有6桌|距离350m|餐厅类型：川菜|营业时间：10:00-22:00|电话：|028-86660001|"
                + "地址：|成都路88号|餐厅简介|地道川味，麻辣鲜香。|", texts(activity.findViewById(R.id.lv_restdetail)));

        Gallery gallery = (Gallery) activity.findViewById(R.id.tg_gallery_detail);
        // The gallery holds 3 pictures, and the selected one must load into a BitmapDrawable 64
        // pixels wide.
        assertEquals(3, gallery.getCount());
        ImageView picture = (ImageView) gallery.getSelectedView().findViewById(R.id.tiv_gallery_img);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        activity.findViewById(R.id.rdl_start_button).performClick();
        // The menu is started for a result, so its intent comes from the for-result queue rather
        // than from started().
        Intent menu = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OrderFoodActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(1, new JSONObject(menu.getStringExtra("jsonData")).getInt("restId"));
    }

    @Test
    public void favouriteGoesOnAndOffForAUserAndAGuestIsSentToLogin() throws Exception {
        // Restaurant 3 is not yet among CUSTOMER's favourites, so the server's list goes from
        // [1,2] to [1,2,3] and back.
        RestaurantDetailActivity guest = open(3, "湘味小馆");
        favButton(guest).performClick();
        assertEquals(LoginActivity.class.getName(), started(guest).getComponent().getClassName());

        login(CUSTOMER);
        RestaurantDetailActivity activity = open(3, "湘味小馆");
        // The icon starts as rd_unfav_select and must switch with each toggle, in step with the
        // server's list.
        assertEquals(R.drawable.rd_unfav_select, icon(activity));
        favButton(activity).performClick();
        waitFor(() -> "收藏成功".equals(toast()));
        assertEquals(R.drawable.rd_fav_select, icon(activity));
        assertEquals("[1,2,3]", server.findUser(CUSTOMER).getJSONArray("favorites").toString());

        favButton(activity).performClick();
        waitFor(() -> "取消收藏成功".equals(toast()));
        assertEquals(R.drawable.rd_unfav_select, icon(activity));
        assertEquals("[1,2]", server.findUser(CUSTOMER).getJSONArray("favorites").toString());
    }

    @Test
    public void thePicturesFlipOnlyWhileTheScreenIsOn() throws Exception {
        RestaurantDetailActivity activity = open(1, "蜀香阁");
        TGallery gallery = (TGallery) activity.findViewById(R.id.tg_gallery_detail);
        // Robolectric does not tell a view attached after the window's first layout that the
        // window is shown, as a device does.
        gallery.dispatchWindowVisibilityChanged(View.VISIBLE);
        assertTrue(flipping(gallery));

        // Each broadcast is delivered through the main looper, which is idled before the flag is
        // read.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(flipping(gallery));
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(flipping(gallery));
    }

    /** Whether the gallery's flip timer runs (it keeps that only to itself). */
    private static boolean flipping(TGallery gallery) throws Exception {
        // Throws NoSuchFieldException, failing the test, if TGallery has no field named mRunning.
        Field running = TGallery.class.getDeclaredField("mRunning");
        running.setAccessible(true);
        return running.getBoolean(gallery);
    }
}
