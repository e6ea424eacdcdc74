/*
 * Persists an SQL data gatherer configuration: a required SQL query, a list of unresolved backend
 * call info ids, and owned method invocation data gatherer configs, plus a deprecated string match
 * and exclude type. doFromDTO fills the base fields and then each field from the DTO, and doToDTO
 * builds a fresh SQLDataGathererConfig the same way. A missing string match is stored as a
 * sentinel match of type EQUALS with pattern "null" and turned back into null on read. As a result
 * the embedded match columns hold a value after every conversion from a DTO.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.SQLStatementType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SQLDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "sql_data_gatherer_config")
@DiscriminatorValue("sql_data_gatherer_config")
@PrimaryKeyJoinColumn(name = "id")
@MappedEntityType(EntityType.SQL_DATA_GATHERER_CONFIG)
public class SQLDataGathererConfigEntity extends
        ADataGathererConfigEntity<SQLDataGathererConfig> {
    private static final long serialVersionUID = 1L;
    @Embedded
    @Deprecated
    private StringMatchEmbeddable stringMatch;

    @Column(name = "exclude_type", nullable = true)
    @Enumerated(EnumType.STRING)
    @Deprecated
    private SQLStatementType excludeType;

    /**
     * The ids are kept as plain values in a side table and are loaded eagerly with the entity.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "sql_data_gatherer_unresolved_backend_call_info_mapping", joinColumns = @JoinColumn(name = "sql_data_gatherer_config_id", nullable = false))
    @Column(name = "unresolved_backend_call_info_id")
    private List<Long> unresolvedBackendCallInfoIds = new ArrayList<>();

    @Column(name = "sql_query", nullable = false)
    private String sqlQuery;

    /**
     * These children are owned: cascade ALL saves them with this entity, and orphan removal
     * deletes any child dropped from this collection.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval=true)
    @JoinTable(name = "sql_data_gatherer_method_data_gatherer_mapping",
               joinColumns = @JoinColumn(name = "sql_data_gatherer_config_id"),
               inverseJoinColumns = @JoinColumn(name = "method_data_gatherer_id"))
    private Collection<MethodInvocationDataGathererConfigEntity> methodDataTransformers = new ArrayList<MethodInvocationDataGathererConfigEntity>();

	@Override
	protected void doFromDTO(SQLDataGathererConfig o, EntityManager em,
			Optional parentEntity)
			throws IllegalObjectStateException {
		super.doFromDTO(o, em, parentEntity);
		this.setStringMatch(o.getMatch());
		this.setExcludeType(o.getExcludeType());
		this.setUnresolvedBackendCallInfoIds(o.getUnresolvedBackendCallInfoIds());
		// This runs before setSqlQuery, so a blank query is rejected only after the other fields,
		// including the child configs, have been replaced.
		this.setMethodDataTransformers(o.getMethodDataGathererConfigs(), em);
		this.setSqlQuery(o.getSqlQuery());
	}

	@Override
	protected SQLDataGathererConfig doToDTO() {
		SQLDataGathererConfig ret = new SQLDataGathererConfig();
		super.populate(ret);
		ret.setMatch(this.getStringMatch());
		ret.setExcludeType(this.getExcludeType());
		ret.setUnresolvedBackendCallInfoIds(this.getUnresolvedBackendCallInfoIds());
		ret.setMethodDataGathererConfigs(this.getMethodDataTransformers());
		ret.setSqlQuery(this.getSqlQuery());
		return ret;
	}

    private StringMatch getStringMatch() {
    	if (stringMatch != null) {
	    	// A stored match of type EQUALS with pattern "null" is the sentinel written by
	    	// setStringMatch and reads back as null. Any other match is returned as stored.
	    	if (stringMatch.getMatch().getExtendedMatchType().equals("EQUALS") &&
	    			 stringMatch.getMatch().getExtendedMatchPattern().equals("null")) {
	    			return null;
	    	} else {
	        	return stringMatch.getMatch();
	    	}
    	} else {
    		return null;
    	}
    }

    private void setStringMatch(StringMatch match) {
        if (match == null) {
                // Replaces an absent match with the sentinel that getStringMatch recognises.
                match = new StringMatch();
                match.setExtendedMatchType("EQUALS");
                match.setExtendedMatchPattern("null");
        }
        // Each call wraps the match in a new embeddable rather than changing the old one.
        StringMatchEmbeddable stringMatchEmbeddable = new StringMatchEmbeddable();
        stringMatchEmbeddable.setMatch(match);
        stringMatch = stringMatchEmbeddable;
    }

    private SQLStatementType getExcludeType() {
        return this.excludeType;
    }

    private void setExcludeType(final SQLStatementType excludeType) {
        firePropertyChange("excludeType", this.excludeType, excludeType);
        this.excludeType = excludeType;
    }

    private void setMethodDataTransformers(final MethodInvocationDataGathererConfig[] dtos, final EntityManager em) throws IllegalObjectStateException {
		// Clearing and refilling the same collection instance lets orphan removal see which
		// children left. New children come from fromDTOs, called with true and the entity manager.
		this.methodDataTransformers.clear();
		this.methodDataTransformers.addAll(MethodInvocationDataGathererConfigEntity.fromDTOs(dtos, true, em));
	}

    private Long[] getUnresolvedBackendCallInfoIds() {
        return this.unresolvedBackendCallInfoIds.toArray(new Long[this.unresolvedBackendCallInfoIds.size()]);
    }

    private void setUnresolvedBackendCallInfoIds(final Long[] unresolvedBackendCallInfoIds) {
        this.unresolvedBackendCallInfoIds.clear();
        // A null array leaves the list empty.
        if (unresolvedBackendCallInfoIds != null) {
            this.unresolvedBackendCallInfoIds.addAll(Arrays.asList(unresolvedBackendCallInfoIds));
        } else {
            this.unresolvedBackendCallInfoIds = new ArrayList<>();
        }
    }

    private String getSqlQuery() {
        return this.sqlQuery;
    }

    private void setSqlQuery(final String sqlQuery) {
        // Blank covers null, empty and whitespace-only text, and each of these throws
        // IllegalArgumentException.
        if (StringUtils.isBlank(sqlQuery)) {
            throw new IllegalArgumentException("SQL query is not specified");
        }
        firePropertyChange("sqlQuery", this.sqlQuery, sqlQuery);
        this.sqlQuery = sqlQuery;
    }

    private MethodInvocationDataGathererConfig[] getMethodDataTransformers() {
		// The array order follows the collection's iteration order, and each child is converted
		// through its own toDTO.
		final MethodInvocationDataGathererConfig[] dtos = new MethodInvocationDataGathererConfig[this.methodDataTransformers.size()];
		int i=0;
		for (final MethodInvocationDataGathererConfigEntity entity : this.methodDataTransformers) {
			dtos[i++] = entity.toDTO();
		}
		return dtos;
	}
}
