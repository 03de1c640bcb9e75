/*
 * Holds five flags that tell the Persistence constructor which optional subdirectories to create:
 * device trace, firmware, error analysis, images and database. Instances come from the
 * package-private default constructor or from a Builder, whose flags all start false.
 * builder(ESystemType) presets a Builder for a system type, and the caller can still change single
 * flags before build(). All fields are final, so a built layout never changes.
 */
package com.alvozo.jdd;

/**
 * Defines the storage layout and is used for parameter of
 * {@link Persistence#Persistence(PersistenceDirectoryLayout, String, String, String)}.
 */
public class PersistenceDirectoryLayout {

    private final boolean deviceTraceDir;
    private final boolean firmwareDir;
    private final boolean errorAnalysisDir;
    private final boolean imagesDir;
    private final boolean dbDir;

    /**
     * Used by the three-argument Persistence constructor; it turns on every flag except images,
     * the same preset builder(...) gives most system types.
     */
    PersistenceDirectoryLayout() {
        this.deviceTraceDir = true;
        this.firmwareDir = true;
        this.errorAnalysisDir = true;
        this.imagesDir = false;
        this.dbDir = true;
    }

    private PersistenceDirectoryLayout(Builder builder) {
        this.deviceTraceDir = builder.deviceTraceDir;
        this.firmwareDir = builder.firmwareDir;
        this.errorAnalysisDir = builder.errorAnalysisDir;
        this.imagesDir = builder.imagesDir;
        this.dbDir = builder.dbDir;
    }

    /**
     * whether a device trace directory is created
     */
    public boolean isDeviceTraceDir() {
        return deviceTraceDir;
    }

    /**
     * not required by all devices
     */
    public boolean isFirmwareDir() {
        return firmwareDir;
    }

    /**
     * not required by all devices
     */
    public boolean isErrorAnalysisDir() {
        return errorAnalysisDir;
    }

    /**
     * optional for CCDM
     */
    public boolean isImagesDir() {
        return imagesDir;
    }

    /**
     * whether a database directory is created
     */
    public boolean isDbDir() {
        return dbDir;
    }

    /**
     * The Persistence constructor logs this text at fine level, so the output shows which
     * subdirectories were requested.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append(" [deviceTraceDir=");
        sb.append(deviceTraceDir);
        sb.append(", firmwareDir=");
        sb.append(firmwareDir);
        sb.append(", errorAnalysisDir=");
        sb.append(errorAnalysisDir);
        sb.append(", imagesDir=");
        sb.append(imagesDir);
        sb.append(", dbDir=");
        sb.append(dbDir);
        sb.append("] ");
        return sb.toString();
    }

    /**
     * CMD_V7 gets only the trace directory. RM3_CCDM and its simulator get all five flags, the
     * only case with images. CM3SR keeps every flag false, and any other value, null included,
     * gets all flags except images. Example: builder(CM3SR).build() gives a layout for which
     * Persistence creates only the device directory and the logs directory.
     */
    public static Builder builder(ESystemType systemType) {
        final Builder builder = new Builder();
        if (systemType == ESystemType.CMD_V7) {
            builder.deviceTraceDir(true);
        } else if (systemType != ESystemType.RM3_CCDM && systemType != ESystemType.RM3_CCDM_SIMULATOR) {
            // The nested check leaves CM3SR with the Builder defaults, so none of the optional
            // directories is created.
            if (systemType != ESystemType.CM3SR) {
                builder.deviceTraceDir(true);
                builder.firmwareDir(true);
                builder.errorAnalysisDir(true);
                builder.imagesDir(false);
                builder.dbDir(true);
            }
        } else {
            builder.deviceTraceDir(true);
            builder.firmwareDir(true);
            builder.errorAnalysisDir(true);
            builder.imagesDir(true);
            builder.dbDir(true);
        }
        return builder;
    }

    public static class Builder {

        /**
         * All flags default to false, so a plain new Builder().build() asks for no optional
         * subdirectory.
         */
        private boolean deviceTraceDir = false;
        private boolean firmwareDir = false;
        private boolean errorAnalysisDir = false;
        private boolean imagesDir = false;
        private boolean dbDir = false;

        public Builder() {
        }

        public Builder deviceTraceDir(boolean deviceTraceDir) {
            this.deviceTraceDir = deviceTraceDir;
            return this;
        }

        public Builder firmwareDir(boolean firmwareDir) {
            this.firmwareDir = firmwareDir;
            return this;
        }

        public Builder errorAnalysisDir(boolean errorAnalysisDir) {
            this.errorAnalysisDir = errorAnalysisDir;
            return this;
        }

        public Builder imagesDir(boolean imagesDir) {
            this.imagesDir = imagesDir;
            return this;
        }

        public Builder dbDir(boolean dbDir) {
            this.dbDir = dbDir;
            return this;
        }

        public PersistenceDirectoryLayout build() {
            return new PersistenceDirectoryLayout(this);
        }
    }
}
