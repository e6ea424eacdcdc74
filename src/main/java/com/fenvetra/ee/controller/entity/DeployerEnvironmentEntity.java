/*
 * Stores a deployer environment reported for an account. Each row holds timestamps for the last
 * update and the last heartbeat, a manual-assignment flag, an optional link to the assigned
 * DeployerConfigurationEntity, and the environment identity as a protobuf message serialized to
 * JSON in proto_msg. doToDTO parses that message via toProtoMessage and takes the environment name
 * and the Java process identities from it. Creating the entity from a DTO is not supported, so
 * callers fill it through the setters and fromProtoMessage.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.deployer.api.Deployer;
import com.google.common.base.Optional;
import com.googlecode.protobuf.format.JsonFormat;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.DeployerEnvironment;
import com.fenvetra.ee.controller.api.dto.DeployerJavaEnvironment;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.List;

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
 * DeployerEnvironmentEntity maps to an Entity in the database for use with the Deployer.
 */
@Entity
@Table(name = DeployerEnvironmentEntity.TABLE_NAME)
public class DeployerEnvironmentEntity extends AEntity<DeployerEnvironment> {

	public static final String TABLE_NAME = "deployer_environment";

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

	@Column(name = "last_updated_time", nullable = false)
	private Long lastUpdatedTime;

	/**
	 * The column is non-null, so setLastHeartbeatTime must be given a value, as must
	 * setLastUpdatedTime, before the row is first flushed.
	 */
	@Column(name = "last_heartbeat_time", nullable = false)
	private Long lastHeartbeatTime;

	@ManyToOne(fetch = FetchType.LAZY )
	@JoinColumn(name="account_id")
	private AccountEntity account;

	@Column(name = "name")
	private String name;

	/**
	 * The field is primitive, so an environment whose flag was never set persists as false.
	 */
	@Column(name = "manual_assignment")
	private boolean manualAssignment;

	/**
	 * This is an optional link; doToDTO copies its id only when it is present, leaving the DTO's
	 * configuration id unset otherwise.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name="configuration_id")
	private DeployerConfigurationEntity assignedConfiguration;

	// a serialized protobuf
	@Column(name = "proto_msg")
	private String protoMsg;
	
	public DeployerEnvironmentEntity(){}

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

	public Long getLastHeartbeatTime() {
		return lastHeartbeatTime;
	}

	public void setLastHeartbeatTime(Long lastHeartbeatTime) {
		this.lastHeartbeatTime = lastHeartbeatTime;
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

	public boolean getManualAssignment() {
		return manualAssignment;
	}

	public void setManualAssignment(boolean manualAssignment) {
		this.manualAssignment = manualAssignment;
	}

	public DeployerConfigurationEntity getAssignedConfiguration() {
		return assignedConfiguration;
	}

	public void setAssignedConfiguration(DeployerConfigurationEntity assignedConfiguration) {
		this.assignedConfiguration = assignedConfiguration;
	}

	public String getProtoMsg() {
        return protoMsg;
    }

    public void setProtoMsg(String protoMsg) {
        this.protoMsg = protoMsg;
    }

	/**
	 * The stored message is parsed before any DTO field is filled, so malformed JSON aborts the
	 * conversion; every exception is rethrown as a RuntimeException wrapping the cause.
	 */
	@Override
	protected DeployerEnvironment doToDTO() {
		try {
			Deployer.EnvironmentIdentity protoEnvironmentIdentityMsg = toProtoMessage();

			DeployerEnvironment dto = new DeployerEnvironment();
			dto.setId(getId());
			dto.setAccountId(getAccount().getId());
			dto.setTimestamp(getLastUpdatedTime());
			dto.setLastHeartbeatTimestamp(getLastHeartbeatTime());
			// The DTO name is taken from the parsed identity message, not from the name column.
			dto.setName(protoEnvironmentIdentityMsg.getName());
			dto.setManualAssignment(getManualAssignment());
			if (assignedConfiguration != null) {
				dto.setAssignedConfigurationId(assignedConfiguration.getId());
			}
			// The agent type is set to DOT_NET_APP_AGENT for every environment, whatever the
			// message contains.
			dto.setAgentType(AgentType.DOT_NET_APP_AGENT);
			// The array starts empty so the DTO receives an array rather than null.
			DeployerJavaEnvironment[] javaEnvsDto = new DeployerJavaEnvironment[0];
			if (protoEnvironmentIdentityMsg.getJavaIdentityList() != null || protoEnvironmentIdentityMsg.getJavaIdentityList().size() > 0) {

				List<Deployer.JavaProcessIdentity> javaEnvsProto = protoEnvironmentIdentityMsg.getJavaIdentityList();
				javaEnvsDto = new DeployerJavaEnvironment[javaEnvsProto.size()];

				// Each Java identity becomes the DTO entry at the same index. For example, two
				// identities with 3 and 0 process arguments give two entries whose argument arrays
				// have lengths 3 and 0.
				for (int i = 0; i < javaEnvsProto.size(); i++) {
					DeployerJavaEnvironment javaEnvDto = new DeployerJavaEnvironment();
					javaEnvDto.setProcessName(javaEnvsProto.get(i).getProcessName());
					List<String> procArgsList = javaEnvsProto.get(i).getProcessArgsList();
					javaEnvDto.setProcessArgs(procArgsList.toArray(new String[procArgsList.size()]));
					javaEnvsDto[i] = javaEnvDto;
				}
			}
			dto.setJavaEnvironments(javaEnvsDto);

			return dto;

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	protected void doFromDTO(DeployerEnvironment dto, EntityManager emgr,
			Optional pair) throws IllegalObjectStateException {
		// This operation is not supported
		throw new UnsupportedOperationException(
				"This operation is not supported for DeployerEnvironmentEntity");
	}

	/**
	 * Returns null when no text is stored and wraps malformed JSON in IllegalObjectStateException;
	 * each call builds a new message from the text.
	 */
	public Deployer.EnvironmentIdentity toProtoMessage() throws IllegalObjectStateException {
		if(getProtoMsg() != null){
			Deployer.EnvironmentIdentity.Builder builder = Deployer.EnvironmentIdentity.newBuilder();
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
	public void fromProtoMessage(Deployer.EnvironmentIdentity message) {
		setProtoMsg(JsonFormat.printToString(message));
	}

}
