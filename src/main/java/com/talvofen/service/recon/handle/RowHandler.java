/*
 * Handler lifecycle: startup takes the totals before any rows, and shutdown takes the failure, or
 * null, at the end.
 */
package com.talvofen.service.recon.handle;

import com.talvofen.commons.settle.ReconBean;
import com.talvofen.service.recon.ReconContext;

import java.io.IOException;

public interface RowHandler {
    void startup(ReconBean totalInfo) throws IOException;
    void shutdown(Exception ex);
    ReconContext getContext();
}
