/*
 * Holds the full settings of one monitored database as 53 plain fields, each with a getter and
 * setter: connection and login values, host monitoring values, two parallel secret store groups,
 * SSL trust and key store values, and timestamps. No method reads one field to decide another, so
 * the class enforces no combination of flags and values. Arrays and dates are kept by reference,
 * and subConfigs nests further DBMonitorConfig objects, so one config can be the root of a tree.
 */
package com.appdynamics.dbmon.api.dtos;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import java.util.Date;

/**
 * Configuration of one monitored database: connection, host monitoring, secret store and SSL settings, with optional sub-configurations.
 */
@UiCodeGen
public class DBMonitorConfig {

    /**
     * Every field starts at its Java default until the full constructor or a setter fills it: 0
     * for id, port and sshPort, false for each flag, and null for strings, enums, dates and
     * arrays.
     */
    private long id;
    private String name;
    private DBServerType type;
    private String hostname;
    /**
     * useWindowsAuth and the username and password pair are independent fields; setting the flag
     * does not clear the pair, and both can be filled at once.
     */
    private boolean useWindowsAuth;
    private String username;
    private String password;
    /**
     * Any int is stored as given, including 0 and negative values; sshPort is a separate int, also
     * stored as given.
     */
    private int port;
    private boolean loggingEnabled;
    /**
     * The whole exclusion setting is one String; any splitting into separate names happens outside
     * this class.
     */
    private String excludedSchemas;
    /**
     * enabled and loggingEnabled are unrelated flags here; turning enabled off leaves logging and
     * every other setting as it was.
     */
    private boolean enabled;
    private String databaseName;
    private String failoverPartner;
    private boolean connectAsSysdba;
    private boolean useServiceName;
    private String sid;
    private String customConnectionString;
    private boolean enterpriseDB;
    /**
     * enableOSMonitor does not control the host fields that follow: hostOS, hostDomain,
     * hostUsername and hostPassword keep their values whether the flag is true or false.
     */
    private boolean enableOSMonitor;
    private DBHostOS hostOS;
    private boolean useLocalWMI;
    private String hostDomain;
    /**
     * hostUsername and hostPassword form a second credential pair, stored apart from username and
     * password; the class never copies one pair into the other.
     */
    private String hostUsername;
    private String hostPassword;
    private boolean certificateAuth;
    private boolean removeLiterals;
    private int sshPort;
    private String agentName;
    private String dbInstanceIdentifier;
    private String region;
    /**
     * Stored by reference: if a Date passed in is later changed with setTime, this config's value
     * changes too, and getCreatedOn hands out that same object.
     */
    private Date createdOn;
    private Date modifiedOn;
    /**
     * Two groups of five fields follow, the db-prefixed group and then the hw-prefixed group, each
     * an enabled flag plus four strings. The groups share nothing, and turning a flag off leaves
     * its four strings in place.
     */
    private boolean dbCyberArkEnabled;
    private String dbCyberArkApplication;
    private String dbCyberArkSafe;
    private String dbCyberArkFolder;
    private String dbCyberArkObject;
    private boolean hwCyberArkEnabled;
    private String hwCyberArkApplication;
    private String hwCyberArkSafe;
    private String hwCyberArkFolder;
    private String hwCyberArkObject;
    /**
     * Two SSL flags come first, then trust store and key store groups of location, type and
     * password; neither flag clears or checks the strings after it.
     */
    private boolean orapkiSslEnabled;
    private boolean orasslClientAuthEnabled;
    private String orasslTruststoreLoc;
    private String orasslTruststoreType;
    private String orasslTruststorePassword;
    private String orasslKeystoreLoc;
    private String orasslKeystoreType;
    private String orasslKeystorePassword;
    private boolean ldapEnabled;
    /**
     * Each element is itself a DBMonitorConfig with its own subConfigs, so configs can nest to any
     * depth; the field can be null or an empty array, and this class treats the two no
     * differently.
     */
    private DBMonitorConfig[] subConfigs;
    /**
     * Held by reference: writing into the caller's array after it is set changes these properties
     * too.
     */
    private CustomJdbcConnectionProperty[] jdbcConnectionProperties;

    /**
     * Builds an empty config to be filled through setters, with every field at the defaults
     * described above.
     */
    public DBMonitorConfig() {
    }

