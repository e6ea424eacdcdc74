/*
 * Builds fixed default end-user-monitoring configurations for one application and hands them to
 * the application manager, exposed as POST endpoints keyed by application id. The web path fills a
 * page config with page naming, custom and exclude URL rules, virtual page naming, an analyze
 * include rule, error capture, thresholds, event policy and percentiles. The mobile path fills a
 * config whose custom rules name network requests by chosen URL segments. Private helpers build
 * each match rule and naming config as a new object, so calls share no state beyond the static
 * logger. The combined setup endpoint runs web setup and then mobile setup.
 */
package com.appdynamics.ui.controllerWeb.services.instrument;

import com.appdynamics.eumcloud.configuration.dto.EUMCloudBrowserEventPolicyConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudErrorConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudIgnoreJavaScriptErrorConfigRule;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageNamingConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudRegexGroupConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudRequestMatchRule;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudStringMatch;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudThreshold;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudThresholdConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMPercentileDefinition;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

@TSCodeGen(exclude = true)
@Path("instrumentationConfigurationUiService")
@UiCodeGen
public class InstrumentationConfigurationUiService extends AUiService {
	/**
	 * Shared by all instances; it only records an info line after each setup finishes.
	 */
	private static Logger logger = Logger.getLogger(InstrumentationConfigurationUiService.class.getName());

	public InstrumentationConfigurationUiService() {
		super();
	}

	/**
	 * Sets up both web (browser) and mobile instrumentation.
	 */
	@POST
	@Path("setup/{applicationId}")
	public void setupInstrumentation(@PathParam("applicationId") long applicationId) throws ServerException {
		// Web runs first, so a ServerException from web setup means mobile setup is never
		// attempted.
		this.setupWebInstrumentation(applicationId);
		this.setupMobileInstrumentation(applicationId);
	}

	/**
	 * Creates the default health rules first and only then enables policy processing, so if rule
	 * creation throws, processing stays unchanged.
	 */
	@POST
	@Path("createDefaultAPMHealthRules/{applicationId}")
	public void createDefaultAPMHealthRules(@PathParam("applicationId") long applicationId) throws ServerException {
		this.getUIServiceLocator().getPolicyManagerInternal().createDefaultHealthRulesForApplicationInternal(applicationId);
		this.getUIServiceLocator().getPolicyManagerInternal().setPolicyProcessingEnabledForApplication(applicationId, true);
	}

