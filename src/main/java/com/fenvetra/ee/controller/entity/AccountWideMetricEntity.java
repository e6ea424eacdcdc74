/*
 * Persists a metric shared across all applications of one account. It stores the fully qualified
 * name, a SHA-1 of the lower-cased name, and the owning account. The name changes only through
 * setNameWithSha1, which keeps the name, hash and cached short name consistent; the plain setName
 * override throws. doFromDTO resolves the account and sets the name, and the summary and full DTOs
 * are identical.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.AccountWideMetric;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * Represents a metric that is shared across all applications
 *
 */
@Entity
@Table(name = "account_wide_metric")
public class AccountWideMetricEntity extends AConfigEntity<AccountWideMetric> {

	/**
	 * Ids come from the "metric" sequence row. allocationSize 100 reserves ids in blocks of 100
	 * per fetch from that row.
	 */
	@TableGenerator(
            name = "metric", 
            table = "sequence",
            pkColumnName = "seq_name", 
            valueColumnName = "seq_value",
            pkColumnValue = "metric",
            allocationSize = 100
    )
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator="metric")
    private Long id;
	
	private static final long serialVersionUID = 1L;

	/**
	 * The hash is computed from the lower-cased name, so names differing only in case hash alike.
	 * incrementNameSha1 can replace it with a derived value that no longer equals the hash of the
	 * current name.
	 */
	@Column(name="name_sha1", nullable=false)
	private String sha1OfName;

	@ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "account_id", nullable = false)
    private AccountEntity account;
	
	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}
	
	public AccountEntity getAccount() {
        return account;
    }

    public void setAccount(AccountEntity account) {
        this.account = account;
    }
    
	@Override
	protected void doFromDTO(AccountWideMetric dto, EntityManager em, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		AccountEntity account = em.find(AccountEntity.class, dto.getAccountId());
		if (account == null) {
			throw new IllegalObjectStateException("Account with id " +dto.getAccountId()+ " does not exist.");
		}
		// Both assignments happen only after the account lookup succeeds, so a missing account
		// leaves the entity unchanged.
		this.setNameWithSha1(dto.getFullyQualifiedName());
		setAccount(account);
	}
	
	@Override
	protected AccountWideMetric doToSummaryDTO() {
		AccountWideMetric dto = new AccountWideMetric();
		dto.setId(getId());
		dto.setFullyQualifiedName(getName());
		dto.setName(getShortName());
		dto.setAccountId(getAccount().getId());
		return dto;
	}

	@Override
	protected AccountWideMetric doToDTO() {
		return doToSummaryDTO();
	}

	
	/**
	 * Cached short form of the metric name; reset whenever the name changes.
	 */
	private transient volatile String shortName = null;
	
	/**
	 * The short name is derived lazily from the full name and cached in a volatile field.
	 * Concurrent first calls may each compute it, and every call after that returns the cached
	 * string.
	 */
	public String getShortName() {
		if(shortName != null) {
			return shortName;
		}
     	shortName = MetricEntity.getShortName(getName());
     	return shortName;
	}
	
	/**
	 * Overwrites the cache directly; the next setNameWithSha1 clears it again.
	 */
	public void setShortName(String shortName){
		this.shortName = shortName;
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	@Override
	public void setName(String name) {
		// Renaming through setName would skip the hash and cache updates, so it is rejected; use
		// setNameWithSha1 instead.
		throw new UnsupportedOperationException();
	}
	
	public String getSha1OfName() {
		return sha1OfName;
	}

	public void setSha1OfName(String sha1OfName) {
		this.sha1OfName = sha1OfName;
	}
	
	public void setNameWithSha1(String name) {
        super.setName(name);
        this.setSha1OfName(computeSha1ForStringLowerCase(name));
        // Clearing the cache makes the next getShortName recompute from the new name.
        this.shortName = null;
    }
	
    /**
     * Replaces the stored hash with MetricEntity's incremented form of it and leaves the name as
     * is.
     */
    public void incrementNameSha1() {
		setSha1OfName(MetricEntity.getIncrementedNameSha1(getSha1OfName()));
    }
	
}
