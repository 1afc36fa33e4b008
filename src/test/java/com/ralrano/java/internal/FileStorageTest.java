package com.ralrano.java.internal;

import static com.ralrano.java.TestBackend.loginNewUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrano.java.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileStorageTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own RalranoFile.
     */
    private final RalranoFile files = new RalranoFile();

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void filesAreUploadedRenamedAndDeleted() throws Exception {
        loginNewUser("fay");
        String folder = "docs" + System.nanoTime() + "/";
        File note = file("note.txt", "hello");
        // The upload answers the public URL of the stored file inside the folder.
        String url = TestBackend.<String>await(cb -> files.beginUpload(note, folder).commitInBackground(cb)).body();
        assertEquals("hello", fetch(url));
        // Rename takes the file's URL and only a new file name, and answers the new URL in the
        // same folder.
        String renamed = files.beginRename(url, "memo.txt").commit().body();
        assertTrue(renamed.endsWith(folder + "memo.txt"));
        // The old URL stops serving once the file is renamed.
        assertNull(fetch(url));
        assertEquals("hello", fetch(renamed));
        // Keeps the trailing slash, e.g. ".../docs123/memo.txt" gives ".../docs123/".
        String folderUrl = renamed.substring(0, renamed.lastIndexOf('/') + 1);
        // The true flag deletes the folder together with its contents.
        assertTrue(TestBackend.<Void>await(cb -> files.beginDelete(folderUrl, true).commitInBackground(cb)).isSuccessful());
        assertNull(fetch(renamed));
    }

    @Test
    public void existingNameIsRefusedUnlessReplaced() throws Exception {
        loginNewUser("fred");
        String folder = "pics" + System.nanoTime() + "/";
        String url = files.beginUpload(file("a.txt", "one"), folder).commit().body();
        // The same name without the replace flag is refused with 409, and the stored content stays
        // "one".
        assertEquals(409, files.beginUpload(file("a.txt", "two"), folder).commit().code());
        assertEquals("one", fetch(url));
        // With replace set, the upload overwrites in place and answers the same URL.
        assertEquals(url, files.beginUpload(file("a.txt", "two"), folder, true).commit().body());
        assertEquals("two", fetch(url));
        // This folder path has no trailing slash. Deleting the still non-empty folder without the
        // recursive flag is refused with 409.
        assertEquals(409, files.beginDelete(url.substring(0, url.lastIndexOf('/')), false).commit().code());
    }

    private static File file(String name, String content) throws Exception {
        // Each file gets its own temp directory so it can carry the exact name wanted, and two
        // "a.txt" files do not clash.
        File file = new File(Files.createTempDirectory("upload").toFile(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        file.deleteOnExit();
        return file;
    }

    private static String fetch(String url) throws Exception {
        // For HTTP URLs a 404 surfaces as FileNotFoundException, which is turned into null to mean
        // the file is gone.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
