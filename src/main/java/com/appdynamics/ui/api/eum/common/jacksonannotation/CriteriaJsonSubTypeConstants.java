/*
 * Defines string constants naming criteria and filter subtypes, plus the JSON property name that
 * carries type information. Criteria names come as a general name plus base page, Ajax and virtual
 * page variants, for both include naming rules and URL matches. All are compile-time constants, so
 * classes using them inline the values and see changes only when recompiled.
 */
package com.appdynamics.ui.api.eum.common.jacksonannotation;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Contains constants used for generate class to property name mapping
 */
@TypeScriptConstantClass()
@UiCodeGen()
@TSCodeGen(exclude = true)
public class CriteriaJsonSubTypeConstants {

    // criterias sub types
    public static final String INCLUDE_NAMING_RULE_CRITERIA = "includeNamingRuleCriteria";
    public static final String BASE_PAGE_INCLUDE_NAMING_RULE_CRITERIA = "basePageIncludeNamingRuleCriteria";
    public static final String AJAX_INCLUDE_NAMING_RULE_CRITERIA = "ajaxIncludeNamingRuleCriteria";
    public static final String VIRTUAL_PAGE_INCLUDE_NAMING_RULE_CRITERIA = "virtualPageIncludeNamingRuleCriteria";
    public static final String URL_MATCH_CRITERIA = "urlMatchCriteria";
    public static final String BASE_PAGE_URL_MATCH_CRITERIA = "basePageURLMatchCriteria";
    public static final String AJAX_URL_MATCH_CRITERIA = "ajaxURLMatchCriteria";
    public static final String VIRTUAL_PAGE_URL_MATCH_CRITERIA = "virtualPageURLMatchCriteria";
    /**
     * Unlike its neighbours, this names the JSON property carrying the type, not a criteria
     * subtype.
     */
    public static final String JSON_TYPE_INFO_PROPERTY = "classType";

    // filter subtypes
    public static final String COMPARE_FILTER = "compareFilter";
    public static final String LIKE_FILTER = "likeFilter";
    public static final String LIST_FILTER = "listFilter";
    public static final String RANGE_FILTER = "rangeFilter";
    public static final String REGEX_FILTER = "regexFilter";
    public static final String BOOLEAN_FILTER = "booleanFilter";
}
