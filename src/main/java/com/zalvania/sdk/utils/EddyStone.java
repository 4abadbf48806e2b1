package com.zalvania.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Eddystone-URL encoding: a scheme byte, then the URL text in which bytes 0x00-0x0D stand for the common endings.
 */
public class EddyStone {
    private static final String[] SCHEMES = {"http://www.", "https://www.", "http://", "https://"};
    private static final String[] EXPANSIONS = {".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/", ".gov/",
            ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov"};

    public static byte[] of(byte[] data, int offset, int length) {
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    /**
     * Decodes an encoded URL; bytes that are neither text nor an expansion are dropped.
     */
    public static String urlV2(byte[] encoded) {
        if (encoded == null || encoded.length == 0 || (encoded[0] & 0xFF) >= SCHEMES.length) {
            return "";
        }
        StringBuilder url = new StringBuilder(SCHEMES[encoded[0]]);
        for (int i = 1; i < encoded.length; i++) {
            int b = encoded[i] & 0xFF;
            if (b < EXPANSIONS.length) {
                url.append(EXPANSIONS[b]);
            } else if (b > 0x20 && b < 0x7F) {
                url.append((char) b);
            }
        }
        return url.toString();
    }

    /**
     * Encodes a URL, taking the longest scheme and expansions that match; null when no scheme matches.
     */
    public static byte[] encode(String url) {
        for (int s = 0; s < SCHEMES.length; s++) {
            if (url.startsWith(SCHEMES[s])) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(s);
                int i = SCHEMES[s].length();
                next:
                while (i < url.length()) {
                    for (int e = 0; e < EXPANSIONS.length; e++) {
                        if (url.startsWith(EXPANSIONS[e], i)) {
                            out.write(e);
                            i += EXPANSIONS[e].length();
                            continue next;
                        }
                    }
                    byte[] c = url.substring(i, i + 1).getBytes(StandardCharsets.US_ASCII);
                    out.write(c, 0, c.length);
                    i++;
                }
                return out.toByteArray();
            }
        }
        return null;
    }
}
