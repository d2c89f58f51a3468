/*
 * Carries one staff user as four strings with plain accessors. A value set is returned unchanged,
 * and a value never set is returned as null.
 */
package com.renrevo.ordermanagement.data;

/**
 * One staff user record as the staff list shows and caches it.
 */
public class Staff_Data {

    private String user_id;
    private String user_name;
    private String user_phone_number;
    /**
     * Holds a role name as free text; nothing here limits it to the role constants such as
     * KEY_ROLE_STAFF.
     */
    private String user_type;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_phone_number() {
        return user_phone_number;
    }

    public void setUser_phone_number(String user_phone_number) {
        this.user_phone_number = user_phone_number;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }
}
