/*
 * Builds icon context-menu dialogs for a file or folder entry and passes the chosen item to an
 * AWSBaseContextMenuListener. The list-based constructor copies the adapter entry at the given
 * position into fi, which the dialog title and the item filters then read. contextMenuItemCreate
 * turns parallel label and drawable arrays into menu items. It drops items by permission flags,
 * entry type, account package features and the hosting activity, then may append document-viewer
 * items. Each builder stores its adapter in tmpAdapter so a click index can be mapped back to an
 * item, and the listener should be set before the dialog is shown.
 */
package com.zallenor.asuswebstorage;

import android.app.AlertDialog;
import android.app.IconContextMenuItem;
import android.app.IconMenuAdapter2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.zallenor.homebox.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;
import net.obmevia.aws.view.search.ResultStarTagActivity;
import net.obmevia.aws.vo.BrowseVo;

public class AWSBaseContextMenuDialogCreater implements DialogInterface.OnClickListener{

	
	protected Context context;
	protected ApiConfig apicfg;
	protected AWSBaseContextMenuListener listener;
	/**
	 * Index of the entry in ba.list, or -1 when the object is built without a list.
	 */
	protected int position;
	protected FsInfoArrayAdapter ba;
	protected int type;
	/**
	 * How many trailing menu items to drop for backup entries (see contextMenuItemCreate).
	 */
	protected int backRemove;
	protected FsInfo fi;

	
	public AWSBaseContextMenuDialogCreater(Context context,ApiConfig _apiCfg,FsInfoArrayAdapter b,int num,int backRemove){
		this.context=context;
		this.apicfg = _apiCfg;
		this.ba= b;
		this.position = num;
		this.fi=b.list.get(num);
		this.backRemove=backRemove;
	}
	
	public AWSBaseContextMenuDialogCreater(Context context,ApiConfig _apiCfg){
		this.context=context;
		this.apicfg = _apiCfg;
		// fi stays null here, so getSimpleAlertDialog is the only builder that does not read it.
		this.position =-1;
		
	}
	
