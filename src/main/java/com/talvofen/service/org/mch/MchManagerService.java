/*
 * Manages merchant records (DealerInfo rows) together with their organisation entity, login
 * accounts, settlement accounts and per-merchant payment configurations (DefrCenterMch rows).
 * Creating or editing a merchant goes through saveMchInfo. Payment configs go through savePayType
 * or savePayTypeList, which validate and persist them and may copy them to a linked institution
 * merchant. Approval goes through examineMch, which creates accounts, copies temporary settlement
 * accounts into the formal table, relinks configs and sends notices after commit. Most public
 * methods return an F.Either with the result on the left and a FailCoding error on the right, and
 * the three-argument savePayType helper writes inside the transaction its caller opened.
 */
package com.talvofen.service.org.mch;

import static com.talvofen.supports.lib.F.Either.Left;
import static com.talvofen.supports.lib.F.Either.Right;

import com.alipay.api.response.AntMerchantExpandIndirectQueryResponse;
import com.avaje.ebean.Ebean;
import com.avaje.ebean.Expr;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.avaje.ebean.Transaction;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.talvofen.commons.Enums.ChanExamState;
import com.talvofen.commons.Enums.MchRole;
import com.talvofen.commons.Enums.MchTradeAuth;
import com.talvofen.commons.Enums.RoleType;
import com.talvofen.commons.Enums.State;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.HTTP;
import com.talvofen.commons.HttpRespEntity;
import com.talvofen.commons.Libs;
import com.talvofen.commons.MD5;
import com.talvofen.commons.SignUtils;
import com.talvofen.commons.ToolUtils;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.commons.conters.CounterTool;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.chan.ChanSalesman;
import com.talvofen.domain.dealer.DealerCashier;
import com.talvofen.domain.dealer.DealerCategory;
import com.talvofen.domain.dealer.DealerExamLog;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.payment.GatewayCert;
import com.talvofen.domain.payment.TransType;
import com.talvofen.domain.refund.DealerRefundAuth;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.domain.systems.SystemUserRoleRef;
import com.talvofen.form.incoming.config.PayConfigForm;
import com.talvofen.form.org.mch.AccountConfigForm;
import com.talvofen.form.org.mch.BankAccountForm;
import com.talvofen.form.org.mch.DealerInfoForm;
import com.talvofen.form.org.mch.DefrCenterMchForm;
import com.talvofen.service.incoming.mchsync.AlipayMerchSettledService;
import com.talvofen.service.incoming.mchsync.WeixinMerchSettledService;
import com.talvofen.service.org.common.SendMsgAndEmailService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.F.Either;
import com.talvofen.supports.lib.Json;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.RollbackException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Spring creates this service lazily, and applyService and mchBatachApproveService are also
 * injected lazily, so their beans are resolved when first used rather than when this class is
 * built.
 */
@Lazy
@Service
public class MchManagerService {

	private static Logger logger = LoggerFactory.getLogger(MchManagerService.class);
	/**
	 * Sends the merchant notification built from entity, merchant, cashier, login user and plain
	 * password; examineMch and mchSendEmailAndSms call it only after their transaction commits.
	 */
	@Autowired
	private SendMsgAndEmailService sendSmsEmailService;
	/**
	 * Supplies isZX, which decides whether a payment center is treated as a special line, and
	 * copyInfo, which copies an approved ulo merchant's channel data to an institution merchant.
	 */
	@Lazy
	@Autowired
	private ApplyManageService applyService;
	/**
	 * Calls the WeChat sub-merchant developer-config API, both to add settings in accountConfig
	 * and to read them back in searchAccountConfig.
	 */
	@Autowired
	private WeixinMerchSettledService weixinMerchSettledService;
	/**
	 * Used by getAlipayMchLive to query the indirect merchant level of a merchant's Alipay
	 * configuration.
	 */
	@Autowired
	private AlipayMerchSettledService alipayMerchSettledService;
	/**
	 * Supplies the per-run batch size and does the actual batch approval, for both the cloud path
	 * and the bank path.
	 */
	@Lazy
	@Autowired
	private MchBatachApproveService mchBatachApproveService;
	/**
	 * Supplies a provider number from a pool when copyUloMchToOrgCenterType finds neither a form
	 * value nor an existing one on the target config.
	 */
	@Autowired
	private MchApplyCopyCenterMchService copyCenterMchService;

	/**
	 * 
	 * @Title: searchMchPager
	 * @Description: 分页查询 商户列表
	 * @param
	 * @return Either<Map<String,Object>,Error>
	 * @throws
	 */
	public Either<Map<String, Object>, Error> searchMchPager(DealerInfoForm searchFrom) {
		// Builds one raw SQL string with named placeholders. Each optional filter appends a clause
		// and puts the matching value into param, then every entry is bound to the query before
		// paging. The result rows become maps enriched with provider and bank names, and any
		// exception is turned into MCH_SEACH_MCH_PAGER.
		try {
			Map<String, Object> param = new HashMap<>();
			// RawSqlBuilder.parse maps these selected columns onto DealerInfo properties, so a
			// column added here needs a matching entity property. The trailing "where 1=1" lets
			// every optional filter below start with " and".
			StringBuffer queryMchSql = new StringBuffer("SELECT " + "d.id,d.merchant_no,d.name ,d.short_name ,"
					+ "d.category_type ,d.area_code ,d.active_state ,d.chan_no ,d.thrid_mchno ,d.thrid_appid ,"
					+ "d.signkey ,d.expire_time ,d.created_at ,d.created_time ,d.is_remove ,d.issync ,"
					+ "d.group_no ,d.currency ,d.org_id ,d.agentno ,d.exam_state ,d.exam_time ,"
					+ "d.exam_illu ,d.active_time ,d.active_illu ,d.creator ,d.bank_no ,"
					+ "d.pri_agentid ,d.agent_group ,d.mch_role ,d.plat_version ," + "d.p_cld_key ,d.org_no ,d.parent_mch_name ,"
					+ "d.goods_name ,d.is_submit ,d.asc_channel ,d.province ,d.city ,"
					+ "d.county ,d.address ,d.province_name ,d.city_name ,d.county_name ,"
					+ "d.province_code ,d.city_code ,d.county_code ,d.apply_mchid ,"
					+ "d.modify_by ,d.modify_at ,d.remark ,d.customer_phone ,d.mch_level ,d.alipay_mch_no ,d.alipay_mch_live ,"
					+ "d.chan_pro_no ,d.outer_mch_no ,d.outer_batch_id ,d.send_email ,d.settle_style ,d.trade_auth " + " FROM  dealer_info d where 1=1 ");
			if (StringUtils.isNotBlank(searchFrom.getName())) {
				// 商户名称
				queryMchSql.append(" and d.name LIKE :name");
				// The name filter is a contains match on the trimmed input: " abc " becomes
				// "%abc%".
				param.put("name", "%" + searchFrom.getName().trim() + "%");
			}
			if (StringUtils.isNotBlank(searchFrom.getMerchantNo())) {
				// 商户号
				queryMchSql.append(" and d.merchant_no = :merchantNo");
				param.put("merchantNo", searchFrom.getMerchantNo().trim());
			}
			if (StringUtils.isNotBlank(searchFrom.getOrgNo())) {
				// orgno
				queryMchSql.append(" and d.org_no = :orgNo");
				param.put("orgNo", searchFrom.getOrgNo());
			}
			if (null != searchFrom.getExamState()) {
				// 审核状态
				queryMchSql.append(" and d.exam_state = :examState");
				param.put("examState", searchFrom.getExamState());
			}
			if (StringUtils.isNotBlank(searchFrom.getChanNo())) {
				// 服务商
				queryMchSql.append(" and (d.chan_pro_no = :chanProNo or d.chan_no = :chanNo ) ");
				param.put("chanProNo", searchFrom.getChanNo());
				param.put("chanNo", searchFrom.getChanNo());
			}
			if (StringUtils.isNotBlank(searchFrom.getAlly()) && (null != searchFrom.getCenterId())
					&& searchFrom.getCenterId() > 0) {
				// When both ally and centerId are given, one subquery requires both values on the
				// same defr_center_mch row. The else branch adds them as separate subqueries,
				// which may be satisfied by different rows.
				queryMchSql.append(" and d.id in ( select dcm.merchant_id from defr_center_mch dcm where  dcm.ally = :ally and dcm.pt_center_id = :centerId ) ");
				param.put("ally", searchFrom.getAlly().trim());
				param.put("centerId", searchFrom.getCenterId());
			} else {
				if (StringUtils.isNotBlank(searchFrom.getAlly())) {
					queryMchSql.append(" and d.id in ( select DISTINCT(dcm.merchant_id) merchant_id  "
							+ "from defr_center_mch dcm where  dcm.ally = :ally ) ");
					param.put("ally", searchFrom.getAlly().trim());
				}
				if ((null != searchFrom.getCenterId()) && searchFrom.getCenterId() > 0) {
					queryMchSql.append(" and d.id in ( select dcm.merchant_id from defr_center_mch dcm where  dcm.pt_center_id = :centerId ) ");
					param.put("centerId", searchFrom.getCenterId());
				}
			}

			// A tradeAuth of null or -1 means no filter on the channel-opening state.
			if ((null != searchFrom.getTradeAuth()) && searchFrom.getTradeAuth() > -1) {
				// 支付渠道开通状态
				queryMchSql.append(" and d.trade_auth = :tradeAuth ");
				param.put("tradeAuth", searchFrom.getTradeAuth());
			}
			if (StringUtils.isNotBlank(searchFrom.getBankNo())) {
				// 所属机构
				queryMchSql.append(" and d.bank_no = :bankNo");
				param.put("bankNo", searchFrom.getBankNo());
			}
			// The agent filter is applied only when showSubMch is null or 0. It is a prefix match,
			// so agentno "A1" also returns agents "A10" and "A1B"; with any other showSubMch value
			// agentno is ignored.
			if ((null == searchFrom.getShowSubMch()) || 0 == searchFrom.getShowSubMch()) {
				if (StringUtils.isNotBlank(searchFrom.getAgentno())) {
					// 所属服务商
					queryMchSql.append(" and d.agentno like :agentno ");
					param.put("agentno", searchFrom.getAgentno().trim() + "%");
				}
			}
			if (StringUtils.isNotBlank(searchFrom.getCreator())) {
				// 业务员
				queryMchSql.append(" and d.creator = :creator");
				param.put("creator", searchFrom.getCreator());
			}
			if (StringUtils.isNotBlank(searchFrom.getOuterBatchId())) {
				// 批次id
				queryMchSql.append(" and d.outer_batch_id = :outerBatchId");
				param.put("outerBatchId", searchFrom.getOuterBatchId());
			}

			// Store-role merchants are always excluded. Rows are ordered by exam state ascending,
			// so state 0 (pending) comes first, and newest id first within each state.
			queryMchSql.append(" and d.mch_role <> " + MchRole.STORE.val());
			queryMchSql.append(" order by d.exam_state asc,d.id desc ");

			Query<DealerInfo> query = Ebean.find(DealerInfo.class);

			RawSql sql = RawSqlBuilder.parse(queryMchSql.toString()).create();
			query.setRawSql(sql);
			// Binds each collected value to its placeholder; a clause appended above without a
			// param entry would leave its placeholder unbound.
			if (!param.isEmpty()) {
				for (Entry<String, Object> entry : param.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					query.setParameter(key, value);
				}
			}
			// Pager.genePager receives the query and the form, and its innerData, totalRows and
			// pageCount fill the response below.
			Pager<DealerInfo> pageMch = Pager.genePager(query, searchFrom);
			List<Map<String, Object>> results = new ArrayList<>();
			List<DealerInfo> mchs = pageMch.innerData;
			if (CollectionUtils.isNotEmpty(mchs)) {
				for (DealerInfo mch : mchs) {
					Map<String, Object> dataMap = Maps.newHashMap();
					// Each entity is turned into a plain map through a JSON round trip, so the
					// extra keys put below sit beside the entity's own fields.
					dataMap = Json.fromJson(Json.toJson(mch), Map.class);
					// chanProNo takes precedence over chanNo for the displayed provider, and the
					// chanNo key in the row is overwritten with whichever code was chosen.
					String chanNo = StringUtils.isNotBlank(mch.getChanProNo()) ? mch.getChanProNo() : mch.getChanNo();
					if (StringUtils.isNotBlank(chanNo)) {
						ChanInfo chan = getChanInfoByCode(chanNo);
						if (null != chan) {
							dataMap.put("chanName", chan.getName());
						}
						dataMap.put("chanNo", chanNo);
					}
					if (StringUtils.isNotBlank(mch.getBankNo())) {
						BankOrg bankOrg = getBankOrgByMchBankNo(mch.getBankNo());
						if (null != bankOrg) {
							dataMap.put("bankName", bankOrg.getName());
						}
					}
					// The merchant's signkey is removed from every row before it leaves the
					// service.
					if (dataMap.containsKey("signkey")) {
						dataMap.remove("signkey");
					}
					results.add(dataMap);
				}
			}
			Map<String, Object> map = Maps.newHashMap();
			map.put("innerData", results);
			map.put("currentPage", searchFrom.getPage());
			map.put("pageSize", searchFrom.getSize());
			// totalRows and pageCount are returned as strings, while currentPage and pageSize keep
			// the form's types.
			map.put("totalRows", pageMch.totalRows + "");
			map.put("pageCount", pageMch.pageCount + "");
			return Left(map);
		} catch (Exception e) {
			logger.error("MchManagerService.searchMchPager()分页查询商户列表异常：", e);
			return Right(FailCoding.MCH_SEACH_MCH_PAGER);
		}
	}

	/**
	 * 
	 * @Title: getOrganById
	 * @Description: 根据orgId获取 EntityInfo 对象
	 * @param
	 * @return EntityInfo
	 * @throws
	 */
	public EntityInfo getOrganById(Integer id) throws Exception {
		// setMaxRows(1) means findUnique sees at most one row, so a missing id yields null rather
		// than an error.
		return Ebean.find(EntityInfo.class).where().idEq(id).setMaxRows(1).findUnique();
	}

	/**
	 * 
	 * @Title: getChanInfoByCode
	 * @Description: ChanInfo
	 * @param
	 * @return ChanInfo
	 * @throws
	 */
	public ChanInfo getChanInfoByCode(String chanCode) {
		// Looks up a provider by its code. If several rows share the code, the database's first
		// row wins, and no row returns null, which callers such as searchMchPager check.
		ChanInfo chan = Ebean.find(ChanInfo.class).where().eq("chanCode", chanCode).setMaxRows(1).findUnique();
		return chan;
	}

	/**
	 * 
	 * @Title: getOrganByOrgNo
	 * @Description: 根据 orgNo获取entityInfo 对象
	 * @param
	 * @return EntityInfo
	 * @throws
	 */
	public EntityInfo getOrganByOrgNo(String orgNo) throws Exception {
		// Resolves an organisation by orgNo. A merchant's orgNo equals its merchant number, as set
		// in saveMchInfo.
		return Ebean.find(EntityInfo.class).where().eq("orgNo", orgNo).setMaxRows(1).findUnique();
	}

	/**
	 * 
	 * @Title: getSalesmanBySlId
	 * @Description: 根据业务员id获取业务员对象
	 * @param
	 * @return ChanSalesman
	 * @throws
	 */
	public ChanSalesman getSalesmanBySlId(String slId) throws Exception {
		// getMchInfo passes the part of the creator field before "@" as slId.
		ChanSalesman salesman = Ebean.find(ChanSalesman.class).where().eq("salesmanId", slId).setMaxRows(1).findUnique();
		return salesman;
	}

