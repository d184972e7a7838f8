package gzdjstub;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A user of the stand-in, as in the seed's "users". userType: 1 party member, 2 branch manager
 * (支部), 3 organisation manager (组织), 4 document manager (公文); volunteerType 1 volunteer.
 * headImg is an absolute URL, a path under the base URL (e.g. "files/a.png") or empty.
 */
public class UserRec {
    public String account;
    public String password;
    public String mobile;
    public String userId;
    public String userCode;
    public String userName;
    public String orgId;
    public String orgCode;
    public String orgName;
    public String orgType;
    public String headImg;
    public String userType;
    public String volunteerType;

    /**
     * The fields of the app's User bean. token may be null (lists of users); headImg is given
     * as an absolute URL.
     */
    public Map<String, Object> toBean(StubServer server, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", userId);
        m.put("userCode", userCode);
        m.put("userName", userName);
        m.put("token", token);
        m.put("headImg", server.url(headImg));
        m.put("orgId", orgId);
        m.put("orgType", orgType);
        m.put("orgName", orgName);
        m.put("orgCode", orgCode);
        m.put("userType", userType == null ? "" : userType);
        m.put("volunteerType", volunteerType == null ? "" : volunteerType);
        return m;
    }
}
