package com.appdynamics.ui.controllerWeb.services.test;

import com.appdynamics.analytics.shared.rest.client.utils.StreamingObjectParser;
import com.appdynamics.ui.controllerWeb.util.OutputWriter;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class that embodies the logic to generate test data when in streaming/incremental results mode. It is used
 * to mimic reading JSON blocks in chunks, with delays between the chunks.
 */
public final class ChunkModeTestHelper {

    private static final Logger log = LoggerFactory.getLogger(ChunkModeTestHelper.class);

    /**
     * Maximum delay before moving on to the next block of data.
     */
    private static final int maxChunkDelayMillis = 3600000;

    /**
     * Minimum number of bytes written in a single chunk.
     */
    private static final int minChunkBreakBytes = 512;

    /**
     * Maximum time allowed to wait between break chunks of data while transferring them.
     */
    private static final int maxChunkBreakDelayMillis = 600000;

    /**
     * The location of the JSON file that has the mocked response, used for chunk testing.
     */
    private static final String CHUNK_MODE_TEST_MOCK_JSON = "chunkModeTestMock/chunk_mode_test_mock.json";

    /**
     * Number of threads to be used to run the logic of mimicking chunk/block data transfers in parallel.
     */
    public static final int MAX_CHUNK_MODE_THREAD_COUNT = 5;

    /**
     * The executor used to run the logic of mimicking chunk/block data transfers, defined with a fixed thread pool.
     */
    public static final Executor CHUNKTEST_EXECUTOR = Executors.newFixedThreadPool(MAX_CHUNK_MODE_THREAD_COUNT);

    /**
     * Given a writer, it asynchronously executes the logic to transfer chunks/blocks of data, using the input outputWriter.
     *
     * @param outputWriter       the writer that receives the chunks/blocks of mocked data.
     * @param chunkDelayMillis   the delay (in milliseconds) before moving on to the next block of data.
     * @param chunkBreakBytes    the size of the chunk of data that will be transferred during a single
     *                           writing operation using the outputWriter (at least 512 bytes).
     * @param chunkBreakDelayMillis the period of time (in milliseconds) that will be introduced between transferring
     *                           two different chunks/blocks of data.
     */
    public static void asyncStreamChunkTestData(OutputWriter<String> outputWriter, int chunkDelayMillis,
                                                int chunkBreakBytes, int chunkBreakDelayMillis) {

        // Returns at once. At most five streams run together, and further requests wait in the
        // pool's queue.
        CHUNKTEST_EXECUTOR.execute(new ChunkTestRunnable(outputWriter,
                chunkDelayMillis, chunkBreakBytes, chunkBreakDelayMillis));
    }

    /**
     * Returns mocked data (JSON format).
     *
     * @return the mocked list of JSON strings.
     *
     * @throws IOException if there is an issue while reading the mocked data from the file on the disk.
     */
    public static List<String> getChunkedJsonList()
            throws IOException {

        try {
            // The resource must exist on the classpath as a plain file, since it is opened through
            // a File. Each list element is read as a string.
            return new ObjectMapper().readValue(
                    new File(ChunkModeTestHelper
                            .class.getClassLoader().getResource(CHUNK_MODE_TEST_MOCK_JSON)
                            .toURI()), List.class);
        } catch (URISyntaxException  uriSyntaxException) {
            // Wrapped so callers only have to handle IOException.
            throw new IOException("Unable to convert chunkTestModeMockJson URL to URI", uriSyntaxException);
        }
    }

