/*
 * Receives a message id with either a text message or raw bytes.
 */
package unnamed;

public interface XmlMessageListener {
    void onXmlMessage(int messageId, String message);

    void onXmlData(int messageId, byte[] data);
}
