/*
 * Each level method first picks out a trailing Throwable, then fills the placeholders, and passes
 * the text and that Throwable (null when there is none) to the matching android.util.Log call. The
 * two helpers count "{}" the same way. A Throwable taken by a placeholder is printed inline
 * through its toString rather than with a stack trace.
 */
package com.belrazo.util;

/**
 * Logging on android.util.Log with "{}" placeholders: each "{}" takes the next argument in turn.
 * A Throwable left over after the placeholders are filled is logged with its stack trace.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg, Object... args) {
        Throwable tr = throwable(msg, args);
        android.util.Log.d(tag, format(msg, args), tr);
    }

    public static void i(String tag, String msg, Object... args) {
        Throwable tr = throwable(msg, args);
        android.util.Log.i(tag, format(msg, args), tr);
    }

    public static void w(String tag, String msg, Object... args) {
        Throwable tr = throwable(msg, args);
        android.util.Log.w(tag, format(msg, args), tr);
    }

    public static void e(String tag, String msg, Object... args) {
        Throwable tr = throwable(msg, args);
        android.util.Log.e(tag, format(msg, args), tr);
    }

    static String format(String msg, Object... args) {
        // A null message, or no arguments, returns msg unchanged, so any literal "{}" stays in the
        // text.
        if (msg == null || args == null || args.length == 0) {
            return msg;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int argIndex = 0;
        int at;
        // The loop stops when arguments run out: format("a={}, b={}", 1) gives "a=1, b={}".
        // Arguments beyond the placeholders are left out of the text.
        while (argIndex < args.length && (at = msg.indexOf("{}", from)) >= 0) {
            sb.append(msg, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        return sb.append(msg.substring(from)).toString();
    }

    private static Throwable throwable(String msg, Object... args) {
        if (args == null || args.length == 0 || !(args[args.length - 1] instanceof Throwable)) {
            return null;
        }
        int placeholders = 0;
        // Counts matches without overlap, since the search restarts two characters past each one:
        // "{}{}" counts 2. A null message counts 0.
        for (int at = msg == null ? -1 : msg.indexOf("{}"); at >= 0; at = msg.indexOf("{}", at + 2)) {
            placeholders++;
        }
        // ("x={}", 5, ex) has 1 placeholder and 2 arguments, so ex is returned. ("x={}", ex) has 1
        // and 1, so null is returned and ex fills the placeholder.
        return placeholders < args.length ? (Throwable) args[args.length - 1] : null;
    }
}
