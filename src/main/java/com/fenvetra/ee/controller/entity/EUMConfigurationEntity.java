/*
 * Stores one end-user monitoring configuration as a JPA entity and converts it to and from the
 * EUMConfiguration DTO. doFromDTO copies each DTO value through a setter, and most setters pass
 * the old and new value to firePropertyChange, inherited from APropertyChangeAuditingEntity,
 * before they assign. doToDTO reads the fields back into a new DTO. The rule collections are owned
 * by this entity: they cascade every operation and delete orphans, so the rule setters that
 * doFromDTO calls keep the mapped collection instance and only replace what it holds. Target tiers
 * are linked through a join table with no cascade and are looked up by id with the EntityManager.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.dto.EUMInjectionRule;
import com.fenvetra.ee.controller.api.dto.EUMParserRule;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.Cascade;

/**
 * Maps to the eum_configuration table, and MappedEntityType tags the entity with
 * EntityType.EUM_CONFIGURATION.
 */
@Entity
@Table(name = "eum_configuration")
@MappedEntityType(EntityType.EUM_CONFIGURATION)
public class EUMConfigurationEntity extends APropertyChangeAuditingEntity<EUMConfiguration>
{
	/**
	 * Ids come from the row of table sequence whose seq_name is eum_configuration. With
	 * allocationSize 1, each new entity reads and bumps seq_value once, and no block of ids is
	 * kept in memory.
	 */
	@TableGenerator(name = "eum_configuration", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "eum_configuration", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "eum_configuration")
	private Long id;

	/**
	 * Master switch. doFromDTO sets it through the private setEnable, which reports the change,
	 * and not through the public setEnabled, which only assigns.
	 */
	@Column(name = "enabled", nullable = false)
	private boolean enabled;

	@Column(name = "mobile_enabled", nullable = false)
	private boolean mobileEnabled;

	@Column(name = "web_enabled", nullable = false)
	private boolean webEnabled;
	
	@Column(name = "iot_enabled", nullable = false)
	private boolean iotEnabled;


	@Column(name = "external_js_fetch_url", nullable = true)
	private String externalJSFetchURL;
	
	//for https protocol (if in case the EUM beacon urls should be loaded in an https enabled page)
	@Column(name = "external_js_fetch_url_https", nullable = true)
	private String externalJSFetchURLHttps;

	@Column(name = "heart_beat_url", nullable = true)
	private String heartBeatURL;

	@Column(name = "automatic", nullable = true)
	private boolean automatic;

