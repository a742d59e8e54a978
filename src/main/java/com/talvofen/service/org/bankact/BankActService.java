/*
 * Manages an organization's working settlement-account rows (BankActTemp) and copies them into
 * BankAct rows. listBankActByOrgId reads an organization's rows and attaches a transaction-type
 * name to each. updateBankAct and addBankActList first test whether the form differs from the
 * stored rows (getBankActChangeStatus), then reject transaction ids used by two accounts, and
 * reject any change to the bankActId link. They then write inside one Ebean transaction, together
 * with the exam-state reset in modifyExamineSratus, so a failed reset undoes the account writes.
 * initBankAct copies working rows into BankAct rows and records the generated id back as
 * bankActId. Every result is an F.Either: Left holds the value and Right holds a FailCoding error.
 */
package com.talvofen.service.org.bankact;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Transaction;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.ToolUtils;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.payment.TransType;
import com.talvofen.form.org.bankact.BankActForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @Description: 结算账户服务类
 */
@Service
public class BankActService {

	private static Logger logger = LoggerFactory.getLogger(BankActService.class);

	/**
	 * @Description: 通过组织机构编号查询结算账户
	 */
	public F.Either<List<Map<String, String>>, Error> listBankActByOrgId(BankActForm form) {
		List<BankActTemp> bankActList;
		try {
			Integer orgId = form.getOrgId();
			// An orgId of null or 0 counts as missing and returns the error before any query runs.
			if (null == orgId || 0 == orgId) {
				logger.error("BankActService" + FailCoding.BANK_ACT_ORG_ISNULL.message);
				return F.Either.Right(FailCoding.BANK_ACT_ORG_ISNULL);
			}
			// Only this query sits inside the try, so the mapping loop below is not covered by the
			// catch.
			bankActList = Ebean.find(BankActTemp.class).where().eq("orgId", orgId).findList();
		} catch (Exception e) {
			logger.error("BankActService" + FailCoding.BANK_ACT_QUERY_ERROR.message, e);
			return F.Either.Right(FailCoding.BANK_ACT_QUERY_ERROR);
		}
		List<Map<String, String>> list = Lists.newArrayList();
		Map<String, String> map;
		for (BankActTemp temp : bankActList) {
			map = Maps.newHashMap();
			// The JSON round trip turns every serialized property of the row into a map key; the
			// empty map created on the line before is discarded.
			map = Json.fromJson(Json.toJson(temp), Map.class);
			// The key is preset to an empty string, so it is present even when the row has no
			// transId or no TransType matches.
			map.put("transType", "");
			if (StringUtils.isNotBlank(temp.getTransId())) {
				// The whole transId string is matched as one value; setMaxRows(1) limits the query
				// to one row, so findUnique sees at most one.
				TransType transType = Ebean.find(TransType.class).where().eq("transId", temp.getTransId()).setMaxRows(1)
						.findUnique();
				if (null != transType) {
					map.put("transType", transType.getTransType());
				}
			}
			list.add(map);
		}
		return F.Either.Left(list);
	}

