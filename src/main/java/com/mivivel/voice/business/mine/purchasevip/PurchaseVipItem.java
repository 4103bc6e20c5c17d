/*
 * Holds one membership plan that is shown in the purchase grid and passed on to payment; the JSON
 * constructor fills it from a server record.
 */
package com.mivivel.voice.business.mine.purchasevip;

import c.p.a.a.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVipItem extends BaseModel {
    public String name;
    public int id;
    public String price;
    public String badge;
    public String originalPrice;
    public String unit;
    public String symbol;
    /**
     * Read by PurchaseVipActivity so that taps on the already chosen plan are ignored.
     */
    public boolean selected = false;

    public PurchaseVipItem() {
    }

    public PurchaseVipItem(String symbol, int id, String name, String price) {
        this.symbol = symbol;
        this.id = id;
        this.name = name;
        this.price = price;
    }

    public PurchaseVipItem(JSONObject jsonData) {
        // A null record leaves every field at its default.
        if (jsonData == null) return;
        try {
            // Keys are read in order, and the first missing or mistyped one throws an exception
            // that is caught, so earlier fields keep their values and later ones stay null; "days"
            // must be present for the fields after it to be read.
            id = jsonData.getInt("id");
            price = jsonData.getString("cost");
            jsonData.getInt("days");
            name = jsonData.getString("nm");
            badge = jsonData.getString("rk");
            originalPrice = jsonData.getString("drk");
            unit = jsonData.getString("unit");
            symbol = jsonData.getString("symb");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPrice() {
        return price;
    }

    public int getId() {
        return id;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getName() {
        return name;
    }

    public String getBadge() {
        return badge;
    }

    public String getUnit() {
        return unit;
    }

    public String getSymbol() {
        return symbol;
    }

}
