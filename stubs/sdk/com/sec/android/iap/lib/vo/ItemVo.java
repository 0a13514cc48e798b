// Stand-in for Samsung in-app purchase (billing): no payment is ever made.
package com.sec.android.iap.lib.vo;

/**
 * Built from four plain strings, whereas the library's ItemVo reads its fields from a JSON string.
 */
public class ItemVo {

    private final String itemId;
    private final String itemName;
    private final String itemPriceString;
    private final String itemDesc;

    public ItemVo(String itemId, String itemName, String itemPriceString, String itemDesc) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemPriceString = itemPriceString;
        this.itemDesc = itemDesc;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemPriceString() {
        return itemPriceString;
    }

    public String getItemDesc() {
        return itemDesc;
    }
}
