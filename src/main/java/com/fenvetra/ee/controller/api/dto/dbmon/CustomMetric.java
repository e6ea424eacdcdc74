/*
 * Describes a custom metric: a query text, a collection interval, and whether it applies to a
 * whole database type or to listed config ids. It also records whether the metric counts as an
 * event. Id and name live in AConfigObject and are set through its setters. equals checks the
 * superclass first, then compares every field here. hashCode is built from id, name and the same
 * fields, without calling the superclass.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AConfigObject;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import java.util.List;

@AS3CodeGen(exclude = true)
@IgnoreProtoGen
@UiCodeGen
@TSCodeGen(exclude = true)
public class CustomMetric extends AConfigObject
{
	private static final long serialVersionUID = 1L;

	private String queryText;
	private int timeIntervalInMin;
	/**
	 * Read and written through getIsDBTypeMetric and setIsDBTypeMetric rather than an is-getter,
	 * so JavaBeans introspection names the property isDBTypeMetric.
	 */
	private boolean isDBTypeMetric;
	private DBServerType dbServerType;
	/**
	 * The list is stored as passed, not copied, so later changes by the caller show through here
	 * and in equals and hashCode.
	 */
	private List<Long> configIds;
    private boolean isEvent;

	public CustomMetric()
	{
	}

    public CustomMetric(long id, String name, String queryText, int timeIntervalInMin, boolean isDBTypeMetric, DBServerType dbServerType, List<Long> configIds, boolean isEvent)
    {
        setId(id);
        setName(name);
        this.queryText = queryText;
        this.timeIntervalInMin = timeIntervalInMin;
        this.isDBTypeMetric = isDBTypeMetric;
        this.dbServerType = dbServerType;
        this.configIds = configIds;
        this.isEvent = isEvent;
    }


    public String getQueryText() {
		return queryText;
	}
	public void setQueryText(String queryText) {
		this.queryText = queryText;
	}

	public int getTimeIntervalInMin() {
		return timeIntervalInMin;
	}
	public void setTimeIntervalInMin(int timeIntervalInMin) {
		this.timeIntervalInMin = timeIntervalInMin;
	}

	public boolean getIsDBTypeMetric()
	{
	    return this.isDBTypeMetric;
	}
	public void setIsDBTypeMetric(boolean forDbType) {
        this.isDBTypeMetric = forDbType;
    }

    public DBServerType getDbServerType()
    {
        return this.dbServerType;
    }
    public void setDbServerType(DBServerType dbServerType)
    {
        this.dbServerType = dbServerType;
    }

    public List<Long> getConfigIds() {
        return configIds;
    }

    public void setConfigIds(List<Long> configIds) {
        this.configIds = configIds;
    }

	public boolean getIsEvent()
	{
		return isEvent;
	}
	public void setIsEvent(boolean event)
	{
		isEvent = event;
	}



    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("CustomMetric{");
        sb.append("name=").append(getName());
        sb.append(", queryText=").append(queryText);
        sb.append(", configIds=").append(configIds);
        sb.append(", timeIntervalInMin=").append(timeIntervalInMin);
        sb.append(", isEvent=").append(isEvent);
        sb.append(", isDBTypeMetric=").append(isDBTypeMetric);
        sb.append(", dbServerType=").append(dbServerType);
        sb.append('}');
        return sb.toString();
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // The getClass check means a subclass instance never equals a plain CustomMetric;
        // super.equals then rules on the inherited part before the fields below are compared.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CustomMetric that = (CustomMetric) o;

        if (timeIntervalInMin != that.timeIntervalInMin) return false;
        if (isDBTypeMetric != that.isDBTypeMetric) return false;
        if (isEvent != that.isEvent) return false;
        if (queryText != null ? !queryText.equals(that.queryText) : that.queryText != null) return false;
        // Enum constants are singletons, so == suffices here, and two nulls count as equal.
        if (dbServerType != that.dbServerType) return false;
        return configIds != null ? configIds.equals(that.configIds) : that.configIds == null;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into an int by XOR of its two halves: id 0x100000005 gives 5 ^ 1,
        // which is 4.
        int result = (int) (getId() ^ (getId() >>> 32));
        // Each later field is added as 31 times the running result plus its own hash; null fields
        // and false flags contribute 0.
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (queryText != null ? queryText.hashCode() : 0);
        result = 31 * result + timeIntervalInMin;
        result = 31 * result + (isDBTypeMetric ? 1 : 0);
        result = 31 * result + (dbServerType != null ? dbServerType.hashCode() : 0);
        result = 31 * result + (configIds != null ? configIds.hashCode() : 0);
        result = 31 * result + (isEvent ? 1 : 0);
        return result;
    }
}
