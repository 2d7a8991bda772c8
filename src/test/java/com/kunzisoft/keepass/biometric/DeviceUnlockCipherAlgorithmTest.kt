/*
 * Checks that a DeviceUnlockCipherAlgorithm setup can be recovered from nothing but its stored IV.
 * Each setup encrypts with a fresh key, the IV length is mapped back to a setup, and the parameter
 * spec built from that IV must decrypt the ciphertext.
 */
package com.kunzisoft.keepass.biometric

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceUnlockCipherAlgorithmTest {

    /** Each setup's IV has its size, and alone picks the setup and spec that decrypt. */
    @Test
    fun storedIvDecryptsWhatEachSetupEncrypted() {
        val data = "unlock".toByteArray()
        for (setup in DeviceUnlockCipherAlgorithm.values()) {
            // No IV is passed to init, so the provider generates one, and its length comes from
            // the transformation alone.
            val key = KeyGenerator.getInstance(setup.algorithm).generateKey()
            val cipher = Cipher.getInstance(setup.transformation)
            cipher.init(Cipher.ENCRYPT_MODE, key)
            val encrypted = cipher.doFinal(data)
            // If this size differed from ivSizeBytes, the length-based lookup below could return
            // the wrong setup.
            assertEquals(setup.ivSizeBytes, cipher.iv.size)

            val stored = DeviceUnlockCipherAlgorithm.fromIvSpecValue(ivSpecValue = cipher.iv)
            assertEquals(setup, stored)
            val spec = stored.buildParameterSpec(ivSpecValue = cipher.iv)
            // Only GCM setups should get a GCMParameterSpec.
            assertEquals(setup.blockMode == "GCM", spec is GCMParameterSpec)
            // A wrong IV or spec type here makes doFinal throw or return different bytes.
            cipher.init(Cipher.DECRYPT_MODE, key, spec)
            assertArrayEquals(data, cipher.doFinal(encrypted))
        }
    }

    /** Only a 16-byte IV picks CBC; 12 bytes or none pick GCM. */
    @Test
    fun ivLengthPicksTheSetup() {
        // An empty IV is included to show that it falls back to GCM instead of failing.
        val picks = mapOf(16 to "AES_CBC_PKCS7", 12 to "AES_GCM_NO_PADDING", 0 to "AES_GCM_NO_PADDING")
        for ((size, setup) in picks) {
            assertEquals(setup, DeviceUnlockCipherAlgorithm.fromIvSpecValue(ivSpecValue = ByteArray(size)).name)
        }
    }
}
