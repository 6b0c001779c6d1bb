package com.norrofen.bcbapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.system.AppUtil;
import com.norrofen.bcbapp.view.LoadingStatus;
import com.norrofen.bcbapp.view.PullToRefreshListView;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Starts the stand-in server once, points the app at it (before ProxyProtocol is first read) and
 * gives every test the seed state again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String CUSTOMER = "13800000001";
    protected static final String WAITER = "13900000001";
    protected static final String PASSWORD = "123456";
    protected static final StubServer server = startServer();

    private static StubServer startServer() {
        StubServer started = new StubServer(0);
        try {
            started.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("bcbapp.base.url", started.baseUrl());
        return started;
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    /** Lets the request threads answer and the main looper run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through the app's own request and saves the user as LoginActivity does. */
    protected static JSONObject login(String userId) throws Exception {
        final DataSource source = new DataSource();
        final boolean[] done = {false};
        source.delegate = new DataSourceDelegate() {
            public void OnDidFinishLoad(int nTag) {
                AppUtil.getInstance().userCenter.updateUserInfo(source.dataContent);
                done[0] = true;
            }

            public void OnDidFailLoad(int nTag, String strMsg, int nErrorCode) {
                throw new AssertionError(strMsg);
            }
        };
        source.post(ProxyProtocol.login(), new JSONObject().put("userId", userId).put("password", PASSWORD).toString());
        waitFor(() -> done[0]);
        return source.dataContent;
    }

    protected static ConnectivityManager connectivity() {
        return (ConnectivityManager) AppUtil.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Makes the system report the given network (null: none) and tells the app as the system does. */
    protected static void network(NetworkInfo info) {
        shadowOf(connectivity()).setActiveNetworkInfo(info);
        AppUtil.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen under root, started offline, shows the failure; online again its retry shows the list. */
    protected static void failsOfflineAndRetries(View root, NetworkInfo wifi) {
        LoadingStatus state = (LoadingStatus) root.findViewById(R.id.g_loadstatus);
        waitFor(() -> state.getLoadState() == LoadingStatus.ERROR);
        network(wifi);
        state.retryButton.performClick();
        waitFor(() -> state.getLoadState() == LoadingStatus.FINISH);
    }

    /** A pull refresh that fails for want of a network still ends the list's header. */
    protected static void aFailedRefreshEnds(PullToRefreshListView list) {
        NetworkInfo wifi = connectivity().getActiveNetworkInfo();
        View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        network(null);
        list.setStateRefreshing();
        list.onRefresh();
        waitFor(() -> header.getPaddingTop() < 0);
        network(wifi);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent intent(Class<?> type) {
        return new Intent(AppUtil.getInstance(), type);
    }

    /** The activity the given one started last, as Robolectric records it. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown row of a list that holds the given text, or null. */
    protected static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text + "|")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** All visible texts under a view, joined with '|', to check what a screen shows. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