    /**
     * Takes all 53 fields in declaration order. Many neighbouring parameters share a type, such as
     * the runs of Strings and of booleans, so two swapped arguments still compile and land in the
     * wrong fields; check the order against the field list whenever a parameter is added.
     */
    public DBMonitorConfig(long id, String name, DBServerType type, String hostname, boolean useWindowsAuth, String username, String password, int port, boolean loggingEnabled, String excludedSchemas, boolean enabled, String databaseName, String failoverPartner, boolean connectAsSysdba, boolean useServiceName, String sid, String customConnectionString, boolean enterpriseDB, boolean enableOSMonitor, DBHostOS hostOS, boolean useLocalWMI, String hostDomain, String hostUsername, String hostPassword, boolean certificateAuth, boolean removeLiterals, int sshPort, String agentName, String dbInstanceIdentifier, String region, Date createdOn, Date modifiedOn, boolean dbCyberArkEnabled, String dbCyberArkApplication, String dbCyberArkSafe, String dbCyberArkFolder, String dbCyberArkObject, boolean hwCyberArkEnabled, String hwCyberArkApplication, String hwCyberArkSafe, String hwCyberArkFolder, String hwCyberArkObject, boolean orapkiSslEnabled, boolean orasslClientAuthEnabled, String orasslTruststoreLoc, String orasslTruststoreType, String orasslTruststorePassword, String orasslKeystoreLoc, String orasslKeystoreType, String orasslKeystorePassword, boolean ldapEnabled, DBMonitorConfig[] subConfigs, CustomJdbcConnectionProperty[] jdbcConnectionProperties) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.hostname = hostname;
        this.useWindowsAuth = useWindowsAuth;
        this.username = username;
        this.password = password;
        this.port = port;
        this.loggingEnabled = loggingEnabled;
        this.excludedSchemas = excludedSchemas;
        this.enabled = enabled;
        this.databaseName = databaseName;
        this.failoverPartner = failoverPartner;
        this.connectAsSysdba = connectAsSysdba;
        this.useServiceName = useServiceName;
        this.sid = sid;
        this.customConnectionString = customConnectionString;
        this.enterpriseDB = enterpriseDB;
        this.enableOSMonitor = enableOSMonitor;
        this.hostOS = hostOS;
        this.useLocalWMI = useLocalWMI;
        this.hostDomain = hostDomain;
        this.hostUsername = hostUsername;
        this.hostPassword = hostPassword;
        this.certificateAuth = certificateAuth;
        this.removeLiterals = removeLiterals;
        this.sshPort = sshPort;
        this.agentName = agentName;
        this.dbInstanceIdentifier = dbInstanceIdentifier;
        this.region = region;
        // createdOn and modifiedOn are taken as passed, never set from the clock here, and keep
        // the caller's Date objects.
        this.createdOn = createdOn;
        this.modifiedOn = modifiedOn;
        this.dbCyberArkEnabled = dbCyberArkEnabled;
        this.dbCyberArkApplication = dbCyberArkApplication;
        this.dbCyberArkSafe = dbCyberArkSafe;
        this.dbCyberArkFolder = dbCyberArkFolder;
        this.dbCyberArkObject = dbCyberArkObject;
        this.hwCyberArkEnabled = hwCyberArkEnabled;
        this.hwCyberArkApplication = hwCyberArkApplication;
        this.hwCyberArkSafe = hwCyberArkSafe;
        this.hwCyberArkFolder = hwCyberArkFolder;
        this.hwCyberArkObject = hwCyberArkObject;
        this.orapkiSslEnabled = orapkiSslEnabled;
        this.orasslClientAuthEnabled = orasslClientAuthEnabled;
        this.orasslTruststoreLoc = orasslTruststoreLoc;
        this.orasslTruststoreType = orasslTruststoreType;
        this.orasslTruststorePassword = orasslTruststorePassword;
        this.orasslKeystoreLoc = orasslKeystoreLoc;
        this.orasslKeystoreType = orasslKeystoreType;
        this.orasslKeystorePassword = orasslKeystorePassword;
        this.ldapEnabled = ldapEnabled;
        // Both arrays are stored as the same objects the caller passed, not as copies.
        this.subConfigs = subConfigs;
        this.jdbcConnectionProperties = jdbcConnectionProperties;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DBServerType getType() {
        return type;
    }

