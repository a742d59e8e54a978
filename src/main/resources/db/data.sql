-- Seed rows the program needs to start and be used.

-- scheduled tasks (005): started at boot by TaskStartListener when service.task.enabled=true
INSERT INTO scheduler_task (id, task_name, group_name, cron_exp, cron_desc, target_class, outside_params, use_state, run_state, create_time) VALUES
('1', 'checkOutInit', 'recon', '0 10 0 * * ?', '每天00:10', 'com.talvofen.service.task.job.CheckOutInitJob', NULL, 1, 0, NOW()),
('2', 'thirdpartyBillDown', 'recon', '0 30 1 * * ?', '每天01:30', 'com.talvofen.service.task.job.ThirdpartyBillDownJob', NULL, 1, 0, NOW()),
('3', 'triggerSettle', 'recon', '0 0 3 * * ?', '每天03:00', 'com.talvofen.service.task.job.TriggerSettleJob', NULL, 1, 0, NOW()),
('4', 'createBill', 'recon', '0 0 5 * * ?', '每天05:00', 'com.talvofen.service.task.job.CreateBillJob', NULL, 1, 0, NOW()),
('5', 'dealerCodeSubMch', 'org', '0 0 2 * * ?', '每天02:00', 'com.talvofen.service.task.job.DealerCodeSubMchJob', NULL, 1, 0, NOW()),
('6', 'bankSubMchUp', 'org', '0 0 4 * * ?', '每天04:00', 'com.talvofen.service.task.job.BankSubMchUpTask', NULL, 1, 0, NOW()),
('7', 'bankSubMchNotify', 'org', '0 0/30 * * * ?', '每30分钟', 'com.talvofen.service.task.job.BankSubMchNotifyTask', NULL, 1, 0, NOW()),
('8', 'chanSettle', 'settle', '0 0 6 * * ?', '每天06:00', 'com.talvofen.service.task.job.ChanSettleJob', NULL, 1, 0, NOW()),
('9', 'mcheckCashSyncCheck', 'settle', '0 0 7 * * ?', '每天07:00', 'com.talvofen.service.task.job.McheckCashSyncCheckJob', NULL, 1, 0, NOW()),
('10', 'syncCashpool', 'settle', '0 0 8 * * ?', '每天08:00', 'com.talvofen.service.task.job.SyncCashpoolJob', NULL, 1, 0, NOW());

-- e-mail templates (007 SendEmailService; key codes from MsgTemplate): FreeMarker body and subject, domain 0
INSERT INTO system_global_config (key_code, conf_name, module_code, conf_type, value, is_show, domain_id, add_time, update_version) VALUES
('CHANNEL_CREATE_EMAIL_TEMPLATE', '渠道商开户邮件正文', 'email', 'text', '<p>${orgName!}：</p><p>您已在${bankName!}开通${chanOrBank!}账号。</p><p>登录地址：${platUrl!}</p><p>用户名：${userName!}，初始密码：${userPwd!}，请登录后修改密码。</p>', 0, 0, NOW(), 1),
('CHANNEL_CREATE_EMAIL_TITLE', '渠道商开户邮件主题', 'email', 'text', '${orgName!}${chanOrBank!}账号开通通知', 0, 0, NOW(), 1),
('MCH_CREATE_EMAIL_TEMPLATE', '商户开户邮件正文', 'email', 'text', '<p>${orgName!}：</p><p>您已在${bankName!}开通商户，商户号：${mchId!}，签名密钥：${signKey!}。</p><p>登录地址：${platUrl!}</p><p>用户名：${userName!}，初始密码：${userPwd!}。</p><#if cashierName??><p>收银员：${cashierName}，初始密码：${cashierPwd!}。</p></#if>', 0, 0, NOW(), 1),
('MCH_CREATE_EMAIL_TITLE', '商户开户邮件主题', 'email', 'text', '${orgName!}商户开通通知', 0, 0, NOW(), 1),
('CHANNEL_PRO_SERVICE_TEMPLATE', '服务商开通邮件正文', 'email', 'text', '<p>${orgName!}：</p><p>您已在${bankName!}开通服务商，编号：${chanCode!}，签名密钥：${signKey!}。</p><p>登录地址：${platUrl!}</p><p>用户名：${userName!}，初始密码：${userPwd!}。</p>', 0, 0, NOW(), 1),
('CHANNEL_PRO_SERVICE_TITLE', '服务商开通邮件主题', 'email', 'text', '${orgName!}服务商开通通知', 0, 0, NOW(), 1),
('BANKORG_CREATE_EMAIL_TEMPLATE', '机构开户邮件正文', 'email', 'text', '<p>${orgName!}：</p><p>贵机构的管理员账号已开通。</p><p>用户名：${userName!}，初始密码：${userPwd!}，请登录后修改密码。</p>', 0, 0, NOW(), 1),
('BANKORG_CREATE_EMAIL_TITLE', '机构开户邮件主题', 'email', 'text', '${orgName!}机构账号开通通知', 0, 0, NOW(), 1);

