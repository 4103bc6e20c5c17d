// Stand-in for the MSA OAID SDK (not served by Maven Central): its listener in both forms that callers implement; the stand-in calls neither.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    default void onSupport(IdSupplier supplier) {
    }

    default void OnSupport(boolean isSupport, IdSupplier supplier) {
    }
}
