// Stand-in for TiffBitmapFactory (org.beyka.tiffbitmapfactory, a native TIFF decoder), not served by any registry:
// decodes the first image of a baseline TIFF in Java: strips, no compression, PackBits or LZW (with or without
// the horizontal predictor); bilevel, grey, palette and RGB(A) pictures of 1, 4 or 8 bits per sample.
// Returns null for what it cannot read (as BitmapFactory does).
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TiffBitmapFactory {

    private TiffBitmapFactory() {
    }

    public static Bitmap decodeFile(File file) {
        try {
            byte[] data;
            try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
                data = new byte[(int) f.length()];
                f.readFully(data);
            }
            return decode(data);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static Bitmap decode(byte[] d) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(d);
        if (d[0] == 'I' && d[1] == 'I') b.order(ByteOrder.LITTLE_ENDIAN);
        else if (d[0] == 'M' && d[1] == 'M') b.order(ByteOrder.BIG_ENDIAN);
        else return null;
        if ((b.getShort(2) & 0xFFFF) != 42) return null;
        int ifd = b.getInt(4);
        int entries = b.getShort(ifd) & 0xFFFF;
        int width = 0, height = 0, compression = 1, photometric = 1, samples = 1, predictor = 1, planar = 1;
        int rowsPerStrip = Integer.MAX_VALUE, fillOrder = 1;
        int[] bits = {1}, offsets = null, counts = null, colorMap = null;
        for (int e = 0; e < entries; e++) {
            int p = ifd + 2 + 12 * e;
            int tag = b.getShort(p) & 0xFFFF;
            int[] v = values(b, p);
            switch (tag) {
                case 256: width = v[0]; break;
                case 257: height = v[0]; break;
                case 258: bits = v; break;
                case 259: compression = v[0]; break;
                case 262: photometric = v[0]; break;
                case 266: fillOrder = v[0]; break;
                case 273: offsets = v; break;
                case 277: samples = v[0]; break;
                case 278: rowsPerStrip = v[0]; break;
                case 279: counts = v; break;
                case 284: planar = v[0]; break;
                case 317: predictor = v[0]; break;
                case 320: colorMap = v; break;
                default: break;
            }
        }
        // Planar configuration 2, images without strip offsets (such as tiled ones) and, below,
        // sample sizes other than 1, 4 or 8 bits all give null here, whereas the library decodes
        // through libtiff, which reads such images.
        if (width <= 0 || height <= 0 || offsets == null || counts == null || planar != 1) return null;
        int bps = bits[0];
        if (bps != 1 && bps != 4 && bps != 8) return null;
        int rowBytes = (width * samples * bps + 7) / 8;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int s = 0; s < offsets.length; s++) {
            int rows = Math.min(rowsPerStrip, height - s * Math.min(rowsPerStrip, height));
            byte[] strip = java.util.Arrays.copyOfRange(d, offsets[s], offsets[s] + counts[s]);
            if (fillOrder == 2) for (int k = 0; k < strip.length; k++) strip[k] = reverse(strip[k]);
            byte[] out;
            switch (compression) {
                case 1: out = strip; break;
                case 32773: out = packBits(strip); break;
                case 5: out = lzw(strip, rowBytes * Math.max(rows, 1)); break;
                // Any compression other than none, PackBits or LZW gives null here; libtiff, under
                // the library, also handles schemes such as Deflate and JPEG.
                default: return null;
            }
            if (predictor == 2 && bps == 8) {
                for (int r = 0; r + rowBytes <= out.length; r += rowBytes) {
                    for (int k = samples; k < rowBytes; k++) out[r + k] += out[r + k - samples];
                }
            }
            raw.write(out);
        }
        byte[] px = raw.toByteArray();
        if (px.length < rowBytes * height) return null;
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = y * rowBytes;
            for (int x = 0; x < width; x++) {
                int c;
                if (photometric == 2 && bps == 8 && samples >= 3) {
                    int q = row + x * samples;
                    int a = samples >= 4 ? px[q + 3] & 0xFF : 0xFF;
                    c = (a << 24) | ((px[q] & 0xFF) << 16) | ((px[q + 1] & 0xFF) << 8) | (px[q + 2] & 0xFF);
                } else {
                    int bitPos = x * samples * bps;
                    int byteV = px[row + bitPos / 8] & 0xFF;
                    int sample = (byteV >> (8 - bps - bitPos % 8)) & ((1 << bps) - 1);
                    if (photometric == 3 && colorMap != null) {
                        int n = 1 << bps;
                        c = 0xFF000000 | ((colorMap[sample] >> 8) << 16) | ((colorMap[n + sample] >> 8) << 8)
                                | (colorMap[2 * n + sample] >> 8);
                    } else {
                        int grey = sample * 255 / ((1 << bps) - 1);
                        if (photometric == 0) grey = 255 - grey;
                        c = 0xFF000000 | (grey << 16) | (grey << 8) | grey;
                    }
                }
                argb[y * width + x] = c;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    // the values of one IFD entry (types BYTE, SHORT, LONG), read inline or at their offset
    private static int[] values(ByteBuffer b, int p) {
        int type = b.getShort(p + 2) & 0xFFFF;
        int count = b.getInt(p + 4);
        int size = type == 3 ? 2 : type == 4 ? 4 : 1;
        int at = count * size <= 4 ? p + 8 : b.getInt(p + 8);
        int[] v = new int[Math.max(count, 1)];
        for (int i = 0; i < count; i++) {
            v[i] = size == 2 ? b.getShort(at + 2 * i) & 0xFFFF : size == 4 ? b.getInt(at + 4 * i) : b.get(at + i) & 0xFF;
        }
        return v;
    }

    private static byte reverse(byte x) {
        return (byte) (Integer.reverse(x & 0xFF) >>> 24);
    }

    private static byte[] packBits(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int n = in[i++];
            if (n >= 0) {
                out.write(in, i, Math.min(n + 1, in.length - i));
                i += n + 1;
            } else if (n != -128 && i < in.length) {
                for (int k = 0; k < 1 - n; k++) out.write(in[i]);
                i++;
            }
        }
        return out.toByteArray();
    }

    private static byte[] lzw(byte[] in, int expected) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(expected);
        byte[][] table = new byte[4096][];
        int next = 258, codeLen = 9;
        byte[] prev = null;
        long bitPos = 0;
        long total = (long) in.length * 8;
        while (bitPos + codeLen <= total) {
            int code = 0;
            for (int k = 0; k < codeLen; k++, bitPos++) {
                code = (code << 1) | ((in[(int) (bitPos >> 3)] >> (7 - (int) (bitPos & 7))) & 1);
            }
            if (code == 257) break;
            if (code == 256) {
                next = 258;
                codeLen = 9;
                prev = null;
                continue;
            }
            byte[] entry;
            if (code < 256) entry = new byte[] {(byte) code};
            else if (code < next && table[code] != null) entry = table[code];
            else if (prev != null) {
                entry = java.util.Arrays.copyOf(prev, prev.length + 1);
                entry[prev.length] = prev[0];
            } else break;
            out.write(entry, 0, entry.length);
            if (prev != null && next < 4096) {
                byte[] add = java.util.Arrays.copyOf(prev, prev.length + 1);
                add[prev.length] = entry[0];
                table[next++] = add;
            }
            prev = entry;
            if (next + 1 >= (1 << codeLen) && codeLen < 12) codeLen++;
        }
        return out.toByteArray();
    }
}
