/*
 * Contract for an application's description, template, active and running flags, and running-since
 * time. It also declares a way to build the application's TransactionFlowItemIdentifier.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import java.util.Date;

public interface BaseApplication
{
    String getDescription();

    void setDescription(String description);

    boolean isTemplate();

    void setTemplate(boolean template);

    boolean isActive();

    void setActive(boolean active);

    boolean isRunning();

    void setRunning(boolean running);

    /**
     * Only a setter is declared here; the interface offers no getter for this value.
     */
    void setRunningSince(Date runningSince);

    TransactionFlowItemIdentifier constructTransactionFlowItemIdentifier();
}
