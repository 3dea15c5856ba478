/*
 * Shows one kind of a student's fee dues (school, transport or society, chosen by the "type"
 * intent extra), lets the user pick what to pay, and runs the payment. onCreate loads the
 * particulars. The response handler then fills either the list with a footer total (school and
 * society) or the single transport panel, and stores penalties, dates and amounts in fields that
 * later steps read. A pay button calls callFeePaymentApi, which asks the server for an order;
 * startPaymentTransaction hands that order to PaytmPGService, and callPaytmResponseApi posts the
 * gateway's answer to the order's callback url and shows the result. mFeeParticularsList is shared
 * across these steps: its expanded rows and their edited amounts decide both the footer total and
 * the rows sent for payment.
 */
package com.zalneno.vidyaspoorthi.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.adapters.FeeParticularsAdapter;
import com.zalneno.vidyaspoorthi.adapters.SocietyFeeAdapter;
import com.zalneno.vidyaspoorthi.models.FeeParticulars;
import com.zalneno.vidyaspoorthi.models.Instalment;
import com.zalneno.vidyaspoorthi.utilities.Log;
import com.zalneno.vidyaspoorthi.utilities.Singleton;
import com.zalneno.vidyaspoorthi.utilities.VolleyResponseListener;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses inherited members (mCheck, mDisplay, mLoading, mPrefs, mApiRequest, mHandle) around every
 * request. mPrefs supplies the student_id and current_year values that each server call sends.
 */
public class FeeParticularsActivity extends BaseActivity {

    /**
     * Holds the fee rows for school and society. It is hidden in the transport branch, where
     * mTransportLayout is shown instead.
     */
    private ListView mListView;
    private TextView mTextViewTotalAmt;

    /**
     * Inflated only after a non-empty school or society list is shown. updateFooterView looks up
     * its child views, so that method may only run once this has been set.
     */
    private View mFooterView;

    /**
     * Rows shown for school and society. Only rows whose expanded flag is set are added to the
     * footer total and sent as payment rows.
     */
    public List<FeeParticulars> mFeeParticularsList;

    /**
     * mType drives the title, the request, the branch taken and the payment url. mOpted is the
     * server's opted value. mSelectOpted is the option sent as "opted" with a transport payment
     * and stays empty outside that branch.
     */
    private String mType, mOpted, mSelectOpted = "";
    private LinearLayout mTransportLayout;
    private TextView mTextViewStage, mTextViewOpted;
    private TextView mTextViewFeeAmount, mEditTextPayable;
    private Button mButtonPay;

    /**
     * Copied from the transport response and sent unchanged with a transport payment. mFeeAmt
     * therefore stays the response's feeamount even when the user picks another option.
     */
    private String mStageId, mFeeAmt;

    /**
     * School penalties, kept as the strings received. They are summed in updateFooterView only
     * when mType is "school", after the response has set them.
     */
    private String onePenalty = "0", twoPenalty = "0", threePenalty = "0";

    private String salt, key, value;

    private String mStage;
    private String mAmount;

    private RadioGroup mRadioGroup;
    private RadioButton mRadioButton1, mRadioButton2;

    /**
     * Transport rules from the response: percent, blocking amount and date, penalty dates and
     * amounts. socPenalty is the society penalty. Each value passed to Integer.parseInt must be a
     * plain integer string, and the dates must be dd-MM-yyyy for the pay button's check.
     */
    private String initPercent, blockingAmt, initDate, initPenalty, finalDate, finalPenalty, blockingDate, socPenalty;

    private LinearLayout mPayableLayout;

    private LinearLayout mPenaltyLayout;
    private TextView mEditTextPenalty;
    private String mPenaltyAmount = "0";

    /**
     * Kept in a field so the service started for an order outlives startPaymentTransaction.
     */
    private PaytmPGService mPaytmService;

    /**
     * mOrderId holds the ORDER_ID of the latest order. The cancel callback needs it to build the
     * failure result it posts.
     */
    private String mMerchantId, mOrderId = "", mOrderEmailId = "", mKey, mSalt, mPhone, mEmail, mFirstName, mProductInfo, mSurl, mFurl, mTxnId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The font interceptor is configured before setContentView, so views inflated from here on
        // can pick up the default font path.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_fee_particulars);

        initializeViews();

        // Read after initializeViews and before any use. Any value other than the three known ones
        // gets no title, and the response handler then shows nothing.
        mType = getIntent().getStringExtra("type");

