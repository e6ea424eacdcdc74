/*
 * Adds an array of HTTP methods to the URL match criteria, with a getter, a setter and a toString
 * that appends the parent's string.
 */
package com.appdynamics.ui.api.eum.web.configuration;

import com.appdynamics.ui.api.eum.common.configuration.URLMatchCriteria;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Arrays;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AjaxURLMatchCriteria extends URLMatchCriteria
{
    private String[] httpMethods;


    public String[] getHttpMethods()
    {
        return httpMethods;
    }

    public void setHttpMethods(String[] httpMethods)
    {
        this.httpMethods = httpMethods;
    }

    @Override
    public String toString()
    {
        // A null array prints as null; otherwise {"GET","POST"} prints as [GET, POST], followed by
        // the parent's toString.
        return "AjaxURLMatchCriteria{httpMethods=" + (this.httpMethods == null ? "null" : Arrays.asList(this.httpMethods).toString()) + "} " + super.toString();
    }
}
