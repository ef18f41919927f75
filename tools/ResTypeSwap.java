/*
 * Exchanges two resource type ids of package pkg across public.xml, R.java files and built
 * archives, all through one shared table. main fills map with the identity first, because setSwap
 * only overwrites two slots. prepare derives the pair from public.xml and rewrites that file as
 * text. apply sends directories to rewriteText for each R.java and other paths to rewriteApk,
 * which routes resources.arsc through patchArsc, patchPackage and patchType and compiled XML
 * through patchXml. Every rewritten id passes through remap, and Res_value payloads go through
 * patchValue.
 */
import java.io.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * aapt (v1) aborts ("First type is not attr!") unless type 0x01 of the app package is "attr".
 * This tool lets res/values/public.xml give another type (e.g. anim 0x7f010004) the id 0x01:
 *
 *   java ResTypeSwap.java prepare SRC_PUBLIC_XML DST_PUBLIC_XML
 *       picks a swap 01:XX (XX = the type id public.xml gives "attr", else the lowest type id
 *       public.xml does not use), writes the public.xml with 01 and XX exchanged (so aapt sees
 *       attr at 01) and prints "01:XX" (prints nothing, and copies unchanged, if no swap is needed)
 *   java ResTypeSwap.java apply 01:XX FILE_OR_DIR...
 *       exchanges the two type ids back, in place: in an .apk/.ap_ (resources.arsc: type-name
 *       order, type/typeSpec chunk ids, every reference, parent and bag key; each compiled XML:
 *       resource map and typed values), and in every R.java under a directory.
 * Package 0x7f only. Needs JDK 11+ (source launcher); no dependencies.
 */
public class ResTypeSwap {
  static int pkg = 0x7f;
  /**
   * Indexed by type byte. Every slot holds its own index except the two swapped ones, so applying
   * the table twice restores the original ids.
   */
  static final int[] map = new int[256];

  public static void main(String[] args) throws Exception {
    // Without this every type would map to 0 and remap would zero the type byte of every unswapped
    // id.
    for (int i = 0; i < 256; i++) map[i] = i;
    if (args.length == 3 && args[0].equals("prepare")) {
      prepare(Paths.get(args[1]), Paths.get(args[2]));
    } else if (args.length >= 3 && args[0].equals("apply")) {
      setSwap(args[1]);
      for (int i = 2; i < args.length; i++) {
        Path p = Paths.get(args[i]);
        if (Files.isDirectory(p)) {
          try (Stream<Path> s = Files.walk(p)) {
            for (Path r : s.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
              rewriteText(r, r);
            }
          }
        } else {
          rewriteApk(p);
        }
      }
    } else {
      System.err.println("usage: java ResTypeSwap.java prepare SRC_PUBLIC_XML DST_PUBLIC_XML\n"
          + "       java ResTypeSwap.java apply 01:XX APK_OR_DIR...");
      System.exit(2);
    }
  }

  static void setSwap(String ab) {
    String[] p = ab.split(":");
    // Both halves are hex, so "01:05" sets map[1]=5 and map[5]=1. If both halves are equal, the
    // table stays the identity.
    int a = Integer.parseInt(p[0], 16), b = Integer.parseInt(p[1], 16);
    map[a] = b; map[b] = a;
  }

  static void prepare(Path src, Path dst) throws IOException {
    String s = Files.readString(src, StandardCharsets.UTF_8);
    // Each tag's attribute text is searched separately for type and id, so their order inside the
    // tag does not matter.
    Matcher m = Pattern.compile("<public\\s+([^>]*)/?>").matcher(s);
    Map<Integer, Set<String>> typesById = new TreeMap<>();
    while (m.find()) {
      Matcher t = Pattern.compile("type=\"([^\"]+)\"").matcher(m.group(1));
      Matcher i = Pattern.compile("id=\"0x([0-9a-fA-F]{8})\"").matcher(m.group(1));
      if (t.find() && i.find()) {
        // The eight hex digits are parsed as a long and then cast, which keeps the 32-bit pattern
        // even when the top bit is set.
        int id = (int) Long.parseLong(i.group(1), 16);
        if ((id >>> 24) == pkg) typesById.computeIfAbsent((id >>> 16) & 0xff, k -> new TreeSet<>()).add(t.group(1));
      }
    }
    Set<String> one = typesById.getOrDefault(1, Set.of());
    String swap = "";
    if (!one.isEmpty() && !one.equals(Set.of("attr"))) {
      int x = -1;
      // The TreeMap iterates in ascending order, so if several ids name "attr" the highest one
      // wins.
      for (Map.Entry<Integer, Set<String>> e : typesById.entrySet()) if (e.getValue().contains("attr")) x = e.getKey();
      // With ids {1, 2, 4} in use and no attr, t=2 is taken, t=3 is free, and x becomes 3.
      for (int t = 2; x < 0; t++) if (!typesById.containsKey(t)) x = t;
      // Two lower-case hex digits, the form setSwap parses when apply receives it later.
      swap = String.format("01:%02x", x);
      setSwap(swap);
    }
    if (dst.getParent() != null) Files.createDirectories(dst.getParent());
    // With no swap the table is the identity, and only the case of the matched hex digits can
    // change.
    rewriteText(src, dst);
    System.out.println(swap);
  }

