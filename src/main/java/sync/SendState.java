/*
 * Three send states declared in the order Pending, Sending, Sent, which fixes their ordinals.
 */
package sync;

public enum SendState {
    Pending,
    Sending,
    Sent
}
