/*
 * Keeps one PGP secret key ring per instance and uses PGPainless to encrypt and decrypt UTF-8 text
 * with it or with another party's public key. init must run before the other methods, because they
 * dereference the ring with !!. It either reloads the armored key pair saved in Preferences or
 * generates a 3072-bit RSA ring for the given name and saves both armored halves. encrypt and the
 * one-argument decrypt form a pair that uses the cached ring. encryptShare and decryptShare take
 * another party's key, and every encrypt or decrypt method prints any exception and returns null.
 */
package co.ixdatix.android.utils

import android.content.Context
import android.util.Base64

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

import org.bouncycastle.openpgp.PGPSecretKeyRing
import org.bouncycastle.util.io.Streams
import org.pgpainless.PGPainless
import org.pgpainless.decryption_verification.ConsumerOptions
import org.pgpainless.encryption_signing.EncryptionOptions
import org.pgpainless.encryption_signing.ProducerOptions
import org.pgpainless.key.generation.type.rsa.RsaLength

/*
    Only responsible for initializing PGP and encrypting and decrypting messages.
 */
class PGPHelper {
    var publicKey: String? = null
    var privateKey: String? = null
    /**
     * Parsed secret ring set by init and replaced by the two-argument decrypt, so encrypt,
     * decryptShare and the one-argument decrypt use whichever key was loaded last.
     */
    private var keyRing: PGPSecretKeyRing? = null


    fun init(context: Context, name: String) {
        // Only the stored public key is tested; if it exists but the private key is null, the !!
        // below throws.
        if (Preferences.getInstance(context).getPGPpublic() != null) {
            publicKey = Preferences.getInstance(context).getPGPpublic()
            privateKey = Preferences.getInstance(context).getPGPprivate()
            keyRing = PGPainless.readKeyRing().secretKeyRing(privateKey!!)
        } else {
            // A new ring is written to Preferences only after both armored strings exist, so the
            // next init takes the reload branch.
            keyRing = PGPainless.generateKeyRing().simpleRsaKeyRing(name, RsaLength._3072)
            publicKey = PGPainless.asciiArmor(PGPainless.extractCertificate(keyRing!!))
            privateKey = PGPainless.asciiArmor(keyRing!!)

            Preferences.getInstance(context).setPGPpublic(publicKey)
            Preferences.getInstance(context).setPGPprivate(privateKey)
        }
    }

    fun encrypt(message: String): String? {
        try {
            val outputStream = ByteArrayOutputStream()
            // Encrypts only to this instance's own certificate and adds no signature, so only the
            // matching secret ring can read the result.
            val encryptionStream = PGPainless.encryptAndOrSign()
                .onOutputStream(outputStream)
                .withOptions(
                    ProducerOptions.encrypt(
                        EncryptionOptions()
                            .addRecipient(PGPainless.extractCertificate(keyRing!!))
                    ).setAsciiArmor(true)
                )
            val bytes: ByteArray = message.toByteArray(StandardCharsets.UTF_8)
            val plaintextIn: InputStream = ByteArrayInputStream(bytes)
            Streams.pipeAll(plaintextIn, encryptionStream)
            // Closing the stream writes the final packets and armor footer; reading outputStream
            // before this would give a truncated message.
            encryptionStream.close()
            // Output is ASCII armor, so the default charset decodes it as written.
            return outputStream.toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }
    }

    fun encryptShare(message: String, _publicKey: String?): String? {
        // A null or empty key returns null before any parsing.
        if (_publicKey.isNullOrEmpty()) {
            return null
        }

        try {
            val outputStream = ByteArrayOutputStream()
            // The recipient key must arrive as Base64 without line breaks wrapping the armored
            // certificate text, for example a value shared by another device.
            val otherPublicKey = String(
                Base64.decode(_publicKey, Base64.NO_WRAP),
                Charset.forName("UTF-8")
            )

            val publicKeyRing = PGPainless.readKeyRing().publicKeyRing(otherPublicKey)
            val encryptionStream = PGPainless.encryptAndOrSign()
                .onOutputStream(outputStream)
                .withOptions(
                    ProducerOptions.encrypt(
                        EncryptionOptions().addRecipient(publicKeyRing)
                    ).setAsciiArmor(true)
                )

            val bytes: ByteArray = message.toByteArray(StandardCharsets.UTF_8)
            val plaintextIn: InputStream = ByteArrayInputStream(bytes)
            Streams.pipeAll(plaintextIn, encryptionStream)
            encryptionStream.close()
            return outputStream.toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }
    }

    fun decrypt(message: String, _privateKey: String?): String? {
        try {
            // Replaces the cached ring; a null key throws inside the try, returns null and leaves
            // keyRing as it was.
            keyRing = PGPainless.readKeyRing().secretKeyRing(_privateKey!!)
            val bytes: ByteArray = message.toByteArray(StandardCharsets.UTF_8)
            val inputStream: InputStream = ByteArrayInputStream(bytes)
            val decryptionStream = PGPainless.decryptAndOrVerify()
                .onInputStream(inputStream)
                .withOptions(
                    ConsumerOptions()
                        .addDecryptionKey(keyRing!!)
                )
            val outputStream = ByteArrayOutputStream()
            // The whole plaintext is drained into memory before the stream is closed.
            Streams.pipeAll(decryptionStream, outputStream)
            decryptionStream.close()
            return outputStream.toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }
    }

    /**
     * Decrypts with the ring from init or from the last two-argument decrypt.
     */
    fun decrypt(message: String): String? {
        try {
            val bytes: ByteArray = message.toByteArray(StandardCharsets.UTF_8)
            val inputStream: InputStream = ByteArrayInputStream(bytes)
            val decryptionStream = PGPainless.decryptAndOrVerify()
                .onInputStream(inputStream)
                .withOptions(
                    ConsumerOptions()
                        .addDecryptionKey(keyRing!!)
                )
            val outputStream = ByteArrayOutputStream()
            Streams.pipeAll(decryptionStream, outputStream)
            decryptionStream.close()
            return outputStream.toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }
    }

    fun decryptShare(_message: String, _publicKey: String?): String? {
        try {
            // Both the sender's certificate and the message arrive Base64-wrapped, unlike the
            // armored text encrypt returns.
            val otherPublicKey = String(
                Base64.decode(_publicKey, Base64.NO_WRAP),
                Charset.forName("UTF-8")
            )
            val message = String(
                Base64.decode(_message, Base64.NO_WRAP),
                Charset.forName("UTF-8")
            )
            val publicKeyRing = PGPainless.readKeyRing().publicKeyRing(otherPublicKey)

            val bytes: ByteArray = message.toByteArray(StandardCharsets.UTF_8)
            val inputStream: InputStream = ByteArrayInputStream(bytes)
            val decryptionStream = PGPainless.decryptAndOrVerify()
                .onInputStream(inputStream)
                .withOptions(
                    ConsumerOptions().addDecryptionKey(keyRing!!).addVerificationCert(publicKeyRing)
                )
            val outputStream = ByteArrayOutputStream()
            Streams.pipeAll(decryptionStream, outputStream)
            decryptionStream.close()
            // The check runs after the stream is fully read and closed. An unsigned message is
            // still returned, but a signed one without a verified signature from this certificate
            // yields null.
            if (decryptionStream.result.isSigned && !decryptionStream.result.containsVerifiedSignatureFrom(publicKeyRing)) {
                return null
            }
            return outputStream.toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }
    }
}
