/*
 * Builds a database-monitor configuration from a Properties set for one server type and host name.
 * The constructor stores the properties, type, host and flags, and build() does all the reading.
 * Most values come from keys of the form "<field>.<type>.<host>", while host-OS values use
 * "<field>.<host>". build() fills the required fields either from host and port or from a custom
 * JDBC string made by the nested template lookup. It then fills the optional fields and, when OS
 * monitoring is on, the host-OS fields. Any failure is rethrown as a single wrapped Exception.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.dbmon.DBHostOS;
import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;

import java.util.Properties;
import java.util.Random;

public class DBMonitorConfigBuilder {

    /**
     * Shared by every instance and seeded with a fixed value, so the run of random suffixes added
     * to names repeats from one JVM run to the next.
     */
    private static Random random = new Random(60000);
    private static final boolean CERTIFICATE_AUTH = true;
    private static final String DEFAULT_DATABASE_AGENT = "Default Database Agent";
    private  boolean usingCustomJDBC;
    private boolean enableOSMonitor;
    private String dbMonServerType;
    private Properties dbconfigProperties;
    private String dbHostName;

    /**
     * Maps a server-type name to a JDBC URL template whose HOSTNAME, PORT, SID and DATABASE
     * placeholders build() fills in.
     */
    private static class CustomJdbcProvider {
        private static final String mysqlCustomJdbc = "jdbc:mysql://HOSTNAME:PORT";
        private static final String mongodbCustomJdbc = "jdbc:mongo://HOSTNAME:PORT";
        public static final String mssqlCustomJdbc = "jdbc:sqlserver://HOSTNAME:PORT";
        public static final String db2CustomJdbc = "jdbc:derby:net://HOSTNAME:PORT/DATABASE";
        public static final String postgresCustomJdbc = "jdbc:postgresql://HOSTNAME:PORT/DATABASE";
        public static final String oracleCustomJdbc = "jdbc:oracle:thin:@HOSTNAME:PORT:SID";
        public static final String sybaseCustomJdbc = "jdbc:sybase:Tds:HOSTNAME:PORT";
        public static final String sqlAzureCustomJdbc = "jdbc:sqlserver://HOSTNAME:PORT;DatabaseName=DATABASE;";
        private static final String couchbaseCustomJdbc = "jdbc:couchbase://HOSTNAME:PORT";

        /**
         * Compares the name against each DBServerType's toString() in turn. A name that matches
         * none gives null, and build() then fails when it calls replace on the result.
         */
        public static String getCustomJdbc(String serverType){
            if(serverType.equals(DBServerType.MYSQL.toString())){
                return mysqlCustomJdbc;
            }
            else if(serverType.equals(DBServerType.MONGO.toString())){
                return mongodbCustomJdbc;
            }
            else if(serverType.equals(DBServerType.MSSQL.toString())){
                return mssqlCustomJdbc;
            }
            else if(serverType.equals(DBServerType.ORACLE.toString())){
                return oracleCustomJdbc;
            }
            else if(serverType.equals(DBServerType.POSTGRESQL.toString())){
                return postgresCustomJdbc;
            }
            else if(serverType.equals(DBServerType.DB2.toString())){
                return db2CustomJdbc;
            }
            else if(serverType.equals(DBServerType.SYBASE.toString())){
                return sybaseCustomJdbc;
            }
            else if(serverType.equals(DBServerType.SQLAZURE.toString())){
                return sqlAzureCustomJdbc;
            }
            else if(serverType.equals(DBServerType.COUCHBASE.toString())){
                return couchbaseCustomJdbc;
            }
            return null;
        }
    }

    /**
     * Main constructor. It only stores the arguments and reads no properties, so missing keys
     * surface later, in build().
     */
    public DBMonitorConfigBuilder(Properties dbconfigProperties, String dbMonServerType, boolean usingCustomJDBC,String dbHostName,boolean enableOSMonitor) {
        this.dbconfigProperties = dbconfigProperties;
        this.dbMonServerType = dbMonServerType;
        this.usingCustomJDBC = usingCustomJDBC;
        this.dbHostName = dbHostName;
        this.enableOSMonitor = enableOSMonitor;
    }

    /**
     * Leaves usingCustomJDBC and enableOSMonitor at false, so build() connects by host and port
     * and skips OS monitoring.
     */
    public DBMonitorConfigBuilder(Properties dbconfigProperties, String dbMonServerType,String dbHostName) {
        this.dbconfigProperties = dbconfigProperties;
        this.dbMonServerType = dbMonServerType;
        this.dbHostName = dbHostName;
    }

    /**
     * Host-and-port form. DBServerType.valueOf throws IllegalArgumentException when type is not an
     * exact constant name.
     */
    private void setDbMonitorRequiredConfig(DBMonitorConfig dbMonitorConfig, String name, String type, String hostName, int port, String userName){
        dbMonitorConfig.setName(name);
        dbMonitorConfig.setAgentName(DEFAULT_DATABASE_AGENT);
        dbMonitorConfig.setType(DBServerType.valueOf(type));
        dbMonitorConfig.setHostname(hostName);
        dbMonitorConfig.setUsername(userName);
        dbMonitorConfig.setPort(port);
    }

    /**
     * Custom-connection form. Only the connection string is set here, so hostname and port are not
     * set by this path.
     */
    private void setDbMonitorRequiredConfig(DBMonitorConfig dbMonitorConfig, String name, String type, String customConnectionString, String userName){
        dbMonitorConfig.setName(name);
        dbMonitorConfig.setAgentName(DEFAULT_DATABASE_AGENT);
        dbMonitorConfig.setType(DBServerType.valueOf(type));
        dbMonitorConfig.setCustomConnectionString(customConnectionString);
        dbMonitorConfig.setUsername(userName);
    }

    private void setDbMonitorOptionalConfig(DBMonitorConfig dbMonitorConfig, String password, String sId, String databaseName){
        dbMonitorConfig.setPassword(password);
        dbMonitorConfig.setSid(sId);
        dbMonitorConfig.setDatabaseName(databaseName);
    }

    /**
     * hostSpecificParameters must match hostOS: index 0 holds the domain for WINDOWS or the SSH
     * port for LINUX, and indexes 0 and 1 hold the instance identifier and region for RDS. For any
     * other OS the array is not read and may be null, but DBHostOS.valueOf still has to accept the
     * name.
     */
    private void setHwMonitorConfig(DBMonitorConfig dbMonitorConfig,String hostOS,String hostUsername,String hostPassword,String... hostSpecificParameters){
        dbMonitorConfig.setCertificateAuth(CERTIFICATE_AUTH);
        dbMonitorConfig.setEnableOSMonitor(enableOSMonitor);

        if(hostOS.equals(DBHostOS.WINDOWS.name())){
            dbMonitorConfig.setHostDomain(hostSpecificParameters[0]);
        }

        if(hostOS.equals(DBHostOS.LINUX.name())){
            // A missing or non-numeric sshPort value throws NumberFormatException here.
            dbMonitorConfig.setSshPort(Integer.parseInt(hostSpecificParameters[0]));
        }

        if(hostOS.equals(DBHostOS.RDS.name())){
            dbMonitorConfig.setDbInstanceIdentifier(hostSpecificParameters[0]);
            dbMonitorConfig.setRegion(hostSpecificParameters[1]);
        }

        dbMonitorConfig.setHostOS(DBHostOS.valueOf(hostOS));
        dbMonitorConfig.setHostUsername(hostUsername);
        dbMonitorConfig.setHostPassword(hostPassword);
    }

    /**
     * Synchronized on the instance, so two builds on the same builder run one after the other, and
     * each one sleeps before it reads the clock.
     */
    public synchronized DBMonitorConfig build()throws Exception{
        DBMonitorConfig dbMonitorConfig = new DBMonitorConfig();
        try {
            dbMonitorConfig.setEnabled(true);
            dbMonitorConfig.setCreatedOn(null);
            dbMonitorConfig.setModifiedOn(null);
            //Required Configuration
            String dbMonServerHostName = dbHostName;
            // For type MYSQL and host db01 the keys are "username.MYSQL.db01",
            // "password.MYSQL.db01" and "port.MYSQL.db01". Username and password may be null.
            String dbMonServerUserName = dbconfigProperties.getProperty("username." + dbMonServerType + "." + dbHostName);
            String dbMonServerPassword = dbconfigProperties.getProperty("password." + dbMonServerType + "." + dbHostName);
            // A missing port key passes null to parseInt, which throws NumberFormatException; the
            // catch below wraps it.
            int dbMonServerPort = Integer.parseInt(dbconfigProperties.getProperty("port." + dbMonServerType + "." + dbHostName));

            // The one-second pause, together with the synchronized method, means consecutive names
            // from one builder differ in their millisecond timestamp by at least 1000.
            Thread.sleep(1000);
            long timeStamp = System.currentTimeMillis();
            // Gives a name such as "db01 MYSQL <millis> <int>". The timestamp plus a random int
            // keeps repeated builds for the same host distinct.
            String name = dbMonServerHostName + " " + dbMonServerType + " " + timeStamp + " " + random.nextInt();
            if (name.length() >= 100)
            {
                // Keeps only the first 60 characters of the host name and draws a fresh random
                // number, to bring names of 100 or more characters back under that length.
                name = dbMonServerHostName.substring(0, 60) + " " + dbMonServerType + " " + timeStamp + " " + random.nextInt();
            }

            //Optional Configuration
            String dbMonServerOracleSid = dbconfigProperties.getProperty("sid."+dbMonServerType+"."+dbHostName,"");
            // Both optional values default to an empty string instead of null, so the placeholder
            // replacement below always has a string to insert.
            String dbMonServerDatabaseName = dbconfigProperties.getProperty("databaseName."+dbMonServerType+"."+dbHostName,"");

            // The two Sybase variants share one DBServerType and one JDBC template. The remap
            // comes after the property keys are read, so those keys still use the original variant
            // name.
            if(dbMonServerType.equals("SYBASE_IQ") || dbMonServerType.equals("SYBASE_ASE")){
                dbMonServerType = "SYBASE";
            }

            if(usingCustomJDBC){
                String dbMonServerCustomJdbc = CustomJdbcProvider.getCustomJdbc(dbMonServerType).replace("HOSTNAME",dbMonServerHostName).replace("PORT",String.valueOf(dbMonServerPort)).replace("SID", dbMonServerOracleSid).replace("DATABASE", dbMonServerDatabaseName);
                setDbMonitorRequiredConfig(dbMonitorConfig, name, dbMonServerType, dbMonServerCustomJdbc, dbMonServerUserName);
            }
            else{
                setDbMonitorRequiredConfig(dbMonitorConfig,name,dbMonServerType,dbHostName,dbMonServerPort,dbMonServerUserName);
            }

            // Runs on both paths. The SID and database name are set even when empty.
            setDbMonitorOptionalConfig(dbMonitorConfig,dbMonServerPassword,dbMonServerOracleSid,dbMonServerDatabaseName);

            if(enableOSMonitor) {
                // Host-OS keys leave out the server type, so every monitor built for the same host
                // shares them. A missing hostOS throws NullPointerException on the comparisons
                // below, and the catch wraps it.
                String hostOS = dbconfigProperties.getProperty("hostOS."+dbHostName);
                String hostUsername = dbconfigProperties.getProperty("hostUsername."+dbHostName);
                String hostPassword = dbconfigProperties.getProperty("hostPassword."+dbHostName);
                String[] hostSpecificParameters = null;
                if(hostOS.equals(DBHostOS.WINDOWS.name())){
                    String hostDomain = dbconfigProperties.getProperty("hostDomain."+dbHostName);
                    hostSpecificParameters = new String[]{hostDomain};
                }
                else if(hostOS.equals(DBHostOS.LINUX.name())){
                    String hostPort = dbconfigProperties.getProperty("sshPort."+dbHostName);
                    hostSpecificParameters = new String[]{hostPort};
                }
                else if(hostOS.equals(DBHostOS.RDS.name())){
                    String hostDBInstance = dbconfigProperties.getProperty("dbInstanceIdentifier."+dbHostName);
                    String hostRegin = dbconfigProperties.getProperty("region."+dbHostName);
                    // Order matters: setHwMonitorConfig reads the instance identifier from index 0
                    // and the region from index 1.
                    hostSpecificParameters = new String[]{hostDBInstance,hostRegin};
                }

                setHwMonitorConfig(dbMonitorConfig,hostOS,hostUsername,hostPassword,hostSpecificParameters);
            }
            return dbMonitorConfig;
        }
        catch(Exception exception){
            // Every failure, from a missing key to a bad enum name, reaches the caller as this one
            // checked Exception, with the original as its cause.
            throw new Exception("Exception during building Db monitor config",exception);
        }
    }
}
