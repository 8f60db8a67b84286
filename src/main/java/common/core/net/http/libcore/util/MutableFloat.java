/*
 * Mutable box that lets a method hand back a float through an argument.
 */
package common.core.net.http.libcore.util;

public final class MutableFloat {
    public float value;
    public MutableFloat(float value) {
        this.value = value;
    }
}
