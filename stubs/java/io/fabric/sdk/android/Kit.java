// Stand-in for the Fabric SDK's Kit, written for this project from its callers.
package io.fabric.sdk.android;

public abstract class Kit {
}
