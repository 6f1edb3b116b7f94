/*
 * Checked exception whose getMessage returns the stored string; the message inherited from
 * Exception remains unset.
 */
package com.elrilor.view.plugplay.errors;

public class AdException extends Exception {
    private String errorMessage;

    public AdException(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the message of the error.
     */
    public String getMessage() {
        return errorMessage;
    }

}
