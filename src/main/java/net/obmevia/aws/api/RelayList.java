/*
 * Holds six lists of server entries grouped by role. Each list has a getter that returns the live
 * list, a setter that swaps in a new list, and a getter that joins the list into one string;
 * clearList empties all six at once.
 */
package net.obmevia.aws.api;

import java.util.ArrayList;

public class RelayList {
	
	/**
	 * Each list starts empty and is shared with callers. Getters hand out the list itself and
	 * setters keep the list they are given, so outside changes show up here, and clearList also
	 * empties caller-supplied lists.
	 */
	ArrayList<String> infoRelays = new ArrayList<String>();
	ArrayList<String> fileRelays = new ArrayList<String>();
	ArrayList<String> webRelays = new ArrayList<String>();
	ArrayList<String> chameleonDBs = new ArrayList<String>();
	ArrayList<String> searchServers = new ArrayList<String>();
	ArrayList<String> omniSearchs = new ArrayList<String>();
	
	public RelayList(){
		
	}
	
	/**
	 * If any list has been set to null, this throws NullPointerException at that list, and the
	 * lists after it are not cleared.
	 */
	public void clearList(){
		infoRelays.clear();
		fileRelays.clear();
		webRelays.clear();
		chameleonDBs.clear();
		searchServers.clear();
		omniSearchs.clear();
	}

	public ArrayList<String> getInfoRelays() {
		return infoRelays;
	}
	
	public String getInfoRelaysString() {
		String list = "";
		for(int i=0;i<infoRelays.size();i++){
			// Every entry is followed by @@, including the last one, so [a, b] gives a@@b@@ and an
			// empty list gives an empty string. The same rule holds for the other five String
			// getters.
			list += infoRelays.get(i)+"@@";
		}
		return list;
	}
	
	public void setInfoRelays(ArrayList<String> infoRelays) {
		this.infoRelays = infoRelays;
	}

	public ArrayList<String> getFileRelays() {
		return fileRelays;
	}

	public String getFileRelaysString() {
		String list = "";
		for(int i=0;i<fileRelays.size();i++){
			list += fileRelays.get(i)+"@@";
		}
		return list;
	}
	
	public void setFileRelays(ArrayList<String> fileRelays) {
		this.fileRelays = fileRelays;
	}

	public ArrayList<String> getWebRelays() {
		return webRelays;
	}

	public String getWebRelaysString() {
		String list = "";
		for(int i=0;i<webRelays.size();i++){
			list += webRelays.get(i)+"@@";
		}
		return list;
	}
	
	public void setWebRelays(ArrayList<String> webRelays) {
		this.webRelays = webRelays;
	}

	public ArrayList<String> getChameleonDBs() {
		return chameleonDBs;
	}
	
	public String getChameleonDBsString(){
		String list = "";
		for(int i=0;i<chameleonDBs.size();i++){
			list += chameleonDBs.get(i)+"@@";
		}
		return list;
	}

	public void setChameleonDBs(ArrayList<String> chameleonDBs) {
		this.chameleonDBs = chameleonDBs;
	}

	public ArrayList<String> getSearchServers() {
		return searchServers;
	}

	public String getSearchServersString() {
		String list = "";
		for(int i=0;i<searchServers.size();i++){
			list += searchServers.get(i)+"@@";
		}
		return list;
	}
	
	public void setSearchServers(ArrayList<String> searchServers) {
		this.searchServers = searchServers;
	}

	public ArrayList<String> getOmniSearchs() {
		return omniSearchs;
	}
	
	public String getOmniSearchsString() {
		String list = "";
		for(int i=0;i<omniSearchs.size();i++){
			list += omniSearchs.get(i)+"@@";
		}
		return list;
	}
	
	public void setOmniSearchs(ArrayList<String> omniSearchs) {
		this.omniSearchs = omniSearchs;
	}
	
}
