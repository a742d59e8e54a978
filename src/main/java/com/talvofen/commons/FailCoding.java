/*
 * Declares the business failure codes as shared constants of the library Error type, which is
 * imported in place of java.lang.Error. Each constant pairs a code with a Chinese message. Some
 * messages end in a colon or comma, ready for detail text to follow. Several codes share the same
 * message text, so callers that need to tell failures apart should compare codes or references
 * rather than messages.
 */
package com.talvofen.commons;

import com.talvofen.supports.lib.Error;

/**
 * 业务失败码：每个常量是一个共享的 {@link Error} 单例（调用方按引用比较，勿用 new 复制）。
 * 错误码自 10001 起按名称字母顺序连续编号。
 * 两个常量的信息是格式串：MCH_ONLINE_BILL_NOT_GENERATE（类型、编号、日期）与
 * MCH_ONLINE_BILL_MCH_NOT_GENERATE_BILL（商户号、日期），由调用方 String.format 填充。
 */
public class FailCoding {

  /**
   * The message ends with a colon so the payment type can follow it.
   */
  public static final Error ACCOUNT_CONFIG_DEFR_CENTER_ISNULL = new Error(10001, "关联受理机构的支付中心为空，支付类型：");

  public static final Error ACCOUNT_CONFIG_NOT_CONFIG_SECURITY = new Error(10002, "微信公众号配置未配置安全证书");

  /**
   * The message ends with a colon, leaving room for the payment type.
   */
  public static final Error ACCOUNT_CONFIG_TRANS_TYPE_ISNULL = new Error(10003, "关联受理机构支付中心的支付类型为空：");

  public static final Error ADD_DETAILS_FAIL = new Error(10004, "完善渠道商/服务商详细信息失败");

  public static final Error AGENTPAY_ACCOUNT_NOT_EXIST = new Error(10005, "代付资金账户不存在");

  public static final Error AGENTPAY_BRANCH_NO_ERROR = new Error(10006, "对公收款联行号不存在");

  public static final Error AGENTPAY_CARNO_ERROR = new Error(10007, "代付收款卡号错误");

  public static final Error AGENTPAY_CASH_MCH_DB_ERROR = new Error(10008, "查询过渡收款商户数据异常");

  public static final Error AGENTPAY_DETAIL_MCHNO_ERROR = new Error(10009, "未配置代付电子账户");

  public static final Error AGENTPAY_DETAIL_QUERY_ERROR = new Error(10010, "代付打款异常");

  public static final Error AGENTPAY_DETAIL_QUERY_ORDER_ERROR = new Error(10011, "代付查单异常");

  public static final Error AGENTPAY_MCHNO_ERROR = new Error(10012, "查询代付电子账户异常");

  public static final Error AGENTPAY_ORDER_ERROR = new Error(10013, "代付付款失败");

  public static final Error AGENTPAY_PAY_QUERY_ORDER = new Error(10014, "代付单据状态已变更，请重新查单");

  public static final Error AGENTPAY_PAY_QUERY_OUTTRADENO = new Error(10015, "代付查单失败，上游订单状态异常");

  public static final Error AGENTPAY_QUERY_DG_RETURN_EXIST = new Error(10016, "结算商户未配置付款账户");

  public static final Error AGENTPAY_QUERY_ORDER_ERROR = new Error(10017, "代付查单失败");

  public static final Error AGENTPAY_QUERY_RETURN_EXIST = new Error(10018, "代付单据不存在");

  public static final Error AGENTPAY_SAVE_DATA_ERROR = new Error(10019, "修改代付状态数据异常");

  public static final Error AGENTPAY_SAVE_ORDER_ERROR = new Error(10020, "代付数据保存异常");

  public static final Error AGENT_ACT_NOT_EXIST = new Error(10021, "代理商结算账户不存在");

  public static final Error AGENT_CANNOT_UPDATE_FROZEN_EXAM = new Error(10022, "未审核通过的代理商不能冻结");

  public static final Error AGENT_CANNOT_UPDATE_WAIT_EXAM = new Error(10023, "代理商不能改为待审核状态");

  public static final Error AGENT_CREATE_USER_INFO_ERROR = new Error(10024, "创建代理商登录账户失败");

  public static final Error AGENT_DELETE_ERROR = new Error(10025, "删除代理商失败");

  public static final Error AGENT_EXAMINE_BANKACT_ISNULL = new Error(10026, "代理商结算账户为空，不能审核");

  public static final Error AGENT_EXAMINE_BANKACT_MORE = new Error(10027, "代理商结算账户存在多条");

  public static final Error AGENT_IS_NOT_FOUNT = new Error(10028, "代理商未找到");

  public static final Error AGENT_MANAGER_ERROR = new Error(10029, "新增代理商失败");

  public static final Error AGENT_NAME_ERROR = new Error(10030, "代理商名称含有非法字符");

  public static final Error AGENT_NAME_EXIST = new Error(10031, "代理商名称已存在");

  public static final Error AGENT_NAME_ISNULL = new Error(10032, "代理商名称不能为空");

  public static final Error AGENT_NOT_EXIST = new Error(10033, "代理商不存在");

  public static final Error AGENT_NOT_HAVE_ACT = new Error(10034, "代理商未配置结算账户");

  public static final Error AGENT_NOT_HAVE_RATE = new Error(10035, "代理商未开通该支付类型");

  public static final Error AGENT_ORGNO_EXIT = new Error(10036, "机构编号已存在");

  public static final Error AGENT_RATE_ACT_NOT_EXIST = new Error(10037, "代理商费率对应的结算账户不存在");

  public static final Error AGENT_RATE_ARRAY_UNDEFINE = new Error(10038, "费率信息为空");

  public static final Error AGENT_RATE_BANKCODE_ERROR = new Error(10039, "银行代码与代理商所属银行不一致");

  public static final Error AGENT_RATE_CANNOT_UPDATE_BANKNO = new Error(10040, "不能修改费率的所属银行");

  public static final Error AGENT_RATE_CANNOT_UPDATE_TRANSID = new Error(10041, "不能修改费率的支付类型");

  public static final Error AGENT_RATE_EXIST = new Error(10042, "代理商已存在相同的费率信息");

  public static final Error AGENT_RATE_NOT_EXIST = new Error(10043, "代理商费率信息不存在");

  public static final Error AGENT_SALESMAN_ACTIVE_NOT_EXIST = new Error(10044, "业务员未激活");

  public static final Error AGENT_SALESMAN_ADD_USER_ERROR = new Error(10045, "创建业务员登录用户失败");

  public static final Error AGENT_SALESMAN_DELETE_ERROR = new Error(10046, "删除业务员失败");

  public static final Error AGENT_SALESMAN_NOT_FOUND = new Error(10047, "业务员不存在");

  public static final Error AGENT_SALESMAN_SAVE_ERROR = new Error(10048, "保存业务员失败");

  public static final Error AGENT_SALESMAN_SEARCH_ERROR = new Error(10049, "查询业务员失败");

  public static final Error AGENT_SAME_EXAM = new Error(10050, "审核状态未变化");

  public static final Error AGENT_SAVE_ERROR = new Error(10051, "保存代理商失败");

  public static final Error AGENT_SENDMSG_EXAMSTATE_ERROR = new Error(10052, "代理商未审核通过，不能发送通知");

  public static final Error AGENT_TRADE_COUNT_EXPORT_ERROR = new Error(10053, "机构业务数据统计导出失败");

  public static final Error AGENT_UPDATE_ACT_ERROR = new Error(10054, "修改代理商账户信息失败");

  public static final Error AGENT_UPDATE_EXAM_ERROR = new Error(10055, "代理商审核失败");

  public static final Error AGENT_WAP_PUBLIC_SIGN_ERROR = new Error(10056, "对方支付中心已被使用");

  public static final Error AGENT_ZXBANK_CHANNEL_TYPE = new Error(10057, "未配置中信银行通道类型");

  /**
   * The message ends with a colon, so the parse detail can follow it.
   */
  public static final Error ANALYSE_BILLMAP_ERROR = new Error(10058, "账单解析错误：");

  public static final Error APPLY_ADD_ERROR = new Error(10059, "新增进件信息失败");

  public static final Error APPLY_APPLY_STATE_ERROR = new Error(10060, "进件状态错误");

  public static final Error APPLY_BANK_ACT_NOT_EXIST = new Error(10061, "进件结算账户不存在");

  public static final Error APPLY_CENTER_NOT_MAPPING_BANK = new Error(10062, "支付中心未关联银行");

  public static final Error APPLY_CHAN_NOT_EXIST = new Error(10063, "进件支付渠道不存在");

  public static final Error APPLY_CONFIG_ERROR = new Error(10064, "进件接口配置解析错误");

  public static final Error APPLY_CONFIG_NOT_EXIST = new Error(10065, "进件接口未配置");

  public static final Error APPLY_DEALER_CATEGORY_NOT_EXIST = new Error(10066, "商户行业类别未映射");

  public static final Error APPLY_EXIST = new Error(10067, "进件信息已存在");

  public static final Error APPLY_FALG_CONFIG_NOT_EXIST = new Error(10068, "进件开关未配置");

  public static final Error APPLY_GATEWAY_CERT_NOT_EXIST = new Error(10069, "进件网关证书不存在");

  public static final Error APPLY_MCH_CATEGORY_MAPPING = new Error(10070, "商户行业类别未与通道行业类别映射");

  public static final Error APPLY_MCH_CENTER_ERROR = new Error(10071, "商户支付配置错误");

  public static final Error APPLY_MCH_CENTER_NOT_EXIST = new Error(10072, "商户支付配置不存在");

  public static final Error APPLY_MCH_NOT_CHECK_ERROR = new Error(10073, "商户未审核通过，不能进件");

  public static final Error APPLY_MCH_TRANS_TYPE_NOTEXIST = new Error(10074, "商户支付类型不存在");

  public static final Error APPLY_NOT_DATA = new Error(10075, "没有可进件的数据");

  public static final Error APPLY_NOT_EXIST = new Error(10076, "进件信息不存在");

  /**
   * The message ends with "channel:", leaving the channel name to follow.
   */
  public static final Error APPLY_PROVIDER_NO_NOT_EXIST = new Error(10077, "未配置授权商户号，通道：");