	/**
	 * Sets up web (browser) instrumentation.
	 */
	@POST
	@Path("setupWebInstrumentation/{applicationId}")
	public void setupWebInstrumentation(@PathParam("applicationId") long applicationId) throws ServerException {
		//initialize web page config structure
		EUMCloudPageConfig newWebPageConfig = new EUMCloudPageConfig();
		// Page naming fields are set one by one. Unused options are zero, null or empty arrays, so
		// only the segment count and domain settings shape the name.
		newWebPageConfig.setDefaultPageNamingEnabled(true);

		//construct everything else for web page config
		//use first 5 URL segments for the page naming config
		EUMCloudPageNamingConfig defaultPageNamingConfig = new EUMCloudPageNamingConfig();
		// FIRST_N_SEGMENTS with a count of 5 names a page from the first five URL path segments;
		// the last-N and anchor counts stay at 0.
		defaultPageNamingConfig.setType("FIRST_N_SEGMENTS");
		defaultPageNamingConfig.setAnchorType(null);
		defaultPageNamingConfig.setFirstNSegments(5);
		defaultPageNamingConfig.setLastNSegments(0);
		defaultPageNamingConfig.setRegexGroupConfig(null);
		defaultPageNamingConfig.setAnchorFirstNSegments(0);
		defaultPageNamingConfig.setAnchorLastNSegments(0);
		defaultPageNamingConfig.setAnchorSegmentNumbers(null);
		defaultPageNamingConfig.setDomainNameType("SHOW_FULL_DOMAIN");
		defaultPageNamingConfig.setQueryStringMatch(new String[] { });
		defaultPageNamingConfig.setShowDomainName(false);

		newWebPageConfig.setDefaultPageNamingConfig(defaultPageNamingConfig);

		//custom page match rules
		List<EUMCloudRequestMatchRule> customMatchRulesList = new ArrayList<EUMCloudRequestMatchRule>();

		customMatchRulesList.add(this.getAjaxMatchRule("controller/restui", "^http.*\\/(restui(\\/[a-zA-Z_-]+[a-zA-Z0-9_-]*)*).*"));
		// firstN of 5 is non-zero, so the overload picks FIRST_N_SEGMENTS with five segments.
		customMatchRulesList.add(this.getAjaxMatchRule("controller/sim", 5, 0));

		newWebPageConfig.setCustomMatchRules(
				customMatchRulesList.toArray(new EUMCloudRequestMatchRule[customMatchRulesList.size()]));

		//exclude rules
		List<EUMCloudRequestMatchRule> excludeRulesList = new ArrayList<EUMCloudRequestMatchRule>();

		// Each exclude rule matches URLs containing its own name text, with priority 0 and enabled
		// set to false.
		EUMCloudRequestMatchRule excludePartials = new EUMCloudRequestMatchRule();

		excludePartials.setName("controller/shared");
		excludePartials.setEnabled(false);
		excludePartials.setPriority(0);
		excludePartials.setMatchOnURL(new EUMCloudStringMatch());
		excludePartials.getMatchOnURL().setType("CONTAINS");
		excludePartials.getMatchOnURL().setValue("controller/shared");
		excludeRulesList.add(excludePartials);

		// A fresh instance is needed here because the first rule is already in the list; changing
		// the same object would overwrite that entry instead of adding a second rule.
		excludePartials = new EUMCloudRequestMatchRule();

		excludePartials.setName("controller/app");
		excludePartials.setEnabled(false);
		excludePartials.setPriority(0);
		excludePartials.setMatchOnURL(new EUMCloudStringMatch());
		excludePartials.getMatchOnURL().setType("CONTAINS");
		excludePartials.getMatchOnURL().setValue("controller/app");
		excludeRulesList.add(excludePartials);

		newWebPageConfig.setExcludeRules(excludeRulesList.toArray(new EUMCloudRequestMatchRule[excludeRulesList.size()]));

		//default virtual page naming
		newWebPageConfig.setDefaultVirtualPageNamingEnabled(true);
		EUMCloudPageNamingConfig defaultVirtualPageNamingConfig = new EUMCloudPageNamingConfig();
		defaultVirtualPageNamingConfig.setType("REGEX_GROUP");
		defaultVirtualPageNamingConfig.setAnchorType(null);
		defaultVirtualPageNamingConfig.setFirstNSegments(0);
		defaultVirtualPageNamingConfig.setLastNSegments(0);
		defaultVirtualPageNamingConfig.setShowProtocol(false);

		EUMCloudRegexGroupConfig eumCloudRegexGroupConfig = new EUMCloudRegexGroupConfig();

		eumCloudRegexGroupConfig.setGroups(new int[] { 1 });
		eumCloudRegexGroupConfig.setRegexp("^http.*location=([a-zA-Z0-9_]*)&.*");

		defaultVirtualPageNamingConfig.setRegexGroupConfig(eumCloudRegexGroupConfig);
		defaultVirtualPageNamingConfig.setAnchorFirstNSegments(2);
		defaultVirtualPageNamingConfig.setAnchorLastNSegments(0);
		defaultVirtualPageNamingConfig.setAnchorSegmentNumbers(null);
		defaultVirtualPageNamingConfig.setShowProtocol(false);
		defaultVirtualPageNamingConfig.setShowDomainName(false);
		defaultVirtualPageNamingConfig.setDomainNameType("SHOW_SUB_DOMAIN");
		defaultVirtualPageNamingConfig.setQueryStringMatch(new String[] { });

		newWebPageConfig.setDefaultVirtualPageNamingConfig(defaultVirtualPageNamingConfig);

		//custom match rules for virtual page
		newWebPageConfig.setCustomMatchRulesForVirtualPage(new EUMCloudRequestMatchRule[] { });

		//exclude rules for virtual page
		newWebPageConfig.setExcludeRulesForVirtualPage(new EUMCloudRequestMatchRule[] { });

		// Analyze exclusions stay empty, while the include list holds exactly one catch-all rule
		// built by getAjaxMatchRuleForEventsService.
		newWebPageConfig.setAnalyzeExcludeRules(new EUMCloudRequestMatchRule[] { });

		List<EUMCloudRequestMatchRule> customMatchRulesListForEventsService = new ArrayList<>();
		customMatchRulesListForEventsService.add(this.getAjaxMatchRuleForEventsService());
		newWebPageConfig.setAnalyzeIncludeRules(customMatchRulesListForEventsService.toArray(new EUMCloudRequestMatchRule[customMatchRulesListForEventsService.size()]));

		//is ip address displayed
		newWebPageConfig.setIpAddressDisplayed(true);

		//error config
		EUMCloudErrorConfig errorConfig = new EUMCloudErrorConfig();

		// Both JavaScript and Ajax error capture are on. All ignore lists are empty arrays rather
		// than null, so nothing is filtered out.
		errorConfig.setJavaScriptErrorCaptureEnabled(true);
		errorConfig.setAjaxRequestErrorCaptureEnabled(true);
		errorConfig.setIgnoreJavaScriptErrorConfigRules(new EUMCloudIgnoreJavaScriptErrorConfigRule[] { });
		errorConfig.setIgnorePageNames(new EUMCloudStringMatch[] { });
		errorConfig.setIgnoreUrls(new EUMCloudStringMatch[] { });

		newWebPageConfig.setErrorConfig(errorConfig);

		//threshold config
		EUMCloudThresholdConfig thresholdConfig = new EUMCloudThresholdConfig();

		// Slow and very slow are measured in standard deviations (3 and 4), while a stall is a
		// fixed 45000 ms, that is 45 seconds.
		thresholdConfig.setSlowThreshold(new EUMCloudThreshold());
		thresholdConfig.getSlowThreshold().setType("STANDARD_DEVIATION");
		thresholdConfig.getSlowThreshold().setValue(3L);

		thresholdConfig.setVerySlowThreshold(new EUMCloudThreshold());
		thresholdConfig.getVerySlowThreshold().setType("STANDARD_DEVIATION");
		thresholdConfig.getVerySlowThreshold().setValue(4L);

		thresholdConfig.setStallThreshold(new EUMCloudThreshold());
		thresholdConfig.getStallThreshold().setType("STATIC_MS");
		thresholdConfig.getStallThreshold().setValue(45000L);

		newWebPageConfig.setThresholdConfig(thresholdConfig);

		//browser event policy config
		EUMCloudBrowserEventPolicyConfig browserEventPolicyConfig = new EUMCloudBrowserEventPolicyConfig();

		// Slow, error and periodic browser events are all enabled, with periodic events every 60
		// seconds.
		browserEventPolicyConfig.setSlowEnabled(true);
		browserEventPolicyConfig.setErrorEnabled(true);
		browserEventPolicyConfig.setPeriodicEnabled(true);
		browserEventPolicyConfig.setPeriodicIntervalSeconds(60L);

		newWebPageConfig.setBrowserEventPolicyConfig(browserEventPolicyConfig);

		//percentile definitions
		newWebPageConfig.setPercentileDefinitions(new EUMPercentileDefinition[ ] {
				new EUMPercentileDefinition(50.0),
				new EUMPercentileDefinition(90.0),
				new EUMPercentileDefinition(95.0),
				new EUMPercentileDefinition(99.0)
		});

		// The complete config is built before this single call, so the manager receives it in one
		// step; any ServerException it throws propagates to the caller.
		this.getUIServiceLocator().getApplicationManager().
				setEumCloudPageConfig(
						applicationId, newWebPageConfig);

		logger.info("setupWebInstrumentation executed; browser app config reset.");
	}

