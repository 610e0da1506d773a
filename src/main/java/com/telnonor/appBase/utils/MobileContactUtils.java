/*
 * Reads all contacts from the contacts Data table in one query over five row kinds (name, phone,
 * email, organization, postal address) and folds rows that share a contact id into one Contact. A
 * LinkedHashMap keeps contacts in the order their first row arrives, and each name gets its pinyin
 * key once the cursor is closed. cleanPhone is shared with the call-log and SMS readers, so all
 * three compare numbers in the same form.
 */
package com.telnonor.appBase.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 读取手机通讯录(需要READ_CONTACTS权限)
 */
public class MobileContactUtils {

	public static class Contact {
		public long id;
		public String name;
		/** PinyinUtils.toPinyin(name) */
		public String nameFullPinying;
		public String company;
		public String job;
		/**
		 * Phones are cleaned and kept without duplicates; emails are trimmed but may repeat.
		 */
		public ArrayList<String> phoneList = new ArrayList<String>();
		public ArrayList<String> emailList = new ArrayList<String>();
		public String workAddress;
		public String homeAddress;
		public String otherAddress;

		@Override
		public String toString() {
			return "Contact[id=" + id + ",name=" + name + ",company=" + company + ",phones=" + phoneList + "]";
		}
	}

	/**
	 * 每个联系人一个Contact，不会返回null
	 */
	public static ArrayList<Contact> readAllContacts(Context context) {
		LinkedHashMap<Long, Contact> map = new LinkedHashMap<Long, Contact>();
		// Indexes read below: 0 contact id, 1 display name, 2 MIME type, 3 DATA1, 4 DATA2 (postal
		// type), 5 job title.
		String[] projection = new String[] { Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE,
				Data.DATA1, Data.DATA2, Organization.TITLE };
		String selection = Data.MIMETYPE + " IN (?,?,?,?,?)";
		String[] args = new String[] { StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE,
				Email.CONTENT_ITEM_TYPE, Organization.CONTENT_ITEM_TYPE, StructuredPostal.CONTENT_ITEM_TYPE };
		Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, projection, selection, args, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					long id = cursor.getLong(0);
					Contact contact = map.get(id);
					if (contact == null) {
						contact = new Contact();
						contact.id = id;
						// The name comes from whichever row of the contact is read first; name
						// rows add nothing else.
						contact.name = cursor.getString(1);
						map.put(id, contact);
					}
					String mimeType = cursor.getString(2);
					// DATA1为号码、邮箱、公司或地址，DATA2为类型
					String data = cursor.getString(3);
					if (StringUtils.isBlank(data)) {
						continue;
					}
					if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
						String phone = cleanPhone(data);
						// Cleaning can leave an empty string, as "()" does, and an empty result is
						// skipped.
						if (phone.length() > 0 && !contact.phoneList.contains(phone)) {
							contact.phoneList.add(phone);
						}
					} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
						contact.emailList.add(data.trim());
					} else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
						// Only the first organization row counts, and it supplies company and
						// title together.
						if (contact.company == null) {
							contact.company = data;
							contact.job = cursor.getString(5);
						}
					} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
						int type = cursor.getInt(4);
						// The first address of each kind is kept; types other than work and home
						// go to otherAddress.
						if (type == StructuredPostal.TYPE_WORK) {
							if (contact.workAddress == null) contact.workAddress = data;
						} else if (type == StructuredPostal.TYPE_HOME) {
							if (contact.homeAddress == null) contact.homeAddress = data;
						} else if (contact.otherAddress == null) {
							contact.otherAddress = data;
						}
					}
				}
			} finally {
				cursor.close();
			}
		}
		for (Contact contact : map.values()) {
			contact.nameFullPinying = PinyinUtils.toPinyin(contact.name);
		}
		return new ArrayList<Contact>(map.values());
	}

	/**
	 * 去掉号码中的空白、括号和“-”，以及逗号/分号(暂停拨号)后的分机部分，使号码可用逗号拼接
	 */
	static String cleanPhone(String phone) {
		// Removes whitespace, parentheses and hyphens, and everything from the first comma or
		// semicolon on. Example: "(010) 1234-5678,99" becomes "01012345678".
		return phone == null ? null : phone.replaceAll("[\\s()-]|[,;].*", "");
	}
}
