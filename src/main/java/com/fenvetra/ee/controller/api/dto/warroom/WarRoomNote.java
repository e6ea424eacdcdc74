/*
 * Persistent record of one war room note: its message text, the author's display name, a timestamp
 * and a notification severity. WarRoom keeps these in an array and filters them by timestamp.
 */
package com.fenvetra.ee.controller.api.dto.warroom;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class WarRoomNote extends APersistentObject {

	private static final long serialVersionUID = 1L;
	private String noteMessage;
	private String userDisplayName;
	/**
	 * WarRoom.getNotes(startTime, endTime) uses this value as its map key, so two notes with equal
	 * timestamps cannot both appear in a range result.
	 */
	private long timeStamp;
	private NotificationSeverity notificationSeverity;

	public String getNoteMessage() {
		return noteMessage;
	}

	public void setNoteMessage(String noteMessage) {
		this.noteMessage = noteMessage;
	}
	public String getUserDisplayName() {
		return userDisplayName;
	}

	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public NotificationSeverity getNotificationSeverity() {
		return notificationSeverity;
	}

	public void setNotificationSeverity(NotificationSeverity notificationSeverity) {
		this.notificationSeverity = notificationSeverity;
	}
}
