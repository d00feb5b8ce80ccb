/*
 * Holds one text message with its time, text, sender, id, read flag and direction flag. The
 * constructor fixes only time and text. The defaults describe a message the driver sent, so code
 * building a received message changes them through the setters.
 */
package cz.melrorex.orderkiss.objects;

/**
 * Jedna textová zpráva: přijatá z dispečinku nebo odeslaná řidičem. Odeslané zprávy se ukládají
 * jako Gson JSON (SaveMessages v messages.orderkiss).
 */
@SuppressWarnings("unused,WeakerAccess")
public class Message {

    /**
     * Epoch milliseconds; for a sent message it is also the key it is deleted by.
     */
    private Long sendTime;
    private String message;
    /**
     * The terminal's id of a received message; 0 for a message sent by the driver.
     */
    private long id;
    private String sender;
    /**
     * A message the driver wrote himself counts as read; received ones get the terminal's flag.
     */
    private boolean readed = true;
    /**
     * false = sent by the driver.
     */
    private boolean incomming = false;

    /**
     * sendTime is boxed and may be passed as null; nothing here checks it.
     */
    public Message(Long sendTime, String message) {
        this.sendTime = sendTime;
        this.message = message;
    }

    /**
     * Returns the boxed value, so unboxing a null sendTime into a long throws
     * NullPointerException.
     */
    public Long getSendTime() {
        return sendTime;
    }

    public String getMessage() {
        return message;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public boolean isIncomming() {
        return incomming;
    }

    public void setIncomming(boolean incomming) {
        this.incomming = incomming;
    }
}
