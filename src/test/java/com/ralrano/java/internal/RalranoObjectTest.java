/*
 * Builds objects locally or from server JSON and compares their encoded pending operations, as
 * Gson trees, with expected JSON. pending() reads the last entry of operationSetQueue, so it shows
 * only the edits made since the latest startSave. Decoders are registered once for the class
 * before any decoding is tried.
 */
package com.ralrano.java.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/**
 * RalranoObject's local edits, their merges, encoding and decoding, and revert. No network.
 */
public class RalranoObjectTest {
    /**
     * Turns encoder output into JSON trees, so comparisons ignore key order and spacing.
     */
    private static final Gson gson = new Gson();

    @BeforeClass
    public static void registerDecoders() {
        RalranoFieldOperations.registerDefaultDecoders();
    }

    private static JsonElement json(String text) {
        // Swaps every single quote for a double one so JSON can be written in Java strings without
        // escapes; an apostrophe in a value would be swapped too.
        return JsonParser.parseString(text.replace('\'', '"'));
    }

    /** The pending operations as they would be sent to the server. */
    private static JsonElement pending(RalranoObject o) {
        // The newest operation set, holding edits not yet handed to a save.
        return gson.toJsonTree(RalranoObjectEncoder.INSTANCE.encode(o.operationSetQueue.getLast()));
    }

    @Test
    public void editsApplyLocallyAndMergeIntoOneOperationPerKey() {
        RalranoObject o = new RalranoObject("Game");
        assertFalse(o.isDirty());

        // add then addAll merge into one Add of x, y and z.
        o.add("list", "x");
        o.addAll("list", Arrays.asList("y", "z"));
        // An add after a put folds into the Set, giving Set [a, b].
        o.put("set", Collections.singletonList("a"));
        o.add("set", "b");
        // addUnique skips the repeated "a", leaving a and b.
        o.addUnique("unique", "a");
        o.addAllUnique("unique", Arrays.asList("a", "b"));
        // Two removals merge into one Remove of p and q. The field never held values, so it reads
        // as an empty list.
        o.removeAll("gone", Collections.singletonList("p"));
        o.removeAll("gone", Collections.singletonList("q"));
        // A put followed by remove becomes a Delete, and the key stays dirty.
        o.put("name", "n");
        o.remove("name");
        // Removing a key that was never set records nothing, so it is neither dirty nor in the
        // JSON.
        o.remove("absent");
        // put, remove, then add ends as a Set of just the added value.
        o.put("deleted", "d");
        o.remove("deleted");
        o.add("deleted", "e");

        assertEquals(Arrays.asList("x", "y", "z"), o.getList("list"));
        assertEquals(Arrays.asList("a", "b"), o.getList("set"));
        assertEquals(Arrays.asList("a", "b"), o.getList("unique"));
        assertEquals(Collections.emptyList(), o.getList("gone"));
        assertFalse(o.containsKey("name"));
        assertEquals(Collections.singletonList("e"), o.getList("deleted"));
        assertTrue(o.isDirty() && o.isDirty("name"));
        assertFalse(o.isDirty("absent"));

        assertEquals(json("{'list':{'__op':'Add','objects':['x','y','z']},"
                + "'set':{'__op':'Set','value':['a','b']},"
                + "'unique':{'__op':'AddUnique','objects':['a','b']},"
                + "'gone':{'__op':'Remove','objects':['p','q']},"
                + "'name':{'__op':'Delete'},"
                + "'deleted':{'__op':'Set','value':['e']}}"), pending(o));

        // Adding to a field that is pending removal cannot be merged into one operation.
        try {
            o.add("gone", "r");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A null value is refused instead of being stored.
            o.put("name", null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void decodesServerJsonWithAclAndEveryOperation() {
        String acl = "{'*':{'read':true},'u1':{'read':true,'write':true}}";
        JsonObject server = json("{'_id':'o1','createdAt':'c','className':'Game','score':3,"
                + "'tags':['a'],'ACL':" + acl + ",'inner':{'__type':'Object','className':'Item','_id':'i1'}}")
                .getAsJsonObject();

        // "Other" is only a fallback, and the className in the JSON wins.
        RalranoObject o = RalranoObject.fromJsonString(server, "Other");

        assertEquals("Game", o.getClassName());
        assertEquals("o1", o.getObjectId());
        // The JSON has no updatedAt, so the updated time reads the createdAt value "c".
        assertEquals("c", o.getUpdatedAt());
        // _id and className become object metadata, not ordinary fields.
        assertFalse(o.containsKey("_id") || o.containsKey("className"));
        assertEquals(3, o.getInt("score"));
        assertEquals(Collections.singletonList("a"), o.getList("tags"));
        // A nested value with __type Object decodes into a RalranoObject carrying its own id.
        assertEquals("i1", ((RalranoObject) o.get("inner")).getObjectId());
        assertFalse(o.isDirty());
        // The ACL is written back as the server sent it.
        assertEquals(json(acl), gson.toJsonTree(RalranoObjectEncoder.INSTANCE.encode(o.getACL())));

        // Each operation must survive decode then encode unchanged.
        for (String op : Arrays.asList("{'__op':'Delete'}",
                "{'__op':'Set','value':{'k':['v']}}",
                "{'__op':'Add','objects':['a','b']}",
                "{'__op':'AddUnique','objects':['a']}",
                "{'__op':'Remove','objects':['a']}")) {
            Object decoded = RalranoObjectDecoder.get().decode(json(op));
            assertTrue(op, decoded instanceof RalranoFieldOperation);
            assertEquals(json(op), gson.toJsonTree(RalranoObjectEncoder.INSTANCE.encode(decoded)));
        }
    }

    @Test
    public void revertRestoresServerDataAndKeepsSavesInFlight() {
        // This JSON has no className, so the fallback "Game" is used.
        RalranoObject o = RalranoObject.fromJsonString(
                json("{'_id':'o1','score':1,'tags':['a']}").getAsJsonObject(), "Game");
        o.put("score", 2);
        o.add("tags", "b");

        // Reverting one key drops only that key's edit, and the tags edit stays.
        o.revert("score");
        assertEquals(1, o.getInt("score"));
        assertEquals(Arrays.asList("a", "b"), o.getList("tags"));

        // The edit did not change the server's list in place.
        o.revert("tags");
        assertEquals(Collections.singletonList("a"), o.getList("tags"));
        // With both edited keys reverted, nothing is left dirty.
        assertFalse(o.isDirty());

        // Edits of a save still in flight survive a full revert; only newer ones are dropped.
        o.add("tags", "c");
        // Hands the pending add of "c" to a save. Later edits go into a new operation set.
        o.startSave();
        o.put("score", 5);
        o.remove("tags");
        // The pending removal hides the list locally before the revert.
        assertNull(o.getList("tags"));
        // Drops only the newest set: score returns to the server's 1 and tags to a plus the
        // in-flight c.
        o.revert();
        assertEquals(1, o.getInt("score"));
        assertEquals(Arrays.asList("a", "c"), o.getList("tags"));
        // Edits already handed to a save do not count as dirty.
        assertFalse(o.isDirty());
    }
}
