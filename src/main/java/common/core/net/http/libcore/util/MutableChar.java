/*
 * Mutable box that lets a method hand back a char through an argument.
 */
package common.core.net.http.libcore.util;

public final class MutableChar {
    public char value;
    public MutableChar(char value) {
        this.value = value;
    }
}
