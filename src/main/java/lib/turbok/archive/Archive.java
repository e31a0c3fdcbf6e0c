/*
 * Reads and writes values as raw big-endian bytes over one stream chosen at construction: a load
 * archive holds an input stream, a store archive holds an output stream. Fixed-width primitives
 * pass through an eight-byte scratch buffer. Strings and dates are built on the int and long
 * forms, and column lists, tagged objects and string-keyed maps are built on top of those. Only
 * writeObject puts a type marker in the bytes, so each read must be called in the same order and
 * with the same type as the matching write.
 */
package lib.turbok.archive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

import lib.turbok.common.DiosLogs;
import lib.turbok.data.Column;
import lib.turbok.data.Columns;

//----------------------------------------------------------------
//
//Binary data load/store - archive
//
//----------------------------------------------------------------
public class Archive {

    /**
     * Load reads from the input stream and Store writes to the output stream; the low-level read
     * and write helpers assert the matching mode.
     */
    public enum Mode {
        Load,
        Store
    }

    private Mode _mode = Mode.Load;
    private InputStream _in = null;
    private OutputStream _out = null;

    /**
     * Scratch space shared by every fixed-width read and write. Its eight bytes match the width of
     * a long, the widest value it holds, and each call overwrites it.
     */
    private byte[] _buf = new byte[8];

    /**
     * Sets the mode only and opens no stream, so both stream fields stay null.
     */
    protected Archive(Mode mode) {
        _mode = mode;
    }

    public Archive(String archiveFile, Mode mode) throws IOException {
        this(new File(archiveFile), mode);
    }

    /**
     * Load wraps the file in a buffered file input stream. Store wraps it in a buffered file
     * output stream, which creates the file or truncates an existing one.
     */
    public Archive(File archiveFile, Mode mode) throws IOException {
        _mode = mode;
        if (mode == Mode.Load) {
            _in = new BufferedInputStream(new FileInputStream(archiveFile));
        } else {
            _out = new BufferedOutputStream(new FileOutputStream(archiveFile));
        }
    }

    /**
     * Uses the given stream as is, with no buffer added.
     */
    public Archive(OutputStream out) {
        _out = out;
        _mode = Mode.Store;
    }

    public Archive(InputStream in) {
        _in = in;
        _mode = Mode.Load;
    }

    /**
     * An exception from closing goes to DiosLogs.trace and is not rethrown; the references are
     * dropped only when both closes succeed.
     */
    public void close() {
        try {
            if (_in != null) {
                _in.close();
            }
            if (_out != null) {
                _out.close();
            }
            _in = null;
            _out = null;
        } catch (Exception xe) {
            DiosLogs.trace(xe);
        }
    }

    public boolean isStoring() {
        if (_mode == Mode.Store) {
            return true;
        }
        return false;
    }

    /**
     * Reads exactly length bytes into the scratch buffer, over as many reads as the stream needs;
     * the end of the stream before that throws EOFException.
     */
    private void ensureRead(int length) throws IOException {
        ensureRead(_buf, length);
    }

    /**
     * Loops because InputStream.read may return fewer bytes than asked: for length 4, a first read
     * of 3 moves off to 3, and the next read asks for the last 1.
     */
    private void ensureRead(byte[] b, int length) throws IOException {
        assert !isStoring();
        for (int off = 0, count; off < length; off += count) {
            if ((count = _in.read(b, off, length - off)) < 0) {
                throw new EOFException();
            }
        }
    }

    /**
     * Sends the first length bytes of the scratch buffer, which the caller fills just before.
     */
    private void ensureWrite(int length) throws IOException {
        assert isStoring();
        _out.write(_buf, 0, length);
    }

    public short readShort() throws IOException {
        ensureRead(2);
        // Both bytes are masked to 0..255, the first is shifted into bits 8..15, and narrowing the
        // int back to short restores the sign: bytes 0xFF 0xFE give 0xFFFE, which is -2.
        return (short) (((short) (_buf[0] & 0xff)) << 8 | (_buf[1] & 0xff));
    }

    public int readInt() throws IOException {
        ensureRead(4);
        // The first byte is the most significant. Masking with 0xff stops a negative byte from
        // sign-extending over the higher bits.
        return (_buf[0] & 0xff) << 24
                | (_buf[1] & 0xff) << 16
                | (_buf[2] & 0xff) << 8
                | (_buf[3] & 0xff);
    }

