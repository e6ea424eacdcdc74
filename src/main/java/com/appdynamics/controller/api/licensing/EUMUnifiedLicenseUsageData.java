/*
 * Holds one consumer's license usage: a name, an array of timestamped unit counts and a total for
 * the billing cycle, all public and settable. The no-argument constructors leave the fields null
 * or zero.
 */
package com.appdynamics.controller.api.licensing;

public class EUMUnifiedLicenseUsageData {
	public String consumer;
	public DataPoint[] dataPoints;
	public long unitsConsumedInThisBillingCycle;
	
	public EUMUnifiedLicenseUsageData () {}
	
	public EUMUnifiedLicenseUsageData (String consumer,
			DataPoint[] dataPoints,
			long unitsConsumedInThisBillingCycle) {
		super();
		this.consumer = consumer;
		this.dataPoints = dataPoints;
		this.unitsConsumedInThisBillingCycle = unitsConsumedInThisBillingCycle;
	}
	
	/**
	 * Pairs a timestamp with a unit count; neither value is checked.
	 */
	public static class DataPoint {
		public long timestamp;
		public long numberOfUnits;
		
		public DataPoint () {};
		
		public DataPoint (long timestamp,
				long numberOfUnits) {
			super();
			this.timestamp = timestamp;
			this.numberOfUnits = numberOfUnits;
		}
	}
}