  public static final Error APPLY_QUERY_ERROR = new Error(10078, "查询进件信息失败");

  public static final Error APPLY_SECRET_KEY_NOT_EXIST = new Error(10079, "进件接口未配置签名密钥");

  public static final Error APPLY_SERVER_MCH_EXIST = new Error(10080, "未找到银行对应的服务商");

  public static final Error APPLY_SERVER_MCH_NOT_EXIST = new Error(10081, "进件服务商不存在");

  public static final Error APPLY_SHORT_NAME_NOT_EXIST = new Error(10082, "商户未设置商家简称");

  public static final Error APPLY_STATE_ERROR = new Error(10083, "进件失败");

  public static final Error APPLY_STATE_OK_ALLY_IS_NULL = new Error(10084, "进件成功时第三方商户号不能为空");

  public static final Error APPLY_SUCCESSFUL_EXIST = new Error(10085, "已存在进件成功的记录");

  public static final Error APPLY_TRANS_TYPE_EXIST = new Error(10086, "该支付类型已存在进件");

  public static final Error APPLY_UPDATE_ERROR = new Error(10087, "编辑进件信息失败");

  public static final Error AREA_CODE_EXIT = new Error(10088, "区域代码已存在");

  public static final Error AREA_NOT_EXIT = new Error(10089, "区域不存在");

  public static final Error BANKACCOUNT_BIND = new Error(10090, "银行账号已被绑定，不能删除");

  public static final Error BANKACCOUNT_EXSIT = new Error(10091, "银行账号已存在");

  public static final Error BANKACCOUNT_NOTFIND = new Error(10092, "银行账号不存在");

  /**
   * Same message as BANK_ACT_NOT_EXIST (10099); only the code differs.
   */
  public static final Error BANKACT_NOTEXIST = new Error(10093, "结算账户不存在");

  public static final Error BANK_ACT_BANK_NOT_EXIST = new Error(10094, "结算账户所属银行不存在");

  public static final Error BANK_ACT_CHANINFO_NOT_EXIST = new Error(10095, "结算账户所属渠道不存在");

  public static final Error BANK_ACT_ID_NOT_UPDATE = new Error(10096, "结算账户编号不能修改");

  public static final Error BANK_ACT_MERCHANT_NOT_EXIST = new Error(10097, "结算账户所属商户不存在");

  public static final Error BANK_ACT_NOT_DEPLOY = new Error(10098, "未配置结算账户");

  /**
   * Same text as BANKACT_NOTEXIST (10093).
   */
  public static final Error BANK_ACT_NOT_EXIST = new Error(10099, "结算账户不存在");

  public static final Error BANK_ACT_ORG_ISNULL = new Error(10100, "结算账户所属机构为空");

  public static final Error BANK_ACT_QUERY_ERROR = new Error(10101, "查询结算账户失败");

  public static final Error BANK_ACT_REPEAT_TRANSID_EXIST = new Error(10102, "该支付类型已绑定结算账户");

  public static final Error BANK_ACT_SAVE_ERROR = new Error(10103, "保存结算账户失败");

  public static final Error BANK_ACT_SUBBANRCHCODE_IS_NULL = new Error(10104, "结算账户联行号为空");

  /**
   * Same message as MCH_BATCH_APPROVE_STATE_ERROR (10224).
   */
  public static final Error BANK_BATCH_EXAM_STAT_ERROR = new Error(10105, "批量审核状态错误");

  public static final Error BANK_CENTER_MCH_BIND_ACT_ERROR = new Error(10106, "机构没有绑定该交易类型的账户");

  public static final Error BANK_CHAN_NOT_EXIST = new Error(10107, "渠道信息不存在");

  public static final Error BANK_ORGAN_DELPREVENT = new Error(10108, "机构已启用，不能删除");

  public static final Error BANK_ORGAN_NAMEISNOT = new Error(10109, "机构名称不一致");

  public static final Error BANK_ORGAN_NOTFIND = new Error(10110, "银行机构不存在");

  public static final Error BANK_ORGAN_STATUSERR = new Error(10111, "银行机构状态错误");

  public static final Error BANK_ORG_NOT_FOUND = new Error(10112, "银行机构未找到");

  /**
   * Same message as BATCH_SUB_MCH_POOL_CHANGE_PAY_STATE_ERROR (10114); only the code distinguishes
   * them.
   */
  public static final Error BATCH_DEALER_SUB_MCH_POOL_CHANGE_PAY_STATE_ERROR = new Error(10113, "批量修改子商户池支付状态失败");

  /**
   * Same text as 10113.
   */
  public static final Error BATCH_SUB_MCH_POOL_CHANGE_PAY_STATE_ERROR = new Error(10114, "批量修改子商户池支付状态失败");

  public static final Error BATCH_SUB_MCH_POOL_NOT_PARAM = new Error(10115, "批量修改子商户池参数为空");

  /**
   * Same message as MCH_ONLINE_BILL_DOWNLOAD_ERROR (10261).
   */
  public static final Error BILL_DOWN_ERROR = new Error(10116, "对账单下载失败");

  public static final Error BILL_FILE_DOWNLOAD_BILLDATE_ERROR = new Error(10117, "账单日期错误");

  public static final Error BILL_FILE_DOWNLOAD_BILLDATE_FORMAT_ERROR = new Error(10118, "账单日期格式错误");

  public static final Error BILL_FILE_DOWNLOAD_BILL_FILE_ITEM_NUM_ERROR = new Error(10119, "账单文件数据项数不正确");

  public static final Error BILL_FILE_DOWNLOAD_BILL_RED_REFUND_MONEY_ERROR = new Error(10120, "账单补款金额不一致");

  public static final Error BILL_FILE_DOWNLOAD_BILL_REFUND_MONEY_ERROR = new Error(10121, "账单退款金额不一致");

  public static final Error BILL_FILE_DOWNLOAD_BILL_TRADE_MONEY_ERROR = new Error(10122, "账单交易金额不一致");

  public static final Error BILL_FILE_DOWNLOAD_FILE_CONTENT_ISNULL = new Error(10123, "账单文件内容为空");

  public static final Error BILL_FILE_DOWNLOAD_FORMAT_ERROR = new Error(10124, "账单文件格式错误");

  public static final Error BILL_FILE_DOWNLOAD_MCH_ERROR = new Error(10125, "账单商户错误");

  public static final Error BILL_GROUPID_NOT_BLANK = new Error(10126, "账单分组号不能为空");

  public static final Error BILL_REQ_IOERROR = new Error(10127, "对账单下载请求异常");

  public static final Error BILL_TRADETYPE_NOTEXIST = new Error(10128, "未找到商户对应的交易类型");

  public static final Error BUSIZ_FAILURE = new Error(10129, "业务处理失败");

  public static final Error CASH_BANKNO_NOTFOUND_ERR = new Error(10130, "结算银行号不存在");

  public static final Error CASH_BATCH_BANKACCOUNT_ERR = new Error(10131, "结算批次银行账户错误");

  public static final Error CASH_BATCH_BILLSTATE_ERR = new Error(10132, "结算批次账单状态错误");

  public static final Error CASH_BATCH_CASHSTATE = new Error(10133, "结算批次打款状态错误");

  public static final Error CASH_BATCH_FORMAT_ERR = new Error(10134, "结算批次数据格式错误");

  public static final Error CASH_BATCH_SYNC_BEAN_ERR = new Error(10135, "结算批次同步数据错误");

  public static final Error CASH_BATCH_SYNC_COMMON_ERR = new Error(10136, "结算批次同步失败");

  public static final Error CASH_BATCH_SYNC_NOENTITY = new Error(10137, "结算批次同步数据不存在");

  public static final Error CASH_BATCH_TOTALFEE_ERR = new Error(10138, "结算批次总金额错误");

  public static final Error CASH_BATCH_VERIFY_ERR = new Error(10139, "结算批次校验失败");

  public static final Error CASH_EDIT_IS_HUMAN_ERROR = new Error(10140, "修改是否需要人工处理失败");

  public static final Error CASH_EDIT_SYNC_STATUS_ERROR = new Error(10141, "修改结算状态失败");

  public static final Error CASH_EXPORT_CONFIG_NOT_EXIST = new Error(10142, "结算报表导出配置不存在");

  public static final Error CASH_EXPORT_DATA_ERRO = new Error(10143, "结算报表数据导出失败");

  public static final Error CASH_EXPORT_TYPE_NOT_EXIST = new Error(10144, "结算报表导出类型不存在");

  public static final Error CASH_NORMAL_ERR = new Error(10145, "结算处理异常");

  public static final Error CASH_SAVE_WS = new Error(10146, "保存结算数据失败");

  public static final Error CASH_SERVER_NOTFOUND_ERR = new Error(10147, "结算服务不存在");

  public static final Error CASH_UPLOAD_ERR = new Error(10148, "结算数据上传失败");

  public static final Error CASH_UPLOAD_QUERY_ERR = new Error(10149, "结算上传结果查询失败");

  public static final Error CASH_WS_CFG_NOT_EXIST = new Error(10150, "结算配置不存在");

  public static final Error CASH_WS_DATA_EXIST = new Error(10151, "结算数据已存在");

  public static final Error CASH_WS_FILE_NOT_EXIST = new Error(10152, "对账单文件不存在");

  public static final Error CHANNEL_INFO_UNEXAMINE = new Error(10153, "渠道未审核通过");

  public static final Error CHAN_DAY_COUNT_ERROR = new Error(10154, "渠道日结统计失败");

  public static final Error CHAN_DAY_DETAIL_COUNT_ERROR = new Error(10155, "渠道分润明细统计失败");

  public static final Error CHAN_DAY_DETAIL_QUERY_ERROR = new Error(10156, "查询渠道分润明细失败");

  public static final Error CHAN_DAY_EXPORT_ERROR = new Error(10157, "渠道日结数据导出失败");

  public static final Error CHAN_DAY_QUERY_ERROR = new Error(10158, "查询渠道日结数据失败");

  public static final Error CHAN_DAY_SETTLE_ERROR = new Error(10159, "获取批次打款信息失败");

  public static final Error CHAN_PRO_CENTER_MCH_ADD_BATCH_FAIL = new Error(10160, "批量新增服务商支付配置失败");

