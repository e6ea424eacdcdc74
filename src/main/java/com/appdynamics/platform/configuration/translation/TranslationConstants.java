/*
 * Holds the string keys and type names that the configuration translation code uses, all taken
 * from generated enum constants and entity classes so they stay in step with those definitions.
 * One group keeps the raw upper-case enum constant name. Another group is passed through
 * convertString into lowercase hyphenated form, and TranslationUtils compares and emits
 * split-scheme and segment values in that form. A third group holds the fully qualified class
 * names of three persistence entities. All values are fixed once, when the class initializes.
 */
package com.appdynamics.platform.configuration.translation;

import appdynamics.pb.Config;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigRuleEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeEntity;

public class TranslationConstants {


    /**
     * Fully qualified class names taken from the class literals themselves, so they always match
     * the actual entity classes.
     */
    public static final String SCOPE_TYPE           = ConfigScopeEntity.class.getName();
    public static final String RULE_TYPE            = ConfigRuleEntity.class.getName();
    public static final String TIER_TYPE            = TierEntity.class.getName();


    /**
     * Swaps every underscore for a hyphen, then lowercases, so URI_SUFFIX_SCHEME becomes
     * "uri-suffix-scheme"; null passes through as null. It reads no static field, so the field
     * initializers can call it from any position in the class.
     */
    private static String convertString(String proto) {

        return (proto != null ? proto.replace('_', '-').toLowerCase() : null);
    }

    /**
     * Hyphenated keys, so each value is the lowercase form of its enum constant, such as
     * "segment-length".
     */
    public static final String URI_SUFFIX_SCHEME        = convertString(Config.Rule.StringProperty.URI_SUFFIX_SCHEME.name());
    public static final String SUFFIX_KEY               = convertString(Config.Rule.StringProperty.SUFFIX_KEY.name());
    public static final String URI_LENGTH               = convertString(Config.Rule.StringProperty.URI_LENGTH.name());
    public static final String SEGMENT_LENGTH           = convertString(Config.Rule.StringProperty.SEGMENT_LENGTH.name());


    /**
     * These keys keep the exact enum constant name, such as "POJO_BACKUP", so a lookup must use
     * upper case with underscores and not the hyphenated form.
     */
    public static final String POJO_BACKUP_KEY          = Config.Rule.StringProperty.POJO_BACKUP.name();
    public static final String SPRING_BEAN_BEAN_ID_KEY  = Config.Rule.StringProperty.SPRING_BEAN_BEAN_ID.name();
    public static final String SPRING_BEAN_BUS_INTF_KEY = Config.Rule.StringProperty.SPRING_BEAN_BUS_INTF.name();
    public static final String SPRING_BEAN_EXTENDS_CLASS_KEY    = Config.Rule.StringProperty.SPRING_BEAN_EXTENDS_CLASS.name();
    public static final String SPRING_BEAN_CLASS_NAME_KEY       = Config.Rule.StringProperty.SPRING_BEAN_CLASS_NAME.name();
    public static final String SPRING_BEAN_METHOD_MATCH_KEY     = Config.Rule.StringProperty.SPRING_BEAN_METHOD_MATCH.name();

    public static final String PHP_PAGE_TEMPLATE_KEY        = Config.Rule.StringProperty.PHP_PAGE_TEMPLATE_NAME.name();
    public static final String PHP_PAGE_BACK_KEY            = Config.Rule.StringProperty.PHP_PAGE_CALLBACK_NAME.name();
    public static final String PHP_SCRIPT_NAME_KEY          = Config.Rule.StringProperty.PHP_SCRIPT_NAME.name();

    public static final String STRUTS_ACTION_CLASS_KEY        = Config.Rule.StringProperty.STRUTS_ACTION_CLASS.name();
    public static final String STRUTS_ACTION_NAME_KEY         = Config.Rule.StringProperty.STRUTS_ACTION_NAME.name();
    public static final String STRUTS_ACTION_METHOD_KEY       = Config.Rule.StringProperty.STRUTS_ACTION_METHOD.name();
    public static final String PHP_CONTROLLER_KEY             = Config.Rule.StringProperty.PHP_CONTROLLER.name();
    public static final String PHP_ACTION_KEY                 = Config.Rule.StringProperty.PHP_ACTION.name();
    public static final String PHP_MODULE_KEY                 = Config.Rule.StringProperty.PHP_MODULE.name();
    public static final String WEB_SERVICE_NAME_KEY           = Config.Rule.StringProperty.WEB_SERVICE_NAME.name();
    public static final String WEB_SERVICE_PORT_KEY           = Config.Rule.StringProperty.WEB_SERVICE_PORT.name();
    public static final String WEB_SERVICE_OP_NAME_KEY        = Config.Rule.StringProperty.WEB_SERVICE_OP_NAME.name();
    public static final String WEB_SERVICE_TRANSPORT_URL_KEY  = Config.Rule.StringProperty.WEB_SERVICE_TRANSPORT_URL.name();
    public static final String WEB_SERVICE_END_POINT_INTERFACE_KEY  = Config.Rule.StringProperty.WEB_SERVICE_END_POINT_INTERFACE.name();

    /**
     * Split-scheme values that getHTTPSplitOnReqDataCommon matches with equals and
     * getNVPsForHttpSplitOnReqData writes back, so both directions depend on this spelling;
     * REMOTE_ADDR gives "remote-addr", not "remote-address".
     */
    public static final String REMOTE_ADDRESS   = convertString(Config.Rule.StringProperty.REMOTE_ADDR.name());
    public static final String METHOD           = convertString(Config.Rule.StringProperty.METHOD.name());
    public static final String REMOTE_HOST      = convertString(Config.Rule.StringProperty.REMOTE_HOST.name());
    public static final String SESSION_KEY      = convertString(Config.Rule.StringProperty.SESSION_KEY.name());
    public static final String PARAM_VALUE      = convertString(Config.Rule.StringProperty.PARAM_VALUE.name());
    public static final String HEADER_VALUE     = convertString(Config.Rule.StringProperty.HEADER_VALUE.name());
    public static final String CUSTOM_EXPRESSION= convertString(Config.Rule.StringProperty.CUSTOM_EXPRESSION.name());
    public static final String COOKIE_VALUE     = convertString(Config.Rule.StringProperty.COOKIE_VALUE.name());

    /**
     * Segment scheme values matched by getSegments and written by getNVPsForSegments, such as
     * "first-n-segments" and "uri-segment-number".
     */
    public static final String FIRST_N_SEGMENTS            =  convertString(Config.Rule.StringProperty.FIRST_N_SEGMENTS.name());
    public static final String LAST_N_SEGMENTS             =  convertString(Config.Rule.StringProperty.LAST_N_SEGMENTS.name());
    public static final String URI_SEGMENT_NUMBER          =  convertString(Config.Rule.StringProperty.URI_SEGMENT_NUMBER.name());

    public static final String ENABLE_SERVLET_FILTER       =  convertString(Config.Rule.StringProperty.ENABLE_SERVLET_FILTER.name());

    /**
     * Not converted, so the value is the enum name itself in upper case.
     */
    public static final String NOT_APPLICABLE       = Config.Rule.StringProperty.NOT_APPLICABLE.name();

    public static final String PHP_VIRTUAL_HOST_ENABLED = Config.Rule.StringProperty.PHP_VIRTUAL_HOST_ENABLED.name();

}
