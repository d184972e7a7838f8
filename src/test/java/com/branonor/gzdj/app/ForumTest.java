/*
 * Robolectric tests of the forum screens: boards for a bbs type, posting, replying, manager
 * actions on posts and replies, search, and the user's own posts and replies. Each test logs in
 * (or on purpose does not), opens BBSActivity with a bbs_type extra made by forum(), and waits for
 * the board tabs and their post lists to load from the server. Post lists are read through
 * PostAdapter.getPosts() and replies through ReplyAdapter.getReplyData(), while row() idles first
 * so rows are laid out before a view in them is clicked. Scrolling a list by a large offset to its
 * end loads the next page, and loadedTitles waits until the footer row is gone.
 */
package com.branonor.gzdj.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branonor.gzdj.app.adapter.PostAdapter;
import com.branonor.gzdj.app.adapter.ReplyAdapter;
import com.branonor.gzdj.app.bean.Post;
import com.branonor.gzdj.app.bean.PostReply;
import com.branonor.gzdj.app.config.MyApp;
import com.branonor.gzdj.app.support.App;
import com.branonor.gzdj.app.ui.AboutMeActivity;
import com.branonor.gzdj.app.ui.BBSActivity;
import com.branonor.gzdj.app.ui.NewPostActivity;
import com.branonor.gzdj.app.ui.PostDetailActivity;
import com.branonor.gzdj.app.ui.SearchPostActivity;
import com.branonor.gzdj.app.ui.UserCenterActivity;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gzdjstub.BbsModule;
import gzdjstub.Envelope;
import gzdjstub.StubCalls;
import gzdjstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10: the forum. Boards per bbs type and organisation, their posts paged six at a time, a new
 * post, replies, the managers' hot, good and delete, search, and the user's own posts and replies.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    /**
     * Taken from App.server() before each test; replyTotal reads reply counts from it directly.
     */
    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = App.server();
    }

    /**
     * The first page holds six posts; scrolling to the end loads the remaining two, 8 in all.
     */
    @Test
    public void aBoardShowsItsPostsAndPagesToTheEnd() {
        App.loginAs("dangyuan");
        BBSActivity bbs = App.start(BBSActivity.class, forum("Branch"));
        RecyclerView rv = posts(bbs);
        App.waitFor(() -> titles(rv).size() == 6);
        List<String> texts = App.texts(bbs);
        // The tab texts show which boards this bbs type lists; the last string must be absent.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("支部论坛", "党建交流", "学习园地")));
        assertFalse(texts.toString(), texts.contains("支部生活"));
        // A plain member gets no hot toggle button on a post row.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.iv_fire_btn).getVisibility());

        rv.scrollBy(0, 10000);
        assertEquals(8, loadedTitles(rv).size());
    }

    @Test
    public void aNewPostAppearsOnTopOfItsBoard() {
        App.loginAs("dangyuan");
        // Built with a controller so the board can be paused and stopped while the new-post screen
        // is in front, then restarted to take its result.
        ActivityController<BBSActivity> controller =
                Robolectric.buildActivity(BBSActivity.class, forum("Branch")).setup();
        BBSActivity bbs = controller.get();
        RecyclerView rv = posts(bbs);
        App.waitFor(() -> titles(rv).size() == 6);
        bbs.findViewById(R.id.bt_new_post).performClick();
        // Kept so the result can be handed back against the same request below.
        Intent request = shadowOf(bbs).peekNextStartedActivityForResult().intent;
        controller.pause().stop();
        NewPostActivity post = (NewPostActivity) App.follow(bbs);
        // The new post goes to the board shown, b101.
        assertEquals("b101", post.getIntent().getStringExtra("boardId"));

        // Posting is refused with a toast while the title is empty, then again while the content
        // is empty, before any request is made.
        post.findViewById(R.id.bt_post).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.et_title)).setText("冬季送温暖活动报名");
        post.findViewById(R.id.bt_post).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.et_content)).setText("请有意参加的党员跟帖报名。");
        post.findViewById(R.id.bt_post).performClick();
        App.waitFor(post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

        controller.restart();
        // The result is delivered between restart and resume, the order in which a returning
        // activity gets it.
        shadowOf(bbs).receiveResult(request, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        controller.resume();
        // The board reloads its first page, still six long, with the new post on top.
        App.waitFor(() -> titles(rv).size() == 6 && titles(rv).get(0).equals("冬季送温暖活动报名"));
        App.idle();
        rv.scrollBy(0, 10000);
        // 8 seeded posts + 1 new = 9 once paging reaches the end.
        assertEquals(9, loadedTitles(rv).size());
    }

    @Test
    public void aReplyShowsOnTopAndAManagerDeletesIt() {
        // Logged in as the branch manager, so delete buttons are shown on replies.
        PostDetailActivity detail = firstManagerPost();
        RecyclerView rv = detail.findViewById(R.id.rv);
        ReplyAdapter replies = (ReplyAdapter) rv.getAdapter();
        App.idle();
        // Scrolling the detail's outer scroll view to the bottom loads the next page of replies: 8
        // + 2 = 10, with no loading row left.
        detail.findViewById(R.id.scrollView).scrollTo(0, 100000);
        App.waitFor(() -> replies.getReplyData().size() == 10);
        assertEquals(10, replies.getItemCount());

        ((EditText) detail.findViewById(R.id.et_reply_content)).setText("我也来说两句");
        detail.findViewById(R.id.bt_reply).performClick();
        // Waits until the new reply is first in the list.
        App.waitFor(() -> "我也来说两句".equals(replies.getReplyData().get(0).getReplyContent()));
        assertEquals("回复成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("8 of 11 replies and the loading row", 9, replies.getItemCount());

        // Deletes the top row, the new reply; a fresh detail screen for the same post then shows
        // the older first reply on top again.
        row(rv, 0).findViewById(R.id.iv_delete_btn).performClick();
        App.waitForToast("删除成功！");
        PostDetailActivity again = App.start(PostDetailActivity.class, detail.getIntent());
        ReplyAdapter shown = (ReplyAdapter) ((RecyclerView) again.findViewById(R.id.rv)).getAdapter();
        App.waitFor(() -> shown.getReplyData().size() == 8);
        assertEquals("谢谢大家的建议，会后汇总。", shown.getReplyData().get(0).getReplyContent());
    }

    /**
     * Without a login the board request is refused with a toast, so no boards load and the
     * new-post button opens nothing.
     */
    @Test
    public void newPostBeforeTheBoardsHaveComeOpensNothing() {
        BBSActivity bbs = App.start(BBSActivity.class, forum("Branch"));
        App.waitForToast("请先登录");
        bbs.findViewById(R.id.bt_new_post).performClick();
        assertNull(shadowOf(bbs).getNextStartedActivity());
    }

    @Test
    public void twoRepliesDeletedInQuickSuccessionAreTheOnesRemoved() throws InterruptedException {
        PostDetailActivity detail = firstManagerPost();
        RecyclerView rv = detail.findViewById(R.id.rv);
        ReplyAdapter replies = (ReplyAdapter) rv.getAdapter();
        // Contents and the first two rows are taken before any delete, so the second click hits
        // the row that was second at the start.
        List<String> before = contents(replies);
        View first = row(rv, 0);
        View second = row(rv, 1);

        // The second delete is tapped while the answer to the first is still on its way.
        first.findViewById(R.id.iv_delete_btn).performClick();
        // Polls the server's own count rather than the screen, so the second tap can land before
        // the screen has applied the first answer; the 60-second cap bounds the loop.
        long end = System.nanoTime() + 60_000_000_000L;
        while (replyTotal(detail.getPostId()) == 11 && System.nanoTime() < end) {
            Thread.sleep(10);
        }
        second.findViewById(R.id.iv_delete_btn).performClick();
        App.waitFor(() -> replies.getReplyData().size() == 6);
        // With both removed the list holds the original rows three to eight, before.subList(2, 8),
        // six replies.
        assertEquals(before.subList(2, 8), contents(replies));
    }

    /**
     * Covers toggling hot on the board, toggling good in the detail, deleting a post, and how a
     * fresh board shows all three.
     */
    @Test
    public void aManagerTogglesHotAndGoodAndDeletesAPost() {
        App.loginAs("zhibu");
        BBSActivity bbs = App.start(BBSActivity.class, forum("Branch_mgr"));
        RecyclerView rv = posts(bbs);
        App.waitFor(() -> titles(rv).size() == 6);
        // The manager's first post starts marked hot; the toggle clears the mark.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.iv_fire).getVisibility());
        row(rv, 0).findViewById(R.id.iv_fire_btn).performClick();
        App.waitForToast("操作成功");
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.iv_fire).getVisibility());

        row(rv, 0).performClick();
        PostDetailActivity detail = (PostDetailActivity) App.follow(bbs);
        // Waits for the title so the detail has loaded before good is toggled.
        App.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_title)).length() > 0);
        detail.findViewById(R.id.iv_best_btn).performClick();
        App.waitForToast("操作成功！");

        // The board list stays live while the detail is open; its second post is deleted there.
        row(rv, 1).findViewById(R.id.iv_delete_btn).performClick();
        App.waitForToast("删除成功！");

        // A fresh board shows what the server kept: the first post neither hot nor good, and the
        // given title second.
        RecyclerView fresh = posts(App.start(BBSActivity.class, forum("Branch_mgr")));
        App.waitFor(() -> titles(fresh).size() == 6);
        assertEquals("本月主题党日活动安排讨论", titles(fresh).get(0));
        assertEquals(View.GONE, row(fresh, 0).findViewById(R.id.iv_fire).getVisibility());
        assertEquals(View.GONE, row(fresh, 0).findViewById(R.id.iv_perfect).getVisibility());
        assertEquals("党费交纳有关问题请教", titles(fresh).get(1));
    }

    @Test
    public void searchFindsAPostAndPagesOn() {
        App.loginAs("dangyuan");
        BBSActivity bbs = App.start(BBSActivity.class, forum("Branch"));
        bbs.findViewById(R.id.bt_search).performClick();
        SearchPostActivity search = (SearchPostActivity) App.follow(bbs);
        RecyclerView rv = search.findViewById(R.id.rv);
        EditText key = search.findViewById(R.id.et_search);

        key.setText("垃圾分类");
        search.findViewById(R.id.bt_search).performClick();
        // The first key matches a single post.
        App.waitFor(() -> titles(rv).size() == 1);
        assertEquals("社区垃圾分类志愿服务心得", titles(rv).get(0));

        key.setText("学习");
        search.findViewById(R.id.bt_search).performClick();
        // The second key matches more than a page of six.
        App.waitFor(() -> titles(rv).size() == 6);
        App.idle();
        rv.scrollToPosition(6);
        App.idle();
        // After scrolling to position 6, clicking the row there leads to all 8 titles being
        // loaded.
        row(rv, 6).performClick();
        assertEquals(8, loadedTitles(rv).size());

        rv.scrollToPosition(0);
        row(rv, 0).performClick();
        // Opening a result passes the board's bbs_type on to the detail screen.
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Branch", opened.getStringExtra("bbs_type"));
    }

    @Test
    public void myPostsAndMyRepliesPageToTheEnd() {
        App.loginAs("dangyuan");
        BBSActivity bbs = App.start(BBSActivity.class, forum("Branch"));
        bbs.findViewById(R.id.bt_account).performClick();
        UserCenterActivity me = (UserCenterActivity) App.follow(bbs);
        ViewPager pager = me.findViewById(R.id.view_pager);
        RecyclerView posts = null;
        RecyclerView replies = null;
        // The pages are told apart by adapter type: a PostAdapter page holds my posts, any other
        // my replies.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView page = (RecyclerView) pager.getChildAt(i);
            if (page.getAdapter() instanceof PostAdapter) posts = page; else replies = page;
        }
        RecyclerView myPosts = posts;
        ReplyAdapter myReplies = (ReplyAdapter) replies.getAdapter();

        // First pages: six posts and eight replies.
        App.waitFor(() -> titles(myPosts).size() == 6 && myReplies.getReplyData().size() == 8);
        App.idle();
        // Two page loads at the end: 6, then 12, then 13 in all, none of them the manager's post.
        myPosts.scrollBy(0, 10000);
        App.waitFor(() -> titles(myPosts).size() == 12);
        App.idle();
        myPosts.scrollBy(0, 10000);
        List<String> mine = loadedTitles(myPosts);
        assertEquals(13, mine.size());
        assertFalse(mine.contains("本月主题党日活动安排讨论"));

        // Replies page on to 9, without the manager's reply among them.
        replies.scrollBy(0, 10000);
        App.waitFor(() -> myReplies.getReplyData().size() == 9);
        assertFalse(contents(myReplies).contains("谢谢大家的建议，会后汇总。"));
    }

    /**
     * A ReplyAdapter built by hand in a host activity: after empty data with the loading row
     * hidden, adding two replies must leave exactly two rows.
     */
    @Test
    public void repliesAddedToAnEmptyListTakeThePlaceOfItsPlaceholder() {
        Activity host = App.start(AboutMeActivity.class);
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        ReplyAdapter replies = new ReplyAdapter(host, ReplyAdapter.TYPE_IN_POST, "Branch", false);
        rv.setAdapter(replies);
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(rv);
        replies.setData(new ArrayList<>());
        replies.setLoadingViewVisibility(false);
        App.idle();

        Gson gson = new Gson();
        // Gson fills only replyContent; the other fields keep their defaults.
        replies.addData(new ArrayList<>(Arrays.asList(gson.fromJson("{replyContent: '第一条'}", PostReply.class),
                gson.fromJson("{replyContent: '第二条'}", PostReply.class))));
        App.idle();
        assertEquals(2, rv.getChildCount());
        assertEquals("第二条", App.text(rv.getChildAt(1), R.id.tv_reply));
    }

    /** The number of replies the stand-in holds for the post. */
    private int replyTotal(String postId) {
        // Asks the server directly through StubCalls, bypassing the screens, and reads the total
        // from the returned envelope.
        return ((Envelope) StubCalls.call(mServer, BbsModule.class, "threadReplyList",
                "token", MyApp.getToken(), "threadId", postId)).getTotalRecord();
    }

    /** The branch manager's first post in the managers' board, its first 8 replies shown. */
    private static PostDetailActivity firstManagerPost() {
        App.loginAs("zhibu");
        BBSActivity bbs = App.start(BBSActivity.class, forum("Branch_mgr"));
        RecyclerView list = posts(bbs);
        App.waitFor(() -> titles(list).size() == 6);
        row(list, 0).performClick();
        PostDetailActivity detail = (PostDetailActivity) App.follow(bbs);
        ReplyAdapter replies = (ReplyAdapter) ((RecyclerView) detail.findViewById(R.id.rv)).getAdapter();
        // Returns only once the first page of replies, eight, is in.
        App.waitFor(() -> replies.getReplyData().size() == 8);
        return detail;
    }

    /**
     * Intent for BBSActivity with the bbs type that chooses which boards it lists.
     */
    private static Intent forum(String bbsType) {
        return new Intent(RuntimeEnvironment.getApplication(), BBSActivity.class).putExtra("bbs_type", bbsType);
    }

    /** The post list of the board tab shown, once the boards came. */
    private static RecyclerView posts(BBSActivity bbs) {
        ViewPager pager = bbs.findViewById(R.id.view_pager);
        // The pager gets its adapter only once the boards have come; idling after that gives the
        // current tab's fragment its view.
        App.waitFor(() -> pager.getAdapter() != null);
        App.idle();
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        return tabs.getItem(pager.getCurrentItem()).getView().findViewById(R.id.rv);
    }

    private static View row(RecyclerView rv, int position) {
        App.idle();
        // Idling first lays out the list; without a holder at that position this call fails.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> titles = new ArrayList<>();
        for (Post p : ((PostAdapter) rv.getAdapter()).getPosts()) {
            titles.add(p.getTitle());
        }
        return titles;
    }

    /** The titles once the list has its last page (its footer row is gone). */
    private static List<String> loadedTitles(RecyclerView rv) {
        PostAdapter adapter = (PostAdapter) rv.getAdapter();
        // Equal counts mean no footer row is left, so the last page is in.
        App.waitFor(() -> adapter.getItemCount() == adapter.getPosts().size());
        return titles(rv);
    }

    private static List<String> contents(ReplyAdapter adapter) {
        List<String> contents = new ArrayList<>();
        for (PostReply r : adapter.getReplyData()) {
            contents.add(r.getReplyContent());
        }
        return contents;
    }
}
