/*
 * Persistent record of one war room participant, with a name and display name, join and last ping
 * times, and flags for anonymous and read-only users. Both flags default to false.
 */
package com.fenvetra.ee.controller.api.dto.warroom;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class WarRoomParticipant extends APersistentObject {

	private static final long serialVersionUID = 1L;
	private String participantName;
	private String participantDisplayName;
	private long joinTime;
	private long lastPingTime;
	/**
	 * This flag is a boxed Boolean, unlike isReadOnly, but it starts as false and its setter takes
	 * a primitive. Through these accessors it is therefore never null.
	 */
	private Boolean isAnonymousUser = false;
	private boolean isReadOnly = false;


	public String getParticipantName() {
		return participantName;
	}

	public void setParticipantName(String participantName) {
		this.participantName = participantName;
	}

	public long getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	public long getLastPingTime() {
		return lastPingTime;
	}

	public void setLastPingTime(long lastPingTime) {
		this.lastPingTime = lastPingTime;
	}
	public String getParticipantDisplayName() {
		return participantDisplayName;
	}

	public void setParticipantDisplayName(String participantDisplayName) {
		this.participantDisplayName = participantDisplayName;
	}

	public Boolean getIsAnonymousUser() {
		return isAnonymousUser;
	}

	/**
	 * The primitive parameter is autoboxed on assignment, so this setter cannot store null into
	 * the Boolean field.
	 */
	public void setIsAnonymousUser(boolean isAnonymousUser) {
		this.isAnonymousUser = isAnonymousUser;
	}

	public boolean getIsReadOnly() {
		return isReadOnly;
	}

	public void setIsReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}
}
