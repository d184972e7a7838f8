package gzdjstub;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * volunteer.module: volunteer activities (lists by owner and applicant, detail, applicants, apply,
 * publish with its attributes and image), sign-in and sign-out, the records and the hours, and
 * make-up entries.
 * Seed (seed-volunteer.json): "bases", "classes", "projects" ({id, name}); "activities" whose
 * begin, end, deadline and created are days from now (the seed stays current); "applies"
 * ({actId, userCode, status}); "signs" (closed sign-ins: at, days from now, lasting hours) and
 * "regists" (make-ups, timeLength in hours).
 * Rule: an application is approved (ADD_STATUS 1) while the approved ones are fewer than the
 * activity's limit; later ones wait (0). Hours are sums of closed sign-ins and make-ups.
 */
public class VolunteerModule extends Module {
    static final String CLOSED_MSG = "抱歉，活动报名时间已截止...";
    static final String NOT_SIGNED_MSG = "活动尚未签到";
    private static final long DAY = 24L * 3600 * 1000;

    static class AttrRec {
        String id;
        String name;
    }

    static class ActRec {
        String actId;
        String title;
        String actImg;
        String actAbstract;
        String actContent;
        String address;
        String lat;
        String lon;
        String baseId;
        String classId;
        String projectId;
        String publisher;
        int limit;
        double begin;
        double end;
        double deadline;
        double created;
        transient Date actBegin;
        transient Date actEnd;
        transient Date deadlineTime;
        transient Date createTime;
    }

    static class ApplyRec {
        String actId;
        String userCode;
        int status;
        Date applyTime;
    }

    static class SignRec {
        String timeId;
        String actId;
        String userCode;
        Date signIn;
        String signInLat;
        String signInLon;
        String signInAddr;
        Date signOut;
        String signOutLat;
        String signOutLon;
        String signOutAddr;
        double at;
        double hours;
    }

    static class RegistRec {
        String userCode;
        String actName;
        String actTime;
        String actAddr;
        String actContent;
        String timeLength;
        Date createTime;
    }

    private List<AttrRec> mBases;
    private List<AttrRec> mClasses;
    private List<AttrRec> mProjects;
    private List<ActRec> mActs;
    private List<ApplyRec> mApplies;
    private List<SignRec> mSigns;
    private List<RegistRec> mRegists;

    public VolunteerModule(StubServer server) {
        super(server, "volunteer");
        method("activityList", this::activityList);
        method("activityDetail", this::activityDetail);
        method("applyList", this::applyList);
        method("activityApply", this::activityApply);
        method("getActivityAttribute", this::getActivityAttribute);
        method("addActivity", this::addActivity);
        method("addActivityImg", this::addActivityImg);
        method("hasSignIn", this::hasSignIn);
        method("signIn", this::signIn);
        method("signOut", this::signOut);
        method("IsSignOut", this::isSignOut);
        method("signList", this::signList);
        method("registList", this::registList);
        method("volunteerTime", this::volunteerTime);
        method("registTime", this::registTime);
    }

    @Override
    protected void load(JsonObject data) {
        mBases = State.listOf(data.get("bases"), AttrRec.class);
        mClasses = State.listOf(data.get("classes"), AttrRec.class);
        mProjects = State.listOf(data.get("projects"), AttrRec.class);
        mActs = State.listOf(data.get("activities"), ActRec.class);
        long now = now().getTime() / 60000 * 60000;
        for (ActRec a : mActs) {
            a.actBegin = new Date(now + (long) (a.begin * DAY));
            a.actEnd = new Date(now + (long) (a.end * DAY));
            a.deadlineTime = new Date(now + (long) (a.deadline * DAY));
            a.createTime = new Date(now + (long) (a.created * DAY));
        }
        mApplies = State.listOf(data.get("applies"), ApplyRec.class);
        for (ApplyRec a : mApplies) {
            if (a.applyTime == null) {
                a.applyTime = act(a.actId).createTime;
            }
        }
        mSigns = State.listOf(data.get("signs"), SignRec.class);
        for (SignRec s : mSigns) {
            s.signIn = new Date(now + (long) (s.at * DAY));
            s.signOut = new Date(s.signIn.getTime() + (long) (s.hours * 3600000));
        }
        mRegists = State.listOf(data.get("regists"), RegistRec.class);
    }

