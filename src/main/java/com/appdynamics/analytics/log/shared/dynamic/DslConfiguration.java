/*
 * Adds three settings to the shared log job settings: whether the job is enabled, which files it
 * collects through the nested File pair of a directory and a file-name glob, and whether reading
 * starts at the end of each file.
 */
package com.appdynamics.analytics.log.shared.dynamic;

public class DslConfiguration extends DslBaseConfiguration {

    private static final long serialVersionUID = 1L;

    private boolean enabled;
    private File file;
    private boolean startAtEnd;

    public boolean isEnabled() {
        return enabled;
    }

    public File getFile() {
        return file;
    }

    public boolean isStartAtEnd() {
        return startAtEnd;
    }

    /**
     * The files to collect: a directory and a glob of file names in it.
     */
    public static class File {
        private String path;
        private String nameGlob;

        public String getPath() {
            return path;
        }

        public String getNameGlob() {
            return nameGlob;
        }
    }
}
