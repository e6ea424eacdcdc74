package com.appdynamics.cluster.rest.impl;

import static org.testng.Assert.assertEquals;

import com.appdynamics.cluster.support.DefaultClusterSupport;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

import io.swagger.model.ClusterAgentRequestInfo;
import io.swagger.model.ClusterAgentResponseInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.core.MediaType;

import org.testng.annotations.Test;

/**
 * A cluster agent registers with what it says about itself as JSON (read by the JSON provider of the
 * /sim container) and is answered its registration by cluster support.
 */
public class RegistrationResourceTest {

    @Test
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void clusterAgentRegistrationIsAnswered() throws Exception {
        Class type = ClusterAgentRequestInfo.class;
        ClusterAgentRequestInfo info = (ClusterAgentRequestInfo) new JacksonJsonProvider().readFrom(type, type, null,
                MediaType.APPLICATION_JSON_TYPE, null,
                new ByteArrayInputStream("{\"clusterName\": \"k8s\", \"nodeName\": \"node-1\"}".getBytes(StandardCharsets.UTF_8)));

        ClusterAgentResponseInfo answer = new RegistrationResource(new DefaultClusterSupport()).registration(info);

        assertEquals(new Object[] {answer.getId(), answer.getMachineInstanceEntityId(), answer.getHostId()},
                new Object[] {-1L, "-1", "DEFAULT_HOST_ID"});
    }
}
