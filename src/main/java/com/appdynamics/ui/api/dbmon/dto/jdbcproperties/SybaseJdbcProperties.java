/*
 * Gathers Sybase JDBC property key names as public string constants, with no instance state and no
 * methods. The value of each constant is spelled exactly like its identifier, so code that matches
 * keys by text and code that refers to the constant agree only while the two stay identical.
 */
package com.appdynamics.ui.api.dbmon.dto.jdbcproperties;

import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Properties related to SybaseJdbcDriver
 *
 */
@UiCodeGen
@TypeScriptConstantClass
public class SybaseJdbcProperties {

    /**
     * Every constant here is a compile-time String constant, so its value is inlined into each
     * class that refers to it. A changed value takes effect in those classes only after they are
     * recompiled.
     */
    public static final String ALTERNATE_SERVER_NAME = "ALTERNATE_SERVER_NAME";

    /**
     * The extra space after the type is formatting only; the value still matches the identifier
     * letter for letter, as with every other key here.
     */
    public static final String  APPLICATIONNAME = "APPLICATIONNAME";

    public static final String BE_AS_JDBC_COMPLIANT_AS_POSSIBLE = "BE_AS_JDBC_COMPLIANT_AS_POSSIBLE";

    public static final String CACHE_COLUMN_METADATA = "CACHE_COLUMN_METADATA";

    public static final String CANCEL_ALL = "CANCEL_ALL";

    public static final String CAPABILITY_TIME = "CAPABILITY_TIME";

    public static final String CAPABILITY_WIDETABLE = "CAPABILITY_WIDETABLE";

    public static final String CHARSET = "CHARSET";

    public static final String CHARSET_CONVERTER_CLASS = "CHARSET_CONVERTER_CLASS";

    public static final String CLASS_LOADER = "CLASS_LOADER";

    public static final String CONNECTION_FAILOVER = "CONNECTION_FAILOVER";

    public static final String CRC = "CRC";

    public static final String DATABASE = "DATABASE";

    public static final String DEFAULT_QUERY_TIMEOUT = "DEFAULT_QUERY_TIMEOUT";

    public static final String DISABLE_UNICHAR_SENDING = "DISABLE_UNICHAR_SENDING";


    public static final String DISABLE_UNPROCESSED_PARAM_WARNINGS = "DISABLE_UNPROCESSED_PARAM_WARNINGS";


    public static final String DYNAMIC_PREPARE = "DYNAMIC_PREPARE";


    public static final String ENABLE_BULK_LOAD = "ENABLE_BULK_LOAD";


    public static final String ENABLE_SERVER_PACKETSIZE = "ENABLE_SERVER_PACKETSIZE";


    public static final String ENCRYPT_PASSWORD = "ENCRYPT_PASSWORD";


    public static final String ESCAPE_PROCESSING_DEFAULT = "ESCAPE_PROCESSING_DEFAULT";


    public static final String EXPIRESTRING = "EXPIRESTRING";


    public static final String FAKE_METADATA = "FAKE_METADATA";


    /**
     * The literal on the continuation line carries no leading whitespace, so breaking the
     * declaration across lines does not change the key.
     */
    public static final String GET_BY_NAME_USES_COLUMN_LABEL =
                                            "GET_BY_NAME_USES_COLUMN_LABEL";


    public static final String GET_COLUMN_LABEL_FOR_NAME = "GET_COLUMN_LABEL_FOR_NAME";


    public static final String GSSMANAGER_CLASS = "GSSMANAGER_CLASS";


    public static final String HOSTNAME = "HOSTNAME";


    public static final String HOSTPROC = "HOSTPROC";


    public static final String IGNORE_DONE_IN_PROC = "IGNORE_DONE_IN_PROC";


    public static final String IMPLICIT_CURSOR_FETCH_SIZE = "IMPLICIT_CURSOR_FETCH_SIZE";


