/*
 * Declares public static final String constants whose values are MySQL JDBC connection-property
 * names, so callers can name a key with a compiler-checked identifier instead of retyping the
 * literal. There are no methods and no instance fields, so the constants are read through the
 * class name and no instance is needed. Each constant name is its value upper-cased with
 * separators dropped, for example "connectTimeout" gives CONNECTTIMEOUT. The value, not the name,
 * is the key, and its exact casing matters because String comparison is case-sensitive.
 */
package com.appdynamics.ui.api.dbmon.dto.jdbcproperties;

import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The two code-generation markers take no arguments and leave the fields unchanged. The
 * suppression lists a single rule id. javac must ignore warning names it does not recognise, so
 * the entry matters only to an analysis tool that reads it, and removing it changes no value.
 */
@UiCodeGen
@TypeScriptConstantClass
@SuppressWarnings({"com.thed.sonar.rules.squid:S1192"})
public class MysqlJdbcProperties {

    //<editor-fold desc="property names">
    public static final String USER                                         = "user";                                       // user
    // "user" and "password" hold the same strings as the USER and PASSWORD constants of
    // OracleJdbcProperties and PostgreJdbcProperties. Each is initialised from a literal, and
    // equal literals are interned to one String, so both equals and == match across the three
    // classes.
    public static final String PASSWORD                                     = "password";                                   // password
    // These fields are compile-time constants, so javac copies each string into every class that
    // reads it. A changed value reaches those callers only after they are recompiled as well.
    public static final String CONNECTIONATTRIBUTES                         = "connectionAttributes";                       // connectionAttributes
    public static final String CONNECTIONLIFECYCLEINTERCEPTORS              = "connectionLifecycleInterceptors";            // connectionLifecycleInterceptors
    // Because they are constant variables, these fields can also serve as case labels in a switch
    // over a String and as annotation element values, which a non-final field or a getter could
    // not.
    public static final String USECONFIGS                                   = "useConfigs";                                 // useConfigs
    // AUTHENTICATIONPLUGINS, DEFAULTAUTHENTICATIONPLUGIN and DISABLEDAUTHENTICATIONPLUGINS are
    // three distinct keys. The first and last end in a plural "s" and the middle one does not, so
    // a hand-typed literal is easy to get wrong where the constant is not.
    public static final String AUTHENTICATIONPLUGINS                        = "authenticationPlugins";                      // authenticationPlugins
    public static final String CREATEDATABASEIFNOTEXIST                     = "createDatabaseIfNotExist";                   // createDatabaseIfNotExist
    public static final String DEFAULTAUTHENTICATIONPLUGIN                  = "defaultAuthenticationPlugin";                // defaultAuthenticationPlugin
    public static final String DETECTCUSTOMCOLLATIONS                       = "detectCustomCollations";                     // detectCustomCollations
    public static final String DISABLEDAUTHENTICATIONPLUGINS                = "disabledAuthenticationPlugins";              // disabledAuthenticationPlugins
    public static final String DISCONNECTONEXPIREDPASSWORDS                 = "disconnectOnExpiredPasswords";               // disconnectOnExpiredPasswords
    public static final String INTERACTIVECLIENT                            = "interactiveClient";                          // interactiveClient
    // passwordCharacterEncoding, characterEncoding and clobCharacterEncoding further down share a
    // suffix but are separate keys. A whole-string match on one never hits another.
    public static final String PASSWORDCHARACTERENCODING                    = "passwordCharacterEncoding";                  // passwordCharacterEncoding
    public static final String PROPERTIESTRANSFORM                          = "propertiesTransform";                        // propertiesTransform
    public static final String ROLLBACKONPOOLEDCLOSE                        = "rollbackOnPooledClose";                      // rollbackOnPooledClose
    public static final String USEAFFECTEDROWS                              = "useAffectedRows";                            // useAffectedRows
    public static final String CHARACTERENCODING                            = "characterEncoding";                          // characterEncoding
    public static final String CHARACTERSETRESULTS                          = "characterSetResults";                        // characterSetResults
    public static final String CONNECTIONCOLLATION                          = "connectionCollation";                        // connectionCollation
    public static final String SESSIONVARIABLES                             = "sessionVariables";                           // sessionVariables
    // The SOCKS proxy host and port are two separate keys rather than one combined entry.
    public static final String SOCKSPROXYHOST                               = "socksProxyHost";                             // socksProxyHost
    public static final String SOCKSPROXYPORT                               = "socksProxyPort";                             // socksProxyPort
    public static final String SOCKETFACTORY                                = "socketFactory";                              // socketFactory
    // CONNECTTIMEOUT, SOCKETTIMEOUT, TCPKEEPALIVE and SOCKETFACTORY carry the same strings as the
    // like-named constants in PostgreJdbcProperties, so either class yields an identical key for
    // them.
    public static final String CONNECTTIMEOUT                               = "connectTimeout";                             // connectTimeout
    public static final String SOCKETTIMEOUT                                = "socketTimeout";                              // socketTimeout
    public static final String LOCALSOCKETADDRESS                           = "localSocketAddress";                         // localSocketAddress
    public static final String MAXALLOWEDPACKET                             = "maxAllowedPacket";                           // maxAllowedPacket
    public static final String TCPKEEPALIVE                                 = "tcpKeepAlive";                               // tcpKeepAlive
    public static final String TCPNODELAY                                   = "tcpNoDelay";                                 // tcpNoDelay
    // The buffer keys here use the short forms "Rcv" and "Snd". PostgreJdbcProperties spells its
    // buffer keys out as sendBufferSize, recvBufferSize and receiveBufferSize, so the two sets are
    // not interchangeable.
    public static final String TCPRCVBUF                                    = "tcpRcvBuf";                                  // tcpRcvBuf
    public static final String TCPSNDBUF                                    = "tcpSndBuf";                                  // tcpSndBuf
    public static final String TCPTRAFFICCLASS                              = "tcpTrafficClass";                            // tcpTrafficClass
    public static final String USECOMPRESSION                               = "useCompression";                             // useCompression
    public static final String USEUNBUFFEREDINPUT                           = "useUnbufferedInput";                         // useUnbufferedInput
    public static final String ALLOWMULTIQUERIES                            = "allowMultiQueries";                          // allowMultiQueries
    // useSSL and requireSSL write the acronym in capitals, while sslMode further down starts it in
    // lower case. Casing is not uniform even within this class, so a value cannot be rebuilt from
    // its constant name.
    public static final String USESSL                                       = "useSSL";                                     // useSSL
    public static final String REQUIRESSL                                   = "requireSSL";                                 // requireSSL
    public static final String VERIFYSERVERCERTIFICATE                      = "verifyServerCertificate";                    // verifyServerCertificate
    public static final String CLIENTCERTIFICATEKEYSTOREURL                = "clientCertificateKeyStoreUrl";               // clientCertificateKeyStoreUrl
    public static final String CLIENTCERTIFICATEKEYSTORETYPE                = "clientCertificateKeyStoreType";              // clientCertificateKeyStoreType
    // The keystore password keys, like PASSWORD above, are only key names; the class holds no
    // password values.
    public static final String CLIENTCERTIFICATEKEYSTOREPASSWORD            = "clientCertificateKeyStorePassword";          // clientCertificateKeyStorePassword
    public static final String TRUSTCERTIFICATEKEYSTOREURL                  = "trustCertificateKeyStoreUrl";                // trustCertificateKeyStoreUrl
    public static final String TRUSTCERTIFICATEKEYSTORETYPE                 = "trustCertificateKeyStoreType";               // trustCertificateKeyStoreType
    public static final String TRUSTCERTIFICATEKEYSTOREPASSWORD             = "trustCertificateKeyStorePassword";           // trustCertificateKeyStorePassword
    // enabledSSLCipherSuites and enabledTLSProtocols begin with "enabled", unlike the "enable"
    // prefix of enableEscapeProcessing, enableQueryTimeouts and enablePacketDebug further down.
    public static final String ENABLEDSSLCIPHERSUITES                       = "enabledSSLCipherSuites";                     // enabledSSLCipherSuites
    public static final String ENABLEDTLSPROTOCOLS                          = "enabledTLSProtocols";                        // enabledTLSProtocols
    // allowLoadLocalInfile and allowUrlInLocalInfile write "Infile" and "Url" in mixed case, while
    // serverRSAPublicKeyFile below keeps RSA in capitals.
    public static final String ALLOWLOADLOCALINFILE                         = "allowLoadLocalInfile";                       // allowLoadLocalInfile
    public static final String ALLOWURLINLOCALINFILE                        = "allowUrlInLocalInfile";                      // allowUrlInLocalInfile
    public static final String ALLOWPUBLICKEYRETRIEVAL                      = "allowPublicKeyRetrieval";                    // allowPublicKeyRetrieval
    public static final String PARANOID                                     = "paranoid";                                   // paranoid
    public static final String SERVERRSAPUBLICKEYFILE                       = "serverRSAPublicKeyFile";                     // serverRSAPublicKeyFile
    // SSLMODE holds "sslMode", PostgreJdbcProperties.SSLMODE holds the all-lowercase "sslmode",
    // and XDEVAPI_SSL_MODE below holds "xdevapi.ssl-mode". The three constants look alike but name
    // different keys.
    public static final String SSLMODE                                      = "sslMode";                                    // sslMode
    public static final String CONTINUEBATCHONERROR                         = "continueBatchOnError";                       // continueBatchOnError
    public static final String DONTTRACKOPENRESOURCES                       = "dontTrackOpenResources";                     // dontTrackOpenResources
    public static final String QUERYINTERCEPTORS                            = "queryInterceptors";                          // queryInterceptors
    public static final String QUERYTIMEOUTKILLSCONNECTION                  = "queryTimeoutKillsConnection";                // queryTimeoutKillsConnection
    public static final String ALLOWNANANDINF                               = "allowNanAndInf";                             // allowNanAndInf
    // autoClosePStmtStreams, emulateUnsupportedPstmts and useServerPrepStmts use the three
    // spellings PStmt, Pstmt and PrepStmt. Keys match by exact string, so none of these spellings
    // may be normalised.
    public static final String AUTOCLOSEPSTMTSTREAMS                        = "autoClosePStmtStreams";                      // autoClosePStmtStreams
    public static final String COMPENSATEONDUPLICATEKEYUPDATECOUNTS         = "compensateOnDuplicateKeyUpdateCounts";       // compensateOnDuplicateKeyUpdateCounts
    public static final String EMULATEUNSUPPORTEDPSTMTS                     = "emulateUnsupportedPstmts";                   // emulateUnsupportedPstmts
    public static final String GENERATESIMPLEPARAMETERMETADATA              = "generateSimpleParameterMetadata";            // generateSimpleParameterMetadata
    public static final String PROCESSESCAPECODESFORPREPSTMTS               = "processEscapeCodesForPrepStmts";             // processEscapeCodesForPrepStmts
    public static final String USESERVERPREPSTMTS                           = "useServerPrepStmts";                         // useServerPrepStmts
    public static final String USESTREAMLENGTHSINPREPSTMTS                  = "useStreamLengthsInPrepStmts";                // useStreamLengthsInPrepStmts
    public static final String CLOBBERSTREAMINGRESULTS                      = "clobberStreamingResults";                    // clobberStreamingResults
    public static final String EMPTYSTRINGSCONVERTTOZERO                    = "emptyStringsConvertToZero";                  // emptyStringsConvertToZero
    public static final String HOLDRESULTSOPENOVERSTATEMENTCLOSE            = "holdResultsOpenOverStatementClose";          // holdResultsOpenOverStatementClose
    public static final String JDBCCOMPLIANTTRUNCATION                      = "jdbcCompliantTruncation";                    // jdbcCompliantTruncation
    // MAXROWS, like the other size and count keys, stores only the key; the class carries no
    // defaults or limits for any setting.
    public static final String MAXROWS                                      = "maxRows";                                    // maxRows
    public static final String NETTIMEOUTFORSTREAMINGRESULTS                = "netTimeoutForStreamingResults";              // netTimeoutForStreamingResults
    public static final String PADCHARSWITHSPACE                            = "padCharsWithSpace";                          // padCharsWithSpace
    public static final String POPULATEINSERTROWWITHDEFAULTVALUES           = "populateInsertRowWithDefaultValues";         // populateInsertRowWithDefaultValues
    public static final String STRICTUPDATES                                = "strictUpdates";                              // strictUpdates
    // tinyInt1isBit mixes a digit and a lower-case "is" after a capitalised "Int". Upper-casing it
    // yields TINYINT1ISBIT, but the value cannot be recovered from that name.
    public static final String TINYINT1ISBIT                                = "tinyInt1isBit";                              // tinyInt1isBit
    public static final String TRANSFORMEDBITISBOOLEAN                      = "transformedBitIsBoolean";                    // transformedBitIsBoolean
    // getProceduresReturnsFunctions starts with "get" yet is a plain key string like the rest, not
    // an accessor.
    public static final String GETPROCEDURESRETURNSFUNCTIONS                = "getProceduresReturnsFunctions";              // getProceduresReturnsFunctions
    public static final String NOACCESSTOPROCEDUREBODIES                    = "noAccessToProcedureBodies";                  // noAccessToProcedureBodies
    public static final String NULLCATALOGMEANSCURRENT                      = "nullCatalogMeansCurrent";                    // nullCatalogMeansCurrent
    public static final String USEHOSTSINPRIVILEGES                         = "useHostsInPrivileges";                       // useHostsInPrivileges
    public static final String USEINFORMATIONSCHEMA                         = "useInformationSchema";                       // useInformationSchema
    // Once word boundaries are upper-cased away, BLOBSENDCHUNKSIZE and BLOBSARESTRINGS read alike
    // at the start; their values "blobSendChunkSize" and "blobsAreStrings" differ in whether
    // "blob" is plural.
    public static final String AUTODESERIALIZE                              = "autoDeserialize";                            // autoDeserialize
    public static final String BLOBSENDCHUNKSIZE                            = "blobSendChunkSize";                          // blobSendChunkSize
    public static final String BLOBSARESTRINGS                              = "blobsAreStrings";                            // blobsAreStrings
    public static final String CLOBCHARACTERENCODING                        = "clobCharacterEncoding";                      // clobCharacterEncoding
    public static final String EMULATELOCATORS                              = "emulateLocators";                            // emulateLocators
    public static final String FUNCTIONSNEVERRETURNBLOBS                    = "functionsNeverReturnBlobs";                  // functionsNeverReturnBlobs
    public static final String LOCATORFETCHBUFFERSIZE                       = "locatorFetchBufferSize";                     // locatorFetchBufferSize
    // noDatetimeStringSync writes "Datetime" with a lower-case t, while zeroDateTimeBehavior below
    // writes "DateTime"; each spelling is part of its key.
    public static final String NODATETIMESTRINGSYNC                         = "noDatetimeStringSync";                       // noDatetimeStringSync
    public static final String SENDFRACTIONALSECONDS                        = "sendFractionalSeconds";                      // sendFractionalSeconds
    public static final String SERVERTIMEZONE                               = "serverTimezone";                             // serverTimezone
    public static final String TREATUTILDATEASTIMESTAMP                     = "treatUtilDateAsTimestamp";                   // treatUtilDateAsTimestamp
    public static final String YEARISDATETYPE                               = "yearIsDateType";                             // yearIsDateType
    public static final String ZERODATETIMEBEHAVIOR                         = "zeroDateTimeBehavior";                       // zeroDateTimeBehavior
    // The reconnect and failover keys from here through allowSlaveDownConnections are flat names
    // without a prefix, unlike HA_ENABLEJMX and HA_LOADBALANCESTRATEGY, whose values carry an
    // "ha." namespace.
    public static final String AUTORECONNECT                                = "autoReconnect";                              // autoReconnect
    public static final String AUTORECONNECTFORPOOLS                        = "autoReconnectForPools";                      // autoReconnectForPools
    public static final String FAILOVERREADONLY                             = "failOverReadOnly";                           // failOverReadOnly
    public static final String MAXRECONNECTS                                = "maxReconnects";                              // maxReconnects
    public static final String RECONNECTATTXEND                             = "reconnectAtTxEnd";                           // reconnectAtTxEnd
    public static final String RETRIESALLDOWN                               = "retriesAllDown";                             // retriesAllDown
    public static final String INITIALTIMEOUT                               = "initialTimeout";                             // initialTimeout
    // queriesBeforeRetryMaster and secondsBeforeRetryMaster are distinct keys that differ only in
    // their first word.
    public static final String QUERIESBEFORERETRYMASTER                     = "queriesBeforeRetryMaster";                   // queriesBeforeRetryMaster
    public static final String SECONDSBEFORERETRYMASTER                     = "secondsBeforeRetryMaster";                   // secondsBeforeRetryMaster
    public static final String ALLOWMASTERDOWNCONNECTIONS                   = "allowMasterDownConnections";                 // allowMasterDownConnections
    public static final String ALLOWSLAVEDOWNCONNECTIONS                    = "allowSlaveDownConnections";                  // allowSlaveDownConnections
    // The dot in "ha.enableJMX" is part of the key. In the constant name it becomes an underscore
    // because a Java identifier cannot contain a dot.
    public static final String HA_ENABLEJMX                                 = "ha.enableJMX";                               // ha.enableJMX
    public static final String LOADBALANCEHOSTREMOVALGRACEPERIOD            = "loadBalanceHostRemovalGracePeriod";          // loadBalanceHostRemovalGracePeriod
    public static final String READFROMMASTERWHENNOSLAVES                   = "readFromMasterWhenNoSlaves";                 // readFromMasterWhenNoSlaves
    // The two selfDestructOnPing keys differ only in their tails, MaxOperations and
    // SecondsLifetime, and are independent entries.
    public static final String SELFDESTRUCTONPINGMAXOPERATIONS              = "selfDestructOnPingMaxOperations";            // selfDestructOnPingMaxOperations
    public static final String SELFDESTRUCTONPINGSECONDSLIFETIME            = "selfDestructOnPingSecondsLifetime";          // selfDestructOnPingSecondsLifetime
    // ha.loadBalanceStrategy is the second "ha." key and sits among loadBalance keys that have no
    // prefix. Whether a key is namespaced can only be read from its literal, not inferred from its
    // neighbours.
    public static final String HA_LOADBALANCESTRATEGY                       = "ha.loadBalanceStrategy";                     // ha.loadBalanceStrategy
    // A prefix search for "loadBalance" over these values would match every key from here through
    // loadBalanceValidateConnectionOnSwapServer and loadBalanceHostRemovalGracePeriod above. It
    // would not match ha.loadBalanceStrategy, which starts with "ha.".
    public static final String LOADBALANCEAUTOCOMMITSTATEMENTREGEX          = "loadBalanceAutoCommitStatementRegex";        // loadBalanceAutoCommitStatementRegex
    public static final String LOADBALANCEAUTOCOMMITSTATEMENTTHRESHOLD      = "loadBalanceAutoCommitStatementThreshold";    // loadBalanceAutoCommitStatementThreshold
    public static final String LOADBALANCEBLACKLISTTIMEOUT                  = "loadBalanceBlacklistTimeout";                // loadBalanceBlacklistTimeout
    public static final String LOADBALANCECONNECTIONGROUP                   = "loadBalanceConnectionGroup";                 // loadBalanceConnectionGroup
    public static final String LOADBALANCEEXCEPTIONCHECKER                  = "loadBalanceExceptionChecker";                // loadBalanceExceptionChecker
    public static final String LOADBALANCEPINGTIMEOUT                       = "loadBalancePingTimeout";                     // loadBalancePingTimeout
    public static final String LOADBALANCESQLEXCEPTIONSUBCLASSFAILOVER      = "loadBalanceSQLExceptionSubclassFailover";    // loadBalanceSQLExceptionSubclassFailover
    public static final String LOADBALANCESQLSTATEFAILOVER                  = "loadBalanceSQLStateFailover";                // loadBalanceSQLStateFailover
    public static final String LOADBALANCEVALIDATECONNECTIONONSWAPSERVER    = "loadBalanceValidateConnectionOnSwapServer";  // loadBalanceValidateConnectionOnSwapServer
    public static final String PINGLOBALTXTOPHYSICALCONNECTION              = "pinGlobalTxToPhysicalConnection";            // pinGlobalTxToPhysicalConnection
    public static final String REPLICATIONCONNECTIONGROUP                   = "replicationConnectionGroup";                 // replicationConnectionGroup
    public static final String RESOURCEID                                   = "resourceId";                                 // resourceId
    public static final String SERVERAFFINITYORDER                          = "serverAffinityOrder";                        // serverAffinityOrder
    // callableStmtCacheSize and prepStmtCacheSize put the statement word first, while
    // cacheCallableStmts and cachePrepStmts below put "cache" first. The size keys and these
    // paired keys are separate strings.
    public static final String CALLABLESTMTCACHESIZE                        = "callableStmtCacheSize";                      // callableStmtCacheSize
    public static final String METADATACACHESIZE                            = "metadataCacheSize";                          // metadataCacheSize
    public static final String USELOCALSESSIONSTATE                         = "useLocalSessionState";                       // useLocalSessionState
    public static final String USELOCALTRANSACTIONSTATE                     = "useLocalTransactionState";                   // useLocalTransactionState
    public static final String PREPSTMTCACHESIZE                            = "prepStmtCacheSize";                          // prepStmtCacheSize
    public static final String PREPSTMTCACHESQLLIMIT                        = "prepStmtCacheSqlLimit";                      // prepStmtCacheSqlLimit
    public static final String PARSEINFOCACHEFACTORY                        = "parseInfoCacheFactory";                      // parseInfoCacheFactory
    public static final String SERVERCONFIGCACHEFACTORY                     = "serverConfigCacheFactory";                   // serverConfigCacheFactory
    public static final String ALWAYSSENDSETISOLATION                       = "alwaysSendSetIsolation";                     // alwaysSendSetIsolation
    public static final String MAINTAINTIMESTATS                            = "maintainTimeStats";                          // maintainTimeStats
    public static final String USECURSORFETCH                               = "useCursorFetch";                             // useCursorFetch
    public static final String CACHECALLABLESTMTS                           = "cacheCallableStmts";                         // cacheCallableStmts
    public static final String CACHEPREPSTMTS                               = "cachePrepStmts";                             // cachePrepStmts
    public static final String CACHERESULTSETMETADATA                       = "cacheResultSetMetadata";                     // cacheResultSetMetadata
    public static final String CACHESERVERCONFIGURATION                     = "cacheServerConfiguration";                   // cacheServerConfiguration
    // defaultFetchSize differs from PostgreJdbcProperties.DEFAULTROWFETCHSIZE
    // ("defaultRowFetchSize") and OracleJdbcProperties.DEFAULTROWPREFETCH ("defaultRowPrefetch").
    // Code choosing a key per database has to take the constant from the matching class.
    public static final String DEFAULTFETCHSIZE                             = "defaultFetchSize";                           // defaultFetchSize
    public static final String DONTCHECKONDUPLICATEKEYUPDATEINSQL           = "dontCheckOnDuplicateKeyUpdateInSQL";         // dontCheckOnDuplicateKeyUpdateInSQL
    public static final String ELIDESETAUTOCOMMITS                          = "elideSetAutoCommits";                        // elideSetAutoCommits
    public static final String ENABLEESCAPEPROCESSING                       = "enableEscapeProcessing";                     // enableEscapeProcessing
    // enableQueryTimeouts, with a plural ending, and queryTimeoutKillsConnection above, with a
    // singular one, are separate keys.
    public static final String ENABLEQUERYTIMEOUTS                          = "enableQueryTimeouts";                        // enableQueryTimeouts
    public static final String LARGEROWSIZETHRESHOLD                        = "largeRowSizeThreshold";                      // largeRowSizeThreshold
    public static final String READONLYPROPAGATESTOSERVER                   = "readOnlyPropagatesToServer";                 // readOnlyPropagatesToServer
    // rewriteBatchedStatements has a lower-case w, while
    // PostgreJdbcProperties.REWRITEBATCHEDINSERTS holds "reWriteBatchedInserts" with a capital W.
    // The constant names hide this difference, so only the values show it.
    public static final String REWRITEBATCHEDSTATEMENTS                     = "rewriteBatchedStatements";                   // rewriteBatchedStatements
    public static final String USEREADAHEADINPUT                            = "useReadAheadInput";                          // useReadAheadInput
    public static final String LOGGER                                       = "logger";                                     // logger
    public static final String GATHERPERFMETRICS                            = "gatherPerfMetrics";                          // gatherPerfMetrics
    // profileSQL writes SQL in capitals, while LOGXACOMMANDS below holds "logXaCommands" with Xa
    // in mixed case; both are copied as given.
    public static final String PROFILESQL                                   = "profileSQL";                                 // profileSQL
    public static final String REPORTMETRICSINTERVALMILLIS                  = "reportMetricsIntervalMillis";                // reportMetricsIntervalMillis
    public static final String MAXQUERYSIZETOLOG                            = "maxQuerySizeToLog";                          // maxQuerySizeToLog
    public static final String PACKETDEBUGBUFFERSIZE                        = "packetDebugBufferSize";                      // packetDebugBufferSize
    // SLOWQUERYTHRESHOLDMILLIS and SLOWQUERYTHRESHOLDNANOS are two distinct keys whose names end
    // in different units. They share no string, so one cannot stand in for the other.
    public static final String SLOWQUERYTHRESHOLDMILLIS                     = "slowQueryThresholdMillis";                   // slowQueryThresholdMillis
    public static final String SLOWQUERYTHRESHOLDNANOS                      = "slowQueryThresholdNanos";                    // slowQueryThresholdNanos
    public static final String USEUSAGEADVISOR                              = "useUsageAdvisor";                            // useUsageAdvisor
    public static final String AUTOGENERATETESTCASESCRIPT                   = "autoGenerateTestcaseScript";                 // autoGenerateTestcaseScript
    public static final String AUTOSLOWLOG                                  = "autoSlowLog";                                // autoSlowLog
    public static final String CLIENTINFOPROVIDER                           = "clientInfoProvider";                         // clientInfoProvider
    public static final String ENABLEPACKETDEBUG                            = "enablePacketDebug";                          // enablePacketDebug
    public static final String EXPLAINSLOWQUERIES                           = "explainSlowQueries";                         // explainSlowQueries
    public static final String LOGSLOWQUERIES                               = "logSlowQueries";                             // logSlowQueries
    public static final String LOGXACOMMANDS                                = "logXaCommands";                              // logXaCommands
    public static final String PROFILEREVENTHANDLER                         = "profilerEventHandler";                       // profilerEventHandler
    public static final String RESULTSETSIZETHRESHOLD                       = "resultSetSizeThreshold";                     // resultSetSizeThreshold
    public static final String TRACEPROTOCOL                                = "traceProtocol";                              // traceProtocol
    public static final String USENANOSFORELAPSEDTIME                       = "useNanosForElapsedTime";                     // useNanosForElapsedTime
    public static final String USEONLYSERVERERRORMESSAGES                   = "useOnlyServerErrorMessages";                 // useOnlyServerErrorMessages
    public static final String DUMPQUERIESONEXCEPTION                       = "dumpQueriesOnException";                     // dumpQueriesOnException
    public static final String EXCEPTIONINTERCEPTORS                        = "exceptionInterceptors";                      // exceptionInterceptors
    public static final String IGNORENONTXTABLES                            = "ignoreNonTxTables";                          // ignoreNonTxTables
    // INCLUDEINNODBSTATUSINDEADLOCKEXCEPTIONS holds "includeInnodbStatusInDeadlockExceptions" with
    // Innodb in mixed case, another spelling that upper-casing hides.
    public static final String INCLUDEINNODBSTATUSINDEADLOCKEXCEPTIONS      = "includeInnodbStatusInDeadlockExceptions";    // includeInnodbStatusInDeadlockExceptions
    public static final String INCLUDETHREADDUMPINDEADLOCKEXCEPTIONS        = "includeThreadDumpInDeadlockExceptions";      // includeThreadDumpInDeadlockExceptions
    public static final String INCLUDETHREADNAMESASSTATEMENTCOMMENT         = "includeThreadNamesAsStatementComment";       // includeThreadNamesAsStatementComment
    // OVERRIDESUPPORTSINTEGRITYENHANCEMENTFACILITY is the longest key here. Its trailing comment
    // sits flush against the semicolon because the value overruns the column the other lines are
    // padded to.
    public static final String OVERRIDESUPPORTSINTEGRITYENHANCEMENTFACILITY = "overrideSupportsIntegrityEnhancementFacility";// overrideSupportsIntegrityEnhancementFacility
    public static final String ULTRADEVHACK                                 = "ultraDevHack";                               // ultraDevHack
    public static final String USECOLUMNNAMESINFINDCOLUMN                   = "useColumnNamesInFindColumn";                 // useColumnNamesInFindColumn
    public static final String PEDANTIC                                     = "pedantic";                                   // pedantic
    public static final String USEOLDALIASMETADATABEHAVIOR                  = "useOldAliasMetadataBehavior";                // useOldAliasMetadataBehavior
    // The xdevapi keys put a dot after the prefix, and some have hyphens inside, as in
    // "xdevapi.connect-timeout". Both characters map to underscores in the constant names, giving
    // XDEVAPI_CONNECT_TIMEOUT, a different key from CONNECTTIMEOUT ("connectTimeout").
    public static final String XDEVAPI_ASYNCRESPONSETIMEOUT                 = "xdevapi.asyncResponseTimeout";                 //xdevapi.asyncResponseTimeout
    public static final String XDEVAPI_AUTH                                 = "xdevapi.auth";                                 //xdevapi.auth
    public static final String XDEVAPI_CONNECT_TIMEOUT                      = "xdevapi.connect-timeout";                      //xdevapi.connect-timeout
    public static final String XDEVAPI_SSL_MODE                             = "xdevapi.ssl-mode";                             //xdevapi.ssl-mode
    // XDEVAPI_SSL_TRUSTSTORE and the password and type keys after it share the stem
    // "xdevapi.ssl-truststore", with "-password" and "-type" appended. The
    // trustCertificateKeyStore keys above are unrelated strings.
    public static final String XDEVAPI_SSL_TRUSTSTORE                       = "xdevapi.ssl-truststore";                       //xdevapi.ssl-truststore
    public static final String XDEVAPI_SSL_TRUSTSTORE_PASSWORD              = "xdevapi.ssl-truststore-password";              //xdevapi.ssl-truststore-password
    public static final String XDEVAPI_SSL_TRUSTSTORE_TYPE                  = "xdevapi.ssl-truststore-type";                  //xdevapi.ssl-truststore-type
    // xdevapi.useAsyncProtocol uses camel case after the dot and no hyphen, unlike its hyphenated
    // neighbours, so the xdevapi keys follow no single spelling rule either.
    public static final String XDEVAPI_USEASYNCPROTOCOL                     = "xdevapi.useAsyncProtocol";                     //xdevapi.useAsyncProtocol

    //</editor-fold>

}
