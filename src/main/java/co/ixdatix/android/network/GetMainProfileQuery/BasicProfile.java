/*
 * Holds a basic profile's phone, email and address lists plus two keystore strings stored as
 * Base64 text. Each getter and setter pair converts between that Base64 form and plain UTF-8 text.
 */
package co.ixdatix.android.network.GetMainProfileQuery;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BasicProfile {
	public String hash = "";
	public String keystore = "";
	public List<PhoneModel> phones = new ArrayList<PhoneModel>();
	public List<EmailModel> emails = new ArrayList<EmailModel>();
	public List<AddressModel> addresses = new ArrayList<AddressModel>();
	public String contractAddress = "";
	public String publicContractAddress = null;
	public int nonce = 0;
	public String avatar = null;
	public String publickeystore = null;

	public String getKeystoreFromBase64() {
		String result = null;
		try {
			 // NO_WRAP matches the setter's encoding, so an encode followed by a decode returns
			 // the original text; invalid Base64 makes decode throw IllegalArgumentException,
			 // which this catch does not handle.
			 result = new String(Base64.decode(keystore, Base64.NO_WRAP), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	public void setKeystoreToBase64(String keystore_){
        keystore = Base64.encodeToString(keystore_.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public String getKeystoreDidFromBase64() {
		String result = null;
		try {
			// Uses the same encoding as the main keystore but reads publickeystore, which
			// setKeystoreDidToBase64 writes.
			result = new String(Base64.decode(publickeystore, Base64.NO_WRAP), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	public void setKeystoreDidToBase64(String keystoreDid_){
		publickeystore = Base64.encodeToString(keystoreDid_.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
