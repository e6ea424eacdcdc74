/*
 * Persistent record of a war room, holding its name and key, owner and presenter, participants,
 * notes, attached custom dashboard, create time, application id and a template flag. Apart from
 * plain accessors, it has getNotes(startTime, endTime), which returns only the notes whose
 * timestamps fall in a closed range, in ascending timestamp order.
 */
package com.fenvetra.ee.controller.api.dto.warroom;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class WarRoom extends APersistentObject {
	private static final long serialVersionUID = 1L;
	private String name;
	private String warRoomKey;
	private String ownerUserName;
	private String presenterUserName;
	/**
	 * Participants and notes start as empty arrays, so a new instance can be iterated without a
	 * null check. The setters can still replace them with null.
	 */
	private WarRoomParticipant[] participants = new WarRoomParticipant[0];
	private WarRoomNote[] notes = new WarRoomNote[0];
	private CustomDashboardV2 customDashboard;
	private long createTime;
	private long applicationId;
	private boolean template;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPresenterUserName() {
		return presenterUserName;
	}

	public void setPresenterUserName(String presenterUserName) {
		this.presenterUserName = presenterUserName;
	}

	public String getWarRoomKey() {
		return warRoomKey;
	}

	public void setWarRoomKey(String warRoomKey) {
		this.warRoomKey = warRoomKey;
	}

	public String getOwnerUserName() {
		return ownerUserName;
	}

	public void setOwnerUserName(String ownerUserName) {
		this.ownerUserName = ownerUserName;
	}

	public WarRoomParticipant[] getParticipants() {
		return participants;
	}

	public void setParticipants(WarRoomParticipant[] participants) {
		this.participants = participants;
	}

	public CustomDashboardV2 getCustomDashboard() {
		return customDashboard;
	}

	public void setCustomDashboard(CustomDashboardV2 customDashboard) {
		this.customDashboard = customDashboard;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}

	public boolean isTemplate() {
		return template;
	}

	public void setTemplate(boolean template) {
		this.template = template;
	}

	public WarRoomNote[] getNotes() {
		return notes;
	}

	public void setNotes(WarRoomNote[] notes) {
		this.notes = notes;
	}
	/**
	 * Notes are keyed by timestamp in a TreeMap, so notes sharing a timestamp collapse to the last
	 * one in array order. For example, with notes at 100, 200, a second note at 200, and 300, the
	 * range 150 to 300 returns [second note at 200, note at 300]. Both ends are inclusive. A
	 * startTime greater than endTime makes subMap throw IllegalArgumentException.
	 */
	public WarRoomNote[] getNotes(long startTime, long endTime){
		List<WarRoomNote> warRoomNotes = new LinkedList<WarRoomNote>();
		TreeMap<Long, WarRoomNote> noteEntityTreeMap = new TreeMap<>();
		for(WarRoomNote note : notes) {
			noteEntityTreeMap.put(note.getTimeStamp(), note);
		}

		Map<Long, WarRoomNote>  subMap = noteEntityTreeMap.subMap(startTime, true, endTime, true);
		for (Map.Entry<Long, WarRoomNote> mapEntry : subMap.entrySet()) {
			warRoomNotes.add(mapEntry.getValue());
		}
		// The array is sized exactly to the matches, so an empty range yields a zero-length array
		// rather than null.
		return warRoomNotes.toArray(new WarRoomNote[warRoomNotes.size()]);

	}
}
