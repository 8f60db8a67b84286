/*
 * Serializable holder of count, fail and success as strings, with a toString listing all three.
 */
package common.api.impl.entity;

import java.io.Serializable;

public class Ignore implements Serializable {
	public String count;
    public String fail;
    public String success;
	
	@Override
	public String toString() {
		return "Ignore [count=" + count + ", fail=" + fail + ", success="
				+ success + "]";
	}

}
