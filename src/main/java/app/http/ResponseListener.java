/*
 * Callbacks a connection uses to report received packets, sent packets and closing.
 */
package app.http;

public interface ResponseListener {
    boolean onPacket(int responseType, byte[] data);

    void onPacketSent(int requestType, byte[] data);

    void onClose();
}
