/*
 * Feeds a list view with file-system entries, filtering and reshaping the source list first and
 * then binding each row to a view holder whose layout depends on the entry's type. parseAndGetList
 * builds the shown list: it may prepend a search-bar entry, drops some entries depending on which
 * activity hosts the adapter, and records whether separators are present. getView sends search-bar
 * rows to getSearchBarView and all other rows to getItemView, which picks a layout and a holder
 * builder by entry type. Much behaviour depends on instanceof checks against the hosting context.
 * Selection lives in the hm map, and star clicks start a MarkTask through AddListener.
 */
package net.obmevia.aws.view.navigate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.LocalImageLoader;
import android.view.SpecialImageView;
import android.view.View;
import android.view.ViewGroup;
import android.view.segmented.SegmentedRadioGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.obmevia.aws.ansytask.GoMsgFilePreviewTask;
import net.obmevia.aws.ansytask.MarkTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.helper.MessageInfoHelper;
import net.obmevia.aws.view.message.MessageInfoModel;
import net.obmevia.aws.view.search.ResultActivity;
import net.obmevia.aws.view.search.ResultStarTagActivity;
import net.obmevia.aws.view.search.action.BrowseItemSearchAction;
import net.obmevia.aws.view.sharefrom.AdvanceSharedBrowseActivity;
import net.obmevia.aws.view.sharefrom.ShareCollectionActivity;
import net.obmevia.aws.view.sharefrom.SharedBrowseActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditBrowseActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditByOthersBrowseActivity;

public class BrowseAdapter extends FsInfoArrayAdapter {
	/**
	 * Indices into _fileFilters, and also the numbers accepted in the comma-separated file filter
	 * setting.
	 */
	private final static int FILTER_DOC = 0x0;
	private final static int FILTER_PIC = 0x1;
	private final static int FILTER_MOV = 0x2;
	private final static int FILTER_MUS = 0x3;
	
	private LayoutInflater _LayoutInflater;
	private ApiConfig _apicfg;
	private BrowseAdapter _browseAdapter;
	private Context _context;	
	private boolean _useSearch;
	private boolean isAllSelect;
	/**
	 * Selected entries keyed by list position; null until selectAll or setHm assigns a map.
	 */
	public HashMap<Integer,FsInfo> hm;
	private DisplayImageOptions options;	
    private String collOwnerId;
    private boolean isOfflineUse;
    private boolean isCircle;
    private boolean useStarMark;
    /**
     * Layout resource used for ordinary rows by getConvertView; -1 means the default s_browse_item
     * layout. The recent-updated path ignores it.
     */
    private int noChgViewRes;
    private BrowseToObject bto;
    private boolean selectmode = false;
    /**
     * Allocated only when the context is a ResultStarTagActivity, so getFileFilters depends on
     * that host.
     */
    private boolean[] _fileFilters;
    private boolean busy = false;
	/**
	 * Row view types returned by getItemViewType; TYPE_TOTAL is the count reported to the list
	 * view, so valid types are 0 and 1.
	 */
	private static final int TYPE_SEAERCH_BAR = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_TOTAL = 2;	
	/**
	 * True when the last parsed list contained at least one separator entry; it switches
	 * getItemView to the path that always inflates a fresh view.
	 */
	private boolean _isRecentUpdatedList;
    public BrowseAdapter(Context context, int textViewResourceId,
			List<FsInfo> objects, ApiConfig apicfg,
			boolean useSearch, boolean isCircle) {
		super(context, textViewResourceId, objects);

		_LayoutInflater = LayoutInflater.from(context);
		_apicfg = apicfg;
		_browseAdapter = this;
		_context = context;
		// The image loader is built from the application context rather than the activity context.
		imageDownloader = new LocalImageLoader(context.getApplicationContext(), 25);
		selectmode = false;
		_useSearch = useSearch;
		hm = null;
		isOfflineUse = false;
		isAllSelect = false;
		this.isCircle = isCircle;
		this.useStarMark = true;
		this.noChgViewRes = -1;
		options = getDisplayImageOptions();
		// Must run after _apicfg, _useSearch and isCircle are assigned, because parseAndGetList
		// reads all three.
		this.list = parseAndGetList(objects, isCircle);
         setupFileFiltersIfResultStarTagActivity(_context);
	}
    
	
	/**
	 * Parses a setting such as "0,2" into DOC and MOV set to true. Tokens that are not numbers, or
	 * numbers outside 0 to 3, are skipped. Any exception, for example from a missing setting,
	 * leaves all four flags false.
	 */
	private void setupFileFiltersIfResultStarTagActivity(Context context) {
		if(context instanceof ResultStarTagActivity) {
			int tmp;
			_fileFilters = new boolean[4];			
			try {
				String[] fileFilter = ASUSWebstorage.accSetting.filefilter.split(",");
				if(fileFilter != null) {
					for(int i=0;i<fileFilter.length;i++) {
						try {
							tmp = Integer.parseInt(fileFilter[i]);
							switch(tmp) {
								case FILTER_DOC:_fileFilters[FILTER_DOC] = true;break;
								case FILTER_PIC:_fileFilters[FILTER_PIC] = true;break;
								case FILTER_MOV:_fileFilters[FILTER_MOV] = true;break;
								case FILTER_MUS:_fileFilters[FILTER_MUS] = true;break;
							}
						} catch(Exception ex) {}
					}
				}
			} catch(Exception ex) {}
		}
	}
	
