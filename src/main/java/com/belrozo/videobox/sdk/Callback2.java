/*
 * Empty interface with no methods; CallbackHolder.register accepts instances of it.
 */
package com.belrozo.videobox.sdk;

public interface Callback2 {
}