-- system apps (appIds of http.*.appid)
INSERT INTO system_domain (id, appname, app_code, is_enabled, created_time, updated_at) VALUES
(1, '运营管理平台', 'admin_cloud', 1, NOW(), NOW()),
(2, '银行机构平台', 'bank_cloud', 1, NOW(), NOW()),
(3, '渠道商平台', 'chan_cloud', 1, NOW(), NOW()),
(4, '商户平台', 'mch_cloud', 1, NOW(), NOW()),
(5, '服务商平台', 'provider_cloud', 1, NOW(), NOW());

-- role groups: id and rolecode are the Enums.RoleType values, parent_ids 0
INSERT INTO system_role (id, role_name, description, app_id, rolecode, parent_ids, created_time) VALUES
(1, '银行', '收单机构管理员', 'bank_cloud', '1', '0', NOW()),
(2, '分行', '分支机构', 'bank_cloud', '2', '0', NOW()),
(3, '渠道商', '渠道商', 'chan_cloud', '3', '0', NOW()),
(4, '渠道业务员', '渠道业务员', 'chan_cloud', '4', '0', NOW()),
(5, '普通商户', '普通商户', 'mch_cloud', '5', '0', NOW()),
(6, '大商户', '一级商户', 'mch_cloud', '6', '0', NOW()),
(7, '门店', '门店', 'mch_cloud', '7', '0', NOW()),
(8, '服务商', '服务商', 'provider_cloud', '8', '0', NOW()),
(9, '云平台', '云优付机构', 'bank_cloud', '9', '0', NOW()),
(99, '运营', '运营人员', 'admin_cloud', '99', '0', NOW()),
(100, '超级管理员', '系统管理员', 'admin_cloud', '100', '0', NOW());

-- the first administrator: login name admin (stored as admin@admin), password admin123 (MD5)
INSERT INTO system_user_info (id, user_name, user_pwd, real_name, phone, app_id, org_no, role_type, is_enabled, is_sys_admin, is_org_admin, is_remove, created_time) VALUES
(1, 'admin@admin', '0192023a7bbd73250516f069df18b500', '管理员', '13800000000', 'admin_cloud', NULL, 100, 1, 1, 0, 0, NOW());
INSERT INTO system_user_role_ref (sub_user_id, role_id, app_id) VALUES (1, 100, 'admin_cloud');

