/*
 * Finds each merchant's daily reconciliation CSV, named "<merchantNo>_<yyyyMMdd>.csv" in the
 * directory that ReconUtil.getMchBillDir gives for the date, and returns it alone, several of them
 * zipped, or many merged into one summary CSV. Every public method returns an F.Either, with the
 * File on the left and an Error on the right, and callers branch on which side is defined.
 * Summaries check each source file's header and footer shape against the configured item count,
 * copy its detail rows, and recompute the order count and three money totals. Summary files that
 * already exist are returned without being rebuilt.
 */
package com.talvofen.service.finder.mch;

import com.avaje.ebean.Ebean;
import com.google.common.collect.Lists;
import com.talvofen.commons.CSVUtils;
import com.talvofen.commons.DateTools;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.ZipUtils;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 在线商户对账单下载
 */
@Service
public class MchOnLineBillService {

	private final org.slf4j.Logger logger = LoggerFactory.getLogger(MchOnLineBillService.class);

	/**
	 * @param mchNo
	 * @param billDate
	 * @return
	 */
	public F.Either<File, Error> downloadOnLine(String mchNo, Date billDate) {
		// The merchant record only gates existence. Passing a null billType to validate makes any
		// missing-file message call the owner a merchant.
		DealerInfo mch = Ebean.find(DealerInfo.class).where().eq("merchantNo", mchNo).findUnique();
		if (null == mch) {
			return F.Either.Right(FailCoding.MCHINFO_NOT_EXIST);
		}
		return validate(mchNo, billDate, null);
	}

	/**
	 * 1-服务商,2-商户
	 * 
	 * @param mchNo
	 * @param billDate
	 * @param billType
	 * @return
	 */
	public F.Either<File, Error> downloadMchBillFile(String mchNo, Date billDate, String billType) {
		if (StringUtils.isBlank(mchNo)) {
			String errMsg = "商户号不能为空";
			logger.error(errMsg);
			return F.Either.Right(new Error(5555, errMsg));
		}

		// "1" checks a ChanInfo by chanCode and "2" checks a DealerInfo by merchantNo. Any other
		// value, including null, skips the existence check and goes straight to the file check.
		if ("1".equals(billType)) {
			//服务商批量下载
			ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", mchNo).setMaxRows(1).findUnique();
			if (chanInfo == null) {
				String errMsg = "此服务商不存在 mchNo:" + mchNo;
				logger.error(errMsg);
				return F.Either.Right(new Error(5555, errMsg));
			}
		} else if ("2".equals(billType)) {
			//商户批量下载
			DealerInfo mch = Ebean.find(DealerInfo.class).where().eq("merchantNo", mchNo).setMaxRows(1).findUnique();
			if (mch == null) {
				String errMsg = "此商户不存在 mchNo:" + mchNo;
				logger.error(errMsg);
				return F.Either.Right(new Error(5555, errMsg));
			}
		}
		return validate(mchNo, billDate, billType);
	}

	/**
	 * The name is built from the raw mchNo. isWithinDir rejects a value such as "../x" that would
	 * resolve outside root, and that rejection gives the same 5555 error as a missing file. For
	 * billType "1" the message names a service provider; in every other case it names a merchant.
	 */
	private F.Either<File, Error> validate(String mchNo, Date billDate, String billType) {
		File root = ReconUtil.getMchBillDir(billDate);
		String fileName = mchNo + "_" + FastDateFormat.getInstance("yyyyMMdd").format(billDate) + ".csv";
		File billFile = new File(root, fileName);
		if (!isWithinDir(root, billFile) || !billFile.exists()) {
			String type = "商户";
			if (StringUtils.isNotBlank(billType) && "1".equals(billType)) {
				type = "服务商";
			}
			logger.info(type + mchNo + "日期" + DateTools.dateOnly(billDate) + "没有生成对账单");
			return F.Either.Right(new Error(5555, String.format(FailCoding.MCH_ONLINE_BILL_NOT_GENERATE.message, type, mchNo, DateTools.dateOnly(billDate))));
		}
		logger.info("对账单下载成功");
		return F.Either.Left(billFile);
	}

