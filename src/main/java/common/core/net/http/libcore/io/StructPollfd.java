package common.core.net.http.libcore.io;

import java.io.FileDescriptor;

/**
 * See poll(2).
 */
public final class StructPollfd {
    public FileDescriptor fd;
    /**
     * events is the requested poll mask; revents holds what poll reported back for this
     * descriptor.
     */
    public short events;
    public short revents;

    /**
     * Arbitrary object the caller can attach to each StructPollfd.
     */
    public Object userData;

    @Override public String toString() {
        return "StructPollfd[fd=" + fd + ",events=" + events + ",revents=" + revents + "]";
    }
}
