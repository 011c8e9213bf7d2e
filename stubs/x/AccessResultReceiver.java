// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name x = pccbase: receiver of a plugin's access result.
package x;

public interface AccessResultReceiver {
}
