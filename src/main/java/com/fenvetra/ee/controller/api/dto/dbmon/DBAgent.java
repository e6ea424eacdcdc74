/*
 * Describes a database agent by host name, agent name, a reference to the general agent record,
 * and up/authoritative flags. setAgentDetails keeps this object's id in step with the agent
 * record's id. toListItem turns the agent into a DBAgentListItem for listing, deriving a status
 * string from the two flags.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.AConfigObject;

import java.util.Date;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBAgent extends AConfigObject {
	private static final long serialVersionUID = 1L;
	@UiCodeGen
	@TSCodeGen(exclude=true)
	public enum DBAgentStatus { ACTIVE, PASSIVE, DOWN };
	private String hostName;
	private AAppDynamicsAgent agentDetails;
	private String agentName;
	private boolean agentUp;
	private boolean authoritative;
	public DBAgent() {}
	/**
	 * Copies the id and the fields, but agentDetails is the same object reference, so both copies
	 * share one agent record.
	 */
	public DBAgent(DBAgent other)
	{
		setId(other.getId());
		hostName = other.getHostName();
		agentDetails = other.getAgentDetails();
		agentName = other.getAgentName();
		agentUp = other.isAgentUp();
		authoritative = other.isAuthoritative();
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public AAppDynamicsAgent getAgentDetails() {
		return agentDetails;
	}
	/**
	 * agentDetails must be non-null because its id is read at once; that id overwrites any id set
	 * earlier.
	 */
	public void setAgentDetails(AAppDynamicsAgent agentDetails) {
		this.agentDetails = agentDetails;
		this.setId(agentDetails.getId());
	}
	public String getAgentName() {
		return agentName;
	}
	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}
	public boolean isAgentUp() {
		return agentUp;
	}
	public void setAgentUp(boolean agentUp) {
		this.agentUp = agentUp;
	}
	public boolean isAuthoritative() {
		return authoritative;
	}
	public void setAuthoritative(boolean authoritative) {
		this.authoritative = authoritative;
	}
	/**
	 * Needs agentDetails set, since the version, id and start time all come from it. The id is
	 * taken from the agent record, not read through getId.
	 */
	public DBAgentListItem toListItem() {
		DBAgentListItem listItem = new DBAgentListItem();
		listItem.setHostName(hostName);
		String agentVersion = agentDetails.getAgentVersion();
		listItem.setVersion(agentVersion);
		long id = agentDetails.getId();
		listItem.setId(id);
		listItem.setAgentName(agentName);
		DBAgentStatus agentStatus;
		// Up and authoritative gives ACTIVE, up alone gives PASSIVE, and a down agent is DOWN
		// whatever authoritative says. The enum name becomes the status string.
		if (agentUp) {
			if (authoritative) {
				agentStatus = DBAgentStatus.ACTIVE;				
			} else {
				agentStatus = DBAgentStatus.PASSIVE;								
			}
		} else {
			agentStatus = DBAgentStatus.DOWN;
		}
		String statusMessage = agentStatus.name();
		listItem.setStatus(statusMessage);
		Date startTime = agentDetails.getLastStartTime();
		listItem.setStartTime(startTime);
		return listItem;
	}
}
