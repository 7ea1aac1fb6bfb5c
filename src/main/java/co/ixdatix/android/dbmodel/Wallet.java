/*
 * Holds an address and its secret as immutable strings; the no-argument constructor leaves both
 * empty rather than null.
 */
package co.ixdatix.android.dbmodel;

public class Wallet {
    private String address = "";
    private String secret = "";

    public Wallet() {
    }

    public Wallet(String address, String secret) {
        this.address = address;
        this.secret = secret;
    }

    public String getAddress() {
        return address;
    }

    public String getSecret() {
        return secret;
    }
}