    /** Test hook: moves the user's open sign-in back by that many minutes (a sign-in that lasted). */
    public void backdateOpenSignIn(String userCode, int minutes) {
        SignRec open = openSign(userCode);
        open.signIn = new Date(open.signIn.getTime() - minutes * 60000L);
    }

    // ---- activities ----

    private Envelope activityList(Req req) {
        UserRec u = currentUser(req);
        String ownType = req.get("ownType", "");
        List<ActRec> hits = new ArrayList<>();
        for (ActRec a : mActs) {
            boolean own = "1".equals(ownType) ? u.userCode.equals(a.publisher)
                    : !"2".equals(ownType) || apply(a.actId, u.userCode) != null;
            if (own && (matches(a.title, req.get("searchStr")) || matches(a.address, req.get("searchStr")))) {
                hits.add(a);
            }
        }
        hits.sort(Comparator.comparing((ActRec a) -> a.createTime).reversed());
        List<Map<String, Object>> beans = new ArrayList<>();
        for (ActRec a : pageOf(hits, req)) {
            beans.add(actBean(a, u));
        }
        return ok(beans, hits.size());
    }

    private Envelope activityDetail(Req req) {
        UserRec u = currentUser(req);
        return ok(actBean(needAct(req), u));
    }

    private Envelope applyList(Req req) {
        currentUser(req);
        ActRec a = needAct(req);
        List<Map<String, Object>> users = new ArrayList<>();
        for (ApplyRec ap : mApplies) {
            UserRec applicant = state().userByCode(ap.userCode);
            if (ap.actId.equals(a.actId) && applicant != null) {
                users.add(userBean(applicant, null));
            }
        }
        return ok(users);
    }

    private Envelope activityApply(Req req) {
        UserRec u = currentUser(req);
        ActRec a = needAct(req);
        if (now().after(a.deadlineTime)) {
            return error(CLOSED_MSG);
        }
        if (apply(a.actId, u.userCode) != null) {
            return error("您已报名该活动");
        }
        ApplyRec ap = new ApplyRec();
        ap.actId = a.actId;
        ap.userCode = u.userCode;
        ap.applyTime = now();
        ap.status = approvedCount(a.actId) < a.limit ? 1 : 0;
        mApplies.add(ap);
        return ok().withMsg(ap.status == 1 ? "报名成功" : "报名成功，名额已满，请等待审核");
    }

    private Envelope getActivityAttribute(Req req) {
        currentUser(req);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("baseList", mBases);
        m.put("classList", mClasses);
        m.put("projectList", mProjects);
        return ok(m);
    }

    private Envelope addActivity(Req req) {
        UserRec u = currentUser(req);
        ActRec a = new ActRec();
        a.title = req.need("name", "请输入活动名称").trim();
        a.address = req.need("addr", "请选择活动地点");
        a.projectId = attr(mProjects, req.need("projectId", "请选择所属项目"), "所属项目不存在");
        a.baseId = attr(mBases, req.need("baseId", "请选择所属基地"), "所属基地不存在");
        a.classId = attr(mClasses, req.need("classId", "请选择所属分类"), "所属分类不存在");
        a.actAbstract = req.need("abstract", "请填写活动摘要");
        a.actContent = req.need("content", "请填写活动详情");
        a.actImg = req.need("img", "请上传活动图片");
        a.actBegin = time(req.need("beginTime", "请选择开始时间"));
        a.actEnd = time(req.need("endTime", "请选择结束时间"));
        a.deadlineTime = time(req.need("deadlineTime", "请选择报名截止时间"));
        if (!a.actEnd.after(a.actBegin)) {
            return error("结束时间须晚于开始时间");
        }
        a.limit = req.getInt("limit", 0);
        if (a.limit <= 0) {
            return error("志愿者名额须为正整数");
        }
        a.lat = req.get("lat");
        a.lon = req.get("lon");
        a.publisher = u.userCode;
        a.createTime = now();
        a.actId = newId("va");
        mActs.add(a);
        return ok().withMsg("添加活动成功");
    }

    private Envelope addActivityImg(Req req) {
        currentUser(req);
        Req.Upload picture = req.file("picture");
        if (picture == null || picture.getBytes().length == 0) {
            return error("请选择图片");
        }
        return ok(storeUpload(picture));
    }

    // ---- sign-in, sign-out, records ----