	/**
	 * 
	 * @Title: getBankOrgByMchBankNo
	 * @Description: 根据 bankNo获取银行对象
	 * @param
	 * @return BankOrg
	 * @throws
	 */
	public BankOrg getBankOrgByMchBankNo(String bankNo) throws Exception {
		// The bank institution is found by its orgNo, which merchants and configs store as bankNo
		// or agencyCode.
		return Ebean.find(BankOrg.class).where().eq("orgNo", bankNo).setMaxRows(1).findUnique();
	}

	/**
	 * 
	 * @Title: searchBankAccount
	 * @Description: 查询商户结算账户信息
	 * @param
	 * @return Either<List<BankActTemp>,Error>
	 * @throws
	 */
	public Either<List<BankActTemp>, Error> searchBankAccount(BankAccountForm searchForm) {
		try {
			// With an orgId, returns that organisation's temporary settlement accounts. With none,
			// it returns every BankActTemp row.
			if (null != searchForm.getOrgId()) {
				return Left(Ebean.find(BankActTemp.class).where().eq("orgId", searchForm.getOrgId()).findList());
			}
			return Left(Ebean.find(BankActTemp.class).findList());
		} catch (Exception e) {
			logger.error("MchManagerService.searchBankAccount()商户结算账户列表异常：", e);
			return Right(FailCoding.MCH_SEACH_BANK_ACCOUNT);
		}
	}

	/**
	 * 
	 * @Title: getBankNoForUlo
	 * @Description: 获取优络bankNo
	 * @param
	 * @return String
	 * @throws
	 */
	public String getBankNoForUlo() {
		// Reads the CLOUD_ULO_BANK_NO setting, whose value callers compare with a merchant's
		// bankNo to decide the ulo-specific paths. The config row must exist, because getValue is
		// called without a null check.
		SystemGlobalConfig sysCfig = Ebean.find(SystemGlobalConfig.class).where().eq("keyCode", "CLOUD_ULO_BANK_NO").setMaxRows(1)
				.findUnique();
		return sysCfig.getValue();
	}

	/**
	 * 
	 * @Title: searchPayTypeList
	 * @Description: 查询商户的所有配置列表
	 * @param
	 * @return Either<List<Map<String,Object>>,Error>
	 * @throws
	 */
	public Either<List<Map<String, Object>>, Error> searchPayTypeList(DefrCenterMchForm searchForm) {
		try {
			// Lists every payment config of one merchant as maps, adding the payment center name
			// and the agency bank name.
			ExpressionList<DefrCenterMch> expr = Ebean.find(DefrCenterMch.class).where().eq("merchantId", searchForm.getMerchantId());
			List<DefrCenterMch> list = expr.findList();
			List<Map<String, Object>> rest = new ArrayList<>();
			if (CollectionUtils.isNotEmpty(list)) {
				for (DefrCenterMch pt : list) {
					@SuppressWarnings("unchecked")
					Map<String, Object> dataMap = Json.fromJson(Json.toJson(pt), Map.class);
					// centerName is added only for a real center id (above 0). getPayTypebyId is
					// dereferenced directly, so a dangling center id throws and the catch returns
					// MCH_SEACH_PAY_TYPE_LIST.
					if (pt.getPtCenterId() > 0) {
						dataMap.put("centerName", getPayTypebyId(pt.getPtCenterId()).getName());
					}
					if (StringUtils.isNotBlank(pt.getAgencyCode())) {
						BankOrg bankOrg = getBankOrgByMchBankNo(pt.getAgencyCode());
						// A missing bank institution gives an empty agencyName instead of leaving
						// the key out.
						dataMap.put("agencyName", null != bankOrg ? bankOrg.getName() : "");
					}
					rest.add(dataMap);
				}
			}
			return Left(rest);
		} catch (Exception e) {
			logger.error("MchManagerService.searchPayTypeList()商户查询支付类型异常：", e);
			return Right(FailCoding.MCH_SEACH_PAY_TYPE_LIST);
		}
	}

	/**
	 * 
	 * @Title: searchPayTypeInfoPager
	 * @Description: 分页查询商户支付信息查询
	 * @param
	 * @return Either<Map<String,Object>,Error>
	 * @throws
	 */
	public Either<Map<String, Object>, Error> searchPayTypeInfoPager(DefrCenterMchForm searchForm) {
		// Pages one merchant's payment configs through Pager.genePager. Only rows with a center id
		// above 0 go into innerData, while totalRows and pageCount come from the pager itself.
		Map<String, Object> map = null;
		try {
			map = Maps.newHashMap();
			ExpressionList<DefrCenterMch> expr = Ebean.find(DefrCenterMch.class).where().eq("merchantId", searchForm.getMerchantId());
			Pager<DefrCenterMch> pager = Pager.genePager(expr.query(), searchForm);
			List<Map<String, Object>> rest = new ArrayList<>();
			if (CollectionUtils.isNotEmpty(pager.innerData)) {
				for (DefrCenterMch pt : pager.innerData) {
					@SuppressWarnings("unchecked")
					Map<String, Object> dataMap = Json.fromJson(Json.toJson(pt), Map.class);
					if (pt.getPtCenterId() > 0) {
						dataMap.put("centerName", getPayTypebyId(pt.getPtCenterId()).getName());
						rest.add(dataMap);
					}
				}
			}
			map.put("innerData", rest);
			map.put("currentPage", searchForm.getPage());
			map.put("pageSize", searchForm.getSize());
			map.put("totalRows", pager.totalRows + "");
			map.put("pageCount", pager.pageCount + "");
		} catch (Exception e) {
			logger.error("MchManagerService.searchPayTypeInfoPager()分页查询商户-支付配置列表异常：", e);
			return Right(FailCoding.MCH_SEACH_PAY_TYPE_LIST);
		}
		return Left(map);
	}

	/**
	 * 
	 * @Title: getPayTypebyId
	 * @Description: 根据id获取DefrCenter对象
	 * @param
	 * @return DefrCenter
	 * @throws
	 */
	public DefrCenter getPayTypebyId(int ptId) throws Exception {
		// Returns the payment center for ptId, or null when none exists.
		return Ebean.find(DefrCenter.class).where().eq("id", ptId).setMaxRows(1).findUnique();
	}

	/**
	 * 
	 * @Title: searchExamineLog
	 * @Description: 查询审核操作日志
	 * @param
	 * @return Either<List<DealerExamLog>,Error>
	 * @throws
	 */
	public Either<List<DealerExamLog>, Error> searchExamineLog(DealerInfoForm form) {
		try {
			// DealerExamLog.merchantId holds the merchant's orgId (saveMchInfo writes
			// mch.getOrgId() into it), which is why the form's orgId is the filter here. Newest
			// entries come first.
			List<DealerExamLog> rest = Ebean.find(DealerExamLog.class).where().eq("merchantId", form.getOrgId())
					.orderBy(" examineTime desc ").findList();
			return Left(rest);
		} catch (Exception e) {
			logger.error("MchManagerService.searchExamineLog()查询审核操作日志异常：", e);
			return Right(FailCoding.MCH_SEACH_EXAMINE_LOG);
		}
	}

	/**
	 * 
	 * @Title: mchSendEmailAndSms
	 * @Description: 商户系统信息重发邮件短信
	 * @param
	 * @return Either<Boolean,Error>
	 * @throws
	 */
	public Either<Boolean, Error> mchSendEmailAndSms(DealerInfoForm form) {
		// Resends the login details of an approved merchant. It creates the main account (and, for
		// big-business merchants, the cashier) when missing, then resets both passwords to one
		// fresh value before sending.
		DealerInfo mch = Ebean.find(DealerInfo.class, form.getId());
		if (null == mch) {
			return Right(FailCoding.MCH_ENTITY_NOT_EXIST);
		}
		// A null exam state passes this check; any value other than 1 (approved) is refused.
		if ((null != mch.getExamState()) && (1 != mch.getExamState())) {
			return Right(FailCoding.MCH_SEND_EMAIL_SMS_NOT_EXAMINE_ERROR);
		}
		EntityInfo entityInfo = Ebean.find(EntityInfo.class, mch.getOrgId());
		DealerCashier mchCashier = null;
		Transaction tran = null;
		try {
			tran = Ebean.beginTransaction();
			// A new plain password is generated on every call. Only its MD5 is stored, and the
			// plain text is handed to the notification after commit.
			String mchUserPwd = getPassword();
			// The main login account is named orgNo@orgNo within the merchant's orgNo. If it is
			// missing it is created through addSubjectUser, inside this transaction.
			SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where().eq("orgNo", mch.getOrgNo())
					.eq("userName", mch.getOrgNo() + "@" + mch.getOrgNo()).setMaxRows(1).findUnique();
			if (null == subjectUser) {
				// 创建商户主账号
				F.Either<SystemUserInfo, Error> rest = addSubjectUser(mch, entityInfo, mchUserPwd);
				if (rest.right.isDefined()) {
					tran.rollback();
					return Right(rest.right.get());
				}
				subjectUser = rest.left.get();
			}
			if (null == subjectUser) {
				return Right(FailCoding.MCH_SEND_LOGIN_SYS_USER_NOT_EXIST);
			}
			subjectUser.setUserPwd(MD5.sign(mchUserPwd));
			subjectUser.update();
			// Big-business merchants also get a cashier keyed by merchant number, which receives
			// the same new password.
			if ((null != mch.getMchRole()) && mch.getMchRole() == MchRole.BIGBUSI.val()) {
				mchCashier = Ebean.find(DealerCashier.class).where().eq("merchantNo", mch.getMerchantNo()).setMaxRows(1).findUnique();
				if (null == mchCashier) {
					F.Either<DealerCashier, Error> mchCashierRest = createMchCashier(mch.getMerchantNo(), mchUserPwd);
					if (mchCashierRest.right.isDefined()) {
						tran.rollback();
						return Right(mchCashierRest.right.get());
					}
					mchCashier = mchCashierRest.left.get();
				}
				if (null != mchCashier) {
					mchCashier.setUserPwd(MD5.sign(mchUserPwd));
					mchCashier.update();
				}
			}
			// The commit comes before sending, so the message only goes out once the new password
			// hashes are stored.
			tran.commit();
			// 重发邮件
			sendSmsEmailService.sendExamineMchAsync(entityInfo, mch, mchCashier, subjectUser, mchUserPwd);
		} catch (Exception e) {
			tran.rollback();
			logger.error("MchManagerService.mchSendEmailAndSms()商户重发邮件短信异常：", e);
			return Right(FailCoding.MCH_USER_ADD_ERROR);
		} finally {
			// end() runs on every path. The early return without commit or rollback leaves the
			// transaction uncommitted, and Ebean's end() rolls back an uncommitted transaction.
			tran.end();
		}

		return Left(true);
	}

