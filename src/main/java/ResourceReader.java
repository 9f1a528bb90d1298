/*
 * Loads resources bundled with the application. readEntry pulls one named entry out of a packed
 * file: it reads a fixed header and a table of names, sizes and absolute offsets, seeks to the
 * entry and can undo a byte shift over a range. readTextResource reads a whole UTF-16
 * little-endian text file that starts with a byte-order mark.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class ResourceReader {
    /**
     * Returns null when the name is not in the table, or on any read error, including a missing
     * resource.
     */
    public final byte[] readEntry(String path, String name) {
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
        try {
            stream.readByte();
            int entryCount = stream.readInt();
            byte encrypt = stream.readByte();
            byte offset = stream.readByte();
            int start = stream.readInt();
            int end = stream.readInt();
            // Names are fixed at 32 chars each, padded, and trimmed before comparing.
            char[][] strings = new char[entryCount][32];
            int[] sizes = new int[entryCount];
            long[] offsets = new long[entryCount];
            for (int i = 0; i < strings.length; i++) {
                for (int j = 0; j < strings[i].length; j++) {
                    strings[i][j] = stream.readChar();
                }
                sizes[i] = stream.readInt();
                offsets[i] = stream.readLong();
            }
            // 15-byte header, then 76 bytes per table entry (32 chars + int size + long offset)
            long offs = 15 + entryCount * 76;
            int index = -1;
            for (int i = 0; i < entryCount; i++) {
                String temp = new String(strings[i]).trim();
                if (temp.equals(name)) {
                    index = i;
                    break;
                }
            }
            byte[] ret = null;
            if (index != -1) {
                // Offsets count from the start of the file, so the skip is relative to the end of
                // the table. With 3 entries the table ends at 15 + 228 = 243; an entry at offset
                // 300 skips 57 bytes.
                stream.skipBytes((int) (offsets[index] - offs));
                ret = new byte[sizes[index]];
                stream.readFully(ret, 0, sizes[index]);
                if (encrypt != 0) {
                    int start2 = start;
                    int end2 = end;
                    // Clamps the range to the entry, so a header range wider than the data is not
                    // applied past either end.
                    if (start2 < 0) {
                        start2 = 0;
                    }
                    if (end2 > ret.length) {
                        end2 = ret.length;
                    }
                    switch (encrypt) {
                        case 1:
                            for (int i2 = start2; i2 < end2; i2++) {
                                ret[i2] = (byte) (ret[i2] - offset);
                            }
                            break;
                        case 2:
                            for (int i3 = start2; i3 < end2; i3++) {
                                ret[i3] = (byte) (ret[i3] + offset);
                            }
                            break;
                    }
                }
            }
            stream.close();
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    public static String readTextResource(String path) {
        try {
            String ret = null;
            if (path != null) {
                InputStream inputStream = ResourceReader.class.getResourceAsStream(path);
                if (inputStream != null) {
                    StringBuffer sb = new StringBuffer();
                    try {
                        int b1 = inputStream.read();
                        int b2 = inputStream.read();
                        // Requires the FF FE mark; any other start gives null. An odd trailing
                        // byte ends the loop because the missing high byte reads as -1.
                        if (b1 == 255 && b2 == 254) {
                            while (true) {
                                int lo = inputStream.read();
                                int hi = inputStream.read();
                                if ((lo | hi) < 0) {
                                    break;
                                }
                                sb.append((char) (lo | (hi << 8)));
                            }
                            ret = sb.toString();
                        }
                    } finally {
                        inputStream.close();
                    }
                }
            }
            return ret;
        } catch (Throwable t) {
            // Rethrows any failure, including IO errors from close, unchanged and unchecked.
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
