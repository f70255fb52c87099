// Stand-in for the second crash-report kit that App registers; the real SDK is not served here.
package p;

public final class a_2 {
}