	/**
	 * @param parentMch：当前商户
	 * @param list：当前商户的下级商户列表
	 * @param billDate
	 * @return
	 */
	public F.Either<File, Error> downloadOnLine(DealerInfo parentMch, List<DealerInfo> list, Date billDate) {
		// Files that are missing for the parent or for any child are skipped silently. An error is
		// returned only when none of them exists.
		List<File> fileList = new ArrayList<File>();
		F.Either<File, Error> result = null;
		result = validate(parentMch, billDate);

		//处理当前商户数据
		if (result.left.isDefined()) {
			fileList.add(result.left.get());
		}
		//处理下级商户
		for (DealerInfo mch : list) {
			//只检验下级商户的账单是否已生成
			result = validate(mch, billDate);
			if (result.left.isDefined()) {
				fileList.add(result.left.get());
			}
		}
		//打包对账单文件,zip文件名:商户号_日期
		try {
			if (null != fileList && fileList.size() > 0) {
				// The zip goes next to the first collected file, which is the parent's own file
				// when that exists and a child's otherwise.
				String path = fileList.get(0).getParentFile().getPath();
				String checkTime = FastDateFormat.getInstance("yyyyMMdd").format(billDate);
				String outPath = path + "\\" + parentMch.getMerchantNo() + "_" + checkTime + ".zip";//压缩包路径
				byte[] buffer = new byte[1024];
				ConfigManager.getStr("assets.file.storage.bucket.temp", "temp");
				File outfile = new File(outPath);
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outfile));

				// Each bill becomes one zip entry named after its file, copied in chunks of at
				// most 1024 bytes.
				for (File file : fileList) {
					FileInputStream fis = new FileInputStream(file);
					out.putNextEntry(new ZipEntry(file.getName()));
					int len;
					// 读入需要下载的文件的内容，打包到zip文件
					while ((len = fis.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
					out.closeEntry();
					fis.close();
				}
				out.close();
				return F.Either.Left(outfile);
			}
			return F.Either.Right(FailCoding.PAY_THRIDBILL_NO_EXIST);

		} catch (Exception e) {
			// Any exception while writing the zip is logged and reported as MCH_BILL_DOWN_ERROR.
			logger.error("MchOnLineBillService.downloadOnLine()对账单打包下载-生成商户文件失败,", e);
			return F.Either.Right(FailCoding.MCH_BILL_DOWN_ERROR);
		}
	}


	/**
	 * 下载商户所有在线对账单汇总
	 *
	 * @param mchNo
	 * @param billDate
	 * @return
	 */
	public F.Either<File, Error> downloadMchBillFile(String mchNo, Date billDate) {
		if (StringUtils.isBlank(mchNo)) {
			String errMsg = "商户号不能为空";
			logger.error(errMsg);
			return F.Either.Right(new Error(5555, errMsg));
		}
		// Looks up only by merchantNo. The children are found afterwards by groupNo equal to this
		// same number.
		DealerInfo mch = Ebean.find(DealerInfo.class).where().eq("merchantNo", mchNo).findUnique();

		if (mch == null) {
			String errMsg = "此商户不存在 mchNo:" + mchNo;
			logger.error(errMsg);
			return F.Either.Right(new Error(5555, errMsg));
		}
		//如果是单独的商户，不存在下级，则只下载当前商户
		F.Either<File, Error> rest = validate(mch, billDate);

		//寻找当前商户下的所有下级商户
		List<DealerInfo> childList = Ebean.find(DealerInfo.class).where().eq("groupNo", mchNo).findList();

		//获取下级商户的对账单文件
		List<File> mchBillFileChildList = getMchBillFileList(childList, billDate);

		// When there are no children, or no child has a file for the date, the result is just the
		// parent's own file or its 404 error from validate.
		if (CollectionUtils.isEmpty(childList) || CollectionUtils.isEmpty(mchBillFileChildList)) {
			//不存在下级商户
			if (rest.right.isDefined()) {
				logger.error(rest.right.get().message);
				return F.Either.Right(rest.right.get());
			}
			return F.Either.Left(rest.left.get());
		} else {
			//存在下级商户
			//获取当前商户及其下级商户列表
			List<DealerInfo> mchList = new ArrayList<DealerInfo>();
			// The parent goes first, so its header and summary-title rows lead the summary.
			// getMchBillFileList drops missing files, though, so a child's file can end up first.
			mchList.add(mch);
			mchList.addAll(childList);

			//获取商户对账单列表
			List<File> mchBillFileList = getMchBillFileList(mchList, billDate);

			//汇总商户对账单列表
			//1,生成文件名
			String fileName = getBillFileName(mchNo, billDate);
			// For example, merchant M001 gives M001_yyyyMMdd_sum.csv in the bill directory for the
			// date.
			fileName = fileName + "_sum";
			String path = ReconUtil.getMchBillDir(billDate).getAbsolutePath();//当前商户对账单的目录
			File outfile = new File(path, fileName + ".csv");
			// A summary that already exists is returned as it is, so later changes to the source
			// bills are not reflected while that file is there.
			if (outfile.exists()) {
				return F.Either.Left(outfile);
			}
			return generateSummarizeMchBillDataByMchList(mchBillFileList, fileName, billDate);
		}
	}

