// Stand-in for Samsung in-app purchase (billing): no payment is ever made.
package com.sec.android.iap.lib.listener;

import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;

import java.util.ArrayList;

public interface OnGetInboxListener {

    void onGetItemInbox(ErrorVo error, ArrayList<InboxVo> inbox);
}
