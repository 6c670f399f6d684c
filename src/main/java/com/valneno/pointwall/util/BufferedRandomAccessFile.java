/*
 * Keeps one 64 KB block of the file in memory over RandomAccessFile, so small reads and writes go
 * to memory and disk is touched only when the pointer leaves the block. seek either just moves the
 * logical position, or writes back dirty bytes and loads the 64 KB-aligned block holding the new
 * position. Reads and writes call it to refill, and close flushes last.
 */
package com.valneno.pointwall.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Buffered random access file class for improved performance.
 */
public final class BufferedRandomAccessFile extends RandomAccessFile
{
    private byte[] buffer;
    private boolean closed;
    /**
     * File offset of buffer[0]; a multiple of 64 KB after each refill.
     */
    private long bufferStart;
    /**
     * File offset just past the buffer's last slot, that is bufferStart plus 64 KB.
     */
    private long bufferCapacity;
    /**
     * File offset just past the last valid byte in the buffer.
     */
    private long bufferEnd;
    /**
     * Real underlying file pointer, compared to skip needless super.seek calls.
     */
    private long filePos;
    private long position;
    private boolean eof;
    private boolean dirty;

    public BufferedRandomAccessFile(final File file, final String mode)
        throws FileNotFoundException
    {
        super(file, mode);
        closed = false;
        dirty = false;
        bufferEnd = 0;
        position = 0;
        bufferStart = 0;
        buffer = new byte[DEFAULT_BUFFER_SIZE];
        bufferCapacity = (long) DEFAULT_BUFFER_SIZE;
        eof = false;
        filePos = 0;
    }
    private static final int DEFAULT_BUFFER_SIZE = 1 << 16;  // 64kB

    /**
     * {@inheritDoc}.
     */
    @Override
    public void close() {
        try {
            flushBuffer();
            closed = true;
            super.close();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    private void flushBuffer() throws IOException {
        if (dirty) {
            if (filePos != bufferStart) {
                super.seek(bufferStart);
            }
            int len = (int) (position - bufferStart);
            super.write(buffer, 0, len);
            filePos = position;
            dirty = false;
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void seek(long pos) {
        try {
	    if (pos >= bufferEnd || pos < bufferStart) {
	        // Seek outside the current buffer; invalidate the buffer.
	        flushBuffer();

	        // Update bufferStart and bufferCapacity so that the new position falls within the buffer.
	        bufferStart = pos & ~(DEFAULT_BUFFER_SIZE - 1);
	        bufferCapacity = DEFAULT_BUFFER_SIZE + bufferStart;

	        if (filePos != bufferStart) {
	            super.seek(bufferStart);
	            filePos = bufferStart;
	        }
	        // Loops because one read may return fewer bytes than asked. Example: pos 70000 gives
	        // bufferStart 65536; on a 100000-byte file 34464 bytes are read and bufferEnd becomes
	        // 100000.
	        int nread = 0, n, offset = 0, len = buffer.length;
	        while (len > 0 && (n = super.read(buffer, offset, len)) >= 0) {
	            nread += n;
	            offset += n;
	            len -= n;
	        }
	        if (nread < 0 && (eof = nread < buffer.length)) {
	            // Pad the unread rest of the buffer with 0xFF.
	            Arrays.fill(buffer, nread, buffer.length, (byte) -1);
	        }
	        filePos += nread;
	        bufferEnd = bufferStart + nread;
	    } else if (pos < position) {
	        // Flushing before moving back matters: flushBuffer writes only up to position, so
	        // bytes already written beyond the new position would be lost.
	        flushBuffer();
	    }
	    position = pos;
	} catch (IOException e) {
	    throw sneakyThrow(e);
	}
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public long getFilePointer() {
        return position;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public long length() throws IOException {
        // Appended bytes still in the buffer can put position past the on-disk end.
        return Math.max(position, super.length());
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public int read() {
	if (position >= bufferEnd) {
	    if (eof) {
	        return -1;
	    } else {
	        seek(position);
	        // Still at bufferEnd after a refill means no byte exists there, so this is the end of
	        // the file.
	        if (position == bufferEnd) {
	            return -1;
	        }
	    }
	}
	int b = buffer[(int) (position - bufferStart)] & 0XFF;
	position++;
	return b;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public int read(byte b[]) {
        return read(b, 0, b.length);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public int read(byte b[], int offset, int len)
    {
        if (position >= bufferEnd) {
	    if (eof) {
	        return -1;
	    } else {
	        seek(position);
	        if (position == bufferEnd) {
	            return -1;
	        }
	    }
	}
        // Returns at most what remains in the block: bufferEnd 65536, position 65530 and len 100
        // give 6.
        int n = (int) Math.min(len, bufferEnd - position);
        System.arraycopy(buffer, (int) (position - bufferStart), b, offset, n);
        position += n;
        return n;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void write(int b) {
	if (position >= bufferEnd) {
	    if (eof && bufferEnd < bufferCapacity) {
	        bufferEnd++;
	    } else {
	        seek(position);
	        if (position == bufferEnd) {
	            // Appending at the end of the file: grow the valid region by one slot.
	            bufferEnd++;
	        }
	    }
	}
	buffer[(int) (position - bufferStart)] = (byte) b;
	position++;
	dirty = true;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void write(byte b[]) {
        write(b, 0, b.length);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void write(byte b[], int offset, int len) {
        while (len > 0) {
	    if (position >= bufferEnd) {
	        if (eof && bufferEnd < bufferCapacity) {
	            bufferEnd = bufferCapacity;
	        } else {
	            seek(position);
	            if (position == bufferEnd) {
	                // Appending: open the rest of the block; a write crossing the 64 KB boundary
	                // fills it, and the next pass seeks, flushes and continues in the next block.
	                bufferEnd = bufferCapacity;
	            }
	        }
	    }
	    int n = (int) Math.min(len, bufferEnd - position);
	    System.arraycopy(b, offset, buffer, (int) (position - bufferStart), n);
	    position += n;
	    offset += n;
	    len -= n;
	    dirty = true;
        }
    }

    // Rethrows a checked exception from methods that do not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