	/**
	 * Starts from the shared Ajax defaults, then switches the naming type to REGEX_GROUP. The name
	 * uses group 1 of the given regex, so the regex must contain at least one capturing group.
	 */
	private EUMCloudRequestMatchRule getAjaxMatchRule(String nameAndValue, String regex) {
		EUMCloudRequestMatchRule result = this.getCommonAjaxMatchRule(nameAndValue);
		EUMCloudPageNamingConfig pageNamingConfig = result.getPageNamingConfig();
		EUMCloudRegexGroupConfig regexGroupConfig = new EUMCloudRegexGroupConfig();

		regexGroupConfig.setGroups(new int[] { 1 });
		regexGroupConfig.setRegexp(regex);
		pageNamingConfig.setRegexGroupConfig(regexGroupConfig);
		pageNamingConfig.setType("REGEX_GROUP");

		return result;
	}

	/**
	 * A non-zero firstN wins and lastN is ignored. For example, (5, 0) gives FIRST_N_SEGMENTS 5,
	 * and (0, 3) gives LAST_N_SEGMENTS 3. The unused count is left at 0 only in the first branch.
	 */
	private EUMCloudRequestMatchRule getAjaxMatchRule(String nameAndValue, int firstN, int lastN) {
		EUMCloudRequestMatchRule result = this.getCommonAjaxMatchRule(nameAndValue);
		EUMCloudPageNamingConfig pageNamingConfig = result.getPageNamingConfig();

		if (firstN != 0) {
			pageNamingConfig.setType("FIRST_N_SEGMENTS");
			pageNamingConfig.setFirstNSegments(firstN);
			pageNamingConfig.setLastNSegments(0);
		} else {
			pageNamingConfig.setType("LAST_N_SEGMENTS");
			pageNamingConfig.setLastNSegments(0);
			pageNamingConfig.setLastNSegments(lastN);
		}

		return result;
	}

