/*
 * Stores and reads one RSA public-key configuration per organisation number. Writes pass the key
 * through ToolUtils.encryptAES and stamp the current time.
 */
package com.talvofen.service.org.common;

import com.avaje.ebean.Ebean;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.ToolUtils;
import com.talvofen.domain.systems.SystemRsakeyConfig;
import com.talvofen.form.org.common.SystemRsakeyConfigForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ParameterConfigService {
    private static Logger logger = LoggerFactory.getLogger(ParameterConfigService.class);
    /**
     * 添加或更新机构RSA公钥配置
     * @param form 提交的机构RSA公钥
     * @return 返回添加状态
     */
    public F.Either<Boolean, Error> addRsakeyConfig(SystemRsakeyConfigForm form) {
        try{
            //查询机构号对应的公钥，有则更新，无则添加
            SystemRsakeyConfig config  = Ebean.find(SystemRsakeyConfig.class).
                    where().eq("orgNo",form.getOrgNo()).setMaxRows(1).findUnique();
            if(null != config){
                config.setOrgNo(form.getOrgNo());
                config.setRsaPublicKey(ToolUtils.encryptAES(form.getRsaPublicKey()));
                config.setCreateDate(new Date());
                config.update();
            }else{
                SystemRsakeyConfig rsakeyConfig = new SystemRsakeyConfig();
                rsakeyConfig.setOrgNo(form.getOrgNo());
                rsakeyConfig.setRsaPublicKey(ToolUtils.encryptAES(form.getRsaPublicKey()));
                rsakeyConfig.setCreateDate(new Date());
                rsakeyConfig.save();
            }
        }catch (Exception e){
            logger.error("配置机构RSA公钥失败ParameterConfigService|orgNo:{}",form.getOrgNo(),e);
            return F.Either.Right(FailCoding.SYS_RSAKEY_SAVE_ERROR);
        }
        return F.Either.Left(true);
    }

    /**
     * 查询机构RSA公钥配置
     * @param form 页面机构号
     * @return 公钥配置，公钥内容以已配置标记代替
     */
    public F.Either<SystemRsakeyConfig, Error> queryRsaConfig(SystemRsakeyConfigForm form) {

        SystemRsakeyConfig config  = Ebean.find(SystemRsakeyConfig.class).
                where().eq("orgNo",form.getOrgNo()).setMaxRows(1).findUnique();

        if(null != config){
            // Only the in-memory entity is changed, so the stored key stays intact while callers
            // see just the marker. When no row exists, Left carries null.
            config.setRsaPublicKey("已配置");
        }
        return F.Either.Left(config);
    }

}
