/*
 * Carries AWSService calls across processes. A client's Proxy writes a method's arguments into a
 * Parcel under a fixed transaction code. The service's Stub.onTransact reads them back in the same
 * order, runs the method and writes the result. Both ends must agree on DESCRIPTOR, on each code,
 * and on the order and type of every value; a mismatch reads the wrong values. Within the
 * service's own process, asInterface skips the Parcels and returns the Stub itself.
 */
package com.zallenor.asuswebstorage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import net.obmevia.aws.sqlite.entity.UploadItem;

/**
 * Binder interface of AWSService (upload queue, special folders, account), written by hand like
 * ASUSAccountInterface.
 */
public interface AWSServiceInterface extends IInterface {

	public String getMySyncFolderId() throws RemoteException;
	public void clearUploadQueue(String userid) throws RemoteException;
	public long createFolder(long pfid, String fname, String attr) throws RemoteException;
	public String login(String userid, String password) throws RemoteException;
	public boolean logout() throws RemoteException;
	public void updateApiConfig() throws RemoteException;
	public void startUpload(boolean isNewItem) throws RemoteException;
	public void pauseUpload() throws RemoteException;
	public void clearNotification() throws RemoteException;
	public void resetService() throws RemoteException;
	public boolean addUploadItemList(List<UploadItem> uiList) throws RemoteException;
	public void restartUpload() throws RemoteException;
	public boolean addUploadItem(UploadItem ui) throws RemoteException;
	public String getDefaultShareFolderId() throws RemoteException;
	public long getShareCollectionFolderId() throws RemoteException;
	public void startMediaUpload() throws RemoteException;
	public void stopMediaUpload() throws RemoteException;
	public boolean initMediaUpload(boolean isSaveMode) throws RemoteException;

	public static abstract class Stub extends Binder implements AWSServiceInterface {
		/**
		 * Written as the interface token of every request by Proxy.request and checked by
		 * enforceInterface in onTransact. It is also the answer to INTERFACE_TRANSACTION.
		 */
		private static final String DESCRIPTOR = "com.zallenor.asuswebstorage.AWSServiceInterface";

