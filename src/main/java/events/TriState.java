/*
 * A three-valued state: Unknown alongside On and Off.
 */
package events;

public enum TriState
{
	Unknown,
	On,
	Off
}
