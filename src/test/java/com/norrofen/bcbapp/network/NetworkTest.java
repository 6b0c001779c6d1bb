/*
 * These Robolectric tests drive real screens and picture views against the test server that
 * AppTestBase provides as `server`. The tests cut and restore the active network with
 * network(...). Because loading is asynchronous, the tests poll with waitFor until the expected
 * toast, server record or bitmap appears. The picture tests share the URLCache image cache and
 * ImageRequestPool across views, which is why some tests clear the cache first.
 */
package com.norrofen.bcbapp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.norrofen.bcbapp.AppTestBase;
import com.norrofen.bcbapp.MainTabActivity;
import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.RegiestActivity;
import com.norrofen.bcbapp.RestaurantActivity;
import com.norrofen.bcbapp.system.AppUtil;
import com.norrofen.bcbapp.view.TImageView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Fixes the screen height, so the number of list rows laid out as children, which allPicturesShown
 * counts, is the same on each run.
 */
@Config(qualifiers = "h800dp")
public class NetworkTest extends AppTestBase {

    @Test
    public void withNoNetworkARequestFailsWithTheNoNetworkMessageAndSendsNothing() {
        // The active network is saved before it is cut, so that the same one can be restored
        // below.
        NetworkInfo wifi = connectivity().getActiveNetworkInfo();
        network(null);
        RegiestActivity activity = start(RegiestActivity.class, intent(RegiestActivity.class));
        ((EditText) activity.findViewById(R.id.et_login_name)).setText("王五");
        ((EditText) activity.findViewById(R.id.et_login_account)).setText("13700000009");
        ((EditText) activity.findViewById(R.id.et_login_pwd)).setText("abc");
        ((EditText) activity.findViewById(R.id.et_login_r_pwd)).setText("abc");
        activity.findViewById(R.id.btn_login_sumit).performClick();
        String noNet = activity.getString(R.string.string_http_data_nonet);
        waitFor(() -> noNet.equals(toast()));
        // A request refused for lack of network must not reach the server, so no user exists yet.
        assertNull(server.findUser("13700000009"));

        network(wifi);
        // The form still holds its text, so the same registration is submitted again once the
        // network is back.
        activity.findViewById(R.id.btn_login_sumit).performClick();
        waitFor(() -> "注册成功".equals(toast()));
        assertEquals("王五", server.findUser("13700000009").optString("userName"));
    }

    private static ListView openList() {
        MainTabActivity activity = start(MainTabActivity.class, intent(MainTabActivity.class));
        // The restaurant tab is found by its fragment tag, and its list is read through the
        // fragment's _rootView field.
        RestaurantActivity tab = (RestaurantActivity) activity.getSupportFragmentManager().findFragmentByTag("餐厅");
        return (ListView) tab._rootView.findViewById(R.id.restaurant_pull_listView);
    }

    /**
     * Only rows already laid out as children are checked, not every adapter item.
     */
    private static boolean allPicturesShown(ListView list) {
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView picture = (ImageView) list.getChildAt(i).findViewById(R.id.restaurant_cover_imageview);
            shown += picture != null && picture.getDrawable() instanceof BitmapDrawable ? 1 : 0;
        }
        // The result is true only when exactly four rows show a bitmap cover, so more or fewer
        // laid-out rows keep waitFor polling.
        return shown == 4;
    }

    @Test
    public void everyRowsPictureLoadsAndTheListAndPicturesComeFromTheCachesLater() {
        ListView list = openList();
        waitFor(() -> allPicturesShown(list));

        // With the network cut, a freshly started screen can only fill its list and pictures from
        // the caches.
        network(null);
        ListView again = openList();
        waitFor(() -> allPicturesShown(again));
    }

    @Test
    public void twoViewsAskingForTheSameUncachedPictureBothShowIt() {
        // The cache is cleared so that both views must wait on the same download, which is still
        // in flight when the second one asks.
        URLCache.shareImage().clearCache();
        TImageView first = new TImageView(AppUtil.getInstance());
        TImageView second = new TImageView(AppUtil.getInstance());
        first.urlPath(server.baseUrl() + "/images/dish_soup.png");
        second.urlPath(server.baseUrl() + "/images/dish_soup.png");
        waitFor(() -> first.getDrawable() instanceof BitmapDrawable && second.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aViewGivenAnotherPictureNeverShowsTheOldOneAfterIt() {
        URLCache.shareImage().clearCache();
        String soup = server.baseUrl() + "/images/dish_soup.png";
        String hot = server.baseUrl() + "/images/dish_hot.png";
        TImageView cached = new TImageView(AppUtil.getInstance());
        // Loading the second picture first puts it in the image cache, so the row below gets that
        // picture without downloading it.
        cached.urlPath(hot);
        waitFor(() -> cached.getDrawable() instanceof BitmapDrawable);

        int[] shown = {0};
        TImageView row = new TImageView(AppUtil.getInstance()) {
            @Override
            public void requestDidFinishLoad(int nTag, Object objData) {
                shown[0]++;
                super.requestDidFinishLoad(nTag, objData);
            }
        };
        // The first picture is uncached and downloads, while the second, asked for right after, is
        // cached.
        row.urlPath(soup);
        row.urlPath(hot);
        // Once no worker holds a slot, the main looper is drained, so any result posted back runs
        // before the count is checked.
        waitFor(() -> !pictureWorkersBusy());
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one finish callback may reach the row, so the slower, earlier download must not
        // land after the newer picture.
        assertEquals(1, shown[0]);
    }

    /** Whether a picture worker still holds its slot (the pool keeps no other sign of it). */
    private static boolean pictureWorkersBusy() {
        try {
            // The pool's private busy array is read by name, and a renamed field ends in the
            // AssertionError below.
            Field busy = ImageRequestPool.class.getDeclaredField("mProcessingState");
            busy.setAccessible(true);
            for (boolean each : (boolean[]) busy.get(ImageRequestPool.getInstance())) {
                if (each) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
