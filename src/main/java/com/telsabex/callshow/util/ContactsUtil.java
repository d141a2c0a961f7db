/*
 * Builds contact lists from the system contacts provider and answers per-number lookups.
 * getContactGroupList reads phone rows sorted by the provider's sort key and keeps one entry per
 * display name. It then buckets those entries by the first letter of their pinyin name.
 * getContactMultiItemEntityList flattens the groups into header and contact rows for a multi-type
 * list. The remaining methods look a caller's number up to get a display name or avatar, or write
 * a custom ringtone onto the matching contact.
 */
package com.telsabex.callshow.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.telsabex.callshow.R;
import com.telsabex.callshow.bean.Contact;
import com.telsabex.callshow.bean.ContactGroup;
import com.telsabex.callshow.bean.ContactGroupItem;
import com.telsabex.callshow.bean.ContactItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContactsUtil {

    /**
     * 获取联系人列表
     */
    public static List<MultiItemEntity> getContactMultiItemEntityList(Context context) {
        // Groups arrive in the order their first contact was met, which follows the provider's
        // sort key order.
        List<ContactGroup> contactGroupList = getContactGroupList(context);
        List<MultiItemEntity> multiItemEntityList = new ArrayList<>();
        for (int i = 0; i < contactGroupList.size(); i++) {
            ContactGroup contactGroup = contactGroupList.get(i);
            // Each header is placed directly before its own contacts. For groups A{Ann, Amy} and
            // B{Bob}, the result is [header A, Ann, Amy, header B, Bob].
            multiItemEntityList.add(new ContactGroupItem(contactGroup.getInitial()));
            for (int j = 0; j < contactGroup.getContacts().size(); j++) {
                multiItemEntityList.add(new ContactItem(contactGroup.getContacts().get(j)));
            }
        }
        return multiItemEntityList;
    }

    /**
     * 获取按首字母分组的联系人列表
     */
    public static List<ContactGroup> getContactGroupList(Context context) {
        List<ContactGroup> groupList = new ArrayList<>();
        String phone, name;
        Uri uri;
        Contact contact;
        //从联系人的Uri中读出联系人的相关信息
        List<Contact> contactList = new ArrayList<>();
        try {
            //CONTENT_URI : To access a Phone table you should use ContactsContract.CommonDataKinds.Phone.CONTENT_URI as the base content Uri.
            //获取源联系人的数据库表的Uri
            uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // Sorting by SORT_KEY_PRIMARY fixes the order in which groups are created later. Only
            // the name and number columns are actually read from each row.
            Cursor phoneCursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            if (phoneCursor != null) {
                // Entries are de-duplicated by display name, and the list lookup is linear. Only
                // the first row for a name is kept, together with its number. A contact's second
                // number is dropped, and two contacts sharing one name collapse into a single
                // entry.
                List<String> nameSet = new ArrayList<>();
                while (phoneCursor.moveToNext()) {
                    //联系人姓名
                    name = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    //设置联系人电话号码
                    phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (!nameSet.contains(name)) {
                        nameSet.add(name);
                        contact = new Contact(name);
                        contact.setPhone(phone);
                        contactList.add(contact);
                    }
                }
                phoneCursor.close();
            }
        } catch (Exception e) {
            // Whatever was read before the exception stays in contactList and is still grouped
            // below.
            e.printStackTrace();
        }
        for (int i = 0; i < contactList.size(); i++) {
            Contact contact2 = contactList.get(i);
            // Contacts fall into "#" when their pinyin name is empty or starts with anything other
            // than an ASCII letter; for example "9lives" goes to "#". The letter is kept in its
            // own case, so "a" and "A" would form two separate groups.
            String initial = "#";
            if (contact2.getPinYinName().length() > 0) {
                char c = contact2.getPinYinName().charAt(0);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                    initial = contact2.getPinYinName().substring(0, 1);
                }
            }
            boolean update = false;
            // The existing groups are searched linearly for a matching initial. A new group is
            // appended only when no group matches.
            for (int j = 0; j < groupList.size(); j++) {
                ContactGroup contactGroup = groupList.get(j);
                if (TextUtils.equals(contactGroup.getInitial(), initial)) {
                    contactGroup.addContact(contact2);
                    update = true;
                    break;
                }
            }
            if (!update) {
                ContactGroup contactGroup = new ContactGroup(initial);
                contactGroup.addContact(contact2);
                groupList.add(contactGroup);
            }
        }
        return groupList;
    }

    /**
     * Returns the display name of the first contact whose number matches. It returns an empty
     * string when there is no match, the cursor is null, or the query throws.
     */
    public static String getContactName(Context context, String phone) {
        String contactName = "";
        try {
            Uri uri = PhoneLookup.CONTENT_FILTER_URI;
            // Encoding keeps characters such as '+' or '#' intact inside the single path segment
            // that PhoneLookup filters on.
            uri = Uri.withAppendedPath(uri, Uri.encode(phone));
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactName;
    }

    /**
     * 获取来电者联系人头像
     */
    public static Bitmap getContactAvatar(Context context, String phone) {
        // The default portrait is decoded first, so it is what gets returned when no contact
        // matches or the lookup throws.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_default_portrait);
        try {
            Uri uri = PhoneLookup.CONTENT_FILTER_URI;
            uri = Uri.withAppendedPath(uri, Uri.encode(phone));
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // Only the first matching row's contact id is used. getAvatarPicture falls
                    // back to the default portrait on its own when the contact has no photo.
                    String contract_id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    bitmap = getAvatarPicture(context, contract_id);
                }
            } finally {
                // 关闭游标
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Queries the generic data table for the contact's photo row and decodes the blob stored in
     * its data15 column. A null projection returns every column, and getColumnIndex then picks
     * data15 out of them.
     */
    private static Bitmap getAvatarPicture(Context context, String contract_id) {
        // 根据contract_id查询联系人的头像
        byte[] photoData = new byte[0];
        Uri personPhoto = Uri.parse("content://com.android.contacts/data");
        ContentResolver cr = context.getContentResolver();
        String where = "contact_id = ? AND mimetype ='vnd.android.cursor.item/photo'";
        Cursor cursor = cr.query(personPhoto, null, where, new String[]{contract_id}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                photoData = cursor.getBlob(cursor.getColumnIndex("data15"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The array stays empty when no photo row exists, and becomes null when the row holds no
        // blob. Both cases yield the default portrait.
        if (photoData == null || photoData.length == 0) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_default_portrait);
        }
        // BitmapFactory returns null if the bytes cannot be decoded, so callers can receive null
        // from this method.
        return BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
    }

    /**
     * 设置联系人自定义铃声
     */
    public static boolean setCustomRingtone(Context context, String phone, String ringToneUri) {
        try {
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI;
            uri = Uri.withAppendedPath(uri, Uri.encode(phone));
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, new String[]{Phone.CONTACT_ID, Phone.LOOKUP_KEY}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String lookUp = cursor.getString(cursor.getColumnIndex(Phone.LOOKUP_KEY));
                // The id and lookup key are already read, so the cursor is closed before the
                // update runs.
                cursor.close();
                Uri contactUri = Contacts.getLookupUri(contactId, lookUp);
                String ringtonePath = Uri.fromFile(new File(ringToneUri)).toString();
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtonePath);
                int row = context.getContentResolver().update(contactUri, values, null, null);
                if (row > 0) {
                    return true;
                }
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
