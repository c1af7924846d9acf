/*
 * Computes the MD5 digest of a string and returns it as lowercase hex, 32 characters long. Returns
 * an empty string if MD5 is unavailable.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
    public Md5Hasher() {
    }

    public String md5(String str) {
        String packageMark = "";

        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // across devices.
            algorithm.update(str.getBytes(), 0, str.getBytes().length);
            byte[] md5bt = algorithm.digest();
            packageMark = this.toHex(md5bt);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return packageMark;
    }

    public String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        } else {
            StringBuffer result = new StringBuffer(2 * buf.length);

            for (int i = 0; i < buf.length; ++i) {
                this.appendHexByte(result, buf[i]);
            }

            return result.toString();
        }
    }

    private void appendHexByte(StringBuffer sb, byte b) {
        // Masking removes sign extension. Byte 0xA3 (-93): -93 >> 4 & 15 is 10, giving 'a', and
        // -93 & 15 is 3, giving "a3".
        sb.append("0123456789abcdef".charAt(b >> 4 & 15))
                .append("0123456789abcdef".charAt(b & 15));
    }
}
