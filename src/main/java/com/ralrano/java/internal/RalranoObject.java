package com.ralrano.java.internal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * RalranoObject is used to modify ralrano objects. A RalranoObject is a key-value store
 * that should only be modified with the put, add and remove methods.
 */
public class RalranoObject {

    /**
     * JSON key holding the object's class; it overrides the type passed to fromJsonString.
     */
    private static final String KEY_CLASS_NAME = "className";
    private static final String KEY_OBJECT_ID = "_id";
    private static final String KEY_CREATED_AT = "createdAt";
    private static final String KEY_UPDATED_AT = "updatedAt";
    private static final String KEY_ACL = "ACL";

    /**
     * Server-owned keys. fromQueryResult keeps them out of objectData and stores them in
     * ServerState fields instead.
     */
    private static final List<String> RALRANO_UNMODIFIABLE_KEYS = Arrays.asList(
            KEY_OBJECT_ID,
            KEY_CREATED_AT,
            KEY_UPDATED_AT);
    // The data for this object: the server data with all pending operations applied.
    private Map<String, Object> localData;
    private ServerState serverState;
    private String className;
    /*package*/ final LinkedList<RalranoOperationSet> operationSetQueue;

    private final Object mutex = new Object();

    /**
     * Invariant: operationSetQueue is never empty. Its last set collects new edits; earlier sets
     * belong to saves still in flight.
     */
    public RalranoObject(String className) {
        this.className = className;
        this.localData = new HashMap<>();
        this.serverState = ServerState.empty();
        operationSetQueue = new LinkedList<>();
        operationSetQueue.add(new RalranoOperationSet());
    }

    //region save

