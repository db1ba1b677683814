/*
 * FragmentContainer bound to one Fragment: instantiation goes through that fragment's host, and
 * view lookups search the fragment's own view.
 */
package android.support.v4.a;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

final class q extends FragmentContainer {
    private Fragment aa;

    q(Fragment fragment) {
        this.aa = fragment;
    }

    @Override
    public final Fragment instantiate(Context context, String className, Bundle arguments) {
        return this.aa.mHost.instantiate(context, className, arguments);
    }

    @Override
    public final View onFindViewById(int id) {
        if (this.aa.mView == null) {
            // A lookup while the fragment has no view throws instead of returning null; onHasView
            // lets callers check first.
            throw new IllegalStateException("Fragment does not have a view");
        }
        return this.aa.mView.findViewById(id);
    }

    @Override
    public final boolean onHasView() {
        return this.aa.mView != null;
    }
}
