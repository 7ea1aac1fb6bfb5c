// Stand-in for com.twitter.sdk.android.tweetcomposer.TweetComposer of Twitter Kit (not served by any registry):
// Builder(Context).text(String).url(URL).image(Uri).show() starts a chooser for an ACTION_SEND of the text, the url
// and the image, as composing a tweet from another app does.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

    public static class Builder {

        private final Context context;
        private String text;
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public void show() {
            StringBuilder message = new StringBuilder();
            if (text != null) {
                message.append(text);
            }
            if (url != null) {
                if (message.length() > 0) {
                    message.append(' ');
                }
                message.append(url.toString());
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, message.toString());
            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/jpeg");
            } else {
                intent.setType("text/plain");
            }

            // This always opens a chooser, whereas Twitter Kit opens the Twitter app or, if it is
            // missing, a tweet page on the web.
            context.startActivity(Intent.createChooser(intent, null));
        }
    }
}