	/**
	 * Builds an enabled rule whose URL match is CONTAINS on the same text as its name. It sets
	 * percent to 100 and leaves priority unset. The page naming config has no type yet, so callers
	 * must set one.
	 */
	private EUMCloudRequestMatchRule getCommonAjaxMatchRule(String nameAndValue) {
		EUMCloudRequestMatchRule result = new EUMCloudRequestMatchRule();

		result.setName(nameAndValue);
		result.setEnabled(true);

		EUMCloudStringMatch matchOnURL = new EUMCloudStringMatch();

		matchOnURL.setType("CONTAINS");
		matchOnURL.setValue(nameAndValue);

		result.setMatchOnURL(matchOnURL);

		// The mobile application name match is set with type CONTAINS and an empty value.
		EUMCloudStringMatch matchOnMobileApplicationName = new EUMCloudStringMatch();

		matchOnMobileApplicationName.setType("CONTAINS");
		matchOnMobileApplicationName.setValue("");

		result.setMatchOnMobileApplicationName(matchOnMobileApplicationName);

		result.setPercent(100);

		EUMCloudPageNamingConfig pageNamingConfig = new EUMCloudPageNamingConfig();

		pageNamingConfig.setAnchorType(null);
		pageNamingConfig.setSegmentNumbers(new int[] { });
		pageNamingConfig.setRegexGroupConfig(null);
		pageNamingConfig.setAnchorSegmentNumbers(null);
		pageNamingConfig.setShowProtocol(false);
		pageNamingConfig.setShowDomainName(false);
		pageNamingConfig.setDomainNameType("SHOW_FULL_DOMAIN");
		pageNamingConfig.setQueryStringMatch(new String[] { });

		result.setPageNamingConfig(pageNamingConfig);

		return result;
	}

