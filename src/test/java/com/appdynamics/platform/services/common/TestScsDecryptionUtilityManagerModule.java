/*
 * Replaces the SCS decryption manager with a Mockito mock that reports itself initialized and
 * answers both encrypt and decrypt calls from the argument alone. Because the two answers are the
 * same transformation, decrypting an encrypted value returns the original; for example, encrypting
 * "abc" gives "cba" and decrypting "cba" gives "abc". Injection then yields this single mock
 * instance.
 */
package com.appdynamics.platform.services.common;

import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.google.inject.AbstractModule;

import java.security.GeneralSecurityException;

import org.apache.commons.lang3.StringUtils;
import org.mockito.Mockito;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

/**
 * Test module which always sets {@link IScsDecryptionUtilityManager} to a mock which
 * just reverses the input string for both encrypt and decrypt functions
 */
public class TestScsDecryptionUtilityManagerModule extends AbstractModule
{
    @Override
    protected void configure() {
        IScsDecryptionUtilityManager mockScsDecryptionUtilityManager = Mockito.mock(IScsDecryptionUtilityManager.class);
        Mockito.when(mockScsDecryptionUtilityManager.isInitialized()).thenReturn(true);
        // The stubbed methods declare GeneralSecurityException, so calling them inside when()
        // needs this try even though the mock never throws during stubbing.
        try {
            Mockito.when(mockScsDecryptionUtilityManager.encryptPlainText(Mockito.anyString())).thenAnswer(new Answer<String>() {
                @Override
                public String answer(InvocationOnMock invocation)
                {
                    // The first argument of the invocation is the input text passed to
                    // encryptPlainText.
                    return StringUtils.reverse((String)invocation.getArguments()[0]);
                }
            });
            Mockito.when(mockScsDecryptionUtilityManager.decryptCipherText(Mockito.anyString())).thenAnswer(new Answer<String>() {
                @Override
                public String answer(InvocationOnMock invocation)
                {
                    return StringUtils.reverse((String)invocation.getArguments()[0]);
                }
            });
        } catch (GeneralSecurityException e) {
            // configure cannot throw a checked exception, so the failure is rethrown unchecked
            // with its cause kept.
            throw new RuntimeException("Failed in setting the SCS decryption test conditions", e);
        }
        // Binds the one prepared instance, so every injection point in the injector shares its
        // stubs.
        bind(IScsDecryptionUtilityManager.class).toInstance(mockScsDecryptionUtilityManager);
    }
}