	/**
	 * @Description: 修改结算账户
	 */
	public F.Either<BankActTemp, Error> updateBankAct(BankActForm form, String operationEmp) {
		// The form's acntId must name an existing row; this method only updates and never creates.
		BankActTemp bankActTemp = Ebean.find(BankActTemp.class, form.getAcntId());
		if (null == bankActTemp) {
			logger.error("BankActService结算账户更新失败" + FailCoding.BANK_ACT_BANK_NOT_EXIST.message + " acntId:"
					+ form.getAcntId());
			return F.Either.Right(FailCoding.BANK_ACT_BANK_NOT_EXIST);
		}

		// 判断结算交易类型
		F.Either<Boolean, Error> repeatRest = isRepeatTransIdByBankActForm(form);
		// A Right result means the duplicate check itself threw; a Left of true means some
		// transaction id is assigned to more than one account.
		if (repeatRest.right.isDefined()) {
			return F.Either.Right(repeatRest.right.get());
		}
		boolean isrepeatTransId = repeatRest.left.get();
		if (isrepeatTransId) {
			logger.error("BankActService" + FailCoding.BANK_ACT_REPEAT_TRANSID_EXIST);
			return F.Either.Right(FailCoding.BANK_ACT_REPEAT_TRANSID_EXIST);
		}

		// 判断账户编号是否是当前账户编号
		if (null != bankActTemp.getBankActId()) {
			if (null == form.getBankActId()) {
				logger.error("BankActService" + FailCoding.BANK_ACT_ID_NOT_UPDATE.message);
				return F.Either.Right(FailCoding.BANK_ACT_ID_NOT_UPDATE);
			}
			if (!form.getBankActId().equals(bankActTemp.getBankActId())) {
				logger.error("BankActService" + FailCoding.BANK_ACT_ID_NOT_UPDATE.message);
				return F.Either.Right(FailCoding.BANK_ACT_ID_NOT_UPDATE);
			}
		} else {
			if (null != form.getBankActId()) {
				logger.error("BankActService" + FailCoding.BANK_ACT_ID_NOT_UPDATE.message);
				return F.Either.Right(FailCoding.BANK_ACT_ID_NOT_UPDATE);
			}
		}

		// 获取状态是否发生改变
		F.Either<Boolean, Error> changeRest = this.getBankActChangeStatus(new BankActForm[] { form });
		if (changeRest.right.isDefined()) {
			return F.Either.Right(changeRest.right.get());
		}

		boolean bankActChangeStatus = changeRest.left.get();
		// 账户状态没有改变
		if (bankActChangeStatus) {
			return F.Either.Left(bankActTemp);
		}

		Transaction tran = null;
		try {
			tran = Ebean.beginTransaction();
			// The excluded properties keep id, organization, status, settle type, transaction ids
			// and link as stored, even though the form's transId was checked above.
			BeanUtils.copyProperties(form, bankActTemp,
					new String[] { "acntId", "orgId", "status", "settleType", "transId", "bankActId" });
			bankActTemp.update();
			// 修改商户审核状态
			F.Either<Boolean, Error> examineRest = this.modifyExamineSratus(form.getOrgId(), operationEmp);
			if (examineRest.right.isDefined()) {
				tran.rollback();
				return F.Either.Right(examineRest.right.get());
			}
			tran.commit();
		} catch (Exception e) {
			tran.rollback();
			logger.error("BankActService" + FailCoding.BANK_ACT_SAVE_ERROR, e);
			return F.Either.Right(FailCoding.BANK_ACT_SAVE_ERROR);
		} finally {
			// end() in finally closes the transaction after either a commit or a rollback.
			tran.end();
		}
		return F.Either.Left(bankActTemp);
	}

