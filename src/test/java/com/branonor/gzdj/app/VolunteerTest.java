/*
 * Robolectric tests that drive the volunteer activity screens against the test server held in
 * mServer. Each test logs in and starts screens from the intents the previous screen asked for,
 * using the App helpers, and waits for background loads by idling the main looper. The private
 * helpers read list titles from the list adapter, pick spinner filters and open rows. Others fill
 * the create form's place, attribute, time and image fields through the same dialogs and result
 * intents a user would trigger. Tests rely on the server's seed data, which setUp restores before
 * each one.
 */
package com.branonor.gzdj.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.branonor.gzdj.app.bean.Volunteer;
import com.branonor.gzdj.app.fragment.VolunteerFragment;
import com.branonor.gzdj.app.config.MyApp;
import com.branonor.gzdj.app.support.App;
import com.branonor.gzdj.app.ui.AboutMeActivity;
import com.branonor.gzdj.app.ui.CreateVolunteer4PublishActivity;
import com.branonor.gzdj.app.ui.MapActivity;
import com.branonor.gzdj.app.ui.ParticipantsNumActivity;
import com.branonor.gzdj.app.ui.RegisterActivity;
import com.branonor.gzdj.app.ui.SelectPartyActivity;
import com.branonor.gzdj.app.ui.Volunteer4AttendActivity;
import com.branonor.gzdj.app.ui.Volunteer4PublishActivity;
import com.branonor.gzdj.app.ui.Volunteer4SigningActivity;
import com.branonor.gzdj.app.ui.VolunteerDetailActivity;
import com.branonor.gzdj.app.widget.PullUpLoadListView;
import com.branonor.gzdj.app.widget.ThemeDialog.FloatDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gzdjstub.StubCalls;
import gzdjstub.StubServer;
import gzdjstub.VolunteerModule;

