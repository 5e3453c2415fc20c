/*
 * Holds a mutable label string paired with its value.
 */
package com.vellenia.bc.util;

class LabelValue {

    public String label;
    public String value;

    public LabelValue(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
