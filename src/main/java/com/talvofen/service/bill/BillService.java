/*
 * Base for the bill services: it supplies the per-date work directory and the bean-name prefixes
 * for downloader and parser lookup.
 */
package com.talvofen.service.bill;

import com.talvofen.commons.settle.ReconUtil;

import java.io.File;
import java.util.Date;

public abstract class BillService {

    abstract public void download();

    String PRE_DOWN = "bill.download.";
    String PRE_PARSE = "bill.analyze.";

    protected File getHome(Date date) {
        return ReconUtil.getWorkDir(date);
    }
}