	/**
	 * Each owned rule collection has its own join table and pairs cascade ALL with delete-orphan.
	 * Saving or deleting the configuration carries over to its rules, and a rule dropped from the
	 * collection is deleted, not just unlinked.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	@JoinTable(name = "eum_conf_exclude_servlet_match_rule_mapping", joinColumns = @JoinColumn(name = "conf_id"), inverseJoinColumns = @JoinColumn(name = "rule_id"))
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN) 
	private Collection<ServletMatchRuleEntity> excludeRules = new ArrayList<ServletMatchRuleEntity>();

	@OneToMany(cascade = CascadeType.ALL)
	@JoinTable(name = "eum_conf_include_servlet_match_rule_mapping", joinColumns = @JoinColumn(name = "conf_id"), inverseJoinColumns = @JoinColumn(name = "rule_id"))
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN) 
	private Collection<ServletMatchRuleEntity> includeRules = new ArrayList<ServletMatchRuleEntity>();
	
	/**
	 * The setters of the two BT rule lists report changes as concatenated strings, while the plain
	 * exclude and include setters report nothing.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	@JoinTable(name = "eum_conf_bt_exclude_servlet_match_rule_mapping", joinColumns = @JoinColumn(name = "conf_id"), inverseJoinColumns = @JoinColumn(name = "rule_id"))
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN) 
	private Collection<ServletMatchRuleEntity> btExcludeRules = new ArrayList<ServletMatchRuleEntity>();
	
	@OneToMany(cascade = CascadeType.ALL)
	@JoinTable(name = "eum_conf_bt_include_servlet_match_rule_mapping", joinColumns = @JoinColumn(name = "conf_id"), inverseJoinColumns = @JoinColumn(name = "rule_id"))
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN) 
	private Collection<ServletMatchRuleEntity> btIncludeRules = new ArrayList<ServletMatchRuleEntity>();

	/**
	 * The injection and parsing rule mappings name their join columns eum_configuration_id and the
	 * rule id, not conf_id and rule_id as the servlet match rule tables do.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	@JoinTable(name = "eum_configuration_eum_injection_rule_mapping", joinColumns = @JoinColumn(name = "eum_configuration_id"), inverseJoinColumns = @JoinColumn(name = "eum_injection_rule_id"))
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN) 
	private Collection<EUMInjectionRuleEntity> injectionRules = new ArrayList<EUMInjectionRuleEntity>();

	@OneToMany(cascade = CascadeType.ALL)
	@JoinTable(name = "eum_configuration_eum_parser_rule_mapping", joinColumns = @JoinColumn(name = "eum_configuration_id"), inverseJoinColumns = @JoinColumn(name = "eum_parser_rule_id"))
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN) 
	private Collection<EUMParserRuleEntity> parsingRules = new ArrayList<EUMParserRuleEntity>();
	
	@Column(name = "fws_to_enable_attr_injection", nullable = true)
	private String frameworksToEnableAttributeInjection;
	
	@Column(name = "eum_cloud_application_key", nullable = true, updatable = true)
	private String eumCloudApplicationKey;
	
	@Column(name = "eum_beacon_url", nullable = true, updatable = true)
	private String eumBeaconUrl;
	
	@Column(name = "eum_beacon_url_https", nullable = true, updatable = true)
	private String eumBeaconUrlHttps;
	
	@Column(name = "eum_js_url", nullable = true, updatable = true)
	private String eumJSUrl;
	
	@Column(name = "eum_js_url_https", nullable = true, updatable = true)
	private String eumJSUrlHttps;
	
	@Column(name = "host_option")
	private int hostOption;
	
	@Column(name = "enable_CDSC")
	private boolean enableCrossDomainSessionCorrelation;
	
	@Column(name = "eum_custom_config", nullable = true, updatable = true)
	private String eumCustomConfig;
	

	/**
	 * There is no cascade here, so tiers must already exist. Removing a tier from this collection
	 * only deletes its row in eum_target_tier.
	 */
	@OneToMany
	@JoinTable(name = "eum_target_tier", joinColumns = @JoinColumn(name = "eum_configuration_id"), inverseJoinColumns = @JoinColumn(name = "target_tier_id"))
	private Collection<ApplicationComponentEntity> targetTiers = new ArrayList<ApplicationComponentEntity>();
	
	/**
	 * Held as a bare id with no relation mapping, so no entity is loaded or checked for it.
	 */
	@Column(name = "targeted_eum_app_id", nullable = true, updatable = true)
	private Long targetedEUMAppId;

	@Column(name = "header_injection_enabled", nullable = false, updatable = true)
	private boolean headerInjectionEnabled;
	
