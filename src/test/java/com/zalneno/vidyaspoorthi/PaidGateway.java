/*
 * Robolectric shadow for PaytmPGService that replaces startPaymentTransaction so every payment
 * succeeds. The answer comes at once on the calling thread rather than being posted. It reads the
 * order that initialize stored in the real object's private mOrder, so initialize must run first.
 * It echoes that order's ORDER_ID and TXN_AMOUNT so the app sees the order and amount it asked
 * for.
 */
package com.zalneno.vidyaspoorthi;

import android.content.Context;
import android.os.Bundle;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tests only: makes the gateway stand-in answer that the order was paid in full.
 */
@Implements(PaytmPGService.class)
public class PaidGateway {

    /**
     * Robolectric injects the real service object here, which is what gives access to its stored
     * order.
     */
    @RealObject
    private PaytmPGService mService;

    @Implementation
    protected void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                           PaytmPaymentTransactionCallback callback) {
        PaytmOrder order = ReflectionHelpers.getField(mService, "mOrder");
        Bundle answer = new Bundle();
        answer.putString("ORDERID", order.getRequestParamMap().get("ORDER_ID"));
        answer.putString("TXNAMOUNT", order.getRequestParamMap().get("TXN_AMOUNT"));
        answer.putString("TXNID", "TXN-PAID-1");
        answer.putString("STATUS", "TXN_SUCCESS");
        answer.putString("RESPMSG", "Txn Success");
        // The callback has run by the time this method returns.
        callback.onTransactionResponse(answer);
    }
}
