/*
 * Declares public static final String constants whose values are Oracle JDBC connection-property
 * names, read through the class name since there are no instance fields. As in the MySQL and
 * Postgres classes, each constant name is its value upper-cased.
 */
package com.appdynamics.ui.api.dbmon.dto.jdbcproperties;

import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TypeScriptConstantClass
public class OracleJdbcProperties {

    //<editor-fold desc="property names">
    public static final String USER                             = "user";                   // user
    public static final String PASSWORD                         = "password";               // password
    public static final String DATABASE                         = "database";               // database
    /**
     * internal_logon keeps its underscore in INTERNAL_LOGON.
     */
    public static final String INTERNAL_LOGON                   = "internal_logon";         // internal_logon
    public static final String DEFAULTROWPREFETCH               = "defaultRowPrefetch";     // defaultRowPrefetch
    public static final String REMARKSREPORTING                 = "remarksReporting";       // remarksReporting
    public static final String DEFAULTBATCHVALUE                = "defaultBatchValue";      // defaultBatchValue
    public static final String INCLUDESYNONYMS                  = "includeSynonyms";        // includeSynonyms
    public static final String PROCESSESCAPES                   = "processEscapes";         // processEscapes
    public static final String DEFAULTNCHAR                     = "defaultNChar";           // defaultNChar
    public static final String USEFETCHSIZEWITHLONGCOLUMN       = "useFetchSizeWithLongColumn"; // useFetchSizeWithLongColumn
    /**
     * SetFloatAndDoubleUseBinary begins with a capital S, unlike the other keys, and the value
     * must keep it.
     */
    public static final String SETFLOATANDDOUBLEUSEBINARY       = "SetFloatAndDoubleUseBinary"; // SetFloatAndDoubleUseBinary

    //</editor-fold>

}
