package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ActionType;
import com.fenvetra.ee.controller.api.dto.RunLocalScriptAction;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * RunLocalScriptAction(RLSA) entity.
 * 
 */
@Entity
@DiscriminatorValue("local_script_action")
@Table(name = "local_script_action")
@PrimaryKeyJoinColumn(name = "id")
@MappedEntityType(EntityType.RUN_LOCAL_SCRIPT_ACTION)
public class RunLocalScriptActionEntity extends ARunBookActionEntity<RunLocalScriptAction> {

	private static final long serialVersionUID = 1L;

	@Column(name = "script_path", nullable = false)
    private String scriptPath;

    @Column(name = "time_out_mins")
    private int timeoutMinutes;

    @Column(name = "log_files")
    private String logPaths = "";

    @Column(name = "script_outputs")
    private String scriptOutputs = "";

    @Column(name = "collect_script_outputs")
    private boolean collectScriptOutputs;

    /**
     * Gets the comma separated script outputs
     *
     * @return script outputs
     */
    public String getScriptOutputs() {
        return scriptOutputs;
    }

    /**
     * Sets the comma separated script outputs
     *
     * @param scriptOutputs path
     */
    public void setScriptOutputs(String scriptOutputs) {
        firePropertyChange("scriptOutputs", this.scriptOutputs, scriptOutputs);
        this.scriptOutputs = scriptOutputs;
    }

    /**
     * Sets the script outputs from an array, stored as a comma separated string.
     *
     * @param scriptOutputs the script output paths
     */
    public void setScriptOutputs(String[] scriptOutputs) {
        StringBuilder scripts = new StringBuilder();
        // A null or empty array resets the value to "" without firing a property change, so that
        // reset is not recorded as a change.
        if (ArrayUtils.isEmpty(scriptOutputs)) {
            this.scriptOutputs = "";
            return;
        }

        // Every path gets a trailing comma, so {"a","b"} is stored as "a,b,". The split in doToDTO
        // relies on this and drops the trailing empty part.
        for (String path : scriptOutputs) {
            scripts.append(path).append(",");
        }

        String newOutputs = scripts.toString();
        firePropertyChange("scriptOutputs", this.scriptOutputs, newOutputs);
        this.scriptOutputs = newOutputs;
    }

    /**
     * Get a comma separated string containing all the log file paths.
     *
     * @return logPaths list of comma separated log file paths.
     */
    public String getLogPaths() {
        return logPaths;
    }

    /**
     * Sets the log file paths string.
     *
     * @param logPaths list of comma separated log file paths.
     */
    public void setLogPaths(String logPaths) {
        firePropertyChange("logPaths", this.logPaths, logPaths);
        this.logPaths = logPaths;
    }

    /**
     * Sets the log file paths from an array, stored as a comma separated string.
     *
     * @param logPaths the log file paths
     */
    public void setLogPaths(String[] logPaths) {
        StringBuilder logPath = new StringBuilder();
        // As with the script outputs, a null or empty array clears the value silently, without
        // firing a change event.
        if (ArrayUtils.isEmpty(logPaths)) {
            this.logPaths = "";
            return;
        }

        for (String path : logPaths) {
            logPath.append(path).append(",");
        }

        String newPaths = logPath.toString();
        firePropertyChange("logPaths", this.logPaths, newPaths);
        this.logPaths = newPaths;
    }

    public String getScriptPath() {
        return scriptPath;
    }

    public void setScriptPath(String scriptPath) {
        // Rejects null and "" only. A whitespace-only path passes this check.
        if (StringUtils.isEmpty(scriptPath)) {
            throw new IllegalArgumentException("Script path can not be empty or null. scriptPath : " + scriptPath);
        }

        firePropertyChange("scriptPath", this.scriptPath, scriptPath);
        this.scriptPath = scriptPath;
    }

    public int getTimeoutMinutes() {
        return timeoutMinutes;
    }

    public void setTimeoutMinutes(final int timeoutMinutes) {
        // Zero is accepted; only negative values are rejected.
        if (timeoutMinutes < 0) {
            throw new IllegalArgumentException("Time out in mins can not be negative. timeoutMinutes: " + timeoutMinutes);
        }
        firePropertyChange("timeoutMinutes", this.timeoutMinutes, timeoutMinutes);
        this.timeoutMinutes = timeoutMinutes;
    }

    public void setCollectScriptOutputs(boolean collectScriptOutputs) {
        firePropertyChange("collectScriptOutputs", this.collectScriptOutputs, collectScriptOutputs);
        this.collectScriptOutputs = collectScriptOutputs;
    }

    /**
     * Returns enum of {@link com.fenvetra.ee.controller.api.dto.ActionType#SCRIPT_ACTION}.
     */
    @Override
    public ActionType getActionType() { return ActionType.SCRIPT_ACTION; }

    public boolean isCollectScriptOutputs() {
        return collectScriptOutputs;
    }

    @Override
    protected void doFromDTO(final RunLocalScriptAction dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        setScriptPath(dto.getScriptPath());
        setTimeoutMinutes(dto.getTimeoutMinutes());
        // These calls use the array overloads, so the stored strings carry the trailing comma
        // described above.
        setLogPaths(dto.getLogPaths());
        setScriptOutputs(dto.getScriptOutputs());
        setCollectScriptOutputs(dto.isCollectScriptOutputs());
    }

    @Override
    protected RunLocalScriptAction doToDTO() {
        RunLocalScriptAction dto = new RunLocalScriptAction();
        super.doToDTO(dto);
        dto.setScriptPath(getScriptPath());
        dto.setTimeoutMinutes(getTimeoutMinutes());
        // String.split drops trailing empty strings, so "a,b," gives ["a","b"]. An empty string
        // would give a one-element array holding "", so an empty or null value is mapped to an
        // empty array instead.
        dto.setLogPaths(StringUtils.isEmpty(getLogPaths()) ? ArrayUtils.EMPTY_STRING_ARRAY : getLogPaths().split(","));
        dto.setScriptOutputs(StringUtils.isEmpty(getScriptOutputs()) ? ArrayUtils.EMPTY_STRING_ARRAY : getScriptOutputs().split(","));
        dto.setCollectScriptOutputs(isCollectScriptOutputs());
        return dto;
    }
}
