/*
 * Mutable box that lets a method hand back a byte through an argument.
 */
package common.core.net.http.libcore.util;

public final class MutableByte {
    public byte value;
    public MutableByte(byte value) {
        this.value = value;
    }
}
