package com.ralrano.java.internal;

import static com.ralrano.java.TestBackend.await;
import static com.ralrano.java.TestBackend.loginNewUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralrano.java.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class ObjectStorageTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void objectIsInsertedUpdatedAndDeleted() throws Exception {
        loginNewUser("olga");
        RalranoObject car = new RalranoObject("Car");
        car.put("name", "mini");
        car.addAll("tags", Arrays.asList("red", "small"));
        // A successful save fills in the id and createdAt and leaves no field dirty.
        assertTrue(TestBackend.<Void>await(car::saveInBackground).isSuccessful());
        assertNotNull(car.getObjectId());
        String createdAt = car.getCreatedAt();
        assertNotNull(createdAt);
        assertFalse(car.isDirty());

        // All three edits wait locally and go out together in the next save.
        car.removeAll("tags", Arrays.asList("red"));
        car.addUnique("colors", "blue");
        car.remove("name");
        assertTrue(TestBackend.<Void>await(car::saveInBackground).isSuccessful());
        // The update moves updatedAt away from the creation time.
        assertNotEquals(createdAt, car.getUpdatedAt());
        assertEquals(Arrays.asList("small"), car.getList("tags"));

        assertTrue(TestBackend.<Void>await(car::deleteInBackground).isSuccessful());
        // Deleting again gets 404 because the first delete removed the object.
        assertEquals(404, TestBackend.<Void>await(car::deleteInBackground).code());
    }

    @Test
    public void failedSaveKeepsItsEditsForTheNextSave() throws Exception {
        String name = loginNewUser("oleg");
        RalranoObject car = new RalranoObject("Car");
        car.put("name", "mini");
        // Logging out makes the next save fail with 401.
        RalranoUser.logout();
        assertEquals(401, TestBackend.<Void>await(car::saveInBackground).code());
        // The failed save leaves the edit pending and dirty, so the later save sends it again.
        assertTrue(car.isDirty("name"));
        assertTrue(RalranoUser.loginUser(name, "pw").isSuccessful());
        assertTrue(TestBackend.<Void>await(car::saveInBackground).isSuccessful());
        assertFalse(car.isDirty());
        assertNotNull(car.getObjectId());
        assertEquals("mini", car.getString("name"));

        RalranoObject bus = new RalranoObject("Car");
        bus.put("name", "bus");
        RalranoUser.logout();
        // Retries from inside the failure callback: it logs back in, then saves again and passes
        // on await's callback, so await gets the second save's response.
        RalranoResponse<Void> retried = TestBackend.<Void>await(callBack -> bus.saveInBackground(failed -> {
            RalranoUser.loginUser(name, "pw");
            bus.saveInBackground(callBack);
        }));
        assertTrue(retried.isSuccessful());
        // Checks the server copy, not local state, for the retried value.
        assertTrue(stored(bus).contains("\"bus\""));
    }

    @Test
    public void saveBeforeTheFirstIsAnsweredUpdatesTheObjectItInserted() throws Exception {
        loginNewUser("otto");
        RalranoObject car = new RalranoObject("Car");
        car.put("name", "mini");
        CompletableFuture<RalranoResponse<Void>> first = new CompletableFuture<>();
        // Starts the first save without waiting, then edits and saves again while it may still be
        // in flight.
        car.saveInBackground(first::complete);
        car.put("color", "red");
        assertTrue(TestBackend.<Void>await(car::saveInBackground).isSuccessful());
        assertTrue(first.get(10, TimeUnit.SECONDS).isSuccessful());
        // One object on the server holds both fields, so the second save updated the object the
        // first one inserted rather than making another.
        String stored = stored(car);
        assertTrue(stored, stored.contains("\"mini\"") && stored.contains("\"red\""));
    }

    /** The object as the server holds it: an empty update answers it whole. */
    private static String stored(RalranoObject object) throws Exception {
        // Calls the storage service directly and returns the raw body text, so checks see the
        // server's JSON rather than the object's local state.
        return RalranoObjectStorage.objectStorageApiService.Update(object.getClassName(), object.getObjectId(),
                new HashMap<>()).execute().body().string();
    }
}
