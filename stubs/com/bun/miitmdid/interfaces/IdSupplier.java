// Stand-in for the MSA OAID SDK (not served by Maven Central): the device identifiers a supplier gives.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