  public static final Error CHAN_PRO_CENTER_MCH_BATCH_MERCHANTID_FAIL = new Error(10161, "批量配置商户号错误");

  public static final Error CHAN_PRO_CENTER_MCH_DEL_FAIL = new Error(10162, "删除服务商支付配置失败");

  public static final Error CHAN_PRO_CENTER_MCH_FAIL = new Error(10163, "服务商支付配置错误");

  public static final Error CHAN_PRO_CENTER_MCH_PARAMS_ERROR = new Error(10164, "服务商支付配置参数错误");

  public static final Error CHAN_PRO_CENTER_MCH_PROVIDER_NOT_NULL = new Error(10165, "服务商号不能为空");

  /**
   * The message ends with "payment type:", leaving the type to follow.
   */
  public static final Error CHAN_PRO_CENTER_MCH_SAVE_FAIl = new Error(10166, "保存服务商支付配置失败，支付类型：");

  /**
   * The message says only "cannot modify", so the context has to come from the code or from
   * appended text.
   */
  public static final Error CHAN_PRO_CENTER_MCH_UPDATE_FAIL = new Error(10167, "不能修改");

  public static final Error CHAN_PRO_EXAM_STYLE_SAVE_ERROR = new Error(10168, "保存服务商审核方式失败");

  public static final Error CHAN_PRO_TOTAL_FEE_LIMIT_ERROR = new Error(10169, "修改服务商单日总限额失败");

  public static final Error CHAN_RATE_BANKACT_NOTEXIST = new Error(10170, "渠道费率结算账户不存在");

  public static final Error CHAN_RATE_BANKNO_NOT_DIFFERENT_ERROR = new Error(10171, "渠道费率所属银行不一致");

  public static final Error CHAN_RATE_BANKNO_NOT_MODIFY = new Error(10172, "渠道费率所属银行不能修改");

  public static final Error CHAN_RATE_BANK_MAP_EXIST = new Error(10173, "该银行的支付类型已配置");

  public static final Error CHAN_RATE_DEFR_CENTER_ISNULL_ERROR = new Error(10174, "渠道费率对应的支付中心为空");

  public static final Error CHAN_RATE_DELETED_ERROR = new Error(10175, "渠道费率不存在或已删除");

  public static final Error CHAN_RATE_DELETE_ERROR = new Error(10176, "删除渠道费率失败");

  public static final Error CHAN_RATE_INFO_ADD_NOT_NULL = new Error(10177, "渠道费率信息不能为空");

  public static final Error CHAN_RATE_INFO_CHANGE_STATE_ERROR = new Error(10178, "修改渠道费率状态失败");

  public static final Error CHAN_RATE_INFO_CONFIG_IS_EXIST = new Error(10179, "交易类型和费率类型组合重复");

  public static final Error CHAN_RATE_INFO_SAVE_ERROR = new Error(10180, "添加渠道费率有误");

  public static final Error CHAN_RATE_INFO_SAVE_FAIL = new Error(10181, "添加渠道费率失败");

  /**
   * The message ends with a colon, so the rejected trade type can follow it.
   */
  public static final Error CHAN_RATE_INFO_TRADETYPE_IS_ILLEGAL = new Error(10182, "渠道费率交易类型不合法：");

  public static final Error CHAN_RATE_NOT_EXIST = new Error(10183, "渠道费率不存在");

  public static final Error CHAN_RATE_PARENT_SETTLE_CHAN_ISNULL = new Error(10184, "上级结算渠道为空");

  public static final Error CHAN_RATE_SAVE_ERROR = new Error(10185, "保存渠道信息失败");

  public static final Error CHAN_RATE_TRANSID_ERROR = new Error(10186, "渠道费率支付类型错误");

  public static final Error CHAN_RATE_TRANSID_ISNOTNULL = new Error(10187, "支付类型不能为空");

  public static final Error CHAN_RATE_TRANSID_NOT_MODIFY = new Error(10188, "渠道费率支付类型不能修改");

  public static final Error CHAN_RATE_TRANSID_REPEAT = new Error(10189, "支付类型重复");

  public static final Error CHAN_RATE_UPDATE_ERROR = new Error(10190, "修改渠道费率失败");

  public static final Error CHECKOUT_REFUNDFEE_UNMATCH = new Error(10191, "退款金额不一致");

  public static final Error CHECKOUT_REFUND_MISSED = new Error(10192, "退款单缺失");

  public static final Error CHECKOUT_REFUND_UNHANDED = new Error(10193, "退款单未处理");

  public static final Error CHECK_CODE_ERROR = new Error(10194, "验证码校验异常");

  public static final Error CHECK_CODE_FAIL = new Error(10195, "验证码校验失败");

  public static final Error CHECK_CODE_MISTAKE = new Error(10196, "验证码错误");

  public static final Error CLOUD_NOT_CREATE_CHAN = new Error(10197, "云平台不能创建渠道");

  public static final Error CREATE_DEFAULT_CHAN_FAIL = new Error(10198, "创建默认代理商失败");

  public static final Error DATA_NOT_EXIST = new Error(10199, "数据不存在");

  public static final Error DEALER_SUB_MCH_POOL_CHANGE_USE_STATE_ERROR = new Error(10200, "修改子商户池使用状态失败");

  public static final Error DEALER_SUB_MCH_POOL_CHANGE_USE_STATE_NOT_CHANGE = new Error(10201, "子商户池使用状态未变化");

  public static final Error DEALER_SUB_MCH_POOL_NOT_EXIST = new Error(10202, "子商户池记录不存在");

  public static final Error DEALER_SUB_MCH_POOL_SAVE_ERROR = new Error(10203, "保存子商户池失败");

  public static final Error DEFAULT_CHAN_IS_EXIST = new Error(10204, "默认代理商已存在");

  public static final Error DEFR_CENTER_IS_NULL = new Error(10205, "支付中心不存在");

  public static final Error DEFR_CENTER_MCH_LIST_IS_NULL = new Error(10206, "支付中心商户配置为空");

  public static final Error EMAIL_ENTITY_NOT_FOUND = new Error(10207, "未配置邮件模版");

  public static final Error EMAIL_TITEL_EMPTY = new Error(10208, "邮件主题为空");

  public static final Error EMAIL_USER_EMPTY = new Error(10209, "收件人地址为空");

  public static final Error ENTITY_NOT_EXIST = new Error(10210, "机构信息不存在");

  public static final Error FUNC_TREE_NOT_EXIST = new Error(10211, "功能菜单不存在");

  public static final Error LOGINLOG_NOT_FOUND = new Error(10212, "登录日志不存在");

  public static final Error LOGINOUT_TIME_ERROR = new Error(10213, "用户名为空，无法记录退出时间");

  public static final Error MCHINFO_NOT_EXIST = new Error(10214, "商户基本信息不存在");

  public static final Error MCH_ACCOUNT_CONFIG_IS_NULL = new Error(10215, "商户账户配置为空");

  public static final Error MCH_APPLY_BATCH_ISNOT_ULO = new Error(10216, "批量进件机构或状态不符合要求");

  public static final Error MCH_APPLY_BATCH_STATE_ERROR = new Error(10217, "批量进件状态错误");

  public static final Error MCH_APPLY_PRONO_NOT_FOUND = new Error(10218, "进件服务商号未找到");

  public static final Error MCH_APPLY_SETLY_CHAN_NOT_FOUND = new Error(10219, "结算渠道的支付配置不存在");

  /**
   * The message ends with a comma, ready for a reason to follow.
   */
  public static final Error MCH_APPLY_UPDATE_ERROR = new Error(10220, "修改商户进件信息失败，");

  public static final Error MCH_AYMENT_TRADE_TYPE_NOT_CENTER = new Error(10221, "支付类型未配置支付通道");

  /**
   * The message ends with a comma, ready for detail to follow.
   */
  public static final Error MCH_BANKCAT_UP_ERROR = new Error(10222, "不能修改所属银行，");

  /**
   * Ends with a comma for appended detail.
   */
  public static final Error MCH_BANK_NOT_EQUALS = new Error(10223, "商户所属银行与支付配置银行不一致，");

  /**
   * Same message as BANK_BATCH_EXAM_STAT_ERROR (10105).
   */
  public static final Error MCH_BATCH_APPROVE_STATE_ERROR = new Error(10224, "批量审核状态错误");

  public static final Error MCH_BATCH_BACK_STATE_ERROR = new Error(10225, "批量退回状态错误");

  public static final Error MCH_BATCH_BANK_CHANINFO = new Error(10226, "批量审核银行渠道信息错误");

  public static final Error MCH_BATCH_CHANGE_TRADE_AUTH = new Error(10227, "批量修改商户支付权限失败");

  public static final Error MCH_BATCH_CHANINFO_NOT_EXIST = new Error(10228, "批量审核渠道信息不存在");

  public static final Error MCH_BATCH_EXAMINE_ERROR = new Error(10229, "批量审核失败");

  public static final Error MCH_BATCH_NOT_DEALERINFO = new Error(10230, "批量审核商户信息不存在");

  public static final Error MCH_BATCH_SAVE_BANKACCOUNT_ERROR = new Error(10231, "批量保存结算账户失败");

  public static final Error MCH_BATCH_SAVE_PAYTYPE_ERROR = new Error(10232, "批量保存支付类型失败");

  public static final Error MCH_BATCH_SAVE_PRO_PAYTYPE_ERROR = new Error(10233, "批量保存服务商支付类型失败");

  public static final Error MCH_BILL_DOWN_ERROR = new Error(10234, "生成商户对账单文件失败");

  public static final Error MCH_CASHIER_NAME_INVALID = new Error(10235, "收银员用户名不合法");

  public static final Error MCH_CASHIER_SAVE_FAIL = new Error(10236, "保存收银员失败");

  public static final Error MCH_CASHIER_SAVE_PWD_FAIL = new Error(10237, "修改收银员密码失败");

  public static final Error MCH_CASHIER_SREACH_FAIL = new Error(10238, "查询收银员失败");

  /**
   * Same message as APPLY_MCH_CENTER_NOT_EXIST (10072).
   */
  public static final Error MCH_CENTER_NOT_EXIST = new Error(10239, "商户支付配置不存在");

