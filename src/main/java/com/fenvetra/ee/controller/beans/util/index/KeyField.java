package com.fenvetra.ee.controller.beans.util.index;

import com.fasterxml.classmate.ResolvedType;
import com.fasterxml.classmate.TypeResolver;
import com.fenvetra.ee.controller.beans.util.ReflectionHelpers;

/**
 * Every method takes whole records and reads the field from them itself; callers never pass an
 * extracted value.
 */
public interface KeyField<I> {
	
	/**
	 * Primitive fields report the primitive class, such as int.class, which
	 * PrimaryKey.validateKeyFieldTypes wraps before checking boxed search values.
	 */
	Class<?> getKeyType();				// used for search key validation
	
	boolean equals(I left, I right);

    int hashCode(I key);
    
    String toString(I key);
    
    Object toObject(I key); 			// autoboxer
    
    int compare(I left, I right);
    
    public static abstract class ByteField<I> implements KeyField<I> {
    	/**
    	 * Reads this field's value from a record; this is the only method a subclass writes.
    	 */
    	public abstract byte get(I key);

    	@Override
    	public final Class<Byte> getKeyType() { return byte.class;}
    	
    	@Override
    	public final boolean equals(I left, I right) {
    		return this.get(left) == this.get(right);
    	}

    	@Override
    	public final int hashCode(I key) {
    		// The byte widens with its sign, so a value of -1 hashes to -1.
    		return this.get(key);
    	}

    	@Override
    	public final String toString(I key) {
    		return Byte.toString(this.get(key));
    	}

    	@Override
    	public final Byte toObject(I key) { 
    		return this.get(key);
    	}
    	
    	@Override
    	public final int compare(I left, I right) {
    		return compareBytes(this.get(left), this.get(right));
    	}
    	
    	private static int compareBytes(byte left, byte right) {
    		// Returns exactly -1, 0 or 1; the char, short, int and long variants follow the same
    		// pattern.
    		return left < right ? -1 : (left == right ? 0 : 1);
    	}
    }
    
    public static abstract class CharField<I> implements KeyField<I> {
    	public abstract char get(I key);

    	@Override
    	public final Class<Character> getKeyType() { return char.class;}
    	
    	@Override
    	public final boolean equals(I left, I right) {
    		return this.get(left) == this.get(right);
    	}

    	@Override
    	public final int hashCode(I key) {
    		// A char widens without sign, so hash values run from 0 to 65535.
    		return this.get(key);
    	}

    	@Override
    	public final String toString(I key) {
    		return Character.toString(this.get(key));
    	}

    	@Override
    	public final Character toObject(I key) { 
    		return this.get(key);
    	}
    	
    	@Override
    	public final int compare(I left, I right) {
    		return compareChars(this.get(left), this.get(right));
    	}
    	
    	private static int compareChars(char left, char right) {
    		return left < right ? -1 : (left == right ? 0 : 1);
    	}
    }
    
    public static abstract class ShortField<I> implements KeyField<I> {
    	public abstract short get(I key);

    	@Override
    	public final Class<Short> getKeyType() { return short.class;}
    	
    	@Override
    	public final boolean equals(I left, I right) {
    		return this.get(left) == this.get(right);
    	}

    	@Override
    	public final int hashCode(I key) {
    		return this.get(key);
    	}

    	@Override
    	public final String toString(I key) {
    		return Short.toString(this.get(key));
    	}

    	@Override
    	public final Short toObject(I key) { 
    		return this.get(key);
    	}
    	
    	@Override
    	public final int compare(I left, I right) {
    		return compareShorts(this.get(left), this.get(right));
    	}
    	
    	private static int compareShorts(short left, short right) {
    		return left < right ? -1 : (left == right ? 0 : 1);
    	}
    }
    
    public static abstract class IntField<I> implements KeyField<I> {
    	public abstract int get(I key);

    	@Override
    	public final Class<Integer> getKeyType() { return int.class;}
    	
    	@Override
    	public final boolean equals(I left, I right) {
    		return this.get(left) == this.get(right);
    	}

    	@Override
    	public final int hashCode(I key) {
    		return this.get(key);
    	}

    	@Override
    	public final String toString(I key) {
    		return Integer.toString(this.get(key));
    	}

    	@Override
    	public final Integer toObject(I key) { 
    		return this.get(key);
    	}
    	
    	@Override
    	public final int compare(I left, I right) {
    		return compareInts(this.get(left), this.get(right));
    	}
    	
    	private static int compareInts(int left, int right) {
    		// Comparing instead of subtracting avoids overflow: Integer.MIN_VALUE - 1 wraps to
    		// Integer.MAX_VALUE, which would put the smaller value last.
    		return left < right ? -1 : (left == right ? 0 : 1);
    	}
    }
    
    public static abstract class LongField<I> implements KeyField<I> {
    	public abstract long get(I key);

    	@Override
    	public final Class<Long> getKeyType() { return long.class;}
    	
    	@Override
    	public final boolean equals(I left, I right) {
    		return this.get(left) == this.get(right);
    	}

    	@Override
    	public final int hashCode(I key) {
    		long lval = this.get(key);
    		// Folds the high 32 bits onto the low 32 bits so both halves affect the hash; for 1L
    		// << 32, the xor gives 2^32 + 1, which casts to 1.
    		return (int) (lval ^ (lval >>> 32));
    	}

    	@Override
    	public final String toString(I key) {
    		return Long.toString(this.get(key));
    	}

    	@Override
    	public final Long toObject(I key) { 
    		return this.get(key);
    	}
    	
