/*
 * Maps one row of log_guid_pattern_config, pairing a logging framework name and an appender name
 * with an appender pattern. Values enter only through the setters, because doFromDTO copies
 * nothing from the DTO. doToDTO and toString read them back along with the version returned by the
 * inherited getVersion.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.AppenderConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = AppenderConfigurationEntity.TABLE_NAME)
public class AppenderConfigurationEntity extends AEntity<AppenderConfiguration> {

	public static final String TABLE_NAME = "log_guid_pattern_config";

	/**
	 * Ids come from the sequence table row keyed by the table name, one value per insert.
	 */
	@TableGenerator(name = TABLE_NAME, table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = TABLE_NAME, allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = TABLE_NAME)
	private long id;

	@Column(name = "framework_name")
	private String frameworkName;
    @Column(name = "appender_name")
	private String appenderName;
    @Column(name = "appender_pattern")
	private String appenderPattern;

	@Override
	public Long getId() {
		return id;
	}

	/**
	 * The field is a primitive long, so passing null here throws NullPointerException on unboxing.
	 */
	@Override
	public void setId(Long id) {
		this.id = id;
	}

    public String getAppenderName() {
		return appenderName;
	}

	public void setAppenderName(String appenderName) {
		this.appenderName = appenderName;
	}

	public String getAppenderPattern() {
		return appenderPattern;
	}

	public void setAppenderPattern(String appenderPattern) {
		this.appenderPattern = appenderPattern;
	}

	public String getFrameworkName() {
		return frameworkName;
	}

	public void setFrameworkName(String frameworkName) {
		this.frameworkName = frameworkName;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.fenvetra.ee.controller.entity.AEntity#doToDTO()
	 */
	@Override
	protected AppenderConfiguration doToDTO() {
		// Constructor arguments go in the order id, version, framework name, appender name,
		// pattern.
		return new AppenderConfiguration(getId(),
                getVersion(), getFrameworkName(), getAppenderName(), getAppenderPattern());
	}

	/**
	 * Has an empty body, so building from a DTO leaves every column at its current value.
	 */
	@Override
	protected void doFromDTO(AppenderConfiguration dto, EntityManager entityManager,
			Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException {

	}

	@Override
	public String toString() {
		return "AppenderConfigurationEntity{" +
				"id=" + getId() +
				", version=" + getVersion() +
				", frameworkName=" + getFrameworkName() +
                ", appenderName=" + getAppenderName() +
                ", appenderPattern=" + getAppenderPattern() +
				'}';
	}
}
