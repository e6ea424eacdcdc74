/*
 * Describes an MBean search as transient operation parameters: a domain, an object name pattern,
 * and an array of QueryExpression conditions combined by a logical operator given as a string.
 * JMXMetricRule holds one of these to pick the MBeans it reads.
 */
package com.fenvetra.ee.controller.api.dto.jmx;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;

/**
 * Selects MBeans by domain and object name pattern, optionally narrowed by query expressions joined with a logical operator. Also sent to an agent to list the matching MBeans.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MBeanQuery implements ITransientOperationParameters {
    private static final long serialVersionUID = 1L;

    private String domain;
    private String mbeanPattern;
    /**
     * Starts as an empty array rather than null, so code iterating it works on a new query.
     * Calling setQueryExpressions(null) still brings back null, since the setter does not check
     * its argument.
     */
    private QueryExpression[] queryExpressions = new QueryExpression[0];
    /**
     * Free text; nothing here restricts it to known operators or checks whether there are enough
     * expressions to combine.
     */
    private String queryLogicalOperator;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getMbeanPattern() {
        return mbeanPattern;
    }

    public void setMbeanPattern(String mbeanPattern) {
        this.mbeanPattern = mbeanPattern;
    }

    public QueryExpression[] getQueryExpressions() {
        return queryExpressions;
    }

    public void setQueryExpressions(QueryExpression[] queryExpressions) {
        this.queryExpressions = queryExpressions;
    }

    public String getQueryLogicalOperator() {
        return queryLogicalOperator;
    }

    public void setQueryLogicalOperator(String queryLogicalOperator) {
        this.queryLogicalOperator = queryLogicalOperator;
    }
}
