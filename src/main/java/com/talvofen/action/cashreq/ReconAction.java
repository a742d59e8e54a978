/*
 * Relays three reconciliation commands to a remote service under /cashreq/recon. Each sends one
 * field as a JSON body and wraps the remote reply in success, and all three share one HTTP client.
 */
package com.talvofen.action.cashreq;

import com.airb.http.core.Http;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.supports.lib.Json;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController("cashreq.reconAction")
@RequestMapping("/cashreq/recon")
public class ReconAction extends Control {

  /**
   * Built once when the controller is created, so http.recon.url is read a single time for the
   * controller's life.
   */
  private Http http = Http
          .custom()
          .url((String)ConfigManager.getStr("http.recon.url"))
          .build();

  @RequestMapping("/machining")
  public Result machining( @RequestParam(value = "taskNo", required = false) String taskNo) {
    if(StringUtils.isBlank(taskNo)) {
      return failure(FailCoding.PARAM_VAILD_FAIL);
    }
    return success(http.post("/cash/recon/machining",  Json.newObject().put("taskNo", taskNo), JsonNode.class));
  }
  
  @RequestMapping("/recon")
  public Result recon(@RequestParam("date") String date) {
    if(StringUtils.isBlank(date)) {
      return failure(FailCoding.PARAM_VAILD_FAIL);
    }
    return success(http.post("/cash/recon/recon",  Json.newObject().put("date", date), JsonNode.class));
  }
  
  @RequestMapping("/init")
  public Result build(@RequestParam("date") String date) {
    if(StringUtils.isBlank(date)) {
      return failure(FailCoding.PARAM_VAILD_FAIL);
    }
    return success(http.post("/cash/recon/init",  Json.newObject().put("date", date), JsonNode.class));
  }
}
