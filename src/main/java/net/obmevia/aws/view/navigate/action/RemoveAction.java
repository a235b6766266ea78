package net.obmevia.aws.view.navigate.action;

import android.content.Context;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import net.obmevia.aws.ansytask.FileRemoveTask;
import net.obmevia.aws.ansytask.FolderRemoveTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.BrowseAdapter;

/**
 * Removes every file and folder selected in the adapter (ba.hm), one task after another, then
 * calls onFinishRemove. Positions are taken from the highest down, so an entry dropped from the
 * list does not move the ones still to go.
 */
public class RemoveAction {
	private final Context ctx;
	private final ApiConfig apicfg;
	private final BrowseAdapter ba;
	private final TreeMap<Integer, FsInfo> todo = new TreeMap<Integer, FsInfo>(Collections.reverseOrder());

	public RemoveAction(Context ctx, ApiConfig apicfg, BrowseAdapter ba) {
		this.ctx = ctx;
		this.apicfg = apicfg;
		this.ba = ba;
	}

	public void action() {
		todo.clear();
		if (ba.hm != null) {
			for (Integer key : ba.hm.keySet()) {
				FsInfo fi = ba.hm.get(key);
				if (fi != null && (fi.entryType == FsInfo.EntryType.File || fi.entryType == FsInfo.EntryType.Folder)) {
					todo.put(key, fi);
				}
			}
		}
		removeNext();
	}

	private void removeNext() {
		Map.Entry<Integer, FsInfo> next = todo.pollFirstEntry();
		if (next == null) {
			onFinishRemove();
			return;
		}
		int position = next.getKey();
		FsInfo fi = next.getValue();
		if (fi.entryType == FsInfo.EntryType.Folder) {
			new FolderRemoveTask(ctx, apicfg, fi.id, ba, position) {
				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					removeNext();
				}
			}.execute(null, (Void[]) null);
		} else {
			new FileRemoveTask(ctx, apicfg, ba, position) {
				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					removeNext();
				}
			}.execute(null, (Void[]) null);
		}
	}

	public void onFinishRemove() {
	}
}
