/*
 * Checks that decode passes null through, and that it decodes bytes with the named charset: a
 * two-byte UTF-8 sequence and a one-byte ISO-8859-1 value both give é. An unknown charset name
 * surfaces as IllegalStateException.
 */
package com.common.text.decoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ByteDecoderTest
{
    @Test
    public void decodesWithTheCharsetAndKeepsNull()
    {
        assertNull(ByteDecoder.decode(null, "UTF-8"));
        assertEquals("\u00e9", ByteDecoder.decode(new byte[] { (byte) 0xC3, (byte) 0xA9 }, "UTF-8"));
        assertEquals("\u00e9", ByteDecoder.decode(new byte[] { (byte) 0xE9 }, "ISO-8859-1"));
    }

    @Test(expected = IllegalStateException.class)
    public void unknownCharsetIsAnIllegalState()
    {
        ByteDecoder.decode(new byte[] { 65 }, "no-such-charset");
    }
}
