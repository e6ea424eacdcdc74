/*
 * Runs Kafka consumers for the registered consumer specs. For each enabled spec it starts the
 * configured number of daemon threads, each owning its own KafkaConsumer subscribed to the spec's
 * topic, and each passes every record's key and value to the spec. The running map, keyed by spec
 * name, holds the worker threads and is shared by start, stop and the synchronized per-name
 * methods. Stopping sets a flag on each worker and wakes its consumer, so the poll loop exits and
 * the thread closes its consumer itself.
 */
package com.appdynamics.disc.kafka.consumer;

import com.appdynamics.disc.kafka.config.KafkaConfigurationView;
import com.appdynamics.disc.kafka.spec.KafkaConsumerSpec;
import com.appdynamics.disc.lifecycle.Managed;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.errors.WakeupException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the configured number of polling threads per enabled consumer spec and hands every record
 * to the spec. Consumers can also be started and stopped one at a time by name.
 */
@Singleton
public class KafkaConsumersSchedulerService implements Managed {

    private static final Logger LOGGER = Logger.getLogger(KafkaConsumersSchedulerService.class.getName());
    /**
     * Bounds each poll, so an idle worker rechecks its closed flag about once per second even
     * without a wakeup.
     */
    private static final Duration POLL_TIMEOUT = Duration.ofSeconds(1);

    private final Set<KafkaConsumerSpec> specs;
    private final KafkaConfigurationView configuration;
    /**
     * A ConcurrentHashMap lets stop() read the key set while the per-name methods modify the map
     * under the instance lock.
     */
    private final Map<String, List<ConsumerWorker>> running = new ConcurrentHashMap<>();

    @Inject
    public KafkaConsumersSchedulerService(Set<KafkaConsumerSpec> specs, KafkaConfigurationView configuration) {
        this.specs = specs;
        this.configuration = configuration;
    }

    @Override
    public String getName() {
        return "kafka-consumers";
    }

    @Override
    public void start() {
        for (KafkaConsumerSpec spec : specs) {
            if (configuration.isEnabled(spec.getName())) {
                startSpecificConsumer(spec.getName());
            }
        }
    }

    @Override
    public void stop() {
        // The keys are copied first because stopSpecificConsumer removes entries while this loop
        // runs.
        for (String name : new ArrayList<>(running.keySet())) {
            stopSpecificConsumer(name);
        }
    }

    /**
     * Starts the named consumer unless it is running or has no bootstrap url or topic configured.
     */
    public synchronized void startSpecificConsumer(String name) {
        // A name that is already running is left alone, so repeated start calls do not create
        // extra threads.
        if (running.containsKey(name)) {
            return;
        }
        // An unknown name matches no spec and nothing starts; the bootstrap url and topic are
        // checked only for the matching spec.
        for (KafkaConsumerSpec spec : specs) {
            if (!spec.getName().equals(name)) {
                continue;
            }
            Optional<String> url = configuration.getBootStrapUrl(name);
            Optional<String> topic = configuration.getTopicName(name);
            if (!url.isPresent() || !topic.isPresent()) {
                LOGGER.warning("Kafka consumer " + name + " has no bootstrap url or topic configured");
                return;
            }
            List<ConsumerWorker> workers = new ArrayList<>();
            for (int i = 0; i < configuration.getNumThreads(name); i++) {
                // Thread names take the form name-index, for example orders-0 and orders-1 for a
                // spec named orders with two threads.
                ConsumerWorker worker = new ConsumerWorker(spec, url.get(), topic.get(), name + "-" + i);
                workers.add(worker);
                worker.start();
            }
            running.put(name, workers);
            LOGGER.info("Started Kafka consumer " + name + " with " + workers.size() + " threads");
        }
    }

    public synchronized void stopSpecificConsumer(String name) {
        // Removing the entry before shutting the workers down lets a later start create fresh
        // workers; shutdown does not wait, so old threads may still be closing at that point.
        List<ConsumerWorker> workers = running.remove(name);
        if (workers == null) {
            return;
        }
        for (ConsumerWorker worker : workers) {
            worker.shutdown();
        }
    }

    /**
     * One polling thread per KafkaConsumer, because the Kafka consumer is not safe for use from
     * several threads; the only call from another thread is wakeup in shutdown, which Kafka
     * allows.
     */
    private final class ConsumerWorker extends Thread {

        private final KafkaConsumerSpec spec;
        private final KafkaConsumer<Object, Object> consumer;
        private final String topic;
        private volatile boolean closed;

        @SuppressWarnings("unchecked")
        ConsumerWorker(KafkaConsumerSpec spec, String bootstrapUrl, String topic, String threadName) {
            super(threadName);
            // Daemon threads do not keep the JVM alive if stop is never called.
            setDaemon(true);
            this.spec = spec;
            this.topic = topic;
            Properties properties = new Properties();
            properties.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapUrl);
            // All workers of a spec share one consumer group, so Kafka splits the topic's
            // partitions among them and each record goes to one worker.
            properties.put(ConsumerConfig.GROUP_ID_CONFIG, configuration.getConsumerGroup(spec.getName()));
            // The reset policy only applies when the group has no committed offset: latest skips
            // the backlog, earliest reads from the start.
            properties.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG,
                           configuration.isSeekToLatestEnabled(spec.getName()) ? "latest" : "earliest");
            // The consumer is created on the calling thread, but subscribe and poll run only on
            // this worker's thread.
            this.consumer = new KafkaConsumer<Object, Object>(properties, spec.getKeyDeSerializer(), spec.getValueDeSerializer());
        }

        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            try {
                consumer.subscribe(Collections.singletonList(topic));
                while (!closed) {
                    ConsumerRecords<Object, Object> records = consumer.poll(POLL_TIMEOUT);
                    for (ConsumerRecord<Object, Object> record : records) {
                        // A failure in the spec's handler is logged and the loop moves to the next
                        // record, so one bad record does not stop the thread.
                        try {
                            spec.onMessage(record.key(), record.value());
                        } catch (RuntimeException e) {
                            LOGGER.log(Level.WARNING, "Kafka consumer " + spec.getName() + " failed on a record", e);
                        }
                    }
                }
            } catch (WakeupException e) {
                // The wakeup is expected after shutdown and ends the loop quietly; any other
                // wakeup is rethrown and ends the thread.
                if (!closed) {
                    throw e;
                }
            } finally {
                // Closing in finally, on the owning thread, releases the consumer's connections
                // however the loop ends.
                consumer.close();
            }
        }

        void shutdown() {
            // The flag is set before the wakeup, so both the loop test and the catch block see the
            // closed state.
            closed = true;
            consumer.wakeup();
        }
    }
}
