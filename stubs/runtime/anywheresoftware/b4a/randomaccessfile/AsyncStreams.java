// Stand-in for the B4A runtime's AsyncStreams: this app only constructs one.
package anywheresoftware.b4a.randomaccessfile;

public class AsyncStreams {
}
