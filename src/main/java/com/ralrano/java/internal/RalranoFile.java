package com.ralrano.java.internal;

import java.io.File;

public class RalranoFile {
    /**
     * Begin a file upload request.
     *
     * @return The new request used to start this upload.
     */
    public Request.UploadRequest beginUpload(File file, String filename, boolean overrideIfExists) {
        // Only builds the request; nothing is sent until it is started.
        return new Request.UploadRequest(file, filename, overrideIfExists);
    }

    public Request.UploadRequest beginUpload(File file, String filename) {
        return beginUpload(file, filename, false);
    }

    public Request.UploadRequest beginUpload(File file) {
        // Uploads to "/" without overriding an existing file.
        return beginUpload(file, defaultUploadAddress());
    }

    /**
     * Begin a request that deletes a file from Ralrano.
     */
    public Request.DeleteRequest beginDelete(final String filename, final boolean deleteOnlyOwned) {
        return new Request.DeleteRequest(filename, deleteOnlyOwned);
    }

    public Request.RenameRequest beginRename(String fromName, String toName) {
        return new Request.RenameRequest(fromName, toName);
    }

    /**
     * Subclasses can override this to change where beginUpload(File) places files.
     */
    protected String defaultUploadAddress() {
        return "/";
    }
}
