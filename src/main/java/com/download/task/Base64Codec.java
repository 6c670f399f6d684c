/*
 * Converts bytes to and from standard Base64 text. encode packs each three input bytes into four
 * six-bit alphabet indexes and pads a trailing one or two bytes with "==" or "=", adding a space
 * after every fifteen groups. decode runs decodeInto over an in-memory stream. decodeInto skips
 * characters at or below space before each four-character group, maps each character back with
 * decodeChar, and stops at padding.
 */
package com.download.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Base64Codec {
	private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	public static String encode(byte[] data) {
		int c;
		int len = data.length;
		// The capacity is only a starting size; the StringBuffer grows as needed.
		StringBuffer ret = new StringBuffer(len * 3 / 2);
		int d = 0;
		int i1 = 0;
		// The loop runs only while three whole bytes remain; for example, with len 5 it encodes
		// bytes 0-2 and leaves i1 = 3 = len - 2 for the two-byte tail branch.
		while (i1 <= len - 3) {
			int i = ((data[i1] & 0xff) << 16)
					| ((data[i1 + 1] & 0xff) << 8)
					| (data[i1 + 2] & 0xff);
			ret.append(alphabet[(i >> 18) & 0x3f]);
			ret.append(alphabet[(i >> 12) & 0x3f]);
			ret.append(alphabet[(i >> 6) & 0x3f]);
			ret.append(alphabet[i & 0x3f]);
			i1 += 3;
			// d counts groups since the last space, and the check is made before the increment, so
			// it first holds on the fifteenth group (d = 14); a space follows every 60 characters.
			if (d++ >= 14) {
				d = 0;
				ret.append(" ");
			}
		}
		if (i1 == len - 2) {
			c = ((data[i1] & 0xff) << 16) | ((data[i1 + 1] & 0xff) << 8);
			ret.append(alphabet[(c >> 18) & 0x3f]);
			ret.append(alphabet[(c >> 12) & 0x3f]);
			ret.append(alphabet[(c >> 6) & 0x3f]);
			ret.append("=");
		} else if (i1 == len - 1) {
			c = (data[i1] & 0xff) << 16;
			ret.append(alphabet[(c >> 18) & 0x3f]);
			ret.append(alphabet[(c >> 12) & 0x3f]);
			ret.append("==");
		}
		return ret.toString();
	}
	
    private static int decodeChar(char code) {
        if (code >= 'A' && code <= 'Z') {
            return code - 'A';
        } else if (code >= 'a' && code <= 'z') {
            return (code - 'a') + 26;
        } else if (code >= '0' && code <= '9') {
            return ((code - '0') + 26) + 26;
        } else {
            switch (code) {
                case '+':
                    return 62;
                case '/':
                    return 63;
                case '=':
                    // Padding maps to zero so a padded group still combines into one number;
                    // decodeInto stops writing before the padded bytes.
                    return 0;
                default:
                    throw new RuntimeException("unexpected code: " + code);
            }
        }
    }

    public static byte[] decode(String base64Code) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            decodeInto(base64Code, stream);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        byte[] put = stream.toByteArray();
        try {
            stream.close();
        } catch (IOException e2) {
            System.err.println("Error while decoding BASE64: " + e2.toString());
        }
        return put;
    }

    private static void decodeInto(String base64Code, OutputStream put) throws IOException {
        int index = 0;
        int len = base64Code.length();
        while (true) {
            // 跳过空白字符
            while (index < len && base64Code.charAt(index) <= ' ') {
                index++;
            }
            if (index == len) {
                return;
            }
            // Each group needs four characters after the skipped whitespace, so the input must
            // hold groups of exactly four; a shorter tail makes charAt throw.
            int d = (((decodeChar(base64Code.charAt(index)) << 18) + (decodeChar(base64Code.charAt(index + 1)) << 12)) + (decodeChar(base64Code.charAt(index + 2)) << 6)) + decodeChar(base64Code.charAt(index + 3));
            put.write((d >> 16) & 255);
            // Padding in the third position means the group carried one byte, and padding in the
            // fourth means two bytes; returning here also ignores anything after the padding.
            if (base64Code.charAt(index + 2) == '=') {
                return;
            }
            put.write((d >> 8) & 255);
            if (base64Code.charAt(index + 3) == '=') {
                return;
            }
            put.write(d & 255);
            index += 4;
        }
    }
}
