// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: receiver type of a power meter event this stand-in never sends.
package v;

public interface w_2 {
}
