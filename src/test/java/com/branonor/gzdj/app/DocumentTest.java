/*
 * Robolectric tests for the document screens, driven through the views as a user would drive them.
 * They cover the manager's list with search and pull-up paging, a document's detail and
 * attachments, the page preview and its save, the preview presenter on its own, and the hand-in
 * receipt form. Most tests start from openFirstDocument, which logs in as gongwen and opens the
 * first list row. They wait on view state with App.waitFor and compare saved files with the bytes
 * that fetch reads from the same URLs.
 */
package com.branonor.gzdj.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.branonor.gzdj.app.bean.Document;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.presenter.DocumentPreviewPresenterImpl;
import com.branonor.gzdj.app.support.App;
import com.branonor.gzdj.app.ui.DocumentDetailActivity;
import com.branonor.gzdj.app.ui.DocumentListActivity;
import com.branonor.gzdj.app.ui.DocumentPreviewActivity;
import com.branonor.gzdj.app.ui.HandInActivity;
import com.branonor.gzdj.app.ui.WebViewActivity;
import com.branonor.gzdj.app.util.FileUtils;
import com.branonor.gzdj.app.view.DocumentPreviewView;
import com.branonor.gzdj.app.widget.PullUpLoadListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okio.BufferedSource;
import okio.Okio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9: documents. The list from the workbench with search and paging, the detail with its
 * attachments (download, open, preview and save a page) and the hand-in receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
    /**
     * Title of the first document in the list; openFirstDocument waits for it to show on the
     * detail screen.
     */
    private static final String DOC_TITLE = "关于开展主题党日活动的通知";
    private Application mApp;

    @Before
    public void setUp() {
        App.server();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theDocumentManagerSearchesAndPagesOnUntilAShortPage() {
        MainActivity main = App.loginAs("gongwen");
        main.findViewById(R.id.bt_workbench).performClick();
        App.idle();
        main.findViewById(R.id.ll_gongwen_mgr).performClick();
        DocumentListActivity list = (DocumentListActivity) App.follow(main);
        PullUpLoadListView listView = list.findViewById(R.id.document_list);
        // Waits for the first unfiltered page before the search is typed.
        App.waitFor(() -> listView.getAdapter().getCount() >= 10);

        ((EditText) list.findViewById(R.id.et_search)).setText("通知");
        list.findViewById(R.id.bt_search).performClick();
        // Pages hold 10 rows: the search's first page gives 10 titles, and each pull-up adds the
        // next page, first to 20 and then, with a page of only 3, to 23.
        App.waitFor(() -> titles(listView).length == 10 && allContain(titles(listView), "通知"));
        App.pullUp(listView);
        App.waitFor(() -> titles(listView).length == 20);
        App.pullUp(listView);
        App.waitFor(() -> titles(listView).length == 23);

        assertTrue(Arrays.toString(titles(listView)), allContain(titles(listView), "通知"));
        // The short page of 3, below the page size of 10, is what marks the list as having no
        // more.
        assertTrue(listView.isNoMore());
    }

    @Test
    public void aRowOpensItsDetailWhereAnAttachmentDownloadsKeepsItsPathAndOpens() throws Exception {
        DocumentDetailActivity detail = openFirstDocument();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.stat).getVisibility());
        detail.findViewById(R.id.stat).performClick();
        Intent stat = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), stat.getComponent().getClassName());
        // The stat link opens a web page for this document, D001.
        assertTrue(stat.getStringExtra("url"), stat.getStringExtra("url").contains("method=ackStat&docId=D001"));

        // Write permission is granted first so that the download can save to external storage.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TextView download = attachRow(detail, 0).findViewById(R.id.tv_download);
        download.performClick();
        // The row's label turns to the open text once the file is saved.
        App.waitFor(() -> "打开".equals(download.getText().toString()) && download.getVisibility() == View.VISIBLE);

        File saved = new File(new File(Environment.getExternalStorageDirectory(), "gzdj"), "doc-notice.txt");
        assertArrayEquals(fetch(HttpMethods.BASE_URL + "files/doc-notice.txt"), Files.readAllBytes(saved.toPath()));
        // The saved path is kept in gzdj_key under the attachment id A001, which is how a reopened
        // screen knows the file is there.
        assertEquals(saved.getAbsolutePath(),
                mApp.getSharedPreferences("gzdj_key", Context.MODE_PRIVATE).getString("A001", null));

        // Opened again, the screen offers to open the saved file, which goes to a viewer.
        DocumentDetailActivity again = App.start(DocumentDetailActivity.class, detail.getIntent());
        App.waitFor(() -> ((LinearLayout) again.findViewById(R.id.attach_list)).getChildCount() == 2);
        TextView open = attachRow(again, 0).findViewById(R.id.tv_download);
        assertEquals("打开", open.getText().toString());
        // The second attachment, never downloaded, still offers download.
        assertEquals("下载", ((TextView) attachRow(again, 1).findViewById(R.id.tv_download)).getText().toString());
        Intent view = FileUtils.getFileOpenIntent(again, saved.getAbsolutePath());
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "viewer.View";
        // A resolve info is registered for the exact intent FileUtils builds, so the package
        // manager finds a viewer for it.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(view, viewer);
        open.performClick();
        // The started intent carries the saved file's Uri, so the click opened the remembered
        // path.
        assertEquals(Uri.fromFile(saved), shadowOf(again).getNextStartedActivity().getData());
    }

    @Test
    public void thePreviewPagesThroughTheAttachmentAndSavesTheCurrentPage() throws Exception {
        DocumentDetailActivity detail = openFirstDocument();
        // The second attachment is the one with pages, and its preview shows 3 of them.
        attachRow(detail, 1).findViewById(R.id.tv_preview).performClick();
        DocumentPreviewActivity preview = (DocumentPreviewActivity) App.follow(detail);
        App.waitFor(() -> preview.findViewById(R.id.tv_page_count) != null);
        TextView pos = preview.findViewById(R.id.tv_current_pos);
        View prev = preview.findViewById(R.id.bt_prev);
        View next = preview.findViewById(R.id.bt_next);
        assertEquals("3", ((TextView) preview.findViewById(R.id.tv_page_count)).getText().toString());
        assertEquals("1", pos.getText().toString());
        // Page 1 hides prev and page 3 hides next, so the two buttons stop the paging at both
        // ends.
        assertEquals(View.INVISIBLE, prev.getVisibility());

        next.performClick();
        App.idle();
        assertEquals("2", pos.getText().toString());
        assertEquals(View.VISIBLE, prev.getVisibility());
        next.performClick();
        App.idle();
        assertEquals("3", pos.getText().toString());
        assertEquals(View.INVISIBLE, next.getVisibility());

        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(shadowOf(preview).clickMenuItem(R.id.action_save));
        // Waits for any toast that starts with the picture prefix, then checks the saved one,
        // whose text ends with the file path.
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("图片"));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("图片已保存到"));
        String page3 = String.format(Locale.getDefault(), HttpMethods.PREV_URL, 3, "A002");
        // The saved file must equal page 3's image, whose URL comes from PREV_URL with page 3 and
        // attachment A002.
        assertArrayEquals(fetch(page3), Files.readAllBytes(new File(toast.substring("图片已保存到".length())).toPath()));
    }

    @Test
    public void aPreviewQueryMadeWhileOneIsRunningIsNotSent() {
        List<List<String>> shown = new ArrayList<>();
        // A view that records every list the presenter shows; the other callbacks do nothing.
        DocumentPreviewPresenterImpl presenter = new DocumentPreviewPresenterImpl(new DocumentPreviewView() {
            @Override public String getFilePath() { return null; }
            @Override public void onNetworkError() { }
            @Override public void setImageUrlList(ArrayList<String> list) { shown.add(list); }
            @Override public void showMsg(String msg) { }
            @Override public void showProgress() { }
            @Override public void hideProgress() { }
        });
        presenter.queryAndLoad("upload/doc/D001/plan.pdf");
        // Sent while the plan.pdf query is still running, this one is dropped, so the first list
        // shown is plan.pdf's pages.
        presenter.queryAndLoad("upload/doc/D001/notice.txt");
        App.waitFor(() -> !shown.isEmpty());
        // After the first query has finished, the same file is queried again and must show the
        // same list.
        presenter.queryAndLoad("upload/doc/D001/plan.pdf");
        App.waitFor(() -> shown.size() >= 2);
        String page3 = String.format(Locale.getDefault(), HttpMethods.PREV_URL, 3, "A002");
        // Index 2 holds page 3's URL, so the pages are listed in order from page 1.
        assertEquals(page3, shown.get(0).get(2));
        assertEquals(shown.get(0), shown.get(1));
    }

    @Test
    public void aReceiptNeedsEveryFieldIsStoredPerFieldAndShowsOnTheReceiptList() throws Exception {
        DocumentDetailActivity detail = openFirstDocument();
        App.clickText(detail.getWindow().getDecorView(), "提交回执");
        HandInActivity handIn = (HandInActivity) App.follow(detail);
        RecyclerView rv = handIn.findViewById(R.id.rv);
        // The rows are waited for because field reads view holders, which exist only for rows that
        // are laid out.
        App.waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == 3);
        field(rv, 0).setText("赵公文");
        field(rv, 2).setText("已组织全体党员参加");
        // The phone field, row 1, is left empty, so the form asks for it and stays open.
        handIn.findViewById(R.id.bt).performClick();
        App.waitForToast("请填写联系电话");
        assertFalse(handIn.isFinishing());

        field(rv, 1).setText("13800000004");
        handIn.findViewById(R.id.bt).performClick();
        App.waitFor(handIn::isFinishing);
        assertEquals("上报成功！", ShadowToast.getTextOfLatestToast());

        // Opened again, the form holds what was handed in; its menu opens the receipt list.
        HandInActivity again = App.start(HandInActivity.class, handIn.getIntent());
        RecyclerView rv2 = again.findViewById(R.id.rv);
        App.waitFor(() -> rv2.getAdapter() != null && rv2.getChildCount() == 3);
        // The phone number is checked because it was filled last, after the failed submit.
        assertEquals("13800000004", field(rv2, 1).getText().toString());
        shadowOf(again).clickMenuItem(R.id.action_hand_in_list);
        Intent web = shadowOf(again).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String page = new String(fetch(web.getStringExtra("url")), StandardCharsets.UTF_8);
        // The receipt list's page has one table row with the three values in field order.
        assertTrue(page, page.contains("<td>赵公文</td><td>13800000004</td><td>已组织全体党员参加</td>"));
    }

    /** Logs in as the document manager and opens the first row of the list (a receipt is asked). */
    private DocumentDetailActivity openFirstDocument() {
        App.loginAs("gongwen");
        DocumentListActivity list = App.start(DocumentListActivity.class);
        PullUpLoadListView listView = list.findViewById(R.id.document_list);
        App.waitFor(() -> listView.getChildCount() > 0);
        listView.getChildAt(0).performClick();
        DocumentDetailActivity detail = (DocumentDetailActivity) App.follow(list);
        // The report extra must be true here, since the receipt test opens its form from this
        // detail screen.
        assertTrue(detail.getIntent().getBooleanExtra("report", false));
        // The title and the two attachment rows both load asynchronously, so both are waited for.
        App.waitFor(() -> DOC_TITLE.equals(((TextView) detail.findViewById(R.id.title)).getText().toString())
                && ((LinearLayout) detail.findViewById(R.id.attach_list)).getChildCount() == 2);
        return detail;
    }

    private static View attachRow(Activity detail, int i) {
        // Rows are the children of attach_list, in the document's attachment order.
        return ((LinearLayout) detail.findViewById(R.id.attach_list)).getChildAt(i);
    }

    private static EditText field(RecyclerView rv, int i) {
        // Needs row i to be laid out, since findViewHolderForAdapterPosition returns null
        // otherwise.
        return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.et);
    }

    /** Scrolls the list to its last row and lets it settle there, as a fling to the end does. */
    private static String[] titles(PullUpLoadListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Footer views are left out of the count so that only Document items are read; this relies
        // on the footers coming after the items.
        String[] titles = new String[adapter.getCount() - listView.getFooterViewsCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((Document) adapter.getItem(i)).getTitle();
        }
        return titles;
    }

    private static boolean allContain(String[] texts, String key) {
        for (String t : texts) {
            // Returns false at the first text without the key; an empty array gives true.
            if (!t.contains(key)) {
                return false;
            }
        }
        return true;
    }

    private static byte[] fetch(String url) throws IOException {
        // Reads the whole response body at the URL and closes the stream afterwards.
        try (BufferedSource in = Okio.buffer(Okio.source(new URL(url).openStream()))) {
            return in.readByteArray();
        }
    }
}
