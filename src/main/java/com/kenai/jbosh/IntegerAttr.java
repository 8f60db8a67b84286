package com.kenai.jbosh;

/**
 * Encapsulates the special behaviors of integer attributes for ease of
 * conformance checking and parsing.
 */
final class IntegerAttr extends AbstractIntegerAttr {

    /**
     * Private constructor which parses the attribute value and
     * validates that the value conforms to the given minimum value.
     *
     * @param val string value of the attribute to parse
     * @param minimumValue the minimum value of the attribute
     * @throws BOSHException on parse failure or out-of-bounds error
     */
    private IntegerAttr(
            final String val,
            final int minimumValue)
            throws BOSHException {
        // The superclass parses val, so a parse failure throws before the minimum is checked.
        super(val);
        // A value below minimumValue is rejected; with a minimum of 1, "0" fails.
        checkMinValue(minimumValue);
    }

    /**
     * Create an <code>IntegerAttr</code> from a string.  If the string value is
     * <code>null</code> then a <code>null</code> value will be returned.
     *
     * @param value string value to parse into an attribute
     * @param minimumValue the minimum value of the attribute
     * @return instance created from the given string
     * @throws BOSHException on parse failure or out-of-bounds error
     */
    static IntegerAttr createFromString(
            final String value,
            final int minimumValue)
            throws BOSHException {
        // A null input gives a null result, so absent attributes need no check. An empty string is
        // not null and still goes through parsing.
        return value == null ? null : new IntegerAttr(value, minimumValue);
    }

}
