/*
 * Stand-in for the app store's install-referrer service (the store is not served here): a local
 * binder that answers getInstallReferrer (transaction 1) with the referrer it is constructed with,
 * or with a null bundle when it has none.
 */
package installreferrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public class InstallReferrerBinderStub extends Binder {

    static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    private final String installReferrer;
    private final long referrerClickTimestampSeconds;
    private final long installBeginTimestampSeconds;

    public InstallReferrerBinderStub(String installReferrer, long referrerClickTimestampSeconds,
            long installBeginTimestampSeconds) {
        this.installReferrer = installReferrer;
        this.referrerClickTimestampSeconds = referrerClickTimestampSeconds;
        this.installBeginTimestampSeconds = installBeginTimestampSeconds;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        if (installReferrer == null) {
            // a leading 0 marks a null bundle
            reply.writeInt(0);
            return true;
        }
        Bundle bundle = new Bundle();
        bundle.putString("install_referrer", installReferrer);
        bundle.putLong("referrer_click_timestamp_seconds", referrerClickTimestampSeconds);
        bundle.putLong("install_begin_timestamp_seconds", installBeginTimestampSeconds);
        reply.writeInt(1);
        bundle.writeToParcel(reply, 0);
        return true;
    }
}