  static int remap(int id) {
    if ((id >>> 24) != pkg) return id;
    int t = (id >>> 16) & 0xff;
    // With map[1]=5, 0x7f010004 becomes 0x7f050004; the mask clears just the type byte.
    return (id & 0xff00ffff) | (map[t] << 16);
  }

  // ---------------------------------------------------------------- R.java, public.xml
  static void rewriteText(Path p, Path dst) throws IOException {
    String s = Files.readString(p, StandardCharsets.UTF_8);
    // Matches pkg followed by exactly six hex digits at a word boundary. Matching is
    // case-insensitive, but the replacement is written in lower case.
    Pattern hex = Pattern.compile("0x" + String.format("%02x", pkg) + "([0-9a-f]{2})([0-9a-f]{4})\\b", Pattern.CASE_INSENSITIVE);
    Matcher m = hex.matcher(s);
    StringBuilder out = new StringBuilder();
    while (m.find()) {
      int id = (int) Long.parseLong(m.group().substring(2), 16);
      // The replacement holds only hex digits and "x", so appendReplacement needs no quoting of $
      // or backslash.
      m.appendReplacement(out, String.format("0x%08x", remap(id)));
    }
    m.appendTail(out);
    Files.writeString(dst, out.toString(), StandardCharsets.UTF_8);
  }

