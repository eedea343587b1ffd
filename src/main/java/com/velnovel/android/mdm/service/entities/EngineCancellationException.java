package com.velnovel.android.mdm.service.entities;

/**
 * Exception class thrown when an engine operation is cancelled.
 */
public class EngineCancellationException extends Exception
{

  /**
   * This is a checked exception, so callers must catch or declare it.
   */
  public EngineCancellationException(String detailMessage)
  {
    super(detailMessage);
  }
 
}
