/*
 * Takes the default transaction match point configurations of every AgentType for application 1.
 * It writes each configuration's exclude rules to XML with BTRuleConverter and reads them back,
 * checking the count, each rule's class by position, and that writing the read rules gives the
 * same XML text. A second test round-trips one named exclude without a match point rule through
 * the SERVLET entry point type.
 */
package com.fenvetra.ee.transactiondefinition.config;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.DefaultTransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;

import org.testng.annotations.Test;

/**
 * The exclude rules of the default transaction detection of every agent type, which a new
 * application stores, are written to their XML text and read back as the same rules.
 */
public class BTRuleConverterTest {

    @Test
    public void defaultExcludesOfEveryAgentTypeRoundTrip() {
        // Counting the rules makes the test fail when no agent type has any default exclude; the
        // loops alone would then pass without checking anything.
        int rules = 0;
        for (AgentType agentType : AgentType.values()) {
            for (TransactionMatchPointConfig config : DefaultTransactionMatchPointConfig.getDefaultTransactionMatchPointConfigs(
                    agentType, new EntityDefinition(EntityType.APPLICATION, 1L))) {
                String type = config.getEntryPointTypeString();
                ExcludeRule[] excludes = config.getDiscoveryConfig().getExcludes();
                String xml = BTRuleConverter.getExcludesXML(excludes, type);
                ExcludeRule[] read = BTRuleConverter.readExcludesFromXML(xml, type);
                // The entry point type is the assertion message, so a failure names its
                // configuration.
                assertEquals(read.length, excludes.length, type);
                for (int i = 0; i < read.length; i++) {
                    // Only the class of each rule is compared here; the XML equality below covers
                    // their values.
                    assertEquals(read[i].getMatchPointRule().getClass(), excludes[i].getMatchPointRule().getClass(), type);
                }
                // Writing the read rules again must give identical text, so the writer's output
                // must be stable for equal rules.
                assertEquals(BTRuleConverter.getExcludesXML(read, type), xml, type);
                rules += read.length;
            }
        }
        assertTrue(rules > 0);
    }

    @Test
    public void excludeWithoutRuleIsReadBack() {
        ExcludeRule exclude = new ExcludeRule();
        exclude.setName("health checks");
        ExcludeRule[] read = BTRuleConverter.readExcludesFromXML(
                BTRuleConverter.getExcludesXML(new ExcludeRule[]{exclude}, "SERVLET"), "SERVLET");
        assertEquals(read.length, 1);
        assertEquals(read[0].getName(), "health checks");
        // An exclude with no rule reads back with a null match point rule.
        assertNull(read[0].getMatchPointRule());
    }
}
