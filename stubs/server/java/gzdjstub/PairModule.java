package gzdjstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * pair.module: pairings (pairList), the pairs of the org the app names by orgCode (the user's own
 * org when none is sent) and of the orgs below it. Seed part "pair" (seed-pair.json): "items", each
 * with the app's Pairing wire keys (jg side: the org's own branch, zb side: its partner) and orgId,
 * the org the pair belongs to.
 */
public class PairModule extends Module {

    /** One pairing of the seed, as the app's Pairing reads it, plus its org. */
    static class PairRec {
        String pairId;
        String orgId;
        String jgName;
        String zbName;
        String jgSecertary;
        String zbSecertary;
        int jgMemberCount;
        int zbMemberCount;
        String jgOrganProp;
        String zbOrganProp;
        String jgContactName;
        String zbContactName;
        String jgContactPhone;
        String zbContactPhone;
        String jgDesc;
        String zbDesc;
    }

    private List<PairRec> mPairs = new ArrayList<>();

    public PairModule(StubServer server) {
        super(server, "pair");
        method("pairList", this::pairList);
    }

    @Override
    protected void load(JsonObject data) {
        mPairs = State.listOf(data.get("items"), PairRec.class);
    }

    private Envelope pairList(Req req) {
        UserRec u = currentUser(req);
        OrgRec org = state().orgByCode(req.get("orgCode", u.orgCode));
        if (org == null) {
            return error("组织不存在");
        }
        List<PairRec> hits = new ArrayList<>();
        for (PairRec p : mPairs) {
            if (within(p.orgId, org.orgId)) {
                hits.add(p);
            }
        }
        return page(hits, req);
    }

    /** True when org orgId is the org topId or lies below it. */
    private boolean within(String orgId, String topId) {
        for (OrgRec o = state().org(orgId); o != null; o = state().org(o.parentId)) {
            if (o.orgId.equals(topId)) {
                return true;
            }
        }
        return false;
    }
}
