/*
 * Mutable box that lets a method hand back an int through an argument.
 */
package common.core.net.http.libcore.util;

public final class MutableInt {
    public int value;
    public MutableInt(int value) {
        this.value = value;
    }
}
