/*
 * Joins Matcher and UnMatcher into one type, fixed to ReconBean trade rows and ReconResult
 * results.
 */
package com.talvofen.service.recon.matcher;

import com.talvofen.commons.settle.ReconBean;
import com.talvofen.service.recon.ReconResult;

public interface ReconMatcher<A, B extends ReconBean, C extends ReconResult> extends Matcher<A, B, C>, UnMatcher<A, B, C> {

}
