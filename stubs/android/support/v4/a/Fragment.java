package android.support.v4.a;

import android.view.View;

/**
 * Stand-in for the support library's Fragment (android.support.v4.app.Fragment, not served by
 * Maven Central): only the members that p, q and r of this package use.
 */
public class Fragment {
    static final Object USE_DEFAULT_TRANSITION = new Object();

    FragmentContainer mHost;
    View mView;

    void callStartTransitionListener() {
    }
}
