package ipc;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of the binder proxies: holds the remote binder that the proxy's calls are transacted on.
 */
public class BinderProxyBase implements IInterface {

    protected final IBinder remote;

    public BinderProxyBase(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
