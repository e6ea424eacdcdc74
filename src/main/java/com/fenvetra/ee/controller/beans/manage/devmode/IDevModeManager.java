package com.fenvetra.ee.controller.beans.manage.devmode;

import com.fenvetra.ee.controller.api.dto.DevModeConfigEntry;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;

import javax.ejb.Local;

/**
 * An EJB local business interface, used only within the same application.
 */
@Local
public interface IDevModeManager {

    /**
     * Event subtype names for developer-mode events covering transaction updates, instrumentation
     * level changes and agent dev mode being disabled.
     */
    public static final String DEV_MODE_EVENT_SUB_TYPE_BT = "DEV_MODE_BUSINESS_TRANSACTION_UPDATE";

    public static final String DEV_MODE_EVENT_SUB_TYPE_APP = "DEV_MODE_INSTRUMENTATION_LEVEL_CHANGED";

    public static final String DEV_MODE_EVENT_SUB_TYPE_AGENT = "DEV_MODE_AGENT_DEV_MODE_DISABLED";

    /**
     *
     * @param businessTransactionIds
     * @param applicationId
     * @throws ServerException
     */
    void shutDownDevModeForBusinessTransactions(Collection<Long> businessTransactionIds, long applicationId) throws ServerException;

    /**
     * Makes the given nodes, all of the business transaction's own tier, its whole set of dev-mode
     * nodes; an empty set turns dev mode off for it.
     * @param nodeIds
     * @param btId
     * @param applicationId
     */
    void enableDevModeForBTAndNodes(long[] nodeIds, long btId, long applicationId) throws ServerException;

    DevModeConfigEntry[] getAllBusinessTransactionDevModeConfigsForApp(long applicationId) throws ServerException;
}
