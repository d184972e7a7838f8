package com.branonor.gzdj.app.util;

import com.branonor.gzdj.app.config.MyApp;

/**
 * Reads the roles of the logged-in user from the stored user type and volunteer type.
 * User type: 1 party member, 2 branch manager (支部), 3 organisation manager (组织), 4 document
 * manager (公文). Both managers are party members too. Volunteer type: 1 volunteer.
 */
public class RoleUtil {
    public static final String TYPE_PARTY = "1";
    public static final String TYPE_PARTY_ZB = "2";
    public static final String TYPE_PARTY_ZU = "3";
    public static final String TYPE_GW = "4";
    public static final String TYPE_VOLUNTEER = "1";

    public static boolean isParty() {
        return TYPE_PARTY.equals(MyApp.getUserType()) || isPartyZB() || isPartyZU();
    }

    public static boolean isPartyZB() {
        return TYPE_PARTY_ZB.equals(MyApp.getUserType());
    }

    public static boolean isPartyZU() {
        return TYPE_PARTY_ZU.equals(MyApp.getUserType());
    }

    public static boolean isGW() {
        return TYPE_GW.equals(MyApp.getUserType());
    }

    public static boolean isVolunteer() {
        return TYPE_VOLUNTEER.equals(MyApp.getVolunteerType());
    }
}
