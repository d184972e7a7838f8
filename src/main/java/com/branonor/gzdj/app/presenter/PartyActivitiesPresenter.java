/*
 * Operations for a paged party-activity list, and for one activity's detail with paged records.
 */
package com.branonor.gzdj.app.presenter;

public interface PartyActivitiesPresenter extends BasePresenter {
    void loadContent(String key);

    void loadNextPage();

    void loadTop();

    void loadRecord();

    void loadNextPageRecord();

    void addRecord();
}