  public static final Error MCH_CHAN_RATE_NAME_EXIST = new Error(10240, "渠道未配置该类别的费率");

  public static final Error MCH_CHECK_TRADE_EXPORT_ERROR = new Error(10241, "商户对账数据导出失败");

  public static final Error MCH_CHECK_TRADE_NODATA_EXPORT = new Error(10242, "没有可导出的数据");

  public static final Error MCH_CONFIG_EXIT = new Error(10243, "商户未配置微信支付");

  public static final Error MCH_CREATE_CASHIER_ERROR = new Error(10244, "创建收银员失败");

  public static final Error MCH_DAY_COUNT_ERROR = new Error(10245, "商户日结统计失败");

  public static final Error MCH_DAY_EXPORT_ERROR = new Error(10246, "结算报表导出失败");

  public static final Error MCH_DAY_QUERY_ERROR = new Error(10247, "查询商户日结数据失败");

  public static final Error MCH_DCMCH_EXIST = new Error(10248, "同一支付类型只允许存在一条有效配置，已存在");

  public static final Error MCH_DELETE_FAIL = new Error(10249, "删除商户类型失败");

  public static final Error MCH_EDIT_FAIL = new Error(10250, "编辑商户类型失败");

  public static final Error MCH_ENTITY_D_EXIST = new Error(10251, "该渠道下同名商户已达上限");

  public static final Error MCH_ENTITY_EXIST = new Error(10252, "同名商户已达上限");

  public static final Error MCH_ENTITY_FU_EXIST = new Error(10253, "服务商未配置结算方式");

  /**
   * One of three codes whose message is "merchant does not exist"; the others are 10267 and 10338.
   */
  public static final Error MCH_ENTITY_NOT_EXIST = new Error(10254, "商户不存在");

  /**
   * Shares its message with APPLY_MCH_TRANS_TYPE_NOTEXIST (10074) and
   * MCH_PAYMENT_MCH_TRADE_TYPE_NOT_EXIST (10268).
   */
  public static final Error MCH_ETYPE_NOT_EXIST = new Error(10255, "商户支付类型不存在");

  public static final Error MCH_EXAMINE_ERROR = new Error(10256, "商户审核失败");

  public static final Error MCH_INFO_SEACH_ERROR = new Error(10257, "获取商户基本信息失败");

  public static final Error MCH_NAME_EXIST = new Error(10258, "商户名称已存在");

  public static final Error MCH_NAME_NOT_EXIST = new Error(10259, "商户名称含有特殊字符");

  public static final Error MCH_NO_EXIST = new Error(10260, "商户类型不存在");

  /**
   * Same message as BILL_DOWN_ERROR (10116).
   */
  public static final Error MCH_ONLINE_BILL_DOWNLOAD_ERROR = new Error(10261, "对账单下载失败");

  /**
   * Takes two %s arguments in order: the merchant number, then the date.
   */
  public static final Error MCH_ONLINE_BILL_MCH_NOT_GENERATE_BILL = new Error(10262, "商户%s在%s没有生成对账单");

  /**
   * Takes three %s arguments in order: the type, the number, then the date.
   */
  public static final Error MCH_ONLINE_BILL_NOT_GENERATE = new Error(10263, "%s%s在%s没有生成对账单");

  public static final Error MCH_ORG_NOT_EXIST = new Error(10264, "商户机构信息不存在");

  public static final Error MCH_PARENT_CHAN_NOTFOUND = new Error(10265, "商户上级渠道不存在");

  /**
   * The message ends with a comma, ready for detail to follow.
   */
  public static final Error MCH_PAYMENT_CENTER_MCH_EXIST = new Error(10266, "商户支付配置已存在，");

  /**
   * Same message as MCH_ENTITY_NOT_EXIST (10254).
   */
  public static final Error MCH_PAYMENT_MCH_NOTFIND = new Error(10267, "商户不存在");

  /**
   * Same message as MCH_ETYPE_NOT_EXIST (10255).
   */
  public static final Error MCH_PAYMENT_MCH_TRADE_TYPE_NOT_EXIST = new Error(10268, "商户支付类型不存在");

  public static final Error MCH_PAYMENT_STATUS_CHANGE_ERROR = new Error(10269, "待审核状态只能变更为审核通过或审核不通过");

  public static final Error MCH_PAYMENT_STATUS_CHANGE_ERROR_S = new Error(10270, "不能变更为待审核状态");

  public static final Error MCH_PAYMENT_STATUS_CHANGE_ERROR_T = new Error(10271, "只有审核通过的才能冻结或关闭");

  public static final Error MCH_PAYMENT_STATUS_NOT_CHANGE = new Error(10272, "状态未变化");

  public static final Error MCH_PAY_BANKACT_NOT_EXIST = new Error(10273, "商户支付结算账户不存在");

  public static final Error MCH_QD_PAY = new Error(10274, "该支付类型已存在进件成功的渠道配置");

  public static final Error MCH_SAVE_ERROR = new Error(10275, "保存商户基本信息失败");

  public static final Error MCH_SAVE_FAIL = new Error(10276, "新增商户类型失败");

  public static final Error MCH_SAVE_PAYTYPE_ERROR = new Error(10277, "支付类型保存出错");

  public static final Error MCH_SEACH_BANK_ACCOUNT = new Error(10278, "查询商户结算账户失败");

  public static final Error MCH_SEACH_EXAMINE_LOG = new Error(10279, "查询审核操作日志失败");

  public static final Error MCH_SEACH_MCH_PAGER = new Error(10280, "分页查询商户列表失败");

  public static final Error MCH_SEACH_PAY_TYPE_LIST = new Error(10281, "查询商户支付类型失败");

  public static final Error MCH_SEND_EMAIL_SMS_NOT_EXAMINE_ERROR = new Error(10282, "商户未审核通过，不能发送邮件短信");

  public static final Error MCH_SEND_LOGIN_SYS_USER_NOT_EXIST = new Error(10283, "商户登录账户不存在");

  public static final Error MCH_SET_TOTALFEELIMIT_FAIL = new Error(10284, "设置商户单日限额失败");

  public static final Error MCH_SUBJECT_USER_NAME_EXIST = new Error(10285, "商户管理员账户已存在");

  public static final Error MCH_SUBJECT_USER_NAME_INVALID = new Error(10286, "商户管理员用户名不合法");

  public static final Error MCH_SYNC_ALIPAY_SEARCH_LIVE_EXIT = new Error(10287, "支付宝商户同步查询失败");

  public static final Error MCH_SYNC_ALIPAY_SEARCH_LIVE_TIME = new Error(10288, "支付宝商户同步查询超时");

  public static final Error MCH_TYPENO_EXIST = new Error(10289, "商户类型编号已存在");

  public static final Error MCH_TYPE_CENRT_EXIST = new Error(10290, "相同的对方支付中心");

  /**
   * The message ends with a comma, ready for detail to follow.
   */
  public static final Error MCH_TYPE_ONLY_ERROR = new Error(10291, "支付类型不能修改，");

  /**
   * Ends with a comma for appended detail.
   */
  public static final Error MCH_ULO_ADD_E = new Error(10292, "商户未审核通过，不可新增商户渠道，");

  public static final Error MCH_ULO_NO_NOT_EXIST = new Error(10293, "未配置云平台机构号");

  public static final Error MCH_USER_ADD_ERROR = new Error(10294, "创建商户管理员账户失败");

  public static final Error MCH_ZXHZ_BANKACT_NO_EXIT = new Error(10295, "商户结算账户信息不存在，微信同步失败");

  public static final Error MCH_ZXHZ_CATEGORY_NO_EXIT = new Error(10296, "未找到商户对应的微信行业类别，微信同步失败");

  public static final Error MCH_ZXHZ_NO_CHANPRO = new Error(10297, "该商户不是服务商模式，没有入驻商户权限");

  public static final Error MCH_ZXHZ_WXCONFIG_NO_EXIT = new Error(10298, "未找到服务商的微信公众号配置，微信同步失败");

  /**
   * The message reports that a local bill needs no download; the code marks that case rather than
   * a broken operation.
   */
  public static final Error NOTDOWN_THRIDBILL_LOCAL = new Error(10299, "本地账单无需下载");

  public static final Error ORDER_NO_NOTFIND = new Error(10300, "订单不存在");

  public static final Error ORGAN_ACTIVATEERR = new Error(10301, "机构激活状态错误");

  public static final Error OTHER_BANK_IS_NULL = new Error(10302, "对方银行为空");

  public static final Error OTO_ORGAN_AUTH_DEL_ERROR = new Error(10303, "删除微信业务授权失败");

  public static final Error OTO_ORGAN_AUTH_NOT_FOUND = new Error(10304, "微信业务授权不存在");

  public static final Error OTO_ORGAN_AUTH_SAVE_ERROR = new Error(10305, "保存微信业务授权失败");

  public static final Error OTO_ORGAN_AUTH_SELECT_ERROR = new Error(10306, "查询微信业务授权失败");

  public static final Error OTO_WECHAT_AUTHORIZER_NOT_EXIST = new Error(10307, "微信公众号授权信息不存在");

  public static final Error OTO_WECHAT_AUTHORIZER_UPLOAD_FAIL = new Error(10308, "微信公众号二维码上传失败");

  public static final Error OTO_WECHAT_THIDPLAT_DEL_ERROR = new Error(10309, "删除第三方平台信息失败");

  public static final Error OTO_WECHAT_THIDPLAT_NOT_EXIST = new Error(10310, "第三方平台不存在");

  public static final Error OTO_WECHAT_THIDPLAT_SAVE_ERROR = new Error(10311, "保存第三方平台信息失败");

  public static final Error OTO_WECHAT_THIDPLAT_SELECT_ERROR = new Error(10312, "查询第三方平台信息失败");

  public static final Error PARAM_VAILD_FAIL = new Error(10313, "参数校验失败");

  public static final Error PARENT_AGENT_NOT_EXIST = new Error(10314, "上级代理商不存在");

  public static final Error PARTY_BILL_NOT_EXIST = new Error(10315, "第三方账单配置不存在");

  public static final Error PAYMENTORGAN_EXAMERR = new Error(10316, "机构未提交资料，不能审核");

  public static final Error PAYMENTORGAN_ISEXAM = new Error(10317, "机构已审核");

