/*
 * Tests that AnalyticsAgentDetailDTO.getFromAppdynamicsAgent builds a detail DTO from an agent.
 * createAnalyticsAgent builds an analytics agent with fixed ids and versions plus a set of named
 * properties. The first test checks each DTO field against the agent or the constants. The second
 * checks that a property with a null name does not stop the tag from being read.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.log;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentDetailDTO;

import java.util.Date;

import static junit.framework.TestCase.assertEquals;

import org.junit.Test;

public class AnalyticsAgentDetailDTOTest {
    private static final long LAST_CONNECTION_TIMESTAMP = 123L;
    private static final String AGENT_NAME = "agent1";
    private static final String HOST_NAME = "host1";
    private static final String TAG_1_KEY = "tag1";
    private static final String TAG_1_VALUE = "tagValue1";
    /**
     * The health properties are stored and compared as the string "false", not as a boolean.
     */
    public static final String FALSE = "false";

    @Test
    public void testGetFromAppdynamicsAgent() {
        AAppDynamicsAgent agent = createAnalyticsAgent();
        AnalyticsAgentDetailDTO dto = AnalyticsAgentDetailDTO.getFromAppdynamicsAgent(agent);
        assertEquals(agent.getId(), dto.getId().longValue());
        // The DTO reports enabled as the inverse of the agent's disable flag.
        assertEquals(agent.isDisable(), !dto.isEnabled());
        assertEquals(AGENT_NAME, dto.getName());
        assertEquals(HOST_NAME, dto.getHostName());
        assertEquals(agent.getLatestAgentRuntime(), dto.getAgentRuntime());
        assertEquals(agent.getInstallDir(), dto.getInstallDir());
        // Both times come from new Date() at setup, so the test compares against the agent's own
        // values rather than constants, in epoch millis from getTime.
        assertEquals(agent.getInstallTime().getTime(), dto.getInstallTimestamp());
        assertEquals(agent.getLastStartTime().getTime(), dto.getLastStartTimestamp());
        // The connection timestamp exists only as a property value, so it is checked against the
        // constant 123.
        assertEquals(LAST_CONNECTION_TIMESTAMP, dto.getLastConnectionTimestamp());
        assertEquals(agent.getMajorRelease(), dto.getMajorVersion());
        assertEquals(agent.getMinorRelease(), dto.getMinorVersion());
        assertEquals(agent.getPointRelease(), dto.getPointRelease());
        assertEquals(agent.getAgentPointRelease(), dto.getAgentPointRelease());
        // The property name is "analytics-agent-tag-tag1" but the lookup key is "tag1", so the DTO
        // is expected to strip the "analytics-agent-tag-" prefix.
        assertEquals(TAG_1_VALUE, dto.getAgentTags().get(TAG_1_KEY));
        assertEquals(FALSE, dto.getBizTxnsHealthy());
        assertEquals(FALSE, dto.getLogsHealthy());
    }

    @Test
    public void aPropertyWithoutNameIsSkipped() {
        AAppDynamicsAgent agent = createAnalyticsAgent();
        // This replaces every property, so the name, host and timestamp are absent here and only
        // the tag is asserted.
        agent.setLatestAgentProperties(new NameValuePair[]{new NameValuePair(null, "value"),
                                                           new NameValuePair("analytics-agent-tag-tag1", TAG_1_VALUE)});
        AnalyticsAgentDetailDTO dto = AnalyticsAgentDetailDTO.getFromAppdynamicsAgent(agent);
        assertEquals(TAG_1_VALUE, dto.getAgentTags().get(TAG_1_KEY));
    }

    private static AAppDynamicsAgent createAnalyticsAgent() {
        AAppDynamicsAgent analyticsAgent = new AAppDynamicsAgent();

        analyticsAgent.setId(1L);
        analyticsAgent.setDisable(false);
        analyticsAgent.setType(AgentType.ANALYTICS_AGENT);
        analyticsAgent.setMajorRelease(4);
        analyticsAgent.setMinorRelease(3);
        analyticsAgent.setPointRelease(2);
        analyticsAgent.setAgentPointRelease(1);

        analyticsAgent.setLatestAgentRuntime("runtime");
        analyticsAgent.setInstallDir("install/dir");
        analyticsAgent.setInstallTime(new Date());
        analyticsAgent.setLastStartTime(new Date());
        // This overrides the false set above, so the agent is disabled and the first test expects
        // isEnabled to be false.
        analyticsAgent.setDisable(true);
        final NameValuePair lastConnectionTimestamp = new NameValuePair("analytics-agent-connection-timestamp", LAST_CONNECTION_TIMESTAMP);
        final NameValuePair agentName = new NameValuePair("analytics-agent-name", AGENT_NAME);
        final NameValuePair hostName = new NameValuePair("analytics-agent-host-name", HOST_NAME);
        final NameValuePair tag1 = new NameValuePair("analytics-agent-tag-tag1", TAG_1_VALUE);
        final NameValuePair bizTxnsHealthy = new NameValuePair("analytics-agent-biz-txns-healthy", AnalyticsAgentDetailDTOTest.FALSE);
        final NameValuePair logsHealthy = new NameValuePair("analytics-agent-logs-healthy", AnalyticsAgentDetailDTOTest.FALSE);

        analyticsAgent.setLatestAgentProperties(new NameValuePair[]{lastConnectionTimestamp, agentName, hostName, tag1, bizTxnsHealthy,
                                                                    logsHealthy});

        return analyticsAgent;
    }
}
