/*
 * Defines a Binder interface with one call that sends a Bundle to a remote service and returns the
 * Bundle it replies with. The nested proxy wraps a remote IBinder and does the marshalling by
 * hand. It writes the interface token, a non-null marker and the bundle, then issues the first
 * call transaction. It then checks the reply for a remote exception and reads the result bundle.
 */
package app.installreferrer.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.BinderProxyBase;
import ipc.BinderStubBase;
import ipc.ParcelCodecs;

public interface InstallReferrerService extends IInterface {

    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    abstract class InstallReferrerServiceStub extends BinderStubBase implements InstallReferrerService {

        public static final int transactionCode;

        static {
            transactionCode = 0;
        }

        public static class InstallReferrerServiceProxy
            extends BinderProxyBase
            implements InstallReferrerService {

            public InstallReferrerServiceProxy(IBinder iBinder) {
                super(iBinder);
            }

            @Override
            public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                parcelObtain.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                int initMarker = ParcelCodecs.initMarker;
                // The value 1 marks a non-null bundle ahead of its contents. The bundle argument
                // must not be null, since writeToParcel is called on it.
                parcelObtain.writeInt(1);
                bundle.writeToParcel(parcelObtain, 0);
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    // Runs synchronously with flags 0, so the reply parcel is filled before
                    // readException checks it for an exception thrown by the service.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, parcelObtain, parcelObtain2, 0);
                    parcelObtain2.readException();
                } catch (RemoteException | RuntimeException e) {
                    // The reply is recycled before a failure propagates. The request is always
                    // recycled in the finally block.
                    parcelObtain2.recycle();
                    throw e;
                } finally {
                    parcelObtain.recycle();
                }
                // a leading 0 marks a null bundle in the reply
                Bundle result = parcelObtain2.readInt() == 0 ? null : Bundle.CREATOR.createFromParcel(parcelObtain2);
                parcelObtain2.recycle();
                return result;
            }
        }
    }
}