    	@Override
    	public final int compare(I left, I right) {
    		return compareLongs(this.get(left), this.get(right));
    	}
    	
    	private static int compareLongs(long left, long right) {
    		return left < right ? -1 : (left == right ? 0 : 1);
    	}
    }
    
    public static abstract class BooleanField<I> implements KeyField<I> {
    	public abstract boolean get(I key);

    	@Override
    	public final Class<Boolean> getKeyType() { return boolean.class;}
    	
    	@Override
    	public final boolean equals(I left, I right) {
    		return this.get(left) == this.get(right);
    	}

    	@Override
    	public final int hashCode(I key) {
    		return this.get(key) ? 1 : 0;
    	}

    	@Override
    	public final String toString(I key) {
    		return Boolean.toString(this.get(key));
    	}

    	@Override
    	public final Boolean toObject(I key) { 
    		return this.get(key);
    	}
    	
    	@Override
    	public final int compare(I left, I right) {
    		return compareBooleans(this.get(left), this.get(right));
    	}
    	
    	private static int compareBooleans(boolean left, boolean right) {
    		// false sorts before true.
    		return left == right ? 0 : (left ? 1 : -1);
    	}
    }
    
    public static abstract class FloatField<I> implements KeyField<I> {
    	public abstract float get(I key);

    	@Override
    	public final Class<Float> getKeyType() { return float.class;}
    	
    	@Override
    	public final boolean equals(I left, I right) {
    		// Float.compare, rather than ==, makes NaN equal to itself and keeps 0.0f and -0.0f
    		// apart, which matches compare below.
    		return Float.compare(this.get(left), this.get(right)) == 0;
    	}

    	@Override
    	public final int hashCode(I key) {
    		float fval = this.get(key);
    		// -0.0f == 0.0f is true in Java, so both zeros hash to 0 even though equals tells them
    		// apart; every other value, NaN included, hashes to its canonical bits from
    		// floatToIntBits.
    		return fval != 0.0f ? Float.floatToIntBits(fval) : 0;
    	}

    	@Override
    	public final String toString(I key) {
    		return Float.toString(this.get(key));
    	}

    	@Override
    	public final Float toObject(I key) { 
    		return this.get(key);
    	}
    	
    	@Override
    	public final int compare(I left, I right) {
    		return Float.compare(this.get(left), this.get(right));
    	}
    }
    
    public static abstract class DoubleField<I> implements KeyField<I> {
    	public abstract double get(I key);

    	@Override
    	public final Class<Double> getKeyType() { return double.class;}
    	
    	@Override
    	public final boolean equals(I left, I right) {
    		// Uses the same NaN and signed-zero rules as FloatField.
    		return Double.compare(this.get(left), this.get(right)) == 0;
    	}

    	@Override
    	public final int hashCode(I key) {
    		// doubleToLongBits maps every NaN to one bit pattern, so NaN keys that equals treats
    		// as equal also hash alike; the 64 bits are then folded as in LongField.
    		long lval = Double.doubleToLongBits(this.get(key));
    		return (int)(lval ^ (lval >>> 32));
    	}

    	@Override
    	public final String toString(I key) {
    		return Double.toString(this.get(key));
    	}

    	@Override
    	public final Double toObject(I key) { 
    		return this.get(key);
    	}
    	
    	@Override
    	public final int compare(I left, I right) {
    		return Double.compare(this.get(left), this.get(right));
    	}
    }
    
    public static abstract class ComparableField<I, C extends Comparable<C>> implements KeyField<I> {
    	/**
    	 * May return null; the methods below accept null as an ordinary value.
    	 */
    	public abstract C get(I key);

    	// resolves the concrete type bound to C by the subclass
    	@Override
    	@SuppressWarnings("unchecked")
    	public final Class<C> getKeyType() { 
    		// The type is resolved again on each call; nothing is cached.
    		TypeResolver tr = new TypeResolver();
    		ResolvedType rtype = tr.resolve(this.getClass());
    		// typeParametersFor lists the type arguments in declaration order, [I, C], so index 1
    		// is C; for the anonymous ComparableField<SampleKey, String> in SampleIndex this
    		// yields String.class.
    		ResolvedType matchedTypes[] = rtype.typeParametersFor(ComparableField.class).toArray(new ResolvedType[0]);
    		ResolvedType ckey = matchedTypes[1];
    		Class<C> key = (Class<C>) ReflectionHelpers.castUnchecked(ckey.getErasedType());
    		return key;
    	}
    	
    	@Override
    	public final boolean equals(I left, I right) {
    		C leftC = this.get(left);
    		C rightC = this.get(right);
    		// Two nulls are equal; a null and a non-null value are not.
    		return leftC == null ? (rightC == null) : leftC.equals(rightC);
    	}

    	@Override
    	public final int hashCode(I key) {
    		C hv = this.get(key);
    		return hv != null ? hv.hashCode() : 0;
    	}

    	@Override
    	public final String toString(I key) {
    		C ts = this.get(key);
    		// A null value prints as the text null.
    		return ts != null ? ts.toString() : "null";
    	}

    	@Override
    	public final C toObject(I key) { 
    		return this.get(key);
    	}
    	
    	@Override
    	public final int compare(I left, I right) {
    		return compareComparables(this.get(left), this.get(right));
    	}
    	
    	private static <C extends Comparable<C>> int compareComparables(C left, C right) {
    		// Puts null before every non-null value and treats two nulls as equal; only non-null
    		// pairs reach compareTo.
    		return left == null ? (right == null ? 0 : -1) : (right == null ? 1 : left.compareTo(right));
    	}
    }

}
