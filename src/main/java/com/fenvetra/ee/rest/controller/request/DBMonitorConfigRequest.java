/*
 * Wraps a database agent's request for its database monitor configurations and the reply carrying
 * them. Each value is stored under a fixed string key in the payload inherited from
 * ABinaryControllerRequest. The four-argument constructor appends the suffix to the inherited url,
 * while the other constructors leave the url as the superclass sets it.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.logging.ILogger;
import javax.servlet.http.HttpServletRequest;

/**
 * Request of the database monitor configurations of a database agent and the reply holding them.
 */
public class DBMonitorConfigRequest extends ABinaryControllerRequest
{
    public static final String DB_MONITOR_CONFIG_URL_SUFFIX = "dbmonitorconfig";

    /**
     * Payload keys shared by each getter and setter pair; changing a key makes values stored under
     * the old key unreadable through these accessors.
     */
    private static final String AGENT_ID = "agent-id";
    private static final String CONFIGS = "db-monitor-configs";
    private static final String PROPERTY_DATA = "dbmon-property-data";

    public DBMonitorConfigRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public DBMonitorConfigRequest(ILogger logger)
    {
        super(logger);
    }

    public DBMonitorConfigRequest(String controllerHost, int port, String machineId, ILogger logger)
    {
        super(controllerHost, port, machineId, logger);
        this.url += "/" + DB_MONITOR_CONFIG_URL_SUFFIX;
    }

    @Override
    protected String getName()
    {
        return "DBMonitorConfigRequest";
    }

    public String getAgentId()
    {
        // Cast to String, so a value of another type stored under this key throws
        // ClassCastException here.
        return (String) payload.get(AGENT_ID);
    }

    public void setAgentId(String value)
    {
        payload.put(AGENT_ID, value);
    }

    public DBMonitorConfig[] getDBMonitorConfig()
    {
        DBMonitorConfig[] configs = (DBMonitorConfig[]) payload.get(CONFIGS);
        // A missing array reads as a new empty array, so callers can loop without a null check; a
        // stored array is returned as it is.
        return configs == null ? new DBMonitorConfig[0] : configs;
    }

    public void setDBMonitorConfig(DBMonitorConfig[] configs)
    {
        payload.put(CONFIGS, configs);
    }

    public String getDBMonPropertyData()
    {
        return (String) payload.get(PROPERTY_DATA);
    }

    public void setDBMonPropertyData(String value)
    {
        payload.put(PROPERTY_DATA, value);
    }

}
