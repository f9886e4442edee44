/*
 * Holds one public constant, _all, fixed at zero.
 */
package com.teldelor.exceed;

public class BR {
  public static final int _all = 0;
}
