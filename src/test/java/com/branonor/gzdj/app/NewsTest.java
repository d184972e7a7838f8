/*
 * Checks the news list on MainActivity's first tab against the test server. setUp waits for a
 * first page of ten; the tests then page on to twelve, reach the end, refresh back to ten, retry a
 * page that failed, and open an article whose page and share action are checked. newsCount counts
 * only DynamicNews entries, so the footer never enters a count. mServer is kept so that a test can
 * make one request fail through FailOnce.
 */
package com.branonor.gzdj.app;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import com.branonor.gzdj.app.bean.DynamicNews;
import com.branonor.gzdj.app.fragment.DynamicFragment;
import com.branonor.gzdj.app.support.App;
import com.branonor.gzdj.app.ui.WebViewActivity;
import com.branonor.gzdj.app.widget.PullUpLoadListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import gzdjstub.FailOnce;
import gzdjstub.NewsModule;
import gzdjstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6: the party news tab: first page, next page, refresh, and an article opened and shared.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Expected title of row 0 on the first page; SECOND is that of row 1.
     */
    private static final String NEWEST = "市直机关党委召开2024年上半年党建工作推进会";
    private static final String SECOND = "机关第一党支部开展“七一”主题党日活动";

    private StubServer mServer;
    private MainActivity mMain;
    private PullUpLoadListView mList;

    @Before
    public void setUp() {
        mServer = App.server();
        mMain = App.start(MainActivity.class);
        mList = mMain.findViewById(R.id.dynamic_list);
        // Every test starts from a loaded first page of ten news rows.
        App.waitFor(() -> newsCount() == 10);
    }

    /** The news rows the list holds (its footer aside). */
    private int newsCount() {
        int n = 0;
        for (int i = 0; i < mList.getCount(); i++) {
            // Only DynamicNews entries count, so a footer or any other adapter entry is skipped.
            if (mList.getItemAtPosition(i) instanceof DynamicNews) n++;
        }
        return n;
    }

    @Test
    public void firstPageThenNextPageThenRefresh() {
        assertEquals(NEWEST, ((DynamicNews) mList.getItemAtPosition(0)).getTitle());
        assertEquals(NEWEST, ((TextView) mList.getChildAt(0).findViewById(R.id.text)).getText().toString());

        // leave the tab far enough for its view to go, then come back and page on
        mMain.findViewById(R.id.bt_volunteer).performClick();
        App.idle();
        mMain.findViewById(R.id.bt_dynamic).performClick();
        App.idle();
        // After the tab's view is rebuilt, paging must still go on from page one: twelve rows with
        // twelve distinct titles show that page one was neither reloaded nor appended twice.
        App.pullUp(mList);
        App.waitFor(() -> newsCount() > 10);
        assertEquals(12, newsCount());
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < 12; i++) titles.add(((DynamicNews) mList.getItemAtPosition(i)).getTitle());
        assertEquals(12, titles.size());

        // A second pull-up finds nothing more: the count stays at 12 and isNoMore turns true.
        App.pullUp(mList);
        App.waitFor(() -> mList.isNoMore());
        assertEquals(12, newsCount());

        for (Fragment f : mMain.getSupportFragmentManager().getFragments()) {
            if (f instanceof DynamicFragment) ((DynamicFragment) f).onRefresh();    // the swipe's callback
        }
        // A refresh drops back to the ten rows of page one, and the next pull-up reaches 12 again,
        // so the paging state is reset along with the rows.
        App.waitFor(() -> newsCount() == 10);
        App.pullUp(mList);
        App.waitFor(() -> newsCount() == 12);
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgain() {
        // FailOnce makes the next newsList request fail and returns the page parameters of each
        // request; two entries of "2" mean page 2 was asked for twice and the retry then
        // succeeded.
        List<String> pages = FailOnce.next(mServer, NewsModule.class, "newsList");
        App.pullUpAgainAfterItFails(mList);
        App.waitFor(() -> newsCount() == 12 || mList.isNoMore());
        assertEquals(Arrays.asList("2", "2"), pages);
        assertEquals(12, newsCount());
    }

    @Test
    public void anArticleOpensItsPageAndShares() throws Exception {
        // Child 1 is the second article, so the intent must carry SECOND as its title.
        mList.getChildAt(1).performClick();
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(SECOND, intent.getStringExtra("title"));
        assertTrue(intent.getBooleanExtra("shareable", false));
        String url = intent.getStringExtra("url");
        WebViewActivity page = (WebViewActivity) App.start(intent);

        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.news_content)).getLastLoadedUrl());
        // The article URL is fetched directly to check that the server serves a page naming the
        // article; the "\\A" delimiter makes the whole stream a single token.
        try (Scanner body = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(body.useDelimiter("\\A").next().contains(SECOND));    // the page the stand-in serves
        }

        ((Toolbar) page.findViewById(R.id.title_bar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        // Item 1 of the share dialog picks a platform; exactly one log line under the share tag
        // must name that platform, the article title and its URL.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UMShare");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("WEIXIN_CIRCLE title=" + SECOND));
        assertTrue(logs.get(0).msg, logs.get(0).msg.contains("url=" + url));
    }
}
