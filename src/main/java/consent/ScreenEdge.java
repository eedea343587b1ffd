/*
 * Two edge values, TOP and BOTTOM.
 */
package consent;

public enum ScreenEdge {
    TOP, BOTTOM
}