import static com.branonor.gzdj.app.support.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15: volunteer activities: publish one (each empty field refused) and find it under 我发布的,
 * apply and find it under 我报名的 with the applicant among the participants, a closed deadline,
 * and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class VolunteerTest {
    /**
     * Expected toast when applying after the deadline. It is compared exactly, including the
     * full-width comma and the trailing dots.
     */
    private static final String CLOSED = "抱歉，活动报名时间已截止...";

    /**
     * Set fresh for each test; publish uses it to add activities straight through the server,
     * bypassing the create screen.
     */
    private StubServer mServer;

    @Before
    public void setUp() {
        // App.server() resets the server to its seed on every call, so no test sees another test's
        // published activities or applications.
        mServer = App.server();
        // These coordinates must match the "26.5783,106.7135" that pickPlace expects once the map
        // screen confirms the device's fix.
        App.placeHost(26.5783, 106.7135);
    }

    @Test
    public void aPublishedActivityShowsUnderPublishedByMeOnComingBack() throws Exception {
        MainActivity main = volunteerTab();
        main.findViewById(R.id.ll_publish_activity).performClick();
        // Built from main's intent by hand rather than through App.follow, so the controller is
        // kept for pausing the screen now and restarting it later.
        ActivityController<Volunteer4PublishActivity> listCtl = Robolectric.buildActivity(
                Volunteer4PublishActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Volunteer4PublishActivity list = listCtl.get();
        // The list asks for its first page twice, so the filter is picked only after both answers
        // land; a late answer could otherwise overwrite the filtered rows.
        App.waitForOverlappingLoads(() -> !titles(list).isEmpty() && !App.refreshing(list));
        select(list, "我发布的");
        // In the seed this user has published nothing, so an empty list here proves the 我发布的
        // filter took effect.
        App.waitFor(() -> titles(list).isEmpty() && !App.refreshing(list));

        App.clickText(list.findViewById(R.id.title_bar), "添加活动");
        // Pausing and stopping the list mirrors the create screen covering it, so that
        // restart().resume() later exercises the reload on coming back.
        listCtl.pause().stop();
        CreateVolunteer4PublishActivity create = (CreateVolunteer4PublishActivity) App.follow(list);
        // The messages follow the order in which the form checks its fields: each commit is
        // refused for the first field still empty.
        String[] refusals = {"请输入活动名称！", "请选择活动地点！", "请选择所属项目！", "请选择开始时间！",
                "请选择结束时间！", "请选择报名截止时间！", "请选择所属基地！", "请选择所属分类！",
                "请填写志愿者名额！", "请填写活动摘要！", "请填写活动详情！", "请上传活动图片！"};
        // fills[i] fills exactly the field that refusals[i] complains about; both arrays hold
        // twelve entries aligned by index.
        Filler[] fills = {
            () -> ((EditText) create.findViewById(R.id.act_title)).setText("植树护绿"),
            () -> pickPlace(create),
            () -> pickAttr(create, R.id.spinner_project, "河道清洁"),
            () -> pickTime(create, R.id.act_start_time, 2, 9),
            () -> pickTime(create, R.id.act_end_time, 2, 12),
            () -> pickTime(create, R.id.act_sign_end_time, 1, 18),
            () -> pickAttr(create, R.id.spinner_base, "市民服务中心"),
            () -> pickAttr(create, R.id.spinner_class, "环境保护"),
            () -> ((EditText) create.findViewById(R.id.act_person_ct)).setText("15"),
            () -> ((EditText) create.findViewById(R.id.act_content)).setText("在公园补种树苗"),
            () -> ((EditText) create.findViewById(R.id.act_detail)).setText("<p>补种树苗并浇水</p>"),
            () -> pickImage(create),
        };
        // Trace: with everything empty, the first commit must toast 请输入活动名称！ and then the name is
        // filled. The next commit must complain about the place, and so on until the image is set
        // after the twelfth refusal.
        for (int i = 0; i < refusals.length; i++) {
            create.findViewById(R.id.commit).performClick();
            // Idling lets the toast posted by the click show before the latest toast is read.
            App.idle();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            fills[i].fill();
        }
        create.findViewById(R.id.commit).performClick();
        // The create screen finishes only after the server answers, so this waits instead of
        // idling once.
        App.waitFor(create::isFinishing);
        assertEquals("添加活动成功！", ShadowToast.getTextOfLatestToast());

        listCtl.restart().resume();
        // Exactly one title is expected, which holds only because the filtered list was empty
        // before publishing.
        App.waitFor(() -> titles(list).equals(Arrays.asList("植树护绿")));
    }

    @Test
    public void anApplicantFindsTheActivityUnderAppliedByMeAmongTheParticipantsAndReachesSignIn() {
        MainActivity main = volunteerTab();
        main.findViewById(R.id.ll_attend_activity).performClick();
        Volunteer4AttendActivity list = (Volunteer4AttendActivity) App.follow(main);
        // Waits until the first page with the seed activity has come, since open looks the row up
        // by title.
        App.waitFor(() -> titles(list).contains("河道清洁志愿行"));
        open(list, "河道清洁志愿行");
        VolunteerDetailActivity detail = (VolunteerDetailActivity) App.follow(list);
        Button apply = detail.findViewById(R.id.add_apply);
        // Apply is clicked only after the detail has loaded, so the click acts on the loaded
        // activity.
        App.waitFor(() -> "河道清洁志愿行".equals(text(detail, R.id.title)));

        apply.performClick();
        App.waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful application the same button turns into the sign-in button.
        assertEquals("签到", apply.getText().toString());
        LinearLayout heads = detail.findViewById(R.id.apply_head_layout);
        App.waitFor(() -> heads.getChildCount() == 1);
        detail.findViewById(R.id.participants).performClick();
        Activity people = App.follow(detail);
        assertTrue(people instanceof ParticipantsNumActivity);
        // The participants screen must list the logged-in applicant's seed name.
        assertTrue(App.texts(people).contains("陈志愿"));

        select(list, "我报名的");
        // The list is still the one the detail was opened from, so it can be re-filtered; the
        // three applied activities are expected in exactly this order.
        App.waitFor(() -> titles(list).equals(Arrays.asList("河道清洁志愿行", "敬老院关爱服务", "图书馆整理志愿服务")));
        open(list, "河道清洁志愿行");
        VolunteerDetailActivity again = (VolunteerDetailActivity) App.follow(list);
        App.waitFor(() -> "签到".equals(text(again, R.id.add_apply)) && "河道清洁志愿行".equals(text(again, R.id.title)));
        again.findViewById(R.id.add_apply).performClick();
        // Only the started intent is checked; the sign-in screen itself is never built.
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void applyingAfterTheDeadlineIsRefusedAndKeepsTheApplyButton() {
        App.loginAs("zhiyuan");
        // va3 is a seed activity whose application deadline has passed, which the 敬请期待 state
        // reflects.
        VolunteerDetailActivity detail = detail("va3");
        assertEquals("敬请期待", text(detail, R.id.state));
        Button apply = detail.findViewById(R.id.add_apply);

        apply.performClick();
        App.waitFor(() -> CLOSED.equals(ShadowToast.getTextOfLatestToast()));
        // A second idle runs anything the refusal posted after its toast, before the button text
        // is checked.
        App.idle();
        assertEquals("我要报名", apply.getText().toString());
        // The applicant row keeps the single head it had when loaded; detail() has already waited
        // for that row to fill.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.apply_head_layout)).getChildCount());
    }

    @Test
    public void sharingADetailGoesThroughTheUmengShare() {
        App.loginAs("zhiyuan");
        VolunteerDetailActivity detail = detail("va1");
        assertEquals("正在进行", text(detail, R.id.state));

        // The share menu item opens an alert dialog listing targets, and the first one is picked.
        shadowOf(detail).clickMenuItem(R.id.action_share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The share is observed through log entries under the UMShare tag: exactly one must be
        // written, naming the activity's title and id.
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("UMShare");
        assertEquals(1, shares.size());
        // The message is passed as the assertion text, so a failure shows what was actually
        // shared.
        assertTrue(shares.get(0).msg, shares.get(0).msg.contains("title=敬老院关爱服务")
                && shares.get(0).msg.contains("actId=va1"));
    }

    @Test
    public void theImageChoiceOpenWhenItsScreenIsRecreatedCloses() {
        App.loginAs("zhiyuan");
        ActivityController<CreateVolunteer4PublishActivity> ctl =
                Robolectric.buildActivity(CreateVolunteer4PublishActivity.class).setup();
        ctl.get().findViewById(R.id.act_image).performClick();
        App.idle();
        ctl.recreate();
        App.idle();
        // After recreation no fragment is left under the "dialog" tag that the image choice uses.
        assertNull(ctl.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void refreshingTheActivityListReloadsItsFirstPage() {
        App.loginAs("zhiyuan");
        AboutMeActivity host = App.start(AboutMeActivity.class);
        VolunteerFragment list = activityList(host);
        // The apply count is read before applying, so the refresh can be shown to bring the
        // server's new count rather than the cached row.
        int applied = river(host).getApplyCount();
        Intent intent = new Intent(host, VolunteerDetailActivity.class).putExtra("actId", "va2");
        VolunteerDetailActivity detail = App.start(VolunteerDetailActivity.class, intent);
        App.waitFor(() -> "河道清洁志愿行".equals(text(detail, R.id.title)));
        detail.findViewById(R.id.add_apply).performClick();
        App.waitForToast("报名成功");

        // Calling onRefresh directly does what a pull-to-refresh gesture would trigger.
        list.onRefresh();
        App.waitFor(() -> !App.refreshing(host));
        assertEquals(applied + 1, river(host).getApplyCount());
    }

    @Test
    public void twoRefreshesInARowListEachActivityOnce() {
        App.loginAs("zhiyuan");
        AboutMeActivity host = App.start(AboutMeActivity.class);
        VolunteerFragment list = activityList(host);
        List<String> shown = titles(host);

        // Two back-to-back refreshes overlap. If both answers were appended, titles would repeat,
        // so the list must equal the one shown before.
        list.onRefresh();
        list.onRefresh();
        App.waitForOverlappingLoads(() -> !App.refreshing(host));
        assertEquals(shown, titles(host));
    }

    /** The volunteer activity list on a screen of its own, once its first page came. */
    private static VolunteerFragment activityList(AboutMeActivity host) {
        // The fragment is hosted on AboutMeActivity's content view; commitNow attaches it
        // synchronously, so its views exist before the wait starts.
        VolunteerFragment list = VolunteerFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // titles and refreshing look views up through the host activity, which finds the
        // fragment's list and refresh layout.
        App.waitFor(() -> !titles(host).isEmpty() && !App.refreshing(host));
        return list;
    }

    private static Volunteer river(Activity list) {
        ListView rows = list.findViewById(R.id.list_view);
        // The row is found by its title's index in titles, and the Volunteer behind it is read
        // from the list view at that position.
        return (Volunteer) rows.getItemAtPosition(titles(list).indexOf("河道清洁志愿行"));
    }

    @Test
    public void aSearchOfTheActivitiesToSignIsKeptWhenPagingAndARefreshDropsNoMore() {
        App.loginAs("zhiyuan");
        // Ten more activities give the signing list a full first page of ten rows, all titled
        // 护绿行动1 to 护绿行动10.
        publish(10);
        Volunteer4SigningActivity list = App.start(Volunteer4SigningActivity.class);
        PullUpLoadListView view = list.findViewById(R.id.list_view);
        App.waitForOverlappingLoads(() -> titles(list).size() == 10);
        ((EditText) list.findViewById(R.id.et_search)).setText("护绿");
        list.findViewById(R.id.bt_search).performClick();
        // Searching for 护绿 must leave only titles starting with it, once the refresh spinner is
        // gone.
        App.waitFor(() -> !App.refreshing(list) && titles(list).stream().allMatch(t -> t.startsWith("护绿")));
        App.pullUp(view);
        // A pull-up either brings more rows or marks the end; asserting exactly ten afterwards
        // shows that paging kept the search and found nothing beyond the ten matches.
        App.waitFor(() -> view.isNoMore() || titles(list).size() > 10);
        assertEquals(10, titles(list).size());
        assertTrue(titles(list).toString(), titles(list).stream().allMatch(t -> t.startsWith("护绿")));

        list.onRefresh();
        App.waitFor(() -> !App.refreshing(list));
        // A refresh must clear the end-of-list flag, so a later pull-up can load again.
        assertFalse(view.isNoMore());
    }

    @Test
    public void publishedAndAttendListsDropNoMoreWhenTheFilterIsPickedAgainAfterTheirEnd() {
        App.loginAs("zhiyuan");
        publish(10);
        // The same check runs on both list screens; the simple class name is the assertion
        // message, to tell which one failed.
        for (Class<? extends Activity> type : Arrays.asList(Volunteer4PublishActivity.class, Volunteer4AttendActivity.class)) {
            Activity list = App.start(type);
            PullUpLoadListView view = list.findViewById(R.id.list_view);
            App.waitForOverlappingLoads(() -> titles(list).size() == 10 && !App.refreshing(list));
            App.pullUp(view);
            // The second page adds four rows, taking ten to fourteen; the next pull-up finds no
            // more.
            App.waitFor(() -> titles(list).size() == 14);
            App.pullUp(view);
            App.waitFor(view::isNoMore);

            select(list, "所有活动");
            App.waitFor(() -> !App.refreshing(list));
            // Picking the filter again reloads from the first page, and the end-of-list flag must
            // be reset with it.
            assertFalse(type.getSimpleName(), view.isNoMore());
        }
    }

    /**
     * Unlike Runnable it may throw checked exceptions, which pickImage needs for its file copies.
     */
    interface Filler {
        void fill() throws Exception;
    }

    @Test
    public void aRefreshOfTheVolunteerListStartsPagingOver() {
        App.loginAs("zhiyuan");
        SelectPartyActivity list = App.start(SelectPartyActivity.class);
        PullUpLoadListView rows = list.findViewById(R.id.list_view);
        // The first page of this list holds four rows; waiting for overlapping loads keeps a late
        // first page from replacing what the pull-up brings.
        App.waitForOverlappingLoads(() -> rows.getAdapter().getCount() == 4);
        App.pullUp(rows);
        App.waitFor(rows::isNoMore);
        list.onRefresh();
        App.waitFor(() -> !App.refreshing(list));
        assertFalse(rows.isNoMore());
    }

    /**
     * Logs in and switches to the volunteer tab; the idle lets the tab's views be built before
     * callers click its buttons.
     */
    private static MainActivity volunteerTab() {
        MainActivity main = App.loginAs("zhiyuan");
        main.findViewById(R.id.bt_volunteer).performClick();
        App.idle();
        return main;
    }

    /** Publishes that many more activities (护绿行动1...) as the logged-in user. */
    private void publish(int count) {
        // %tF formats as yyyy-MM-dd; 2 * 24 * 3600 * 1000L is 172,800,000 ms, two days ahead, so
        // the 08:00 deadline on that day is still open.
        String day = String.format("%tF", System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);
        for (int i = 1; i <= count; i++) {
            // Each call adds one activity named 护绿行动 plus its number, e.g. count 10 gives 护绿行动1 to
            // 护绿行动10.
            StubCalls.call(mServer, VolunteerModule.class, "addActivity", "token", MyApp.getToken(),
                    "name", "护绿行动" + i, "addr", "城市公园", "projectId", "3", "baseId", "1", "classId", "2",
                    "abstract", "补种树苗", "content", "<p>补种树苗</p>", "img", "files/volunteer-act.png",
                    "beginTime", day + " 09:00:00", "endTime", day + " 12:00:00",
                    "deadlineTime", day + " 08:00:00", "limit", "10");
        }
    }


    private static VolunteerDetailActivity detail(String actId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VolunteerDetailActivity.class);
        VolunteerDetailActivity detail = App.start(VolunteerDetailActivity.class, intent.putExtra("actId", actId));
        // It returns only once the title and at least one applicant head have come, so callers
        // assert on a loaded screen.
        App.waitFor(() -> text(detail, R.id.title).length() > 0
                && ((ViewGroup) detail.findViewById(R.id.apply_head_layout)).getChildCount() > 0);
        return detail;
    }

    /** Picks a filter the way the spinner reports it: its listener with the adapter's row. */
    private static void select(Activity list, String label) {
        Spinner spinner = list.findViewById(R.id.spinner_type);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(spinner.getAdapter().getItem(i))) {
                // The row view comes fresh from the adapter and the position doubles as the id.
                View row = spinner.getAdapter().getView(i, null, spinner);
                spinner.getOnItemSelectedListener().onItemSelected(spinner, row, i, i);
            }
        }
        App.idle();
    }

    /**
     * Only Volunteer items count, so any other adapter items are skipped; the order follows the
     * adapter.
     */
    private static List<String> titles(Activity list) {
        ListAdapter adapter = ((ListView) list.findViewById(R.id.list_view)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Volunteer) {
                titles.add(((Volunteer) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    private static void open(Activity list, String title) {
        ListView view = list.findViewById(R.id.list_view);
        int position = titles(list).indexOf(title);
        // The position found in titles is also passed as the id, with a fresh row view from the
        // adapter.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    private static void pickPlace(CreateVolunteer4PublishActivity create) {
        create.findViewById(R.id.act_place).performClick();
        // The place field starts the map screen for a result; that intent starts the map, and the
        // result is handed back by hand.
        ShadowActivity.IntentForResult asked = shadowOf(create).getNextStartedActivityForResult();
        MapActivity map = (MapActivity) App.start(asked.intent);
        Button confirm = map.findViewById(R.id.bt_confirm);
        // Confirm becomes enabled only once the map has a position, which comes from the fix set
        // up in setUp.
        App.waitFor(confirm::isEnabled);
        confirm.performClick();
        shadowOf(create).receiveResult(asked.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("26.5783,106.7135", text(create, R.id.act_place));
    }

    private static void pickAttr(CreateVolunteer4PublishActivity create, int spinnerId, String name) {
        TextView spinner = create.findViewById(spinnerId);
        // The click repeats inside the wait, because the popup may only open once its options have
        // loaded.
        App.waitFor(() -> {
            spinner.performClick();
            ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
            return popup != null && popup.isShowing();
        });
        ListView rows = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // Rows are matched on their type_text label, and the spinner, a TextView, must then
            // show the chosen name.
            if (name.equals(((TextView) row.findViewById(R.id.type_text)).getText().toString())) {
                rows.performItemClick(row, i, i);
            }
        }
        assertEquals(name, spinner.getText().toString());
    }

    /** Picks the day that many days from today at that hour, through the date and time dialogs. */
    private static void pickTime(CreateVolunteer4PublishActivity create, int fieldId, int days, int hour) {
        // Example: days 2 and hour 9 pick the date two days ahead at 09:00, expected as yyyy-MM-dd
        // 09:00. Calendar.MONTH is zero-based, as updateDate expects.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, days);
        create.findViewById(fieldId).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH),
                day.get(java.util.Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        // Confirming the date opens the time dialog, which is then the latest dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(String.format("%tF %02d:00", day, hour), text(create, fieldId));
    }

    /** Picks the image from the gallery through the select dialog, then the crop screen. */
    private static void pickImage(CreateVolunteer4PublishActivity create) throws Exception {
        create.findViewById(R.id.act_image).performClick();
        App.idle();
        // The image choice is a FloatDialog fragment tagged "dialog", whose holder view is the
        // list of choices.
        FloatDialog dialog = (FloatDialog) create.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView choices = (ListView) dialog.getHolderView();
        // Header rows come before the choices, so the first choice sits at the header count; its
        // id is passed as 0.
        int first = choices.getHeaderViewsCount();
        choices.performItemClick(choices.getAdapter().getView(first, null, choices), first, 0);
        App.idle();

        // The seed picture is copied to a temp file, so the gallery result can point at a file the
        // test owns.
        File picture = File.createTempFile("pick", ".png");
        Files.copy(new File("stubs/server/files/volunteer-act.png").toPath(), picture.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        ShadowActivity.IntentForResult gallery = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(create).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // After the gallery result the app asks for a crop; the test writes the picture to the
        // crop's output path itself, then returns that path.
        ShadowActivity.IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        Dialog progress = ShadowDialog.getLatestDialog();
        // A progress dialog shows while the image is handled, and the pick counts as done once it
        // hides.
        App.waitFor(() -> !progress.isShowing());
    }
}
