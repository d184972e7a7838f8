/*
 * Opens the notice list from the workbench ticker as a logged-in user and checks the NoticeDay
 * groups it shows: four days with their notices in order, a notice marked read once it is opened,
 * a keyword search that narrows the list and a cleared box that restores it, a failed reload that
 * keeps the rows and shows the network error toast, the sort order of days, and an adapter update
 * to fewer days. Each list row is one day, and its box layout holds one child view per notice.
 * mServer is kept so that a test can make the next list request fail.
 */
package com.branonor.gzdj.app;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.branonor.gzdj.app.adapter.NoticeDayAdapter;
import com.branonor.gzdj.app.bean.Notice;
import com.branonor.gzdj.app.bean.NoticeDay;
import com.branonor.gzdj.app.support.App;
import com.branonor.gzdj.app.ui.NoticeActivity;
import com.branonor.gzdj.app.ui.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import gzdjstub.FailOnce;
import gzdjstub.NoticeModule;
import gzdjstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J7: the user's notices grouped by day, opened one by one, and searched.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private StubServer mServer;
    private NoticeActivity mNotices;
    private ListView mList;

    @Before
    public void setUp() {
        mServer = App.server();
        MainActivity main = App.loginAs("dangyuan");
        main.findViewById(R.id.bt_workbench).performClick();
        App.idle();
        main.findViewById(R.id.tv_news).performClick();
        mNotices = (NoticeActivity) App.follow(main);
        mList = mNotices.findViewById(R.id.list_view);
        // Both the count and the laid-out children are awaited, because the tests read the rows'
        // child views.
        App.waitFor(() -> mList.getCount() > 0 && mList.getChildCount() > 0);
    }

    private NoticeDay day(int position) {
        // Each adapter item of this list is a NoticeDay, so the cast fits any valid position.
        return (NoticeDay) mList.getItemAtPosition(position);
    }

    @Test
    public void noticesAreGroupedByDayAndOneOpensAsRead() {
        // Four days in all: the first holds two notices and the second holds one.
        assertEquals(4, mList.getAdapter().getCount());
        assertEquals(2, day(0).getNoticeList().size());
        assertEquals("机关第一党支部6月主题党日活动安排", day(0).getNoticeList().get(0).getTitle());
        assertEquals("关于召开2024年度组织生活会的通知", day(0).getNoticeList().get(1).getTitle());
        assertEquals(1, day(1).getNoticeList().size());
        assertEquals("关于缴纳2024年第二季度党费的通知", day(1).getNoticeList().get(0).getTitle());
        ViewGroup box = mList.getChildAt(0).findViewById(R.id.box);
        // The first row's box has one child per notice of that day, two here.
        assertEquals(2, box.getChildCount());

        Notice notice = day(0).getNoticeList().get(1);
        // The click marks the very Notice object held in the adapter as read, and the intent opens
        // that notice's detail URL.
        assertFalse(notice.isRead());
        box.getChildAt(1).performClick();
        Intent intent = shadowOf(mNotices).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(notice.getDetailUrl(), intent.getStringExtra("url"));
        assertTrue(notice.getDetailUrl().endsWith("/files/notice-1.html"));
        assertTrue(notice.isRead());
    }

    @Test
    public void aSearchNarrowsTheListAndClearingItBringsAllBack() {
        ((EditText) mNotices.findViewById(R.id.et_search)).setText("党费");
        mNotices.findViewById(R.id.bt_search).performClick();
        // Searching for the keyword leaves a single day holding a single notice.
        App.waitFor(() -> mList.getAdapter().getCount() == 1);
        assertEquals("关于缴纳2024年第二季度党费的通知", day(0).getNoticeList().get(0).getTitle());
        assertEquals(1, day(0).getNoticeList().size());

        ((EditText) mNotices.findViewById(R.id.et_search)).setText("");
        // Clearing the text brings back all four days without another search click; the second
        // wait makes sure the first row is rebuilt with its two notices.
        App.waitFor(() -> mList.getAdapter().getCount() == 4);
        App.waitFor(() -> ((ViewGroup) mList.getChildAt(0).findViewById(R.id.box)).getChildCount() == 2);
    }

    @Test
    public void aFailedReloadSaysSoAndKeepsTheList() {
        // The returned page list is not needed; only the failure matters here.
        FailOnce.next(mServer, NoticeModule.class, "noticeList");
        mNotices.onRefresh();
        // The test waits for the refresh indicator to stop before it checks the toast.
        App.waitFor(() -> !App.refreshing(mNotices));
        assertEquals(mNotices.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // Still four days, so a failed reload leaves the loaded list in place.
        assertEquals(4, mList.getAdapter().getCount());
    }

    @Test
    public void noticeDaysSortByTheirDates() {
        // Dates 1000 ms and 2000 ms after the epoch; sorting keeps earlier before later, so days
        // compare in ascending date order.
        NoticeDay earlier = new NoticeDay(new Date(1000L), new ArrayList<Notice>());
        NoticeDay later = new NoticeDay(new Date(2000L), new ArrayList<Notice>());
        List<NoticeDay> days = new ArrayList<>(Arrays.asList(earlier, later));
        Collections.sort(days);
        assertEquals(Arrays.asList(earlier, later), days);
    }

    @Test
    public void updatingTheListToFewerDaysShowsJustThose() {
        NoticeDayAdapter adapter = (NoticeDayAdapter) mList.getAdapter();
        // The former second day becomes the only one; after an idle, position 0 shows its notice
        // and the count is 1.
        adapter.updateList(new ArrayList<>(Collections.singletonList(day(1))));
        App.idle();
        assertEquals(1, mList.getCount());
        assertEquals("关于缴纳2024年第二季度党费的通知", day(0).getNoticeList().get(0).getTitle());
    }
}
