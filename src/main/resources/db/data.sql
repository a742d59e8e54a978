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
