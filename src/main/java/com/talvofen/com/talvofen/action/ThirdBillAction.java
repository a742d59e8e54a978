/*
 * Offers two endpoints under /cash/thirdbill for fetching third-party bill files through
 * ThirdBillService. One calls the service's no-argument download. The other downloads one
 * partner's bill for one date. The single-partner path reads partner, date and an optional force
 * flag from a string map. It turns the service's Either into a failure carrying the error, or a
 * success carrying the whole Either.
 */
package com.talvofen.com.talvofen.action;

import com.talvofen.auth.anatation.Cross;
import com.talvofen.commons.CUtil;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.bill.ThridPartyBillRecord;
import com.talvofen.service.bill.ThirdBillService;
import com.talvofen.supports.lib.F;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/cash/thirdbill")
@Cross
public class ThirdBillAction extends Control{
   @Autowired
   private ThirdBillService billService;
   
   @RequestMapping("/download/all")
   public Result downloadAll(){
	   // The response does not depend on the download call, because its outcome is not read here.
	   billService.download();
	   return success(FailCoding.BILL_DOWN_ERROR);
   }
   
   @RequestMapping("/download")
   public Result download(@RequestBody Map<String,String> params){
	   String partner=params.get("partner");
	   String dateAsStr=params.get("date");
	   // Both partner and date are required; force is optional.
	   if(StringUtils.isBlank(partner) || StringUtils.isBlank(dateAsStr)){
		   return failure(FailCoding.PARAM_VAILD_FAIL);
	   }
	   Date date = CUtil.toDateOnly(dateAsStr);  
	   // A missing force value is converted with 0 as the default given to Libs.toInt.
	   int force = Libs.toInt(params.get("force"), 0);
	   F.Either<ThridPartyBillRecord, com.talvofen.supports.lib.Error> res = billService.download(partner, date, force);
	   // The right side holds the error; when present, it is returned as a failure, otherwise the
	   // whole Either with the bill record on its left is returned.
	   if(res.right.isDefined()){
		   return failure((com.talvofen.supports.lib.Error) res.right.get());
	   }else{
		   return success(res);
	   }
   }
}
