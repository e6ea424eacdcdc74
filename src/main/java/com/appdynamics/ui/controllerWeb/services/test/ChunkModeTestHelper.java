package com.appdynamics.ui.controllerWeb.services.test;

import com.appdynamics.analytics.shared.rest.client.utils.StreamingObjectParser;
import com.appdynamics.ui.controllerWeb.util.OutputWriter;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 *  Streams mocked json data in small, delayed chunks to simulate chunked
 *  transfer and slow IO conditions.
 *
 *</p>
 * Users of this class can specify parameters to simulate IO like conditions
 *</p>
 * chunkDelayMillis: Specifies the delay in milliseconds between json objects, this value
 *                   is capped at 3600000ms (1 hr).
 * chunkBreakBytes: Specifies how many bytes to send per chunk break. The smallest value
 *                  for this field is 512 bytes; choosing anything lower than that will lead
 *                  to the minimum 512 bytes being used.
 *
 * chunkBreakDelayMillis: Delay in between byte breaks. The maximum value of this is capped at
 *                        10 minutes (600000ms).
 *
 *
 */
public final class ChunkModeTestHelper {
    private static final Logger log = LoggerFactory.getLogger(ChunkModeTestHelper.class);

    /**
     * The maximum delay in millis to wait between chunks we allow.
     */
    private static final int maxChunkDelayMillis = 3600000; //1 hr

    /**
     *
     * Smallest number of bytes per control break.
     */
    private static final int minChunkBreakBytes = 512;

    /**
     * Max delay between each byte broken chunk.
     */
    private static final int maxChunkBreakDelayMillis = 600000; //10 min

    /**
     * The classpath of the mocked json data. Expects a list of json object Strings.
     */
    private static final String CHUNK_MODE_TEST_MOCK_JSON = "chunkModeTestMock/chunk_mode_test_mock.json";

    public static final int MAX_CHUNK_MODE_THREAD_COUNT = 5;


    /**
     * A fixed pool of five threads, so at most five streams run at once and later calls wait in
     * the queue. Executors.newFixedThreadPool creates non-daemon threads.
     */
    public static final Executor CHUNKTEST_EXECUTOR = Executors.newFixedThreadPool(MAX_CHUNK_MODE_THREAD_COUNT);

    public static void asyncStreamChunkTestData(final OutputWriter<String> outputWriter,
                                                final int chunkDelayMillis,
                                                final int chunkBreakBytes,
                                                final int chunkBreakDelayMillis) {
        // Returns at once. The writer is filled and then closed on a pool thread, so the caller
        // must not close it.
        CHUNKTEST_EXECUTOR.execute(new ChunkTestRunnable(outputWriter,
                chunkDelayMillis,
                chunkBreakBytes,
                chunkBreakDelayMillis));
    }


    /**
     * Writes the pieces from the stream as "[" piece "," piece ... "]" and always closes the
     * writer at the end.
     */
    public static class ChunkTestRunnable
            implements Runnable {
        private final OutputWriter<String> outputWriter;
        private final int chunkDelayMillis;
        private final int chunkBreakBytes;
        private final int chunkBreakDelayMillis;

        public ChunkTestRunnable(final OutputWriter<String> outputWriter,
                                 final int chunkDelayMillis,
                                 final int chunkBreakBytes,
                                 final int chunkBreakDelayMillis) {
            this.outputWriter = outputWriter;
            this.chunkDelayMillis = chunkDelayMillis;
            this.chunkBreakBytes = chunkBreakBytes;
            this.chunkBreakDelayMillis = chunkBreakDelayMillis;
        }


        @Override
        public void run() {
            try {
                outputWriter.write("[");
                StreamingObjectParser<String> streamer = getChunkTestObjectStream(chunkDelayMillis,
                        chunkBreakBytes,
                        chunkBreakDelayMillis);
                boolean first = true;
                // The stream argument is ignored by this parser, so null is accepted.
                while (streamer.hasNext(null)) {
                    if (!first) {
                        outputWriter.write(",");
                    }
                    String obj = streamer.nextObject();
                    outputWriter.write(obj);
                    first = false;
                }
                outputWriter.write("]");

            } catch (Exception ex) {
                // Any failure is logged and not rethrown, including an interrupted sleep that
                // arrives wrapped in an IOException. The output may then end without the closing
                // "]".
                log.error("Failed to stream chunk testing data.", ex);
            } finally {
                try {
                    // The writer is closed on success and on failure, so the reader always sees
                    // the end of the stream.
                    outputWriter.close();
                } catch (IOException e) {
                    log.error("Failed to close outputWriter.", e);
                }
            }
        }
    }

