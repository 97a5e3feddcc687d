/*
 * Checks the content provider's URI rules through the ContentResolver. Each table URI accepts an
 * insert and returns an item URI that ends in the new row id. That item URI reports the item form
 * of the table's MIME type and is refused for queries. The test then checks that an update on an
 * item URI also applies the caller's selection. An update on the media-info table and an insert on
 * an unknown path must throw. Only rows this test added are deleted at the end.
 */
package com.ralsalia.endusertest.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ralsalia.endusertest.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndUserTestProviderTest {

    /**
     * Builds a row that holds only the given status. It serves both as insert values and as update
     * values.
     */
    private static ContentValues status(int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        return values;
    }

    @Test
    public void tableUrisTakeRowsAndItemUrisAddressOneRow() {
        ContentResolver resolver = AppHost.context().getContentResolver();
        Uri[] tables = {EndUserTestProvider.CONTENT_URI_USERINPUT, EndUserTestProvider.CONTENT_URI_PHONESTATUS,
                EndUserTestProvider.CONTENT_URI_CPUMEMSTATUS, EndUserTestProvider.CONTENT_URI_USERCOMMENT,
                EndUserTestProvider.CONTENT_URI_QUICKVOTE, EndUserTestProvider.CONTENT_URI_MEDIAINFO};
        for (Uri table : tables) {
            ContentValues values = new ContentValues();
            // An explicit null _id gives the insert a column while leaving the id for the database
            // to assign.
            values.putNull("_id");
            Uri item = resolver.insert(table, values);
            // For example, if the insert gets row 5, the returned URI must be exactly the table
            // URI followed by /5.
            assertEquals(table + "/" + ContentUris.parseId(item), item.toString());
            // The item type must be the table type with .dir/ replaced by .item/, so each pair
            // differs only in that segment.
            assertEquals(resolver.getType(table).replace(".dir/", ".item/"), resolver.getType(item));
            assertThrows(IllegalArgumentException.class, () -> resolver.query(item, null, null, null, null));
        }

        Uri first = resolver.insert(EndUserTestProvider.CONTENT_URI_USERINPUT, status(0));
        resolver.insert(EndUserTestProvider.CONTENT_URI_USERINPUT, status(0));
        // The first row's id is a lower bound. It keeps the query and the delete below to rows
        // this test inserted, even when older rows exist.
        String[] ours = {first.getLastPathSegment()};
        // The item URI adds the row id to status = 0. The first update changes one row. The second
        // changes none because that row now has status 1.
        assertEquals(1, resolver.update(first, status(1), "status = ?", new String[] {"0"}));
        assertEquals(0, resolver.update(first, status(1), "status = ?", new String[] {"0"}));
        // Of the two rows inserted, only the second still has status 0, so the count is 1.
        try (Cursor cursor = resolver.query(EndUserTestProvider.CONTENT_URI_USERINPUT, null, "_id >= ? and status = 0", ours, null)) {
            assertEquals(1, cursor.getCount());
        }
        assertThrows(IllegalArgumentException.class,
                () -> resolver.update(EndUserTestProvider.CONTENT_URI_MEDIAINFO, status(1), null, null));
        assertThrows(IllegalArgumentException.class,
                () -> resolver.insert(Uri.parse("content://" + EndUserTestProvider.AUTHORITY + "/unknown"), status(1)));
        // Both inserted rows have ids at or above the first one, so exactly two rows are removed.
        assertEquals(2, resolver.delete(EndUserTestProvider.CONTENT_URI_USERINPUT, "_id >= ?", ours));
    }
}