	/**
	 * 服务商完整对账单下载
	 *
	 * @param chanProNo
	 * @param billDate
	 * @return
	 */
	public F.Either<File, Error> downloadChanProBillFile(String chanProNo, Date billDate) {
		if (StringUtils.isBlank(chanProNo)) {
			String errMsg = "服务商号不能为空";
			logger.error(errMsg);
			return F.Either.Right(new Error(5555, errMsg));
		}

		/**
		 * 根据服务商号获取该服务商下的所有二级商户列表
		 */
		List<DealerInfo> list = Ebean.find(DealerInfo.class).where().eq("chanProNo", chanProNo).findList();

		// The empty check covers only the query result. If none of these merchants has a file,
		// generateSummarizeMchBillDataByMchList returns PAY_THRIDBILL_NO_EXIST.
		if (CollectionUtils.isEmpty(list)) {
			String errMsg = "此服务商下没有商户 chanProNo:" + chanProNo;
			logger.error(errMsg);
			return F.Either.Right(new Error(5555, errMsg));
		}

		/**
		 * 生成文件名
		 */
		String fileName = getBillFileName(chanProNo, billDate);
		// The "_prov" suffix keeps provider summaries apart from the "_sum" merchant summaries in
		// the same directory.
		fileName = fileName + "_prov";
		String path = ReconUtil.getMchBillDir(billDate).getAbsolutePath();//当前商户对账单的目录
		File outfile = new File(path, fileName + ".csv");
		if (outfile.exists()) {
			return F.Either.Left(outfile);
		}

		//获取商户对账单列表
		List<File> mchBillFileList = getMchBillFileList(list, billDate);

		//汇总商户对账单列表
		return generateSummarizeMchBillDataByMchList(mchBillFileList, fileName, billDate);
	}

	/**
	 * 生成对账单文件名
	 *
	 * @param mchNo
	 * @param billDate
	 * @return
	 */
	public String getBillFileName(String mchNo, Date billDate) {
		// Removing the dashes gives the same yyyyMMdd form that the per-merchant CSV names use.
		String fileName = "";
		String dateStr = DateTools.dateToString(billDate, "yyyy-MM-dd");
		dateStr = dateStr.replaceAll("-", "");
		fileName = mchNo + "_" + dateStr;
		return fileName;
	}

	/**
	 * 根据商户列表生成完整的汇清总对账单数据
	 *
	 * @param mchBillFileList
	 * @param fileName
	 * @param billDate
	 * @return
	 */
	private F.Either<File, Error> generateSummarizeMchBillDataByMchList(List<File> mchBillFileList, String fileName, Date billDate) {
		try {
			// An empty list gives PAY_THRIDBILL_NO_EXIST, and the output file is not created.
			if (null != mchBillFileList && mchBillFileList.size() > 0) {
				String path = ReconUtil.getMchBillDir(billDate).getAbsolutePath();//当前商户对账单的目录
				File outfile = new File(path, fileName + ".csv");

				//获取并汇总当前商户所有下级商户的对账单数据
				F.Either<List<String>, Error> mchBillDataListRest = summarizeMchBillData(mchBillFileList);
				if (mchBillDataListRest.right.isDefined()) {
					return F.Either.Right(mchBillDataListRest.right.get());
				}
				List<String> mchBillDataList = mchBillDataListRest.left.get();

				//生成所有当前商户下级所有商户的对账单汇总文件
				CSVUtils.exportCsv(outfile, mchBillDataList);
				return F.Either.Left(outfile);
			} else {
				logger.error(FailCoding.PAY_THRIDBILL_NO_EXIST.message);
				return F.Either.Right(FailCoding.PAY_THRIDBILL_NO_EXIST);
			}
		} catch (Exception e) {
			// Runtime failures also land here, for instance an index past the end of a short row,
			// and the exception text is appended to BILL_FILE_DOWNLOAD_FORMAT_ERROR.
			logger.error(FailCoding.BILL_FILE_DOWNLOAD_FORMAT_ERROR.message, e);
			return F.Either.Right(FailCoding.BILL_FILE_DOWNLOAD_FORMAT_ERROR.after(e.getMessage()));
		}
	}

