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
