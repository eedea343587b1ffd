/*
 * Reads ASCII text lines from a file stream through its own 8192-byte buffer and returns each line
 * without its LF or CRLF ending. readLine first serves lines that lie whole in the buffer. When a
 * line runs past the buffered bytes, it copies chunks into a growing ByteArrayOutputStream until a
 * line feed arrives. Both readLine and close lock on the input stream, and close drops the buffer
 * so that later reads fail.
 */
package app.reader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public final class LineReader implements Closeable {
    public final InputStream input;
    public final Charset charset;
    public byte[] buffer;
    /**
     * Bytes from readPos up to limit have been read but not yet returned; buffer becomes null once
     * the reader is closed.
     */
    public int readPos;
    public int limit;

    // Constructor
    public LineReader(FileInputStream fis, Charset charset) {
        super();
        // A null charset raises NullPointerException and any charset other than US-ASCII is
        // refused, so each byte stands for one character.
        if (charset == null) {
            throw null;
        } else if (!charset.equals(java.nio.charset.StandardCharsets.US_ASCII)) {
            throw new IllegalArgumentException("Unsupported encoding");
        } else {
            this.input = fis;
            this.charset = charset;
            this.buffer = new byte[8192];
        }
    }

    public final String readLine() throws IOException {
        synchronized (this.input) {
            if (this.buffer == null) {
                throw new IOException("LineReader is closed");
            } else {
                // refill the buffer once all buffered bytes have been consumed
                if (this.readPos >= this.limit) {
                    int length = this.buffer.length;
                    // When the stream ends with nothing buffered, EOFException is raised rather
                    // than null being returned.
                    int bytesRead = this.input.read(this.buffer, 0, length);
                    if (bytesRead == -1) {
                        throw new EOFException();
                    }

                    this.readPos = 0;    // rewind to the start of the buffer
                    this.limit = bytesRead; // number of valid bytes in the buffer
                }

                // scan the buffer byte by byte from the 'readPos' reading position
                int i = this.readPos;
                while (true) {
                    if (i != this.limit) {
                        if (this.buffer[i] != '\n') {
                            ++i;
                            continue;
                        }
                        // we have encountered newline char
                        String decodedString;
                        // The readPos check keeps an empty line from looking at the byte before
                        // it, which may belong to the previous line or lie before index 0.
                        // Example: buffer "ab\r\ncd\n" read from 0 finds LF at 3, drops the CR at
                        // 2 and returns "ab", leaving readPos at 4; the next call finds LF at 6
                        // and returns "cd".
                        if ((i != this.readPos) && // we have newline character with non-zero character counter
                                (this.buffer[i - 1] == '\r')) {  // CRLF line ending
                            decodedString = new String(this.buffer, this.readPos, i - 1 - this.readPos, this.charset.name());  // we need to decode all the characters before '\r' character
                        } else {   // LF line ending, just decode the tokenized chunk
                            decodedString = new String(this.buffer, this.readPos, i - this.readPos, this.charset.name());
                        }

                        this.readPos = i + 1;
                        return decodedString;
                    }

                    // no line feed buffered yet: collect chunks until one turns up
                    ByteArrayOutputStream out = new ByteArrayOutputStream(this.limit - this.readPos + 80) {
                        @Override
                        public final String toString() {
                            int realCount = this.count;
                            // drop a trailing carriage return
                            int length;
                            if (realCount > 0 && this.buf[realCount - 1] == '\r') {
                                length = realCount - 1;
                            } else {
                                length = realCount;
                            }

                            try {
                                return new String(this.buf, 0, length, charset.name());
                            } catch (UnsupportedEncodingException e) {
                                throw new AssertionError(e);
                            }
                        }
                    };
                    while (true) {
                        out.write(this.buffer, this.readPos, this.limit - this.readPos);
                        // Marks the buffer empty once its bytes are copied, so if the read below
                        // throws, the next call refills instead of returning those bytes a second
                        // time.
                        this.limit = -1;
                        int bytesRead = this.input.read(this.buffer, 0, this.buffer.length);
                        // A last line with no line feed is never returned: reaching the end of the
                        // stream here throws EOFException, and the bytes gathered so far are
                        // dropped.
                        if (bytesRead == -1) {
                            throw new EOFException();
                        }
                        this.readPos = 0;
                        this.limit = bytesRead;

                        for (int lineEnd = 0; lineEnd != this.limit; lineEnd++) {
                            if (this.buffer[lineEnd] == '\n') {
                                if (lineEnd != this.readPos) {
                                    out.write(this.buffer, this.readPos, lineEnd - this.readPos);
                                }
                                this.readPos = lineEnd + 1;
                                // toString drops a CR at the end of the gathered bytes, which also
                                // covers a CRLF split across two reads.
                                return out.toString();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void close() throws IOException {
        synchronized (this.input) {
            if (this.buffer != null) {
                this.buffer = null;
                this.input.close();
            }
        }
    }
}