	/**
	 * @Description: 添加结算账户
	 */
	public F.Either<Boolean, Error> addBankActList(BankActForm[] form, String operationEmp) {

		// 获取状态是否发生改变
		F.Either<Boolean, Error> changeRest = this.getBankActChangeStatus(form);
		if (changeRest.right.isDefined()) {
			return F.Either.Right(changeRest.right.get());
		}

		boolean bankActChangeStatus = changeRest.left.get();
		// 账户状态没有改变
		if (bankActChangeStatus) {
			return F.Either.Left(true);
		}

		// 判断结算交易类型
		F.Either<Boolean, Error> repeatRest = this.isRepeatTransIdByBankActFormArr(form);
		if (repeatRest.right.isDefined()) {
			return F.Either.Right(repeatRest.right.get());
		}

		boolean isrepeatTransId = repeatRest.left.get();
		if (isrepeatTransId) {
			logger.error("BankActService" + FailCoding.BANK_ACT_REPEAT_TRANSID_EXIST);
			return F.Either.Right(FailCoding.BANK_ACT_REPEAT_TRANSID_EXIST);
		}

		Transaction tran = null;
		try {
			tran = Ebean.beginTransaction();
			BankActTemp bankActTemp;
			for (BankActForm bankActForm : form) {
				// An acntId of null or 0 creates a new row; any other value must name an existing
				// row, otherwise the batch is rolled back.
				if (null != bankActForm.getAcntId() && 0 != bankActForm.getAcntId()) {
					BankActTemp srcBankActTemp = Ebean.find(BankActTemp.class, bankActForm.getAcntId());
					if (null == srcBankActTemp) {
						tran.rollback();
						logger.error("BankActService结算账户保存失败" + FailCoding.BANK_ACT_BANK_NOT_EXIST.message);
						return F.Either.Right(FailCoding.BANK_ACT_BANK_NOT_EXIST);
					}
					// 判断账户编号是否是当前账户编号
					if (null != srcBankActTemp.getBankActId()) {
						if (null == bankActForm.getBankActId()) {
							tran.rollback();
							logger.error("BankActService" + FailCoding.BANK_ACT_ID_NOT_UPDATE.message);
							return F.Either.Right(FailCoding.BANK_ACT_ID_NOT_UPDATE);
						}
						if (!bankActForm.getBankActId().equals(srcBankActTemp.getBankActId())) {
							tran.rollback();
							logger.error("BankActService" + FailCoding.BANK_ACT_ID_NOT_UPDATE.message);
							return F.Either.Right(FailCoding.BANK_ACT_ID_NOT_UPDATE);
						}
					} else {
						if (null != bankActForm.getBankActId()) {
							tran.rollback();
							logger.error("BankActService" + FailCoding.BANK_ACT_ID_NOT_UPDATE.message);
							return F.Either.Right(FailCoding.BANK_ACT_ID_NOT_UPDATE);
						}
					}
					// Status, settle type and link are excluded, so an updated row keeps its
					// stored state; all other form properties, including transId, overwrite it.
					BeanUtils.copyProperties(bankActForm, srcBankActTemp,
							new String[] { "status", "settleType", "bankActId" });
					srcBankActTemp.update();
				} else {
					bankActTemp = new BankActTemp();
					BeanUtils.copyProperties(bankActForm, bankActTemp, new String[] { "status", "settleType" });
					// New rows start with status 1 and settle type "1", whatever the form carries.
					bankActTemp.setStatus(1);
					bankActTemp.setSettleType("1");
					bankActTemp.save();
				}
			}
			// 修改商户审核状态
			F.Either<Boolean, Error> examineRest = this.modifyExamineSratus(form[0].getOrgId(), operationEmp);
			if (examineRest.right.isDefined()) {
				tran.rollback();
				return F.Either.Right(examineRest.right.get());
			}
			tran.commit();
		} catch (Exception e) {
			tran.rollback();
			logger.error("BankActService" + FailCoding.BANK_ACT_SAVE_ERROR, e);
			return F.Either.Right(FailCoding.BANK_ACT_SAVE_ERROR);
		} finally {
			tran.end();
		}
		return F.Either.Left(true);
	}

	/**
	 * @Description: 判断交易类型是否重复
	 */
	private F.Either<Boolean, Error> isRepeatTransIdByBankActFormArr(BankActForm[] form) {
		try {
			BankActTemp bankActTemp;
			// An empty array throws here; the catch turns that into BANK_ACT_SAVE_ERROR.
			Integer orgId = form[0].getOrgId();
			Map<String, Integer> map = new HashMap<String, Integer>();

			// 获取机构当前所有结算账户
			List<BankActTemp> bankActTempList = Ebean.find(BankActTemp.class).where().eq("orgId", orgId).findList();
			Set<Integer> bankActIdSet = new HashSet<Integer>();

			// 拼接表单交易类型
			for (BankActForm bankActForm : form) {
				// A row with a null acntId has no stored transIds, so only the form's ids are
				// counted.
				Integer acntId = bankActForm.getAcntId();
				if (null == acntId) {
					// 数据库无记录
					String transIds = bankActForm.getTransId();
					initTransIdMap(transIds, map);
				} else {
					bankActTemp = Ebean.find(BankActTemp.class, acntId);
					if (null != bankActTemp) {
						bankActIdSet.add(bankActTemp.getAcntId());
						// For a stored row, its stored ids are merged with the form's ids before
						// counting. An id present in both counts once, and recording acntId keeps
						// the row out of the organization-wide pass below.
						String transIds = getDifferentTransId(bankActTemp.getTransId(), bankActForm.getTransId());
						initTransIdMap(transIds, map);
					}
				}
			}

			// 拼接数据库其他交易类型
			if (!CollectionUtils.isEmpty(bankActTempList)) {
				int acntId;
				String transIds;
				for (BankActTemp tmpBankActTemp : bankActTempList) {
					acntId = tmpBankActTemp.getAcntId();
					// Accounts of the organization that are not in the form contribute their
					// stored ids.
					if (!bankActIdSet.contains(acntId)) {
						transIds = tmpBankActTemp.getTransId();
						initTransIdMap(transIds, map);
					}
				}
			}

			// 判断是否存在重复
			int num;
			if (!CollectionUtils.isEmpty(map)) {
				for (String transId : map.keySet()) {
					num = map.get(transId);
					// A count above 1 means two accounts share an id. Example: a form row with
					// "01,02" and another stored account with "02" gives {01:1, 02:2}, so the
					// result is true.
					if (num > 1) {
						// 存在重复
						return F.Either.Left(true);
					}
				}
			}
		} catch (Exception e) {
			logger.error("BankActService" + FailCoding.BANK_ACT_SAVE_ERROR.message, e);
			return F.Either.Right(FailCoding.BANK_ACT_SAVE_ERROR);
		}
		return F.Either.Left(false);
	}