	/**
	 * Builds a new DTO on each call. The servlet match rules go through
	 * ServletMatchRuleEntity.doToDTOs, the injection and parsing rules through toDTOs, and the
	 * target tiers are passed as the ids returned by getIds.
	 */
	@Override
	protected EUMConfiguration doToDTO()
	{
		EUMConfiguration dto = new EUMConfiguration();
		dto.setId(getId());
		dto.setMobileEnabled(mobileEnabled);
		dto.setWebEnabled(webEnabled);
		dto.setIotEnabled(iotEnabled);
		dto.setEnabled(enabled);
		dto.setExternalJSFetchURL(externalJSFetchURL);
		dto.setExternalJSFetchURLHttps(externalJSFetchURLHttps);
		dto.setHeartBeatURL(heartBeatURL);
		dto.setAutomatic(automatic);
		dto.setFrameworksToEnableAttributeInjection(frameworksToEnableAttributeInjection);
		dto.setExcludeRules(ServletMatchRuleEntity.doToDTOs(excludeRules));
		dto.setIncludeRules(ServletMatchRuleEntity.doToDTOs(includeRules));
		dto.setBtExcludeRules(ServletMatchRuleEntity.doToDTOs(btExcludeRules));
		dto.setBtIncludeRules(ServletMatchRuleEntity.doToDTOs(btIncludeRules));
		dto.setInjectionRules(toDTOs(injectionRules, EUMInjectionRule.class));
		dto.setParsingRules(toDTOs(parsingRules, EUMParserRule.class));
		dto.setEumCloudApplicationKey(eumCloudApplicationKey);
		dto.setEumBeaconUrl(eumBeaconUrl);
		dto.setEumJSUrl(eumJSUrl);
		dto.setEumJSUrlHttps(eumJSUrlHttps);
		// The field eumBeaconUrlHttps maps to the DTO property eumBeaconHttpsUrl, and doFromDTO
		// reads the same property back.
		dto.setEumBeaconHttpsUrl(eumBeaconUrlHttps);
		dto.setTargetTierIDs(getIds(targetTiers));
		dto.setTargetedEUMAppId(getTargetedEUMAppId());
		dto.setBtHeaderInjectionEnabled(getHeaderInjectionEnabled());
		dto.setHostOption(hostOption);
		dto.setEnableCrossDomainSessionCorrelation(enableCrossDomainSessionCorrelation);
		dto.setEumCustomConfig(eumCustomConfig);
		return dto;
	}

	/**
	 * A null DTO returns at once and leaves every field as it was. Otherwise each DTO value is
	 * copied through its setter. The injection and parsing rules are built by fromDTOs with the
	 * EntityManager, and the target tier ids are resolved to entities by getEntitiesByIds.
	 */
	@Override
	protected void doFromDTO(EUMConfiguration dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsertOpt) throws IllegalObjectStateException
	{
		if (null == dto)
		{
			return;
		}
		// Calls the private setEnable so the change is reported; the public setEnabled would
		// assign without it.
		setEnable(dto.isEnabled());
		setMobileEnabled(dto.isMobileEnabled());
		setWebEnabled(dto.isWebEnabled());
		setIotEnabled(dto.isIotEnabled());
		setExternalJSFetchURL(dto.getExternalJSFetchURL());
		setExternalJSFetchURLHttps(dto.getExternalJSFetchURLHttps());
		setHeartBeatURL(dto.getHeartBeatURL());
		setAutomatic(dto.isAutomatic());
		setFrameworksToEnableAttributeInjection(dto.getFrameworksToEnableAttributeInjection());
		// Each rule setter empties its stored collection before it adds the new rules, so rules
		// missing from the DTO become orphans and the delete-orphan cascade removes them.
		setExcludeRules(ServletMatchRuleEntity.doFromDTOs(dto.getExcludeRules()));
		setIncludeRules(ServletMatchRuleEntity.doFromDTOs(dto.getIncludeRules()));
		setBTExcludeRules(ServletMatchRuleEntity.doFromDTOs(dto.getBtExcludeRules()));
		setBTIncludeRules(ServletMatchRuleEntity.doFromDTOs(dto.getBtIncludeRules()));
		setInjectionRules(fromDTOs(dto.getInjectionRules(), EUMInjectionRuleEntity.class, false, true, "injectionRule", entityManager), entityManager);
		setParsingRules(fromDTOs(dto.getParsingRules(), EUMParserRuleEntity.class, false, true, "parsingRule", entityManager), entityManager);
		setEumCloudApplicationKey(dto.getEumCloudApplicationKey());
		setEumBeaconUrl(dto.getEumBeaconUrl());
		setEumBeaconUrlHttps(dto.getEumBeaconHttpsUrl());
		setEumJSUrl(dto.getEumJSUrl());
		setEumJSUrlHttps(dto.getEumJSUrlHttps());
		// The tier ids are resolved to entities first, and then setTargetTiers swaps them into the
		// existing tier collection.
		setTargetTiers(getEntitiesByIds(ApplicationComponentEntity.class, dto.getTargetTierIDs(), entityManager));
		setTargetedEUMAppId(dto.getTargetedEUMAppId());
		setHeaderInjectionEnabled(dto.isBtHeaderInjectionEnabled());
		setHostOption(dto.getHostOption());
		setEnableCrossDomainSessionCorrelation(dto.isEnableCrossDomainSessionCorrelation());
		setEumCustomConfig(dto.getEumCustomConfig());
	}