	/**
	 * 汇总所有商户对账单数据
	 *
	 * @param mchBillFileList
	 * @return
	 */
	private F.Either<List<String>, Error> summarizeMchBillData(List<File> mchBillFileList) {
		// Each file is expected to hold a header in row 0, detail rows from 1 to size-3, a summary
		// header in row size-2 and summary values in the last row.
		int billFileItemNum = getBillFileItemNum();
		List<String> mchBillDataList = new ArrayList<String>();
		String title = null;
		String summaryTitle = null;
		int orderNum = 0;//订单数量
		BigDecimal tradeSumMoney = new BigDecimal(0);//成功交易总额
		BigDecimal refundSumMoney = new BigDecimal(0);//成功退款总金额
		BigDecimal redRefundSumMoney = new BigDecimal(0);//补款总金额

		if (mchBillFileList != null && mchBillFileList.size() > 0) {
			// The first file supplies the header and summary header that are written once into the
			// output. It is read again in the loop below for its detail rows.
			List<String> dataList = CSVUtils.importCsv(mchBillFileList.get(0));
			F.Either<Boolean, Error> rest = verifyBillFileFormat(mchBillFileList.get(0).getAbsolutePath(), dataList, billFileItemNum);
			if (rest.right.isDefined()) {
				return F.Either.Right(rest.right.get());
			}

			title = dataList.get(0);
			summaryTitle = dataList.get(dataList.size() - 2);
		}
		mchBillDataList.add(title);
		for (File file : mchBillFileList) {
			String currentFilePath = file.getAbsolutePath();
			List<String> dataList = CSVUtils.importCsv(file);
			F.Either<Boolean, Error> rest = verifyBillFileFormat(currentFilePath, dataList, billFileItemNum);
			if (rest.right.isDefined()) {
				return F.Either.Right(rest.right.get());
			}
			// For example, a 10-line file adds 7 orders, and two files with 7 and 3 detail rows
			// give orderNum 10.
			orderNum = orderNum + (dataList.size() - 3);//计算订单总量
			for (int i = 1; i < dataList.size() - 2; i++) {
				int currentLineNum = i + 1;
				String mchBillData = dataList.get(i);
				mchBillDataList.add(mchBillData);
				// Detail cells are split on ",`", while verifyBillFileFormat splits header rows on
				// a plain ",".
				String[] mchBillDataArr = mchBillData.split(",`");//每项以,`分隔
				//验证每行账单项
				F.Either<Boolean, Error> billFileLineContentRest = verifyBillFileLineContent(currentLineNum, currentFilePath, mchBillDataArr, billFileItemNum);
				if (billFileLineContentRest.right.isDefined()) {
					return F.Either.Right(billFileLineContentRest.right.get());
				}

				String errMsg = "【currentFile:" + currentFilePath + " currentLineNum:" + currentLineNum + " is error!】";

				// The row has already passed the item-count check, which needs at least
				// billFileItemNum-1 items. With the default of 22, indexes 12, 16 and 17 exist.
				String tradeMoneyStr = mchBillDataArr[12];
				String refundMoneyStr = mchBillDataArr[16];
				String redRefundMoneyStr = mchBillDataArr[17];

				try {
					// BigDecimal.add keeps the larger scale, so "1.50" plus "2" totals to 3.50.
					tradeSumMoney = tradeSumMoney.add(parseBigDecimal(tradeMoneyStr));//计算成功交易总款
				} catch (Exception e) {
					logger.error(FailCoding.BILL_FILE_DOWNLOAD_BILL_TRADE_MONEY_ERROR.message + errMsg, e);
					return F.Either.Right(FailCoding.BILL_FILE_DOWNLOAD_BILL_TRADE_MONEY_ERROR.after(errMsg));
				}

				try {
					refundSumMoney = refundSumMoney.add(parseBigDecimal(refundMoneyStr));//计算成功退款总款
				} catch (Exception e) {
					logger.error(FailCoding.BILL_FILE_DOWNLOAD_BILL_REFUND_MONEY_ERROR.message + errMsg, e);
					return F.Either.Right(FailCoding.BILL_FILE_DOWNLOAD_BILL_REFUND_MONEY_ERROR.after(errMsg));
				}

				try {
					redRefundSumMoney = redRefundSumMoney.add(parseBigDecimal(redRefundMoneyStr));//计算补款总额
				} catch (Exception e) {
					logger.error(FailCoding.BILL_FILE_DOWNLOAD_BILL_RED_REFUND_MONEY_ERROR.message + errMsg, e);
					return F.Either.Right(FailCoding.BILL_FILE_DOWNLOAD_BILL_RED_REFUND_MONEY_ERROR.after(errMsg));
				}
			}
		}
		// The original summary header is reused, but the summary values are recomputed, not
		// copied. That keeps them consistent with the merged detail rows.
		mchBillDataList.add(summaryTitle);

		// The row uses the same backtick-prefixed cell style, for example "`10,`3.50,`0,`0",
		// matching the four fields the summary header must have.
		String summaryData = "`" + orderNum + ",`" + tradeSumMoney + ",`" + refundSumMoney + ",`" + redRefundSumMoney;
		mchBillDataList.add(summaryData);
		return F.Either.Left(mchBillDataList);
	}

