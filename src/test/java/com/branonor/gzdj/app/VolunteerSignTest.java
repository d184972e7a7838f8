/*
 * Tests, under Robolectric and against a server whose data the tests can change, volunteer sign-in
 * and sign-out, the records with their hours, and make-up entries. setUp puts the host's location
 * at PLACE, which the screens show once they have their own position. The helpers sign in to
 * activity va1, open the record screen from the volunteer tab, and take the host's location away.
 * Several tests check that a screen refuses to send a place before it has its own position, even
 * when an earlier screen had one.
 */
package com.branonor.gzdj.app;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branonor.gzdj.app.bean.SignInOutSet;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.support.App;
import com.branonor.gzdj.app.support.LocationNeedsPermission;
import com.branonor.gzdj.app.ui.RegisterActivity;
import com.branonor.gzdj.app.ui.RegisterCheckActivity;
import com.branonor.gzdj.app.ui.RegisterMakeupActivity;
import com.branonor.gzdj.app.ui.UnRegisterActivity;
import com.branonor.gzdj.app.ui.VolunteerDetailActivity;
import com.branonor.gzdj.app.widget.ThemeDialog.FloatDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import gzdjstub.StubServer;
import gzdjstub.VolunteerModule;
import rx.observers.TestSubscriber;

import static com.branonor.gzdj.app.support.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J16: volunteer sign-in at the host's place, the open sign-in from the volunteer tab, sign-out,
 * the records and hours, and make-up entries.
 */
