/*
 * Robolectric tests of login and password reset, checking results on screen and in what MyApp and
 * shared preferences hold. logIn goes through the real login screen, waits for it to finish and
 * returns the intent it started, so tests can read the main screen's extras. The server from
 * App.server() answers the requests and keeps the last SMS code sent, which the reset test reads
 * back to fill the form.
 */
package com.branonor.gzdj.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.config.MyApp;
import com.branonor.gzdj.app.presenter.LoginPresenterImpl;
import com.branonor.gzdj.app.support.App;
import com.branonor.gzdj.app.ui.ForgetPasswordActivity;
import com.branonor.gzdj.app.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import gzdjstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3 and J4: logging in (stored session, push alias, remembered password, refused input), a failed
 * auto-login at start, and the password reset with an SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application mApp;
    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = App.server();
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * Preferences holding the stored account, password and auto-login flag; the auto-login test
     * writes them before the launch.
     */
    private SharedPreferences prefs() {
        return mApp.getSharedPreferences("gzdj_key", Context.MODE_PRIVATE);
    }

    /** Fills the login screen and taps log in. */
    static void submit(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
    }

    /** Logs in through the login screen (remember-password ticked when asked); gives the main screen's intent. */
    static Intent logIn(String account, String password, boolean remember) {
        LoginActivity login = App.start(LoginActivity.class);
        if (remember) {
            // Ticking remember-password before submitting makes the next login screen come
            // prefilled.
            login.findViewById(R.id.bt_remember_password).performClick();
        }
        submit(login, account, password);
        // The login screen finishes only on success; the intent it started is the main screen's.
        App.waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void rightPasswordStoresTheSessionSetsThePushAliasAndIsRememberedNextTime() {
        Intent next = logIn("dangyuan", App.PASSWORD, true);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The user travels to the main screen as a parcelable extra.
        User user = next.getParcelableExtra("user");
        assertEquals("U1001", user.getUserCode());
        assertTrue(MyApp.hasLoginIn());
        assertEquals(user.getToken(), MyApp.getToken());
        assertFalse(MyApp.getToken().isEmpty());
        assertEquals("1", MyApp.getUserType());
        assertEquals("机关第一党支部", MyApp.getOrgName());
        assertTrue(MyApp.isAutoLoginEnabled());
        // The push settings are read from their own preferences file: the alias is the user code
        // and the tags hold the user type.
        SharedPreferences push = mApp.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        assertEquals("U1001", push.getString("alias", null));
        assertEquals(Collections.singleton("1"), push.getStringSet("tags", null));

        // A new login screen refills account and password from the stored values and keeps the
        // save box ticked.
        LoginActivity again = App.start(LoginActivity.class);
        assertEquals("dangyuan", ((EditText) again.findViewById(R.id.et_username)).getText().toString());
        assertEquals(App.PASSWORD, ((EditText) again.findViewById(R.id.et_password)).getText().toString());
        assertTrue(again.isSavePasswordEnabled());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyRequestAndAWrongPasswordShowsTheServersMessage() {
        LoginActivity login = App.start(LoginActivity.class);
        // An empty password is refused on the screen: a toast, and the progress bar stays hidden.
        submit(login, "dangyuan", "");
        assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());

        submit(login, "dangyuan", "654321");
        App.waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(MyApp.hasLoginIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aLoginAskedWithAnEmptyPasswordHidesItsProgressAgain() {
        LoginActivity login = App.start(LoginActivity.class);
        // Called on the presenter directly, past the screen's own check, the progress bar must
        // still end hidden.
        new LoginPresenterImpl(login).login("dangyuan", "");
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void aFailedAutoLoginAtStartLandsOnTheLoginScreenWithTheStoredAccount() {
        // A stored account with a wrong password and auto-login on makes the launch activity try a
        // login that fails.
        prefs().edit().putString("account", "dangyuan").putString("password", "654321")
                .putBoolean("auto_login", true).apply();
        Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        Activity splash = App.start(launcher);
        App.waitFor(() -> {
            // Advances the main looper 500 ms on each poll so a delayed start of the next screen
            // can fire.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });

        Activity next = App.follow(splash);
        assertTrue(next instanceof LoginActivity);
        assertEquals("dangyuan", ((EditText) next.findViewById(R.id.et_username)).getText().toString());
        assertFalse(MyApp.hasLoginIn());
    }

    @Test
    public void aResetWithTheSmsCodeSetsTheNewPasswordAndAWrongCodeIsRefused() {
        LoginActivity login = App.start(LoginActivity.class);
        login.findViewById(R.id.bt_forget_password).performClick();
        // Built with a controller so the screen can be taken through pause, stop and destroy after
        // it finishes.
        ActivityController<ForgetPasswordActivity> controller = Robolectric.buildActivity(
                ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        ForgetPasswordActivity forget = controller.get();
        ((EditText) forget.findViewById(R.id.et_mobile)).setText("13800000001");
        Button getCode = forget.findViewById(R.id.bt_code);
        getCode.performClick();
        App.waitForToast("已发送验证码");
        // After sending, the code button is disabled and its text is only digits.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("[0-9]+"));
        // The server keeps the code sent for each mobile number.
        String code = mServer.lastSmsCode("13800000001");
        assertNotNull(code);

        ((EditText) forget.findViewById(R.id.et_password)).setText("654321");
        ((EditText) forget.findViewById(R.id.et_code)).setText(code + "0");
        forget.findViewById(R.id.bt_ok).performClick();
        App.waitForToast("验证码错误");
        assertFalse(forget.isFinishing());

        ((EditText) forget.findViewById(R.id.et_code)).setText(code);
        forget.findViewById(R.id.bt_ok).performClick();
        App.waitForToast("密码重置成功，请牢记新密码！");
        assertTrue(forget.isFinishing());
        controller.pause().stop().destroy();

        // Logging in with the new password shows the reset reached the server.
        logIn("dangyuan", "654321", false);
        assertTrue(MyApp.hasLoginIn());
    }
}
