// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Listener type with no call of its own here.
package b0;

public interface c_2 {
}