  public static final Error PAYMENTORGAN_SEARCH_ERROR = new Error(10318, "查询机构失败");

  public static final Error PAYMENTORGAN_STATUSERR = new Error(10319, "机构状态错误");

  public static final Error PAYMENT_CENTER_NAME_EXIST = new Error(10320, "支付中心名称已存在");

  public static final Error PAYMENT_CENTER_NOT_EXIST = new Error(10321, "支付中心不存在");

  public static final Error PAYMENT_CHANNEL_CODE_IS_EXIST = new Error(10322, "支付渠道编码已存在");

  public static final Error PAYMENT_CHANNEL_NOT_EXIST = new Error(10323, "支付渠道不存在");

  public static final Error PAYMENT_CHANNEL_SAVE_FAIL = new Error(10324, "支付渠道保存失败");

  public static final Error PAYMENT_CHANNEL_UPDATE_STATE_FAIL = new Error(10325, "支付渠道修改状态失败");

  public static final Error PAYMENT_GATEWAY_CERT_NOT_EXIST = new Error(10326, "网关证书不存在");

  public static final Error PAYMENT_GATEWAY_CERT_NOT_UPLOAD = new Error(10327, "网关证书未上传");

  public static final Error PAYMENT_GATEWAY_CERT_THRID_MERCHANTNO_IS_NOT_NULL = new Error(10328, "第三方商户号不能为空");

  public static final Error PAYMENT_GATEWAY_DEFR_NOT_NULL = new Error(10329, "支付中心不能为空");

  public static final Error PAYMENT_GATEWAY_DOWNLOAD_NOT_EXSIT = new Error(10330, "下载证书失败，证书不存在");

  public static final Error PAYMENT_GATEWAY_EXSIT = new Error(10331, "网关证书已存在");

  public static final Error PAYMENT_GATEWAY_NOT_CERTIFICATE_OR_FORMAT_ERROR = new Error(10332, "不是证书文件或证书格式错误");

  public static final Error PAYMENT_GATEWAY_UPLOAD_ERROR = new Error(10333, "证书上传失败");

  public static final Error PAYMENT_IPTABLES_NOTFOUND = new Error(10334, "IP策略已存在或不存在");

  public static final Error PAYMENT_MCH_CHANGE_TRADEAUTH_ALLY_NOTFOUND = new Error(10335, "商户未配置第三方商户号，不能变更支付权限");

  public static final Error PAYMENT_MCH_CHANGE_TRADEAUTH_ERROR = new Error(10336, "商户支付权限状态变更异常");

  public static final Error PAYMENT_MCH_CHANGE_TRADEAUTH_FAIL = new Error(10337, "商户支付权限状态变更失败");

  /**
   * Third code with the "merchant does not exist" message, after 10254 and 10267.
   */
  public static final Error PAYMENT_MCH_NOT_EXIST = new Error(10338, "商户不存在");

  public static final Error PAYMENT_TRADETYPE_NAME_EXIST = new Error(10339, "支付类型名称已存在");

  public static final Error PAYMENT_TRADETYPE_NOT_EXIST = new Error(10340, "支付类型不存在");

  public static final Error PAYMENT_TRADE_API_NOT_EXIST = new Error(10341, "支付接口不存在");

  public static final Error PAY_API_CONFIG_EDIT_FAIL = new Error(10342, "编辑接口配置失败");

  public static final Error PAY_API_CONFIG_EXIST = new Error(10343, "接口配置已存在");

  public static final Error PAY_API_CONFIG_SAVE_FAIL = new Error(10344, "新增接口配置失败");

  public static final Error PAY_API_DELETE_FAIL = new Error(10345, "删除接口配置失败");

  public static final Error PAY_API_NO_EXIST = new Error(10346, "接口配置不存在");

  public static final Error PAY_BANK_INFO_CODE_EXIST = new Error(10347, "银行代码已存在");

  public static final Error PAY_BANK_INFO_DELETE_FAIL = new Error(10348, "删除银行配置失败");

  public static final Error PAY_BANK_INFO_EDIT_FAIL = new Error(10349, "编辑银行配置失败");

  public static final Error PAY_BANK_INFO_NAME_EXIST = new Error(10350, "银行名称已存在");

  public static final Error PAY_BANK_INFO_NO_EXIST = new Error(10351, "银行配置不存在");

  public static final Error PAY_BANK_INFO_NUMBER_EXIST = new Error(10352, "银行编号已存在");

  public static final Error PAY_BANK_INFO_SAVE_FAIL = new Error(10353, "新增银行配置失败");

  public static final Error PAY_CARDBIN_CARDNO_EXIST = new Error(10354, "卡号已存在");

  public static final Error PAY_CARDBIN_EDIT_FAIL = new Error(10355, "编辑银联号失败");

  public static final Error PAY_CARDBIN_SAVE_FAIL = new Error(10356, "新增银联号失败");

  public static final Error PAY_CENTER_NOT_DEPLOY = new Error(10357, "支付中心未配置");

  public static final Error PAY_CENTER_NOT_TRANS_TYPE = new Error(10358, "支付中心未配置支付类型");

  public static final Error PAY_CHECK_TASK_NOT_EXIST = new Error(10359, "对账任务不存在");

  /**
   * Same message as RECON_IS_RUNNING (10450).
   */
  public static final Error PAY_CHECK_TASK_PROCESS_EXIST = new Error(10360, "对账任务正在执行");

  public static final Error PAY_CONFIG_CENTER_MCH_NOT_EXIST = new Error(10361, "支付中心商户配置不存在");

  public static final Error PAY_ORDER_MAP_GENERATOR_ERROR = new Error(10362, "订单成功率统计失败");

  public static final Error PAY_REFUND_MCHAUTH_CHANGE_FAIL = new Error(10363, "修改退款权限失败");

  public static final Error PAY_REFUND_MCHAUTH_EXIST = new Error(10364, "退款权限已存在");

  public static final Error PAY_REFUND_MCHAUTH_NOT_EXIST = new Error(10365, "退款权限不存在");

  public static final Error PAY_REFUND_MCHAUTH_SAVE_FAIL = new Error(10366, "保存退款权限失败");

  public static final Error PAY_REFUND_MCHLIMIT_EXIST = new Error(10367, "退款策略已存在");

  public static final Error PAY_REFUND_MCHLIMIT_NOT_EXIST = new Error(10368, "退款策略不存在");

  public static final Error PAY_REFUND_MCHLIMIT_SAVE_FAIL = new Error(10369, "保存退款策略失败");

  public static final Error PAY_THIRD_BILL_NOT_EXIST = new Error(10370, "第三方账单不存在");

  public static final Error PAY_THRIDBILL_DELETE_FAIL = new Error(10371, "删除账单配置失败");

  public static final Error PAY_THRIDBILL_EDIT_FAIL = new Error(10372, "编辑账单配置失败");

  public static final Error PAY_THRIDBILL_NO_EXIST = new Error(10373, "账单配置不存在");

  public static final Error PAY_THRIDBILL_PARTNER_FAIL = new Error(10374, "账单合作方已配置");

  public static final Error PAY_THRIDBILL_PARTNER_NOT_FOUND = new Error(10375, "第三方合作方不存在");

  public static final Error PAY_THRIDBILL_SAVE_FAIL = new Error(10376, "新增账单配置失败");

  public static final Error PAY_TRADEAPI_DELETE_FAIL = new Error(10377, "删除支付接口失败");

  public static final Error PAY_TRADEAPI_EDIT_FAIL = new Error(10378, "编辑支付接口失败");

  public static final Error PAY_TRADEAPI_NAME_EXIST = new Error(10379, "支付接口名称已存在");

  public static final Error PAY_TRADEAPI_NO_EXIST = new Error(10380, "支付接口不存在");

  public static final Error PAY_TRADEAPI_SAVE_FAIL = new Error(10381, "新增支付接口失败");

  public static final Error PAY_TRADEAPI_TRADETYPE_EXIST = new Error(10382, "支付接口交易类型已存在");

  public static final Error PCTS_ERROR_SEACH_ERROR = new Error(10383, "查询对账异常数据失败");

  public static final Error PCTS_ERROR_SEACH_INFO_ERROR = new Error(10384, "查询对账异常详情失败");

  public static final Error PCTS_MCH_SEACH_ERROR = new Error(10385, "查询商户对账数据失败");

  public static final Error PCTS_MCH_SEACH_INFO_ERROR = new Error(10386, "查询商户对账详情失败");

  public static final Error PCTS_SEACH_COUNT_ERROR = new Error(10387, "查询对账概要统计失败");

  public static final Error PCTS_SEACH_INFO_ERROR = new Error(10388, "查询对账概要详情失败");

  public static final Error PCTS_SEACH_NOT_EXIST = new Error(10389, "对账数据不存在");

  public static final Error PCTS_SEACH_PAGE_ERROR = new Error(10390, "分页查询对账概要失败");

  public static final Error PLATVERSION_NOT_EXIST = new Error(10391, "平台版本不存在");

  public static final Error PRODUCT_ADD_FAIL = new Error(10392, "新增产品失败");

  public static final Error PRODUCT_APPLYTYPE_NOT_NULL = new Error(10393, "产品申请类型不能为空");

  public static final Error PRODUCT_CANNOT_EDIT = new Error(10394, "产品已作废，不允许修改");

  public static final Error PRODUCT_CANT_TO_EXAMINE = new Error(10395, "产品当前状态不能审核");

  public static final Error PRODUCT_CATEGORYTYPE_CANNOT_NULL = new Error(10396, "产品类别不能为空");

  public static final Error PRODUCT_CLOSE_FAIL = new Error(10397, "关闭产品失败");

  public static final Error PRODUCT_CODE_BUILD_FAIL = new Error(10398, "生成产品编号失败");

  public static final Error PRODUCT_CONFIG_EMPTY = new Error(10399, "产品配置为空");

  public static final Error PRODUCT_CONFIG_EXAMINE_PARAM_LACK = new Error(10400, "产品配置审核参数缺失");

  public static final Error PRODUCT_CONFIG_IS_EXIST = new Error(10401, "交易类型和类别重复");

  public static final Error PRODUCT_CONFIG_IS_INVALID = new Error(10402, "产品配置已失效");

