/*
 * Gives page fields plain backend columns, each constant carrying a fixed canonical column name
 * that getCanonicalName returns unchanged, e.g. DISPLAY_NAME gives "display_name".
 */
package com.appdynamics.platform.apm.paging.metadata.column;

import com.appdynamics.platform.apm.paging.metadata.DomainColumn;

public enum GeneralDomainColumn implements DomainColumn
{
    NAME("name"),
    DISPLAY_NAME("display_name");

    String internalColumnName = null;

    @Override
    public String getCanonicalName()
    {
        return internalColumnName;
    }

    GeneralDomainColumn(String name)
    {
        this.internalColumnName = name;
    }


}
