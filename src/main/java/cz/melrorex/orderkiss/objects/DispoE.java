/*
 * Holds one order's dispo E values for storage as JSON: plain fields with getters and setters,
 * plus a list of allowed commodities that only grows. Nothing is validated. Numbers default to 0
 * and unset strings to null, except externalDescription.
 */
package cz.melrorex.orderkiss.objects;

import java.util.ArrayList;

/**
 * Údaje dispozice E k jednomu příkazu (#KISS-DISPO:E), ukládané jako Gson JSON pod klíčem
 * "ORDERKISS-DISPO-E:" + číslo příkazu.
 */
public class DispoE {

    private int version;
    private String orderNumber;
    private int destinationRadius;
    /**
     * Stays null when the command carries no commodity ("z") part.
     */
    private String description;
    private String unit;
    /**
     * Kept as the text received; the dialogs parse it as a float.
     */
    private String amount;
    /**
     * Initialised here so the getter never returns null on a newly constructed object; entries are
     * added only through addAllowedComodities.
     */
    private ArrayList<String> allowedComodities = new ArrayList<>();
    /**
     * "" when the command carries no external description ("e") part.
     */
    private String externalDescription = "";
    private int time;
    private int stopSpeed;

    public void setVersion(int version) {
        this.version = version;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getDestinationRadius() {
        return destinationRadius;
    }

    public void setDestinationRadius(int destinationRadius) {
        this.destinationRadius = destinationRadius;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Returns the live list, so changes the caller makes are stored with the object.
     */
    public ArrayList<String> getAllowedComodities() {
        return allowedComodities;
    }

    /**
     * Appends rather than replaces, so calling it twice with ["A", "B"] leaves four entries,
     * duplicates included; a null list throws NullPointerException from addAll.
     */
    public void addAllowedComodities(ArrayList<String> allowedComodities) {
        this.allowedComodities.addAll(allowedComodities);
    }

    public String getExternalDescription() {
        return externalDescription;
    }

    public void setExternalDescription(String externalDescription) {
        this.externalDescription = externalDescription;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getStopSpeed() {
        return stopSpeed;
    }

    public void setStopSpeed(int stopSpeed) {
        this.stopSpeed = stopSpeed;
    }
}