	/**
	 * Labels and drawableArray are parallel: item x takes str[x] and the x-th resource id, or -1
	 * when that slot has none. Nothing is filtered. A click reports the item's drawable id, its
	 * label and position.
	 */
	public AlertDialog getSimpleAlertDialog(String fileName,String[] str,TypedArray drawableArray){
		List<IconContextMenuItem> itemList = new ArrayList<IconContextMenuItem>();
		for(int x=0;x<str.length;++x){
			final IconContextMenuItem item = 
				new IconContextMenuItem(context.getResources(),str[x], drawableArray.getResourceId(x, -1 ),x);
			itemList.add(item);
		}
		tmpAdapter = new IconMenuAdapter2(context, 
				R.layout.s_menu_item, itemList);
		
	    AlertDialog dialog = new AlertDialog.Builder(context)
	    .setTitle(fileName)
	    .setAdapter( tmpAdapter,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
		               final IconContextMenuItem item = tmpAdapter.getItem(arg1);
		              // Clicks made while no listener is set are dropped.
		              if(listener!=null)
		            	  listener.contextMenuActionPerform(item.imgResource,item.text.toString(),position);
             }
		}
         ).create();
		return dialog;
	}
	
	public AlertDialog getAlertDialog(BrowseVo bv ,String[] str,TypedArray drawableArray){
		return this.getAlertDialog(bv,str,drawableArray,true,true,true,false);
	}
	
	public AlertDialog getAlertDialog(BrowseVo bv ,String[] str,TypedArray drawableArray,boolean canRead,boolean canWrite,boolean canDel,boolean isBulletin){

		List<IconContextMenuItem> itemList = contextMenuItemCreate(  bv,  str,  drawableArray,  canRead,  canWrite,  canDel,  isBulletin);

		// Adds a version-history item when the version parses above 1, for example "3"; its id is
		// the current list size, so it follows the filtered items.
		if(fi.version!=null && fi.version.trim().length()>0 && Integer.valueOf(fi.version).intValue() > 1){
        	final IconContextMenuItem _item = 
				new IconContextMenuItem(context.getResources(),
					context.getResources().getString(R.string.long_click_view_versions), R.drawable.icon_menu_versions, itemList.size());
        	itemList.add(_item);
        }
		AlertDialog dialog=null;
		// When every item was filtered out, no dialog is built and the caller receives null.
		if(itemList!=null && ! itemList.isEmpty()){
		tmpAdapter = new IconMenuAdapter2(context, 
				R.layout.s_menu_item, itemList);
	    dialog = new AlertDialog.Builder(context)
	    .setTitle(fi.display)
	    .setAdapter( tmpAdapter,this
         ).create();
		}
		return dialog;
	}
	
	/**
	 * Offers two sharing types that share one icon and id 0. The click passes -1 as the action id,
	 * so the listener can only tell them apart by label text.
	 */
	public AlertDialog getAlertDialog(){

		final List<IconContextMenuItem> itemList = new ArrayList<IconContextMenuItem>();
		final IconContextMenuItem item1 = 
			new IconContextMenuItem(context.getResources(),
			context.getString(R.string.title_sharing_type_public), R.drawable.icon_menu_sharelink, 0);
		final IconContextMenuItem item2 = 
			new IconContextMenuItem(context.getResources(),
			context.getString(R.string.title_sharing_type_public_collaboration), R.drawable.icon_menu_sharelink, 0);
		itemList.add(item1);
		itemList.add(item2);
		
		final IconMenuAdapter2 tmpAdapter = new IconMenuAdapter2(context, 
				R.layout.s_menu_item, itemList);
		
	    DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                              listener.contextMenuActionPerform(-1,tmpAdapter.getItem(which).text.toString(),position);
                     }
				};
		
	    AlertDialog dialog = new AlertDialog.Builder(context)
	    .setTitle(fi.display)
	    .setAdapter( tmpAdapter,cl
         ).create();
		return dialog;
	}
	protected IconMenuAdapter2 tmpAdapter;
	public void setContextMenuListener(AWSBaseContextMenuListener al){
		this.listener=al;
	}

	/**
	 * The caller's str array is changed in place: the first share label found is replaced by the
	 * sharing-settings label.
	 */
	public List<IconContextMenuItem> contextMenuItemCreate(BrowseVo bv ,String[] str,TypedArray drawableArray,boolean canRead,boolean canWrite,boolean canDel,boolean isBulletin){

	    for( int i =0 ;i<str.length;i++){
	    	if( str[i].equals(context.getString(R.string.file_long_click_share))){
	    		str[i]=context.getString(R.string.title_sharing_settings);
	    		break;
	    	}
	    }
		
		ApiConfig __apicfg = ASUSWebstorage.getApiCfg("0");
		
		List<IconContextMenuItem> itemList = new ArrayList<IconContextMenuItem>();
		for(int x=0;x<str.length;++x){
			IconContextMenuItem _item = 
				new IconContextMenuItem(context.getResources(),str[x], drawableArray.getResourceId(x, -1 ),x);
			
			// For a starred entry the star slot becomes a remove-star item with the star-off icon,
			// keeping index x.
			if(drawableArray.getResourceId(x, -1 )==R.drawable.icon_menu_star && fi.isStarred){
				_item = new IconContextMenuItem(context.getResources(),
					context.getResources().getString(R.string.long_click_remove_star), R.drawable.icon_star_off, x);
			}
			
				// Each check below can only clear addFlg, so an item survives only if no rule
				// rejects it.
				boolean addFlg=true;
				final int iconitem = drawableArray.getResourceId(x, -1 );
				if(addFlg && !canRead && (iconitem == R.drawable.icon_menu_edit||iconitem == R.drawable.icon_menu_view || iconitem == R.drawable.icon_menu_download)){
					addFlg=false;
				}
				
				
				if(__apicfg!=null && __apicfg.enableDownloadAndOpen!=1 && (iconitem == R.drawable.icon_menu_download)
						
						){
					addFlg=false;
				}
				
				if(addFlg && !canWrite && (iconitem==R.drawable.icon_menu_edit)){
					addFlg=false;
				}
				if(addFlg && !canDel&&  (iconitem==R.drawable.icon_menu_del)){
					// Without delete permission, the delete item is still kept when the current
					// user id equals the entry's collection owner id.
					if(!apicfg.userid.equals(fi.collOwnerId))
					addFlg=false;
				}
				if(addFlg &&   iconitem ==R.drawable.icon_menu_copy && fi.entryType==FsInfo.EntryType.Folder   ){
					addFlg=false;
				}
				if(addFlg && iconitem ==R.drawable.icon_menu_message && fi.entryType==FsInfo.EntryType.Folder&&isBulletin){
					addFlg=false;
				}
				
				if(iconitem ==R.drawable.icon_menu_sharelink && Res.isHomeBox(context)){
					addFlg=false;
				}
				
				if(iconitem==R.drawable.icon_menu_move && fi.entryType==FsInfo.EntryType.Folder){
					addFlg=false;
				}
				if(addFlg){
					// Inside ResultStarTagActivity the share, edit, delete, message, copy and move
					// items are never shown.
					if(this.context instanceof ResultStarTagActivity){
						if(! (iconitem ==R.drawable.icon_menu_sharelink || iconitem ==R.drawable.icon_menu_edit || iconitem ==R.drawable.icon_menu_del|| iconitem==R.drawable.icon_menu_message  ||  iconitem==R.drawable.icon_menu_copy||  iconitem==R.drawable.icon_menu_move)){
							itemList.add(_item);
						}
					}else{
						itemList.add(_item);
					}
					 
				}
			
		}
		
		// For backup entries with more than one label, the last backRemove built items are
		// removed; for example, with backRemove 2 the final two items go.
		if(fi.isbackup.equals("1") && str.length>1){
			List<String> tmpList = Arrays.asList(str);
			List<String> modifiable =  new ArrayList<String>(tmpList);  
			for(int x=0;x<backRemove;++x){
				modifiable.remove(modifiable.size()-1);
				itemList.remove(itemList.size()-1);
			}
			str = modifiable.toArray( new String[modifiable.size()] );
		}
		
		// When the account package disables download-and-open, both the download and the view
		// items are removed.
		if(ASUSWebstorage.accSetting!=null && ASUSWebstorage.accSetting.packageFeatureList!=null && ASUSWebstorage.accSetting.packageFeatureList.downloadAndOpen==0){
			for(int x=0;x<itemList.size();++x){
				if(itemList.get(x).imgResource==R.drawable.icon_menu_download){
					itemList.remove(x);
				}
			}
			for(int x=0;x<itemList.size();++x){
				if(itemList.get(x).imgResource==R.drawable.icon_menu_view){
					itemList.remove(x);
				}
			}
		}
		
		
		if( !(ASUSWebstorage.accSetting==null||ASUSWebstorage.accSetting.packageFeatureList==null)){
			
    		// Since && binds tighter than ||, the share-link item is removed when public-share
    		// creation is disabled and, in addition, the entry is a file, AWSFunction reports an
    		// unlimited user, or shareGroup is 0.
    		if( ASUSWebstorage.accSetting.packageFeatureList.enableCreatePublicShare==0 && ba.list.get(position).entryType==FsInfo.EntryType.File
    		||	AWSFunction.isUnLimiteUser(context,apicfg) && ASUSWebstorage.accSetting.packageFeatureList.enableCreatePublicShare==0
    		||	ASUSWebstorage.accSetting.packageFeatureList.enableCreatePublicShare==0 && ASUSWebstorage.accSetting.packageFeatureList.shareGroup==0
    		){
    			
    			for(int x=0;x<itemList.size();++x){
    				if(itemList.get(x).imgResource==R.drawable.icon_menu_sharelink ){
    					itemList.remove(x);
    				}
    			}
    		}

		}

		
		
		// A document-viewer item is added only in Browse mode when the account config has a
		// non-blank spsUrl, the sps feature is not "0" and the enable_sps resource flag is true.
		if(bv!=null && (bv.getBrowseType()==BrowseToObject.BrowseType.Browse)
				&& ASUSWebstorage.getApiCfg("0").spsUrl!=null && ASUSWebstorage.getApiCfg("0").spsUrl.trim().length()>0
				 && ASUSWebstorage.getAccSetting( ASUSWebstorage.getApiCfg("0").userid).packageFeatureList.sps!=null
				 && !ASUSWebstorage.getAccSetting( ASUSWebstorage.getApiCfg("0").userid).packageFeatureList.sps.equals("0")
				){
			if(context.getResources().getBoolean(R.bool.enable_sps)){
				
				String actionName=null;
					// Extensions are matched on the trimmed, lowercased name, so "Report.DOCX "
					// matches ".docx".
					String fn=fi.display.trim().toLowerCase();
					if(  fn.endsWith(".doc")|| fn.endsWith(".docx")||fn.endsWith(".xlsx") ||fn.endsWith(".xlsm")||fn.endsWith(".ppt")||fn.endsWith(".pptx")){
						actionName="View by Office";
					}
	
					if(actionName!=null){
						IconContextMenuItem _item = 
							new IconContextMenuItem(context.getResources(),actionName, R.drawable.icon_menu_office, R.bool.enable_sps);
						itemList.add(_item);
					}

					
				}
			}
		
		
		// Same gating as above, but it uses startOnUrl, the omniApp feature and the enable_starton
		// flag. The label is formatted with an application name chosen by extension, and PDF is
		// included only when the starton_pdf flag is true.
		if(bv!=null&&
			bv.getBrowseType()==BrowseToObject.BrowseType.Browse
			&& ASUSWebstorage.getApiCfg("0").startOnUrl!=null && ASUSWebstorage.getApiCfg("0").startOnUrl.trim().length()>0
		    && ASUSWebstorage.getAccSetting( ASUSWebstorage.getApiCfg("0").userid).packageFeatureList.omniApp==1
				  )
				{
			if(context.getResources().getBoolean(R.bool.enable_starton)){
				
				String actionName=null;
					String fn=fi.display.trim().toLowerCase();
					if( fn.endsWith(".doc")|| fn.endsWith(".docx")){
						actionName=String.format(context.getString(R.string.long_click_menu_open_with_starton),"Word");
					}else if(fn.endsWith(".xls")|| fn.endsWith(".xlsx")||fn.endsWith(".xlsm")){
						actionName=String.format(context.getString(R.string.long_click_menu_open_with_starton),"Excel");
					}else if(fn.endsWith(".ppt")|| fn.endsWith(".pptx")){
						actionName=String.format(context.getString(R.string.long_click_menu_open_with_starton),"PowerPoint");
					}else if( context.getResources().getBoolean(R.bool.starton_pdf) && (fn.endsWith(".pdf"))){
						actionName=String.format(context.getString(R.string.long_click_menu_open_with_starton),"PDF");
					}
	
					if(actionName!=null){
						IconContextMenuItem _item = 
							new IconContextMenuItem(context.getResources(),actionName, R.drawable.icon_menu_office, R.bool.enable_starton);
						itemList.add(_item);
					}

					
				}
			}
		
		
		
		return itemList;
		
	}

	/**
	 * Ignores the click unless an entry exists and its numeric id is above 0; otherwise it
	 * forwards the clicked item's icon id and label.
	 */
	public void onClick(DialogInterface dialog, int which){
		if(fi !=null && Long.valueOf(fi.id)>0){
			final IconContextMenuItem item = tmpAdapter.getItem(which);
            if(this.listener!=null)
                listener.contextMenuActionPerform(item.imgResource,item.text.toString(),position);
        }
	}

}
