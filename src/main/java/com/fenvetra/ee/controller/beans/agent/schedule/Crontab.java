package com.fenvetra.ee.controller.beans.agent.schedule;

import java.text.ParseException;
import java.util.Date;

import org.quartz.CronExpression;

/**
 * A parsed cron expression in the Quartz form: seconds, minutes, hours, day of month, month, day
 * of week and an optional year. Building one checks the expression.
 */
public class Crontab
{
    private final CronExpression expression;

    /**
     * @throws ParseException when the expression cannot be parsed
     */
    public Crontab(String cronExpr) throws ParseException
    {
        if (cronExpr == null)
        {
            throw new ParseException("Cron expression is null", 0);
        }
        this.expression = new CronExpression(cronExpr);
    }

    public String getCronExpression()
    {
        return expression.getCronExpression();
    }

    /**
     * @return the next time after the given one that the expression matches, or null if none
     */
    public Date getNextValidTimeAfter(Date date)
    {
        return expression.getNextValidTimeAfter(date);
    }

    public boolean isSatisfiedBy(Date date)
    {
        return expression.isSatisfiedBy(date);
    }

    @Override
    public String toString()
    {
        return expression.getCronExpression();
    }
}
