/*
 * Caches the arguments of the latest record call and replays them to the wrapped sink whenever
 * onSample reports a time equal to the cached stamp.
 */
package app.relay;

import java.math.BigDecimal;
import java.util.EnumSet;

import v.ItemLongClickListener;
import v.ValueSink;

public final class ValueRelay implements ValueSink {
    private EnumSet options;
    private int mode;
    private long stamp = -1L;
    private long window = -1L;
    private ItemLongClickListener payload;
    private ValueSink downstream;

    public ValueRelay(ValueSink upstream) {
        this.downstream = upstream;
    }

    public final void onSample(long current, BigDecimal value) {
        long expected = this.stamp;
        // Before any record call the stamp is -1, so a sample at -1 forwards null options and
        // payload; the sample value is never used.
        if (current == expected) {
            this.downstream.record(expected, options, mode, window, payload);
        }
    }

    @Override
    public final void record(
            long record,
            EnumSet options,
            int code,
            long window,
            ItemLongClickListener payload
    ) {
        this.stamp = record;
        this.options = options;
        this.mode = code;
        this.window = window;
        this.payload = payload;
    }
}
