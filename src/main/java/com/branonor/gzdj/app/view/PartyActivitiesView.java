/*
 * Activity list contract; PartyActivities lists arrive through setListView or addActivities.
 */
package com.branonor.gzdj.app.view;

import com.branonor.gzdj.app.bean.PartyActivities;

import java.util.List;

public interface PartyActivitiesView extends BaseView{

    void setListView(List<PartyActivities> list);

    void addActivities(List<PartyActivities> list);
}
