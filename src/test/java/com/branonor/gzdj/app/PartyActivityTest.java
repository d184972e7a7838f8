/*
 * Tests the party activities of a branch under the "zhibu" login: the list and its search from
 * both entry points, the add form filled through the type spinner, date and time dialogs, an image
 * result, the map and the people picker, a refused form with a missing field, live records on the
 * detail page, retries of failed pages, and signing in at the host's location, with and without a
 * fix. setUp starts the server and places the host at LAT and LON, and HostGeocoder answers every
 * reverse lookup with PLACE, so the addresses that are shown and stored can be compared with it.
 * Results pass between screens through returnResult, which hands the finished screen's result to
 * the one that started it. The server's stored activities and sign-ins are read under
 * mServer.lock().
 */
package com.branonor.gzdj.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branonor.gzdj.app.bean.PartyActivities;
import com.branonor.gzdj.app.bean.Record;
import com.branonor.gzdj.app.support.App;
import com.branonor.gzdj.app.support.LocationNeedsPermission;
import com.branonor.gzdj.app.ui.AddPartyActivitiesActivity;
import com.branonor.gzdj.app.ui.MapActivity;
import com.branonor.gzdj.app.ui.PartyActivitiesActivity;
import com.branonor.gzdj.app.ui.PartyActivitiesDetailActivity;
import com.branonor.gzdj.app.ui.PartyActivityRegisterActivity;
import com.branonor.gzdj.app.ui.SelectPersonActivity;
import com.branonor.gzdj.app.widget.PullUpLoadListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okio.Okio;

import gzdjstub.ActivityModule;
import gzdjstub.FailOnce;
import gzdjstub.StubServer;

import static com.branonor.gzdj.app.support.App.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11: party activities of a branch: the list (from the workbench and the member tab, with
 * search), creating one with every field, a missing field refused, live records, and signing in
 * at the host's location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PartyActivityTest.HostGeocoder.class)
public class PartyActivityTest {
    private static final String PLACE = "贵州省贵阳市云岩区中华北路1号";
    /**
     * The coordinates given to App.placeHost; stored activities and sign-ins must hold them as
     * String.valueOf of these doubles.
     */
    private static final double LAT = 26.5783;
    private static final double LON = 106.7135;

