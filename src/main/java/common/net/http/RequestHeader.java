package common.net.http;

/**
 * One request header, added to the connection as given.
 */
public class RequestHeader {

    private String mName;
    private String mValue;

    public RequestHeader(String name, String value) {
        this.mName = name;
        this.mValue = value;
    }

    public String getName() {
        return this.mName;
    }

    public String getValue() {
        return this.mValue;
    }
}