    private Envelope hasSignIn(Req req) {
        UserRec u = currentUser(req);
        String actId = req.need("actId", "缺少活动编号");
        SignRec open = openSign(u.userCode);
        if (open == null || !open.actId.equals(actId)) {
            return ok().withMsg(NOT_SIGNED_MSG);
        }
        return ok(register(open)).withMsg("已签到");
    }

    private Envelope signIn(Req req) {
        UserRec u = currentUser(req);
        ActRec a = needAct(req);
        ApplyRec ap = apply(a.actId, u.userCode);
        if (ap == null || ap.status != 1) {
            return error("您的活动报名申请未通过审核，无法签到");
        }
        SignRec open = openSign(u.userCode);
        if (open != null) {
            return error(open.actId.equals(a.actId) ? "您已签到" : "请先签退“" + act(open.actId).title + "”");
        }
        SignRec s = new SignRec();
        s.timeId = newId("t");
        s.actId = a.actId;
        s.userCode = u.userCode;
        s.signIn = now();
        s.signInLat = req.get("lat");
        s.signInLon = req.get("lon");
        s.signInAddr = req.get("addr");
        mSigns.add(s);
        return ok(register(s)).withMsg("签到成功");
    }

    private Envelope signOut(Req req) {
        UserRec u = currentUser(req);
        String timeId = req.need("timeId", "缺少签到记录");
        SignRec s = null;
        for (SignRec r : mSigns) {
            if (r.timeId.equals(timeId) && r.userCode.equals(u.userCode)) {
                s = r;
            }
        }
        if (s == null) {
            return error("未找到签到记录");
        }
        if (s.signOut != null) {
            return error("您已签退");
        }
        s.signOut = now();
        s.signOutLat = req.get("lat");
        s.signOutLon = req.get("lon");
        s.signOutAddr = req.get("addr");
        s.hours = hoursBetween(s.signIn, s.signOut);
        return ok().withMsg("签退成功，本次志愿时长" + hoursText(s.hours));
    }

    private Envelope isSignOut(Req req) {
        UserRec u = currentUser(req);
        SignRec open = openSign(u.userCode);
        if (open == null) {
            return ok(null);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("actId", open.actId);
        m.put("actName", act(open.actId).title);
        m.put("lat", open.signInLat);
        m.put("lon", open.signInLon);
        m.put("addr", open.signInAddr);
        m.put("signTime", formatDate(open.signIn));
        m.put("signFlag", "1");
        m.put("timeId", open.timeId);
        return ok(m);
    }

    /** The user's sign-ins, newest first, those of one activity together. */
    private Envelope signList(Req req) {
        UserRec u = currentUser(req);
        List<SignRec> mine = new ArrayList<>();
        for (SignRec s : mSigns) {
            if (s.userCode.equals(u.userCode)) {
                mine.add(s);
            }
        }
        mine.sort(Comparator.comparing((SignRec s) -> s.signIn).reversed());
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (SignRec s : mine) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("actId", s.actId);
            m.put("actName", act(s.actId).title);
            m.put("signIn", formatDate(s.signIn));
            m.put("signInLat", s.signInLat);
            m.put("signInLon", s.signInLon);
            m.put("signInAddr", s.signInAddr);
            m.put("signOut", s.signOut == null ? "" : formatDate(s.signOut));
            m.put("signOutLat", s.signOutLat);
            m.put("signOutLon", s.signOutLon);
            m.put("signOutAddr", s.signOutAddr);
            m.put("timeLength", s.signOut == null ? "未签退" : hoursText(s.hours));
            groups.computeIfAbsent(s.actId, k -> new ArrayList<>()).add(m);
        }
        return ok(flatten(groups));
    }

    /** The user's make-up entries, newest first, those of one activity name together. */
    private Envelope registList(Req req) {
        UserRec u = currentUser(req);
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (int i = mRegists.size() - 1; i >= 0; i--) {
            RegistRec r = mRegists.get(i);
            if (r.userCode.equals(u.userCode)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("actName", r.actName);
                m.put("actTime", r.actTime);
                m.put("actAddr", r.actAddr);
                m.put("actContent", r.actContent);
                m.put("timeLength", hoursText(Double.parseDouble(r.timeLength)));
                groups.computeIfAbsent(r.actName, k -> new ArrayList<>()).add(m);
            }
        }
        return ok(flatten(groups));
    }

