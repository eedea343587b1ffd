/*
 * Locates fields of a table inside a ByteBuffer through an offset table reached by a relative int
 * at the table's position. wrap has to run before fieldOffset, which reads entries of that offset
 * table.
 */
package buffers;

import app.hibernation.Logger;

import java.nio.ByteBuffer;

public class BufferTable {
    public int position;
    public ByteBuffer buffer;
    public int vtableStart;
    public int vtableLength;

    public BufferTable() {
        // Make sure the shared default instance exists.
        if (Logger.instance == null) {
            Logger.instance = new Logger(0);
        }
    }

    /**
     * fieldIndex is a byte offset into the offset table; any index at or past vtableLength reads
     * as 0.
     */
    public final int fieldOffset(int fieldIndex) {
        return fieldIndex < this.vtableLength ? this.buffer.getShort(this.vtableStart + fieldIndex) : 0;
    }

    /**
     * The int at position is subtracted to find the offset table, whose first short is its length;
     * a position of 100 holding 12 gives vtableStart 88. A null buffer zeroes every field, so
     * fieldOffset then returns 0.
     */
    public final void wrap(int position, ByteBuffer buffer) {
        this.buffer = buffer;
        if (buffer != null) {
            this.position = position;
            this.vtableStart = this.position - buffer.getInt(position);
            this.vtableLength = this.buffer.getShort(this.vtableStart);
            return;
        }
        this.position = 0;
        this.vtableStart = 0;
        this.vtableLength = 0;
    }
}
