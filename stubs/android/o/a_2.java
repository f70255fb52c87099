// Stand-in for a crash-report kit that App registers; the real SDK is not served here.
package o;

public final class a_2 {
}