	/**
	 * 
	 * @Title: saveMchInfo @Description: 保存商户基本信息 @param @return
	 *         F.Either<DealerInfo,Error> @throws
	 */
	public F.Either<DealerInfo, Error> saveMchInfo(DealerInfoForm form) {
		// Creates a merchant (form id null) or updates one, inside one transaction. Every early
		// Right return skips the commit, so end() in finally rolls back anything already written.
		DealerInfo mch = null;
		EntityInfo entityInfo = null;
		// This configured app id becomes the entity's appCode and the merchant's thridAppid, and
		// it also refills a blank appCode on update.
		String mchAppid = ConfigManager.getStr("http.mch.appid");
		Transaction tran = Ebean.beginTransaction();
		try {
			// 对商户类型进行进行判断
			if (form.getCategoryType().startsWith("2") && StringUtils.isNotBlank(form.getChanNo())) {
				// A category type starting with "2" under a provider requires at least one active
				// (state 1) category-2 rate configured for that provider.
				List<ChanRateInfo> rateInfos = Ebean.find(ChanRateInfo.class).where().eq("chanNo", form.getChanNo())
						.eq("categoryType", 2).eq("state", 1).findList();
				if ((null == rateInfos) || (rateInfos.size() == 0)) {
					return Right(FailCoding.MCH_CHAN_RATE_NAME_EXIST);
				}
			}
			
			// Names in which ToolUtils.isExsitSpecialChar finds a special character are refused
			// before any write.
			boolean isTure = ToolUtils.isExsitSpecialChar(form.getName());
			if (isTure) {
				return Right(FailCoding.MCH_NAME_NOT_EXIST);
			}
			
			if (form.getId() == null) {
				// 判断商户名称
				F.Either<Boolean, Error> rest = mchNumVerification(form);
				if (rest.right.isDefined()) {
					return Right(rest.right.get());
				}
				// 创建商户号
				String merchantNo = createMerchantNo();
				mch = new DealerInfo();
				entityInfo = new EntityInfo();
				BeanUtils.copyProperties(form, entityInfo);
				entityInfo.setAddress(form.getComAddress());
				entityInfo.setOrgName(form.getName());
				entityInfo.setAppCode(mchAppid);
				entityInfo.setOrgType("2");
				entityInfo.setIsRemove(0);
				// 默认深圳
				entityInfo.setAddrCode("755");
				entityInfo.setOrgNo(merchantNo);
				// The entity is saved first so its generated id exists when it is copied into
				// mch.setOrgId further down.
				entityInfo.save();

				// The state and time fields are excluded from the copy so the form cannot set
				// them; the defaults below supply them instead.
				BeanUtils.copyProperties(form, mch, new String[] { "activeState", "examState", "createdTime", "modifyAt" });
				// 新增时清空chan_pro_no
				mch.setChanProNo("");
				//申请商户时的 默认值
				mch.setSettleStyle(0);
				// With a provider code, the provider must exist and its agentno is inherited. A
				// provider of chanType "1" must have a settle style. With settle style 1 the
				// provider code is also stored in chanProNo; with any other style chanProNo stays
				// "".
				if (StringUtils.isNotBlank(form.getChanNo())) {
					ChanInfo chan = getChanInfoByCode(form.getChanNo());
					if (null == chan) {
						return Right(FailCoding.MCH_PARENT_CHAN_NOTFOUND);
					}
					mch.setAgentno(chan.getAgentno());
					if ("1".equals(chan.getChanType())) {
						if (null == chan.getSettleStyle()) {
							logger.error("服务商未配置结算方式", form.getChanProNo());
							return Right(FailCoding.MCH_ENTITY_FU_EXIST);
						}
						mch.setSettleStyle(chan.getSettleStyle());
						if (1 == chan.getSettleStyle()) {
							mch.setChanProNo(chan.getChanCode());
						}
					}
				}
				mch.setMerchantNo(merchantNo);
				// 默认深圳
				mch.setAreaCode("755");
				// 默认关闭状态
				mch.setActiveState(0);
				// 设置默认未审核
				mch.setExamState(0);
				// 设置默认 应用id
				mch.setThridAppid(mchAppid);
				mch.setAddress(form.getComAddress());
				mch.setOrgNo(merchantNo);
				// 默认渠道未开通
				mch.setTradeAuth(MchTradeAuth.NOHAVE.val());
				mch.setCurrency("CNY");
				mch.setOrgId(entityInfo.getId());
				mch.setCreatedTime(new Date());
				// 默认渠道服务失效日期
				mch.setExpireTime(DateUtils.addYears(new Date(), 20));
				mch.setIsRemove(0);
				mch.setIssync(0);
				// 默认提交状态
				mch.setIsSubmit(1);
				mch.setSendEmail(0);
				// The creator is stored as creator@chanNo: "S01" with provider "C100" becomes
				// "S01@C100", and getMchInfo splits it back at the "@".
				if (StringUtils.isNotBlank(form.getCreator()) && StringUtils.isNotBlank(form.getChanNo())) {
					mch.setCreator(form.getCreator() + "@" + form.getChanNo());
				}
				mch.save();
				// 放在事务中处理
				entityInfo.save();
			} else {
				mch = Ebean.find(DealerInfo.class, form.getId());
				// 判断是修改形象名称还是主体名称
				if (StringUtils.isNotBlank(form.getName()) && !mch.getName().equals(form.getName())) {
					// 判断新输入的名字是否重复
					F.Either<Boolean, Error> rest = mchNumVerification(form);
					if (rest.right.isDefined()) {
						return Right(rest.right.get());
					}
					// 通过主体名称来找形象名称 然后修改形象名称和主体名称
					List<DealerInfo> mchList = Ebean.find(DealerInfo.class).where().eq("mchRole", 2).eq("groupNo", mch.getOrgNo())
							.findList();
					for (DealerInfo dealerInfo : mchList) {
						String storeName = StringUtils.defaultString(dealerInfo.getName());
						if (storeName.indexOf("-") != -1) {
							String number = storeName.substring(0, storeName.indexOf("-"));
							// 替换名字商户名称
							storeName = storeName.replace(number, form.getName());
							dealerInfo.setName(storeName);
							// 设置父亲名称
							dealerInfo.setParentMchName(form.getName());
						}
						dealerInfo.update();
					}
					// The main account found by orgNo takes the new name as its real name.
					SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where().eq("orgNo", mch.getOrgNo()).findUnique();
					if (null != subjectUser) {
						subjectUser.setRealName(form.getName());
						subjectUser.update();
					}
				}
				entityInfo = Ebean.find(EntityInfo.class, mch.getOrgId());
				// 商户已审核通过时，区域代码与组织表保持一致
				if (1 == mch.getExamState()) {
					form.setAreaCode(entityInfo.getAddrCode());
				}
				// 商户角色修改后,同步将商户信息修改到用户表中
				if ((null != form.getMchRole()) && (mch.getMchRole() != form.getMchRole())) {
					// The new merchant role maps onto the login role type: big business to
					// BIG_MCH, store to STORE, anything else to NORMAL_MCH.
					Integer roleType = 0;
					if (form.getMchRole() == MchRole.BIGBUSI.val()) {
						roleType = RoleType.BIG_MCH.val();
					} else if (form.getMchRole() == MchRole.STORE.val()) {
						roleType = RoleType.STORE.val();
					} else {
						roleType = RoleType.NORMAL_MCH.val();
					}
					// 商户角色修改时商户主账号也要变动
					SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where()
							.eq("userName", mch.getMerchantNo() + "@" + mch.getMerchantNo()).findUnique();
					if (null != subjectUser) {
						Integer oldRoleType = subjectUser.getRoleType();
						subjectUser.setRoleType(roleType);
						subjectUser.update();
						SystemUserRoleRef systemUserRoleRef = Ebean.find(SystemUserRoleRef.class).where().eq("subUserId", subjectUser.getId())
								.eq("roleId", oldRoleType).eq("appId", subjectUser.getAppId()).findUnique();
						if (systemUserRoleRef != null) {
							// The user's role reference is switched in place from the old role id
							// to the new one, matched on user, app and old role. It runs only when
							// such a reference row exists.
							String sqlStr = "update system_user_role_ref set role_id = :roleIdNew where sub_user_id = :subUserId and app_id = :appId and role_id = :roleId";
							Ebean.createSqlUpdate(sqlStr).setParameter("roleIdNew", roleType)
									.setParameter("subUserId", subjectUser.getId())
									.setParameter("appId", subjectUser.getAppId()).setParameter("roleId", oldRoleType).execute();
						}
					}
				}

				// The form overwrites the entity except its identity fields, and a blank appCode
				// is refilled from configuration.
				BeanUtils.copyProperties(form, entityInfo, new String[] { "id", "orgNo", "orgName", "orgType", "appCode" });
				if (StringUtils.isBlank(entityInfo.getAppCode())) {
					entityInfo.setAppCode(mchAppid);
				}
				// 设置地址
				entityInfo.setAddress(form.getComAddress());
				entityInfo.setOrgName(form.getName());
				entityInfo.update();
				// Merchant fields are set one by one, so fields outside this list, such as exam
				// state, merchant number or signkey, keep their stored values on update.
				mch.setProvinceCode(form.getProvinceCode());
				mch.setCityCode(form.getCityCode());
				mch.setCountyCode(form.getCountyCode());
				mch.setName(form.getName());
				mch.setShortName(form.getShortName());
				mch.setMchRole(form.getMchRole());
				mch.setAgentGroup(form.getAgentGroup());
				mch.setCategoryType(form.getCategoryType());
				mch.setProvince(form.getProvince());
				mch.setCity(form.getCity());
				mch.setCounty(form.getCounty());
				mch.setProvinceName(form.getProvinceName());
				mch.setCityName(form.getCityName());
				mch.setCountyName(form.getCountyName());
				mch.setAddress(form.getComAddress());
				mch.setChanNo(form.getChanNo());
				mch.setChanProNo(form.getChanProNo());
				mch.setCustomerPhone(form.getCustomerPhone());
				if (StringUtils.isNotBlank(form.getCreator()) && StringUtils.isNotBlank(form.getChanNo())) {
					mch.setCreator(form.getCreator() + "@" + form.getChanNo());
				}
				mch.setModifyAt(new Date());
				mch.setModifyBy(form.getModifyBy());
				mch.update();
				// Every update writes an exam log entry whose merchantId is the merchant's orgId,
				// matching what searchExamineLog filters on.
				DealerExamLog dlog = new DealerExamLog();
				dlog.setMerchantId(mch.getOrgId());
				dlog.setExamineTime(new Date());
				dlog.setExamineUser(form.getModifyBy());
				dlog.setExamineRemark("商户信息被修改");
				dlog.save();
			}
			tran.commit();
		} catch (Exception e) {
			tran.rollback();
			logger.error("MchManagerService.saveMchInfo()保存商户基本信息异常：", e);
			return Right(FailCoding.MCH_SAVE_ERROR);
		} finally {
			tran.end();
		}
		return Left(mch);
	}

	/**
	 * 
	 * @Title: mchNumVerification @Description: 商户号验证 @param @return
	 *         F.Either<Boolean,Error> @throws
	 */
	public F.Either<Boolean, Error> mchNumVerification(DealerInfoForm form) {
		// 判断是直营还是 通道商 (直营商户没有服务商id)
		if (StringUtils.isBlank(form.getChanNo()) && StringUtils.isBlank(form.getChanProNo())) {
			// For direct merchants (no provider in either column), the name must not already exist
			// five or more times under the same bankNo with both provider columns null. Four
			// existing rows still pass, five are refused.
			List<DealerInfo> mchList = Ebean.find(DealerInfo.class).where().eq("bankNo", form.getBankNo()).eq("name", form.getName())
					.isNull("chanProNo").isNull("chanNo").findList();
			if (CollectionUtils.isNotEmpty(mchList) && (mchList.size() >= 5)) {
				return Right(FailCoding.MCH_ENTITY_EXIST);
			}
		}
		// Under a provider, the same five-row limit applies per chanNo. A form with only chanProNo
		// set skips both checks.
		if (StringUtils.isNotBlank(form.getChanNo())) {
			List<DealerInfo> mchList = Ebean.find(DealerInfo.class).where().eq("chanNo", form.getChanNo()).eq("name", form.getName())
					.findList();
			if (CollectionUtils.isNotEmpty(mchList) && (mchList.size() >= 5)) {
				return Right(FailCoding.MCH_ENTITY_D_EXIST);
			}
		}
		return Left(true);
	}

	/**
	 * 
	 * @Title: createMerchantNo @Description: 创建商户号 @param @return
	 *         String @throws
	 */
	public String createMerchantNo() {
		// The merchant number is the configured base (26101000 by default) plus the value returned
		// by the shared "mchseq.no" counter. If incr returns 5, the result is "26101005". The
		// six-character left pad only changes numbers shorter than six digits.
		CounterTool counter = CounterTool.create("mchseq.no", 0);
		int initMchno = ConfigManager.getInt("mchseq.no", 26101000);
		int incNo = initMchno + counter.incr(1);
		return org.apache.commons.lang.StringUtils.leftPad(incNo + "", 6, '0');
	}

	/**
	 * 
	 * @Title: validate @Description: 支付类型 参数验证 @param @return
	 *         Either<Boolean,Error> @throws
	 */
	public Either<Boolean, Error> validate(DealerInfo mch, DefrCenterMchForm f, String uloNo, boolean zx) {
		// Validates one payment config form against its merchant. It also writes the merchant id
		// and number into the form, which the later copy into the entity relies on.
		if (f.getPtCenterId() == 0) {
			return Right(FailCoding.MCH_CENTER_NOT_EXIST.after("支付类型：" + f.getTransType()));
		}
		// A config is allowed when the merchant belongs to the ulo bank number, or when the
		// config's agency bank equals the merchant's own bank.
		if (uloNo.equals(mch.getBankNo()) || mch.getBankNo().equals(f.getAgencyCode())) {

		} else {
			return Right(FailCoding.MCH_BANK_NOT_EQUALS.after("支付类型：" + f.getTransType()));
		}
		f.setMerchantId(mch.getId());
		f.setMerchantCode(mch.getMerchantNo());
		// Apply state 2 requires an ally value; without one the form is refused.
		if (StringUtils.isBlank(f.getAlly()) && null != f.getApplyState() && 2 == f.getApplyState()) {
			return Right(FailCoding.MCH_APPLY_UPDATE_ERROR.after("支付类型：" + f.getTransType()));
		}
		return Left(true);
	}

	/**
	 * 
	 * @Title: validateTypeUpdate @Description: 一对一支付修改校验 @param @return
	 *         Either<Boolean,Error> @throws
	 */
	public Either<Boolean, Error> validateTypeUpdate(DefrCenterMch centerMch, DefrCenterMchForm f) {
		// Guards edits of an existing config: its transId and agencyCode cannot change once set.
		if (null == centerMch) {
			return Right(FailCoding.MCH_ETYPE_NOT_EXIST);
		}
		if (StringUtils.isNotBlank(centerMch.getTransId()) && !centerMch.getTransId().equals(f.getTransId())) {
			return Right(FailCoding.MCH_TYPE_ONLY_ERROR.after("支付类型：" + f.getTransType()));
		}
		if (StringUtils.isNotBlank(centerMch.getAgencyCode()) && !centerMch.getAgencyCode().equals(f.getAgencyCode())) {
			return Right(FailCoding.MCH_BANKCAT_UP_ERROR.after("支付类型：" + f.getTransType()));
		}
		//判断修改类型后的值与之前的值是否一致
		if (null != centerMch.getApplyState()
				&& centerMch.getApplyState().intValue() != f.getApplyState().intValue()) {
			// When the apply state changes, no other config of this merchant with the same transId
			// may be active. States 3 and 4 count as inactive, and the row being edited is
			// excluded by id.
			List<DefrCenterMch> dcList = Ebean.find(DefrCenterMch.class)
					.where()
					.eq("transId", f.getTransId())
					.eq("merchantId", f.getMerchantId())
					.ne("applyState", 3)
					.ne("applyState", 4)
					.ne("id", f.getId())
					.findList();
			if(CollectionUtils.isNotEmpty(dcList)){
				// 同一支付类型只允许存在一条有效配置
				return Right(FailCoding.MCH_DCMCH_EXIST.after(" " + f.getTransType() + " 的支付类型！"));
			}
		}
		return Left(true);
	}

	/**
	 * 
	 * @Title: validateTypeAdd @Description: 一对一根据支付类型,创建支付信息验证: @param @return
	 *         Either<Boolean,Error> @throws
	 */
	public Either<Boolean, Error> validateTypeAdd(DealerInfo mch, DefrCenterMchForm f) {
		// The transId is cut at its last dot, so "trade.weixin.jspay" becomes "trade.weixin", and
		// that stem is matched with LIKE against the merchant's temporary settlement accounts. A
		// transId without a dot cannot be cut.
		String transId = f.getTransId().substring(0, f.getTransId().lastIndexOf("."));
		BankActTemp bankAct = Ebean.find(BankActTemp.class).where().eq("orgId", mch.getOrgId())
				.like("transId", "%" + transId + "%").setMaxRows(1).findUnique();
		if (null == bankAct) {
			return Right(FailCoding.MCH_PAY_BANKACT_NOT_EXIST.after("支付类型：" + f.getTransType()));
		}
		// For approved merchants, the temporary account must also be linked to a formal BankAct.
		// That account's acntId goes into the form's pcmAccountId, which the later copy carries
		// onto the saved config.
		if (null != mch.getExamState() && 1 == mch.getExamState()) {
			BankAct bankA = (null == bankAct.getBankActId()) ? null : Ebean.find(BankAct.class, bankAct.getBankActId());
			if (null == bankA) {
				logger.error("结算账户临时表(bank_act_temp)  acntId{} 没有对应的正式表(bank_act)数据", bankAct.getAcntId());
				return Right(FailCoding.MCH_PAY_BANKACT_NOT_EXIST);
			}
			f.setPcmAccountId(bankA.getAcntId());
		}
		return Left(true);
	}
	/**
	 * 
	 * @Title: validateCenter
	 * @Description: 一对一验证该商户是否已经配置了相同类型的支付行
	 * @param
	 * @return Either<Boolean,Error>
	 * @throws
	 */
	public Either<Boolean, Error> validateCenter(DealerInfo mch, DefrCenterMchForm f) {
		// Two configs conflict when their centers share the same non-null otherCenterId. If the
		// new center's otherCenterId is 7 and any existing config's center also has 7, the save is
		// refused and names that config's transType.
		DefrCenter sourceCenter = Ebean.find(DefrCenter.class, f.getPtCenterId());
		List<DefrCenterMch> defrCenterList = Ebean.find(DefrCenterMch.class).where().eq("merchantId", mch.getId()).findList();
		if(CollectionUtils.isNotEmpty(defrCenterList)){
			for (DefrCenterMch defrCenter : defrCenterList) {
				DefrCenter center = Ebean.find(DefrCenter.class, defrCenter.getPtCenterId());
				if(sourceCenter != null && sourceCenter.getOtherCenterId() != null 
						&& center != null && center.getOtherCenterId() != null 
						&& sourceCenter.getOtherCenterId().intValue() == center.getOtherCenterId().intValue()){
					return Right(FailCoding.MCH_TYPE_CENRT_EXIST.before("保存失败！已经配置了'" + defrCenter.getTransType() + "'"));
				}
			}
		}
		return Left(true);
	}

	/**
	 * 
	 * @Title: savePayType @Description: 商户支付类型保存 @param @return
	 *         Either<Boolean,Error> @throws
	 */
	public Either<Boolean, Error> savePayType(DefrCenterMchForm form) {
		// Entry point for saving one config: it loads the merchant and the ulo bank number, then
		// runs the three-argument savePayType in its own transaction.
		DealerInfo mch = Ebean.find(DealerInfo.class, form.getMerchantId());
		if (null == mch) {
			return Right(FailCoding.MCH_ENTITY_NOT_EXIST);
		}
		String uloNo = getBankNoForUlo();
		if (StringUtils.isBlank(uloNo)) {
			return Right(FailCoding.MCH_ULO_NO_NOT_EXIST);
		}
		// A Right from the helper returns before commit, so end() rolls back any rows it already
		// wrote. Only RollbackException is caught here; other exceptions propagate after end()
		// runs.
		Transaction tran = Ebean.beginTransaction();
		try {
			F.Either<Boolean, Error> rest = savePayType(form, mch, uloNo);
			if (rest.right.isDefined()) {
				return Right(rest.right.get());
			}
			tran.commit();
		} catch (RollbackException e) {
			tran.rollback();
			logger.error("支付类型保存出错！" + FailCoding.MCH_SAVE_PAYTYPE_ERROR.message, e);
			return Right(FailCoding.MCH_SAVE_PAYTYPE_ERROR);
		} finally {
			tran.end();
		}
		return Left(true);
	}

