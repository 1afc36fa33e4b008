package com.ralrano.java.internal;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The file-storage service that RalranoFile's requests go through, as bulk operations.
 * setupStorage must run first, because fileStorageApiService is null until then.
 */
class RalranoStorage {
    static FileStorageApiDefinition fileStorageApiService;

    interface FileStorageApiDefinition {
        /**
         * For each file, in order: its "path", its "replace" flag and the "file" itself. Answers
         * the urls of the stored files.
         */
        @Multipart
        @POST("upload")
        Call<List<String>> upload(@Part List<MultipartBody.Part> parts);

        /**
         * Answers the new urls, in the order of the renames.
         */
        @POST("rename")
        Call<List<String>> rename(@Body List<RenameInfo> renames);

        @POST("delete")
        Call<Void> delete(@Body List<DeleteInfo> deletes);
    }

    static class RenameInfo {
        final String url;
        final String newName;

        RenameInfo(String url, String newName) {
            this.url = url;
            this.newName = newName;
        }
    }

    static class DeleteInfo {
        final String url;
        final boolean deleteFolderContents;

        DeleteInfo(String url, boolean deleteFolderContents) {
            this.url = url;
            this.deleteFolderContents = deleteFolderContents;
        }
    }

    static void setupStorage(String fileStorageId) {
        fileStorageApiService = RalranoClient.createRetrofit(RalranoClient.BASE_URL, "file-storage/",
                RalranoObjectStorage.clientWithIdAndToken("X-Ralrano-File-Storage-Id", fileStorageId))
                .create(FileStorageApiDefinition.class);
    }
}
