/*
 * Empty marker interface with no members, implemented by the synthesis task.
 */
package com.mivivel.business.synthesize;

public interface SynthesizeHandlerConstant {
}
