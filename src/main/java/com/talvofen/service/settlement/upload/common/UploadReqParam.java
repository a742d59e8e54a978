/*
 * Filters for selecting settlement records: the day, bank code and ally, any of which may be left
 * unset.
 */
package com.talvofen.service.settlement.upload.common;

import com.talvofen.commons.Libs;

import java.util.Date;

public class UploadReqParam {
    public Date settDate;
    public String bankNo;
    public String ally;

    @Override
    public String toString() {
        return String.format("settDate: %s, bankNo: %s, ally: %s",
                Libs.dateTime(settDate), bankNo, ally);
    }
}
