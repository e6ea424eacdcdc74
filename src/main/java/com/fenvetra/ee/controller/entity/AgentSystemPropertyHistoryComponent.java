/*
 * Persists an agent's JVM system properties for one agent and time stamp as a name-to-value map,
 * stored in a side table keyed by agent id and timestamp. It reports its property type to the
 * parent class as VM system properties.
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
 * System property history of an agent, keyed by the agent and time stamp,
 * kept as a sorted map of system property names to values.
 */
@Entity
@Table(name = "agent_system_property_history")
public class AgentSystemPropertyHistoryComponent extends AAgentMapHistoryComponent {

    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "agent_system_property_history_entry",
            joinColumns = {
                    @JoinColumn(name="agent_system_property_history_agent_id", referencedColumnName = "agent_id", nullable = false),
                    @JoinColumn(name="agent_system_property_history_timestamp", referencedColumnName = "timestamp", nullable = false)
            }
    )
    @ForeignKey(name="FK_agent_system_property_history_entry")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name="value", length=5000, nullable=false, columnDefinition = "varchar(5000)")
    private SortedMap<String, String> map = new TreeMap<>();

    /**
     * Returns the backing sorted map itself, not a copy; changes made through it change this
     * entity's entries.
     */
    @Override
    public SortedMap<String, String> getMap() {
        return map;
    }

    /**
     * Tells the parent class which runtime environment property this history holds.
     */
    @Override
    protected RuntimeEnvironmentPropertyType getPropertyType() {
        return RuntimeEnvironmentPropertyType.VM_SYSTEM_PROPERTIES;
    }
}
