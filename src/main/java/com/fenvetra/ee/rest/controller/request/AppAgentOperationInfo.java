/*
 * Holds one batch of operations for the agent: new operations to run and the ids of operations to
 * cancel. Both lists start empty, and the add methods append to them in order.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.AppAgentOperation;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;
import com.fenvetra.ee.controller.api.dto.annotations.UseList;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * This domain object contains a batch of app agent operations
 * to be processed by the agent.
 */
@GenProto
public class AppAgentOperationInfo implements SingularitySerializable{

	@IgnoreProtoGen
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as an empty LinkedList, so the add methods work without any setter call.
	 */
	@FieldPosition(2)
	@UseList(type ="AppAgentOperation")
	private Collection<AppAgentOperation> newOperations = new LinkedList<AppAgentOperation>();
    
    @FieldPosition(3)
    @UseList(type ="Long")
	private Collection<Long> cancelOperationIds = new LinkedList<Long>();

	public Collection<AppAgentOperation> getNewOperations() {
		return newOperations;
	}

	/**
	 * Stores the caller's collection itself. Because the add methods cast to List, a non-List
	 * value such as a HashSet makes them throw ClassCastException, and null makes them throw
	 * NullPointerException.
	 */
	public void setNewOperations(Collection<AppAgentOperation> newOperations) {
		this.newOperations = newOperations;
	}

	public Collection<Long> getCancelOperationIds() {
		return cancelOperationIds;
	}

	public void setCancelOperationIds(Collection<Long> cancelOperationIds) {
		this.cancelOperationIds = cancelOperationIds;
	}
	
	@SuppressWarnings("unchecked")
	public void addToNewOperation(AppAgentOperation operation){
		List<AppAgentOperation> listOfOperations = (List<AppAgentOperation>) newOperations;
		listOfOperations.add(operation);
	}
    
	/**
	 * The same List cast as in addToNewOperation applies to the cancel ids.
	 */
	@SuppressWarnings("unchecked")
	public void addToCancelOperations(Long operationId){
		List<Long> listOfCancelOperationIds = (List<Long>) cancelOperationIds;
		listOfCancelOperationIds.add(operationId);
	}
}