    public static final String INTERNAL_QUERY_TIMEOUT = "INTERNAL_QUERY_TIMEOUT";


    public static final String IS_CLOSED_TEST = "IS_CLOSED_TEST";


    public static final String J2EE_TCK_COMPLIANT = "J2EE_TCK_COMPLIANT";


    public static final String JCE_PROVIDER_CLASS = "JCE_PROVIDER_CLASS";


    /**
     * Only the key name is stored here; this class holds and checks no driver version number.
     */
    public static final String JCONNECT_VERSION = "JCONNECT_VERSION";


    public static final String LANGUAGE = "LANGUAGE";


    public static final String LANGUAGE_CURSOR = "LANGUAGE_CURSOR";


    public static final String LITERAL_PARAMS = "LITERAL_PARAMS";


    /**
     * This key and PASSWORD, REMOTEPWD and ENCRYPT_PASSWORD have password-related names; the class
     * keeps just the names and never any password value.
     */
    public static final String NEWPASSWORD = "NEWPASSWORD";


    public static final String PACKETSIZE = "PACKETSIZE";


    public static final String PASSWORD = "PASSWORD";


    public static final String PRELOAD_JARS = "PRELOAD_JARS";


    public static final String PROMPT_FOR_NEWPASSWORD = "PROMPT_FOR_NEWPASSWORD";


    public static final String PROTOCOL_CAPTURE = "PROTOCOL_CAPTURE";


    public static final String PROXY = "PROXY";


    public static final String QUERY_TIMEOUT_CANCELS_ALL =
            "QUERY_TIMEOUT_CANCELS_ALL";


    public static final String REMOTEPWD = "REMOTEPWD";


    public static final String REPEAT_READ = "REPEAT_READ";


    public static final String REQUEST_HA_SESSION = "REQUEST_HA_SESSION";


    public static final String REQUEST_KERBEROS_SESSION =
                                                "REQUEST_KERBEROS_SESSION";


    public static final String RETRY_WITH_NO_ENCRYPTION =
                                                "RETRY_WITH_NO_ENCRYPTION";


    public static final String RMNAME = "RMNAME";


    public static final String SECONDARY_SERVER_HOSTPORT =
                                        "SECONDARY_SERVER_HOSTPORT";


    public static final String SELECT_OPENS_CURSOR = "SELECT_OPENS_CURSOR";


    public static final String SERIALIZE_REQUESTS =
                                            "SERIALIZE_REQUESTS";


    public static final String SERVER_INITIATED_TRANSACTIONS =
                                                "SERVER_INITIATED_TRANSACTIONS";


    /**
     * The constants are mostly in alphabetical order, but SERVICENAME comes before SERVERTYPE;
     * nothing in the class depends on the order.
     */
    public static final String SERVICENAME = "SERVICENAME";


    public static final String SERVERTYPE = "SERVERTYPE";

    public static final String SERVICE_PRINCIPAL_NAME = "SERVICE_PRINCIPAL_NAME";


    public static final String SESSION_ID = "SESSION_ID";


    public static final String SESSION_TIMEOUT = "SESSION_TIMEOUT";


    public static final String SQLINITSTRING = "SQLINITSTRING";


    /**
     * Keys with size, timeout or count names, such as this one, PACKETSIZE and
     * DEFAULT_QUERY_TIMEOUT, are typed here only as String names; the class defines no value type
     * or range for them.
     */
    public static final String STREAM_CACHE_SIZE = "STREAM_CACHE_SIZE";


    public static final String SYBSOCKET_FACTORY = "SYBSOCKET_FACTORY";


    public static final String TEXTSIZE = "TEXTSIZE";


    public static final String USE_METADATA = "USE_METADATA";


    /**
     * A new property is added by declaring one more constant of the same form, with the value
     * equal to the identifier.
     */
    public static final String USER = "USER";


    public static final String VERSIONSTRING = "VERSIONSTRING";


}
