/*
 * Loads a native library and declares the native entry points that library must provide. The load
 * methods either build a versioned library name or take a name or path from the caller, then call
 * System.loadLibrary or System.load. A failed load is logged, not thrown, so the native methods
 * throw UnsatisfiedLinkError if called without a successful load. Many native calls come in pairs,
 * one of which takes an extra int obj_id argument.
 */
package com.teltario.natapi;

import android.util.Log;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class NatNativeAPI {

	protected String lib_version = "1.7.9.0";

	protected String DefaultLibName = "natnl";
	protected String CurrentLib = DefaultLibName+"-"+ lib_version;
	

	/**
	 * Reset to 0 only by the no-argument loader. The overload that takes a name leaves it
	 * unchanged.
	 */
	int obj_ref;
	
	public void LoaAndroidNatLib (){
		//1.Load library
		Log.e("JAVA", "load lib " +DefaultLibName + " ");
		try {
			System.loadLibrary(CurrentLib);
		} catch (Exception | UnsatisfiedLinkError e) {
			Log.e("JAVA", "No "+CurrentLib+" found");
		}
		obj_ref = 0;
		
	}
	
	/**
	 * Loads the library named by the caller when that name contains a hyphen, for example
	 * "natnl-1.8.0". An empty string, or a name with no hyphen such as "natnl", falls back to
	 * CurrentLib. A null argument throws NullPointerException at isEmpty before anything is
	 * loaded.
	 */
	public void LoaAndroidNatLib (String libname_version){
		//1.Load library
		Log.e("JAVA", "load lib " +DefaultLibName + " version " +libname_version);
		if (libname_version.isEmpty()) {
		//Do dafault lib
			try {
				System.loadLibrary(CurrentLib);
			} catch (Exception | UnsatisfiedLinkError e) {
				Log.e("JAVA", "No "+CurrentLib+" found");
			}
		 
		}else {
			int VersionIndex = libname_version.indexOf("-");
			if(VersionIndex == -1){
				Log.e("JAVA", "No version found");
				try {
					System.loadLibrary(CurrentLib);
				} catch (Exception | UnsatisfiedLinkError e) {
					Log.e("JAVA", "No "+CurrentLib+" found");
				}
			}else{
				Log.e("JAVA", "LoadLibrary " + libname_version);
			try {
				System.loadLibrary(libname_version);
			} catch (Exception | UnsatisfiedLinkError e) {
				Log.e("JAVA", "No libnatnl-"+ libname_version +" found");
			}
			}
		}
		
	}
	
	
	/**
	 * Loads a library from a full file path. The inner catch reports load failures to stdout from
	 * inside doPrivileged. The outer catch handles exceptions thrown by doPrivileged itself.
	 */
	public void LoadAppletLib(final String libpath) {
	    try {
	      final String sLibPath = libpath;
	      AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                    try {
                        System.load(sLibPath);
                    } catch (Exception | UnsatisfiedLinkError e) {
                        System.out.println("Unable to load " + sLibPath);
                    }
                    return null;
                    }
                    });
	    } catch (Exception e) {
	      System.out.println("Unable to load " + libpath);
	    }
	  }
	
	public native int NatMakeCall(CallInfo ci);
	
	public native int NatHangupcall(int conn_id, int reason_code);
	public native int NatHangupcall(int conn_id);
	
	public native int NatDetectNatType(String StunSrv);
	
	public native int NatRegDevice();
	public native int NatRegDevice(int obj_id);
	
	public native int NatUnRegDevice();
	public native int NatUnRegDevice(int obj_id);
	
	public native int NatAddUpnpMapping(String inIP, String inPort, String outPort, String protocol);
	public native int NatDelUpnpMapping(String outPort , String protocol);
	
	public native int NatUpdateCfg(NatConfig nc);
	public native int NatUpdateCfg(NatConfig nc, int obj_id);
	
	public native int NatSetCfg(NatConfig nc);
	
	public native int NatDeinit();
	public native int NatDeinit(int obj_id);
	
	public native int NatDeinitAll();
	
	public native int NatPoolDump(int level);
	public native int NatPoolDump(int level, int obj_id);

	public native int NatTunnelPort(int hdr_form_type, int src_port,int target_port, NatConfig nc);
	public native int NatTunnelPort(int hdr_form_type, int src_port,int target_port, NatConfig nc, int obj_id);
	
	public native int NatMakeCall(String localInIP, String remoteIP, int remotePort , int profile_id , SrvPort[] ports);
	public native int NatMakeCall(String localInIP, String remoteIP, int remotePort , int profile_id , SrvPort[] ports, int obj_id);
	
	public native int NatLibInit(NatCallback oa, NatConfig nc);
	
	public native int NatSetMaxInstances(int insts_num);
	
	public native String NatGetVersion();
}
