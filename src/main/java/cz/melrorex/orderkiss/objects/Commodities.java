/*
 * Holds one order's list of Commodity items, plus its order number and version, for storage as
 * JSON.
 */
package cz.melrorex.orderkiss.objects;

import java.util.ArrayList;

/**
 * Komodity jednoho příkazu, ukládané jako Gson JSON pod klíčem "ORDERKISS-ITEMS-DATA:" + číslo
 * příkazu.
 */
public class Commodities {

    private int version;
    private String orderNumber;
    /**
     * Starts empty, and the getter hands out this live list, so callers fill it by adding to what
     * getCommoditiesData returns.
     */
    private ArrayList<Commodity> commoditiesData = new ArrayList<>();

    public void setVersion(int version) {
        this.version = version;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public ArrayList<Commodity> getCommoditiesData() {
        return commoditiesData;
    }
}
