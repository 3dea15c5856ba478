/*
 * Checks the fee screens: the payment history with its receipts, and the particulars screen for
 * school, transport and society fees, where the shown amounts, the order the pay button sends and
 * the gateway's outcome are traced. The particulars helper logs in, opens the screen with a type
 * extra and waits for data. The other helpers read the list, its last row as the footer, a view's
 * text and the first order recorded for a path. A gateway run ends with the cancellation alert
 * unless the test swaps in the shadow that reports a paid transaction.
 */
package com.zalneno.vidyaspoorthi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zalneno.vidyaspoorthi.activities.FeeParticularsActivity;
import com.zalneno.vidyaspoorthi.activities.FeePaymentActivity;
import com.zalneno.vidyaspoorthi.activities.ReceiptActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

public class FeeTest extends AppTest {

    /**
     * Alert text shown when the gateway returns without paying; every pay test here that reaches
     * the gateway ends with it, except the one with the paying shadow.
     */
    private static final String CANCELLED = "Your Transaction was cancelled...";

    /**
     * Logs in with a child and opens the particulars screen for one fee type ("school",
     * "transport" or "society"), then waits for its server answers.
     */
    private static FeeParticularsActivity particulars(String type) {
        loggedInWithChild();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeeParticularsActivity.class);
        intent.putExtra("type", type);
        FeeParticularsActivity screen = start(FeeParticularsActivity.class, intent);
        awaitAnswers();
        return screen;
    }

    private static ListView list(FeeParticularsActivity screen) {
        return screen.findViewById(R.id.activity_fee_particulars_listview);
    }

    /**
     * The footer with penalty, total and pay button is drawn as the list's last row, so it is read
     * at rowCount - 1.
     */
    private static View footer(FeeParticularsActivity screen) {
        return row(list(screen), rowCount(list(screen)) - 1);
    }

    private static String shown(FeeParticularsActivity screen, int id) {
        return text(screen.findViewById(id));
    }

    /**
     * Returns the first request recorded for the path, not the newest; each test that uses it
     * places a single order.
     */
    private static Map<String, String> lastOrder(String path) {
        List<Map<String, String>> calls = SERVER.requests(path);
        return calls.get(0);
    }

    @Test
    public void feeHistoryListsThePaymentsAndOpensAReceipt() {
        loggedInWithChild();
        FeePaymentActivity screen = start(FeePaymentActivity.class);
        awaitAnswers();

        ListView history = screen.findViewById(R.id.fragment_fee_history_listview);
        assertEquals(2, rowCount(history));
        View first = row(history, 0);
        // History rows write the rupee sign with no space before the amount, unlike the
        // particulars screens.
        assertEquals("School fee | Paid on: 10-06-2026 | \u20B915000", text(first));

        first.findViewById(R.id.list_item_fee_history_imageview_receipt).performClick();
        ReceiptActivity receipt = follow(ReceiptActivity.class);
        WebView page = receipt.findViewById(R.id.activity_receipt_webview);
        // The receipt opens as an HTML page from the server, and its download button fetches the
        // PDF of the same receipt.
        assertEquals(SERVER.baseUrl() + "receipts/R1001.html", Shadows.shadowOf(page).getLastLoadedUrl());

        receipt.findViewById(R.id.activity_receipt_button_download).performClick();
        assertEquals(SERVER.baseUrl() + "receipts/R1001.pdf", lastDownload().toString());
    }

    @Test
    public void schoolFeeOffersTheEarliestDueInstalmentAndPaysTheFooterTotal() {
        FeeParticularsActivity screen = particulars("school");
        ListView list = list(screen);

        // Library Fee is fully paid and left out; the footer is the last row.
        assertEquals(3, rowCount(list));
        View tuition = row(list, 0);
        View lab = row(list, 1);
        assertEquals("Tuition Fee | \u20B9 24000", text(tuition));
        // Collapsed rows add nothing, so the footer total is just the 100 penalty.
        assertEquals("Penalty: | \u20B9 100 | Total: | \u20B9 100 | Pay", text(footer(screen)));

        // Expanding a fee selects its earliest due instalment: instalment 2 of 12000 for Tuition,
        // and instalment 1 for Lab, whose 2000 fee leaves 1500 payable.
        tuition.findViewById(R.id.list_item_fee_particular_parent_main_layout).performClick();
        lab.findViewById(R.id.list_item_fee_particular_parent_main_layout).performClick();
        assertTrue(text(tuition).startsWith("Tuition Fee | \u20B9 24000 | Instalment 2 | Fee: | \u20B9 12000 | Payable: | \u20B9 12000"));
        assertTrue(text(lab).startsWith("Lab Fee | \u20B9 2500 | Instalment 1 | Fee: | \u20B9 2000 | Payable: | \u20B9 1500"));
        // 13600 = 12000 + 1500 payable plus the 100 penalty.
        assertEquals("\u20B9 13600", text(footer(screen).findViewById(R.id.layout_fee_footer_textview_total)));

        footer(screen).findViewById(R.id.layout_fee_footer_button_pay).performClick();
        awaitAnswers();

        Map<String, String> order = lastOrder("parentapi/schoolfeepayment_paytm");
        // The order splits the total: amount holds the payables, 12000 + 1500 = 13500, and the
        // penalty is sent on its own.
        assertEquals("13500", order.get("amount"));
        assertEquals("100", order.get("penalty"));
        // Indexed fields follow list order: index 0 is Tuition with instalment 2, and index 1 is
        // Lab paying 1500.
        assertEquals("2", order.get("instalment[0]"));
        assertEquals("1500", order.get("feeamount[1]"));
        assertEquals(CANCELLED, alertMessage());
        // The cancelled gateway run leaves the server's order in the FAILED state.
        assertEquals("FAILED", SERVER.rows("order").get(0).get("state"));
    }

    @Test
    public void choosingAllInstalmentsPaysTheWholeBalance() {
        FeeParticularsActivity screen = particulars("school");
        View tuition = row(list(screen), 0);
        tuition.findViewById(R.id.list_item_fee_particular_parent_main_layout).performClick();

        // Tapping the instalment line opens a chooser whose first entry is the due instalment and
        // whose second is All Instalments.
        tuition.findViewById(R.id.list_item_fee_particular_child_instalment_layout).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_instalment_listview);
        assertEquals("Instalment 2", text(row(choices, 0)));
        choices.performItemClick(null, 1, 1);

        // All instalments pay the whole 24000 balance, and the footer adds the 100 penalty for
        // 24100.
        assertEquals("\u20B9 24000", text(tuition.findViewById(R.id.list_item_fee_particular_child_payable)));
        assertEquals("\u20B9 24100", text(footer(screen).findViewById(R.id.layout_fee_footer_textview_total)));
        // Drawn again, the row keeps its expansion and choice; recycled for a collapsed row, it
        // collapses.
        View again = row(list(screen), 0);
        // The row's text is the failure message, so a mismatch shows what was drawn.
        assertTrue(text(again), text(again).startsWith("Tuition Fee | \u20B9 24000 | All Instalments | Fee: | "));
        assertTrue(text(again), text(again).endsWith(" | Payable: | \u20B9 24000"));
        // Rebinding this view for the collapsed Lab row must hide the child layout that Tuition
        // left open.
        list(screen).getAdapter().getView(1, again, list(screen));
        assertEquals(View.GONE, again.findViewById(R.id.list_item_fee_particular_child_main_layout).getVisibility());
        footer(screen).findViewById(R.id.layout_fee_footer_button_pay).performClick();
        awaitAnswers();
        // Choosing all instalments sends "all" in place of an instalment number.
        assertEquals("all", lastOrder("parentapi/schoolfeepayment_paytm").get("instalment[0]"));
        assertEquals(CANCELLED, alertMessage());
    }

    @Test
    @Config(shadows = PaidGateway.class, instrumentedPackages = "com.paytm.pgsdk")
    public void aPaidTransactionShowsSuccessAndJoinsTheFeeHistory() {
        FeeParticularsActivity screen = particulars("school");
        row(list(screen), 0).findViewById(R.id.list_item_fee_particular_parent_main_layout).performClick();
        footer(screen).findViewById(R.id.layout_fee_footer_button_pay).performClick();
        awaitAnswers();

        assertEquals("Your Payment completed successfully.\nYou can check your payment history in Fee History.", alertMessage());
        // Only Tuition was expanded, so 12000 for instalment 2 is recorded as paid on the server.
        assertEquals("12000", SERVER.rows("schoolfee").get(0).get("inst2paid"));
        FeePaymentActivity history = start(FeePaymentActivity.class);
        awaitAnswers();
        ListView records = history.findViewById(R.id.fragment_fee_history_listview);
        assertEquals(3, rowCount(records));
        // The new payment joins the history as the third row, 12000 plus the 100 penalty.
        assertTrue(text(row(records, 2)).endsWith("\u20B912100"));
    }

    @Test
    public void transportBlockingAndFullChoices() {
        FeeParticularsActivity screen = particulars("transport");

        // Blocking is offered first: of the Pick & Drop fee of 10000, 2000 is payable now, with a
        // penalty of 50.
        assertEquals("Pick & Drop", shown(screen, R.id.activity_fee_particulars_textview_opted));
        assertEquals("\u20B9 10000", shown(screen, R.id.activity_fee_particulars_textview_fee_amount));
        assertEquals("\u20B9 2000", shown(screen, R.id.activity_fee_particulars_edittext_payable));
        assertEquals("\u20B9 50", shown(screen, R.id.activity_fee_particulars_edittext_penalty));
        assertEquals("Blocking amount", shown(screen, R.id.activity_fee_particulars_radio_button_1));

        ((RadioButton) screen.findViewById(R.id.activity_fee_particulars_radio_button_2)).setChecked(true);
        // The full choice shows the fee plus the penalty, 10000 + 50.
        assertEquals("\u20B9 10050", shown(screen, R.id.activity_fee_particulars_edittext_payable));

        screen.findViewById(R.id.activity_fee_particulars_textview_opted).performClick();
        // Picking the first option in the transport dialog switches to Pick only, and with the
        // full choice still checked the payable becomes 6000.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_transport_layout_1).performClick();
        assertEquals("\u20B9 6000", shown(screen, R.id.activity_fee_particulars_edittext_payable));

        screen.findViewById(R.id.activity_fee_particulars_button_pay).performClick();
        awaitAnswers();
        Map<String, String> order = lastOrder("parentapi/transportfeepayment_paytm");
        assertEquals("6000", order.get("amount"));
        // The order carries the option just chosen, not the one stored on the server.
        assertEquals("Pick only", order.get("opted"));
        assertEquals(CANCELLED, alertMessage());
    }

    @Test
    public void transportWithoutBlockingOffersAPercent() {
        // With a zero blocking amount the first choice becomes a share: 40% of 10000 = 4000, and
        // with the 50 penalty the total is 4050.
        SERVER.rows("transport").get(0).put("blocking_amount", "0");
        FeeParticularsActivity screen = particulars("transport");

        assertEquals("40% of amount", shown(screen, R.id.activity_fee_particulars_radio_button_1));
        assertEquals("\u20B9 4000", shown(screen, R.id.activity_fee_particulars_edittext_payable));
        assertEquals("\u20B9 4050", shown(screen, R.id.activity_fee_particulars_textview_total));
    }

    @Test
    public void anOptedTransportPaysAPercentUntilLittleIsLeft() {
        Map<String, String> transport = SERVER.rows("transport").get(0);
        // With Pick only already opted, the fee is 6000, so 40% is 2400, and with the 50 penalty
        // the total is 2450.
        transport.put("opted", "Pick only");
        FeeParticularsActivity screen = particulars("transport");

        assertEquals("\u20B9 2400", shown(screen, R.id.activity_fee_particulars_edittext_payable));
        assertEquals("\u20B9 2450", shown(screen, R.id.activity_fee_particulars_textview_total));
        ((RadioButton) screen.findViewById(R.id.activity_fee_particulars_radio_button_2)).setChecked(true);
        assertEquals("\u20B9 6000", shown(screen, R.id.activity_fee_particulars_edittext_payable));

        // After 4500 paid only 1500 remains, below the 2400 share, so the percent choice is hidden
        // and the total equals the balance.
        transport.put("paid", "4500");
        screen = particulars("transport");
        assertEquals(View.GONE, screen.findViewById(R.id.activity_fee_particulars_radio_button_1).getVisibility());
        assertEquals("\u20B9 1500", shown(screen, R.id.activity_fee_particulars_edittext_payable));
        assertEquals("\u20B9 1500", shown(screen, R.id.activity_fee_particulars_textview_total));
    }

    @Test
    public void payingOnTheLastDateGoesOnAndAfterItIsRefused() {
        // Dates are written as dd-MM-yyyy, the form used in the server rows; today's date must
        // still be accepted while yesterday's has passed.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        Map<String, String> transport = SERVER.rows("transport").get(0);
        transport.put("blocking_date", today);
        FeeParticularsActivity screen = particulars("transport");
        screen.findViewById(R.id.activity_fee_particulars_button_pay).performClick();
        awaitAnswers();
        assertEquals(CANCELLED, alertMessage());
        // Counts the orders so far; the refused attempts below must not add any.
        int calls = SERVER.requests("parentapi/transportfeepayment_paytm").size();

        transport.put("blocking_date", yesterday);
        screen = particulars("transport");
        screen.findViewById(R.id.activity_fee_particulars_button_pay).performClick();
        // No wait is needed here: the refusal alert appears straight after the tap, with no
        // request to the server.
        assertEquals("Last date has passed. You can't pay the fees.\nPlease contact school authorities", alertMessage());

        // A different option with a past final penalty date is refused the same way.
        transport.put("opted", "Drop only");
        transport.put("finalpay_penality_date", yesterday);
        screen = particulars("transport");
        screen.findViewById(R.id.activity_fee_particulars_button_pay).performClick();
        assertEquals("Last date has passed. You can't pay the fees.\nPlease contact school authorities", alertMessage());
        assertEquals(calls, SERVER.requests("parentapi/transportfeepayment_paytm").size());
    }

    @Test
    public void societyFeeTotalsTheBalancesWithThePenalty() {
        FeeParticularsActivity screen = particulars("society");

        assertEquals(3, rowCount(list(screen)));
        // Each society row shows a fee and its balance, here both 1500.
        assertEquals("Parents' Association | \u20B9 1500 | \u20B9 1500", text(row(list(screen), 0)));
        // The footer makes three rows with two fees, whose balances add to 1900; 1975 is that sum
        // plus the 75 penalty.
        assertEquals("Penalty: | \u20B9 75 | Total: | \u20B9 1975 | Pay", text(footer(screen)));

        footer(screen).findViewById(R.id.layout_fee_footer_button_pay).performClick();
        awaitAnswers();
        Map<String, String> order = lastOrder("parentapi/societyfeepayment_paytm");
        // The order's amount leaves the penalty out: 1975 - 75 = 1900.
        assertEquals("1900", order.get("amount"));
        // feeid[1] is the id of the second society fee.
        assertEquals("33", order.get("feeid[1]"));
        assertEquals(CANCELLED, alertMessage());
    }
}