	/**
	 * @Description: 合并数据库与表单的交易类型（去重）
	 */
	private String getDifferentTransId(String transIds1, String transId2) {
		// Returns the union of two comma-separated id lists. Pieces are not trimmed here
		// (initTransIdMap trims later), and HashSet order means "01,02" and "02,03" may come back
		// as "03,01,02".
		String[] arr;
		StringBuilder transIds = new StringBuilder();
		Set<String> set = new HashSet<String>();
		if (StringUtils.isNotBlank(transIds1)) {
			arr = transIds1.split(",");
			for (String transId : arr) {
				set.add(transId);
			}
		}
		if (StringUtils.isNotBlank(transId2)) {
			arr = transId2.split(",");
			for (String transId : arr) {
				set.add(transId);
			}
		}
		if (!CollectionUtils.isEmpty(set)) {
			for (String transId : set) {
				transIds.append(transId);
				transIds.append(",");
			}
			if (StringUtils.isNotBlank(transIds.toString())) {
				// Drops the trailing comma left by the append loop; when both inputs are blank the
				// set is empty and "" is returned.
				transIds = new StringBuilder(transIds.substring(0, transIds.length() - 1));
			}
		}
		return transIds.toString();
	}

	/**
	 * @Description: 判断交易类型是否重复
	 */
	private F.Either<Boolean, Error> isRepeatTransIdByBankActForm(BankActForm form) {
		try {
			// 判断新表单交易类型是否存在重复
			Integer orgId = form.getOrgId();
			Map<String, Integer> map = new HashMap<String, Integer>();
			String transIds = form.getTransId();
			// The form's own ids are counted first, so a form with "01,01" is already a duplicate.
			this.initTransIdMap(transIds, map);
			// 判断数据库中其他表单交易类型与当前表单交易类型是否存在重复
			List<BankActTemp> bankActTempList = Ebean.find(BankActTemp.class).where().eq("orgId", orgId).ne("acntId", form.getAcntId()).findList();
			if (!CollectionUtils.isEmpty(bankActTempList)) {
				for (BankActTemp bankActTemp : bankActTempList) {
					transIds = bankActTemp.getTransId();
					this.initTransIdMap(transIds, map);
				}
			}
			int num;
			if (!CollectionUtils.isEmpty(map)) {
				for (String transId : map.keySet()) {
					num = map.get(transId);
					if (num > 1) {
						return F.Either.Left(true);
					}
				}
			}
		} catch (Exception e) {
			logger.error("BankActService" + FailCoding.BANK_ACT_SAVE_ERROR.message, e);
			return F.Either.Right(FailCoding.BANK_ACT_SAVE_ERROR);
		}
		return F.Either.Left(false);
	}

	/**
	 * @Description: 初始化交易类型
	 */
	private void initTransIdMap(String transIds, Map<String, Integer> map) {
		// A null or blank input adds nothing to the map.
		String[] transArr = StringUtils.isBlank(transIds) ? new String[0] : transIds.split(",");
		if (transArr.length > 0) {
			for (String transId : transArr) {
				// Pieces are trimmed and empty ones skipped, so " 01, ,01" yields {01:2}.
				transId = transId.trim();
				if (transId.isEmpty()) {
					continue;
				}
				int num;
				if (!map.containsKey(transId)) {
					map.put(transId, 1);
				} else {
					num = map.get(transId);
					map.put(transId, num + 1);
				}
			}
		}

	}

