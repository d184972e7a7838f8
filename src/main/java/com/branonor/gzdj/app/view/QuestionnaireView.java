/*
 * Questionnaire contract receiving Question lists through setListView and addListView.
 */
package com.branonor.gzdj.app.view;

import com.branonor.gzdj.app.bean.Question;

import java.util.List;

public interface QuestionnaireView extends BaseView{

    void setListView(List<Question> list);

    void addListView(List<Question> list);
}