	/**
	 * 
	 * @Title: savePayType
	 * @Description: 保存支付类型
	 * @param
	 * @return Either<Boolean,Error>
	 * @throws
	 */
	public Either<Boolean, Error> savePayType(DefrCenterMchForm f, DealerInfo mch, String uloNo) {
		// The special-line flag is asked of applyService only for merchants on the ulo bank; for
		// every other merchant it is false.
		boolean iszx = (uloNo.equals(mch.getBankNo())) ? applyService.isZX(f.getPtCenterId()) : false;
		// 支付类型验证
		F.Either<Boolean, Error> rest = validate(mch, f, uloNo, iszx);
		if (rest.right.isDefined()) {
			return Right(rest.right.get());
		}
		if (null != f.getId() && f.getId() > 0) {
			DefrCenterMch centerMch = Ebean.find(DefrCenterMch.class, f.getId());
			//修改支付类型
			if(centerMch.getPtCenterId() != f.getPtCenterId()){
				// A different center on an edit must pass the same center-conflict check as a new
				// config.
				F.Either<Boolean, Error> restvCenter = validateCenter(mch, f);
				if (restvCenter.right.isDefined()) {
					return Right(restvCenter.right.get());
				}
			}
			F.Either<Boolean, Error> restv = validateTypeUpdate(centerMch, f);
			if (restv.right.isDefined()) {
				return Right(restv.right.get());
			}
			// 判断是否是专线交易通道
			// 如果是不修改
			if (uloNo.equals(mch.getBankNo()) && !applyService.isZX(f.getPtCenterId())) {
				// For ulo merchants on a non-special-line center, these fields of the stored row
				// are compared with the form. When they differ, the change is pushed to the linked
				// institution merchant. The comparison must happen before the copy below, because
				// it needs the old stored values.
				Set<String> compareField = Sets.newHashSet();
				compareField.add("providerNo");
				compareField.add("ptCenterId");
				compareField.add("thirdAppid");
				compareField.add("applyState");
				compareField.add("subAlly");
				compareField.add("limitDay");
				compareField.add("limitSingle");
				compareField.add("limitSingleMin");
				compareField.add("mchShareRule");
				compareField.add("settleRate");
				compareField.add("settleCycle");
				if (!ToolUtils.classOfSrc(centerMch, f, compareField, true)) {
					copyUloMchToOrgCenterType(mch, f, uloNo);
				}
			}
			// Creation and update times and the settle account type are kept from the stored row.
			// The limits are then rewritten in cents.
			BeanUtils.copyProperties(f, centerMch, new String[] { "createTime", "updateTime", "settleActType" });
			centerMch.setUpdateTime(new Date());
			setDefrCenterMchLimit(f, centerMch);
			centerMch.update();
		} else {
			//验证该商户是否已经配置了相同类型的支付行
			F.Either<Boolean, Error> restvCenter = validateCenter(mch, f);
			// New configs must pass the center-conflict check and then the settlement-account
			// check, which also fills pcmAccountId for approved merchants.
			if (restvCenter.right.isDefined()) {
				return Right(restvCenter.right.get());
			}
			// 根据支付类型查询并且设置临时账户id
			F.Either<Boolean, Error> restvAdd = validateTypeAdd(mch, f);
			if (restvAdd.right.isDefined()) {
				return Right(restvAdd.right.get());
			}
			// At most one active config per transId and merchant: any existing row not in state 3
			// or 4 blocks the add.
			DefrCenterMch isCenterMch = Ebean.find(DefrCenterMch.class).where().eq("transId", f.getTransId()).eq("merchantId", f.getMerchantId())
					.ne("applyState", 4).ne("applyState", 3).setMaxRows(1).findUnique();
			if (null != isCenterMch) {
				return Right(FailCoding.MCH_PAYMENT_CENTER_MCH_EXIST.after("支付类型：" + f.getTransType()));
			}
			// With an ally or sub-ally, special-line centers start at apply state 0 and other
			// centers at 2, and the latter are also marked for the channel copy below. Without
			// either value the state is 0.
			boolean allyExist = false;
			if (StringUtils.isNotBlank(f.getAlly()) || StringUtils.isNotBlank(f.getSubAlly())) {// 申请
				if (iszx) { // 专线交易通道
					f.setApplyState(0);
				} else { // 走申请流程
					allyExist = true;
					f.setApplyState(2);
				}
			} else { // 不申请
				f.setApplyState(0);
			}
			DefrCenterMch centerMch = new DefrCenterMch();
			BeanUtils.copyProperties(f, centerMch);
			centerMch.setMerchantCode(mch.getMerchantNo());
			centerMch.setCreateTime(new Date());
			//服务商特约费率已经配置了，机构特约自动带出费率，基础信息，渠道号等
			DefrCenterMch centerMchPro = Ebean.find(DefrCenterMch.class).where()
					.eq("merchantId", f.getMerchantId())
					.eq("transId", f.getTransId()).isNotNull("combindId").setMaxRows(1).findUnique();
			// If a provider special-rate row (combindId set) exists for the same merchant and
			// transId, its used flag, combination id, limits, rates and share rule are carried
			// over. The three limits are replaced again by the form's values in the limit call
			// that follows.
			if(null != centerMchPro){
				centerMch.setUsed(centerMchPro.getUsed());
				centerMch.setCombindId(centerMchPro.getCombindId());
				centerMch.setLimitDay(centerMchPro.getLimitDay());
				centerMch.setLimitSingle(centerMchPro.getLimitSingle());
				centerMch.setLimitSingleMin(centerMchPro.getLimitSingleMin());
				centerMch.setSettleRate(centerMchPro.getSettleRate());
				centerMch.setSettleCycle(centerMchPro.getSettleCycle());
				centerMch.setMchShareRule(centerMchPro.getMchShareRule());
			}
			// New configs always start with settle account type 0.
			centerMch.setSettleActType(0);
			setDefrCenterMchLimit(f, centerMch);
			centerMch.save();
			// 拷贝优络的渠道信息给服务商
			if (allyExist) {
				// 若服务商未审核，不可新增商户渠道
				if ((null != mch.getExamState()) && (1 != mch.getExamState())) {
					// The config row is already saved at this point; returning this error leaves
					// the caller's transaction uncommitted, so its end() rolls the row back.
					return Right(FailCoding.MCH_ULO_ADD_E.after("支付类型：" + f.getTransType()));
				}
				// For ulo merchants outside the special line, the target bank is the center's
				// otherCenterBank when the agency is the ulo bank itself (staying "" if that is
				// blank), and otherwise the agency code. applyService.copyInfo then copies the
				// channel data and the config is set to apply state 2.
				if (uloNo.equals(mch.getBankNo()) && !iszx) {
					String bankNo = "";
					if (uloNo.equals(f.getAgencyCode())) {
						// 二级商户申请 银行为创联特约上报银行机构
						DefrCenter defrCenter = Ebean.find(DefrCenter.class, f.getPtCenterId());
						if(StringUtils.isNotBlank(defrCenter.getOtherCenterBank())){
							bankNo = defrCenter.getOtherCenterBank();
						}
					} else {
						bankNo = f.getAgencyCode();
					}
					F.Either<Boolean, Error> restCopy = applyService.copyInfo(mch, centerMch, bankNo);
					if (restCopy.right.isDefined()) {
						return Right(restCopy.right.get().after("：" + f.getTransType()));
					}
					centerMch.setApplyState(2);
					centerMch.update();
				}
			}
		}
		return Left(true);
	}

	/**
	 * Converts the form's yuan limits to integer cents on the entity: 12.34 becomes 1234,
	 * fractions of a cent are dropped (12.345 gives 1234), and a null limit becomes 0.
	 */
	private void setDefrCenterMchLimit(DefrCenterMchForm form, DefrCenterMch sourceCenter) {
		if (form.getLimitDay() != null) {
			sourceCenter.setLimitDay(form.getLimitDay().multiply(new BigDecimal(100)).intValue());
		} else {
			sourceCenter.setLimitDay(0);
		}
		if (form.getLimitSingle() != null) {
			sourceCenter.setLimitSingle(form.getLimitSingle().multiply(new BigDecimal(100)).intValue());
		} else {
			sourceCenter.setLimitSingle(0);
		}
		if (form.getLimitSingleMin() != null) {
			sourceCenter.setLimitSingleMin(form.getLimitSingleMin().multiply(new BigDecimal(100)).intValue());
		} else {
			sourceCenter.setLimitSingleMin(0);
		}
	}

	/**
	 * 
	 * @Title: savePayTypeList @Description: 保存支付类型列表 @param @return
	 *         Either<Boolean,Error> @throws
	 */
	public Either<Boolean, Error> savePayTypeList(DefrCenterMchForm[] forms) {
		// Replaces all configs of one merchant in a single transaction. The merchant is taken from
		// the first form, so the array must be non-empty and every form must belong to that
		// merchant.
		DealerInfo mch = Ebean.find(DealerInfo.class, forms[0].getMerchantId());
		if (null == mch) {
			return Right(FailCoding.MCH_ENTITY_NOT_EXIST);
		}
		String uloNo = getBankNoForUlo();
		if (StringUtils.isBlank(uloNo)) {
			return Right(FailCoding.MCH_ULO_NO_NOT_EXIST);
		}
		Transaction tran = Ebean.beginTransaction();
		try {
			// 支付类型被更换的配置重置为未启用
			for (DefrCenterMchForm f : forms) {
				// This runs before the deletion because it reads the stored rows: a config whose
				// transId changed gets used reset to 0.
				if (null != f.getId() && f.getId() > 0) {
					DefrCenterMch centerMch = Ebean.find(DefrCenterMch.class, f.getId());
					if (null != centerMch && !centerMch.getTransId().equals(f.getTransId())) {
						f.setUsed(0);
					}
				}
			}
			List<DefrCenterMch> listdcm = Ebean.find(DefrCenterMch.class).where().eq("merchantId", mch.getId()).findList();
			// Every existing config of the merchant is deleted, and each form is re-added below
			// with its id cleared, so all of them take the add path and get new ids.
			Ebean.deleteAll(listdcm);

			for (DefrCenterMchForm f : forms) {
				f.setId(null);
				F.Either<Boolean, Error> result = savePayType(f, mch, uloNo);

				// The first failing form returns its error without commit, and end() rolls back
				// the deletion together with any configs already re-added.
				if (result.right.isDefined()) {
					return result;
				}
			}
			tran.commit();
			return Left(true);
		} catch (RollbackException e) {
			tran.rollback();
			logger.error("MchManagerService.savePayType()：" + FailCoding.MCH_SAVE_PAYTYPE_ERROR.message, e);
			return Right(FailCoding.MCH_SAVE_PAYTYPE_ERROR);
		} finally {
			tran.end();
		}
	}

	/**
	 * 
	 * @Title: copyUloMchToOrgCenterType
	 * @Description: 拷贝优络的配置信息给机构商户
	 * @param
	 * @return void
	 * @throws
	 */
	public void copyUloMchToOrgCenterType(DealerInfo sourceMch, DefrCenterMchForm sourcCentForm, String uloNo) {
		// Pushes a changed ulo config onto the matching config of the institution merchant created
		// from it. Nothing happens when the source merchant is not on the ulo bank, when no target
		// merchant exists, or when no target config is found.
		DealerInfo targetMch = null;
		String bankNo = null;
		int centId = 0;
		boolean tdModel = false;
		if (uloNo.equals(sourceMch.getBankNo())) {
			// 二级商户申请时 特约备注有值 并且银行等于创联时代表二级商户申请 此时创联不存在对于本身，
			if (StringUtils.isNotBlank(sourcCentForm.getAgencyCode()) && uloNo.equals(sourcCentForm.getAgencyCode())) {
				// When the agency is the ulo bank itself, the target bank and center come from the
				// center's otherCenterBank and otherCenterId, and the sub-ally is used later.
				// Otherwise they are the agency code and the form's own center.
				DefrCenter de = Ebean.find(DefrCenter.class, sourcCentForm.getPtCenterId());
				bankNo = de.getOtherCenterBank();//优络--特约
				centId = Libs.toInt(de.getOtherCenterId(), 0);
				tdModel = true;
			} else {
				bankNo = sourcCentForm.getAgencyCode();
				centId = Libs.toInt(sourcCentForm.getPtCenterId(), 0);
			}
			// The target merchant is the one whose applyMchid is the source merchant number and
			// whose bank is the one chosen above.
			targetMch = Ebean.find(DealerInfo.class).where().eq("applyMchid", sourceMch.getMerchantNo()).eq("bankNo", bankNo).setMaxRows(1)
					.findUnique();
			if (targetMch != null) {
				// The target config is first looked up by sourceCenterId equal to the form's id,
				// then by the resolved center id.
				DefrCenterMch targetCenter = Ebean.find(DefrCenterMch.class).where().eq("merchantId", targetMch.getId())
						.eq("sourceCenterId", sourcCentForm.getId()).setMaxRows(1).findUnique();
				if ((null == targetCenter) || targetCenter.getId() <= 0) {
					// 无法获取专线时，使用优联通道的二级通道
					targetCenter = Ebean.find(DefrCenterMch.class).where().eq("merchantId", targetMch.getId()).eq("ptCenterId", centId)
							.setMaxRows(1).findUnique();
				}
				if (targetCenter != null) {
					targetCenter.setPtCenterId(centId);
					// A provider number in the form always wins. With none, an existing target
					// number is kept; if the target has none either, one is drawn from the
					// provider's pool, and failures there are only logged while the update goes
					// on.
					if (StringUtils.isNotBlank(sourcCentForm.getProviderNo())) {
						targetCenter.setProviderNo(sourcCentForm.getProviderNo());
					} else {
						//如果有代理编号不处理
						if(StringUtils.isBlank(targetCenter.getProviderNo())){
							ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().or(Expr.eq("chanCode", targetMch.getChanNo()), Expr.eq("chanCode", targetMch.getChanProNo())).setMaxRows(1).findUnique();
							if (null == chanInfo) {
								logger.info("MchManagerService.copyUloMchToOrgCenterType:" + FailCoding.SERVICE_PROVIDER_NOT_EXIST.message);
							} else {
								F.Either<String, Error> proNoPool = copyCenterMchService.getProNoPool(chanInfo, targetCenter);
								if (proNoPool.right.isDefined()) {
									logger.info("MchManagerService.copyUloMchToOrgCenterType:" + proNoPool.right.get().message);
								} else {
									String providerNo = proNoPool.left.get();
									targetCenter.setProviderNo(providerNo);
								}
							}
						}
					}
					// The form's apply state, third-party app id, limits (converted to cents),
					// settle rate, cycle and share rule are written onto the target config.
					targetCenter.setApplyState(sourcCentForm.getApplyState());
					targetCenter.setThirdAppid(sourcCentForm.getThirdAppid());
					// The first-level path shares the form's ally; the second-level path uses the
					// form's sub-ally.
					if (!tdModel) {
						// 一级商户申请 共用同一个渠道
						targetCenter.setAlly(sourcCentForm.getAlly());
					} else {
						// 二级商户申请 商户特约都不一样
						targetCenter.setAlly(sourcCentForm.getSubAlly());
					}
					setDefrCenterMchLimit(sourcCentForm, targetCenter);
					targetCenter.setSettleRate(sourcCentForm.getSettleRate());
					targetCenter.setSettleCycle(sourcCentForm.getSettleCycle());
					targetCenter.setMchShareRule(sourcCentForm.getMchShareRule());
					targetCenter.update();
				}
			}
		}
	}

