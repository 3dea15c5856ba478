/*
 * Stand-in for the payment gateway SDK's PaytmPGService (not served by the registry; a billing
 * service, which is not rebuilt here). It takes the order and always answers unpaid: the
 * transaction fails, and that answer reaches the app's callback on the main thread, as the
 * gateway's would after its payment page closes.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    private PaytmOrder mOrder;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order) {
        mOrder = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        response.putString("ORDERID", mOrder.getRequestParamMap().get("ORDER_ID"));
        response.putString("MID", mOrder.getRequestParamMap().get("MID"));
        response.putString("TXNAMOUNT", mOrder.getRequestParamMap().get("TXN_AMOUNT"));
        response.putString("TXNID", "");
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPCODE", "810");
        response.putString("RESPMSG", "Transaction was not paid");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
