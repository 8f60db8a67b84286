/*
 * Lets a caller ask an object whether it has been canceled.
 */
package common.core;

public interface ICancelable {
	
	public boolean isCanceled();

}
