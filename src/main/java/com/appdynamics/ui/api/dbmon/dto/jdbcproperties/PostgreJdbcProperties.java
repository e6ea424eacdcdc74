/*
 * Declares public static final String constants whose values are PostgreSQL JDBC
 * connection-property names, read through the class name since there are no instance fields. Each
 * constant name is its value upper-cased, so PREFERQUERYMODE holds "preferQueryMode". Several
 * values match MysqlJdbcProperties exactly (user, password, connectTimeout, socketTimeout,
 * tcpKeepAlive, socketFactory). Others only look alike, such as "sslmode" here versus "sslMode"
 * there.
 */
package com.appdynamics.ui.api.dbmon.dto.jdbcproperties;

import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TypeScriptConstantClass
public class PostgreJdbcProperties {

    //<editor-fold desc="property names">
    public static final String USER                         = "user";               // user
    public static final String PASSWORD                     = "password";           // password
    public static final String SSL                          = "ssl";                // ssl
    /**
     * The ssl keys from here through sslpassword are all lower case, unlike most keys in this
     * class; a lookup with "sslFactory" or "sslMode" would not match them.
     */
    public static final String SSLFACTORY                   = "sslfactory";         // sslfactory
    public static final String SSLMODE                      = "sslmode";            // sslmode
    public static final String SSLCERT                      = "sslcert";            // sslcert
    public static final String SSLKEY                       = "sslkey";             // sslkey
    public static final String SSLROOTCERT                  = "sslrootcert";        // sslrootcert
    public static final String SSLHOSTNAMEVERIFIER          = "sslhostnameverifier";// sslhostnameverifier
    /**
     * SSLPASSWORDCALLBACK and SSLPASSWORD are separate keys even though one value is a prefix of
     * the other. An exact-match lookup keeps them apart, but a startsWith test would not.
     */
    public static final String SSLPASSWORDCALLBACK          = "sslpasswordcallback";// sslpasswordcallback
    public static final String SSLPASSWORD                  = "sslpassword";        // sslpassword
    /**
     * sendBufferSize and recvBufferSize pair up here, and receiveBufferSize further down is a
     * third, differently spelt key. RECVBUFFERSIZE and RECEIVEBUFFERSIZE are not aliases of each
     * other.
     */
    public static final String SENDBUFFERSIZE               = "sendBufferSize";     // sendBufferSize
    public static final String RECVBUFFERSIZE               = "recvBufferSize";     // recvBufferSize
    public static final String PROTOCOLVERSION              = "protocolVersion";    // protocolVersion
    public static final String LOGGERLEVEL                  = "loggerLevel";        // loggerLevel
    public static final String LOGGERFILE                   = "loggerFile";         // loggerFile
    public static final String ALLOWENCODINGCHANGES         = "allowEncodingChanges";   // allowEncodingChanges
    public static final String LOGUNCLOSEDCONNECTIONS       = "logUnclosedConnections"; // logUnclosedConnections
    public static final String AUTOSAVE                     = "autosave";           // autosave
    public static final String BINARYTRANSFERENABLE         = "binaryTransferEnable";   // binaryTransferEnable
    public static final String BINARYTRANSFERDISABLE        = "binaryTransferDisable";  // binaryTransferDisable
    public static final String PREPARETHRESHOLD             = "prepareThreshold";       // prepareThreshold
    public static final String PREPAREDSTATEMENTCACHEQUERIES    = "preparedStatementCacheQueries";  // preparedStatementCacheQueries
    /**
     * preparedStatementCacheSizeMiB ends in mixed-case MiB, which upper-casing hides in
     * PREPAREDSTATEMENTCACHESIZEMIB.
     */
    public static final String PREPAREDSTATEMENTCACHESIZEMIB    = "preparedStatementCacheSizeMiB";  // preparedStatementCacheSizeMiB
    public static final String PREFERQUERYMODE              = "preferQueryMode";    // preferQueryMode
    public static final String DEFAULTROWFETCHSIZE          = "defaultRowFetchSize";    // defaultRowFetchSize
    public static final String LOGINTIMEOUT                 = "loginTimeout";       // loginTimeout
    public static final String CONNECTTIMEOUT               = "connectTimeout";     // connectTimeout
    public static final String SOCKETTIMEOUT                = "socketTimeout";      // socketTimeout
    public static final String CANCELSIGNALTIMEOUT          = "cancelSignalTimeout";// cancelSignalTimeout
    public static final String TCPKEEPALIVE                 = "tcpKeepAlive";       // tcpKeepAlive
    public static final String UNKNOWNLENGTH                = "unknownLength";      // unknownLength
    /**
     * stringtype is lower case throughout, while ApplicationName below starts with a capital A;
     * both spellings are part of the key.
     */
    public static final String STRINGTYPE                   = "stringtype";         // stringtype
    public static final String KERBEROSSERVERNAME           = "kerberosServerName"; // kerberosServerName
    public static final String JAASAPPLICATIONNAME          = "jaasApplicationName";// jaasApplicationName
    public static final String JAASLOGIN                    = "jaasLogin";          // jaasLogin
    public static final String APPLICATIONNAME              = "ApplicationName";    // ApplicationName
    public static final String GSSLIB                       = "gsslib";             // gsslib
    public static final String SSPISERVICECLASS             = "sspiServiceClass";   // sspiServiceClass
    public static final String USESPNEGO                    = "useSpnego";          // useSpnego
    public static final String RECEIVEBUFFERSIZE            = "receiveBufferSize";  // receiveBufferSize
    /**
     * readOnly here does not match MySQL's readOnlyPropagatesToServer, since matching is on the
     * whole string.
     */
    public static final String READONLY                     = "readOnly";           // readOnly
    public static final String DISABLECOLUMNSANITISER       = "disableColumnSanitiser"; // disableColumnSanitiser
    public static final String ASSUMEMINSERVERVERSION       = "assumeMinServerVersion"; // assumeMinServerVersion
    public static final String CURRENTSCHEMA                = "currentSchema";      // currentSchema
    public static final String TARGETSERVERTYPE             = "targetServerType";   // targetServerType
    public static final String HOSTRECHECKSECONDS           = "hostRecheckSeconds"; // hostRecheckSeconds
    public static final String LOADBALANCEHOSTS             = "loadBalanceHosts";   // loadBalanceHosts
    public static final String SOCKETFACTORY                = "socketFactory";      // socketFactory
    /**
     * reWriteBatchedInserts has a capital W after "re", which REWRITEBATCHEDINSERTS does not show;
     * the literal must keep it.
     */
    public static final String REWRITEBATCHEDINSERTS        = "reWriteBatchedInserts";  // reWriteBatchedInserts
    /**
     * replication ends the list. A new key belongs before the closing fold marker so the editor
     * region still covers it.
     */
    public static final String REPLICATION                  = "replication";        // replication
    //</editor-fold>

}