	/**
	 * 验证对账单文件格式是否符合
	 *
	 * @param currentFilePath
	 * @param dataList
	 * @param billFileItemNum
	 * @return
	 */
	private F.Either<Boolean, Error> verifyBillFileFormat(String currentFilePath, List<String> dataList, int billFileItemNum) {
		// Files that are empty or unreadable into rows fail here before any row is indexed.
		if (CollectionUtils.isEmpty(dataList)) {
			logger.error("MchOnLineBillService" + FailCoding.BILL_FILE_DOWNLOAD_FILE_CONTENT_ISNULL.message + "【" + currentFilePath + "】");
			return F.Either.Right(FailCoding.BILL_FILE_DOWNLOAD_FILE_CONTENT_ISNULL);
		}

		String titleContent = dataList.get(0);
		String[] titleArr = titleContent.split(",");
		// The header must split into exactly billFileItemNum fields, which is 22 unless
		// BILL_FILE_ITEM_NUM says otherwise.
		if (titleArr.length != billFileItemNum) {
			logger.error("MchOnLineBillService" + FailCoding.BILL_FILE_DOWNLOAD_FORMAT_ERROR.message + "【" + currentFilePath + "】" + "当前账单文件标题数目不正确，应有" + billFileItemNum + "个标题");
			return F.Either.Right(FailCoding.BILL_FILE_DOWNLOAD_FORMAT_ERROR);
		}

		//1.检测下载的对账单内容是否至少为3行
		if (dataList.size() < 3) {
			logger.error("MchOnLineBillService" + FailCoding.BILL_FILE_DOWNLOAD_FORMAT_ERROR.message + "【" + currentFilePath + "】" + "账单内容不足3行");
			return F.Either.Right(FailCoding.BILL_FILE_DOWNLOAD_FORMAT_ERROR);
		}

		//2.检测对账单汇总标题数量
		String summarTitleContent = dataList.get(dataList.size() - 2);
		String[] summarTitleArr = summarTitleContent.split(",");
		// Exactly four fields are required, matching the four totals written into the merged
		// summary row.
		if (summarTitleArr.length != 4) {
			logger.error("MchOnLineBillService" + FailCoding.BILL_FILE_DOWNLOAD_FORMAT_ERROR.message + "【" + currentFilePath + "】" + "当前账单文件汇总标题数目不正确，应有4个标题");
			return F.Either.Right(FailCoding.BILL_FILE_DOWNLOAD_FORMAT_ERROR);
		}
		return F.Either.Left(true);
	}

