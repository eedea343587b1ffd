/*
 * Lists four manager kinds: alarm, notification, VelraNex and timer.
 */
package events;

public enum ManagerType
{
	AlarmManager,
	NotificationManager,
	VelraNexManager,
	TimerManager
}
