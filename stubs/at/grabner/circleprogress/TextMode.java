/* Stand-in for CircleProgressView (at.grabner, not served): what the centre text shows. */
package at.grabner.circleprogress;

public enum TextMode {
    TEXT, VALUE
}
