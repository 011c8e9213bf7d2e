/*
 * Callback receiving a timestamp and the current temperature for each data event.
 */
package environment;

import java.math.BigDecimal;

public interface EnvironmentListener {
    public void onEnvironmentData(long j, BigDecimal bigDecimal);
}
