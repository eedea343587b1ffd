package plans;

import java.util.Date;

/**
 * An alert produced by a usage rule, with its description, the time it triggered, a timestamp
 * offset and whether it was acknowledged. Each getter and setter pair reads and writes one field.
 */
public interface Alert {
	/**
	 * Gets the alert's id
	 * 
	 * @return integer
	 */
	public int getId();

	/**
	 * Gets the alert's rule
	 */
	public UsageRule getAlertRule();

	/**
	 * Sets the alert's rule
	 */
	public void setAlertRule(UsageRule value);

	/**
	 * Gets the alert's description.
	 */
	public String getDescription();

	/**
	 * Sets the alert's description.
	 */
	public void setDescription(String value);

	/**
	 * Gets the timestamp when the alert triggered.
	 */
	public Date getTriggerTimestamp();

	/**
	 * Sets the timestamp when the alert triggered.
	 */
	public void setTriggerTimestamp(Date value);

	/**
	 * Returns whether the alert has been acknowledged.
	 */
	public boolean getAcknowledged();

	/**
	 * Sets whether the alert has been acknowledged.
	 */
	public void setAcknowledged(boolean value);

	/**
	 * Gets the alert's timestamp offset.
	 */
	public int getTimestampOffset();

	/**
	 * Sets the alert's timestamp offset.
	 */
	public void setTimestampOffset(int value);
}
