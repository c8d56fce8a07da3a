/*
 * Runs one query over the contacts Data table for name, nickname and phone rows. It groups the
 * rows by contact id into JSON objects built on first sight, and returns them in first-seen order.
 * The wanted list and the private put helper decide which keys are filled; id is always set.
 */
package fox.core.proxy.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the contacts provider: each contact as {id, displayName, name{familyName, givenName},
 * nickname, phoneNumbers[{type, value}]}.
 */
public class ContactAccessorImpl {
    private final Context context;

    public ContactAccessorImpl(Context context) {
        this.context = context;
    }

    /**
     * @param fields  the keys to fill ("displayName", "name", "nickname", "phoneNumbers"); empty
     *                means all
     * @param options null, or {"filter": text} to keep the contacts whose display name holds it
     */
    public JSONArray search(JSONArray fields, JSONObject options) throws JSONException {
        // An empty fields array leaves wanted empty, which both put and the phone branch read as
        // "fill everything".
        List<String> wanted = new ArrayList<>();
        for (int i = 0; i < fields.length(); i++) {
            wanted.add(fields.getString(i));
        }
        // Restricting to these three MIME types means every row reaching the loop is a name,
        // nickname or phone row.
        String selection = Data.MIMETYPE + " IN (?, ?, ?)";
        List<String> args = new ArrayList<>();
        args.add(StructuredName.CONTENT_ITEM_TYPE);
        args.add(Nickname.CONTENT_ITEM_TYPE);
        args.add(Phone.CONTENT_ITEM_TYPE);
        // optString gives "" for a missing key, so no filter clause is added. A filter of "an"
        // adds DISPLAY_NAME LIKE "%an%".
        String filter = options == null ? "" : options.optString("filter");
        if (!filter.isEmpty()) {
            selection += " AND " + Data.DISPLAY_NAME + " LIKE ?";
            args.add("%" + filter + "%");
        }
        Map<Long, JSONObject> contacts = new LinkedHashMap<>();
        try (Cursor c = context.getContentResolver().query(Data.CONTENT_URI,
                new String[]{Data.CONTACT_ID, Data.MIMETYPE, Data.DISPLAY_NAME, Data.DATA1, Data.DATA2, Data.DATA3},
                selection, args.toArray(new String[0]), Data.CONTACT_ID)) {
            while (c != null && c.moveToNext()) {
                long id = c.getLong(0);
                JSONObject contact = contacts.get(id);
                // A contact's first row creates its object, and the display name is taken from
                // that row only.
                if (contact == null) {
                    contact = new JSONObject().put("id", id);
                    put(contact, wanted, "displayName", c.getString(2));
                    contacts.put(id, contact);
                }
                String mime = c.getString(1);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    // For StructuredName rows, DATA2 is the given name and DATA3 the family name.
                    // A later name row for the same contact replaces the earlier one.
                    put(contact, wanted, "name", new JSONObject()
                            .put("givenName", c.getString(4)).put("familyName", c.getString(5)));
                } else if (Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
                    // For Nickname rows, DATA1 holds the nickname text.
                    put(contact, wanted, "nickname", c.getString(3));
                } else if (wanted.isEmpty() || wanted.contains("phoneNumbers")) {
                    JSONArray phones = contact.optJSONArray("phoneNumbers");
                    if (phones == null) {
                        phones = new JSONArray();
                        contact.put("phoneNumbers", phones);
                    }
                    phones.put(new JSONObject().put("type", c.getString(4)).put("value", c.getString(3)));
                }
            }
        }
        // The map's values are wrapped in insertion order, one element per contact.
        return new JSONArray(contacts.values());
    }

    /**
     * Null values are skipped, so a contact lacking a column simply has no such key.
     */
    private static void put(JSONObject contact, List<String> wanted, String key, Object value) throws JSONException {
        if (value != null && (wanted.isEmpty() || wanted.contains(key))) {
            contact.put(key, value);
        }
    }
}
