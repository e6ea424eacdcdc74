/*
 * Holds, for one application, the set of business transactions selected for log GUID injection,
 * along with a change timestamp. Adding or removing a transaction through addBt or removeBt
 * refreshes that timestamp from the clock. Replacing the set with setBts, or editing the set
 * returned by getBts, leaves the timestamp as it was. The class is a plain Serializable JPA entity
 * with no DTO conversion.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.util.clock.ClockUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name="log_guid_injection_config")
public class LogGuidInjectionConfigEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These names are reused for the table, its sequence row and the join table linking configs to
	 * business transactions, so the annotations below stay consistent with them.
	 */
	public static final String TABLE_NAME = "log_guid_injection_config";
	public static final String LOG_GUID_INJECTION_CONFIG_MAPPING = "business_transaction_log_guid_injection_config_mapping";
	public static final String LOG_GUID_INJECTION_CONFIG_ID = "log_guid_injection_config_id";
	public static final String BUSINESS_TRANSACTION_ID = "business_transaction_id";
	
	@Id
	@TableGenerator(name=TABLE_NAME, table="sequence", pkColumnName="seq_name", valueColumnName="seq_value", pkColumnValue=TABLE_NAME, allocationSize=1)
	@GeneratedValue(strategy=GenerationType.TABLE, generator=TABLE_NAME)
	private Long id;
	
	@Column(name="application_id", nullable=false)
	private Long applicationId;
	
	@Column(name="config_change_timestamp", nullable=false, updatable=true)
	private long configChangeTimestamp;
	
	/**
	 * Cascade ALL applies persist, merge and remove of a config to the linked business transaction
	 * entities themselves, not only to the join-table rows.
	 */
	@OneToMany(cascade=CascadeType.ALL)
	@JoinTable(
      name=LOG_GUID_INJECTION_CONFIG_MAPPING,
      joinColumns = @JoinColumn(name=LOG_GUID_INJECTION_CONFIG_ID),
      inverseJoinColumns =@JoinColumn(name=BUSINESS_TRANSACTION_ID)
  )
	private Set<BusinessTransactionEntity> bts = new HashSet<BusinessTransactionEntity>();
	
	public void updateConfigChangeTimestamp() {
		configChangeTimestamp = ClockUtils.getCurrentTime();
	}
	
	public long getConfigChangeTimestamp() {
		return configChangeTimestamp;
	}
	
	public Set<BusinessTransactionEntity> getBts() {
		return bts;
	}
	
	public void addBt(BusinessTransactionEntity bt) {
		bts.add(bt);
		// The timestamp is refreshed even when the transaction was already in the set and add
		// changed nothing.
		updateConfigChangeTimestamp();
	}
	
	/**
	 * Leaves the id null so the sequence generator assigns it on persist. The timestamp comes from
	 * the caller rather than the clock.
	 */
	public static LogGuidInjectionConfigEntity createEntity(long applicationId, long configChangeTimestamp) {
		LogGuidInjectionConfigEntity entity = new LogGuidInjectionConfigEntity();
		entity.setApplicationId(applicationId);
		entity.setConfigChangeTimestamp(configChangeTimestamp);
		
		return entity;
	}
	
	public void removeBt(BusinessTransactionEntity bt) {
		// As with addBt, the timestamp moves even if the transaction was not in the set.
		bts.remove(bt);
		updateConfigChangeTimestamp();
	}
	
	public Long getId() {
		return id;
	}
	
	public Long getApplicationId() {
		return applicationId;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setApplicationId(Long applicationId) {
		this.applicationId = applicationId;
	}
	
	public void setConfigChangeTimestamp(long configChangeTimestamp) {
		this.configChangeTimestamp = configChangeTimestamp;
	}
	
	public void setBts(Set<BusinessTransactionEntity> bts) {
		this.bts = bts;
	}
	
}
