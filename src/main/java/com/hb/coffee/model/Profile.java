package com.hb.coffee.model;

import java.io.Serializable;

public class Profile implements Serializable {

    private String city;
    /**
     * company, companyId and companyName are three separate strings; none is filled from another.
     */
    private String company;
    private String companyId;
    private String companyName;
    private String country;
    private String department;
    private String email;
    /**
     * fullAddress is stored apart from address and from the city, state, country and postal code
     * parts; nothing here builds it from them.
     */
    private String fullAddress;
    /**
     * locationId and location are independent; setting one does not change the other.
     */
    private String locationId;
    private String mobile;
    private String name;
    /**
     * The password is held as a plain String and getPassword returns it unchanged.
     */
    private String password;
    private String postalCode;
    /**
     * Kept as text, so leading zeros or letters are preserved as given.
     */
    private String salaryNumber;
    private String state;
    /**
     * Subscription is free text; no allowed values are checked here.
     */
    private String subscription;
    /**
     * A count held as text; callers must parse it and handle null or non-numeric values.
     */
    private String unreadNotificationCount;
    /**
     * userId and userName are distinct fields, each set on its own.
     */
    private String userId;
    private String userName;
    private String address;
    /**
     * Both payment permissions are strings rather than booleans, so callers compare the text
     * themselves.
     */
    private String creditCardPaymentAllowed;
    private String departmentPaymentAllowed;
    /**
     * Initials are set directly; they are not derived from name.
     */
    private String initials;
    private String jobTitle;
    private String location;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getSalaryNumber() {
        return salaryNumber;
    }

    public void setSalaryNumber(String salaryNumber) {
        this.salaryNumber = salaryNumber;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public String getUnreadNotificationCount() {
        return unreadNotificationCount;
    }

    public void setUnreadNotificationCount(String unreadNotificationCount) {
        this.unreadNotificationCount = unreadNotificationCount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreditCardPaymentAllowed(String creditCardPaymentAllowed) {
        this.creditCardPaymentAllowed = creditCardPaymentAllowed;
    }

    public void setDepartmentPaymentAllowed(String departmentPaymentAllowed) {
        this.departmentPaymentAllowed = departmentPaymentAllowed;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
