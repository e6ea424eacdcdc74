/*
 * Estimates an object's size in bytes by running Java serialization into a stream that only counts
 * bytes. It returns 0 for null and -1 when serialization throws. A custom ObjectOutputStream swaps
 * each WeakReference for its referent and each ByteBuffer for a wrapper. The wrapper writes
 * placeholder bytes equal to the buffer's capacity, so neither type stops serialization and
 * buffers count by capacity, not content.
 */
package com.appdynamics.metadata.cache.entitycache;

import com.fenvetra.ee.util.io.ByteCountingOutputStream;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

@Deprecated
public class EntityCacheRegionStatistics {

    private static final Logger logger =
        Logger.getLogger(EntityCacheRegionStatistics.class.getName());

    /**
     * Reports an estimate of an object byte size.
     *
     * @return size in bytes or -1 on error.
     */
    public static long countObjectSize(Object object, String errorMsg) {

        if (object == null) {
            return 0;
        }
        final ByteCountingOutputStream byteCountingOutputStream = new ByteCountingOutputStream();
        // Try-with-resources closes the stream before the count is read. The count includes the
        // serialization stream header written by the ObjectOutputStream constructor, not just the
        // object.
        try (ObjectOutputStream objectOutputStream = new ExcludingWeakReferencesObjectOutputStream(byteCountingOutputStream)) {
            objectOutputStream.writeObject(object);
            objectOutputStream.flush();
        } catch (IOException e) {
            logger.log(Level.WARNING, errorMsg, e);
            // -1 signals a failure, for example a field in the graph that is not Serializable. Any
            // partial count is discarded.
            return -1;
        }

        return byteCountingOutputStream.getCount();
    }

    private static class ExcludingWeakReferencesObjectOutputStream extends ObjectOutputStream {

        public ExcludingWeakReferencesObjectOutputStream(OutputStream out) throws IOException {
            super(out);
            // Without this call, ObjectOutputStream never invokes replaceObject and the
            // substitutions below never happen.
            enableReplaceObject(true);
        }

        @Override
        protected Object replaceObject(Object obj) throws IOException {
            if (obj instanceof WeakReference) {
                // A cleared reference yields null, which serializes as a null reference and adds
                // almost nothing to the count.
                return ((WeakReference) obj).get();
            } else if (obj instanceof ByteBuffer) {
                return new SerializableByteBufferWrapper((ByteBuffer) obj);
            } else {
                return obj;
            }
        }
    }

    private static class SerializableByteBufferWrapper implements Serializable {
        /**
         * This zero-filled array is only read, never written, so one static array serves every
         * wrapper.
         */
        private static final byte[] HELP_BYTE_BUFFER = new byte[1024];

        private ByteBuffer buffer;

        private SerializableByteBufferWrapper(ByteBuffer buffer) {
            this.buffer = buffer;
        }

        private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
            // Avoid failure
        }

        // Writes as many placeholder bytes as the buffer's capacity so only its size is counted.
        private void writeObject(ObjectOutputStream os) throws IOException {
            int remaining = buffer.capacity();
            // Worked example: a capacity of 2500 writes 1024, 1024, then 452 bytes, and a capacity
            // of 0 writes nothing.
            while (remaining > 0) {
                if (remaining >= HELP_BYTE_BUFFER.length) {
                    os.write(HELP_BYTE_BUFFER);
                    remaining -= HELP_BYTE_BUFFER.length;
                } else {
                    os.write(HELP_BYTE_BUFFER, 0, remaining);
                    remaining = 0;
                }
            }
        }
    }

}
