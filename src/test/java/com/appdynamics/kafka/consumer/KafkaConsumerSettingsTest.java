package com.appdynamics.kafka.consumer;

import static org.testng.Assert.assertTrue;

import com.appdynamics.disc.kafka.spec.KafkaConsumerSpec;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.testng.annotations.Test;

/**
 * Each Kafka consumer of the controller can be started and stopped through
 * /controller/rest/kafka/consumer/{name}, which sets its kafka.{name}.enabled setting: a new
 * database has that setting (a setting that does not exist cannot be set).
 */
public class KafkaConsumerSettingsTest {

    @Test
    public void theEnabledSettingOfEachConsumerIsSeeded() throws Exception {
        String seeds = new String(Files.readAllBytes(Paths.get("src/main/resources/db/controller-data.sql")),
                StandardCharsets.UTF_8);
        for (KafkaConsumerSpec<?, ?> consumer : new KafkaConsumerSpec<?, ?>[] {new EventsKafkaConsumerSpec(null),
                new MetricsKafkaConsumerSpecPrimary(), new MetricsKafkaConsumerSpecSecondary(),
                new SnapshotsKafkaConsumerSpec(null, null, null)}) {
            assertTrue(seeds.contains("('kafka." + consumer.getName() + ".enabled', 'false'"), consumer.getName());
        }
    }
}