	@Override
	public Long getId()
	{
		return id;
	}

	@Override
	public void setId(Long id)
	{
		this.id = id;
	}

	/**
	 * firePropertyChange runs before the assignment, so the field still holds the old value. With
	 * the two lines in the other order, the new value would be reported as both old and new.
	 */
	private void setEnable(boolean enable)
	{
		firePropertyChange("enabled", this.enabled, enable);
		this.enabled = enable;
	}

	public void setMobileEnabled(boolean mobileEnabled)
	{
		firePropertyChange("mobileEnabled", this.mobileEnabled, mobileEnabled);
		this.mobileEnabled = mobileEnabled;
	}

	public void setWebEnabled(boolean webEnabled)
	{
		firePropertyChange("webEnabled", this.webEnabled, webEnabled);
		this.webEnabled = webEnabled;
	}

	private void setExternalJSFetchURL(String externalJSFetchURL)
	{
		firePropertyChange("externalJSFetchURL", this.externalJSFetchURL, externalJSFetchURL);
		this.externalJSFetchURL = externalJSFetchURL;
	}
	
	private void setExternalJSFetchURLHttps(String externalJSFetchURLHttps)
	{
		firePropertyChange("externalJSFetchURLHttps", this.externalJSFetchURLHttps, externalJSFetchURLHttps);
		this.externalJSFetchURLHttps = externalJSFetchURLHttps;
	}

	public int getHostOption()
	{
		return hostOption;
	}

	/**
	 * The int values are passed to firePropertyChange the same way as the other fields: current
	 * value first, then the argument, then the assignment.
	 */
	public void setHostOption(int hostOption)
	{
		firePropertyChange("hostOption", this.hostOption, hostOption);
		this.hostOption = hostOption;
	}

	public boolean isEnableCrossDomainSessionCorrelation()
	{
		return enableCrossDomainSessionCorrelation;
	}

	public void setEnableCrossDomainSessionCorrelation(boolean enableCrossDomainSessionCorrelation)
	{
		firePropertyChange("enableCrossDomainSessionCorrelation", this.enableCrossDomainSessionCorrelation, enableCrossDomainSessionCorrelation);
		this.enableCrossDomainSessionCorrelation = enableCrossDomainSessionCorrelation;
	}

	public String getEumCustomConfig()
	{
		return eumCustomConfig;
	}

	public void setEumCustomConfig(String eumCustomConfig)
	{
		firePropertyChange("eumCustomConfig", this.eumCustomConfig, eumCustomConfig);
		this.eumCustomConfig = eumCustomConfig;
	}

	/**
	 * Unlike the BT rule setters, this fires no property change event. Like every rule setter it
	 * keeps the collection instance and only swaps its contents, so the delete-orphan cascade can
	 * track which rules were dropped; null empties it.
	 */
	public void setExcludeRules(Collection<ServletMatchRuleEntity> excludeRules)
	{
		replaceRules(this.excludeRules, excludeRules);
	}

	/**
	 * Same as setExcludeRules: no property change is reported, and the stored collection is
	 * refilled in place.
	 */
	public void setIncludeRules(Collection<ServletMatchRuleEntity> includeRules)
	{
		replaceRules(this.includeRules, includeRules);
	}
	
