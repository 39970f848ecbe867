/*
 * ENone is set by SocketStatus.start, before either half changes.
 */
package unnamed;

/** 最近一次改变的是哪一半状态：业务状态或Socket状态 */
public enum ErrorType {
	ENone,
	EBusiness,
	ESocket
}
