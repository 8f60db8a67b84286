/*
 * Mutable box that lets a method hand back a double through an argument.
 */
package common.core.net.http.libcore.util;

public final class MutableDouble {
    public double value;
    public MutableDouble(double value) {
        this.value = value;
    }
}
