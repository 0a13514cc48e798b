// Stand-in for Amazon in-app purchasing (billing): nothing is ever paid; only a caller builds a paid response.
package com.amazon.inapp.purchasing;

public class Item {

    private final String title;
    private final String description;
    private final String price;

    public Item(String title, String description, String price) {
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