    public void setType(DBServerType type) {
        this.type = type;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    /**
     * Boolean properties in this class use is-getters, so bean naming derives useWindowsAuth
     * without the prefix, and the setter matches that name.
     */
    public boolean isUseWindowsAuth() {
        return useWindowsAuth;
    }

    public void setUseWindowsAuth(boolean useWindowsAuth) {
        this.useWindowsAuth = useWindowsAuth;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public String getExcludedSchemas() {
        return excludedSchemas;
    }

    public void setExcludedSchemas(String excludedSchemas) {
        this.excludedSchemas = excludedSchemas;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getFailoverPartner() {
        return failoverPartner;
    }

    public void setFailoverPartner(String failoverPartner) {
        this.failoverPartner = failoverPartner;
    }

    public boolean isConnectAsSysdba() {
        return connectAsSysdba;
    }

    public void setConnectAsSysdba(boolean connectAsSysdba) {
        this.connectAsSysdba = connectAsSysdba;
    }

    /**
     * useServiceName and sid are independent: setting the flag leaves sid as stored, and the class
     * does not choose between the two.
     */
    public boolean isUseServiceName() {
        return useServiceName;
    }

    public void setUseServiceName(boolean useServiceName) {
        this.useServiceName = useServiceName;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * Stored alongside hostname, port and databaseName with no rule linking them; whether the
     * custom string replaces those values is decided outside this class.
     */
    public String getCustomConnectionString() {
        return customConnectionString;
    }

    public void setCustomConnectionString(String customConnectionString) {
        this.customConnectionString = customConnectionString;
    }

    public boolean isEnterpriseDB() {
        return enterpriseDB;
    }

    public void setEnterpriseDB(boolean enterpriseDB) {
        this.enterpriseDB = enterpriseDB;
    }

    public boolean isEnableOSMonitor() {
        return enableOSMonitor;
    }

    public void setEnableOSMonitor(boolean enableOSMonitor) {
        this.enableOSMonitor = enableOSMonitor;
    }

    public DBHostOS getHostOS() {
        return hostOS;
    }

    public void setHostOS(DBHostOS hostOS) {
        this.hostOS = hostOS;
    }

    public boolean isUseLocalWMI() {
        return useLocalWMI;
    }

    public void setUseLocalWMI(boolean useLocalWMI) {
        this.useLocalWMI = useLocalWMI;
    }

    public String getHostDomain() {
        return hostDomain;
    }

    public void setHostDomain(String hostDomain) {
        this.hostDomain = hostDomain;
    }

    public String getHostUsername() {
        return hostUsername;
    }

    public void setHostUsername(String hostUsername) {
        this.hostUsername = hostUsername;
    }

    public String getHostPassword() {
        return hostPassword;
    }

    public void setHostPassword(String hostPassword) {
        this.hostPassword = hostPassword;
    }

    public boolean isCertificateAuth() {
        return certificateAuth;
    }

    public void setCertificateAuth(boolean certificateAuth) {
        this.certificateAuth = certificateAuth;
    }

    public boolean isRemoveLiterals() {
        return removeLiterals;
    }

    public void setRemoveLiterals(boolean removeLiterals) {
        this.removeLiterals = removeLiterals;
    }

    public int getSshPort() {
        return sshPort;
    }

    public void setSshPort(int sshPort) {
        this.sshPort = sshPort;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getDbInstanceIdentifier() {
        return dbInstanceIdentifier;
    }

    public void setDbInstanceIdentifier(String dbInstanceIdentifier) {
        this.dbInstanceIdentifier = dbInstanceIdentifier;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Returns the stored Date itself, so calling setTime on the result changes this config.
     */
    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * The setters of other fields never touch modifiedOn; it changes only through the constructor
     * or setModifiedOn.
     */
    public Date getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    /**
     * This flag says nothing about whether the four db-prefixed strings are filled, because they
     * are set independently.
     */
    public boolean isDbCyberArkEnabled() {
        return dbCyberArkEnabled;
    }

    public void setDbCyberArkEnabled(boolean dbCyberArkEnabled) {
        this.dbCyberArkEnabled = dbCyberArkEnabled;
    }

    public String getDbCyberArkApplication() {
        return dbCyberArkApplication;
    }

    public void setDbCyberArkApplication(String dbCyberArkApplication) {
        this.dbCyberArkApplication = dbCyberArkApplication;
    }

    public String getDbCyberArkSafe() {
        return dbCyberArkSafe;
    }

    public void setDbCyberArkSafe(String dbCyberArkSafe) {
        this.dbCyberArkSafe = dbCyberArkSafe;
    }

    public String getDbCyberArkFolder() {
        return dbCyberArkFolder;
    }

    public void setDbCyberArkFolder(String dbCyberArkFolder) {
        this.dbCyberArkFolder = dbCyberArkFolder;
    }

    public String getDbCyberArkObject() {
        return dbCyberArkObject;
    }

    public void setDbCyberArkObject(String dbCyberArkObject) {
        this.dbCyberArkObject = dbCyberArkObject;
    }

    /**
     * Independent of isDbCyberArkEnabled; the two groups can both be on, both off, or mixed.
     */
    public boolean isHwCyberArkEnabled() {
        return hwCyberArkEnabled;
    }

    public void setHwCyberArkEnabled(boolean hwCyberArkEnabled) {
        this.hwCyberArkEnabled = hwCyberArkEnabled;
    }

    public String getHwCyberArkApplication() {
        return hwCyberArkApplication;
    }

    public void setHwCyberArkApplication(String hwCyberArkApplication) {
        this.hwCyberArkApplication = hwCyberArkApplication;
    }

    public String getHwCyberArkSafe() {
        return hwCyberArkSafe;
    }

    public void setHwCyberArkSafe(String hwCyberArkSafe) {
        this.hwCyberArkSafe = hwCyberArkSafe;
    }

    public String getHwCyberArkFolder() {
        return hwCyberArkFolder;
    }

    public void setHwCyberArkFolder(String hwCyberArkFolder) {
        this.hwCyberArkFolder = hwCyberArkFolder;
    }

    public String getHwCyberArkObject() {
        return hwCyberArkObject;
    }

    public void setHwCyberArkObject(String hwCyberArkObject) {
        this.hwCyberArkObject = hwCyberArkObject;
    }

    /**
     * Independent of isOrasslClientAuthEnabled; either can be true while the other is false.
     */
    public boolean isOrapkiSslEnabled() {
        return orapkiSslEnabled;
    }

    public void setOrapkiSslEnabled(boolean orapkiSslEnabled) {
        this.orapkiSslEnabled = orapkiSslEnabled;
    }

    public boolean isOrasslClientAuthEnabled() {
        return orasslClientAuthEnabled;
    }

    public void setOrasslClientAuthEnabled(boolean orasslClientAuthEnabled) {
        this.orasslClientAuthEnabled = orasslClientAuthEnabled;
    }

    public String getOrasslTruststoreLoc() {
        return orasslTruststoreLoc;
    }

    public void setOrasslTruststoreLoc(String orasslTruststoreLoc) {
        this.orasslTruststoreLoc = orasslTruststoreLoc;
    }

    public String getOrasslTruststoreType() {
        return orasslTruststoreType;
    }

    public void setOrasslTruststoreType(String orasslTruststoreType) {
        this.orasslTruststoreType = orasslTruststoreType;
    }

    public String getOrasslTruststorePassword() {
        return orasslTruststorePassword;
    }

    public void setOrasslTruststorePassword(String orasslTruststorePassword) {
        this.orasslTruststorePassword = orasslTruststorePassword;
    }

    public String getOrasslKeystoreLoc() {
        return orasslKeystoreLoc;
    }

    public void setOrasslKeystoreLoc(String orasslKeystoreLoc) {
        this.orasslKeystoreLoc = orasslKeystoreLoc;
    }

    public String getOrasslKeystoreType() {
        return orasslKeystoreType;
    }

    public void setOrasslKeystoreType(String orasslKeystoreType) {
        this.orasslKeystoreType = orasslKeystoreType;
    }

    public String getOrasslKeystorePassword() {
        return orasslKeystorePassword;
    }

    public void setOrasslKeystorePassword(String orasslKeystorePassword) {
        this.orasslKeystorePassword = orasslKeystorePassword;
    }

    public boolean isLdapEnabled() {
        return ldapEnabled;
    }

    public void setLdapEnabled(boolean ldapEnabled) {
        this.ldapEnabled = ldapEnabled;
    }

    /**
     * Returns the live array, which can be null; code that walks the tree has to treat null and
     * empty the same way and recurse into each element's own subConfigs.
     */
    public DBMonitorConfig[] getSubConfigs() {
        return subConfigs;
    }

    /**
     * Replaces the array reference as a whole; the previous array is neither merged nor copied.
     */
    public void setSubConfigs(DBMonitorConfig[] subConfigs) {
        this.subConfigs = subConfigs;
    }

    /**
     * Returns the live array, possibly null, that the constructor or setter stored.
     */
    public CustomJdbcConnectionProperty[] getJdbcConnectionProperties() {
        return jdbcConnectionProperties;
    }

    /**
     * Replaces the reference, so any earlier array given to this config can no longer be reached
     * from it.
     */
    public void setJdbcConnectionProperties(CustomJdbcConnectionProperty[] jdbcConnectionProperties) {
        this.jdbcConnectionProperties = jdbcConnectionProperties;
    }
}