    /**
     * Saves this object to the server in a background thread.
     * <p>
     * If this object has an {@code objectId}, this will update the existing object, otherwise a
     * new object is inserted.
     * </p>
     *
     * @param callBack called with the result of the save.
     */
    public void saveInBackground(final RalranoCallBack<Void> callBack) {
        final RalranoOperationSet operationsBeforeSave;
        // Snapshots the pending edits and opens a fresh set, so edits made while the request runs
        // go into the new set and are not lost when the snapshot is removed.
        synchronized (mutex) {
            operationsBeforeSave = startSave();
        }
        Callback<ResponseBody> saveCallback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // On an HTTP error the snapshot's operations are folded back into the following
                // set, so the next save sends them again.
                if (!response.isSuccessful()) {
                    handleSaveResult(null, operationsBeforeSave, false);
                    callBack.onResponse(RalranoResponse.error(response.code()));
                    return;
                }
                try {
                    // The body is read and merged under the lock so that no edit interleaves with
                    // the server-state update.
                    synchronized (mutex) {
                        String serverJson = response.body().string();
                        handleSaveResult(serverJson, operationsBeforeSave, true);
                    }
                    callBack.onResponse(RalranoResponse.success(response.code(), null));
                } catch (IOException e) {
                    handleSaveResult(null, operationsBeforeSave, false);
                    callBack.onResponse(RalranoClient.ralranoResponseFromException(e));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleSaveResult(null, operationsBeforeSave, false);
                callBack.onResponse(RalranoClient.ralranoResponseFromException(t));
            }
        };
        Runnable send = new Runnable() {
            @Override
            public void run() {
                // Saves go out one at a time, in order: each waits until the saves before it are
                // answered, so it updates the object an earlier insert created and carries the
                // edits of an earlier save that failed.
                synchronized (mutex) {
                    while (operationSetQueue.getFirst() != operationsBeforeSave) {
                        try {
                            mutex.wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                // Only the fields changed in the snapshot are sent; an empty snapshot sends an empty map.
                Map<String, Object> dirtyFields = encodeDirtyFields(operationsBeforeSave);
                // Whether this is an insert or an update depends only on objectId, which is set when a
                // save response is merged.
                if (getObjectId() == null) {
                    RalranoObjectStorage.objectStorageApiService.Insert(getClassName(), dirtyFields).enqueue(saveCallback);
                } else {
                    RalranoObjectStorage.objectStorageApiService.Update(getClassName(), getObjectId(), dirtyFields).enqueue(saveCallback);
                }
            }
        };
        // Only a save that has to wait for earlier ones gets a thread of its own.
        boolean first;
        synchronized (mutex) {
            first = operationSetQueue.getFirst() == operationsBeforeSave;
        }
        if (first) {
            send.run();
        } else {
            new Thread(send).start();
        }
    }

    /**
     * Removes the snapshot from the queue. On failure its operations move into the set after it.
     * On success they become part of the server state. Example: queue [A, B], save of A fails, and
     * the queue becomes [B] with A's operations merged under B's.
     */
    private void handleSaveResult(final String serverJson, final RalranoOperationSet operationsBeforeSave, final boolean success) {
        synchronized (mutex) {
            ListIterator<RalranoOperationSet> operationSetIterator = operationSetQueue.listIterator(operationSetQueue.indexOf(operationsBeforeSave));
            operationSetIterator.next();
            // Remove the operationSet from the queue, but keep a reference to it so that we can
            // replay it if the save fails.
            operationSetIterator.remove();
            // The save after this one may go out once the lock is released.
            mutex.notifyAll();
            if (!success) {
                // Replay the saved operations on the next operationSet.
                RalranoOperationSet nextOperation = operationSetIterator.next();
                nextOperation.mergeFrom(operationsBeforeSave);
            } else {
                // Merge the data from the response into both server data and local data.
                serverState.mergeSaveServerResult(serverJson);
                serverState.mergeLocalDataAfterSave(operationsBeforeSave);
            }
        }
    }
    //endregion

    /**
     * Serializes update attributes to json
     */
    private static Map<String, Object> encodeDirtyFields(RalranoOperationSet operationsBeforeSave) {
        Map<String, Object> object = new HashMap<>();

        for (String key : operationsBeforeSave.keySet()) {
            RalranoFieldOperation operation = operationsBeforeSave.get(key);
            Object value = RalranoObjectEncoder.INSTANCE.encode(operation);
            object.put(key, value);
        }
        return object;
    }

    //region deletion

    /**
     * Deletes this object in a background thread.
     */
    public void deleteInBackground(final RalranoCallBack<Void> callBack) {
        // Acts only on the server; local data and pending operations are left untouched.
        RalranoObjectStorage.objectStorageApiService.Delete(getClassName(), getObjectId())
                .enqueue(RalranoClient.<Void>toRetrofitCallBack(callBack));
    }
    //endregion

    /*package*/ static RalranoObject fromJsonString(JsonObject content, String type) {
        // A className in the JSON takes precedence over type; if neither is present, null is
        // returned.
        JsonElement className = content.get(RalranoObject.KEY_CLASS_NAME);
        if (className != null) {
            type = className.getAsString();
        }
        if (type == null) {
            return null;
        }
        RalranoObject o = new RalranoObject(type);
        // setState rebuilds localData from the decoded server data; the queue of a new object
        // holds only an empty set.
        o.setState(ServerState.fromQueryResult(content));

        return o;
    }

    /*package*/ RalranoOperationSet startSave() {
        // Returns the current last set and appends a fresh one, which becomes the target of later
        // edits.
        synchronized (mutex) {
            RalranoOperationSet currentOperations = currentOperations();
            operationSetQueue.addLast(new RalranoOperationSet());

            return currentOperations;
        }
    }

    public static RalranoQuery getQuery(String className) {
        return new RalranoQuery(className);
    }

    /**
     * Returns the object's class name.
     *
     * @return The object's class name.
     */
    public String getClassName() {
        return className;
    }

    /**
     * Returns the object's objectId or null if object is new and hasn't saved yet.
     *
     * @return The object's objectId.
     */
    public String getObjectId() {
        return serverState.objectId;
    }

    /**
     * Returns object's createdAt date. returns null if object hasn't saved yet.
     *
     * @return object's createdAt date.
     */
    public String getCreatedAt() {
        return serverState.createdAt;
    }

    /**
     * Returns object's updatedAt date. if object is new or hasn't updated since creation updatedAt
     * equals to createdAt, returns null if object hasn't saved yet.
     *
     * @return object's updatedAt date.
     */
    public String getUpdatedAt() {
        // Falls back to createdAt, so an object saved once reports its creation time.
        if (serverState.updatedAt != null) {
            return serverState.updatedAt;
        } else {
            return serverState.createdAt;
        }
    }

    /**
     * Returns the ACL for this object.
     *
     * @return An instance of {@code RalranoACL} or {@code null} if there is no ACL set on this
     * RalranoObject.
     * @see #setACL(RalranoACL)
     */
    public RalranoACL getACL() {
        // The cast throws ClassCastException if something other than a RalranoACL was put under
        // the ACL key.
        return (RalranoACL) get(KEY_ACL);
    }

    /**
     * Sets the ACL to be used for this object. An ACL determines who can read and write to this
     * object.
     *
     * @param acl An instance of {@code RalranoACL} to be used with this object.
     * @see RalranoACL
     * @see #getACL()
     */
    public void setACL(RalranoACL acl) {
        put(KEY_ACL, acl);
    }

    /**
     * Gets the local value stored for a key. Use {@link #put(String, Object)} to update any fields.
     *
     * @param key The name of the field to get.
     * @return The value of that field, or {@code null} if there is none.
     */
    public Object get(String key) {

        synchronized (mutex) {
            return localData.get(key);
        }
    }

    /**
     * Throws only when the key is absent. A present key holding another type makes the typed
     * getters return null, 0 or false instead.
     */
    private void checkGetAccess(String key) {
        if (!containsKey(key)) {
            throw new IllegalStateException("RalranoObject has no data for '" + key
                    + "'. Call fetchIfNeeded() to get the data.");
        }
    }

    /**
     * Returns whether this object has a particular key.
     *
     * @param key The key to check for
     * @return Whether this object contains the key.
     */
    public boolean containsKey(String key) {
        synchronized (mutex) {
            return localData.containsKey(key);
        }
    }

    /**
     * Access a {@code String} value.
     * <p>
     * This function will not perform any type conversions.
     *
     * @param key The key to access the value for.
     * @return {@code null} if the value is not a {@code String}.
     * @throws IllegalStateException if there is no data for the key.
     */
    public String getString(String key) {

        synchronized (mutex) {
            checkGetAccess(key);
            Object value = localData.get(key);
            if (value instanceof String) {
                return (String) value;
            }
            return null;
        }
    }

    /**
     * @throws IllegalStateException if there is no data for the key.
     */
    /*package*/ Number getNumber(String key) {
        synchronized (mutex) {
            checkGetAccess(key);
            Object value = localData.get(key);
            if (value instanceof Number) {
                return (Number) value;
            }
            return null;
        }
    }

    /**
     * Access an {@code int} value.
     *
     * @param key The key to access the value for.
     * @return {@code 0} if the value is not a number.
     * @throws IllegalStateException if there is no data for the key.
     */
    public int getInt(String key) {
        // Narrowing follows Number.intValue: 3.9 gives 3, and the Long 4294967297 gives 1.
        Number number = getNumber(key);
        if (number == null) {
            return 0;
        }

        return number.intValue();
    }

    /**
     * Access a {@code double} value.
     *
     * @param key The key to access the value for.
     * @return {@code 0} if the value is not a number.
     * @throws IllegalStateException if there is no data for the key.
     */
    public double getDouble(String key) {
        Number number = getNumber(key);
        if (number == null) {
            return 0;
        }

        return number.doubleValue();
    }

    /**
     * Access a {@code boolean} value.
     * <p>
     * This function will not perform any type conversions.
     *
     * @param key The key to access the value for.
     * @return {@code false} if the value is not a {@code boolean}.
     * @throws IllegalStateException if there is no data for the key.
     */
    public boolean getBoolean(String key) {

        synchronized (mutex) {
            checkGetAccess(key);
            Object value = localData.get(key);
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            return false;
        }
    }

    /**
     * Access a {@code List<T>} value.
     * <p>
     * This function will not perform any type conversions.
     *
     * @param key The key to access the value for.
     * @return {@code null} if there is no such key, or if it is not a {@code List}.
     */
    public <T> List<T> getList(String key) {
        // Unlike getString, a missing key returns null instead of throwing. The stored list itself
        // is returned, so changing it edits localData without recording an operation.
        synchronized (mutex) {
            Object value = localData.get(key);
            if (value instanceof List) {
                return (List<T>) value;
            }
            return null;
        }
    }

    /**
     * Access a {@code Map<String, V>} value.
     * <p>
     * This function will not perform any type conversions.
     *
     * @param key The key to access the value for.
     * @return {@code null} if there is no such key, or if it is not a {@code Map}.
     */
    public <V> Map<String, V> getMap(String key) {
        // Same as getList: no existence check, and the stored map itself is returned.
        synchronized (mutex) {
            Object value = localData.get(key);
            if (value instanceof Map) {
                return (Map<String, V>) value;
            }
            return null;
        }
    }

    /**
     * Adds an object to the end of an array associated with the given key.
     * <p>
     * If this object is new, the array will appear once it is saved.
     *
     * @param key The key.
     * @param value The object to add.
     * @see #addAll(String, Collection)
     */
    public void add(String key, Object value) {
        addAll(key, Collections.singletonList(value));
    }

    /**
     * Adds all the objects to the end of an array associated with the given key.
     * <p>
     * If this object is new, the array will appear once it is saved.
     *
     * @param key The key.
     * @param values A {@code Collection} of objects to add to the array.
     */
    public void addAll(String key, Collection<?> values) {
        performOperation(key, new RalranoAddOperation(values));
    }

    /**
     * Adds a value to an array so that it contains only distinct values. If the value already
     * exists in the array, it is not added again.
     *
     * @see #addAllUnique(String, Collection)
     */
    public void addUnique(String key, Object value) {
        addAllUnique(key, Collections.singletonList(value));
    }

    /**
     * Adds values to an array so that it contains only distinct values. If a value already exists in
     * the array, it is not added again.
     */
    public void addAllUnique(String key, Collection<?> values) {
        performOperation(key, new RalranoAddUniqueOperation(values));
    }

    /**
     * Sets a value for a key.
     * <p>
     * Valid value types for {@code value} are:
     * <ul> <li>{@code String}</li> <li>{@code Number}</li> <li>{@code Boolean}</li>
     * <li>{@code List}</li> <li>{@code Map}</li> <li>{@code RalranoObject}</li>
     * <li>{@code RalranoACL}</li> </ul>
     *
     * @param key The key to set.
     * @param value The value to assign to the key.
     * @throws IllegalArgumentException if key or value is null or the value has an invalid type.
     */
    public void put(String key, Object value) {
        this.performPut(key, value);
    }

    /**
     * Validates key and value and records a set operation for the key.
     */
    /*package*/ void performPut(String key, Object value) {
        // Null values are rejected here even though isValidType accepts null; to clear a key, use
        // remove.
        if (key == null) {
            throw new IllegalArgumentException("key may not be null.");
        }

        if (value == null) {
            throw new IllegalArgumentException("value may not be null.");
        }

        if (!RalranoObjectEncoder.isValidType(value)) {
            throw new IllegalArgumentException("invalid type for value: " + value.getClass().toString());
        }
        performOperation(key, new RalranoSetOperation(value));
    }

    /*package*/ void performOperation(String key, RalranoFieldOperation operation) {
        // The edit is applied to localData at once, and a null result removes the key. It is then
        // merged with any earlier operation on the same key in the current set, so each set holds
        // at most one operation per key.
        synchronized (mutex) {
            Object oldValue = localData.get(key);
            Object newValue = operation.apply(oldValue, key);
            if (newValue != null) {
                localData.put(key, newValue);
            } else {
                localData.remove(key);
            }

            RalranoFieldOperation oldOperation = currentOperations().get(key);
            RalranoFieldOperation newOperation = operation.mergeWithPrevious(oldOperation);
            currentOperations().put(key, newOperation);
        }
    }

    /**
     * New edits always go to the newest set, the tail of the queue.
     */
    private RalranoOperationSet currentOperations() {
        synchronized (mutex) {
            return operationSetQueue.getLast();
        }
    }

    /**
     * Removes a key from this object's data if it exists.
     * <p>
     * If this object is new, the removal will occur once it is saved.
     *
     * @param key The key to remove.
     */
    public void remove(String key) {
        // A key that is absent locally records no operation. The nested lock in get is reentrant.
        synchronized (mutex) {
            if (get(key) == null) {
                return;
            }
            performOperation(key, RalranoDeleteOperation.getInstance());
        }
    }

    /**
     * Remove values from an array associated with the given key.
     * <p>
     * If this object is new, the removal will occur once it is saved.
     *
     * @param key The key.
     * @param values The values to remove.
     */
    public void removeAll(String key, Collection<?> values) {
        performOperation(key, new RalranoRemoveOperation(values));
    }

    /**
     * Reverts unsaved modifications made to the given key and rebuilds the local data from the
     * last known server state.
     */
    public void revert(String key) {
        // Drops only the newest set's operation. Operations in sets still being saved remain and
        // are replayed by rebuildLocalData.
        synchronized (mutex) {
            if (isDirty(key)) {
                currentOperations().remove(key);
                rebuildLocalData();
            }
        }
    }

    /**
     * Reverts all unsaved modifications made to the object and rebuilds the local data from the
     * last known server state.
     */
    public void revert() {
        // Clears only the newest set; operations of saves still in flight survive the rebuild.
        synchronized (mutex) {
            if (isDirty()) {
                currentOperations().clear();
                rebuildLocalData();
            }
        }
    }

    /**
     * Rebuilds localData from the server state and replays all queued operations on it.
     */
    private void rebuildLocalData() {
        // Order matters: server data first, then every queued set from oldest to newest, so later
        // edits win.
        synchronized (mutex) {
            localData.clear();
            for (String k : serverState.objectData.keySet()) {
                localData.put(k, serverState.objectData.get(k));
            }
            for (RalranoOperationSet operations : operationSetQueue) {
                applyOperations(operations, localData);
            }
        }
    }

    /**
     * Same rule as performOperation: a null result removes the key.
     */
    private void applyOperations(RalranoOperationSet operations, Map<String, Object> map) {
        for (String key : operations.keySet()) {
            RalranoFieldOperation operation = operations.get(key);
            Object oldValue = map.get(key);
            Object newValue = operation.apply(oldValue, key);
            if (newValue != null) {
                map.put(key, newValue);
            } else {
                map.remove(key);
            }
        }
    }

    /**
     * Returns true if the given key is dirty. Dirty keys are keys that have changed locally but not
     * been saved.
     *
     * @param key The key to check for
     * @return Returns true if the key is dirty
     */
    public boolean isDirty(String key) {
        // Looks only at the newest set, so keys of a save still in flight are not reported as
        // dirty.
        synchronized (mutex) {
            return currentOperations().containsKey(key);
        }
    }

    /**
     * Returns true if this object has been modified locally but not saved.
     *
     * @return {@code true} if the object has been modified since it was last saved.
     */
    public boolean isDirty() {
        return hasChanges();
    }

    /*package*/
    boolean hasChanges() {
        // True as soon as the newest set holds any operation, even one that left the value
        // unchanged.
        synchronized (mutex) {
            return currentOperations().size() > 0;
        }
    }

    @Override
    public String toString() {
        // Locale.US keeps the formatting the same regardless of the default locale.
        return String.format(Locale.US, "[className=%s, objectId=%s, createdAt=%s, updatedAt=%s, data=%s]",
                getClassName(),
                getObjectId(),
                getCreatedAt(), getUpdatedAt(), RalranoObjectEncoder.INSTANCE.encode(localData));
    }

    /**
     * Replacing the server state always rebuilds localData to match it.
     */
    private void setState(ServerState newState) {
        synchronized (mutex) {
            this.serverState = newState;
            rebuildLocalData();
        }
    }

    private ServerState getState() {
        synchronized (mutex) {
            return serverState;
        }
    }

    /**
     * The last known server state of a RalranoObject: its id, timestamps and saved data.
     */
    /*package*/ static class ServerState {
        String objectId;
        String createdAt;
        String updatedAt;
        Map<String, Object> objectData;


        /**
         * A new object has no id, no timestamps and an unmodifiable empty data map.
         */
        public static ServerState empty() {
            return new RalranoObject.ServerState(
                    null /* objectId */,
                    null /* createdAt */,
                    null /* updatedAt */,
                    Collections.<String, Object>unmodifiableMap(new HashMap<String, Object>()) /* newData */);
        }

        /**
         * Copies the id and timestamps from the output of a save request into this state.
         */
        void mergeSaveServerResult(String serverData) {
            // The response is expected to deserialize to a map; only the id and the two timestamps
            // are read from it.
            Map<String, Object> saveResult = JsonHelper.deserialize(serverData);

            objectId = Utils.getOrDefault(KEY_OBJECT_ID, saveResult, objectId);
            createdAt = Utils.getOrDefault(KEY_CREATED_AT, saveResult, createdAt);
            updatedAt = Utils.getOrDefault(KEY_UPDATED_AT, saveResult, updatedAt);
        }

        void mergeLocalDataAfterSave(RalranoOperationSet operationsBeforeSave) {
            /*
             * Apply the saved operations to a copy of the server data, then store it as the new
             * unmodifiable server data.
             */
            Map<String, Object> newData = new HashMap<>(objectData);
            // The saved operations are applied to a copy, because objectData is unmodifiable.
            for (String key : operationsBeforeSave.keySet()) {
                RalranoFieldOperation operation = operationsBeforeSave.get(key);
                Object oldValue = newData.get(key);
                Object newValue = operation.apply(oldValue, key);
                if (newValue != null) {
                    newData.put(key, newValue);
                } else {
                    newData.remove(key);
                }
            }
            // Replaced as a whole and wrapped again, so objectData stays read-only.
            objectData = Collections.unmodifiableMap(newData);
        }

        static ServerState fromQueryResult(JsonObject objectJSON) {
            String objectId = null;
            if (objectJSON.has(KEY_OBJECT_ID))
                objectId = objectJSON.get(KEY_OBJECT_ID).getAsString();

            String createdAt;
            if (objectJSON.has(KEY_CREATED_AT))
                createdAt = objectJSON.get(KEY_CREATED_AT).getAsString();
            else createdAt = null;

            String updatedAt;
            if (objectJSON.has(KEY_UPDATED_AT))
                updatedAt = objectJSON.get(KEY_UPDATED_AT).getAsString();
            else updatedAt = null;

            Map<String, Object> dataMap = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : objectJSON.entrySet()) {
                // Server-owned keys, the type marker and the class name are kept out of the data
                // map.
                if (RalranoObject.RALRANO_UNMODIFIABLE_KEYS.contains(entry.getKey()) ||
                        entry.getKey().equals("__type") || entry.getKey().equals(KEY_CLASS_NAME))

                    continue;
                // ACL is turned into a RalranoACL so that getACL's cast holds.
                if (RalranoObject.KEY_ACL.equals(entry.getKey())) {
                    dataMap.put(entry.getKey(), RalranoACL.createACLFromJsonObject(entry.getValue().getAsJsonObject()));
                } else {
                    dataMap.put(entry.getKey(), RalranoObjectDecoder.get().decode(entry.getValue()));
                }
            }

            return new ServerState(objectId, createdAt, updatedAt,
                    Collections.<String, Object>unmodifiableMap(dataMap));
        }

        private ServerState(String objectId, String createdAt, String updatedAt, Map<String, Object> objectData) {
            this.objectId = objectId;
            this.createdAt = createdAt;
            this.updatedAt = updatedAt;
            this.objectData = objectData;
        }
    }
}
