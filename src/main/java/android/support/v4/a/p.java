/*
 * Runnable that, when run, calls callStartTransitionListener on the Fragment passed to its
 * constructor.
 */
package android.support.v4.a;

final class p implements Runnable {
    private Fragment aa;

    p(Fragment fragment) {
        this.aa = fragment;
    }

    @Override
    public final void run() {
        this.aa.callStartTransitionListener();
    }
}
