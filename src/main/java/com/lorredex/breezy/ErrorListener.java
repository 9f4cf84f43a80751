/*
 * Notifies a host that a request failed beyond recovery, passing its status code.
 */
package com.lorredex.breezy;

public interface ErrorListener {
    void unrecoverableFailure(int statusCode);
}
