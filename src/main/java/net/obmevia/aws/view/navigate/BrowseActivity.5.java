package net.obmevia.aws.view.navigate;

import android.app.AlertDialog;
import android.app.IconContextMenuItem;
import android.app.IconMenuAdapter2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.Log;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.homebox.R;
import com.zallenor.utils.codec.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import net.obmevia.aws.ansytask.DownloadAndOpenTask;
import net.obmevia.aws.ansytask.MarkTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.ShareEarlyTypeFunctionHandler;
import net.obmevia.aws.handler.entity.CheckPrivilege;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.DeleteShareCodeModel;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.vo.BrowseVo;
import net.obmevia.utility.AESEncrypt;

public class BrowseActivity extends AWSBaseSherlockActivity implements AWSBaseContextMenuListener{

	public BrowseToObject bto;
	public BrowseVo bv;

    protected InputFileNameDialog inputFileNameDialog;

	protected void showFileContextMenu(int p) {

		final int position = p;		
		final FsInfo fi = (FsInfo) ba.list.get(position);
		if(ASUSWebstorage.DEBUG)Log.d("BrowseActivity", "Now Position -->" + position);
		
		// generate menu
		int menuid = Res.array.file_marked_long_click;
		int menuIconid = Res.array.file_marked_long_click_icon;
		
		String []itemArray = getResources().getStringArray(menuid);
		TypedArray itemIconArray = getResources().obtainTypedArray(menuIconid);
		
		List<IconContextMenuItem> itemList = new ArrayList<IconContextMenuItem>();

    	// 把分享改為分享設定
		for(int i=0; i<itemArray.length; i++){
			String s = itemArray[i];
			if(s.equals(getString(R.string.file_long_click_share))){
				itemArray[i] = getString(R.string.title_sharing_settings);
				break;
			}
		}
    	
		
		for(int i=0; i<itemArray.length ; i++ ){
			IconContextMenuItem _item = new IconContextMenuItem(getResources() , itemArray[i] ,itemIconArray.getResourceId(i, -1),  i);
			// get star status
			if((itemIconArray.getResourceId(i, -1)==Res.drawable.icon_menu_star)&&(fi.isStarred)){

				_item = new IconContextMenuItem(getResources() , getResources().getString(Res.string.long_click_remove_star)  ,Res.drawable.icon_star_off,  i);
			} 

			if(!((itemIconArray.getResourceId(i, -1)==Res.drawable.icon_menu_sharelink) && Res.isHomeBox(this))){
				itemList.add(_item);
			}
		}
		if(fi.isbackup.equals("1")&&itemArray.length>1){
			itemList.remove(itemList.size() - 4);
			itemList.remove(itemList.size() - 4);
		}
		
		if(fi.version!=null&&(fi.version.trim().length()>0)&&(Integer.valueOf(fi.version).intValue())>1){
			IconContextMenuItem _item = new IconContextMenuItem(getResources() , getResources().getString(Res.string.long_click_view_versions)  ,Res.drawable.icon_menu_versions,  itemList.size());
			itemList.add(_item);
			
		}
		if(ASUSWebstorage.accSetting.packageFeatureList.downloadAndOpen==0){
			for(int i=0;i<itemList.size();i++){
				if((itemList.get(i)).imgResource==Res.drawable.icon_menu_download){
					itemList.remove(i);
				}
			}
			for(int i=0;i<itemList.size();i++){
				if((itemList.get(i)).imgResource==Res.drawable.icon_menu_view){
					itemList.remove(i);
				}
			}
		}

		//發現病毒，拿掉分享
		if(fi.isinfected.equals("1")){
			for(int i=0;i<itemList.size();i++){
				if((itemList.get(i)).imgResource==Res.drawable.icon_menu_sharelink){
					itemList.remove(i);
				}
			}
		}
		
		//recent change
		if(bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges){
			for(int i=0;i<itemList.size();i++){
				if((itemList.get(i)).imgResource==Res.drawable.icon_menu_move){
					itemList.remove(i);
				}
			}
		}

		//share feature off 拿掉分享
		if(ASUSWebstorage.accSetting!=null&&ASUSWebstorage.accSetting.packageFeatureList!=null){
			if(AWSFunction.isUnLimiteUser(this, apicfg)&&(ASUSWebstorage.accSetting.packageFeatureList.enableCreatePublicShare==0)||
					(ASUSWebstorage.accSetting.packageFeatureList.enableCreatePublicShare==0)){
				@SuppressWarnings("unused")
				List<String> currentList = Arrays.asList(itemArray);
				ArrayList<String> backupList = new ArrayList<String>(currentList);
				
				for(int i=0;i<itemList.size();i++){
					if((itemList.get(i)).imgResource==Res.drawable.icon_menu_sharelink){
						itemList.remove(i);
					}
				}
			}
		}
		
		
		if(bv!=null&&(bv.getBrowseType() == BrowseToObject.BrowseType.AllShares)&& fi.ispublic.trim().equals("1")){
			IconContextMenuItem _item = new IconContextMenuItem(getResources() , getResources().getString(Res.string.cancel_share)  ,Res.drawable.icon_menu_sharecancel,  itemList.size());
			itemList.add(_item);
		}
		
		if(bv!=null&&(bv.getBrowseType() == BrowseToObject.BrowseType.Browse)){
			if(ASUSWebstorage.getApiCfg("0").startOnUrl!=null&&ASUSWebstorage.getApiCfg("0").startOnUrl.trim().length()>0){
				if(ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).packageFeatureList.omniApp==1){
					if(getResources().getBoolean(Res.bool.enable_starton)){
						String tmpStr = fi.display.trim().toLowerCase();
						String appName = null;
						
						if((tmpStr.endsWith(".doc"))||(tmpStr.endsWith(".docx"))){
							appName = String.format(getString(Res.string.long_click_menu_open_with_starton), "Word");
						} else if((tmpStr.endsWith(".xls"))||(tmpStr.endsWith(".xlsx"))||(tmpStr.endsWith(".xlsm"))){
							appName = String.format(getString(Res.string.long_click_menu_open_with_starton), "Excel");
						} else if((tmpStr.endsWith(".ppt"))||(tmpStr.endsWith(".pptx"))){
							appName = String.format(getString(Res.string.long_click_menu_open_with_starton), "PowerPoint");
						} else if(getResources().getBoolean(Res.bool.starton_pdf)) {
							if(tmpStr.endsWith(".pdf")){
								appName = String.format(getString(Res.string.long_click_menu_open_with_starton), "PDF");
							}
						}
						
						if(appName!=null){
							IconContextMenuItem _item = new IconContextMenuItem(getResources() , appName ,Res.drawable.icon_menu_office,  Res.bool.enable_starton);
							itemList.add(_item);
						}
					}
				}
			}
		}
		
