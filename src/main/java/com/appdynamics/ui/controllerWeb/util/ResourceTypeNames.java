/*
 * Maps a resource type code such as "img" or "css" to a UI label key prefixed with "ms_type", and
 * any unrecognised code gives "ms_typeUnknown".
 */
package com.appdynamics.ui.controllerWeb.util;

public class ResourceTypeNames {
    /**
     * Matching is exact and case-sensitive, and a null type throws NullPointerException at the
     * first equals call.
     */
    public static String getUITypeName(String type) {
        if(type.equals("img")) {
            return "ms_typeImage";
        } else if(type.equals("script")) {
            return "ms_typeScript";
        } else if(type.equals("css")) {
            return "ms_typeCSS";
        } else if(type.equals("html")) {
            return "ms_typeHtml";
        } else if(type.equals("svg")) {
            return "ms_typeSVG";
        } else if(type.equals("font")) {
            return "ms_typeFont";
        } else if(type.equals("ajax")) {
            return "ms_typeAjax";
        } else if(type.equals("other")) {
            return "ms_typeOther";
        } else {
            return "ms_typeUnknown";
        }
    }
}
