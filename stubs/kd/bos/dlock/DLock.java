// Stand-in for the host platform: a lock by key, held until closed (within this JVM).
package kd.bos.dlock;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DLock implements AutoCloseable {
    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();
    private final String key;
    private boolean locked;

    private DLock(String key) { this.key = key; }

    public static DLock create(String key) { return new DLock(key); }
    public DLock fastMode() { return this; }
    public boolean tryLock() { return locked = HELD.add(key); }

    @Override
    public void close() {
        if (locked) {
            HELD.remove(key);
        }
    }
}
