// Stand-in for the FaceUnity demo's GL helper (not served here): only the GL ES version query.
package com.faceunity.gles.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

public class GlUtil {

    /** The highest GL ES major version (2 or 3) that the device reports. */
    public static int getSupportGLVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= 0x30000 ? 3 : 2;
    }
}
