package com.velnovel.android.mdm.common.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that streams a plan's body in chunks: read fills the buffer and returns the
 * number of bytes, or -1 once the body is used up.
 */
public interface IPlanDetailsMarshaller extends IInterface
{
    int read(byte[] buffer) throws RemoteException;

    abstract class Stub extends Binder implements IPlanDetailsMarshaller
    {
        private static final String DESCRIPTOR = "com.velnovel.android.mdm.common.sdk.IPlanDetailsMarshaller";
        private static final int TRANSACTION_READ = IBinder.FIRST_CALL_TRANSACTION;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPlanDetailsMarshaller asInterface(IBinder binder)
        {
            if (binder == null)
            {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPlanDetailsMarshaller)
            {
                return (IPlanDetailsMarshaller) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            if (code != TRANSACTION_READ)
            {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            byte[] buffer = new byte[data.readInt()];
            int count = read(buffer);
            reply.writeNoException();
            reply.writeInt(count);
            reply.writeByteArray(buffer);
            return true;
        }

        private static class Proxy implements IPlanDetailsMarshaller
        {
            private final IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public int read(byte[] buffer) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(buffer.length);
                    remote.transact(TRANSACTION_READ, data, reply, 0);
                    reply.readException();
                    int count = reply.readInt();
                    reply.readByteArray(buffer);
                    return count;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
