/*
 * The constructor runs one refresh on the calling thread, then schedules refresh at a fixed rate
 * with the polling period as both initial delay and period. Each refresh reads every monitored URI
 * fully and hashes the bytes. It skips a document whose hash equals the last applied one, takes
 * the first deserializer that accepts the URI, and hands the resulting map to the configuration
 * writer. Refresh is synchronized, so a scheduled run and a direct call never interleave over the
 * shared hash map.
 */
package com.appdynamics.voltron.configuration.providers;

import com.appdynamics.voltron.configuration.ConfigurationWriter;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.io.ByteStreams;
import com.google.inject.Inject;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Publishes configuration documents read from URIs. Each document is read when the provider is
 * created and then once per polling period; a document whose content hash changed is
 * deserialized and written as the configuration named after the document's file name without its
 * extension ("file:/etc/app/Server.yml" is the configuration "Server").
 */
public class UriConfigProvider implements UriConfigMonitor {

    private static final Logger log = LoggerFactory.getLogger(UriConfigProvider.class);

    private final Set<URI> monitoredUris;
    private final List<Deserializer> deserializers;
    private final HashFunction hashFunction;
    private final ConfigurationWriter configurationWriter;
    /**
     * A hash is stored only after the write succeeds, so a document that failed to parse or apply
     * is tried again on the next poll even when its content is unchanged.
     */
    private final Map<URI, HashCode> lastHashes = new ConcurrentHashMap<URI, HashCode>();

    @Inject
    UriConfigProvider(@UriConfig Set<URI> monitoredUris,
                      @UriConfig Long pollingPeriodMillis,
                      @UriConfig Set<Deserializer> deserializers,
                      @UriConfig HashFunction hashFunction,
                      @UriConfig ScheduledExecutorService scheduler,
                      ConfigurationWriter configurationWriter) {
        this.monitoredUris = monitoredUris;
        // When several deserializers accept the same URI, the first one in this list wins, so the
        // iteration order of the injected set decides which one is used.
        this.deserializers = new ArrayList<Deserializer>(deserializers);
        this.hashFunction = hashFunction;
        this.configurationWriter = configurationWriter;
        refresh();
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, pollingPeriodMillis, pollingPeriodMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void refresh() {
        for (URI uri : monitoredUris) {
            try {
                byte[] content;
                try (InputStream in = uri.toURL().openStream()) {
                    content = ByteStreams.toByteArray(in);
                }
                HashCode hash = hashFunction.hashBytes(content);
                // With no stored hash, get returns null and equals is false, so every document is
                // processed on its first read.
                if (hash.equals(lastHashes.get(uri))) {
                    continue;
                }
                Deserializer deserializer = findDeserializer(uri);
                if (deserializer == null) {
                    log.warn("No deserializer for configuration at {}", uri);
                    continue;
                }
                configurationWriter.writeRawConfiguration(getConfigurationName(uri), deserializer.deserialize(content));
                lastHashes.put(uri, hash);
                log.info("Applied configuration from {}", uri);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and stops the loop; the remaining URIs wait for the
                // next run.
                Thread.currentThread().interrupt();
                return;
            } catch (Exception e) {
                log.warn("Failed to apply configuration from {}", uri, e);
            }
        }
    }

    private Deserializer findDeserializer(URI uri) {
        for (Deserializer deserializer : deserializers) {
            if (deserializer.canDeserialize(uri)) {
                return deserializer;
            }
        }
        return null;
    }

    static String getConfigurationName(URI uri) {
        String path = uri.getPath();
        // For "file:/etc/app/Server.yml" the last '/' leaves "Server.yml", whose last '.' is at
        // index 6, so the result is "Server"; a name like ".env", whose dot is at index 0, is kept
        // whole.
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        int extension = fileName.lastIndexOf('.');
        return extension > 0 ? fileName.substring(0, extension) : fileName;
    }
}
