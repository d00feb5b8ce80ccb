/*
 * Immutable pair of a fee's display text and its designation, both fixed at construction, with no
 * setters and no checks.
 */
package cz.melrorex.orderkiss.objects;

/**
 * Jeden typ poplatku: zobrazený text a označení, podle kterého se poplatek hlásí.
 */
public class Tax {

    private String text;
    private String designation;

    public Tax(String text, String designation) {
        this.text = text;
        this.designation = designation;
    }

    public String getText() {
        return text;
    }

    public String getDesignation() {
        return designation;
    }
}
