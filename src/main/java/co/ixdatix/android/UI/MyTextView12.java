package co.ixdatix.android.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import co.ixdatix.android.utils.Preferences;

/**
 * The size is read once, at inflation; changing the setting affects only views inflated
 * afterwards.
 */
public class MyTextView12 extends TextView {

    public MyTextView12(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 sp at the default font size, scaled with the font size chosen in LanguageActivity
        float fontSize = Preferences.getInstance(context).getFontSize();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }
}
