/*
 * Mutable box that lets a method hand back a long through an argument.
 */
package common.core.net.http.libcore.util;

public final class MutableLong {
    public long value;
    public MutableLong(long value) {
        this.value = value;
    }
}
