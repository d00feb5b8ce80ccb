/*
 * Builds one outgoing message from an event type string, an EndType, a SendType that defaults to
 * STATUS, a dontCheck flag and an optional custom start time. It also holds a public list of
 * Parameter name/value pairs and a public list of parameter groups named vyhrady. Callers fill
 * both lists directly, since no method here adds to them. Each Parameter escapes ';' and carriage
 * returns in its value when it is built, so stored values never contain those characters.
 */
package cz.melrorex.orderkiss.objects;

import java.util.ArrayList;

/**
 * Objekt obsahuje údaje k vystavění jedné zprávy.
 */
@SuppressWarnings("unused,WeakerAccess")
public class WebFleetMessage {

    public enum EndType { BEZ_VYZNAMU, ZACATEK, KONEC, PRERUSENI, POKRACOVANI, ZRUSENI }
    public enum SendType { NORMAL, STATUS, COMMAND_STATUS }

    public ArrayList<Parameter> parameters = new ArrayList<>();
    /**
     * Each inner list is a separate group of parameters; both levels start empty.
     */
    public ArrayList<ArrayList<Parameter>> vyhrady = new ArrayList<>();

    private String EventType;
    private EndType endType;
    private boolean dontCheck = false;
    /**
     * Stays at -1 until setCustomStartTime is called, because the constructor does not set it.
     */
    private long customStartTime = -1;
    /**
     * Defaults to STATUS, not NORMAL, unless setSendType changes it.
     */
    private SendType sendType = SendType.STATUS;

    // ---------------------------------------------------------------------------------------------

    /**
     * Vytvoří zprávu s daným typem události a typem ukončení.
     */
    public WebFleetMessage(String EventType, EndType endType) {
        this.EventType = EventType;
        this.endType = endType;
    }

    // ---------------------------------------------------------------------------------------------

    public boolean isDontCheck() {
        return dontCheck;
    }

    public long getCustomStartTime() {
        return customStartTime;
    }

    public void setCustomStartTime(long customStartTime) {
        this.customStartTime = customStartTime;
    }

    public void setDontCheck(boolean dontCheck) {
        this.dontCheck = dontCheck;
    }

    public String getEventType() {
        return EventType;
    }

    public void setEventType(String eventType) {
        EventType = eventType;
    }

    public EndType getEndType() {
        return endType;
    }

    public void setEndType(EndType endType) {
        this.endType = endType;
    }

    public SendType getSendType() {
        return sendType;
    }

    public void setSendType(SendType sendType) {
        this.sendType = sendType;
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Obsahuje název a hodnotu daného parametru.
     */
    public static class Parameter {

        /**
         * Only value is escaped in the constructor; designation is stored as given, so a name
         * containing ';' passes through unchanged.
         */
        private String designation;
        private String value;

        /**
         * Naplní objekt parametrem.
         * @param designation název parametru
         * @param value hodnota parametru
         */
        public Parameter(String designation, String value) {
            // The value is escaped, so that it cannot split the message. Example: "a;b\r" becomes
            // "a^b¶". A null value throws NullPointerException.
            this.designation = designation;
            this.value = value.replace(";", "^").replace("\r", "¶");
        }

        public String getDesignation() {
            return designation;
        }

        public String getValue() {
            return value;
        }

    }

    // ---------------------------------------------------------------------------------------------

}
