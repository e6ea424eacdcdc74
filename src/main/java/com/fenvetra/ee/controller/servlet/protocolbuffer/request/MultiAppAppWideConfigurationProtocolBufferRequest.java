/*
 * Parses a configuration poll from an agent that serves several applications and gathers the
 * reply. The servlet constructor reads the body once and rebuilds the per-application timestamps
 * map from name and serialized-value pairs. The controller reads the agent details and the map,
 * then sets per-application configuration and two flags on the shared builder. getResponseMessage
 * turns that builder into the reply. The logger-only constructor gives an empty map and unset
 * fields.
 */
package com.fenvetra.ee.controller.servlet.protocolbuffer.request;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.dto.pb.DTOProtocolBuffers;
import com.fenvetra.ee.events.ResponsePiggyBackObject;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.AgentAppWideConfigurationRequestTimestamps;
import com.fenvetra.ee.rest.controller.request.AppWideConfiguration;
import com.fenvetra.ee.rest.controller.request.spi.controller.IMultiAppAppWideControllerConfigurationRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Application wide configuration poll of an agent that serves several applications, sent as a
 * DTOProtocolBuffers.MultiAppAppWideConfigurationRequest with the configuration timestamps per
 * application name. The reply is a MultiAppAppWideConfigurationResponse with the configuration
 * per application name.
 */
public class MultiAppAppWideConfigurationProtocolBufferRequest extends AProtocolBufferRequest
        implements IMultiAppAppWideControllerConfigurationRequest
{
    private final DTOProtocolBuffers.MultiAppAppWideConfigurationRequest message;
    /**
     * Insertion-ordered, so iteration follows the order of entries in the upload.
     */
    private final Map<String, AgentAppWideConfigurationRequestTimestamps> appNameVsTimestamps;
    private final DTOProtocolBuffers.MultiAppAppWideConfigurationResponse.Builder response =
            DTOProtocolBuffers.MultiAppAppWideConfigurationResponse.newBuilder();

    public MultiAppAppWideConfigurationProtocolBufferRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
        try {
            this.message = DTOProtocolBuffers.MultiAppAppWideConfigurationRequest.parseFrom(getRequestBody());
        }
        catch (InvalidProtocolBufferException e) {
            // A malformed body is reported as RequestReadException carrying the request url.
            throw new RequestReadException("Failed to read multi application configuration request " + url, e);
        }
        if (message.hasAccountKey()) {
            setAccountKey(message.getAccountKey());
        }
        this.appNameVsTimestamps = new LinkedHashMap<String, AgentAppWideConfigurationRequestTimestamps>();
        for (DTOProtocolBuffers.SerializedByName entry : message.getAppNameVsTimestampsList()) {
            // A repeated application name overwrites the earlier value but keeps its first
            // position in the order. An empty value becomes a null timestamps object, and a value
            // that fails to deserialize rejects the whole request.
            appNameVsTimestamps.put(entry.getName(),
                    ProtocolBufferSerialization.fromBytes(entry.getValue(), AgentAppWideConfigurationRequestTimestamps.class));
        }
    }

    public MultiAppAppWideConfigurationProtocolBufferRequest(ILogger logger)
    {
        super(logger);
        this.message = DTOProtocolBuffers.MultiAppAppWideConfigurationRequest.getDefaultInstance();
        this.appNameVsTimestamps = new LinkedHashMap<String, AgentAppWideConfigurationRequestTimestamps>();
    }

    @Override
    protected MessageLite getResponseMessage()
    {
        // Built from the builder as it stands now, so configuration and flags must be set before
        // this call.
        return response.build();
    }

    @Override
    public void setPiggyBackObject(ResponsePiggyBackObject piggyBack)
    {
        if (piggyBack != null) {
            // A null piggyback keeps any earlier one in the reply.
            response.setPiggyBack(ProtocolBufferSerialization.toBytes(piggyBack));
        }
    }

    @Override
    public AgentType getAgentType()
    {
        // Unset gives null instead of converting the protocol buffer default; a set value goes
        // through AgentType.valueOf.
        return message.hasAgentType() ? AgentType.valueOf(message.getAgentType()) : null;
    }

    @Override
    public String getAgentVersion()
    {
        // Unset gives null rather than the protocol buffer default empty string.
        return message.hasAgentVersion() ? message.getAgentVersion() : null;
    }

    @Override
    public String getDeployerEnvironmentName()
    {
        // Same null-when-unset rule as the agent version.
        return message.hasDeployerEnvironmentName() ? message.getDeployerEnvironmentName() : null;
    }

    @Override
    public Map<String, AgentAppWideConfigurationRequestTimestamps> getAppNameVsTimestamps()
    {
        // Returns the same map instance on every call.
        return appNameVsTimestamps;
    }

    @Override
    public void setAppNameVsAppWideConfig(Map<String, AppWideConfiguration> appNameVsConfig)
    {
        // Cleared first, so each call replaces earlier configuration and a null map leaves none.
        response.clearAppNameVsAppWideConfig();
        if (appNameVsConfig != null) {
            for (Map.Entry<String, AppWideConfiguration> entry : appNameVsConfig.entrySet()) {
                // One named entry per application, in the map's iteration order. Each value is one
                // Java serialized AppWideConfiguration.
                response.addAppNameVsAppWideConfig(DTOProtocolBuffers.SerializedByName.newBuilder()
                        .setName(entry.getKey())
                        .setValue(ProtocolBufferSerialization.toBytes(entry.getValue())));
            }
        }
    }

    @Override
    public void setHasAgentDeployerConfig(boolean hasAgentDeployerConfig)
    {
        response.setHasAgentDeployerConfig(hasAgentDeployerConfig);
    }

    @Override
    public void setStopAgentFromReporting(boolean stopReporting)
    {
        response.setStopAgentFromReporting(stopReporting);
    }
}
