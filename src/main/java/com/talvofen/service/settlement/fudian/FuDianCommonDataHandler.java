/*
 * Spring bean for the FuDian channel that adds nothing to the shared data handler.
 */
package com.talvofen.service.settlement.fudian;

import com.talvofen.service.settlement.common.CommonDataHandler;

import org.springframework.stereotype.Service;

@Service
public class FuDianCommonDataHandler extends CommonDataHandler {

}
