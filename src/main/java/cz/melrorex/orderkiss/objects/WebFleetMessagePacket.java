/*
 * One numbered part of a split outgoing message: the number is fixed at construction, and the text
 * starts empty and grows by direct appends to packetContent.
 */
package cz.melrorex.orderkiss.objects;

/**
 * Jeden díl zprávy, která se nevejde do jednoho odeslání. Čísla dílů jdou od 1.
 */
public class WebFleetMessagePacket {

    /**
     * Public so the sender appends parameters to it directly.
     */
    public String packetContent = "";
    private int packetNumber;

    public WebFleetMessagePacket(int packetNumber) {
        this.packetNumber = packetNumber;
    }

    public String getPacketContent() {
        return packetContent;
    }

    public int getPacketNumber() {
        return packetNumber;
    }
}
