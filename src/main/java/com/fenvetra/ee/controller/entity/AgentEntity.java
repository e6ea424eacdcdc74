/*
 * Stores one monitoring agent for an account: its type, a version string mirrored into four
 * release-number columns, runtime, install directory, timestamps, disable flags, a name/value
 * property map and timestamp-keyed histories of version, runtime, startup options, system
 * properties and environment variables. registerAgentInfo is the write entry point: it copies id
 * and version from the DTO when the DTO id is non-zero. It then runs the private doFromDTO, which
 * either fills a new entity or updates a managed one. Histories gain an entry only when the newest
 * recorded value differs, and each change first trims the history to its newest entry. doToDTO and
 * doToSummaryDTO convert back, listing histories newest first and reformatting runtime strings for
 * display, and toProto emits a compact protobuf form.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.metadata.protobuf.generated.AgentProto;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.RuntimeEnvironmentPropertyType;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.RuntimeEnvironmentProperty;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.version.AgentVersion;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapKey;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

/**
 * Equality and hash code depend on id alone, so both change once the generated id is assigned.
 */
@Entity
@Table(name = "agent")
@EqualsAndHashCode(of = "id", callSuper = false)
public class AgentEntity extends AEntity<AAppDynamicsAgent> {
    private static final long serialVersionUID = 1L;

