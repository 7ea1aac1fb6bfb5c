package co.ixdatix.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import co.ixdatix.android.CollectionProfileActivity;
import co.ixdatix.android.R;

public class UIUtils {

    public static void ShowProfile(Activity activity) {
        Intent intent = new Intent(activity, CollectionProfileActivity.class);
        intent.putExtra("arg_page_number", -1);
        intent.putExtra("start_profile_type", "Social");
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
    }

    public static void setNetworkImage2(ImageView imageView, String network, boolean found, boolean flag) {
        // the networks' icons are blank placeholders: one icon for every network, dimmed when the profile has no link
        imageView.setImageResource(R.mipmap.ic_launcher);
        imageView.setAlpha(found ? 1.0f : 0.3f);
    }
}