	/**
	 * @Description: 更新账户编号
	 */
	private F.Either<Boolean, Error> updatePcmAccountId(BankAct bankAct) {
		// The target records depend on the organization type; types other than "2", "3" and "5"
		// update nothing and still return Left(true).
		EntityInfo entityInfo = Ebean.find(EntityInfo.class, bankAct.getOrgId());
		if (null == entityInfo) {
			logger.error("BankActService结算账户保存失败" + FailCoding.BANK_ACT_ORG_ISNULL.message);
			return F.Either.Right(FailCoding.BANK_ACT_ORG_ISNULL);
		}

		String orgType = entityInfo.getOrgType();
		if (StringUtils.isBlank(orgType)) {
			logger.error("BankActService结算账户保存失败" + FailCoding.BANK_ACT_ORG_ISNULL.message + ",orgId:"
					+ bankAct.getOrgId() + ", orgType:" + orgType);
			return F.Either.Right(FailCoding.BANK_ACT_ORG_ISNULL);
		}

		int orgId = entityInfo.getId();
		String orgNo = entityInfo.getOrgNo();
		String transIds = bankAct.getTransId();
		// The transaction ids of the BankAct are split on commas; each trimmed, non-blank piece
		// selects the rows to relink below.
		String[] transIdArr = transIds.split(",");
		// 渠道商或渠道组
		if ("3".equals(orgType) || "5".equals(orgType)) {
			// ChanInfo is used only as an existence check for the channel organization; the rows
			// updated are found by orgId.
			ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", entityInfo.getOrgNo()).findUnique();
			if (null == chanInfo) {
				logger.error("BankActService结算账户保存失败" + FailCoding.BANK_ACT_CHANINFO_NOT_EXIST.message + ",orgId:"
						+ orgId + ", orgType:" + orgType + ",orgNo:" + entityInfo.getOrgNo());
				return F.Either.Right(FailCoding.BANK_ACT_CHANINFO_NOT_EXIST);
			}
			for (String transId : transIdArr) {
				transId = transId.trim();
				if (StringUtils.isNotBlank(transId)) {
					List<ChanRateInfo> chanRateInfoList = Ebean.find(ChanRateInfo.class).where().eq("orgId", orgId)
							.like("transId", transId + "%").findList();
					if (!CollectionUtils.isEmpty(chanRateInfoList)) {
						for (ChanRateInfo chanRateInfo : chanRateInfoList) {
							chanRateInfo.setPcmAccountId(bankAct.getAcntId());
							chanRateInfo.update();
						}
					}
				}
			}
		} else if ("2".equals(orgType)) {
			// 商户
			DealerInfo dealerInfo = Ebean.find(DealerInfo.class).where().eq("merchantNo", orgNo).findUnique();
			if (null == dealerInfo) {
				logger.error("BankActService结算账户保存失败" + FailCoding.BANK_ACT_MERCHANT_NOT_EXIST.message + ",orgId:"
						+ orgId + ", orgType:" + orgType + ",orgNo:" + orgNo);
				return F.Either.Right(FailCoding.BANK_ACT_MERCHANT_NOT_EXIST);
			}
			int merchantId = dealerInfo.getId();
			for (String transId : transIdArr) {
				transId = transId.trim();
				if (StringUtils.isNotBlank(transId)) {
					List<DefrCenterMch> defrCenterMchList = Ebean.find(DefrCenterMch.class).where()
							.eq("merchantId", merchantId).like("transId", transId + "%").findList();
					if (!CollectionUtils.isEmpty(defrCenterMchList)) {
						for (DefrCenterMch defrCenterMch : defrCenterMchList) {
							defrCenterMch.setPcmAccountId(bankAct.getAcntId());
							defrCenterMch.update();
						}
					}
				}
			}
		}
		return F.Either.Left(true);

	}

