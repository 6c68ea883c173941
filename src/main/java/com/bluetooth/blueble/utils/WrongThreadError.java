/*
 * Unchecked Error subclass whose constructor only passes a detail message to its superclass.
 */
package com.bluetooth.blueble.utils;

public final class WrongThreadError extends Error {
  public WrongThreadError(String detailMessage) {
    super(detailMessage);
  }
}
