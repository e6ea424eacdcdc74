/*
 * Starts one KafkaProducer for each producer spec that is enabled and has a bootstrap url and
 * topic configured, and publishes records through them by spec name. start fills a map of
 * producers and a matching map of topics, publish reads both, and stop closes every producer and
 * clears both maps. Publish turns Kafka's send callback into a CompletableFuture and waits on it
 * when the producer is configured as synchronous.
 */
package com.appdynamics.disc.kafka.producer;

import com.appdynamics.disc.kafka.config.KafkaConfigurationView;
import com.appdynamics.disc.kafka.spec.KafkaConnector;
import com.appdynamics.disc.kafka.spec.KafkaProducerSpec;
import com.appdynamics.disc.lifecycle.Managed;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;

import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates one Kafka producer per enabled producer spec when started, and publishes records
 * through them. Records for a producer that is not running are dropped.
 */
@Singleton
public class KafkaProducersSchedulerService implements KafkaConnector, Managed {

    private static final Logger LOGGER = Logger.getLogger(KafkaProducersSchedulerService.class.getName());

    private final Set<KafkaProducerSpec> specs;
    private final KafkaConfigurationView configuration;
    private final Map<String, Producer<Object, Object>> producers = new ConcurrentHashMap<>();
    /**
     * Holds the topic for each producer under the same name; publish relies on a topic existing
     * whenever a producer does.
     */
    private final Map<String, String> topics = new ConcurrentHashMap<>();

    @Inject
    public KafkaProducersSchedulerService(Set<KafkaProducerSpec> specs, KafkaConfigurationView configuration) {
        this.specs = specs;
        this.configuration = configuration;
    }

    @Override
    public String getName() {
        return "kafka-producers";
    }

    @Override
    @SuppressWarnings("unchecked")
    public void start() {
        for (KafkaProducerSpec spec : specs) {
            String name = spec.getName();
            Optional<String> url = configuration.getBootStrapUrl(name);
            Optional<String> topic = configuration.getTopicName(name);
            // Skipped specs get no producer, so publish drops their records instead of failing.
            if (!configuration.isEnabled(name) || !url.isPresent() || !topic.isPresent()) {
                continue;
            }
            Properties properties = new Properties();
            properties.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, url.get());
            // The spec name doubles as the Kafka client id.
            properties.put(ProducerConfig.CLIENT_ID_CONFIG, name);
            producers.put(name, new KafkaProducer<Object, Object>(properties, spec.getKeySerializer(), spec.getValueSerializer()));
            topics.put(name, topic.get());
            LOGGER.info("Started Kafka producer " + name + " on topic " + topic.get());
        }
    }

    @Override
    public void stop() {
        // A failing close is logged so the remaining producers still get closed.
        for (Map.Entry<String, Producer<Object, Object>> entry : producers.entrySet()) {
            try {
                entry.getValue().close();
            } catch (RuntimeException e) {
                LOGGER.log(Level.WARNING, "Failed to close Kafka producer " + entry.getKey(), e);
            }
        }
        producers.clear();
        topics.clear();
    }

    /**
     * The future completes when the broker acknowledged the record, or exceptionally when the send
     * failed. Synchronous producers wait for the acknowledgement before returning.
     */
    @Override
    public <K, V> CompletableFuture<Void> publish(String producerName, K key, V value) {
        Producer<Object, Object> producer = producers.get(producerName);
        if (producer == null) {
            LOGGER.fine("Kafka producer " + producerName + " is not running; record dropped");
            // A dropped record completes normally, so callers cannot tell a drop from a successful
            // send.
            return CompletableFuture.completedFuture(null);
        }
        CompletableFuture<Void> result = new CompletableFuture<>();
        // The callback completes the future exceptionally when the send fails and normally once
        // the broker has acknowledged it.
        producer.send(new ProducerRecord<Object, Object>(topics.get(producerName), key, value), (metadata, exception) -> {
            if (exception != null) {
                result.completeExceptionally(exception);
            } else {
                result.complete(null);
            }
        });
        if (!configuration.isAsync(producerName)) {
            // In synchronous mode join blocks until the callback runs and rethrows a send failure
            // wrapped in a CompletionException.
            result.join();
        }
        return result;
    }
}
