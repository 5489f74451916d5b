/*
 * Reads resource packages and whole resources from the classpath. load skips an 8-byte header and
 * reads a little-endian entry count. For each entry it reads an id, a length-prefixed name and two
 * more integers into parallel arrays, and release drops those arrays. readResource returns the
 * full bytes of any resource path and does not use the parsed table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class ResourcePackage {
   private int[] counts;
   private int[] ids;
   private int[] values;
   private String[] names;
   private String resourcePath;
   private InputStream stream;
   private int count;

   // Reads a little-endian 32-bit integer.
   private static int readIntLE(DataInputStream input) throws IOException {
      // For example, the bytes 01 02 00 00 give 1 + 2 * 256 = 513.
      return input.readUnsignedByte() + input.readUnsignedByte() * 256 + input.readUnsignedByte() * 256 * 256 + input.readUnsignedByte() * 256 * 256 * 256;
   }

   public final boolean load(String path) {
      try {
         this.resourcePath = path;
         this.stream = this.getClass().getResourceAsStream(this.resourcePath);
         DataInputStream data = new DataInputStream(this.stream);
         // A missing resource returns false. An exception while reading is printed, and load then
         // goes on to return true.
         if(this.stream == null) {
            return false;
         }

         // Skip the 8-byte header.
         data.readByte();
         data.readByte();
         data.readByte();
         data.readByte();
         data.readByte();
         data.readByte();
         data.readByte();
         data.readByte();
         this.count = readIntLE(data);
         System.out.println("----" + this.count);
         // All four arrays share one index, one slot per entry.
         this.names = new String[this.count];
         this.ids = new int[this.count];
         this.values = new int[this.count];
         this.counts = new int[this.count];

         for(int i = 0; i < this.count; ++i) {
            this.ids[i] = readIntLE(data);
            int length = readIntLE(data);
            byte[] bytes = new byte[length];
            data.readFully(bytes);
            // Names are decoded with the platform default charset.
            this.names[i] = new String(bytes);
            System.out.println(this.names[i]);
            this.values[i] = readIntLE(data);
            this.counts[i] = readIntLE(data);
         }

         this.stream.close();
      } catch (Exception e) {
         System.out.println("Open Package file error ");
      }

      return true;
   }

   public final void release() {
      this.names = null;
      this.ids = null;
      this.values = null;
      this.counts = null;
   }

   public final byte[] readResource(String path) throws UnsupportedEncodingException, IOException {
      System.out.println("我自己的读取方法 - " + path);
      int size = 0;
      // A missing path gives null here, and the read below then throws NullPointerException to the
      // caller.
      InputStream input = this.getClass().getResourceAsStream(path);

      // First pass counts the bytes, second pass reads them.
      while(input.read() != -1) {
         ++size;
      }

      System.out.println("num = " + size);
      // Reopening is needed because the first stream is used up. readFully fills exactly size
      // bytes or throws if the stream ends early.
      byte[] bytes = new byte[size];
      input.close();
      input = this.getClass().getResourceAsStream(path);
      new DataInputStream(input).readFully(bytes);
      input.close();
      return bytes;
   }
}
