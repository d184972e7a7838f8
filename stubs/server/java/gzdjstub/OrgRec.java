package gzdjstub;

/**
 * An organisation (party committee or branch) of the seed's "orgs". parentId is the id of the
 * organisation above it, or empty.
 */
public class OrgRec {
    public String orgId;
    public String orgCode;
    public String orgName;
    public String orgType;
    public String parentId;
}