  public static final Error PRODUCT_CONFIG_STATE_NOT_CHANGE = new Error(10403, "产品配置状态未变化");

  public static final Error PRODUCT_GET_BANK_SERVICE_FAIL = new Error(10404, "获取银行服务商失败");

  public static final Error PRODUCT_GET_TRADETYPE_FAIL = new Error(10405, "获取产品支付类型失败");

  public static final Error PRODUCT_INFO_IS_EXIST = new Error(10406, "产品信息已存在");

  public static final Error PRODUCT_INFO_NOT_FOUND = new Error(10407, "产品信息不存在");

  public static final Error PRODUCT_IS_INVALID = new Error(10408, "产品已作废");

  public static final Error PRODUCT_IS_NOT_CLOSE = new Error(10409, "产品未关闭");

  public static final Error PRODUCT_NAME_IS_EXIST = new Error(10410, "产品名称已存在");

  public static final Error PRODUCT_NOT_BE_INVALID = new Error(10411, "产品不能作废");

  public static final Error PRODUCT_NOT_BE_NOEXAMINE = new Error(10412, "产品不能改为待审核");

  public static final Error PRODUCT_NOT_BE_OPEN = new Error(10413, "产品不能开通");

  public static final Error PRODUCT_NOT_CHANRATEINFO_ERROR = new Error(10414, "产品对应的渠道费率不存在");

  public static final Error PRODUCT_NOT_USED_TRADE_TYPE = new Error(10415, "产品没有可用的支付类型");

  public static final Error PRODUCT_OPEN_AGAIN_FAIL = new Error(10416, "重新开通产品失败");

  public static final Error PRODUCT_OPEN_EXAMINE_FAIL = new Error(10417, "产品开通审核失败");

  public static final Error PRODUCT_OPEN_FAIL = new Error(10418, "开通产品失败");

  public static final Error PRODUCT_OPEN_IS_EXIST = new Error(10419, "产品已开通");

  public static final Error PRODUCT_OPEN_MCH_IS_EXIST = new Error(10420, "商户已开通该产品");

  public static final Error PRODUCT_OPEN_PASSAGEWAY_NOT_EXIST = new Error(10421, "产品开通通道不存在");

  public static final Error PRODUCT_OPEN_PAYTYPE_IS_NOTEXIST = new Error(10422, "产品开通支付类型不存在");

  public static final Error PRODUCT_OPEN_QUERY_FAIL = new Error(10423, "查询产品开通信息失败");

  public static final Error PRODUCT_OPEN_TRADETYPE_IS_EXIST = new Error(10424, "该支付类型已开通");

  /**
   * The message ends with a colon, so the rejected payment type can follow it.
   */
  public static final Error PRODUCT_OPEN_TRADETYPE_IS_ILLEGAL = new Error(10425, "开通的支付类型不合法：");

  public static final Error PRODUCT_OPEN_TRADETYPE_NOTEXIST = new Error(10426, "开通的支付类型不存在");

  public static final Error PRODUCT_OPEN_TRADETYPE_UPDATE_FAIL = new Error(10427, "修改产品开通支付类型失败");

  public static final Error PRODUCT_STATE_ISNOT_NOEXAMINE = new Error(10428, "产品不是待审核状态");

  public static final Error PRODUCT_TO_EXAMINE_FAIL = new Error(10429, "产品审核失败");

  public static final Error PRODUCT_TO_INVALID_FAIL = new Error(10430, "产品作废失败");

  public static final Error PRODUCT_TRADETYPE_EMPTY = new Error(10431, "产品支付类型为空");

  public static final Error PRODUCT_TRADETYPE_ERROR = new Error(10432, "产品支付类型错误");

  public static final Error PRODUCT_TRADETYPE_NO_ACT = new Error(10433, "支付类型未绑定结算账户");

  public static final Error PRODUCT_TRADE_TYPE_EXIST = new Error(10434, "产品支付类型已存在");

  public static final Error PRODUCT_TYADE_TYPE_NOT_FOUND = new Error(10435, "产品支付类型未找到");

  public static final Error PRODUCT_USER_NOT_EXIST = new Error(10436, "产品使用方不存在");

  public static final Error PRO_APPLY_LINK_ADD_BATCH_ERROR = new Error(10437, "批量新增服务商进件关联失败");

  public static final Error PRO_APPLY_LINK_ADD_BATCH_PARAMS_ERROR = new Error(10438, "批量新增服务商进件关联参数错误");

  public static final Error PRO_APPLY_LINK_ADD_BATCH_PRONO_FAIL = new Error(10439, "批量新增服务商进件关联服务商号错误");

  public static final Error PRO_APPLY_LINK_CHAN_PRO_NOT_EXAM = new Error(10440, "服务商未审核通过");

  public static final Error PRO_APPLY_LINK_CHAN_PRO_SYNC_FAIL = new Error(10441, "服务商同步失败");

  /**
   * Ends with a colon for an appended reason, unlike PRO_APPLY_LINK_SAVE_FAIL (10443), which has
   * the same wording without it.
   */
  public static final Error PRO_APPLY_LINK_SAVE_ERROR = new Error(10442, "保存服务商进件关联失败：");

  public static final Error PRO_APPLY_LINK_SAVE_FAIL = new Error(10443, "保存服务商进件关联失败");

  public static final Error QQ_APPLY_CHAN_NOT_EXIST = new Error(10444, "QQ进件渠道不存在");

  public static final Error QQ_MCH_TYPENAME_EXIST = new Error(10445, "QQ商户类型名称已存在");

  public static final Error QQ_MCH_TYPENO_EXIST = new Error(10446, "QQ商户类型编号已存在");

  public static final Error RECON_BILLMAP_NOTFIND = new Error(10447, "未找到对账单");

  public static final Error RECON_IMPORT_IOERROR = new Error(10448, "对账数据导入读写异常");

  public static final Error RECON_IO_ERROR = new Error(10449, "对账文件读写异常");

  /**
   * Same message as PAY_CHECK_TASK_PROCESS_EXIST (10360).
   */
  public static final Error RECON_IS_RUNNING = new Error(10450, "对账任务正在执行");

  public static final Error RECON_PID_MISS = new Error(10451, "对账任务缺少处理编号");

  public static final Error RECON_REFUND_CROSSDAY = new Error(10452, "跨天退款");

  public static final Error RECON_SUCCESSED = new Error(10453, "对账已完成");

  public static final Error RECON_THRID_BILL_DOWN_FAIL = new Error(10454, "第三方对账单下载失败");

  public static final Error RECON_TOTALFEE_UNMATCH = new Error(10455, "交易金额不一致");

  public static final Error RECON_TRADE_CROSSDAY = new Error(10456, "跨天交易");

  public static final Error RECON_TRADE_MISSED = new Error(10457, "交易单缺失");

  public static final Error RECON_TRADE_UNHANDED = new Error(10458, "交易单未处理");

  public static final Error REMIT_DETAIL_COUNT_ERROR = new Error(10459, "打款明细统计失败");

  public static final Error REMIT_DETAIL_EXPORT_ERROR = new Error(10460, "打款明细导出失败");

  public static final Error REMIT_DETAIL_ORGAN_NOT_EXIST = new Error(10461, "打款明细所属机构不存在");

  public static final Error REMIT_DETAIL_QUERY_ERROR = new Error(10462, "查询打款明细失败");

  public static final Error REMIT_EXPORT_DATA_ERROR = new Error(10463, "打款数据导出失败");

  public static final Error ROLE_ALLOT_NODE_ERROR = new Error(10464, "角色分配权限失败");

  public static final Error ROLE_DELETE_FAIL = new Error(10465, "角色删除失败");

  public static final Error ROLE_GROUP_EXIST = new Error(10466, "角色编码已存在");

  public static final Error ROLE_IS_DISTRIBUTION = new Error(10467, "角色已分配给用户，不能删除");

  public static final Error ROLE_NAME_EXISTSED = new Error(10468, "角色名称已存在");

  public static final Error ROLE_SAVE_ERROR = new Error(10469, "角色保存失败");

  public static final Error SAVE_FUNCS_ERROR = new Error(10470, "保存角色功能权限失败");

  public static final Error SAVE_FUNCS_NOT_CONTENT = new Error(10471, "功能权限内容为空");

  public static final Error SAVE_PRODUCT_CONFIG_FAIL = new Error(10472, "保存产品配置失败");

  public static final Error SAVE_PRODUCT_FAIL = new Error(10473, "保存产品基本信息失败");

  /**
   * Same message as BANK_ACT_QUERY_ERROR (10101).
   */
  public static final Error SEARCH_BANK_ACT_ERROR = new Error(10474, "查询结算账户失败");

  public static final Error SEARCH_BANK_ERROR = new Error(10475, "查询受理机构失败");

  public static final Error SEARCH_CENTER_ERROR = new Error(10476, "获取支付中心信息失败");

  public static final Error SEARCH_CHANINFO_ERROR = new Error(10477, "查询服务商/代理商失败");

  public static final Error SEARCH_CITY_ERROR = new Error(10478, "获取城市列表失败");

  public static final Error SEARCH_COUNTY_ERROR = new Error(10479, "获取区县列表失败");

  public static final Error SEARCH_DEALERINFO_ERROR = new Error(10480, "查询商户失败");

  public static final Error SEARCH_PROVINCE_ERROR = new Error(10481, "获取省份列表失败");

  public static final Error SEARCH_SALESMAN_ERROR = new Error(10482, "获取业务员信息失败");

  public static final Error SEARCH_TRANSAPI_ERROR = new Error(10483, "获取支付接口信息失败");

  public static final Error SEND_CODE_ERROR = new Error(10484, "验证码发送异常");

  public static final Error SEND_CODE_FAIL = new Error(10485, "验证码发送失败");

  public static final Error SEND_CODE_NUM_EXCESS = new Error(10486, "验证码发送次数超限");

  public static final Error SEND_EMAIL_BANK_NOT_FOUND = new Error(10487, "发送邮件失败，银行机构不存在");

  public static final Error SEND_EMAIL_CHAN_NOT_FOUND = new Error(10488, "发送邮件失败，渠道不存在");

  public static final Error SEND_EMAIL_ERROR = new Error(10489, "邮件发送失败");

