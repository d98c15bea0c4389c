/*
 * Reads keys from ai-cbp-plugin.properties on the classpath, decoded as UTF-8. A non-empty file is
 * cached in a static map after its first successful load. The clazz argument only supplies the
 * class loader. A missing file or a read error returns "", while a missing key returns null.
 */
package kd.ai.cbp.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 配置文件读取
 *
 */
public class PropertiesUtil {
    /**
     * Cache keyed by file name; since getValue only ever builds one name, it holds at most one
     * entry.
     */
    private static Map<String, Properties> maps = new HashMap<>(0);
    private final static Log logger = LogFactory.getLog(PropertiesUtil.class);
    private static final String DefaultProjectName = "ai-cbp-plugin";

    /**
     * 获取ai-cbp-plugin.properties配置文件中对应的属性值
     *
     * @return 属性值
     */
    public static String getValue(Class<?> clazz, String key) {
        String fileName = String.format("%s.properties", DefaultProjectName);
        // A cached file is answered without touching the class loader again.
        if (maps.containsKey(fileName)) {
            return maps.get(fileName).getProperty(key);
        }
        Properties props = new Properties();
        try {
            InputStream is = clazz.getClassLoader().getResourceAsStream(fileName);
            if (is == null) {
                logger.error("could not found the config file");
                return "";
            }
            try(final InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                props.load(isr);
                // An empty file is not cached, so every later call loads it again.
                if (!props.isEmpty()) {
                    maps.put(fileName, props);
                }
                return props.getProperty(key);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            logger.error("load config file error");
            return "";
        }
    }
}
