/*
 * Spring entry point that runs one bill generation for a date, across all merchants in save or for
 * a single dealer in saveMch. Each call builds a new processor, so no handler cache carries over
 * between runs.
 */
package com.talvofen.service.cashreq.mchbill;

import com.talvofen.domain.dealer.DealerInfo;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class MchBillService {
    private static Logger logger = LoggerFactory.getLogger(MchBillService.class);

    public void save(Date billDate, Integer current) {
        MchBillGeneProcessor processor = new MchBillGeneProcessor(billDate);
        processor.startProcess();
    }


    public void saveMch(Date billDate,DealerInfo dealerInfo){
        MchBillGeneProcessor processor = new MchBillGeneProcessor(billDate, dealerInfo);
        processor.startProcess();
    }


}