  // ---------------------------------------------------------------- apk
  static void rewriteApk(Path apk) throws IOException {
    // The archive is rebuilt beside the original and moved over it only after every entry has been
    // written, so an exception leaves the original file in place.
    Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
    try (ZipFile zin = new ZipFile(apk.toFile());
        ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(tmp)))) {
      for (ZipEntry e : Collections.list(zin.entries())) {
        byte[] data;
        // ByteBuffer.wrap shares this array, so the patch methods edit the bytes that are written
        // out below.
        try (InputStream in = zin.getInputStream(e)) { data = in.readAllBytes(); }
        String name = e.getName();
        if (name.equals("resources.arsc")) {
          patchArsc(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
        } else if (name.endsWith(".xml") && data.length >= 8 && (data[0] & 0xff) == 0x03 && data[1] == 0x00) {
          patchXml(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
        }
        ZipEntry o = new ZipEntry(name);
        o.setTime(e.getTime());
        // STORED entries must carry size and CRC before putNextEntry; deflated entries get both
        // computed by the stream.
        if (e.getMethod() == ZipEntry.STORED) {
          CRC32 crc = new CRC32(); crc.update(data);
          o.setMethod(ZipEntry.STORED); o.setSize(data.length); o.setCompressedSize(data.length); o.setCrc(crc.getValue());
        } else {
          o.setMethod(ZipEntry.DEFLATED);
        }
        zout.putNextEntry(o);
        zout.write(data);
        zout.closeEntry();
      }
    }
    Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
  }

  // ---------------------------------------------------------------- values
  static final int TYPE_REFERENCE = 0x01, TYPE_ATTRIBUTE = 0x02, TYPE_DYNAMIC_REFERENCE = 0x07,
      TYPE_DYNAMIC_ATTRIBUTE = 0x08;

  /** Res_value at off: size(2) res0(1) dataType(1) data(4). */
  static void patchValue(ByteBuffer b, int off) {
    // The dataType byte sits at offset 3; only the reference and attribute kinds carry resource
    // ids, so ints, strings and other kinds stay untouched.
    int type = b.get(off + 3) & 0xff;
    if (type == TYPE_REFERENCE || type == TYPE_ATTRIBUTE || type == TYPE_DYNAMIC_REFERENCE
        || type == TYPE_DYNAMIC_ATTRIBUTE) {
      b.putInt(off + 4, remap(b.getInt(off + 4)));
    }
  }

  // ---------------------------------------------------------------- resources.arsc
  static void patchArsc(ByteBuffer b) {
    int headerSize = b.getShort(2) & 0xffff;
    int size = b.getInt(4);
    for (int off = headerSize; off < size; ) {
      int type = b.getShort(off) & 0xffff;
      int csize = b.getInt(off + 4);
      // 0x0200 is the package chunk; other top-level chunks, such as the global string pool, hold
      // no ids to remap.
      if (type == 0x0200) patchPackage(b, off);
      off += csize;
    }
  }

  static void patchPackage(ByteBuffer b, int start) {
    int headerSize = b.getShort(start + 2) & 0xffff;
    int size = b.getInt(start + 4);
    int id = b.getInt(start + 8);
    if (id != pkg) return;
    // type strings: swap the offsets so that string (id-1) names the renumbered type
    int typeStrings = start + b.getInt(start + 8 + 4 + 256);
    // String pool header fields: headerSize at +2, stringCount at +8, flags at +16. The offset
    // array starts right after the header.
    int count = b.getInt(typeStrings + 8);
    if ((b.getInt(typeStrings + 16) & 0x1) != 0) throw new IllegalStateException("sorted type string pool not handled");
    int offsets = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);
    int[] old = new int[count];
    for (int i = 0; i < count; i++) old[i] = b.getInt(offsets + 4 * i);
    // For 01:05, slot 4 receives old[0] and slot 0 receives old[4]. Reading from the copy keeps
    // the first write from clobbering the second.
    for (int t = 1; t <= count; t++) {
      if (map[t] != t) {
        if (map[t] > count) throw new IllegalStateException("type id 0x" + Integer.toHexString(map[t]) + " beyond the " + count + " types");
        b.putInt(offsets + 4 * (map[t] - 1), old[t - 1]);
      }
    }
    for (int off = start + headerSize; off < start + size; ) {
      int type = b.getShort(off) & 0xffff;
      int csize = b.getInt(off + 4);
      if (type == 0x0202) { // RES_TABLE_TYPE_SPEC_TYPE
        // The typeSpec chunk stores its type id in the byte at +8.
        b.put(off + 8, (byte) map[b.get(off + 8) & 0xff]);
      } else if (type == 0x0201) { // RES_TABLE_TYPE_TYPE
        patchType(b, off);
      }
      off += csize;
    }
  }

  static void patchType(ByteBuffer b, int off) {
    int headerSize = b.getShort(off + 2) & 0xffff;
    // Type chunk fields: id at +8, flags at +9, entryCount at +12, entriesStart at +16; the entry
    // offset array follows the header.
    b.put(off + 8, (byte) map[b.get(off + 8) & 0xff]);
    int flags = b.get(off + 9) & 0xff;
    if (flags != 0) throw new IllegalStateException("sparse/offset16 type chunks not handled (flags=" + flags + ")");
    int entryCount = b.getInt(off + 12);
    int entriesStart = off + b.getInt(off + 16);
    for (int i = 0; i < entryCount; i++) {
      int eo = b.getInt(off + headerSize + 4 * i);
      // An offset of -1 means the entry has no value in this configuration.
      if (eo == -1) continue;
      int e = entriesStart + eo;
      int esize = b.getShort(e) & 0xffff;
      int eflags = b.getShort(e + 2) & 0xffff;
      // The complex entry layout is key at +4, parent at +8 and count at +12, followed after esize
      // by count map items of 12 bytes: a name id and then a Res_value.
      if ((eflags & 0x0001) != 0) { // FLAG_COMPLEX: ResTable_map_entry
        b.putInt(e + 8, remap(b.getInt(e + 8))); // parent
        int n = b.getInt(e + 12);
        int m = e + esize;
        for (int k = 0; k < n; k++, m += 12) {
          b.putInt(m, remap(b.getInt(m))); // name (attr id)
          patchValue(b, m + 4);
        }
      } else {
        // A simple entry's Res_value follows its esize-byte header directly.
        patchValue(b, e + esize);
      }
    }
  }

  // ---------------------------------------------------------------- binary XML
  static void patchXml(ByteBuffer b) {
    int headerSize = b.getShort(2) & 0xffff;
    int size = b.getInt(4);
    for (int off = headerSize; off < size; ) {
      int type = b.getShort(off) & 0xffff;
      int hsize = b.getShort(off + 2) & 0xffff;
      int csize = b.getInt(off + 4);
      if (type == 0x0180) { // RES_XML_RESOURCE_MAP_TYPE
        // The body is an array of attribute ids, one per string in the pool, so each word is
        // remapped.
        for (int p = off + hsize; p < off + csize; p += 4) b.putInt(p, remap(b.getInt(p)));
      } else if (type == 0x0102) { // RES_XML_START_ELEMENT_TYPE
        int ext = off + hsize;
        // attrExt fields: attributeStart at +8, attributeSize at +10, attributeCount at +12. Each
        // attribute has ns, name and rawValue (12 bytes) before its typed value.
        int attrStart = b.getShort(ext + 8) & 0xffff;
        int attrSize = b.getShort(ext + 10) & 0xffff;
        int attrCount = b.getShort(ext + 12) & 0xffff;
        for (int i = 0; i < attrCount; i++) {
          patchValue(b, ext + attrStart + i * attrSize + 12);
        }
      } else if (type == 0x0104) { // RES_XML_CDATA_TYPE
        // The CDATA extension holds a 4-byte string reference and then the typed value.
        patchValue(b, off + hsize + 4);
      }
      off += csize;
    }
  }
}
