// Stand-in for JGrib's GribFile (net.sourceforge.jgrib), not served by any registry: a GRIB edition 1 reader.
// Reads the whole file (plain, bzip2 or gzip, told apart by their magic bytes), indexes every GRIB 1 message
// and decodes each record when first asked for.
package net.sourceforge.jgrib;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

public class GribFile {

    private final byte[] data;
    private final List<int[]> messages = new ArrayList<>(); // {offset, length}
    private final GribRecord[] records;

    public GribFile(String path) throws IOException, NotSupportedException, NoValidGribException {
        data = readAll(path);
        int pos = 0;
        while ((pos = indexOfGrib(pos)) >= 0) {
            if (pos + 8 > data.length) break;
            int edition = data[pos + 7] & 0xFF;
            if (edition == 1) {
                int len = uint(pos + 4, 3);
                if (len < 8 || pos + len > data.length) break; // truncated message: stop here
                messages.add(new int[] {pos, len});
                pos += len;
            } else if (edition == 2 && pos + 16 <= data.length) {
                long len = 0;
                for (int k = 8; k < 16; k++) len = (len << 8) | (data[pos + k] & 0xFF);
                pos += (len > 16 && len < Integer.MAX_VALUE) ? (int) len : 4; // not read: GRIB 2
            } else {
                pos += 4;
            }
        }
        if (messages.isEmpty()) {
            throw new NoValidGribException("GribFile: no GRIB edition 1 record found in " + path);
        }
        records = new GribRecord[messages.size()];
    }

    public int getRecordCount() {
        return messages.size();
    }

    /** Record i, counted from 1. */
    public GribRecord getRecord(int i) throws IOException, NoValidGribException, NotSupportedException {
        if (i < 1 || i > messages.size()) {
            throw new NoSuchElementException("GribFile: no record " + i);
        }
        GribRecord rec = records[i - 1];
        if (rec == null) {
            int[] m = messages.get(i - 1);
            rec = new GribRecord(data, m[0], m[1]);
            records[i - 1] = rec;
        }
        return rec;
    }

    /** The distinct parameter abbreviations of all records, in file order. */
    public String[] getTypeNames() {
        Set<String> names = new LinkedHashSet<>();
        for (int i = 1; i <= messages.size(); i++) {
            try {
                names.add(getRecord(i).getType());
            } catch (Exception e) {
                // a record that does not decode has no type
            }
        }
        return names.toArray(new String[0]);
    }

    private int indexOfGrib(int from) {
        for (int p = from; p + 4 <= data.length; p++) {
            if (data[p] == 'G' && data[p + 1] == 'R' && data[p + 2] == 'I' && data[p + 3] == 'B') return p;
        }
        return -1;
    }

    private int uint(int pos, int n) {
        int v = 0;
        for (int k = 0; k < n; k++) v = (v << 8) | (data[pos + k] & 0xFF);
        return v;
    }

    private static byte[] readAll(String path) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        try {
            in.mark(4);
            int b0 = in.read(), b1 = in.read(), b2 = in.read();
            in.reset();
            if (b0 == 'B' && b1 == 'Z' && b2 == 'h') {
                in = new BZip2CompressorInputStream(in, true);
            } else if (b0 == 0x1F && b1 == 0x8B) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
