/*
 * Contract for loading a volunteer sign-up list filtered by activity name and source name, either
 * fresh or one more page at a time.
 */
package com.branonor.gzdj.app.presenter;

public interface VolunteerSigningPresenter extends BasePresenter {

    void loadSigningList(String activityName,String sourceName);

    void loadSigningListAdditionally(String activityName,String sourceName, int start);

}
