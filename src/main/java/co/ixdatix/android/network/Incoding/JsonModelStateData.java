/*
 * Holds one field's validation outcome: its name, validity and message.
 */
package co.ixdatix.android.network.Incoding;

public class JsonModelStateData {
    public String name;
    public boolean isValid;
    public String errorMessage;
}
