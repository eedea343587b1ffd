/*
 * Sends one binder call to an install-referrer service and unpacks its reply. InstallReferrerProxy
 * wraps a remote IBinder. It writes the interface token and the request bundle into a parcel,
 * makes the call, then reads back a Bundle that may be null.
 */
package installreferrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import binder.BinderWrapper;

public interface InstallReferrerService extends IInterface {

	Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

	public abstract class InstallReferrerStub extends android.os.Binder implements InstallReferrerService {

		public static final int transactionCode = 0;

		public static final class InstallReferrerProxy extends BinderWrapper implements InstallReferrerService {

			public InstallReferrerProxy(IBinder binder) {
				super(binder);
			}

			@Override
			public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
				int marker = 1;
				// Non-null marker followed by the bundle itself
				data.writeInt(1);
				bundle.writeToParcel(data, 0);
				Parcel reply = Parcel.obtain();
				try {
					// This is a synchronous call with transaction code 1 and flags 0, and
					// readException rethrows any exception the remote side wrote into the reply.
					binder.transact(1, data, reply, 0);
					reply.readException();
				} catch (RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
				Bundle result;
				Parcelable.Creator<Bundle> creator = Bundle.CREATOR;
				// A leading int of 0 marks a null result, and any other value means a Bundle
				// follows in the reply.
				int valueType = reply.readInt();
				if (valueType == 0) {
					result = null;
				} else {
					result = creator.createFromParcel(reply);
				}
				reply.recycle();
				return result;
			}
		}
	}
}
