package common.net.http;

/**
 * One form field. The value is kept as its text (String.valueOf), unencoded; it is encoded where
 * it is written into a query or a url-encoded body.
 */
public class RequestParam {

    private String mName;
    private String mValue;

    public RequestParam(String name, Object value) {
        this.mName = name;
        this.mValue = String.valueOf(value);
    }

    public String getName() {
        return this.mName;
    }

    public String getValue() {
        return this.mValue;
    }
}
