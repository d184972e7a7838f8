/*
 * Learning resource contract: receives resource lists and a single Res to play.
 */
package com.branonor.gzdj.app.view;

import com.branonor.gzdj.app.bean.Res;

import java.util.List;

public interface LearningResView extends BaseView{

    void setRes(List<Res> list);

    void addRes(List<Res> list);

    void playRes(Res res);
}
