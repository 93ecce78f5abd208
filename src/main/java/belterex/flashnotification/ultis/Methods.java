/*
 * Computes the 16-byte MD5 digest of a byte array, letting getInstance's checked exception
 * propagate to the caller.
 */
package belterex.flashnotification.ultis;

import java.security.MessageDigest;

public class Methods {

    public static byte[] encryptM5(byte[] data) throws java.lang.Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(data);
        return md.digest();
    }


}