    /**
     * Ids are drawn from the row keyed "agent" in the "sequence" table; allocationSize 100 lets
     * the provider reserve 100 values per trip to that table.
     */
    @TableGenerator(name = "agent", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "agent", allocationSize = 100)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "agent")
    @Getter
    @Setter
    private Long id;

    /**
     * Primitive column, so it holds 0 until setAccountId runs; the setter takes a Long so that a
     * null can be rejected explicitly.
     */
    @Column(name = "account_id", nullable = false)
    @Getter
    private long accountId;

    @Enumerated(EnumType.STRING)
    @Column(name = "type", nullable = false)
    private AgentType type;

    @Column(name = "agent_version", nullable = true)
    private String agentVersion;

    /**
     * The four release columns are written only through setAgentVersion, from the parsed
     * agentVersion string, so they stay in step with it; getAgentVersion rebuilds an AgentVersion
     * from them.
     */
    @Column(name = "major_release", nullable = false)
    private int majorRelease;

    @Column(name = "minor_release", nullable = false)
    private int minorRelease;

    @Column(name = "point_release", nullable = false)
    private int pointRelease;

    @Column(name = "agent_point_release", nullable = false)
    private int agentPointRelease;

    @Column(name = "agent_runtime", nullable = true)
    @Getter
    private String agentRuntime;

    @Column(name = "install_dir", nullable = true)
    @Getter
    private String installDir;

    @Column(name = "install_timestamp", nullable = false)
    @Getter
    private long installTimestamp;

    /**
     * Epoch milliseconds; on updates it moves only when the DTO carries a real start time, never
     * from the clock fallback.
     */
    @Column(name = "last_agent_start_timestamp", nullable = false)
    private long lastAgentStartTimestamp;

    @Column(name = "disable", nullable = false)
    private boolean disable;

    @Column(name = "disable_monitoring", nullable = false)
    private boolean disableMonitoring;

    /**
     * Keyed by detection time in milliseconds; the natural sort makes lastKey() the newest entry,
     * which is the one the change checks compare against.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "agent_version_history", joinColumns = @JoinColumn(name = "agent_id", columnDefinition = "integer", nullable = false))
    @ForeignKey(name = "FK_agent_version_history")
    @MapKeyColumn(name = "timestamp")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 255, nullable = false)
    @Getter
    private SortedMap<Long, String> versionHistory = new TreeMap<Long, String>();

    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "agent_runtime_history", joinColumns = @JoinColumn(name = "agent_id", columnDefinition = "integer", nullable = false))
    @ForeignKey(name = "FK_agent_runtime_history")
    @MapKeyColumn(name = "timestamp")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 255, nullable = false)
    @Getter
    private SortedMap<Long, String> runtimeHistory = new TreeMap<Long, String>();

    /**
     * Entries are separate entities that point back through their agent field; cascade plus
     * orphanRemoval means entries dropped by truncateHistory are deleted along with the map
     * removal.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "agent", cascade = CascadeType.ALL, orphanRemoval = true)
    @ForeignKey(name = "FK_agent_startup_option_history")
    @MapKey(name = "timestamp")
    @Sort(type = SortType.NATURAL)
    @Getter
    private SortedMap<Long, AgentStartupOptionHistoryComponent> startupOptionHistory = new TreeMap<Long, AgentStartupOptionHistoryComponent>();

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "agent", cascade = CascadeType.ALL, orphanRemoval = true)
    @ForeignKey(name = "FK_agent_system_property_history")
    @MapKey(name = "timestamp")
    @Sort(type = SortType.NATURAL)
    @Getter
    private SortedMap<Long, AgentSystemPropertyHistoryComponent> systemPropertyHistory = new TreeMap<Long, AgentSystemPropertyHistoryComponent>();

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "agent", cascade = CascadeType.ALL, orphanRemoval = true)
    @ForeignKey(name = "FK_agent_environment_history")
    @MapKey(name = "timestamp")
    @Sort(type = SortType.NATURAL)
    @Getter
    private SortedMap<Long, AgentEnvironmentHistoryComponent> environmentHistory = new TreeMap<Long, AgentEnvironmentHistoryComponent>();

    /**
     * The binary collation on the name column makes keys that differ only in letter case distinct
     * rows, matching the case-sensitive TreeMap ordering.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "agent_property", joinColumns = @JoinColumn(name = "agent_id", columnDefinition = "integer", nullable = false))
    @ForeignKey(name = "FK_agent_property")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    @Getter
    private SortedMap<String, String> properties = new TreeMap<String, String>();

    /**
     * Groups 1, 2 and 3 capture the VM name, vendor and version from a pipe-separated runtime
     * string; each group stops at the next '|'.
     */
    private static final Pattern AGENT_RUNTIME_STRING = Pattern.compile("java.vm.name=([^|]+)\\|java.vendor=([^|]+)\\|java.version=([^|]+)");

    /**
     * The primitive account id is boxed for Objects.equals, so a null argument yields false rather
     * than throwing.
     */
    public boolean isAssignedToAccount(Long accountId) {
        return Objects.equals(getAccountId(), accountId);
    }

    /**
     * A null here raises IllegalArgumentException, which registerAgentInfo rewraps as
     * IllegalObjectStateException.
     */
    public void setAccountId(Long accountId) {
        if (accountId == null) {
            throw new IllegalArgumentException("account is not specified");
        }
        this.accountId = accountId;
    }

    public AgentType getType() {
        return type;
    }

    public void setType(AgentType type) {
        if (type == null) {
            throw new IllegalArgumentException("agent type is not specified");
        }
        this.type = type;
    }

    public String getAgentVersionString() {
        return agentVersion;
    }

    /**
     * Keeps the raw string and also splits it through AgentVersion into the four release columns;
     * callers in this class pass only non-empty strings.
     */
    public void setAgentVersionString(String agentVersion) {
        this.agentVersion = agentVersion;
        AgentVersion appAgentVersion = new AgentVersion(agentVersion);
        setAgentVersion(appAgentVersion);
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public boolean isDisableMonitoring() {
        return disableMonitoring;
    }

    public void setDisableMonitoring(boolean disableMonitoring) {
        this.disableMonitoring = disableMonitoring;
    }

    /**
     * Private so the release numbers can only be set together with agentVersion.
     */
    private void setAgentVersion(AgentVersion appAgentVersion) {
        majorRelease = appAgentVersion.getMajorRelease();
        minorRelease = appAgentVersion.getMinorRelease();
        pointRelease = appAgentVersion.getPointRelease();
        agentPointRelease = appAgentVersion.getAgentPointRelease();
    }

    /**
     * Returns a fresh object each call, so changing it does not touch the entity.
     */
    public AgentVersion getAgentVersion() {
        return new AgentVersion(majorRelease, minorRelease, pointRelease, agentPointRelease);
    }

    public void setAgentRuntime(String agentRuntime) {
        this.agentRuntime = agentRuntime;
    }

    public void setInstallDir(String installDir) {
        this.installDir = installDir;
    }

    public void setInstallTimestamp(long timestamp) {
        installTimestamp = timestamp;
    }

    public long getLastAgentStartTimestamp() {
        return lastAgentStartTimestamp;
    }

    public void setLastAgentStartTimestamp(long timestamp) {
        lastAgentStartTimestamp = timestamp;
    }

    /**
     * Null input is an error carrying the caller's message. Otherwise the value is compared with
     * the newest entry. Example: {100:"A"} plus "B" at 200 gives {100:"A",200:"B"}; then "C" at
     * 300 trims to {200:"B"} and yields {200:"B",300:"C"}; "C" again leaves it unchanged. A
     * timestamp equal to an existing key overwrites that entry.
     */
    private void addToHistoryIfChanged(String newValue, long detectionTimestamp, String notSpecifiedMessage, SortedMap<Long, String> history) throws IllegalObjectStateException {
        if (newValue == null) {
            throw new IllegalObjectStateException(notSpecifiedMessage);
        }

        if (history.isEmpty() || !newValue.equals(history.get(history.lastKey()))) {
            truncateHistory(history);
            history.put(detectionTimestamp, newValue);
        }
    }

    /**
     * The component is built through its public no-argument constructor; any reflective failure is
     * rethrown unchecked. Setting the agent back-reference is what ties the row to this entity,
     * since the collection is mapped by that field.
     */
    private <H extends AAgentListHistoryComponent> void addToHistory(String[] newValues, long detectionTimestamp, Class<H> historyClass, SortedMap<Long, H> history) {
        H newHistory;
        try {
            newHistory = historyClass.getConstructor().newInstance();
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        newHistory.setAgent(this);
        newHistory.setTimestamp(detectionTimestamp);
        newHistory.setValues(newValues);
        history.put(detectionTimestamp, newHistory);
    }

    /**
     * Returns null both for the first entry and when nothing changed, and the previous values only
     * on a real change. The newest entry is read before truncation; truncateHistory keeps exactly
     * that entry, so its values are still readable afterwards.
     */
    private <H extends AAgentListHistoryComponent> String[] addToHistoryIfChanged(String[] newValues, long detectionTimestamp, String notSpecifiedMessage, Class<H> historyClass, SortedMap<Long, H> history) throws IllegalObjectStateException {
        if (newValues == null) {
            throw new IllegalObjectStateException(notSpecifiedMessage);
        }

        String[] result;

        if (history.isEmpty()) {
            addToHistory(newValues, detectionTimestamp, historyClass, history);
            result = null;
        }
        else {
            // Determine the changes.

            H latestInHistory = history.get(history.lastKey());

            String latestChecksum = latestInHistory.getChecksum();
            String newChecksum = AAgentListHistoryComponent.calculateChecksum(newValues);

            // Change detection relies on checksums alone, so equal checksums count as no change
            // and nothing is written.
            if (latestChecksum.equals(newChecksum)) {
                result = null;
            }
            else {
                truncateHistory(history);
                addToHistory(newValues, detectionTimestamp, historyClass, history);
                List<String> previousValues = latestInHistory.getList();
                result = previousValues.toArray(new String[previousValues.size()]);
            }
        }
        
        return result;
    }

    private <H extends AAgentMapHistoryComponent> void addToHistory(NameValuePair[] newValues, long detectionTimestamp, Class<H> historyClass, SortedMap<Long, H> history) {
        H newHistory;
        try {
            newHistory = historyClass.getConstructor().newInstance();
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        newHistory.setAgent(this);
        newHistory.setTimestamp(detectionTimestamp);
        newHistory.setMap(newValues);
        history.put(detectionTimestamp, newHistory);
    }

    /**
     * Same flow as the list variant, but for name/value pairs; on a change the previous map is
     * returned as DTOs.
     */
    private <H extends AAgentMapHistoryComponent> NameValuePair[] addToHistoryIfChanged(NameValuePair[] newValues, long detectionTimestamp, String notSpecifiedMessage, Class<H> historyClass, SortedMap<Long, H> history) throws IllegalObjectStateException {
        if (newValues == null) {
            throw new IllegalObjectStateException(notSpecifiedMessage);
        }

        NameValuePair[] result;

        if (history.isEmpty()) {
            addToHistory(newValues, detectionTimestamp, historyClass, history);
            result = null;
        }
        else {
            // Determine the changes.

            H latestInHistory = history.get(history.lastKey());

            String latestChecksum = latestInHistory.getChecksum();
            String newChecksum = AAgentMapHistoryComponent.calculateChecksum(newValues);

            if (latestChecksum.equals(newChecksum)) {
                result = null;
            }
            else {
                truncateHistory(history);
                addToHistory(newValues, detectionTimestamp, historyClass, history);
                result = NameValuePairComponentUtil.toDTOs(latestInHistory.getMap());
            }
        }
        
        return result;
    }

    /**
     * Public wrapper fixing the message and target history; doFromDTO calls it only after
     * comparing with the stored version string.
     */
    public void addAgentVersionToHistoryIfChanged(String newAgentVersion, long detectionTimestamp) throws IllegalObjectStateException {
        addToHistoryIfChanged(newAgentVersion, detectionTimestamp, "agent version is not specified", versionHistory);
    }

    /**
     * Drops keys from the oldest end until one remains, so the newest entry survives; an empty or
     * single-entry map is left as is.
     */
    private <H> void truncateHistory(SortedMap<Long, H> historyMap) {
        while (historyMap.size() > 1) {
            historyMap.remove(historyMap.firstKey());
        }
    }

    public void addAgentRuntimeToHistoryIfChanged(String newAgentRuntime, long detectionTimestamp) throws IllegalObjectStateException {
        addToHistoryIfChanged(newAgentRuntime, detectionTimestamp, "agent runtime is not specified", runtimeHistory);
    }

    /**
     * The returned array holds the previous options on change, else null; doFromDTO ignores it.
     */
    public String[] addStartupOptionsToHistoryIfChanged(String[] newVmStartupOptions, long detectionTimestamp) throws IllegalObjectStateException {
        return addToHistoryIfChanged(newVmStartupOptions, detectionTimestamp, "vm startup options are not specified", AgentStartupOptionHistoryComponent.class, startupOptionHistory);
    }

    public NameValuePair[] addSystemPropertiesToHistoryIfChanged(NameValuePair[] newVmSystemProperties, long detectionTimestamp) throws IllegalObjectStateException {
        return addToHistoryIfChanged(newVmSystemProperties, detectionTimestamp, "vm system properties are not specified", AgentSystemPropertyHistoryComponent.class, systemPropertyHistory);
    }

    public NameValuePair[] addEnvironmentVariablesToHistoryIfChanged(NameValuePair[] newEnvironmentVariables, long detectionTimestamp) throws IllegalObjectStateException {
        return addToHistoryIfChanged(newEnvironmentVariables, detectionTimestamp, "environment variables are not specified", AgentEnvironmentHistoryComponent.class, environmentHistory);
    }

    public void setProperties(NameValuePair[] propertyDTOs) {
        NameValuePairComponentUtil.fromDTOs(properties, propertyDTOs);
    }

    /**
     * A DTO id of 0 marks a not-yet-stored agent, so only non-zero ids and their version are
     * copied before the DTO is applied. IllegalArgumentException from setAccountId or setType
     * surfaces as IllegalObjectStateException.
     */
    public void registerAgentInfo(AAppDynamicsAgent dto, EntityManager entityManager, Long accountId) throws IllegalObjectStateException {
        try {
            if (dto.getId() != 0L) {
                setId(dto.getId());
                setVersion(dto.getVersion());
            }

            doFromDTO(dto, entityManager, accountId);
        }
        catch (IllegalArgumentException e) {
            throw new IllegalObjectStateException(e.getMessage(), e);
        }
    }

    private void doFromDTO(AAppDynamicsAgent dto, EntityManager entityManager, Long accountId) throws IllegalObjectStateException {
    	// One timestamp serves every history entry and time field written in this call: the DTO's
    	// last start time if given, else the current clock time.
    	Date lastStartTime = dto.getLastStartTime();
    	long timestamp;
        if (lastStartTime != null) {
	    	timestamp = lastStartTime.getTime();
	    }
	    else {
	        timestamp = ClockUtils.getCurrentTime();
	    }

        // A null id means the entity was never stored and no id came from the DTO, so all fields
        // are set from scratch.
        if (getId() == null) {
            setAccountId(accountId);
            setType(dto.getType());

            String agentVersion = dto.getAgentVersion();
            // Null or empty versions are skipped, leaving agentVersion null and the release
            // numbers at 0.
            if (agentVersion != null && !agentVersion.isEmpty()) {
                setAgentVersionString(agentVersion);
                addAgentVersionToHistoryIfChanged(agentVersion, timestamp);
            }

            String agentRuntime = dto.getLatestAgentRuntime();
            if (agentRuntime != null) {
                setAgentRuntime(agentRuntime);
                addAgentRuntimeToHistoryIfChanged(agentRuntime, timestamp);
            }

            // On creation the install directory is taken as given, even null; the update path
            // overwrites only with a non-null value.
            setInstallDir(dto.getInstallDir());

            setInstallTimestamp(timestamp);
            setLastAgentStartTimestamp(timestamp);
        }
        else {
            // Updates must go to an entity the EntityManager is tracking, so detached copies are
            // refused.
            if (!entityManager.contains(this)) {
                throw new IllegalObjectStateException("You must update the managed agent entity not a detached entity");
            }

            // An agent belonging to another account is reported as not existing, using the same
            // wording as a missing id.
            if (!isAssignedToAccount(accountId)) {
                throw new IllegalObjectStateException("agent with id: " + getId() + " does not exist");
            }

            AgentType dtoType = dto.getType();
            AgentType existingType = getType();
            if (dtoType != existingType) {
                setType(dtoType);
            }

            String newAgentVersion = dto.getAgentVersion();
            String existingAgentVersion = getAgentVersionString();
            // Only a non-empty version that differs from the stored string is applied; such a
            // change also resets the install timestamp to this call's timestamp.
            if (newAgentVersion != null && !newAgentVersion.isEmpty() && !newAgentVersion.equals(existingAgentVersion)) {
                setAgentVersionString(newAgentVersion);
                addAgentVersionToHistoryIfChanged(newAgentVersion, timestamp);

                setInstallTimestamp(timestamp);
            }

            String newAgentRuntime = dto.getLatestAgentRuntime();
            String existingAgentRuntime = getAgentRuntime();
            // A null runtime in the DTO keeps the stored one; any different non-null value
            // replaces it and is added to the history.
            if (newAgentRuntime != null && !newAgentRuntime.equals(existingAgentRuntime)) {
                setAgentRuntime(newAgentRuntime);
                addAgentRuntimeToHistoryIfChanged(newAgentRuntime, timestamp);
            }

            String newInstallDir = dto.getInstallDir();
            if (newInstallDir != null) {
                setInstallDir(newInstallDir);
            }

            // Tested against lastStartTime rather than timestamp, so the clock fallback never
            // moves the last start time of an existing agent.
            if (lastStartTime != null) {
                setLastAgentStartTimestamp(timestamp);
            }
        }

        // The disable flags are copied from the DTO on both paths, with no null check possible
        // since they are primitives.
        setDisable(dto.isDisable());

        setDisableMonitoring(dto.isDisableMonitoring());

        // Each list or map history is touched only when the DTO supplies it; absent data leaves
        // the stored history alone.
        if (dto.getLatestVmStartupOptions() != null) {
            addStartupOptionsToHistoryIfChanged(dto.getLatestVmStartupOptions(), timestamp);
        }

        if (dto.getLatestVmSystemProperties() != null) {
            addSystemPropertiesToHistoryIfChanged(dto.getLatestVmSystemProperties(), timestamp);
        }

        if (dto.getLatestEnvironmentVariables() != null) {
            addEnvironmentVariablesToHistoryIfChanged(dto.getLatestEnvironmentVariables(), timestamp);
        }

        // The supplied properties are handed to NameValuePairComponentUtil.fromDTOs with the
        // existing map.
        if (dto.getLatestAgentProperties() != null) {
            setProperties(dto.getLatestAgentProperties());
        }
    }

    /**
     * The inherited conversion has no account id, so it always refuses; callers must use
     * registerAgentInfo.
     */
    @Override
    protected void doFromDTO(AAppDynamicsAgent dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        throw new UnsupportedOperationException("cannot create agent from dto without account");
    }

    /**
     * Builds DTOs from a string history, writing from the end of the array so the newest is first.
     * Example: keys 100 and 200 start with index 1; 100 lands at [1] and 200 at [0]. Each DTO gets
     * id -1, and a null value becomes an empty array.
     */
    private RuntimeEnvironmentProperty[] toRuntimeEnvironmentPropertyDTOs(SortedMap<Long, String> historyMap, RuntimeEnvironmentPropertyType propertyType) {
        if (historyMap == null) {
            return new RuntimeEnvironmentProperty[0];
        }

        RuntimeEnvironmentProperty[] dtos = new RuntimeEnvironmentProperty[historyMap.size()];

        // Newest entry first.
        int ii = historyMap.size() - 1;
        for (Map.Entry<Long, String> historyEntry : historyMap.entrySet()) {
            long changeDetectionTimestamp = historyEntry.getKey();
            String value = historyEntry.getValue();

            RuntimeEnvironmentProperty dto = new RuntimeEnvironmentProperty();
            dto.setId(-1L);
            dto.setPropertyType(propertyType);
            dto.setChangeDetectionTime(new Date(changeDetectionTimestamp));
            dto.setPropertyValues(value == null ? new String[0] : new String[]{value});

            dtos[ii--] = dto;
        }

        return dtos;
    }

    /**
     * Same newest-first fill, but each component builds its own DTO.
     */
    private <H extends AAgentHistoryComponent> RuntimeEnvironmentProperty[] toRuntimeEnvironmentPropertyDTOs(SortedMap<Long, H> historyMap) {
        if (historyMap == null) {
            return new RuntimeEnvironmentProperty[0];
        }

        RuntimeEnvironmentProperty[] dtos = new RuntimeEnvironmentProperty[historyMap.size()];

        int ii = historyMap.size() - 1;
        for (H history : historyMap.values()) {
            dtos[ii--] = history.toDTO();
        }
        
        return dtos;
    }

    @Override
    protected AAppDynamicsAgent doToDTO() {
        // Starts from the summary and adds histories and full detail on top of it.
        AAppDynamicsAgent dto = doToSummaryDTO();

        dto.setAgentVersionsHistory(toRuntimeEnvironmentPropertyDTOs(getVersionHistory(), RuntimeEnvironmentPropertyType.AGENT_VERSION));

        dto.setLatestAgentRuntime(convertToDisplayedAgentRuntimeString(getType(), this.agentRuntime));
        dto.setLatestAgentProperties(NameValuePairComponentUtil.toDTOs(properties));

        // Runtime history values are rewritten in place in the returned array so each is in
        // display form, like the latest runtime.
        RuntimeEnvironmentProperty[] agentRuntimeHistory = toRuntimeEnvironmentPropertyDTOs(getRuntimeHistory(), RuntimeEnvironmentPropertyType.AGENT_RUNTIME);
        AgentType agentType = getType();
        for (RuntimeEnvironmentProperty agentRuntime : agentRuntimeHistory) {
            String[] propertyValues = agentRuntime.getPropertyValues();
            if (propertyValues != null && propertyValues.length > 0) {
                propertyValues[0] = convertToDisplayedAgentRuntimeString(agentType, propertyValues[0]);
            }
        }
        dto.setAgentRuntimeHistory(agentRuntimeHistory);

        dto.setVmStartupOptionsHistory(toRuntimeEnvironmentPropertyDTOs(getStartupOptionHistory()));

        dto.setVmSystemPropertiesHistory(toRuntimeEnvironmentPropertyDTOs(getSystemPropertyHistory()));

        dto.setEnvironmentVariablesHistory(toRuntimeEnvironmentPropertyDTOs(getEnvironmentHistory()));

        // Index 0 is the newest entry after the reversed fill, so the latest startup options come
        // from it, and only when it holds at least one value.
        if (dto.getVmStartupOptionsHistory() != null && dto.getVmStartupOptionsHistory().length > 0) {
            String[] propertyValues = dto.getVmStartupOptionsHistory()[0].getPropertyValues();
            if (propertyValues != null && propertyValues.length > 0) {
                dto.setLatestVmStartupOptions(propertyValues);
            }
        }

        // Same newest-first rule for system properties and, below, environment variables, read
        // through their name/value form.
        if (dto.getVmSystemPropertiesHistory() != null && dto.getVmSystemPropertiesHistory().length > 0) {
            NameValuePair[] propertyValues = dto.getVmSystemPropertiesHistory()[0].getNameValuePairPropertyValues();
            if (propertyValues != null && propertyValues.length > 0) {
                dto.setLatestVmSystemProperties(propertyValues);
            }
        }

        if (dto.getEnvironmentVariablesHistory() != null && dto.getEnvironmentVariablesHistory().length > 0) {
            NameValuePair[] propertyValues = dto.getEnvironmentVariablesHistory()[0].getNameValuePairPropertyValues();
            if (propertyValues != null && propertyValues.length > 0) {
                dto.setLatestEnvironmentVariables(propertyValues);
            }
        }

        return dto;
    }

    @Override
    protected AAppDynamicsAgent doToSummaryDTO() {
        AAppDynamicsAgent dto = new AAppDynamicsAgent();

        // An unsaved entity has no id, so the DTO id keeps its default.
        if (getId() != null) {
            dto.setId(getId());
        }
        
        dto.setType(getType());
        dto.setAgentVersion(getAgentVersionString());

        dto.setMajorRelease(majorRelease);
        dto.setMinorRelease(minorRelease);
        dto.setPointRelease(pointRelease);
        dto.setAgentPointRelease(agentPointRelease);

        dto.setLatestAgentRuntime(convertToDisplayedAgentRuntimeString(getType(), agentRuntime));

        dto.setInstallDir(getInstallDir());

        // Timestamps are epoch milliseconds, so an unset value of 0 becomes the epoch date.
        dto.setInstallTime(new Date(getInstallTimestamp()));
        dto.setLastStartTime(new Date(getLastAgentStartTimestamp()));
        dto.setDisable(isDisable());
        dto.setDisableMonitoring(isDisableMonitoring());
        return dto;
    }

    /**
     * Null stays null. For the listed agent types, a runtime string containing the pattern is
     * reordered to "name version vendor"; for example
     * "java.vm.name=VM|java.vendor=V|java.version=9" gives "VM 9 V". Strings that do not match,
     * .NET types and any other type come back unchanged. Because it is a switch on an enum, a null
     * type with a non-null string throws NullPointerException.
     */
    public static String convertToDisplayedAgentRuntimeString(AgentType agentType, String agentRuntimeString) {
        if (agentRuntimeString == null) {
            return null;
        }

        switch (agentType) {
            case APP_AGENT:
            case MACHINE_AGENT:
            case PHP_APP_AGENT:
            case PHP_MACHINE_AGENT:
            case NODEJS_APP_AGENT:
            case NODEJS_MACHINE_AGENT:
            case PYTHON_APP_AGENT:
            case RUBY_APP_AGENT: {
                Matcher matcher = AGENT_RUNTIME_STRING.matcher(agentRuntimeString);
                if (matcher.find()) {
                    return matcher.group(1) + " " + matcher.group(3) + " " + matcher.group(2);
                }

                return agentRuntimeString;
            }
            case DOT_NET_APP_AGENT:
            case DOT_NET_MACHINE_AGENT: {
                return agentRuntimeString;
            }
            default: {
                return agentRuntimeString;
            }
        }
    }

    /**
     * The id is written into the builder directly, so call this only once the entity has an id.
     * The type goes out as its ordinal, so the encoded value depends on the declaration order of
     * AgentType. The version comes from the four release columns, not the raw string.
     */
    public AgentProto.Agent toProto() {
        AgentProto.Agent.Builder builder = AgentProto.Agent.newBuilder();
        builder.setId(getId());
        builder.setType(getType().ordinal());
        builder.setIsDisableMonitoring(isDisableMonitoring());
        builder.setIsDisabled(isDisable());
        AgentVersion v = getAgentVersion();
        builder.setVersion(AgentProto.Agent.AgentVersion.newBuilder()
                .setMajor(v.getMajorRelease())
                .setMinor(v.getMinorRelease())
                .setPoint(v.getPointRelease())
                .setAgentPoint(v.getAgentPointRelease()));
        return builder.build();
    }
}
