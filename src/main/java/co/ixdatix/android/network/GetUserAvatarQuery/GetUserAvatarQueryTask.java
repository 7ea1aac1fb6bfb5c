/*
 * Downloads a user's avatar on a background thread, optionally cuts it to a circle, passes it to
 * Preferences.setAvatar and hands it to the listener. On sets the listener and the flags, then
 * starts the task. doInBackground reads the fields back out of the first request's parameter map,
 * builds the image URL and fetches it, sending the cookie and stoken values from Preferences as
 * headers. Each failure path returns null, which onPostExecute passes to Success like any bitmap.
 */
package co.ixdatix.android.network.GetUserAvatarQuery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.utils.Preferences;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetUserAvatarQueryTask extends AsyncTask<String, Void, Bitmap> {

    private IGetUserAvatarQueryListener listener;
    private Context context;
    private GetUserAvatarQueryRequest[] request = new GetUserAvatarQueryRequest[0];
    private boolean isUpdate = false;
    private boolean isCropped = false;
    private boolean isWeb = false;

    public GetUserAvatarQueryTask(Context context,
                                  GetUserAvatarQueryRequest[] request) {
        this.context = context;
        this.request = request;
    }

    public GetUserAvatarQueryTask(Context context,
                                  GetUserAvatarQueryRequest request) {
        this(context, new GetUserAvatarQueryRequest[]{request});
    }

    @Override
    protected void onPostExecute(Bitmap b) {
        super.onPostExecute(b);

        // An exception thrown by the listener is printed and swallowed.
        try {
            listener.Success(b);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Bitmap doInBackground(String... query) {
        try {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            HashMap<String, Object> params = new HashMap<String, Object>();
            // Only the first request is read, with index -1 so that its keys are unindexed and
            // match the names checked below.
            params = request[0].GetParameters(-1);

            Preferences settings = Preferences.getInstance(context
                    .getApplicationContext());

            // Fields left null in the request never reach the map, so they stay "" here and go
            // into the URL empty.
            String userId = "";
            String type = "";
            String width = "";
            String height = "";
            String imgId = "";

            for (Iterator<Map.Entry<String, Object>> it = params.entrySet()
                    .iterator(); it.hasNext(); ) {
                Map.Entry<String, Object> entry = it.next();

                // Keys match ignoring case; the Type field arrives as ProfileType, and incType
                // matches nothing and is skipped.
                if (entry.getKey().equalsIgnoreCase("UserId"))
                    userId = entry.getValue().toString();
                else if (entry.getKey().equalsIgnoreCase("ProfileType"))
                    type = entry.getValue().toString();
                else if (entry.getKey().equalsIgnoreCase("Width"))
                    width = entry.getValue().toString();
                else if (entry.getKey().equalsIgnoreCase("Height"))
                    height = entry.getValue().toString();
                else if (entry.getKey().equalsIgnoreCase("ImgId"))
                    imgId = entry.getValue().toString();

            }

            // "Dispatcher/" is stripped from the base URL and the Avatar path is appended. Only
            // ImgId, Width and Height reach the query string; userId and type serve only
            // setAvatar.
            String url = IncodingHelper.url(context).replace("Dispatcher/",
                    "")
                    + "Avatar?ImgId="
                    + imgId
                    + "&Width="
                    + width
                    + "&Height=" + height;

            HttpGet httpRequest = new HttpGet(url);
            httpRequest.setHeader("Cookie", settings.getCookies());
            httpRequest.setHeader("stoken", settings.getStoken());
            httpRequest.setHeader("android-key",
                    "YOUR_ANDROID_KEY");

            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse response = client
                    .execute(httpRequest);

            // A status other than 200, or a missing entity, skips reading and ends in null.
            if (response.getStatusLine().getStatusCode() == 200) {

                HttpEntity entity = response.getEntity();

                if (entity != null) {

                    InputStream inputStream = null;
                    try {
                        BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
                                entity);
                        inputStream = bufHttpEntity.getContent();
                        // decodeStream returns null for data it cannot decode; the crop is then
                        // skipped, and null goes to setAvatar and is returned.
                        Bitmap original = BitmapFactory
                                .decodeStream(inputStream);

                        // When cropping, the cropped bitmap, not the original, is what goes to
                        // setAvatar and is returned.
                        if (isCropped) {
                            if (original != null) {
                                Bitmap croppedImage = getCroppedBitmap(original);
                                settings.setAvatar(croppedImage,
                                        userId, type, width,
                                        height);
                                return croppedImage;
                            }
                        }

                        settings.setAvatar(original, userId, type,
                                width, height);

                        return original;

                    } finally {
                        // This cleanup runs before either return completes: the stream is closed,
                        // the entity consumed and the client shut down.
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        entity.consumeContent();
                        client.getConnectionManager().shutdown();
                    }

                }
            }
            // an answer not read above is released with the client
            client.getConnectionManager().shutdown();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * The flags and the listener are set before execute so the worker thread sees them; an
     * AsyncTask instance runs only once, so call this once per task.
     */
    public void On(boolean isUpdate, boolean isCropped, boolean isWeb,
                   IGetUserAvatarQueryListener listener) {
        this.listener = listener;
        this.isUpdate = isUpdate;
        this.isCropped = isCropped;
        this.isWeb = isWeb;
        this.execute();
    }

    /**
     * Returns a square of side min(width, height) holding the source's top-left region masked to a
     * circle, and transparent outside it.
     */
    private static Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getHeight(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        // Both rects are the full source size, so the image is drawn unscaled at the origin and
        // the rest is clipped; a 120x80 image keeps its left 80x80 part.
        final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight());


        // Integer division comes first: a side of 81 gives radius 40 and centre (40, 40), so the
        // circle is 80 wide and sits slightly inside the 81-pixel square.
        float rounded;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            rounded = bitmap.getHeight() / 2;
        } else {
            rounded = bitmap.getWidth() / 2;
        }

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(rounded, rounded, rounded, paint);
        // SRC_IN draws the bitmap only where the circle put alpha, so only the circle's opacity
        // matters, not its colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

}
