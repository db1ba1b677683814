package android.support.v4.a;

/**
 * Stand-in for a support-library class under its shortened name: only the type of r.as.
 */
class t {
}
