/*
 * Persists one environment-variable history record for an agent in agent_environment_history,
 * keeping the variables as a sorted name-to-value map in a separate collection table.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.RuntimeEnvironmentPropertyType;

import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

/**
 * The agent environment history.
 */
@Entity
@Table(name="agent_environment_history")
public class AgentEnvironmentHistoryComponent extends AAgentMapHistoryComponent
{

    /**
     * Entry rows join back through the two columns agent_id and timestamp. Names take up to 255
     * characters with utf8_bin collation, so names that differ only in case stay distinct. Values
     * take up to 5000 characters. Neither may be null, and a TreeMap with natural sort keeps names
     * in String order.
     */
    @ElementCollection(fetch=FetchType.LAZY)
    @CollectionTable(
        name="agent_environment_history_entry",
        joinColumns={
            @JoinColumn(name="agent_environment_history_agent_id", referencedColumnName = "agent_id", nullable=false),
            @JoinColumn(name="agent_environment_history_timestamp", referencedColumnName = "timestamp", nullable=false)
        }
    )
    @ForeignKey(name="FK_agent_environment_history_entry")
    @MapKeyColumn(name="name", length=255, nullable=false, columnDefinition="varchar(" + (255) + ") COLLATE utf8_bin")
    @Sort(type=SortType.NATURAL)
    @Column(name="value", length = (5000), nullable = false, columnDefinition = "varchar(" + (5000) + ")")
    private SortedMap<String, String> map = new TreeMap<String, String>();

    @Override
    public SortedMap<String, String> getMap()
    {
        // The live mapped map is returned, so entries added or removed through it change the
        // persisted collection.
        return map;
    }

    @Override
    protected RuntimeEnvironmentPropertyType getPropertyType()
    {
        // Marks this history as environment variables.
        return RuntimeEnvironmentPropertyType.ENVIRONMENT_VARIABLES;
    }
}
