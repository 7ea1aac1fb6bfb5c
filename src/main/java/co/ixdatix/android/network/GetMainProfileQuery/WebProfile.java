/*
 * Holds a web profile with an about text, a publish flag, network links and a keystore kept as
 * Base64. getKeystoreFromBase64 and setKeystoreToBase64 convert that keystore to and from UTF-8
 * text without line wrapping.
 */
package co.ixdatix.android.network.GetMainProfileQuery;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class WebProfile {
    public String hash = "";
    public String keystore = "";

    public String about = "";
    public boolean isPublished = false;
    public ArrayList<SocialNetworkModel> networks = new ArrayList<SocialNetworkModel>();
    public String contractAddress = "";
    public int nonce = 0;
    public String avatar = null;

    public String getKeystoreFromBase64(){
        String result = null;
        try {
            result = new String(Base64.decode(keystore, Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setKeystoreToBase64(String keystore_){
        // Encoding then decoding gives back the same text, so abc is stored as YWJj and read back
        // as abc.
        keystore = Base64.encodeToString(keystore_.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
