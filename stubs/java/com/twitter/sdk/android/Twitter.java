// Stand-in for com.twitter.sdk.android.Twitter of Twitter Kit (not served by any registry): the kit handed to
// Fabric.with, made from the app's TwitterAuthConfig.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
