/*
 * End-to-end tests, under Robolectric, of the study screens a logged-in party member reaches:
 * course and exam lists, course detail with its resource and review tabs, video playback, writing
 * a review, the learning centre's scores, questionnaires and the exam screen. Most tests enter
 * through fromMemberTab or openCourse, read list rows through items, which keeps only rows of one
 * type, and page with pullUpAndWait. The tests expect 10 rows a page, so a list of 23 is reached
 * as 10, then 20, then 23.
 */
package com.branonor.gzdj.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.branonor.gzdj.app.bean.LearnReview;
import com.branonor.gzdj.app.bean.Question;
import com.branonor.gzdj.app.bean.Res;
import com.branonor.gzdj.app.bean.Study;
import com.branonor.gzdj.app.support.App;
import com.branonor.gzdj.app.ui.ExaminationActivity;
import com.branonor.gzdj.app.ui.LearningCenterActivity;
import com.branonor.gzdj.app.ui.OnlineExamActivity;
import com.branonor.gzdj.app.ui.PlayVideoActivity;
import com.branonor.gzdj.app.ui.QuestionnaireActivity;
import com.branonor.gzdj.app.ui.StudyDetailActivity;
import com.branonor.gzdj.app.ui.WebViewActivity;
import com.branonor.gzdj.app.ui.WriteAttainmentActivity;
import com.branonor.gzdj.app.widget.PullUpLoadListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.branonor.gzdj.app.support.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J12 online study and J13 exams and questionnaires, as the party member (dangyuan) reaches them
 * from the member tab, against the stand-in's seed (seed-learn.json, seed-quest.json).
 */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {
    /**
     * Base URL of the server; the expected video, test page and questionnaire addresses are built
     * from it.
     */
    private String mBase;

    @Before
    public void setUp() {
        mBase = App.server().getBaseUrl();
    }

    @Test
    public void courseListSearchIsKeptWhenPagingAndARowOpensTheCourse() {
        Activity study = fromMemberTab(R.id.bt_learn_online);
        ListView list = study.findViewById(R.id.study_list);
        // The first page holds 10 courses; the search starts only after it, so the paging below
        // belongs to the search results.
        App.waitFor(() -> titles(list).size() == 10);

        ((EditText) study.findViewById(R.id.et_search)).setText("党章");
        study.findViewById(R.id.bt_search).performClick();
        // Both conditions are needed: matching titles alone could be seen while the search refresh
        // is still running.
        App.waitFor(() -> !App.refreshing(study) && titles(list).stream().allMatch(t -> t.contains("党章")));
        pullUpAndWait(list, 10);

        // 12 matches come as 10 on the first page and 2 on the next, all still holding the search
        // word, so paging keeps the query.
        assertEquals(titles(list).toString(), 12, titles(list).size());
        assertTrue(titles(list).toString(), titles(list).stream().allMatch(t -> t.contains("党章")));
        // A null view with position and id 0 taps the first row, which is expected to open course
        // c01.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(study).getNextStartedActivity();
        assertEquals(StudyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("c01", detail.getStringExtra("doc_id"));
    }

    @Test
    public void examListHoldsExamsOnly() {
        Activity exams = fromMemberTab(R.id.bt_exam_online);
        assertTrue(exams instanceof OnlineExamActivity);
        ListView list = exams.findViewById(R.id.study_list);
        App.waitFor(() -> !titles(list).isEmpty());

        // Exactly these three, in this order, so the exam list holds no plain courses.
        assertEquals(Arrays.asList("党章知识测试", "廉政知识测试", "党史知识测试"), titles(list));
        assertTrue(App.texts(exams).contains("在线考试"));
    }

    @Test
    public void courseDetailShowsIntroPagedResourcesAndReviews() {
        StudyDetailActivity detail = openCourse("c01").get();

        // The credit line, type, category and lesson count are expected straight from course c01's
        // data.
        assertEquals("必修：46分", text(detail, R.id.credit));
        assertEquals("必修(46分)", text(detail, R.id.intro_type));
        assertEquals("党章党规", text(detail, R.id.intro_cate));
        assertTrue(text(detail, R.id.intro_detail).contains("共23讲"));

        detail.findViewById(R.id.video_list).performClick();
        ListView res = detail.findViewById(R.id.res_list);
        // Resources come 10 at a time: 10, then more than 10, then more than 20, ending at 23 with
        // lesson 23 last. The learn flag is "1" on the third row and "0" on the fourth, matching
        // the three finished lessons of c01.
        App.waitFor(() -> items(res, Res.class).size() == 10);
        pullUpAndWait(res, 10);
        pullUpAndWait(res, 20);
        List<Res> all = items(res, Res.class);
        assertEquals(23, all.size());
        assertEquals("第23讲", all.get(22).getResName());
        assertEquals("1", all.get(2).getLearnFlag());
        assertEquals("0", all.get(3).getLearnFlag());

        detail.findViewById(R.id.study_attainment).performClick();
        ListView reviews = detail.findViewById(R.id.attainment_list);
        App.waitFor(() -> !items(reviews, LearnReview.class).isEmpty());
        assertEquals(Arrays.asList("学习《党章逐条学习》有感", "常学常新", "逐条学习收获大"), reviewTitles(reviews));
    }

    @Test
    public void aVideoPlaysToItsEndAndItsResourcesPage() {
        StudyDetailActivity detail = openCourse("c01").get();
        detail.findViewById(R.id.bt_online_video).performClick();
        // The online-video button's start is followed into the player screen.
        PlayVideoActivity play = (PlayVideoActivity) App.follow(detail);

        play.findViewById(R.id.play_btn).performClick();
        VideoView video = play.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(video);
        assertEquals(View.VISIBLE, play.findViewById(R.id.video_player_item_1).getVisibility());
        // The player is expected to be given the lesson file under the base URL and to be in its
        // started state.
        assertEquals(mBase + "files/learn-lesson.mp4", player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // The label switches between its two texts while the requested orientation follows it; a
        // second tap brings the label back.
        play.findViewById(R.id.tv_page_type).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        assertEquals("退出全屏", text(play, R.id.tv_page_type));
        play.findViewById(R.id.tv_page_type).performClick();
        assertEquals("全屏", text(play, R.id.tv_page_type));

        // 20 * 60 * 1000 ms is twenty minutes. After completion, the progress bar is expected at
        // 1000, the time at 20:00 and the play icon back on the button.
        player.setDuration(20 * 60 * 1000);
        player.getOnCompletionListener().onCompletion(null);
        App.idle();
        assertEquals(1000, ((ProgressBar) play.findViewById(R.id.sb_progress)).getProgress());
        assertEquals("20:00", text(play, R.id.tv_current_time));
        assertEquals(android.R.drawable.ic_media_play,
                shadowOf(((ImageView) play.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId());

        // Taps the view with exactly that text; it opens a web screen given the test page under
        // the base URL.
        App.clickText(play.getWindow().getDecorView(), "去测试");
        Intent test = shadowOf(play).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(mBase + "files/learn-test.html", test.getStringExtra("url"));

        // Closing stops the video and shows the large play button again. The player screen's own
        // resource list pages like the detail one, to 23.
        play.findViewById(R.id.iv_close).performClick();
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
        assertEquals(View.VISIBLE, play.findViewById(R.id.play_btn).getVisibility());

        ListView res = play.findViewById(R.id.res_list);
        App.waitFor(() -> items(res, Res.class).size() == 10);
        pullUpAndWait(res, 10);
        pullUpAndWait(res, 20);
        assertEquals(23, items(res, Res.class).size());
    }

    @Test
    public void aWrittenReviewIsListedAndEmptyFieldsAreRefused() {
        // Kept as a controller so the detail screen can be paused and resumed after the review is
        // written.
        ActivityController<StudyDetailActivity> course = openCourse("c01");
        course.get().findViewById(R.id.bt_write_att).performClick();
        WriteAttainmentActivity write = (WriteAttainmentActivity) App.follow(course.get());

        // Each empty field is refused with its own toast and the screen stays open; only with both
        // fields filled does it send and finish.
        write.findViewById(R.id.bt_ok).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.title)).setText("重温入党誓词");
        write.findViewById(R.id.bt_ok).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        ((EditText) write.findViewById(R.id.content)).setText("逐条对照，查找差距。");
        write.findViewById(R.id.bt_ok).performClick();
        App.waitFor(write::isFinishing);
        assertEquals("发表成功!", ShadowToast.getTextOfLatestToast());

        // Pause then resume runs the detail screen's onPause and onResume before the review tab is
        // opened again. The new review is expected first of four, above the three already there,
        // under the member's user name.
        course.pause().resume();
        course.get().findViewById(R.id.study_attainment).performClick();
        App.idle();
        ListView reviews = course.get().findViewById(R.id.attainment_list);
        App.waitFor(() -> reviewTitles(reviews).size() == 4);
        assertEquals("重温入党誓词", reviewTitles(reviews).get(0));
        assertEquals("张党员", items(reviews, LearnReview.class).get(0).getUserName());
    }

    @Test
    public void learningCentreScoresComeFromFinishedResourcesAndItsListsPage() {
        Activity study = fromMemberTab(R.id.bt_learn_online);
        App.clickText(study.getWindow().getDecorView(), "个人中心");
        LearningCenterActivity centre = (LearningCenterActivity) App.follow(study);
        // The scores come with the centre's own request, so the test waits until the score text is
        // filled.
        App.waitFor(() -> text(centre, R.id.tv_score).length() > 0);

        // dangyuan finished 3 of c01's 23 lessons and the lessons of c02..c23 but one of c13's two,
        // 2 points each: 必修 28 of 68, 选修 22 of 24, in all 50 of 92.
        assertEquals("50.0分", text(centre, R.id.tv_score));
        // The bars match the percentage cut down, not rounded: 50/92 is 54.3 giving 54, 28/68 is
        // 41.2 giving 41, and 22/24 is 91.7 giving 91.
        assertEquals(54, ((ProgressBar) centre.findViewById(R.id.progress_learn_score)).getProgress());
        // The required and elective bars are read through their mProgress field by reflection, not
        // through a ProgressBar getter.
        assertEquals(41, (int) ReflectionHelpers.getField(centre.findViewById(R.id.progress_required), "mProgress"));
        assertEquals(91, (int) ReflectionHelpers.getField(centre.findViewById(R.id.progress_elective), "mProgress"));

        // The pager's first child holds the course list and its second the review list, each
        // paging from 10 to 23.
        ViewGroup pages = centre.findViewById(R.id.viewPages);
        ListView courses = (ListView) pages.getChildAt(0).findViewById(R.id.list_view);
        App.waitFor(() -> titles(courses).size() == 10);
        pullUpAndWait(courses, 10);
        pullUpAndWait(courses, 20);
        assertEquals(23, titles(courses).size());

        ListView reviews = (ListView) pages.getChildAt(1).findViewById(R.id.list_view);
        App.waitFor(() -> reviewTitles(reviews).size() == 10);
        pullUpAndWait(reviews, 10);
        pullUpAndWait(reviews, 20);
        assertEquals(23, reviewTitles(reviews).size());
        // Tapping the first review opens the course it belongs to, c01.
        reviews.performItemClick(null, 0, 0);
        assertEquals("c01", shadowOf(centre).getNextStartedActivity().getStringExtra("doc_id"));
    }

    @Test
    public void questionnaireSearchIsKeptWhenPagingAndOneOpensItsDetail() {
        QuestionnaireActivity quests = (QuestionnaireActivity) fromMemberTab(R.id.bt_questionnaire);
        ListView list = quests.findViewById(R.id.study_list);
        App.waitFor(() -> items(list, Question.class).size() == 10);

        ((EditText) quests.findViewById(R.id.et_search)).setText("学习");
        quests.findViewById(R.id.bt_search).performClick();
        // The search must have replaced the first page before paging; 11 questionnaires match, 10
        // on the first page plus 1.
        App.waitFor(() -> !App.refreshing(quests) && items(list, Question.class).stream().allMatch(q -> q.getQuestTitle().contains("学习")));
        pullUpAndWait(list, 10);
        List<Question> found = items(list, Question.class);
        assertEquals(11, found.size());
        assertTrue(found.stream().allMatch(q -> q.getQuestTitle().contains("学习")));

        list.performItemClick(null, 0, 0);
        // A questionnaire opens in the course detail screen, whose test button leads to the same
        // test page as the courses.
        StudyDetailActivity detail = (StudyDetailActivity) App.follow(quests);
        App.waitFor(() -> "党员学习需求调查".equals(text(detail, R.id.title)));
        detail.findViewById(R.id.bt_test).performClick();
        assertEquals(mBase + "files/learn-test.html",
                shadowOf(detail).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void theExamScreenListsItsQuestionsAndCancelClosesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExaminationActivity.class);
        // Started directly with only a title extra; the exam screen is expected to list six
        // questions.
        ExaminationActivity exam = App.start(ExaminationActivity.class, intent.putExtra("title", "党章知识测试"));

        assertEquals(6, ((ListView) exam.findViewById(R.id.problems)).getCount());
        exam.findViewById(R.id.cancel).performClick();
        assertTrue(exam.isFinishing());
    }

    @Test
    public void playWithoutAVideoAddressSaysSoAndKeepsThePlayButton() {
        App.loginAs("dangyuan");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class);
        // Started with only a doc_id, so no video address reaches the screen; the play tap is
        // refused with a toast and the play button stays.
        PlayVideoActivity play = App.start(PlayVideoActivity.class, intent.putExtra("doc_id", "c01"));

        play.findViewById(R.id.play_btn).performClick();
        assertEquals("所选视频信息缺失,不能播放", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, play.findViewById(R.id.play_btn).getVisibility());
    }

    @Test
    public void aRefreshAfterTheLastCoursePageNoLongerSaysNoMore() {
        Activity study = fromMemberTab(R.id.bt_learn_online);
        PullUpLoadListView list = study.findViewById(R.id.study_list);
        App.waitFor(() -> titles(list).size() == 10);
        ((EditText) study.findViewById(R.id.et_search)).setText("党章");
        study.findViewById(R.id.bt_search).performClick();
        App.waitFor(() -> !App.refreshing(study) && titles(list).stream().allMatch(t -> t.contains("党章")));
        pullUpAndWait(list, 10);
        // The second page held the last 2 of the 12 matches; one more pull finds nothing, and that
        // sets the list's no-more state.
        App.pullUp((PullUpLoadListView) list);
        App.waitFor(list::isNoMore);

        ((SwipeRefreshLayout.OnRefreshListener) study).onRefresh();
        App.waitFor(() -> !App.refreshing(study));
        assertEquals(10, titles(list).size());
        assertFalse(list.isNoMore());
    }

    @Test
    public void aRefreshAfterTheLastQuestionnairePageNoLongerSaysNoMore() {
        QuestionnaireActivity quests = (QuestionnaireActivity) fromMemberTab(R.id.bt_questionnaire);
        PullUpLoadListView list = quests.findViewById(R.id.study_list);
        App.waitFor(() -> items(list, Question.class).size() == 10);
        pullUpAndWait(list, 10);
        // One more pull past the last page puts the list in its no-more state, which the refresh
        // below must clear.
        App.pullUp((PullUpLoadListView) list);
        App.waitFor(list::isNoMore);

        quests.onRefresh();
        App.waitFor(() -> !App.refreshing(quests));
        assertEquals(10, items(list, Question.class).size());
        assertFalse(list.isNoMore());
    }

    /** Logs the party member in, opens the member tab and taps one of its entries. */
    private static Activity fromMemberTab(int entry) {
        MainActivity main = App.loginAs("dangyuan");
        main.findViewById(R.id.bt_member_center).performClick();
        // Lets the tab switch settle so the entry's view can be found and tapped.
        App.idle();
        main.findViewById(entry).performClick();
        return App.follow(main);
    }

    /** The course detail of that id, as the party member, once its title has loaded. */
    private static ActivityController<StudyDetailActivity> openCourse(String docId) {
        App.loginAs("dangyuan");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyDetailActivity.class)
                .putExtra("doc_id", docId);
        // setup() runs create, start, resume and visible; the controller is returned so callers
        // can drive the lifecycle further.
        ActivityController<StudyDetailActivity> course =
                Robolectric.buildActivity(StudyDetailActivity.class, intent).setup();
        // A filled title shows the course has loaded.
        App.waitFor(() -> text(course.get(), R.id.title).length() > 0);
        return course;
    }

    /** Whether the list's refresh (its first page, or a search) is still under way. */

    /** Scrolls the list to its last row, as a pull-up does, and waits for rows beyond count. */
    /** Pulls up until the next page has come, as a user pulls again when the first pull is not seen. */
    private static void pullUpAndWait(ListView list, int count) {
        // Each poll first checks for more than count rows and pulls again only when they are not
        // there, so a pull that was not acted on is repeated and no pull follows once the page has
        // come. Example: with 23 rows, count 10 ends once 20 show.
        App.waitFor(() -> {
            if (items(list, Object.class).size() > count) {
                return true;
            }
            App.pullUp((PullUpLoadListView) list);
            return false;
        });
    }


    /**
     * Rows whose item is not of the given type are left out, and so is any null item, since
     * isInstance is false for null; with Object.class only the null items drop out.
     */
    private static <T> List<T> items(ListView list, Class<T> type) {
        List<T> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (type.isInstance(item)) {
                items.add(type.cast(item));
            }
        }
        return items;
    }

    /**
     * Titles of the Study rows, in list order.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (Study s : items(list, Study.class)) {
            titles.add(s.getTitle());
        }
        return titles;
    }

    /**
     * Review titles of the LearnReview rows, in list order.
     */
    private static List<String> reviewTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (LearnReview r : items(list, LearnReview.class)) {
            titles.add(r.getReviewTitle());
        }
        return titles;
    }

    /** Taps the view showing exactly this text (e.g. a title-bar action). */
}
