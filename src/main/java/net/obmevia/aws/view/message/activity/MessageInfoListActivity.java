/*
 * onResume asks GetMessageListTask for the threads, and as its listener this screen gets
 * taskSuccess, which stores the full list globally, filters it by the intent's entryId, shows it
 * and marks the shown threads read. A tapped row goes through openEntry, which uses the apicfg set
 * in onResume to tell the user's own entries from others'. onNewIntent swaps in the new intent so
 * the filter follows the latest launch. Server failures only show a toast and leave the list as it
 * was.
 */
package net.obmevia.aws.view.message.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.AWSToast;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.homebox.R;

import net.obmevia.aws.ansytask.GetMessageListTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.sqlite.helper.MessageInfoHelper;
import net.obmevia.aws.view.message.MessageInfoList;
import net.obmevia.aws.view.message.MessageInfoModel;
import net.obmevia.aws.view.navigate.BrowseActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditByOthersBrowseActivity;

/**
 * Message centre: the entries with message threads, unread ones marked, loaded from the server
 * on every resume; with "entryId" only that entry's threads; the threads shown are then kept as
 * read. A tap opens the entry's folder, as a collaboration of its owner when that is another user.
 */
public class MessageInfoListActivity extends AWSBaseSherlockActivity implements AsynTaskListener {
	/**
	 * List that taskSuccess sets its adapter on.
	 */
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_browse);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setTitle(R.string.notification_bar_title_new_message);
		// This block is shown when the list has no rows.
		setEmptyViewResource(R.id.s_browse_empty_msg_block);
		listView = (ListView) findViewById(R.id.s_browse_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openEntry((MessageInfoModel) parent.getItemAtPosition(position));
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, getIntent would keep the first launch's extras, and taskSuccess would
		// filter by a stale entryId; the onResume that follows reloads with the new one.
		setIntent(intent);
	}

	private void openEntry(MessageInfoModel model) {
		Intent it = new Intent();
		// A null owner counts as the user's own entry.
		if (model.getOwner() != null && !model.getOwner().equals(apicfg.userid)) {
			it.setClass(this, CollaborationEditByOthersBrowseActivity.class);
			it.putExtra("ownerId", model.getOwner());
		} else {
			it.setClass(this, BrowseActivity.class);
		}
		// Folders, and files without a root folder, open by their own id and name; files with a
		// root folder open that folder, with no name passed.
		if (model.isFolder() || model.getRootFolder() == null) {
			it.putExtra("fi.id", model.getEntryId());
			it.putExtra("fi.display", model.getFname());
		} else {
			it.putExtra("fi.id", model.getRootFolder());
		}
		// Always opened as a non-backup browse.
		it.putExtra("fi.isbackup", "0");
		startActivity(it);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a logout or account change made elsewhere takes effect
		// here.
		apicfg = ASUSWebstorage.getApiCfg("0");
		// No config or user id means there is no session, so the splash screen takes over and no
		// request is sent.
		if (apicfg == null || apicfg.userid == null) {
			ASUSWebstorage.goSplash(this);
			return;
		}
		// The listener is set before execute so the result callbacks reach this screen.
		GetMessageListTask task = new GetMessageListTask(this, apicfg);
		task.setAsynTaskInterface(this);
		task.execute(null, (Void[]) null);
	}

	@Override
	public void taskSuccess(Object tag, Object result) {
		// Stored globally before filtering, so the full list stays available even when only one
		// entry's threads are shown.
		ASUSWebstorage.entryInfoList = (MessageInfoList) result;
		MessageInfoList shown = ASUSWebstorage.entryInfoList;
		String entryId = getIntent().getStringExtra("entryId");
		// Example: entryId "42", with threads for entries 42 and 57, shows only the thread for 42.
		if (entryId != null) {
			shown = new MessageInfoList();
			for (MessageInfoModel model : ASUSWebstorage.entryInfoList.models) {
				if (entryId.equals(model.getEntryId())) {
					shown.models.add(model);
				}
			}
			// When nothing matches, the thread held in nowUseInfoModel is shown if there is one,
			// so the screen is not left empty.
			if (shown.models.isEmpty() && ASUSWebstorage.nowUseInfoModel != null) {
				shown.models.add(ASUSWebstorage.nowUseInfoModel);
			}
		}
		setListAdapter(listView, new MessageAdapter(this, shown), getEmptyMsgView());
		// Marks only the threads shown, so an entry filter leaves other entries' threads unread.
		MessageInfoHelper.setMessageInfoRead(this, shown.models);
	}

	@Override
	public void taskFail(Object tag) {
		// Both failure callbacks show the same server message; the list shown before, if any,
		// stays.
		AWSToast.makeText(getApplicationContext(), R.string.dialog_na_server, Toast.LENGTH_LONG).show();
	}

	@Override
	public void taskOtherProblem(Object tag, Object result) {
		AWSToast.makeText(getApplicationContext(), R.string.dialog_na_server, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void setMenuResource() {
		// No menu resource is given for this screen.
		menuResource = 0;
	}

	@Override
	protected void setOrgMenuResource() {
		orgMenuRes = 0;
	}

	/**
	 * Row adapter over the list's models; each row shows the file name, the owner and a read or
	 * unread icon.
	 */
	private static class MessageAdapter extends ArrayAdapter<MessageInfoModel> {
		MessageAdapter(Context ctx, MessageInfoList list) {
			super(ctx, R.layout.s_search_save_item, list.models);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view passed in by the list is reused; a new one is inflated only when none is
			// given.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.s_search_save_item, parent, false);
			}
			// Every field is set on each call, so a reused row never keeps the previous thread's
			// text or icon.
			MessageInfoModel model = getItem(position);
			((TextView) convertView.findViewById(R.id.toptext)).setText(model.getFname());
			((TextView) convertView.findViewById(R.id.bottom_subtitle)).setText(model.getOwner());
			((ImageView) convertView.findViewById(R.id.iconid)).setImageResource(
					model.isRead() ? R.drawable.icon_message_non : R.drawable.icon_menu_message);
			return convertView;
		}
	}
}