    public long readLong() throws IOException {
        ensureRead(8);
        // Same layout as readInt, but each mask is a long (0xffL), so shifts of 32 to 56 act on 64
        // bits instead of wrapping within an int.
        return (_buf[0] & 0xffL) << 56
                | (_buf[1] & 0xffL) << 48
                | (_buf[2] & 0xffL) << 40
                | (_buf[3] & 0xffL) << 32
                | (_buf[4] & 0xffL) << 24
                | (_buf[5] & 0xffL) << 16
                | (_buf[6] & 0xffL) << 8
                | (_buf[7] & 0xffL);
    }

    public boolean readBoolean() throws IOException {
        byte b = readByte();
        // Only byte 1 reads as true; 0 and every other value read as false.
        if (b == 1) {
            return true;
        }
        return false;
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    public byte readByte() throws IOException {
        ensureRead(1);
        return _buf[0];
    }

    public int readBytes(byte[] b) throws IOException {
        return readBytes(b, 0, b.length);
    }

    /**
     * Unlike the fixed-width reads, this does a single read. It may fill fewer than len bytes and
     * returns the count, or -1 at the end of the stream.
     */
    public int readBytes(byte[] b, int off, int len) throws IOException {
        assert !isStoring();
        return _in.read(b, off, len);
    }

    public String readString() throws IOException {
        int strLen = readInt();
        // A stored length of zero, written for both an empty and a null string, comes back as an
        // empty string, so null does not survive a round trip. A negative length also gives an
        // empty string.
        if (strLen <= 0) {
            return "";
        }
        byte[] buf = new byte[strLen];
        // The length counts UTF-8 bytes, not characters, and all of them are read before decoding.
        ensureRead(buf, strLen);
        return new String(buf, "UTF-8");
    }

    public Date readDate() throws IOException {
        long timeLong = readLong();
        // Zero stands for a null date, so a Date at exactly the epoch also reads back as null.
        return timeLong == 0 ? null : new Date(timeLong);
    }

    public Columns readColumns() throws IOException {
        Columns columns = new Columns();
        int version = readInt();
        // The format version must be 1; the assert checks this only when assertions are enabled.
        assert version == 1;
        int count = readInt();
        // Each column is read as name, integer type, then description, the order write(Columns)
        // uses.
        for (int i = 0; i < count; i++) {
            String name = readString();
            int typeInt = readInt();
            String desc = readString();
            Column column = new Column(name, typeInt);
            column.setDescription(desc);
            columns.addColumn(column);
        }
        return columns;
    }

    public Archive write(short value) throws IOException {
        // High byte first, as readShort expects. The cast to byte keeps bits 8..15 of the shifted
        // value.
        _buf[0] = (byte) (value >>> 8);
        _buf[1] = (byte) (value);
        ensureWrite(2);
        return this;
    }

    public Archive write(int value) throws IOException {
        // Four bytes, most significant first, as readInt expects: 258 is written as 00 00 01 02.
        _buf[0] = (byte) (value >>> 24);
        _buf[1] = (byte) (value >>> 16);
        _buf[2] = (byte) (value >>> 8);
        _buf[3] = (byte) (value);
        ensureWrite(4);
        return this;
    }

    public Archive write(long value) throws IOException {
        _buf[0] = (byte) (value >>> 56);
        _buf[1] = (byte) (value >>> 48);
        _buf[2] = (byte) (value >>> 40);
        _buf[3] = (byte) (value >>> 32);
        _buf[4] = (byte) (value >>> 24);
        _buf[5] = (byte) (value >>> 16);
        _buf[6] = (byte) (value >>> 8);
        _buf[7] = (byte) (value);
        ensureWrite(8);
        return this;
    }

    public Archive write(boolean value) throws IOException {
        // A boolean takes one byte, 1 for true and 0 for false.
        write((byte) (value ? 1 : 0));
        return this;
    }

    public Archive write(float value) throws IOException {
        // Writes the bit pattern from Float.floatToIntBits as an int, which readFloat turns back
        // into a float.
        write(Float.floatToIntBits(value));
        return this;
    }

    public Archive write(double value) throws IOException {
        write(Double.doubleToLongBits(value));
        return this;
    }

    public Archive write(byte value) throws IOException {
        _buf[0] = value;
        ensureWrite(1);
        return this;
    }

    public Archive write(byte[] b) throws IOException {
        write(b, 0, b.length);
        return this;
    }

    /**
     * No length prefix is written, so the reader must already know how many bytes to read.
     */
    public Archive write(byte[] b, int off, int len) throws IOException {
        assert isStoring();
        _out.write(b, off, len);
        return this;
    }

    public Archive write(String value) throws IOException {
        // Writes a length prefix counting UTF-8 bytes, then the bytes themselves: "é" becomes
        // length 2 followed by two bytes. A null string is written like an empty one, as length 0
        // with no bytes.
        if (value == null) {
            write(0);
        } else {
            byte[] b = value.getBytes("UTF-8");
            write(b.length);
            write(b);
        }
        return this;
    }

    public Archive write(Date value) throws IOException {
        // A null date is stored as 0L, which readDate maps back to null.
        if (value == null) {
            write(0L);
        } else {
            write(value.getTime());
        }
        return this;
    }

    public Archive write(Columns columns) throws IOException {
        // The version goes out even for null columns, so readColumns always finds it. A null list
        // is then stored as a count of zero and reads back as an empty Columns.
        write(1); // version
        if (columns != null) {
            write(columns.size());
            for (int i = 0; i < columns.size(); i++) {
                Column column = columns.getColumn(i);
                write(column.getName());
                // The value type goes out in integer form, which readColumns passes to the Column
                // constructor.
                write(column.getValueType().toInteger());
                write(column.getDescription());
            }
            return this;
        }
        write(0);
        return this;
    }

    public Archive writeObject(Object data) throws IOException {
        // Writes a one-byte tag (0 for null, 1 to 10 for the supported types), then the value in
        // its own format; readObject uses the same numbers. Each boxed value is unboxed onto the
        // primitive overload of its own width, so a Short takes two bytes and a Byte takes one.
        if (data == null) {
            write((byte) 0);
        } else if (data instanceof String) {
            write((byte) 1);
            write((String) data);
        } else if (data instanceof Date) {
            write((byte) 2);
            write((Date) data);
        } else if (data instanceof Short) {
            write((byte) 3);
            write((Short) data);
        } else if (data instanceof Integer) {
            write((byte) 4);
            write((Integer) data);
        } else if (data instanceof Long) {
            write((byte) 5);
            write((Long) data);
        } else if (data instanceof Float) {
            write((byte) 6);
            write((Float) data);
        } else if (data instanceof Double) {
            write((byte) 7);
            write((Double) data);
        } else if (data instanceof Boolean) {
            write((byte) 8);
            write((Boolean) data);
        } else if (data instanceof Columns) {
            write((byte) 9);
            write((Columns) data);
        } else if (data instanceof Byte) {
            write((byte) 10);
            write((Byte) data);
        } else {
            // Any other type is refused before anything is written, so no tag is left in the
            // stream.
            throw new IllegalArgumentException();
        }
        return this;
    }

    public Object readObject() throws IOException {
        Object data = null;
        // A tag outside 1 to 10 leaves data null, the same as tag 0, and reads no more bytes.
        byte dataType = readByte();
        if (dataType == 0) {
            data = null;
        } else if (dataType == 1) {
            data = readString();
        } else if (dataType == 2) {
            data = readDate();
        } else if (dataType == 3) {
            data = readShort();
        } else if (dataType == 4) {
            data = readInt();
        } else if (dataType == 5) {
            data = readLong();
        } else if (dataType == 6) {
            data = readFloat();
        } else if (dataType == 7) {
            data = readDouble();
        } else if (dataType == 8) {
            data = readBoolean();
        } else if (dataType == 9) {
            data = readColumns();
        } else if (dataType == 10) {
            data = readByte();
        }
        return data;
    }

    public Archive write(Map<String, Object> mapData) throws IOException {
        // Writes the entry count, then each key as a string and each value through writeObject, in
        // the map's iteration order. A null key is stored as an empty string.
        write(mapData.size());
        for (Map.Entry<String, Object> elem : mapData.entrySet()) {
            write(elem.getKey());
            writeObject(elem.getValue());
        }
        return this;
    }

    public Archive readMap(Map<String, Object> mapData) throws IOException {
        int count = readInt();
        // The given map is emptied first, so afterwards it holds only what was read.
        mapData.clear();
        for (int i = 0; i < count; i++) {
            String keyName = readString();
            Object data = readObject();
            mapData.put(keyName, data);
        }
        return this;
    }
}