	/**
	 * Uses the same photo placeholder while loading, for an empty URI and on failure, and caches
	 * decoded images on disk but not in memory.
	 */
	private DisplayImageOptions getDisplayImageOptions(){
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(Res.drawable.icon_list_photo)
				.showImageForEmptyUri(Res.drawable.icon_list_photo)
				.showImageOnFail(Res.drawable.icon_list_photo)
				.considerExifParams(true)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
												
				.build();
	}
   
    /**
     * Replaces the shown list after running the same filtering as the constructor. It does not
     * notify the list view, so the change appears only after notifyDataSetChanged.
     */
    public void setFsInfosList(List<FsInfo> objects){
    	this.list = parseAndGetList(objects, isCircle);
    }
    /**
     * Builds a new list and leaves srcList unchanged. The isCircle parameter shadows the field of
     * the same name. As a side effect it resets and then sets the recent-updated flag.
     */
    private List<FsInfo> parseAndGetList(List<FsInfo> srcList, boolean isCircle){

    	// The flag is reset first, so a list without separators clears a value left by an earlier
    	// list.
    	setRecentUpdatedList(false);
    	for(int i=0;i<srcList.size();i++){
    		if(srcList.get(i).isEntryTypeSeparate()){
    			setRecentUpdatedList(true);
    			break;
    		}
    	}
    	
    	List<FsInfo> desiredList = new ArrayList<FsInfo>();
    	// The search bar is added only when the source is non-empty and its first entry is not a
    	// process entry, so an empty or in-progress listing gets no search row.
    	if(_useSearch && !srcList.isEmpty()){
    		FsInfo fi = srcList.get(0);
    		if( !fi.isEntryTypeProcess() ) {
    			desiredList.add(new FsInfo(FsInfo.EntryType.SearchBar));
    		    Log.e("Corvin", "desiredList SearchBar");
    		}
    	}
    	for(int i=0;i<srcList.size();i++){
    		FsInfo fi = srcList.get(i);
        	// In the two collaboration-edit activities, shared browsing, advanced shared browsing
        	// and search results, privacy-risk entries are dropped. They are kept only in the
        	// collaboration-edit activities when isCircle is true and the contributor equals
        	// _apicfg.userid. For example, a risky file contributed by the current user in a
        	// circle stays visible, while the same file in SharedBrowseActivity is dropped.
        	if((isCollaborationEditByOthersBrowseActivity() || isCollaborationEditBrowseActivity()
        			|| isSharedBrowseActivity()
        			|| isAdvanceSharedBrowseActivity()
        			|| isResultActivity()
        		)
        		&& fi.isprivacyrisk
        		&& !((isCollaborationEditByOthersBrowseActivity() || isCollaborationEditBrowseActivity())
        				&& isCircle && fi.contributor != null
        				&& fi.contributor.equals( _apicfg.userid ))){
        		// privacy-risk entries stay hidden here unless contributed by the current user in a circle
        	}else if(fi.isEntryTypeShareCollection()){// show ShareCollection's circle
    				// A share-collection entry is kept only when its display text contains a
    				// colon. Other share-collection entries are dropped.
    				if( fi.display.contains(":") ) {
    					desiredList.add(fi);
    				}
    		}else if(fi.id.equals(_apicfg.MySyncFolderId) && fi.isEntryTypeFolder()){
    			// the MySync folder itself is left out of this list
    		}else{
    			desiredList.add(fi);   
    		}
    	}
    	
    	return desiredList;
	}

