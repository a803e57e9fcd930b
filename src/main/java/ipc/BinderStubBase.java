package ipc;

import android.os.Binder;

/**
 * Base of the local (service) side of the binder interfaces.
 */
public abstract class BinderStubBase extends Binder {
}
