/*
 * Text values for the check-in status column: Pending and Sent.
 */
package reporting.db;

public final class SendStatus {
    private SendStatus() {

    }
    public static final String PENDING = "Pending";
    public static final String SENT = "Sent";
}