	/**
	 * Used only as the analyze include rule. It carries priority 10 and a REGEX URL match of
	 * "^http.*", which matches any URL starting with http.
	 */
	private EUMCloudRequestMatchRule getAjaxMatchRuleForEventsService() {
		EUMCloudRequestMatchRule result = new EUMCloudRequestMatchRule();
		result.setName("All AJAX");
		result.setEnabled(true);
		result.setPercent(100);
		result.setPriority(10);

		EUMCloudStringMatch matchOnURL = new EUMCloudStringMatch();
		matchOnURL.setType("REGEX");
		matchOnURL.setValue("^http.*");

		result.setMatchOnURL(matchOnURL);

		return result;
	}

	/**
	 * Replaces the mobile config with freshly built defaults; it can also be reached through
	 * setupInstrumentation after web setup.
	 */
	@TSCodeGen(exclude = true)
    @POST
    @Path("setupMobileInstrumentation/{applicationId}")
    public void setupMobileInstrumentation(@PathParam("applicationId") long applicationId) throws ServerException {
    	//initialize mobile config structure
    	EUMCloudPageConfig newMobileConfig = new EUMCloudPageConfig();
    	// The default naming mirrors the web default of the first five segments, applied to mobile
    	// network request URLs.
    	newMobileConfig.setDefaultPageNamingEnabled(true);
    	//construct everything else for mobile config
    	//use first 5 URL segments for the page naming config
    	EUMCloudPageNamingConfig defaultMobileNetworkRequestNamingConfig = new EUMCloudPageNamingConfig();
    	defaultMobileNetworkRequestNamingConfig.setType("FIRST_N_SEGMENTS");
    	defaultMobileNetworkRequestNamingConfig.setAnchorType(null);
    	defaultMobileNetworkRequestNamingConfig.setFirstNSegments(5);
    	defaultMobileNetworkRequestNamingConfig.setLastNSegments(0);
    	defaultMobileNetworkRequestNamingConfig.setRegexGroupConfig(null);
    	defaultMobileNetworkRequestNamingConfig.setAnchorFirstNSegments(0);
    	defaultMobileNetworkRequestNamingConfig.setAnchorLastNSegments(0);
    	defaultMobileNetworkRequestNamingConfig.setAnchorSegmentNumbers(null);
    	defaultMobileNetworkRequestNamingConfig.setDomainNameType("SHOW_FULL_DOMAIN");
    	defaultMobileNetworkRequestNamingConfig.setQueryStringMatch(new String[] { });
    	defaultMobileNetworkRequestNamingConfig.setShowDomainName(false);

    	newMobileConfig.setDefaultPageNamingConfig(defaultMobileNetworkRequestNamingConfig);
    	List<EUMCloudRequestMatchRule> customRules = new ArrayList<EUMCloudRequestMatchRule>();

        // Rule names double as CONTAINS URL filters. Each array lists the URL segment numbers
        // joined to form the request name, for example {4, 5, 7, 8}. Most rules have priority 1.
        customRules.add(getMatchRule(1, "controller/auth", new int[]{2}));
        customRules.add(getMatchRule(1, "mobiledevices", new int[]{2, 3}));
        customRules.add(getMatchRule(1, "mobileagentconfig", new int[]{4}));
        customRules.add(getMatchRule(1, "version", new int[]{4}));
        // "summaries" has priority 0 instead of 1, and it is also a substring of several other
        // rule names such as "application/summaries" and "node/summaries".
        customRules.add(getMatchRule(0, "summaries", new int[]{4, 5}));
        customRules.add(getMatchRule(1, "application/summaries", new int[]{4, 5, 6}));
        customRules.add(getMatchRule(1, "application/details", new int[]{4, 5, 6}));
        customRules.add(getMatchRule(1, "application/diagnosticData", new int[]{4, 5, 6}));
        customRules.add(getMatchRule(1, "businessTransaction/summaries", new int[]{4, 5, 7, 8}));
        customRules.add(getMatchRule(1, "businessTransaction/details", new int[]{4, 5, 7, 8}));
        customRules.add(getMatchRule(1, "customDashboard/summaries", new int[]{4, 5, 6}));

        customRules.add(getMatchRule(1, "event/eventStreamQueryResult", new int[]{4, 5, 7, 8}));
        customRules.add(getMatchRule(1, "event/details", new int[]{4, 5, 7, 8}));
        customRules.add(getMatchRule(1, "event/incidentDetails", new int[]{4, 5, 7, 8}));
        customRules.add(getMatchRule(1, "event/eventSummariesQueryScope", new int[]{4, 5, 7, 8}));

        customRules.add(getMatchRule(1, "node/summaries", new int[]{4, 5, 7, 9, 10}));
        customRules.add(getMatchRule(1, "node/details", new int[]{4, 5, 7, 9, 10}));
        customRules.add(getMatchRule(1, "tier/summaries", new int[]{4, 5, 7, 8}));
        customRules.add(getMatchRule(1, "tier/details", new int[]{4, 5, 7, 8}));

        // "event" likewise has priority 0 and is contained in every "event/..." rule name and in
        // "eventDetailResponse".
        customRules.add(getMatchRule(0, "event", new int[]{4, 5, 7}));
        customRules.add(getMatchRule(1, "eventDetailResponse", new int[]{4, 6, 7, 8}));

        newMobileConfig.setCustomMatchRules(customRules.toArray(new EUMCloudRequestMatchRule[customRules.size()]));
        this.getUIServiceLocator().getApplicationManager().
                setEumCloudMobileConfig(applicationId, newMobileConfig);

        logger.info("setupMobileInstrumentation executed; mobile app config reset.");
    }

