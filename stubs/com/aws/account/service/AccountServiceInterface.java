// Stand-in for the AIDL interface of the companion account service (com.aws.account.service.AccountServiceInterface),
// written like com.teltario.service.AccountAuthenticator.ASUSAccountInterface; no such service is installed here.
package com.aws.account.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Declares a binder interface with two calls, a login carrying two strings and a logout carrying
 * one, with an AIDL-style Stub that unpacks incoming transactions into those calls and a Proxy
 * that packs each call into parcels for a remote binder.
 */
public interface AccountServiceInterface extends IInterface {

	public void fireLogin(String uid, String pwd) throws RemoteException;
	public void fireLogout(String accid) throws RemoteException;

	public static abstract class Stub extends Binder implements AccountServiceInterface {
		private static final String DESCRIPTOR = "com.aws.account.service.AccountServiceInterface";

		static final int TRANSACTION_fireLogin = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_fireLogout = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static AccountServiceInterface asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof AccountServiceInterface) {
				return (AccountServiceInterface) iin;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_fireLogin:
				data.enforceInterface(DESCRIPTOR);
				String uid = data.readString();
				String pwd = data.readString();
				fireLogin(uid, pwd);
				reply.writeNoException();
				return true;
			case TRANSACTION_fireLogout:
				data.enforceInterface(DESCRIPTOR);
				fireLogout(data.readString());
				reply.writeNoException();
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements AccountServiceInterface {
			private IBinder mRemote;

			Proxy(IBinder r) {
				mRemote = r;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void fireLogin(String uid, String pwd) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(uid);
					_data.writeString(pwd);
					mRemote.transact(Stub.TRANSACTION_fireLogin, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void fireLogout(String accid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(accid);
					mRemote.transact(Stub.TRANSACTION_fireLogout, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
