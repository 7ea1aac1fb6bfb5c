/*
 * Orders contacts by first name followed by last name, upper-cased so the comparison ignores case.
 */
package co.ixdatix.android.utils;

import co.ixdatix.android.dbmodel.Contact;

import java.util.Comparator;

public class ContactComparator implements Comparator<Contact> {
    @Override
    public int compare(Contact contact, Contact contact1) {
        return  (contact.getFirst() + contact.getLast()).toUpperCase().compareTo((contact1.getFirst() + contact1.getLast()).toUpperCase());
    }
}
