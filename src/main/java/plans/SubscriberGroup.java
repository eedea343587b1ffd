/*
 * Read-only view of a group: server id, associated subscriber, and PIN.
 */
package plans;

import com.velnovel.android.mdm.service.entities.MobileSubscriber;

public interface SubscriberGroup {
	public String getServerGroupId();

	public MobileSubscriber getMobileSubscriber();

	public String getGroupPin();
}
