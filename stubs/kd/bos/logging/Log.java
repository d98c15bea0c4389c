// Stand-in for the host platform: a logger that prints to standard error, "{}" taking the arguments in turn.
package kd.bos.logging;

import java.util.regex.Matcher;

public class Log {
    private final String name;

    Log(String name) { this.name = name; }

    public void info(String msg, Object... args) { print("INFO", msg, args, null); }
    public void warn(String msg, Throwable t) { print("WARN", msg, new Object[0], t); }
    public void error(String msg) { print("ERROR", msg, new Object[0], null); }
    public void error(String msg, Throwable t) { print("ERROR", msg, new Object[0], t); }

    private void print(String level, String msg, Object[] args, Throwable t) {
        for (Object arg : args) {
            msg = msg.replaceFirst("\\{}", Matcher.quoteReplacement(String.valueOf(arg)));
        }
        System.err.println(level + " " + name + " - " + msg + (t == null ? "" : " : " + t));
    }
}
