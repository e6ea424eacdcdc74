package com.fenvetra.ee.controller.servlet.protocolbuffer.request;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.dto.pb.DTOProtocolBuffers;
import com.fenvetra.ee.events.ResponsePiggyBackObject;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.TransactionMatchPointConfigurations;
import com.fenvetra.ee.rest.controller.request.spi.controller.IAppAgentControllerConfigurationRequest;
import com.fenvetra.ee.util.logging.ILogger;

import javax.servlet.http.HttpServletRequest;

/**
 * Registration and configuration request of an application agent, sent as a
 * DTOProtocolBuffers.AppAgentConfigurationRequest ("config_PB_"). The reply is an
 * AppAgentConfigurationResponse with the node id the agent is registered under, the status of the
 * request, whether the agent must register again, and its configuration.
 */
public class AppAgentConfigurationProtocolBufferRequest extends AProtocolBufferRequest implements IAppAgentControllerConfigurationRequest
{
    private final DTOProtocolBuffers.AppAgentConfigurationRequest message;
    private final DTOProtocolBuffers.AppAgentConfigurationResponse.Builder response = DTOProtocolBuffers.AppAgentConfigurationResponse.newBuilder();

    public AppAgentConfigurationProtocolBufferRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
        try {
            this.message = DTOProtocolBuffers.AppAgentConfigurationRequest.parseFrom(getRequestBody());
        }
        catch (InvalidProtocolBufferException e) {
            throw new RequestReadException("Failed to read agent configuration request " + url, e);
        }
        if (message.hasAccountKey()) {
            setAccountKey(message.getAccountKey());
        }
    }

    public AppAgentConfigurationProtocolBufferRequest(ILogger logger)
    {
        super(logger);
        this.message = DTOProtocolBuffers.AppAgentConfigurationRequest.getDefaultInstance();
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

    /**
     * @return the node id of the request, or the one set for the reply
     */
    @Override
    public long getComponentNodeId()
    {
        return response.hasComponentNodeId() ? response.getComponentNodeId() : message.getComponentNodeId();
    }

    public void setComponentNodeId(long componentNodeId)
    {
        response.setComponentNodeId(componentNodeId);
    }

    @Override
    public String getApplicationName()
    {
        return message.hasApplicationName() ? message.getApplicationName() : null;
    }

    @Override
    public String getApplicationComponentName()
    {
        return message.hasApplicationComponentName() ? message.getApplicationComponentName() : null;
    }

    @Override
    public String getNodeNamePrefix()
    {
        return message.hasNodeNamePrefix() ? message.getNodeNamePrefix() : null;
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
    public String getJVMInfo()
    {
        return message.hasJvmInfo() ? message.getJvmInfo() : null;
    }

    @Override
    public String getInstallDir()
    {
        return message.hasInstallDir() ? message.getInstallDir() : null;
    }

    @Override
    public int getNumberOfLicenseUnits()
    {
        return message.getNumberOfLicenseUnits();
    }

    @Override
    public String getNodeName()
    {
        return message.hasNodeName() ? message.getNodeName() : null;
    }

    @Override
    public String getUniqueHostInformation()
    {
        return message.hasUniqueHostInformation() ? message.getUniqueHostInformation() : null;
    }

    @Override
    public String getMachineInfo()
    {
        return message.hasMachineInfo() ? message.getMachineInfo() : null;
    }

    @Override
    public String getNodeUniqueId()
    {
        return message.hasNodeUniqueId() ? message.getNodeUniqueId() : null;
    }

    @Override
    public String getApplicationId()
    {
        return message.hasApplicationId() ? message.getApplicationId() : null;
    }

    @Override
    public String[] getJmxDomains()
    {
        return message.getJmxDomainsList().toArray(new String[0]);
    }

    @Override
    public long getJmxConfigTimestamp()
    {
        return message.getJmxConfigTimestamp();
    }

    @Override
    public void setMachineIdOfNode(long machineId)
    {
        response.setMachineId(machineId);
    }

    @Override
    public void setApplicationIdOfNode(long applicationId)
    {
        response.setApplicationId(applicationId);
    }

    @Override
    public void setSuccess(boolean success)
    {
        response.setSuccess(success);
    }

    @Override
    public void setStatusMessage(String statusMessage)
    {
        if (statusMessage != null) {
            response.setStatusMessage(statusMessage);
        }
    }

    @Override
    public void setReregisterAppAgent(boolean reregisterAppAgent)
    {
        response.setReregisterAppAgent(reregisterAppAgent);
    }

    @Override
    public void setInitialAgentRegistrationAttempt(boolean initialAgentRegistrationAttempt)
    {
        response.setInitialAgentRegistrationAttempt(initialAgentRegistrationAttempt);
    }

    @Override
    public void setAgentDisabled(boolean agentDisabled)
    {
        response.setAgentDisabled(agentDisabled);
    }

    @Override
    public void setApplicationConfiguration(ApplicationConfiguration applicationConfiguration)
    {
        if (applicationConfiguration != null) {
            response.setApplicationConfiguration(ProtocolBufferSerialization.toBytes(applicationConfiguration));
        }
    }

    @Override
    public void setMatchPointConfigurations(TransactionMatchPointConfigurations matchPointConfigurations)
    {
        if (matchPointConfigurations != null) {
            response.setMatchPointConfigurations(ProtocolBufferSerialization.toBytes(matchPointConfigurations));
        }
    }

    @Override
    public void setTransactionMatchPointConfig(byte[] transactionMatchPointConfig)
    {
        response.setTransactionMatchPointConfig(ByteString.copyFrom(transactionMatchPointConfig));
    }

    @Override
    public void setMdsBasedNamingConfiguration(byte[] mdsBasedNamingConfiguration)
    {
        response.setMdsBasedNamingConfiguration(ByteString.copyFrom(mdsBasedNamingConfiguration));
    }
}
