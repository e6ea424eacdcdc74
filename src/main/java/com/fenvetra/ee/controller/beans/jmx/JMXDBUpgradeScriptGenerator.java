/*
 * Writes one SQL script that inserts the bundled JMX rule collections into the
 * jmx_rule_collection, jmx_rule, jmx_attribute_definition and jmx_query_expression tables. main
 * parses eleven config files in a fixed order through JMXConfigFileParserUtil and passes each
 * non-null result to createDBScript, which appends to one shared writer. Every row takes its id
 * from a session variable set by get_id_for_entity_type and then advances the stored counter with
 * set_id_for_entity_type. Child rows point to their parent through the jmxcollection_id and
 * jmxrule_id variables, so statement order within the script matters.
 */
package com.fenvetra.ee.controller.beans.jmx;

import com.fenvetra.ee.controller.api.dto.jmx.JMXAttributeDefinition;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRuleCollection;
import com.fenvetra.ee.controller.api.dto.jmx.QueryExpression;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class JMXDBUpgradeScriptGenerator {

    public static void main(String[] args) {
        // The name includes the current time in milliseconds, so repeated runs create separate
        // files in the working directory; the absolute path is printed so the output can be found.
        File file = new File("Gen_" + System.currentTimeMillis() + ".xml");
        System.out.println(file.getAbsolutePath());
        BufferedWriter out = null;
        try {
            file.createNewFile();
            JMXConfigFileParserUtil util = new JMXConfigFileParserUtil();
            // A file whose parse fails yields null and is skipped, so the script just lacks that
            // collection while the remaining files are still processed.
            JMXMetricRuleCollection entity = util.parse("activemq-jmx-config.xml", "ActiveMQ", true);
            // The writer truncates any file already at this path. It is opened once and shared by
            // all collections, so they appear in the script in the order parsed here.
            out = new BufferedWriter(new FileWriter(file));
            if (entity != null) {
                createDBScript(entity, file, out);
            }

            entity = util.parse("cassandra-jmx-config.xml", "Cassandra", true);
            if (entity != null) {
                createDBScript(entity, file, out);
            }
            entity = util.parse("glassfish-jmx-config.xml", "Glassfish", true);
            if (entity != null) {
                createDBScript(entity, file, out);
            }
            entity = util.parse("hornetq-jmx-config.xml", "HornetQ", true);
            if (entity != null) {
                createDBScript(entity, file, out);
            }
            entity = util.parse("jboss-jmx-config.xml", "JBoss", true);
            if (entity != null) {
                createDBScript(entity, file, out);
            }
            entity = util.parse("platform-jmx-config.xml", "Platform", true);
            if (entity != null) {
                createDBScript(entity, file, out);
            }
            entity = util.parse("solr-jmx-config.xml", "Solr", true);
            if (entity != null) {
                createDBScript(entity, file, out);
            }
            entity = util.parse("tomcat-jmx-config.xml", "Tomcat", true);
            if (entity != null) {
                createDBScript(entity, file, out);
            }
            entity = util.parse("weblogic-jmx-config.xml", "WebLogic", true);
            if (entity != null) {
                createDBScript(entity, file, out);
            }
            entity = util.parse("websphere-jmx-config.xml", "WebSphere", true);
            if (entity != null) {
                createDBScript(entity, file, out);
            }
            entity = util.parse("kafka-jmx-config.xml", "Kafka", true);
            if (entity != null) {
                createDBScript(entity, file, out);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Emits the collection row, then for each rule its row, its attribute definition rows and its
     * query expression rows. The script never sets app_id, so the session that runs it must define
     * app_id first. The file parameter is not used.
     */
    private static void createDBScript(JMXMetricRuleCollection entity, File file, BufferedWriter out) throws IOException {
        out.write("SET jmxcollection_id = get_id_for_entity_type('jmx_rule_collection');");
        out.write('\n');
        // Field values are placed between single quotes as they are; missing rule, field-name and
        // hole-handling values are written as NULL. Booleans are written as true
        // or false, and timestamps are milliseconds since the epoch.
        out.write("INSERT INTO jmx_rule_collection (id, version, application_id, name,description, enabled, config_change_timestamp) VALUES(jmxcollection_id,0,app_id, '" + entity.getName() + "' , '" + entity.getDescription() + "' ," + entity.isEnabled() + ",unix_timestamp() * 1000);");
        out.write('\n');
        // Each id is reserved by reading the counter into a variable and then storing id + 1, so
        // the next get_id_for_entity_type call returns a fresh id.
        out.write("CALL set_id_for_entity_type('jmx_rule_collection', jmxcollection_id + 1);");
        out.write('\n');
        for (JMXMetricRule rule : entity.getJmxRules()) {
            out.write("SET jmxrule_id = get_id_for_entity_type('jmx_rule');");
            out.write('\n');


            // jmxrule_id stays set until the next rule begins, so every attribute and query row
            // written below links to this rule. The query logical operator goes through sqlValue,
            // so it becomes NULL when unset.
            out.write("INSERT INTO jmx_rule (id, version, name, domain, mbean_pattern, bean_name, metric_path, metric_category, instance_name, instance_identifier,query_logical_operator, enabled, exclude, rule_Collection_id, config_change_timestamp) VALUES (jmxrule_id, 0, " + sqlValue(rule.getName()) + ", " +
                    sqlValue(rule.getDomain()) + " ," + sqlValue(rule.getMbeanQuery().getMbeanPattern()) + " , " + sqlValue(rule.getBeanName()) + " , " + sqlValue(rule.getMetricPath()) + " , " + sqlValue(rule.getMetricCategory()) + " , " +
                    sqlValue(rule.getInstanceName()) + " , " + sqlValue(rule.getInstanceIdentifier()) + " , " + sqlValue(rule.getMbeanQuery().getQueryLogicalOperator()) + " , " + rule.isEnabled() + ", " + rule.isExclude() + ",jmxcollection_id, unix_timestamp() * 1000);");
            out.write('\n');
            out.write("CALL set_id_for_entity_type('jmx_rule', jmxrule_id + 1);");
            out.write('\n');
            for (JMXAttributeDefinition attr : rule.getAttributeDefinitions()) {
                out.write("SET attr_id = get_id_for_entity_type('jmx_attribute_definition');");
                out.write('\n');
                // The attribute name, metric name and three rollup types are wrapped in quotes
                // directly rather than through sqlValue; the three type values arrive already
                // upper-cased by the parser.
                out.write("INSERT INTO jmx_attribute_definition (id, version, mbean_attribute, metric_name, metric_time_rollup_type, metric_cluster_rollup_type, metric_aggregator_type, field_name, metric_hole_handling_type, rule_id) VALUES (attr_id, 0, '" +
                        attr.getMbeanAttributeName() + "', '" + attr.getMetricName() + "', '" + attr.getMetricTimeRollupType() + "', '" + attr.getMetricClusterRollupType() +
                        "', '" + attr.getMetricAggregatorType() + "', " + sqlValue(attr.getFieldName()) + ", " + sqlValue(attr.getMetricHoleHandlingType()) + ", jmxrule_id);");
                out.write('\n');
                out.write("CALL set_id_for_entity_type('jmx_attribute_definition', attr_id + 1);");
                out.write('\n');
            }
            // The null and length checks let rules with no query expressions produce no query
            // rows; a rule built by the parser has at most one.
            if (rule.getMbeanQuery().getQueryExpressions() != null && rule.getMbeanQuery().getQueryExpressions().length != 0) {
                for (QueryExpression qe : rule.getMbeanQuery().getQueryExpressions()) {
                    out.write("SET q_id = get_id_for_entity_type('jmx_query_expression');");
                    out.write('\n');
                    // The description column is always written as an empty string.
                    out.write("INSERT INTO jmx_query_expression (id, version, name, description, value, query_expression_type, rule_id) VALUES(q_id, 0, '" + qe.getName() + "', '', '" + qe.getVaue() + "', '" + qe.getQueryExpressionType() + "', jmxrule_id);");
                    out.write('\n');
                    out.write("CALL set_id_for_entity_type('jmx_query_expression', q_id + 1);");
                    out.write('\n');
                }
            }
        }
    }

    /**
     * Wraps the value's string form in single quotes without altering it, so "Memory" becomes
     * 'Memory' and Boolean.TRUE would become 'true'.
     */
    private static String sqlValue(Object value) {
        return value == null ? "NULL" : "'" + value + "'";
    }

}