	/**
	 * 
	 * @Title: examineMch
	 * @Description: 商户审核
	 * @param
	 * @return Either<Boolean,Error>
	 * @throws
	 */
	public Either<Boolean, Error> examineMch(DealerInfoForm form) {
		// Changes a merchant's exam state. Approval first checks every payment config, then one
		// transaction may activate the merchant, create accounts, copy settlement accounts and
		// update active state. Notices and second-level sync run after commit and only log their
		// failures, and the exam log is written after the transaction ends.
		DealerInfo mch = Ebean.find(DealerInfo.class, form.getId());
		if (null == mch) {
			return Right(FailCoding.MCH_PAYMENT_MCH_NOTFIND);
		}
		EntityInfo entityInfo = Ebean.find(EntityInfo.class, mch.getOrgId());
		if (null == entityInfo) {
			return Right(FailCoding.MCH_ENTITY_NOT_EXIST);
		}
		// The transition rules apply only when both states are non-null. Same state is refused, 0
		// is never a target, from 0 only 1 or 2 are allowed, and 3 or 4 need state 1. So 0→3 is
		// refused, while 1→4 and 2→1 pass.
		if ((null != form.getExamState()) && (null != mch.getExamState())) {
			if (form.getExamState().intValue() == mch.getExamState().intValue()) {
				return Right(FailCoding.MCH_PAYMENT_STATUS_NOT_CHANGE);
			}
			// 待审核状态不可修改
			if (0 == form.getExamState()) {
				return Right(FailCoding.MCH_PAYMENT_STATUS_CHANGE_ERROR_S);
			}
			if ((0 == mch.getExamState()) && (1 != form.getExamState()) && (2 != form.getExamState())) {
				return Right(FailCoding.MCH_PAYMENT_STATUS_CHANGE_ERROR);
			}
			// 停止服务 or 关闭商户
			if (((3 == form.getExamState()) || (4 == form.getExamState())) && (1 != mch.getExamState())) {
				return Right(FailCoding.MCH_PAYMENT_STATUS_CHANGE_ERROR_T);
			}
		}

		F.Either<List<DefrCenterMch>, Error> defrCenterMch = null;
		// An approval is refused before any write unless every config has a center and a matching
		// temporary settlement account.
		if (null != form.getExamState() && 1 == form.getExamState()) {
			defrCenterMch = getMchCenterByMchId(mch.getId(), entityInfo.getId());
			if (defrCenterMch.right.isDefined()) {
				return Right(defrCenterMch.right.get());
			}
		}

		Transaction tran = Ebean.beginTransaction();
		SystemUserInfo subjectUser = null;
		DealerCashier mchCashier = null;
		String mchUserPwd = "";
		// sendEmail 0 (or null) means this merchant has never had its first approval, which gates
		// the one-time account creation and the notice.
		int sendEmial = (null == mch.getSendEmail()) ? 0 : mch.getSendEmail();
		try {
			// The first approval activates the merchant, sets a new signkey (the MD5 of a random
			// UUID) and a password. Batch-intake merchants (outerBatchId set) get no accounts. The
			// refund permission is created in both cases.
			if ((1 == form.getExamState()) && (0 == sendEmial)) {
				mch.setSendEmail(1);
				mch.setActiveState(1);
				mch.setActiveTime(new Date());
				mch.setSignkey(MD5.sign(UUID.randomUUID().toString()));
				mchUserPwd = getPassword();
				// 批量审核不发短信
				if (StringUtils.isBlank(mch.getOuterBatchId())) {
					// 创建商户主账号
					F.Either<SystemUserInfo, Error> rest = addSubjectUser(mch, entityInfo, mchUserPwd);
					// An account-creation failure rolls back explicitly and returns before any
					// merchant change is written.
					if (rest.right.isDefined()) {
						tran.rollback();
						return Right(rest.right.get());
					}
					subjectUser = rest.left.get();
					// 创建收银员账号
					if ((null != mch.getMchRole()) && mch.getMchRole() == MchRole.BIGBUSI.val()) {
						F.Either<DealerCashier, Error> restC = createMchCashier(mch.getMerchantNo(), mchUserPwd);
						if (restC.right.isDefined()) {
							tran.rollback();
							return Right(restC.right.get());
						}
						mchCashier = restC.left.get();
					}
				}
				// 创建期退款权限
				createRefund(mch);
			}
			// 审核通过 重新同步结算认账户
			if ((null != mch.getExamState()) && 1 == form.getExamState()) {
				// Every approval, not only the first, copies the temporary settlement accounts
				// into the formal table and then points each config's pcmAccountId at the formal
				// account.
				List<BankActTemp> bankActTempList = Ebean.find(BankActTemp.class).where().eq("orgId", entityInfo.getId()).findList();
				logger.info(">>>>>>>>拷贝结算账户临时表数据到正式表");
				copyBankActByTemp(bankActTempList);
				if ((null != defrCenterMch) && !defrCenterMch.right.isDefined()
						&& CollectionUtils.isNotEmpty(defrCenterMch.left.get())) {
					for (DefrCenterMch dcMch : defrCenterMch.left.get()) {
						// The config's transId is reduced to its first two segments
						// ("trade.weixin.jspay" becomes "trade.weixin") and matched with LIKE
						// against formal accounts. A transId with fewer than two segments throws
						// here.
						String transId = dcMch.getTransId().split("\\.")[0] + "." + dcMch.getTransId().split("\\.")[1];
						BankAct bankAct = Ebean.find(BankAct.class).where().eq("orgId", entityInfo.getId())
								.like("transId", "%" + transId + "%").setMaxRows(1).findUnique();
						if (null != bankAct) {
							dcMch.setPcmAccountId(bankAct.getAcntId());
							dcMch.update();
						}
					}
				}
			}
			// If the merchant is currently active, target state 3 sets active state 2, 4 sets 3
			// and 2 sets 0, and sendEmail is marked 1.
			if (1 == mch.getActiveState()) {
				if (3 == form.getExamState()) {
					mch.setActiveState(2);
				}
				if (4 == form.getExamState()) {
					// 商户关闭状态
					mch.setActiveState(3);
				}
				if (2 == form.getExamState()) {
					mch.setActiveState(0);
				}
				mch.setSendEmail(1);
			}
			// Approval always leaves the merchant active with note "通过", including a re-approval
			// from a stopped state.
			if (1 == form.getExamState()) {
				mch.setActiveState(1);
				mch.setActiveIllu("通过");
				mch.setActiveTime(new Date());
			}
			mch.setOperationEmp(form.getOperationEmp());
			mch.setExamState(form.getExamState());
			mch.setExamTime(new Date());
			mch.setExamIllu(form.getExamIllu());
			mch.update();
			// The notice is sent only after commit, only on a first approval and only for
			// merchants not from batch intake; a sending failure is logged and does not change the
			// result.
			tran.commit();
			// 发送邮件(批量进件不发邮件短信)
			if (StringUtils.isBlank(mch.getOuterBatchId()) && 0 == sendEmial) {
				try {
					logger.info(">>>>>>>商户审核邮件短信发送"); // 审核通过 发邮件
					sendSmsEmailService.sendExamineMchAsync(entityInfo, mch, mchCashier, subjectUser, mchUserPwd);
				} catch (Exception e) {
					logger.error("MchManagerService.examineMch()商户审核邮件短信发送异常：", e);
				}
			}

			if (form.getExamState() != null && 1 == form.getExamState()) { // 审核通过
				// 同步该商户在通道下创建的所有二级商户的结算账户类型
				try {
					// After an approval, the second-level merchants' settlement accounts are
					// resynced; failures are logged and the approval still returns success.
					synBankMchBankAct(mch);
				} catch (Exception e) {
					logger.error("MchManagerService.examineMch()同步二级商户结算账户异常：", e);
				}
			}
		} catch (Exception e) {
			tran.rollback();
			logger.error("MchManagerService.examineMch()商户审核异常：", e);
			return Right(FailCoding.MCH_EXAMINE_ERROR);
		} finally {
			tran.end();
		}

		// The exam log text comes from the EXAMINE_STATUS configuration for the new state and is
		// written after the transaction has ended.
		String activeState = BaseOperation.getCfg("EXAMINE_STATUS", mch.getExamState() + "");
		BaseOperation.addExamineLog(entityInfo.getId(), form.getOperationEmp(), activeState, mch.getExamIllu());
		
		return Left(true);
	}

	/**
	 *临时表拷贝到正式表
	 * @Title: copyBankActByTemp
	 * @Description: 拷贝结算账户到正式表
	 * @param
	 * @return void
	 * @throws
	 */
	public void copyBankActByTemp(List<BankActTemp> bankActTempList) {
		// A temporary account already linked to a formal account with an acntId above 0 updates
		// that account. Any other is inserted as a new formal account, and its acntId is written
		// back into the temporary row's bankActId so the next approval updates instead of
		// inserting.
		if (CollectionUtils.isNotEmpty(bankActTempList)) {
			for (BankActTemp btemp : bankActTempList) {
				BankAct bankAct = (null == btemp.getBankActId()) ? null : Ebean.find(BankAct.class, btemp.getBankActId());
				// The account id, version and link id are excluded from the copy so the formal row
				// keeps its identity and version.
				if ((null != bankAct) && (null != bankAct.getAcntId()) && (bankAct.getAcntId() > 0)) {
					logger.warn(">>>>>>>>审核拷贝结算账户(修改)" + bankAct.getAcntId());
					BeanUtils.copyProperties(btemp, bankAct, new String[] { "acntId", "updateVersion", "bankActId" });
					bankAct.update();
				} else {
					logger.warn(">>>>>>>>审核拷贝结算账户(新增)");
					bankAct = new BankAct();
					BeanUtils.copyProperties(btemp, bankAct, new String[] { "acntId", "updateVersion", "bankActId" });
					bankAct.save();
					btemp.setBankActId(bankAct.getAcntId());
					btemp.update();
				}
			}
		}
	}

	/**
	 * 
	 * @Title: bankActCarding
	 * @Description: 结算账户 修改商户支付类型指向
	 * @param
	 * @return void
	 * @throws
	 */
	public void bankActCarding(DealerInfo targetMch) {
		// Relinks a merchant's configs to its formal accounts by the first two transId segments.
		// If getMchCenterByMchId returns an error, for example a missing temporary account,
		// nothing is changed.
		F.Either<List<DefrCenterMch>, Error> defrCenterMch = getMchCenterByMchId(targetMch.getId(), targetMch.getOrgId());
		if (defrCenterMch.left.isDefined()) {
			List<DefrCenterMch> listTargemchCent = defrCenterMch.left.get();
			if (CollectionUtils.isNotEmpty(listTargemchCent)) {
				listTargemchCent.forEach(targemchCent -> {
					String transId = targemchCent.getTransId().split("\\.")[0] + "." + targemchCent.getTransId().split("\\.")[1];
					BankAct bankAct = Ebean.find(BankAct.class).where().eq("orgId", targetMch.getOrgId()).like("transId", "%" + transId + "%")
							.setMaxRows(1).findUnique();
					if (null != bankAct) {
						targemchCent.setPcmAccountId(bankAct.getAcntId());
						targemchCent.update();
					}
				});
			}
		}
	}

	/**
	 * 
	 * @Title: synBankMchBankAct
	 * @Description: 同步二级商户结算账户类型(支付类型相同 才可复用一级特约的拷贝结算账户数据)
	 * @param
	 * @return void
	 * @throws Exception
	 * @throws
	 */
	public void synBankMchBankAct(DealerInfo sourceMch) throws Exception {

		// Runs only for ulo merchants. Each institution merchant whose applyMchid is this
		// merchant's number gets its temporary accounts replaced by copies of the source's.
		if (getBankNoForUlo().equals(sourceMch.getBankNo())) { // 找当前优络商户名下创建同一个服务商的所有机构商户
			List<DealerInfo> targetMchList = Ebean.find(DealerInfo.class).where().eq("applyMchid", sourceMch.getMerchantNo()).findList();
			if (CollectionUtils.isNotEmpty(targetMchList)) {
				for (DealerInfo targetMch : targetMchList) {
					// The source's temporary accounts are read again for every target merchant.
					List<BankActTemp> sourceActTempList = Ebean.find(BankActTemp.class).where().eq("orgId", sourceMch.getOrgId()).findList();
					List<BankActTemp> targetActTempListYS = Ebean.find(BankActTemp.class).where().eq("orgId", targetMch.getOrgId()).findList();
					// 清除二级商户原有的临时结算账户
					if (CollectionUtils.isNotEmpty(targetActTempListYS)) {
						// The target's old temporary accounts are deleted before the copies are
						// inserted, so the target ends up with exactly the source's set.
						Ebean.deleteAll(targetActTempListYS);
					}
					// 拷贝一级商户结算账户到二级商户
					sourceActTempList.forEach(sourceActTemp -> {
						logger.info(">>>>>>>>>审核重新同步优络结算账户到银行 优络商户编号：{} 目标银行：{} ", sourceMch.getMerchantNo(), targetMch.getBankNo());
						BankActTemp targetBankActTemp = new BankActTemp();
						// The copies get new ids, the target's orgId, and no bankActId, so they
						// are not yet linked to any formal account.
						BeanUtils.copyProperties(sourceActTemp, targetBankActTemp, new String[] { "acntId", "orgId", "bankActId" });
						targetBankActTemp.setOrgId(targetMch.getOrgId());
						targetBankActTemp.save();
					});

					// 重新审核通过复制临时结算账户到正式结算账户表
					if (null != targetMch.getExamState() && 1 == targetMch.getExamState()) {

						// 复制一级商户的支付结算账户到二级商户的正常结算账户表
						List<BankAct> targetActListYS = Ebean.find(BankAct.class).where().eq("orgId", targetMch.getOrgId()).findList();
						// 清理二级商户结算账户
						if (CollectionUtils.isNotEmpty(targetActListYS)) {
							// For an approved target, its formal accounts are deleted, so the copy
							// that follows inserts fresh ones for every temporary row, and its
							// configs are then relinked to them.
							Ebean.deleteAll(targetActListYS);
						}

						// 复制结算账户到二级商户的正式表
						List<BankActTemp> targetActTempList = Ebean.find(BankActTemp.class).where().eq("orgId", targetMch.getOrgId())
								.findList();
						copyBankActByTemp(targetActTempList);
						// 拷贝复制完成之后关联二级商户支付配置的结算类型
						bankActCarding(targetMch);
					}
				}
			}
		}
	}