    /**
     * Returns a list of json strings for chunk testing.
     * @return A list of json Strings.
     * @throws IOException If the mock file can't be read or its URL can't be converted to a URI.
     */
    public static List<String> getChunkedJsonList()
            throws IOException {
        try {
            final ObjectMapper om = new ObjectMapper();
            final ClassLoader loader = ChunkModeTestHelper.class.getClassLoader();
            final URL url = loader.getResource(CHUNK_MODE_TEST_MOCK_JSON);
            // The resource must exist as a plain file. A missing resource makes url null, and
            // url.toURI() then throws a NullPointerException rather than an IOException.
            final File jsonFile = new File(url.toURI());
            // This is an unchecked cast. Entries that are not JSON strings only fail later, with a
            // ClassCastException in getNextChunk.
            return (List<String>) om.readValue(jsonFile,
                    List.class);
        } catch (URISyntaxException e) {
            throw new IOException("Unable to convert chunkTestModeMockJson URL to URI", e);
        }
    }

    public static StreamingObjectParser<String> getChunkTestObjectStream(final int chunkDelayMillis,
                                                                         final int chunkBreakBytes,
                                                                         final int chunkBreakDelayMillis)
            throws IOException {
        return new StreamingObjectParser<String>() {
            int offset;
            // Field initializers run in textual order, so the iterator must be declared before
            // current. An empty list makes getNextChunk throw NoSuchElementException while the
            // parser is being built.
            ListIterator<String> chunkedJsonIterator = getChunkedJsonList().listIterator();

            byte[] current = getNextChunk();

            // Only an upper bound is applied here. A negative delay reaches Thread.sleep, which
            // rejects it with IllegalArgumentException.
            final int updatedChunkDelayMillis = Math.min(chunkDelayMillis, maxChunkDelayMillis);
            // For example, a request for 100 bytes becomes 512, while a request for 2000 stays
            // 2000.
            final int updatedChunkBreakBytes = Math.max(chunkBreakBytes, minChunkBreakBytes);
            final int updatedChunkBreakDelayMillis = Math.min(chunkBreakDelayMillis, maxChunkBreakDelayMillis);

            public void close() throws IOException {

            }

            private byte[] getNextChunk() {
                // use UTF-8 by default
                return chunkedJsonIterator.next().getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public boolean hasNext(OutputStream resp) throws IOException {
                return hasNext();
            }

            // True while bytes remain in the current element or more elements follow.
            private boolean hasNext() {
                return offset < current.length
                        || chunkedJsonIterator.hasNext();
            }

            @Override
            public String nextObject() throws IOException {
                try {
                    if (!hasNext()) {
                        return null;
                    }
                    // Moves to the next element only after the current one is used up. The
                    // per-object delay therefore falls between elements and never before the first
                    // one.
                    if (offset >= current.length) {
                        offset = 0;
                        current = getNextChunk();
                        Thread.sleep(updatedChunkDelayMillis);
                    }
                    byte[] rb;
                    // For example, a 1200-byte element with 512-byte breaks yields slices of 512,
                    // 512 and 176 bytes.
                    int size = Math.min(updatedChunkBreakBytes, current.length - offset);
                    rb = Arrays.copyOfRange(current, offset, offset + size);
                    // Slices are cut by byte count, so a multi-byte UTF-8 character that spans a
                    // boundary decodes to replacement characters.
                    log.info("Writing to output stream: [{}]", new String(rb, StandardCharsets.UTF_8));
                    offset += size;
                    log.info("Waiting {}  ms for chunk delay.", updatedChunkBreakDelayMillis);
                    // The break delay is taken after every slice, including the last slice of the
                    // last element.
                    Thread.sleep(updatedChunkBreakDelayMillis);

                    log.info("Returning object : {}", new String(rb, StandardCharsets.UTF_8));
                    return new String(rb, StandardCharsets.UTF_8);
                } catch (InterruptedException ex) {
                    throw new IOException(String.format("Exception in chunkTestMode in fetching next object : [%s]",
                            ex.getMessage()),
                            ex);
                }

            }
        };
    }


    private ChunkModeTestHelper() {
    }
}