	/**
	 * @Description: 修改状态是否改变
	 */
	private F.Either<Boolean, Error> getBankActChangeStatus(BankActForm[] form) {
		// Fields in this set are left out of the comparison, so status, settle type, status-change
		// time or version changes alone count as unchanged.
		Set<String> filter = Sets.newHashSet();
		filter.add("settleType");
		filter.add("status");
		filter.add("statusChangeTime");
		filter.add("updateVersion");

		BankActTemp bankActTemp;
		BankActTemp srcBankActTemp;
		// Starts false, so an empty array reports a change.
		Boolean isEq = false;
		for (BankActForm bankActForm : form) {
			bankActTemp = new BankActTemp();
			BeanUtils.copyProperties(bankActForm, bankActTemp);
			// A row without an acntId is new, so the batch counts as changed without any further
			// lookups.
			if (null == bankActTemp.getAcntId()) {
				return F.Either.Left(false);
			}
			srcBankActTemp = Ebean.find(BankActTemp.class, bankActTemp.getAcntId());
			if (null == srcBankActTemp) {
				logger.error("ServiceProviderService修改结算账户失败," + FailCoding.BANK_ACT_BANK_NOT_EXIST.message + " acntId:"
						+ bankActTemp.getAcntId());
				return F.Either.Right(FailCoding.BANK_ACT_BANK_NOT_EXIST);
			}
			// 比较属性值是否发生改变
			isEq = ToolUtils.classOfSrc(bankActTemp, srcBankActTemp, filter);
			if (!isEq) {
				break;
			}
		}
		return F.Either.Left(isEq);
	}

	/**
	 * @Description: 修改审核状态
	 */
	private F.Either<Boolean, Error> modifyExamineSratus(Integer orgId, String operationEmp) {
		// The organization record decides the type: "3" or "5" resets a channel, "2" resets a
		// merchant, and other types change nothing.
		EntityInfo entityInfo = Ebean.find(EntityInfo.class, orgId);
		if (null == entityInfo) {
			logger.error("BankActService结算账户保存失败" + FailCoding.BANK_ACT_ORG_ISNULL.message);
			return F.Either.Right(FailCoding.BANK_ACT_ORG_ISNULL);
		}

		String orgType = entityInfo.getOrgType();
		if (StringUtils.isBlank(orgType)) {
			logger.error("BankActService结算账户保存失败" + FailCoding.BANK_ACT_ORG_ISNULL.message + ",orgId:" + orgId
					+ ", orgType:" + orgType);
			return F.Either.Right(FailCoding.BANK_ACT_ORG_ISNULL);
		}

		// 渠道商或渠道组
		if ("3".equals(orgType) || "5".equals(orgType)) {
			ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", entityInfo.getOrgNo()).findUnique();
			if (null == chanInfo) {
				logger.error("BankActService结算账户保存失败" + FailCoding.BANK_ACT_CHANINFO_NOT_EXIST.message + ",orgId:"
						+ orgId + ", orgType:" + orgType + ",orgNo:" + entityInfo.getOrgNo());
				return F.Either.Right(FailCoding.BANK_ACT_CHANINFO_NOT_EXIST);
			}
			// Only a record in exam state 1 is reset to 0 with an explanation, time and mail flag;
			// any other state is left alone and no log entry is written.
			if (null != chanInfo.getExamState() && 1 == chanInfo.getExamState()) {
				chanInfo.setExamState(0);
				chanInfo.setExamIllu("结算账户信息被修改，请重新审核！");
				chanInfo.setExamTime(new Date());
				chanInfo.setSendEmail(1);
				chanInfo.update();

				// The label for the new state (0) is read from the EXAMINE_STATUS configuration
				// and stored with the exam log entry.
				String activeState = BaseOperation.getCfg("EXAMINE_STATUS", chanInfo.getExamState() + "");

				BaseOperation.addExamineLog(entityInfo.getId(), operationEmp, activeState, chanInfo.getExamIllu());
			}

		} else if ("2".equals(orgType)) { // 商户
			DealerInfo dealerInfo = Ebean.find(DealerInfo.class).where().eq("merchantNo", entityInfo.getOrgNo())
					.findUnique();
			if (null == dealerInfo) {
				logger.error("BankActService结算账户保存失败" + FailCoding.BANK_ACT_MERCHANT_NOT_EXIST.message + ",orgId:"
						+ orgId + ", orgType:" + orgType + ",orgNo:" + entityInfo.getOrgNo());
				return F.Either.Right(FailCoding.BANK_ACT_MERCHANT_NOT_EXIST);
			}
			if (null != dealerInfo.getExamState() && 1 == dealerInfo.getExamState()) {
				dealerInfo.setExamState(0);
				dealerInfo.setExamIllu("结算账户信息被修改，请重新审核！");
				dealerInfo.setExamTime(new Date());
				dealerInfo.setSendEmail(1);
				dealerInfo.update();

				// Same reset and logging as the channel branch, applied to the merchant record.
				String activeState = BaseOperation.getCfg("EXAMINE_STATUS", dealerInfo.getExamState() + "");

				BaseOperation.addExamineLog(entityInfo.getId(), operationEmp, activeState, dealerInfo.getExamIllu());
			}
		}
		return F.Either.Left(true);
	}

