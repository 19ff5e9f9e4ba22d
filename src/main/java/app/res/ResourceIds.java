/*
 * Holds five named groups of fixed int constants as public static arrays; final fixes only the
 * array references, so any code can still overwrite their elements.
 */
package app.res;

public final class ResourceIds {

	public static final int[] idGroupA = { 2130968668, 2130968669, 2130968670 };
	public static final int[] idGroupB = { 2130968844, 2130968995, 2130969042, 2130969129, 2130969244, 2130969591 };
	public static final int[] idGroupC = { 2130969116, 2130969119, 2130969123 };
	public static final int[] idGroupD = { 2130968946, 2130968947, 2130968948 };
	public static final int[] idGroupE = { 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292,
			2130969293, 2130969294, 2130969295 };

}
