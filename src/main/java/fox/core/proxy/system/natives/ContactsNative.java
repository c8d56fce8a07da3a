/*
 * Serves contact requests behind the READ_CONTACTS permission. call requests the permission on the
 * UI thread; once it is granted, invoke performs the action, and a decline is reported with the
 * contact-permission code. getAddressBook reads contacts through ContactAccessorImpl and reshapes
 * each into id, name, nickname, displayName and a phone-number list. pickAddressBook opens the
 * system contact picker with request code 20. getPhoneContacts then reads the chosen contact's
 * display name and phone numbers, and getJSONObject packs them into a one-element result array.
 * Most failures are reported with the contact read-failure code.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.contacts.ContactAccessorImpl;
import fox.core.proxy.system.INative;
import fox.core.proxy.utils.ActResultRequest;
import fox.core.util.ResourseUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactsNative implements INative {
    private Logger logger = LoggerFactory.getLogger(ContactsNative.class);

    @Override
    public void call(final String action, final String param, final ICallback callback) {
        Platform.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionCallback permissionCallback = new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String[] permissionsGranted) {
                        invoke(action, param, callback);
                    }

                    @Override
                    public void onPermissionDeclined(String[] permissionsDenied) {
                        callback.run(GlobalCode.Contact.CONTACT_PERMISSION_IS_NOT_ENABLED, GlobalCode.Contact.getMsgByCode(GlobalCode.Contact.CONTACT_PERMISSION_IS_NOT_ENABLED), "");
                    }
                };
                PermissionHelper.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, new String[]{ResourseUtil.getStringById(R.string.contact)}, permissionCallback);


            }
        });

    }

    public void invoke(String action, final String param, final ICallback callback) {

        final Context context = Platform.getInstance().getContext();
        try {
            if ("getAddressBook".equalsIgnoreCase(action)) {
                // The loop below expects each element to carry a numeric id, plus optional name
                // (with familyName), nickname, displayName and phoneNumbers entries that have a
                // value field.
                JSONArray contacts = new ContactAccessorImpl(context).search(new JSONArray(), null);
                JSONArray result = new JSONArray();
                JSONObject phoneNumber;
                for (int i = 0, len = contacts.length(); i < len; i++) {
                    JSONObject contact = contacts.getJSONObject(i);
                    JSONObject entry = new JSONObject();
                    // id is read as a long and sent as a string. A missing or non-numeric id
                    // throws, and the whole request fails with the read-failure code.
                    entry.put("id", String.valueOf(contact.getLong("id")));
                    if (contact.has("name")) {
                        JSONObject name = contact.getJSONObject("name");
                        if (name.has("familyName")) {
                            // Only familyName fills name; any other name parts of the contact are
                            // ignored.
                            entry.put("name", name.getString("familyName"));
                        } else {
                            entry.put("name", "");
                        }
                    } else {
                        entry.put("name", "");
                    }
                    if (contact.has("nickname")) {
                        entry.put("nickname", contact.getString("nickname"));
                    } else {
                        entry.put("nickname", "");
                    }
                    if (contact.has("displayName")) {
                        entry.put("displayName", contact.getString("displayName"));
                    } else {
                        entry.put("displayName", "");
                    }
                    if (contact.has("phoneNumbers")) {
                        JSONArray iphoneNums = new JSONArray();
                        JSONArray iphoneNumArray = contact.getJSONArray("phoneNumbers");
                        for (int j = 0, size = iphoneNumArray.length(); j < size; j++) {
                            phoneNumber = iphoneNumArray.getJSONObject(j);
                            iphoneNums.put(phoneNumber.getString("value"));
                        }
                        // iphoneNums is an array when phoneNumbers exists but the empty string
                        // when it does not, so receivers must accept both types.
                        entry.put("iphoneNums", iphoneNums);
                    } else {
                        entry.put("iphoneNums", "");
                    }
                    result.put(entry);
                }
                callback.run("0", "", result);
            } else if (action.equalsIgnoreCase("pickAddressBook")) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // The request code 20 passed here is the one checked in onActivityResult below.
                ActResultRequest.init().startForResult(Platform.getInstance().getTopRecordActivity(), intent, 20, new ActResultRequest.Callback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (requestCode == 20) {
                            // Make sure the pick succeeded
                            if (resultCode == Activity.RESULT_OK) {
                                // Get the URI and query the content provider for the phone number
                                Uri contactUri = data.getData();
                                // The returned array holds the display name at index 0, followed
                                // by the contact's phone numbers.
                                String[] phoneContacts = getPhoneContacts(Platform.getInstance().getTopRecordActivity(), contactUri);
                                // A null or empty lookup result is answered as a failed read.
                                if (phoneContacts != null && phoneContacts.length > 0) {
                                    String name = "";
                                    //把电话号码和联系人放在一起
                                    JSONArray phones = new JSONArray();
                                    // Example: {"N", "123 456-78"} gives displayName "N" and
                                    // iphoneNums ["12345678"], with spaces and hyphens removed
                                    // from each number.
                                    for (int i = 0; i < phoneContacts.length; i++) {
                                        String phoneNum = phoneContacts[i];
                                        if (i == 0) {
                                            name = phoneContacts[0];
                                        } else {
                                            phones.put(phoneNum.replaceAll(" ", "").replaceAll("-", ""));
                                        }
                                    }
                                    JSONArray result = new JSONArray();
                                    result.put(getJSONObject(name, phones));
                                    callback.run("0", "OK", result);
                                } else {
                                    callback.run(GlobalCode.Contact.CONTACT_GET_FAIL, GlobalCode.Contact.getMsgByCode(GlobalCode.Contact.CONTACT_GET_FAIL), "");
                                }
                            } else {
                                // For a cancelled or failed pick, the read-failure code is sent
                                // with the code string itself as the message.
                                callback.run(GlobalCode.Contact.CONTACT_GET_FAIL, GlobalCode.Contact.CONTACT_GET_FAIL, "");
                            }

                        }

                    }
                });

            } else {
                // Reached only after the permission is granted; any other action name is answered
                // with code "2".
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            logger.error(msg, e);
            // Any exception inside invoke, including JSON errors in getAddressBook, is logged and
            // mapped to the read-failure code.
            callback.run(GlobalCode.Contact.CONTACT_GET_FAIL, GlobalCode.Contact.getMsgByCode(GlobalCode.Contact.CONTACT_GET_FAIL), "");
        }
    }

    /**
     * @param uri      联系人的Uri
     * @return 存放的依次是联系人姓名和联系人电话
     */
    private String[] getPhoneContacts(Activity activity, Uri uri) {
        String[] phoneData = null;
        List<String> contact = new ArrayList<String>();
        ContentResolver cr = activity.getContentResolver();
        //得到联系人名称
        Cursor cursor = cr.query(uri, null, null, null, null);
        // A null cursor returns null, which the picker callback treats as a failed read.
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        Cursor phone = null;
        try {
            // moveToFirst is unchecked. On an empty cursor, getString throws, the catch swallows
            // it, and an empty array is returned, which the caller also treats as a failed read.
            cursor.moveToFirst();

            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            contact.add(name);
            //取得联系人ID
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Phone rows are selected by matching CONTACT_ID to the picked contact's _ID, built
            // directly into the selection string.
            phone = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                    null,
                    null);
            if (phone != null) {
                while (phone.moveToNext()) {
                    String strPhoneNumber = phone.getString(phone
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    contact.add(strPhoneNumber);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (phone != null) {
                phone.close();
            }
        }
        // The array keeps list order: the name first, then numbers in cursor order. If the phone
        // query fails midway, the numbers already read are still returned.
        phoneData = new String[contact.size()];
        contact.toArray(phoneData);
        return phoneData;

    }

    private JSONObject getJSONObject(String name, JSONArray phones) {
        JSONObject object = new JSONObject();
        try {
            // With Android's JSONObject, putting a null value removes the key. So a null display
            // name leaves displayName absent rather than empty.
            object.put("displayName", name);
            object.put("iphoneNums", phones);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
