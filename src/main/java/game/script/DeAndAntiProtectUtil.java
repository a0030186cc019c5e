/*
 * Base64 helpers for the strings sent to and received from the version backend. encrypt encodes
 * and decrypt decodes, both with DEFAULT flags. Each returns null for null input and prints its
 * result.
 */
package game.script;

import android.util.Base64;

public class DeAndAntiProtectUtil {

    public static void main(String[] args) {
        System.out.println(encrypt("我爱编码！"));
    }

    /**
     * BASE64加密
     *
     * @param plainText 明文
     * @return 密文
     */
    public static String encrypt(String plainText) {
        if (plainText == null) {
            return null;
        }

        // DEFAULT flags wrap output lines and end it with a newline, which is why callers
        // URL-encode it before putting it in a query.
        String encodeStr = Base64.encodeToString(plainText.getBytes(), Base64.DEFAULT);
        System.out.println("Base 64 加密后：" + encodeStr);
        return encodeStr;
    }

    /**
     * BASE64解密
     *
     * @param cipherText 密文
     * @return 明文
     */
    public static String decrypt(String cipherText) {
        if (cipherText == null) {
            return null;
        }

        byte[] decodeBytes = Base64.decode(cipherText, Base64.DEFAULT);
        String decodeStr =  new String(decodeBytes);
        System.out.println("Base 64 解密后：" + decodeStr);
        return decodeStr;
    }
}
