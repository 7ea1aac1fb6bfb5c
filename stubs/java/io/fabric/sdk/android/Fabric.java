// Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK (not served by any registry): Fabric.with keeps the
// kits it is given; nothing else of the SDK is used.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(Kit... kits) {
        this.kits = Arrays.asList(kits);
    }

    public static Fabric with(Context context, Kit... kits) {
        // This replaces any earlier instance and starts no kit; Fabric keeps its first instance
        // and initializes the kits given.
        singleton = new Fabric(kits);
        return singleton;
    }
}