-- menus (system_func_tree): parent 0 are the top menus, module is the page path
INSERT INTO system_func_tree (id, name, module, icon_class, ordered, parent, app_id, is_show, is_active) VALUES
(1, '系统管理', '', 'icon-setting', 90, 0, 'admin_cloud', 1, 1),
(2, '操作员管理', '/system/operator', NULL, 10, 1, 'admin_cloud', 1, 1),
(3, '角色管理', '/system/role', NULL, 9, 1, 'admin_cloud', 1, 1),
(4, '菜单管理', '/system/functree', NULL, 8, 1, 'admin_cloud', 1, 1),
(5, '权限管理', '/system/permission', NULL, 7, 1, 'admin_cloud', 1, 1),
(6, '平台域名', '/system/platdomain', NULL, 6, 1, 'admin_cloud', 1, 1),
(7, '参数配置', '/system/sysconfig', NULL, 5, 1, 'admin_cloud', 1, 1),
(8, '定时任务', '/system/schedulertask', NULL, 4, 1, 'admin_cloud', 1, 1),
(9, '登录日志', '/system/loginlog', NULL, 3, 1, 'admin_cloud', 1, 1),
(10, '机构管理', '', 'icon-bank', 80, 0, 'admin_cloud', 1, 1),
(11, '收单机构', '/org/bankorgan', NULL, 10, 10, 'admin_cloud', 1, 1),
(12, '结算账户', '/org/bankaccount', NULL, 9, 10, 'admin_cloud', 1, 1),
(13, '第三方合作方', '/org/thridpartner', NULL, 8, 10, 'admin_cloud', 1, 1),
(20, '机构管理', '', 'icon-bank', 90, 0, 'bank_cloud', 1, 1),
(21, '渠道管理', '/org/agent', NULL, 10, 20, 'bank_cloud', 1, 1),
(22, '商户管理', '/org/mch', NULL, 9, 20, 'bank_cloud', 1, 1),
(23, '子账号', '/system/user', NULL, 8, 20, 'bank_cloud', 1, 1),
(24, '角色管理', '/system/role', NULL, 7, 20, 'bank_cloud', 1, 1),
(30, '渠道管理', '', 'icon-chan', 90, 0, 'chan_cloud', 1, 1),
(31, '商户管理', '/org/mch', NULL, 10, 30, 'chan_cloud', 1, 1),
(40, '交易查询', '', 'icon-trade', 90, 0, 'mch_cloud', 1, 1),
(41, '交易明细', '/finder/trade', NULL, 10, 40, 'mch_cloud', 1, 1),
(50, '服务商管理', '', 'icon-provider', 90, 0, 'provider_cloud', 1, 1),
(51, '商户管理', '/org/mch', NULL, 10, 50, 'provider_cloud', 1, 1);

-- menus of the role groups (org_no empty: the defaults of every organ)
INSERT INTO system_role_func_tree (role_id, node_id, node_type, app_id, org_no) VALUES
(1, 20, 0, 'bank_cloud', NULL), (1, 21, 1, 'bank_cloud', NULL), (1, 22, 1, 'bank_cloud', NULL), (1, 23, 1, 'bank_cloud', NULL), (1, 24, 1, 'bank_cloud', NULL),
(2, 20, 0, 'bank_cloud', NULL), (2, 21, 1, 'bank_cloud', NULL), (2, 22, 1, 'bank_cloud', NULL),
(3, 30, 0, 'chan_cloud', NULL), (3, 31, 1, 'chan_cloud', NULL),
(4, 30, 0, 'chan_cloud', NULL), (4, 31, 1, 'chan_cloud', NULL),
(5, 40, 0, 'mch_cloud', NULL), (5, 41, 1, 'mch_cloud', NULL),
(6, 40, 0, 'mch_cloud', NULL), (6, 41, 1, 'mch_cloud', NULL),
(7, 40, 0, 'mch_cloud', NULL), (7, 41, 1, 'mch_cloud', NULL),
(8, 50, 0, 'provider_cloud', NULL), (8, 51, 1, 'provider_cloud', NULL),
(99, 1, 0, 'admin_cloud', NULL), (99, 2, 1, 'admin_cloud', NULL), (99, 10, 0, 'admin_cloud', NULL), (99, 11, 1, 'admin_cloud', NULL);

