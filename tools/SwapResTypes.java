/*
 * Rewrites an Android resource package and its R.java sources so that each resource id 0x7f01xxxx
 * it patches becomes 0x7f02xxxx and the reverse, with swapId as the one mapping. main copies each
 * zip entry and first patches resources.arsc through swapTable, which passes package 0x7f to
 * swapPackage, and each binary XML through swapXml. Both patch fields in place through swapValue
 * and swapWord, so no chunk changes size. Afterwards every R.java under the third argument gets
 * the same swap by regex.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build tool: swaps resource types 0x01 and 0x02 of package 0x7f in an aapt v1 package, so that the anims staged at
 * 0x7f02xxxx (aapt v1 insists on attr being type 0x01) end up at R.java's 0x7f01xxxx and the attrs at 0x7f02xxxx.
 * Rewrites resources.arsc, every binary XML in the package and the generated library R.java files.
 * Usage: java tools/SwapResTypes.java IN.ap_ OUT.ap_ GENERATED_R_DIR
 */
public class SwapResTypes {

    public static void main(String[] args) throws IOException {
        try (ZipFile in = new ZipFile(args[0]); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(Paths.get(args[1])))) {
            for (ZipEntry e : in.stream().collect(Collectors.toList())) {
                byte[] data;
                try (InputStream is = in.getInputStream(e)) {
                    data = is.readAllBytes();
                }
                // Little-endian because the binary resource format stores its fields that way; the
                // buffer wraps data, so the swaps change the bytes written out.
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) {
                    swapTable(b);
                } else if (e.getName().endsWith(".xml") && data.length > 8 && b.getShort(0) == 0x0003) {
                    swapXml(b);
                }
                ZipEntry n = new ZipEntry(e.getName());
                // ZipOutputStream refuses a STORED entry without its sizes and CRC, so they are
                // recomputed from the data; other entries are compressed afresh.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    n.setMethod(ZipEntry.STORED);
                    n.setSize(data.length);
                    n.setCompressedSize(data.length);
                    n.setCrc(crc.getValue());
                }
                out.putNextEntry(n);
                out.write(data);
                out.closeEntry();
            }
        }
        try (Stream<Path> files = Files.walk(Paths.get(args[2]))) {
            for (Path p : files.filter(f -> f.toString().endsWith("R.java")).collect(Collectors.toList())) {
                // Example: 0x7f010012 becomes 0x7f020012 and 0x7f020012 becomes 0x7f010012, while
                // 0x7f030001 stays.
                Matcher m = Pattern.compile("0x7f0([12])([0-9a-fA-F]{4})").matcher(Files.readString(p));
                Files.writeString(p, m.replaceAll(r -> "0x7f0" + (r.group(1).equals("1") ? "2" : "1") + r.group(2)));
            }
        }
    }

    /** 0x7f01xxxx <-> 0x7f02xxxx */
    static int swapId(int id) {
        int t = id >>> 16;
        // Example: 0x7f01000a has upper half 0x7f01 and becomes 0x7f02000a; 0x01010000 matches
        // neither and comes back unchanged.
        return t == 0x7f01 ? (id & 0xffff) | 0x7f020000 : t == 0x7f02 ? (id & 0xffff) | 0x7f010000 : id;
    }

    /** Res_value at pos: references and attributes get swapped. */
    static void swapValue(ByteBuffer b, int pos) {
        // The data type is byte 3 of a Res_value; types 0x01, 0x02, 0x07 and 0x08 (reference,
        // attribute and their dynamic forms) hold an id in the word at offset 4.
        int type = b.get(pos + 3) & 0xff;
        if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) {
            b.putInt(pos + 4, swapId(b.getInt(pos + 4)));
        }
    }

    static void swapWord(ByteBuffer b, int pos) {
        b.putInt(pos, swapId(b.getInt(pos)));
    }

    static void swapTable(ByteBuffer b) {
        // Starts after the table header, whose size is at offset 2, and steps by each chunk's size
        // at offset 4.
        int pos = b.getShort(2) & 0xffff;
        while (pos < b.limit()) {
            int type = b.getShort(pos) & 0xffff;
            int size = b.getInt(pos + 4);
            if (type == 0x0200 && b.getInt(pos + 8) == 0x7f) {
                swapPackage(b, pos, size);
            }
            pos += size;
        }
    }

    static void swapPackage(ByteBuffer b, int start, int size) {
        // the type-string pool: type names are strings 0 and 1 for ids 1 and 2
        int pool = start + b.getInt(start + 8 + 4 + 256);
        int offsets = pool + (b.getShort(pool + 2) & 0xffff);
        // The offsets array follows the pool header; exchanging its first two entries exchanges
        // the names of types 1 and 2.
        int first = b.getInt(offsets);
        b.putInt(offsets, b.getInt(offsets + 4));
        b.putInt(offsets + 4, first);
        int pos = start + (b.getShort(start + 2) & 0xffff);
        while (pos < start + size) {
            int type = b.getShort(pos) & 0xffff;
            int headerSize = b.getShort(pos + 2) & 0xffff;
            int chunkSize = b.getInt(pos + 4);
            if (type == 0x0202 || type == 0x0201) {
                int id = b.get(pos + 8) & 0xff;
                if (id == 1 || id == 2) {
                    // 3 - id turns 1 into 2 and 2 into 1, in both type-spec and type chunks.
                    b.put(pos + 8, (byte) (3 - id));
                }
            }
            // Type chunks hold the entry count at offset 12, entry data start at 16, and one
            // offset per entry after the header, -1 meaning no entry.
            if (type == 0x0201) {
                int count = b.getInt(pos + 12);
                int entries = pos + b.getInt(pos + 16);
                for (int i = 0; i < count; i++) {
                    int off = b.getInt(pos + headerSize + 4 * i);
                    if (off == -1) {
                        continue;
                    }
                    int entry = entries + off;
                    int entrySize = b.getShort(entry) & 0xffff;
                    // Flag 0x0001 marks a complex entry: its parent id at entry+8 and each 12-byte
                    // map's name id and value are swapped.
                    if ((b.getShort(entry + 2) & 0x0001) != 0) {
                        swapWord(b, entry + 8);
                        int mapCount = b.getInt(entry + 12);
                        int map = entry + entrySize;
                        for (int j = 0; j < mapCount; j++, map += 12) {
                            swapWord(b, map);
                            swapValue(b, map + 4);
                        }
                    } else {
                        // A simple entry has its single Res_value right after the entry header.
                        swapValue(b, entry + entrySize);
                    }
                }
            }
            pos += chunkSize;
        }
    }

    static void swapXml(ByteBuffer b) {
        int pos = 8;
        while (pos < b.limit()) {
            int type = b.getShort(pos) & 0xffff;
            int headerSize = b.getShort(pos + 2) & 0xffff;
            int size = b.getInt(pos + 4);
            if (type == 0x0180) {
                for (int p = pos + headerSize; p < pos + size; p += 4) {
                    swapWord(b, p);
                }
            } else if (type == 0x0102) {
                // The attribute list's offset, stride and count sit at offsets 8, 10 and 12 of the
                // start-element extension; each attribute's typed value is 12 bytes in.
                int ext = pos + headerSize;
                int attrStart = b.getShort(ext + 8) & 0xffff;
                int attrSize = b.getShort(ext + 10) & 0xffff;
                int attrCount = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < attrCount; i++) {
                    swapValue(b, ext + attrStart + i * attrSize + 12);
                }
            } else if (type == 0x0104) {
                // A CDATA chunk has its typed value 4 bytes into its extension.
                swapValue(b, pos + headerSize + 4);
            }
            pos += size;
        }
    }
}
