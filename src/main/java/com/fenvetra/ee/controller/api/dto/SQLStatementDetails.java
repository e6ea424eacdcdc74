/*
 * Describes one executed SQL statement: its text, its statement type, when it ran and how long it
 * took. It is a plain serializable holder with no checks.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.SQLStatementType;
import java.io.Serializable;
import java.util.Date;

public class SQLStatementDetails implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long executionTime;
    private String sqlStatement;
    private SQLStatementType statementType;
    /**
     * A mutable Date passed by reference through the getter and setter, so a caller that changes
     * it changes this object's time too.
     */
    private Date timeStamp;

    public long getExecutionTime()
    {
        return executionTime;
    }

    public void setExecutionTime(long executionTime)
    {
        this.executionTime = executionTime;
    }

    public String getSqlStatement()
    {
        return sqlStatement;
    }

    public void setSqlStatement(String sqlStatement)
    {
        this.sqlStatement = sqlStatement;
    }

    public SQLStatementType getStatementType()
    {
        return statementType;
    }

    public void setStatementType(SQLStatementType statementType)
    {
        this.statementType = statementType;
    }

    public Date getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp)
    {
        this.timeStamp = timeStamp;
    }
}
