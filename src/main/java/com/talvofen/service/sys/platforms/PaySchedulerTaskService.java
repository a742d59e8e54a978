/*
 * Manages SchedulerTask rows through Ebean: paged and plain list queries filtered by task and
 * group name, create-or-update, enable-state changes, lookup by id and deletion. Every public
 * method except excuteExp catches exceptions, logs them and returns an Either whose Left carries
 * the result and whose Right carries a FailCoding error. searchAllForPage and findOne share
 * excuteExp to build their where clause, and delete reuses findById to load the row before
 * removing it.
 */
package com.talvofen.service.sys.platforms;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.SchedulerTask;
import com.talvofen.form.sys.platforms.ScheduderTaskForm;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.F.Either;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class PaySchedulerTaskService {
	
    private static Logger logger = LoggerFactory.getLogger(PaySchedulerTaskService.class);
    
    
    /**
     * 分页展示所有集合
     * @param form
     * @return
     */
    public Either<Pager<SchedulerTask>, com.talvofen.supports.lib.Error> searchAllForPage(ScheduderTaskForm form) {
    	try {
    		// The query is handed to Pager.genePager unexecuted, together with the form.
    		ExpressionList<SchedulerTask> exp = excuteExp(form);
    		return F.Either.Left(Pager.genePager(exp.query(),form));
		} catch (Exception e) {
			logger.error("PaySchedulerTaskService定时任务分页查询全部异常",e);
			return Either.Right(FailCoding.SYS_PAYTASK_SEARCH_ERROR);
		}
    }
    
    /**
     * 添加或修改定时任务
     * 
     * @param form
     * @return
     */
	public Either<SchedulerTask, com.talvofen.supports.lib.Error> edit(ScheduderTaskForm form) {
		try {
			// When no row has the form's id, a fresh task is built with the current time as
			// createTime and both useState and runState at 0.
			SchedulerTask newBean = Ebean.find(SchedulerTask.class, form.getId());
			if(Objects.isNull(newBean)) {
				newBean = new SchedulerTask();
				newBean.setCreateTime(new Date());
				newBean.setUseState(0);
				newBean.setRunState(0);
			}
			// The five named properties are never taken from the form, so an edit keeps the stored
			// state and timing values, and a new task keeps those set just above; every other
			// matching property is copied over.
			BeanUtils.copyProperties(form, newBean,new String[] {"runState","useState","createTime","lastBeginTime","lastEndTime"});
			newBean.save();
			return Either.Left(newBean);
		} catch (Exception e) {
			logger.error("PaySchedulerTaskService定时任务编辑异常",e);
			return Either.Right(FailCoding.SYS_PAYTASK_SAVE_ERROR);
		}
	}
	
	
	/**
	 * Only useState is changed; an id with no row returns SYS_PAYTASK_NOT_EXIST instead of raising
	 * an error.
	 */
	public Either<SchedulerTask, com.talvofen.supports.lib.Error> updateStatus(ScheduderTaskForm form){
		try {
			SchedulerTask schedulerTask = (SchedulerTask) Ebean.find(SchedulerTask.class, form.getId());
			if(null==schedulerTask) {
				return Either.Right(FailCoding.SYS_PAYTASK_NOT_EXIST);
			}
			schedulerTask.setUseState(form.getUseState());
			schedulerTask.update();
			return F.Either.Left(schedulerTask);
		} catch (Exception e) {
			logger.error("PaySchedulerTaskService变更启用状态异常",e);
			return F.Either.Right(FailCoding.SYS_PAYTASK_CHANGE_STATE_ERROR);
		}
	}

    /**
     * 通过ID查询定时任务
     * @return
     */
	public F.Either<SchedulerTask, com.talvofen.supports.lib.Error> findById(String id){
		try {
			// A missing row comes back as Left(null), not as an error, so callers must null-check
			// the value.
			return F.Either.Left(Ebean.find(SchedulerTask.class, id));
		} catch (Exception e) {
			logger.error("PaySchedulerTaskService根据ID查询异常",e);
			return Either.Right(FailCoding.SYS_PAYTASK_SEARCH_ERROR);
		}
	}

    /**
     * 删除定时任务
     * 
     * @param id
     * @return
     */
	public F.Either<Boolean, com.talvofen.supports.lib.Error> delete(String id) {
		SchedulerTask paymentSchedulerTask = null;
		try {
			// A null or blank id is rejected as PARAM_VAILD_FAIL before any query runs.
			if (StringUtils.isNotBlank(id)) {
				paymentSchedulerTask = findById(id).left.get();
				// A null value from findById is what produces SYS_PAYTASK_NOT_EXIST.
				if (paymentSchedulerTask != null) {
					Ebean.delete(paymentSchedulerTask);
				}else {
					return Either.Right(FailCoding.SYS_PAYTASK_NOT_EXIST);
				}
			}else {
				return Either.Right(FailCoding.PARAM_VAILD_FAIL);
			}
		} catch (Exception e) {
			logger.error("PaySchedulerTaskService定时任务删除异常",e);
			return Either.Right(FailCoding.SYS_PAYTASK_DEL_ERROR);
		}
		return Either.Left(true);
	}

    /**
     * 查询全部
     * 
     * @return
     */
	public F.Either<List<SchedulerTask>, com.talvofen.supports.lib.Error> findOne(ScheduderTaskForm form) {
		try {
			// Uses the same filters as the paged search but returns every match as a list; with
			// both filters blank that is every task.
			ExpressionList<SchedulerTask> exp = excuteExp(form);
			return F.Either.Left(exp.findList());
		} catch (Exception e) {
			logger.error("PaySchedulerTaskService定时任务查询异常",e);
			return F.Either.Right(FailCoding.SYS_PAYTASK_SEARCH_ERROR);
		}
	}
    
    /**
     * 组装查询参数
     * @param form
     */
    public ExpressionList<SchedulerTask> excuteExp(ScheduderTaskForm form){
    	// Each filter is an exact match added only when its form value is not blank, e.g. taskName
    	// "sync" with a blank groupName gives only taskName = "sync".
    	ExpressionList<SchedulerTask> exp = Ebean.find(SchedulerTask.class).where();
    	if(StringUtils.isNotBlank(form.getTaskName())) {
    		exp.eq("taskName", form.getTaskName());
    	}
    	if(StringUtils.isNotBlank(form.getGroupName())) {
    		exp.eq("groupName", form.getGroupName());
    	}
    	return exp;
    }
    
    
}
