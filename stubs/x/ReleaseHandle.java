// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name x = pccbase: handle of a plugin access request.
package x;

public class ReleaseHandle {
}
