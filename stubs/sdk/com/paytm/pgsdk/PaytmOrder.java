/*
 * Stand-in for the payment gateway SDK's PaytmOrder (not served by the registry; a billing
 * service): the order parameters that the merchant's server issued for one payment.
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    private final Map<String, String> mParams;

    public PaytmOrder(Map<String, String> params) {
        mParams = new HashMap<>(params);
    }

    public Map<String, String> getRequestParamMap() {
        return mParams;
    }
}
