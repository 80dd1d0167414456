/*
 * IOException subtype whose only constructor passes the caller's message to IOException.
 */
package com.tool.encoder;

import java.io.IOException;

public class CEFormatException extends IOException {

  public CEFormatException(String inMessage) {
    super(inMessage);
  }
}
