/*
 * Keeps the address book as a static list that is built when the class is first loaded and rebuilt
 * whenever the contacts provider reports a change. Each rebuild replaces the whole list instead of
 * editing it. Code that reads contactsInfos each time sees the newest list, while a reference kept
 * earlier stays on the old one.
 */
package obronix.common.ylesmart.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

import obronix.common.ylesmart.App;

/**
 * The phone's contacts (name and number), read from the address book when first used and read
 * again whenever the address book changes. Needs READ_CONTACTS; without it the list stays empty.
 */
public class ContactsUtils {

    /**
     * Static initializers run in textual order, so this first read happens before the observer
     * below is registered.
     */
    public static ArrayList<ContactInfo> contactsInfos = readContacts(App.getApp());

    static {
        // Passing true also reports changes to URIs below the contacts URI.
        App.getApp().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        contactsInfos = readContacts(App.getApp());
                    }
                });
    }

    /**
     * One entry per phone number of every contact.
     */
    static ArrayList<ContactInfo> readContacts(Context context) {
        ArrayList<ContactInfo> infos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The phone table has one row per number, so a contact with two numbers yields two
            // entries. The projection order makes column 0 the name and column 1 the number.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            // A null cursor ends the loop at once and leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                String phone = cursor.getString(1);
                if (phone != null) {
                    infos.add(new ContactInfo(cursor.getString(0), phone));
                }
            }
        } catch (SecurityException e) {
            // Without the permission the query throws, and the empty list is returned.
            Log.e("debug_contacts", "no READ_CONTACTS permission");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }
}
