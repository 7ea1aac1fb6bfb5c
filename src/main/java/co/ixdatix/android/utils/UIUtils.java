/*
 * View helpers. ShowProfile opens CollectionProfileActivity at page -1 on the Social profile.
 * setNetworkImage2 gives a network's image view the launcher icon with the network's name drawn
 * over it. The private Word drawable draws that name and resizes its font whenever its bounds
 * change.
 */
package co.ixdatix.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import co.ixdatix.android.CollectionProfileActivity;
import co.ixdatix.android.R;

public class UIUtils {

    public static void ShowProfile(Activity activity) {
        Intent intent = new Intent(activity, CollectionProfileActivity.class);
        // The tests open the own profile with page -1, while a contact row opens page 0 for the
        // first contact.
        intent.putExtra("arg_page_number", -1);
        intent.putExtra("start_profile_type", "Social");
        activity.startActivity(intent);
        // Called right after startActivity so that these two animation resources replace the
        // default transition of this start.
        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
    }

    public static void setNetworkImage2(ImageView imageView, String network, boolean found, boolean flag) {
        // the networks' icons are placeholders: one shape for every network with the network's name on it, dimmed when the
        // profile has no link
        Drawable shape = imageView.getResources().getDrawable(R.mipmap.ic_launcher);
        // A LayerDrawable stretches both layers over the same bounds, so Word is sized to the
        // whole icon.
        imageView.setImageDrawable(new LayerDrawable(new Drawable[] {shape, new Word(network)}));
        // The alpha applies to the whole view, icon and word together.
        imageView.setAlpha(found ? 1.0f : 0.3f);
    }

    // a word in black, centred on the bounds it is given and no wider than they are
    private static class Word extends Drawable {
        private final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Word(String text) {
            this.text = text;
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // The font first gets half the bounds' height, then shrinks in proportion if the text
            // would be wider than 90% of the bounds. With 100x100 bounds and text measuring 120 at
            // size 50, it becomes 50*100*0.9/120 = 37.5; text measuring 60 keeps 50. An empty word
            // measures 0, the ratio becomes infinite, and min keeps 50.
            paint.setTextSize(bounds.height() / 2f);
            paint.setTextSize(Math.min(paint.getTextSize(), paint.getTextSize() * bounds.width() * 0.9f / paint.measureText(text)));
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // ascent is negative, so subtracting (ascent+descent)/2 lowers the baseline until the
            // glyphs' vertical middle sits on the centre. Align.CENTER handles the horizontal
            // centring.
            canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent, because only the letters are painted and the rest stays transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
