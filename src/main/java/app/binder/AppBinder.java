package app.binder;

import android.os.Binder;

/**
 * The binder ProviderService returns from onBind.
 */
public class AppBinder extends Binder {
}