        final Toolbar toolbar = (Toolbar) findViewById(R.id.activity_fee_particulars_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (mType.equals("school")) {
            setTitle("  School Fee");
        } else if (mType.equals("transport")) {
            setTitle("  Transport Fee");
        } else if (mType.equals("society")) {
            setTitle("  Society Fee");
        }

        // The particulars load only when a network is reported. Otherwise an alert is shown and
        // the screen stays empty, with no retry offered here.
        if (mCheck.isNetworkAvailable(this)) {
            callFeeParticularsApi();
        } else {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After going back, the call still falls through to super, and that result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds every view the response handler and the transport listeners touch, and creates the
     * list instance that the adapters and updateFooterView later share.
     */
    private void initializeViews() {
        mListView = (ListView) findViewById(R.id.activity_fee_particulars_listview);
        mTransportLayout = (LinearLayout) findViewById(R.id.activity_fee_particulars_transport_layout);
        mTextViewStage = (TextView) findViewById(R.id.activity_fee_particulars_textview_stage_name);
        mTextViewOpted = (TextView) findViewById(R.id.activity_fee_particulars_textview_opted);
        mTextViewFeeAmount = (TextView) findViewById(R.id.activity_fee_particulars_textview_fee_amount);
        // Passing null replaces whatever typeface was applied at inflation with the default one
        // for these three amount views.
        mTextViewFeeAmount.setTypeface(null);
        mEditTextPayable = (TextView) findViewById(R.id.activity_fee_particulars_edittext_payable);
        mEditTextPayable.setTypeface(null);
        mTextViewTotalAmt = (TextView) findViewById(R.id.activity_fee_particulars_textview_total);
        mTextViewTotalAmt.setTypeface(null);
        mButtonPay = (Button) findViewById(R.id.activity_fee_particulars_button_pay);
        mPenaltyLayout = (LinearLayout) findViewById(R.id.activity_fee_particulars_penalty_layout);
        mEditTextPenalty = (TextView) findViewById(R.id.activity_fee_particulars_edittext_penalty);
        mPayableLayout = (LinearLayout) findViewById(R.id.activity_fee_particulars_payable_layout);
        mRadioGroup = (RadioGroup) findViewById(R.id.activity_fee_particulars_radio_group);
        mRadioButton1 = (RadioButton) findViewById(R.id.activity_fee_particulars_radio_button_1);
        mRadioButton2 = (RadioButton) findViewById(R.id.activity_fee_particulars_radio_button_2);

        mFeeParticularsList = new ArrayList<>();
    }

    /**
     * Sends studentid, feetype and year in one request. The handler then branches on mType to
     * build the screen, so everything after onCreate depends on this response.
     */
    private void callFeeParticularsApi() {
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();

        params.put("studentid", mPrefs.getString("student_id", ""));
        params.put("feetype", mType);
        params.put("year", mPrefs.getString("current_year", ""));

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlFeeParticulars(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // The loader stops before parsing, so it also ends when the status is not success
                // or the JSON is malformed.
                mLoading.stopAnim();
                Log.d("fee_particulars", response);

                try {
                    JSONObject responseObject = new JSONObject(response);

                    // A non-success status returns with no alert and leaves both the list and the
                    // transport panel as they were.
                    if (!responseObject.getString("status").equals("success")) {
                        return;
                    }

                    JSONObject jsonObject = responseObject.getJSONObject("currentfeeparticulars");

                    // School: the three penalty amounts are stored for updateFooterView. Each
                    // array entry then becomes one row with its three instalments.
                    if (mType.equals("school")) {
                        onePenalty = jsonObject.getString("first_penality_amount");
                        twoPenalty = jsonObject.getString("second_penality_amount");
                        threePenalty = jsonObject.getString("third_penality_amount");

                        JSONArray jsonArray = jsonObject.getJSONArray("schoolfee");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject feeObject = jsonArray.getJSONObject(i);
                            FeeParticulars feeParticulars = new FeeParticulars();

                            feeParticulars.setFeeid(feeObject.getString("feeid"));
                            feeParticulars.setFeeamount(feeObject.getString("feeamount"));
                            feeParticulars.setFeename(feeObject.getString("feename"));
                            feeParticulars.setTotalpaid(feeObject.getString("totalpaid"));
                            feeParticulars.setTotalbalance(feeObject.getString("totalbalance"));

                            // Each instalment starts with its due as the edited amount. That is
                            // the amount the row pays until something changes it.
                            List<Instalment> instalmentList = new ArrayList<>();

                            Instalment instalment1 = new Instalment();
                            Instalment instalment2 = new Instalment();
                            Instalment instalment3 = new Instalment();

                            // "0" stays only when no instalment is offered, and such a row is
                            // dropped further down.
                            feeParticulars.setSelectedInst("0");

                            instalment1.setName("Instalment 1");
                            instalment1.setId("1");
                            instalment1.setAmount(feeObject.getString("installoneamt"));
                            instalment1.setDate(feeObject.getString("installonedate"));
                            instalment1.setPaid(feeObject.getString("installonepaid"));
                            instalment1.setDue(feeObject.getString("installonedue"));
                            instalment1.setEditedAmt(feeObject.getString("installonedue"));

                            instalment2.setName("Instalment 2");
                            instalment2.setId("2");
                            instalment2.setAmount(feeObject.getString("installtwoamt"));
                            instalment2.setDate(feeObject.getString("installtwodate"));
                            instalment2.setPaid(feeObject.getString("installtwopaid"));
                            instalment2.setDue(feeObject.getString("installtwodue"));
                            instalment2.setEditedAmt(feeObject.getString("installtwodue"));

                            instalment3.setName("Instalment 3");
                            instalment3.setId("3");
                            instalment3.setAmount(feeObject.getString("installthreeamt"));
                            instalment3.setDate(feeObject.getString("installthreedate"));
                            instalment3.setPaid(feeObject.getString("installthreepaid"));
                            instalment3.setDue(feeObject.getString("installthreedue"));
                            instalment3.setEditedAmt(feeObject.getString("installthreedue"));

                            // The "all" entry aggregates the row's totals and has an empty date.
                            // Its edited amount is the whole remaining balance.
                            Instalment all = new Instalment();
                            all.setName("All Instalments");
                            all.setId("all");
                            all.setDate("");
                            all.setAmount(feeParticulars.getFeeamount());
                            all.setPaid(feeParticulars.getTotalpaid());
                            all.setDue(feeParticulars.getTotalbalance());
                            all.setEditedAmt(feeParticulars.getTotalbalance());

                            // Only the earliest instalment with a positive due is offered, next to
                            // "all", and only while the total balance is positive. Example: dues
                            // "0", "1500", "2000" with totalbalance "3500" give [Instalment 2,
                            // All], selectedInst "2".
                            if ((Integer.parseInt(instalment1.getDue()) > 0) && Integer.parseInt(feeParticulars.getTotalbalance()) > 0) {
                                instalmentList.add(instalment1);
                                instalmentList.add(all);
                                feeParticulars.setSelectedInst("1");
                            } else if ((Integer.parseInt(instalment2.getDue()) > 0) && Integer.parseInt(feeParticulars.getTotalbalance()) > 0) {
                                instalmentList.add(instalment2);
                                instalmentList.add(all);
                                feeParticulars.setSelectedInst("2");
                            } else if ((Integer.parseInt(instalment3.getDue()) > 0) && Integer.parseInt(feeParticulars.getTotalbalance()) > 0) {
                                instalmentList.add(instalment3);
                                instalmentList.add(all);
                                feeParticulars.setSelectedInst("3");
                            }

                            feeParticulars.setInstalmentList(instalmentList);

                            // School rows start unexpanded, so they add nothing to the footer
                            // total or the payment params until their flag is set.
                            feeParticulars.setExpanded(false);

                            // Rows with nothing offered are dropped. A kept row's edited amount
                            // starts at the first offered due, for example "1500" in the case
                            // traced above.
                            if (feeParticulars.getInstalmentList().size() != 0) {
                                feeParticulars.setEditedAmt(feeParticulars.getInstalmentList().get(0).getDue());
                                mFeeParticularsList.add(feeParticulars);
                            }
                        }

                        // When every row was dropped, neither the list nor the footer is shown.
                        if (!mFeeParticularsList.isEmpty()) {
                            mTransportLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            FeeParticularsAdapter mAdapter = new FeeParticularsAdapter(FeeParticularsActivity.this, mFeeParticularsList);
                            mListView.setAdapter(mAdapter);

                            LayoutInflater inflater = (LayoutInflater) getSystemService
                                    (Context.LAYOUT_INFLATER_SERVICE);

                            // Inflated with no parent. addFooterView attaches it below the rows,
                            // and updateFooterView fills it with the first total.
                            mFooterView = inflater.inflate(R.layout.layout_fee_footer, null, false);
                            mListView.addFooterView(mFooterView);

                            updateFooterView();
                        }
                    } else if (mType.equals("transport")) {
                        // Transport: a single fee object fills the panel rather than the list, and
                        // the pay button here is mButtonPay, not the footer button.
                        JSONObject feeObject = jsonObject.getJSONObject("transportfee");

                        FeeParticulars feeParticulars = new FeeParticulars();

                        feeParticulars.setFeeamount(feeObject.getString("feeamount"));
                        feeParticulars.setTotalpaid(feeObject.getString("totalpaid"));
                        feeParticulars.setTotalbalance(feeObject.getString("totalbalance"));
                        feeParticulars.setStageid(feeObject.getString("stageid"));
                        feeParticulars.setStagename(feeObject.getString("stagename"));
                        feeParticulars.setOpted(feeObject.getString("opted"));
                        feeParticulars.setEditedAmt(feeObject.getString("totalbalance"));
                        feeParticulars.setPickAmount(feeObject.getString("pickamount"));
                        feeParticulars.setDropAmount(feeObject.getString("dropamount"));
                        feeParticulars.setPickDropAmount(feeObject.getString("pickdropamount"));

                        // These rules come from the outer particulars object, not from
                        // transportfee.
                        blockingAmt = jsonObject.getString("blocking_amount");
                        blockingDate = jsonObject.getString("blocking_date");
                        initDate = jsonObject.getString("intial_penality_date");
                        initPercent = jsonObject.getString("intial_paypercent");
                        initPenalty = jsonObject.getString("intial_penality_amount");
                        finalDate = jsonObject.getString("finalpay_penality_date");
                        finalPenalty = jsonObject.getString("finalpay_penality_amount");

                        // Captured for the payment request. mOpted also selects the picker mode
                        // below and the date rule on the pay button.
                        mOpted = feeParticulars.getOpted();
                        mStageId = feeParticulars.getStageid();
                        mFeeAmt = feeParticulars.getFeeamount();

                        mTransportLayout.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        mTextViewStage.setText(feeParticulars.getStagename());
                        mTextViewOpted.setText(feeParticulars.getOpted());
                        mTextViewFeeAmount.setText("₹ " + feeParticulars.getFeeamount());
                        mEditTextPayable.setText("₹ " + feeParticulars.getEditedAmt());

                        // Single-element arrays let the anonymous listeners below read and update
                        // shared state. fullSelected records whether the full-amount option is
                        // active.
                        final boolean[] fullSelected = {false};
                        // Example: initPenalty "100" and finalPenalty "50" give 150, which is
                        // shown and added to the percent-based totals. A sum of 0 hides the
                        // penalty row.
                        final int[] totalPenalty = {Integer.parseInt(initPenalty) + Integer.parseInt(finalPenalty)};
                        if (totalPenalty[0] > 0) {
                            mPenaltyLayout.setVisibility(View.VISIBLE);
                            mEditTextPenalty.setText("₹ " + totalPenalty[0]);
                        } else {
                            mPenaltyLayout.setVisibility(View.GONE);
                        }

                        // An empty opted value puts the panel in picker mode. The option text
                        // becomes tappable, defaults to "Pick & Drop", and the initial payable is
                        // the blocking amount.
                        if (mOpted.isEmpty()) {

                            mTextViewOpted.setText("Pick & Drop");
                            mSelectOpted = "Pick & Drop";

                            //-- Opted Textview Stylings --
                            mTextViewOpted.setBackgroundResource(R.drawable.instalment_bg);
                            mTextViewOpted.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_instalment_down, 0);
                            mTextViewOpted.setCompoundDrawablePadding(5);

                            mEditTextPayable.setText("₹ " + blockingAmt);
                            mTextViewFeeAmount.setText("₹ " + feeParticulars.getPickDropAmount());

                            // fullAmt tracks the full price of the option currently chosen. The
                            // dialog and radio listeners read it when they recompute amounts.
                            final String[] fullAmt = {""};

                            // fullSelected is still false here, so the total starts as the
                            // blocking amount alone.
                            if (fullSelected[0]) {
                                mTextViewTotalAmt.setText(mTextViewFeeAmount.getText().toString().trim());
                            } else {
                                mTextViewTotalAmt.setText("₹ " + blockingAmt);
                            }

                            fullAmt[0] = feeParticulars.getPickDropAmount();

                            // Each tap builds a new dialog with three option rows. Choosing one
                            // dismisses it, updates the fee amount and fullAmt, and recomputes
                            // payable and total.
                            mTextViewOpted.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    final Dialog dialog = new Dialog(FeeParticularsActivity.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.dialog_box_transport);

                                    final TextView textView1 = (TextView) dialog.findViewById(R.id.dialog_box_transport_textview_1);
                                    final TextView textView2 = (TextView) dialog.findViewById(R.id.dialog_box_transport_textview_2);
                                    final TextView textView3 = (TextView) dialog.findViewById(R.id.dialog_box_transport_textview_3);

                                    final LinearLayout layout1 = (LinearLayout) dialog.findViewById(R.id.dialog_box_transport_layout_1);
                                    final LinearLayout layout2 = (LinearLayout) dialog.findViewById(R.id.dialog_box_transport_layout_2);
                                    final LinearLayout layout3 = (LinearLayout) dialog.findViewById(R.id.dialog_box_transport_layout_3);

                                    textView1.setText("Pick only");
                                    textView2.setText("Drop only");
                                    textView3.setText("Pick & Drop");

                                    layout1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            mTextViewOpted.setText(textView1.getText().toString());
                                            mTextViewFeeAmount.setText("₹ " + feeParticulars.getPickAmount());
                                            fullAmt[0] = feeParticulars.getPickAmount();

                                            mSelectOpted = textView1.getText().toString();

                                            // With full selected, payable becomes the new full
                                            // price. Otherwise payable is recomputed only when
                                            // blockingAmt is "0". With a non-zero blocking amount,
                                            // the partial payable stays at the blocking amount.
                                            if (fullSelected[0]) {
                                                mEditTextPayable.setText("₹ " + fullAmt[0]);
                                                mTextViewTotalAmt.setText(mEditTextPayable.getText().toString());
                                            } else {
                                                if (blockingAmt.equals("0")) {
                                                    // Example: initPercent "40" and pick amount "5000"
                                                    // give a payable of 2000 and, with a penalty of 150,
                                                    // a total of 2150.
                                                    mEditTextPayable.setText("₹ " + (int) calculatePercent(fullAmt[0]));
                                                    mTextViewTotalAmt.setText("₹ " + ((int) calculatePercent(fullAmt[0]) + totalPenalty[0]));
                                                }
                                            }
                                        }
                                    });

                                    layout2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            mTextViewOpted.setText(textView2.getText().toString());
                                            mTextViewFeeAmount.setText("₹ " + feeParticulars.getDropAmount());
                                            fullAmt[0] = feeParticulars.getDropAmount();

                                            mSelectOpted = textView2.getText().toString();

                                            if (fullSelected[0]) {
                                                mEditTextPayable.setText("₹ " + fullAmt[0]);
                                                mTextViewTotalAmt.setText(mEditTextPayable.getText().toString());
                                            } else {
                                                if (blockingAmt.equals("0")) {
                                                    mEditTextPayable.setText("₹ " + (int) calculatePercent(fullAmt[0]));
                                                    mTextViewTotalAmt.setText("₹ " + ((int) calculatePercent(fullAmt[0]) + totalPenalty[0]));
                                                }
                                            }
                                        }
                                    });

                                    layout3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            mTextViewOpted.setText(textView3.getText().toString());
                                            mTextViewFeeAmount.setText("₹ " + feeParticulars.getPickDropAmount());
                                            fullAmt[0] = feeParticulars.getPickDropAmount();

                                            mSelectOpted = textView3.getText().toString();

                                            if (fullSelected[0]) {
                                                mEditTextPayable.setText("₹ " + fullAmt[0]);
                                                mTextViewTotalAmt.setText(mEditTextPayable.getText().toString());
                                            } else {
                                                if (blockingAmt.equals("0")) {
                                                    mEditTextPayable.setText("₹ " + (int) calculatePercent(fullAmt[0]));
                                                    mTextViewTotalAmt.setText("₹ " + ((int) calculatePercent(fullAmt[0]) + totalPenalty[0]));
                                                }
                                            }
                                        }
                                    });

                                    dialog.show();
                                }
                            });

                            // Percent mode replaces the initial payable with a share of the pick
                            // and drop price. Example: 30 percent of 8333 is 2499.9, which the int
                            // cast truncates to 2499; the total adds the penalty.
                            if (blockingAmt.equals("0")) {
                                double mPercent = Integer.parseInt(initPercent);
                                double mFullAmt = Integer.parseInt(fullAmt[0]);

                                mEditTextPayable.setText("₹ " + (int) (mPercent / 100 * mFullAmt));
                                mTextViewTotalAmt.setText("₹ " + ((int) (mPercent / 100 * mFullAmt) + totalPenalty[0]));
                                mRadioButton1.setText(initPercent + "% of amount");
                                mRadioButton2.setText("Full amount");

                                // The first radio shows the percent share plus penalty. The other
                                // shows the full price plus penalty, and fullSelected is set for
                                // the dialog listeners.
                                mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                                        if (i == R.id.activity_fee_particulars_radio_button_1) {
                                            mEditTextPayable.setText("₹ " + (int) calculatePercent(fullAmt[0]));
                                            mTextViewTotalAmt.setText("₹ " + ((int) calculatePercent(fullAmt[0]) + totalPenalty[0]));
                                            fullSelected[0] = false;
                                        } else {
                                            mEditTextPayable.setText("₹ " + fullAmt[0]);
                                            mTextViewTotalAmt.setText("₹ " + (Integer.parseInt(fullAmt[0]) + totalPenalty[0]));
                                            fullSelected[0] = true;
                                        }
                                    }
                                });
                            } else {
                                // Blocking mode: the first radio pays the blocking amount. The
                                // second puts full price plus penalty into the payable text
                                // itself, and the pay button parses that text as the amount.
                                mRadioButton1.setText("Blocking amount");
                                mRadioButton2.setText("Full amount");

                                mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                                        if (i == R.id.activity_fee_particulars_radio_button_1) {
                                            mEditTextPayable.setText("₹ " + blockingAmt);
                                            mTextViewTotalAmt.setText(mEditTextPayable.getText().toString());
                                            fullSelected[0] = false;
                                        } else {
                                            mEditTextPayable.setText("₹ " + (Integer.parseInt(fullAmt[0]) + totalPenalty[0]));
                                            mTextViewTotalAmt.setText(mEditTextPayable.getText().toString());
                                            fullSelected[0] = true;
                                        }
                                    }
                                });
                            }
                        } else {
                            // With an opted value the option is fixed. The picker styling is
                            // cleared and no click listener is set, so the dialog cannot open.
                            mSelectOpted = mOpted;

                            //-- Opted Textview Stylings --
                            mTextViewOpted.setBackgroundResource(0);
                            mTextViewOpted.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                            // Example: initPercent "50" and feeamount "10000" give a partial of
                            // 5000 and a threshold of (50 - 10)% = 4000. A balance of 6000 exceeds
                            // 4000, so both options are shown; a balance of 3000 leaves only the
                            // full balance.
                            double mPercent = Integer.parseInt(initPercent);
                            double mFullAmt = Integer.parseInt(feeParticulars.getFeeamount());

                            double mPartialAmt = mPercent / 100 * mFullAmt;
                            double mBlockingPercent = (mPercent - 10) / 100 * mFullAmt;
                            if (Integer.parseInt(feeParticulars.getTotalbalance()) > mBlockingPercent) {
                                mEditTextPayable.setText("₹ " + (int) mPartialAmt);
                                mTextViewTotalAmt.setText("₹ " + ((int) mPartialAmt + totalPenalty[0]));
                                mRadioButton1.setText(initPercent + "% of amount");
                                mRadioButton2.setText("Full amount");

                                mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                                        // The second option pays the remaining balance, not the
                                        // fee amount, and adds the penalty to the total only.
                                        if (i == R.id.activity_fee_particulars_radio_button_1) {
                                            mEditTextPayable.setText("₹ " + (int) mPartialAmt);
                                            mTextViewTotalAmt.setText("₹ " + ((int) mPartialAmt + totalPenalty[0]));
                                        } else {
                                            mEditTextPayable.setText("₹ " + feeParticulars.getTotalbalance());
                                            mTextViewTotalAmt.setText("₹ " + (Integer.parseInt(feeParticulars.getTotalbalance()) + totalPenalty[0]));
                                        }
                                    }
                                });
                            } else {
                                // Only the full balance can be paid here, so the first radio is
                                // hidden. The payable view also loses its styling.
                                mRadioButton1.setVisibility(View.GONE);
                                mRadioButton2.setChecked(true);
                                mEditTextPayable.setText("₹ " + feeParticulars.getTotalbalance());
                                mTextViewTotalAmt.setText(mEditTextPayable.getText().toString());

                                //-- Payable Edittext Stylings --
                                mEditTextPayable.setBackgroundResource(0);
                                mEditTextPayable.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }
                        }

                        mButtonPay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dates must be in dd-MM-yyyy form. One that does not parse is
                                // only printed, and no payment starts. Today is compared as a date
                                // too, so the last date itself still allows payment.
                                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

                                // Picker mode checks the blocking date. The amount sent is
                                // whatever the payable text shows once the rupee sign is stripped.
                                if (mOpted.isEmpty()) {
                                    try {
                                        Date toDate = df.parse(blockingDate);
                                        Date currentDate = df.parse(df.format(new Date()));

                                        if (toDate.before(currentDate)) {
                                            mDisplay.displayAlert(FeeParticularsActivity.this, "Last date has passed. You can't pay the fees.\nPlease contact school authorities");
                                        } else {
                                            if (mCheck.isNetworkAvailable(FeeParticularsActivity.this)) {
                                                callFeePaymentApi(Integer.parseInt(mEditTextPayable.getText().toString().replace("₹", "").trim()), totalPenalty[0]);
                                            }
                                        }
                                    } catch (ParseException exception) {
                                        exception.printStackTrace();
                                    }
                                } else {
                                    // With an opted value, the final penalty date is checked only
                                    // while the percent option is visible. Otherwise, as in the
                                    // full-balance-only case, payment starts with no date check.
                                    if (mRadioButton1.getVisibility() == View.VISIBLE && !mRadioButton1.getText().toString().contains("Blocking")) {
                                        try {
                                            Date toDate = df.parse(finalDate);
                                            Date currentDate = df.parse(df.format(new Date()));

                                            if (toDate.before(currentDate)) {
                                                mDisplay.displayAlert(FeeParticularsActivity.this, "Last date has passed. You can't pay the fees.\nPlease contact school authorities");
                                            } else {
                                                if (mCheck.isNetworkAvailable(FeeParticularsActivity.this)) {
                                                    callFeePaymentApi(Integer.parseInt(mEditTextPayable.getText().toString().replace("₹", "").trim()), totalPenalty[0]);
                                                }
                                            }
                                        } catch (ParseException exception) {
                                            exception.printStackTrace();
                                        }
                                    } else {
                                        if (mCheck.isNetworkAvailable(FeeParticularsActivity.this)) {
                                            callFeePaymentApi(Integer.parseInt(mEditTextPayable.getText().toString().replace("₹", "").trim()), totalPenalty[0]);
                                        }
                                    }
                                }
                            }
                        });
                    } else if (mType.equals("society")) {
                        // Society: every row starts expanded and pays its whole balance, and the
                        // footer adds socPenalty.
                        JSONArray jsonArray = jsonObject.getJSONArray("societyfee");

                        // The list is cleared before filling, so rows from an earlier response are
                        // not kept.
                        mFeeParticularsList.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            FeeParticulars feeParticulars = new FeeParticulars();

                            JSONObject feeObject = jsonArray.getJSONObject(i);

                            feeParticulars.setFeeid(feeObject.getString("feeid"));
                            feeParticulars.setFeename(feeObject.getString("feename"));
                            feeParticulars.setFeeamount(feeObject.getString("feeamount"));
                            feeParticulars.setTotalpaid(feeObject.getString("totalpaid"));
                            feeParticulars.setTotalbalance(feeObject.getString("totalbalance"));
                            feeParticulars.setEditedAmt(feeObject.getString("totalbalance"));

                            feeParticulars.setExpanded(true);

                            // The same outer value is read on every pass. It is set only when the
                            // array has entries, and updateFooterView only runs when at least one
                            // row was kept.
                            socPenalty = jsonObject.getString("penality_amount");

                            // Rows whose balance string is exactly "0" are left out. Any other
                            // string, numeric or not, keeps the row.
                            if (!feeParticulars.getTotalbalance().equals("0")) {
                                mFeeParticularsList.add(feeParticulars);
                            }
                        }

                        if (!mFeeParticularsList.isEmpty()) {
                            mListView.setVisibility(View.VISIBLE);
                            mTransportLayout.setVisibility(View.GONE);
                            SocietyFeeAdapter mAdapter = new SocietyFeeAdapter(FeeParticularsActivity.this, mFeeParticularsList);
                            mListView.setAdapter(mAdapter);

                            LayoutInflater inflater = (LayoutInflater) getSystemService
                                    (Context.LAYOUT_INFLATER_SERVICE);

                            mFooterView = inflater.inflate(R.layout.layout_fee_footer, null, false);
                            mListView.addFooterView(mFooterView);

                            updateFooterView();
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // A missing or mistyped key anywhere above ends parsing with this alert. Rows
                    // already added stay in the list, but nothing shows them.
                    mDisplay.displayAlert(FeeParticularsActivity.this, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The loader must be stopped here too, since onResponse never runs on an error.
                mLoading.stopAnim();
                mHandle.handleError(FeeParticularsActivity.this, error);
            }
        });
    }

    /**
     * Works on initPercent, so it is only valid once the transport branch has set that field.
     * Example: initPercent "40" and fullamt "5000" give 2000.0.
     */
    private double calculatePercent(String fullamt) {
        double mPercent = Integer.parseInt(initPercent);
        double mFullAmt = Integer.parseInt(fullamt);

        return (mPercent / 100 * mFullAmt);
    }

    /**
     * Recomputes the footer from the current rows, so it can be called again after a row's
     * expanded flag or edited amount changes. mFooterView must already be inflated.
     */
    public void updateFooterView() {
        int totalPenalty = 0;
        if (mType.equals("school")) {
            // A type other than school or society keeps a penalty of 0.
            totalPenalty = Integer.parseInt(onePenalty) + Integer.parseInt(twoPenalty) + Integer.parseInt(threePenalty);
        }

        if (mType.equals("society")) {
            totalPenalty = Integer.parseInt(socPenalty);
        }

        int finalTotal = 0;
        // Example: society rows with edited amounts "500" and "300", both expanded, and a penalty
        // of "50" give finalTotal 800 and a shown total of 850.
        for (int i = 0; i < mFeeParticularsList.size(); i++) {
            if (mFeeParticularsList.get(i).isExpanded()) {
                finalTotal += Integer.parseInt(mFeeParticularsList.get(i).getEditedAmt());
            }
        }

        final LinearLayout layout = mFooterView.findViewById(R.id.layout_fee_footer_penalty_layout);
        final TextView textViewPenalty = mFooterView.findViewById(R.id.layout_fee_footer_edittext_penalty);
        final TextView textView = mFooterView.findViewById(R.id.layout_fee_footer_textview_total);
        final Button button = mFooterView.findViewById(R.id.layout_fee_footer_button_pay);

        textView.setText("₹ " + (finalTotal + totalPenalty));
        textView.setTypeface(null);

        Log.d("totalPenalty", String.valueOf(totalPenalty));

        // The penalty row is only made visible here; this method does not hide it again.
        if (totalPenalty > 0) {
            layout.setVisibility(View.VISIBLE);
            textViewPenalty.setText("₹ " + totalPenalty);
            textViewPenalty.setTypeface(null);
        }

        // A zero total disables the button and removes its listener, so no zero-amount order is
        // requested.
        if ((finalTotal + totalPenalty) == 0) {
            button.setOnClickListener(null);
            button.setEnabled(false);
        } else {
            button.setEnabled(true);

            // The listener sends the values computed in this call, so a later change needs another
            // updateFooterView call to reach the payment.
            final int[] total = {finalTotal};
            final int[] penalty = {totalPenalty};

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCheck.isNetworkAvailable(FeeParticularsActivity.this)) {
                        callFeePaymentApi(total[0], penalty[0]);
                    }
                }
            });
        }
    }

    /**
     * Asks the server for an order over what is paid, then hands that order to the payment
     * gateway. School and society pay each expanded row (school with the instalment chosen for
     * it); transport pays the stage under the chosen option.
     */
    private void callFeePaymentApi(int amount, int penalty) {
        // Base params are sent for every type. The amount and penalty come from the footer
        // snapshot or from the transport payable text.
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("studentid", mPrefs.getString("student_id", ""));
        params.put("year", mPrefs.getString("current_year", ""));
        params.put("amount", String.valueOf(amount));
        params.put("penalty", String.valueOf(penalty));

        String url;
        if (mType.equals("transport")) {
            url = Singleton.getInstance().getUrlTransportFeePayment();
            params.put("stageid", mStageId);
            params.put("opted", mSelectOpted);
            params.put("feeamount", mFeeAmt);
        } else {
            url = mType.equals("school") ? Singleton.getInstance().getUrlSchoolFeePayment() : Singleton.getInstance().getUrlSocietyFeePayment();
            // The row counter advances only for expanded rows, so indexes stay contiguous.
            // Example: with rows A and C expanded and B not, A is sent as feeid[0] and C as
            // feeid[1]. School rows also send their selected instalment id.
            int row = 0;
            for (FeeParticulars fee : mFeeParticularsList) {
                if (fee.isExpanded()) {
                    params.put("feeid[" + row + "]", fee.getFeeid());
                    if (mType.equals("school")) {
                        params.put("instalment[" + row + "]", fee.getSelectedInst());
                    }
                    params.put("feeamount[" + row + "]", fee.getEditedAmt());
                    row++;
                }
            }
        }

        mApiRequest.getApiResponse(this, params, url, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("fee_payment", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A non-success status shows the server's msg. That key must be present, or
                    // the JSON catch shows the generic alert instead.
                    if (!jsonObject.getString("status").equals("success")) {
                        mDisplay.displayAlert(FeeParticularsActivity.this, jsonObject.getString("msg"));
                        return;
                    }

                    JSONObject order = jsonObject.getJSONObject("order");
                    HashMap<String, String> orderParams = new HashMap<>();
                    // Every order field is copied as a string, so the gateway order is built from
                    // exactly what the server returned.
                    Iterator<String> keys = order.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        orderParams.put(key, order.getString(key));
                    }
                    // Stored before the gateway starts because the cancel callback has no order id
                    // of its own to report.
                    mOrderId = order.getString("ORDER_ID");

                    // CALLBACK_URL must be in the order. If it is absent, getString throws and the
                    // generic alert replaces the payment.
                    startPaymentTransaction(orderParams, order.getString("CALLBACK_URL"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    mDisplay.displayAlert(FeeParticularsActivity.this, "Something went wrong!\nPlease try again...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(FeeParticularsActivity.this, error);
            }
        });
    }

    /**
     * Pays the order through the gateway. Whatever the gateway answers, paid or not, goes to the
     * order's callback url, and callPaytmResponseApi shows the server's verdict; a cancel goes
     * there as a failure.
     */
    private void startPaymentTransaction(HashMap<String, String> orderParams, final String callbackUrl) {
        // The production service is used, and the order must be initialized on it before
        // startPaymentTransaction runs.
        mPaytmService = PaytmPGService.getProductionService();
        mPaytmService.initialize(new PaytmOrder(orderParams));
        mPaytmService.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle inResponse) {
                // Each bundle value is copied under its own key, giving a form map that is posted
                // unchanged to the callback url.
                HashMap<String, String> result = new HashMap<>();
                StringBuilder logLine = new StringBuilder();
                for (String key : inResponse.keySet()) {
                    result.put(key, inResponse.getString(key));
                    logLine.append(concatParams(key, inResponse.getString(key)));
                }
                Log.d("paytm_response", logLine.toString());
                callPaytmResponseApi(result, callbackUrl);
            }

            @Override
            public void networkNotAvailable() {
                // Only an alert is shown, and nothing is posted to the callback url for this
                // order.
                mDisplay.displayAlert(FeeParticularsActivity.this, "Network connection unavailable!\nPlease check your network connection...");
            }

            @Override
            public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                HashMap<String, String> result = new HashMap<>();
                // A cancel is reported in the same key shape as a gateway response, using the
                // stored order id, a TXN_FAILURE status and the gateway's message.
                result.put("ORDERID", mOrderId);
                result.put("STATUS", "TXN_FAILURE");
                result.put("RESPMSG", inErrorMessage);
                callPaytmResponseApi(result, callbackUrl);
            }
        });
    }

    /**
     * Posts the gateway result as a form to the given url and judges the outcome only by the
     * "status" field of the server's reply.
     */
    private void callPaytmResponseApi(final HashMap<String, String> params, String url) {
        mLoading.startAnim(this);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                Log.d("response", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Anything other than "success" shows the failure dialog, including a payment
                    // the server rejected.
                    if (jsonObject.getString("status").equals("success")) {
                        new AlertDialog.Builder(FeeParticularsActivity.this)
                                .setCancelable(false)
                                .setTitle("Success!!!")
                                .setMessage("Your Payment completed successfully.\nYou can check your payment history in Fee History.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();

                                        // CLEAR_TOP removes the activities above HomeActivityNew
                                        // when one is already in the back stack, so returning does
                                        // not land on this screen again.
                                        Intent intent = new Intent(FeeParticularsActivity.this, HomeActivityNew.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }).show();
                    } else {
                        new AlertDialog.Builder(FeeParticularsActivity.this)
                                .setCancelable(false)
                                .setTitle("Failed...")
                                .setMessage("Your Transaction was cancelled...")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                } catch (JSONException exception) {
                    // A reply that is not JSON is only printed. The loader is already stopped, and
                    // no dialog is shown.
                    exception.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(FeeParticularsActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws
                    AuthFailureError {
                // The map built by the caller is sent as the form body as-is.
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Each call builds its own request queue. The 30 second timeout with zero retries means
        // each gateway result is posted once per call, and caching is off so no stored reply is
        // used.
        RequestQueue queue = Volley.newRequestQueue(this);
        //Retry Policy
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Builds one logged pair. Example: key "STATUS" and value "TXN_SUCCESS" give
     * "STATUS=TXN_SUCCESS&", and the pairs are appended in bundle key order.
     */
    protected String concatParams(String key, String value) {
        return key + "=" + value + "&";
    }
}