		/**
		 * FIRST_CALL_TRANSACTION is 1, so the codes run from 1 to 18 without gaps. onTransact's
		 * range check treats TRANSACTION_initMediaUpload as the highest code, so a new call takes
		 * the next number and must move that bound.
		 */
		static final int TRANSACTION_getMySyncFolderId = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_clearUploadQueue = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_createFolder = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_logout = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_updateApiConfig = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_startUpload = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_pauseUpload = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_clearNotification = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_resetService = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_addUploadItemList = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_restartUpload = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_addUploadItem = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_getDefaultShareFolderId = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_getShareCollectionFolderId = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_startMediaUpload = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_stopMediaUpload = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_initMediaUpload = IBinder.FIRST_CALL_TRANSACTION + 17;

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface finds it in the
			// same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static AWSServiceInterface asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// Non-null only when binder is a Stub in this process, in which case calls go straight
			// to it. A binder from another process gets a Proxy.
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof AWSServiceInterface) {
				return (AWSServiceInterface) iin;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Answers the framework's interface query with the descriptor, before the range check
			// runs.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside 1 to 18 go to Binder's own handling, so only known codes reach
			// enforceInterface.
			if (code < FIRST_CALL_TRANSACTION || code > TRANSACTION_initMediaUpload) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws SecurityException when the request's token is not DESCRIPTOR, so a caller of
			// another interface is refused before any argument is read.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_getMySyncFolderId: {
				String r = getMySyncFolderId();
				// Every reply starts with this header, which Proxy.call consumes with
				// readException before the result is read.
				reply.writeNoException();
				reply.writeString(r);
				break;
			}
			case TRANSACTION_clearUploadQueue:
				clearUploadQueue(data.readString());
				reply.writeNoException();
				break;
			case TRANSACTION_createFolder: {
				// Arguments come back in the order Proxy.createFolder wrote them, a long and then
				// two strings; attr is read inside the call, after fname.
				long pfid = data.readLong();
				String fname = data.readString();
				long r = createFolder(pfid, fname, data.readString());
				reply.writeNoException();
				reply.writeLong(r);
				break;
			}
			case TRANSACTION_login: {
				// userid is read first; the password is the next string, read as the call's second
				// argument.
				String uid = data.readString();
				String r = login(uid, data.readString());
				reply.writeNoException();
				reply.writeString(r);
				break;
			}
			case TRANSACTION_logout: {
				boolean r = logout();
				reply.writeNoException();
				// Booleans travel as int 1 or 0 and are read back as != 0.
				reply.writeInt(r ? 1 : 0);
				break;
			}
			case TRANSACTION_updateApiConfig:
				updateApiConfig();
				reply.writeNoException();
				break;
			case TRANSACTION_startUpload:
				startUpload(data.readInt() != 0);
				reply.writeNoException();
				break;
			case TRANSACTION_pauseUpload:
				pauseUpload();
				reply.writeNoException();
				break;
			case TRANSACTION_clearNotification:
				clearNotification();
				reply.writeNoException();
				break;
			case TRANSACTION_resetService:
				resetService();
				reply.writeNoException();
				break;
			case TRANSACTION_addUploadItemList: {
				// Matches Proxy's writeTypedList; a null list comes back as null.
				boolean r = addUploadItemList(data.createTypedArrayList(UploadItem.CREATOR));
				reply.writeNoException();
				reply.writeInt(r ? 1 : 0);
				break;
			}
			case TRANSACTION_restartUpload:
				restartUpload();
				reply.writeNoException();
				break;
			case TRANSACTION_addUploadItem: {
				// A leading 1 or 0 says whether an item follows, as Proxy.addUploadItem writes it.
				// A 0 passes null to addUploadItem.
				UploadItem ui = data.readInt() != 0 ? UploadItem.CREATOR.createFromParcel(data) : null;
				boolean r = addUploadItem(ui);
				reply.writeNoException();
				reply.writeInt(r ? 1 : 0);
				break;
			}
			case TRANSACTION_getDefaultShareFolderId: {
				String r = getDefaultShareFolderId();
				reply.writeNoException();
				reply.writeString(r);
				break;
			}
			case TRANSACTION_getShareCollectionFolderId: {
				long r = getShareCollectionFolderId();
				reply.writeNoException();
				reply.writeLong(r);
				break;
			}
			case TRANSACTION_startMediaUpload:
				startMediaUpload();
				reply.writeNoException();
				break;
			case TRANSACTION_stopMediaUpload:
				stopMediaUpload();
				reply.writeNoException();
				break;
			case TRANSACTION_initMediaUpload: {
				boolean r = initMediaUpload(data.readInt() != 0);
				reply.writeNoException();
				reply.writeInt(r ? 1 : 0);
				break;
			}
			}
			// true tells Binder the code was handled.
			return true;
		}

		/**
		 * Client side of the interface: each method builds a request, writes its arguments and
		 * reads one typed result from the reply.
		 */
		private static class Proxy implements AWSServiceInterface {
			private IBinder mRemote;

			Proxy(IBinder r) {
				mRemote = r;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			private Parcel request() {
				Parcel data = Parcel.obtain();
				// The token must come first, because enforceInterface reads it before any
				// argument.
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			/**
			 * Sends data (and recycles it); the caller reads and recycles the reply.
			 */
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				// ok decides who owns the reply. On success the reply goes to the caller. A failed
				// transact, or an exception rethrown by readException, recycles both Parcels
				// before the exception propagates.
				boolean ok = false;
				try {
					// Flags 0 makes a blocking call that waits for the service to fill reply.
					mRemote.transact(code, data, reply, 0);
					// Rethrows an exception recorded in the reply. Otherwise it steps past the
					// writeNoException header so the result can be read.
					reply.readException();
					ok = true;
				} finally {
					data.recycle();
					if (!ok) {
						reply.recycle();
					}
				}
				return reply;
			}

			private void callVoid(int code, Parcel data) throws RemoteException {
				// callVoid reads nothing, but it still waits for the reply and rethrows any
				// exception before recycling it.
				call(code, data).recycle();
			}

			private boolean callBoolean(int code, Parcel data) throws RemoteException {
				Parcel reply = call(code, data);
				// The reply is recycled in finally, also when reading the result throws.
				try {
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
				}
			}

			private String callString(int code, Parcel data) throws RemoteException {
				Parcel reply = call(code, data);
				try {
					return reply.readString();
				} finally {
					reply.recycle();
				}
			}

			private long callLong(int code, Parcel data) throws RemoteException {
				Parcel reply = call(code, data);
				try {
					return reply.readLong();
				} finally {
					reply.recycle();
				}
			}

			public String getMySyncFolderId() throws RemoteException {
				return callString(TRANSACTION_getMySyncFolderId, request());
			}

			public void clearUploadQueue(String userid) throws RemoteException {
				Parcel data = request();
				data.writeString(userid);
				callVoid(TRANSACTION_clearUploadQueue, data);
			}

			public long createFolder(long pfid, String fname, String attr) throws RemoteException {
				Parcel data = request();
				data.writeLong(pfid);
				data.writeString(fname);
				data.writeString(attr);
				return callLong(TRANSACTION_createFolder, data);
			}

			public String login(String userid, String password) throws RemoteException {
				Parcel data = request();
				data.writeString(userid);
				data.writeString(password);
				return callString(TRANSACTION_login, data);
			}

			public boolean logout() throws RemoteException {
				return callBoolean(TRANSACTION_logout, request());
			}

			public void updateApiConfig() throws RemoteException {
				callVoid(TRANSACTION_updateApiConfig, request());
			}

			public void startUpload(boolean isNewItem) throws RemoteException {
				Parcel data = request();
				data.writeInt(isNewItem ? 1 : 0);
				callVoid(TRANSACTION_startUpload, data);
			}

			public void pauseUpload() throws RemoteException {
				callVoid(TRANSACTION_pauseUpload, request());
			}

			public void clearNotification() throws RemoteException {
				callVoid(TRANSACTION_clearNotification, request());
			}

			public void resetService() throws RemoteException {
				callVoid(TRANSACTION_resetService, request());
			}

			public boolean addUploadItemList(List<UploadItem> uiList) throws RemoteException {
				Parcel data = request();
				// Read back by createTypedArrayList with UploadItem.CREATOR.
				data.writeTypedList(uiList);
				return callBoolean(TRANSACTION_addUploadItemList, data);
			}

			public void restartUpload() throws RemoteException {
				callVoid(TRANSACTION_restartUpload, request());
			}

			public boolean addUploadItem(UploadItem ui) throws RemoteException {
				Parcel data = request();
				// The presence flag comes first, then the item's own fields, in the order
				// onTransact reads them.
				if (ui != null) {
					data.writeInt(1);
					ui.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
				return callBoolean(TRANSACTION_addUploadItem, data);
			}

			public String getDefaultShareFolderId() throws RemoteException {
				return callString(TRANSACTION_getDefaultShareFolderId, request());
			}

			public long getShareCollectionFolderId() throws RemoteException {
				return callLong(TRANSACTION_getShareCollectionFolderId, request());
			}

			public void startMediaUpload() throws RemoteException {
				callVoid(TRANSACTION_startMediaUpload, request());
			}

			public void stopMediaUpload() throws RemoteException {
				callVoid(TRANSACTION_stopMediaUpload, request());
			}

			public boolean initMediaUpload(boolean isSaveMode) throws RemoteException {
				Parcel data = request();
				// Sent as 1 or 0; onTransact reads any non-zero value as true.
				data.writeInt(isSaveMode ? 1 : 0);
				return callBoolean(TRANSACTION_initMediaUpload, data);
			}
		}
	}
}
