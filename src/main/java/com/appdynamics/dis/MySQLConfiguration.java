package com.appdynamics.dis;

/**
 * Settings of the MySQL connection used by the embedded pipeline. The embedded mode uses the
 * controller's own data source, so no connection values are held here.
 */
public class MySQLConfiguration {

    public MySQLConfiguration() {
    }
}
