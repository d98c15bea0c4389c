// Stand-in for the host platform: JSON helpers, on fastjson.
package kd.bos.util;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

public class JSONUtils {
    public static <T> T cast(String json, Class<T> type, boolean ignoreUnknown) throws IOException { return JSON.parseObject(json, type); }
}