-- action permissions (gettree "funcs": authcode -> action path)
INSERT INTO system_permission (id, app_id, tree_id, authgroup, authcode, action_name, action_path, order_by) VALUES
(1, 'admin_cloud', 2, 'operator', 'operator_add', '添加操作员', '/loginauth/addoperator', 1),
(2, 'admin_cloud', 11, 'bankorgan', 'bankorgan_save', '新增机构', '/paymentbankorgan/save', 1),
(3, 'admin_cloud', 11, 'bankorgan', 'bankorgan_examine', '审核机构', '/paymentbankorgan/examineorg', 2),
(4, 'bank_cloud', 23, 'user', 'user_add', '添加子账号', '/useraction/add', 1);
INSERT INTO system_role_permission (role_id, perm_id, app_id, org_no) VALUES (1, 4, 'bank_cloud', NULL), (99, 1, 'admin_cloud', NULL);

-- platform domain of this machine
INSERT INTO plat_domain (id, name, hosts, bank_no, app_id, descript, is_enabled, creator, created_time, update_version) VALUES
(1, '本机', 'localhost', NULL, 'admin_cloud', '本机访问', 1, '管理员', NOW(), 1);

-- global settings the code reads (domain 0)
INSERT INTO system_global_config (key_code, conf_name, module_code, conf_type, value, is_show, domain_id, add_time, update_version) VALUES
('CLOUD_ULO_BANK_NO', '云优付机构号', 'org', 'text', '20000', 1, 0, NOW(), 1),
('CLOUD_PLAT_VERSION_URL', '版本下载地址', 'system', 'text', 'http://127.0.0.1:8080/download/', 1, 0, NOW(), 1);

-- dictionaries read by BaseOperation.getCfg(group, code): JSON objects code -> label
INSERT INTO system_global_config (key_code, conf_name, module_code, conf_type, value, is_show, domain_id, add_time, update_version) VALUES
('EXAMINE_STATUS', '审核状态', 'dict', 'json', '{"0":"待审核","1":"审核通过","2":"审核不通过","3":"冻结渠道","4":"冻结服务"}', 0, 0, NOW(), 1),
('TRADE_STATUS', '交易状态', 'dict', 'json', '{"1":"未支付","2":"支付成功","3":"已关闭","4":"转入退款","8":"已冲正","9":"已撤销","10":"支付中","11":"支付失败"}', 0, 0, NOW(), 1),
('PRODUCT_EXAMINE_STATUS', '产品审核状态', 'dict', 'json', '{"0":"待审核","1":"审核通过","2":"已失效"}', 0, 0, NOW(), 1),
('PRODUCT_USER_TYPE', '产品使用方', 'dict', 'json', '{"1":"渠道商","2":"服务商","3":"商户"}', 0, 0, NOW(), 1);

-- product rules (003): trade types that may not be opened together, ZXBANK channel type
INSERT INTO system_global_config (key_code, conf_name, module_code, conf_type, value, is_show, domain_id, add_time, update_version) VALUES
('PRODUCT_TRADETYPE_MUTUALLY_EXCLUSIVE', '产品支付类型互斥规则', 'product', 'json', '[{"trade.weixin.jspay":"微信公众号支付","trade.weixin.wappay":"微信H5支付"}]', 0, 0, NOW(), 1),
('ZXBANK_CHANNEL_TYPE', '中信银行通道类型', 'org', 'text', 'ZXBANK', 1, 0, NOW(), 1);

-- menus of the cloud role group (9)
INSERT INTO system_role_func_tree (role_id, node_id, node_type, app_id, org_no) VALUES
(9, 20, 0, 'bank_cloud', NULL), (9, 21, 1, 'bank_cloud', NULL), (9, 22, 1, 'bank_cloud', NULL), (9, 23, 1, 'bank_cloud', NULL), (9, 24, 1, 'bank_cloud', NULL);

-- agent trade statistics objects (003 AgentTradeCountExport)
INSERT INTO system_global_config (key_code, conf_name, module_code, conf_type, value, is_show, domain_id, add_time, update_version) VALUES
('BANK_CHAN_COUNT_TYPE', '机构交易统计对象', 'dict', 'json', '{"0":"一级代理商","1":"二级代理商","2":"业务员","3":"代理商"}', 0, 0, NOW(), 1);

