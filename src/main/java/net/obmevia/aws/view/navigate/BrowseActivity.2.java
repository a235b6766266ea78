package net.obmevia.aws.view.navigate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.homebox.R;
import java.util.LinkedList;
import net.obmevia.aws.ansytask.BrowseToCloudTask;
import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.helper.OOBEFlagHelper;
import net.obmevia.aws.view.common.TourWindow;
import net.obmevia.aws.vo.BrowseVo;

public class BrowseActivity extends AWSBaseSherlockActivity implements
        AWSBaseContextMenuListener {
    protected ListView listView;
    
    
    protected boolean isCircle;
    private BrowseToTask browseTask;
    public BrowseVo bv;
    public BrowseToObject bto;
   
    private boolean lBusy = false;
    private TourWindow tourWindow;
        
    private boolean updateOffline = false;
    private boolean isBrowsingMore = false;

    protected void successBrowseDisplay(BrowseVo _bv, boolean resetSelectMode) {
        bv = _bv;
        // In multi-select mode the menu is left as it is here. The group branch below still sets
        // it regardless of mode.
        if (!isMultiMode) {
            if (browseCp == null || browseCp.canCreate) {
                menuResource = R.menu.folder_browse_menu;
            } else {
                
                menuResource = R.menu.read_only_folder_menu;
            }
        }
        this.invalidateOptionsMenu();
        View v = getEmptyMsgView();
        if (v == null) {
            v = this.findViewById(R.id.s_browse_empty_msg_block);
        }
        TextView emptyTxt2 = null;
        if (v != null) {

            emptyTxt2 = (TextView) v.findViewById(R.id.s_browse_empty_txt2);
        }

        // Only the read-only case also records orgMenuRes.
        if (bv.isGroup()) {
            // Collaboration folder
            if (bv.isReadOnly() || (browseCp != null && !browseCp.canCreate)) {
                menuResource = R.menu.read_only_folder_menu;
                orgMenuRes = R.menu.read_only_folder_menu;

            } else {
                menuResource = R.menu.folder_browse_menu_share_type;
            }
           this.invalidateOptionsMenu();
            if (emptyTxt2 != null) {
                emptyTxt2.setText(R.string.collaboration_folder_browse_common_no_item_found);
            }
        } else {


            if (!isMultiMode) {
                if (!bv.isReadOnly() && (browseCp == null || browseCp.canCreate)) {
                    menuResource = R.menu.folder_browse_menu;
                } else {
                    menuResource = R.menu.read_only_folder_menu;
                    orgMenuRes = R.menu.read_only_folder_menu;
                }
            }
           this.invalidateOptionsMenu();
            if (emptyTxt2 != null) {
                emptyTxt2.setText(getString(R.string.mysyncfolder_common_no_item_found));
            }
        }
        


        // The list has just changed, so check-all must not stay ticked.
        if (this.findViewById(R.id.btn_check_all) != null) {
            ((CheckBox) this.findViewById(R.id.btn_check_all)).setChecked(false);
        }

        FsInfoArrayAdapter.BrowseEventHandler browseEventHandler = new FsInfoArrayAdapter.BrowseEventHandler() {

            @Override
            public boolean onBrowseMoreEvent() {
                // This stops a second next-page load from starting while one is running. Success,
                // failure and auth failure all reset it, and a path that left it set would stop
                // paging for good.
                if (!isBrowsingMore) {
                    isBrowsingMore = true;
                    bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), bv);
                    // This requests the page after the one shown, so page 2 shown asks for page 3,
                    // with the size from ASUSWebstorage.fbPageSize.
                    bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, bv.getBrowsePage() + 1,
                            ASUSWebstorage.fbPageSize);
                    bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort),
                            BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
                    // Any running browse is cancelled before a new one starts, so only the newest
                    // task keeps a live request.
                    if (browseTask != null && !browseTask.isCancelled()) {
                        browseTask.cancel(true);
                    }
                    updateOffline = false;
                    // load the next page into the current list
                    browseTask = new BrowseToTask(BrowseActivity.this, bto, ba.list, ownerId, privilege) {
                        @Override
                        protected void onProgressUpdate(Integer... values) {
                        }

                        @Override
                        protected void onSuccessRtn(BrowseVo _bv) {
                            super.onSuccessRtn(_bv);
                            isBrowsingMore = false;
                            successBrowseDisplay(_bv, false);
                        }

                        @Override
                        protected void onFailRtn(BrowseVo _bv) {
                            super.onFailRtn(_bv);
                            isBrowsingMore = false;
                            failBrowseDisplay(_bv);
                        }


                        @Override
                        protected void onFailAuth() {
                            isBrowsingMore = false;
                            renewToken();
                        }
                    };
                    browseTask.execute(null, (Void[]) null);
                }
                // This always returns false, whether or not a load was started.
                return false;
            }

            @Override
            public void onClickQuickMenu(View v) {
                quickMenu(v);
            }

        };
        // A cached result is shown first, and then a fetch from the cloud starts with the current
        // bto.
        if (_bv.isCachData()) {
            new BrowseToCloudTask(this, bto, null).execute(null, (Void[]) null);
        }
        // The circle root folder gets a fixed title. Every other folder shows its own name.
        if (this.getIntent().getStringExtra("circle_folder_id") != null ){
        if (_bv.getBrowseFolderId().equals(this.getIntent().getStringExtra("circle_folder_id"))) {
            
                this.getSupportActionBar().setTitle(R.string.home_circle_sub);
        } else {
            getSupportActionBar().setTitle(_bv.getBrowseFolderName());
        }
        } else {
            getSupportActionBar().setTitle(_bv.getBrowseFolderName());
        }
       
        // Only a first result builds a fresh adapter: browse page 1, search offset 0, or a
        // RecentChanges, RecentUpload or AllShares list. Any other page reuses the current adapter
        // and swaps in the returned list.
        if ((_bv.getBrowseType() == BrowseToObject.BrowseType.Browse && _bv.getBrowsePage() == 1)
                || (_bv.getBrowseType() == BrowseToObject.BrowseType.Search && _bv.getSearchOffset() == 0)
                || _bv.getBrowseType() == BrowseToObject.BrowseType.RecentChanges
                || _bv.getBrowseType() == BrowseToObject.BrowseType.RecentUpload
                || _bv.getBrowseType() == BrowseToObject.BrowseType.AllShares) {
            ba = new BrowseAdapter(this, R.layout.s_browse_item, _bv.getFsInfos(), // objects
                    this.apicfg,true,isCircle);
            ((BrowseAdapter) ba).setBto(bto);
            if (ba != null) {
                if (((BrowseAdapter) ba).hm != null) {
                    if(((BrowseAdapter) ba).hm.size() > 0) {
                    ((BrowseAdapter) ba).hm.clear();
                    }
                }
            }
            ba.setEvenHandler(browseEventHandler);
            setListAdapter(listView, ba, getEmptyMsgView(), true);
           
        } else {
            ba.list = _bv.getFsInfos();
            ba.notifyDataSetChanged();
        }
        // When the resource says the app is not in first use, the flag is always cleared.
        // Otherwise it is cleared unless the screen is xlarge in landscape.
        if (!getResources().getBoolean(R.bool.isFirstTimeToUse)) {
           
            ASUSWebstorage.isFirstTimeToUse = false;
            OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);  
        } else if (getResources().getBoolean(R.bool.isFirstTimeToUse) && ASUSWebstorage.isFirstTimeToUse) {
            if((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE){
                OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
            }
        }
        // When the adapter is not in select mode, the normal select-off path runs. Otherwise the
        // select controls stay visible. The selection map is dropped either way.
        if(resetSelectMode) {
            if (ba != null && !((BrowseAdapter)ba).isSelectmode()) {
                this.chmodeNonMultiSelectMode(false);
            } else {
                if (this.findViewById(R.id.nonMultiSelectFunction) != null){
                    this.findViewById(R.id.nonMultiSelectFunction).setVisibility(View.GONE);
                }
                if (this.findViewById(R.id.btn_check_all) != null){
                    this.findViewById(R.id.btn_check_all).setVisibility(View.VISIBLE);
                }
            }

            ((BrowseAdapter)ba).hm = null;
        }
    }

    protected void successByInitCacheBrowse() {
        BrowseToTask task = new BrowseToTask(this, bto, null, false, ownerId, privilege) {
            @Override
            protected void onSuccessRtn(BrowseVo _bv) {
                super.onSuccessRtn(_bv);
                if (ba != null) {
                    ((BrowseAdapter) ba).setFsInfosList(_bv.getFsInfos());
                    ba.notifyDataSetChanged();
                }
            }
        };
        // This runs in the background without a progress dialog.
        task.setDialog(false);
        task.execute(null, (Void[]) null);
    }

    private void failBrowseDisplay(BrowseVo _bv) {
        // The failure view applies only to a Browse whose first page came back with an error
        // message or zero total. Other failures leave the current list in place. getErrMsg must
        // not be null here.
        if (_bv.getBrowseType() == BrowseToObject.BrowseType.Browse)
            if ((_bv.getErrMsg().length() > 0 || _bv.getBrowseTotal() == 0) && _bv.getBrowsePage() == 1) {
                // With this cleared, a later backProcess cannot navigate up and takes its else
                // branch.
                bv = null;
               
                    ba = new BrowseAdapter(this, R.layout.s_browse_item, new LinkedList<FsInfo>(), // objects
                            this.apicfg, true, isCircle);
                    ((BrowseAdapter) ba).setBto(bto);
                
                setListAdapter(listView, ba, getEmptyMsgView(), true);
                // A dialog needs a live activity window, so none is shown once the activity is
                // finishing.
                if (!isFinishing()) {
                    new AlertDialog.Builder(BrowseActivity.this)
        			.setMessage(R.string.dialogue_not_connection)
        			.setPositiveButton(R.string.btn_reload, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					// Reload calls refreshData with no view.
        					refreshData(null);
        				}
        			})
        			.setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {}
        			}).show();
                }
            }
    }

   
   public void renameFinish() {
	   
	   
   }
   
   /**
    * Back goes through backFunction with a null view, so at a root folder it finishes instead of
    * opening the sliding menu.
    */
   @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			//handle back button to finish activity
			this.backFunction(null);
			return false;
		default:return super.onKeyDown(keyCode, event);
		}
	}
  
	/**
	 * A long press on back finishes at once, skipping select-mode and folder handling.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			//handle long press back to finish activity
			this.finish();
			return false;
		default:return super.onKeyLongPress(keyCode, event);
		}
	}
	
	
	/**
	 * With isFromFresh true the base class handling is skipped. Both paths hide the select options
	 * and drop the selection map.
	 */
	public void chmodeNonMultiSelectMode(boolean isFromFresh) {
		if(!isFromFresh) {
        	super.chmodeNonMultiSelectMode();  
        }
		else
		{
			Log.e("BrowseActivity", "Action!!!");
		}
		 
		 if (this.findViewById(R.id.selectmodeoption) != null)
	     findViewById(R.id.selectmodeoption).setVisibility(View.GONE);
		 
		   if (ba != null) {
               if (((BrowseAdapter) ba).hm != null) {
            	   ((BrowseAdapter) ba).hm.clear(); //Clear select Hashmap
            	   ((BrowseAdapter) ba).hm = null;
               }
           
               ((BrowseAdapter) ba).setSelectmode(false);
               ba.notifyDataSetChanged();
           }	
	}

	/**
	* Handles back: leaves select mode, closes the tour, or goes up a folder.
	*/
	@Override
	public void backFunction(View v) {
		// The order is select mode first, then an open tour, then folder navigation. Each back
		// press does only one of these.
		if (ba != null &&((BrowseAdapter)ba).isSelectmode()) {
			this.chmodeNonMultiSelectMode(false);
		}
		else if (tourWindow != null && tourWindow.mPopupWindow != null && tourWindow.mPopupWindow.isShowing()) {
			// The first-use flag is cleared before the dialog. Navigation happens only after OK is
			// pressed.
			ASUSWebstorage.isFirstTimeToUse = false;
			OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
			new AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage(R.string.enable_tutorials)
            .setIcon(1)
            .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                	try
                	{
                		tourWindow.mPopupWindow.dismiss();
                		backProcess(v);
                	}
                	catch(Exception ex)
                	{
                		
                	}
                }
            })
            .show();
			
		} 
		else {
			backProcess(v);
		}
	}
	
	/**
	 * This dismisses the tour and then shows the tutorials note. OK does nothing further.
	 */
	private void closeTour() {
		if (tourWindow != null && tourWindow.mPopupWindow != null && tourWindow.mPopupWindow.isShowing()) {
			try
        	{
        		tourWindow.mPopupWindow.dismiss();
        		new AlertDialog.Builder(this)
        		.setTitle(R.string.app_name)
        		.setMessage(R.string.enable_tutorials)
        		.setIcon(1)
        		.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {

        			public void onClick(DialogInterface dialog, int whichButton) {
        			
        			}
        		})
        		.show();
        	}
        	catch(Exception ex)
        	{
        		
        	}
		}
	}
	
	/**
	* Moves up to the parent folder, or finishes when there is none.
	*/
	protected void backProcess(View v) {
        // Back navigates only when nothing is loading (lBusy), the parent id is non-empty, and it
        // is neither "-5" nor "-999". Anything else takes the else branch below.
        if (!lBusy && bv != null && bv.getParentFolderId() != null && bv.getParentFolderId().length() > 0 && 
           !bv.getParentFolderId().equals("-5") && !bv.getParentFolderId().equals("-999")) {
            try {
                // A parent id that is not a number makes Long.valueOf throw, and the catch below
                // then finishes the activity.
                long longParentId = Long.valueOf(bv.getParentFolderId());
                // A negative parent id other than -3 is not browsed into. From the back key (v
                // null) the activity finishes, and from a view the sliding menu opens.
                if (longParentId < 0 && longParentId != -3) {
                	
                    
                    if (v == null) {    	
                    	this.finish();
                    }
                    else {
                    	this.getSlidingMenu().showMenu();	
                    }
                	                   
                } else {
                    // The parent entry carries over the current backup and read-only state, so the
                    // parent browse keeps them.
                    FsInfo fsInfo = new FsInfo();
                    fsInfo.id = bv.getParentFolderId();
                    fsInfo.display = bv.getParentFolderName();
                    fsInfo.isbackup = bto.isBackup() ? "1" : "0";
                    fsInfo.isReadOnly = bto.isReadOnly();
                    bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fsInfo);
                    // Going up always restarts paging at page 1.
                    bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                    bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort),
                            BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
                    bto.setSortDirection(BrowseToObject.SortDirection
                            .getType(ASUSWebstorage.accSetting.browseSortByDesc));
                    if (browseTask != null && !browseTask.isCancelled()) {
                        browseTask.cancel(true);
                    }
                    updateOffline = false;
                    // browse to the parent folder
                    browseTask = new BrowseToTask(this, bto, null, true,ownerId, privilege) {
                        @Override
                        protected void onProgressUpdate(Integer... values) {
                            // A progress value of 0 marks the start of the parent load. It shows
                            // the new title, shows an adapter over ASUSWebstorage.processList and
                            // sets lBusy so a second back is ignored. Any other value clears
                            // lBusy.
                            if (values[0] == 0) {
                                getSupportActionBar().setTitle(BrowseActivity.this.bto.getBrowseName());
                            
                                ba = new BrowseAdapter(BrowseActivity.this, R.layout.s_browse_item, 
                                        ASUSWebstorage.processList, BrowseActivity.this.apicfg,true,isCircle); // objects
                                ((BrowseAdapter) ba).setBto(BrowseActivity.this.bto);
                                setListAdapter(listView, ba, getEmptyMsgView(),
                                        true);
                                
                                lBusy = true;
                            } else {
                                lBusy = false;
                            }
                        }

                        @Override
                        protected void onSuccessRtn(BrowseVo _bv) {
                            super.onSuccessRtn(_bv);
                            // The Up arrow shows only when the new folder id is not
                            // MySyncFolderId, "0", "-3" or "-5".
                            if (!BrowseActivity.this.bto.getBrowseId().equals(BrowseActivity.this.apicfg.MySyncFolderId) && !BrowseActivity.this.bto.getBrowseId().equals("0") && !BrowseActivity.this.bto.getBrowseId().equals("-3") && !BrowseActivity.this.bto.getBrowseId().equals("-5")){
                            	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                            } else {
                                	getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                            }
                            successBrowseDisplay(_bv, true);
                            // After the result is shown, a second load without a dialog replaces
                            // the adapter's list once more.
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
                        }
                    };
                    browseTask.execute(null, (Void[]) null);
                }

            } catch (Exception ex) {
            	
                this.finish();
            }
          }
               else {
            	   if (getResources().getBoolean(R.bool.isFirstTimeToUse) && ASUSWebstorage.isFirstTimeToUse) {
                	   ASUSWebstorage.isFirstTimeToUse = false;
       					OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);   	
                   }	
            	   if (v == null) {                		
                       this.finish();
                    }    
                }
	}
	
}