	/**
	 * Any entry that is not a search bar, including separators and saved searches, reports
	 * TYPE_ITEM. Those rows are told apart later by getItemView.
	 */
	@Override
	public int getItemViewType(int position) {
		FsInfo t = getItem(position);
		int r = TYPE_ITEM;
		if( t.isEntryTypeSearchBar() ){
			r = TYPE_SEAERCH_BAR;
			Log.e("Corvin", "getItemViewType position=" + position);
		}
		return r;
	}
	 
	@Override
	public int getViewTypeCount() {
		return TYPE_TOTAL;
	}
	
    /**
     * The list view passes only recycled views of the same view type, so a tagged convertView here
     * already holds a SearchViewHolder.
     */
    private View getSearchBarView(View convertView){
		SearchViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = _LayoutInflater.inflate(
					Res.layout.s_browse_search_item, null);
			holder = new SearchViewHolder();
			holder.searchEdit = (EditText)convertView.findViewById(Res.id.s_browse_search_itme_search_edit);
			holder.cancelBtn = (ImageButton)convertView.findViewById(Res.id.s_browse_search_itme_cancel_btn);
			holder.searchBtn = (ImageButton)convertView.findViewById(Res.id.s_browse_search_itme_dosearch_btn);
			holder.searchModeGroup = (SegmentedRadioGroup) convertView.findViewById(Res.id.s_browse_search_itme_search_type_group);
			convertView.setTag(holder);
		} else {
			holder = (SearchViewHolder)convertView.getTag();
		}
		
		BrowseItemSearchAction browseItemSearchAction;
    	// Full-text mode (last argument 1) needs a non-empty omniSearch and isFullTxtSearch equal
    	// to 1. Otherwise the action gets mode 0 and false.
    	if (_apicfg.omniSearch!=null && _apicfg.omniSearch.length() > 0 && _apicfg.isFullTxtSearch == 1){
    		if(isCollaborationBrowseActivity()){
    			browseItemSearchAction = new BrowseItemSearchAction( _context, convertView, bto, false, 1 );
    		}else{
	    		if(bto!=null){
	    			browseItemSearchAction = new BrowseItemSearchAction( _context, convertView, bto, true, 1 );
	    		}else{
	    			// When no bto was set, the context must be a BrowseActivity, or this cast
	    			// throws ClassCastException.
	    			browseItemSearchAction = new BrowseItemSearchAction( _context, convertView, ((BrowseActivity)_context).bto, true, 1 );
	    		}
    		}
    	}else{
        	if(bto!=null){
    			browseItemSearchAction = new BrowseItemSearchAction( _context, convertView, bto, false, 0 );
    		}else{
    			browseItemSearchAction = new BrowseItemSearchAction( _context, convertView, ((BrowseActivity)_context).bto, false, 0 );
    		}
    	}
		// A new action is created on every bind, so both buttons act on the current row view and
		// current bto.
		holder.cancelBtn.setOnClickListener(browseItemSearchAction);
		holder.searchBtn.setOnClickListener(browseItemSearchAction);
		
