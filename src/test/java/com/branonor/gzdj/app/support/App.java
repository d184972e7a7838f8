package com.branonor.gzdj.app.support;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.branonor.gzdj.app.MainActivity;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.ui.LoginActivity;
import com.branonor.gzdj.app.widget.PullUpLoadListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import gzdjstub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as it joins itself under Robolectric: the backend stand-in (one per JVM, on a
 * free port, fresh state for each test), starting activities the way the app asked for them,
 * waiting for the app's I/O while idling the main looper, and reading what a screen shows.
 */
public final class App {
    /** The password of every seed user. */
    public static final String PASSWORD = "123456";
    private static StubServer sServer;

    private App() {
    }

    /** The stand-in, reset to its seed; the app is pointed at it before it first makes a call. */
    public static synchronized StubServer server() {
        if (sServer == null) {
            sServer = StubServer.start(0);
            System.setProperty("gzdj.base.url", sServer.getBaseUrl());
        }
        sServer.reset();
        return sServer;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the activity that the given one asked for last, with its intent. */
    public static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
        }
        return start(intent);
    }

    /** Starts the activity that an explicit intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>)
                    Class.forName(intent.getComponent().getClassName());
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Logs in through the app's login screen and gives the main screen it opens with the user.
     */
    public static MainActivity loginAs(String account) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.bt_login).performClick();
        waitFor(() -> login.isFinishing());
        return (MainActivity) follow(login);
    }

    /**
     * Puts the host at a place: location permissions granted and a GPS fix there, as a device
     * that has located itself.
     */
    public static void placeHost(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, waiting for the app's background I/O. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.nanoTime() + 60_000_000_000L;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.nanoTime() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the condition, lets an overlapping answer still on its way land, and waits for it
     * again. List screens ask for their first page twice (onCreate and onResume), and a later
     * answer would replace what a test pages in.
     */
    public static void waitForOverlappingLoads(Callable<Boolean> loaded) {
        waitFor(loaded);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        waitFor(loaded);
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** What the user does to load more on a list: scroll to the last row and let go. */
    public static void pullUp(PullUpLoadListView list) {
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A pull-up whose page fails (the network error is shown), then the user's second pull-up. */
    public static void pullUpAgainAfterItFails(PullUpLoadListView list) {
        pullUp(list);
        waitForToast(list.getContext().getString(R.string.network_error));
        pullUp(list);
    }

    /** Whether the list screen's pull-to-refresh spinner shows. */
    public static boolean refreshing(Activity list) {
        return ((SwipeRefreshLayout) list.findViewById(R.id.layout_refresh)).isRefreshing();
    }


    /** The first TextView (buttons included) under the view that shows exactly that text, or null. */
    public static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Clicks the first view under the root that shows that text; fails if none does. */
    public static void clickText(View root, String text) {
        View view = viewWithText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
    }

    /** The text of the TextView of that id on the screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the TextView of that id under the view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the TextViews (buttons included) on the screen, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
