/*
 * Robolectric tests that log in as the seeded member, drive the dues, pay and bill screens by
 * clicking their views, and read results back from list adapters and text views. Each test takes
 * the shared server from App.server() and changes its data directly (marking an order paid,
 * placing orders, failing the next call) to steer what the screens load next. Loads run
 * asynchronously, so App.waitFor polls a condition until it holds, and App.follow turns the last
 * started intent into the next activity. The private helpers at the end collect month ids, count
 * bill rows, scroll a list to its end and pick a month in a date dialog.
 */
package com.branonor.gzdj.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.branonor.gzdj.app.adapter.BillAdapter;
import com.branonor.gzdj.app.bean.Payment;
import com.branonor.gzdj.app.config.MyApp;
import com.branonor.gzdj.app.constant.Constants;
import com.branonor.gzdj.app.support.App;
import com.branonor.gzdj.app.ui.BillActivity;
import com.branonor.gzdj.app.ui.PayActivity;
import com.branonor.gzdj.app.ui.PaymentCheckActivity;
import com.branonor.gzdj.app.widget.RevScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import gzdjstub.FailOnce;
import gzdjstub.FeeModule;
import gzdjstub.PaidOrders;
import gzdjstub.StubCalls;
import gzdjstub.StubServer;

import static com.branonor.gzdj.app.support.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J14 party dues: months due and paid, paying months through the WeChat stand-in (always unpaid),
 * the result screen, and the bills (pay again, cancel). Seed: dangyuan has 2023-01..2024-01 paid,
 * 2024-02..05 due; order DD9002 (unpaid) holds 2024-02 and 03, DD9001 is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class DuesTest {
    /**
     * Taken from App.server() before each test; tests change its orders directly so that later
     * requests from the screens see the change.
     */
    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = App.server();
    }

    /**
     * Covers the dues screen reached from the member tab, a reload after an order is paid, and a
     * search by month range.
     */
    @Test
    public void memberTabListsEachMonthOnceAndATestPaidOrderMovesItsMonthsToPaid() {
        MainActivity main = App.loginAs("dangyuan");
        main.findViewById(R.id.bt_member_center).performClick();
        App.idle();
        main.findViewById(R.id.bt_pay_online).performClick();
        PaymentCheckActivity dues = (PaymentCheckActivity) App.follow(main);
        // Month ids are written month then year, so the seed's 2024-02..05 appear as 022024 to
        // 052024.
        App.waitFor(() -> months(dues, R.id.not_pay).size() == 4);
        assertEquals(Arrays.asList("022024", "032024", "042024", "052024"), months(dues, R.id.not_pay));
        // 2023-01 through 2024-01 inclusive is 12 + 1 = 13 paid months.
        assertEquals(13, months(dues, R.id.yes_pay).size());

        // Marking DD9002 paid moves 2024-02 and 2024-03 from due to paid on the server, but the
        // screen only sees this after it reloads.
        PaidOrders.markPaid(mServer, "DD9002");
        RevScrollView scroll = dues.findViewById(R.id.scrollView);
        // Scrolling the RevScrollView to the bottom of its content is what reloads; the wait ends
        // once the paid list size changes.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        App.waitFor(() -> months(dues, R.id.yes_pay).size() != 13);
        assertEquals(Arrays.asList("042024", "052024"), months(dues, R.id.not_pay));
        // 13 + the 2 moved months = 15 paid, leaving 04 and 05 due.
        assertEquals(15, months(dues, R.id.yes_pay).size());
        // The month field shows the same count as the two remaining due months.
        assertEquals("2", text(dues, R.id.month));

        // The month argument is zero-based as in DatePickerDialog, so 0 is January and 3 is April;
        // the start field then reads 202401.
        pickMonth(dues, R.id.start_month, 2024, 0);
        pickMonth(dues, R.id.end_month, 2024, 3);
        assertEquals("202401", text(dues, R.id.start_month));
        // Searching 2024-01..2024-04 narrows the paid list to the three paid months inside it and
        // the due list to 04, since 05 lies outside the range.
        dues.findViewById(R.id.search_Pay).performClick();
        App.waitFor(() -> months(dues, R.id.yes_pay).size() == 3);
        assertEquals(Arrays.asList("012024", "022024", "032024"), months(dues, R.id.yes_pay));
        assertEquals(Arrays.asList("042024"), months(dues, R.id.not_pay));
    }

    /**
     * Pays from the dues screen, checks the result screen and the new unpaid bill, then cancels
     * that bill.
     */
    @Test
    public void payingTwoMonthsAnswersUnpaidAndTheOrderIsListedUnpaidUntilCancelled() {
        App.loginAs("dangyuan");
        PaymentCheckActivity dues = App.start(PaymentCheckActivity.class);
        App.waitFor(() -> months(dues, R.id.not_pay).size() == 4);
        dues.findViewById(R.id.go_pay).performClick();
        PayActivity pay = (PayActivity) App.follow(dues);
        ListView rows = pay.findViewById(R.id.pay_list);
        // After clicking the row at position 1 the total reads 100.00; that selection is what gets
        // paid.
        rows.performItemClick(null, 1, 1);
        assertEquals("100.00", text(pay, R.id.total_money));
        pay.findViewById(R.id.bt_pay).performClick();
        // Paying is asynchronous; the wait ends once PayActivity has started the next screen.
        App.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Activity result = App.follow(pay);
        App.waitFor(() -> "支付已取消".equals(text(result, R.id.tv_pay_result)));
        result.findViewById(R.id.bt_close).performClick();
        // Closing the result screen goes back to PayActivity with finish=true instead of only
        // finishing itself.
        Intent back = shadowOf(result).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("finish", false));

        BillActivity bills = App.start(BillActivity.class);
        RecyclerView list = bills.findViewById(R.id.rv);
        // Three bills: the seeded DD9001 and DD9002 plus the order just placed; the child check
        // makes sure rows are laid out before they are read.
        App.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The new order sorts first, dated today, with the failed-pay icon shown and 100.00 as its
        // amount.
        assertTrue(text(list.getChildAt(0), R.id.tv_date_time).startsWith(today));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_pay_fail).getVisibility());
        assertEquals("100.00", text(list.getChildAt(0), R.id.tv_money));

        // Cancelling removes it; the first row is then the older order dated 2024-03-05 10:00.
        list.getChildAt(0).findViewById(R.id.bt_pay_cancel).performClick();
        App.waitFor(() -> list.getAdapter().getItemCount() == 2
                && "2024-03-05 10:00".equals(text(list.getChildAt(0), R.id.tv_date_time)));
        BillAdapter adapter = (BillAdapter) list.getAdapter();
        // Showing the loading row adds one item to the count: 2 bills + 1 = 3.
        adapter.setLoadingViewVisibility(true);
        assertEquals(3, adapter.getItemCount());
    }

    /**
     * The same payment intent gives a different result before and after the order is paid, so the
     * result follows the server's order state.
     */
    @Test
    public void payingAgainFromBillsShowsPaidOnlyOnceTheOrderIsPaid() {
        App.loginAs("dangyuan");
        BillActivity bills = App.start(BillActivity.class);
        RecyclerView list = bills.findViewById(R.id.rv);
        App.waitFor(() -> list.getChildCount() == 2);
        // Pay again on the first row starts the payment intent directly from the bills screen.
        list.getChildAt(0).findViewById(R.id.bt_pay_again).performClick();
        App.waitFor(() -> shadowOf(bills).peekNextStartedActivity() != null);
        // The intent is kept and started twice below, once with DD9002 unpaid and once after it is
        // paid.
        Intent wx = shadowOf(bills).getNextStartedActivity();
        Activity result = App.start(wx);
        App.waitFor(() -> "支付已取消".equals(text(result, R.id.tv_pay_result)));
        // Constants.orderId is a static set by the pay flow; it names the order being paid.
        assertEquals("DD9002", Constants.orderId);

        PaidOrders.markPaid(mServer, "DD9002");
        Activity paid = App.start(wx);
        App.waitFor(() -> "支付成功".equals(text(paid, R.id.tv_pay_result)));
    }

    /**
     * A second intent delivered to a running pay screen must replace its rows and reset its
     * selection.
     */
    @Test
    public void aNewListForThePayScreenReplacesTheShownOneAndItsTotal() {
        App.loginAs("dangyuan");
        PaymentCheckActivity dues = App.start(PaymentCheckActivity.class);
        App.waitFor(() -> months(dues, R.id.not_pay).size() == 4);
        dues.findViewById(R.id.go_pay).performClick();
        Intent first = shadowOf(dues).getNextStartedActivity();
        // Built with a controller so a second intent can be delivered later through newIntent.
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, first).setup();
        PayActivity pay = controller.get();
        ((ListView) pay.findViewById(R.id.pay_list)).performItemClick(null, 1, 1);
        assertEquals("100.00", text(pay, R.id.total_money));

        // The due months travel as a serializable ArrayList under notPayList; subList(2, 4) takes
        // the last two, 04 and 05.
        ArrayList<Payment> due = (ArrayList<Payment>) first.getSerializableExtra("notPayList");
        controller.newIntent(new Intent(first).putExtra("notPayList", new ArrayList<>(due.subList(2, 4))));
        assertEquals(Arrays.asList("042024", "052024"), months(pay, R.id.pay_list));
        // With the new rows nothing is selected, so the total is 0 and the pay button is disabled.
        assertEquals("0", text(pay, R.id.total_money));
        assertFalse(pay.findViewById(R.id.bt_pay).isEnabled());
    }

    /**
     * Paging of the bills list: retrying after a failed page, and paging again after a pull to
     * refresh.
     */
    @Test
    public void billsPageOnAfterAFailedPageAndAfterARefreshAtTheirEnd() {
        App.loginAs("dangyuan");
        // Ten extra orders on top of the two seeded bills make more than the first page of ten
        // bills.
        for (int i = 0; i < 10; i++) {
            StubCalls.call(mServer, FeeModule.class, "placeOrder", "token", MyApp.getToken(), "monthIds", "052024");
        }
        BillActivity bills = App.start(BillActivity.class);
        RecyclerView list = bills.findViewById(R.id.rv);
        App.waitFor(() -> billCount(list) == 10);
        // The next orderList call fails, so the first scroll to the end only gets the network
        // error toast.
        FailOnce.next(mServer, FeeModule.class, "orderList");
        scrollToEnd(list);
        App.waitForToast(bills.getString(R.string.network_error));
        // Scrolling again retries the same page: 10 placed + 2 seeded = 12.
        scrollToEnd(list);
        App.waitFor(() -> billCount(list) == 12);

        StubCalls.call(mServer, FeeModule.class, "placeOrder", "token", MyApp.getToken(), "monthIds", "052024");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(
                bills.findViewById(R.id.layout_refresh), "mListener")).onRefresh();
        App.waitFor(() -> !App.refreshing(bills));
        scrollToEnd(list);
        // After the refresh ends, paging at the end must again reach all 13 bills.
        App.waitFor(() -> billCount(list) == 13);
    }

    /** Scrolls the list from its top to its end, as a swipe down the list does. */
    private static void scrollToEnd(RecyclerView list) {
        // Lets pending layout and loads settle before scrolling.
        App.idle();
        // Scrolling up first makes the downward scroll travel the whole list; the large offsets
        // are clamped to the list's bounds.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
    }

    /**
     * Counts rows of view type 0 as bills; rows of any other view type are left out.
     */
    private static int billCount(RecyclerView list) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            count += list.getAdapter().getItemViewType(i) == 0 ? 1 : 0;
        }
        return count;
    }

    /**
     * Month ids of the Payment items in a ListView's adapter, in adapter order; items of other
     * classes are skipped.
     */
    private static List<String> months(Activity activity, int listId) {
        Adapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
        List<String> months = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Payment) {
                months.add(((Payment) adapter.getItem(i)).getMonthId());
            }
        }
        return months;
    }

    /**
     * Opens the date dialog of a month field, sets the year, the zero-based month and day 1, and
     * confirms; the latest dialog is taken to be the one just opened.
     */
    private static void pickMonth(Activity activity, int fieldId, int year, int month) {
        activity.findViewById(fieldId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
    }
}
