/*
 * Stand-in for the kongzue dialog library's InputInfo, written from the app's calls:
 * new InputInfo().setInputType(InputType...).setMAX_LENGTH(n), handed to InputDialog.setInputInfo.
 * An unset input type (0) keeps the text field's plain-text default; an unset length (0) means no limit.
 */
package com.kongzue.dialog.util;

public class InputInfo {

    private int inputType;
    private int maxLength;

    public InputInfo setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    public InputInfo setMAX_LENGTH(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public int getInputType() {
        return inputType;
    }

    public int getMAX_LENGTH() {
        return maxLength;
    }
}