  public static final Error SEND_EMAIL_FAIL_AND_MSG_FAIL = new Error(10490, "邮件发送失败，短信发送失败");

  public static final Error SEND_EMAIL_FAIL_AND_MSG_SUCCESS = new Error(10491, "邮件发送失败，短信发送成功");

  public static final Error SEND_EMAIL_PLAT_NOT_FOUND = new Error(10492, "发送邮件失败，机构不存在");

  public static final Error SEND_EMAIL_SUCCESS_AND_MSG_FAIL = new Error(10493, "邮件发送成功，短信发送失败");

  public static final Error SEND_MSG_ERROR = new Error(10494, "短信发送失败");

  public static final Error SERVICE_CHANRATEINFO_OTHER_ENTITYINFO_ISNULL = new Error(10495, "关联银行服务商的机构信息为空");

  public static final Error SERVICE_PROVIDER_AUDIT_EXIT = new Error(10496, "已存在相同的机构编号");

  public static final Error SERVICE_PROVIDER_CHAN_RATE_DERF_CENTER_ISNULL = new Error(10497, "服务商费率对应的支付中心为空");

  public static final Error SERVICE_PROVIDER_CHAN_RATE_DERF_CENTER_TRANSTYPE_ISNULL = new Error(10498, "服务商费率支付中心的支付类型为空");

  public static final Error SERVICE_PROVIDER_CHAN_RATE_INFO_ISNULL = new Error(10499, "服务商费率信息为空");

  public static final Error SERVICE_PROVIDER_CREATEUSER_ERROR = new Error(10500, "创建服务商登录账户失败");

  public static final Error SERVICE_PROVIDER_CREATE_DEFAULT_PRODUCT_ERROR = new Error(10501, "创建服务商默认产品失败");

  public static final Error SERVICE_PROVIDER_CREATE_ERROR = new Error(10502, "创建服务商失败");

  public static final Error SERVICE_PROVIDER_ENABLE_CUSTOM_TRADETYPE_NOT_EXIST = new Error(10503, "当前支付方式未设置默认产品");

  public static final Error SERVICE_PROVIDER_ENTITYINFO_NOT_EXIST = new Error(10504, "服务商的机构信息不存在");

  public static final Error SERVICE_PROVIDER_EXAMINESTATE_ERROR = new Error(10505, "服务商审核状态错误");

  public static final Error SERVICE_PROVIDER_EXAMINE_BANKACT_ISNULL = new Error(10506, "服务商结算账户为空，不能审核");

  public static final Error SERVICE_PROVIDER_EXAMINE_BANKACT_NOTEXIST = new Error(10507, "服务商结算账户不存在");

  public static final Error SERVICE_PROVIDER_EXAMINE_CHANRATEINFO_CENTERID_ISNULL = new Error(10508, "服务商费率的支付中心为空");

  public static final Error SERVICE_PROVIDER_EXAMINE_CHANRATEINFO_ISNULL = new Error(10509, "服务商费率信息为空，不能审核");

  public static final Error SERVICE_PROVIDER_EXAMINE_COPY_SERVICEPROVIDER_ERROR = new Error(10510, "复制服务商信息失败");

  public static final Error SERVICE_PROVIDER_EXAMINE_DEALED_ERROR = new Error(10511, "服务商未审核，不允许冻结");

  public static final Error SERVICE_PROVIDER_EXAMINE_DEFRCENTERMCH_ISNULL = new Error(10512, "服务商支付中心商户配置为空");

  public static final Error SERVICE_PROVIDER_EXAMINE_DEFUALT_CHAN_ISNULL = new Error(10513, "默认代理商不存在");

  public static final Error SERVICE_PROVIDER_EXAMINE_DEFUALT_PROVIDER_ISNULL = new Error(10514, "默认服务商不存在");

  public static final Error SERVICE_PROVIDER_EXAMINE_ERROR = new Error(10515, "服务商审核失败");

  public static final Error SERVICE_PROVIDER_EXAMINE_INIT_BANKACT_ERROR = new Error(10516, "初始化服务商结算账户失败");

  public static final Error SERVICE_PROVIDER_EXAMINE_OTHER_BANK_NOT_EXIST = new Error(10517, "对方银行信息不存在");

  public static final Error SERVICE_PROVIDER_EXAMINE_OTHER_DEFR_CENTER_ISNULL = new Error(10518, "对方银行的支付中心为空");

  public static final Error SERVICE_PROVIDER_EXAMINE_RELATE_CHANRATEINFO_ERROR = new Error(10519, "关联服务商费率信息失败");

  public static final Error SERVICE_PROVIDER_EXAMINE_REPEAT_ERROR = new Error(10520, "服务商重复审核");

  /**
   * Same message as SERVICE_PROVIDER_EXAMINESTATE_ERROR (10505).
   */
  public static final Error SERVICE_PROVIDER_EXAMINE_STATE_ERROR = new Error(10521, "服务商审核状态错误");

  public static final Error SERVICE_PROVIDER_EXAMINE_UNDEAL_ERROR = new Error(10522, "服务商待审核状态只能审核通过或不通过");

  public static final Error SERVICE_PROVIDER_NAME_ERROR = new Error(10523, "服务商名称含有特殊字符");

  public static final Error SERVICE_PROVIDER_NAME_EXIST = new Error(10524, "服务商名称已存在");

  public static final Error SERVICE_PROVIDER_NOT_CONFIG_ULO = new Error(10525, "服务商未配置云平台");

  public static final Error SERVICE_PROVIDER_NOT_EXIST = new Error(10526, "服务商不存在");

  public static final Error SERVICE_PROVIDER_NO_TOO_LONG = new Error(10527, "服务商号过长");

  public static final Error SERVICE_PROVIDER_ORGNO_EXIT = new Error(10528, "已存在相同的唯一机构号");

  public static final Error SERVICE_PROVIDER_ORG_ISNULL = new Error(10529, "上级银行机构不存在");

  public static final Error SERVICE_PROVIDER_ORG_NOT_EXIST = new Error(10530, "服务商机构信息不存在");

  public static final Error SERVICE_PROVIDER_OTHER_CHANINFO_ISNULL = new Error(10531, "对方银行服务商信息为空");

  public static final Error SERVICE_PROVIDER_OTHER_CHANRATEINFO_ISNULL = new Error(10532, "对方银行服务商费率为空");

  public static final Error SERVICE_PROVIDER_OTHER_CUSTOMTRADETYPETEMP_ISNULL = new Error(10533, "对方银行服务商产品未配置支付类型");

  public static final Error SERVICE_PROVIDER_OTHER_DEFR_CENTER_ISNULL = new Error(10534, "对方银行支付中心为空");

  public static final Error SERVICE_PROVIDER_OTHER_DEFR_CENTER_TRANSTYPE_ISNULL = new Error(10535, "对方银行支付中心的支付类型为空");

  public static final Error SERVICE_PROVIDER_PARENTCHACODE_NOT_UPDATE = new Error(10536, "上级渠道不能修改");

  public static final Error SERVICE_PROVIDER_PARENT_NOT_EXIT = new Error(10537, "上级服务商不存在");

  public static final Error SERVICE_PROVIDER_SEARCH_ERROR = new Error(10538, "查询服务商失败");

  public static final Error SERVICE_PROVIDER_SENDMSG_USER_NOT_EXIST = new Error(10539, "服务商主体账户不存在");

  public static final Error SERVICE_PROVIDER_SETTLESTYLE_NOT_UPDATE = new Error(10540, "结算方式不能修改");

  public static final Error SERVICE_PROVIDER_UPDATE_ERROR = new Error(10541, "更新服务商失败");

  public static final Error SERVICE_PROVIDER_USER_NAME_EXIST = new Error(10542, "服务商登录账户已存在");

  public static final Error SERVICE_PROVIDER_USER_NAME_INVALID = new Error(10543, "服务商用户名不合法");

  public static final Error SERVICE_PROVIDER_WXCONFIG_EXIT = new Error(10544, "微信配置信息已存在");

  public static final Error SERVICE_PROVIDER_WXCONFIG_NOTFOUND = new Error(10545, "微信配置信息不存在");

  public static final Error SERVICE_PROVIDER_WXCONFIG_PATH_ERROR = new Error(10546, "微信证书路径错误");

  public static final Error SERVICE_PROVIDER_WXCONFIG_SAVE_ERROR = new Error(10547, "保存微信配置失败");

  public static final Error SERVICE_PROVIDER_WXCONFIG_UPDATE_ERROR = new Error(10548, "修改微信配置失败");

  /**
   * Same message as AGENT_ZXBANK_CHANNEL_TYPE (10057).
   */
  public static final Error SERVICE_PROVIDER_ZXBANK_CHANNEL_TYPE = new Error(10549, "未配置中信银行通道类型");

  public static final Error SETTLE_BATCH_UNDEFINED = new Error(10550, "结算批次不存在");

  public static final Error SETTLE_ERROR = new Error(10551, "结算失败");

  public static final Error SUBJECT_USER_NAME_EXIST = new Error(10552, "主体账户用户名已存在");

  public static final Error SUBJECT_USER_NAME_INVALID = new Error(10553, "用户名不合法");

  public static final Error SUBMCH_NOT_EXIT = new Error(10554, "子商户不存在");

  public static final Error SUBMCH_TASK_PROGRESS_PAY_ERROR = new Error(10555, "支付权限验证异常");

  /**
   * The message ends with a colon, so the verification detail can follow it.
   */
  public static final Error SUBMCH_TASK_PROGRESS_PAY_FAIL = new Error(10556, "支付权限验证失败：");

  public static final Error SUBMCH_UPTASK_SARCH_ERROR = new Error(10557, "查询子商户上报情况失败");

  public static final Error SYSTEM_OPERATION_LOG_NOT_FOUND = new Error(10558, "操作日志不存在");

  public static final Error SYSTEM_SUBJECT_USER_SEARCH_ERROR = new Error(10559, "查询主体账户失败");

  public static final Error SYS_DOMIAN_APPID_EXIST = new Error(10560, "应用编号已存在");

  public static final Error SYS_DOMIAN_DELETE_FAIL = new Error(10561, "删除应用失败");

  public static final Error SYS_DOMIAN_NOT_EXIST = new Error(10562, "应用不存在");