	/**
	 * 
	 * @Title: getMchCenterByMchId
	 * @Description: 根据商户ID查询该商户下的支付信息
	 * @param
	 * @return F.Either<List<DefrCenterMch>,Error>
	 * @throws
	 */
	public F.Either<List<DefrCenterMch>, Error> getMchCenterByMchId(Integer mchId, Integer entityInfoId) {
		// 查询该商户的支付信息
		List<DefrCenterMch> centerMches = Ebean.find(DefrCenterMch.class).where().eq("merchantId", mchId).findList();
		// Returns the merchant's configs only when there is at least one, each has a center id
		// other than 0, and each has a temporary settlement account matching its first two transId
		// segments. The first failure is returned.
		if ((null == centerMches) || (centerMches.size() == 0)) {
			return Right(FailCoding.MCH_PAYMENT_MCH_TRADE_TYPE_NOT_EXIST);
		}
		for (DefrCenterMch centerMch : centerMches) {
			if (centerMch.getPtCenterId() == 0) {
				return Right(FailCoding.MCH_AYMENT_TRADE_TYPE_NOT_CENTER.after("支付类型：" + centerMch.getTransType()));
			}
			String transId = centerMch.getTransId().split("\\.")[0] + "." + centerMch.getTransId().split("\\.")[1];
			BankActTemp bankAct = Ebean.find(BankActTemp.class).where().eq("orgId", entityInfoId).like("transId", "%" + transId + "%")
					.setMaxRows(1).findUnique();
			if (null == bankAct) {
				return Right(FailCoding.MCH_PAY_BANKACT_NOT_EXIST.after("支付类型：" + centerMch.getTransType()));
			}
		}
		return Left(centerMches);
	}

	/**
	 * 
	 * @Title: getSuperRateByMchId
	 * @Description: 查询商户一级特约费率
	 * @param
	 * @return Either<Map<String,Object>,Error>
	 * @throws
	 */
	public Either<Map<String, Object>, Error> getSuperRateByMchId(DealerInfoForm form) {
		// Builds a map from transType to the first-level rate. A duplicate transType keeps the
		// last value written.
		Map<String, Object> rest = new HashMap<>();
		DealerInfo mch = Ebean.find(DealerInfo.class, form.getId());
		List<DefrCenterMch> centerMches = Ebean.find(DefrCenterMch.class).where().eq("merchantId", mch.getId()).findList();
		if ((null == centerMches) || (centerMches.size() == 0)) {
			return Right(FailCoding.MCH_PAYMENT_MCH_TRADE_TYPE_NOT_EXIST);
		}
		// A merchant with no provider takes each rate from its center, provided the center belongs
		// to the merchant's own bank; otherwise the value stays null.
		if (!StringUtils.isNotBlank(mch.getChanProNo()) && !StringUtils.isNotBlank(mch.getChanNo())) {
			for (DefrCenterMch dcm : centerMches) {
				rest.put(dcm.getTransType(), null);
				DefrCenter dfc = Ebean.find(DefrCenter.class).where().eq("bankNo", mch.getBankNo()).eq("id", dcm.getPtCenterId()).setMaxRows(1)
						.findUnique();
				if (dfc != null) {
					rest.put(dcm.getTransType(), dfc.getSettleRate());
				}
			}
		} else {
			// Otherwise the provider is chanProNo, or chanNo when that is blank. Its rates are
			// matched by exact transId, and null is kept where none matches.
			String chanCode = "";
			if (StringUtils.isNotBlank(mch.getChanProNo())) {
				chanCode = mch.getChanProNo();
			} else {
				chanCode = mch.getChanNo();
			}
			ChanInfo chan = getChanInfoByCode(chanCode);
			List<ChanRateInfo> chanRateInfoList = Ebean.find(ChanRateInfo.class).where().eq("orgId", chan.getOrgId()).findList();
			for (DefrCenterMch dcm : centerMches) {
				rest.put(dcm.getTransType(), null);
				if (CollectionUtils.isNotEmpty(chanRateInfoList)) {
					for (ChanRateInfo chanR : chanRateInfoList) {
						if (dcm.getTransId().equals(chanR.getTransId())) {
							rest.put(dcm.getTransType(), chanR.getChanRate());
						}
					}
				}
			}
		}
		return Left(rest);
	}

	/**
	 * 
	 * @Title: getPassword @Description: 获取六位数随机密码 @param @return @throws
	 */
	public String getPassword() {
		// Builds the six-digit numeric password, drawn from SecureRandom, that becomes the
		// merchant's login and cashier password and is sent in plain text by the notification.
		Random rand = new SecureRandom();
		String password = "";
		for (int i = 0; i < 6; i++) {
			int randNum = rand.nextInt(9);
			password += randNum;
		}
		return password;
	}

	/**
	 * 
	 * @Title: addSubjectUser @Description: 新增商户账号 @param @return
	 *         SystemUserInfo @throws
	 */
	public F.Either<SystemUserInfo, Error> addSubjectUser(DealerInfo mch, EntityInfo entityInfo, String password) {
		// The login role type follows the merchant role, and a null role counts as a normal
		// merchant.
		Integer roleType = 0;
		if (null != mch.getMchRole()) {
			if (mch.getMchRole() == MchRole.BIGBUSI.val()) {
				roleType = RoleType.BIG_MCH.val();
			} else if (mch.getMchRole() == MchRole.STORE.val()) {
				roleType = RoleType.STORE.val();
			} else {
				roleType = RoleType.NORMAL_MCH.val();
			}
		} else {
			roleType = RoleType.NORMAL_MCH.val();
		}
		// The user name is orgNo@orgNo, for example "26101005@26101005". An orgNo that already
		// contains "@" is refused, and an existing user name is refused as a duplicate.
		String organNo = mch.getOrgNo();
		if (organNo.contains("@")) {
			return Right(FailCoding.MCH_SUBJECT_USER_NAME_INVALID);
		}
		String userName = organNo + "@" + organNo;
		SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where().eq("userName", userName).setMaxRows(1).findUnique();
		if (null != subjectUser) {
			return Right(FailCoding.MCH_SUBJECT_USER_NAME_EXIST);
		}
		SystemUserInfo user = null;
		try {
			user = new SystemUserInfo();
			user.setUserName(userName);
			user.setUserPwd(MD5.sign(password));
			user.setAppId(entityInfo.getAppCode());
			user.setOrgNo(mch.getOrgNo());
			user.setPhone(entityInfo.getPhone());
			user.setIsEnabled(1);
			user.setIsOrgAdmin(1);
			user.setIsRemove(0);
			user.setRealName(mch.getName());
			user.setRoleType(roleType);
			user.setCreatedTime(new Date());
			// Only the MD5 of the password is stored. The role reference is created only after the
			// save has produced a user id, and it uses the same role type and app code.
			user.save();
			// 创建商户为其分配角色
			if (null != user.getId()) {
				SystemUserRoleRef systemUserRoleRef = new SystemUserRoleRef();
				systemUserRoleRef.setRoleId(roleType);
				systemUserRoleRef.setAppId(entityInfo.getAppCode());
				systemUserRoleRef.setSubUserId(user.getId());
				systemUserRoleRef.save();
			}
		} catch (Exception e) {
			logger.error("MchManagerService.addSubjectUser创建商户管理员账户异常", e);
			return Right(FailCoding.MCH_USER_ADD_ERROR);
		}
		return Left(user);
	}

	/**
	 * 
	 * @Title: createMchCashier @Description: 创建收银员 @param @return
	 *         DealerCashier @throws
	 */
	public F.Either<DealerCashier, Error> createMchCashier(String mchNo, String password) {
		// Creates cashier number 1 for the merchant, with its login name equal to the merchant
		// number and the password stored as MD5.
		DealerCashier mchCashier = new DealerCashier();
		try {
			mchCashier.setCashNum(1);
			mchCashier.setMerchantNo(mchNo);
			mchCashier.setParentMchNo(mchNo);
			mchCashier.setUserName(mchNo);
			mchCashier.setUserPwd(MD5.sign(password));
			// The cashier code is "1" left-padded to two characters, giving "01".
			mchCashier.setCashCode(org.apache.commons.lang.StringUtils.leftPad("1", 2, "0"));
			mchCashier.setActiveState(1);
			mchCashier.setCreateTime(new Date());
			mchCashier.save();
		} catch (Exception e) {
			logger.error("MchManagerService创建收银员保存异常", e);
			return Right(FailCoding.MCH_CREATE_CASHIER_ERROR);
		}
		return Left(mchCashier);
	}

	/**
	 * 
	 * @Title: getEntityInfoByOrg
	 * @Description: 通过orgNo获取商户信息
	 * @param
	 * @return EntityInfo
	 * @throws
	 */
	public EntityInfo getEntityInfoByOrg(String orgNo) throws Exception {
		// Same lookup as getOrganByOrgNo.
		return Ebean.find(EntityInfo.class).where().eq("orgNo", orgNo).setMaxRows(1).findUnique();
	}

	/**
	 * 
	 * @Title: getMchInfo
	 * @Description: 查看商户基本信息
	 * @param
	 * @return Either<Map<String,Object>,Error>
	 * @throws
	 */
	public Either<Map<String, Object>, Error> getMchInfo(DealerInfoForm form) {
		// Builds the detail view of one merchant as a single map, with the entity's fields, the
		// merchant's fields and the resolved display names.
		try {
			Map<String, Object> map = Maps.newHashMap();
			DealerInfo mch = Ebean.find(DealerInfo.class, form.getId());
			if (null == mch) {
				return Right(FailCoding.MCH_ENTITY_NOT_EXIST);
			}
			EntityInfo entityInfo = Ebean.find(EntityInfo.class, mch.getOrgId());
			if (null == entityInfo) {
				return Right(FailCoding.MCH_ORG_NOT_EXIST);
			}
			// The provider is chanProNo if set, else chanNo. When it resolves, the merchant's
			// chanNo is replaced in memory by the resolved code before the merchant is serialised.
			String chanNo = StringUtils.isNotBlank(mch.getChanProNo()) ? mch.getChanProNo() : mch.getChanNo();
			if (StringUtils.isNotBlank(chanNo)) {
				ChanInfo chan = getChanInfoByCode(chanNo);
				if (null != chan) {
					map.put("chanName", chan.getName());
                    mch.setChanNo(chan.getChanCode());
				}
			}
			// The entity map is added first and the merchant map second, so merchant values win on
			// shared keys.
			map.putAll(Json.fromJson(Json.toJson(entityInfo), Map.class));
			map.putAll(Json.fromJson(Json.toJson(mch), Map.class));
			if (StringUtils.isNotBlank(mch.getBankNo())) {
				BankOrg bankOrg = getBankOrgByMchBankNo(mch.getBankNo());
				if (null != bankOrg) {
					map.put("bankName", bankOrg.getName());
				}
			}
			DealerCategory mchType = Ebean.find(DealerCategory.class).where().eq("categoryNo", mch.getCategoryType()).setMaxRows(1).findUnique();
			if (null != mchType) {
				map.put("mchTypeName", mchType.getName());
			}
			if (StringUtils.isNotBlank(mch.getCreatedAt())) {
				SystemUserInfo info = Ebean.find(SystemUserInfo.class).where().eq("user_name", mch.getCreatedAt()).setMaxRows(1).findUnique();
				if (info != null) {
					map.put("createdName", info.getRealName());
				}
			}
			if (StringUtils.isNotBlank(mch.getCreator())) {
				// Only the part before the first "@" is the salesman id: "S01@C100" gives "S01",
				// and a creator without "@" is used whole.
				String saleSmanId = (mch.getCreator().indexOf("@") == -1) ? mch.getCreator()
						: mch.getCreator().substring(0, mch.getCreator().indexOf("@"));
				ChanSalesman salesman = getSalesmanBySlId(saleSmanId);
				map.put("creator", saleSmanId);
				if (salesman != null) {
					map.put("salesmanName", salesman.getRealName());
				}
			}

			// As in the list view, signkey never leaves the service.
			if (map.containsKey("signkey")) {
				map.remove("signkey");
			}
			return Left(map);
		} catch (Exception e) {
			logger.error("MchManagerService.getMch()获取商户基本信息异常：" + e);
			return Right(FailCoding.MCH_INFO_SEACH_ERROR);
		}
	}

	/**
	 * 
	 * @Title: createRefund
	 * @Description: 创建商户退款权限
	 * @param
	 * @return void
	 * @throws
	 */
	private void createRefund(DealerInfo mch) {
		// Adds a refund permission only if the merchant has none. It covers every payment type
		// ("*") with the three listed refund rights, and its authId is the MD5 of the merchant
		// number.
		int refundCount = Ebean.find(DealerRefundAuth.class).where().eq("merchantNo", mch.getMerchantNo()).findCount();
		if (refundCount == 0) {
			DealerRefundAuth refundMchauth = new DealerRefundAuth();
			refundMchauth.setAuthId(MD5.sign(mch.getMerchantNo().toString()));
			refundMchauth.setMerchantNo(mch.getMerchantNo());
			refundMchauth.setTransId("*");
			refundMchauth.setTransType("全部支付类型");
			refundMchauth.setIsEnabled(1);
			refundMchauth.setRefundAuth("API_REFUND,ADMIN_REFUND,SPAY_AUDIT");
			refundMchauth.setExamType("UN_AUDIT");
			refundMchauth.setAddTime(new Date());
			refundMchauth.save();
		}
	}

	/**
	 * 
	 * @Title: toMap @Description: 将机构信息放入map @param @param map @param @param
	 *         org @param @return @throws
	 */
	public Map<String, Object> toMap(Map<String, Object> map, EntityInfo org) {
		// Writes the entity's fields onto the caller's map under these keys and returns the same
		// map.
		map.put("appCode", org.getAppCode());
		map.put("orgName", org.getOrgName());
		map.put("orgType", org.getOrgType());
		map.put("orgWebsite", org.getOrgWebsite());
		map.put("linkman", org.getLinkman());
		map.put("phone", org.getPhone());
		map.put("email", org.getEmail());
		map.put("operator", org.getOperator());
		map.put("operatorIdno", org.getOperatorIdno());
		map.put("busExpir", org.getBusExpir());
		map.put("linenceImg", org.getLinenceImg());
		map.put("indentityImg", org.getIndentityImg());
		map.put("protocolPhoto", org.getProtocolPhoto());
		map.put("otherDoc", org.getOtherDoc());
		map.put("categoryType", org.getCategoryType());
		map.put("addrCode", org.getAddrCode());
		map.put("bankCardImg", org.getBankCardImg());
		map.put("indentityBackImg", org.getIndentityBackImg());
		map.put("orgAccountImg", org.getOrgAccountImg());
		map.put("pepoleIndentityImg", org.getPepoleIndentityImg());
		map.put("requisition", org.getRequisition());
		map.put("taxregCert", org.getTaxregCert());
		map.put("mchPromise", org.getMchPromise());
		map.put("doorAccord", org.getDoorAccord());
		map.put("authorizeCert", org.getAuthorizeCert());
		map.put("stockMerSplemt", org.getStockMerSplemt());
		return map;
	}

	public F.Either<List<DefrCenterMch>, Error> getCenterMirJsp(DefrCenterMchForm form) {

		// Returns the merchant's WeChat micropay or jspay configs that have an ally value. No
		// match gives MCH_CONFIG_EXIT.
		List<DefrCenterMch> centerMches = Ebean.find(DefrCenterMch.class).where().eq("merchantId", form.getMerchantId())
				.or(Expr.eq("transId", "trade.weixin.micropay"), Expr.eq("transId", "trade.weixin.jspay")).isNotNull("ally").findList();
		if (centerMches.size() == 0) {
			return Right(FailCoding.MCH_CONFIG_EXIT);
		}
		return Left(centerMches);
	}

