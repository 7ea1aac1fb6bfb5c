/*
 * Sorts contacts that have a main_name before those without, then by first plus last name,
 * upper-cased, with any "null" text stripped.
 */
package co.ixdatix.android.utils;

import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;

import java.util.Comparator;

public class ContactComparator1 implements Comparator<ContactModel> {
    @Override
    public int compare(ContactModel contact, ContactModel contact1) {
        return  ((contact.main_name==null?"1":"0")+"_" + contact.firstname + contact.lastname).replace("null","").toUpperCase().compareTo(((contact1.main_name==null?"1":"0")+"_" + contact1.firstname + contact1.lastname).replace("null","").toUpperCase());
    }
}
