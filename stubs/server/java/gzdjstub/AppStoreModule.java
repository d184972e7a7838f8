package gzdjstub;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * /meac-appstore/app.action: the update check. Answers UpdateBean's fields without envelope:
 * updateFlag 1 with updateDesc and an absolute updateUrl when the app's version is older than the
 * seed's latestVersion, else updateFlag 0. Seed part "appstore": appId, latestVersion, updateDesc,
 * updateFile (a file under files/ or an absolute URL).
 */
public class AppStoreModule extends Module {
    private String mAppId;
    private String mLatestVersion;
    private String mUpdateDesc;
    private String mUpdateFile;

    public AppStoreModule(StubServer server) {
        super(server, "appstore");
        action("updateCheck", this::updateCheck);
    }

    @Override
    protected void load(JsonObject data) {
        mAppId = data.has("appId") ? data.get("appId").getAsString() : null;
        mLatestVersion = data.has("latestVersion") ? data.get("latestVersion").getAsString() : "0";
        mUpdateDesc = data.has("updateDesc") ? data.get("updateDesc").getAsString() : "";
        mUpdateFile = data.has("updateFile") ? data.get("updateFile").getAsString() : "";
    }

    private Object updateCheck(Req req) {
        Map<String, Object> m = new LinkedHashMap<>();
        String appId = req.get("appId");
        boolean sameApp = mAppId == null || appId == null || mAppId.equals(appId);
        if (sameApp && compareVersions(req.get("version", "0"), mLatestVersion) < 0) {
            m.put("updateFlag", 1);
            m.put("updateDesc", mUpdateDesc);
            m.put("updateUrl", url(mUpdateFile));
        } else {
            m.put("updateFlag", 0);
        }
        return m;
    }

    /** Compares dotted versions ("1.0", "V1.2.3") number by number; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().replaceFirst("^[vV]", "").split("\\.");
        String[] y = b.trim().replaceFirst("^[vV]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0;
            long q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
    }
}
