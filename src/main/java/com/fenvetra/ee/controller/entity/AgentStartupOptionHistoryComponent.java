/*
 * Persists an agent's VM startup options as an ordered list of strings in a side table keyed by
 * agent id and timestamp. It reports its property type to the parent class as VM startup options.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.RuntimeEnvironmentPropertyType;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

import org.hibernate.annotations.ForeignKey;

/**
 * Startup option history of an agent, keyed by the agent and time stamp,
 * kept as an ordered list of startup option strings.
 */
@Entity
@Table(name = "agent_startup_option_history")
public class AgentStartupOptionHistoryComponent extends AAgentListHistoryComponent {
    /**
     * Each element is one row in agent_startup_option_history_value, joined on both columns of the
     * composite key. The ordinal column stores list positions so options reload in the order they
     * were held. Values may not be null and are limited to 5000 characters.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "agent_startup_option_history_value",
            joinColumns = {
                    @JoinColumn(name="agent_startup_option_history_agent_id", referencedColumnName = "agent_id", nullable = false),
                    @JoinColumn(name="agent_startup_option_history_timestamp", referencedColumnName = "timestamp", nullable = false)
            }
    )
    @ForeignKey(name="FK_agent_startup_option_history_value")
    @Column(name="value", length=5000, nullable=false, columnDefinition = "varchar(5000)")
    @OrderColumn(name = "agent_startup_option_history_ordinal", nullable = false)
    private List<String> list = new ArrayList<>();

    /**
     * Returns the backing list itself, not a copy, so changes made through it change this entity's
     * options.
     */
    @Override
    public List<String> getList() {
        return list;
    }

    /**
     * Tells the parent class which runtime environment property this history holds.
     */
    @Override
    protected RuntimeEnvironmentPropertyType getPropertyType() {
        return RuntimeEnvironmentPropertyType.VM_STARTUP_OPTIONS;
    }
}
