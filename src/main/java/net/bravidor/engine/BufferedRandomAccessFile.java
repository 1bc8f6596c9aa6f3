package net.bravidor.engine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Buffered layer over RandomAccessFile. All reads and writes go through one in-memory window that
 * starts on a 64KB boundary. getFilePointer(), seek() and length() report the buffered view, which
 * can run ahead of the bytes on disk until flush() or close().
 */
public class BufferedRandomAccessFile extends RandomAccessFile {
    private boolean dirty;		// True when current buffer has been modified
    private boolean modified;	// True when any buffer has been modified
    /**
     * Logical position seen by callers. It can differ from filePos, which tracks the underlying
     * file, until the buffer is flushed.
     */
    private long pointer;		// pointer which moves up for every write
    // buffer variables
    private long bufferStart;	// where current buffer starts
    /**
     * Bytes from bufferStart up to bufferEnd are valid. Writes past end of file push bufferEnd
     * toward bufferLimit.
     */
    private long bufferEnd;		// where current buffer ends, may be below bufferLimit if end of file happens
    private byte buffer[];		// current buffer
    private long bufferLimit;	// where current buffer should end if not at end of file
    private boolean eof;		// is it at the end of the file?
    /**
     * Tracked so flushBuffer() and seek() can skip a super.seek() when the file is already
     * positioned there.
     */
    private long filePos;		// offset from beginning of the file
    private String path;		// path name of this file