	/**
	 * 
	 * @Title: accountConfig 公众号支付配置
	 * @param
	 * @return F.Either<Boolean,Error>
	 * @throws
	 */
	public F.Either<Boolean, Error> accountConfig(PayConfigForm form) {
		// At least one of jsapiPath, subAppid or subscribeAppid must be given, and each non-blank
		// one is sent for every eligible WeChat config.
		if (StringUtils.isBlank(form.getJsapiPath()) && StringUtils.isBlank(form.getSubAppid())
				&& StringUtils.isBlank(form.getSubscribeAppid())) {
			return Right(FailCoding.MCH_ACCOUNT_CONFIG_IS_NULL);
		}
		DealerInfo dealerInfo = Ebean.find(DealerInfo.class, form.getMchId());
		if (null == dealerInfo) {
			return Right(FailCoding.MCHINFO_NOT_EXIST);
		}
		List<DefrCenterMch> centerMches = Ebean.find(DefrCenterMch.class).where().eq("merchantId", dealerInfo.getId()).isNotNull("ally")
				.or(Expr.eq("transId", "trade.weixin.micropay"), Expr.eq("transId", "trade.weixin.jspay")).findList();
		if (centerMches.size() == 0) {
			logger.error("MchManagerService" + FailCoding.MCH_CONFIG_EXIT.message + " merchantNo:" + form.getMerchantNo());
			return Right(FailCoding.MCH_CONFIG_EXIT);
		}
		StringBuffer errorSub = new StringBuffer();
		Boolean isError = false;
		// A config whose ally equals the previous one's is skipped, since the settings apply per
		// ally. Only neighbours are compared: allies A, A, B, A are processed at positions 0, 2
		// and 3.
		for (int i = 0; i < centerMches.size(); i++) {
			DefrCenterMch centerMch = centerMches.get(i);
			if (i != 0) {
				if (centerMch.getAlly().equals(centerMches.get(i - 1).getAlly())) {
					continue;
				}
			}
			// A missing center, payment type or gateway certificate stops the whole call at once,
			// even if earlier configs in the loop were already updated.
			F.Either<TransType, Error> transTypeRest = getTransType(centerMch);
			if (transTypeRest.right.isDefined()) {
				return Right(transTypeRest.right.get());
			}
			TransType transType = transTypeRest.left.get();

			GatewayCert gatewayCert = Ebean.find(GatewayCert.class).where().eq("thridMerchantNo", transType.getCompanion()).setMaxRows(1)
					.findUnique();
			if (null == gatewayCert || StringUtils.isBlank(gatewayCert.getCertContent())) {
				logger.warn("微信公众帐号配置,未配置安全证书");
				return Right(FailCoding.ACCOUNT_CONFIG_NOT_CONFIG_SECURITY);
			}
			// Per-setting failures do not stop the loop. Their messages are collected after the
			// config's transType and returned together as error 5555.
			errorSub.append(centerMch.getTransType());
			if (StringUtils.isNotBlank(form.getJsapiPath())) {
				F.Either<Boolean, Error> either = weixinMerchSettledService.addSubDevConfig(centerMch, transType, gatewayCert, "jsapiPath",
						form);
				if (either.right.isDefined()) {
					logger.info("jsapiPath:", centerMch.getTransType() + "jsapiPath配置错误：" + either.right.get());
					errorSub.append("jsapiPath:" + either.right.get().message);
					if (false == isError) {
						isError = true;
					}
				}
			}
			if (StringUtils.isNotBlank(form.getSubAppid())) {
				F.Either<Boolean, Error> either = weixinMerchSettledService.addSubDevConfig(centerMch, transType, gatewayCert, "subAppid",
						form);
				if (either.right.isDefined()) {
					logger.info("subAppid:", centerMch.getTransType() + "subAppid配置错误：" + either.right.get());
					errorSub.append("subAppid:" + either.right.get().message);
					if (false == isError) {
						isError = true;
					}
				}
			}
			if (StringUtils.isNotBlank(form.getSubscribeAppid())) {
				// When subscribeAppid is given without subAppid, the form's subAppid is set to the
				// literal "NULL" before the call, and that value stays on the form for later
				// iterations.
				if (StringUtils.isBlank(form.getSubAppid())) {
					form.setSubAppid("NULL");
				}
				F.Either<Boolean, Error> either = weixinMerchSettledService.addSubDevConfig(centerMch, transType, gatewayCert,
						"subscribeAppid", form);
				if (either.right.isDefined()) {
					logger.info("subscribeAppid:", centerMch.getTransType() + "subscribeAppid配置错误：" + either.right.get());
					errorSub.append("subscribeAppid:" + either.right.get().message);
					if (false == isError) {
						isError = true;
					}
				}
			}
		}
		if (isError) {
			return Right(new Error(5555, errorSub.toString()));
		}
		return Left(true);
	}

	/**
	 * 
	 * @Title: searchAccountConfig
	 * @Description: 查询公众帐号信息
	 * @param
	 * @return F.Either<List<Map<String,Object>>,Error>
	 * @throws
	 */
	public F.Either<List<Map<String, Object>>, Error> searchAccountConfig(AccountConfigForm form) {
		// Reads back the WeChat developer settings for each eligible config. Any lookup or API
		// failure returns that error instead of a partial list.
		DealerInfo dealerInfo = Ebean.find(DealerInfo.class, form.getMchId());
		if (null == dealerInfo) {
			return Right(FailCoding.MCHINFO_NOT_EXIST);
		}
		List<DefrCenterMch> centerMches = Ebean.find(DefrCenterMch.class).where().eq("merchantId", dealerInfo.getId()).isNotNull("ally")
				.or(Expr.eq("transId", "trade.weixin.micropay"), Expr.eq("transId", "trade.weixin.jspay")).findList();
		if (centerMches.size() == 0) {
			logger.error("MchManagerService" + FailCoding.PAY_CONFIG_CENTER_MCH_NOT_EXIST.message + " merchantNo:" + form.getMerchantNo());
			return Right(FailCoding.PAY_CONFIG_CENTER_MCH_NOT_EXIST);
		}
		List<Map<String, Object>> jsapiPathList = Lists.newArrayList();

		for (DefrCenterMch centerMch : centerMches) {
			F.Either<TransType, Error> transTypeRest = getTransType(centerMch);
			if (transTypeRest.right.isDefined()) {
				return Right(transTypeRest.right.get());
			}
			TransType transType = transTypeRest.left.get();

			GatewayCert gatewayCert = Ebean.find(GatewayCert.class).where().eq("thridMerchantNo", transType.getCompanion()).setMaxRows(1)
					.findUnique();
			if (null == gatewayCert || StringUtils.isBlank(gatewayCert.getCertContent())) {
				return Right(FailCoding.ACCOUNT_CONFIG_NOT_CONFIG_SECURITY);
			}
			F.Either<Map<String, String>, Error> rest = weixinMerchSettledService.querySubDevConfig(centerMch, transType, gatewayCert);
			if (rest.left.isDefined()) {
				Map<String, Object> map = Maps.newHashMap();
				map.put("ally", centerMch.getAlly());
				map.put("transType", centerMch.getTransType());

				Map<String, String> restMap = rest.left.get();
				// 配置 jsapi_path 路径
				Map<String, String> pathListMap = Json.fromJson(Json.parse(restMap.get("jsapi_path_list")), Map.class);
				// The API returns each list as a JSON string, which is parsed and then unwrapped
				// by its inner key of the same name.
				map.put("jsapiPathList", pathListMap.get("jsapi_path_list"));

				// 配置 sub_appid
				Map<String, String> appidCfgListMap = Json.fromJson(Json.parse(restMap.get("appid_config_list")), Map.class);
				List<Map<String, String>> list = Json.fromJson(Json.toJson(appidCfgListMap.get("appid_config_list")), List.class);

				List<Map<String, String>> subList = Lists.newArrayList();
				String subscribeAppid = "";
				// Sub appids that are blank or the text "null" are dropped, and subscribeAppid is
				// the first non-blank value found.
				for (Map<String, String> appidMap : list) {
					Map<String, String> subMap = Maps.newHashMap();
					String subAppid = appidMap.get("sub_appid");
					if (StringUtils.isNotBlank(subAppid) && !"null".equals(subAppid)) {
						subMap.put("subAppid", subAppid);
						subList.add(subMap);
					}
					if (StringUtils.isBlank(subscribeAppid)) {
						subscribeAppid = appidMap.get("subscribe_appid");
					}
				}
				// An empty sub appid list is reported as null rather than an empty list.
				if (CollectionUtils.isEmpty(subList)) {
					map.put("subAppidList", null);
				} else {
					map.put("subAppidList", subList);
				}
				map.put("subscribeAppid", subscribeAppid);
				jsapiPathList.add(map);
			} else {
				return Right(rest.right.get());
			}
		}
		if (CollectionUtils.isEmpty(jsapiPathList)) {
			return Left(null);
		}
		return Left(jsapiPathList);
	}

	/**
	 * Resolves the payment type used for WeChat config calls. A center with otherCenterId above 0
	 * uses that id; otherwise it uses the center's own id.
	 */
	private F.Either<TransType, Error> getTransType(DefrCenterMch centerMch) {
		// 查询支付配置关联的支付中心
		DefrCenter defrCenter = Ebean.find(DefrCenter.class, centerMch.getPtCenterId());
		if (null == defrCenter) {
			logger.error("关联受理机构的支付中心为空!merchantNo:" + centerMch.getMerchantCode());
			return Right(FailCoding.ACCOUNT_CONFIG_DEFR_CENTER_ISNULL.after(centerMch.getTransType()));
		}
		TransType transType;
		// 获取正确的支付类型,如果有otherCenterId字段，则支付类型的id为otherCenterId,否则为源支付类型id。
		if ((null != defrCenter.getOtherCenterId()) && (defrCenter.getOtherCenterId() > 0)) {
			transType = Ebean.find(TransType.class, defrCenter.getOtherCenterId());
		} else {
			transType = Ebean.find(TransType.class, defrCenter.getId());
		}
		if (null == transType) {
			logger.error("关联受理机构支付中心的支付类型为空!merchantNo:" + centerMch.getMerchantCode());
			return Right(FailCoding.ACCOUNT_CONFIG_TRANS_TYPE_ISNULL.after(centerMch.getTransType()));
		}
		return Left(transType);
	}

	/**
	 * 
	 * @Title: getAlipayMchLive
	 * @Description: 查询服务商直连 间连 状态
	 * @param
	 * @return Either<Boolean,Error>
	 */
	public Either<Boolean, Error> getAlipayMchLive(DealerInfoForm form) {
		// Asks Alipay for the indirect level of the merchant's first Alipay config that has an
		// ally, and stores a non-blank result in alipayMchLive.
		DealerInfo dealerInfo = Ebean.find(DealerInfo.class, form.getId());
		DefrCenterMch centerMch = Ebean.find(DefrCenterMch.class).where().eq("merchantId", dealerInfo.getId()).like("transId", "trade.alipay%")
				.isNotNull("ally").setMaxRows(1).findUnique();

		if ((null != centerMch) && !StringUtils.isBlank(centerMch.getAlly())) {
			F.Either<AntMerchantExpandIndirectQueryResponse, Error> rest = alipayMerchSettledService.alipayMchViewSingle(dealerInfo, centerMch);
			if (rest.left.isDefined()) {
				String indirectLevel = rest.left.get().getIndirectLevel();
				if (StringUtils.isNotBlank(indirectLevel)) {
					dealerInfo.setAlipayMchLive(indirectLevel);
					dealerInfo.update();
					return Left(true);
				} else {
					return Right(FailCoding.MCH_SYNC_ALIPAY_SEARCH_LIVE_TIME);
				}
			}
			return Right(rest.right.get());
		} else {
			return Right(FailCoding.MCH_SYNC_ALIPAY_SEARCH_LIVE_EXIT);
		}
	}

	/**
	 * 
	 * @Title: changeTradeAuth @Description: 商户支付权限状态变更 @param @return
	 *         F.Either<DealerInfo,Error> @throws
	 */
	public F.Either<DealerInfo, Error> changeTradeAuth(DealerInfoForm form) {
		// Turns on trading permission for an approved merchant whose tradeAuth is set and not yet
		// 1. Otherwise it fails with CHANNEL_INFO_UNEXAMINE or PAYMENT_MCH_CHANGE_TRADEAUTH_FAIL.
		DealerInfo dealerInfo = Ebean.find(DealerInfo.class, form.getId());
		if (null == dealerInfo) {
			return Right(FailCoding.MCH_PAYMENT_MCH_NOTFIND);
		}
		// 是否审核通过
		if (1 != dealerInfo.getExamState()) {
			return Right(FailCoding.CHANNEL_INFO_UNEXAMINE);
		}
		// 如果是开通则无须变化
		if ((null != dealerInfo.getTradeAuth()) && (1 != dealerInfo.getTradeAuth())) {
			// 查询是否含有微信支付产品
			DefrCenterMch centerMch = Ebean.find(DefrCenterMch.class).where().eq("merchantId", dealerInfo.getId()).isNotNull("ally")
					.eq("applyState", 2).eq("used", 1)
					.or(Expr.eq("transId", "trade.weixin.micropay"),
							Expr.or(Expr.eq("transId", "trade.weixin.native"), Expr.eq("transId", "trade.weixin.jspay")))
					.setMaxRows(1).findUnique();
			{
				// It requires an enabled WeChat micropay, native or jspay config with apply state
				// 2 and an ally, and then a successful test payment through verifyTradeAuth.
				if (null != centerMch) {
					if (StringUtils.isBlank(centerMch.getAlly())) {
						return Right(FailCoding.PAYMENT_MCH_CHANGE_TRADEAUTH_ALLY_NOTFOUND);
					}
					F.Either<Boolean, Error> either = verifyTradeAuth(dealerInfo.getMerchantNo());
					if (either.right.isDefined()) {
						return Right(either.right.get());
					}
				} else {
					return Right(FailCoding.WXPAYMENT_MCH_NOT_EXIST);
				}
			}
			// 进行权限的转换
			dealerInfo.setTradeAuth(1);
			try {
				// The granted permission is also copied to the merchant named by applyMchid, which
				// must exist; a failure there is caught as a change error after this merchant was
				// already updated.
				dealerInfo.update();
				// 修改商户中心，机构平台商户信息
				if (StringUtils.isNotBlank(dealerInfo.getApplyMchid())) {
					DealerInfo uloMchInfo = Ebean.find(DealerInfo.class).where().eq("merchantNo", dealerInfo.getApplyMchid()).setMaxRows(1)
							.findUnique();
					uloMchInfo.setTradeAuth(dealerInfo.getTradeAuth());
					uloMchInfo.update();
				}
			} catch (Exception e) {
				logger.error("商户支付权限状态变更异常mchManagerService.changeTradeAuth：", e);
				return Right(FailCoding.PAYMENT_MCH_CHANGE_TRADEAUTH_ERROR);
			}
			return Left(dealerInfo);
		} else {
			return Right(FailCoding.PAYMENT_MCH_CHANGE_TRADEAUTH_FAIL);
		}
	}