	/**
	 * Compares old and new rules as the concatenation of each rule's toString. A null collection
	 * renders as "", so null and empty compare equal. Order matters: [A, B] gives "AB" and [B, A]
	 * gives "BA", so a reorder counts as a change. The rules replace the contents of the stored
	 * collection.
	 */
	public void setBTExcludeRules(Collection<ServletMatchRuleEntity> rules)
	{
		StringBuilder newRuleValue = new StringBuilder();
		if(rules != null){
			for(ServletMatchRuleEntity servletMatchRuleEntity : rules){
				newRuleValue.append(servletMatchRuleEntity.toString());
			}
		}
		
		// The existing value has to be built before replaceRules runs, because replaceRules
		// empties the collection this loop reads.
		StringBuilder existingRuleValue = new StringBuilder();
		if(btExcludeRules != null){
			for(ServletMatchRuleEntity servletMatchRuleEntity : btExcludeRules){
				existingRuleValue.append(servletMatchRuleEntity.toString());
			}
		}
		// The event carries the two concatenated strings, not the collections, so the listener
		// sees one text value before and one after.
		firePropertyChange("btExcludeRules", existingRuleValue.toString(), newRuleValue.toString());
		replaceRules(this.btExcludeRules, rules);
	}

	/**
	 * Same as setBTExcludeRules, but for the include list, and the change is reported under
	 * btIncludeRules.
	 */
	public void setBTIncludeRules(Collection<ServletMatchRuleEntity> rules)
	{
		StringBuilder newRuleValue = new StringBuilder();
		if(rules != null){
			for(ServletMatchRuleEntity servletMatchRuleEntity : rules){
				newRuleValue.append(servletMatchRuleEntity.toString());
			}
		}
		
		StringBuilder existingRuleValue = new StringBuilder();
		if(btIncludeRules != null){
			for(ServletMatchRuleEntity servletMatchRuleEntity : btIncludeRules){
				existingRuleValue.append(servletMatchRuleEntity.toString());
			}
		}
		firePropertyChange("btIncludeRules", existingRuleValue.toString(), newRuleValue.toString());
		replaceRules(this.btIncludeRules, rules);
	}

	/**
	 * Clears the stored collection and then copies the new rules into it, so the instance
	 * Hibernate maps stays the same. A null argument leaves it empty. The argument must not be the
	 * stored collection itself: clear runs first, so nothing would be left to copy.
	 */
	private static void replaceRules(Collection<ServletMatchRuleEntity> stored, Collection<ServletMatchRuleEntity> rules)
	{
		stored.clear();
		if (rules != null)
		{
			stored.addAll(rules);
		}
	}

	/**
	 * Clears the mapped collection and refills it in place, in the order the argument iterates.
	 * The argument must not be null, because the loop iterates it with no check.
	 */
	public void setInjectionRules(Collection<EUMInjectionRuleEntity> injectionRules, EntityManager entityManager)
	{
		/*
		 * Clear the existing collection.
		 */		
		this.injectionRules.clear();
		
		/*
		 * Repopulate the collection.
		 */
		for (EUMInjectionRuleEntity rule : injectionRules)
		{
			this.injectionRules.add(rule);
		}
	}

	/**
	 * Same in-place refill as the two-argument setInjectionRules, here for the parsing rules, and
	 * it also needs a non-null argument.
	 */
	public void setParsingRules(Collection<EUMParserRuleEntity> parsingRules, EntityManager entityManager)
	{
		/*
		 * Clear the existing collection.
		 */
		this.parsingRules.clear();
		
		/*
		 * Repopulate the collection.
		 */
		for (EUMParserRuleEntity rule : parsingRules)
		{
			this.parsingRules.add(rule);
		}
	}

	/**
	 * Like the other audited setters, it reports the change before assigning, and a null on either
	 * side is passed through as it is.
	 */
	private void setHeartBeatURL(String heartBeatURL)
	{
		firePropertyChange("heartBeatURL", this.heartBeatURL, heartBeatURL);
		this.heartBeatURL = heartBeatURL;
	}

	public void setFrameworksToEnableAttributeInjection(String frameworksToEnableAttributeInjection) 
	{
		firePropertyChange("frameworksToEnableAttributeInjection", this.frameworksToEnableAttributeInjection, frameworksToEnableAttributeInjection);
		this.frameworksToEnableAttributeInjection = frameworksToEnableAttributeInjection;
	}
	
