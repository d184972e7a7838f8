package gzdjstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * learn.module: online study. Courses (learnType 1) and exams (learnType 2), each with resources
 * (video lessons worth resScore points); a user has finished some resources, and "my courses" are
 * the courses of which the user finished at least one. learnCenter sums the points of the
 * courses' resources (bx = 必修 courses, xx = 选修) and of those the user finished. Reviews are kept
 * per course, newest first. learnDetail also answers a questionnaire's id (quest.module), as the
 * questionnaire list opens the course detail. Seed parts (seed-learn.json): "courses", "resources",
 * "finished" (userCode, resId) and "reviews".
 */
public class LearnModule extends Module {
    private static final String REQUIRED = "必修";
    private static final String ELECTIVE = "选修";

    /** A course or an exam. */
    static class CourseRec {
        String docId;
        String learnType;
        String title;
        String catName;
        String docType;
        String docScore;
        Date time;
        String docImg;
        String docDesc;
        String testUrl;
    }

    /** A resource (lesson) of a course. */
    static class ResRec {
        String resId;
        String docId;
        String resName;
        String resDuration;
        String resScore;
        String resPath;
        String testUrl;
    }

    /** A resource a user finished. */
    static class FinishedRec {
        String userCode;
        String resId;
    }

    /** A review of a course. */
    static class ReviewRec {
        String docId;
        String reviewTitle;
        String reviewContent;
        String userCode;
        String userName;
        String orgId;
        String orgName;
        Date reviewTime;
    }

    private List<CourseRec> mCourses;
    private List<ResRec> mResources;
    private List<FinishedRec> mFinished;
    private List<ReviewRec> mReviews;

    public LearnModule(StubServer server) {
        super(server, "learn");
        method("learnList", this::learnList);
        method("learnDetail", this::learnDetail);
        method("learnCenter", this::learnCenter);
        method("resList", this::resList);
        method("addlearnReview", this::addLearnReview);
        method("learnReviewList", this::learnReviewList);
    }

    @Override
    protected void load(JsonObject data) {
        mCourses = State.listOf(data.get("courses"), CourseRec.class);
        mCourses.sort(Comparator.comparing((CourseRec c) -> c.time).reversed());
        mResources = State.listOf(data.get("resources"), ResRec.class);
        mFinished = State.listOf(data.get("finished"), FinishedRec.class);
        mReviews = State.listOf(data.get("reviews"), ReviewRec.class);
        mReviews.sort(Comparator.comparing((ReviewRec r) -> r.reviewTime).reversed());
    }

    private Envelope learnList(Req req) {
        UserRec user = currentUser(req);
        boolean own = "true".equals(req.get("ownFlag"));
        List<Map<String, Object>> hits = new ArrayList<>();
        for (CourseRec c : mCourses) {
            if ((!req.has("learnType") || c.learnType.equals(req.get("learnType")))
                    && (!own || hasStudied(user, c))
                    && matches(c.title, req.get("searchStr"))) {
                hits.add(study(c));
            }
        }
        return page(hits, req);
    }

