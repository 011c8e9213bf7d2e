// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name x = pccbase: receiver type of a power meter event this stand-in never sends.
package x;

public interface m_2 {
}
