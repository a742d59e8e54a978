/*
 * Wraps another reconciliation matcher and forwards match and unmatch to it unchanged, with the
 * same three arguments, over order type A, ReconBean trades and ReconResult results.
 */
package com.talvofen.service.recon.matcher;

import com.talvofen.commons.settle.ReconBean;
import com.talvofen.service.recon.ReconResult;

public class StandMatcher<A> implements ReconMatcher<A, ReconBean, ReconResult> {

    private ReconMatcher<A, ReconBean, ReconResult> matcher;

    /**
     * The parameter is a raw ReconMatcher, so its type arguments are not checked on assignment.
     */
    public StandMatcher(ReconMatcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public void match(A orderInfo, ReconBean reconBean, ReconResult reconResult) {
        matcher.match(orderInfo, reconBean, reconResult);
    }

    @Override
    public void unmatch(A orderInfo, ReconBean reconBean, ReconResult reconResult) {
        matcher.unmatch(orderInfo, reconBean, reconResult);
    }
}
