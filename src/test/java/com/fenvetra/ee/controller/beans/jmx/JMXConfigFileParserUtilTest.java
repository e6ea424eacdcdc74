/*
 * Parses each named default JMX configuration file through JMXConfigFileParserUtil and checks that
 * every rule in it is well formed. Each file must yield at least one rule, each rule's MBean
 * pattern must start with its domain and a colon, and each rule must have attribute definitions
 * that all carry a metric name. The collection name is the message of every assertion, so a
 * failure points at the file.
 */
package com.fenvetra.ee.controller.beans.jmx;

import static org.testng.Assert.assertNotNull;
import static org.testng.Assert.assertTrue;

import com.fenvetra.ee.controller.api.dto.jmx.JMXAttributeDefinition;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRuleCollection;

import org.testng.annotations.Test;

/**
 * The default JMX rule collections that a new application gets (JMXConfigManagerBean.onCreate) and
 * that JMXDBUpgradeScriptGenerator writes out are read from the configuration files the code names.
 */
public class JMXConfigFileParserUtilTest {

    @Test
    public void everyNamedDefaultCollectionIsRead() {
        String[] names = {"activemq", "cassandra", "coherence", "glassfish", "hornetq", "jboss", "kafka", "platform",
                "solr", "tomcat", "weblogic", "websphere", "webspherepmi"};
        for (String name : names) {
            // The file name is the collection name plus "-jmx-config.xml", for example
            // "kafka-jmx-config.xml". The bare name and the true flag are passed as they stand.
            JMXMetricRuleCollection collection = new JMXConfigFileParserUtil().parse(name + "-jmx-config.xml", name, true);
            assertNotNull(collection, name);
            assertTrue(collection.getJmxRules().length > 0, name);
            for (JMXMetricRule rule : collection.getJmxRules()) {
                // A rule with domain d passes only if its pattern begins with "d:", so a pattern
                // naming another domain fails.
                assertTrue(rule.getMbeanQuery().getMbeanPattern().startsWith(rule.getDomain() + ":"), name);
                assertTrue(rule.getAttributeDefinitions().length > 0, name);
                for (JMXAttributeDefinition counter : rule.getAttributeDefinitions()) {
                    assertNotNull(counter.getMetricName(), name);
                }
            }
        }
    }
}
