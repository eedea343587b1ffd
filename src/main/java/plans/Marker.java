/*
 * Declares no members, so implementing it adds no methods.
 */
package plans;

public interface Marker {
}
