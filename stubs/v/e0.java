// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: type of a heart beat's event time (this stand-in hands on none).
package v;

public final class e0 {
}