		// When the edit box already holds text, focus is requested again so typing can continue
		// after the row is rebound.
		if(holder.searchEdit != null && holder.searchEdit.getText().toString().length() > 0) {
			holder.searchEdit.requestFocus();
		}
		return convertView;
	}
	
	/**
	 * Separator rows bind only a title, taken from the view the caller inflated.
	 */
	private BrowserViewHolder getSeparatorView(View convertView){
        BrowserViewHolder holder = new BrowserViewHolder(this);
		holder.title = (TextView)convertView.findViewById(Res.id.toptext);
		return holder;
	}
	
	/**
	 * Each lookup assigns a field only when the layout contains that view, so fields for missing
	 * views keep their holder defaults.
	 */
	private BrowserViewHolder getSavedSearchView(View convertView){
		BrowserViewHolder holder = new BrowserViewHolder(this);

		if(convertView.findViewById(Res.id.toptext) != null){
			holder.title = (TextView)convertView.findViewById(Res.id.toptext);
		}
		if(convertView.findViewById(Res.id.iconid) != null){
			holder.icon = (SpecialImageView)convertView.findViewById(Res.id.iconid);
		}
		holder = this.findBottomTextViews(convertView,holder);
		
		return holder;
	}
	
	/**
	 * Returns the same holder it was given, with the subtitle and date fields filled in when
	 * present.
	 */
	public BrowserViewHolder findBottomTextViews(View convertView,BrowserViewHolder holder){
		if(convertView.findViewById(Res.id.bottom_subtitle) != null){
			holder.bottom_subTitle = (TextView)convertView.findViewById(Res.id.bottom_subtitle);
		}
		if(convertView.findViewById(Res.id.bottom_modifieddate) != null){
			holder.bottom_modifiedDate = (TextView)convertView.findViewById(Res.id.bottom_modifieddate);
		}
		return holder;
	}
	
	/**
	 * Same lookups as getBrowseView, except it binds the message icon and has no creator text.
	 */
	private BrowserViewHolder getBrowseViewAtRecentUpdated(View convertView){
        BrowserViewHolder holder = new BrowserViewHolder(this);
        setProgressBarIfNeed(convertView, holder);
		if(convertView.findViewById(Res.id.iconid) != null){
			holder.icon = (SpecialImageView)convertView.findViewById(Res.id.iconid);
		}
		if(convertView.findViewById(Res.id.iconshare) != null){
			holder.collectShare = (ImageView)convertView.findViewById(Res.id.iconshare);
		}
		if(convertView.findViewById(Res.id.icon_coll_share) != null){
			holder.collShare = (ImageView)convertView.findViewById(Res.id.icon_coll_share);
		}
		if(convertView.findViewById(Res.id.toptext) != null){
			holder.title = (TextView)convertView.findViewById(Res.id.toptext);
		}
		if(convertView.findViewById(Res.id.iconstar) != null){
			holder.star = (ImageView)convertView.findViewById(Res.id.iconstar);
		}
		holder = this.findBottomTextViews(convertView,holder);
		if(convertView.findViewById(Res.id.s_browse_item_msg_img) != null){
			holder.msg = (ImageView)convertView.findViewById(Res.id.s_browse_item_msg_img);
		}
		if(convertView.findViewById(Res.id.s_browse_item_multiversion_img) != null){
			holder.multiVersion = (ImageView)convertView.findViewById(Res.id.s_browse_item_multiversion_img);
		}
		return holder;		
	}
	
	private BrowserViewHolder getBrowseView(View convertView){
        BrowserViewHolder holder = new BrowserViewHolder(this);
        setProgressBarIfNeed(convertView, holder);
		if(convertView.findViewById(Res.id.iconid) != null){
			holder.icon = (SpecialImageView)convertView.findViewById(Res.id.iconid);
		}
		if(convertView.findViewById(Res.id.iconshare) != null){
			holder.collectShare = (ImageView)convertView.findViewById(Res.id.iconshare);
		}
		if(convertView.findViewById(Res.id.icon_coll_share) != null){
			holder.collShare = (ImageView)convertView.findViewById(Res.id.icon_coll_share);
		}
		if(convertView.findViewById(Res.id.toptext) != null){
			holder.title = (TextView)convertView.findViewById(Res.id.toptext);
		}
		if(convertView.findViewById(Res.id.creatertext) != null){
			holder.createrText = (TextView)convertView.findViewById(Res.id.creatertext);
		}
		if(convertView.findViewById(Res.id.iconstar) != null){
			holder.star = (ImageView)convertView.findViewById(Res.id.iconstar);
		}
		holder = this.findBottomTextViews(convertView,holder);
		if(convertView.findViewById(Res.id.s_browse_item_multiversion_img) != null){
			holder.multiVersion = (ImageView)convertView.findViewById(Res.id.s_browse_item_multiversion_img);
		}
		return holder;
		
	}

	private BrowserViewHolder getViewHolderOfOthers(View convertView){
		BrowserViewHolder holder = new BrowserViewHolder(this);
		
		if(convertView.findViewById(Res.id.toptext) != null){
			holder.title = (TextView)convertView.findViewById(Res.id.toptext);
		}
		if(convertView.findViewById(Res.id.iconid) != null){
			holder.icon = (SpecialImageView)convertView.findViewById(Res.id.iconid);
		}	
		
		return holder;
	}

	/**
	 * Looks for the platform's standard progress id, so any row layout using android.R.id.progress
	 * gets a progress bar.
	 */
	private void setProgressBarIfNeed(View convertView, BrowserViewHolder holder ){
		if(convertView.findViewById(android.R.id.progress) != null){
			holder.progressBar = (ProgressBar) convertView.findViewById(android.R.id.progress);
		}
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
		if ( getItemViewType(position) == TYPE_SEAERCH_BAR ) {
			convertView = getSearchBarView(convertView);
		} else {
			convertView = getItemView(convertView, position);
		}		
		return convertView;
    }

	/**
	 * The recent-updated branch ignores convertView and inflates every row anew, because a
	 * recycled view may come from a separator, saved-search or item layout. The other branch
	 * reuses any tagged view.
	 */
	private View getItemView(View convertView, final int position) {
    	FsInfo fi = getItem(position);
    	
    	BrowserViewHolder holder;
    	if(isRecentUpdatedList()){
    		convertView = getConvertViewAtRecentUpdated(fi);
    		holder = getBrowseItemViewAtRecentUpdated(convertView,fi);
    		convertView.setTag(holder);
    	}else{
    		if (convertView == null || convertView.getTag() == null) {
    			convertView = getConvertView(fi);
    			holder = getBrowseItemView(convertView,fi);
    			convertView.setTag(holder);
    		} else {
    			holder = (BrowserViewHolder)convertView.getTag();
    			// A reused holder in state 1 is reset to -1 and its icon is made visible again
    			// before it is rebound.
    			if(holder.broseState==1){
    				holder.broseState = -1;
    				holder.icon.setVisibility(View.VISIBLE);
    			}
    		}
    	}

		// Message icons are wired up only for the collaboration-edited-by-others and plain browse
		// hosts.
		if(this.isCollaborationEditByOthersBrowseActivity() || this.isBrowseActivity()){
			setupMessageViewIfNeed(holder, position, fi);
		}
		
		// The index is set before display so that the holder's handlers refer to this row's
		// position.
		holder.setIndexOfList(position);
		holder.display(fi,this._apicfg,options);
		return convertView;
	}
	
    /**
     * Adds check, virus and privacy icons first, then the download-done and message icons. The
     * second message lookup assigns the same view whenever it exists in the layout.
     */
    public BrowserViewHolder setUpViewsBy(View convertView, BrowserViewHolder holder){
    	holder = setupViewsByConvertViewIsRecent(convertView,holder);
		if(convertView.findViewById(Res.id.browse_item_do_down_icon) != null){
			holder.dwDone = (ImageView)convertView.findViewById(Res.id.browse_item_do_down_icon);
		}
		if(_browseAdapter.getContext() instanceof CollaborationEditByOthersBrowseActivity) {
			holder.msg = (ImageView)convertView.findViewById(Res.id.s_browse_item_msg_img);
		}
		if(convertView.findViewById(Res.id.s_browse_item_msg_img) != null){
			holder.msg = (ImageView)convertView.findViewById(Res.id.s_browse_item_msg_img);
		}
		return holder;
    }
    
    /**
     * The "msg_img" tag sends clicks into AddListener's message branch instead of the star branch.
     * The message info is looked up by entry id on every bind. A missing or already-read message
     * switches to the icon_message_non image. An unread one keeps whatever image the view already
     * shows.
     */
    private void setupMessageViewIfNeed(BrowserViewHolder holder, int position, FsInfo fi) {
    	if(holder.msg != null) {
			holder.msg.setVisibility(View.VISIBLE);
			holder.msg.setTag("msg_img");
			holder.msg.setOnClickListener( new AddListener(holder.msg,position) );
			MessageInfoModel msgInfo = MessageInfoHelper.getMessageInfoByEntryId(_context, fi.id);
			if (msgInfo == null || msgInfo.isRead()) {
				holder.msg.setImageResource(Res.drawable.icon_message_non);
			}
    	}
    }

	/**
	 * Like getBrowseItemView, but without the download or message lookups of setUpViewsBy, so only
	 * check, virus and privacy icons are added.
	 */
	private BrowserViewHolder getBrowseItemViewAtRecentUpdated(View convertView, FsInfo fi){
    	BrowserViewHolder holder;
		if( fi.isEntryTypeSavedSearch() || fi.isEntryTypeSeparate() ) {
			if( fi.isEntryTypeSeparate() ) 
				holder = getSeparatorView(convertView);
			else if( fi.isEntryTypeSavedSearch() ){
				holder = getSavedSearchView(convertView);
			}else{
				holder = getViewHolderOfOthers(convertView);
			}
		}else{
			holder = getBrowseViewAtRecentUpdated(convertView);
		}
		holder = setupViewsByConvertViewIsRecent(convertView,holder);
    	return holder;
	}
    public BrowserViewHolder setupViewsByConvertViewIsRecent(View convertView,BrowserViewHolder holder){
		if(convertView.findViewById(Res.id.btn_check) != null){
			holder.btn_check = (ImageView)convertView.findViewById(Res.id.btn_check);
		}
		if(convertView.findViewById(Res.id.s_browse_item_virus_img) != null){
			holder.virusImg = (ImageView)convertView.findViewById(Res.id.s_browse_item_virus_img);
		}
		if(convertView.findViewById(Res.id.s_browse_item_privacyrisk_img) != null){
			holder.privacyrisk = (ImageView)convertView.findViewById(Res.id.s_browse_item_privacyrisk_img);	
		}
		return holder;
    }
    
	/**
	 * Separators get s_separate_item, saved searches get s_search_save_item, and all other entries
	 * get s_browse_item, ignoring noChgViewRes.
	 */
	private View getConvertViewAtRecentUpdated(FsInfo fi)
    {
    	View convertView;    	
		if ( fi.isEntryTypeSavedSearch() || fi.isEntryTypeSeparate() ) {
			if( fi.isEntryTypeSeparate() ) 
				convertView = _LayoutInflater.inflate(Res.layout.s_separate_item, null);
			else if( fi.isEntryTypeSavedSearch() )
				convertView = _LayoutInflater.inflate(Res.layout.s_search_save_item, null);
			else
				convertView = _LayoutInflater.inflate(Res.layout.s_search_save_item, null);
		}else{
			convertView = _LayoutInflater.inflate(Res.layout.s_browse_item, null);
		}
        return convertView;
    }
    
    /**
     * Same layout choice as the recent-updated version, except ordinary entries use noChgViewRes
     * when it is not -1.
     */
    private View getConvertView(FsInfo fi)
    {
    	View convertView;    	
		if ( fi.isEntryTypeSavedSearch() || fi.isEntryTypeSeparate() ) {
			if( fi.isEntryTypeSeparate() ) 
				convertView = _LayoutInflater.inflate(Res.layout.s_separate_item, null);
			else if( fi.isEntryTypeSavedSearch() )
				convertView = _LayoutInflater.inflate(Res.layout.s_search_save_item, null);
			else
				convertView = _LayoutInflater.inflate(Res.layout.s_search_save_item, null);
		}else{
			if(noChgViewRes==-1){
				convertView = _LayoutInflater.inflate(Res.layout.s_browse_item, null);
			}else{
				convertView = _LayoutInflater.inflate(noChgViewRes, null);
			}
		}
        return convertView;
    }
    
    /**
     * The holder produced here is stored as the view's tag by getItemView and reused while that
     * view is recycled.
     */
    private BrowserViewHolder getBrowseItemView(View convertView,FsInfo fi)
    {
    	BrowserViewHolder holder;
        		
		if( fi.isEntryTypeSavedSearch() || fi.isEntryTypeSeparate() ) {
			if( fi.isEntryTypeSeparate() ) 
				holder = getSeparatorView(convertView);
			else if( fi.isEntryTypeSavedSearch() )
				holder = getSavedSearchView(convertView);
			else 
				holder = getViewHolderOfOthers(convertView);
		}else{
			holder = getBrowseView(convertView);
		}
		holder = setUpViewsBy(convertView,holder);
    	return holder;
    	
    }
    
    // attaches the star mark click handler to the given icon
    public void starClickListener(final ImageView starIcon, final int position) {
    	// A new listener is attached on each call, so a recycled icon always acts on the position
    	// it was last bound to.
    	starIcon.setOnClickListener( new AddListener(starIcon,position) );
    }
    
    /**
     * The click target's tag chooses the action: a null tag runs the star-mark flow, and the
     * "msg_img" tag set in setupMessageViewIfNeed selects the message branch.
     */
    public class AddListener implements View.OnClickListener{
    	
    	public ImageView starIcon;
    	public int position;
    	
    	public AddListener(ImageView starIcon, int position) {
    		this.starIcon = starIcon;
    		this.position = position;
    	}
    	@Override
    	public void onClick(View v ){
    		// The entry is looked up at click time, so the position must still be valid in the
    		// current list.
    		FsInfo fi = getItem(position);
    		if(v.getTag() == null){
    			// A star click is ignored while isMarkProcessing is true on that entry.
    			if( fi.isMarkProcessing == false ) {
    				if( isCollaborationBrowseActivity() 
    						|| isCollaborationEditBrowseActivity() 
    						|| isCollaborationEditByOthersBrowseActivity()
    					)
    				{
				    	// In any of the three collaboration hosts, a collaborationOffline value of
				    	// 0 shows a warning dialog and returns without starting the task.
				    	if( _apicfg.collaborationOffline == 0 ) {
   				    		AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
				            dialog.setTitle( Res.string.dialog_warning );
				            dialog.setMessage( Res.string.msg_tag_collaboration_offline_unavailable );
				            dialog.setPositiveButton(Res.string.Btn_confirm, null);
				            dialog.create().show();
				        	return;	    					
				    	}
    				}
	    			// The subclass runs the default success handling, then checks the "first_star"
	    			// flag in the private "aws" preferences. The first successful star clears the
	    			// flag. The flag is cleared even when enableDownloadAndOpen is not 1, so in
	    			// that case the dialog never appears at all.
	    			MarkTask task = new MarkTask(_context, _apicfg, _browseAdapter, this.position ) {
	    				protected void successStarMark() {
	    					super.successStarMark();
	    					SharedPreferences shPre = _context.getSharedPreferences("aws", Context.MODE_PRIVATE);
	    					boolean first_star = shPre.getBoolean("first_star", true);
	    					if(first_star) {
								shPre.edit().putBoolean("first_star", false).commit();
								AlertDialog dialog = getFirstStarDialog(_context);
								if(_apicfg.enableDownloadAndOpen == 1) {
									dialog.show();
							    }
	    					}
	    				}
	    			};
	    			task.execute(null,(Void[])null);
    			}
    		}
    		else if(v.getTag().equals("msg_img")) {
    		}
    	}
    }
    
    /**
     * These checks use instanceof, so subclasses of the named activities also match and get the
     * same filtering and row behaviour.
     */
    public boolean isCollaborationBrowseActivity() {
    	return _context instanceof CollaborationBrowseActivity;
    }
    
    public boolean isCollaborationEditByOthersBrowseActivity() {
    	return _context instanceof CollaborationEditByOthersBrowseActivity;
    }
    
    private boolean isCollaborationEditBrowseActivity() {
    	return _context instanceof CollaborationEditBrowseActivity;
    }
    
    public boolean isSharedBrowseActivity() {
    	return _context instanceof SharedBrowseActivity;
    }
    
    public boolean isShareCollectionActivity() {
    	return _context instanceof ShareCollectionActivity;
    }
    
    private boolean isAdvanceSharedBrowseActivity() {
    	return _context instanceof AdvanceSharedBrowseActivity;
    }
    
    private boolean isResultActivity() {
    	return _context instanceof ResultActivity;
    }
    
    public boolean isBrowseActivity() {
    	return _context instanceof BrowseActivity;
    }
    
    public boolean isSelectTargetFolderActivity() {
    	return _context instanceof SelectTargetFolderActivity;
    }
    
    /**
     * Toggles selection. When everything is already selected, the map is cleared and the flag
     * turns false. Otherwise a new map maps every position to its entry, and the flag turns true.
     * For example, three shown rows give keys 0, 1 and 2, including a search-bar row if it is at
     * position 0.
     */
    public void selectAll () {
    	if(hm != null) {
			// Clearing happens in both branches, so anyone holding the old map from getHm sees it
			// emptied even when a new map replaces it.
			hm.clear();
		}
    	if( this.isAllSelect ){
    		this.isAllSelect = false;
    	} else {
    		hm = new HashMap<Integer, FsInfo>();
    		int i =0;
    		for(FsInfo item:list){
					_browseAdapter.hm.put(i, item);
				i++;
		    }
		    this.isAllSelect = true;
    	}
		this.notifyDataSetChanged();		
    }

	public boolean isOfflineUsed() {
		return isOfflineUse;
	}

	public void setOfflineUse(boolean isOfflineUse) {
		this.isOfflineUse = isOfflineUse;
	}
	
	/**
	 * Returns null until it is set, or until goMsgAction fills it with a default.
	 */
	public String getCollOwnerId () {
		return collOwnerId;
	}
	
	public void setCollOwnerId ( String collOwnerId ) {
		this.collOwnerId = collOwnerId;
	}
	
	public boolean isAllSelect (){
		return this.isAllSelect;
	}
	
	public void setAllSelect ( boolean isAllSelect ){
		this.isAllSelect = isAllSelect;
	}

	public boolean isUseStarMark() {
		return useStarMark;
	}

	public void setUseStarMark(boolean useStarMark) {
		this.useStarMark = useStarMark;
	}
	public int getNoChgViewRes(){
		return this.noChgViewRes;
	}
	public void setNoChgViewRes(int viewRes){
		this.noChgViewRes = viewRes;
	}

	/**
	 * Stored as the tag of a search-bar row, so a recycled search view skips the lookups by id.
	 */
	protected class SearchViewHolder{
		EditText searchEdit;
		ImageButton cancelBtn;
		ImageButton searchBtn;
		SegmentedRadioGroup searchModeGroup;
	}
	
	public BrowseToObject getBto() {
		return bto;
	}

	public void setBto(BrowseToObject bto) {
		this.bto = bto;
	}

	public boolean isSelectmode() {
		return selectmode;
	}

	public void setSelectmode(boolean selectmode) {
		this.selectmode = selectmode;
	}

	/**
	 * idx must be one of the FILTER constants, from 0 to 3.
	 */
	public boolean getFileFilters(int idx) {
		return _fileFilters[idx];
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public HashMap<Integer, FsInfo> getHm() {
		return hm;
	}

	public void setHm(HashMap<Integer, FsInfo> hm) {
		this.hm = hm;
	}

	/**
	 * Returns the context given to the constructor; all of the isXxxActivity checks rely on it.
	 */
	@Override
	public Context getContext() {
		return this._context;
	}

	private boolean isRecentUpdatedList() {
		return _isRecentUpdatedList;
	}

	private void setRecentUpdatedList(boolean isRecentUpdatedList) {
		this._isRecentUpdatedList = isRecentUpdatedList;
	}
	
	/**
	 * Removes the first row only when it is the search-bar entry. Setting _useSearch to false
	 * keeps later setFsInfosList calls from adding it back. The list view is not notified here.
	 */
	public void removeSearchBar() {
		if( _useSearch && list != null && !list.isEmpty() &&  getItem(0).isEntryTypeSearchBar() ) {
			list.remove(0);
			_useSearch = false;
		}		
	}

	/**
	 * A null owner is replaced with the user id of ApiCfg "0". If that is also null, nothing
	 * happens. A missing or already-read message gets a fresh model filled from the entry with
	 * type 1.0, and the task is started with true. An existing unread message is passed as is with
	 * false.
	 */
	public void goMsgAction(FsInfo fi) {
		if (collOwnerId == null) {
			collOwnerId = ASUSWebstorage.getApiCfg("0").userid;			
		}

		if (collOwnerId != null) {
			MessageInfoModel msgInfo = MessageInfoHelper.getMessageInfoByEntryId(_context, fi.id);
			if (msgInfo == null || msgInfo.isRead()) {
				 msgInfo = new MessageInfoModel();
				 msgInfo.setEntryId(fi.id);
				 msgInfo.setIsFolder(fi.isEntryTypeFolder());
				 msgInfo.setType(1.0);
				 msgInfo.setOwner(collOwnerId);
				 msgInfo.setFname(fi.display);
				 GoMsgFilePreviewTask task = new GoMsgFilePreviewTask(_context, _apicfg, msgInfo, true);
				 task.execute(null,(Void[])null);
			} else {
				 GoMsgFilePreviewTask task = new GoMsgFilePreviewTask(_context, _apicfg, msgInfo, false);
				 task.execute(null,(Void[])null);
			}
		}
	}
	
    /**
     * Builds a dialog with only a confirm button and no click handler. Showing it is left to the
     * caller.
     */
    private AlertDialog getFirstStarDialog(Context context) {
    	AlertDialog dialog;
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage( Res.string.dialog_msg_file_add_to_offline);
		builder.setPositiveButton( Res.string.Btn_confirm, null);
		dialog = builder.create();
		return dialog;
    }

	/**
	 * Each refresh also writes a log line under the "BrowseAdapter" tag.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		Log.e("BrowseAdapter", "changed");
	}
}
