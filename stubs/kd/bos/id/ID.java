// Stand-in for the host platform: new unique ids.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {
    private static final AtomicLong LAST = new AtomicLong(System.currentTimeMillis() << 10);

    public static long genLongId() { return LAST.incrementAndGet(); }
}