    /**
     * Unlike the Ajax helpers, this rule sets an explicit priority and no percent or mobile
     * application name match. The URL match is CONTAINS on the name, and naming uses the given
     * segment numbers.
     */
    private EUMCloudRequestMatchRule getMatchRule(int priority, String name, int[] groups){
        EUMCloudRequestMatchRule newMatchRule = new EUMCloudRequestMatchRule();
        newMatchRule.setName(name);
        newMatchRule.setEnabled(true);
        newMatchRule.setPriority(priority);

        newMatchRule.setPageNamingConfig(getMobileNetworkRequestConfig(groups));

        EUMCloudStringMatch stringMatch = new EUMCloudStringMatch();
        stringMatch.setType("CONTAINS");
        stringMatch.setValue(name);
        newMatchRule.setMatchOnURL(stringMatch);

        return newMatchRule;
    }

    /**
     * SEGMENT_NUMBERS naming uses only the listed segments. All count, anchor and regex fields are
     * zero or null so they do not add to the name.
     */
    private EUMCloudPageNamingConfig getMobileNetworkRequestConfig(int[] groups){
        EUMCloudPageNamingConfig newNamingConfig = new EUMCloudPageNamingConfig();
        newNamingConfig.setType("SEGMENT_NUMBERS");
        // The caller's array is passed straight to the setter; each call site here builds a new
        // array literal.
        newNamingConfig.setSegmentNumbers(groups);
        newNamingConfig.setAnchorType(null);
        newNamingConfig.setFirstNSegments(0);
        newNamingConfig.setLastNSegments(0);
        newNamingConfig.setRegexGroupConfig(null);

        newNamingConfig.setAnchorLastNSegments(0);
        newNamingConfig.setAnchorFirstNSegments(0);
        newNamingConfig.setAnchorSegmentNumbers(null);
        newNamingConfig.setDomainNameType("SHOW_FULL_DOMAIN");
        newNamingConfig.setQueryStringMatch(new String[] { });
        newNamingConfig.setShowDomainName(false);

        return newNamingConfig;

    }
}
