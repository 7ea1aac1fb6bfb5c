/*
 * Checks that PGPHelper.decryptShare undoes encryptShare. A helper set up for the Main ID "US NYC
 * PGP" base64-encodes its own public key and encrypts a small JSON share with it. The result is
 * base64-encoded and must decrypt back to the same text.
 */
package co.ixdatix.android.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PGPHelperTest {

    @Test
    public void aShareEncryptedForMeDecryptsWithTheSendersKey() {
        Application app = RuntimeEnvironment.getApplication();
        PGPHelper me = new PGPHelper();
        me.init(app, "US NYC PGP");
        String key = Base64.encodeToString(me.getPublicKey().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String data = "{\"main_name\":\"PGP\"}";

        String share = Base64.encodeToString(me.encryptShare(data, key).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        assertEquals(data, me.decryptShare(share, key));
    }
}
