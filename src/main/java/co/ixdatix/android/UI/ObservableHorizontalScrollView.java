/*
 * A HorizontalScrollView with only the attribute-set constructor, so it can be declared in XML
 * layouts.
 */
package co.ixdatix.android.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