    /**
     * The host's Geocoder with one address for every place. The location stand-in makes a new
     * Geocoder for each fix, which a ShadowGeocoder set up here would never see.
     */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, PLACE);
            return Collections.singletonList(address);
        }
    }

    private StubServer mServer;
    private Application mApp;

    @Before
    public void setUp() {
        mServer = App.server();
        mApp = RuntimeEnvironment.getApplication();
        // The host's location is placed before any screen asks for a fix.
        App.placeHost(LAT, LON);
    }

    @Test
    public void theWorkbenchAndMemberTabOpenTheBranchListWhichSearches() {
        MainActivity main = App.loginAs("zhibu");
        PartyActivitiesActivity list = openList(main);
        assertEquals(Arrays.asList("五月主题党日：重温入党誓词", "支部党员大会", "社区义务清扫"), titles(list));

        ((TextView) list.findViewById(R.id.et_search)).setText("党员");
        list.findViewById(R.id.bt_search).performClick();
        App.waitFor(() -> titles(list).size() == 1);
        assertEquals("支部党员大会", titles(list).get(0));

        main.findViewById(R.id.bt_member_center).performClick();
        App.idle();
        main.findViewById(R.id.bt_activities).performClick();
        PartyActivitiesActivity fromTab = (PartyActivitiesActivity) App.follow(main);
        // The member tab's activities button opens a new list screen, which shows all three rows
        // again without the earlier search.
        App.waitFor(() -> titles(fromTab).size() == 3);
    }

    @Test
    public void anActivityCreatedWithEveryFieldIsListedWithItsPeopleAndTime() throws Exception {
        PartyActivitiesActivity list = openList(App.loginAs("zhibu"));
        list.findViewById(R.id.add_activities).performClick();
        AddPartyActivitiesActivity add = (AddPartyActivitiesActivity) App.follow(list);

        View spinner = add.findViewById(R.id.spinner);
        // The spinner's options load asynchronously, so the click is repeated until a popup
        // appears.
        App.waitFor(() -> {
            spinner.performClick();
            return ShadowListPopupWindow.getLatestListPopupWindow() != null;
        });
        // Item 1 is the type the new row is later expected to show.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        add.findViewById(R.id.ll_act_time).performClick();
        // The date dialog opens from the time row; confirming it opens the time dialog, and the
        // idles let each dialog show before it is read.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2031, Calendar.JULY, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();

        File picked = smallImage();
        // The image result is fed in directly; a dialog shows while it is handled, and the test
        // waits for it to close before going on.
        add.onGetImageResult(Uri.fromFile(picked));
        App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        add.findViewById(R.id.get_location).performClick();
        MapActivity map = (MapActivity) App.follow(add);
        Button confirm = map.findViewById(R.id.bt_confirm);
        // The confirm button becomes enabled once the map has a fix.
        App.waitFor(confirm::isEnabled);
        confirm.performClick();
        returnResult(map, add);

        add.findViewById(R.id.ll_act_persons).performClick();
        SelectPersonActivity pick = (SelectPersonActivity) App.follow(add);
        ListView people = pick.findViewById(R.id.lv_partys_persons);
        App.waitFor(() -> people.getAdapter().getCount() == 2);
        // getView with a null convertView builds a fresh row for each person; clicking both picks
        // two people, the stored codes U1001 and U1002 and the row's count of 2.
        people.getAdapter().getView(0, null, people).performClick();
        people.getAdapter().getView(1, null, people).performClick();
        // App.clickText finds the confirm button by its label in the picker's window.
        App.clickText(pick.getWindow().getDecorView(), "确定");
        returnResult(pick, add);

        ((TextView) add.findViewById(R.id.act_title)).setText("七一专题党课");
        ((TextView) add.findViewById(R.id.act_content)).setText("支部书记讲专题党课。");
        add.findViewById(R.id.commit).performClick();
        // The add screen finishes once the commit succeeds; its result is handed to the list,
        // which then shows the new activity first.
        App.waitFor(add::isFinishing);
        returnResult(add, list);
        App.waitFor(() -> titles(list).get(0).equals("七一专题党课"));

        // A standalone row built for position 0 is enough to read the row's texts.
        View row = list.<ListView>findViewById(R.id.party_activities_list).getAdapter().getView(0, null, null);
        assertEquals(Arrays.asList("七一专题党课", "主题党日", "2031-07-01", PLACE, "2"), Arrays.asList(
                text(row, R.id.title), text(row, R.id.type), text(row, R.id.time), text(row, R.id.location),
                text(row, R.id.people)));
        ActivityModule.ActRec stored;
        // The module is read under the server's lock, as every read of stored state in this class
        // is.
        synchronized (mServer.lock()) {
            stored = mServer.module(ActivityModule.class).activityByTitle("七一专题党课");
        }
        assertEquals(Arrays.asList("U1001", "U1002"), stored.userCodes);
        // The date and time picked in the dialogs come back as the stored activity time.
        assertEquals("2031-07-01 09:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(stored.actTime));
        assertEquals(Arrays.asList(String.valueOf(LAT), String.valueOf(LON)), Arrays.asList(stored.actLat, stored.actLon));
        // The stored image URL must serve exactly the bytes of the picked file.
        try (InputStream served = new URL(stored.actImg).openStream()) {
            assertArrayEquals(Files.readAllBytes(picked.toPath()), Okio.buffer(Okio.source(served)).readByteArray());
        }
    }

    @Test
    public void aMissingFieldIsRefusedWithItsMessage() {
        App.loginAs("zhibu");
        AddPartyActivitiesActivity add = App.start(AddPartyActivitiesActivity.class);
        add.findViewById(R.id.commit).performClick();
        // An empty form is refused with the missing-title toast.
        assertEquals("请输入活动名称！", ShadowToast.getTextOfLatestToast());

        ((TextView) add.findViewById(R.id.act_title)).setText("七一专题党课");
        ((TextView) add.findViewById(R.id.act_content)).setText("支部书记讲专题党课。");
        ((TextView) add.findViewById(R.id.loc_address)).setText(PLACE);
        add.findViewById(R.id.commit).performClick();
        App.idle();
        // With title, content and address set but no type chosen, the type toast shows, the screen
        // stays open and nothing is stored, so the form is checked before any request is sent.
        assertEquals("请选择活动类型！", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        synchronized (mServer.lock()) {
            assertNull(mServer.module(ActivityModule.class).activityByTitle("七一专题党课"));
        }
    }

    @Test
    public void aLiveRecordAddedOnTheDetailIsShownFirst() {
        PartyActivitiesDetailActivity detail = openDetail();
        ListView records = detail.findViewById(R.id.record_list);
        // The detail page starts with two live records.
        App.waitFor(() -> records.getAdapter().getCount() == 2);

        detail.findViewById(R.id.add_record).performClick();
        ((TextView) detail.findViewById(R.id.content)).setText("会后大家表示要把誓词落到实处。");
        detail.findViewById(R.id.commit).performClick();
        // After the commit the new record is added, making three.
        App.waitFor(() -> records.getAdapter().getCount() == 3);

        // The new record comes first and carries the logged-in user's name and branch.
        Record first = (Record) records.getAdapter().getItem(0);
        assertEquals(Arrays.asList("会后大家表示要把誓词落到实处。", "李支书", "机关第一党支部"),
                Arrays.asList(first.getLiveContent(), first.getUserName(), first.getOrgName()));
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNextActivityPageThatFailedIsAskedForAgain() {
        PartyActivitiesActivity list = openList(App.loginAs("zhibu"));
        PullUpLoadListView rows = list.findViewById(R.id.party_activities_list);
        // FailOnce fails the next activityList request and records each request's page parameter.
        List<String> pages = FailOnce.next(mServer, ActivityModule.class, "activityList");
        App.pullUpAgainAfterItFails(rows);
        // The test waits for two requests rather than for rows, since page 2 was asked for twice.
        App.waitFor(() -> pages.size() == 2);
        assertEquals(Arrays.asList("2", "2"), pages);
    }

    @Test
    public void aNextRecordPageThatFailedIsAskedForAgain() {
        PartyActivitiesDetailActivity detail = openDetail();
        PullUpLoadListView records = detail.findViewById(R.id.record_list);
        App.waitFor(() -> records.getAdapter().getCount() == 2);
        // Same retry check as for the activity list, here for the live records of the detail page.
        List<String> pages = FailOnce.next(mServer, ActivityModule.class, "activityLiveList");
        App.pullUpAgainAfterItFails(records);
        App.waitFor(() -> pages.size() == 2);
        assertEquals(Arrays.asList("2", "2"), pages);
    }

    @Test
    public void signingInAtTheHostsPlaceIsRecorded() {
        PartyActivitiesDetailActivity detail = openDetail();
        shadowOf(detail).clickMenuItem(R.id.action_sign);
        PartyActivityRegisterActivity sign = (PartyActivityRegisterActivity) App.follow(detail);
        Button button = sign.findViewById(R.id.bt_sign);
        // The sign button is enabled only once a fix and its address have arrived; the address
        // shown is PLACE, from HostGeocoder.
        App.waitFor(button::isEnabled);
        assertEquals(PLACE, text(sign.getWindow().getDecorView(), R.id.tv_address));

        button.performClick();
        App.waitForToast("签到成功");
        // After a successful sign-in the button turns off.
        assertFalse(button.isEnabled());
        List<ActivityModule.SignRec> signs;
        synchronized (mServer.lock()) {
            // A101 is the activity that openDetail opens; exactly one sign-in with this user's
            // code, the host's coordinates and PLACE must be stored for it.
            signs = mServer.module(ActivityModule.class).signIns("A101");
        }
        assertEquals(1, signs.size());
        assertEquals(Arrays.asList("U1002", String.valueOf(LAT), String.valueOf(LON), PLACE),
                Arrays.asList(signs.get(0).userCode, signs.get(0).lat, signs.get(0).lon, signs.get(0).addr));
    }

    @Test
    public void backingOutOfThePeoplePickerKeepsThePeoplePickedBefore() throws Exception {
        App.loginAs("zhibu");
        AddPartyActivitiesActivity add = App.start(AddPartyActivitiesActivity.class);
        View spinner = add.findViewById(R.id.spinner);
        App.waitFor(() -> {
            spinner.performClick();
            return ShadowListPopupWindow.getLatestListPopupWindow() != null;
        });
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        ((TextView) add.findViewById(R.id.tv_act_time)).setText("2031-07-01 09:30");
        add.onGetImageResult(Uri.fromFile(smallImage()));
        App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        add.findViewById(R.id.ll_act_persons).performClick();
        SelectPersonActivity pick = (SelectPersonActivity) App.follow(add);
        ListView people = pick.findViewById(R.id.lv_partys_persons);
        App.waitFor(() -> people.getAdapter().getCount() == 2);
        people.getAdapter().getView(0, null, people).performClick();
        App.clickText(pick.getWindow().getDecorView(), "确定");
        returnResult(pick, add);
        // The picker is opened again and its result is handed back without any choice, and the
        // stored activity must still list only the first person picked, U1001.
        add.findViewById(R.id.ll_act_persons).performClick();
        returnResult(App.follow(add), add);

        ((TextView) add.findViewById(R.id.act_title)).setText("七一专题党课");
        ((TextView) add.findViewById(R.id.act_content)).setText("支部书记讲专题党课。");
        ((TextView) add.findViewById(R.id.loc_address)).setText(PLACE);
        add.findViewById(R.id.commit).performClick();
        App.waitFor(add::isFinishing);
        synchronized (mServer.lock()) {
            assertEquals(Collections.singletonList("U1001"),
                    mServer.module(ActivityModule.class).activityByTitle("七一专题党课").userCodes);
        }
    }

    @Test
    public void aNewSearchInThePeoplePickerStartsPagingOver() {
        App.loginAs("zhibu");
        SelectPersonActivity pick = App.start(SelectPersonActivity.class);
        PullUpLoadListView people = pick.findViewById(R.id.lv_partys_persons);
        // The picker starts with two people; pulling up reaches the end, and a new search must
        // clear isNoMore so that paging can start over.
        App.waitForOverlappingLoads(() -> people.getAdapter().getCount() == 2);
        App.pullUp(people);
        App.waitFor(people::isNoMore);
        pick.findViewById(R.id.bt_search).performClick();
        App.waitFor(() -> !App.refreshing(pick));
        assertFalse(people.isNoMore());
    }

    @Test
    @Config(shadows = LocationNeedsPermission.class)
    public void aFailedFixLeavesSigningInOff() {
        PartyActivitiesDetailActivity detail = openDetail();
        // LocationNeedsPermission makes fixes depend on the permission, so denying it here, before
        // the sign screen opens, makes its fix fail.
        shadowOf(mApp).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(detail).clickMenuItem(R.id.action_sign);
        PartyActivityRegisterActivity sign = (PartyActivityRegisterActivity) App.follow(detail);
        // A failed fix shows a toast and leaves the sign button disabled.
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        assertFalse(sign.findViewById(R.id.bt_sign).isEnabled());
    }

    /** Opens the list from the workbench (branch managers only) and waits for its rows. */
    private static PartyActivitiesActivity openList(MainActivity main) {
        main.findViewById(R.id.bt_workbench).performClick();
        App.idle();
        main.findViewById(R.id.ll_zhibu_activity).performClick();
        PartyActivitiesActivity list = (PartyActivitiesActivity) App.follow(main);
        // The branch has three activities.
        App.waitFor(() -> titles(list).size() == 3);
        return list;
    }

    /** Opens the newest activity of zhibu's branch from the list and waits for its header. */
    private static PartyActivitiesDetailActivity openDetail() {
        PartyActivitiesActivity list = openList(App.loginAs("zhibu"));
        ListView rows = list.findViewById(R.id.party_activities_list);
        // Position 0 is the newest activity; the detail page is ready once its header shows that
        // activity's title.
        rows.performItemClick(null, 0, 0);
        PartyActivitiesDetailActivity detail = (PartyActivitiesDetailActivity) App.follow(list);
        View root = detail.getWindow().getDecorView();
        App.waitFor(() -> text(root, R.id.title).equals("五月主题党日：重温入党誓词"));
        return detail;
    }

    private static List<String> titles(PartyActivitiesActivity list) {
        // Titles are read from the adapter, not from child views, so rows that are not laid out
        // count too.
        ListAdapter adapter = list.<ListView>findViewById(R.id.party_activities_list).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((PartyActivities) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    /** Hands what `from` set as its result to `to`, which started it for a result. */
    private static void returnResult(Activity from, Activity to) {
        // receiveResult matches from's starting intent with the request `to` made, then delivers
        // from's result code and data; the idle runs whatever that triggers.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        App.idle();
    }

    private File smallImage() throws Exception {
        // A 4×4 PNG written to the cache directory; its bytes are compared later with what the
        // server stores.
        File file = new File(mApp.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
