/*
 * Plain public fields for a file-lock record, with no validation or behavior.
 */
package common.core.net.http.libcore.io;

/**
 * See fcntl(2).
 */
public final class StructFlock {
    public long l_start;
    public long l_len;
    public int l_pid;
    public short l_type;
    public short l_whence;
}
