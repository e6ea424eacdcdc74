/*
 * Keeps serialized objects in insertion order under a byte budget. Each Value turns its data into
 * gzip-compressed UTF-8 JSON with Gson when constructed and inflates it again on getData, and its
 * compressed length is what counts toward bytesUsed. addCache stores or replaces an entry, then
 * evicts from the oldest insertion until the total fits that call's limit. getCache and addCache
 * both lock on the instance.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

public class DataCache {
    /**
     * Kept in insertion order. A put on an existing key keeps the key's original position, so a
     * replaced entry is still evicted by its first insertion.
     */
    private LinkedHashMap<Key, Value> store = new LinkedHashMap<Key, Value>();
    /**
     * Running sum of the compressed sizes of all stored values, changed only while holding the
     * instance lock.
     */
    private long bytesUsed = 0;

    /**
     * One Gson instance is shared by all values for both serializing and parsing.
     */
    static private Gson gson = new Gson();

    public Value getCache(Key key) {
        synchronized (this) {
            return get(key);
        }
    }

    public void addCache(Key key, Value value, long bytesLimit) {
        synchronized (this) {
            add(key, value);
            // Trimming runs after the add, so an oversized new value can evict itself. With limit
            // 100, A(60) then B(70) removes A and leaves 70; adding C(150) then removes B and C,
            // leaving 0.
            trimOldestEntriesToGivenBytesLimit(bytesLimit);
        }
    }

    private void add(Key key, Value value) {
        if (store.containsKey(key)) {
            // The old value's size is subtracted before the replacement so that bytesUsed stays
            // equal to the sum over the map.
            bytesUsed -= store.get(key).bytesAccountedPerValue();
        }
        store.put(key, value);
        bytesUsed += value.bytesAccountedPerValue();
    }

    private Value get(Key key) {
        return store.get(key);
    }

    // if 'bytesLimit' is set to 0, all entries would be removed
    private void trimOldestEntriesToGivenBytesLimit(long bytesLimit) {

        // A negative limit throws before anything is removed.
        if (bytesLimit < 0) throw new IllegalArgumentException();

        Iterator<Map.Entry<Key, Value>> iter = store.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Key, Value> entry = iter.next();
            // The check comes after next(), so the loop stops without removing anything once the
            // total fits, and it removes an entry only while the total is over the limit.
            if (bytesUsed <= bytesLimit) break;
            bytesUsed -= entry.getValue().bytesAccountedPerValue();
            iter.remove();
        }
    }

    public static class Key {
        private final String id;

        public Key(String id) {
            this.id = id;
        }

        public String getId() {
            return this.id;
        }

        @Override
        public boolean equals(Object o) {
            // The cast is unchecked, so comparing with a non-Key throws ClassCastException, and a
            // null id throws NullPointerException here and in hashCode.
            return id.equals(((Key) o).id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    public static class Value {
        private final static Charset charset = Charset.forName("UTF-8");
        private final byte[] compressedByteArray;

        /**
         * Serializes eagerly, so a later change to the data object does not affect the stored
         * bytes.
         */
        public Value(Object data) {
            ByteArrayOutputStream byteArrayOutputStream = null;
            GZIPOutputStream gzipOutputStream = null;
	    OutputStreamWriter outputStreamWriter = null;

            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
		outputStreamWriter = new OutputStreamWriter(gzipOutputStream, charset);

		DataCache.gson.toJson(data, outputStreamWriter);

		// The writer and the gzip stream are closed before toByteArray so the gzip trailer reaches
		// the buffer.
		outputStreamWriter.close();
                gzipOutputStream.close();

                compressedByteArray = byteArrayOutputStream.toByteArray();

            } catch (Exception e) {
                // Any checked or unchecked failure is wrapped, so the constructor declares no
                // checked exceptions.
                throw new IllegalStateException("Serialization failed", e);
            } finally {
               	// These quiet closes cover the error path, where an exception skipped the explicit
               	// closes above.
               	IOUtils.closeQuietly(outputStreamWriter);
                IOUtils.closeQuietly(gzipOutputStream);
                IOUtils.closeQuietly(byteArrayOutputStream);
            }
        }

        public <T> T getData(Class<T> classOfT) {

            ByteArrayInputStream byteArrayInputStream = null;
            GZIPInputStream gzipInputStream = null;
	    InputStreamReader inputStreamReader = null;

            try {
                byteArrayInputStream = new ByteArrayInputStream(compressedByteArray);
                gzipInputStream = new GZIPInputStream(byteArrayInputStream);
		inputStreamReader = new InputStreamReader(gzipInputStream, charset);

		// The JSON is parsed from the inflated stream, so a classOfT other than the stored type is
		// filled field by field from matching JSON names.
		return DataCache.gson.fromJson(inputStreamReader, classOfT);

            } catch (Exception e) {
                throw new IllegalStateException("De-serialization failed", e);
            } finally {
		        IOUtils.closeQuietly(inputStreamReader);
                IOUtils.closeQuietly(gzipInputStream);
                IOUtils.closeQuietly(byteArrayInputStream);
            }
        }

        public long bytesAccountedPerValue() {
            // The byte budget counts the compressed length, not the size of the original object.
            return compressedByteArray.length;
        }

    }
}
