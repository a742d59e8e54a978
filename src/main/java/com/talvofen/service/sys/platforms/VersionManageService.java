/*
 * Stores and queries platform version records through Ebean, returning results in an Either with
 * Left for success and Right for an error. Searches page through versions filtered by platform and
 * version, newest creation time first. Add and update copy form fields onto the entity while
 * keeping control of the creation timestamp. downloadPlatVersion picks the latest record for a
 * platform and joins its path to a base value read from the CLOUD_PLAT_VERSION_URL global config
 * entry, answering with a plain map.
 */
package com.talvofen.service.sys.platforms;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.PlatVersion;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.form.sys.platforms.VersionManageForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.F.Either;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class VersionManageService {
	Logger log = LoggerFactory.getLogger(VersionManageService.class);

	/**
	 * 根据条件检索版本信息
	 * @param form
	 * @return
	 */
	public Either<Pager<PlatVersion>, Error> searchPlatVersion(VersionManageForm form){
        // No base restriction; blank criteria are skipped, so an empty form pages through every
        // version.
        ExpressionList<PlatVersion> exp = Ebean.find(PlatVersion.class).where();

        if (StringUtils.isNotBlank(form.getPlatform())) {
            exp.eq("platform", form.getPlatform());
        }

        if (StringUtils.isNotBlank(form.getVersion())) {
            exp.eq("version", form.getVersion());
        }

        // Orders by the create_time column, newest first.
        exp.order("create_time desc");

        // Always Left, even when no row matches.
        Pager<PlatVersion> pager = Pager.genePager(exp.query(),form);
        return F.Either.Left(pager);

	}
	
	/**
	 * 根据id查询版本信息
	 * @param form
	 * @return
	 */
	public Either<PlatVersion, Error> searchById(VersionManageForm form){
        // Primary-key lookup; null when no row has this id.
        PlatVersion platVersion= Ebean.find(PlatVersion.class, form.getId());
        if(null == platVersion){
            return F.Either.Right(FailCoding.PLATVERSION_NOT_EXIST);
        }
        return F.Either.Left(platVersion);
    }

	/**
	 * 新增版本信息
	 * @param form
	 * @return
	 */
	public Either<Boolean, Error> addPlatVersion(VersionManageForm form){
		PlatVersion platVersion = new PlatVersion();
		boolean flag = true;
		BeanUtils.copyProperties(form, platVersion);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Creation time is kept as text in the yyyy-MM-dd HH:mm:ss pattern and set after the copy,
		// so the form cannot supply it.
		platVersion.setCreateTime(df.format(new Date()));
		try {
			platVersion.save();
		}catch (Exception e){
			flag = false;
			log.info("新增版本Error：",e);
			// Save failures are logged at info level and reported as INTERNAL_SERVER_ERROR.
			return F.Either.Right(Error.INTERNAL_SERVER_ERROR);
		}
		return F.Either.Left(flag);
	}

	/**
	 * 修改版本信息
	 * @param form
	 * @return
	 */
	public Either<Boolean, Error> updatePlatVersion(VersionManageForm form){
		PlatVersion platVersion = Ebean.find(PlatVersion.class).where().idEq(form.getId()).findUnique();
		if(null == platVersion){
			return F.Either.Right(FailCoding.PLATVERSION_NOT_EXIST);
		}
		boolean flag = true;
		// The stored creation time is saved before the copy, which would overwrite it with the
		// form's value, and restored right after.
		String createTime = platVersion.getCreateTime();
		BeanUtils.copyProperties(form,platVersion);
		platVersion.setCreateTime(createTime);
		try{
			platVersion.update();
		}catch (Exception e){
			flag = false;
			log.info("修改版本Error：",e);
			return F.Either.Right(Error.INTERNAL_SERVER_ERROR);
		}
		return F.Either.Left(flag);
	}

    /**
     * 查询最新versionName
     * @return
     */
    public Either<Map, Error> downloadPlatVersion(String platform){
        Map map = new HashedMap();
        // Sorted newest first by create_time, so element 0 is the latest version for the platform.
        List<PlatVersion> list = Ebean.find(PlatVersion.class).where().eq("platform",platform).order("create_time desc").findList();
        // No match is still returned as Left, with status FAIL and a message inside the map;
        // callers must read status.
        if(list.size()==0){
            map.put("message","未找到最新版本！");
            map.put("status","FAIL");
        } else{
            PlatVersion platVersion = list.get(0);
            SystemGlobalConfig systemGlobalConfig = BaseOperation.findSysGlobalcfg("CLOUD_PLAT_VERSION_URL",0);
            String url =systemGlobalConfig.getValue();
            map.put("version_name",platVersion.getVersionName());
            map.put("status","success");
            // The config value and the path are concatenated with no separator added, e.g. "base/"
            // and "v2.apk" give "base/v2.apk".
            map.put("download_name",url+platVersion.getPath());
            map.put("version_remark",platVersion.getVersionRemark());
            map.put("version_code",platVersion.getVersion());
        }
        return F.Either.Left(map);
    }


}
