/*
 * Encrypts a string into Base64 text using an RC4 keystream derived from the key, together with an
 * MD5 check prefix. encode calls crypt, which builds the RC4 key from MD5 hex digests of the key
 * and prepends ten zeros plus sixteen hex characters of MD5 over the input and a key-derived salt.
 * It then RC4-encrypts the GBK bytes and Base64-encodes them. crypt also has a decode branch that
 * reverses this and checks the prefix; it is reachable only through the private crypt, since
 * encode is the only public entry.
 */
package com.ads.tracking;

import com.download.task.Base64Codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CryptoUtils {
    /**
     * Clamps rather than throwing. A negative maxLength takes that many characters ending at
     * start: for ("abcdef", 4, -2), start becomes 2 and the length 2, giving "cd".
     */
    private static String substring(String str, int start, int maxLength) {
        if (start >= 0) {
            if (maxLength < 0) {
                maxLength *= -1;
                if (start - maxLength < 0) {
                    maxLength = start;
                    start = 0;
                } else {
                    start -= maxLength;
                }
            }
            // A start past the end gives an empty string.
            if (start > str.length())
                return "";
        } else {
            // For a negative start, a negative length gives an empty string; otherwise the part
            // before index 0 is cut from the length, so ("abcdef", -2, 5) keeps 3 characters from
            // index 0, giving "abc".
            if (maxLength < 0)
                return "";
            else if (maxLength + start <= 0)
                return "";
            maxLength += start;
            start = 0;
        }
        // The length is capped at the characters left, so (hex, 16, 16) on a 32-character MD5 hex
        // string returns its second half.
        if (str.length() - start < maxLength) {
            maxLength = str.length() - start;
        }

        return str.substring(start, start + maxLength);
    }

    private static String substring(String str, int start) {
        // Passing the full length as maxLength returns everything from start to the end.
        return substring(str, start, str.length());
    }

    public static String encode(String strInput, String strKey) {
        return crypt(strInput, strKey, CryptMode.Encode);
    }

    private static String crypt(String strInput, String strKey, CryptMode cryptMode) {
        // Null input or a null key returns an empty string rather than throwing.
        if (strInput == null || strKey == null) return "";

        try {
            // tmp is the MD5 hex of the first 16 hex characters of MD5(key), and tmp1 the same for
            // the last 16; tmp1 salts the check value.
            String tmp = md5Hex(substring(md5Hex(strKey), 0, 16));
            String tmp1 = md5Hex(substring(md5Hex(strKey), 16, 16));
            String tmp2 = "";

            // tmp2 is empty at this point, so the RC4 key is tmp followed by MD5(tmp): 64 hex
            // characters.
            String cryptkey = tmp + md5Hex(tmp + tmp2);

            if (cryptMode == CryptMode.Decode) {

                //第一种解密尝试，直接解密
                byte[] bytesKey = Base64Codec.decode(substring(strInput, 0));
                tmp2 = new String(rc4(bytesKey, cryptkey));

                // Decrypted layout: ten filler characters, 16 check characters at index 10, then
                // the plaintext from index 26. The check must equal the first 16 hex characters of
                // MD5(plaintext + tmp1).
                String sub0 = substring(tmp2, 26);
                String md5 = md5Hex(sub0 + tmp1);
                String subMd5 = substring(md5, 0, 16);
                String subTmp2 = substring(tmp2, 10, 16);


                if (subTmp2.equals(subMd5)) {
                    return substring(tmp2, 26);
                } else {

                    //第二种解密尝试，结尾拼接一个=，适当兼容BASE64编码问题
                    bytesKey = Base64Codec.decode(substring(strInput + "=", 0));
                    tmp2 = new String(rc4(bytesKey, cryptkey));

                    sub0 = substring(tmp2, 26);
                    md5 = md5Hex(sub0 + tmp1);
                    subMd5 = substring(md5, 0, 16);

                    subTmp2 = substring(tmp2, 10, 16);

                    if (subTmp2.equals(subMd5)) {
                        return substring(tmp2, 26);
                    } else {
                        //最后的尝试，结尾拼接两个==，适当兼容BASE64编码问题
                        bytesKey = Base64Codec.decode(substring(strInput + "==", 0));
                        tmp2 = new String(rc4(bytesKey, cryptkey));

                        sub0 = substring(tmp2, 26);
                        md5 = md5Hex(sub0 + tmp1);
                        subMd5 = substring(md5, 0, 16);

                        subTmp2 = substring(tmp2, 10, 16);

                        if (subTmp2.equals(subMd5)) {
                            return substring(tmp2, 26);
                        } else {
                            return "2";
                        }
                    }
                }
            } else {
                // For example, plaintext "x" becomes "0000000000" + 16 hex characters + "x", 27
                // characters, which matches the split at index 26 used when decoding.
                String payload = "0000000000" + substring(md5Hex(strInput + tmp1), 0, 16) + strInput;
                byte[] rc4T = rc4(payload.getBytes("GBK"), cryptkey);
                // tmp2 is still empty, so the result is just the Base64 text.
                return tmp2 + Base64Codec.encode(rc4T);
            }
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Runs key scheduling over a 256-entry table, then XORs each input byte with the next
     * keystream byte. Because the operation is XOR, running it again with the same pass restores
     * the input.
     */
    private static byte[] rc4(byte[] input, String pass) {
        if (input == null || pass == null) return null;

        byte[] output = new byte[input.length];
        byte[] mBox = pass.getBytes();
        byte[] iS = new byte[256];
        for (int i = 0; i < 256; i++) {
            iS[i] = (byte) i;
        }
        for (int i = 1, j = 0, tmp; i <= 256; i++) {
            // Every pass built in this class is hex text, so its bytes are positive and j stays
            // within 0..255.
            j = (j + toUnsigned(iS[i - 1]) + mBox[(i - 1) % mBox.length]) % 256;
            tmp = iS[j];
            iS[j] = iS[i - 1];//交换s[i]和s[j]  
            iS[i - 1] = (byte) tmp;
        }
        for (int n = 0, i = 0, j = 0, k, t; n < input.length; n++) {
            i = (i + 1) % 256;
            j = (j + toUnsigned(iS[i])) % 256;
            k = iS[i];
            iS[i] = iS[j];
            iS[j] = (byte) k;
            t = toUnsigned(iS[i]) + toUnsigned(iS[j]);
            t = t % 256;
            t = toUnsigned(iS[t]);
            output[n] = (byte) (input[n] ^ t);
        }
        return output;

    }

    /**
     * Returns the lowercase hex MD5 of the platform-default bytes of str, padded to two characters
     * per byte, so the result has 32 characters; if MD5 is unavailable the result is empty.
     */
    private static String md5Hex(String str) {
        StringBuffer hexString = new StringBuffer();  

        try {  
            MessageDigest md = MessageDigest.getInstance("MD5");  
            byte[] hash = md.digest(str.getBytes());  
            for (int i = 0; i < hash.length; i++) {  
                if ((0xff & hash[i]) < 0x10) {  
                    hexString.append("0"  
                            + Integer.toHexString((0xFF & hash[i])));
                } else {
                    hexString.append(Integer.toHexString(0xFF & hash[i]));
                }
            }  
        } catch (NoSuchAlgorithmException e) {
        }

        return hexString.toString();  
	}
	
    /**
     * Maps a signed byte to 0..255; for example, -1 becomes 255.
     */
    private static int toUnsigned(byte a) {
        return (a + 256) % 256;
    }
}
