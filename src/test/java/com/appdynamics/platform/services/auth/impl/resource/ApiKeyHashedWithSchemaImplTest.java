/*
 * Checks that ApiKeyHashedWithSchemaImpl returns what the wrapped HashedWithSchema gives for the
 * hashed value, schema, salt, algorithm and iterations. Its encoded value must be the key string
 * passed to its constructor. The wrapper is built from a Mockito mock when the field is
 * initialised, and the test stubs each getter before reading it.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.hashing.HashedWithSchema;

import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;
import org.testng.Assert;
import org.testng.annotations.Test;

@RunWith(MockitoJUnitRunner.class)
public class ApiKeyHashedWithSchemaImplTest {

   private HashedWithSchema mockedHashingService = Mockito.mock(HashedWithSchema.class);
   private String apiKey = "apiKey";
   /**
    * The wrapper is created before any stubbing, so the assertions pass only if its getters read
    * the mock at call time rather than copying values at construction.
    */
   private ApiKeyHashedWithSchemaImpl apiKeyHashedWithSchemaImpl = new ApiKeyHashedWithSchemaImpl(mockedHashingService, apiKey);

   @Test
   public void test_hash_encodesIdAndHashedKey() {

      String hashedVal = "hashedVal";
      String hashedValueWithSchema = "hashedValWithSchema";
      String schema = "schema";
      String salt = "salt";
      String algorithm = "algorithm";
      int iterations = 11;

      Mockito.when(mockedHashingService.getHashedValue()).thenReturn(hashedVal);
      Mockito.when(mockedHashingService.getHashedValueWithSchema()).thenReturn(hashedValueWithSchema);
      Mockito.when(mockedHashingService.getSchema()).thenReturn(schema);
      Mockito.when(mockedHashingService.getSalt()).thenReturn(salt);
      Mockito.when(mockedHashingService.getIterations()).thenReturn(iterations);
      Mockito.when(mockedHashingService.getAlgorithm()).thenReturn(algorithm);

      Assert.assertEquals(hashedVal, apiKeyHashedWithSchemaImpl.getHashedValue());
      Assert.assertEquals(hashedValueWithSchema, apiKeyHashedWithSchemaImpl.getHashedValueWithSchema());
      Assert.assertEquals(schema, apiKeyHashedWithSchemaImpl.getSchema());
      Assert.assertEquals(salt, apiKeyHashedWithSchemaImpl.getSalt());
      Assert.assertEquals(algorithm, apiKeyHashedWithSchemaImpl.getAlgorithm());
      Assert.assertEquals(iterations, apiKeyHashedWithSchemaImpl.getIterations());
      // The encoded value is the constructor's second argument unchanged, not anything taken from
      // the hashing mock.
      Assert.assertEquals(apiKey, apiKeyHashedWithSchemaImpl.getEncodedValue());
   }
}
