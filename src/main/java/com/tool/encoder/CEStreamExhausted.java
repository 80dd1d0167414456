/*
 * IOException subtype with no members of its own, only the default constructor.
 */
package com.tool.encoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
