// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: type of a value's payload.
package v;

public interface ItemLongClickListener {
}
