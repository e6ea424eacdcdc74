/*
 * Defines a demonstration index over SampleKey records, ordered by a PrimaryKey on the five fields
 * F1 to F5, plus a main method that fills the index and runs range, grouping and neighbour
 * queries. SampleKeyImpl is the immutable record stored in it.
 */
package com.fenvetra.ee.controller.beans.util.index;

import java.util.NavigableSet;

public class SampleIndex extends ClusteredIndex<SampleIndex.SampleKey, SampleIndex.SampleKeyImpl> {

	public  SampleIndex() {
		// Fields are listed in the order PrimaryKey.compare tests them, F1 first and F5 last.
		super(
			SampleKey.class, 
			SampleKeyImpl.class,
			new PrimaryKey<SampleKey>(
				new KeyField.FloatField<SampleKey>() {
					@Override
					public float get(SampleKey o) {
						return o.getF1();
					}
				},
				new KeyField.IntField<SampleKey>() {
					@Override
					public int get(SampleKey o) {
						return o.getF2();
					}
				},
				new KeyField.ComparableField<SampleKey, String>() {
					@Override
					public String get(SampleKey o) {
						return o.getF3();
					}
				},
				new KeyField.LongField<SampleKey>() {
					@Override
					public long get(SampleKey o) {
						return o.getF4();
					}
				},
				new KeyField.DoubleField<SampleKey>() {
					@Override
					public double get(SampleKey o) {
						return o.getF5();
					}
				}
			)
		);
	}
	
	public static interface SampleKey {
		float getF1(); int getF2(); String getF3(); long getF4(); double getF5();
	}
		
	public static class SampleKeyImpl implements SampleKey {
		
		private final float f1; private final int f2; private final String f3; private final long f4; private final double f5;
		
		public SampleKeyImpl(float f1, int f2, String f3, long f4, double f5) {
			this.f1 = f1; this.f2 = f2; this.f3 = f3; this.f4 = f4; this.f5 = f5;
		}

		@Override
		public final float getF1() {
			return f1;
		}

		@Override
		public final int getF2() {
			return f2;
		}

		@Override
		public final String getF3() {
			return f3;
		}

		@Override
		public final long getF4() {
			return f4;
		}

		@Override
		public final double getF5() {
			return f5;
		}
	}
	
	public static void main(String ... args) {
		SampleIndex sIdx = new SampleIndex();
		// The moduli 11, 7, 5, 3 and 2 share no factor, so the generated tuples repeat every 2310
		// values of ii; ii = 13 gives (2.0, 6, "3", 1, 1.0).
		for(int ii = 0; ii < 3000; ii++)
			sIdx.add(new SampleKeyImpl(
				ii % 11,
				ii % 7,
				Integer.toString(ii % 5),
				ii % 3, 
				ii % 2
			));
		SampleKey lastKey = sIdx.last();
		sIdx.tailSet(true, lastKey.getF1(), lastKey.getF2(), lastKey.getF3());
		int p = 0;
		// Prints at most 41 groups, because the check runs after each print and stops once p
		// reaches 41.
		for(NavigableSet<SampleKey> set : sIdx.groupedBy(4, lastKey.getF1(), lastKey.getF2())) {
			System.out.println(set.toString());
			if(++p > 40) break;
		}
		SampleKey srch = sIdx.beforeKey(4, lastKey);
		System.out.println(srch);
	}
}
