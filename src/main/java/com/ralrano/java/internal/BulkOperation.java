/*
 * Each subclass packs its requests into one file-storage call built by call(). commit runs that
 * call synchronously through RalranoClient.executeRequest, while commitInBackground enqueues it
 * with the callback adapted for Retrofit. Because call() builds a new Call every time, the same
 * bulk object can be committed again. Upload builds its multipart body at each call, whereas
 * rename and delete collect their info once, in the constructor.
 */
package com.ralrano.java.internal;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Sends several requests of one kind to the file storage in one call.
 */
abstract class BulkOperation<T> implements Request<T> {

    /**
     * A new Call for each commit, because a Retrofit Call runs only once.
     */
    abstract Call<T> call();

    @Override
    public RalranoResponse<T> commit() {
        return RalranoClient.executeRequest(call());
    }

    @Override
    public void commitInBackground(RalranoCallBack<T> ralranoCallBack) {
        call().enqueue(RalranoClient.toRetrofitCallBack(ralranoCallBack));
    }

    /**
     * Answers the uploaded files' urls, in the order of the requests.
     */
    static class BulkUpload extends BulkOperation<List<String>> {
        private final UploadRequest[] requests;

        BulkUpload(UploadRequest... requests) {
            this.requests = requests;
        }

        @Override
        Call<List<String>> call() {
            // Each request adds three parts in the order path, replace, file, so two requests give
            // six parts: path, replace, file, path, replace, file. The parts of one request always
            // stay adjacent.
            List<MultipartBody.Part> parts = new ArrayList<>();
            for (UploadRequest request : requests) {
                parts.add(MultipartBody.Part.createFormData("path", request.uploadPath));
                parts.add(MultipartBody.Part.createFormData("replace", String.valueOf(request.replaceIfSameNameExist)));
                // The part is named after the file and sent as application/octet-stream. OkHttp
                // reads the file's content when the request is written, not here.
                parts.add(MultipartBody.Part.createFormData("file", request.fileToUpload.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), request.fileToUpload)));
            }
            return RalranoStorage.fileStorageApiService.upload(parts);
        }
    }

    /**
     * Answers the renamed files' new urls, in the order of the requests.
     */
    static class BulkRename extends BulkOperation<List<String>> {
        /**
         * Rename infos are gathered once when the object is built, and every commit sends this
         * same list.
         */
        private final List<RalranoStorage.RenameInfo> renames = new ArrayList<>();

        BulkRename(RenameRequest... requests) {
            for (RenameRequest request : requests) {
                renames.add(request.getRenameInfo());
            }
        }

        @Override
        Call<List<String>> call() {
            return RalranoStorage.fileStorageApiService.rename(renames);
        }
    }

    static class BulkDelete extends BulkOperation<Void> {
        private final List<RalranoStorage.DeleteInfo> deletes = new ArrayList<>();

        BulkDelete(DeleteRequest... requests) {
            for (DeleteRequest request : requests) {
                deletes.add(request.getDeleteInfo());
            }
        }

        @Override
        Call<Void> call() {
            return RalranoStorage.fileStorageApiService.delete(deletes);
        }
    }
}
