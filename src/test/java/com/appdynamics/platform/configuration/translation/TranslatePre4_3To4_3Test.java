package com.appdynamics.platform.configuration.translation;

import static org.testng.Assert.assertNotNull;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.DefaultTransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;

import org.testng.annotations.Test;

/**
 * The default exclude rules of every agent type, which a new account's default rules in the
 * metadata service are made of, translate into rules (an in-list class match given by its pattern
 * included).
 */
public class TranslatePre4_3To4_3Test {

    @Test
    public void defaultExcludeRulesTranslate() {
        for (AgentType agentType : AgentType.values()) {
            for (TransactionMatchPointConfig config : DefaultTransactionMatchPointConfig.getDefaultTransactionMatchPointConfigs(
                    agentType, new EntityDefinition(EntityType.APPLICATION, 1L))) {
                for (ExcludeRule exclude : config.getDiscoveryConfig().getExcludes()) {
                    assertNotNull(TranslatePre4_3To4_3.getRuleFromExcludeRule(exclude, agentType,
                            config.getEntryPointTypeString(), "account", ""), exclude.getName());
                }
            }
        }
    }
}
