// Stand-in for the analytics tracker type that App declares; the analytics SDK is not served here.
package com.google.android.gms.analytics;

public final class c_2 {
}
