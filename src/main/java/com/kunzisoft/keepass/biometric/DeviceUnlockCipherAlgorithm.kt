/*
 * Describes two AES cipher setups for device unlock, each with its own keystore alias, key
 * properties, transformation string and IV length. buildParameterSpec turns a stored IV into the
 * parameter spec used to initialise a Cipher. fromIvSpecValue works out which setup produced a
 * stored IV from its length alone.
 */
package com.kunzisoft.keepass.biometric

import android.security.keystore.KeyProperties
import java.security.spec.AlgorithmParameterSpec

import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec

enum class DeviceUnlockCipherAlgorithm(
    val keyAlias: String,
    val algorithm: String,
    val blockMode: String,
    val encryptionPadding: String,
    val transformation: String,
    val ivSizeBytes: Int,
    val isLegacy: Boolean = false
) {
    /**
     * Marked legacy; its alias differs from the GCM one, so the two keys are separate keystore
     * entries.
     */
    AES_CBC_PKCS7(
        keyAlias = "com.kunzisoft.keepass.biometric.key",
        algorithm = KeyProperties.KEY_ALGORITHM_AES,
        blockMode = KeyProperties.BLOCK_MODE_CBC,
        encryptionPadding = KeyProperties.ENCRYPTION_PADDING_PKCS7,
        transformation = "${KeyProperties.KEY_ALGORITHM_AES}/" +
                "${KeyProperties.BLOCK_MODE_CBC}/" +
                KeyProperties.ENCRYPTION_PADDING_PKCS7,
        ivSizeBytes = 16,
        isLegacy = true
    ),
    /**
     * A 12-byte nonce with no padding; GCM needs no block padding.
     */
    AES_GCM_NO_PADDING(
        keyAlias = "com.kunzisoft.keepass.biometric.gcm.key",
        algorithm = KeyProperties.KEY_ALGORITHM_AES,
        blockMode = KeyProperties.BLOCK_MODE_GCM,
        encryptionPadding = KeyProperties.ENCRYPTION_PADDING_NONE,
        transformation = "${KeyProperties.KEY_ALGORITHM_AES}/" +
                "${KeyProperties.BLOCK_MODE_GCM}/" +
                KeyProperties.ENCRYPTION_PADDING_NONE,
        ivSizeBytes = 12
    );

    /**
     * The when covers every constant, so adding a constant will not compile until it gets a branch
     * here.
     */
    fun buildParameterSpec(ivSpecValue: ByteArray): AlgorithmParameterSpec {
        return when (this) {
            AES_CBC_PKCS7 -> IvParameterSpec(ivSpecValue)
            // GCM authentication tag length in bits
            AES_GCM_NO_PADDING -> GCMParameterSpec(128, ivSpecValue)
        }
    }

    companion object {
        // Picks the algorithm by IV length: CBC IVs are 16 bytes, anything else is treated as GCM
        fun fromIvSpecValue(ivSpecValue: ByteArray): DeviceUnlockCipherAlgorithm {
            // For example, a 16-byte IV selects CBC, while a 12-byte IV or an empty array selects
            // GCM.
            return if (ivSpecValue.size == AES_CBC_PKCS7.ivSizeBytes) {
                AES_CBC_PKCS7
            } else {
                AES_GCM_NO_PADDING
            }
        }
    }
}
