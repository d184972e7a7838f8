package gzdjstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * activity.module: the party activities of an organisation (list, newest first, paged, with a
 * search on the title; detail), creating one with its type, time, place, uploaded image and the
 * people taking part, the live records written during an activity, the activity types, the users
 * of the organisation to pick the people from, and signing in at an activity (who, where, when).
 * Seed part "activity" (seed-activity.json): "types", "activities" (actType is a type id,
 * userCodes the people, actImg a path under the base URL or a URL) and "lives".
 */
public class ActivityModule extends Module {

    /** A type of activity. */
    public static class TypeRec {
        public String typeId;
        public String typeName;
    }

    /** An activity: actType is the type id, userCodes the people taking part. */
    public static class ActRec {
        public String actId;
        public String orgId;
        public String actTitle;
        public String actType;
        public String actAddr;
        public String actContent;
        public Date actTime;
        public String actLat;
        public String actLon;
        public String actImg;
        public List<String> userCodes = new ArrayList<>();
        public String creatorCode;
    }

    /** A live record written during an activity. */
    public static class LiveRec {
        public String liveId;
        public String actId;
        public String userCode;
        public String userName;
        public String orgName;
        public String liveContent;
        public Date liveTime;
    }

    /** A sign-in at an activity. */
    public static class SignRec {
        public String timeId;
        public String actId;
        public String userCode;
        public String lat;
        public String lon;
        public String addr;
        public Date signTime;
    }

    private List<TypeRec> mTypes = new ArrayList<>();
    private List<ActRec> mActs = new ArrayList<>();
    private List<LiveRec> mLives = new ArrayList<>();
    private List<SignRec> mSigns = new ArrayList<>();

    public ActivityModule(StubServer server) {
        super(server, "activity");
        method("activityList", this::activityList);
        method("activityDetail", this::activityDetail);
        method("activityLiveList", this::activityLiveList);
        method("addActivityLive", this::addActivityLive);
        method("activityTypeList", this::activityTypeList);
        method("userList", this::userList);
        method("addActivity", this::addActivity);
        method("addActivityImg", this::addActivityImg);
        method("signIn", this::signIn);
    }

    @Override
    protected void load(JsonObject data) {
        mTypes = State.listOf(data.get("types"), TypeRec.class);
        mActs = State.listOf(data.get("activities"), ActRec.class);
        mLives = State.listOf(data.get("lives"), LiveRec.class);
        mSigns = new ArrayList<>();
    }

    /** Test hook: the activity of that title, or null. */
    public ActRec activityByTitle(String title) {
        for (ActRec a : mActs) {
            if (a.actTitle != null && a.actTitle.equals(title)) {
                return a;
            }
        }
        return null;
    }

    /** Test hook: the sign-ins made at that activity, in the order made. */
    public List<SignRec> signIns(String actId) {
        List<SignRec> list = new ArrayList<>();
        for (SignRec s : mSigns) {
            if (s.actId.equals(actId)) {
                list.add(s);
            }
        }
        return list;
    }

    private Envelope activityList(Req req) {
        UserRec u = currentUser(req);
        String orgId = req.get("orgId", u.orgId);
        List<ActRec> hits = new ArrayList<>();
        for (ActRec a : mActs) {
            if (orgId.equals(a.orgId) && matches(a.actTitle, req.get("searchStr"))) {
                hits.add(a);
            }
        }
        hits.sort(Comparator.comparing((ActRec a) -> a.actTime, Comparator.nullsLast(Comparator.reverseOrder())));
        List<Map<String, Object>> page = new ArrayList<>();
        for (ActRec a : pageOf(hits, req)) {
            page.add(bean(a));
        }
        return ok(page, hits.size());
    }

    private Envelope activityDetail(Req req) {
        currentUser(req);
        return ok(bean(activity(req)));
    }

    private Envelope activityLiveList(Req req) {
        currentUser(req);
        ActRec a = activity(req);
        List<LiveRec> hits = new ArrayList<>();
        for (LiveRec l : mLives) {
            if (a.actId.equals(l.actId)) {
                hits.add(l);
            }
        }
        hits.sort(Comparator.comparing((LiveRec l) -> l.liveTime, Comparator.nullsLast(Comparator.reverseOrder())));
        List<Map<String, Object>> page = new ArrayList<>();
        for (LiveRec l : pageOf(hits, req)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("liveContent", l.liveContent);
            m.put("userName", l.userName);
            m.put("orgName", l.orgName);
            m.put("liveTime", formatDate(l.liveTime));
            page.add(m);
        }
        return ok(page, hits.size());
    }

