package com.appdynamics.disc.util;

import org.jdbi.v3.core.Jdbi;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out ids of named sequences of the {@code sequence} table, reserving them from the
 * database a chunk at a time: one row per sequence name holds the next free id.
 */
public class SequenceChunkAllocator {

    private static final String SELECT_FOR_UPDATE = "SELECT seq_value FROM sequence WHERE seq_name = :name FOR UPDATE";
    private static final String UPDATE = "UPDATE sequence SET seq_value = :value WHERE seq_name = :name";
    private static final String INSERT = "INSERT INTO sequence (seq_name, seq_value) VALUES (:name, :value)";

    private final Jdbi jdbi;
    private final int chunkSize;
    private final Map<String, Chunk> chunks = new ConcurrentHashMap<>();

    public SequenceChunkAllocator(Jdbi jdbi, int chunkSize) {
        if (chunkSize <= 0) {
            throw new IllegalArgumentException("Chunk size must be positive: " + chunkSize);
        }
        this.jdbi = jdbi;
        this.chunkSize = chunkSize;
    }

    public long next(String sequenceName) {
        Chunk chunk = chunks.computeIfAbsent(sequenceName, k -> new Chunk());
        synchronized (chunk) {
            if (chunk.next >= chunk.end) {
                long start = reserve(sequenceName);
                chunk.next = start;
                chunk.end = start + chunkSize;
            }
            return chunk.next++;
        }
    }

    /**
     * Moves the stored value of the sequence one chunk ahead and returns the first id of the
     * reserved chunk. A sequence without a row starts at 1.
     */
    private long reserve(String sequenceName) {
        return jdbi.inTransaction(handle -> {
            Optional<Long> current = handle.createQuery(SELECT_FOR_UPDATE)
                    .bind("name", sequenceName)
                    .mapTo(Long.class)
                    .findFirst();
            long start = current.orElse(1L);
            if (current.isPresent()) {
                handle.createUpdate(UPDATE).bind("value", start + chunkSize).bind("name", sequenceName).execute();
            } else {
                handle.createUpdate(INSERT).bind("name", sequenceName).bind("value", start + chunkSize).execute();
            }
            return start;
        });
    }

    private static final class Chunk {
        private long next;
        private long end;
    }
}
