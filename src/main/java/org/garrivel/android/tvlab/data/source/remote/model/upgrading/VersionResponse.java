package org.garrivel.android.tvlab.data.source.remote.model.upgrading;

/**
 * Information about the newest application version.
 */
public class VersionResponse {

    private UpgradeInformation response;

    public UpgradeInformation getResponse() {
        return response;
    }

    public void setResponse(UpgradeInformation response) {
        this.response = response;
    }

    public static class UpgradeInformation {

        private final String path;
        private final int version;
        private final String message;

        /**
         * @param path    where the APK is downloaded from
         * @param version the version code (build number)
         * @param message the description of the version
         */
        public UpgradeInformation(String path, int version, String message) {
            this.path = path;
            this.version = version;
            this.message = message;
        }

        public String getPath() {
            return path;
        }

        public int getVersion() {
            return version;
        }

        public String getMessage() {
            return message;
        }
    }
}
