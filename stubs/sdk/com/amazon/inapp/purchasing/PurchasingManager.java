// Stand-in for Amazon in-app purchasing (billing): nothing is ever paid; only a caller builds a paid response.
package com.amazon.inapp.purchasing;

import java.util.Set;
import java.util.UUID;

public class PurchasingManager {

    private static PurchasingObserver observer;

    public static void registerObserver(PurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
    }

    /**
     * Every purchase fails: the observer is told so, with no receipt.
     */
    public static String initiatePurchaseRequest(String sku) {
        String requestId = UUID.randomUUID().toString();
        // Here the observer is answered before this returns; Amazon's SDK returns the request id
        // first and reports later.
        if (observer != null) {
            observer.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null));
        }
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        return UUID.randomUUID().toString();
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        return UUID.randomUUID().toString();
    }

    public static String initiateGetUserIdRequest() {
        return UUID.randomUUID().toString();
    }
}
