/*
 * Declares only the unmatch callback, over an order, a trade and a result type.
 */
package com.talvofen.service.recon.matcher;

public interface UnMatcher<A, B, C> {

    void unmatch(A order, B trade, C result);
}
