package logging;

/**
 * Where the BLE service writes its log lines.
 */
public abstract class Logger {
    public abstract void write(String line);
}
