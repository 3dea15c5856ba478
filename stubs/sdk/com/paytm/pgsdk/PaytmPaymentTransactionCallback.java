/*
 * Stand-in for the payment gateway SDK's transaction callback (not served by the registry; a
 * billing service): how the gateway hands the app the outcome of a payment.
 */
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {

    /**
     * The gateway's answer: ORDERID, TXNID, TXNAMOUNT, STATUS (TXN_SUCCESS or TXN_FAILURE),
     * RESPCODE and RESPMSG.
     */
    void onTransactionResponse(Bundle inResponse);

    void networkNotAvailable();

    void onTransactionCancel(String inErrorMessage, Bundle inResponse);
}
