/*
 * Three public string fields with a toString; unlike the other records here, it is not
 * Serializable.
 */
package common.api.impl.entity;

public class ChatResponse {
    public String id;
    public String timestamp;
    public String file_url;

    @Override
    public String toString()
    {
        return "ChatResponse [id=" + id + ", timestamp=" + timestamp + ", file_url=" + file_url + "]";
    }
}
