package com.appdynamics.platform.services.cache;

import com.appdynamics.platform.logging.AgentReportingHelper;

import java.io.ByteArrayInputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Fixed size byte buffer that data is appended to and later read back as a stream. A put that does
 * not fit throws BufferOverflowException. The fill level reached before each clear is reported as
 * the metric "JVM|Buffers|&lt;name&gt;|Used Bytes".
 */
public class MonitoredByteBuffer {

    private final String name;
    private final ByteBuffer buffer;

    public MonitoredByteBuffer(String name, int capacity) {
        this.name = name;
        this.buffer = ByteBuffer.allocate(capacity);
    }

    public String getName() {
        return name;
    }

    public MonitoredByteBuffer put(byte b) throws BufferOverflowException {
        buffer.put(b);
        return this;
    }

    public MonitoredByteBuffer put(byte[] bytes) throws BufferOverflowException {
        buffer.put(bytes);
        return this;
    }

    /**
     * Appends the remaining bytes of the source buffer.
     */
    public MonitoredByteBuffer put(ByteBuffer source) throws BufferOverflowException {
        buffer.put(source);
        return this;
    }

    /**
     * Number of bytes written.
     */
    public int position() {
        return buffer.position();
    }

    /**
     * Moves the write position back (or forward), for example to drop a partly written record.
     */
    public MonitoredByteBuffer position(int newPosition) {
        buffer.position(newPosition);
        return this;
    }

    public int capacity() {
        return buffer.capacity();
    }

    public int remaining() {
        return buffer.remaining();
    }

    /**
     * The bytes written so far, as a stream that does not change when the buffer is written to later.
     */
    public ByteArrayInputStream stream() {
        byte[] bytes = new byte[buffer.position()];
        System.arraycopy(buffer.array(), buffer.arrayOffset(), bytes, 0, bytes.length);
        return new ByteArrayInputStream(bytes);
    }

    public void clear() {
        AgentReportingHelper.reportObservedMetric("JVM|Buffers|" + name + "|Used Bytes", buffer.position());
        buffer.clear();
    }
}
