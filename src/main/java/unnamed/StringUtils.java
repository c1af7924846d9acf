/*
 * Null-tolerant string helpers: an emptiness test, content equality for any CharSequence, and
 * conversion of a stack trace to text.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

final class StringUtils {

    static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    static boolean contentEquals(CharSequence a, CharSequence b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        final int length = a.length();
        if (length != b.length()) return false;
        // Two Strings use String.equals; other types are compared character by character, so a
        // StringBuilder holding "ab" equals the String "ab".
        if (a instanceof String && b instanceof String) {
            return a.equals(b);
        } else {
            for (int i = 0; i < length; ++i) {
                if (a.charAt(i) != b.charAt(i)) return false;
            }
        }
        return true;
    }

    static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        Throwable t = tr;
        // The whole cause chain is checked. For example, an IOException caused by an
        // UnknownHostException yields "".
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        // printStackTrace writes the full trace, including its causes, into the string.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