	/**
	 * @Description: 初始化服务商的账户信息
	 */
	public F.Either<List<BankAct>, Error> initBankAct(int orgId) {
		// Loads every working row of the organization and passes them to the list overload.
		List<BankActTemp> bankActTempList = Ebean.find(BankActTemp.class).where().eq("orgId", orgId).findList();
		return initBankAct(bankActTempList);
	}

	/**
	 * @Description: 初始化服务商结算账户信息
	 */
	public F.Either<List<BankAct>, Error> initBankAct(List<BankActTemp> bankActTempList) {
		List<BankAct> bankActList = new ArrayList<>();
		BankAct bankAct;
		BankAct sourceBankAct;
		List<BankAct> sourceBankActList = new ArrayList<>();
		// Existing BankAct rows are fetched only when some working row has a positive bankActId,
		// using the first row's orgId; an empty list never reaches get(0) because the count is 0.
		if (bankActTempList.stream().filter(x -> (x.getBankActId() != null) && (x.getBankActId() > 0)).count() > 0
				&& org.apache.commons.collections.CollectionUtils.isNotEmpty(bankActTempList)) {
			sourceBankActList = Ebean.find(BankAct.class).where().eq("orgId", bankActTempList.get(0).getOrgId())
					.findList();
		}
		try {
			// The id and version are not copied, so a new BankAct gets its own generated id and
			// version.
			String[] ignoreProperties = { "acntId", "updateVersion" };
			for (BankActTemp bankActTemp : bankActTempList) {

				Integer bankActId = bankActTemp.getBankActId();
				// An unlinked row gets a new BankAct, and the generated id is written back as its
				// bankActId, so the next call updates that row instead of creating another one.
				if (null == bankActId) {
					bankAct = new BankAct();
					BeanUtils.copyProperties(bankActTemp, bankAct, ignoreProperties);
					bankAct.save();
					bankActTemp.setBankActId(bankAct.getAcntId());
					bankActTemp.update();
					bankActList.add(bankAct);
					continue;
				}
				// A linked row must match a fetched BankAct by id. A bankActId of 0 or below finds
				// none, because nothing was fetched for it, and returns the error.
				sourceBankAct = sourceBankActList.stream()
						.filter(x -> x.getAcntId().equals(bankActTemp.getBankActId())).findFirst().orElse((null));
				if (null == sourceBankAct) {
					logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_EXAMINE_BANKACT_ISNULL.message
							+ " bankActId:" + bankActTemp.getBankActId());
					// Returns at the first unmatched row; rows earlier in the loop have already
					// been saved or updated.
					return F.Either.Right(FailCoding.SERVICE_PROVIDER_EXAMINE_BANKACT_ISNULL);
				}
				BeanUtils.copyProperties(bankActTemp, sourceBankAct, ignoreProperties);
				sourceBankAct.update();
				bankActList.add(sourceBankAct);

			}
		} catch (Exception e) {
			logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_EXAMINE_INIT_BANKACT_ERROR.message, e);
			return F.Either.Right(FailCoding.SERVICE_PROVIDER_EXAMINE_INIT_BANKACT_ERROR);
		}
		return F.Either.Left(bankActList);
	}

}
