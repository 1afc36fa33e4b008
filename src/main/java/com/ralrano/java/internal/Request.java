/*
 * Defines synchronous and callback-based requests to the server's data storage. Each single-item
 * rename, delete or upload request wraps itself in the matching BulkOperation and hands the actual
 * work to it. commit returns the bulk response; for rename and upload, RalranoResponse.transform
 * reshapes it from a List<String> to its first element. commitInBackground passes a callback to
 * the bulk operation. For rename and upload, an adapter callback converts a successful list
 * response to its first element and turns a failed one into RalranoResponse.error, while delete
 * forwards the caller's callback unchanged.
 */
package com.ralrano.java.internal;

import java.io.File;
import java.util.List;

/**
 * Interface of requests.
 * Requests in Ralrano could be classified task wise.
 */
public interface Request<T>
{
    /**
     * {@link RalranoResponse} represents the result data coming from backend.
     *
     * @return {@link RalranoResponse}
     */
    RalranoResponse<T> commit();

    /**
     * Performs task in background, invokes callback after the response.
     *
     * @param ralranoCallBack callback receiving the response.
     */
    void commitInBackground(final RalranoCallBack<T> ralranoCallBack);

    /**
     * Renames a file in server data storage.
     */
    class RenameRequest implements Request<String>
    {
        /**
         * Both values are fixed at construction and leave the object only through getRenameInfo.
         */
        private final String resourceUrl;
        private final String newName;

        /**
         * Package-private, so instances can only be created from inside com.ralrano.java.internal;
         * neither argument is checked for null here.
         */
        RenameRequest(String resourceUrl, String newName)
        {
            this.resourceUrl = resourceUrl;
            this.newName = newName;
        }

        @Override
        public RalranoResponse<String> commit()
        {
            // A fresh BulkRename wraps this request on every call; the converter takes element 0
            // of the bulk list, so if transform applies it to an empty list, get(0) throws
            // IndexOutOfBoundsException.
            return
                    RalranoResponse.transform(new BulkOperation.BulkRename(this).commit(),
                            new RalranoResponse.ConvertResponseBody<List<String>, String>()
                            {
                                @Override
                                public String convert(List<String> inp)
                                {
                                    return inp.get(0);
                                }
                            });
        }

        @Override
        public void commitInBackground(final RalranoCallBack<String> ralranoCallBack)
        {
            new BulkOperation.BulkRename(this).
                    commitInBackground(new RalranoCallBack<List<String>>()
                    {
                        @Override
                        public void onResponse(final RalranoResponse<List<String>> response)
                        {
                            // Only a successful response is converted; a failed one becomes a
                            // String-typed error response, so on this path the list-to-string
                            // converter never runs on a failure.
                            if(response.isSuccessful())
                            {
                                ralranoCallBack.onResponse(RalranoResponse.transform(response,
                                        new RalranoResponse.ConvertResponseBody<List<String>, String>()
                                        {
                                            @Override
                                            public String convert(List<String> inp)
                                            {
                                                return inp.get(0);
                                            }
                                        }));
                            }
                            else
                            {
                                ralranoCallBack.onResponse(RalranoResponse.<String>error(response));
                            }
                        }
                    });
        }

        /**
         * Builds the RenameInfo value from the stored url and new name; it is package-private, so
         * only same-package code can call it.
         */
        RalranoStorage.RenameInfo getRenameInfo()
        {
            return new RalranoStorage.RenameInfo(resourceUrl, newName);
        }
    }

    /**
     * Deletes a file on server data storage.
     */
    class DeleteRequest implements Request<Void>
    {
        private final String url;
        private final boolean deleteFolderContents;

        /**
         * deleteFolderContents is passed unchanged into the DeleteInfo built by getDeleteInfo.
         */
        DeleteRequest(String url, boolean deleteFolderContents)
        {
            this.url = url;
            this.deleteFolderContents = deleteFolderContents;
        }

        @Override
        public RalranoResponse<Void> commit()
        {
            // Delete has no result body to reshape, so the Void bulk response is returned as is.
            return new BulkOperation.BulkDelete(this).commit();
        }

        @Override
        public void commitInBackground(RalranoCallBack<Void> ralranoCallBack)
        {
            // Unlike rename and upload, the caller's callback goes straight to the bulk operation,
            // so it also receives failed responses untouched.
            new BulkOperation.BulkDelete(this).commitInBackground(ralranoCallBack);
        }

        RalranoStorage.DeleteInfo getDeleteInfo()
        {
            return new RalranoStorage.DeleteInfo(url, deleteFolderContents);
        }
    }

    /**
     * Uploads a file to server data storage. Returns url of uploaded file.
     */
    class UploadRequest implements Request<String>
    {
        /**
         * These fields are package-private rather than private, so other classes in this package
         * can read them directly; no accessor methods exist for them.
         */
        final File fileToUpload;
        final String uploadPath;
        final boolean replaceIfSameNameExist;

        UploadRequest(File fileToUpload, String uploadPath, boolean replaceIfSameNameExist)
        {
            this.fileToUpload = fileToUpload;
            this.uploadPath = uploadPath;
            this.replaceIfSameNameExist = replaceIfSameNameExist;
        }

        @Override
        public RalranoResponse<String> commit()
        {
            // Element 0 of the bulk result is taken as the uploaded file's url; as with rename,
            // this expects a non-empty list.
            return RalranoResponse.transform(
                    new BulkOperation.BulkUpload(this).commit(),
                    new RalranoResponse.ConvertResponseBody<List<String>, String>()
                    {
                        @Override
                        public String convert(List<String> input)
                        {
                            return input.get(0);
                        }
                    }
            );
        }

        @Override
        public void commitInBackground(final RalranoCallBack<String> ralranoCallBack)
        {
            new BulkOperation.BulkUpload(this).commitInBackground(
                    new RalranoCallBack<List<String>>()
                    {
                        @Override
                        public void onResponse(final RalranoResponse<List<String>> response)
                        {
                            // Uses the same success gate as RenameRequest: a failure is passed to
                            // the String callback as an error response built from the list
                            // response, without running the converter.
                            if(response.isSuccessful())
                            {
                                ralranoCallBack.onResponse(RalranoResponse.transform(response,
                                        new RalranoResponse.ConvertResponseBody<List<String>, String>()
                                        {
                                            @Override
                                            public String convert(List<String> inp)
                                            {
                                                return inp.get(0);
                                            }
                                        }));
                            }
                            else
                            {
                                ralranoCallBack.onResponse(RalranoResponse.<String>error(response));
                            }
                        }
                    });
        }
    }

}