	/**
	 * 商户及服务商对账单批量下载
	 *
	 * @param mchNo
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public F.Either<File, Error> downloadMchBillZip(String mchNo, Date startTime, Date endTime) {
		// Visits each day from startTime while it is before endTime plus one day. For example,
		// start D and end D+2 at the same time of day cover D, D+1 and D+2. A start after the end
		// collects nothing.
		Date date = startTime;
		List<File> files = Lists.newArrayList();
		try {
			while (date.before(DateTools.addDay(1, endTime))) {
				File root = ReconUtil.getMchBillDir(date);
				String fileName = mchNo + "_" + FastDateFormat.getInstance("yyyyMMdd").format(date) + ".csv";
				File billFile = new File(root, fileName);
				// The date is advanced before the skip check, so the continue below cannot loop on
				// the same day.
				date = DateTools.addDay(1, date);
				if (!isWithinDir(root, billFile) || !billFile.exists()) {
					continue;
				}
				files.add(billFile);
			}
			if (files.size() > 0) {
				// The archive is placed in endTime's bill directory under the name mchNo.zip. The
				// path is checked against that directory before writing.
				String path = ReconUtil.getMchBillDir(endTime).getAbsolutePath();
				if (!isWithinDir(new File(path), new File(path, mchNo + ".zip"))) {
					return F.Either.Right(FailCoding.PAY_THIRD_BILL_NOT_EXIST);
				}
				ZipUtils.fileToZip(files, path, mchNo);
				//文件地址+mchNo.zip
				File file = new File(path, mchNo + ".zip");
				// The returned File is built from the same path and name that were passed to
				// ZipUtils.fileToZip.
				return F.Either.Left(file);
			} else {
				return F.Either.Right(FailCoding.PAY_THIRD_BILL_NOT_EXIST);
			}

		} catch (Exception e) {
			logger.error("对账单下载异常：", e);
			return F.Either.Right(FailCoding.MCH_ONLINE_BILL_DOWNLOAD_ERROR);
		}
	}

	/**
	 * 验证对账单每行数据内容
	 *
	 * @param currentLineNum
	 * @param currentFilePath
	 * @param mchBillDataArr
	 * @param billFileItemNum
	 * @return
	 */
	private F.Either<Boolean, Error> verifyBillFileLineContent(int currentLineNum, String currentFilePath, String[] mchBillDataArr, int billFileItemNum) {
		String errMsg = "【currentFile:" + currentFilePath + " currentLineNum:" + currentLineNum + " is error!】";

		// A row may have billFileItemNum items or one fewer, so 21 or 22 by default. String.split
		// drops trailing empty strings, so a row ending in an empty cell loses one item.
		if (billFileItemNum != mchBillDataArr.length && (billFileItemNum - 1) != mchBillDataArr.length) {
			//允许比标准项数少一项
			logger.error("MchOnLineBillService" + FailCoding.BILL_FILE_DOWNLOAD_BILL_FILE_ITEM_NUM_ERROR.message + errMsg + "每行应当为" + billFileItemNum + "项");
			return F.Either.Right(FailCoding.BILL_FILE_DOWNLOAD_BILL_FILE_ITEM_NUM_ERROR.after(errMsg));
		}

		// These are the trade, refund and red-refund amount columns, the same three that
		// summarizeMchBillData adds up.
		String tradeMoneyStr = mchBillDataArr[12];
		String refundMoneyStr = mchBillDataArr[16];
		String redRefundMoneyStr = mchBillDataArr[17];

		try {
			parseBigDecimal(tradeMoneyStr);//校验交易金额
		} catch (Exception e) {
			logger.error(FailCoding.BILL_FILE_DOWNLOAD_BILL_TRADE_MONEY_ERROR.message + errMsg, e);
			return F.Either.Right(FailCoding.BILL_FILE_DOWNLOAD_BILL_TRADE_MONEY_ERROR.after(errMsg));
		}

		try {
			parseBigDecimal(refundMoneyStr);//校验退款金额
		} catch (Exception e) {
			logger.error(FailCoding.BILL_FILE_DOWNLOAD_BILL_REFUND_MONEY_ERROR.message + errMsg, e);
			return F.Either.Right(FailCoding.BILL_FILE_DOWNLOAD_BILL_REFUND_MONEY_ERROR.after(errMsg));
		}

		try {
			parseBigDecimal(redRefundMoneyStr);//校验补款金额
		} catch (Exception e) {
			logger.error(FailCoding.BILL_FILE_DOWNLOAD_BILL_RED_REFUND_MONEY_ERROR.message + errMsg, e);
			return F.Either.Right(FailCoding.BILL_FILE_DOWNLOAD_BILL_RED_REFUND_MONEY_ERROR.after(errMsg));
		}
		return F.Either.Left(true);
	}

