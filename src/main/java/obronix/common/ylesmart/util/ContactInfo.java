/*
 * Immutable pair of a contact's display name and one of its phone numbers, set in the constructor
 * and only read afterwards.
 */
package obronix.common.ylesmart.util;

/**
 * One phone number of a contact in the phone's address book.
 */
public class ContactInfo {
    private String name;
    private String phone;

    public ContactInfo(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
