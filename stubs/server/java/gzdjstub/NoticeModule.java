package gzdjstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * notice.module: the user's notices (noticeList), newest first so that a day's notices sit
 * together, paged, with a search on the title. A notice goes to the members of its org and of
 * every org below it; one without org goes to everyone. Seed part "notice" (seed-notice.json):
 * "items" with noticeId, title, time, detailUrl (a path under the base URL or absolute) and orgId.
 */
public class NoticeModule extends Module {

    /** One notice of the seed. */
    static class NoticeRec {
        String noticeId;
        String title;
        Date time;
        String detailUrl;
        String orgId;
    }

    private List<NoticeRec> mNotices = new ArrayList<>();

    public NoticeModule(StubServer server) {
        super(server, "notice");
        method("noticeList", this::noticeList);
    }

    @Override
    protected void load(JsonObject data) {
        mNotices = State.listOf(data.get("items"), NoticeRec.class);
    }

    private Envelope noticeList(Req req) {
        UserRec u = currentUser(req);
        List<NoticeRec> hits = new ArrayList<>();
        for (NoticeRec n : mNotices) {
            if (reaches(n.orgId, u.orgId) && matches(n.title, req.get("searchStr"))) {
                hits.add(n);
            }
        }
        hits.sort(Comparator.comparing((NoticeRec n) -> n.time, Comparator.nullsLast(Comparator.reverseOrder())));
        List<Map<String, Object>> page = new ArrayList<>();
        for (NoticeRec n : pageOf(hits, req)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("noticeId", n.noticeId);
            m.put("title", n.title);
            m.put("time", formatDate(n.time));
            m.put("detailUrl", url(n.detailUrl));
            page.add(m);
        }
        return ok(page, hits.size());
    }

    /** True when a notice of org noticeOrgId goes to a member of org userOrgId. */
    private boolean reaches(String noticeOrgId, String userOrgId) {
        if (noticeOrgId == null || noticeOrgId.isEmpty()) {
            return true;
        }
        for (OrgRec o = state().org(userOrgId); o != null; o = state().org(o.parentId)) {
            if (noticeOrgId.equals(o.orgId)) {
                return true;
            }
        }
        return false;
    }
}
