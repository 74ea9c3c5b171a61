/*
 * Client side of a remote service broker. asInterface turns an IBinder into an IServiceBroker,
 * using the local object when it lives in this process and otherwise wrapping the binder in a
 * proxy. The proxy marshals each call as the interface token followed by its arguments and sends
 * it with a blocking transact: code 1 registers an authentication listener and code 2 fetches a
 * service binder. When transact reports the code was not handled and a shared defaultImpl is set,
 * the whole call is delegated to defaultImpl instead.
 */
package app.ipc.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceBroker extends IInterface {

    IBinder getService(String appKey,String sign) throws RemoteException;

    void registerCallback(String appKey, String sign, IAuthenticationListener callback) throws RemoteException;


    abstract class ServiceBrokerStub extends Binder implements IServiceBroker {

        /**
         * Returns null for a null binder, so callers must check the result before use.
         */
        public static IServiceBroker asInterface(IBinder binder) {
            if(binder == null){
                return null;
            }
            // A hit here means the broker object is in the same process, so calls go to it
            // directly without parcels.
            IInterface iface = binder.queryLocalInterface("com.coloros.ocs.base.IServiceBroker");
            if(iface != null && iface instanceof  IServiceBroker){
                return (IServiceBroker) iface;
            }
            return new ServiceBrokerStub.ServiceBrokerProxy(binder);
        }

        public static IServiceBroker getDefaultImpl(){
            return ServiceBrokerProxy.defaultImpl;
        }

        static class ServiceBrokerProxy implements IServiceBroker {
            private IBinder remote;

            /**
             * Static, so every proxy shares one fallback; it is consulted only when transact
             * returns false.
             */
            public static  IServiceBroker defaultImpl;

            ServiceBrokerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(String appKey, String sign, IAuthenticationListener callback)
                    throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.coloros.ocs.base.IServiceBroker");
                    _data.writeString(appKey);
                    _data.writeString(sign);
                    // A null listener is sent as a null binder; otherwise the listener's binder
                    // travels in the parcel so the remote side can call back through it.
                    _data.writeStrongBinder((callback != null) ? (callback).asBinder() : null);
                    boolean _status = remote.transact(0x0001, _data, _reply, 0);
                    // Only a false status combined with a set fallback skips the reply; in every
                    // other case the reply's exception header is read.
                    if (!_status && ServiceBrokerStub.getDefaultImpl() != null) {
                        ServiceBrokerStub.getDefaultImpl().registerCallback(appKey,sign,callback);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Runs in finally, so both parcels go back to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder getService(String appKey, String sign) throws RemoteException {

                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                IBinder _result;
                try {
                    _data.writeInterfaceToken("com.coloros.ocs.base.IServiceBroker");
                    _data.writeString(appKey);
                    _data.writeString(sign);
                    boolean _status = remote.transact(0x0002, _data, _reply, 0);
                    if (!_status && ServiceBrokerStub.getDefaultImpl() != null) {
                        return ServiceBrokerStub.getDefaultImpl().getService(appKey, sign);
                    }
                    _reply.readException();
                    // The reply holds the exception header followed by the binder, and it must be
                    // read in that order.
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
    }

    }
}
