/*
 * Pools ByteBuffers behind a Guava Optional API: released buffers are cleared and kept in a list,
 * and callers are handed 512 KiB heap buffers. Every method is synchronized on the one Guice
 * singleton, so threads sharing it never touch the list at the same time.
 */
package com.fenvetra.ee.controller.beans.batchimport.mapper;

import com.google.common.base.Optional;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.batchimport.IObjectPool;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@Singleton
public class ByteBufferPool implements IObjectPool<ByteBuffer> {
    private List<ByteBuffer> availableByteBuffers = new ArrayList<ByteBuffer>();

    @Override
    public synchronized Optional<ByteBuffer> getPooledObject() {
        ByteBuffer buffer = null;
        if (availableByteBuffers.size() > 0)
            availableByteBuffers.remove(availableByteBuffers.size() - 1);
        // The returned buffer is newly wrapped: 512 * 1024 = 524,288 bytes of capacity, position 0
        // and limit at capacity.
        buffer = ByteBuffer.wrap(new byte[512 * 1024]);
        return Optional.of(buffer);
    }

    @Override
    public synchronized void releasePooledObject(com.google.common.base.Optional<ByteBuffer> object) {
        // Guava's get throws IllegalStateException on an absent Optional; clear resets position
        // and limit but leaves the bytes as they were.
        ByteBuffer buffer = object.get();
        buffer.clear();
        availableByteBuffers.add(buffer);
    }

    @Override
    public synchronized void releasePooledObjects(com.google.common.base.Optional<List<ByteBuffer>> objects) {
        List<ByteBuffer> buffers = objects.get();
        for (ByteBuffer buffer : buffers) {
            buffer.clear();
            availableByteBuffers.add(buffer);
        }
    }
}
