/*
 * Feeds a view pager one PostFragment per board, with each page titled by its board's name. The
 * constructor fills a slot list with one null per board. getItem reuses the fragment at a position
 * while its soft reference still holds it. Otherwise it builds a new one from that board, the type
 * string and canOp, and stores it back in the same slot.
 */
package com.branonor.gzdj.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.branonor.gzdj.app.bean.Board;
import com.branonor.gzdj.app.fragment.PostFragment;

import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.List;

public class PostFragmentAdapter extends FragmentPagerAdapter {

    private String mBBSType;
    private List<Board> mBoards;
    private List<SoftReference<PostFragment>> mFragments;
    private boolean canOp;

    public PostFragmentAdapter(FragmentManager fm,
                               List<Board> boards,
                               String BBSType, boolean canOp) {
        super(fm);
        mBoards = boards;
        mBBSType = BBSType;
        this.canOp = canOp;
        mFragments = new LinkedList<>();
        // One null per board keeps mFragments the same length as mBoards, so get(position) and
        // remove(position) in getItem stay in range.
        for (Board board : boards) {
            mFragments.add(null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (mFragments.get(position) != null
                && mFragments.get(position).get() != null) {
            fragment = mFragments.get(position).get();
        } else {
            fragment = PostFragment
                    .newInstance(mBoards.get(position), mBBSType,canOp);
            // Removing and then inserting at the same index swaps the slot without shifting later
            // entries; with 3 boards, rebuilding position 1 leaves the list at size 3.
            mFragments.remove(position);
            mFragments.add(position, new SoftReference<>((PostFragment) fragment));
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mBoards != null ? mBoards.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mBoards.get(position).getBoardName();
    }

}
