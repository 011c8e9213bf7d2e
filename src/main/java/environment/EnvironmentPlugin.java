/*
 * Connects to a separate Android service and forwards its data events to one registered listener.
 * connect hands a new instance to PluginConnector.requestAccess; setListener stores the listener
 * and subscribes to event 201; handlePluginEvent then unpacks each event 201 message bundle and
 * calls the listener, passing other events to the base class.
 */
package environment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import java.math.BigDecimal;

import w.EventFlags;
import x.PluginConnector;
import x.PluginBase;
import x.AccessResultReceiver;
import x.ReleaseHandle;

public final class EnvironmentPlugin extends PluginBase {
    /**
     * Read on each event; while it is null, event 201 messages are dropped.
     */
    EnvironmentListener listener;

    public static ReleaseHandle connect(Context ctx, AccessResultReceiver connfnCallback) {
        return PluginConnector.requestAccess(ctx, new EnvironmentPlugin(), connfnCallback);
    }

    public final void setListener(EnvironmentListener environmentListener) {
        this.listener = environmentListener;
        // Subscribing here means events arrive only after a listener is set; the same code is
        // checked in handlePluginEvent.
        subscribeToEvent(201);
    }

    @Override
    protected final String getPluginPrintableName() {
        return "ANT+ Plugin: Environment";
    }

    @Override
    protected final int getRequiredServiceVersion() {
        return 0;
    }

    @Override
    protected final Intent getServiceBindIntent() {
        Intent intent = new Intent();
        // The explicit component names the package and service class to bind.
        intent.setComponent(new ComponentName("com.dsi.ant.plugins.antplus", "com.dsi.ant.plugins.antplus.environment.EnvironmentService"));
        return intent;
    }

    @Override
    protected final void handlePluginEvent(Message message) {
        if (message.arg1 != 201) {
            super.handlePluginEvent(message);
        } else if (this.listener != null) {
            Bundle data = message.getData();
            long j = data.getLong("long_EstTimestamp");
            EventFlags.fromRawValue(data.getLong("long_EventFlags"));
            // The bundle holds the temperature as a serialized BigDecimal, so it is cast back
            // before being passed with the estimated timestamp.
            BigDecimal bigDecimal = (BigDecimal) data.getSerializable("decimal_currentTemperature");
            data.getLong("long_eventCount");
            BigDecimal bigDecimal2 = (BigDecimal) data.getSerializable("decimal_lowLast24Hours");
            BigDecimal bigDecimal3 = (BigDecimal) data.getSerializable("decimal_highLast24Hours");
            this.listener.onEnvironmentData(j, bigDecimal);
        }
    }

    private EnvironmentPlugin() {
    }
}
