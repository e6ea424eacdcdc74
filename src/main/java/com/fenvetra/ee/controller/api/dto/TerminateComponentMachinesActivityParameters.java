/*
 * Carries parameters for terminating machines of application components: component ids, image and
 * compute-center ids, a timeout, and either an all flag or a machine count. setNumberOfMachines
 * clears the all flag for any count except -1, so the order in which setAll and
 * setNumberOfMachines are called decides the final flag. equals ignores component-id order and
 * ignores the count whenever all is set on this side.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

import java.util.Arrays;

@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class TerminateComponentMachinesActivityParameters	extends ActivityParameters 
{	
	
	/**
	 * List of application component ids
	 */
	private long[] applicationComponentIds;
	
	/**
	 * Image id
	 */
	private long imageId;
	
	/**
	 * Compute center id
	 */
	private long computeCenterId;
	
	/**
	 * All machines
	 */
	private boolean all;
	
	
	/**
	 * Number of  machines
	 */
	private int numberOfMachines;
	
	
	/**
	 * Timeout in milliseconds.
	 */
	private long timeOutMillis;


	/**
	 * @return the applicationComponentIds
	 */
	public long[] getApplicationComponentIds() {
		return applicationComponentIds;
	}

	/**
	 * @param applicationComponentIds the applicationComponentIds to set
	 */
	public void setApplicationComponentIds(long...applicationComponentIds) {
		this.applicationComponentIds = applicationComponentIds;
	}

	/**
	 * @return the imageId
	 */
	public long getImageId() {
		return imageId;
	}

	/**
	 * @param imageId the imageId to set
	 */
	public void setImageId(long imageId) {
		this.imageId = imageId;
	}

	/**
	 * @return the computeCenterId
	 */
	public long getComputeCenterId() {
		return computeCenterId;
	}

	/**
	 * @param computeCenterId the computeCenterId to set
	 */
	public void setComputeCenterId(long computeCenterId) {
		this.computeCenterId = computeCenterId;
	}

	/**
	 * @return the all
	 */
	public boolean isAll() {
		return all;
	}

	/**
	 * @param all the all to set
	 */
	public void setAll(boolean all) 
	{
		this.all = all;
	}

	/**
	 * @return the numberOfMachines
	 */
	public int getNumberOfMachines() {
		return numberOfMachines;
	}

	/**
	 * @param numberOfMachines the numberOfMachines to set
	 */
	public void setNumberOfMachines(int numberOfMachines) 
	{	
		// Only -1 leaves the flag alone: setAll(true) then setNumberOfMachines(3) ends with all
		// false, whereas setNumberOfMachines(3) then setAll(true) ends with all true.
		if (numberOfMachines != -1)
		{
			this.setAll(false);
		}
		this.numberOfMachines = numberOfMachines;
	}


	/**
	 * @return the timeOutMillis
	 */
	public long getTimeOutMillis() {
		return timeOutMillis;
	}

	/**
	 * @param timeOutMillis the timeOutMillis to set
	 */
	public void setTimeOutMillis(long timeOutMillis) {
		this.timeOutMillis = timeOutMillis;
	}

	@Override
	public boolean equals(Object object)
	{
		if (object == this)
		{
			return true;
		}
		
		if (object instanceof TerminateComponentMachinesActivityParameters)
		{
			TerminateComponentMachinesActivityParameters obj = (TerminateComponentMachinesActivityParameters) object;
			// Scalar fields are checked first; state held by ActivityParameters is not part of
			// this comparison.
			if ((this.getImageId() == obj.getImageId())
				&& (this.getComputeCenterId() == obj.getComputeCenterId())
				&& (this.getTimeOutMillis() == obj.getTimeOutMillis())
				)
			{
				long[] copyApplicationComponentIds = null;
				long[] copyObjApplicationComponentIds = null;
				
				// Each non-null side is passed through copyOf and sorted, so ids compare as
				// multisets: {3,1} equals {1,3}, but {1,1,3} does not equal {1,3}; through
				// Arrays.equals a null array equals only another null.
				if (this.getApplicationComponentIds() != null)
				{
					copyApplicationComponentIds = copyOf(this.getApplicationComponentIds(), this.getApplicationComponentIds().length);
					Arrays.sort(copyApplicationComponentIds);
				}
				
				if (obj.getApplicationComponentIds() != null)
				{
					copyObjApplicationComponentIds = copyOf(obj.getApplicationComponentIds(), obj.getApplicationComponentIds().length);
					Arrays.sort(copyObjApplicationComponentIds);
				}
				
				// When this side has all set, numberOfMachines is not compared, so all=true with 2
				// equals all=true with 5 if every other field matches; otherwise the counts must
				// match too.
				if (this.isAll())
				{
					return (this.isAll() == obj.isAll())
							 && Arrays.equals(copyApplicationComponentIds,copyObjApplicationComponentIds);
				}
				else
				{
					return (this.isAll() == obj.isAll())
							&& (this.getNumberOfMachines() == obj.getNumberOfMachines())
							&& Arrays.equals(copyApplicationComponentIds,copyObjApplicationComponentIds);
				}
			}
		}
		
		return false;
	}
	
	@Override
	public String toString()
	{
	    String TAB = "    ";
	    
		return "TerminateComponentMachinesActivityParameters ( "
			+ "application component ids = " + Arrays.toString(this.getApplicationComponentIds())
			+ "image id = " + this.getImageId() 
			+ TAB
			+ "compute center id = " + this.getComputeCenterId() 
			+ TAB
			+ "is all = " + this.isAll()
			+ TAB
			+ "num of machines = " + this.getNumberOfMachines()
			+ "timeout = " + this.getTimeOutMillis()
			+ " )";
	}

}
