/*
 * Defines the Binder contract for the offline-file service, in the same shape as
 * DownloadServiceInterface. A Proxy writes the token, the arguments and a transaction code into a
 * Parcel. The Stub's onTransact checks the token, reads the arguments back in the same order and
 * calls the service's implementation. Of the five calls, only isWorking returns a value, encoded
 * as an int.
 */
package com.zallenor.asuswebstorage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zallenor.asuswebstorage.offlineaction.OfflineItem;

/**
 * Binder interface of OfflineFileListService (starred-file sync), written by hand like
 * ASUSAccountInterface.
 */
public interface OfflineServiceInterface extends IInterface {

	public void updateApiConfig() throws RemoteException;
	public void addInfoToTaskList(OfflineItem item) throws RemoteException;
	public void addOfflineDonwloadTask() throws RemoteException;
	public boolean isWorking() throws RemoteException;
	public void logout() throws RemoteException;

	public static abstract class Stub extends Binder implements OfflineServiceInterface {
		private static final String DESCRIPTOR = "com.zallenor.asuswebstorage.OfflineServiceInterface";

		static final int TRANSACTION_updateApiConfig = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_addInfoToTaskList = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_addOfflineDonwloadTask = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_isWorking = IBinder.FIRST_CALL_TRANSACTION + 3;
		/**
		 * onTransact uses this highest code as the upper bound of its range check, so a new method
		 * needs a larger code and that check has to be updated.
		 */
		static final int TRANSACTION_logout = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder and the in-process Stub when queryLocalInterface finds
		 * one. Otherwise it wraps the binder in a Proxy.
		 */
		public static OfflineServiceInterface asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof OfflineServiceInterface) {
				return (OfflineServiceInterface) iin;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Answered before enforceInterface because the descriptor query carries no interface
			// token.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < FIRST_CALL_TRANSACTION || code > TRANSACTION_logout) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_updateApiConfig:
				updateApiConfig();
				reply.writeNoException();
				break;
			case TRANSACTION_addInfoToTaskList:
				// Reads the presence flag written by Proxy.addInfoToTaskList. A flag of 0 passes
				// null, which OfflineFileListService then ignores.
				addInfoToTaskList(data.readInt() != 0 ? OfflineItem.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				break;
			case TRANSACTION_addOfflineDonwloadTask:
				addOfflineDonwloadTask();
				reply.writeNoException();
				break;
			case TRANSACTION_isWorking: {
				boolean r = isWorking();
				reply.writeNoException();
				reply.writeInt(r ? 1 : 0);
				break;
			}
			case TRANSACTION_logout:
				logout();
				reply.writeNoException();
				break;
			}
			return true;
		}

		private static class Proxy implements OfflineServiceInterface {
			private IBinder mRemote;

			Proxy(IBinder r) {
				mRemote = r;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			private Parcel request() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			/**
			 * Sends data (and recycles it); the caller reads and recycles the reply.
			 */
			private Parcel call(int code, Parcel data) throws RemoteException {
				// Always recycles data. The reply is recycled here only if transact or
				// readException throws, so on success the caller must recycle it.
				Parcel reply = Parcel.obtain();
				boolean ok = false;
				try {
					mRemote.transact(code, data, reply, 0);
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
				call(code, data).recycle();
			}

			public void updateApiConfig() throws RemoteException {
				callVoid(TRANSACTION_updateApiConfig, request());
			}

			public void addInfoToTaskList(OfflineItem item) throws RemoteException {
				Parcel data = request();
				// The flag of 1 tells the Stub an OfflineItem follows, and 0 tells it to pass
				// null.
				if (item != null) {
					data.writeInt(1);
					item.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
				callVoid(TRANSACTION_addInfoToTaskList, data);
			}

			public void addOfflineDonwloadTask() throws RemoteException {
				callVoid(TRANSACTION_addOfflineDonwloadTask, request());
			}

			public boolean isWorking() throws RemoteException {
				// This interface has no boolean helper, so the reply is read here directly. The
				// finally block recycles it even if readInt throws.
				Parcel reply = call(TRANSACTION_isWorking, request());
				try {
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
				}
			}

			public void logout() throws RemoteException {
				callVoid(TRANSACTION_logout, request());
			}
		}
	}
}