	public void setAutomatic(boolean automatic)
	{
		firePropertyChange("automatic", this.automatic, automatic);
		this.automatic = automatic;
	}

	/**
	 * The getter returns the stored key unchanged; doToDTO reads the field directly.
	 */
	public String getEumCloudApplicationKey() {
		return eumCloudApplicationKey;
	}

	public void setEumCloudApplicationKey(String eumCloudApplicationKey) {
		firePropertyChange("eumCloudApplicationKey", this.eumCloudApplicationKey, eumCloudApplicationKey);
		this.eumCloudApplicationKey = eumCloudApplicationKey;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Assigns without calling firePropertyChange, unlike the private setEnable that doFromDTO
	 * uses.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isMobileEnabled() {
		return mobileEnabled;
	}

	public boolean isWebEnabled()
	{
		return webEnabled;
	}

    public boolean isIotEnabled()
    {
        return iotEnabled;
    }

    /**
     * Assigns without calling firePropertyChange, so an iotEnabled change made by doFromDTO is not
     * reported.
     */
    public void setIotEnabled(boolean iotEnabled)
    {
        this.iotEnabled = iotEnabled;
    }

	public String getEumBeaconUrl() {
		return eumBeaconUrl;
	}
	
	/**
	 * This setter and the beacon and JS URL setters below it assign without calling
	 * firePropertyChange, so changes to these URLs through doFromDTO are not reported.
	 */
	public void setEumBeaconUrlHttps(String eumBeaconUrlHttps) {
		this.eumBeaconUrlHttps = eumBeaconUrlHttps;
	}

	public String getEumBeaconUrlHttps() {
		return eumBeaconUrlHttps;
	}

	public void setEumBeaconUrl(String eumBeaconUrl) {
		this.eumBeaconUrl = eumBeaconUrl;
	}

	public String getEumJSUrl() {
		return eumJSUrl;
	}

	public void setEumJSUrl(String eumJSUrl) {
		this.eumJSUrl = eumJSUrl;
	}

	public String getEumJSUrlHttps() {
		return eumJSUrlHttps;
	}
	
	public void setEumJSUrlHttps(String eumJSUrlHttps) {
		this.eumJSUrlHttps = eumJSUrlHttps;
	}

	/**
	 * Returns the live mapped collection, so a caller that changes it changes the tier links
	 * directly.
	 */
	public Collection<ApplicationComponentEntity> getTargetTiers() {
		return targetTiers;
	}

	/**
	 * Keeps the collection instance and only swaps its contents, so a dropped tier is only
	 * unlinked; null empties it.
	 */
	public void setTargetTiers(Collection<ApplicationComponentEntity> targetTiers) {
		this.targetTiers.clear();
		if (targetTiers != null) {
			this.targetTiers.addAll(targetTiers);
		}
	}

	public Collection<EUMInjectionRuleEntity> getInjectionRules() {
		return injectionRules;
	}

	/**
	 * Replaces the field's reference with the caller's collection, unlike the two-argument
	 * overload, which refills the existing instance.
	 */
	public void setInjectionRules(Collection<EUMInjectionRuleEntity> injectionRules) {
		this.injectionRules = injectionRules;
	}
	
	public Long getTargetedEUMAppId() {
		return targetedEUMAppId;
	}

	/**
	 * Assigns with no firePropertyChange call.
	 */
	public void setTargetedEUMAppId(Long eumAppId) {
		this.targetedEUMAppId = eumAppId;
	}

	/**
	 * doToDTO calls this getter to fill the DTO property btHeaderInjectionEnabled.
	 */
	public boolean getHeaderInjectionEnabled() {
		return headerInjectionEnabled;
	}

	/**
	 * Fed from the DTO's isBtHeaderInjectionEnabled, and the change is reported under
	 * headerInjectionEnabled.
	 */
	public void setHeaderInjectionEnabled(boolean headerInjectionEnabled) {
		firePropertyChange("headerInjectionEnabled", this.headerInjectionEnabled, headerInjectionEnabled);
		this.headerInjectionEnabled = headerInjectionEnabled;
	}
}
