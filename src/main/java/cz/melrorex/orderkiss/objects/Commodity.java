/*
 * Plain data holder for one order item, with a getter and setter for every field. Nothing is
 * checked or converted, so a missing value stays null, or 0 for serialNumber.
 */
package cz.melrorex.orderkiss.objects;

/**
 * Jedna položka (komodita) příkazu z příkazu #KISS-ITEMS.
 */
public class Commodity {

    /**
     * Defaults to 0 until set, so 0 cannot be told apart from an unset number.
     */
    private int serialNumber;
    private String loadNumber;
    /**
     * Kept as the text received, e.g. "12".
     */
    private String amount;
    private String unit;
    private String description;

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getLoadNumber() {
        return loadNumber;
    }

    public void setLoadNumber(String loadNumber) {
        this.loadNumber = loadNumber;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
