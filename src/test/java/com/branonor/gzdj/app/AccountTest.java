/*
 * Robolectric tests that drive the account screen end to end. Each one logs in through LoginTest,
 * opens MyAccountActivity from the main menu, clicks its views, and waits on the toasts, dialogs
 * or view text the app shows after its network calls. Together they check password change, avatar
 * upload, the update check with its download, the about and feedback links, and that log-out
 * leaves the next launch logged out.
 */
package com.branonor.gzdj.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.config.MyApp;
import com.branonor.gzdj.app.fragment.WorkBenchNewFragment;
import com.branonor.gzdj.app.support.App;
import com.branonor.gzdj.app.ui.AboutMeActivity;
import com.branonor.gzdj.app.ui.FeedBackActivity;
import com.branonor.gzdj.app.ui.LoginActivity;
import com.branonor.gzdj.app.ui.MyAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okio.Okio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5: my account, opened from the main screen's menu: password change, avatar change, update
 * check, about, feedback and log-out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Application mApp;

    @Before
    public void setUp() {
        // Runs before every test; mApp is the Robolectric application whose preferences and
        // package manager the tests read.
        App.server();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** Logs in through the login screen and opens my account from the main screen's user-centre menu. */
    private static MyAccountActivity openAccount(String account, String password, boolean remember) {
        // LoginTest.logIn gives the intent for the main screen, which App.start launches. The menu
        // click then starts the account screen, which App.follow returns.
        MainActivity main = (MainActivity) App.start(LoginTest.logIn(account, password, remember));
        shadowOf(main).clickMenuItem(R.id.action_user_center);
        return (MyAccountActivity) App.follow(main);
    }

    private static void changePassword(Activity account, String oldPwd, String newPwd, String confirm) {
        ((EditText) account.findViewById(R.id.et_old_password)).setText(oldPwd);
        ((EditText) account.findViewById(R.id.et_new_password)).setText(newPwd);
        ((EditText) account.findViewById(R.id.et_confirm_password)).setText(confirm);
        // Fills all three fields before the single click, so each call checks one whole
        // submission.
        account.findViewById(R.id.bt_update_password).performClick();
    }

    @Test
    public void passwordChangeChecksTheFieldsAndTheOldPasswordThenTheNewOneLogsIn() {
        MyAccountActivity account = openAccount("dangyuan", App.PASSWORD, false);
        assertTrue(App.texts(account).containsAll(Arrays.asList("张党员", "U1001", "机关第一党支部")));

        // The mismatch is read from the latest toast at once, without a wait, so it is caught on
        // the screen itself. The old-password error and the success come back later and are waited
        // for.
        changePassword(account, App.PASSWORD, "654321", "654320");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        changePassword(account, "000000", "654321", "654321");
        App.waitForToast("原密码错误");
        changePassword(account, App.PASSWORD, "654321", "654321");
        App.waitForToast("密码修改成功");

        // A fresh login screen shows that the old password now fails and the new one logs in.
        LoginActivity login = App.start(LoginActivity.class);
        LoginTest.submit(login, "dangyuan", App.PASSWORD);
        App.waitForToast("用户名或密码错误");
        LoginTest.logIn("dangyuan", "654321", false);
        assertTrue(MyApp.hasLoginIn());
    }

    @Test
    public void theCroppedAvatarIsUploadedAndBecomesTheUsersHeadImg() throws Exception {
        MyAccountActivity account = openAccount("dangyuan", App.PASSWORD, false);
        ShadowActivity shadow = shadowOf(account);
        account.findViewById(R.id.iv_avatar).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // Item 0 of the avatar dialog is the choice whose started activity is answered below as
        // the gallery.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);

        // The gallery answers with a picture, then the crop with its output file.
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        // Three bytes are enough here, because only the crop's output is compared with the
        // server's copy.
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        App.idle();
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.intent.getComponent().getClassName());
        // The crop target comes from the crop intent's EXTRA_OUTPUT; writing known bytes there
        // lets the upload be compared byte for byte.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] cropped = "a cropped avatar".getBytes("UTF-8");
        Files.write(new File(output.getPath()).toPath(), cropped);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        App.waitForToast("设置头像成功");

        // Logged in again, the tabs get the user with the uploaded picture's URL.
        User user = LoginTest.logIn("dangyuan", App.PASSWORD, false).getParcelableExtra("user");
        assertNotEquals("", user.getHeadImg());
        // Downloading the head image URL must give back exactly the cropped bytes, so the upload
        // sent the crop's output file.
        try (InputStream in = new URL(user.getHeadImg()).openStream()) {
            assertArrayEquals(cropped, Okio.buffer(Okio.source(in)).readByteArray());
        }
    }

    @Test
    public void updateCheckOffersANewerVersionAndDownloadsItButNotForTheLatest() throws Exception {
        MyAccountActivity account = openAccount("dangyuan", App.PASSWORD, false);
        account.findViewById(R.id.ll_check_update).performClick();
        // The dialog is waited for because the version check answers asynchronously.
        App.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("1. 修复已知问题\n2. 优化界面显示", message.getText().toString());
        // The positive button starts the download, and tv_version reports when it ends.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView version = account.findViewById(R.id.tv_version);
        App.waitFor(() -> "下载完成".equals(version.getText().toString()));
        // The apk is saved under gzdj on external storage and must match the server's file byte
        // for byte.
        File apk = new File(Environment.getExternalStorageDirectory(), "gzdj/gzdj-1.1.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/gzdj-1.1.apk").toPath()),
                Files.readAllBytes(apk.toPath()));

        // Raising the installed versionName to 1.1 means the offered version is no longer newer. A
        // new account screen is started so that the check runs again with that version.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).versionName = "1.1";
        MyAccountActivity latest = App.start(MyAccountActivity.class, account.getIntent());
        latest.findViewById(R.id.ll_check_update).performClick();
        App.waitForToast("已是最新版本");
    }

    @Test
    public void aboutAndFeedbackOpenAndLogOutClearsTheSessionSoTheNextStartIsLoggedOut() {
        // The password is remembered, so only the auto-login flag that log-out clears keeps the
        // next start logged out.
        MyAccountActivity account = openAccount("dangyuan", App.PASSWORD, true);
        account.findViewById(R.id.ll_about).performClick();
        assertTrue(App.follow(account) instanceof AboutMeActivity);
        account.findViewById(R.id.ll_feedback).performClick();
        assertTrue(App.follow(account) instanceof FeedBackActivity);

        account.findViewById(R.id.bt_logout).performClick();
        // Log-out finishes the account screen and starts the login screen, with the token and the
        // push alias both emptied.
        assertTrue(account.isFinishing());
        assertTrue(App.follow(account) instanceof LoginActivity);
        assertFalse(MyApp.hasLoginIn());
        assertEquals("", MyApp.getToken());
        assertEquals("", mApp.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getString("alias", null));

        // Restarting from the launcher intent goes through the splash screen; a second of main
        // looper time lets it go on to MainActivity.
        Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        Activity splash = App.start(launcher);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MainActivity main = (MainActivity) App.follow(splash);
        main.findViewById(R.id.bt_workbench).performClick();
        App.idle();
        View workbench = null;
        // The workbench fragment is found by type among the fragments the manager holds after the
        // tab click.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkBenchNewFragment) {
                workbench = f.getView();
            }
        }
        // Once logged out, the workbench shows its no-login layout and hides the logged-in one.
        assertEquals(View.VISIBLE, workbench.findViewById(R.id.include_for_nologin).getVisibility());
        assertEquals(View.GONE, workbench.findViewById(R.id.include_for_login).getVisibility());
    }
}
