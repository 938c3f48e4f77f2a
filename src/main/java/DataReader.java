import java.io.DataInputStream;
import java.io.IOException;

/**
 * Wrapper class for DataInputStream.
 * Provides convenience methods for reading different data types from input streams.
 */
public final class DataReader {
    /** The underlying input stream */
    private DataInputStream stream;

    /**
     * Creates a new DataReader wrapper around the provided stream.
     *
     * @param stream The DataInputStream to wrap
     */
    public DataReader(DataInputStream stream) {
        this.stream = stream;
    }

    /**
     * Reads a single byte from the input stream.
     *
     * @return The byte value read
     * @throws IOException If an I/O error occurs
     */
    public final byte readByte() throws IOException {
        // Past the end of the stream this throws EOFException rather than returning -1.
        return stream.readByte();
    }

    /**
     * Reads a 32-bit integer in little-endian format.
     *
     * @return The integer value read
     * @throws IOException If an I/O error occurs
     */
    public final int readLittleEndianInt() throws IOException {
        // Bytes arrive least significant first. Masking with 0xff stops a negative byte from
        // sign-extending over the higher bytes. For example, bytes 01 00 00 80 give 0x80000001.
        byte b1 = stream.readByte();
        byte b2 = stream.readByte();
        byte b3 = stream.readByte();
        byte b4 = stream.readByte();
        return (b4 & 0xff) << 24 | (b3 & 0xff) << 16 | (b2 & 0xff) << 8 | b1 & 0xff;
    }

    /**
     * Reads a 32-bit integer in big-endian format.
     *
     * @return The integer value read
     * @throws IOException If an I/O error occurs
     */
    public final int readInt() throws IOException {
        // DataInputStream.readInt is big-endian, the opposite byte order to readLittleEndianInt.
        return stream.readInt();
    }

    /**
     * Closes the underlying input stream.
     *
     * @throws IOException If an I/O error occurs
     */
    public final void close() throws IOException {
        stream.close();
    }

    /**
     * Reads a 16-bit character from the input stream.
     *
     * @return The char value read
     * @throws IOException If an I/O error occurs
     */
    public final char readChar() throws IOException {
        // Reads two bytes high byte first. TextRenderer.readChar assembles chars low byte first
        // instead.
        return stream.readChar();
    }

    /**
     * Skips the specified number of bytes in the stream.
     *
     * @param count The number of bytes to skip
     * @return The actual number of bytes skipped
     * @throws IOException If an I/O error occurs
     */
    public final long skipBytes(long count) throws IOException {
        // InputStream.skip may skip fewer bytes than requested, including none, so the returned
        // count must be checked.
        return stream.skip(count);
    }
}
