/*
 * Holds one menu entry: display text, a designation string and four independent flags set through
 * plain setters. The class does not combine the flags, so whatever reads them decides which one
 * wins.
 */
package cz.melrorex.orderkiss.objects;

public class ActivityMenuChoice {

    private String text;
    private String designation;
    /**
     * Not set in the constructor, so a new choice starts disabled (false) until setEnabled is
     * called.
     */
    private boolean enabled;
    private boolean highlighted = false;
    private boolean forceEnabled = false;
    /**
     * Both force flags can be true at the same time; nothing here prevents it.
     */
    private boolean forceBlocked = false;

    public ActivityMenuChoice(String text, String designation) {
        this.text = text;
        this.designation = designation;
    }

    public boolean isForceBlocked() {
        return forceBlocked;
    }

    public void setForceBlocked(boolean forceBlocked) {
        this.forceBlocked = forceBlocked;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public boolean isForceEnabled() {
        return forceEnabled;
    }

    public void setForceEnabled(boolean forceEnabled) {
        this.forceEnabled = forceEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

}