@RunWith(RobolectricTestRunner.class)
public class VolunteerSignTest {
    /**
     * The same coordinates placed in setUp, in the latitude,longitude text the screens show.
     */
    private static final String PLACE = "26.5783,106.7135";
    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = App.server();
        App.placeHost(26.5783, 106.7135);
    }

    @Test
    public void signInThenSignOutFromTheTabGivesARecordAndAddsItsHours() {
        MainActivity main = App.loginAs("zhiyuan");
        Intent open = new Intent(main, VolunteerDetailActivity.class).putExtra("actId", "va1");
        VolunteerDetailActivity detail = App.start(VolunteerDetailActivity.class, open);
        // The button shows the sign-in label only once the activity's status has loaded.
        App.waitFor(() -> "签到".equals(text(detail, R.id.add_apply)));
        detail.findViewById(R.id.add_apply).performClick();
        RegisterActivity register = (RegisterActivity) App.follow(detail);
        // Sign-in is tapped only after this screen shows its own position.
        App.waitFor(() -> PLACE.equals(text(register, R.id.address_top)));

        register.findViewById(R.id.register_image).performClick();
        App.waitForToast("签到成功");
        String signTime = text(register, R.id.time_top);
        // The sign time is expected as yyyy-MM-dd HH:mm:ss. A second sign-in screen for va1 shows
        // the same time and refuses a second sign-in.
        assertTrue(signTime, signTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        RegisterActivity again = App.start(RegisterActivity.class, new Intent(main, RegisterActivity.class).putExtra("actId", "va1"));
        App.waitFor(() -> signTime.equals(text(again, R.id.time_top)));
        again.findViewById(R.id.register_image).performClick();
        assertEquals("您已签到！", ShadowToast.getTextOfLatestToast());
        // The module's data is changed while holding the server's lock. The open sign-in is
        // backdated so that signing out yields 1.5 hours.
        synchronized (mServer.lock()) {
            mServer.module(VolunteerModule.class).backdateOpenSignIn("U1005", 90);
        }

        // With a sign-in open, the record entry leads to the sign-out screen. It shows the sign-in
        // place at once and its own place once its position has come.
        UnRegisterActivity signOut = (UnRegisterActivity) record(main);
        assertEquals(PLACE, text(signOut, R.id.address_bottom));
        App.waitFor(() -> PLACE.equals(text(signOut, R.id.address_top)));
        signOut.findViewById(R.id.register_out).performClick();
        // The result is shown in a dialog fragment tagged "dialog"; its positive button closes the
        // sign-out screen.
        App.waitFor(() -> signOut.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        FloatDialog dialog = (FloatDialog) signOut.getSupportFragmentManager().findFragmentByTag("dialog");
        App.idle();
        assertTrue(texts(dialog.getView()).contains("签退成功，本次志愿时长1.5小时"));
        dialog.getFooterView().findViewById(R.id.bt_positive).performClick();
        assertTrue(signOut.isFinishing());

        RegisterCheckActivity check = (RegisterCheckActivity) record(main);
        // The total of 6.5 hours is the 5 hours the make-up test starts from plus this 1.5. The
        // new record is listed beside an earlier 2-hour one.
        App.waitFor(() -> "6.5小时".equals(text(check, R.id.volunteer_time)));
        App.waitFor(() -> texts(check.findViewById(R.id.viewPages)).containsAll(Arrays.asList(
                "敬老院关爱服务", PLACE, "签到时长：1.5小时", "图书馆整理志愿服务", "签到时长：2小时")));
    }

    @Test
    public void noSignInsAndNoMakeUpEntriesGiveEmptyListsNotAnError() {
        // putong has neither sign-ins nor make-up entries; each call is expected to emit one empty
        // list rather than fail.
        App.loginAs("putong");
        TestSubscriber<List<SignInOutSet>> signs = new TestSubscriber<>();
        TestSubscriber<List<SignInOutSet>> makeUps = new TestSubscriber<>();
        HttpMethods.getSortSignList().subscribe(signs);
        HttpMethods.getSortRegisterList().subscribe(makeUps);
        // Counting errors as well as completions ends the wait on either outcome, so a failure is
        // reported by assertNoErrors.
        App.waitFor(() -> signs.getCompletions() + signs.getOnErrorEvents().size() > 0
                && makeUps.getCompletions() + makeUps.getOnErrorEvents().size() > 0);
        signs.assertNoErrors();
        makeUps.assertNoErrors();
        signs.assertValue(Collections.<SignInOutSet>emptyList());
        makeUps.assertValue(Collections.<SignInOutSet>emptyList());
    }

    @Test
    public void aMakeUpEntryRefusesEachEmptyFieldThenAddsToTheHours() {
        MainActivity main = App.loginAs("zhiyuan");
        shadowOf(main).clickMenuItem(R.id.action_checkout);
        RegisterCheckActivity check = (RegisterCheckActivity) App.follow(main);
        // The menu item opens the records directly, where the starting total is 5 hours.
        App.waitFor(() -> "5小时".equals(text(check, R.id.volunteer_time)));
        App.clickText(check.findViewById(R.id.title_bar), "补签");
        RegisterMakeupActivity makeUp = (RegisterMakeupActivity) App.follow(check);

        // refusals[i] is the toast for the i-th empty field, and fills[i] then fills that field,
        // so each commit is refused by the next empty field in form order until all five are
        // filled.
        String[] refusals = {"请输入活动名称！", "请输入活动时间！", "请输入活动地点！", "请输入服务内容！", "请输入服务时长！"};
        Runnable[] fills = {
            () -> ((EditText) makeUp.findViewById(R.id.act_name)).setText("社区环境整治"),
            () -> {
                makeUp.findViewById(R.id.layout_date).performClick();
                DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
                // DatePicker months count from zero, so month 10 is November and the field reads
                // 2026-11-08.
                date.updateDate(2026, 10, 8);
                date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                App.idle();
                assertEquals("2026-11-08", text(makeUp, R.id.act_time));
            },
            () -> ((EditText) makeUp.findViewById(R.id.act_addr)).setText("幸福社区"),
            () -> ((EditText) makeUp.findViewById(R.id.act_content)).setText("清理楼道杂物"),
            () -> ((EditText) makeUp.findViewById(R.id.act_time_length)).setText("2.5"),
        };
        for (int i = 0; i < refusals.length; i++) {
            makeUp.findViewById(R.id.commit).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            fills[i].run();
        }
        makeUp.findViewById(R.id.commit).performClick();
        App.waitFor(makeUp::isFinishing);
        assertEquals("补签成功", ShadowToast.getTextOfLatestToast());

        shadowOf(main).clickMenuItem(R.id.action_checkout);
        RegisterCheckActivity after = (RegisterCheckActivity) App.follow(main);
        // 7.5 hours is 5 plus the 2.5 entered; the make-up is listed beside an earlier 3-hour
        // entry.
        App.waitFor(() -> "7.5小时".equals(text(after, R.id.volunteer_time)));
        App.waitFor(() -> texts(after.findViewById(R.id.viewPages)).containsAll(Arrays.asList(
                "社区环境整治", "2026-11-08", "幸福社区", "签到时长：2.5小时", "社区义诊服务", "签到时长：3小时")));
    }

    @Test
    public void beforeItsOwnFixASignInScreenSendsNoPlaceFromAnEarlierOne() {
        MainActivity main = App.loginAs("zhiyuan");
        Intent open = new Intent(main, RegisterActivity.class).putExtra("actId", "va1");
        RegisterActivity first = App.start(RegisterActivity.class, open);
        App.waitFor(() -> PLACE.equals(text(first, R.id.address_top)));
        // The first screen had its position. With the last known location cleared, a newly started
        // screen has none, so its sign-in must be refused rather than use the earlier place.
        loseHostFix();
        App.start(RegisterActivity.class, open).findViewById(R.id.register_image).performClick();
        assertEquals("尚未定位成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void beforeItsOwnStatusOrFixASignOutScreenNeitherCrashesNorSendsAnEarlierPlace() {
        MainActivity main = App.loginAs("zhiyuan");
        Intent open = signInToVa1(main);
        // Started and tapped while holding the server's lock, so the tap comes before this
        // screen's status can arrive. The expected refusal is the not-signed-in one, even though
        // va1 was signed in just above.
        synchronized (mServer.lock()) {
            App.start(RegisterActivity.class, open).findViewById(R.id.register_out).performClick();
        }
        assertEquals("请先签到！", ShadowToast.getTextOfLatestToast());

        UnRegisterActivity first = (UnRegisterActivity) record(main);
        App.waitFor(() -> PLACE.equals(text(first, R.id.address_top)));
        loseHostFix();
        // A new sign-out screen, started after the location is lost, must refuse too rather than
        // send the first screen's place.
        record(main).findViewById(R.id.register_out).performClick();
        assertEquals("尚未定位成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = LocationNeedsPermission.class)
    public void aFailedFixIsNotSentAsTheSignOutPlace() {
        MainActivity main = App.loginAs("zhiyuan");
        Intent open = signInToVa1(main);
        // With fine location denied and the LocationNeedsPermission shadow in place, starting a
        // sign-in screen is expected to toast the location failure.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        RegisterActivity again = App.start(RegisterActivity.class, open);
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        // Waits for the status so that the refusal comes from the missing position, not the
        // missing status.
        App.waitFor(() -> !text(again, R.id.time_top).isEmpty());
        again.findViewById(R.id.register_out).performClick();
        assertEquals("尚未定位成功", ShadowToast.getTextOfLatestToast());
        // Clears the last toast and the queued starts, so the next assertion reads the sign-out
        // screen's own toast and record() waits for the start its own tap makes.
        ShadowToast.reset();
        shadowOf(main).clearNextStartedActivities();
        record(main).findViewById(R.id.register_out).performClick();
        assertEquals("尚未定位成功", ShadowToast.getTextOfLatestToast());
    }

    /** Signs in to va1 on its sign-in screen once the host's fix has come; returns the intent that opens that screen. */
    private static Intent signInToVa1(MainActivity main) {
        Intent open = new Intent(main, RegisterActivity.class).putExtra("actId", "va1");
        RegisterActivity register = App.start(RegisterActivity.class, open);
        App.waitFor(() -> PLACE.equals(text(register, R.id.address_top)));
        register.findViewById(R.id.register_image).performClick();
        App.waitForToast("签到成功");
        return open;
    }

    /** Takes the host's fix away: no last location and none to come. */
    private static void loseHostFix() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
    }

    /** Taps the volunteer tab's activity record and gives the screen it opens. */
    private static Activity record(MainActivity main) {
        // The volunteer tab must be shown before its record entry can be tapped. The screen it
        // opens is the sign-out one while a sign-in is open, and the records otherwise.
        main.findViewById(R.id.bt_volunteer).performClick();
        App.idle();
        main.findViewById(R.id.ll_activity_record).performClick();
        // Waits until the tap has queued a start, which need not happen at once.
        App.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return App.follow(main);
    }

    /** The texts under a view, shown or not. */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Walks depth first, adding a TextView's own text before its children's. Buttons and edit
        // fields, being TextViews, are included, and so are hidden views.
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return texts;
    }
}
