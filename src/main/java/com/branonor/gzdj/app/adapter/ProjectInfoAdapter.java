/*
 * Offers AttrInfo rows as options through AttrInfoAdapter unchanged; its one constructor hands the
 * context and list straight on.
 */
package com.branonor.gzdj.app.adapter;

import android.content.Context;

import com.branonor.gzdj.app.bean.AttrInfo;

import java.util.List;

/**
 * 发布志愿活动时“所属项目”的选项 Adapter。
 */
public class ProjectInfoAdapter extends AttrInfoAdapter {

    public ProjectInfoAdapter(Context context, List<AttrInfo> list) {
        super(context, list);
    }
}
