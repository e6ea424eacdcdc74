/*
 * Tests ApiKeyHashingAdminImpl over a mocked HashingService. Encode and decode must round-trip an
 * entity id and an unhashed key. isValueCorrect and shouldUpdateHash must each pass their
 * arguments to the service once. hash must return a wrapper whose encoded value decodes back to
 * the same key and id.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.hashing.HashedValueWithSchema;
import com.appdynamics.platform.hashing.HashedWithSchema;
import com.appdynamics.platform.hashing.HashingService;
import com.appdynamics.platform.services.auth.ApiKeyHashedWithSchema;
import com.appdynamics.platform.services.auth.DecodedApiKeyRequest;

import java.util.UUID;

import org.mockito.Mockito;
import org.testng.Assert;
import org.testng.annotations.Test;

public class ApiKeyHashingAdminTest {

    /**
     * TestNG uses one instance of the class for all its test methods, so this mock's call counts
     * are shared across tests. Each delegating method is called in only one test, which keeps the
     * times(1) checks valid.
     */
    private HashingService mockedHashingService = Mockito.mock(HashingService.class);
    private ApiKeyHashingAdminImpl apiKeyHashingAdminImpl = new ApiKeyHashingAdminImpl(mockedHashingService);
    private HashedWithSchema mockHashedValue = Mockito.mock(HashedWithSchema.class);

    @Test
    public void testEncodingDecoding() {
        String id = "sampleId";
        String unhashedKey = "unhashedKey";

        // The encoded string must hold both parts, since decode rebuilds the id and key from it
        // alone.
        String encodedKey = apiKeyHashingAdminImpl.encode(id, unhashedKey);
        DecodedApiKeyRequest decodedKey = apiKeyHashingAdminImpl.decode(encodedKey);

        Assert.assertEquals(decodedKey.getApiKeyEntityId(), id);
        Assert.assertEquals(decodedKey.getUnhashedApiKeyKey(), unhashedKey);
    }

    @Test
    public void testIsValueCorrect() {
        HashedValueWithSchema hashedValueWithSchema = Mockito.mock(HashedValueWithSchema.class);
        char[] unhashedKey = new char[]{'b'};
        apiKeyHashingAdminImpl.isValueCorrect(hashedValueWithSchema, unhashedKey);

        // times(1) fails if the admin skips the service or calls it more than once, and it also
        // requires the same hashed value and array to be passed through.
        Mockito.verify(mockedHashingService, Mockito.times(1)).isValueCorrect(hashedValueWithSchema, unhashedKey);
    }

    @Test
    public void test_hash_encodesIdAndHashedKey() {

        HashedValueWithSchema hashedValueWithSchema = Mockito.mock(HashedValueWithSchema.class);
        apiKeyHashingAdminImpl.shouldUpdateHash(hashedValueWithSchema);

        Mockito.verify(mockedHashingService, Mockito.times(1)).shouldUpdateHash(hashedValueWithSchema);

        UUID id = UUID.randomUUID();
        char[] key = UUID.randomUUID().toString().toCharArray();
        // The stub makes hash return the mocked HashedWithSchema, so the test depends only on how
        // the admin builds the encoded value.
        Mockito.when(mockedHashingService.hash(key)).thenReturn(mockHashedValue);
        ApiKeyHashedWithSchema apiKeyHashedWithSchema = apiKeyHashingAdminImpl.hash(key, id);
        // Decoding the wrapper's encoded value shows that hash builds it from the id and the plain
        // key, not from the hashed value.
        DecodedApiKeyRequest value = apiKeyHashingAdminImpl.decode(new String(apiKeyHashedWithSchema.getEncodedValue()));
        // The decoded key is turned back into a char array to compare with the original key.
        Assert.assertEquals(value.getUnhashedApiKeyKey().toCharArray(), key);
        Assert.assertEquals(value.getApiKeyEntityId(), id.toString());
    }

   /**
    * Same encode-then-decode round trip as testEncodingDecoding, run on a second pair of arbitrary
    * strings.
    */
   @Test
    public void test_decodeEncodeDecode_returnsCorrectValue(){
        String expectedApiKeyEntityId = "hehehehalfkhlaewuh";
        String expectedUnhashedApiKeyKey = "jajajaj";

        String encoded = apiKeyHashingAdminImpl.encode(expectedApiKeyEntityId, expectedUnhashedApiKeyKey);

        DecodedApiKeyRequest DecodedApiKeyRequest1 = apiKeyHashingAdminImpl.decode(encoded);
        Assert.assertEquals(DecodedApiKeyRequest1.getApiKeyEntityId(), expectedApiKeyEntityId);
        Assert.assertEquals(DecodedApiKeyRequest1.getUnhashedApiKeyKey(), expectedUnhashedApiKeyKey);
   }
}
