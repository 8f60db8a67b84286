/*
 * Mutable box that lets a method hand back a boolean through an argument.
 */
package common.core.net.http.libcore.util;

public final class MutableBoolean {
    public boolean value;
    public MutableBoolean(boolean value) {
        this.value = value;
    }
}
