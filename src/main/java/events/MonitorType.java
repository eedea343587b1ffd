/*
 * Lists five monitors: screen state, network context, installed packages, system time and survey.
 */
package events;

public enum MonitorType
{
	ScreenStateMonitor,
	NetworkContextMonitor,
	InstalledPackageMonitor,
	SystemTimeMonitor,
	SurveyMonitor;
}
