// Stand-in for the Samsung SDK's exception for a device the SDK does not support.
package sdk;

public class SsdkUnsupportedException extends Exception {
}
