/*
 * Holds a flat set of JDBC connection property keys as public static final String constants: each
 * value is the exact key text, and each constant name is that text upper-cased with no separators.
 * The class has no methods or instance state, so callers read the constants directly. Because the
 * constants are compile-time constants, their values are inlined into the code that uses them, and
 * changing a value means recompiling those callers.
 */
package com.appdynamics.ui.api.dbmon.dto.jdbcproperties;

import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TypeScriptConstantClass
public class MssqlJdbcProperties {
    /**
     * These constants hold key names only, never values; ACCESSTOKEN, KEYSTORESECRET, PASSWORD and
     * TRUSTSTOREPASSWORD name keys whose values the caller supplies as credentials.
     */
    public static final String ACCESSTOKEN = "accessToken";
    public static final String APPLICATIONINTENT = "applicationIntent";
    public static final String APPLICATIONNAME = "applicationName";
    public static final String AUTHENTICATION = "authentication";
    public static final String AUTHENTICATIONSCHEME = "authenticationScheme";
    public static final String CANCELQUERYTIMEOUT = "cancelQueryTimeout";
    public static final String COLUMNENCRYPTIONSETTING = "columnEncryptionSetting";
    /**
     * DATABASENAME and DATABASE hold different strings, so a java.util.Properties lookup by one
     * does not find an entry stored under the other; the same holds for PORTNUMBER/PORT,
     * SERVERNAME/SERVER and USERNAME/USER.
     */
    public static final String DATABASENAME = "databaseName";
    public static final String DATABASE = "database";
    public static final String DISABLESTATEMENTPOOLING = "disableStatementPooling";
    public static final String ENABLEPREPAREONFIRSTPREPAREDSTATEMENTCALL = "enablePrepareOnFirstPreparedStatementCall";
    public static final String ENCRYPT = "encrypt";
    public static final String FAILOVERPARTNER = "failoverPartner";
    public static final String FIPS = "fips";
    public static final String FIPSPROVIDER = "fipsProvider";
    /**
     * This value is all lower case, unlike the camel-case values around it, so a value cannot be
     * rebuilt from its constant name by rule. Keep each literal as written, since Properties keys
     * compare case-sensitively.
     */
    public static final String GSSCREDENTIAL = "gsscredential";
    public static final String HOSTNAMEINCERTIFICATE = "hostNameInCertificate";
    public static final String INSTANCENAME = "instanceName";
    public static final String INTEGRATEDSECURITY = "integratedSecurity";
    public static final String JAASCONFIGURATIONNAME = "jaasConfigurationName";
    public static final String KEYSTOREAUTHENTICATION = "keyStoreAuthentication";
    public static final String KEYSTORELOCATION = "keyStoreLocation";
    public static final String KEYSTORESECRET = "keyStoreSecret";
    public static final String LASTUPDATECOUNT = "lastUpdateCount";
    public static final String LOCKTIMEOUT = "lockTimeout";
    public static final String LOGINTIMEOUT = "loginTimeout";
    public static final String MSICLIENTID = "msiClientId";
    public static final String MULTISUBNETFAILOVER = "multiSubnetFailover";
    public static final String PACKETSIZE = "packetSize";
    public static final String PASSWORD = "password";
    public static final String PORTNUMBER = "portNumber";
    public static final String PORT = "port";
    public static final String QUERYTIMEOUT = "queryTimeout";
    public static final String RESPONSEBUFFERING = "responseBuffering";
    public static final String SELECTMETHOD = "selectMethod";
    public static final String SENDSTRINGPARAMETERSASUNICODE = "sendStringParametersAsUnicode";
    public static final String SENDTIMEASDATETIME = "sendTimeAsDatetime";
    public static final String SERVERNAME = "serverName";
    public static final String SERVER = "server";
    /**
     * Capitals inside values are irregular: SERVERNAMEASACE maps to serverNameAsACE and
     * WORKSTATIONID to workstationID, which the upper-cased constant names do not show.
     */
    public static final String SERVERNAMEASACE = "serverNameAsACE";
    public static final String SERVERPREPAREDSTATEMENTDISCARDTHRESHOLD = "serverPreparedStatementDiscardThreshold";
    public static final String SERVERSPN = "serverSpn";
    public static final String STATEMENTPOOLINGCACHESIZE = "statementPoolingCacheSize";
    /**
     * The list is mostly alphabetical by value, with exceptions such as STATEMENTPOOLINGCACHESIZE
     * before SOCKETTIMEOUT and DATABASENAME before DATABASE.
     */
    public static final String SOCKETTIMEOUT = "socketTimeout";
    public static final String SSLPROTOCOL = "sslProtocol";
    public static final String TRANSPARENTNETWORKIPRESOLUTION = "transparentNetworkIPResolution";
    public static final String TRUSTMANAGERCLASS = "trustManagerClass";
    public static final String TRUSTMANAGERCONSTRUCTORARG = "trustManagerConstructorArg";
    public static final String TRUSTSERVERCERTIFICATE = "trustServerCertificate";
    public static final String TRUSTSTORE = "trustStore";
    public static final String TRUSTSTOREPASSWORD = "trustStorePassword";
    public static final String TRUSTSTORETYPE = "trustStoreType";
    public static final String USEBULKCOPYFORBATCHINSERT = "useBulkCopyForBatchInsert";
    public static final String USERNAME = "userName";
    public static final String USER = "user";
    public static final String WORKSTATIONID = "workstationID";
    public static final String XOPENSTATES = "xopenStates";
}
