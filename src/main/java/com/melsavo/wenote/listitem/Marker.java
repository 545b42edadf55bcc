package com.melsavo.wenote.listitem;

/**
 * Declares no methods, so implementing it adds nothing a class must provide.
 */
public interface Marker {
}
