/*
 * Groups the orders that share one base number with that group's state text and sort key. Orders
 * are appended in the order addOrder is called, with no duplicate check.
 */
package cz.melrorex.orderkiss.objects;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;

import java.util.ArrayList;

/**
 * Jedna přeprava: příkazy se stejným základem čísla, její stav a klíč řazení.
 */
public class TransportFolder {

    private String base;
    private ArrayList<Order> orders = new ArrayList<>();
    /**
     * The state text shown in the list; "" until the screen sets one.
     */
    private String stav = "";
    /**
     * Sort key: the earliest planned arrival of the unfinished orders.
     */
    private long earliestArrival;

    public TransportFolder(String base) {
        this.base = base;
    }

    public String getBase() {
        return base;
    }

    public void addOrder(Order order) {
        orders.add(order);
    }

    /**
     * Live list, not a copy.
     */
    public ArrayList<Order> getOrders() {
        return orders;
    }

    public String getStav() {
        return stav;
    }

    public void setStav(String stav) {
        this.stav = stav;
    }

    public long getEarliestArrival() {
        return earliestArrival;
    }

    /**
     * Stays 0 until set, and nothing here recomputes it when orders are added later.
     */
    public void setEarliestArrival(long earliestArrival) {
        this.earliestArrival = earliestArrival;
    }
}
