/*
 * Wraps a list of Message objects as one JSON object; the list starts empty and setMessages
 * replaces it whole.
 */
package cz.melrorex.orderkiss.objects;

import java.util.ArrayList;

/**
 * Obal zpráv odeslaných řidičem, ukládaný jako Gson JSON do messages.orderkiss.
 */
public class SaveMessages {

    private ArrayList<Message> messages = new ArrayList<>();

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<Message> messages) {
        this.messages = messages;
    }
}
