// Stand-in for the B4A runtime: the base of a B4A class module.
package anywheresoftware.b4a;

public interface B4AClass {
	public abstract static class ImplB4AClass implements B4AClass {
		public BA ba;

		public BA getActivityBA() {
			return ba;
		}
	}
}
