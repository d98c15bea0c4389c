// Stand-in for the host platform: the apps deployed.
package kd.bos.entity;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppMetadataCache {
    public static final Set<String> DEPLOYED = ConcurrentHashMap.newKeySet();

    public static AppInfo getAppInfo(String appNumber) { return DEPLOYED.contains(appNumber) ? new AppInfo() : null; }
}
