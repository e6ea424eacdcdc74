/*
 * Exposes a container-managed DataSource through EJBTypeInjectableProvider, typed on the Context
 * annotation.
 */
package com.fenvetra.ee.controller.servlet.providers;

import javax.annotation.ManagedBean;
import javax.annotation.Resource;
import javax.sql.DataSource;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class DataSourceProvider extends EJBTypeInjectableProvider<Context, DataSource> {

    /**
     * The container resolves this resource by the mapped name jdbc/controller_ds, so changing the
     * name changes which data source is injected.
     */
    @Resource(mappedName="jdbc/controller_ds")
    private DataSource ds;

    public DataSourceProvider() {
        super(DataSource.class);
    }

    @Override
	public DataSource getValue() {
        return ds;
    }
}
