/*
 * Plain data holder for one contact: first and last name strings that start empty, plus lists of
 * phone numbers and email addresses, each entry a small nested object whose no-argument
 * constructor also starts its fields as empty strings.
 */
package co.ixdatix.android.dbmodel;

import java.util.ArrayList;

public class Contact {
    private String First = "";
    private String Last = "";

    /**
     * Public and created empty in the constructor, so callers add and remove entries directly; a
     * Phone keeps its number and a free-form type string.
     */
    public ArrayList<Phone> Phones;
    public ArrayList<Email> Emails;

    public Contact() {
        Phones = new ArrayList<>();
        Emails = new ArrayList<>();
    }

    public String getFirst() {
        return First;
    }

    public void setFirst(String first) {
        First = first;
    }

    public String getLast() {
        return Last;
    }

    public void setLast(String last) {
        Last = last;
    }

    public static class Email {
        private String Email;

        public Email() {
            Email = "";
        }

        public Email(String email) {
            Email = email;
        }

        public String getEmail() {
            return Email;
        }

        public void setEmail(String email) {
            Email = email;
        }
    }

    public static class Phone {
        private String Phone;
        private String Type;

        public Phone() {
            Phone = "";
            Type = "";
        }

        /**
         * Stores the values as given; a null is not replaced with an empty string.
         */
        public Phone(String number, String type) {
            Phone = number;
            Type = type;
        }

        public String getPhone() {
            return Phone;
        }

        public void setPhone(String phone) {
            Phone = phone;
        }

        public String getType() {
            return Type;
        }

        public void setType(String type) {
            Type = type;
        }
    }
}
