/*
 * Builds and migrates the app's local SQLite database "awsbackup" on top of Android's
 * SQLiteOpenHelper. On a fresh install the helper calls onCreate, which creates every table and
 * seeds the first-use and local-setting rows. When the stored schema version is lower than
 * DATABASE_VERSION, the helper calls onUpgrade, which applies cumulative steps keyed on oldVersion
 * and then resets the first-use flag. The public static dbLock and databaseOpen fields are shared
 * state for other classes; this class never reads or writes them.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";
    private static final String DATABASE_NAME = "awsbackup";
    /**
     * Raising this value makes the helper call onUpgrade with the stored version as oldVersion.
     * Each step there is guarded by "oldVersion < N", so a device several versions behind runs
     * every step in between, in order; for example, a database at 37 runs the 38, 39 and 40 steps.
     */
    private static final int DATABASE_VERSION =40;

    /**
     * Every table statement uses IF NOT EXISTS, so upgrade steps can run it again on a table that
     * already exists without throwing.
     */
    private static final String ACCINFO_CREATE = "create table IF NOT EXISTS accinfo (" +
    "id text, pwd text, sgw text, encryptPwd text, password_key text); ";

    private static final String MAC_CREATE = "create table IF NOT EXISTS mac (" +
    "macaddr text); ";

    /**
     * size and status default to -1 until a row is given real values.
     */
    private static final String Dl_Queue = "create table IF NOT EXISTS download_queue (" +
    "_id integer primary key autoincrement, " +
    "userid text, " +
    "areaid integer DEFAULT 0, " +
    "fileid integer, " +
    "savepath text, " +
    "filename text, " +
    "size integer DEFAULT -1, " +
    "fileuploadtime integer, " +
    "status int DEFAULT -1, " +
    "autorename integer DEFAULT 1, " +
    "notifyopenfile integer DEFAULT 1); ";

    private static final String UQ_CREATE = "create table IF NOT EXISTS uploadqueue (" +
    "_id integer primary key autoincrement, " +
    "userid text, " +
    "path text, " +
    "uploadfilename text, " +
    "size integer, " +
    "uptype integer, " +
    "uploadfolder integer, " +
    "status integer default -1, " +
    "attr text, " +
    "uploadfileid integer default -999, " +
    "delafterupload integer default 0, " +
    "isgroupware integer default 0); ";

    /**
     * Unlike the table statements, this has no IF NOT EXISTS, so it throws if the index already
     * exists. It runs only in onCreate and right after uploadqueue is dropped in the version-12
     * step; dropping the table also drops its index.
     */
    private static final String UQ_IDX =
    "create index upload_queue_path_idx on uploadqueue(uploadfolder ASC);";

    /**
     * fileid is the primary key, so the cache holds at most one row per file id.
     */
    private static final String CACHE_Queue = "create table IF NOT EXISTS cache_queue (" +
    "fileid integer primary key, " +
    "size integer DEFAULT -1, " +
    "lastmodifytime integer, " +
    "filename text); ";

    private static final String OOBE_FLAG =
    "create table IF NOT EXISTS oobe_flag (" +
    "isfirsttouse integer DEFAULT 0);";

    /**
     * The inserted row sets isfirsttouse to 1, overriding the column default of 0. The insert has
     * no guard, so each run adds another row unless the table was just recreated.
     */
    private static final String OOBE_INIT = "insert into oobe_flag (isfirsttouse) values (1);";

    /**
     * id is the primary key, so each account has one settings row. Folder columns use -999 as
     * their "not set" default.
     */
    private static final String ACCSETTING_CREATE = "create table IF NOT EXISTS accsetting (" +
    "id text primary key, " +
    "browsesort integer default 1, " +
    "browsesortbydesc integer default 0, " +
    "quickuploadfolder integer default -999, " +
    "offlinerootid text, " +
    "filefilter text, " +
    "sharecollectionfolder integer default -999, " +
    "quickuploadfoldername text, " +
    "recentuploadfolder integer default -999, " +
    "recentuploadfoldername text, " +
    "autouploadphoto integer default 0, " +
    "autouploadvideo integer default 0, " +
    "uploadoldmedia integer default 0, " +
    "photostartuploadid integer default 0, " +
    "photoenduploadid integer default 0, " +
    "photouploadfolder integer default -999, " +
    "videostartuploadid integer default 0, " +
    "videoenduploadid integer default 0, " +
    "videouploadfolder integer default -999, " +
    "recentautouploadfolder default -999, " +
    "navigate text, " +
    "firstautoupload integer default 0); ";

    /**
     * The table has no key. onCreate seeds it with one row.
     */
    private static final String LOCALSETTING_CREATE = "create table IF NOT EXISTS localsetting (" +
    "showmybackup integer default 0, " +
    "showmycollection default 0, " +
    "userdefineservicegateway text); ";

    private static final String AREATOKEN_CREATE = "create table IF NOT EXISTS areatoken (" +
    "areaid integer primary key, " +
    "token text, " +
    "servicegateway text, " +
    "inforelay text, " +
    "mediarelay text, " +
    "searchserver text, " +
    "webrelay text); ";

    /**
     * isadministrator defaults to -1, distinct from the 0 and 1 flag values.
     */
    private static final String ACCFEATURE_CREATE = "create table IF NOT EXISTS accfeature (" +
    "id text primary key, " +
    "downloadandopen integer default 1, " +
    "omniapp integer default 0, " +
    "sps text, " +
    "enablecreatepublicshare integer default 1, " +
    "sharegroup integer default 0, " +
    "isadministrator integer default -1, " +
    "isfulltxtsearch integer default 0, " +
    "enableprivacyriskalarm integer default 0, " +
    "blockprivacyriskdownload integer default 0)";

    private static final String OFFLINE_FILE_LIST = "create table IF NOT EXISTS offline_file_list(" +
    "fsitem_id text primary key, " +
    "user_id text, " +
    "item_name text, " +
    "path text, " +
    "parent text, " +
    "type integer, " +
    "modifytime integer, " +
    "is_original_deleted integer, " +
    "is_marked integer, " +
    "is_backup integer, " +
    "media_type integer, " +
    "last_update_time integer, " +
    "is_public integer, " +
    "is_groupaware integer, " +
    "download_status integer default 0, " +
    "change_seq integer default -1, " +
    "is_owner integer default 1, " +
    "owner text, " +
    "contribute text);";

    /**
     * entry_id is unique here, while message_entry_list has no key and can hold many rows for the
     * same entry_id.
     */
    private static final String MESSAGE_INFO_LIST = "create table IF NOT EXISTS message_info_list(" +
    "key text, " +
    "entry_id text primary key, " +
    "is_folder integer, " +
    "type integer, " +
    "read integer, " +
    "owner text, " +
    "root_folder text, " +
    "fname text, "+
    "user_id text);";

    private static final String MESSAGE_ENTRY_LIST = "create table IF NOT EXISTS message_entry_list(" +
    "entry_id text, " +
    "datetime text, " +
    "msg text, " +
    "author text, " +
    "user_id text);";

    private static final String EMAIL_AUTO_COMPLETE = "create table IF NOT EXISTS email_auto_complete (" +
    "emaillist text ); ";

    private static final String APICFG_DATA = "create table IF NOT EXISTS apicfg_data(" +
    "my_sync_folder_id text, " +
    "package_display text, " +
    "service_gateway text, " +
    "user_id text primary key, " +
    "org_pwd text, " +
    "password text, " +
    "token text, " +
    "inforelay text, " +
    "mediarelay text, " +
    "search_server text, " +
    "webrelay text, " +
    "cpacity text, " +
    "expire_date text, " +
    "start_on_url text, " +
    "sps_url text, " +
    "navigat text);";

    /**
     * No database is opened here. SQLiteOpenHelper opens it on the first getReadableDatabase or
     * getWritableDatabase call, and onCreate or onUpgrade runs at that point. The null factory
     * selects the default cursor factory.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static Object dbLock = new Object();
    public static boolean databaseOpen = false;

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ACCINFO_CREATE);
        db.execSQL(MAC_CREATE);
        db.execSQL(Dl_Queue);
        db.execSQL(UQ_CREATE);
        db.execSQL(UQ_IDX);
        db.execSQL(CACHE_Queue);
        db.execSQL(OOBE_FLAG);
        db.execSQL(OOBE_INIT);
        db.execSQL(ACCSETTING_CREATE);
        db.execSQL(LOCALSETTING_CREATE);
        // A fresh install seeds both flags as 0, while the version-12 upgrade step seeds them as
        // 1.
        db.execSQL("insert into localsetting (showmybackup, showmycollection) values (0,0);");
        db.execSQL(AREATOKEN_CREATE);
        db.execSQL(ACCFEATURE_CREATE);
        db.execSQL(OFFLINE_FILE_LIST);
        db.execSQL(MESSAGE_INFO_LIST);
        db.execSQL(MESSAGE_ENTRY_LIST);
        db.execSQL(EMAIL_AUTO_COMPLETE);
        db.execSQL(APICFG_DATA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A SQLiteException from any step without its own try ends the remaining steps. The outer
        // catch prints it, and control continues to the first-use reset below, so the helper still
        // records the new version.
        try {
            Log.w(TAG, "Upgrading database from version "
                + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
            // Only a version-1 database gets encryptPwd added; every later starting version skips
            // this.
            if (oldVersion == 1) {
                db.execSQL("ALTER TABLE accinfo ADD encryptPwd text");

            }

            if (oldVersion < 5) {
                // Dropping and recreating mac discards any stored MAC address rows.
                db.execSQL("DROP TABLE IF EXISTS mac");
                db.execSQL(MAC_CREATE);
            }

            if (oldVersion < 7) {
                db.execSQL("DROP TABLE IF EXISTS uploadbatch");
                db.execSQL("DROP TABLE IF EXISTS uploadqueueitem");
                db.execSQL(CACHE_Queue);

                // Each ALTER has its own try, so a column that already exists only skips that one
                // column.
                try{
                    db.execSQL("ALTER TABLE accinfo ADD browsesort integer default 1");
                }catch(Exception e){}

                try{
                    db.execSQL("ALTER TABLE accinfo ADD browsesortbydesc integer default 0");
                }catch(Exception e){}

                try{
                    db.execSQL("ALTER TABLE accinfo ADD quickUploadFolder integer default -999");
                }catch(Exception e){}

                db.execSQL(OOBE_FLAG);

                db.execSQL(OOBE_INIT);
            }

            if (oldVersion < 11) {
                db.execSQL("DROP TABLE IF EXISTS offlinesetting");
                // accsetting is created with its full current column list. A database passing
                // through here then fails the later accsetting ALTER ADD steps with
                // duplicate-column errors, which their try blocks catch. For example, starting at
                // 10, the ALTER for sharecollectionfolder throws and is caught.
                db.execSQL(ACCSETTING_CREATE);
            }

            if (oldVersion < 12) {
                // Rebuilding uploadqueue discards queued uploads and already includes isgroupware,
                // so the version-24 ALTER fails harmlessly for these databases.
                db.execSQL("DROP TABLE IF EXISTS uploadqueue");
                db.execSQL(UQ_CREATE);
                db.execSQL(UQ_IDX);

                db.execSQL(LOCALSETTING_CREATE);

                try{
                    db.execSQL("insert into localsetting (showmybackup, showmycollection) values (1,1);");
                }catch(Exception e){}

                db.execSQL(AREATOKEN_CREATE);
            }

            if(oldVersion < 14) {
                db.execSQL("DROP TABLE IF EXISTS download_queue");
                db.execSQL(Dl_Queue);
            }

            if(oldVersion < 15)
            {
                try {
                    db.execSQL("ALTER TABLE accsetting ADD sharecollectionfolder integer default -999");
                } catch (Exception e) {}
            }

            if(oldVersion < 16)
            {
                try
                {
                    // These three ALTERs share one try, so if the first throws, the other two are
                    // skipped.
                    db.execSQL("ALTER TABLE accsetting ADD quickuploadfoldername text");
                    db.execSQL("ALTER TABLE accsetting ADD recentuploadfolder integer default -999");
                    db.execSQL("ALTER TABLE accsetting ADD recentuploadfoldername text");
                }
                catch (Exception e) {}
            }

            if(oldVersion < 17)
            {
                try
                {
                    db.execSQL("ALTER TABLE accsetting ADD autouploadphoto integer default 0");
                    db.execSQL("ALTER TABLE accsetting ADD autouploadvideo integer default 0");
                    // Columns added through this upgrade give uploadoldmedia a default of 1, while
                    // ACCSETTING_CREATE declares 0. Existing rows therefore get 1 and freshly
                    // created tables get 0.
                    db.execSQL("ALTER TABLE accsetting ADD uploadoldmedia integer default 1");
                    db.execSQL("ALTER TABLE accsetting ADD photostartuploadid integer default 0");
                    db.execSQL("ALTER TABLE accsetting ADD photoenduploadid integer default 0");
                    db.execSQL("ALTER TABLE accsetting ADD photouploadfolder integer default -999");
                    db.execSQL("ALTER TABLE accsetting ADD videostartuploadid integer default 0");
                    db.execSQL("ALTER TABLE accsetting ADD videoenduploadid integer default 0");
                    db.execSQL("ALTER TABLE accsetting ADD videouploadfolder integer default -999");
                }
                catch (Exception e) {}
            }


            if(oldVersion < 18)
            {
                try
                {
                    db.execSQL("ALTER TABLE localsetting ADD userdefineservicegateway text");
                }
                catch (Exception e) {}
            }

            if(oldVersion < 19)
            {
                try
                {
                    db.execSQL("ALTER TABLE accsetting ADD navigate text");
                }
                catch (Exception e) {}
            }

            if(oldVersion < 22)
            {
                try
                {
                    // Recreating accfeature discards stored feature rows and adds every current
                    // column. The later accfeature ALTERs (26, 27, 29, 33, 35) then throw and are
                    // caught.
                    db.execSQL("DROP TABLE IF EXISTS accfeature");
                    db.execSQL(ACCFEATURE_CREATE);
                }
                catch (Exception e) {}
            }

            if(oldVersion < 24)
            {
                try
                {
                    db.execSQL("ALTER TABLE uploadqueue ADD isgroupware integer default 0");
                }
                catch (Exception e) {}
            }

            if(oldVersion < 26)
            {
                try
                {
                    db.execSQL("ALTER TABLE accfeature ADD enablecreatepublicshare integer default 1");
                }
                catch (Exception e) {}
            }

            if(oldVersion < 27)
            {
                try
                {
                    db.execSQL("ALTER TABLE accfeature ADD sharegroup integer default 0");
                }
                catch (Exception e) {}
            }

            if(oldVersion < 28)
            {
                try
                {
                    db.execSQL("ALTER TABLE accsetting ADD firstautoupload integer default 0");
                }
                catch (Exception e) {}
            }

            if(oldVersion < 29)
            {
                try
                {
                    db.execSQL("ALTER TABLE accfeature ADD isadministrator integer default -1");
                }
                catch (Exception e) {}
            }

            if(oldVersion < 30)
            {
                try
                {
                    // Clears filefilter in every accsetting row. offline_file_list is then created
                    // with its full current columns, so the later ALTERs on it are caught as
                    // duplicates.
                    db.execSQL("UPDATE accsetting SET filefilter = ''");
                    db.execSQL(OFFLINE_FILE_LIST);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }


            if(oldVersion < 31)
            {
                try
                {
                    db.execSQL(APICFG_DATA);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if(oldVersion < 32)
            {
                try
                {
                    db.execSQL(MESSAGE_INFO_LIST);
                    db.execSQL(MESSAGE_ENTRY_LIST);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if(oldVersion < 33)
            {
                try
                {
                    db.execSQL("ALTER TABLE accfeature ADD isfulltxtsearch integer default 0");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if(oldVersion < 34)
            {
                try
                {
                    // Because of IF NOT EXISTS, this does nothing when the version-32 step has
                    // already created the table.
                    db.execSQL(MESSAGE_INFO_LIST);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if(oldVersion < 35)
            {
                try
                {
                    db.execSQL("ALTER TABLE accfeature ADD enableprivacyriskalarm integer default 0");
                    db.execSQL("ALTER TABLE accfeature ADD blockprivacyriskdownload integer default 0");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if(oldVersion < 36)
            {
                try
                {
                    db.execSQL("ALTER TABLE offline_file_list ADD change_seq integer default -1");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if(oldVersion < 37)
            {
                try
                {
                    db.execSQL(EMAIL_AUTO_COMPLETE);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if(oldVersion < 38)
            {
                // Each ALTER has its own try, so a column that already exists does not stop the
                // remaining steps.
                try { db.execSQL("ALTER TABLE accinfo ADD password_key text"); } catch (SQLiteException e) { e.printStackTrace(); }
                try { db.execSQL("ALTER TABLE offline_file_list ADD is_owner integer default 1"); } catch (SQLiteException e) { e.printStackTrace(); }
            }

            if(oldVersion < 39)
            {
                try { db.execSQL("ALTER TABLE offline_file_list ADD owner text"); } catch (SQLiteException e) { e.printStackTrace(); }
                try { db.execSQL("ALTER TABLE offline_file_list ADD contribute text"); } catch (SQLiteException e) { e.printStackTrace(); }
            }

            if(oldVersion < 40)
            {
                // This is the last step. A new version needs another "oldVersion < N" block after
                // it and a matching DATABASE_VERSION.
                try { db.execSQL("ALTER TABLE cache_queue ADD filename text"); } catch (SQLiteException e) { e.printStackTrace(); }
            }
        } catch (SQLiteException e){e.printStackTrace();}

        // Any real upgrade resets the first-use flag
        if(newVersion > oldVersion && oldVersion > 0)
        {
            // Taken only when the target version is exactly 25. With DATABASE_VERSION at 40, this
            // branch is skipped.
            if(newVersion == 25)
            {
                db.execSQL("DROP TABLE IF EXISTS accinfo");
                db.execSQL(ACCINFO_CREATE);
            }

            // These statements sit outside the try, so a failure here propagates and
            // SQLiteOpenHelper rolls back the upgrade transaction. Dropping before the insert
            // leaves oobe_flag with exactly one row, isfirsttouse = 1, after any upgrade.
            db.execSQL("DROP TABLE IF EXISTS oobe_flag");
            db.execSQL(OOBE_FLAG);
            db.execSQL(OOBE_INIT);
        }
    }
}
