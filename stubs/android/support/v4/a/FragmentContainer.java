package android.support.v4.a;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the support library's FragmentContainer (android.support.v4.app, not served by
 * Maven Central): only the members that q of this package overrides or calls.
 */
public abstract class FragmentContainer {

    public Fragment instantiate(Context context, String className, Bundle arguments) {
        try {
            return (Fragment) Class.forName(className, true, context.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Unable to instantiate fragment " + className, e);
        }
    }

    public abstract View onFindViewById(int id);

    public abstract boolean onHasView();
}
