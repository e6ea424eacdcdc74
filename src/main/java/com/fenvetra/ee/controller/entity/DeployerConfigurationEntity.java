/*
 * Stores one deployer configuration per row for an account. The full configuration is kept as a
 * protobuf message serialized to JSON text in proto_msg, next to a name, a regex assignment string
 * and an update timestamp. toProtoMessage parses that text back into a Deployer.Configuration and
 * fromProtoMessage writes it. doToDTO uses the parsed message to decide the agent type. Building
 * the entity from a DTO is not supported, so rows are populated through the setters, and ids come
 * from the shared sequence table keyed by the table name.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.deployer.api.Deployer;
import com.google.common.base.Optional;
import com.googlecode.protobuf.format.JsonFormat;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.DeployerConfiguration;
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
 * DeployerConfigurationEntity maps to an Entity in the database for use with the Deployer.
 */
@Entity
@Table(name = DeployerConfigurationEntity.TABLE_NAME)
public class DeployerConfigurationEntity extends AEntity<DeployerConfiguration> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "deployer_configuration";

	/**
	 * Each insert takes exactly one value from the sequence row named after this table.
	 */
	@TableGenerator(
			name = TABLE_NAME,
			table = "sequence",
			pkColumnName = "seq_name",
			valueColumnName = "seq_value",
			pkColumnValue = TABLE_NAME, 
			allocationSize = 1)

	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = TABLE_NAME)
	private Long id;

	/**
	 * The column is non-null, so setLastUpdatedTime must be given a value before the row is first
	 * flushed.
	 */
	@Column(name = "last_updated_time", nullable = false)
	private Long lastUpdatedTime;

	/**
	 * doToDTO reads getAccount().getId(), so a configuration without an account fails conversion
	 * with a wrapped NullPointerException.
	 */
	@ManyToOne(fetch = FetchType.LAZY )
	@JoinColumn(name="account_id")
	private AccountEntity account;

	@Column(name = "name")
	private String name;

	@Column(name = "regex_assignment")
	private String regexAssignment;

	// a serialized protobuf
	@Column(name = "proto_msg")
	private String protoMsg;

	public DeployerConfigurationEntity(){}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Long getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	public void setLastUpdatedTime(Long lastUpdatedTime) {
		this.lastUpdatedTime = lastUpdatedTime;
	}

    public AccountEntity getAccount() {
        return account;
    }

    public void setAccount(AccountEntity accountEntity) {
        this.account = accountEntity;
    }

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegexAssignment() {
		return regexAssignment;
	}

	public void setRegexAssignment(String regexAssignment) {
		this.regexAssignment = regexAssignment;
	}

	public String getProtoMsg() {
        return protoMsg;
    }

    public void setProtoMsg(String protoMsg) {
        this.protoMsg = protoMsg;
    }

	/**
	 * Every failure, including a parse error from toProtoMessage or a missing account, is rethrown
	 * as a RuntimeException wrapping the cause.
	 */
	@Override
	protected DeployerConfiguration doToDTO() {
		try {
			DeployerConfiguration dto = new DeployerConfiguration();
			dto.setId(getId());
			dto.setAccountId(getAccount().getId());
			dto.setTimestamp(getLastUpdatedTime());
			dto.setName(getName());
			dto.setRegexAssigment(getRegexAssignment());

			// The .NET check wins. A message with a .NET agent becomes DOT_NET_APP_AGENT even if
			// Java agents are also listed. Failing that, at least one Java agent gives APP_AGENT.
			// With no stored message, or neither kind of agent, the agent type stays unset.
			Deployer.Configuration configProto = toProtoMessage();
			if (configProto != null && configProto.hasDotNetAgent()) {
				dto.setAgentType(AgentType.DOT_NET_APP_AGENT);
			} else if (configProto != null && configProto.getJavaAgentCount() > 0) {
				dto.setAgentType(AgentType.APP_AGENT);
			}
			return dto;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	protected void doFromDTO(DeployerConfiguration dto, EntityManager emgr, Optional pair) {
		// This operation is not supported
		throw new UnsupportedOperationException(
				"This operation is not supported for DeployerConfigurationEntity");
	}

    /**
     * Returns null when no text is stored and wraps malformed JSON in IllegalObjectStateException;
     * each call parses the text afresh into a new message.
     */
    public Deployer.Configuration toProtoMessage() throws IllegalObjectStateException {
        if(getProtoMsg() != null){
            Deployer.Configuration.Builder builder = Deployer.Configuration.newBuilder();
            try {
            	JsonFormat.merge(getProtoMsg(), builder);
            } catch (JsonFormat.ParseException e) {
                throw new IllegalObjectStateException(e);
            }
            return builder.build();
        }
        return null;
    }

    /**
     * Replaces the stored text with the protobuf JSON printer's output, which is the format
     * toProtoMessage reads back.
     */
    public void fromProtoMessage(Deployer.Configuration message) {
    	setProtoMsg(JsonFormat.printToString(message));
    }

}
