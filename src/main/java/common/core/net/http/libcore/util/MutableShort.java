/*
 * Mutable box that lets a method hand back a short through an argument.
 */
package common.core.net.http.libcore.util;

public final class MutableShort {
    public short value;
    public MutableShort(short value) {
        this.value = value;
    }
}