    private Envelope learnDetail(Req req) {
        currentUser(req);
        String docId = req.need("docId", "缺少课程编号");
        CourseRec c = course(docId);
        if (c != null) {
            return ok(study(c));
        }
        QuestModule.QuestRec q = mServer.module(QuestModule.class).quest(docId);
        if (q == null) {
            throw fail("课程不存在");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("docId", q.questId);
        m.put("title", q.questTitle);
        m.put("docImg", "");
        m.put("time", formatDate(q.createTime));
        m.put("catName", "调查问卷");
        m.put("docType", "问卷");
        m.put("docScore", "0");
        m.put("docDesc", q.questDesc);
        m.put("testUrl", url(q.questUrl));
        return ok(m);
    }

    private Envelope learnCenter(Req req) {
        UserRec user = currentUser(req);
        float bxTotal = 0, xxTotal = 0, bxGain = 0, xxGain = 0, total = 0, gain = 0;
        for (ResRec r : mResources) {
            CourseRec c = course(r.docId);
            if (c == null || !"1".equals(c.learnType)) {
                continue;
            }
            float score = Float.parseFloat(r.resScore);
            float got = isFinished(user, r) ? score : 0;
            total += score;
            gain += got;
            if (REQUIRED.equals(c.docType)) {
                bxTotal += score;
                bxGain += got;
            } else if (ELECTIVE.equals(c.docType)) {
                xxTotal += score;
                xxGain += got;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("totalScore", total);
        m.put("gainScore", gain);
        m.put("bxTotal", bxTotal);
        m.put("xxTotal", xxTotal);
        m.put("bxGain", bxGain);
        m.put("xxGain", xxGain);
        return ok(m);
    }

    private Envelope resList(Req req) {
        UserRec user = currentUser(req);
        String docId = existingDoc(req);
        List<Map<String, Object>> hits = new ArrayList<>();
        for (ResRec r : mResources) {
            if (r.docId.equals(docId)) {
                hits.add(res(r, user));
            }
        }
        return page(hits, req);
    }

    private Envelope addLearnReview(Req req) {
        UserRec user = currentUser(req);
        String docId = existingDoc(req);
        ReviewRec r = new ReviewRec();
        r.docId = docId;
        r.reviewTitle = req.need("reviewTitle", "标题不能为空").trim();
        r.reviewContent = req.need("reviewContent", "内容不能为空").trim();
        r.userCode = user.userCode;
        r.userName = user.userName;
        r.orgId = user.orgId;
        r.orgName = user.orgName;
        r.reviewTime = now();
        mReviews.add(0, r);
        return ok();
    }

    private Envelope learnReviewList(Req req) {
        UserRec user = currentUser(req);
        boolean own = "true".equals(req.get("ownFlag"));
        String docId = own ? req.get("docId") : req.need("docId", "缺少课程编号");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (ReviewRec r : mReviews) {
            if ((!own || user.userCode.equals(r.userCode)) && (docId == null || docId.equals(r.docId))) {
                hits.add(review(r));
            }
        }
        return page(hits, req);
    }

    /** The request's docId, which must name a course or a questionnaire. */
    private String existingDoc(Req req) {
        String docId = req.need("docId", "缺少课程编号");
        if (course(docId) == null && mServer.module(QuestModule.class).quest(docId) == null) {
            throw fail("课程不存在");
        }
        return docId;
    }

    private CourseRec course(String docId) {
        for (CourseRec c : mCourses) {
            if (c.docId.equals(docId)) {
                return c;
            }
        }
        return null;
    }

    private boolean isFinished(UserRec user, ResRec r) {
        for (FinishedRec f : mFinished) {
            if (f.userCode.equals(user.userCode) && f.resId.equals(r.resId)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasStudied(UserRec user, CourseRec c) {
        for (ResRec r : mResources) {
            if (r.docId.equals(c.docId) && isFinished(user, r)) {
                return true;
            }
        }
        return false;
    }

    /** The app's Study; its video is the course's first resource. */
    private Map<String, Object> study(CourseRec c) {
        ResRec first = null;
        for (ResRec r : mResources) {
            if (r.docId.equals(c.docId)) {
                first = r;
                break;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("docId", c.docId);
        m.put("title", c.title);
        m.put("docImg", url(c.docImg));
        m.put("time", formatDate(c.time));
        m.put("catName", c.catName);
        m.put("docType", c.docType);
        m.put("docScore", c.docScore);
        m.put("docDesc", c.docDesc);
        m.put("resUrl", first == null ? null : url(first.resPath));
        m.put("resName", first == null ? null : first.resName);
        m.put("testUrl", url(c.testUrl));
        return m;
    }

    private Map<String, Object> res(ResRec r, UserRec user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resId", r.resId);
        m.put("resName", r.resName);
        m.put("resDuration", r.resDuration);
        m.put("resPath", url(r.resPath));
        m.put("resScore", r.resScore);
        m.put("learnFlag", isFinished(user, r) ? "1" : "0");
        m.put("testUrl", url(r.testUrl));
        return m;
    }

    private Map<String, Object> review(ReviewRec r) {
        CourseRec c = course(r.docId);
        QuestModule.QuestRec q = c == null ? mServer.module(QuestModule.class).quest(r.docId) : null;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("docId", r.docId);
        m.put("docTitle", c != null ? c.title : q != null ? q.questTitle : "");
        m.put("reviewTitle", r.reviewTitle);
        m.put("reviewContent", r.reviewContent);
        m.put("userName", r.userName);
        m.put("orgName", r.orgName);
        m.put("reviewTime", formatDate(r.reviewTime));
        return m;
    }
}