    /**
     * Returns the stream for use in testing mode with chunks/blocks of data.
     *
     * @param chunkDelayMillis      the delay before moving on to the next block of data.
     * @param chunkBreakBytes       the size of the chunks of data.
     * @param chunkBreakDelayMillis the size of the break (delay) between chunks/blocks of data.
     * @return a stream (String typed) used to stream the mocked data (in a chunk mimicking mode).
     * @throws IOException if there is an problem when creating the stream of mocked data.
     */
    public static StreamingObjectParser<String> getChunkTestObjectStream(int chunkDelayMillis,
                                                                         int chunkBreakBytes,
                                                                         int chunkBreakDelayMillis)
            throws IOException {

        return new StreamingObjectParser<String>() {
            int offset;
            ListIterator<String> chunkedJsonIterator = getChunkedJsonList().listIterator();
            // Field initializers run in textual order, so the iterator exists before the first
            // block is loaded here. An empty mock list makes construction fail with
            // NoSuchElementException.
            byte[] current = getNextChunk();

            // The block delay is capped at 3600000 ms; larger requests are cut down and smaller
            // ones pass unchanged.
            final int updatedChunkDelayMillis =
                    chunkDelayMillis > maxChunkDelayMillis ? maxChunkDelayMillis : chunkDelayMillis;

            // Pieces are at least 512 bytes, so a request for 100 yields 512.
            final int updatedChunkBreakBytes =
                    chunkBreakBytes < minChunkBreakBytes ? minChunkBreakBytes : chunkBreakBytes;

            // The pause between pieces is capped at 600000 ms.
            final int updatedChunkBreakDelayMillis =
                    chunkBreakDelayMillis > maxChunkBreakDelayMillis ? maxChunkBreakDelayMillis : chunkBreakDelayMillis;

            private byte[] getNextChunk() {
                return chunkedJsonIterator.next().getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public boolean hasNext(OutputStream outputStream)
                    throws IOException {

                // The stream argument is ignored, which is why the runnable can pass null.
                return hasNext();
            }

            private boolean hasNext() {
                return offset < current.length || chunkedJsonIterator.hasNext();
            }

            @Override
            public String nextObject()
                    throws IOException {
                try {
                    if (!hasNext()) {
                        return null;
                    }
                    // A new block is loaded only once the current one is fully sent, and the block
                    // delay comes before its first piece. The first block, loaded at construction,
                    // gets no such delay.
                    if (offset >= current.length) {
                        offset = 0;
                        current = getNextChunk();
                        Thread.sleep(updatedChunkDelayMillis);
                    }
                    // Pieces are at most the clamped break size. A 1300-byte block with a 512-byte
                    // break is sent as 512, 512 and 276 bytes.
                    int size = Math.min(updatedChunkBreakBytes, (current.length - offset));
                    byte[] nextChunk = Arrays.copyOfRange(current, offset, offset + size);
                    log.info("Writing to output stream: [{}]", new String(nextChunk, StandardCharsets.UTF_8));
                    offset += size;

                    log.info("Waiting {}  ms for chunk delay.", updatedChunkBreakDelayMillis);
                    // This pause follows every piece, including the last one of the final block.
                    Thread.sleep(updatedChunkBreakDelayMillis );
                    log.info("Returning object : {}", new String(nextChunk, StandardCharsets.UTF_8));
                    return new String(nextChunk, StandardCharsets.UTF_8);
                } catch (InterruptedException interruptedException) {
                    // Interruption during a sleep ends the stream with an IOException.
                    throw new IOException(String.format("Exception in chunkTestMode in fetching next object : " +
                            "[%s]", interruptedException.getMessage()), interruptedException);
                }
            }

            public void close()
                    throws IOException {
                // do nothing
            }
        };
    }

    /**
     * Not allowed to create an instance of this utility class.
     */
    private ChunkModeTestHelper() {

    }

    /**
     * A runnable class that embodies the logic to mimic chunks/blocks data transfers into the supplied output writer.
     */
    public static class ChunkTestRunnable implements Runnable {

        private final OutputWriter<String> outputWriter;
        private final int chunkDelayMillis;
        private final int chunkBreakBytes;
        private final int chunkBreakDelayMillis;

        /**
         * Creates and returns an instance of this data transfer runnable class.
         *
         * @param outputWriter       the output writer to be used for writing/transferring the mocked data.
         * @param chunkDelayMillis   the delay before moving on to the next block of data.
         * @param chunkBreakBytes    the size of the chunks of data.
         * @param chunkBreakDelayMillis the size of the break (delay) between chunks/blocks of data.
         */
        public ChunkTestRunnable(OutputWriter<String> outputWriter, int chunkDelayMillis,
                                 int chunkBreakBytes, int chunkBreakDelayMillis) {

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
                        chunkBreakBytes, chunkBreakDelayMillis);

                // Each piece is written as a separate array element, with a comma before every
                // piece except the first.
                boolean firstObject = true;
                while (streamer.hasNext(null)) {
                    if (!firstObject) {
                        outputWriter.write(",");
                    }
                    String obj = streamer.nextObject();
                    outputWriter.write(obj);
                    firstObject = false;
                }
                outputWriter.write("]");

            } catch (Exception e) {
                // Errors are only logged, since this runs on a pool thread with no caller to
                // receive them.
                log.error("Failed to stream chunk testing data.", e);
            } finally {
                // The writer is closed whether streaming finished or failed.
                try {
                    outputWriter.close();
                } catch (IOException e) {
                    log.error("Failed to close outputWriter.", e);
                }
            }
        }
    }
}
