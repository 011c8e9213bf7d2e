// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name w = pcc.defines: result of an access request or the reason a scan stopped.
package w;

public enum d_2 {
	SUCCESS, USER_CANCELLED, CHANNEL_NOT_AVAILABLE, OTHER_FAILURE, SEARCH_TIMEOUT
}
