package co.ixdatix.android.network.ImportContactsCommand;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportContactsCommandResponse {
    public static ImportContactsCommandResponse Create(JSONObject jsonObject) throws JSONException, ModelStateException, ParseException {
        IncodingHelper.Verify(jsonObject);

        return new ImportContactsCommandResponse();
    }
}