    private Envelope volunteerTime(Req req) {
        UserRec u = currentUser(req);
        double hours = 0;
        for (SignRec s : mSigns) {
            if (s.userCode.equals(u.userCode) && s.signOut != null) {
                hours += s.hours;
            }
        }
        for (RegistRec r : mRegists) {
            if (r.userCode.equals(u.userCode)) {
                hours += Double.parseDouble(r.timeLength);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("volunteerTime", hoursText(hours));
        return ok(m);
    }

    private Envelope registTime(Req req) {
        UserRec u = currentUser(req);
        RegistRec r = new RegistRec();
        r.userCode = u.userCode;
        r.actName = req.need("actName", "请输入活动名称").trim();
        r.actTime = req.need("actTime", "请输入活动时间");
        r.actAddr = req.need("actAddr", "请输入活动地点");
        r.actContent = req.need("actContent", "请输入服务内容");
        r.timeLength = req.need("timeLength", "请输入服务时长").trim();
        try {
            if (Double.parseDouble(r.timeLength) <= 0) {
                return error("服务时长须大于0");
            }
        } catch (NumberFormatException e) {
            return error("服务时长须为小时数");
        }
        r.createTime = now();
        mRegists.add(r);
        return ok().withMsg("补签成功");
    }

    // ---- helpers ----

    private Map<String, Object> actBean(ActRec a, UserRec u) {
        ApplyRec mine = apply(a.actId, u.userCode);
        int applyCount = 0;
        for (ApplyRec ap : mApplies) {
            if (ap.actId.equals(a.actId)) {
                applyCount++;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("actId", a.actId);
        m.put("title", a.title);
        m.put("actImg", url(a.actImg));
        m.put("actAbstract", a.actAbstract);
        m.put("actContent", a.actContent);
        m.put("address", a.address);
        m.put("actBegin", formatDate(a.actBegin));
        m.put("actEnd", formatDate(a.actEnd));
        m.put("deadlineTime", formatDate(a.deadlineTime));
        m.put("applyCount", applyCount);
        m.put("limit", a.limit);
        m.put("isApply", mine == null ? 0 : 1);
        m.put("ADD_STATUS", mine == null ? 0 : mine.status);
        m.put("detailUrl", url("gzdj-api/volunteer.module?method=activityDetail&actId=" + a.actId));
        return m;
    }

    private ActRec act(String actId) {
        for (ActRec a : mActs) {
            if (a.actId.equals(actId)) {
                return a;
            }
        }
        return null;
    }

    private ActRec needAct(Req req) {
        ActRec a = act(req.need("actId", "缺少活动编号"));
        if (a == null) {
            throw fail("活动不存在");
        }
        return a;
    }

    private ApplyRec apply(String actId, String userCode) {
        for (ApplyRec ap : mApplies) {
            if (ap.actId.equals(actId) && ap.userCode.equals(userCode)) {
                return ap;
            }
        }
        return null;
    }

    private int approvedCount(String actId) {
        int n = 0;
        for (ApplyRec ap : mApplies) {
            if (ap.actId.equals(actId) && ap.status == 1) {
                n++;
            }
        }
        return n;
    }

    private SignRec openSign(String userCode) {
        for (SignRec s : mSigns) {
            if (s.userCode.equals(userCode) && s.signOut == null) {
                return s;
            }
        }
        return null;
    }

    private static Map<String, Object> register(SignRec s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("signTime", formatDate(s.signIn));
        m.put("timeId", s.timeId);
        return m;
    }

    private static String attr(List<AttrRec> list, String id, String missing) {
        for (AttrRec a : list) {
            if (a.id.equals(id)) {
                return id;
            }
        }
        throw fail(missing);
    }

    private static Date time(String text) {
        Date d = parseDate(text);
        if (d == null) {
            throw fail("时间格式错误：" + text);
        }
        return d;
    }

    /** Hours from one time to another, to a tenth of an hour. */
    private static double hoursBetween(Date from, Date to) {
        return Math.round((to.getTime() - from.getTime()) / 360000.0) / 10.0;
    }

    /** 1.5 gives "1.5小时", 2.0 gives "2小时". */
    private static String hoursText(double hours) {
        return BigDecimal.valueOf(hours).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros()
                .toPlainString() + "小时";
    }

    private static List<Map<String, Object>> flatten(Map<String, List<Map<String, Object>>> groups) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (List<Map<String, Object>> g : groups.values()) {
            out.addAll(g);
        }
        return out;
    }
}