-- service provider number length (003 ChanRateInfoService)
INSERT INTO system_global_config (key_code, conf_name, module_code, conf_type, value, is_show, domain_id, add_time, update_version) VALUES
('PROVIDER_NO_MAX_LENGTH', '服务商号最大长度', 'org', 'text', '4000', 1, 0, NOW(), 1);

-- sub-merchant report task window in days (003 DealerCodeSubMchService)
INSERT INTO system_global_config (key_code, conf_name, module_code, conf_type, value, is_show, domain_id, add_time, update_version) VALUES
('SUB_MCH_APPLY_TASK_DATE', '子商户报备任务天数', 'org', 'text', '7', 1, 0, NOW(), 1);

-- batch application sizes (003 BatchApplyManagerService, MchBatachApproveService)
INSERT INTO system_global_config (key_code, conf_name, module_code, conf_type, value, is_show, domain_id, add_time, update_version) VALUES
('DEFR_CENTER_MCH_BATCH_APPROVE_COUNT', '批量进件每次商户数', 'org', 'text', '200', 1, 0, NOW(), 1),
('DEALER_BATCH_COMMIT_COUNT', '批量进件每次提交商户数', 'org', 'text', '200', 1, 0, NOW(), 1);

-- merchant batch review size (003 MchBatachApproveService)
INSERT INTO system_global_config (key_code, conf_name, module_code, conf_type, value, is_show, domain_id, add_time, update_version) VALUES
('BATACHAPPROVECOUNT', '商户批量审核条数', 'org', 'text', '200', 1, 0, NOW(), 1);

-- HR (华润) agent pay: the paying account (001 HRCashFinder); HR_CASH_MCHNO names the transit merchant an
-- installation sets up (a dealer_info with its bank_act), so it is not seeded
INSERT INTO system_global_config (key_code, conf_name, module_code, conf_type, value, is_show, domain_id, add_time, update_version) VALUES
('HR_PAY_ACCOUNT', '华润代付电子账户', 'finder', 'text', 'HRPAY001', 1, 0, NOW(), 1);

-- MyBank (网商) settlement (006 WSCashService): the merchant settled (specNo names a dealer_info with a bank_act:
-- installation data), the channel name and agency code saved on trade_settle_cash
INSERT INTO system_global_config (key_code, conf_name, module_code, conf_type, value, is_show, domain_id, add_time, update_version) VALUES
('WS_CASH_CFG', '网商结算配置', 'cash', 'json', '{"specNo":"MYBK0001","allyName":"网商银行","agencyCode":"MYBANK"}', 0, 0, NOW(), 1);
-- MyBank settlement task (005 WangsCashTask -> /cashreq/wscash), after the third-party bill download (01:30)
INSERT INTO scheduler_task (id, task_name, group_name, cron_exp, cron_desc, target_class, outside_params, use_state, run_state, create_time) VALUES
('11', 'wangsCash', 'settle', '0 30 2 * * ?', '每天02:30', 'com.talvofen.service.task.job.WangsCashTask', '{"agencyCode":"MYBANK","ally":"MYBANK"}', 1, 0, NOW());
-- payout order states (006 CashTransExport column 交易状态; values of Enums.AgentPayStatus)
INSERT INTO system_global_config (key_code, conf_name, module_code, conf_type, value, is_show, domain_id, add_time, update_version) VALUES
('CASH_ORDER_STATUS', '代付订单状态', 'dict', 'json', '{"1":"未支付","2":"处理中","3":"付款成功","4":"已撤销","5":"付款失败","6":"已关闭","7":"失败","8":"交易失败，退款失败","9":"交易失败，退款成功","10":"交易失败，退款处理中"}', 0, 0, NOW(), 1);

-- longest date range of the order queries in days (001 TradeoffQueryService)
INSERT INTO system_global_config (key_code, conf_name, module_code, conf_type, value, is_show, domain_id, add_time, update_version) VALUES
('ORDER_SEARCH_MAX_DAY', '交易查询最大天数', 'trade', 'text', '31', 1, 0, NOW(), 1);