    /**
     * @param file the file to open
     * @param mode the access mode
     * @see java.io.RandomAccessFile
     */
    public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
        this(file, mode, 0);
    }

    /**
     * @param file       the file to open
     * @param mode       the access mode
     * @param bufferSize the buffer size
     * @see java.io.RandomAccessFile
     */
    public BufferedRandomAccessFile(File file, String mode, int bufferSize) throws FileNotFoundException {
        super(file, mode);
        path = file.getAbsolutePath();
        resetBuffer(bufferSize);
    }

    /**
     * Copies as many bytes as fit before bufferEnd and returns that count, which may be less than
     * len. write(byte[], int, int) loops until all bytes are written.
     */
    private int bufferWrite(byte[] array, int offset, int len) throws IOException {
        if (pointer >= bufferEnd) {        // outside of the current buffer
            // If the file already ended inside this buffer and there is room left, the valid
            // window grows in memory without reloading. Otherwise seek() flushes and loads the
            // window that holds pointer.
            if (!eof || bufferEnd >= bufferLimit) {
                // open up a new buffer
                seek(pointer);
                // EOF?
                if (pointer == bufferEnd) {
                    // The file ends exactly here, so the whole remaining buffer becomes writable.
                    bufferEnd = bufferLimit;
                }
            } else {
                bufferEnd = bufferLimit;
            }
        }

        // write len bytes; if this exceeds the current buffer write the available bytes
        int n = Math.min(len, (int) (bufferEnd - pointer));
        int bufferOffset = (int) (pointer - bufferStart);

        System.arraycopy(array, offset, buffer, bufferOffset, n);

        pointer += n;

        return n;
    }

    /**
     * The buffer is never smaller than 64KB. A size of 0 gives 65536 bytes, and 100000 gives
     * 100000 bytes.
     */
    private void resetBuffer(int bufferSize) {
        dirty = false;
        bufferEnd = pointer = bufferStart = 0;
        // allocate a bigger buffer if needed
        buffer = bufferSize > 64 * 1024 ? new byte[bufferSize] : new byte[64 * 1024];
        // Only a first limit. seek() recomputes it as bufferStart + buffer.length.
        bufferLimit = 64 * 1024;
        eof = false;
        filePos = 0;
    }

    /**
     * Write back the current buffer to disk if needed
     *
     * @throws IOException for any I/O error
     */
    private void flushBuffer() throws IOException {
        if (dirty) {
            if (filePos != bufferStart) {
                super.seek(bufferStart);
            }
            // Writes from bufferStart up to the current pointer, not up to bufferEnd. This is why
            // seek() flushes before moving the pointer backwards inside the buffer.
            int count = (int) (pointer - bufferStart);
            super.write(buffer, 0, count);
            filePos = pointer;
            dirty = false;
        }
    }

    /**
     * Fill the current buffer from the file.
     *
     * @return length of buffer that contains data
     * @throws IOException for any I/O error
     */
    private int fillBuffer() throws IOException {
        int cnt = 0;
        int len = buffer.length;
        int off = 0;
        while (len > 0 && (cnt = super.read(buffer, off, len)) >= 0) {
            off += cnt;
            len -= cnt;
        }

        if (off >= 0) {
            eof = off < buffer.length;       // mark it is end of the file if its size is below maximun
            if (eof) {                        // if it is EOF pad what is left with 0xFF
                Arrays.fill(buffer, off, buffer.length, (byte) 0xFF);
            }
        }
        // The underlying file position advanced by exactly the bytes read.
        filePos += off;
        return off;
    }

    /**
     * Writes the current buffer back to the file if it has been modified.
     *
     * @throws IOException for any I/O error
     */
    public void flush() throws IOException {
        flushBuffer();
    }

    /**
     * Closing this object also closes the underlying file object.
     *
     * @throws IOException for any I/O error
     */
    @Override
    public void close() throws IOException {
        // Pending buffered bytes must reach disk before the descriptor closes.
        flush();
        buffer = null;
        super.close();
    }

    @Override
    public long getFilePointer() {
        return pointer;
    }

    /**
     * Returns the length of the file. If the file is buffered the file might not yet have
     * been updated with the buffer contents. So the length is the max of the current pointer
     * and the length of the file.
     *
     * @throws IOException for any I/O error
     */
    @Override
    public long length() throws IOException {
        // Bytes written but not yet flushed can leave the pointer beyond the on-disk length.
        return Math.max(pointer, super.length());
    }

    @Override
    public int read() throws IOException {
        // At end of data this returns -1. Otherwise the byte is returned unsigned, in the range 0
        // to 255.
        if (pointer >= bufferEnd) {        // outside of the current buffer
            if (!eof) {
                // open up a new buffer
                seek(pointer);
                if (pointer == bufferEnd) {
                    return -1;
                }
            } else {
                return -1;
            }
        }
        byte b = buffer[(int) (pointer - bufferStart)];
        pointer += 1;
        return b & 0xFF;
    }

    @Override
    public int read(byte[] array) throws IOException {
        return read(array, 0, array.length);
    }

    @Override
    public int read(byte[] array, int offset, int len) throws IOException {
        if (pointer >= bufferEnd) {        // outside of the current buffer
            if (!eof) {
                // open up a new buffer
                seek(pointer);
                // EOF?
                if (pointer == bufferEnd) {
                    return -1;
                }
            } else {
                return -1;
            }
        }

        // read len bytes; if this exceeds the current buffer read the available bytes
        int n = Math.min(len, (int) (bufferEnd - pointer));
        int bufferOffset = (int) (pointer - bufferStart);
        System.arraycopy(buffer, bufferOffset, array, offset, n);
        pointer += n;
        return n;
    }

    /**
     * Changes the current location of the file pointer for the next operation.
     *
     * @throws IOException for any I/O error
     */
    @Override
    public void seek(long position) throws IOException {
        // A position outside the loaded window forces a flush and reload. A position inside it
        // only moves the pointer.
        if (position >= bufferEnd || position < bufferStart) {
            // we have to fetch a buffer

            // flush the current buffer if needed
            flushBuffer();
            // Shift binds tighter than &, so the low 16 bits are cleared. For example, position
            // 0x12345 gives bufferStart 0x10000.
            bufferStart = position & 0xFFFFFFFFFFFFFFFFL << 16;    // chop it to 64KB
            bufferLimit = bufferStart + buffer.length;

            if (filePos != bufferStart) {
                // don't seek if not needed
                super.seek(bufferStart);
                filePos = bufferStart;
            }

            int len = fillBuffer();

            bufferEnd = bufferStart + len;

        } else {
            // seeking backwards inside the buffer writes pending changes first
            if (position < pointer) {
                // Flushing first keeps the bytes between the new position and the old pointer from
                // dropping out of the next flush.
                flushBuffer();
            }
        }

        pointer = position;
    }

    /**
     * Writes a byte into the buffer.
     *
     * @throws IOException for any I/O error
     */
    @Override
    public void write(int c) throws IOException {
        if (pointer >= bufferEnd) {        // outside of the current buffer
            if (!eof || bufferEnd >= bufferLimit) {
                // open up a new buffer
                seek(pointer);
                if (pointer == bufferEnd) {
                    // Appending one byte at end of file widens the valid window by one.
                    bufferEnd++;
                }
            } else {
                bufferEnd++;
            }
        }

        buffer[(int) (pointer - bufferStart)] = (byte) c;

        pointer++;
        dirty = true;
        modified = true;
    }

    @Override
    public void write(byte[] array) throws IOException {
        write(array, 0, array.length);
    }

    @Override
    public void write(byte[] array, int offset, int len) throws IOException {
        // Each pass stops at the current buffer's end. The next pass then loads the following
        // window through seek().
        while (len > 0) {
            int n = bufferWrite(array, offset, len);
            offset += n;
            len -= n;
            dirty = true;
            modified = true;
        }
    }
}
