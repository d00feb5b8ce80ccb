/*
 * Carries one snapshot of two card slots: for each slot a card string, an activity from the
 * Activity enum and a duration kept as preformatted text, plus one shared long timestamp. There is
 * no constructor and no validation, so any field never set stays null, or 0 for the timestamp.
 */
package cz.melrorex.orderkiss.objects;

public class EDCData {

    /**
     * Five states, with Unlogged as a value of its own, so a driver field can hold a real state
     * instead of null.
     */
    public enum Activity {
        Rest, Available, Work, Drive, Unlogged
    }

    private String card1;
    private String card2;
    private Activity driver1;
    private Activity driver2;
    private long timeStamp;

    /**
     * Durations are stored as text, so no arithmetic is done on them here.
     */
    private String durationDriver1;
    private String durationDriver2;

    public String getCard1() {
        return card1;
    }

    public void setCard1(String card1) {
        this.card1 = card1;
    }

    public String getCard2() {
        return card2;
    }

    public void setCard2(String card2) {
        this.card2 = card2;
    }

    public Activity getDriver1() {
        return driver1;
    }

    public void setDriver1(Activity driver1) {
        this.driver1 = driver1;
    }

    public Activity getDriver2() {
        return driver2;
    }

    public void setDriver2(Activity driver2) {
        this.driver2 = driver2;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getDurationDriver1() {
        return durationDriver1;
    }

    public void setDurationDriver1(String durationDriver1) {
        this.durationDriver1 = durationDriver1;
    }

    public String getDurationDriver2() {
        return durationDriver2;
    }

    public void setDurationDriver2(String durationDriver2) {
        this.durationDriver2 = durationDriver2;
    }
}
