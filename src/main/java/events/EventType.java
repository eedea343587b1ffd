package events;

public enum EventType
{
	/** The operator has changed. */
	Operator,

	/** A new SIM card has been introduced into the system */
	NewSim,

	/** The current SIM card is changed */
	SimChanged,

	/** A survey has been triggered */
	Survey,

	/** A new version has become available */
	NewVersionAvailable,

	/** The device has been removed */
	DeviceRemoved,

	/** Terms of service have been accepted */
	AcceptTos
}
