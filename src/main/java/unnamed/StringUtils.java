package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

final class StringUtils {

    static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    static boolean contentEquals(CharSequence aStr1, CharSequence aStr2) {
        if (aStr1 == aStr2) return true;
        if (aStr1 == null || aStr2 == null) return false;
        final int length = aStr1.length();
        if (length != aStr2.length()) return false;
        if (aStr1 instanceof String && aStr2 instanceof String) {
            return aStr1.equals(aStr2);
        } else {
            for (int i = 0; i < length; ++i) {
                if (aStr1.charAt(i) != aStr2.charAt(i)) return false;
            }
        }
        return true;
    }

    static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        Throwable t = tr;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
