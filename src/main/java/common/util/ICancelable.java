/*
 * Lets a task report whether it has been canceled.
 */
package common.util;

public interface ICancelable {
	/**
	 * 是否已取消
	 */
	public boolean isCanceled();
}
