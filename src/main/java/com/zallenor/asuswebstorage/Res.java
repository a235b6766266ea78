/*
 * Reads build-configuration flags and strings from the Context's resources, and re-exports ids
 * from the imported com.zallenor.homebox R under nested classes of Res. Each of the six boolean
 * readers looks up its bool resource on every call, with no caching, so the result follows
 * whatever configuration the given Context resolves against. Each of the three string readers
 * passes its value through emptyToNull, so callers get null instead of a blank string. The nested
 * classes hold only static final int copies of ids and contain no logic.
 */
package com.zallenor.asuswebstorage;

import android.content.Context;

import com.zallenor.homebox.R;

/**
 * Every static method here dereferences its Context argument, so passing null throws
 * NullPointerException at ctx.getResources() or ctx.getString().
 */
public class Res {

	/**
	 * Resources.getBoolean throws Resources.NotFoundException rather than returning false when the
	 * id has no bool value. The same holds for the five other flag readers below.
	 */
	public static boolean isHomeBox(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.is_home_box);
	}

	/**
	 * Reads is_demo_app fresh on each call. Two Contexts with different resource configurations
	 * may resolve it from different resource folders.
	 */
	public static boolean isDemoApp(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.is_demo_app);
	}

	/**
	 * Reads is_private_cloud. Like the other flags, it is never stored in a field, so each check
	 * costs a resource lookup.
	 */
	public static boolean isPrivateCloud(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.is_private_cloud);
	}

	/**
	 * Reads use_asus_account_manager from the given Context on every call.
	 */
	public static boolean isUseASUSAccountManager(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.use_asus_account_manager);
	}

	/**
	 * Reads show_sg_input from the given Context on every call.
	 */
	public static boolean showSGInput(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.show_sg_input);
	}

	/**
	 * Reads bypass_ssl from the given Context on every call. The method only reports the flag and
	 * acts on nothing itself.
	 */
	public static boolean bypassSSL(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.bypass_ssl);
	}

	/**
	 * Context.getString resolves the string resource, and emptyToNull turns a blank value into
	 * null and trims the rest. For example, "  Brand " becomes "Brand".
	 */
	public static String getBrand(Context ctx) {
		return emptyToNull(ctx.getString(R.string.brand));
	}

	/**
	 * Callers must handle null here, because an unset or whitespace-only domain resource comes
	 * back as null rather than an empty string.
	 */
	public static String getDomain(Context ctx) {
		return emptyToNull(ctx.getString(R.string.domain));
	}

	/**
	 * Reads the same id that Res.string.staticServiceGateway exposes. Resolving that constant
	 * directly gives the raw text, without the trimming and null mapping done here.
	 */
	public static String getResServiceGateway(Context ctx) {
		return emptyToNull(ctx.getString(R.string.staticServiceGateway));
	}

	/**
	 * Traced cases: null gives null, "   " trims to length 0 and gives null, and " abc " gives
	 * "abc". String.trim removes only characters at or below U+0020, so a non-breaking space is
	 * kept and counts as content.
	 */
	private static String emptyToNull(String s) {
		return (s == null || s.trim().length() == 0) ? null : s.trim();
	}

	/**
	 * Each field copies the same-named id from R.string, so Res.string.X and R.string.X hold the
	 * same value at runtime. These are ids to pass to getString or similar calls, not the text.
	 * Removing or renaming a string resource stops this class from compiling until the matching
	 * field changes too.
	 */
	public static final class string {
		public static final int Btn_confirm = R.string.Btn_confirm;
		public static final int Btn_send_verification_mail_again = R.string.Btn_send_verification_mail_again;
		public static final int Feedback_email_title = R.string.Feedback_email_title;
		public static final int Form_not_activate_WebStorage_ID_title = R.string.Form_not_activate_WebStorage_ID_title;
		public static final int OTP_nomobilesupport = R.string.OTP_nomobilesupport;
		public static final int Referral_email_content1 = R.string.Referral_email_content1;
		public static final int Referral_email_content2 = R.string.Referral_email_content2;
		public static final int Referral_email_title = R.string.Referral_email_title;
		public static final int Referral_special_link = R.string.Referral_special_link;
		public static final int Referral_vedio_link = R.string.Referral_vedio_link;
		public static final int Your_login_session_has_expired = R.string.Your_login_session_has_expired;
		public static final int access_file_permission_denied = R.string.access_file_permission_denied;
		public static final int account_regular = R.string.account_regular;
		public static final int account_type = R.string.account_type;
		public static final int app_cancel = R.string.app_cancel;
		public static final int app_close = R.string.app_close;
		public static final int app_continue = R.string.app_continue;
		/**
		 * Like every entry here, app_name is an id. The displayed name comes from resolving it
		 * against a Context.
		 */
		public static final int app_name = R.string.app_name;
		public static final int app_ok = R.string.app_ok;
		public static final int aty_login_title = R.string.aty_login_title;
		public static final int authdomain = R.string.authdomain;
		public static final int backup_folder_null = R.string.backup_folder_null;
		public static final int btn_complete = R.string.btn_complete;
		public static final int btn_move = R.string.btn_move;
		public static final int btn_reload = R.string.btn_reload;
		public static final int bubble_msg_verification_image = R.string.bubble_msg_verification_image;
		public static final int cancel_share = R.string.cancel_share;
		public static final int capture_confirm_canot_upload = R.string.capture_confirm_canot_upload;
		public static final int capture_confirm_ng_capture = R.string.capture_confirm_ng_capture;
		public static final int common_folder_no_item_found = R.string.common_folder_no_item_found;
		public static final int common_login_butt = R.string.common_login_butt;
		public static final int common_login_cancel_butt = R.string.common_login_cancel_butt;
		public static final int connection_normal = R.string.connection_normal;
		public static final int copy_item_folder = R.string.copy_item_folder;
		public static final int data_infected_cannot_copy = R.string.data_infected_cannot_copy;
		public static final int dialog_acc_freeze = R.string.dialog_acc_freeze;
		public static final int dialog_buildtunnel_fail_auth_mesg = R.string.dialog_buildtunnel_fail_auth_mesg;
		public static final int dialog_buildtunnel_fail_disconnection_mesg = R.string.dialog_buildtunnel_fail_disconnection_mesg;
		public static final int dialog_buildtunnel_fail_hostoffline_mesg = R.string.dialog_buildtunnel_fail_hostoffline_mesg;
		public static final int dialog_buildtunnel_fail_login_title = R.string.dialog_buildtunnel_fail_login_title;
		public static final int dialog_buildtunnel_fail_nohost_mesg = R.string.dialog_buildtunnel_fail_nohost_mesg;
		public static final int dialog_conn_svr = R.string.dialog_conn_svr;
		public static final int dialog_create_new_title = R.string.dialog_create_new_title;
		public static final int dialog_digitallock_aaa_failed_mesg = R.string.dialog_digitallock_aaa_failed_mesg;
		public static final int dialog_digitallock_aaa_failed_title = R.string.dialog_digitallock_aaa_failed_title;
		public static final int dialog_error = R.string.dialog_error;
		public static final int dialog_file_not_found_message = R.string.dialog_file_not_found_message;
		public static final int dialog_login_fail_authen = R.string.dialog_login_fail_authen;
		public static final int dialog_login_fail_empty_title = R.string.dialog_login_fail_empty_title;
		public static final int dialog_login_fail_freeze = R.string.dialog_login_fail_freeze;
		public static final int dialog_msg_file_add_to_offline = R.string.dialog_msg_file_add_to_offline;
		public static final int dialog_na_server = R.string.dialog_na_server;
		public static final int dialog_na_server_fail = R.string.dialog_na_server_fail;
		public static final int dialog_really_logout_no = R.string.dialog_really_logout_no;
		public static final int dialog_really_logout_yes = R.string.dialog_really_logout_yes;
		public static final int dialog_sdcard_error = R.string.dialog_sdcard_error;
		public static final int dialog_set_apply = R.string.dialog_set_apply;
		public static final int dialog_svr_err = R.string.dialog_svr_err;
		public static final int dialog_warning = R.string.dialog_warning;
		public static final int dialogue_login_with_OTP_what_is_security_code = R.string.dialogue_login_with_OTP_what_is_security_code;
		public static final int dialogue_not_connection = R.string.dialogue_not_connection;
		public static final int enable_pc_install_description = R.string.enable_pc_install_description;
		public static final int enable_tutorials = R.string.enable_tutorials;
		public static final int exit_confirm = R.string.exit_confirm;
		public static final int exit_confirm_title = R.string.exit_confirm_title;
		public static final int fail_msg = R.string.fail_msg;
		public static final int home_all_shares = R.string.home_all_shares;
		public static final int home_back_exit_msg = R.string.home_back_exit_msg;
		public static final int home_circle_sub = R.string.home_circle_sub;
		public static final int home_recent_changes = R.string.home_recent_changes;
		public static final int home_recent_uploads = R.string.home_recent_uploads;
		public static final int input_hint_service_url = R.string.input_hint_service_url;
		public static final int instant_upload_checkbox_exist_photos = R.string.instant_upload_checkbox_exist_photos;
		public static final int logout_confirm = R.string.logout_confirm;
		public static final int logout_hint_message = R.string.logout_hint_message;
		public static final int logout_hint_message_asus = R.string.logout_hint_message_asus;
		public static final int logout_hint_title = R.string.logout_hint_title;
		public static final int long_click_delete = R.string.long_click_delete;
		public static final int long_click_menu_open_with_starton = R.string.long_click_menu_open_with_starton;
		public static final int long_click_remove_star = R.string.long_click_remove_star;
		public static final int long_click_view_versions = R.string.long_click_view_versions;
		public static final int menu_upload_bttn = R.string.menu_upload_bttn;
		public static final int msg_create_file_add_to_uploadq = R.string.msg_create_file_add_to_uploadq;
		public static final int msg_password_not_match = R.string.msg_password_not_match;
		public static final int msg_tag_collaboration_offline_unavailable = R.string.msg_tag_collaboration_offline_unavailable;
		public static final int msg_verification_email_has_sent_again = R.string.msg_verification_email_has_sent_again;
		public static final int navigate_root_my_collections = R.string.navigate_root_my_collections;
		public static final int navigate_root_my_syncfolder = R.string.navigate_root_my_syncfolder;
		public static final int notification_bar_content_new_message = R.string.notification_bar_content_new_message;
		public static final int notification_bar_title_new_message = R.string.notification_bar_title_new_message;
		public static final int open_id_url = R.string.open_id_url;
		public static final int otp_lockedup = R.string.otp_lockedup;
		public static final int otp_unlock = R.string.otp_unlock;
		public static final int otp_unlock_btn = R.string.otp_unlock_btn;
		public static final int pincode_enter = R.string.pincode_enter;
		public static final int pincode_enter_again = R.string.pincode_enter_again;
		public static final int pincode_setup = R.string.pincode_setup;
		public static final int popup_msg_confirm_upload = R.string.popup_msg_confirm_upload;
		public static final int popup_msg_have_not_avtivate_send_email_again = R.string.popup_msg_have_not_avtivate_send_email_again;
		public static final int popup_msg_move_complete = R.string.popup_msg_move_complete;
		public static final int present_about = R.string.present_about;
		public static final int present_cache = R.string.present_cache;
		public static final int present_capacity_unlimited = R.string.present_capacity_unlimited;
		public static final int present_version = R.string.present_version;
		public static final int queue_upload_name = R.string.queue_upload_name;
		public static final int setting_open_source_license = R.string.setting_open_source_license;
		/**
		 * Same id that getResServiceGateway reads. Using this constant with getString skips the
		 * blank-to-null step that method applies.
		 */
		public static final int staticServiceGateway = R.string.staticServiceGateway;
		public static final int system_update_message_with_zenui_services = R.string.system_update_message_with_zenui_services;
		public static final int system_update_message_zenui_services = R.string.system_update_message_zenui_services;
		public static final int system_update_title = R.string.system_update_title;
		public static final int tab_seeting_butt = R.string.tab_seeting_butt;
		public static final int title_sharing_type_public = R.string.title_sharing_type_public;
		public static final int title_sharing_type_public_collaboration = R.string.title_sharing_type_public_collaboration;
		public static final int tour_collaboration_builded_msg_btn_skip = R.string.tour_collaboration_builded_msg_btn_skip;
		public static final int upload_folder = R.string.upload_folder;
		public static final int upload_status_pospone_wait_wifi = R.string.upload_status_pospone_wait_wifi;
		public static final int widget_name = R.string.widget_name;
		public static final int window_choose_move_to_location = R.string.window_choose_move_to_location;
		public static final int window_choose_upload_location = R.string.window_choose_upload_location;
	}
	/**
	 * View ids copied from R.id. A findViewById lookup with one of them returns null when the
	 * searched hierarchy does not contain that id. In an AWSSlideActivity, the lookup falls back
	 * to the sliding menu's view before returning null.
	 */
	public static final class id {
		public static final int GoSearch = R.id.GoSearch;
		public static final int Logo = R.id.Logo;
		public static final int accname_value = R.id.accname_value;
		public static final int account = R.id.account;
		public static final int action_bar = R.id.action_bar;
		public static final int allCopyBt = R.id.allCopyBt;
		public static final int allDownloadBt = R.id.allDownloadBt;
		public static final int allSharesBt = R.id.allSharesBt;
		public static final int awsFaqSwitch = R.id.awsFaqSwitch;
		public static final int aws_forget_pwd_area = R.id.aws_forget_pwd_area;
		public static final int backBt = R.id.backBt;
		public static final int bottom_modifieddate = R.id.bottom_modifieddate;
		public static final int bottom_subtitle = R.id.bottom_subtitle;
		public static final int browse_item_do_down_icon = R.id.browse_item_do_down_icon;
		public static final int btn_check = R.id.btn_check;
		public static final int btn_check_all = R.id.btn_check_all;
		public static final int cacheUsed = R.id.cacheUsed;
		public static final int capacity_value = R.id.capacity_value;
		public static final int captcha_block = R.id.captcha_block;
		public static final int captcha_edit = R.id.captcha_edit;
		public static final int captcha_img_contaner = R.id.captcha_img_contaner;
		public static final int clear_layout = R.id.clear_layout;
		public static final int clear_password_hint = R.id.clear_password_hint;
		public static final int copyright_view = R.id.copyright_view;
		public static final int creatertext = R.id.creatertext;
		public static final int displayMyBackup = R.id.displayMyBackup;
		public static final int displayMyCollection = R.id.displayMyCollection;
		public static final int expiredDateLayout = R.id.expiredDateLayout;
		public static final int expired_title = R.id.expired_title;
		public static final int expired_value = R.id.expired_value;
		public static final int freeSpaceLayout = R.id.freeSpaceLayout;
		public static final int free_value = R.id.free_value;
		public static final int genSet = R.id.genSet;
		public static final int goMyCollectBt = R.id.goMyCollectBt;
		public static final int goMySyncBt = R.id.goMySyncBt;
		public static final int icon_coll_share = R.id.icon_coll_share;
		public static final int iconid = R.id.iconid;
		public static final int iconshare = R.id.iconshare;
		public static final int iconstar = R.id.iconstar;
		public static final int indicator = R.id.indicator;
		public static final int key_pwd_ref_command_txt = R.id.key_pwd_ref_command_txt;
		public static final int key_pwd_ref_input01 = R.id.key_pwd_ref_input01;
		public static final int key_pwd_ref_input02 = R.id.key_pwd_ref_input02;
		public static final int key_pwd_ref_input03 = R.id.key_pwd_ref_input03;
		public static final int key_pwd_ref_input04 = R.id.key_pwd_ref_input04;
		public static final int loadingPanel = R.id.loadingPanel;
		public static final int login_block = R.id.login_block;
		public static final int login_msg = R.id.login_msg;
		public static final int login_rulesave_btn = R.id.login_rulesave_btn;
		public static final int mBackupBt = R.id.mBackupBt;
		public static final int mCollectionBt = R.id.mCollectionBt;
		public static final int mPath = R.id.mPath;
		public static final int mediaAutoUpload = R.id.mediaAutoUpload;
		public static final int menu_new = R.id.menu_new;
		public static final int menu_refresh = R.id.menu_refresh;
		public static final int menu_upload = R.id.menu_upload;
		public static final int movetoBt = R.id.movetoBt;
		public static final int nonMultiSelectFunction = R.id.nonMultiSelectFunction;
		public static final int off_audio = R.id.off_audio;
		public static final int off_doc = R.id.off_doc;
		public static final int off_mov = R.id.off_mov;
		public static final int off_pic = R.id.off_pic;
		public static final int office_block = R.id.office_block;
		public static final int offlineViewSwitch = R.id.offlineViewSwitch;
		public static final int offline_subsetting = R.id.offline_subsetting;
		public static final int oldMediaUpload = R.id.oldMediaUpload;
		public static final int openid_block = R.id.openid_block;
		public static final int otp_block = R.id.otp_block;
		public static final int otp_edit = R.id.otp_edit;
		public static final int otp_login_msg = R.id.otp_login_msg;
		public static final int pager = R.id.pager;
		public static final int password = R.id.password;
		public static final int password_edit = R.id.password_edit;
		public static final int password_layout = R.id.password_layout;
		public static final int percent = R.id.percent;
		public static final int popTxt = R.id.popTxt;
		public static final int present_help = R.id.present_help;
		public static final int present_logout = R.id.present_logout;
		public static final int preview_dw_and_open_btn = R.id.preview_dw_and_open_btn;
		public static final int preview_dw_btn = R.id.preview_dw_btn;
		public static final int progressbar = R.id.progressbar;
		public static final int reg_block = R.id.reg_block;
		public static final int registerSwitch = R.id.registerSwitch;
		public static final int removeFilesBt = R.id.removeFilesBt;
		public static final int rulesave = R.id.rulesave;
		public static final int s_browse_empty_img = R.id.s_browse_empty_img;
		public static final int s_browse_empty_msg_block = R.id.s_browse_empty_msg_block;
		public static final int s_browse_empty_txt1 = R.id.s_browse_empty_txt1;
		public static final int s_browse_empty_txt2 = R.id.s_browse_empty_txt2;
		public static final int s_browse_inner_content = R.id.s_browse_inner_content;
		public static final int s_browse_item_msg_img = R.id.s_browse_item_msg_img;
		public static final int s_browse_item_multiversion_img = R.id.s_browse_item_multiversion_img;
		public static final int s_browse_item_privacyrisk_img = R.id.s_browse_item_privacyrisk_img;
		public static final int s_browse_item_virus_img = R.id.s_browse_item_virus_img;
		public static final int s_browse_list = R.id.s_browse_list;
		public static final int s_browse_search_itme_cancel_btn = R.id.s_browse_search_itme_cancel_btn;
		public static final int s_browse_search_itme_dosearch_btn = R.id.s_browse_search_itme_dosearch_btn;
		public static final int s_browse_search_itme_search_edit = R.id.s_browse_search_itme_search_edit;
		public static final int s_browse_search_itme_search_type_group = R.id.s_browse_search_itme_search_type_group;
		public static final int s_browse_select_widget_icon_block = R.id.s_browse_select_widget_icon_block;
		public static final int s_browse_select_widget_icon_group = R.id.s_browse_select_widget_icon_group;
		public static final int s_browse_select_widget_type01_rbtn = R.id.s_browse_select_widget_type01_rbtn;
		public static final int s_browse_select_widget_type02_rbtn = R.id.s_browse_select_widget_type02_rbtn;
		public static final int s_browse_select_widget_type03_rbtn = R.id.s_browse_select_widget_type03_rbtn;
		public static final int s_browse_select_widget_type04_rbtn = R.id.s_browse_select_widget_type04_rbtn;
		public static final int s_dialog_new_coll_go_share_setting = R.id.s_dialog_new_coll_go_share_setting;
		public static final int s_dialog_new_coll_goto_new_file = R.id.s_dialog_new_coll_goto_new_file;
		public static final int s_upload_queue_empty_txt = R.id.s_upload_queue_empty_txt;
		public static final int s_upload_queue_list = R.id.s_upload_queue_list;
		public static final int sdwidgethint = R.id.sdwidgethint;
		public static final int selectmodeoption = R.id.selectmodeoption;
		public static final int setting_internet_status_rgp = R.id.setting_internet_status_rgp;
		public static final int setting_no_internet_limit_rbn = R.id.setting_no_internet_limit_rbn;
		public static final int setting_only_wifi_rbn = R.id.setting_only_wifi_rbn;
		public static final int setting_pwd_setting_check = R.id.setting_pwd_setting_check;
		public static final int shareBt = R.id.shareBt;
		public static final int spaceSwitch = R.id.spaceSwitch;
		/**
		 * spaceswitch and spaceSwitch are separate fields that differ only in case. Each mirrors
		 * its own R.id entry, so they name different views and cannot be used in place of each
		 * other.
		 */
		public static final int spaceswitch = R.id.spaceswitch;
		public static final int stp_fts = R.id.stp_fts;
		public static final int stp_grp = R.id.stp_grp;
		public static final int stp_sqs = R.id.stp_sqs;
		public static final int title = R.id.title;
		public static final int toptext = R.id.toptext;
		public static final int totalSpaceLayout = R.id.totalSpaceLayout;
		public static final int toturialSwitch = R.id.toturialSwitch;
		public static final int upload_queue_clear_fail_item = R.id.upload_queue_clear_fail_item;
		public static final int upload_queue_clear_success_item = R.id.upload_queue_clear_success_item;
		public static final int upload_queue_reload_fail_item = R.id.upload_queue_reload_fail_item;
		public static final int useSpaceLayout = R.id.useSpaceLayout;
		public static final int used_capacity_value = R.id.used_capacity_value;
		public static final int user_data_block = R.id.user_data_block;
		public static final int user_data_process = R.id.user_data_process;
		public static final int username_edit = R.id.username_edit;
		public static final int version_value = R.id.version_value;
	}
	/**
	 * Layout ids for setContentView or an inflater. AWSSlideActivity.setBehindContentView takes
	 * one of these and inflates it as the menu.
	 */
	public static final class layout {
		public static final int intro01 = R.layout.intro01;
		public static final int intro02 = R.layout.intro02;
		public static final int intro03 = R.layout.intro03;
		public static final int login = R.layout.login;
		public static final int main = R.layout.main;
		public static final int offline_setting = R.layout.offline_setting;
		public static final int phone_tour = R.layout.phone_tour;
		public static final int pop_help = R.layout.pop_help;
		public static final int s_browse_item = R.layout.s_browse_item;
		public static final int s_browse_search_item = R.layout.s_browse_search_item;
		public static final int s_browse_select = R.layout.s_browse_select;
		public static final int s_dialog_new_coll = R.layout.s_dialog_new_coll;
		public static final int s_menu_item = R.layout.s_menu_item;
		public static final int s_preview = R.layout.s_preview;
		public static final int s_preview_gallery = R.layout.s_preview_gallery;
		public static final int s_progress_item = R.layout.s_progress_item;
		public static final int s_search_save_item = R.layout.s_search_save_item;
		public static final int s_separate_item = R.layout.s_separate_item;
		public static final int s_upload_queue = R.layout.s_upload_queue;
		public static final int settings = R.layout.settings;
		public static final int splash_design = R.layout.splash_design;
	}
	/**
	 * Drawable ids copied from R.drawable. Loading one through Resources gives a Drawable for the
	 * current density and configuration.
	 */
	public static final class drawable {
		public static final int icon__1_off = R.drawable.icon__1_off;
		public static final int icon_list_code = R.drawable.icon_list_code;
		public static final int icon_list_doc = R.drawable.icon_list_doc;
		public static final int icon_list_epub = R.drawable.icon_list_epub;
		public static final int icon_list_excel = R.drawable.icon_list_excel;
		public static final int icon_list_folder = R.drawable.icon_list_folder;
		public static final int icon_list_music = R.drawable.icon_list_music;
		public static final int icon_list_other = R.drawable.icon_list_other;
		public static final int icon_list_pdf = R.drawable.icon_list_pdf;
		public static final int icon_list_photo = R.drawable.icon_list_photo;
		public static final int icon_list_ppt = R.drawable.icon_list_ppt;
		public static final int icon_list_txt = R.drawable.icon_list_txt;
		public static final int icon_list_video = R.drawable.icon_list_video;
		public static final int icon_list_zip = R.drawable.icon_list_zip;
		public static final int icon_menu_copy = R.drawable.icon_menu_copy;
		public static final int icon_menu_default = R.drawable.icon_menu_default;
		public static final int icon_menu_del = R.drawable.icon_menu_del;
		public static final int icon_menu_download = R.drawable.icon_menu_download;
		public static final int icon_menu_edit = R.drawable.icon_menu_edit;
		public static final int icon_menu_message = R.drawable.icon_menu_message;
		public static final int icon_menu_move = R.drawable.icon_menu_move;
		public static final int icon_menu_office = R.drawable.icon_menu_office;
		public static final int icon_menu_sharecancel = R.drawable.icon_menu_sharecancel;
		public static final int icon_menu_sharelink = R.drawable.icon_menu_sharelink;
		public static final int icon_menu_star = R.drawable.icon_menu_star;
		public static final int icon_menu_upload_files = R.drawable.icon_menu_upload_files;
		public static final int icon_menu_upload_photo = R.drawable.icon_menu_upload_photo;
		public static final int icon_menu_versions = R.drawable.icon_menu_versions;
		public static final int icon_menu_view = R.drawable.icon_menu_view;
		public static final int icon_message_non = R.drawable.icon_message_non;
		public static final int icon_star_off = R.drawable.icon_star_off;
		public static final int icon_uploaderr = R.drawable.icon_uploaderr;
		public static final int icon_uploading = R.drawable.icon_uploading;
		public static final int icon_uploadok = R.drawable.icon_uploadok;
		public static final int key_pwd_enter = R.drawable.key_pwd_enter;
		public static final int key_pwd_unenter = R.drawable.key_pwd_unenter;
		public static final int noti_bar_message_icon = R.drawable.noti_bar_message_icon;
	}
	/**
	 * Array resource ids. Whether an entry holds strings or other resource references is fixed by
	 * the resource definition, which decides whether getStringArray or obtainTypedArray fits.
	 */
	public static final class array {
		public static final int capture_selector_disp = R.array.capture_selector_disp;
		public static final int default_uploadfolder_marked_long_click = R.array.default_uploadfolder_marked_long_click;
		public static final int default_uploadfolder_marked_long_click_icon = R.array.default_uploadfolder_marked_long_click_icon;
		public static final int file_marked_long_click = R.array.file_marked_long_click;
		public static final int file_marked_long_click_icon = R.array.file_marked_long_click_icon;
		public static final int folder_marked_long_click = R.array.folder_marked_long_click;
		public static final int folder_marked_long_click_icon = R.array.folder_marked_long_click_icon;
		public static final int overcachefile_marked_long_click = R.array.overcachefile_marked_long_click;
		public static final int overcachefile_marked_long_click_icon = R.array.overcachefile_marked_long_click_icon;
		public static final int overcachefile_marked_long_click_no_vers_file_with_version_other_option = R.array.overcachefile_marked_long_click_no_vers_file_with_version_other_option;
		public static final int overcachefile_marked_long_click_no_vers_file_with_version_other_option_icon = R.array.overcachefile_marked_long_click_no_vers_file_with_version_other_option_icon;
		public static final int sso_tags = R.array.sso_tags;
		public static final int upload_action_list_icon = R.array.upload_action_list_icon;
		public static final int upload_action_list_txt = R.array.upload_action_list_txt;
		public static final int upload_queue_fail_item_click = R.array.upload_queue_fail_item_click;
		public static final int upload_queue_item_click = R.array.upload_queue_item_click;
	}
	/**
	 * None of the six flags read by the helpers above is in this class, so these bools are read
	 * directly with getResources().getBoolean(Res.bool.X), with the same NotFoundException rule.
	 */
	public static final class bool {
		public static final int default_backup_flag = R.bool.default_backup_flag;
		public static final int default_coll_flag = R.bool.default_coll_flag;
		public static final int enable_sps = R.bool.enable_sps;
		public static final int enable_starton = R.bool.enable_starton;
		public static final int enable_starton_ssl = R.bool.enable_starton_ssl;
		public static final int isFirstTimeToUse = R.bool.isFirstTimeToUse;
		public static final int mybackupchecked = R.bool.mybackupchecked;
		public static final int mycollectionchecked = R.bool.mycollectionchecked;
		public static final int showIntroduction = R.bool.showIntroduction;
		public static final int starton_pdf = R.bool.starton_pdf;
		public static final int use_open_id = R.bool.use_open_id;
		public static final int use_origin_login = R.bool.use_origin_login;
	}
	/**
	 * Menu ids for a MenuInflater. Inflating one adds its items to the Menu passed in.
	 */
	public static final class menu {
		public static final int fake_folder_browse_menu = R.menu.fake_folder_browse_menu;
		public static final int folder_browse_menu = R.menu.folder_browse_menu;
		public static final int folder_browse_menu_share_type = R.menu.folder_browse_menu_share_type;
		public static final int oobe_folder_browse_menu = R.menu.oobe_folder_browse_menu;
		public static final int read_only_folder_menu = R.menu.read_only_folder_menu;
		public static final int upload_queue_menu = R.menu.upload_queue_menu;
	}
	/**
	 * Animation resource ids, for example for AnimationUtils.loadAnimation or an activity
	 * transition.
	 */
	public static final class anim {
		public static final int push_up_in = R.anim.push_up_in;
		public static final int push_up_out = R.anim.push_up_out;
	}
	/**
	 * A theme id. Activity.setTheme takes effect on views only if it is called before the content
	 * view is created.
	 */
	public static final class style {
		public static final int Theme_Sherlock_Light = R.style.Theme_Sherlock_Light;
	}
	/**
	 * Raw resource id. Resources.openRawResource on it returns an InputStream, which the caller
	 * has to close.
	 */
	public static final class raw {
		public static final int what_aws = R.raw.what_aws;
	}
}
