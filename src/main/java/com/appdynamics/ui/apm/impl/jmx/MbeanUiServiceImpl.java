package com.appdynamics.ui.apm.impl.jmx;

import com.appdynamics.ui.api.apm.dto.MBeansStartOperationData;
import com.appdynamics.ui.api.apm.jmx.MbeanUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.dto.jmx.MBeanExecuteOperation;
import com.fenvetra.ee.controller.api.dto.jmx.MBeanQuery;
import com.fenvetra.ee.controller.api.dto.jmx.MBeanSetAttribute;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Queues an MBean browser operation for the node agent of a transient session.
 */
public class MbeanUiServiceImpl extends AUiService implements MbeanUiService {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The name-value pairs are the properties of the operation's parameters (the query, operation
     * or attribute); listing the domains takes none. Returns the id of the queued operation, by
     * which its data is read once the agent answers.
     */
    @Override
    public String startMbeanOperation(MBeansStartOperationData startOperationData) throws ServerException {
        Class<? extends ITransientOperationParameters> parametersType;
        switch (startOperationData.getOperation()) {
            case JMX_GET_MBEANS:
                parametersType = MBeanQuery.class;
                break;
            case JMX_EXECUTE_OPERATION:
                parametersType = MBeanExecuteOperation.class;
                break;
            case JMX_SET_ATTRIBUTE:
                parametersType = MBeanSetAttribute.class;
                break;
            default:
                parametersType = null;
        }
        ITransientOperationParameters[] parameters = parametersType == null || startOperationData.getNameValuePair() == null
                ? new ITransientOperationParameters[0]
                : new ITransientOperationParameters[] {MAPPER.convertValue(startOperationData.getNameValuePair(), parametersType)};
        return getUIServiceLocator().getTransientEventManager().startOperation(startOperationData.getSession(),
                startOperationData.getOperation().name(), parameters);
    }
}
