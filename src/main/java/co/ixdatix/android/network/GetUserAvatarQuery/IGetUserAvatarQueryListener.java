/*
 * Receives the avatar bitmap, which is null when the download or decoding fails.
 */
package co.ixdatix.android.network.GetUserAvatarQuery;

import android.graphics.Bitmap;

public interface IGetUserAvatarQueryListener {

    void Success(Bitmap response);
}
