/*
 * Each connection class passes its value to WatchDog.registerThread from prepare.
 */
package unnamed;

/** WatchDog 所监视的线程种类 */
public enum ThreadType {
	EAoeUpMsgSender,
	EAoiGwConnection,
	EAoiGwInfoGetter,
	EAoiGwPasskeyGetter,
	EHeartBeater,
	EStatusMachineChecker,
	ETimeOutChecker
}
