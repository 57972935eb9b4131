package org.garrivel.android.tvlab.framework;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * The app's file provider (declared in the manifest; paths in res/xml/file_provider_paths.xml),
 * which hands downloaded files to other apps such as the package installer.
 */
public class GenericFileProvider extends FileProvider {

    /** The authority the manifest declares for this provider. */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
