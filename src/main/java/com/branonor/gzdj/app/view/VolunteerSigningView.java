/*
 * Volunteer screen contract receiving Volunteer lists through setListView and addListView.
 */
package com.branonor.gzdj.app.view;

import com.branonor.gzdj.app.bean.Volunteer;

import java.util.List;

public interface VolunteerSigningView extends BaseView{

    void setListView(List<Volunteer> list);

    void addListView(List<Volunteer> list);
}
