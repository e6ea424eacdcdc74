/*
 * Produces an HTML page describing the policy templates held in a policy cache, for callers with
 * the system role only. doGet checks the role and hands off to doGetInternal, which turns the
 * optional policyid parameter into the id array passed to the policy manager and renders the
 * result. Rendering goes down one level per helper: each template's affected entities in printaep,
 * their critical and warning evaluation entities and leaf conditions in printecc, and each
 * condition's metric expression tree in printExpression. Names, expressions and entity texts pass
 * through encode before they reach the page.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.alerting.entitystash.MatchCriteriaSupport;
import com.appdynamics.alerting.healthrules.metadata.AffectedEntityPolicy;
import com.appdynamics.alerting.healthrules.metadata.ExecutionCriteriaCache;
import com.appdynamics.alerting.healthrules.metadata.HealthRuleConditionType;
import com.appdynamics.alerting.healthrules.metadata.PolicyTemplateCache;
import com.appdynamics.alerting.healthrules.metadata.calculator.Expression;
import com.appdynamics.alerting.healthrules.metadata.calculator.ExpressionElement;
import com.appdynamics.alerting.healthrules.metadata.calculator.MetricExpressionElement;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.owasp.esapi.ESAPI;

public class PolicyCacheDebugServlet extends HttpServlet 
{
	private static final Logger logger = Logger.getLogger(PolicyCacheDebugServlet.class.getName());
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Name of the query parameter that carries a single numeric policy id.
	 */
	private static final String param = "policyid";
	
	/**
	 * Resolved from the Guice injector in the constructor, whereas eventBus is injected by the
	 * container.
	 */
	private IPolicyManagerInternal policyMgr;
	
	/**
	 * Read once per request to report its event queue size at the end of the page.
	 */
	@EJB
	private IEventProcessorBus eventBus;
	
	
	public PolicyCacheDebugServlet()
	{
		this.policyMgr = GuiceEJBInjectorHolder.getInjector().getInstance(IPolicyManagerInternal.class);
		
	}
	 
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
        // The role check runs before any parameter is read, so an unauthorized caller gets the
        // permission exception and no output.
        if (!UserLoginContext.isSystemRole()) {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        }
        
        doGetInternal(request, response);
	}
	
	protected void doGetInternal(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter writer = response.getWriter();
        String policyId = request.getParameter(param);
        // With no policyid the manager receives a null array; with one it receives a one-element
        // array, e.g. policyid=42 gives {42}.
        long[] policies = null;
        if(policyId != null)
        {
        	policies = new long[1];
        	// A non-numeric value makes Long.parseLong throw NumberFormatException here, outside
        	// the try block below, so it does not become the 500 response.
        	policies[0] = Long.parseLong(policyId);
        }
        
	    try {
	    	PolicyTemplateCache[] cached = policyMgr.getPoliciesFromCache(policies);
	    	// The dump is built in memory first: if rendering throws, nothing has reached the
	    	// response yet, so sendError below can still replace it. It also lets printPolicyCache
	    	// close its writer without closing the response writer.
	    	StringWriter out = new StringWriter();
	    	PrintWriter wr = new PrintWriter(out);
	        printPolicyCache(cached, wr);
	        // The status is set only after the whole dump has rendered without error.
	        response.setStatus(200);
	        writer.print(out.toString());
	        writer.println("<br>Event Bus Size: " +eventBus.getEventQueueSize());
		} catch (Exception e) {
			// Logged at INFO level, and the exception message is returned to the caller in the 500
			// response.
			logger.log(Level.INFO, "Error printing policies", e);
			response.sendError(500, "Error printing policies: " + e.getMessage());
			return;
		}	    
	}
	
	/**
	 * Closes the writer it is given in the finally block, so the caller must not write to that
	 * writer afterwards.
	 */
	private void printPolicyCache(PolicyTemplateCache[] cached, PrintWriter writer) throws IOException
	{
		try {
			// isEmpty is true for both a null array and a zero-length array.
			if(ArrayUtils.isEmpty(cached))
			{
				writer.println("<br>Not found anything in cache");
			}
			
			for(PolicyTemplateCache cache :  cached)
			{
				writer.println("<br>============START POLICY======================");
				writer.println("<br>Policy Name: " + encode(cache.getPolicy().getName()));
				writer.println("<br>Policy id: " + cache.getPolicy().getId());
				writer.println("<br>Application: " + cache.getPolicy().getApplicationId());
				// Printed as the negation of isAlwaysEnabled, so a policy that is always enabled
				// shows false here.
				writer.println("<br>Rule Schedule Enabled: "+ !cache.getPolicy().isAlwaysEnabled());
				for(AffectedEntityPolicy aep : cache.getAffectedEntityPolicies())
				{
					EntityDefinition key = aep.getAffectedEntity();
					writer.println("<br>Affected Entity : "+ encode(key.toString()));

					printaep(aep, writer);
				}
				writer.println("<br>============END POLICY======================");
			}
		} finally
		{
			writer.flush();
			writer.close();
		}
	}
	
	/**
	 * Prints one affected-entity section. The Critical and Warning headings appear only when that
	 * condition type has a non-null set of evaluation entities, and printecc fetches the same set
	 * again to walk it.
	 */
	private void printaep(AffectedEntityPolicy aep, PrintWriter writer)
	{
		writer.println("<br>-----------Start Component--------------");
		writer.println("<br>componentId: "+ aep.getComponentId());		

		Set<EntityDefinition> criticalEvalEntities = aep.getEvalEntities(HealthRuleConditionType.CRITICAL);
		if(criticalEvalEntities != null)
		{
			writer.println("<br>Critical: ");
			printecc(aep , HealthRuleConditionType.CRITICAL, writer);		
		}
		Set<EntityDefinition> warningEvalEntities = aep.getEvalEntities(HealthRuleConditionType.WARNING);
		if(warningEvalEntities != null)
		{
			writer.println("<br>Warning: ");
			printecc(aep , HealthRuleConditionType.WARNING, writer);		
		}
		writer.println("<br>-----------End Component--------------");

	}
	
	/**
	 * For each evaluation entity of one condition type, prints its execution criteria cache:
	 * whether metrics are cached for the entity derived from the affected and evaluation entities,
	 * whether metrics are set, and every leaf condition with the metric ids of its calculated
	 * expression.
	 */
	private void printecc(AffectedEntityPolicy aep, HealthRuleConditionType conditionType, PrintWriter writer)
	{
		writer.println("<br>-----------Start Leaf Conditions--------------");
		Set<EntityDefinition> evalEntities = aep.getEvalEntities(conditionType);
		for(EntityDefinition evalEntity : evalEntities)
		{
			writer.println("<br>Aggregation Scope : "+encode(evalEntity));
			ExecutionCriteriaCache criteria = aep.getExecutionCriteriaCache(conditionType, evalEntity);
			
			// The cached-metrics flag below is checked against this derived definition, not
			// against evalEntity itself.
			EntityDefinition ed = MatchCriteriaSupport.getAppTierOrNodeEntityDefForMetricEval(aep.getAffectedEntity(), evalEntity);
			
			writer.println("<br>metricsCached: "+criteria.isMetricsCached(ed));
			writer.println("<br>Metrics set: "+criteria.isMetricsSet());
			
			// Each entry pairs a configured leaf condition with its calculated expression.
			for(Map.Entry<PolicyLeafCondition, Expression> entry : criteria.getConditionVsCalcExpression().entrySet())
			{
				PolicyLeafCondition key = entry.getKey();
				writer.println("<br>PolicyLeafCondition: ");
				writer.println("<br>Baseline id : "+key.getBaselineId());
				writer.println("<br>Condition Name : "+encode(key.getConditionDisplayName()));
				writer.println("<br>Condition Expression : "+encode(key.getConditionExpression()));
				writer.println("<br>Condition short name : "+encode(key.getShortName()));
				writer.println("<br>Value: "+encode(key.getValue()));
				writer.println("<br>Operator: "+encode(key.getOperator()));
				writer.println("<br>Value Unit Type: "+encode(key.getValueUnitType()));
				writer.println("<br>Minimum Triggers: "+ key.getMinTriggers());
				
				AMetricExpression metricExpression = key.getMetricExpression();
				if(metricExpression != null)
				{
					// The configured metric expression tree is printed before the metric ids of
					// the calculated form.
					this.printExpression(metricExpression, writer);
				}
	
				Expression expression = entry.getValue();
				// Only metric elements are printed; any other element type in the expression is
				// skipped.
				for(ExpressionElement ele : expression.getExprParts())
				{
					if(ele instanceof MetricExpressionElement)
					{
						MetricExpressionElement mee = (MetricExpressionElement)ele;
						writer.println("<br>Metric Id: "+mee.getMetricId());
					}
				}
			}
		}
		
		writer.println("<br>-----------End Leaf Conditions--------------");
	}
	
	/**
	 * Recurses through boolean expressions and prints both operands, each inside its own Start/End
	 * Expression markers, so nesting shows as nested markers: a boolean of two leaves prints an
	 * outer pair enclosing two leaf pairs. A subclass that is neither boolean nor leaf prints only
	 * the markers.
	 */
	private void printExpression(AMetricExpression metricExpression, PrintWriter writer)
	{
		writer.println("<br>-----------Start Expression--------------");
		if (metricExpression instanceof BooleanMetricExpression) {
			this.printExpression(((BooleanMetricExpression) metricExpression).getExpression1(), writer);
			this.printExpression(((BooleanMetricExpression) metricExpression).getExpression2(), writer);
        } else if (metricExpression instanceof LeafMetricExpression) {
        	LeafMetricExpression lme = (LeafMetricExpression) metricExpression;            
            if (lme.isLiteralValueExpression()) {
            	writer.println("<br>Literal value expression");
            	writer.println("<br>"+encode(lme.getLiteralValue()));
            } else {
                AbstractMetricDefinition amd = lme.getMetricDefinition();
                writer.println("<br>Abstract Metric Definition");
                // For a metric-definition leaf, the logical name and scope are printed only when
                // present, and the metric id is printed in every case.
                if (amd.getLogicalMetricName() != null) {
                	writer.println("<br>Logical Metric Name: "+encode(amd.getLogicalMetricName()));
                }
                writer.println("<br>Metric Id: "+amd.getMetricId());
                if (amd.getScope() != null) {
                	writer.println("<br>Scope: "+encode(amd.getScope().toString()));
                }
            }
        } 
		writer.println("<br>-----------End Expression--------------");
	}
	
	/**
	 * String.valueOf turns null into the text "null" before encoding, so a missing value prints as
	 * null instead of failing.
	 */
	private static String encode(Object value)
	{
		return ESAPI.encoder().encodeForHTML(String.valueOf(value));
	}
	
	
}
