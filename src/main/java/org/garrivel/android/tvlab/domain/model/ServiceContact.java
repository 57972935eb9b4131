package org.garrivel.android.tvlab.domain.model;

/**
 * A contact of the service (e.g. the dealer) given at login.
 */
public class ServiceContact {

    private final String name;
    private final String type;
    private final String address;
    private final String email;
    private final String phone;

    public ServiceContact(String name, String type, String address, String email, String phone) {
        this.name = name;
        this.type = type;
        this.address = address;
        this.email = email;
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The phone is what messages show of a contact.
     */
    @Override
    public String toString() {
        return phone;
    }
}
