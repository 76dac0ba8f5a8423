/*
 * Serializable holder for an SOS message text and three emergency contacts, each a name and phone
 * pair.
 */
package obronix.common.bledevice.bean;

import java.io.Serializable;

public class SosData implements Serializable {

    public  String msgContent = "";
    public PrivateContacts contactses1 = new PrivateContacts();
    public PrivateContacts contactses2 = new PrivateContacts();
    public PrivateContacts contactses3 = new PrivateContacts();

    public static class PrivateContacts implements Serializable {
        public String name = null;
        public String phone = null;
        public PrivateContacts(String name, String phone) {
            this.name = name;
            this.phone = phone;
        }
        /**
         * Gives empty strings instead of the null field defaults, so a contact made this way never
         * has a null name or phone.
         */
        public PrivateContacts() {
            this("", "");
        }
    }
}
