// Stand-in for the B4A runtime: the Bit keyword's operations on ints.
package anywheresoftware.b4a.keywords;

public class Bit {
	public static int And(int a, int b) {
		return a & b;
	}

	public static int Or(int a, int b) {
		return a | b;
	}

	public static int Xor(int a, int b) {
		return a ^ b;
	}

	public static int ShiftLeft(int n, int shift) {
		return n << shift;
	}

	/** Keeps the sign, as Java's >> does. */
	public static int ShiftRight(int n, int shift) {
		return n >> shift;
	}
}
