package com.hb.coffee.model;

import java.io.Serializable;

public class MeetingContact implements Serializable {

    private String email;
    private String name;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // The same person by e-mail address: MeetingFixFragment leaves the chosen ones out of a search
    // with List.removeAll.
    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof MeetingContact && email != null && email.equalsIgnoreCase(((MeetingContact) o).email);
    }

    @Override
    public int hashCode() {
        return email == null ? 0 : email.toLowerCase().hashCode();
    }
}
