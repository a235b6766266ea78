package net.obmevia.aws.view.navigate;
import android.content.Context;
import android.content.Intent;
import android.view.AWSToast;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import brireria.max.homeCloud.sdk1_0.HomeCloudLibrary;
import brireria.max.homeCloud.sdk1_0.TunnelObject;

import com.brireria.webstorage.util.AWSFileType;
import com.brireria.webstorage.util.FileUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.homebox.R;

import java.io.File;
import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.ansytask.DownloadAndOpenTask;
import net.obmevia.aws.ansytask.GoFilePreviewTask;
import net.obmevia.aws.ansytask.HomeCloudConnectTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.HomeCloudConnChangeHandler;
import net.obmevia.aws.handler.entity.CheckPrivilege;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.DownloadModel;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.helper.DownloadQueueHelper;
import net.obmevia.aws.vo.BrowseVo;

public class BrowseActivity extends AWSBaseSherlockActivity implements
		AWSBaseContextMenuListener {
	public BrowseToObject bto;
	private BrowseToTask browseTask;
	private boolean isSameActivity;
	protected boolean isCircle;

	protected ListView listView;

	public BrowseVo bv;

	private boolean lBusy = false;

	private boolean updateOffline = false;

	/**
	 * 更新LIST 畫面
	 */
	public void refreshData() {

		chmodeNonMultiSelectMode(true);

		// The old adapter's hm map is emptied and dropped before a new adapter replaces it.
		if (ba != null && ((BrowseAdapter) ba).hm != null) {
			((BrowseAdapter) ba).hm.clear();
			((BrowseAdapter) ba).hm = null;
		}

		if (bto != null) {
			apicfg = ASUSWebstorage.getApiCfg("0");
			ba = new BrowseAdapter(this, Res.layout.s_browse_item,
					ASUSWebstorage.processList, apicfg, true, isCircle);
			((BrowseAdapter) ba).setBto(bto);
			this.setListAdapter(listView, ba, this.getEmptyMsgView(), true);
			bto.setApicfg(apicfg);
			// A refresh always restarts paging at page 1.
			bto.setBrowsePage(1);

			// Any running browse is cancelled first, so that a slower earlier listing cannot
			// overwrite the one requested now.
			if (this.browseTask != null && !this.browseTask.isCancelled())
				this.browseTask.cancel(true);
			this.updateOffline = false;
			this.browseTask = new BrowseToTask(this, bto, null, isSameActivity,
					ownerId, privilege) {
				@Override
				protected void onProgressUpdate(Integer... values) {
					// A progress value of 0 marks the start of loading. The title, a fresh adapter
					// and the progress bar are set up then, and lBusy is set. Any other value
					// clears lBusy.
					if (values[0] == 0) {
						// When the folder being shown is the circle folder passed in the intent,
						// the fixed circle title is used instead of the folder name.
						if (BrowseActivity.this.getIntent()
								.getStringExtra("circle_folder_id") != null
								&& BrowseActivity.this.bto.getBrowseId()
										.equals(BrowseActivity.this.getIntent()
												.getStringExtra(
														"circle_folder_id")))
							getSupportActionBar().setTitle(
									R.string.home_circle_sub);
						else
							getSupportActionBar().setTitle(
									BrowseActivity.this.bto.getBrowseName());

						BrowseActivity.this.ba = new BrowseAdapter(BrowseActivity.this,
								Res.layout.s_browse_item,
								ASUSWebstorage.processList, BrowseActivity.this.apicfg, true,
								BrowseActivity.this.isCircle);
						((BrowseAdapter) BrowseActivity.this.ba).setBto(BrowseActivity.this.bto);
						setListAdapter(BrowseActivity.this.listView, BrowseActivity.this.ba, BrowseActivity.this
								.getEmptyMsgView());

						setSupportProgress(Window.PROGRESS_END);
						setSupportProgressBarIndeterminate(true);
						BrowseActivity.this.lBusy = true;
					} else {
						BrowseActivity.this.lBusy = false;
					}
				}

				@Override
				protected void onSuccessRtn(BrowseVo _bv) {
					super.onSuccessRtn(_bv);
					// isSameActivity was passed to this task's constructor. It is cleared after
					// the first result, whatever the outcome, so only the first browse sees its
					// original value.
					BrowseActivity.this.isSameActivity = false;
					successBrowseDisplay(_bv, true);
					setSupportProgressBarIndeterminate(false);

				}

				@Override
				protected void onFailRtn(BrowseVo _bv) {
					super.onFailRtn(_bv);
					BrowseActivity.this.isSameActivity = false;
					failBrowseDisplay(_bv);
					setSupportProgressBarIndeterminate(false);

				}

				@Override
				protected void onFailAuth() {
					BrowseActivity.this.isSameActivity = false;
					renewToken();
					setSupportProgressBarIndeterminate(false);
				}

				@Override
				protected void onConnectFail() {

					if (Res.isHomeBox(BrowseActivity.this)
							&& ASUSWebstorage.haveInternet())
						homeCloudReconnect();
					// The reconnect is only started here. This task is cancelled, and no listing
					// from it is shown.
					this.cancel(true);
				}
			};

			if (findViewById(Res.id.selectmodeoption) != null)
				findViewById(Res.id.selectmodeoption).setVisibility(View.GONE);
			this.browseTask.execute(null, (Void[]) null);
		}

	}
	/**
	 * 初始化LIST 畫面
	 */
	protected void initList() {
		listView = (ListView) this.findViewById(Res.id.s_browse_list);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FsInfo fi;
				if (ba != null && ba.list != null
						&& position < ba.list.size()) {
					fi = ba.list.get(position);
					// Entries showing an upload icon, or flagged as upload-queue items, belong to
					// the upload queue. Tapping one opens that screen instead of acting on the
					// entry.
					boolean lSameProcessItem = (fi.icon != Res.drawable.icon_uploading)
							&& (fi.icon != Res.drawable.icon_uploadok)
							&& (fi.icon != Res.drawable.icon_uploaderr)
							&& (fi.isUploadQItem == false);
					if (!lSameProcessItem) {
						startActivity(new Intent().setClass(BrowseActivity.this,
								UploadQueueActivity.class));
						return;
					}
					// 同步中無法操作
					if (fi.isReadOnly) {
						return;
					}
					if (fi.entryType == FsInfo.EntryType.Folder
							&& !((BrowseAdapter) ba).isSelectmode()) {
						// Opening a folder needs read rights for the current user against the
						// entry's contributor and the owner's privilege. Without them, a toast is
						// shown instead.
						CheckPrivilege cp = new CheckPrivilege(ASUSWebstorage
								.getApiCfg("0").userid, fi.contributor,
								ownerId, privilege);
						if (cp.canRead) {
							bto = new BrowseToObject(
									ASUSWebstorage.getApiCfg("0"), fi);
							bto.setBrowsePaging(
									ASUSWebstorage.fbPageEnable,
									1,
									ASUSWebstorage.fbPageSize);
							bto.setSort(
									BrowseToObject.SortBy
											.getType(ASUSWebstorage.accSetting.browseSort),
									BrowseToObject.SortDirection
											.getType(ASUSWebstorage.accSetting.browseSortByDesc));

							if (BrowseActivity.this.browseTask != null
									&& !BrowseActivity.this.browseTask
											.isCancelled())
								BrowseActivity.this.browseTask
										.cancel(true);
							BrowseActivity.this.updateOffline = false;
							BrowseActivity.this.browseTask = new BrowseToTask(
									BrowseActivity.this, bto, null, true,
									ownerId, privilege) {
								@Override
								protected void onSuccessRtn(BrowseVo _bv) {
									super.onSuccessRtn(_bv);
									getSupportActionBar()
											.setDisplayHomeAsUpEnabled(true);
									successBrowseDisplay(_bv, true);
									successByInitCacheBrowse();
								}

								@Override
								protected void onFailRtn(BrowseVo _bv) {
									super.onFailRtn(_bv);
									failBrowseDisplay(_bv);
								}

								@Override
								protected void onFailAuth() {
									renewToken();
									setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
								}

								@Override
								protected void onConnectFail() {
									if (Res
											.isHomeBox(BrowseActivity.this)
											&& ASUSWebstorage.haveInternet())
										homeCloudReconnect();

									setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
									this.cancel(true);
								}
							};
							BrowseActivity.this.browseTask
									.execute(null, (Void[]) null);
						} else {
							AWSToast.makeText(getApplicationContext(),
									R.string.sharing_245status,
									Toast.LENGTH_LONG).show();
						}
					} else if (fi.entryType == FsInfo.EntryType.BrowseMore
							|| fi.entryType == FsInfo.EntryType.NUll
							|| fi.entryType == FsInfo.EntryType.Separate
							|| fi.entryType == FsInfo.EntryType.Process) {
						return;
					} else {
						if (ba != null
								&& ((BrowseAdapter) ba).isSelectmode()) {
							setChecked((BrowserViewHolder) view.getTag());
						} else {
							if (fi != null) {
								File offlineFile = new File(
										ExternalStorageHandler.getRecentChangeOfflineRoot(),
										fi.display);
								long fileTime = 0;
								try {
									// The server time is taken as seconds and scaled to
									// milliseconds, so "1500" becomes 1500000. Any parse failure,
									// including a null attribute, leaves fileTime at 0.
									fileTime = Long.valueOf(fi.attribute
											.getLastwritetime()) * 1000;

								} catch (Exception ex) {
									fileTime = 0;
								}

								DownloadItem dItem = null;
								try {
									dItem = DownloadQueueHelper
											.getDownloadQueueItemByFileId(
													BrowseActivity.this,
													apicfg.userid,
													Long.valueOf(fi.id));
								} catch (Exception ex) {
									// Only an empty id ends the click here. For any other lookup
									// failure dItem stays null, and the file is handled as if it
									// had no queued download.
									if (fi.id.equals("") || fi.id.length() <= 0)
										return;
								}
								// A file with a queued download that has not finished sends the
								// user to the download queue instead of opening it again.
								if (dItem != null
										&& dItem.status != DownloadModel.DownloadStatus.Success
												.getInt()) {
									startActivity(new Intent()
											.setClass(
													BrowseActivity.this,
													DownloadQueueActivity.class));
									return;
								}

								// When there is no connection, images skip this branch and go to
								// preview. Other files are first looked up as a local copy under
								// the recent-change offline root.
								if (!ASUSWebstorage.haveInternet()
										&& (FileUtil
												.getOfflineFileType(fi.display) != AWSFileType.IMAGE)) {
									// The local copy is opened only when browsing Recent Changes,
									// offline use is enabled, and the offline root setting
									// contains the recent-change id. Otherwise the code falls
									// through to a download attempt.
									if (bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges
											&& ASUSWebstorage.accSetting != null
											&& ASUSWebstorage.offlineObj != null
											&& ASUSWebstorage.offlineObj.canOffline
											&& ASUSWebstorage.accSetting.offlineRootStr != null
											&& ASUSWebstorage.accSetting.offlineRootStr
													.indexOf(String
															.valueOf(ASUSWebstorage.offlineObj.recentChangeIdInDb)) > -1
											&& ASUSWebstorage.offlineObj.canOffline
											&& offlineFile.exists()) {

										openLocalFile(offlineFile);
										return;
									}

									// Download is allowed by default. The privilege check runs
									// only when both privilege and contributor are known. An API
									// config whose enableDownloadAndOpen is not 1 always forbids
									// it.
									boolean candownload = true;
									if (privilege != null
											&& fi.contributor != null) {
										candownload = new CheckPrivilege(
												apicfg.userid,
												fi.contributor, ownerId,
												privilege).canRead;
									}
									ApiConfig __apicfg = ASUSWebstorage
											.getApiCfg("0");
									if (__apicfg != null
											&& __apicfg.enableDownloadAndOpen != 1) {
										candownload = false;
									}
									if (candownload) {
										new DownloadAndOpenTask(
												BrowseActivity.this,
												0,
												apicfg,
												Long.valueOf(fi.id),
												fi.display, fi.fsize,
												fileTime).execute(
												null, (Void[]) null);
									} else {
										AWSToast.makeText(
												getApplicationContext(),
												R.string.sharing_245status,
												Toast.LENGTH_LONG).show();
									}

								} else {
									boolean candownload = true;
									if (privilege != null
											&& fi.contributor != null) {
										candownload = new CheckPrivilege(
												apicfg.userid,
												fi.contributor, ownerId,
												privilege).canRead;
									}
									ApiConfig __apicfg = ASUSWebstorage
											.getApiCfg("0");
									if (__apicfg != null
											&& __apicfg.enableDownloadAndOpen != 1) {
										candownload = false;
									}
									// The list and position are stored on the application object
									// before the preview starts. This lets the preview step
									// through the neighbouring entries.
									if (candownload) {
										((ASUSWebstorage) getApplicationContext()).playList = ba.list;
										((ASUSWebstorage) getApplicationContext()).playIdx = position;
										((ASUSWebstorage) getApplicationContext()).playArea = 0;
										GoFilePreviewTask ft = new GoFilePreviewTask(
												BrowseActivity.this, apicfg,
												ba.list.get(position), null) {
											@Override
											protected void onFailAuthToken() {
												renewToken();
											};
										};
										ft.parentFolder = bv
												.getBrowseFolderId();
										ft.execute(null, (Void[]) null);
									}
								}
							}
						}
					}
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean lCtx = false;
				FsInfo fi;

				if (ba != null && ((BrowseAdapter) ba).isSelectmode()) {
					lCtx = false;
				} else {
					fi = ba.list.get(position);
					boolean lSameProcessItem = (fi.icon != Res.drawable.icon_uploading)
							&& (fi.icon != Res.drawable.icon_uploadok)
							&& (fi.icon != Res.drawable.icon_uploaderr)
							&& (fi.isUploadQItem == false);
					if (!lSameProcessItem) {
						startActivity(new Intent().setClass(BrowseActivity.this,
								UploadQueueActivity.class));
						return false;
					}
					// 同步中無法操作
					if (fi.isReadOnly) {
						return false;
					}

					if (fi.entryType == FsInfo.EntryType.Folder) {
						// The folder set as the quick-upload target gets its own context menu.
						// fi.id must parse as a long here.
						if (ASUSWebstorage
								.getAccSetting(apicfg.userid).quickUploadFolder == Long
								.parseLong(fi.id)) {
							showDefaultUploadFolderContextMenu(position);
						} else {
							showFolderContextMenu(position);
						}

						return true;
					} else if (fi.entryType == FsInfo.EntryType.File) {
						if (fi.entryType == FsInfo.EntryType.NUll
								|| fi.entryType == FsInfo.EntryType.Separate
								|| fi.entryType == FsInfo.EntryType.Process) {
							return false;
						} else {
							if (fi.isinfected != null
									&& fi.isinfected.equals("1")) {
								showFileContextMenu(position);
								return true;
							} else {
								DownloadItem dItem = DownloadQueueHelper
										.getDownloadQueueItemByFileId(
												BrowseActivity.this,
												apicfg.userid,
												Long.valueOf(fi.id));
								if (dItem != null
										&& dItem.status != DownloadModel.DownloadStatus.Success
												.getInt()) {
									startActivity(new Intent().setClass(
											BrowseActivity.this,
											DownloadQueueActivity.class));
								} else if (fi.fsize >= 524288000L) {
									showOverCacheFileContextMenu(position);
								} else {
									showFileContextMenu(position);
								}
								return true;
							}
						}
					} else {
						return false;
					}
				}
				return lCtx;
			}

		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change in scroll state hides the soft keyboard if a view has focus.
				InputMethodManager inputManager = (InputMethodManager) ASUSWebstorage.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 隐藏软键盘
				if(getWindow().getCurrentFocus() != null)
					inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
				if (ba != null) {
					// The adapter is marked busy while the list moves. When scrolling stops, the
					// flag is cleared and the visible rows are redrawn through displayList.
					switch (scrollState) {
					// 当不滚动时
					case SCROLL_STATE_IDLE:
						((BrowseAdapter) ba).setBusy(false);
						displayList(view);
						break;
					// 开始滚动
					case SCROLL_STATE_TOUCH_SCROLL:
						if (ba != null)
							((BrowseAdapter) ba).setBusy(true);
						break;
					// 正在滚动
					case SCROLL_STATE_FLING:
						if (ba != null)
							((BrowseAdapter) ba).setBusy(true);
						break;
					}
				}
			}

		});
	}

	/**
	 * HomeCloud 重新連線機制.
	 */
	private void homeCloudReconnect() {
		// A busy library is stopped with instance 0. Otherwise only an existing instance id above
		// 0 is stopped. A new connect task always follows.
		if (TunnelObject.checkIfHomeCloudLibraryBusy()) {
			HomeCloudLibrary.stopConnection(0);
		} else {
			if (TunnelObject.getInst_id() > 0)
				HomeCloudLibrary.stopConnection(TunnelObject.getInst_id());
		}
		HomeCloudConnectTask task = new HomeCloudConnectTask(this, null,
				apicfg.userid, apicfg.orgPwd, 0);
		HomeCloudConnChangeHandler hccHandler = new HomeCloudConnChangeHandler(
				this, apicfg);
		// The connection-change handler is attached before execute, so it is in place for the
		// task's result.
		task.setHomeLoginListener(hccHandler);
		task.execute(null, (Void[]) null);
	}
}
