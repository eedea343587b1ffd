/*
 * Static constants with no behavior: a one-minute span in milliseconds (60,000), a package string,
 * two type tags, and the five-value InvitationStatus enum.
 */
package app.constants;

import java.util.concurrent.TimeUnit;

public final class InvitationConstants {
	public static final long ONE_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1);
	public static final String INVITATION_PACKAGE = "com.velnovel.mdm.invitation";
	public static final String SHARED_PLAN_TYPE = "shared_plan";
	public static final String GROUP_PIN_TYPE = "group_pin";
	public static enum InvitationStatus {
		UNKNOWN,
		OK,
		LATER,
		NEVER,
		DONTENJOYAPP
	}
}
