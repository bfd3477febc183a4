/*
 * Checks JNIUtil.JSONObjectDeserialize on two shapes: a map from Integer keys to enum values, and
 * an object whose fields are filled by name or through an alias map.
 */
package com.obvovan.ptouch.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The natives answer in JSON; JNIUtil turns it into the SDK's objects. */
@RunWith(RobolectricTestRunner.class)
public class JNIUtilTest {
    /**
     * Ids 0, 5 and 9 differ from ordinals 0, 1 and 2, so the tests show that values are matched on
     * id.
     */
    enum Result { OK(0), MISSING(5), OTHER(9); final int id; Result(int id) { this.id = id; } }

    static class Entry { int key; String name; Result result; }

    @Test
    public void mapsPerKeyResultsByEnumIdAndUnknownIdToLastValue() throws Exception {
        @SuppressWarnings("unchecked")
        Map<Integer, Result> map = JNIUtil.JSONObjectDeserialize(Map.class,
                new Class[]{Integer.class, Result.class}, "{\"3\":0,\"7\":5,\"8\":42}", null);
        assertEquals(Result.OK, map.get(3));
        assertEquals(Result.MISSING, map.get(7));
        assertEquals(Result.OTHER, map.get(8));
    }

    @Test
    public void readsFieldsThroughAliasesAndNulls() throws Exception {
        // The alias map makes field key read JSON property id, and the string 12 becomes the int
        // 12.
        Entry e = JNIUtil.JSONObjectDeserialize(Entry.class,
                "{\"id\":\"12\",\"name\":null,\"result\":5}", Collections.singletonMap("key", "id"));
        assertEquals(12, e.key);
        assertNull(e.name);
        assertEquals(Result.MISSING, e.result);
    }
}