	/**
	 * 
	 * @Title: verifyTradeAuth
	 * @Description: 权限验证
	 * @param
	 * @return Either<Boolean,Error>
	 * @throws
	 */
	public F.Either<Boolean, Error> verifyTradeAuth(String merchantNo) {
		// Sends a signed test payment request of amount "1" as a WeChat native trade to the
		// verification gateway. It succeeds only when both return_code and result_code equal
		// "success", ignoring case.
		Map<String, String> params = new HashMap<>();
		params.put("appid", ConfigManager.getStr("http.ws.appid"));
		params.put("mch_id", merchantNo);
		// The nonce is "PAYSIV" followed by the current time in whole seconds.
		params.put("nonce_str", "PAYSIV" + (int) (System.currentTimeMillis() / 1000));
		params.put("body", "支付验证");
		params.put("out_trade_no", getOutTradeNo(merchantNo));
		params.put("total_fee", "1");
		params.put("spbill_create_ip", "127.0.0.1");
		try {
			params.put("apicode", "13");
			params.put("notify_url", "http://www.baidu.com/");
			params.put("trade_type", "trade.weixin.native");
			// The MD5 signature covers all parameters set so far with the configured app key, and
			// it is added last so it is not part of its own input.
			String sign = SignUtils.sign("MD5", "utf-8", ConfigManager.getStr("http.ws.appkey"), params).get();
			params.put("sign", sign);

			HttpRespEntity entity = HTTP.post(ConfigManager.getStr("pay.gateapi.verifyspi") + "?format=json", params);

			Map<String, String> result = Json.fromJson(Json.parse(entity.toStr()), Map.class);
			// A failed return_code reports return_msg; a failed result_code reports err_code_des.
			// Network or parse exceptions give SUBMCH_TASK_PROGRESS_PAY_ERROR.
			if (!"success".equalsIgnoreCase(result.get("return_code"))) {
				logger.warn("支付权限验证错误：" + result.get("return_msg"));
				return Right(FailCoding.SUBMCH_TASK_PROGRESS_PAY_FAIL.after(result.get("return_msg")));
			} else if (!"success".equalsIgnoreCase(result.get("result_code"))) {
				logger.warn("支付权限验证错误：" + result.get("err_code_des"));
				return Right(FailCoding.SUBMCH_TASK_PROGRESS_PAY_FAIL.after(result.get("err_code_des")));
			}
		} catch (Exception e) {
			logger.error("支付权限验证异常SubmchTaskService:", e);
			return Right(FailCoding.SUBMCH_TASK_PROGRESS_PAY_ERROR);
		}
		return Left(true);
	}

	/**
	 * 
	 * @Title: batchApproveMchByCloud @Description: 批量审核(优络云) @param @return
	 *         F.Either<Boolean,Error> @throws
	 */
	public F.Either<Boolean, Error> batchApproveMchByCloud(DealerInfoForm form) {
		// The form must ask for the pending-audit state. Providers whose bankCode is not the cloud
		// organ number are sent to batchApproveMchByBank.
		if (form.getExamState() != ChanExamState.WAIT_AUDIT.val()) {
			return Right(FailCoding.MCH_BATCH_APPROVE_STATE_ERROR);
		}
		ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getChanNo()).findUnique();
		if (null == chanInfo) {
			return Right(FailCoding.MCH_BATCH_CHANINFO_NOT_EXIST);
		}
		// 如果审核机构不是优络云，则按机构批量审核
		String cloudOrganNo = BaseOperation.getCloudOrganNo();
		if (!cloudOrganNo.equals(chanInfo.getBankCode())) {
			F.Either<Boolean, Error> rest = batchApproveMchByBank(form);
			if (rest.right.isDefined()) {
				return Right(rest.right.get());
			}
			return Left(true);
		}
		// 获取批量审核条数配置
		int batachApproveCount = mchBatachApproveService.getBatachApproveCount();
		// At most the configured batch size of matching merchants is taken, and the batch
		// service's outcome is not inspected before returning success.
		List<DealerInfo> list = excuteBatchApproveExp(form).setMaxRows(batachApproveCount).findList();
		if (CollectionUtils.isEmpty(list)) {
			return Right(FailCoding.MCH_BATCH_NOT_DEALERINFO);
		}
		mchBatachApproveService.batachApproveByCloud(list, form, cloudOrganNo);
		return Left(true);
	}

	/**
	 * 
	 * @Title: batchApproveMchByBank @Description: 代理批量审核(优联直联机构) @param @return
	 *         F.Either<Boolean,Error> @throws
	 */
	public F.Either<Boolean, Error> batchApproveMchByBank(DealerInfoForm form) {
		// The bank-path twin of the cloud method: it refuses providers under the cloud organ and
		// passes up to one batch of matches to batachApproveByBank.
		if (form.getExamState() != ChanExamState.WAIT_AUDIT.val()) {
			return Right(FailCoding.MCH_BATCH_APPROVE_STATE_ERROR);
		}
		ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getChanNo()).findUnique();
		if (null == chanInfo) {
			return Right(FailCoding.MCH_BATCH_CHANINFO_NOT_EXIST);
		}
		String cloudOrganNo = BaseOperation.getCloudOrganNo();
		if (cloudOrganNo.equals(chanInfo.getBankCode())) {
			return Right(FailCoding.MCH_BATCH_BANK_CHANINFO);
		}
		// 获取批量审核条数配置
		int batachApproveCount = mchBatachApproveService.getBatachApproveCount();
		List<DealerInfo> list = excuteBatchApproveExp(form).setMaxRows(batachApproveCount).findList();
		if (CollectionUtils.isEmpty(list)) {
			return Right(FailCoding.MCH_BATCH_NOT_DEALERINFO);
		}
		mchBatachApproveService.batachApproveByBank(list, form, cloudOrganNo);
		return Left(true);
	}

	/**
	 * 
	 * @Title: excuteBatchApproveExp
	 * @Description: 执行批量审核的表达式
	 * @param
	 * @return ExpressionList<DealerInfo>
	 * @throws
	 */
	public ExpressionList<DealerInfo> excuteBatchApproveExp(DealerInfoForm searchFrom) {
		// Shares searchMchPager's filters but adds conditions to an Ebean expression list and
		// keeps only rows with isRemove 0 and active state equal to the pending-audit value.
		ExpressionList<DealerInfo> expr = Ebean.find(DealerInfo.class).where().eq("isRemove", 0);
		if (StringUtils.isNotBlank(searchFrom.getName())) {
			// 商户名称
			expr.like("name", "%" + searchFrom.getName().trim() + "%");
		}
		if (StringUtils.isNotBlank(searchFrom.getMerchantNo())) {
			// 商户号
			expr.eq("merchantNo", searchFrom.getMerchantNo().trim());
		}
		if (StringUtils.isNotBlank(searchFrom.getOrgNo())) {
			// orgno
			expr.eq("orgNo", searchFrom.getOrgNo());
		}
		if (null != searchFrom.getExamState()) {
			// 审核状态
			expr.eq("examState", searchFrom.getExamState());
		}
		if (StringUtils.isNotBlank(searchFrom.getChanNo())) {
			// 服务商
			expr.eq("chanNo", searchFrom.getChanNo());
		}
		if ((null != searchFrom.getTradeAuth()) && searchFrom.getTradeAuth() > -1) {
			// 支付渠道开通状态
			expr.eq("tradeAuth", searchFrom.getTradeAuth());
		}
		if (StringUtils.isNotBlank(searchFrom.getBankNo())) {
			// 所属机构
			expr.eq("bankNo", searchFrom.getBankNo());
		}
		// Without a batch id, only merchants from batch intake (outerBatchId present and
		// non-empty) qualify.
		if (StringUtils.isNotBlank(searchFrom.getOuterBatchId())) {
			// 批次号
			expr.eq("outerBatchId", searchFrom.getOuterBatchId());
		} else {
			// 已经提交审核的信息
			expr.isNotNull("outerBatchId").ne("outerBatchId", "");
		}
		// Merchant ids found by ally and by center are united, so a merchant matching either one
		// qualifies, unlike the same-row match in searchMchPager.
		Set<Integer> ids = new HashSet<>();
		if (StringUtils.isNotBlank(searchFrom.getAlly())) {
			// 微信特约号
			List<DefrCenterMch> defrCenterMchList = Ebean.find(DefrCenterMch.class).where().eq("ally", searchFrom.getAlly())
					.select("merchantId").findList();
			Set<Integer> idsByAlly = defrCenterMchList.stream().map(x -> x.getMerchantId()).collect(Collectors.toSet());
			ids.addAll(idsByAlly);
		}
		if ((null != searchFrom.getCenterId()) && searchFrom.getCenterId() > 0) {
			List<DefrCenterMch> defrCenterMchList = Ebean.find(DefrCenterMch.class).where().eq("ptCenterId", searchFrom.getCenterId())
					.select("merchantId").findList();
			Set<Integer> idsByPtCenterId = defrCenterMchList.stream().map(x -> x.getMerchantId()).collect(Collectors.toSet());
			ids.addAll(idsByPtCenterId);
		}
		if (CollectionUtils.isNotEmpty(ids)) {
			expr.in("id", ids);
		}
		// 默认选择待审批状态
		expr.eq("activeState", ChanExamState.WAIT_AUDIT.val());
		return expr;
	}

	/**
	 * 获取商户业务号
	 * 
	 * @param merchantNo
	 * @return
	 */
	private String getOutTradeNo(String merchantNo) {
		// The trade number is "YZ", the merchant number, the current date as yyyy-MM-dd and six
		// random digits.
		StringBuilder buffer = new StringBuilder();
		buffer.append("YZ");
		buffer.append(merchantNo); // 商户编号
		buffer.append(FastDateFormat.getInstance("yyyy-MM-dd").format(new Date()));
		buffer.append(getRandomStr());
		return buffer.toString();
	}

	/**
	 * 生成随机数
	 * 
	 * @return
	 */
	public String getRandomStr() {
		// Builds six digits from java.util.Random; verifyTradeAuth uses them only to make the test
		// trade number unique.
		Random rand = new Random();
		String str = "";
		for (int i = 0; i < 6; i++) {
			int randNum = rand.nextInt(9);
			str += randNum;
		}
		return str;
	}

	/**
	 * 设置商户单日交易总限额
	 * 
	 * @param form
	 * @return
	 */
	public F.Either<Boolean, Error> setMchLimit(DealerInfoForm form) {
		// Stores the daily total limit in cents as a long: 500.5 becomes 50050. An unknown
		// merchant or a failed conversion gives MCH_SET_TOTALFEELIMIT_FAIL.
		DealerInfo info = Ebean.find(DealerInfo.class).where().eq("merchantNo", form.getMerchantNo()).setMaxRows(1).findUnique();
		if (info != null) {
			try {
				long longValue = BigDecimal.valueOf(form.getTotalFeeLimit().doubleValue()).multiply(BigDecimal.valueOf(100.0)).longValue();
				info.setTotalFeeLimit(longValue);
				info.update();
				return Left(true);
			} catch (Exception e) {
				logger.error("MchManagerService设置商户单日总限额失败", e);
			}

		}
		return Right(FailCoding.MCH_SET_TOTALFEELIMIT_FAIL);
	}

	/**
	 * 查询商户单日交易总限额
	 * 
	 * @param form
	 * @return
	 */
	public F.Either<Map<String, Object>, Error> queryMchLimit(DealerInfoForm form) {
		// Loads only totalFeeLimit and returns it in yuan: 50050 cents becomes 500.5.
		DealerInfo info = Ebean.find(DealerInfo.class).select("totalFeeLimit").where().eq("merchantNo", form.getMerchantNo()).setMaxRows(1)
				.findUnique();
		if (info == null) {
			return Right(FailCoding.MCH_PAYMENT_MCH_NOTFIND);
		}
		Map<String, Object> result = new HashedMap();
		BigDecimal b = BigDecimal.valueOf(info.getTotalFeeLimit()).divide(BigDecimal.valueOf(100.0));
		result.put("totalFeeLimit", b.doubleValue());
		return Left(result);
	}

	/**
	 * Builds a masked overview of one merchant. An unknown merchant, or one without orgNo, gives
	 * an empty map on the left side.
	 */
	public F.Either<Map<String, Object>, Error> getMchOverView(DealerInfoForm form) {
		Map<String, Object> result = new HashedMap();
		DealerInfo info = Ebean.find(DealerInfo.class).select("merchantNo").where().eq("merchantNo", form.getMerchantNo()).setMaxRows(1)
				.findUnique();
		if(Optional.ofNullable(info).map(DealerInfo::getOrgNo).isPresent()) {
			result.put("merchantNo", info.getMerchantNo());
			result.put("bankNo", info.getBankNo());
			EntityInfo entityInfo = Ebean.find(EntityInfo.class).select("orgName,email,linkman").where().eq("orgNo", info.getOrgNo()).setMaxRows(1).findUnique();
			if(Optional.ofNullable(entityInfo).map(EntityInfo::getId).isPresent()) {
				result.put("orgName", entityInfo.getOrgName());
				result.put("email", entityInfo.getEmail());
				// Names keep only their first character: "Zhang" becomes "Z**".
				String linkman = Optional.ofNullable(entityInfo.getLinkman()).filter(StringUtils::isNotBlank).map(x->x.substring(0, 1) + "**").orElse("");
				result.put("linkman", linkman);

				List<BankAct> accounts = Ebean.find(BankAct.class).select("name,bankCardno").where().eq("orgId", entityInfo.getId()).findList();
				accounts.forEach(bankAct->{
					if(StringUtils.isNotBlank(bankAct.getName())) {
						bankAct.setName(bankAct.getName().substring(0, 1) + "**");
					}
					// Card numbers of 16 or more characters keep their first and last four digits
					// ("6222…1234" becomes "6222****1234"); shorter numbers are returned
					// unchanged.
					if(StringUtils.isNotBlank(bankAct.getBankCardno()) && bankAct.getBankCardno().length() >= 16) {
						String str = bankAct.getBankCardno();
						str = str.substring(0,4) + "****" + str.substring(str.length()-4, str.length());
						bankAct.setBankCardno(str);
					}
				});
				
				result.put("bankActs", accounts);
			}
			List<DefrCenterMch> defrCenterMches = Ebean.find(DefrCenterMch.class).select("transType").where().eq("merchantId", info.getId()).findList();
			// business joins every config's transType with commas.
			String business = defrCenterMches.stream().map(DefrCenterMch::getTransType).collect(Collectors.joining(","));
			result.put("business", business);

			String[] types = {"trade.weixin.micropay","trade.weixin.native","trade.weixin.jspay"}; 
			// permitAuthorize is true when at least one enabled config is WeChat micropay, native
			// or jspay.
			long count = defrCenterMches.stream().filter(x->x.getUsed() == State.ENABLED.val())
					.map(DefrCenterMch::getTransId).filter(y->Stream.of(types).anyMatch(y::equals)).count();
			result.put("permitAuthorize", count > 0);
		}
		return Left(result);
	}

	public F.Either<Map<String, Object>, Error> getCenterMchById(DefrCenterMchForm form) {
		try {
			// Returns one config as a map with its center name, adding agencyName only when the
			// agency bank exists and has a name; unexpected errors give MCH_SEACH_PAY_TYPE_LIST.
			DefrCenterMch defrCenter = Ebean.find(DefrCenterMch.class, form.getId());
			if (null == defrCenter) {
				return Right(FailCoding.MCH_ETYPE_NOT_EXIST);
			}
			DefrCenter dCenter = Ebean.find(DefrCenter.class, defrCenter.getPtCenterId());
			if(null == dCenter){
				return Right(FailCoding.MCH_CENTER_NOT_EXIST);
			}
			Map<String,Object> dataMap = Json.fromJson(Json.toJson(defrCenter), Map.class);
			BankOrg bankOrg = Ebean.find(BankOrg.class).where().eq("orgNo", defrCenter.getAgencyCode()).findUnique();
			dataMap.put("centerName", dCenter.getName());
			if(null != bankOrg && StringUtils.isNotBlank(bankOrg.getName())){
				dataMap.put("agencyName", bankOrg.getName());
			}
			return Left(dataMap);
		} catch (Exception e) {
			logger.error("查询渠道信息异常：", e);
			return Right(FailCoding.MCH_SEACH_PAY_TYPE_LIST);
		}
		
	}
}
