/*
 * Holds one payment channel: an int logo, a description, a message string and a boolean flag. The
 * sole constructor sets all four, and setters can change each of them later.
 */
package cz.melrorex.orderkiss.objects;

/**
 * Třída pro uchování informací o jednom platebním kanálu.
 */
@SuppressWarnings("WeakerAccess,unused")
public class PaymentMethod {

    private String description;
    private int logo = -1;
    private String dispatchingMessage;
    private boolean advancedQuarry;

    /**
     * The order is logo, description, message, flag, unlike the field order. Both strings are the
     * same type, so swapped arguments still compile.
     */
    public PaymentMethod(int logo, String description, String dispatchingMessage, boolean advancedQuarry) {
        this.logo = logo;
        this.description = description;
        this.dispatchingMessage = dispatchingMessage;
        this.advancedQuarry = advancedQuarry;
    }

    public String getDispatchingMessage() {
        return dispatchingMessage;
    }

    public void setDispatchingMessage(String dispatchingMessage) {
        this.dispatchingMessage = dispatchingMessage;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public boolean isAdvancedQuarry() {
        return advancedQuarry;
    }

    public void setAdvancedQuarry(boolean advancedQuarry) {
        this.advancedQuarry = advancedQuarry;
    }
}
