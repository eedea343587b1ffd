package app.request;

/** Type of a request. */
public enum RequestType {
  RUNTIME_REQUEST,
  SETTINGS_REQUEST,
  /**
   * Constants are declared in this order, so inserting one before NONE shifts its ordinal.
   */
  NONE
}
