/*
 * Holds whether the backup and collection entries are shown, plus a service gateway address.
 * Resource flags can force either display flag to 0. A gateway defined in resources takes priority
 * over a stored one.
 */
package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.homebox.R;

public class LocalSetting {
	public int showmybackup= 0;
	public int showmycollection= 0;
	public String userDefineServiceGateway=null;
	
	
	/**
	 * Both checks assign 0, which is already the field default, so both flags end up 0 whatever
	 * the resource values are.
	 */
	public LocalSetting(){
		if(!ASUSWebstorage.applicationContext.getResources().getBoolean(R.bool.mybackupchecked)){
			this.showmybackup=0;
		}
		if(!ASUSWebstorage.applicationContext.getResources().getBoolean(R.bool.mycollectionchecked)){
			this.showmycollection=0;
		}
		if(Res.getResServiceGateway(ASUSWebstorage.applicationContext)!=null){
			this.userDefineServiceGateway = Res.getResServiceGateway(ASUSWebstorage.applicationContext);
		}
	}
	
	/**
	 * A caller's flag is kept only when the matching resource bool is true.
	 */
	public LocalSetting(int showmybackup, int showmycollection){
		if(!ASUSWebstorage.applicationContext.getResources().getBoolean(R.bool.mybackupchecked)){
			this.showmybackup=0;
		}else{
			this.showmybackup=showmybackup;
		}
		if(!ASUSWebstorage.applicationContext.getResources().getBoolean(R.bool.mycollectionchecked)){
			this.showmycollection=0;
		}else{
			this.showmycollection=showmycollection;
		}
		if(Res.getResServiceGateway(ASUSWebstorage.applicationContext)!=null){
			this.userDefineServiceGateway = Res.getResServiceGateway(ASUSWebstorage.applicationContext);
		}
	}

	/**
	 * The third column is read only when resources define no gateway, so with a resource gateway
	 * only columns 0 and 1 are consumed.
	 */
	public LocalSetting(Cursor cr){
		int cIndex=-1;
		this.showmybackup = cr.getInt(++cIndex);
		this.showmycollection = cr.getInt(++cIndex);
		if(Res.getResServiceGateway(ASUSWebstorage.applicationContext)!=null){
			this.userDefineServiceGateway = Res.getResServiceGateway(ASUSWebstorage.applicationContext);
		}else{
			this.userDefineServiceGateway = cr.getString(++cIndex);
		}
	}
	
	@Override
	public String toString() {
		String ret = "showmybackup=" + this.showmybackup
				+"\nshowmycollection=" + this.showmycollection;
		return ret;
	}
}
