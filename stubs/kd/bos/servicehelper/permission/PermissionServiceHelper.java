// Stand-in for the host platform: which business apps each user is granted.
package kd.bos.servicehelper.permission;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceHelper {
    public static final Map<Long, Set<String>> GRANTED = new ConcurrentHashMap<>();

    public static boolean checkUserBizApp(Long userId, String appId) {
        return GRANTED.getOrDefault(userId, Collections.emptySet()).contains(appId);
    }
}
