// Stand-in for Amazon in-app purchasing (billing): nothing is ever paid; only a caller builds a paid response.
package com.amazon.inapp.purchasing;

import android.content.Context;

public class BasePurchasingObserver implements PurchasingObserver {

    public PurchaseResponse lastPurchaseResponse;

    public BasePurchasingObserver(Context context) {
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        lastPurchaseResponse = response;
    }
}
