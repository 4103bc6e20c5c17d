/*
 * Binds this holder to the framework class android.app.servertransaction.ActivityResultItem and
 * declares a list-typed field handle, mResultInfoList.
 */
package reflect.android.app.servertransaction;

import java.util.List;

import reflect.ClassDef;
import reflect.FieldDef;

public class ActivityResultItem {
    public static Class<?> CLASS = ClassDef.init(ActivityResultItem.class, "android.app.servertransaction.ActivityResultItem");

    public static FieldDef<List> mResultInfoList;
}
