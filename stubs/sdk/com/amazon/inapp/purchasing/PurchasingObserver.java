// Stand-in for Amazon in-app purchasing (billing): nothing is ever paid; only a caller builds a paid response.
package com.amazon.inapp.purchasing;

public interface PurchasingObserver {

    /**
     * Only the purchase callback is declared; Amazon's observer also has user id, item data and
     * purchase updates callbacks.
     */
    void onPurchaseResponse(PurchaseResponse response);
}
