/*
 * Renames a scheduled output file from a JSON description sent by the client, after the same
 * module privilege check as other schedule actions. The parsed entry is cloned before any change,
 * then copied onto every existing file entry linked to its id, saved and cached. The response is
 * the client's entry as originally sent, or an error object when no link remains.
 */
package com.fr.schedule.web;

import com.fr.fs.cache.EntryCacheImpl;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleSetFileNameAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		if (!UserControl.getInstance().hasModulePrivilege(ServiceUtils.getCurrentUserID(req), 16L)) {
			throw new NoPrivilegeException();
		}
		// The writer is opened before processing, so a failure in setScheduledFileEntry leaves it
		// unclosed.
		PrintWriter writer = WebUtils.createPrintWriter(res);
		String setScheduleFileName = WebUtils.getHTTPRequestParameter(req,
				"setScheduleFileName");
		writer
				.print(setScheduledFileEntry(setScheduleFileName).toString());
		writer.flush();
		writer.close();
	}

	@Override
	public String getCMD() {
		return "se_setfilename";
	}
	/**
	 * 对于编辑操作，需要原来的属性
	 * 
	 * @param setScheduleFileName
	 *            被编辑对象的JSON
	 * @return 原来属性的JSON配置
	 */
	private JSONObject setScheduledFileEntry(String setScheduleFileName) throws Exception {
		JSONObject json = new JSONObject(setScheduleFileName);
		FileEntry entry = new FileEntry();
		entry.parseJSON(json);

		// Cloned before setId and setPath run, so the returned configuration keeps the values the
		// client submitted.
		FileEntry oldEntry = (FileEntry) entry.clone();
		/*
		 * 有可能该预览文件已经被其他用户删除
		 */
		List list = ScheduleLinkOutputDAO.getInstance().findListByFileEntryId(
				entry.getId());
		// An empty link list means the output was removed by another user; nothing is saved and an
		// error object is returned.
		if (list.isEmpty()) { // 该定时任务对应的文件被删除了
			String errMsg = "{'error':'can not find the output file, maybe has deleted by other user, please refresh the page'}";
			return new JSONObject(errMsg);
		} else {
			for (int i = 0; i < list.size(); i++) {
				ScheduleLinkOutput linkOutput = (ScheduleLinkOutput) list
						.get(i);

				FileEntry fileEntity = FileEntryDAO.getInstance().findByID(
						linkOutput.getFileEntryId());
				// Links whose file entry no longer exists are skipped; each one still found gets
				// the edited entry saved and cached under its own id and path.
				if (fileEntity != null) {
					entry.setId(fileEntity.getId());
					entry.setPath(fileEntity.getPath());
					EntryControl.getInstance().saveOrUpdateEntry(entry);
					EntryCacheImpl.getInstance().cache(entry);
				}
			}
		}
		return oldEntry.createJSONConfig();
	}
}
