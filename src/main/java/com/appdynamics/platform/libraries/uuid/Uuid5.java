package com.appdynamics.platform.libraries.uuid;

import com.google.common.primitives.Longs;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import lombok.NonNull;

public final class Uuid5 {

  private static final int BYTES_IN_LONG = Long.SIZE / Byte.SIZE;
  private static final int BITS_IN_BYTE = Byte.SIZE;

  /**
   * Generate a version 5 (name-based, SHA-1) UUID, as defined in RFC 4122.
   *
   * @param namespace the namespace
   * @param name      the name
   * @return the UUID for the namespace and name
   */
  public static UUID generate(@NonNull final UUID namespace, @NonNull final String name) {
    final MessageDigest md;
    try {
      md = MessageDigest.getInstance("SHA1");
    } catch (NoSuchAlgorithmException e) {
      throw new InternalError("SHA1 not supported", e);
    }
    // Namespace bytes go in first, high half then low half, each big-endian, so the same namespace
    // and name always give the same digest.
    md.update(Longs.toByteArray(namespace.getMostSignificantBits()));
    md.update(Longs.toByteArray(namespace.getLeastSignificantBits()));
    try {
      md.update(name.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      throw new IllegalArgumentException("Invalid name: " + name, e);
    }
    final byte[] digest = md.digest();
    // octet 6 becomes version
    digest[6] &= 0x0f;
    digest[6] |= 0x50;
    // octet 8's leading bits become 10
    digest[8] &= 0x3f;
    digest[8] |= 0x80;

    // Only the first 16 of the 20 SHA-1 bytes are used, read big-endian: bytes 0 to 7 form the
    // high half and 8 to 15 the low half.
    long mostSignificantBits = 0;
    for (int i = 0; i < BYTES_IN_LONG; i++) {
      mostSignificantBits <<= BITS_IN_BYTE;
      // Masking with 0xff stops a negative byte from sign-extending over the bits already shifted
      // in.
      mostSignificantBits |= (digest[i] & 0xff);
    }
    long leastSignificantBits = 0;
    for (int i = BYTES_IN_LONG; i < 2 * BYTES_IN_LONG; i++) {
      leastSignificantBits <<= BITS_IN_BYTE;
      leastSignificantBits |= (digest[i] & 0xff);
    }
    return new UUID(mostSignificantBits, leastSignificantBits);
  }

}
