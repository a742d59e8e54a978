/*
 * Downloads one day's settlement file for an agent-pay cash account from a remote billing service
 * and saves it as a local CSV. downloading finds the account, then its cash pool, then its
 * interface config to get the merchant code. It signs the request body with that merchant's RSA
 * key through sign, builds the URL with getReqUrl, and copies the response line by line into the
 * file that newThridbillFile names. Results come back as an Either: Left holds the written file
 * and Right holds an error.
 */
package com.talvofen.service.bill.download;

import com.avaje.ebean.Ebean;
import com.google.common.collect.Maps;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.HTTP;
import com.talvofen.commons.IdGen;
import com.talvofen.commons.Libs;
import com.talvofen.commons.SignUtils;
import com.talvofen.commons.utils.RSA;
import com.talvofen.commons.utils.URLUtils;
import com.talvofen.core.Boot;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.deal.CashAccount;
import com.talvofen.domain.deal.CashPool;
import com.talvofen.domain.payment.InterfaceConfig;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.PrivateKey;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class UmspayAgentpayBillDownload {
	/**
	 * Read once from configuration when the class loads; it is the root for every downloaded bill.
	 */
	private static String TRADE_WORK_DIR = ConfigManager.getStr("pay.trade.mcheckout.workdir");
	private static String AGENTPAYDIR = "AGENT_TRADE_";

	private static Logger logger = Logger.getLogger(UmspayAgentpayBillDownload.class);

	/**
	 * 电子账户下载账单
	 * @param accountNo 账户号
	 * @param billDate 对账日期
	 */
	public F.Either<File, Error> downloading(String accountNo,Date billDate ){
		// The bill date becomes yyyyMMdd, e.g. 26 Dec 2016 gives 20161226, and is sent as
		// settleDate.
		String checkTime = FastDateFormat.getInstance("yyyyMMdd")
				.format(billDate);
		//根据账户id查询资金池
		CashAccount account = Ebean.find(CashAccount.class).where().eq("accountNo",accountNo).findUnique();
		if (null == account) return F.Either.Right(FailCoding.AGENTPAY_ACCOUNT_NOT_EXIST);
		String poolno = account.getCashpoolNo();
		//根据资金池查询渠道
		CashPool pool = Ebean.find(CashPool.class).where().eq("poolNo",poolno ).findUnique();
		// The config code joins the account number and the pool's api code, e.g. account A1 with
		// api code X gives A1_X.
		String apicode = accountNo+"_"+pool.getApiCode();
		//根据渠道号查询商户号
		InterfaceConfig apiConfig = Ebean.find(InterfaceConfig.class).where().eq("code",apicode).findUnique();
		if (null == apiConfig) return F.Either.Right(FailCoding.AGENTPAY_ACCOUNT_NOT_EXIST);
		String partner = apiConfig.getAlly();

		Map<String,String> params = Maps.newHashMap();
		// The account number followed by the current epoch millis, so calls for one account get
		// different ids unless they fall in the same millisecond.
		params.put("tranId",accountNo+System.currentTimeMillis()+"");
		params.put("tranTime",FastDateFormat.getInstance("yyyyMMddHHmmss")
				.format(new Date()));
		// Only tranId and tranTime are signed, and sign is added afterwards so it is not part of
		// its own input.
		String sign = sign(partner,params);
		params.put("sign",sign);

		String url = ConfigManager.getStr("pay.thridbill.umsagentpay.billdown");
		Map<String,Object> map = Maps.newHashMap();
		map.put("fileType","check");
		map.put("merCode",partner);
		map.put("tranCode","22");
		map.put("settleDate",checkTime);
		// URLUtils places these four values into the configured URL, which main shows as a
		// template with {fileType}/{merCode}/{tranCode}/{settleDate} placeholders.
		url = getReqUrl(url,map);

		//返回的账单文件格式是csv
		File outFile = newThridbillFile(billDate);
		// The dated subdirectory must exist before FileOutputStream opens the file inside it.
		outFile.getParentFile().mkdirs();
		try(InputStream in = new ByteArrayInputStream(HTTP.post(url,
				Json.toJson(params)).getRaw());

			BufferedReader reader = new BufferedReader(new InputStreamReader(in,"utf-8"));

			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile),"utf-8"))) {
			int line = 0;
			// The whole body is already in memory, so ready() stays true until every line has been
			// read.
			while(reader.ready()){
				String s = reader.readLine();
				// Any line containing respCode is read as a JSON error reply; its code becomes the
				// Error code, with 2120 given to Libs.toInt as the default.
				if(s.contains("respCode")){//错误信息
					Map<String,Object> respmap = Json.fromJson(Json.parse(s),Map.class);
					return F.Either.Right(new Error(Libs.toInt(respmap.get("respCode"),2120),String.valueOf(respmap.get("respMsg"))));
				}
				if(line==0){
					writer.write("交易笔数|交易金额|成功笔数|成功金额|失败笔数|失败金额|交易手续费|合作方分润\n");
				}else if(line==1){
					writer.write("清算日期|交易流水号|系统跟踪号|商户编号||终端编号|交易日期|交易时间|交易代码|交易渠道|交易卡号|交易金额|交易状态|交易手续费|合作方分润|备注|数据来源(0：网页交易；1：接口交易)\n");
				}
				writer.write(s);
				writer.write("\n");
				line++;
			}
		} catch (Exception e){
			// A failure in the request, the read or the write deletes the partial file and reports
			// BILL_DOWN_ERROR.
			logger.error("UmspayAgentpayBillDownload电子账户下载异常",e);
			outFile.delete();
			return F.Either.Right(FailCoding.BILL_DOWN_ERROR);
		}

		return F.Either.Left(outFile);
	}

	//签名
	public String sign(String partner,Map<String,String> params){
		// The params are serialized by SignUtils and signed with the key from classpath
		// ums/ums_<partner>.pfx, opened with the configured key password; any exception is logged
		// and null is returned.
		try{
			String signStr = SignUtils.payParamsToString(params);
			String priname = "classpath:ums/ums_"+partner+".pfx";
			InputStream privateKeyIns = Boot.context().getResource(priname).getInputStream();
			PrivateKey pKey = RSA.getPrivateKey(privateKeyIns,null,ConfigManager.getStr("pay.thridbill.umsagentpay.keypwd"));
			String sign = RSA.sign(signStr.getBytes("UTF-8"),pKey);
			return sign;
		}catch (Exception e){
			logger.error("签名失败！"+e.getMessage(),e);
		}
		return null;
	}

	private static String getReqUrl(String url ,Map<String,Object> map){
		String requrl = URLUtils.genURLWithArgs(url,map);
		return requrl;
	}

	//返回的账单文件格式是csv
	private File newThridbillFile(Date checkDate) {
		// The file is written to TRADE_WORK_DIR/AGENT_TRADE_yyyyMMdd, e.g. AGENT_TRADE_20161226,
		// and its name is uuidTime followed by _ums.csv.
		String fileName = IdGen.inst.uuidTime() + "_ums.csv";
		String subDir = AGENTPAYDIR
				+ FastDateFormat.getInstance("yyyyMMdd").format(checkDate);
		return new File(TRADE_WORK_DIR + "/" + subDir, fileName);
	}

	/**
	 * Prints the URL built from a sample template so placeholder substitution can be checked by
	 * hand.
	 */
	public static void main(String[] args){
		String url = "http://203.0.113.10:81/easserver/gateway/1/downloadFile/{fileType}/{merCode}/{tranCode}/{settleDate}";
		Map<String,Object> map= Maps.newHashMap();
		map.put("fileType","check");
		map.put("merCode","MERCHANT_CODE");
		map.put("tranCode","22");
		map.put("settleDate","20161226");
		System.out.println(getReqUrl(url,map));
	}
}
