package com.weldanor.utils;

/**
 * User type. The ids follow the answers of the doctor question, stored under "userType" in the
 * default preferences: "1" is a doctor and "2" is not.
 */
public enum UserType {
    NO_TYPE(0),
    DOCTOR(1),
    PATIENT(2);

    private final int userTypeId;

    UserType(int userTypeId) {
        this.userTypeId = userTypeId;
    }

    public int getUserTypeId() {
        return userTypeId;
    }

    /**
     * An unknown id gives NO_TYPE.
     */
    public static UserType getUserTypeById(int id) {
        for (UserType userType : values()) {
            if (userType.userTypeId == id) {
                return userType;
            }
        }
        return NO_TYPE;
    }
}
