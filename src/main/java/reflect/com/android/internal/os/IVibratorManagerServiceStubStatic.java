/*
 * Binds holders to android.os.IVibratorManagerService and its nested Stub, whose asInterface
 * handle takes an IBinder and returns an IInterface.
 */
package reflect.com.android.internal.os;

import android.os.IBinder;
import android.os.IInterface;

import reflect.ClassDef;
import reflect.MethodInfo;
import reflect.StaticMethodDef;

public class IVibratorManagerServiceStubStatic {
    public static Class<?> CLASS = ClassDef.init(IVibratorManagerServiceStubStatic.class, "android.os.IVibratorManagerService");

    /**
     * The nested class gets its own holder, named by its binary name, with a dollar sign before
     * the inner class.
     */
    public static class Stub {
        public static Class<?> CLASS = ClassDef.init(Stub.class, "android.os.IVibratorManagerService$Stub");

        @MethodInfo(IBinder.class)
        public static StaticMethodDef<IInterface> asInterface;
    }
}
