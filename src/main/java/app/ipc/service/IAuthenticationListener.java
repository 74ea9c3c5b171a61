/*
 * Receives authentication callbacks from another process over Binder. The stub decodes each
 * incoming transaction and dispatches it to one of the two abstract methods, which a concrete
 * subclass implements. Transaction 2 carries an int result code, and transaction 1 carries an
 * optional CapabilityInfo. Any other code is left to Binder's default handling.
 */
package app.ipc.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.coloros.ocs.base.common.CapabilityInfo;

public interface IAuthenticationListener extends IInterface {
    void onAuthenticationCode(int code) throws RemoteException;

    void onCapabilityInfo(CapabilityInfo capabilityInfo) throws  RemoteException;

    abstract class AuthenticationListenerStub extends Binder implements IAuthenticationListener{

            public AuthenticationListenerStub() {
                // Registering under the descriptor lets a same-process queryLocalInterface with
                // that descriptor return this object itself rather than a proxy.
                this.attachInterface(this, "com.coloros.ocs.base.IAuthenticationListener");
            }

            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

                switch(code){
                    case INTERFACE_TRANSACTION:
                        reply.writeString("com.coloros.ocs.base.IAuthenticationListener");
                        return true;
                    case 0x0002:
                        // Checks that the caller wrote the matching interface token first; on a
                        // mismatch it throws before any payload is read.
                        data.enforceInterface("com.coloros.ocs.base.IAuthenticationListener");
                        int resultCode = data.readInt();
                        onAuthenticationCode(resultCode);
                        reply.writeNoException();
                        return true;
                    case 1:
                            data.enforceInterface("com.coloros.ocs.base.IAuthenticationListener");
                            CapabilityInfo capabilityInfo;
                            // A leading int is a presence flag: nonzero means a CapabilityInfo
                            // follows in the parcel, and zero makes the callback receive null. For
                            // example, a payload holding only 0 leads to onCapabilityInfo(null).
                            if (0 != data.readInt()) {
                                capabilityInfo = CapabilityInfo.CREATOR.createFromParcel(data);
                            } else {
                                capabilityInfo = null;
                            }
                            onCapabilityInfo(capabilityInfo);
                            reply.writeNoException();
                        return true;
                }


                return super.onTransact(code, data, reply, flags);

            }
    }

}
