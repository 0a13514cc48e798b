// Stand-in for Samsung in-app purchase (billing): no payment is ever made.
package com.sec.android.iap.lib.helper;

import android.content.Context;

import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnGetItemListener;
import com.sec.android.iap.lib.listener.OnIapBindListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.ItemVo;

import java.util.ArrayList;

public class SamsungIapHelper {

    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;

    private static SamsungIapHelper instance;

    /**
     * Context and mode are ignored here, unlike Samsung's helper, which uses them.
     */
    public static SamsungIapHelper getInstance(Context context, int mode) {
        if (instance == null) {
            instance = new SamsungIapHelper();
        }
        return instance;
    }

    /**
     * Answers success at once and binds no service, unlike Samsung's helper.
     */
    public void bindIapService(OnIapBindListener listener) {
        listener.onBindIapFinished(IAP_ERROR_NONE);
    }

    /**
     * No store is queried, so the list is always empty.
     */
    public void getItemList(String groupId, int startNum, int endNum, String itemType, int mode, OnGetItemListener listener) {
        listener.onGetItem(new ErrorVo(IAP_ERROR_NONE, ""), new ArrayList<ItemVo>());
    }

    public void getItemInboxList(String groupId, int startNum, int endNum, String startDate, String endDate, OnGetInboxListener listener) {
        listener.onGetItemInbox(new ErrorVo(IAP_ERROR_NONE, ""), new ArrayList<InboxVo>());
    }

    /**
     * Every payment is answered as not made.
     */
    public void startPayment(String groupId, String itemId, boolean showSuccessDialog, OnPaymentListener listener) {
        listener.onPayment(new ErrorVo(IAP_PAYMENT_IS_CANCELED, "Payment not made"), null);
    }
}
