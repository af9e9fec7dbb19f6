/*
 * Checked exception that CameraHolder.open throws, wrapping the failure cause.
 */
package com.dorraria.conference.camera;

public class CameraHardwareException extends Exception {
    public CameraHardwareException(Throwable cause) {
        super(cause);
    }
}
