/*
 * Binds the generic DBICache and DBI3Cache interfaces, for MetadataDataSourceCache, to their
 * implementations; the anonymous TypeLiteral subclasses keep the type argument that erasure would
 * drop.
 */
package com.appdynamics.dis.guice;

import com.appdynamics.dis.db.DBI3Cache;
import com.appdynamics.dis.db.DBI3CacheImpl;
import com.appdynamics.dis.db.DBICache;
import com.appdynamics.dis.db.DBICacheImpl;
import com.appdynamics.dis.db.MetadataDataSourceCache;
import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;

public class DBBindings extends AbstractModule {

    @Override
    protected void configure() {
        bind(new TypeLiteral<DBICache<MetadataDataSourceCache>>() {
        }).to(DBICacheImpl.class);
        bind(new TypeLiteral<DBI3Cache<MetadataDataSourceCache>>() {
        }).to(DBI3CacheImpl.class);
    }
}