	/**
	 * 解析字符串
	 *
	 * @param source
	 * @return
	 */
	private BigDecimal parseBigDecimal(String source) {
		// A blank or null cell counts as zero. Any other non-numeric text throws
		// NumberFormatException, which the callers map to the error for that column.
		if (StringUtils.isNotBlank(source)) {
			return new BigDecimal(source);
		}
		return new BigDecimal(0);
	}

	/**
	 * 判断文件是否位于指定目录下
	 *
	 * @param dir
	 * @param file
	 * @return
	 */
	private static boolean isWithinDir(File dir, File file) {
		try {
			// Canonical paths resolve ".." and symbolic links, so the comparison uses real
			// locations.
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			// The trailing separator stops a sibling such as ".../bills20" from matching base
			// ".../bills2". It also means the directory itself never counts as inside.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			// When a path cannot be resolved, the file is treated as outside the directory, and
			// callers report it as not found.
			return false;
		}
	}

	/**
	 * 获取下级所有商户对账单文件
	 *
	 * @param parentMch
	 * @param list
	 * @param billDate
	 * @return
	 */
	private List<File> getMchBillFileList(DealerInfo parentMch, List<DealerInfo> list, Date billDate) {
		// The parent's file comes first, then the children's in list order. Merchants without a
		// file for the date are left out.
		List<File> fileList = new ArrayList<File>();
		F.Either<File, Error> result = null;
		result = validate(parentMch, billDate);

		if (result.left.isDefined()) {//处理当前商户数据
			fileList.add(result.left.get());
		}

		for (DealerInfo mch : list) {
			result = validate(mch, billDate);
			if (result.left.isDefined()) {
				fileList.add(result.left.get());
			}
		}
		return fileList;
	}

	/**
	 * 获取所有商户对账单文件
	 *
	 * @param list
	 * @param billDate
	 * @return
	 */
	private List<File> getMchBillFileList(List<DealerInfo> list, Date billDate) {
		// Keeps list order and drops merchants whose file is missing, so the result can be empty
		// even when the list is not.
		List<File> fileList = new ArrayList<File>();
		F.Either<File, Error> result = null;
		for (DealerInfo mch : list) {
			result = validate(mch, billDate);
			if (result.left.isDefined()) {
				fileList.add(result.left.get());
			}
		}
		return fileList;
	}

	/**
	 * Unlike the String overload, this builds the name from getMerchantNo without an isWithinDir
	 * check, and it reports absence with code 404 and the MCH_ONLINE_BILL_MCH_NOT_GENERATE_BILL
	 * message.
	 */
	protected F.Either<File, Error> validate(DealerInfo mch, Date billDate) {
		File root = ReconUtil.getMchBillDir(billDate);
		String fileName = mch.getMerchantNo() + "_" + FastDateFormat.getInstance("yyyyMMdd").format(billDate) + ".csv";
		File billFile = new File(root, fileName);
		if (!billFile.exists()) {
			return F.Either.Right(new Error(404, String.format(FailCoding.MCH_ONLINE_BILL_MCH_NOT_GENERATE_BILL.message, mch.getMerchantNo(), DateTools.dateToString(billDate, "yyyy-MM-dd"))));
		}
		return F.Either.Left(billFile);
	}

	/**
	 * 获取对账单项目数量
	 *
	 * @return
	 */
	public int getBillFileItemNum() {
		// Reads the BILL_FILE_ITEM_NUM global setting. A missing record or a null value falls back
		// to 22, and 22 is also passed to Libs.toInt as its default.
		return Optional.
				ofNullable(BaseOperation.findSysGlobalcfg("BILL_FILE_ITEM_NUM", 0))
				.map(SystemGlobalConfig::getValue)
				.map(x -> Libs.toInt(x, 22))
				.orElse(22);
	}

}
