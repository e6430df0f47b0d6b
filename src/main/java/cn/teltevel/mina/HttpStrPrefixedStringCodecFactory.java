package cn.teltevel.mina;

import java.nio.charset.Charset;

import org.apache.mina.filter.codec.prefixedstring.PrefixedStringCodecFactory;

/**
 * MINA's length-prefixed string codec, with a decoder maximum large enough for the longest
 * replies (teacher lists exceed MINA's 2048-byte default).
 */
public class HttpStrPrefixedStringCodecFactory extends PrefixedStringCodecFactory {
    public HttpStrPrefixedStringCodecFactory(Charset charset) {
        super(charset);
        setDecoderMaxDataLength(1024 * 1024);
    }
}
