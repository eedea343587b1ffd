/*
 * Two timer kinds: one that fires once and one that repeats.
 */
package events;

public enum TimerType
{
	OneShotTimer,
	PeriodicTimer
}
