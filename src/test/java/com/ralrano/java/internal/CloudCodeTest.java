package com.ralrano.java.internal;

import static com.ralrano.java.TestBackend.loginNewUser;
import static org.junit.Assert.assertEquals;

import com.ralrano.java.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;

public class CloudCodeTest {
    /**
     * Plain fields serialized by name, so the echo round trip can rebuild both values in a new
     * instance.
     */
    static class Move {
        String piece;
        int square;
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void functionAnswersAsTextOrAsATypedObject() throws Exception {
        loginNewUser("carl");
        assertEquals("hello", RalranoCloudCode.run("echo", "hello", String.class).body());
        Move move = new Move();
        move.piece = "knight";
        move.square = 42;
        // The argument is serialized, echoed and decoded into a new Move, so matching fields prove
        // the round trip, not object identity.
        Move echoed = TestBackend.<Move>await(cb -> RalranoCloudCode.runInBackground("echo", move, Move.class, cb)).body();
        assertEquals("knight", echoed.piece);
        assertEquals(42, echoed.square);
        assertEquals(404, RalranoCloudCode.run("missing", "x", String.class).code());
    }
}
