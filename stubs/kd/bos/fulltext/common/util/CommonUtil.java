// Stand-in for the host platform: an exception's stack trace as text.
package kd.bos.fulltext.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonUtil {
    public static String getStackTrace(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
