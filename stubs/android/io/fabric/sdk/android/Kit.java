// Stand-in for Fabric's Kit: the base of the kits handed to Fabric.Builder; nothing is sent anywhere.
package io.fabric.sdk.android;

public abstract class Kit {
}
