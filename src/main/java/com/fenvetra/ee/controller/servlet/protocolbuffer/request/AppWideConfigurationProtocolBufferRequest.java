package com.fenvetra.ee.controller.servlet.protocolbuffer.request;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.DotNetErrorConfiguration;
import com.fenvetra.ee.dto.pb.DTOProtocolBuffers;
import com.fenvetra.ee.events.ResponsePiggyBackObject;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.CustomExitPointDefinitons;
import com.fenvetra.ee.rest.controller.request.DataGathererConfigs;
import com.fenvetra.ee.rest.controller.request.InfoPointGathererConfigs;
import com.fenvetra.ee.rest.controller.request.TransactionMatchPointConfigurations;
import com.fenvetra.ee.rest.controller.request.spi.controller.IAppWideControllerConfigurationRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Application wide configuration poll of an agent, sent as a
 * DTOProtocolBuffers.AppWideConfigurationRequest ("appwideconfig_PB_") with the timestamps of the
 * configuration the agent has. The reply is an AppWideConfigurationResponse with the parts that
 * changed.
 */
public class AppWideConfigurationProtocolBufferRequest extends AProtocolBufferRequest implements IAppWideControllerConfigurationRequest
{
    private final DTOProtocolBuffers.AppWideConfigurationRequest message;
    private final DTOProtocolBuffers.AppWideConfigurationResponse.Builder response = DTOProtocolBuffers.AppWideConfigurationResponse.newBuilder();

    public AppWideConfigurationProtocolBufferRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
        try {
            this.message = DTOProtocolBuffers.AppWideConfigurationRequest.parseFrom(getRequestBody());
        }
        catch (InvalidProtocolBufferException e) {
            throw new RequestReadException("Failed to read application wide configuration request " + url, e);
        }
        if (message.hasAccountKey()) {
            setAccountKey(message.getAccountKey());
        }
    }

    public AppWideConfigurationProtocolBufferRequest(ILogger logger)
    {
        super(logger);
        this.message = DTOProtocolBuffers.AppWideConfigurationRequest.getDefaultInstance();
    }

    private static Map<String, Long> toMap(List<DTOProtocolBuffers.TimestampByName> timestamps)
    {
        Map<String, Long> result = new HashMap<String, Long>();
        for (DTOProtocolBuffers.TimestampByName timestamp : timestamps) {
            result.put(timestamp.getName(), timestamp.getTimestamp());
        }
        return result;
    }

    @Override
    protected MessageLite getResponseMessage()
    {
        return response.build();
    }

    @Override
    public void setPiggyBackObject(ResponsePiggyBackObject piggyBack)
    {
        if (piggyBack != null) {
            response.setPiggyBack(ProtocolBufferSerialization.toBytes(piggyBack));
        }
    }

    @Override
    public AgentType getAgentType()
    {
        return message.hasAgentType() ? AgentType.valueOf(message.getAgentType()) : null;
    }

    @Override
    public String getAgentVersion()
    {
        return message.hasAgentVersion() ? message.getAgentVersion() : null;
    }

    @Override
    public long getApplicationConfigTimestamp()
    {
        return message.getApplicationConfigTimestamp();
    }

    @Override
    public long getDataGathererConfigTimestamp()
    {
        return message.getDataGathererConfigTimestamp();
    }

    @Override
    public long getInfoPointGathererConfigTimestamp()
    {
        return message.getInfoPointGathererConfigTimestamp();
    }

    @Override
    public Map<String, Long> getCustomExitPointDefTimestampsByTier()
    {
        return toMap(message.getCustomExitPointDefTimestampsByTierList());
    }

    @Override
    public Map<String, Long> getTransactionConfigurationTimeStampsByTier()
    {
        return toMap(message.getTransactionConfigurationTimeStampsByTierList());
    }

    @Override
    public void setApplicationConfigTimestamp(long timestamp)
    {
        response.setApplicationConfigTimestamp(timestamp);
    }

    @Override
    public void setErrorConfiguration(DotNetErrorConfiguration errorConfiguration)
    {
        if (errorConfiguration == null) {
            response.clearErrorConfiguration();
        }
        else {
            response.setErrorConfiguration(ProtocolBufferSerialization.toBytes(errorConfiguration));
        }
    }

    @Override
    public void setMatchPointConfigurationsByTier(Map<String, TransactionMatchPointConfigurations> configurations)
    {
        response.clearMatchPointConfigurationsByTier();
        if (configurations != null) {
            for (Map.Entry<String, TransactionMatchPointConfigurations> entry : configurations.entrySet()) {
                response.addMatchPointConfigurationsByTier(DTOProtocolBuffers.SerializedByName.newBuilder()
                        .setName(entry.getKey())
                        .setValue(ProtocolBufferSerialization.toBytes(entry.getValue())));
            }
        }
    }

    @Override
    public void setDataGathererConfigurations(DataGathererConfigs configurations)
    {
        if (configurations == null) {
            response.clearDataGathererConfigurations();
        }
        else {
            response.setDataGathererConfigurations(ProtocolBufferSerialization.toBytes(configurations));
        }
    }

    @Override
    public void setInfoPointGathererConfigurations(InfoPointGathererConfigs configurations)
    {
        if (configurations == null) {
            response.clearInfoPointGathererConfigurations();
        }
        else {
            response.setInfoPointGathererConfigurations(ProtocolBufferSerialization.toBytes(configurations));
        }
    }

    @Override
    public void setCustomExitPointDefinitionsByTier(Map<String, CustomExitPointDefinitons> definitions)
    {
        response.clearCustomExitPointDefinitionsByTier();
        if (definitions != null) {
            for (Map.Entry<String, CustomExitPointDefinitons> entry : definitions.entrySet()) {
                response.addCustomExitPointDefinitionsByTier(DTOProtocolBuffers.SerializedByName.newBuilder()
                        .setName(entry.getKey())
                        .setValue(ProtocolBufferSerialization.toBytes(entry.getValue())));
            }
        }
    }
}
