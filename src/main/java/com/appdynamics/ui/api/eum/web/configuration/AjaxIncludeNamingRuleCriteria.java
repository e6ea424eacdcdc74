/*
 * Extends the include naming rule criteria with a flag for using the HTTP method and an array of
 * POST parameter matches, each exposed through a plain getter and setter. toString prints both
 * fields and then appends the parent's own string.
 */
package com.appdynamics.ui.api.eum.web.configuration;

import com.appdynamics.ui.api.eum.common.configuration.IncludeNamingRuleCriteria;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Arrays;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AjaxIncludeNamingRuleCriteria extends IncludeNamingRuleCriteria
{
    private boolean useHttpMethod;

    private String[] postParamsMatch;


    public boolean isUseHttpMethod()
    {
        return useHttpMethod;
    }

    public void setUseHttpMethod(boolean useHttpMethod)
    {
        this.useHttpMethod = useHttpMethod;
    }

    public String[] getPostParamsMatch()
    {
        return postParamsMatch;
    }


    /**
     * Keeps the caller's array reference rather than a copy, so later changes to that array show
     * through getPostParamsMatch.
     */
    public void setPostParamsMatch(String[] postParamsMatch)
    {
        this.postParamsMatch = postParamsMatch;
    }

    /**
     * Wraps the array in a list because an array's own toString prints only its identity; for
     * example {"a","b"} prints as [a, b], and a null array prints as null.
     */
    public String toString()
    {
        return "AjaxIncludeNamingRuleCriteria{useHttpMethod=" + this.useHttpMethod + ", postParamsMatch=" + (this.postParamsMatch == null ? "null" : Arrays.asList(this.postParamsMatch).toString()) + "} " + super.toString();
    }
}
