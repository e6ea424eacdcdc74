/*
 * Declares API key hashing calls: decode an encoded key, match a raw key against a stored hash,
 * and ask whether that hash needs updating.
 */
package com.appdynamics.controller.mds.auth;

import com.appdynamics.platform.hashing.HashedWithSchema;
import com.appdynamics.platform.services.auth.DecodedApiKeyRequest;

public interface ApiKeyHashingAdminPassThrough {

    DecodedApiKeyRequest decode(String encodedApiKey);

    boolean isValueCorrect(HashedWithSchema hashedValueWithSchema, char[] rawApiKey);

    boolean shouldUpdateHash(HashedWithSchema hashedValueWithSchema);
}
