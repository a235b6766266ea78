/*
 * Defines a Binder contract for controlling a download service: its queue of DownloadItem records,
 * starting, pausing and restarting it, logging out, offline mode and its notification. A client
 * calls a Proxy, which writes the interface token and the arguments into a Parcel and sends it
 * under a numbered transaction code. On the service side, a subclass of Stub receives the call in
 * onTransact, which checks the token, reads the arguments in the same order, calls the
 * implementation and writes an exception header plus any boolean result. When the binder lives in
 * the caller's process, asInterface returns the Stub itself and no parceling happens.
 */
package com.zallenor.asuswebstorage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import net.obmevia.aws.sqlite.entity.DownloadItem;

/**
 * Binder interface of DownloadService (download queue and its notices), written by hand like
 * ASUSAccountInterface.
 */
public interface DownloadServiceInterface extends IInterface {

	/**
	 * Boolean results cross the process boundary as an int, 1 for true and 0 for false, written by
	 * the Stub and read back by Proxy.callBoolean.
	 */
	public boolean addDownloadItemList(List<DownloadItem> diList) throws RemoteException;
	public boolean addDownloadItem(DownloadItem di) throws RemoteException;
	public void startDownload() throws RemoteException;
	public void restartDownload() throws RemoteException;
	public void pauseDownload() throws RemoteException;
	public boolean logout() throws RemoteException;
	public void startOffline() throws RemoteException;
	public void resetService() throws RemoteException;
	public void clearNotification() throws RemoteException;
	public void notifyfileopen(String filepath) throws RemoteException;

	/**
	 * A service subclasses Stub and implements the ten methods. The constructor registers the
	 * object under DESCRIPTOR, so queryLocalInterface can find it in the same process.
	 */
	public static abstract class Stub extends Binder implements DownloadServiceInterface {
		/**
		 * The Proxy writes this as the interface token and onTransact checks it with
		 * enforceInterface, which throws SecurityException on a mismatch. Both sides must use the
		 * same text.
		 */
		private static final String DESCRIPTOR = "com.zallenor.asuswebstorage.DownloadServiceInterface";

		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION. onTransact uses
		 * TRANSACTION_notifyfileopen as the upper bound of its range check, so a new method needs
		 * a code above it, and that bound has to move with it.
		 */
		static final int TRANSACTION_addDownloadItemList = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_addDownloadItem = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_startDownload = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_restartDownload = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_pauseDownload = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_logout = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_startOffline = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_resetService = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_clearNotification = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_notifyfileopen = IBinder.FIRST_CALL_TRANSACTION + 9;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder and the local Stub when one is registered under
		 * DESCRIPTOR. Any other binder is wrapped in a Proxy.
		 */
		public static DownloadServiceInterface asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof DownloadServiceInterface) {
				return (DownloadServiceInterface) iin;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// The descriptor query carries no interface token, so it is answered before
			// enforceInterface runs.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside this interface's range, such as the framework's ping or dump codes,
			// fall through to Binder's default handling.
			if (code < FIRST_CALL_TRANSACTION || code > TRANSACTION_notifyfileopen) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_addDownloadItemList: {
				// createTypedArrayList reads the count and then each item, mirroring
				// writeTypedList in the Proxy. A null list sent as a count of -1 arrives as null.
				boolean r = addDownloadItemList(data.createTypedArrayList(DownloadItem.CREATOR));
				// The exception header goes before the result, because Proxy.call consumes it with
				// readException before readInt reads the value.
				reply.writeNoException();
				reply.writeInt(r ? 1 : 0);
				break;
			}
			case TRANSACTION_addDownloadItem: {
				// A leading int of 1 means a DownloadItem follows and 0 means null, matching what
				// Proxy.addDownloadItem writes.
				DownloadItem di = data.readInt() != 0 ? DownloadItem.CREATOR.createFromParcel(data) : null;
				boolean r = addDownloadItem(di);
				reply.writeNoException();
				reply.writeInt(r ? 1 : 0);
				break;
			}
			case TRANSACTION_startDownload:
				startDownload();
				reply.writeNoException();
				break;
			case TRANSACTION_restartDownload:
				restartDownload();
				reply.writeNoException();
				break;
			case TRANSACTION_pauseDownload:
				pauseDownload();
				reply.writeNoException();
				break;
			case TRANSACTION_logout: {
				boolean r = logout();
				reply.writeNoException();
				reply.writeInt(r ? 1 : 0);
				break;
			}
			case TRANSACTION_startOffline:
				startOffline();
				reply.writeNoException();
				break;
			case TRANSACTION_resetService:
				resetService();
				reply.writeNoException();
				break;
			case TRANSACTION_clearNotification:
				clearNotification();
				reply.writeNoException();
				break;
			case TRANSACTION_notifyfileopen:
				notifyfileopen(data.readString());
				reply.writeNoException();
				break;
			}
			return true;
		}

		private static class Proxy implements DownloadServiceInterface {
			private IBinder mRemote;

			Proxy(IBinder r) {
				mRemote = r;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Every proxied call starts its Parcel with the token that enforceInterface expects on
			 * the other side.
			 */
			private Parcel request() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			/**
			 * Sends data (and recycles it); the caller reads and recycles the reply.
			 */
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				boolean ok = false;
				try {
					mRemote.transact(code, data, reply, 0);
					// readException rethrows any exception recorded in the reply header, so a
					// failure surfaces before any result is read.
					reply.readException();
					ok = true;
				} finally {
					data.recycle();
					// The reply is recycled here only on failure. On success the caller owns it,
					// which is why callVoid and callBoolean each recycle it themselves.
					if (!ok) {
						reply.recycle();
					}
				}
				return reply;
			}

			private void callVoid(int code, Parcel data) throws RemoteException {
				call(code, data).recycle();
			}

			/**
			 * Any non-zero int counts as true, so a reply value of 1 gives true and 0 gives false.
			 */
			private boolean callBoolean(int code, Parcel data) throws RemoteException {
				Parcel reply = call(code, data);
				try {
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
				}
			}

			public boolean addDownloadItemList(List<DownloadItem> diList) throws RemoteException {
				Parcel data = request();
				data.writeTypedList(diList);
				return callBoolean(TRANSACTION_addDownloadItemList, data);
			}

			public boolean addDownloadItem(DownloadItem di) throws RemoteException {
				Parcel data = request();
				// Writes the presence flag that the Stub's TRANSACTION_addDownloadItem case reads
				// before deciding whether to build an item.
				if (di != null) {
					data.writeInt(1);
					di.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
				return callBoolean(TRANSACTION_addDownloadItem, data);
			}

			public void startDownload() throws RemoteException {
				callVoid(TRANSACTION_startDownload, request());
			}

			public void restartDownload() throws RemoteException {
				callVoid(TRANSACTION_restartDownload, request());
			}

			public void pauseDownload() throws RemoteException {
				callVoid(TRANSACTION_pauseDownload, request());
			}

			public boolean logout() throws RemoteException {
				return callBoolean(TRANSACTION_logout, request());
			}

			public void startOffline() throws RemoteException {
				callVoid(TRANSACTION_startOffline, request());
			}

			public void resetService() throws RemoteException {
				callVoid(TRANSACTION_resetService, request());
			}

			public void clearNotification() throws RemoteException {
				callVoid(TRANSACTION_clearNotification, request());
			}

			public void notifyfileopen(String filepath) throws RemoteException {
				Parcel data = request();
				data.writeString(filepath);
				callVoid(TRANSACTION_notifyfileopen, data);
			}
		}
	}
}
