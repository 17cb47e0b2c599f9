/*
 * Decodes a byte array with a named charset; null bytes give null, and an unsupported charset
 * becomes IllegalStateException.
 */
package com.common.text.decoding;

import java.io.UnsupportedEncodingException;

public final class ByteDecoder
{

    public static String decode(final byte[] bytes, final String charsetName)
    {
        try {
			return (bytes == null) ? null : new String(bytes, charsetName);
		} catch (final UnsupportedEncodingException e) {
			throw new IllegalStateException(String.valueOf(charsetName) + ": " + e);
		}
    }

}
