// Stand-in for io.fabric.sdk.android.Kit of the Fabric SDK (not served by any registry): the base class of the
// kits that Fabric.with takes, here with no members.
package io.fabric.sdk.android;

public abstract class Kit {
}