    private Envelope addActivityLive(Req req) {
        UserRec u = currentUser(req);
        ActRec a = activity(req);
        LiveRec l = new LiveRec();
        l.liveId = newId("live");
        l.actId = a.actId;
        l.userCode = u.userCode;
        l.userName = u.userName;
        l.orgName = u.orgName;
        l.liveContent = req.need("liveContent", "请输入内容");
        l.liveTime = now();
        mLives.add(0, l);
        return ok();
    }

    private Envelope activityTypeList(Req req) {
        currentUser(req);
        return ok(new ArrayList<>(mTypes));
    }

    /** The users of the organisation sent (the caller's own by default), by name search, paged. */
    private Envelope userList(Req req) {
        UserRec u = currentUser(req);
        String orgCode = req.get("orgCode", u.orgCode);
        List<Map<String, Object>> hits = new ArrayList<>();
        for (UserRec x : state().users()) {
            if (orgCode.equals(x.orgCode) && matches(x.userName, req.get("searchStr"))) {
                hits.add(userBean(x, null));
            }
        }
        return page(hits, req);
    }

    private Envelope addActivity(Req req) {
        UserRec u = currentUser(req);
        ActRec a = new ActRec();
        a.actTitle = req.need("actTitle", "请输入活动名称");
        a.actContent = req.need("actContent", "请输入活动内容");
        a.actAddr = req.need("actAddr", "请输入活动地址");
        a.actType = req.need("actType", "请选择活动类型");
        if (typeName(a.actType) == null) {
            return error("活动类型不存在");
        }
        a.actTime = parseDate(req.need("actTime", "活动时间不为空"));
        if (a.actTime == null) {
            return error("活动时间格式不正确");
        }
        for (String code : req.need("userCodes", "参会人员不为空").split(",")) {
            code = code.trim();
            if (code.isEmpty() || a.userCodes.contains(code)) {
                continue;
            }
            if (state().userByCode(code) == null) {
                return error("参会人员不存在");
            }
            a.userCodes.add(code);
        }
        if (a.userCodes.isEmpty()) {
            return error("参会人员不为空");
        }
        a.actImg = req.need("img", "请上传活动图片");
        a.actLat = req.get("actLat");
        a.actLon = req.get("actLon");
        a.orgId = req.get("orgId", u.orgId);
        a.creatorCode = u.userCode;
        a.actId = newId("act");
        mActs.add(a);
        return ok();
    }

    private Envelope addActivityImg(Req req) {
        currentUser(req);
        Req.Upload picture = req.file("picture");
        if (picture == null || picture.getBytes().length == 0) {
            return error("请选择图片");
        }
        return ok(storeUpload(picture));
    }

    private Envelope signIn(Req req) {
        UserRec u = currentUser(req);
        ActRec a = activity(req);
        SignRec s = new SignRec();
        s.lat = req.need("lat", "未获取到位置");
        s.lon = req.need("lon", "未获取到位置");
        s.addr = req.get("addr", "");
        s.actId = a.actId;
        s.userCode = u.userCode;
        s.signTime = now();
        s.timeId = newId("sign");
        mSigns.add(s);
        Map<String, Object> register = new LinkedHashMap<>();
        register.put("signTime", formatDate(s.signTime));
        register.put("timeId", s.timeId);
        return ok(register);
    }

    /** The activity the request names by actId; an error if there is none. */
    private ActRec activity(Req req) {
        String actId = req.need("actId", "请选择活动");
        for (ActRec a : mActs) {
            if (actId.equals(a.actId)) {
                return a;
            }
        }
        throw fail("活动不存在");
    }

    private String typeName(String typeId) {
        for (TypeRec t : mTypes) {
            if (t.typeId.equals(typeId)) {
                return t.typeName;
            }
        }
        return null;
    }

    /** The fields of the app's PartyActivities: the type by name, the people as their count. */
    private Map<String, Object> bean(ActRec a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("actId", a.actId);
        m.put("actTitle", a.actTitle);
        m.put("actType", typeName(a.actType));
        m.put("actCount", String.valueOf(a.userCodes.size()));
        m.put("actTime", formatDate(a.actTime));
        m.put("actAddr", a.actAddr);
        m.put("actLat", a.actLat);
        m.put("actLon", a.actLon);
        m.put("actImg", url(a.actImg));
        m.put("actContent", a.actContent);
        return m;
    }
}
