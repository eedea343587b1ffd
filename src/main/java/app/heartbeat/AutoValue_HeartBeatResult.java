/*
 * Value pairing a user-agent string with the list of dates it was used, as read back from
 * heartbeat storage; HeartBeatPayloadTask turns each one into a JSON object holding the agent and
 * its dates. Equality and hashing compare both fields against any HeartBeatResult, not only this
 * subclass, so equal values hash alike.
 */
package app.heartbeat;

import java.util.ArrayList;
import java.util.List;

/**
 * Value holder for a user agent and the dates on which it was used.
 */
public final class AutoValue_HeartBeatResult extends HeartBeatResult {
  public final String userAgent;
  public final List<String> usedDates;

  /**
   * Rejects a null agent up front, so equals, hashCode and toString can dereference it without
   * checks.
   */
  public AutoValue_HeartBeatResult(String userAgent, ArrayList usedDates) {
    if (userAgent == null) {
      throw new NullPointerException("Null userAgent");
    }
    this.userAgent = userAgent;
    this.usedDates = usedDates;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof HeartBeatResult) {
      HeartBeatResult that = (HeartBeatResult) o;
      return userAgent.equals(that.userAgent()) && usedDates.equals(that.usedDates());
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return (userAgent.hashCode() ^ 0xf4243) * 1000003 ^ usedDates.hashCode();
  }

  @Override
  public final List<String> usedDates() {
    return usedDates;
  }

  @Override
  public final String userAgent() {
    return userAgent;
  }

  @Override
  public final String toString() {
    return "HeartBeatResult{userAgent=" + userAgent + ", usedDates=" + usedDates + "}";
  }
}