  public static final Error SYS_DOMIAN_SEARCH_ERROR = new Error(10563, "查询应用失败");

  public static final Error SYS_FUNC_TREE_DELETE_FAIL = new Error(10564, "应用模块删除失败");

  public static final Error SYS_FUNC_TREE_NAME_EXIST = new Error(10565, "模块名称已存在");

  public static final Error SYS_FUNC_TREE_NOT_EXIST = new Error(10566, "应用模块不存在");

  public static final Error SYS_PAYTASK_CHANGE_STATE_ERROR = new Error(10567, "定时任务变更启用状态失败");

  public static final Error SYS_PAYTASK_DEL_ERROR = new Error(10568, "定时任务删除失败");

  public static final Error SYS_PAYTASK_NOT_EXIST = new Error(10569, "定时任务不存在");

  public static final Error SYS_PAYTASK_SAVE_ERROR = new Error(10570, "定时任务保存失败");

  public static final Error SYS_PAYTASK_SEARCH_ERROR = new Error(10571, "定时任务查询失败");

  public static final Error SYS_PERMISSISON_DELETE_ERROR = new Error(10572, "功能权限删除失败");

  public static final Error SYS_PERMISSISON_EDIT_ERROR = new Error(10573, "功能权限修改失败");

  public static final Error SYS_PERMISSISON_EXIST = new Error(10574, "功能权限已存在");

  public static final Error SYS_PERMISSISON_NOT_EXIST = new Error(10575, "功能权限不存在");

  public static final Error SYS_PERMISSISON_SAVE_ERROR = new Error(10576, "功能权限添加失败");

  public static final Error SYS_PERMISSISON_SEARCH_EXIST = new Error(10577, "功能权限查询失败");

  public static final Error SYS_PLATDOMAINCFG_CFGCODE_EXIST = new Error(10578, "领域配置编码已存在");

  public static final Error SYS_PLATDOMAINCFG_DEL_ERROR = new Error(10579, "删除领域配置失败");

  public static final Error SYS_PLATDOMAINCFG_DEL_NOT_ALLOWED = new Error(10580, "领域配置已被使用，不允许删除");

  public static final Error SYS_PLATDOMAINCFG_DOMAINID_MISMATCH = new Error(10581, "领域配置所属领域不一致");

  public static final Error SYS_PLATDOMAINCFG_NOT_EXIST = new Error(10582, "领域配置不存在");

  public static final Error SYS_PLATDOMAINCFG_SAVE_ERROR = new Error(10583, "保存领域配置失败");

  public static final Error SYS_PLATDOMAINCFG_SEARCH_ERROR = new Error(10584, "查询领域配置失败");

  public static final Error SYS_PLATDOMAIN_DEL_ERROR = new Error(10585, "删除领域失败");

  public static final Error SYS_PLATDOMAIN_EXIST = new Error(10586, "领域已存在");

  public static final Error SYS_PLATDOMAIN_MAINHOST_EXIST = new Error(10587, "领域主域名已存在");

  public static final Error SYS_PLATDOMAIN_NOT_EXIST = new Error(10588, "领域不存在");

  public static final Error SYS_PLATDOMAIN_SAVE_ERROR = new Error(10589, "保存领域失败");

  public static final Error SYS_PLATDOMAIN_SEARCH_ERROR = new Error(10590, "查询领域失败");

  public static final Error SYS_RSAKEY_ORGNO_EXIT = new Error(10591, "该机构已配置RSA公钥");

  public static final Error SYS_RSAKEY_SAVE_ERROR = new Error(10592, "配置机构RSA公钥失败");

  /**
   * Same message as USER_NAME_EXISTSED (10623).
   */
  public static final Error SYS_SUBJECT_USER_NAME_EXIST = new Error(10593, "用户名已存在");

  public static final Error SYS_SYSCONFIG_KEYCODE_EXIST = new Error(10594, "配置键已存在");

  public static final Error SYS_SYSCONFIG_SERCH_ERROR = new Error(10595, "查询系统配置失败");

  public static final Error SYS_SYSCONFIG_TYPE_SAVE_FAIL = new Error(10596, "保存配置类型失败");

  public static final Error TASK_ADD_ERROR = new Error(10597, "开始定时任务失败");

  public static final Error TASK_EXC_TARGET_CNACS = new Error(10598, "定时任务执行异常，目标类无法访问");

  public static final Error TASK_EXC_TARGET_CNINS = new Error(10599, "定时任务执行异常，目标类实例化失败");

  public static final Error TASK_EXC_TARGET_CNV = new Error(10600, "定时任务执行异常，目标类无法转换为JobExecution");

  public static final Error TASK_EXC_TARGET_EMPTY = new Error(10601, "定时任务执行异常，目标类为空");

  public static final Error TASK_EXC_TARGET_ERROR = new Error(10602, "定时任务执行异常");

  public static final Error TASK_EXC_TARGET_NCP = new Error(10603, "定时任务执行异常，目标类未加载到classpath");

  public static final Error TASK_STOP_ERROR = new Error(10604, "停止定时任务失败");

  public static final Error THRIDPARTNER_NAME_FAIL = new Error(10605, "第三方合作方名称已存在");

  public static final Error THRIDPARTNER_NOT = new Error(10606, "第三方合作方不存在");

  public static final Error THRIDPARTNER_NO_FAIL = new Error(10607, "第三方合作方编号已存在");

  public static final Error TRADEOFF_EXPORT_ERROR = new Error(10608, "交易订单导出失败");

  public static final Error TRADEOFF_ORDERINFO_NOT_PARAM = new Error(10609, "请输入订单号、商户订单号、第三方订单号或银行流水号");

  /**
   * Same message as TRADEOFF_ORDERINFO_NOT_PARAM (10609); TRADEOFF_QUERY_NOT_NO (10612) omits the
   * bank serial number.
   */
  public static final Error TRADEOFF_QUERY_CLOUD_NOT_PARAM = new Error(10610, "请输入订单号、商户订单号、第三方订单号或银行流水号");

  public static final Error TRADEOFF_QUERY_DATA_NOT_EXIST = new Error(10611, "交易数据不存在");

  public static final Error TRADEOFF_QUERY_NOT_NO = new Error(10612, "请输入订单号、商户订单号或第三方订单号");

  public static final Error TRADEOFF_QUERY_SEARCH_MAX_DAY_ERROR = new Error(10613, "超出最大查询天数");

  public static final Error TRADEOFF_QUERY_SEARCH_MAX_DAY_NOT_EXIST = new Error(10614, "未配置最大查询天数");

  public static final Error TRADEOFF_QUERY_START_GT_END_TIME = new Error(10615, "开始时间不能大于结束时间");

  public static final Error TRADERULECONF_SAVE_FAIL = new Error(10616, "交易路由保存失败");

  public static final Error TRADE_CASH_MCH_ERROR = new Error(10617, "过渡收款统一账户商户配置错误");

  /**
   * Same message as SYS_DOMIAN_NOT_EXIST (10562).
   */
  public static final Error USER_APPID_NOT_EXIST = new Error(10618, "应用不存在");

  public static final Error USER_DELETE_FAIL = new Error(10619, "删除用户失败");

  public static final Error USER_ENABLED_NOT_EXIST = new Error(10620, "用户已停用");

  public static final Error USER_MODIFY_PWD_ERROR = new Error(10621, "重置密码失败");

  public static final Error USER_MODIFY_PWD_FAIL = new Error(10622, "修改用户密码失败");

  /**
   * Same message as SYS_SUBJECT_USER_NAME_EXIST (10593).
   */
  public static final Error USER_NAME_EXISTSED = new Error(10623, "用户名已存在");

  public static final Error USER_NOT_ALLOT_ROLE = new Error(10624, "用户未分配角色");

  public static final Error USER_NOT_EXIST = new Error(10625, "用户不存在");

  public static final Error USER_OPER_LIMIT_SIZE = new Error(10626, "数量已达上限");

  public static final Error USER_ORGANNO_NOT_EXIST = new Error(10627, "机构号不匹配");

  public static final Error USER_PASSWORD_NOT_EXIST = new Error(10628, "密码错误");

  public static final Error USER_PHONE_NOT_EXIST = new Error(10629, "用户手机号不存在");

  public static final Error USER_PWD_MODIFY_FAIL = new Error(10630, "修改密码失败");

  public static final Error USER_SAVE_FAIL = new Error(10631, "保存用户失败");

  public static final Error VALIDATE_ACT_NAME_ERROR = new Error(10632, "收款账户名称不存在");

  public static final Error VALIDATE_ACT_TYPE_ERROR = new Error(10633, "账户类型不存在");

  public static final Error VALIDATE_APPID_ERROR = new Error(10634, "应用编号不能为空");

  public static final Error VALIDATE_BANK_CARD_ERROR = new Error(10635, "收款账户号不存在");

  public static final Error VALIDATE_CARD_TYPE_ERROR = new Error(10636, "存在非行外单据");

  public static final Error VALIDATE_CARD_TYPE_NOT_EXIST = new Error(10637, "卡类型不存在");

  public static final Error VALIDATE_FINAL_ACT_STATE_ERROR = new Error(10638, "账户类型不允许代付");

  public static final Error VALIDATE_FINAL_STATE_ERROR = new Error(10639, "单据状态不允许代付");

  public static final Error VALIDATE_FINAL_SYN_STATE_ERROR = new Error(10640, "单据同步状态不允许代付");

  public static final Error VALIDATE_HB_TOTAL_FEE_ERROR = new Error(10641, "结算金额错误");

  public static final Error VALIDATE_SYNC_STATUS_ERROR = new Error(10642, "单据同步状态错误");

  public static final Error VALIDATE_TOTAL_FEE_ERROR = new Error(10643, "单据金额错误");

  public static final Error VALI_SAECH_ORDERNO_ERROR = new Error(10644, "商户订单号为空，不能查单");

  public static final Error WECHAT_ORGANO_EXISTING = new Error(10645, "当前商户号已经存在");

  /**
   * The last constant, code 10646; a new constant inserted by name would have to shift the codes
   * after it to keep the order the class comment describes.
   */
  public static final Error WXPAYMENT_MCH_NOT_EXIST = new Error(10646, "微信支付商户不存在");
}
