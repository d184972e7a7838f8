/*
 * Checks, under Robolectric, where the app's launcher entry leads. Each test launches the launcher
 * intent, lets the main looper run until the splash starts its next screen, follows that screen,
 * then asserts the login state and the texts shown. Credentials stored in preferences beforehand
 * turn the same path into an auto-login.
 */
package com.branonor.gzdj.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.branonor.gzdj.app.config.MyApp;
import com.branonor.gzdj.app.support.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1: the launcher's splash leads to the main screen, logged out or through auto-login.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application mApp;

    @Before
    public void setUp() {
        // Called only for its effect, before the application or any screen is used.
        App.server();
        mApp = RuntimeEnvironment.getApplication();
    }

    private Activity launch() {
        // Uses the package's launcher intent rather than a named class, so the screen the manifest
        // marks as the entry is the one tested.
        Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        return App.start(launcher);
    }

    @Test
    public void withNothingStoredTheLauncherEndsOnTheMainScreenLoggedOut() {
        Activity splash = launch();
        // Moves the main looper's clock one second on, so a step the splash posts with a delay of
        // up to that runs before the next screen is followed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Activity main = App.follow(splash);

        assertTrue(main instanceof MainActivity);
        assertTrue(splash.isFinishing());
        assertFalse(MyApp.hasLoginIn());
        List<String> texts = App.texts(main);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("动态", "工作台", "党员中心", "志愿者")));
    }

    @Test
    public void withAStoredAccountAutoLoginEndsOnTheMainScreenWithThatUser() {
        // Stored before launch() so the splash finds the account, the password and the auto-login
        // flag when it starts.
        mApp.getSharedPreferences("gzdj_key", Context.MODE_PRIVATE).edit()
                .putString("account", "dangyuan").putString("password", "123456")
                .putBoolean("auto_login", true).apply();
        final Activity splash = launch();
        // Each poll moves the looper 200 ms on; the wait ends once the splash has queued its next
        // start, however many steps the login takes.
        App.waitFor(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Activity main = App.follow(splash);

        assertTrue(main instanceof MainActivity);
        assertTrue(MyApp.hasLoginIn());
        assertEquals("1", MyApp.getUserType());
        MainActivity mainActivity = (MainActivity) main;
        mainActivity.findViewById(R.id.bt_workbench).performClick();
        App.idle();
        TextView name = mainActivity.findViewById(R.id.tv_name);
        App.waitFor(() -> name.getText().length() > 0);
        assertTrue(App.texts(main).toString(), App.texts(main).contains(name.getText().toString()));
    }
}
