/*
 * Reads, writes and clears the stored account row, opening a fresh DBAdapter for each call and
 * closing it before returning. The query lists its columns in the positional order that
 * AccInfo(Cursor) reads them.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.sqlite.entity.AccInfo;

/**
 * Static helpers over accinfo, which holds the one logged-in account.
 */
public class AccInfoHelper {
	public static String TAG = "AccInfoHelper";
	private static final String DATABASE_TABLE = "accinfo";
	/**
	 * The order must match AccInfo(Cursor): uid, pwd, sgw, orgPwd, keyPwd.
	 */
	private static final String[] TableScheme = new String[] {"id", "pwd", "sgw", "encryptPwd", "password_key"};

	public static AccInfo getAccInfo(Context ctx) {
		AccInfo rtn = null;
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		// The limit "1" returns at most one row; an empty table yields null.
		Cursor cr = adapter.db.query(DATABASE_TABLE, TableScheme, null, null, null, null, null, "1");
		if (cr.moveToNext())
			rtn = new AccInfo(cr);
		cr.close();
		adapter.close();
		return rtn;
	}

	public static long insertAccInfo(Context ctx, AccInfo accInfo) {
		ContentValues cv = new ContentValues();
		cv.put("id", accInfo.uid);
		cv.put("pwd", accInfo.pwd);
		cv.put("sgw", accInfo.sgw);
		// orgPwd is stored AES-encrypted by AESEncryptor, while getAccInfo hands back the stored
		// value as read; a null orgPwd stays null.
		cv.put("encryptPwd", accInfo.orgPwd == null ? null : new AESEncryptor(ctx).encryption(accInfo.orgPwd));
		cv.put("password_key", accInfo.keyPwd);
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		// Returns the new row id, or -1 when SQLite rejects the insert.
		long rtn = adapter.db.insert(DATABASE_TABLE, null, cv);
		adapter.close();
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "insertAccInfo=" + accInfo.uid + ":" + rtn);
		return rtn;
	}

	public static boolean removeAccInfo(Context ctx) {
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		// Deletes every row; true when at least one existed.
		boolean rtn = adapter.db.delete(DATABASE_TABLE, null, null) > 0;
		adapter.close();
		return rtn;
	}

	public static long updateAccEncryptPwd(Context ctx, String uid, String encryptPwd) {
		return update(ctx, uid, "encryptPwd", encryptPwd);
	}

	public static long updateAccKeyPwd(Context ctx, String uid, String keyPwd) {
		return update(ctx, uid, "password_key", keyPwd);
	}

	public static long updateServiceGateway(Context ctx, String uid, String serviceGateway) {
		return update(ctx, uid, "sgw", serviceGateway);
	}

	private static long update(Context ctx, String uid, String column, String value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		DBAdapter adapter = new DBAdapter(ctx);
		adapter.open();
		// Returns the number of rows whose id matched; 0 means no account has that uid.
		long rtn = adapter.db.update(DATABASE_TABLE, cv, "id=?", new String[]{uid});
		adapter.close();
		return rtn;
	}
}
