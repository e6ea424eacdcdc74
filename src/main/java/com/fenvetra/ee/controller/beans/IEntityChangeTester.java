package com.fenvetra.ee.controller.beans;

import com.fenvetra.ee.controller.api.constants.EntityType;

/**
 * Test-only hooks that write entity change records directly, so that retry strategies can be
 * driven into their failure cases.
 */
public interface IEntityChangeTester	
{	
	// This method can be called to manually insert entity change records, in order to test the failure case of various retry
	// strategies that depend on old entity change records getting replaced with newer records.
	public void insertEntityChangeProperty(EntityType entityType, long entityId, String propertyName) throws Exception;
	
	// This method can be called to manually update an entity change record, which should trigger a database level trigger
	// that updates a timestamp on the entity change row.  This is used to test the failure case of various retry
	// strategies
	public LongPair updateEntityChangeProperty(EntityType entityType, long entityId, String propertyName) throws Exception;

	// This method is called to retrieve the timestamp of an entity change record that has just been created or modified by the trigger.
	public long getEntityChangePropertyTimestamp(EntityType entityType, long entityId, String propertyName) throws Exception;

	/**
	 * Holds the timestamps of an entity change record from before and after
	 * updateEntityChangeProperty. It is mutable through its setters.
	 */
	public static class LongPair
	{
		private long originalUpdateTimestamp;
		private long newUpdateTimestamp;
		
		public LongPair(long originalUpdateTimestamp, long newUpdateTimestamp)
		{
			this.originalUpdateTimestamp = originalUpdateTimestamp;
			this.newUpdateTimestamp = newUpdateTimestamp;
		}

		public long getOriginalUpdateTimestamp()
		{
			return originalUpdateTimestamp;
		}

		public void setOriginalUpdateTimestamp(long originalUpdateTimestamp)
		{
			this.originalUpdateTimestamp = originalUpdateTimestamp;
		}

		public long getNewUpdateTimestamp()
		{
			return newUpdateTimestamp;
		}

		public void setNewUpdateTimestamp(long newUpdateTimestamp)
		{
			this.newUpdateTimestamp = newUpdateTimestamp;
		}
	}	
}
