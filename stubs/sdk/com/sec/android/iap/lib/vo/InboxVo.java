// Stand-in for Samsung in-app purchase (billing): no payment is ever made.
package com.sec.android.iap.lib.vo;

public class InboxVo {

    private final String itemId;
    private final String type;
    private final String jsonString;

    public InboxVo(String itemId, String type, String jsonString) {
        this.itemId = itemId;
        this.type = type;
        this.jsonString = jsonString;
    }

    public String getItemId() {
        return itemId;
    }

    public String getType() {
        return type;
    }

    public String getJsonString() {
        return jsonString;
    }
}
