/*
 * Checked exception that carries an array of per-field validation results and hands the same array
 * back from getState.
 */
package co.ixdatix.android.network.Incoding;

public class ModelStateException extends Exception {
    private JsonModelStateData[] state;

    public ModelStateException(JsonModelStateData[] state) {
        this.state = state;
    }

    public JsonModelStateData[] getState() {
        return state;
    }
}
