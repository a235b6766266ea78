/*
 * Declares a two-call Binder IPC contract, login and logout, in the usual AIDL stub-and-proxy
 * shape. A service subclasses Stub, and clients call Stub.asInterface on the binder they receive.
 * Proxy writes the interface token and the arguments into a Parcel, calls transact, then reads
 * back any exception followed by the result. onTransact reads the data in the same order, calls
 * the local implementation, and writes the reply. Transaction codes, descriptor and field order
 * must match on both sides.
 */
package com.teltario.service.AccountAuthenticator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ASUSAccountInterface extends IInterface {

	public String login(String uid, String pwd) throws RemoteException;
	public boolean logout() throws RemoteException;

	public static abstract class Stub extends Binder implements
			ASUSAccountInterface {
		/**
		 * Proxy writes this as the interface token and onTransact checks it with enforceInterface.
		 * A caller using a different descriptor is rejected.
		 */
		private static final String DESCRIPTOR = "com.teltario.service.AccountAuthenticator.ASUSAccountInterface";

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION: login is +0 and logout is +1.
		 */
		static final int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION+0;
		static final int TRANSACTION_logout = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			// Registering the descriptor lets queryLocalInterface return this object for callers
			// in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. In the same process it returns the Stub itself, so calls
		 * are made directly without parceling. Otherwise it wraps the binder in a Proxy.
		 */
		public static ASUSAccountInterface asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ASUSAccountInterface) {
				return (ASUSAccountInterface) iin;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			boolean result = true;
			switch(code)
			{
			case INTERFACE_TRANSACTION:
				// Answers the framework's descriptor query with DESCRIPTOR.
				reply.writeString(DESCRIPTOR);
				break;
			case TRANSACTION_login:
				data.enforceInterface(DESCRIPTOR);
				// uid is read before pwd because Proxy.login writes them in that order.
				String uid = data.readString();
				String pwd = data.readString();
				String login_result = login(uid, pwd);
				reply.writeNoException();
				reply.writeString(login_result);
				break;
			case TRANSACTION_logout:
				data.enforceInterface(DESCRIPTOR);
				
				boolean _result = this.logout();
				reply.writeNoException();
				// The boolean travels as an int, 1 or 0. Proxy.logout treats any nonzero value as
				// true.
				reply.writeInt(_result?1:0);
				break;
			default:
				// Codes this interface does not define are handed to Binder's default handling.
				result = super.onTransact(code, data, reply, flags);
				break;
			}
			return result;
		}

		private static class Proxy implements ASUSAccountInterface {
			private IBinder mRemote;

			Proxy(IBinder r) {
				mRemote = r;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public String login(String uid, String pwd) throws RemoteException {
				
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				// The finally block recycles both parcels even when transact fails or
				// readException rethrows an exception sent back by the service.
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(uid);
					_data.writeString(pwd);
					mRemote.transact(Stub.TRANSACTION_login, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			public boolean logout() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_logout, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

}
