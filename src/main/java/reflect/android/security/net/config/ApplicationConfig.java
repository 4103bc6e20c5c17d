/*
 * Binds this holder to android.security.net.config.ApplicationConfig and declares an untyped
 * static handle with no annotated parameter list.
 */
package reflect.android.security.net.config;

import reflect.ClassDef;
import reflect.StaticMethodDef;

public class ApplicationConfig {
    public static Class<?> CLASS = ClassDef.init(ApplicationConfig.class, "android.security.net.config.ApplicationConfig");

    public static StaticMethodDef setDefaultInstance;
}
