// Stand-in for Samsung in-app purchase (billing): no payment is ever made.
package com.sec.android.iap.lib.listener;

public interface OnIapBindListener {

    void onBindIapFinished(int result);
}
