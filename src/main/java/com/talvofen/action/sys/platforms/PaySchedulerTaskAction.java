/*
 * Exposes paging, save, delete, status change and lookup endpoints for scheduled task records
 * backed by PaySchedulerTaskService. Each endpoint validates its required fields where it lists
 * any, calls the service, and returns failure with the Error when the Either's right side is
 * defined, otherwise success wrapping the Either. Tasks are addressed by id, while pagingquery and
 * findlist pass the body through without validation.
 */
package com.talvofen.action.sys.platforms;

import com.talvofen.core.data.Form;
import com.talvofen.core.data.Form.Valid;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.SchedulerTask;
import com.talvofen.form.sys.platforms.ScheduderTaskForm;
import com.talvofen.service.sys.platforms.PaySchedulerTaskService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaySchedulerTaskAction extends Control {
	@Autowired
	PaySchedulerTaskService paySchedulerTaskService;

	@RequestMapping("/payschedulertask/pagingquery")
	public Result searchAllForPage(@RequestBody ScheduderTaskForm form) {
		F.Either<Pager<SchedulerTask>, Error> res = paySchedulerTaskService.searchAllForPage(form);
		if (res.right.isDefined()) {
			return failure(res.right.get());
		}
		return success(res);
	}

	@RequestMapping("/payschedulertask/save")
	public Result edit(@RequestBody ScheduderTaskForm form) {
		Form<ScheduderTaskForm> dForm = Form.form(form).valid();
        // Even save requires id, along with name, group, cron expression, target class and cron
        // description, and the whole form goes to the service's edit method.
        Valid.valid(dForm, "id", "taskName","groupName","cronExp","targetClass","cronDesc");
       
		if (dForm.hasErrors()) {
			return failure(dForm);
		}

		F.Either<SchedulerTask, Error> res = paySchedulerTaskService.edit(form);
		if (res.right.isDefined()) {
			return failure(res.right.get());
		}
		return success(res);
	}

	@RequestMapping("/payschedulertask/del")
	public Result delete(@RequestBody ScheduderTaskForm form) {
		Form<ScheduderTaskForm> dForm = Form.form(form).valid();
        Valid.valid(dForm, "id");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		// Only the id leaves the form; other fields in the body are ignored.
		F.Either<Boolean, Error> res = paySchedulerTaskService.delete(form.getId());
		if (res.right.isDefined()) {
			return failure(res.right.get());
		}
		return success(res);
	}

	@RequestMapping("/payschedulertask/updatestatus")
	public Result updateUseStatus(@RequestBody ScheduderTaskForm form) {
		Form<ScheduderTaskForm> dForm = Form.form(form).valid();
        // A status change needs both the id and the new useState value.
        Valid.valid(dForm, "id", "useState");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		F.Either<SchedulerTask, Error> res = paySchedulerTaskService.updateStatus(form);
		if (res.right.isDefined()) {
			return failure(res.right.get());
		}
		return success(res);
	}

	@RequestMapping("/payschedulertask/findlist")
	public Result findOne(@RequestBody ScheduderTaskForm form) {
		// The service returns a List, so this lookup can yield several tasks despite the method
		// name findOne.
		F.Either<List<SchedulerTask>, Error> res = paySchedulerTaskService.findOne(form);
		if (res.right.isDefined()) {
			return failure(res.right.get());
		}
		return success(res);
	}
	
	@RequestMapping("/payschedulertask/findbyid")
	public Result findById(@RequestBody ScheduderTaskForm form){
	    Form<ScheduderTaskForm> dForm = Form.form(form).valid();
		Valid.valid(dForm, "id");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		// Unlike findlist, this requires id and yields a single SchedulerTask.
		F.Either<SchedulerTask,Error> res =paySchedulerTaskService.findById(form.getId());
		if(res.right.isDefined()){
		     return failure(res.right.get());
		}
		return success(res);
	}

}
