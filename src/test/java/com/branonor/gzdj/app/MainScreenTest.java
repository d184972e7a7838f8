/*
 * Drives MainActivity under Robolectric against the test server that setUp starts, and checks the
 * bottom tabs: each sets the toolbar title, turns its own icon red and the one before it back, and
 * shows only the menu items that tab owns. Other tests cover leaving on a second back press, the
 * workbench header whose ticker is filled from the notice titles, entries gated by role or by
 * login, and the pairing list opening a detail screen. The static helpers click, then drain
 * pending work through App.idle so that assertions see the settled UI. Most tests log in with
 * App.loginAs first, and the header and role checks depend on that.
 */
package com.branonor.gzdj.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.support.App;
import com.branonor.gzdj.app.ui.LoginActivity;
import com.branonor.gzdj.app.ui.MyAccountActivity;
import com.branonor.gzdj.app.ui.NoticeActivity;
import com.branonor.gzdj.app.ui.PairingActivity;
import com.branonor.gzdj.app.ui.PairingDetailActivity;
import com.branonor.gzdj.app.ui.PartyActivitiesActivity;
import com.branonor.gzdj.app.ui.RegisterCheckActivity;
import com.branonor.gzdj.app.widget.AutoScrollTextView;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2 and J8: the main screen's tabs, bottom bar, menu and back key; the tab headers; the entries
 * gated by login and role; the pairing list and detail.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        // Runs before every test so that each one starts with the server in place; the returned
        // server is not kept, because no test in this class makes a request fail.
        App.server();
    }

    /**
     * Clicks a bottom bar button and then drains the pending work, so that the fragment switch and
     * the title change have run before the caller asserts.
     */
    private static void tab(MainActivity main, int buttonId) {
        main.findViewById(buttonId).performClick();
        App.idle();
    }

    /** True when the bottom bar label shows the red icon of that resource. */
    private static boolean showsIcon(MainActivity main, int textId, int drawableId) {
        // getCompoundDrawables orders its result left, top, right, bottom, so index 1 is the icon
        // above the label; the shadow records the resource it was created from, which tells the
        // red icon from the plain one without comparing pixels.
        Drawable top = ((TextView) main.findViewById(textId)).getCompoundDrawables()[1];
        return shadowOf(top).getCreatedFromResId() == drawableId;
    }

    /**
     * performIdentifierAction runs the item's handler directly, and getNextStartedActivity then
     * returns the intent it started, or null if none; that call also consumes the intent, so each
     * later call sees only newer starts.
     */
    private static Intent clickMenu(MainActivity main, int itemId) {
        ((Toolbar) main.findViewById(R.id.title_bar)).getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void switchingTabsChangesTitleColoursAndMenu() {
        // The dynamic tab is the one shown after login, so its icon is red before any tab is
        // clicked.
        MainActivity main = App.loginAs("dangyuan");
        TextView title = main.findViewById(R.id.tv_title);
        Menu menu = ((Toolbar) main.findViewById(R.id.title_bar)).getMenu();
        assertEquals("机关党建动态", title.getText().toString());
        assertTrue(showsIcon(main, R.id.tv_dynamic, R.drawable.ic_dynamic_red));

        tab(main, R.id.bt_workbench);
        assertEquals("工作台", title.getText().toString());
        assertTrue(showsIcon(main, R.id.tv_workbench, R.drawable.ic_workbench_red));
        assertTrue(showsIcon(main, R.id.tv_dynamic, R.drawable.ic_dynamic));
        // The account screen receives the logged-in user as a parcelable extra; its user code must
        // be the one this login holds.
        Intent account = clickMenu(main, R.id.action_user_center);
        assertEquals(MyAccountActivity.class.getName(), account.getComponent().getClassName());
        assertEquals("U1001", account.<User>getParcelableExtra("user").getUserCode());
        // The same Menu object, fetched before any switch, is checked after every tab change, so
        // these assertions show that the tabs toggle visibility on that one menu.
        assertFalse(menu.findItem(R.id.action_checkout).isVisible());

        tab(main, R.id.bt_volunteer);
        assertEquals("志愿者", title.getText().toString());
        assertTrue(showsIcon(main, R.id.tv_volunteer, R.drawable.ic_volunteer_red));
        assertTrue(showsIcon(main, R.id.tv_workbench, R.drawable.ic_workbench));
        assertFalse(menu.findItem(R.id.action_user_center).isVisible());
        // On the volunteer tab the user centre item is hidden and the check-in item is the one
        // that starts a screen.
        Intent checkIn = clickMenu(main, R.id.action_checkout);
        assertEquals(RegisterCheckActivity.class.getName(), checkIn.getComponent().getClassName());

        tab(main, R.id.bt_member_center);
        assertEquals("党员中心", title.getText().toString());
        // The member centre tab brings the user centre item back and hides check-in again, as on
        // the workbench.
        assertTrue(menu.findItem(R.id.action_user_center).isVisible());
        assertFalse(menu.findItem(R.id.action_checkout).isVisible());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        // Started without a login, because the back key behaviour does not depend on a user.
        MainActivity main = App.start(MainActivity.class);
        main.onBackPressed();
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        // Advancing the looper 2100 ms, just past the two seconds, lets the first press expire;
        // the next press then counts as a first press again and the screen stays open, and only
        // the third press, within the window of the second, finishes it.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void loggedInHeaderShowsTheUserAndTheLatestNoticeTitles() {
        MainActivity main = App.loginAs("dangyuan");
        tab(main, R.id.bt_workbench);
        AutoScrollTextView ticker = main.findViewById(R.id.tv_news);
        // The ticker's strings arrive from a notice request, so a single idle is not enough and
        // the test polls until the list is non-empty.
        App.waitFor(() -> ticker.getStrings() != null && !ticker.getStrings().isEmpty());

        assertTrue(App.texts(main).containsAll(Arrays.asList("张党员", "U1001", "机关第一党支部")));
        // Five titles are expected, in the order the ticker holds them.
        assertEquals(Arrays.asList("机关第一党支部6月主题党日活动安排", "关于召开2024年度组织生活会的通知",
                "关于缴纳2024年第二季度党费的通知", "关于开展党史学习教育专题培训的通知", "机关第一党支部学习积分通报"),
                ticker.getStrings());
        // Clicking the ticker opens the notice list screen.
        ticker.performClick();
        assertEquals(NoticeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTickerTakesAShorterListWhileOnALaterNotice() {
        AutoScrollTextView ticker = scrollingTicker();
        // Six seconds of looper time let the ticker move past its first notice before the list
        // shrinks.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // One entry replaces the list while the ticker points at a later index; the draw below
        // must cope with that index, and the test passes if draw throws nothing.
        ticker.setStrings(Arrays.asList("只有一条"));
        ticker.draw(new Canvas(Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theTickerStopsOffItsWindowAndGoesOnBackInIt() throws Exception {
        AutoScrollTextView ticker = scrollingTicker();
        ViewGroup parent = (ViewGroup) ticker.getParent();
        // The animator field is private, so reflection reads it to see whether the move-in
        // animation runs.
        Field in = AutoScrollTextView.class.getDeclaredField("mMoveInAnimator");
        in.setAccessible(true);
        // Removing the view detaches it from its window, which must stop the animator; adding it
        // back reattaches it and must start it again.
        parent.removeView(ticker);
        assertFalse(((ValueAnimator) in.get(ticker)).isStarted());
        parent.addView(ticker);
        assertTrue(((ValueAnimator) in.get(ticker)).isStarted());
    }

    /** The work bench ticker, drawn once so that it scrolls. */
    private static AutoScrollTextView scrollingTicker() {
        MainActivity main = App.loginAs("dangyuan");
        tab(main, R.id.bt_workbench);
        AutoScrollTextView ticker = main.findViewById(R.id.tv_news);
        App.waitFor(() -> ticker.getStrings() != null && !ticker.getStrings().isEmpty());
        // A draw pass into an offscreen bitmap gives the ticker its first frame; the idle that
        // follows runs what that pass posted, so callers get a ticker that is already moving.
        ticker.draw(new Canvas(Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888)));
        App.idle();
        return ticker;
    }

    @Test
    public void anEntryOpensForItsRoleAndIsRefusedWithout() {
        // This login's role may open branch activities but not document management.
        MainActivity main = App.loginAs("zhibu");
        tab(main, R.id.bt_workbench);

        main.findViewById(R.id.ll_zhibu_activity).performClick();
        assertEquals(PartyActivitiesActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.ll_gongwen_mgr).performClick();
        assertEquals("没有权限访问该模块", ShadowToast.getTextOfLatestToast());
        // The activity list intent was consumed by the earlier getNextStartedActivity, so null
        // here means the refused entry started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loggedOutAnEntryAsksToLogIn() {
        MainActivity main = App.start(MainActivity.class);
        tab(main, R.id.bt_workbench);
        // Without a login the workbench header shows the login prompt instead of a user.
        assertTrue(App.texts(main).contains("点击登录"));

        main.findViewById(R.id.bt_pairing).performClick();
        App.idle();
        // Logged out, the pairing entry shows a dialog instead of opening its screen; its message
        // is read from the platform's message view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您还未登录i红棉哦。请登录成功后,查看详情信息^_^",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button leads to LoginActivity.
        App.idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePairingListOpensAPairsDetail() {
        MainActivity main = App.loginAs("dangyuan");
        tab(main, R.id.bt_workbench);
        main.findViewById(R.id.bt_pairing).performClick();
        // App.follow yields the PairingActivity that the click launched, as the cast shows.
        PairingActivity pairing = (PairingActivity) App.follow(main);
        RecyclerView list = pairing.findViewById(R.id.rv);
        // Both the item count and the laid-out children are awaited, because
        // findViewHolderForAdapterPosition below needs a bound holder.
        App.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);

        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(App.texts(pairing).containsAll(Arrays.asList("城西村党支部", "东山社区党支部", "35人")));
        // Position 1 is the second pair, so the detail screen's name, phone and member count must
        // be that row's, not the first row's.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        PairingDetailActivity detail = (PairingDetailActivity) App.follow(pairing);
        assertEquals("东山社区党支部", ((TextView) detail.findViewById(R.id.tv_name_zb)).getText().toString());
        assertEquals("13900000012", ((TextView) detail.findViewById(R.id.tv_phone_zb)).getText().toString());
        assertEquals("28", ((TextView) detail.findViewById(R.id.tv_count_zb)).getText().toString());
    }
}
