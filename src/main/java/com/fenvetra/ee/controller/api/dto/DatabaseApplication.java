/*
 * Application bean for a database. It implements BaseApplication with description, template,
 * active and running flags plus the time it started running, on top of the scoped config fields it
 * inherits. It can also turn itself into a transaction flow identifier keyed by its own id.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import java.util.Date;

public class DatabaseApplication extends AScopedConfigObject implements BaseApplication
{
    private static final long serialVersionUID = 1L;

    private String description;
    private boolean template;
    private boolean active;
    private boolean running;
    /**
     * Stored as the same mutable Date the caller passed in, and returned as that same object.
     */
    private Date runningSince;

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public void setDescription(String description)
    {
        this.description = description;
    }

    @Override
    public boolean isTemplate()
    {
        return template;
    }

    @Override
    public void setTemplate(boolean template)
    {
        this.template = template;
    }

    @Override
    public boolean isActive()
    {
        return active;
    }

    @Override
    public void setActive(boolean active)
    {
        this.active = active;
    }

    @Override
    public boolean isRunning()
    {
        return running;
    }

    @Override
    public void setRunning(boolean running)
    {
        this.running = running;
    }

    public Date getRunningSince()
    {
        return runningSince;
    }

    @Override
    public void setRunningSince(Date runningSince)
    {
        this.runningSince = runningSince;
    }

    /**
     * Identifies this application as an APPLICATION entity with this id.
     */
    @Override
    public TransactionFlowItemIdentifier constructTransactionFlowItemIdentifier()
    {
        // getId() is inherited, so the identifier reflects whatever id the object holds at call
        // time; a new identifier is built on every call.
        return new TransactionFlowItemIdentifier(new EntityDefinition(EntityType.APPLICATION, getId()));
    }
}
