/*
 * Binds this holder to android.graphics.Compatibility by name and declares one static method
 * handle.
 */
package reflect.android.graphics;

import reflect.ClassDef;
import reflect.MethodInfo;
import reflect.StaticMethodDef;

public class Compatibility {
    public static Class<?> CLASS = ClassDef.init(Compatibility.class, "android.graphics.Compatibility");

    /**
     * The annotation records the parameter list as a single int.
     */
    @MethodInfo(int.class)
    public static StaticMethodDef<Void> setTargetSdkVersion;
}
