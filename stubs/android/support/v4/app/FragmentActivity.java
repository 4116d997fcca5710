// Stand-in for the pre-AndroidX support library's FragmentActivity (not on the class path here):
// AndPermission 1.x names it in a method signature, so the class must exist to load. Nothing
// extends it.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