		if(bv!=null&&(bv.getBrowseType() == BrowseToObject.BrowseType.Browse)){
			if(ASUSWebstorage.getApiCfg("0").spsUrl!=null&&ASUSWebstorage.getApiCfg("0").spsUrl.trim().length()>0){
				if(ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).packageFeatureList.sps!=null&&
						!ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).packageFeatureList.sps.equals("0")){
					
					if(getResources().getBoolean(Res.bool.enable_sps)){
						
						String tmpStr = fi.display.trim().toLowerCase();
						String appName = null;
						
						if((tmpStr.endsWith(".doc"))||(tmpStr.endsWith(".docx"))||
								(tmpStr.endsWith(".xlsx"))||(tmpStr.endsWith(".xlsm"))||(tmpStr.endsWith(".ppt"))||(tmpStr.endsWith(".pptx"))){
							appName = "View by Office";

						}
						
						if(appName!=null){
							IconContextMenuItem _item = new IconContextMenuItem(getResources() , appName ,Res.drawable.icon_menu_office,  Res.bool.enable_sps);
							itemList.add(_item);
						}
					}
				}
			}
		}

	
		IconMenuAdapter2 tmpAdapter = new IconMenuAdapter2(this, Res.layout.s_menu_item,itemList);
		new AlertDialog.Builder(this)
					.setTitle(fi.display)
					.setAdapter(tmpAdapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							File offlineFile = new File(ExternalStorageHandler.getRecentChangeOfflineRoot(), fi.display);
							long fileTime = 0;
							try{
								fileTime = (Long.valueOf(fi.attribute.getLastwritetime())*1000);
							} catch (Exception e){
							}
							boolean offlineStatus = false;
        					if(!ASUSWebstorage.haveInternet()&&bto.getBrowseType()==BrowseToObject.BrowseType.RecentChanges){
		                    	if(ASUSWebstorage.accSetting!=null && ASUSWebstorage.offlineObj!=null
		                    			&&ASUSWebstorage.offlineObj.canOffline && ASUSWebstorage.accSetting.offlineRootStr!=null
		                    			&&ASUSWebstorage.accSetting.offlineRootStr.indexOf(String.valueOf(ASUSWebstorage.offlineObj.recentChangeIdInDb))>-1
		                    			&&ASUSWebstorage.offlineObj.canOffline
		                    			&&offlineFile.exists()){
		                    		offlineStatus = true;
		        				}
                    		}
        					
        					IconContextMenuItem item = tmpAdapter.getItem(which);
        					
        					if (tmpAdapter.getItemId(which)==2130837902L){
        						// remove the share code
        						new DeleteShareCodeModel(BrowseActivity.this, apicfg, (BrowseAdapter)ba, position);
        					}else if (item.imgResource==Res.drawable.icon_menu_download){
								if(offlineStatus){
									downloadOfflineFile(BrowseActivity.this, fi, offlineFile.getAbsolutePath());
								} else {
									downloadFile(BrowseActivity.this, fi);
								}

        					}else if(item.imgResource==Res.drawable.icon_menu_versions){
								Intent versionHistoryIntent = new Intent(BrowseActivity.this, FileHistoryActivity.class);
								versionHistoryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

								versionHistoryIntent.putExtra("fileId", fi.id);
									versionHistoryIntent.putExtra("area", 0);

									versionHistoryIntent.putExtra("fileName", fi.display);

								startActivity(versionHistoryIntent);
        					}else if(item.imgResource==Res.drawable.icon_menu_view){
								if(offlineStatus){
									openLocalFile(offlineFile);
								} else {
									boolean candownload=true;
									if(privilege!=null&&fi.contributor!=null){
										CheckPrivilege cp = new CheckPrivilege(apicfg.userid,fi.contributor,BrowseActivity.this.ownerId,BrowseActivity.this.privilege);
										candownload = cp.canRead;
									}
									
									ApiConfig __apicfg = ASUSWebstorage.getApiCfg("0");
									if(__apicfg!=null&&__apicfg.enableDownloadAndOpen!=1){
										candownload = false;
									}
									if(candownload){
										DownloadAndOpenTask task = new DownloadAndOpenTask(BrowseActivity.this,
												0,
												apicfg,
												Long.valueOf(fi.id),
												fi.display,
												fi.fsize,
												fileTime);
										task.execute((Void[]) null);
									}
								}
        						
        					}else if(item.imgResource==Res.drawable.icon_menu_star || item.imgResource==Res.drawable.icon_star_off){
        						MarkTask mt = new MarkTask(BrowseActivity.this, apicfg, ba, position);
        						mt.execute((Void[]) null);
        					}else if(item.imgResource == Res.drawable.icon_menu_message){
								// feedback
								((BrowseAdapter)ba).goMsgAction(fi);
							}else if(item.imgResource == Res.drawable.icon_menu_sharelink){
								ShareEarlyTypeFunctionHandler function=new ShareEarlyTypeFunctionHandler(BrowseActivity.this, apicfg, ba);
								function.goShareFunction(position);
							}else if(item.imgResource == Res.drawable.icon_menu_edit){
								if(fi.isgroupaware==1){
										
								}
								// rename function
								inputFileNameDialog.showCloudFileRenameDialog(BrowseActivity.this, apicfg,(BrowseAdapter)ba, position, bto);

        					}else if(item.imgResource == Res.drawable.icon_menu_del){
    							// purge
    							showRemoveDialog(BrowseActivity.this, apicfg, ((BrowseAdapter)ba), position);
    						
	        				}else if(item.imgResource == Res.drawable.icon_menu_copy){
		        				// copy
    							ArrayList<String> infos = new ArrayList<String>();
    							infos.add(fi.id);
    							copyFile(infos, apicfg.userid, -1, -1);
	        					
	        				}else if(item.imgResource == Res.drawable.icon_menu_move){
	        					// move
        						ArrayList<String> infos = new ArrayList<String>();
        						infos.add(fi.id);
        						moveInfo = fi;
        				
                                moveToFunction(infos, 899);	        				
		        			}else if(Long.valueOf(tmpAdapter.getItemId(which)).intValue() == Res.bool.enable_starton){

		        				String encodeFileName = "";
		        				try {
		        					byte[] b = fi.display.getBytes("UTF-8");
		        					String s = new String(Base64.encodeToByte(b), "UTF-8");
		        					encodeFileName = URLEncoder.encode(s, "UTF-8");
		        				} catch (UnsupportedEncodingException e1) {
		        					e1.printStackTrace();
		        				}
		        				ApiConfig _apicfg = ASUSWebstorage.getApiCfg("0");

		        				final String url;
		        				Uri uri = null;
		        				try {
		        					url = ((getResources().getBoolean(Res.bool.enable_starton_ssl))?"https://":"http://") +_apicfg.startOnUrl+"/omniapps/successor.aspx?token="+
		        					URLEncoder.encode(AESEncrypt.Encrypt("userid="+_apicfg.userid+"&token="+_apicfg.getToken()+
		        							"&servicegateway=https://"+_apicfg.ServiceGateway+
		        							"&webrelay=https://"+_apicfg.getWebRelay()+
		        							"&parentid="+bv.getBrowseFolderId()+"&fileid="+fi.id+"&filename="+encodeFileName+
		        							"&r="+UUID.randomUUID().toString().replaceAll("-", ""),
		        							"omniapps.asuswebstorage.com"));
		        					uri = Uri.parse(url);
		        				} catch (Exception e) {
		        					e.printStackTrace();
		        				}

		        				if(uri!=null) {
		        					try {
		        						Intent intentedit = new Intent();
		        						intentedit.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
		        						intentedit.setData(uri);
		        						intentedit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        						startActivity(intentedit);
		        					} catch (Exception e) {
		        						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		        						startActivity(intent);
		        					}
		        				}				
		        			}else if(Long.valueOf(tmpAdapter.getItemId(which)).intValue() == Res.bool.enable_sps){
		        				String encodeFileName = "";
		        				try {
		        					byte[] b = fi.display.getBytes("UTF-8");
		        					String s = new String(Base64.encodeToByte(b), "UTF-8");
		        					encodeFileName = URLEncoder.encode(s, "UTF-8");
		        				} catch (UnsupportedEncodingException e1) {
		        					e1.printStackTrace();
		        				}

		        				ApiConfig _apicfg = ASUSWebstorage.getApiCfg("0");

		        				String url;
		        				Uri uri = null;
		        				try {
		        					if("com.brireria.sps"!=null) {
		        						url = "http://"+_apicfg.spsUrl+"/OWAConnect/SpseditorGate.aspx?token="+
		        								URLEncoder.encode(AESEncrypt.Encrypt("type="+ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).packageFeatureList.sps+
		        										"&webrelay="+_apicfg.getWebRelay()+
		        										"&token="+_apicfg.getToken()+
		        										"&parentid="+bv.getBrowseFolderId()+"&fileid="+fi.id+"&filename="+encodeFileName+
		        										"&r="+UUID.randomUUID().toString().replaceAll("-", ""),
		        										"com.brireria.sps"));
		        					} else {
			        					url = "http://"+_apicfg.spsUrl+"/OWAConnect/SpseditorGate.aspx?token="+
			        							URLEncoder.encode(new String(Base64.encodeToBase64String("type="+ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).packageFeatureList.sps+
			        	        											"&webrelay="+_apicfg.getWebRelay()+
			        	        											"&token="+_apicfg.getToken()+
			        	        											"&parentid="+bv.getBrowseFolderId()+"&fileid="+fi.id+"&filename="+encodeFileName+
			        	        											"&r="+UUID.randomUUID().toString().replaceAll("-", ""))), "UTF-8")+"&ecd=1";
		        					}
		        					uri = Uri.parse(url);
		        				} catch (Exception e) {
		        					e.printStackTrace();
		        				}

		        				if(uri!=null) {
		        					try {
		        						Intent intentedit = new Intent();
		        						intentedit.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
		        						intentedit.setData(uri);
		        						intentedit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        						startActivity(intentedit);
		        					} catch (Exception e) {
		        						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		        						startActivity(intent);
		        					}
		        				}				
		        			}
						}
					})
					.show();
		
	}
}
