/*
 * Holds a UUID entity ID as two longs and converts it among the bracketed string form, canonical
 * UUID text, a UUID object and 16 bytes. Text conversions go through java.util.UUID built from the
 * stored halves, so parsing, printing, binary export and hashing all work on the same 128-bit
 * value.
 */
package com.appdynamics.platform.services.entitystore.model.id;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.primitives.Bytes;
import com.google.common.primitives.Longs;

import java.util.UUID;

import javax.validation.constraints.NotNull;

/**
 * An entity ID of the form {@code "[uuid:{UUID}]"}.
 */
public class UuidEntityId extends EntityId {

    private static final long serialVersionUID=-1L;

    public static final String PREFIX = "[uuid:";
    private static final char SUFFIX = ']';

    /**
     * Unlike NameEntityId.fromNameString, a missing prefix or closing bracket throws
     * IllegalArgumentException here. The body between them must then be valid UUID text.
     */
    public static UuidEntityId fromUUIDString(@NotNull String toString) {
        if(toString.charAt(toString.length()-1) != SUFFIX ||
                !toString.startsWith(PREFIX)) {
            throw new IllegalArgumentException(toString+" is not a valid "+ UuidEntityId.class.getSimpleName());
        }
        String uuid = toString.substring(PREFIX.length(), toString.length() - 1);
        return new UuidEntityId(uuid);
    }

    /**
     * The UUID's high and low 64 bits. Equality and hashing read these directly, and getUuid
     * rebuilds the UUID from them.
     */
    private long uuidMsb;
    private long uuidLsb;

    public UuidEntityId(@NotNull String guid) {
        this(UUID.fromString(guid));
    }

    public UuidEntityId(@NotNull UUID uuid) {
        uuidMsb = uuid.getMostSignificantBits();
        uuidLsb = uuid.getLeastSignificantBits();
    }

    /**
     * Only null maps to null. A non-null malformed string still throws from UUID.fromString.
     */
    public static UuidEntityId safeGetUUIDEntityId(String uuidStr) {
        if(uuidStr == null) {
            return null;
        }
        return new UuidEntityId(uuidStr);
    }

    /**
     * Reads the array big-endian: bytes 0-7 form the high half and bytes 8-15 the low half, so
     * data[0]=0x12 ends up in bits 63-56 of msb. The 0xff mask keeps a negative byte such as 0xFF
     * from sign-extending over the bits already shifted in. Any length other than 16 gives null.
     */
    public static UuidEntityId safeGetUUIDEntityId(byte[] data) {
        if (data == null || data.length != 16) {
            return null;
        }
        long msb = 0;
        long lsb = 0;
        for (int i=0; i<8; i++)
            msb = (msb << 8) | (data[i] & 0xff);
        for (int i=8; i<16; i++)
            lsb = (lsb << 8) | (data[i] & 0xff);
        return new UuidEntityId(new UUID(msb, lsb));
    }

    /**
     * Returns a String representation of the {@link UuidEntityId} or null if the input entity ID is null.
     */
    public static String safeGetIdString(UuidEntityId uuidEntityId) {
        if(uuidEntityId == null) { return null; }
        return uuidEntityId.getIdString();
    }

    @VisibleForTesting
    protected UUID getUuid() {
        return new UUID(uuidMsb, uuidLsb);
    }

    @Override
    public String getIdString() {
        // UUID.toString prints lowercase hex, so an ID parsed from uppercase text prints and
        // compares in lowercase.
        return getUuid().toString();
    }

    /**
     * Longs.toByteArray is big-endian, which makes this the exact inverse of the byte-array
     * safeGetUUIDEntityId.
     */
    public byte[] getIdBinary16() {
        byte[] msb = Longs.toByteArray(uuidMsb);
        byte[] lsb = Longs.toByteArray(uuidLsb);
        return Bytes.concat(msb, lsb);
    }

    @Override
    public String toString() {
        return PREFIX+""+getIdString()+SUFFIX;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if(o == this) {
            result = true;
        } else if(o instanceof UuidEntityId) {
            UuidEntityId other = (UuidEntityId)o;
            return this.uuidMsb == other.uuidMsb && this.uuidLsb == other.uuidLsb;
        }
        else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Folds the 128 bits to 32 with the same XOR scheme java.util.UUID.hashCode uses, so equal
        // IDs hash alike.
        long hilo = uuidMsb ^ uuidLsb;
        return ((int) (hilo >> 32)) ^ (int) hilo;
    }
}
