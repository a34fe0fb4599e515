/*
 * Compresses and decompresses byte arrays with the zlib-format Deflater and Inflater. One of each
 * is kept per thread in a ThreadLocal and reset after every call, so the next call starts fresh.
 * Null input yields an empty array in both directions, and unzip also returns an empty array for
 * corrupt or incomplete data.
 */
package com.mellario.skyappselfupdate.tlv.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * <p>
 * 压缩、解压缩工具类
 */
public class ZipUtil {

    /**
     * Each Deflater or Inflater holds the state of one stream at a time, so every thread gets its
     * own, created lazily on first use.
     */
    private static ThreadLocal<Deflater> DEFLATER = new ThreadLocal<Deflater>();
    private static ThreadLocal<Inflater> INFLATER = new ThreadLocal<Inflater>();

    private ZipUtil() {

    }

    /**
     * <p>
     * Deflate压缩
     * 
     * @param original
     *            压缩内容
     * @return 压缩后的内容
     */
    public static byte[] zip(byte[] original) {
        byte[] output = null;
        if (original != null) {
            Deflater deflater = DEFLATER.get();
            if (deflater == null) {
                deflater = new Deflater(Deflater.DEFAULT_COMPRESSION);
                DEFLATER.set(deflater);
            }
            deflater.setInput(original);
            // finish() marks the input complete. Without it, deflate would keep waiting for more
            // input, finished() would never turn true and the loop below would not end.
            deflater.finish();
            ByteArrayOutputStream bos = new ByteArrayOutputStream(
                    original.length);
            int count;
            final byte[] buf = new byte[1024];
            while (!deflater.finished()) {
                count = deflater.deflate(buf);
                bos.write(buf, 0, count);
            }
            output = bos.toByteArray();
            // reset() clears the stream state so the cached Deflater can take the next input on
            // this thread.
            deflater.reset();
            try {
                bos.close();
            } catch (IOException e) {
                // do nothing
            }
        } else {
            output = new byte[0];
        }
        return output;
    }

    /**
     * <p>
     * Inflate 解压缩
     * 
     * @param compressed
     *            待解压缩的内容
     * @return 解压缩后原始内容
     */
    public static byte[] unzip(byte[] compressed) {
        byte[] output = null;
        if (compressed == null) {
            output = new byte[0];
        } else {
            Inflater inflater = INFLATER.get();
            if (inflater == null) {
                // The default Inflater expects the zlib header that the default Deflater in zip
                // writes, so the two methods match.
                inflater = new Inflater();
                INFLATER.set(inflater);
            }
            inflater.setInput(compressed, 0, compressed.length);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(
                    compressed.length);
            int count;
            final byte[] buf = new byte[1024];
            try {
                while (!inflater.finished()) {
                    count = inflater.inflate(buf);
                    // A zero count before finished() means the inflater needs more input or a
                    // dictionary, as with truncated data. The method then returns an empty array,
                    // and the finally block still resets the inflater.
                    if (count == 0) {
                        output = new byte[0];
                        return output;
                    }
                    bos.write(buf, 0, count);
                }
                output = bos.toByteArray();
            } catch (DataFormatException e) {
                // Malformed data also becomes an empty array, so a caller cannot tell it apart
                // from an empty result.
                output = new byte[0];
            } finally {
                // Resetting in finally keeps the per-thread Inflater usable after an early return
                // or a format error.
                inflater.reset();
                try {
                    bos.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        return output;
    }
}
