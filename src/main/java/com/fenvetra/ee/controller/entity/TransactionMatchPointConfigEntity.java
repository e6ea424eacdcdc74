/*
 * Persists a transaction match point configuration for one entry point type and converts it to and
 * from the TransactionMatchPointConfig DTO. doFromDTO sets the entry point type first, because the
 * discovery setters look up defaults, naming enums and the POJO restriction by that type. It then
 * lets the superclass fill the shared hierarchy fields and applies the discovery settings, falling
 * back to per-type defaults when parts are absent. doToDTO rebuilds the nested discovery and
 * naming DTOs from flat columns, parsing the stored properties string back into pairs. Setters
 * that fire events validate first, so listeners see only accepted values.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.DefaultTransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.DiscoveryResolution;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionEntryPointTypeHelper;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MatchPointDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.util.NameValuePairConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name="transaction_match_point_config")
@MappedEntityType(EntityType.TRANSACTION_MATCH_POINT_CONFIG)
public class TransactionMatchPointConfigEntity extends
		ASubHierarchicalConfigEntity<TransactionMatchPointConfig>
{
	/**
	 * Ids come from the row keyed transaction_match_point_config in the shared sequence table;
	 * allocationSize 1 makes each new id its own table increment.
	 */
	@TableGenerator(name = "transaction_match_point_config", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "transaction_match_point_config", allocationSize = 1)
	@Id @GeneratedValue(strategy = GenerationType.TABLE, generator = "transaction_match_point_config")
	private Long id;
    
    private boolean enabled;
    
    @Column(name = "entry_point_type", nullable = false)
    private String entryPointType;
    
    @Column(name = "enable_discovery_config")
    private boolean enableDiscoveryConfig;
    
    /**
     * Rule entities hold the foreign key through their matchPointConfig field. Cascade ALL with
     * orphanRemoval deletes rules dropped from this collection, and EAGER loading fetches them
     * together with this entity.
     */
    @OneToMany(cascade=CascadeType.ALL, mappedBy = "matchPointConfig", orphanRemoval=true, fetch=FetchType.EAGER)
    private Collection<DiscoveryConfigExcludeRuleEntity> excludes = new ArrayList<DiscoveryConfigExcludeRuleEntity>();
    
    @Column(name = "naming_scheme_type", nullable = true)
    private String namingSchemeType;

    /**
     * Naming properties kept as one string produced by NameValuePairConverter; doToDTO parses it
     * back into pairs.
     */
    private String properties;
    
    @Column(name = "discovery_resolution")
    @Enumerated(EnumType.STRING)
    private DiscoveryResolution discoveryResolution;
    
	@Override
	protected void doFromDTO(TransactionMatchPointConfig ent, EntityManager em, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException
	{
		// Must run first: setDiscoveryConfig, setNamingSchemeType and setEnableDiscoveryConfig all
		// read entryPointType, and a null type is rejected here.
		setEntryPointType(ent.getEntryPointTypeString());
		// The DTO's name is overwritten before the superclass reads it, so the superclass receives
		// the entry point type as the name whatever name the caller sent.
		ent.setName(getEntryPointType());
		super.doFromDTO(ent, em, AppOrComponentEntityForBatchInsert);
		setEnabled(ent.isEnabled());
		setDiscoveryConfig(ent.getDiscoveryConfig(), em);
	}
	private void setDiscoveryConfig(MatchPointDiscoveryConfig config, EntityManager em) throws IllegalObjectStateException
	{
		// The default naming config is fetched even when the DTO supplies its own, so an entry
		// point type without a default is rejected in every case.
		DiscoveryNamingConfig defaultConfig = DefaultTransactionMatchPointConfig.getEntryTypeVsDefaultNamingScheme().get(entryPointType);
		if(defaultConfig == null)
		{
			throw new IllegalStateException("No discovery naming config has been specified for entry point type " + entryPointType);
		}
		// With no discovery config, auto-discovery follows the type's default, resolution is
		// FIRST_ENTRY_POINT and naming comes from the defaults; the exclude collection is left as
		// it was.
		if (config == null)
		{
			setEnableDiscoveryConfig(TransactionEntryPointTypeHelper.isAutoDiscoveryEnabled(entryPointType));
			setDiscoveryResolution(DiscoveryResolution.FIRST_ENTRY_POINT);
			setNamingSchemeType(defaultConfig.getNamingSchemeType());
			setProperties(defaultConfig.getProperties());
		} else
		{
			// A POJO entry point with discovery enabled fails here, before any naming or
			// resolution field changes.
			setEnableDiscoveryConfig(config.isEnabled());
			DiscoveryNamingConfig namingConfig = config.getNamingConfig(); 
			if (namingConfig != null)
			{
				setNamingSchemeType(namingConfig.getNamingSchemeType());
				setProperties(namingConfig.getProperties());
			}
			else
			{
				setNamingSchemeType(defaultConfig.getNamingSchemeType());
				setProperties(defaultConfig.getProperties());
			}
			// A config without a resolution throws here, after the enabled flag and naming were
			// already assigned on this entity.
			setDiscoveryResolution(config.getDiscoveryResolution());
			setExcludes(config.getExcludes(), em);
		}
	}

	private void setDiscoveryResolution(DiscoveryResolution discoveryResolution)
	{
		if(discoveryResolution == null)
		{
			throw new IllegalArgumentException("Discovery resolution is not specified");
		}
		// The old value is passed before assignment so listeners receive both the previous and the
		// new resolution.
		firePropertyChange("discoveryResolution", this.discoveryResolution,
				discoveryResolution);
		this.discoveryResolution = discoveryResolution;
	}
	public void setEnabled(boolean enabled)
	{
		firePropertyChange("enabled", this.enabled, enabled);
		this.enabled = enabled;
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
	@Override
	protected TransactionMatchPointConfig doToDTO()
	{
		TransactionMatchPointConfig dto = new TransactionMatchPointConfig();
		super.populate(dto);
		dto.setEnabled(enabled);
		dto.setEntryPointTypeString(entryPointType);
		// The component id is filled only for configs attached to an application component; other
		// attachments leave it unset.
		if(getHierarchicalConfigKey().getAttachedEntityType() == EntityType.APPLICATION_COMPONENT)
		{
			dto.setApplicationComponentId(getHierarchicalConfigKey().getAttachedEntityId());
		}
		// Discovery settings are always emitted as a nested config, including for entities built
		// from a DTO without one, using the defaults stored at that time.
		MatchPointDiscoveryConfig config = new MatchPointDiscoveryConfig();
		config.setEnabled(enableDiscoveryConfig);
		config.setDiscoveryResolution(discoveryResolution);
		config.setExcludes(AEntity.toDTOs(excludes, ExcludeRule.class));
		DiscoveryNamingConfig namingConfig = new DiscoveryNamingConfig();
		namingConfig.setNamingSchemeType(namingSchemeType);
		namingConfig.setProperties(NameValuePairFieldUtil.parseAndInternNameValuePairs(properties));
		config.setNamingConfig(namingConfig);
		dto.setDiscoveryConfig(config);

		return dto;

	}
	/**
	 * A null array swaps in a new empty list. Otherwise the current collection is cleared and
	 * filled with the rules. Duplicate names are compared exactly, and the duplicate rule is already added
	 * when the exception is thrown.
	 */
	private void setExcludes(ExcludeRule[] excludes, EntityManager em) throws IllegalObjectStateException
	{
		if(excludes == null)
		{
			this.excludes = new LinkedList<DiscoveryConfigExcludeRuleEntity>();
			return;
		}
		Set<String> names = new HashSet<String>();
		this.excludes.clear();
		for(ExcludeRule excludeRule : excludes)
		{
			DiscoveryConfigExcludeRuleEntity ent = new DiscoveryConfigExcludeRuleEntity();
			// The rule is added and linked to this entity before its own fromDTO runs, so the
			// back-reference already exists during its conversion.
			addExcludeRule(ent);
			ent.fromDTO(excludeRule, em);
			if(names.add(excludeRule.getName()) == false)
			{
				throw new IllegalArgumentException("Cannot have two exclude rules of same name :" + excludeRule.getName());
			}
		}
	}

	/**
	 * Sets both sides of the relation; the rule side owns the mapping named by mappedBy, so
	 * without setMatchPointConfig the link would not be stored.
	 */
	private void addExcludeRule(DiscoveryConfigExcludeRuleEntity excludeRuleEnt)
	{
		excludes.add(excludeRuleEnt);		
		excludeRuleEnt.setMatchPointConfig(this);
	}
	private void setProperties(NameValuePair... properties)
	{
		// The pair array is flattened to the single stored string, and that string is what the
		// property change event compares.
		String props =NameValuePairConverter.DEFAULT_CONVERTER.convertToStringFormat(properties);
		firePropertyChange("properties", this.properties,
				props);
		this.properties = props;
	}
	private void setEntryPointType(String entryPointType)
	{
		if(entryPointType == null)
		{
			throw new IllegalArgumentException("Entry point is not specified");
		}
		firePropertyChange("entryPointType", this.entryPointType,
				entryPointType);
		this.entryPointType = entryPointType;
	}

	public void setEnableDiscoveryConfig(boolean enableDiscoveryConfig)
	{
		// Needs entryPointType set beforehand, otherwise equals is called on null. Only the exact
		// type POJO is restricted, and disabling is allowed for every type.
		if(entryPointType.equals("POJO") && enableDiscoveryConfig)
		{
			throw new IllegalArgumentException("Cannot enable auto discovering of POJO transactions");
		}
		firePropertyChange("enableDiscoveryConfig", this.enableDiscoveryConfig,
				enableDiscoveryConfig);
		this.enableDiscoveryConfig = enableDiscoveryConfig;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void setNamingSchemeType(String namingSchemeType)
	{
		if(StringUtils.isBlank(namingSchemeType))
		{
			throw new IllegalArgumentException("Naming scheme is not specified");
		}
		// The first element of this type's naming-type list serves only to obtain the enum class;
		// the map must hold a non-empty list for entryPointType, or this line throws before
		// validation.
		Enum<?> nameEnumValue  = (Enum<?>) ((List<?>) DefaultTransactionMatchPointConfig.getEntryTypeVsNamingTypes().get(entryPointType)).get(0);
		try
		{
			// the name must be a constant of this entry type's naming enum
			Enum.valueOf(nameEnumValue.getClass(), namingSchemeType);
		} catch (IllegalArgumentException e)
		{
			// The caught exception is replaced, so callers learn which entry point type rejected
			// the name but not the name itself.
			throw new IllegalArgumentException("Not a valid naming scheme type for " + entryPointType);
		}
		firePropertyChange("namingSchemeType", this.namingSchemeType,
				namingSchemeType);
		this.namingSchemeType = namingSchemeType;
	}
	public String getEntryPointType()
	{
		return entryPointType;
	}
}
