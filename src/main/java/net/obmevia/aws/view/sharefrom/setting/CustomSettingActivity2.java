/*
 * Each button handler builds an AclVo and hands it to setAcl, which runs SetAclTask and reports
 * the outcome with a toast or the no-server dialog. Adding a member resends the whole member list,
 * so members is replaced only when the server accepts the request. A failed add leaves it
 * unchanged, and the next add retries with the old members plus the new one. The member block is
 * hidden for files and for backup entries.
 */
package net.obmevia.aws.view.sharefrom.setting;

import android.os.Bundle;
import android.view.AWSToast;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.homebox.R;

import java.util.ArrayList;

import net.obmevia.aws.ansytask.GetShareCodeTask;
import net.obmevia.aws.ansytask.SetAclTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.vo.AclVo;

/**
 * Sharing settings of one entry (extras entryId, isFolder, isBackup): show its share code, add a
 * collaboration member by account (folders outside the backup only), or stop sharing.
 */
public class CustomSettingActivity2 extends AWSBaseSherlockActivity {
	private String entryId;
	private boolean isFolder;
	// The members set on this entry from this screen, the owner first; each add sends them all again.
	private ArrayList<Acl> members = new ArrayList<Acl>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_setting2);
		getSupportActionBar().setTitle(R.string.title_sharing_settings);
		apicfg = ASUSWebstorage.getApiCfg("0");
		entryId = getIntent().getStringExtra("entryId");
		isFolder = getIntent().getBooleanExtra("isFolder", false);
		// A missing isBackup extra counts as false, so a folder without it shows the member block.
		if (!isFolder || getIntent().getBooleanExtra("isBackup", false)) {
			findViewById(R.id.share_member_block).setVisibility(View.GONE);
		}
	}

	public void shareLinkFunction(View v) {
		new GetShareCodeTask(this, apicfg, isFolder ? "1" : "0", entryId).execute(null, (Void[]) null);
	}

	public void addMemberFunction(View v) {
		EditText memberEdit = (EditText) findViewById(R.id.share_member_edit);
		String member = memberEdit.getText().toString().trim();
		if (member.length() == 0) {
			return;
		}
		// The handler works on a copy, so a failed request does not change members.
		ArrayList<Acl> acls = new ArrayList<Acl>(members);
		// On the first add the current user goes in ahead of the new member, for example [user,
		// alice]; later adds append to that list.
		if (acls.isEmpty())
			acls.add(new Acl(apicfg.userid, ASUSWebstorage.defaultPrivilege));
		acls.add(new Acl(member, ASUSWebstorage.defaultPrivilege));
		setAcl(new AclVo(isFolder, entryId, false, false, false, null, null, true, acls, 524288000L));
		memberEdit.setText("");
	}

	public void cancelShareFunction(View v) {
		setAcl(new AclVo(isFolder, entryId, false, false, true, null, null, false, null, -999L));
	}

	private void setAcl(final AclVo avo) {
		new SetAclTask(this, apicfg, avo, 4, 0, null, new AsynTaskListener() {
			@Override
			public void taskSuccess(Object tag, Object result) {
				// The accepted list becomes the base for the next add. Stopping the share sends no
				// list, which empties members, so a later add starts again with the user first.
				members = avo.getAcls() != null ? avo.getAcls() : new ArrayList<Acl>();
				AWSToast.makeText(getApplicationContext(), R.string.cloud_status_0, Toast.LENGTH_LONG).show();
			}

			@Override
			public void taskFail(Object tag) {
				showCommonNoServerDialog();
			}

			@Override
			public void taskOtherProblem(Object tag, Object result) {
				AWSToast.makeText(getApplicationContext(), ASUSWebstorage.getProcessStatus(
						CustomSettingActivity2.this, ((ApiResponse) result).getStatus()), Toast.LENGTH_LONG).show();
			}
		}).execute(null, (Void[]) null);
	}

	@Override
	protected void setMenuResource() {
		menuResource = 0;
	}

	@Override
	protected void setOrgMenuResource() {
		orgMenuRes = 0;
	}
}
