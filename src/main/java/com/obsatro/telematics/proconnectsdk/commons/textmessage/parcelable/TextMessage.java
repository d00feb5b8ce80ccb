/*
 * Holds one text message with its read and notified flags, two timestamps, id and direction, and
 * moves it across a Parcel. The public constructor splits a trailing "(author)" from the raw text
 * through parseTextMessage. The parcel constructor takes author and text as already split, so
 * parsing happens only where the object is first built. writeToParcel and the private constructor
 * share one fixed field order that both must keep.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.DateTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Represents a text message, either incoming that is sent by an unit or outgoing string that should be delivered to an unit.
 */
public final class TextMessage extends VersionableParcel {

    private static final String LEFT_PARENTHESIS = "(";

    private static final String RIGHT_PARENTHESIS = ")";

    public static final Parcelable.Creator<TextMessage> CREATOR = new Parcelable.Creator<TextMessage>() {

        @Override
        public TextMessage createFromParcel(Parcel in) {
            return new TextMessage(wrap(in));
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };

    public final boolean incomingMessage;

    public final boolean read;

    public final boolean notified;

    /**
     * Boxed so that an object read from a parcel can hold null through readOptional; the public
     * constructor takes a primitive long, so messages built with it always have a value.
     */
    public final Long receivedTimestamp;

    public final Long lastModifiedTimestamp;

    public final long id;

    /**
     * An optional author.
     */
    public final String author;

    public final String textMessage;


    /**
     * originalTextMessage must not be null, because parseTextMessage calls isEmpty on it before
     * any other check.
     */
    public TextMessage(Version version, boolean incomingMessage, String originalTextMessage, boolean read, boolean notified,
                       long receivedTimestamp, long lastModifiedTimestamp, long id) {
        super(version);
        this.incomingMessage = incomingMessage;
        this.id = id;
        this.read = read;
        this.notified = notified;
        this.receivedTimestamp = receivedTimestamp;
        this.lastModifiedTimestamp = lastModifiedTimestamp;

        String[] textMessageSplit = parseTextMessage(originalTextMessage);
        this.author = textMessageSplit[0];
        this.textMessage = textMessageSplit[1];
    }

    /**
     * Splits a trailing "(author)" off the message; an empty message yields no author and no text.
     */
    private String[] parseTextMessage(String textMessage) {
        String author = null;
        String strippedTextMessage = null;
        if (!textMessage.isEmpty()) {
            int closeParentheses = textMessage.lastIndexOf(RIGHT_PARENTHESIS);
            // For "Hello (Bob)", ')' is at 10 and '(' is at 6. This gives author "Bob" and text
            // "Hello", because the one character before '(' is dropped as a separator. A '(' after
            // the last ')', as in "Closed (holiday) :(", leaves the message without an author.
            int openParentheses = textMessage.lastIndexOf(LEFT_PARENTHESIS, textMessage.length() - 1);
            strippedTextMessage = textMessage;

            // The pair is used only when a '(' exists and comes before the last ')'. Text after
            // the ')' is not kept: "Hi (Bob) there" gives author "Bob" and text "Hi". An empty "Hi
            // ()" gives author "" and text "Hi".
            if (closeParentheses > openParentheses && openParentheses != -1 ) {
                author = textMessage.substring(openParentheses + 1, closeParentheses);

                // When '(' sits at index 0 or 1 there is no room for text plus a separator, so the
                // whole input, parentheses included, stays as the text: "(Bob)" yields author
                // "Bob" and text "(Bob)".
                if (openParentheses > 1) {
                    strippedTextMessage = textMessage.substring(0, openParentheses - 1);
                }
            }
        }

        // Index 0 is the author and index 1 the text; both are null for an empty input.
        return new String[]{author, strippedTextMessage};
    }

    /**
     * Order must match writeToParcel exactly: read, notified, the two timestamps, id, author,
     * text, then incomingMessage last.
     */
    private TextMessage(ParcelTool in) {
        super(in.version);
        read = in.readBoolean(Version.V_1_0);
        notified = in.readBoolean(Version.V_1_0);
        receivedTimestamp = in.readOptional(Version.V_1_0);
        lastModifiedTimestamp = in.readOptional(Version.V_1_0);
        id = in.readLong(Version.V_1_0);
        author = in.readOptional(Version.V_1_0);
        textMessage = in.readOptional(Version.V_1_0);
        incomingMessage = in.readBoolean(Version.V_1_0);
    }

    @Override
    public void writeToParcel(ParcelTool parcel) {
        parcel.writeBoolean(Version.V_1_0, read);
        parcel.writeBoolean(Version.V_1_0, notified);
        parcel.writeOptional(Version.V_1_0, receivedTimestamp);
        parcel.writeOptional(Version.V_1_0, lastModifiedTimestamp);
        parcel.writeLong(Version.V_1_0, id);
        parcel.writeOptional(Version.V_1_0, author);
        parcel.writeOptional(Version.V_1_0, textMessage);
        parcel.writeBoolean(Version.V_1_0, incomingMessage);
    }

    @Override
    public final String toString() {
        return this.getClass().getSimpleName() + " (id = '" + id + "', read = '" + read + "',"
                + " notified = '" + notified + "', receivedTimestamp = '" + DateTool.nullSafeMapToReadableDate(receivedTimestamp) + "',"
                + " lastModifiedTimestamp = '" + DateTool.nullSafeMapToReadableDate(lastModifiedTimestamp) + "',"
                + " author = '" + author + "', textMessage = '" + textMessage + "', incomingMessage = '" + incomingMessage + "')";
    }

}
