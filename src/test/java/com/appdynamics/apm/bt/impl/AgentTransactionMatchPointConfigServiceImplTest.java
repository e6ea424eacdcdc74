/*
 * Builds AgentTransactionMatchPointConfigServiceImpl with mocked metadata cache, MDS flags,
 * security helper and MdsConfigResource, leaving the other constructor arguments null. Node 13
 * sits on tier 11 of application 7, and the flag puts application 7's transaction configuration in
 * MDS. The test asks for node 13's config after timestamp 0 and gets the rules at version 100,
 * asks after 100 and gets null, then has MDS return a newer version. After refreshCache for
 * application 7, the same request after 100 returns two rules at version 200.
 */
package com.appdynamics.apm.bt.impl;

import appdynamics.pb.Config;

import com.appdynamics.auth.SecurityContextHelper;
import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.controller.mds.config.MdsConfigResource;
import com.appdynamics.controller.mds.config.TransientRulesHolder;
import com.appdynamics.controller.mds.config.TxConfigHolder;
import com.appdynamics.metadata.cache.IMetadataCacheFacade;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;

/**
 * An app agent's node of an application whose transaction detection rules the metadata service
 * keeps receives the rules saved there (the BT detection rules the UI saves), and a rule saved
 * later once the caches are refreshed.
 */
public class AgentTransactionMatchPointConfigServiceImplTest {

    /**
     * Node 13 sits on tier 11, the only tier of application 7.
     */
    private static final long APP_ID = 7L;
    private static final long TIER_ID = 11L;
    private static final long NODE_ID = 13L;

    private MdsConfigResource mdsConfigResource;
    private AgentTransactionMatchPointConfigServiceImpl service;

    @BeforeMethod
    public void setUp() {
        IMetadataCacheFacade metadataCache = mock(IMetadataCacheFacade.class);
        TierProto.Tier tier = TierProto.Tier.newBuilder().setId(TIER_ID).setAppId(APP_ID).setName("tier").build();
        when(metadataCache.getTierById(TIER_ID)).thenReturn(tier);
        // Lookups by tier, by application and by node all lead to the same tier 11.
        when(metadataCache.getTiersByAppId(APP_ID)).thenReturn(Collections.singletonMap(TIER_ID, tier));
        when(metadataCache.getNodeById(NODE_ID)).thenReturn(NodeProto.Node.newBuilder().setId(NODE_ID).setTier(TIER_ID).build());
        MdsFlags mdsFlags = mock(MdsFlags.class);
        when(mdsFlags.isMdsTransactionConfigEnabledForApp(APP_ID)).thenReturn(true);
        SecurityContextHelper securityContextHelper = mock(SecurityContextHelper.class);
        // runAsSystem runs its callable directly, so the MDS call happens in the test thread.
        when(securityContextHelper.runAsSystem(any())).thenAnswer(call -> ((Callable<?>) call.getArgument(0)).call());
        mdsConfigResource = mock(MdsConfigResource.class);
        // The resource is passed as a supplier of the field, so the service reaches the mock
        // created in this setUp.
        service = new AgentTransactionMatchPointConfigServiceImpl(null, metadataCache, null, mdsFlags, () -> mdsConfigResource,
                securityContextHelper);
    }

    @Test
    public void nodeReceivesTheRulesOfTheMetadataServiceAndLaterOnesAfterRefresh() throws Exception {
        Config.Rule saved = rule("Checkout");
        // The stub matches only Long.MIN_VALUE as the known version, so the first fetch for tier
        // 11 must pass that; it answers version 100 with the saved rule.
        when(mdsConfigResource.getRulesIfChanged(TIER_ID, Long.MIN_VALUE, true)).thenReturn(rules(100L, saved));

        // Asked after timestamp 0, below version 100, so the whole config comes back.
        TxConfigHolder config = service.getTransactionMatchPointConfigForNodeAfterTimestamp(1L, NODE_ID, 0L);
        assertEquals(config.getTxConfigIn4Dot3Format(), Collections.singletonList(saved));
        // The old format holds one configuration per rule, as rules() builds it.
        assertEquals(config.getTxConfigInPre4Dot3Format().getConfigurations().size(), 1);
        assertEquals(config.getLastChangeTimestamp(), 100L);
        // Asked after 100 with nothing newer, the answer is null.
        assertNull(service.getTransactionMatchPointConfigForNodeAfterTimestamp(1L, NODE_ID, 100L));

        Config.Rule later = rule("Login");
        // Stubbed with 100 as the version already held; the answer holds both rules at version
        // 200.
        when(mdsConfigResource.getRulesIfChanged(TIER_ID, 100L, true)).thenReturn(rules(200L, saved, later));
        // The call after 100 that follows is the same one that returned null before, so only this
        // refresh can make version 200 visible.
        service.refreshCache(APP_ID);
        config = service.getTransactionMatchPointConfigForNodeAfterTimestamp(1L, NODE_ID, 100L);
        assertEquals(config.getTxConfigIn4Dot3Format().size(), 2);
        assertEquals(config.getLastChangeTimestamp(), 200L);
    }

    private static Config.Rule rule(String name) {
        // Only the name and the enabled flag are set, so Checkout and Login differ only by name.
        return Config.Rule.newBuilder().setSummary(CommonModel.ObjectSummary.newBuilder().setName(name)).setEnabled(true).build();
    }

    /**
     * Builds an MDS answer: the version timestamp, one empty TransactionMatchPointConfig per rule
     * in the old format, and the rules themselves in the new format, so both lists have the same
     * length.
     */
    private static TransientRulesHolder rules(long version, Config.Rule... rules) {
        TransientRulesHolder holder = new TransientRulesHolder();
        holder.setLastChangedTimestamp(version);
        TransientRulesHolder.RulesInOldFormat oldFormat = new TransientRulesHolder.RulesInOldFormat();
        for (Config.Rule rule : rules) {
            oldFormat.getConfigurations().add(new TransactionMatchPointConfig());
        }
        holder.setRulesInOldFormat(oldFormat);
        TransientRulesHolder.RulesInNewFormat newFormat = new TransientRulesHolder.RulesInNewFormat();
        for (Config.Rule rule : rules) {
            newFormat.getRuleList().add(rule);
        }
        holder.setRulesInNewFormat(newFormat);
        return holder;
    }
}
