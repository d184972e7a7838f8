/*
 * Activity detail contract: shows one activity at the top, lists its Record entries, and supplies
 * text from the screen through getLiveContent.
 */
package com.branonor.gzdj.app.view;

import com.branonor.gzdj.app.bean.PartyActivities;
import com.branonor.gzdj.app.bean.Record;

import java.util.List;

public interface PartyActivityDetailView extends BaseView{

    void setTop(PartyActivities partyActivities);

    void setListView(List<Record> list);

    void addListView(List<Record> list);

    String getLiveContent();
}
