/* Stand-in for Fabric (service kit host, not available here): a kit that Fabric starts. */
package io.fabric.sdk.android;

public abstract class Kit {
}
